/*
 * Declares a Service whose onCreate does nothing and whose onBind logs the request and returns
 * null, so binding clients receive no binder.
 */
package com.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class X5ProcessInitService extends Service {
    private static final String TAG = "X5ProcessInitService";

    public X5ProcessInitService() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG,"Service OnBind");
        return null;
    }
}
