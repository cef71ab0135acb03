/*
 * Base screen holding one WebView with JavaScript and DOM storage on. onCreate reads the
 * screenOrientation extra (0 when absent), builds the view through initWebView, which subclasses
 * may override, and makes that view the whole content. The back key is sent to the page rather
 * than closing the screen; backBtn is the path that finishes it.
 */
package com.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BaseWebViewActivity extends Activity {
    protected String TAG = "CatDog" + BaseWebViewActivity.class.getSimpleName();
    protected WebView mWebView;
    protected int _screenOrientation = 0;

    public void setTAG(String tag) {
        TAG = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initWebView, so an overriding initWebView already sees the value.
        _screenOrientation = getIntent().getIntExtra("screenOrientation", 0);
        initWebView();
        setContentView(mWebView);
    }

    protected void initWebView() {
        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null) {
            // The page answers through willBack(); a page without it ends in backBtn() (see onConsoleMessage).
            mWebView.evaluateJavascript("willBack()", null);
            // Returning true without passing the key to Activity skips the activity's own back
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void backBtn() {
        PLog.i(TAG, "backBtn");
        finish();
    }
}
