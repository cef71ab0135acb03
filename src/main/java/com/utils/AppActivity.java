/*
 * Launcher screen: onCreate registers the activity in DeviceUtils.app and shows a loading
 * background. It then starts a main-thread tick that raises loadingValue by one every 100 ms up to
 * 99, refreshing the manager's progress each time. In the same onCreate it starts
 * X5WebViewActivity with the gameUrl meta value, openType "0" and the current progress. Other code
 * ends the tick through stopGameLoading and drops the background through removeLoading.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AppActivity extends Activity {
    private static final String TAG = "CatDog" + AppActivity.class.getSimpleName();
    public int loadingValue = 0;
    private GameLoadingBgManager mLoadingManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mGameLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            // The tick stops at 99: the run that turns 98 into 99 posts nothing further, so the
            // counter never reaches 100 here. From 0, 350 ms of main-looper time gives 3, from the
            // ticks at 100, 200 and 300 ms.
            if (loadingValue < 99) {
                loadingValue++;
                mLoadingManager.updateProgress(loadingValue);
                mHandler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.app = this;
        mLoadingManager = new GameLoadingBgManager(this);
        mLoadingManager.addLoadingBackground(loadingValue);
        mHandler.postDelayed(mGameLoadingRunnable, 100);

        String url = DLApplication.getInstance().getMeta("gameUrl");
        PLog.i(TAG, "open game " + url);
        Intent intent = new Intent(this, X5WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("openType", "0");
        // This is always "0". onCreate runs on the main thread, so the tick posted above cannot
        // have run yet.
        intent.putExtra("startProgress", String.valueOf(loadingValue));
        startActivity(intent);
    }

    /**
     * Removes any pending tick; loadingValue keeps the last value it reached.
     */
    public void stopGameLoading() {
        mHandler.removeCallbacks(mGameLoadingRunnable);
    }

    public void removeLoading() {
        mLoadingManager.removeLoadingBackground();
    }
}
