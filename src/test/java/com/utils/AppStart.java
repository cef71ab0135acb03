/*
 * Prints what each start step leaves behind instead of asserting anything. It drains the main
 * looper after the application's startup and looks up the manifest's launcher. It then builds the
 * screen the launcher asked for from its recorded intent and calls that screen's WebViewClient
 * directly. Between steps it advances the paused main looper by fixed times. It then prints the
 * new log lines and each screen's progress text.
 */
package com.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;

/**
 * The app's start, not a test: Robolectric, the host, has created DLApplication from the manifest;
 * this builds the launcher, then the web game screen that it started, and plays the browser's part.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Index of the first captured log entry not yet printed; it is shared across showLog calls so
     * each call prints only what was logged since the previous one.
     */
    private int logsShown = 0;

    @Test
    public void start() throws Exception {
        // Runs what startup posted to the main thread, such as toasts, before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        showLog("Application started");
        // Prints null when no toast has been shown.
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher comes from the manifest's launch intent rather than a fixed class, so the
        // run follows whichever activity is declared there.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advances the main looper by one second, so delayed work the launcher posted, such as a
        // 100 ms progress tick, runs before its screen is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        showLog("Launcher " + launcher.getSimpleName());
        showScreen(main);

        // Robolectric only records startActivity, so the screen is built here from the recorded
        // intent, including its url and startProgress extras.
        Intent started = shadowOf(main).getNextStartedActivity();
        X5WebViewActivity game = Robolectric.buildActivity(X5WebViewActivity.class, started).setup().get();
        WebView webView = Views.find(game.getWindow().getDecorView(), WebView.class);
        ShadowWebView browser = shadowOf(webView);
        // No page really loads, so the page-start callback is invoked by hand with the URL the
        // screen asked to load.
        browser.getWebViewClient().onPageStarted(webView, browser.getLastLoadedUrl(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        showLog("Web game screen loading");
        System.out.println("URL loaded: " + browser.getLastLoadedUrl());
        showScreen(game);
        browser.getWebViewClient().onPageFinished(webView, browser.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        showLog("Page finished");
        showScreen(game);
        // The launcher is printed again to show whether its loading overlay is still attached once
        // the page has finished.
        showScreen(main);
        System.out.println("Web view shown: " + (webView.getVisibility() == View.VISIBLE));
    }

    private void showLog(String title) {
        System.out.println("== " + title + " ==");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Continues from logsShown; ShadowLog keeps every entry of the run, so without the cursor
        // earlier lines would print again.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            System.out.println(item.type + "/" + item.tag + ": " + item.msg);
        }
    }

    private void showScreen(Activity activity) {
        // Takes the first TextView under the window, which is the progress text; null means no
        // loading overlay is attached.
        TextView text = Views.find(activity.getWindow().getDecorView(), TextView.class);
        System.out.println("Screen " + activity.getClass().getSimpleName()
                + ": progress text " + (text == null ? "none" : "\"" + text.getText() + "\", " + (text.getVisibility() == View.VISIBLE ? "loading background shown" : "loading background hidden")));
    }
}
