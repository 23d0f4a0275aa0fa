/*
 * Stand-in for the social service's error (Facebook SDK, which can't be had here).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
