/*
 * Stand-in for the social service's share dialog (Facebook SDK, which can't be had here). The
 * dialog shows only through the service's app (APP_PACKAGE): canShow is true when that package is
 * on the device. show starts the app's share screen for a result with the photos; the app answers
 * RESULT_OK with EXTRA_POST_ID when posted or EXTRA_ERROR on failure, RESULT_CANCELED when
 * cancelled, and the callback manager hands that to the callback registered for REQUEST_CODE.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final String APP_PACKAGE = "com.facebook.katana";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_POST_ID = "postId";
    public static final String EXTRA_ERROR = "error";
    public static final int REQUEST_CODE = 0xface;

    /** The application context, kept from the first dialog as the SDK keeps it. */
    private static Context applicationContext;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        applicationContext = activity.getApplicationContext();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Requests) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED || data == null) {
                callback.onCancel();
            } else if (data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else {
                callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
            }
        });
    }

    public static boolean canShow(Class<?> contentType) {
        if (applicationContext == null || contentType != SharePhotoContent.class) return false;
        try {
            applicationContext.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> photos = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) photos.add(photo.getBitmap());
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(APP_PACKAGE).setType("image/*")
                .putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
