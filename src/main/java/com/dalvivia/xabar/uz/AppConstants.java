/*
 * Declared final with an empty body, so it defines no constants.
 */
package com.dalvivia.xabar.uz;

public final class AppConstants {
}
