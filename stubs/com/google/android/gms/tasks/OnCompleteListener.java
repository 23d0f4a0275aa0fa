/*
 * Stand-in for the Play services task API (sign-in service), which can't be had here.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
