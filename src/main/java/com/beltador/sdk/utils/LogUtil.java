/*
 * Wraps android.util.Log at the debug, warning and error levels, formatting the message only when
 * arguments are given.
 */
package com.beltador.sdk.utils;

import android.util.Log;

/**
 * Log lines with optional String.format arguments.
 */
public class LogUtil {

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    /**
     * Without arguments msg is logged as it is, so a '%' in it is never parsed; with arguments
     * String.format applies, and a pattern that does not match the arguments throws.
     */
    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
