// Stand-in for the Facebook SDK: there is no sign-in activity, so no result is ever handed back.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, whatever the arguments, unlike the SDK's manager, which hands results to
        // registered callbacks.
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
