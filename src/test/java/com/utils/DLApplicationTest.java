/*
 * Checks DLApplication's startup and its helpers under Robolectric, which creates the application
 * from the manifest for each test. Most checks read Robolectric's captured log and latest toast,
 * because the startup tasks report through PLog and DeviceUtils.tip rather than through return
 * values. The dispatcher check uses its own two tasks, separate from the application's.
 */
package com.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.utils.launchstarter.Task;
import com.utils.launchstarter.TaskDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DLApplicationTest {
    private final DLApplication app = (DLApplication) RuntimeEnvironment.getApplication();

    @After
    public void forgetConfig() {
        // The config is read once a process; each test's application reads it again.
        DLApplication.m_deviceInfo = null;
    }

    /**
     * True if any captured message, of any tag or level, begins with the given text.
     */
    private static boolean logged(String start) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith(start));
    }

    @Test
    public void startUpRunsEveryTaskAndWaitsForThem() {
        // Drains the main looper so toasts posted from the startup tasks are shown before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(app, DLApplication.getInstance());
        // Each assertion matches a line left by a different startup step; the last one checks the
        // time mark DLApplication logs through monitor 1.
        assertTrue(logged("debug 1"));
        assertTrue(logged("PackageName:com.utils"));
        assertNotNull(app.jfbHandle);
        assertTrue(logged("jfbMain: init succees url="));
        assertTrue(logged("APPSFLYERID:"));
        // getGAID's toast is expected to be the latest one shown during startup.
        assertEquals("GooglePlayServices Unavailable", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("monitor 1 Application-onCreate-Over: "));
    }

    @Test
    public void awaitReturnsOnceAllTasksEndedEvenWhenOneThrows() {
        // Written on a pool thread and read here after await.
        AtomicBoolean slowDone = new AtomicBoolean();
        TaskDispatcher dispatcher = TaskDispatcher.createInstance();
        dispatcher.addTask(new Task() {
            @Override
            public void run() {
                // This task must still count the latch down, or await would block for good.
                throw new IllegalStateException("broken task");
            }
        }).addTask(new Task() {
            @Override
            public void run() {
                try {
                    // The sleep makes this task end well after the other one, so an await that
                    // returned early would leave slowDone false.
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {
                }
                slowDone.set(true);
            }
        }).start();
        dispatcher.await();
        assertTrue(slowDone.get());
    }

    @Test
    public void initConfigReadsBaseconfigAndLeavesMissingAssetsAlone() {
        // Cleared first so initConfig reads the assets again rather than keeping the config from
        // startup.
        DLApplication.m_deviceInfo = null;
        app.initConfig();
        // _baseconfig holds the asset's non-blank lines, here the single value "0".
        assertArrayEquals(new String[]{"0"}, app._baseconfig);
        // baseconfig's 0 defers to the build: this debug build is debuggable.
        assertEquals(1, DLApplication.isDebug);
        assertTrue(PLog.isEnableLog);
        // Assets for these settings are absent here, so the fields keep their defaults.
        assertEquals("", app.adjustToken);
        assertFalse(app.isAdjustSandBox);
        assertEquals("YOUR_SINGULAR_SDK_KEY", app.singular_sdk_key);
        assertEquals("", app.mccStr);
        assertEquals("", app.apk32Url);

        // Clearing the debuggable flag and the cached info makes the second read see a release
        // build: isDebug becomes 0 and logging is turned off.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        DLApplication.m_deviceInfo = null;
        app.initConfig();
        assertEquals(0, DLApplication.isDebug);
        assertFalse(PLog.isEnableLog);
    }

    @Test
    public void readsManifestMetaData() throws Exception {
        // gameUrl is declared in the manifest's meta-data; wxAppSecret is not, so its getter gives
        // null.
        assertEquals("http://localhost:8080/index.html", app.getMeta("gameUrl"));
        assertNull(app.getWxAppSecret());

        // Edits the meta-data Bundle that the package manager hands out, so getWxAppSecret and
        // AppsFlyerInit see the new keys without a new manifest.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.utils").applicationInfo.metaData;
        metaData.putString("wxAppSecret", "secret");
        metaData.putString("APPSFLYERID", "af-id");
        assertEquals("secret", app.getWxAppSecret());
        app.AppsFlyerInit();
        assertEquals("af-id", app.AppsFlyerId);
    }

    @Test
    public void getGaidTipsOnlyWhileNoGaidIsKnown() {
        // Startup is drained and the toasts reset first, so only this getGAID call's toast is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        app.getGAID();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GooglePlayServices Unavailable", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Once an id is known, getGAID must show no toast at all.
        app.AppsGaid = "known-gaid";
        app.getGAID();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void x5PreInitStaysOffAndItsServiceIsDeclared() throws Exception {
        // X5Web.init is expected to skip its install step, so no "install x5: start" line appears.
        new X5Web().init(app);
        assertFalse(logged("install x5: start"));
        // Throws NameNotFoundException, failing the test, if the manifest does not declare the
        // service.
        app.getPackageManager().getServiceInfo(new ComponentName(app, X5ProcessInitService.class), 0);
        // The service allows no binding: onBind gives null.
        assertNull(Robolectric.buildService(X5ProcessInitService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void jfbSetGaidHandsThePairToTheHandle() {
        // JFBHandle logs through JFBMain.log, which writes only after setDebug(true). So this line
        // also depends on startup having switched JFB debug on.
        app.jfbSetGaid("gaid-1");
        assertTrue(logged("puCustomParameters gaid=gaid-1"));
    }
}
