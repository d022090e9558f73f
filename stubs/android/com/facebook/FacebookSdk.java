// Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here): start-up does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /**
     * Does nothing, unlike the SDK, which sets itself up here.
     */
    public static void sdkInitialize(Context context) {
    }
}
