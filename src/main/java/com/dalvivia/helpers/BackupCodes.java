/*
 * Empty public class with no fields, constructors of its own or methods.
 */
package com.dalvivia.helpers;

public class BackupCodes {
}
