/* Stand-in for the Facebook SDK's CallbackManager (see FacebookSdk): the sign-in form answers in-process, so results need no forwarding. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // This stub always gives false; the SDK's gives true when a callback is
                    // registered for the request code.
                    return false;
                }
            };
        }
    }
}
