/*
 * Stand-in for the social service's result callback (Facebook SDK, which can't be had here).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
