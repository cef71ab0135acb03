/*
 * Subclass of Application that, when created, starts four startup tasks through TaskDispatcher,
 * waits on the dispatcher and records timing tags on time monitor 1, which attachBaseContext
 * resets first. The single instance is exposed statically through getInstance. The other methods
 * are called from elsewhere. They read manifest meta-data, turn asset contents into public
 * configuration fields and into the static isDebug flag that switches PLog output, and set up the
 * JFB handle and the GAID check. Meta-data lookups use packageName, which stays empty until
 * onCreate has run, so those methods need onCreate to have run first.
 */
package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.utils.launchstarter.TaskDispatcher;
import com.utils.task.TaskFour;
import com.utils.task.TaskOne;
import com.utils.task.TaskThrid;
import com.utils.task.TaskTwo;
import com.xj.jfbsdk.JFBHandle;
import com.xj.jfbsdk.JFBMain;
import com.xj.jfbsdk.JFBRequstData;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DLApplication extends Application {
    public static final String TAG = "CatDog" + DLApplication.class.getSimpleName();
    /**
     * Created by the first initConfig call; once it is non-null, later initConfig calls skip all
     * parsing.
     */
    public static DeviceUtils m_deviceInfo = null;
    /**
     * A value greater than zero turns PLog output on at the end of initConfig. It comes from the
     * first baseconfig entry or, failing that, from m_deviceInfo.isDebug().
     */
    public static int isDebug = 0;
    /**
     * Assigned at the start of onCreate, so getInstance returns null before then.
     */
    private static DLApplication instance;
    /**
     * Raw baseconfig entries; initConfig may overwrite entry 0 with "1" when there are two or more
     * entries and the device reports debug.
     */
    public String[] _baseconfig = null;
    public String adjustToken = "";
    public String adjustEvents = "";
    public String mccStr = "";
    public String apk32Url = "";
    public String languageStr = "";
    /**
     * Replaced, together with the secret below, only by a single-entry singular_sdk value that
     * contains a '|'; otherwise both keep these initial values.
     */
    public String singular_sdk_key = "YOUR_SINGULAR_SDK_KEY";
    public String singular_sdk_secret = "YOUR_SINGULAR_SDK_SECRET";
    public boolean isAdjustSandBox = false;
    public JFBHandle jfbHandle;
    /**
     * Set in onCreate from getPackageName(); meta-data lookups made before that ask for an empty
     * package name.
     */
    private String packageName = "";
    private String shareTransaction = null;
    public String AppsFlyerId = "";
    Map<String, Object> conversionData = null;
    String AppsFlyerUSERID = "";
    String AppsGaid = "";

    public String getShareTransaction() {
        return shareTransaction;
    }

    public void setShareTransaction(String _transaction) {
        this.shareTransaction = _transaction;
    }

    /**
     * Returns the named manifest meta-data string. Any exception, such as a missing meta-data
     * bundle or an unknown package before onCreate, is printed and the result stays ""; a bundle
     * without the key gives null instead.
     */
    public String getMeta(String name) {
        String value = "";
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            value = bundle.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        PLog.i(TAG, "attachBaseContext===================>>>>>>>>");
        // The lifecycle calls attachBaseContext before onCreate, so monitor 1 is reset before
        // onCreate records its first tag on it.
        TimeMonitorManager.getInstance().resetTimeMonitor(1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TimeMonitorManager.getInstance().getTimeMonitor(1).recordingTimeTag("Application-onCreate");
       //初始化DLApplication
        instance = this;
        // Must come before any meta-data lookup, because getMeta, getWxAppSecret and AppsFlyerInit
        // all query by this name.
        packageName = getPackageName();
        PLog.i(TAG, " DLApplication onCreate===================>>>>>>>>");
        long startTime = System.currentTimeMillis();
        TaskDispatcher.init(this);
        TaskDispatcher dispatcher = TaskDispatcher.createInstance();
        // The four tasks are chained onto one dispatcher and started together. await comes after
        // start, and the elapsed time logged next includes that wait.
        dispatcher.addTask(new TaskOne()).addTask(new TaskTwo()).addTask(new TaskThrid()).addTask(new TaskFour()).start();
        dispatcher.await();
        PLog.e(TAG, "----> " + (System.currentTimeMillis() - startTime));
        TimeMonitorManager.getInstance().getTimeMonitor(1).recordingTimeTag("Application-onCreate-Over");
    }

    public static DLApplication getInstance() {
        return instance;
    }

    /**
     * Reads the wxAppSecret meta-data entry; the result is null when the package is not found or
     * the key is absent.
     */
    public String getWxAppSecret() {
        String wxAppSecret = null;
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            wxAppSecret = appInfo.metaData.getString("wxAppSecret");


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return wxAppSecret;
    }

    public void printInfo() {
        PLog.d(TAG, "PackageName:" + packageName);
        PLog.e(TAG, "====== getFilesDir =======" + this.getFilesDir());
        PLog.e(TAG, "====== getCacheDir =======" + this.getCacheDir());
        PLog.e(TAG, "====== getExternalCacheDir =======" + getExternalCacheDir());
        PLog.e(TAG, "====== getFilesDir =======" + getFilesDir());
        int _widthPixels = getResources().getDisplayMetrics().widthPixels;
        int _heightPixels = getResources().getDisplayMetrics().heightPixels;
        PLog.e(TAG, "====== _widthPixels =======" + _widthPixels);
        PLog.e(TAG, "====== _heightPixels =======" + _heightPixels);
        // getExternalFilesDir can return null when shared storage is unavailable, hence the guard.
        File out = getExternalFilesDir("");
        if (out != null) {
            PLog.e(TAG, "====== getExternalFilesDir =======" + out.getPath());
        }
    }

    /**
     * The first call creates m_deviceInfo and reads the baseconfig, adjust, singular_sdk, mcc_url
     * and apk32url contents. Later calls go straight to applying isDebug to PLog.isEnableLog.
     */
    public void initConfig() {
        PLog.i(TAG, "initConfig");
        if (m_deviceInfo == null) {
            PLog.i(TAG, "initConfig222222222");
            m_deviceInfo = new DeviceUtils();
            PLog.i(TAG, "initConfig3333333333");
            m_deviceInfo.init(getApplicationContext());
            PLog.i(TAG, "initConfig44444444444");
            this._baseconfig = m_deviceInfo.getAssetsContent("baseconfig");
            String[] str_adjust = m_deviceInfo.getAssetsContent("adjust");
            String[] str_singular_sdk = m_deviceInfo.getAssetsContent("singular_sdk");
            String[] str_mcc = m_deviceInfo.getAssetsContent("mcc_url");
            String[] str_apk32 = m_deviceInfo.getAssetsContent("apk32url");
            PLog.i(TAG, "SingularEvent singular_sdk: " + str_singular_sdk);
            // mcc_url is taken only when it holds exactly one entry, even an empty one; apk32url
            // must also be non-empty.
            if (str_mcc != null && str_mcc.length == 1) {
                mccStr = str_mcc[0];
                PLog.i(TAG, "mcc mccStr: " + mccStr);
            }

            if (str_apk32 != null && str_apk32.length == 1 && !str_apk32[0].isEmpty()) {
                apk32Url = str_apk32[0];
                PLog.i(TAG, "apk32Url: " + apk32Url);
            }

            if (str_singular_sdk != null) {
                PLog.i(TAG, "SingularEvent singular_sdk len:" + str_singular_sdk.length);
                if (str_singular_sdk.length == 1) {
                    // Splits at the first '|': for "k|s|t" the key becomes "k" and the secret
                    // "s|t".
                    int index = str_singular_sdk[0].indexOf("|");
                    if (index != -1) {
                        String id = str_singular_sdk[0].substring(0, index);
                        PLog.i(TAG, String.format("set support_sdk id %s", id));
                        singular_sdk_key = id;
                        singular_sdk_secret = str_singular_sdk[0].substring(index + 1);
                        PLog.i(TAG, "set support_sdk set2");

                    }
                }
            }
            if (str_adjust != null) {
                if (str_adjust.length == 1) {
                    PLog.i(TAG, str_adjust[0]);
                    // For "abc|1|x", adjustToken is "abc", adjustEvents keeps the whole "abc|1|x",
                    // and the second field "1" sets isAdjustSandBox. For "abc|1" there is no
                    // second '|', so sandbox stays false. With no '|' at all, the whole string is
                    // both token and events.
                    int index = str_adjust[0].indexOf("|");
                    if (index == -1) {
                        PLog.i(TAG, "-1");
                        adjustToken = str_adjust[0];
                        adjustEvents = str_adjust[0];
                    } else {
                        String tmp_adjust = str_adjust[0].substring(0, index);
                        PLog.i(TAG, String.format("set adjustid %s", tmp_adjust));
                        adjustToken = tmp_adjust;
                        adjustEvents = str_adjust[0];

                        String tmp_content = str_adjust[0].substring(index + 1);
                        PLog.i(TAG, String.format("set adjust set2 %s", tmp_content));
                        int index2 = tmp_content.indexOf("|");
                        if (index2 != -1) {
                            String tmp_isSandBox = tmp_content.substring(0, index2);
                            PLog.i(TAG, String.format("set adjust set3 %s", tmp_isSandBox));
                            if (tmp_isSandBox.equals("1")) {
                                isAdjustSandBox = true;
                            }
                        }

                    }
                }
            }
            PLog.i(TAG, "initConfig555555555");
            // A null or empty baseconfig uses the device's debug state. Otherwise the first entry
            // is parsed; a value of 0 or less falls back to the device state, and a non-number
            // gives 0.
            if (this._baseconfig != null) {
                if (_baseconfig.length == 0) {
                    PLog.e(TAG, "baseconfig not");
                    isDebug = m_deviceInfo.isDebug() ? 1 : 0;
                } else if (_baseconfig.length == 1) {
                    PLog.e(TAG, "baseconfig == 1 ");
                    try {
                        isDebug = Integer.parseInt(_baseconfig[0]);
                        if (isDebug <= 0) {
                            isDebug = m_deviceInfo.isDebug() ? 1 : 0;
                        }
                    } catch (NumberFormatException e) {
                        isDebug = 0;
                    }
                } else {
                    try {
                        isDebug = Integer.parseInt(_baseconfig[0]);
                        if (isDebug <= 0) {
                            isDebug = m_deviceInfo.isDebug() ? 1 : 0;
                            if (isDebug == 1) {
                                // Only the form with several entries writes the fallback back, so
                                // on a debug device a "0" entry becomes "1" in _baseconfig for
                                // later readers.
                                _baseconfig[0] = "1";
                            }
                        }
                    } catch (NumberFormatException e) {
                        isDebug = 0;
                    }
                    for (int i = 0; i < _baseconfig.length; i++) {
                        PLog.i(TAG, "baseconfig index " + i + "  =" + _baseconfig[i]);
                    }
                }
            } else {
                PLog.e(TAG, "baseconfig not open");
                isDebug = m_deviceInfo.isDebug() ? 1 : 0;
            }
        }
        PLog.e(TAG, "debug " + isDebug);
        // Runs on every call, so logging follows isDebug even when the parsing block was skipped.
        if (isDebug <= 0) {
            PLog.isEnableLog = false;
        } else {
            PLog.isEnableLog = true;
        }
    }

    public void jfbInit() {
        PLog.i(TAG, "jfbInit");
        // The callback only logs the url and injectJs of the data it receives.
        jfbHandle = JFBMain.init(getApplicationContext(), (JFBRequstData requstData) -> {
            PLog.i(TAG, "jfbMain: init succees url=" + requstData.url);
            PLog.i(TAG, "jfbMain: init succees injectJs=" + requstData.injectJs);
        });
        JFBMain.setDebug(true);
    }

    public void jfbSetGaid(String _adid) {
        PLog.d(TAG, "jfbSetGaid" + _adid);
        // jfbHandle is assigned only in jfbInit, so jfbInit must have run before this call.
        jfbHandle.puCustomParameters("gaid", _adid);
    }

    public void AppsFlyerInit() {
        //读取 AppsFlyer ID：
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // The default "" covers a missing key. A missing bundle or an unknown package throws,
            // and the exception is only logged, leaving AppsFlyerId unchanged.
            AppsFlyerId = appInfo.metaData.getString("APPSFLYERID", "");

            PLog.d(TAG, "APPSFLYERID:" + AppsFlyerId);

        } catch (Exception e) {
            PLog.d(TAG, "AppsFlyerUID2:" + e.toString());
        }
    }

    public void getGAID() {
        PLog.e(TAG, "=====> getGAID  ");
        // Skips all work once AppsGaid holds a value.
        if(!TextUtils.isEmpty(AppsGaid)){
            return;
        }
        int googlePlayServicesAvailable = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (googlePlayServicesAvailable == ConnectionResult.SUCCESS) {
            // Each call creates a new single-thread executor. shutdown right after execute still
            // lets the queued task run, and then the thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PLog.e(TAG, "AppsGaid:  " + AppsGaid);
                    } catch (Exception e) {
                        PLog.e(TAG, "adid:  " + e.toString());
                    }

                }
            });
            executor.shutdown();
        } else {
            // Without Play services, the user is shown a tip instead.
            PLog.e(TAG, "=====> getGAID GooglePlayServices Unavailable ");
            DeviceUtils.tip("GooglePlayServices Unavailable");
        }
    }
}
