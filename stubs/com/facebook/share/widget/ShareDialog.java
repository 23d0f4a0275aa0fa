/*
 * Stand-in for the social service's share dialog (Facebook SDK, which can't be had here). The
 * dialog shows only through the service's app; there is none here, so canShow is false unless
 * an app is installed (installedApp). Shown content goes to that app, and its outcome to the
 * callback registered on this dialog.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    /** The service's app: it takes the content and reports the outcome to the callback. */
    public interface App {
        void share(Activity activity, SharePhotoContent content, FacebookCallback<Sharer.Result> callback);
    }

    public static App installedApp;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public static boolean canShow(Class<?> contentType) {
        return installedApp != null && contentType == SharePhotoContent.class;
    }

    public void show(SharePhotoContent content) {
        if (installedApp != null) installedApp.share(activity, content, callback);
    }

    public static void show(Activity activity, SharePhotoContent content) {
        new ShareDialog(activity).show(content);
    }
}
