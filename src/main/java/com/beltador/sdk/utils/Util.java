/*
 * Static helpers for string checks, the debuggable flag, package lookups, the version code and
 * ending the app.
 */
package com.beltador.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.beltador.androidplugin.platform.PlatformManager;

public class Util {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isApkDebugable(Context context) {
        // FLAG_DEBUGGABLE is set when the manifest marks the app as debuggable, as debug builds
        // do.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Finishes the game's activity and ends the process.
     */
    public static void exitApp() {
        // currentActivity is a weak reference that may be null or already cleared; in either case
        // no activity is finished, but the process is still killed.
        Activity activity = PlatformManager.currentActivity == null ? null : PlatformManager.currentActivity.get();
        if (activity != null) {
            activity.finish();
        }
        // Killing its own pid ends the process at once, so nothing the caller does after exitApp
        // runs.
        Process.killProcess(Process.myPid());
    }

    public static boolean checkApkExist(Context context, String packageName) {
        if (isNullOrEmpty(packageName)) return false;
        try {
            // An uninstalled package makes getApplicationInfo throw NameNotFoundException, which
            // turns into false.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app's version code, or 0 when it can't be read.
     */
    public static int getAppBuild(Context context) {
        try {
            // getLongVersionCode needs API 28 or later; the cast keeps only the low 32 bits, which
            // hold the whole version code unless a major version is set.
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
