/*
 * Stand-in for the social service's callback manager (Facebook SDK, which can't be had here).
 */
package com.facebook;

public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
