/*
 * Thin wrapper over android.util.Log: its info, debug and error calls all do nothing while the
 * static isEnableLog switch is false.
 */
package com.utils;

import android.util.Log;

public class PLog {
    /**
     * On by default, so messages appear even before any config has been read.
     */
    public static boolean isEnableLog = true;

    public static void i(String tag, String msg) {
        if (isEnableLog) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isEnableLog) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isEnableLog) {
            Log.e(tag, msg);
        }
    }
}
