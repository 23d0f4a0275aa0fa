package com.beltador.androidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * The Unity host's part, run by name only: starts the application and PluginActivity, makes the
 * C# calls given as -Dcall=class|method|arg... (several separated by ';'), runs the main looper
 * and prints each return value and every message that reached UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    private static final String[] PACKAGES = {"", "com.beltador.androidplugin.", "com.beltador.androidplugin.platform."};

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(PluginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String calls = System.getProperty("call", "");
        for (String call : calls.split(";")) {
            if (call.trim().isEmpty()) continue;
            String[] parts = call.trim().split("\\|", -1);
            Object result = call(parts[0], parts[1], Arrays.copyOfRange(parts, 2, parts.length));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("call " + call.trim() + " -> " + result);
        }
        for (String message : UnityPlayer.messages) {
            System.out.println("UnitySendMessage " + message);
        }
    }

    private static Object call(String className, String methodName, String[] args) throws Exception {
        Class<?> clazz = null;
        for (String prefix : PACKAGES) {
            try {
                clazz = Class.forName(prefix + className);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (clazz == null) throw new ClassNotFoundException(className);
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(methodName) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] types = method.getParameterTypes();
            if (!method.isVarArgs() && types.length != args.length) continue;
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (method.isVarArgs() && i == types.length - 1) {
                    values[i] = Arrays.copyOfRange(args, i, args.length);
                } else {
                    values[i] = convert(types[i], args[i]);
                }
            }
            return method.invoke(null, values);
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.length + " arguments");
    }

    private static Object convert(Class<?> type, String value) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == float.class) return Float.parseFloat(value);
        if (type == double.class) return Double.parseDouble(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        return value;
    }
}
