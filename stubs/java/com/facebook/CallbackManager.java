/*
 * Stand-in for com.facebook.CallbackManager (Facebook Login is not used for real here): the activity
 * forwards onActivityResult here, and it is dispatched to the callback registered for the request code.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** True when a callback was registered for the request code and has handled the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
