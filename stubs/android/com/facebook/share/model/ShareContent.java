// Stand-in for the Facebook SDK's share content base type.
package com.facebook.share.model;

/**
 * Carries no fields, unlike the SDK's base class, which holds the content URL and hashtag.
 */
public abstract class ShareContent {
}
