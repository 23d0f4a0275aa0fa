/*
 * Stand-in for the social service's callback manager (Facebook SDK, which can't be had here).
 * A dialog registers its callback under the request code it starts the service's app with; the
 * app's activity result, handed to onActivityResult, goes to the callback of that request.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Takes the activity result of one request. */
    interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Requests();
        }
    }

    /** The callbacks by request code. */
    class Requests implements CallbackManager {
        private final Map<Integer, Callback> callbacks = new HashMap<>();

        public void registerCallback(int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = callbacks.get(requestCode);
            if (callback == null) return false;
            callback.onActivityResult(resultCode, data);
            return true;
        }
    }
}
