/*
 * Shares an image file to Instagram for Unity through the system chooser. instagramShare stores
 * the callback key and checks that the Instagram package is installed. If it is, it builds a send
 * intent with a FileProvider content URI; a missing app, a missing file and an intent failure
 * produce ShareResult codes 194, 193 and 195. The chooser's result returns with request code 9003
 * and is reported as code 180, the only code that onShareResult forwards to Unity.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.beltador.androidplugin.PluginListener;
import com.beltador.androidplugin.platform.CalledByU3D;
import com.beltador.sdk.ShareResult;
import com.beltador.sdk.utils.Util;

import java.io.File;
import java.lang.ref.WeakReference;

public class InstagramDynamic extends BaseDynamic {

    public static final String TAG = "InstagramDynamic";

    public WeakReference <Activity> currentActivity = null;
    private final static int INSTAGRAM_SHARE = 9003;
    private static String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    /**
     * The key is kept in a field because the chooser result arrives later in onActivityResult,
     * which has no other way to get it.
     */
    private String callbackKey = "";
    private PluginListener sdkListner = null;

    @Override
    public void init(Activity activity) {
        currentActivity = new WeakReference <>(activity);
        sdkListner = PluginListener.getIntance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"onActivityResult");
        super.onActivityResult(requestCode,resultCode,data);
        // Any result code under request 9003 counts as sent, because only the request code is
        // checked.
        if (requestCode == INSTAGRAM_SHARE){
            Log.w(TAG,"===>INSTAGRAM_SHARE!" + requestCode);
            instagramShareHandleResult();
        }
    }

    @CalledByU3D
    public void instagramShare(String imagePathStr, String contentStr, String callbackKey) {

        this.callbackKey = callbackKey;
        Log.w(TAG,"===>instagramShare : " + imagePathStr + "--" + contentStr);
        boolean isInstagramExist = checkInstagramExist(currentActivity.get());
        if (isInstagramExist){
            createInstagramIntent("image/*", imagePathStr);
        }
        else {
            Log.w(TAG,"===>instagram is not Exist!");
            ShareResult result = new ShareResult(194,1,"");
            onShareResult(result, this.callbackKey);
        }
    }

    private void createInstagramIntent(String type, String imgPath) {
        Log.w(TAG,"===>createInstagramIntent!" + type + "---" + imgPath);
        File media = new File(imgPath);
        if (!media.exists()){
            ShareResult result = new ShareResult(193,1,"");
            onShareResult(result,callbackKey);
            return;
        }

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(type);
            // This flag grants the receiving app read access to the content URI, so the target app
            // can open the file.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The authority is the app's package name plus .fileprovider. It must match a
            // FileProvider declared by the app and configured for this file's path, or
            // getUriForFile throws and the catch reports code 195.
            String authorityStr = currentActivity.get().getApplicationContext( ).getPackageName() + ".fileprovider";
            Uri uri = FileProvider.getUriForFile(currentActivity.get(), authorityStr, media);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            currentActivity.get().startActivityForResult(Intent.createChooser(shareIntent, "Share to"), INSTAGRAM_SHARE);
        }
        catch (Exception e) {
            e.printStackTrace();
            ShareResult result = new ShareResult(195,1,"");
            onShareResult(result,callbackKey);
        }
    }

    public static boolean checkInstagramExist(Context context) {

        // The installed-package test is delegated to Util.checkApkExist with the fixed Instagram
        // package name.
        boolean isExist = Util.checkApkExist(context, INSTAGRAM_PACKAGE_NAME);
        Log.w(TAG,"===>checkInstagramExist!" + isExist);
        return isExist;
    }

    private void instagramShareHandleResult(){
        Log.w(TAG,"===>instagram share intent sent");
        ShareResult result = new ShareResult(180,1,"");
        onShareResult(result, this.callbackKey);
    }

    private void onShareResult(ShareResult result, String callbackKey){
        String jsonStr = result.toJson();
        Log.d( TAG, "onShareResult "  );
        // The reporting rule matches the Facebook share: showMsg is called only when the result
        // asks for a toast, and Unity hears only about code 180.
        if (result.getShowToast()) {
            Log.d( TAG, "onShareResult 1"  );
            sdkListner.showMsg(result.getErrCode(),  result.getMsg());
        }
        Log.d( TAG, "onShareResult 2"  );
        if (result.getErrCode() == 180) {
            Log.d( TAG, "onShareResult 3"  );
            UnitySendMessage( callbackKey, jsonStr);
        }
    }


    @Override
    public String getU3dCallbackObj() {
        return "InstagramAdapter";
    }
}
