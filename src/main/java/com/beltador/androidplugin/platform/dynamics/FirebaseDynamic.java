/*
 * Connects the Unity side to Firebase analytics, Crashlytics and messaging. init stores the
 * activity, creates a notification channel on Android 8.0 and later, caches the FirebaseAnalytics
 * instance and requests the messaging token, which is only logged. The methods called from Unity
 * then log a select-content event, record a message as both a Crashlytics log line and an
 * exception, or set the Crashlytics user id. firebaseLogEvent does nothing until init has set the
 * analytics instance.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.beltador.androidplugin.platform.CalledByU3D;
import com.beltador.sdk.utils.ResourceUtil;

import java.lang.ref.WeakReference;

public class FirebaseDynamic extends BaseDynamic {
    public static final String TAG = "FirebaseDynamic";

    private FirebaseAnalytics mFirebaseAnalytics;
    public WeakReference <Activity> currentActivity = null;

    @Override
    public void init(Activity activity) {
        currentActivity = new WeakReference <Activity>(activity);

        // Notification channels exist only from API 26, so older devices skip this step. The
        // channel id and name come from string resources, and creating a channel with an id that
        // already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = ResourceUtil.getString(currentActivity.get( ),"firebase_notification_channel_id");
            String channelName = ResourceUtil.getString(currentActivity.get( ),"firebase_notification_channel_name");
            NotificationManager notificationManager =
                    currentActivity.get( ).getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(currentActivity.get( ));

        showFcmClientToken( );
    }

    /**
     * The token arrives later on the task's listener. A failed fetch is logged as a warning, and
     * any exception thrown while starting the request is printed rather than passed on.
     */
    private void showFcmClientToken() {
        try {
            FirebaseMessaging.getInstance( ).getToken( )
                                 .addOnCompleteListener(new OnCompleteListener <String>() {
                                     @Override
                                     public void onComplete(Task <String> task) {
                                         if (!task.isSuccessful( )) {
                                             Log.w(TAG, "Fetching FCM registration token failed", task.getException( ));
                                             return;
                                         }
                                         String token = task.getResult( );
                                         Log.d(TAG, "showFcmClientToken token:" + token);
                                     }
                                 });
        }
        catch (Exception e) {
            e.printStackTrace( );
        }
    }

    @CalledByU3D
    public void firebaseLogEvent(String itemID, String itemName, String itemCategory) {

        if (mFirebaseAnalytics == null) return;
        try {
            Bundle bundle = new Bundle( );
            // The three Unity arguments map onto standard parameters, and itemCategory goes into
            // CONTENT_TYPE rather than a category parameter.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemID);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, itemCategory);

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    @CalledByU3D
    public void firebaseCrash(String exceptionString){
        Log.d( TAG, "firebaseCrash exceptionString:" + exceptionString );
        FirebaseCrashlytics.getInstance().log(exceptionString);

        Exception exception = null;
        try{
            // Throwing and catching yields an Exception that carries the message, which
            // recordException then reports to Crashlytics beside the plain log entry above.
            throw new Exception(exceptionString);
        }catch (Exception e){
            exception = e;
        }
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    @CalledByU3D
    public void setUserNid(String userId){
        try {
            // Failures are printed and swallowed so that a bad call from Unity does not propagate.
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getU3dCallbackObj() {
        return "FirebaseAdapter";
    }
}
