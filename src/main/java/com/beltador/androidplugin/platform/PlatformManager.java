/*
 * Bridges Unity C# and Java in both directions around one shared activity reference and one map of
 * dynamic module instances. getInstance must run, then init, before invoke does anything: invoke
 * checks for the singleton and the activity, and init fills the module map. For C# to Java, invoke
 * checks the class and method names on the calling thread, then on the UI thread loads the class
 * by name, chooses a target object and calls the first method with that name by reflection. For
 * Java to C#, UnitySendMessage wraps a callback key and data into JSON and sends it to a Unity
 * object. The lifecycle methods pass each activity callback on to every non-null module instance.
 */
package com.beltador.androidplugin.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.beltador.androidplugin.platform.dynamics.BaseDynamic;
import com.beltador.androidplugin.platform.dynamics.Dynamic$$Wrap;
import com.beltador.androidplugin.platform.dynamics.DynamicLifecycle;
import com.beltador.sdk.utils.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public class PlatformManager implements DynamicLifecycle {
    public final static String TAG = "PlatformManager";
    public static final String noMethod = "invokeNoMethod";

    //存放当前的Activity
    public static WeakReference<Activity> currentActivity;
    //单例，供C#调用的静态方法使用
    public static PlatformManager mInstance;
    //存放模块化的动态实例
    private static Map<String, BaseDynamic> mDynamicInstances;

    private PlatformManager() {
    }

    /**
     * The first call creates the instance, and the lock keeps callers that pass the outer null
     * check together from creating two.
     */
    public static PlatformManager getInstance() {
        if (mInstance == null) {
            synchronized (PlatformManager.class) {
                if (null == mInstance) {
                    mInstance = new PlatformManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The activity is held weakly, so the manager does not keep it alive; once the activity is
     * collected, invoke and UnitySendMessage log and drop their calls.
     */
    public void init(Activity activity) {
        LogUtil.d(TAG, "! -->>init!!!");
        currentActivity = new WeakReference<>(activity);
        //初始化模块化类加载装载
        initDynamic(activity);
    }

    /**
     * The map is replaced as a whole, so instances added earlier through addDynamicInstance are
     * lost if init runs again.
     */
    private void initDynamic(Activity activity) {
        //加载所有模块化动态类
        mDynamicInstances = Dynamic$$Wrap.getAllDynamicClazz(activity);
    }


    /**
     * args[0] is a fully qualified class name, args[1] is a method name, and any further strings
     * are passed on as the method's arguments.
     */
    @CalledByU3D
    public static void invoke(final String... args) {
        LogUtil.d(TAG, "! -->>C#CallJavaJNI invoke start");
        try {
            if (null == mInstance) {
                LogUtil.e(TAG, "! -->>SDKManager invoke error! platformManager is null");
                return;
            }
            if (currentActivity == null || currentActivity.get() == null) {
                LogUtil.e(TAG, "! -->>SDKManager invoke error! currentActivity is null");
                return;
            }
            // At least two entries are needed, the class name and the method name; a single entry
            // is rejected.
            if (args == null || args.length <= 1) {
                LogUtil.e(TAG, "! -->>C#CallJavaJNI invoke error! args is null");
                return;
            }
            final String clazzName = args[0];
            final String methodName = args[1];
            if (TextUtils.isEmpty(clazzName)) {
                LogUtil.e(TAG, "! -->>C#CallJavaJNI invoke error! className is null");
                return;
            }

            if (TextUtils.isEmpty(methodName)) {
                LogUtil.e(TAG, "! -->>C#CallJavaJNI invoke error! methodName is null");
                return;
            }
            LogUtil.d(TAG, "C#CallJavaJNI invokeJava clazzName: %s, methodName: %s", clazzName, methodName);
            // The outer catch covers only the checks above, because the reflective work runs later
            // inside this Runnable and handles its own exceptions.
            currentActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For {"a.B", "m", "x", "y"} this copies {"x", "y"}; with exactly two entries
                    // the length is 0, so null is passed on, which Method.invoke treats as no
                    // arguments.
                    Object[] methodArgs = new Object[args.length - 2];
                    if (methodArgs != null && methodArgs.length > 0) {
                        System.arraycopy(args, 2, methodArgs, 0, args.length - 2);
                    } else {
                        methodArgs = null;
                    }
                    try {
                        Class<?> clazz = Class.forName(clazzName);
                        mInstance.invokeJava(clazz, methodName, methodArgs);
                    } catch (ClassNotFoundException e) {
                        LogUtil.e(TAG, String.format("! -->>C#CallJavaJNI invokeJava ClassNotFoundException clazz: %s,  methodName: %s", clazzName, methodName));
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.w(TAG, "! -->>C#CallJavaJNI invokeJava exception: %s", e.getMessage());
            e.printStackTrace();
        }
    }

    private void invokeJava(Class<?> clazz, String methodName, Object[] args) {
        try {
            Method[] methods;
            // Activity subclasses search public methods, inherited ones included, while other
            // classes search only the methods the class itself declares, at any access level.
            if (Activity.class.isAssignableFrom(clazz)) {
                methods = clazz.getMethods();
            } else {
                methods = clazz.getDeclaredMethods();
            }
            // The first method whose name matches is used and the search ends, so overloads are
            // not told apart by their parameters.
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    Annotation annotation = method.getAnnotation(CalledByU3D.class);
                    // A missing annotation only logs a warning, and the method is still called.
                    if (null == annotation) {
                        LogUtil.w(TAG, "! -->>SDKManager invoke warning! method not add @CalledByU3D annotation");
                    }
                    Object clazzInstance = null;
                    String className = clazz.getName();
                    LogUtil.d(TAG, "invokeJava clazzInstance is %s class", className);
                    // The target is chosen in this order: the singleton, then the current activity
                    // if its class matches exactly, and otherwise the module instance registered
                    // under the class name.
                    if (clazz == PlatformManager.class) {
                        clazzInstance = mInstance;
                    } else if (currentActivity.get() != null && clazz == currentActivity.get().getClass()) {
                        clazzInstance = currentActivity.get();
                    } else {
                        // The key is the fully qualified class name, so a module can only be
                        // reached if it was registered under that exact name.
                        clazzInstance = getDynamicInstance(clazz.getName());
                        LogUtil.d(TAG, "invokeJava clazzInstance is %s class,get from map", className);
                    }
                    if (null == clazzInstance) {
                        LogUtil.d(TAG, "invokeJava clazzInstance is null, %s, %s", className, methodName);
                        return;
                    }
                    if (method.getParameterTypes() == null) {
                        method.invoke(clazzInstance);
                        LogUtil.d(TAG, "C#CallJavaJNI invoke Java success methodName: %s", methodName);
                    } else {
                        // Every argument is a String, so the target method must take that many
                        // String-compatible parameters; a mismatch throws
                        // IllegalArgumentException, which is caught and logged below.
                        method.invoke(clazzInstance, args);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by the target method arrive wrapped in InvocationTargetException
            // and end here; nothing is reported back to C#.
            LogUtil.e(TAG, String.format("! -->>C#CallJavaJNI invokeJava clazz: %s,  methodName: %s", clazz.getName(), methodName));
            e.printStackTrace();
        }
    }

    /**
     * Passing true for isEquity also requires a non-null value, and the getter passes false to
     * skip that check; a null map means init has not yet run, so every add and get fails.
     */
    private static boolean safeCheck(String key, Object value, boolean isEquity) {
        boolean isOk = true;
        if (TextUtils.isEmpty(key)) {
            LogUtil.w(TAG, "! -->>addDynamicInstance key is null");
            isOk = false;
        } else if (null == value && isEquity) {
            LogUtil.w(TAG, "! -->>addDynamicInstance value is null");
            isOk = false;
        } else if (null == mDynamicInstances) {
            LogUtil.e(TAG, "! -->>addDynamicInstance map is null");
            isOk = false;
        }
        return isOk;
    }

    /**
     * The warning is logged whenever the key is present, successful lookups from
     * getDynamicInstance included.
     */
    private static boolean isContainer(String key) {
        if (mDynamicInstances.containsKey(key)) {
            LogUtil.w(TAG, "! -->>addDynamicInstance map containsKey:" + key);
            return true;
        }
        return false;
    }

    /**
     * The first instance registered under a key is kept, and later adds with the same key are
     * ignored.
     */
    public static void addDynamicInstance(String key, BaseDynamic value) {
        if (!safeCheck(key, value, true)) return;
        if (isContainer(key)) return;
        LogUtil.w(TAG, "! -->>addDynamicInstance :" + key);
        mDynamicInstances.put(key, value);
    }

    /**
     * The cast is unchecked, so if T is the wrong type the ClassCastException appears where the
     * caller assigns the result; an empty key, an unknown key or a missing map returns null.
     */
    public static <T extends BaseDynamic> T getDynamicInstance(String key) {
        if (!safeCheck(key, null, false)) return null;
        if (!isContainer(key)) return null;
        LogUtil.w(TAG, "! -->>getDynamicInstance :" + key);
        return (T) mDynamicInstances.get(key);
    }

    /*------------------------------------------------------java调用C#----------------------------------------------------*/
    @CallToU3D
    public static void UnitySendMessage(final String callbackKey, final String msg) {
        // Sends to the Unity object "PlatformAdapter" and its method "OnCallback".
        UnitySendMessage("PlatformAdapter", "OnCallback", callbackKey, msg);
    }


    @CallToU3D
    public static void UnitySendMessage(final String cbObj, final String cbMethod, final String callbackKey, final String msg) {
        // With no activity or an empty callback key, the message is dropped and only logged; msg
        // itself may be empty.
        if (currentActivity != null && currentActivity.get() != null) {
            if (TextUtils.isEmpty(callbackKey)) {
                LogUtil.d(TAG, "sendMsg2U3d, callbackKey is null pls check");
                return;
            }
            currentActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // C# receives {"callbackKey": ..., "callbackData": ...}; a null msg leaves
                        // callbackData out, because JSONObject.put with null removes the name.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("callbackKey", callbackKey);
                        jsonObject.put("callbackData", msg);
                        LogUtil.d(TAG, "sendMsg2U3d key = %s, data = %s:", callbackKey, msg);
                        UnityPlayer.UnitySendMessage(cbObj, cbMethod, jsonObject.toString());
                    } catch (Exception e) {
                        LogUtil.d(TAG, "sendMsg2U3d Exception");
                        e.printStackTrace();
                    }
                }
            });
        } else {
            LogUtil.d(TAG, "sendMsg2U3d, currentActivity is null");
        }
    }

    /*-----------------------------------activity 和 模块全局生命周期方法----------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing in this class hooks the activity, so these run only when the host calls them on
        // the instance; before init they do nothing, and null entries are skipped in every
        // forwarding method below.
        if (mDynamicInstances == null) return;
        for (Map.Entry<String, BaseDynamic> iterator : mDynamicInstances.entrySet()) {
            if (null != iterator.getValue()) {
                iterator.getValue().onCreate(savedInstanceState);
            }
        }
    }

    @Override
    public void onStart() {
        if (mDynamicInstances == null) return;
        for (Map.Entry<String, BaseDynamic> iterator : mDynamicInstances.entrySet()) {
            if (null != iterator.getValue()) {
                iterator.getValue().onStart();
            }
        }
    }

    @Override
    public void onRestart() {
        if (mDynamicInstances == null) return;
        for (Map.Entry<String, BaseDynamic> iterator : mDynamicInstances.entrySet()) {
            if (null != iterator.getValue()) {
                iterator.getValue().onRestart();
            }
        }
    }

    @Override
    public void onResume() {
        if (mDynamicInstances == null) return;
        for (Map.Entry<String, BaseDynamic> iterator : mDynamicInstances.entrySet()) {
            if (null != iterator.getValue()) {
                iterator.getValue().onResume();
            }
        }
    }

    @Override
    public void onPause() {
        if (mDynamicInstances == null) return;
        for (Map.Entry<String, BaseDynamic> iterator : mDynamicInstances.entrySet()) {
            if (null != iterator.getValue()) {
                iterator.getValue().onPause();
            }
        }
    }

    @Override
    public void onStop() {
        if (mDynamicInstances == null) return;
        for (Map.Entry<String, BaseDynamic> iterator : mDynamicInstances.entrySet()) {
            if (null != iterator.getValue()) {
                iterator.getValue().onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mDynamicInstances == null) return;
        for (Map.Entry<String, BaseDynamic> iterator : mDynamicInstances.entrySet()) {
            if (null != iterator.getValue()) {
                iterator.getValue().onDestroy();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mDynamicInstances == null) return;
        for (Map.Entry<String, BaseDynamic> iterator : mDynamicInstances.entrySet()) {
            if (null != iterator.getValue()) {
                iterator.getValue().onNewIntent(intent);
            }
        }
    }

    /**
     * Every module receives every result, so each must ignore request codes it did not issue.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDynamicInstances == null) return;
        for (Map.Entry<String, BaseDynamic> iterator : mDynamicInstances.entrySet()) {
            if (null != iterator.getValue()) {
                iterator.getValue().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The permission arrays are passed as they are to each module in turn, so a module that
     * changes them affects the modules after it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mDynamicInstances == null) return;
        for (Map.Entry<String, BaseDynamic> iterator : mDynamicInstances.entrySet()) {
            if (null != iterator.getValue()) {
                iterator.getValue().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
