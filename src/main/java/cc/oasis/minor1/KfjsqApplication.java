/*
 * Process-wide setup and shared state for the app. onCreate reads the stored privacy agreement and
 * the channel from manifest metadata, then sets up a per-process WebView data directory. It
 * records the first launch time to decide whether the install is over two hours old. It then sets
 * the locale and paths and starts Firebase, TopOn, push and AppsFlyer, each gated by the agreement
 * and, for some channels, by install age. Activities added through registerActivity form a list
 * that drives language changes, configuration changes and closing of pay screens. Lifecycle
 * callbacks count started activities to detect moves between background and foreground.
 */
package cc.oasis.minor1;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import attribution.AttributionListener;
import callbacks.ActivityLifecycleAdapter;

import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.TopOnDeviceInfo;
import cc.oasis.minor1.KfjsqUI.PayKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.AppInfoUtils;
import cc.oasis.minor1.commonKfjsq.util.Constants;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.platformPush.PushInitializer;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.DeviceInfoCallback;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.FirebaseApp;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.evtatix.encryption.jni.JNI;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KfjsqApplication extends Application {

    private static final String tag = KfjsqApplication.class.getSimpleName();
    private static KfjsqApplication instance;

    public static Object utmSource = null;
    public static Object utmCampaign = null;
    public static boolean vpnConnected = false;
    public static boolean netSafe = false;
    public static int connectStartMode = 0;

    public static ArrayList<Coupon> coupons;
    public static Locale appLocale;
    /**
     * Created in initBaseConfig; until then registerActivity and isMainActivityOpen treat it as
     * absent.
     */
    private List<Activity> activities;
    public static boolean vpnConnecting = false;
    public static boolean connectStartedByService = false;
    public static long lastBackgroundTime = 0;

    /**
     * Flips on every activity pause and resume, so it is briefly false while one activity hands
     * over to another.
     */
    private static boolean foreground = true;
    int startedCount = 0;//已启动的activity计数
    private boolean inBackground = false;

    public static int guestLoginResult = 0;
    public static String pendingLink = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load on devices older than Lollipop.
        MultiDex.install(this);
    }

    public static boolean isVivo = false;
    public static boolean isOppo = false;
    public static boolean isYingyongbao = false;
    public static boolean isLongInstalled = false;

    public static String oaid = "";

    private static final String CHECK_FILE = "webview_data.lock";

    /**
     * Recreates the lock file only when the caller's delete succeeded and nothing has reappeared
     * at the path; failures are printed and ignored.
     */
    private static void createFileIfNeeded(File lockFile, boolean fileDeleted) {
        try {
            if (fileDeleted) {
                if (!lockFile.exists()) {
                    lockFile.createNewFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds this process's name by matching its pid in the running-process list. It returns null
     * for a null context or when no entry matches.
     */
    private static String getCurrentProcessName(Context context) {
        if (context == null) return null;

        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfo = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processInfo) {
            if (info.pid == android.os.Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }

    private static void applyWebViewProcessSuffix(Context context) {
        // WebView.setDataDirectorySuffix exists from API 28, so older versions skip both the
        // suffix and the lock check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            String processSuffix = "";

            String currentProcessName = getCurrentProcessName(context);
            boolean inMainProcess = TextUtils.equals(context.getPackageName(), currentProcessName);

            // Only secondary processes get a suffix, falling back to the package name when the
            // process name is unknown. A process named pkg:remote uses app_webview_pkg:remote,
            // while the main process keeps app_webview. From API 28, Android does not let several
            // processes share one WebView data directory.
            if (!inMainProcess) {
                processSuffix = TextUtils.isEmpty(currentProcessName) ? context.getPackageName() : currentProcessName;
                WebView.setDataDirectorySuffix(processSuffix);
                processSuffix = "_" + processSuffix;
            }

            fixWebViewDataDirectory(context, processSuffix);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBaseConfig() {
        appLocale = LanguageUtil.getSystemLocale(KfjsqApplication.this);
        applyLocale(LanguageUtil.getLocale(KfjsqApplication.this, 139)); // 设置当前选择的语言环境，若之前没有设置，则为系统语言
        activities = new ArrayList<>();
        // 用缓存目录的上级目录填充路径格式
        String cacheDirPath = getCacheDir().getParent();
        // DB_PATH_FORMAT is replaced by its own formatted result, so afterwards it holds a
        // resolved path. With a cache dir of /data/user/0/pkg/cache, the value filled in is
        // /data/user/0/pkg.
        Constants.DB_PATH_FORMAT = String.format(Constants.DB_PATH_FORMAT, cacheDirPath);
        JNI.getInstance().verified(getApplicationContext());
    }

    private void initAppsFlyerIfAllowed(String channel, boolean isAgree) {
        // Needs the agreement and a stored apps_flyer_switch of 1; the isOppo channel also waits
        // until isLongInstalled.
        if (isAgree && VpnUtils.getInt(getApplicationContext(), "apps_flyer_switch", 0) == 1) {
            if (isOppo) {
                if (isLongInstalled) {
                    startAppsFlyer(channel);
                }
            } else {
                startAppsFlyer(channel);
            }
        }
    }

    private void startAppsFlyer(String channel) {
        AppsFlyerLib.getInstance().setDebugLog(true);
        // The OAID arrives asynchronously. The shared oaid field is replaced only by a non-empty
        // value, but AppsFlyer receives whatever value comes back.
        UMConfigure.getOaid(getApplicationContext(), new OnGetOaidListener() {
            @Override
            public void onGetOaid(String s) {
                if (!TextUtils.isEmpty(s)) {
                    oaid = s;
                }
                LogUtil2.info(tag, "获取 OAID initAppsFlyer OAID=" + oaid);
                AppsFlyerLib.getInstance().setOaidData(s);
            }
        });
        AttributionListener conversionListener = new AttributionListener();
        AppsFlyerLib.getInstance().setAppId("cc.oasis.minor1");
        AppsFlyerLib.getInstance().setOutOfStore(channel);
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, this);
        AppsFlyerLib.getInstance().start(this);
    }

    private void initTopOnIfAllowed(boolean isAgree) {
        if (isAgree) {
            // Same rule as isAdEnabled: the isOppo and isYingyongbao channels start TopOn only
            // once isLongInstalled, other channels start at once, and every channel needs the
            // agreement.
            if (isOppo || isYingyongbao) {
                if (isLongInstalled) {
                    initTopOnSdk();
                }
            } else {
                initTopOnSdk();
            }
        }
    }

    private void initTopOnSdk() {
        // Tells the SDK not to upload these device identifiers.
        ATSDK.deniedUploadDeviceInfo("imei", "android_id", "mcc", "mnc", "network_type");
        ATSDK.setNetworkLogDebug(false);
        LogUtil2.info(tag, "TopOn SDK version: " + ATSDK.getSDKVersionName());
        ATSDK.integrationChecking(getApplicationContext());
        ATSDK.init(getApplicationContext(), "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");//初始化TopOn
        ATSDK.testModeDeviceInfo(KfjsqApplication.this, new DeviceInfoCallback() {
            @Override
            public void deviceInfo(String s) {
                // The TopOn device-info string only fills oaid while it is still empty, whereas
                // the UMConfigure callback in startAppsFlyer overwrites it with any non-empty
                // value, so that OAID takes precedence whenever it arrives.
                if (s.contains("OAID")) {
                    if (TextUtils.isEmpty(oaid)) {
                        TopOnDeviceInfo topOnDeviceInfo = JsonUtil.fromJsonToObject(s, TopOnDeviceInfo.class);
                        if (topOnDeviceInfo != null) {
                            if (!TextUtils.isEmpty(topOnDeviceInfo.getOAID())) {
                                oaid = topOnDeviceInfo.getOAID();
                                LogUtil2.info(tag, "获取 OAID    ATSDK OAID:" + topOnDeviceInfo.getOAID());
                            }
                        }
                    }
                }
                LogUtil2.info(tag, "deviceInfo: " + s);
            }
        });
    }

    private void initPushIfAllowed(final String channelCode, boolean isAgree) {
        // preInit runs on every launch. The full push init needs the agreement and runs only in
        // the main process, on its own thread so onCreate is not blocked.
        PushInitializer.preInit(this, channelCode);
        if (isAgree) {
            if (PushInitializer.isMainProcess(this)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PushInitializer.init(getApplicationContext(), channelCode);
                    }
                }).start();
            }
        }
    }

    /**
     * Updates the application Resources in place with the locale; on API 24 and later it also
     * replaces the locale list so that it holds only this locale.
     */
    private void applyLocale(Locale locale) {
        Resources res = getResources(); // 获得res资源对象
        Configuration conf = res.getConfiguration(); // 获得设置对象
        conf.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            conf.setLocales(localeList);
        }
        res.updateConfiguration(conf, res.getDisplayMetrics());
        createConfigurationContext(conf);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = KfjsqApplication.this;
        // Without the stored agreement, Firebase, TopOn, the full push init and AppsFlyer all stay
        // off for this launch.
        boolean isAgree = VpnUtils.getBoolean(getApplicationContext(), Constants.USER_AGREE_PROTOCOL_KEY, false);
        String channelCode = AppInfoUtils.getMetaDataString(this, "UMENG_CHANNEL", "100000000");
        // The channel comes from UMENG_CHANNEL metadata, with a default when it is missing. "vivo"
        // and "oppo" match case-insensitively and "yingyongbao" by substring; only that last
        // channel waits for the agreement before the WebView directory setup.
        if ("vivo".equalsIgnoreCase(channelCode)) {
            isVivo = true;
            applyWebViewProcessSuffix(this);
        } else if ("oppo".equalsIgnoreCase(channelCode)) {
            isOppo = true;
            applyWebViewProcessSuffix(this);
        } else if (channelCode.contains("yingyongbao")) {
            isYingyongbao = true;
            if (isAgree) {
                applyWebViewProcessSuffix(this);
            }
        } else {
            applyWebViewProcessSuffix(this);
        }
        //首次启动时记录安装时间，超过2小时后 isLongInstalled 标记为 true
        long appInstallTime = VpnUtils.getLong(this, "app_install_time", 0);
        if (appInstallTime == 0) {
            VpnUtils.putLong(this, "app_install_time", System.currentTimeMillis());
        } else {
            // 2 * 60 * 60 * 1000 is 7,200,000 ms. The check runs only here, so isLongInstalled
            // stays false on the first launch and in any process started within two hours of
            // install, even if it keeps running past that.
            if (System.currentTimeMillis() > appInstallTime + 2 * 60 * 60 * 1000) {
                isLongInstalled = true;
            }
        }
        initBaseConfig();
        if (isAgree) {
            FirebaseApp.initializeApp(this);
        }
        initTopOnIfAllowed(isAgree);
        initPushIfAllowed(channelCode, isAgree);
        registerLifecycleCallbacks();
        initAppsFlyerIfAllowed(channelCode, isAgree);
    }

    public boolean isMainActivityOpen() {
        if (activities != null && activities.size() > 0) {
            for (Activity act : activities) {
                if (act instanceof MainActivity) {
                    return true;
                }
            }
        }
        return false;
    }

    public void registerActivity(Activity activity) {
        // Duplicates are ignored, and calls made before initBaseConfig are dropped.
        if (activities != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void finishPayActivities() {
        // Finishes every registered PayKfjsqActivity that is not already finishing; other
        // activities stay open.
        for (Activity activity : activities) {
            if (activity instanceof PayKfjsqActivity && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Recreates every registered activity except the caller, which must refresh itself, then
     * updates the analytics user profile and broadcasts the language change.
     */
    public void changeLanguage(Locale locale, Activity activity) {
        applyLocale(locale); // 设置选择的语言
        int size = activities.size();
        for (int i = 0; i < size; i++) {
            if (activities.get(i) != null && activities.get(i) != activity) {
                activities.get(i).recreate();
            }
        }
        AnalyticsTracker.setUserProfile(this, UserSession.getInstance().getUserId(this));
        sendBroadcast(new Intent("cc.oasis.minor1.change_service_language"));
    }

    /**
     * Whether ads may be shown on this channel now. The ad SDK waits for isLongInstalled on the
     * Oppo and Yingyongbao channels and starts at once on every other channel.
     */
    public static boolean isAdEnabled() {
        return !(isOppo || isYingyongbao) || isLongInstalled;
    }

    public static boolean isForeground() {
        return foreground;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Unlike changeLanguage, a system configuration change recreates every registered
        // activity, the current one included, after reapplying the stored locale.
        super.onConfigurationChanged(newConfig);
        LogUtil2.info(tag, " 新语言：" + Locale.getDefault().toString());
        applyLocale(LanguageUtil.getLocale(KfjsqApplication.this, 239));
        if (activities != null) {
            int size = activities.size();
            for (int i = 0; i < size; i++) {
                if (activities.get(i) != null) {
                    activities.get(i).recreate();
                }
            }
        }
    }

    public void unregisterActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
        }
    }

    public static KfjsqApplication getInstance() {
        return instance;
    }

    public void registerLifecycleCallbacks() {

        // Counts started activities. When moving from one activity to the next, the new one starts
        // before the old one stops, so the count stays above zero. It reaches zero only when no
        // activity is visible, and the next start then sends the back.front broadcast.
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {

                //前后台切换代码---------------------
                startedCount++;
                // inBackground starts false, so the very first activity start sends no broadcast.
                if (inBackground) { //来自后台
                    inBackground = false;
                    LogUtil2.info(tag, "从后台回到前台");
                    Intent intent = new Intent("cc.oasis.minor1.back.front");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                //前后台切换代码---------------------
                startedCount--;
                if (startedCount == 0) { //已退到后台
                    inBackground = true;
                    // Records when the last started activity stopped.
                    lastBackgroundTime = System.currentTimeMillis();
                    LogUtil2.info(tag, "进入后台");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                foreground = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                foreground = true;
            }
        });

    }

    public static boolean analyticsInitialized = false;

    @TargetApi(Build.VERSION_CODES.P)
    private static void fixWebViewDataDirectory(Context context, String processSuffix) {
        String webViewDataPath = context.getDataDir().getAbsolutePath() + "/app_webview" + processSuffix + "/" + CHECK_FILE;
        File lockFile = new File(webViewDataPath);
        // Nothing is done when the lock file is absent. If another process holds the lock, tryLock
        // returns null and the file is deleted and recreated; a lock obtained here is released at
        // once.
        if (lockFile.exists()) {
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw")) {
                FileChannel channel = randomAccessFile.getChannel();
                FileLock fileLock = channel.tryLock();
                if (null != fileLock) {
                    fileLock.close();
                } else {
                    boolean fileDeleted = lockFile.delete();
                    createFileIfNeeded(lockFile, fileDeleted);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a lock already held within this process, also deletes and
                // recreates the file.
                boolean fileDeleted = false;
                if (lockFile.exists()) {
                    fileDeleted = lockFile.delete();
                }
                createFileIfNeeded(lockFile, fileDeleted);
            }
        }
    }
}
