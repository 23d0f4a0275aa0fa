/*
 * Shares an image to Facebook for Unity. share decodes the file into a bitmap, creates a new
 * CallbackManager and ShareDialog, and registers a callback that turns success, cancel and error
 * into ShareResult codes 180, 182 and 181. Those results pass through onShareResult, and the
 * host's activity results reach the dialog through onActivityResult. init must run first, because
 * share and onShareResult use the activity reference and listener that it sets.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.beltador.androidplugin.PluginListener;
import com.beltador.androidplugin.platform.CalledByU3D;
import com.beltador.sdk.ShareResult;
import com.beltador.sdk.utils.ResourceUtil;

import java.lang.ref.WeakReference;

public class FacebookDynamic extends BaseDynamic {

    public static final String TAG = "FacebookDynamic";

    /**
     * Held weakly so the plugin does not keep the activity alive, and get() returns null once the
     * activity has been collected.
     */
    public WeakReference <Activity> currentActivity = null;
    private PluginListener sdkListner = null;
    ShareDialog shareDialog;
    /** The share's CallbackManager: the Facebook app's activity result reaches it here. */
    CallbackManager callbackManager;

    @Override
    public void init(Activity activity) {
        currentActivity = new WeakReference <Activity>(activity);
        sdkListner = PluginListener.getIntance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager is null until the first share call, so activity results that arrive earlier
        // are not passed to Facebook.
        if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onShareResult(ShareResult result, String callbackKey){
        String jsonStr = result.toJson();
        Log.d( TAG, "onShareResult "  );
        if (result.getShowToast()) {
            Log.d( TAG, "onShareResult 1"  );
            sdkListner.showMsg(result.getErrCode(),  result.getMsg());
        }
        Log.d( TAG, "onShareResult 2"  );
        // Only the success code 180, as built in onSuccess, is sent to Unity, and cancel or error
        // results go no further than the optional showMsg.
        if (result.getErrCode() == 180) {
            Log.d( TAG, "onShareResult 3"  );
            UnitySendMessage( callbackKey, jsonStr);
        }
    }

    @CalledByU3D
    public void share(String imagePathStr, String callbackKey) {
        Bitmap image = null;
        try {
            // Any decode failure leaves image null.
            image = BitmapFactory.decodeFile(imagePathStr);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Each call makes a new manager that replaces the previous one, so only the latest share's
        // callback receives activity results.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(currentActivity.get( ));

        shareDialog.registerCallback(callbackManager, new FacebookCallback <Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result sharerResult) {
                ShareResult result  = new ShareResult( 180, 1, "" );
                onShareResult( result, callbackKey );
            }

            @Override
            public void onCancel() {

                ShareResult result  = new ShareResult( 182, 1, "" );
                onShareResult( result, callbackKey );

            }

            @Override
            public void onError(FacebookException error) {

                ShareResult result  = new ShareResult( 181, 1, error.toString() );
                onShareResult( result, callbackKey );
            }
        });

        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        // canShow checks whether the dialog can present photo content. If it cannot, a localized
        // message from share_facebook_failed_noapp is shown and no ShareResult is produced.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(content);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity.get());
            builder.setMessage(ResourceUtil.getString(currentActivity.get(),"share_facebook_failed_noapp"));
            builder.show();
        }

    }

    @Override
    public String getU3dCallbackObj() {
        return "FacebookAdapter";
    }


}
