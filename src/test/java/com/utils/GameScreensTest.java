/*
 * Checks the launcher and web game screens together. Before each test the launcher is built, and
 * Robolectric records the intent it sends for the game screen without starting it. openGame builds
 * the game screen from that intent and keeps its WebView. Tests advance the paused main looper by
 * fixed times, so the numbers follow from 100 ms ticks. The page events a browser would raise are
 * fed to the view's WebViewClient and WebChromeClient by hand.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {
    /**
     * Must equal the gameUrl meta-data that the launcher passes on as the url extra.
     */
    private static final String GAME_URL = "http://localhost:8080/index.html";
    private AppActivity launcher;
    private Intent started;
    private WebView webView;

    @Before
    public void openLauncher() {
        launcher = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Tests may add extras to this recorded intent before calling openGame.
        started = shadowOf(launcher).getNextStartedActivity();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static TextView progressText(android.app.Activity activity) {
        return Views.find(activity.getWindow().getDecorView(), TextView.class);
    }

    /**
     * Call only after any extras have been added to started; the WebView is kept in a field for
     * the test to drive.
     */
    private X5WebViewActivity openGame() {
        X5WebViewActivity game = Robolectric.buildActivity(X5WebViewActivity.class, started).setup().get();
        webView = Views.find(game.getWindow().getDecorView(), WebView.class);
        return game;
    }

    @Test
    public void launcherShowsLoadingAndStartsTheGameScreenOnGameUrl() {
        assertSame(launcher, DeviceUtils.app);
        assertEquals("0%", progressText(launcher).getText().toString());
        // Ticks run at 100, 200 and 300 ms, so 350 ms gives 3.
        idleFor(350);
        assertEquals(3, launcher.loadingValue);
        assertEquals("3%", progressText(launcher).getText().toString());

        assertEquals(X5WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(GAME_URL, started.getStringExtra("url"));
        assertEquals("0", started.getStringExtra("openType"));
        // The progress was still 0 when onCreate built the intent.
        assertEquals("0", started.getStringExtra("startProgress"));
    }

    @Test
    public void gameScreenTakesProgressOverAndShowsThePageWhenFinished() {
        // After 500 ms the launcher is at 5; the game screen is expected to show the launcher's
        // current value, not the intent's startProgress of 0.
        idleFor(500);
        // With extra 1 the finished page requests portrait; the error test passes no extra and
        // expects sensor.
        started.putExtra("screenOrientation", 1);
        X5WebViewActivity game = openGame();
        ShadowWebView browser = shadowOf(webView);
        assertEquals(GAME_URL, browser.getLastLoadedUrl());
        int taken = launcher.loadingValue;
        assertTrue(taken > 0);
        assertEquals(taken + "%", progressText(game).getText().toString());
        idleFor(500);
        // The launcher's counter no longer moves, so opening the game screen stopped its tick.
        assertEquals(taken, launcher.loadingValue);

        browser.getWebViewClient().onPageStarted(webView, GAME_URL, null);
        idleFor(300);
        // From page start the game screen's own count rises by one every 100 ms, so 300 ms adds 3.
        assertEquals((taken + 3) + "%", progressText(game).getText().toString());
        browser.getWebViewClient().onPageFinished(webView, GAME_URL);
        idleFor(1000);
        // Within a second of finishing, the text reaches 99 and is hidden, and the launcher's
        // overlay is removed too.
        assertEquals("99%", progressText(game).getText().toString());
        assertEquals(View.GONE, progressText(game).getVisibility());
        assertNull(progressText(launcher));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void openTypeOneLoadsTheUrlExtraAsHtml() {
        String html = "<html><body>game</body></html>";
        started.putExtra("openType", "1").putExtra("url", html);
        openGame();
        ShadowWebView.LoadData data = shadowOf(webView).getLastLoadData();
        // With openType 1 the url extra is the page itself, loaded as base64-encoded HTML, so the
        // data is decoded before comparing.
        assertEquals(html, new String(Base64.decode(data.data, Base64.DEFAULT)));
        assertEquals("text/html", data.mimeType);
        assertEquals("base64", data.encoding);
    }

    @Test
    public void receivedErrorEndsTheLoadingToo() {
        X5WebViewActivity game = openGame();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, GAME_URL, null);
        idleFor(200);
        assertEquals(View.VISIBLE, progressText(game).getVisibility());
        // A load error must end the loading just as a finished page does.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", GAME_URL);
        idleFor(200);
        assertEquals(View.GONE, progressText(game).getVisibility());
        assertNull(progressText(launcher));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, game.getRequestedOrientation());
    }

    @Test
    public void backKeyAsksThePageAndWillBackNotDefinedClosesTheScreen() {
        X5WebViewActivity game = openGame();
        // Back is handed to the page: the screen evaluates willBack() instead of closing.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("willBack()", shadowOf(webView).getLastEvaluatedJavascript());

        // Any other console message leaves the screen open; only the error a page without willBack
        // raises finishes it.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("willBack called", GAME_URL, 1, ConsoleMessage.MessageLevel.LOG));
        assertFalse(game.isFinishing());
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("Uncaught ReferenceError: willBack is not defined", GAME_URL, 1, ConsoleMessage.MessageLevel.ERROR));
        assertTrue(game.isFinishing());
    }

    @Test
    public void pageDialogsAndFileChooserAreLeftToTheWebViewWithoutAnOriginalClient() {
        openGame();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // With no other client to hand them to, each handler returns false, so the WebView's
        // default handling applies.
        assertFalse(chrome.onJsAlert(webView, GAME_URL, "hello", null));
        assertFalse(chrome.onJsConfirm(webView, GAME_URL, "leave?", null));
        assertFalse(chrome.onJsPrompt(webView, GAME_URL, "name?", "", null));
        assertFalse(chrome.onShowFileChooser(webView, null, null));
    }
}
