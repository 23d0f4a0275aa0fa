/*
 * Holds one shared instance that explains, requests and follows up Android runtime permissions for
 * a host activity, and signals the end of each flow through a no-argument CallbackListener. init
 * must come first, because it supplies the activity and listener that the request and result
 * methods use. declareForPermission shows an explanation dialog. requestPermissions asks the
 * system for the missing permissions, and the host forwards the outcome to
 * onRequestPermissionsResult. That method either asks again or sends the user to settings. A
 * stored flag, true until the first result arrives, decides what the declaration dialog lists and
 * whether the exact-alarm dialog appears.
 */
package com.beltador.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.beltador.androidplugin.PluginApplication;
import com.beltador.sdk.NSDKMsg;

import java.util.ArrayList;

public class NSDKPermission {

    /**
     * Key of the stored boolean in NSDkConfig. Reads default to true, and
     * onRequestPermissionsResult writes false.
     */
    public static final String FirstTimeOperatePermission = "NSDKPermission_FirstTimeOperatePermission";
    private static NSDKPermission _instance = null;
    /**
     * Passed to ActivityCompat.requestPermissions. onRequestPermissionsResult ignores any other
     * code, so the host can forward every result it gets.
     */
    private static final int REQUEST_CODE = 111;
    private static final String TAG = "NSDKPermission";

    private Activity mContext;
    private boolean inited = false;
    private CallbackListener mCallbackListener;


    private NSDKPermission() {
    }

    public static NSDKPermission getIntance() {

        // Checking again inside the lock means two threads that both pass the first null check
        // still create only one instance.
        if (_instance == null)
            synchronized (NSDKPermission.class) {
                if (_instance == null) {
                    _instance = new NSDKPermission();
                }
            }
        return _instance;
    }

    /**
     * Each call replaces the activity and listener used by later requests. It returns this so
     * calls can be chained.
     */
    public NSDKPermission init(Activity activity,CallbackListener listener) {
        inited = true;
        this.mContext = activity;
        mCallbackListener = listener;
        return this;
    }

    public boolean isInited() {
        return inited;
    }

    //申请android14的精准定时权限
    public void requestSCHEDULEEXACTALARMPermission(){
        boolean firstTimeOperatePermission = NSDkConfig.getIntance().getBoolean(NSDKPermission.FirstTimeOperatePermission, true);
        boolean permissionGranted =  ContextCompat.checkSelfPermission(mContext, Manifest.permission.SCHEDULE_EXACT_ALARM)== PackageManager.PERMISSION_GRANTED;//是否已经授权
        // The dialog appears only while the first-time flag is still true, the permission is not
        // held, and the API level is above 33. This permission is granted through a system
        // settings screen, not through requestPermissions.
        if(firstTimeOperatePermission && !permissionGranted && Build.VERSION.SDK_INT>Build.VERSION_CODES.TIRAMISU) {
            AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
            String cancel = ResourceUtil.getString(PluginApplication.getInstance(),"pape_cancel_dialog");
            String comfirm  = ResourceUtil.getString(PluginApplication.getInstance(),"pape_comfirm_dialog");
            String title = ResourceUtil.getString(PluginApplication.getInstance(),"pape_need_permission");
            String permission = ResourceUtil.getString(PluginApplication.getInstance(),"permission_schedule_exact_alarm");
            builder.setTitle(title);
            builder.setMessage("" + permission);
            builder.setNegativeButton(cancel,null);
            builder.setPositiveButton(comfirm,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // 跳转到设置页面
                    Log.d(TAG,"requestAndroid14Permission:" + Manifest.permission.SCHEDULE_EXACT_ALARM);
                    // Opens the exact-alarm settings screen for this package. The negative button
                    // has a null listener, so it only dismisses the dialog.
                    Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    intent.setData(Uri.parse("package:" + Util.getPackageName(mContext)));
                    mContext.startActivity(intent);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.create().show();
                }
            });
            builder.create().show();
        }
    }

    //申请权限
    public void requestPermissions(String[] permissions){
        Log.d(TAG,"requestPermissions");
        // A null or empty array finishes at once through the listener from init. That listener
        // must have been set, or the call throws.
        if(null==permissions || permissions.length==0) {
            mCallbackListener.callback();
            return;
        }
        ArrayList<String> needPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
            }
        }
        // On API 33 and above, notifications are added whenever they are missing, even if the
        // caller did not ask for them. For example, if ["CAMERA"] is already granted but
        // notifications are not, the request becomes ["POST_NOTIFICATIONS"].
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
           if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
               Log.d(TAG, "requestAndroid13Permissions:" + Manifest.permission.POST_NOTIFICATIONS);
               needPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
           }
        }
        String[] array = new String[needPermissions.size()];
        // When nothing is missing, the callback fires here. Otherwise it is put off until
        // onRequestPermissionsResult finds nothing left to handle.
        if(needPermissions.isEmpty()) {
            mCallbackListener.callback();
            return;
        }
        ActivityCompat.requestPermissions(mContext, needPermissions.toArray(array), REQUEST_CODE);
    }

    //申请权限后回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(requestCode == REQUEST_CODE) {
            // Any result carrying this request code clears the first-time flag. After that,
            // declareForPermission lists only denied permissions that still show a rationale, and
            // the exact-alarm dialog stops appearing.
            NSDkConfig.getIntance().putBoolean(NSDKPermission.FirstTimeOperatePermission,false).commit();
            ArrayList<String> needShowRationale = new ArrayList<String>();
            ArrayList<String> needOpenPermission = new ArrayList<String>();
            // A null permissions array skips the loop, leaves both lists empty and goes straight
            // to the callback. grantResults is indexed in step with permissions.
            int pl = (permissions == null) ? 0 : permissions.length;
            for (int i = 0; i < pl; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    //同意权限申请
                    Log.d(TAG, "onRequestPermissionsResult grant:" + permissions[i]);
                } else {
                    //拒绝权限申请
                    Log.d(TAG, "onRequestPermissionsResult deny:" + permissions[i]);
                    // After a denial, true means the system will still let the app ask again.
                    // False means a repeat request will not show a prompt. Notifications in that
                    // second case are dropped, so they never block the flow.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, permissions[i])) {
                        //弹出提示
                        needShowRationale.add(permissions[i]);
                    } else {
                        //拒绝且不在被提示
                        if(!Manifest.permission.POST_NOTIFICATIONS.equals(permissions[i]))
                            needOpenPermission.add(permissions[i]);
                    }
                }
            }

            // Example: CAMERA granted and POST_NOTIFICATIONS denied without a rationale leaves
            // both lists empty, so the callback fires.
            if(needShowRationale.isEmpty() && needOpenPermission.isEmpty()) {
                Log.d(TAG, "onRequestPermissionsResult grant all!");
                mCallbackListener.callback();
                return ;
            }
            String[] array = new String[needShowRationale.size()];
            if(!needShowRationale.isEmpty()){
                // Asking again goes back through requestPermissions, which adds notifications
                // again if they are missing and leads back here. The callback therefore comes only
                // after a round that ends with both lists empty.
                requestPermissions(needShowRationale.toArray(array));
            }
            if(!needOpenPermission.isEmpty()){
                // This can run in the same round as the new request above.
                AskForPermission(needOpenPermission);
            }
        }
    }

    //去开启权限
    private void AskForPermission(ArrayList<String> permissions){
        // The message is the retry text followed by one line per permission from
        // NSDKMsg.getPermissionMsg. Both buttons end in Util.exitApp, and the settings button
        // first opens the app-details screen. The callback is never reached from this dialog.
        AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
        String title  = ResourceUtil.getString(PluginApplication.getInstance(),"pape_need_permission");
        String open  = ResourceUtil.getString(PluginApplication.getInstance(),"pape_premission_open_retry")+"\n";
        String cancel  = ResourceUtil.getString(PluginApplication.getInstance(),"pape_cancel_dialog");
        String setting  = ResourceUtil.getString(PluginApplication.getInstance(),"pape_setting_dialog");
        builder.setTitle(title);
        StringBuilder stringBuilder =new  StringBuilder();
        stringBuilder.append(open);
        for(String permission:permissions) {
                stringBuilder.append(NSDKMsg.getPermissionMsg(permission));
                stringBuilder.append("\n");
        }
        builder.setMessage(stringBuilder.toString());
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Util.exitApp();
            }
        });
        builder.setPositiveButton(setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //跳转到系统页面
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + Util.getPackageName(mContext)));
                mContext.startActivity(intent);
                Util.exitApp();
            }
        });
        builder.create().show();
    }

    /**
     * A single completion signal with no parameters, so a receiver learns nothing about which
     * permissions were granted.
     */
    public interface CallbackListener {
        void callback();
    }


    public void declareForPermission(String[] permissions,CallbackListener callbackListener){
        // This reads mContext from init, but its callback goes to the listener passed here, not to
        // the one stored by init.
        boolean firstTimeOperatePermission = NSDkConfig.getIntance().getBoolean(FirstTimeOperatePermission, true);
        ArrayList<String> pList = new ArrayList();
        for(String permission:permissions) {
            boolean permissionGranted =  ContextCompat.checkSelfPermission(mContext, permission)== PackageManager.PERMISSION_GRANTED;//是否已经授权
            boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(mContext,permission);
            boolean isDenyAlready = !permissionGranted && rationale;
            // On the first run every permission is listed. Afterwards, only those that are not
            // granted and still show a rationale are listed. For example, granted CAMERA is left
            // out, while STORAGE denied once is listed.
            if(firstTimeOperatePermission || isDenyAlready)
                pList.add(permission);
        }
        // An empty list with a listener skips the dialog and finishes at once.
        if(pList.size()<=0 && callbackListener!=null) {
            callbackListener.callback();
            return;
        }

        String title  = ResourceUtil.getString(PluginApplication.getInstance(),"pape_declare_permission");
        String declare  = ResourceUtil.getString(PluginApplication.getInstance(),"pape_premission_declare");
        String declare2  = ResourceUtil.getString(PluginApplication.getInstance(),"pape_premission_declare2");
        String comfirm  = ResourceUtil.getString(PluginApplication.getInstance(),"pape_comfirm_dialog");
        AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        StringBuilder stringBuilder =new  StringBuilder();
        stringBuilder.append(declare  + "\n");

        for(String permission:pList) {
            stringBuilder.append("\n");
            stringBuilder.append(NSDKMsg.getPermissionMsg(permission));
            stringBuilder.append("\n");
        }

        stringBuilder.append("\n" + declare2 + "\n");
        builder.setMessage(stringBuilder.toString());
        // Back presses and outside taps do not dismiss the dialog, so the confirm button is the
        // only way out and the only path to the callback.
        builder.setCancelable(false);
        builder.setPositiveButton(comfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(callbackListener!=null)
                    callbackListener.callback();
            }
        });
        builder.create().show();
    }
}
