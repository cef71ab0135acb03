/*
 * Stand-in for the JFB SDK (com.xj.jfbsdk), an outside SDK that can't be had here.
 * No JFB server is reachable: init hands its callback empty request data.
 */
package com.xj.jfbsdk;

import android.content.Context;
import android.util.Log;

public class JFBMain {
    private static final String TAG = "JFBMain";
    private static boolean debug = false;

    public interface InitCallback {
        void onInit(JFBRequstData requstData);
    }

    public static JFBHandle init(Context context, InitCallback callback) {
        log("init " + context.getPackageName());
        callback.onInit(new JFBRequstData());
        return new JFBHandle();
    }

    public static void setDebug(boolean on) {
        debug = on;
        log("setDebug " + on);
    }

    static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
