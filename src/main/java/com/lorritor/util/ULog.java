/*
 * Thin wrappers over android.util.Log. The one-argument forms use a fixed tag, and every call is
 * skipped while DEBUG is false.
 */
package com.lorritor.util;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log while DEBUG is on.
 */
public class ULog {

    /**
     * Public and non-final, so any caller can switch all output off at run time.
     */
    public static boolean DEBUG = true;
    private static final String TAG = "lorritor";

    public static void i(String tag, String msg) {
        // String.valueOf writes a null message as the text "null".
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (DEBUG) Log.v(tag, String.valueOf(msg));
    }
}
