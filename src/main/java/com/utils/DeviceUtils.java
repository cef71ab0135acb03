/*
 * Static helpers sharing one application Context. init stores that context, and getAssetsContent,
 * isDebug and tip all read it, so init must run first. init and the two readers are instance
 * methods on static state, so any instance works once one init has run. app holds the launcher
 * activity, set by AppActivity.onCreate.
 */
package com.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DeviceUtils {
    private static final String TAG = "CatDog" + DeviceUtils.class.getSimpleName();
    public static AppActivity app;
    private static Context mContext;

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the asset's lines, trimmed and with blank lines dropped: "  a \n\n b" gives {"a",
     * "b"}. An absent or unreadable asset gives null, not an empty array.
     */
    public String[] getAssetsContent(String name) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(name)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            PLog.i(TAG, "no asset " + name);
            return null;
        }
        return lines.toArray(new String[0]);
    }

    public boolean isDebug() {
        return (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void tip(final String msg) {
        // Posting to the main looper lets background threads, such as the startup tasks, call
        // this; the toast uses the stored application context.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show());
    }
}
