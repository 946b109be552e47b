/*
 * Serves as the launch screen. On a first run it waits two seconds and shows a privacy agreement
 * dialog. Agreeing, either directly or in a second confirmation dialog, initializes analytics, the
 * VPN notification service, server refreshes, the ad SDK and the user session, then opens
 * MainActivity. When agreement is already stored, onCreate runs the same setup at once; non-VIP
 * users then get a splash ad and VIP users reach MainActivity after a delay. Ad callbacks and
 * onPause/onResume share the readyToJump, mainStarted, isResumed and loadedWhilePaused flags,
 * which decide when the ad path may start MainActivity and stop it from starting twice.
 */
package cc.oasis.minor1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.TopOnDeviceInfo;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginManager;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.Constants;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PaymentUtil;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.platformPush.PushInitializer;
import cc.oasis.minor1.service.VpnNotifyService;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KFServiceProtocolDlg2;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KFServiceProtocolDlgNew;

import cn.tutordata.collection.TutorDataAPI;
import cn.tutordata.collection.deeplink.TutorDataDeepLinkCallback;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.DeviceInfoCallback;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.anythink.splashad.api.ATSplashSkipAdListener;
import com.anythink.splashad.api.ATSplashSkipInfo;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evtatix.inesdk.util.V2rayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementing ATSplashExListener lets the ad SDK report load, failure, timeout and dismissal
 * straight into this activity's callbacks.
 */
public class SplashKfjsqActivity extends KfjsqBaseActivity implements ATSplashExListener {

    private ATSplashAd splashAd;
    /**
     * Looked up in loadSplashAd, so it stays null on paths that never call that method.
     */
    private FrameLayout splashContainer;
    /**
     * Read from the launching intent's "custom_skip_view" extra, which is false when absent. When
     * true, onAdLoaded shows the ad with the countdown skip label.
     */
    private boolean customSkipView;
    /**
     * True between onResume and onPause. onAdLoaded checks it so that a load finishing in the
     * background does not show the ad.
     */
    private boolean isResumed;
    /**
     * Set when an ad loads while paused; onResume clears it and shows the ad if it is still ready.
     */
    private boolean loadedWhilePaused;
    // 控制跳转首页的时机，避免两次跳转
    boolean readyToJump;

    /**
     * Copied in onCreate from the stored agreement flag; false selects the dialog path.
     */
    private boolean privacyAgreed =false;

    /**
     * Kept in a field so that onDestroy can dismiss it if it is still showing, which avoids
     * leaking its window.
     */
    private KFServiceProtocolDlgNew protocolDialog;

    /**
     * Holds the "first_start" counter as read before the increment; for example, the first agreed
     * launch reads 0 and stores 1.
     */
    int firstStartCount = 0;

    /**
     * Guest state (login state 0) loads the initial line list and starts a guest login. Its result
     * code reaches KfjsqApplication.guestLoginResult only when the callback runs. Any other state
     * refreshes the bound list and sets that result to 0 at once.
     */
    private void initUserSession() {
        int loginState = UserSession.getInstance().getLoginState(getApplicationContext());

        if (loginState == 0) {
            VpnLineManager.getInstance().loadInitialLines(getApplicationContext());

            LoginManager.getInstance().guestLogin(getApplicationContext(), true, new LoginManager.LoginCallback() {
                @Override
                public void onResult(int i, String s) {
                    Logger.log(className, "游客登录返回数据 " + i);
                    // Written from the callback, so readers of guestLoginResult see the earlier
                    // value until this runs.
                    KfjsqApplication.guestLoginResult = i;
                }
            });
        } else {
            new ServerApi().refreshBoundList(getApplicationContext());
            KfjsqApplication.guestLoginResult = 0;
        }
    }

    /**
     * Sizes the container for the current orientation, builds the splash ad with that size, then
     * either shows a cached ad or requests one. The SDK answers a request through onAdLoaded,
     * onNoAdError or onAdLoadTimeout.
     */
    private void loadSplashAd() {
        splashContainer = findViewById(R.id.splash_container);
        Intent intent = getIntent();
        customSkipView = intent.getBooleanExtra("custom_skip_view", false);

        ViewGroup.LayoutParams layoutParams = splashContainer.getLayoutParams();
        Resources resources = getResources();
        int orientation = resources.getConfiguration().orientation;
        // Landscape keeps the full height and 90% of the width; a 2400x1080 display gives
        // 2160x1080. Portrait, and any other orientation value, keeps the full width and 85% of
        // the height; 1080x2400 gives 1080x2040. The screen is also held to that orientation,
        // either way up by sensor.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            layoutParams.width = (int) (resources.getDisplayMetrics().widthPixels * 0.9);
            layoutParams.height = resources.getDisplayMetrics().heightPixels;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            layoutParams.width = resources.getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (resources.getDisplayMetrics().heightPixels * 0.85);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            layoutParams.width = resources.getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (resources.getDisplayMetrics().heightPixels * 0.85);
        }

        // Arguments are the placement, this activity as listener, 5000 as the fetch timeout, and a
        // fallback ad-source configuration string.
        splashAd = new ATSplashAd(this, "YOUR_SPLASH_PLACEMENT_ID", this, 5000, "{\"unit_id\":1788804,\"ad_type\":-1,\"nw_firm_id\":8,\"adapter_class\":\"com.anythink.network.gdt.GDTATSplashAdapter\",\"content\":\"{\\\"unit_id\\\":\\\"YOUR_GDT_UNIT_ID\\\",\\\"zoomoutad_sw\\\":\\\"1\\\",\\\"app_id\\\":\\\"YOUR_GDT_APP_ID\\\"}\"}");
        Map<String, Object> localExtra = new HashMap<>();
        // Passes the computed container size to the SDK together with the click-confirm option.
        localExtra.put("key_width", layoutParams.width);
        localExtra.put("key_height", layoutParams.height);
        localExtra.put("ad_click_confirm_status", true);
        splashAd.setLocalExtra(localExtra);
        ATSplashAd.entryAdScenario("YOUR_SPLASH_PLACEMENT_ID", "");

        // A cached ad is posted 10 ms later on the main looper instead of being shown inside this
        // call.
        if (splashAd.isAdReady()) {
            Logger.log(className, "SplashAd is ready to show.");
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashAd.show(SplashKfjsqActivity.this, splashContainer);
                }
            }, 10);
        } else {
            Logger.log(className, "SplashAd isn't ready to show, start to request.");
            splashAd.loadAd();
        }
    }

    /**
     * Messages, the speed URL and payment resources are refreshed only when a token exists and the
     * user id is positive. The client config, mark time and prefs initialization run for every
     * user.
     */
    private void initCoreServices() {
        ServerApi serverApi = new ServerApi();

        String token = UserSession.getInstance().getToken(getApplicationContext());
        if (!TextUtils.isEmpty(token) && UserSession.getInstance().getUserId(getApplicationContext()) > 0) {
            serverApi.refreshMessages(getApplicationContext());
            serverApi.refreshSpeedUrl(getApplicationContext());

            PaymentUtil.preloadResources(getApplicationContext());
        }

        // Passes the activity itself rather than the application context, with a null second
        // argument.
        serverApi.refreshClientConfig(this, null);
        UserSession.getInstance().updateMarkTime();
        PrefsUtil.initPrefs();
    }

    /**
     * Creates the notification channel first, because on Android 8.0+ a foreground service needs a
     * channel for its notification.
     */
    private void initVpnService() {

        VpnNotifyService.ensureNotificationChannel(getApplicationContext());

        // The preference defaults to true, so a user who never changed the switch gets the
        // notification service.
        boolean use_notification = PrefsUtil.getBoolean(getApplicationContext(), "notification_use_switch", true);

        if (use_notification) {
            Logger.log(className, "==========VpnNotifyService onStartCommand");
            Intent vpnNotifyIntent = new Intent(getApplicationContext(), VpnNotifyService.class);
            vpnNotifyIntent.putExtra("cmd", "startVpn");

            // From Android O, a foreground service is started with startForegroundService, and the
            // service must then call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(vpnNotifyIntent);
            } else {
                startService(vpnNotifyIntent);
            }
        }

        // Turns V2ray logging off before the library is initialized.
        V2rayUtils.INSTANCE.switchLog(getApplicationContext(), false);
        V2rayUtils.INSTANCE.init(getApplicationContext());
    }

    /**
     * When either channel flag is set, the ad SDK starts only if isLongInstalled is also set; for
     * every other channel it always starts.
     */
    private void maybeInitAdSdk() {
        if (KfjsqApplication.isOppo || KfjsqApplication.isYingyongbao) {
            if (KfjsqApplication.isLongInstalled) {
                initTopOnSdk();
            }
        } else {
            initTopOnSdk();
        }
    }

    private void initTopOnSdk() {
        // Called before init, telling the SDK not to upload the listed device identifiers and
        // network fields.
        ATSDK.deniedUploadDeviceInfo("imei", "android_id", "mcc", "mnc", "network_type");
        ATSDK.setNetworkLogDebug(false);
        Logger.log(className, "TopOn SDK version: " + ATSDK.getSDKVersionName());
        ATSDK.integrationChecking(getApplicationContext());
        ATSDK.init(this.getApplicationContext(), "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
        // Takes the OAID only when the info text mentions OAID and the app has none yet, so the
        // first non-empty value found is kept.
        ATSDK.testModeDeviceInfo(this, new DeviceInfoCallback() {
            @Override
            public void deviceInfo(String formatInfo) {
                if (formatInfo.contains("OAID") && TextUtils.isEmpty(KfjsqApplication.oaid)) {
                    // Parses the info as JSON; a null result or an empty OAID leaves
                    // KfjsqApplication.oaid unchanged.
                    TopOnDeviceInfo topOnDeviceInfo = JsonUtil.fromJsonToObject(formatInfo, TopOnDeviceInfo.class);
                    if (null != topOnDeviceInfo && !TextUtils.isEmpty(topOnDeviceInfo.getOAID())) {
                        KfjsqApplication.oaid = topOnDeviceInfo.getOAID();
                        Logger.log(className, "获取 OAID    ATSDK OAID:" + topOnDeviceInfo.getOAID());
                    }
                }
                Logger.log(className, "deviceInfo: " + formatInfo);
            }
        });
    }

    /**
     * Share messages are refreshed only for a logged-in user whose stored time is not from today.
     * Module control is refreshed when its time is not from today or its version flag is not the
     * running version.
     */
    private void requestRemoteConfig() {
        // A missing timestamp reads as 0L.
        long shareMsgTime = PrefsUtil.getLong(this, "share_msg_success_time", 0L);
        if (!PrefsUtil.isToday(shareMsgTime) && UserSession.getInstance().isLoggedIn(this)) {
            new ServerApi().refreshShareMsg(getApplicationContext());
        }

        long moduleControlTime = PrefsUtil.getLong(this, "module_control_success_time", 0L);
        // The stored version flag is empty when absent, and is compared against the running app
        // version.
        if (!PrefsUtil.isToday(moduleControlTime)
                || !PrefsUtil.isCurrentVersion(PrefsUtil.getString(this, "module_control_version_flag", ""), this)) {
            Logger.log(className, "调用模块控制接口");
            new ServerApi().refreshModuleControl(getApplicationContext());
        }
    }

    @SuppressLint("SetTextI18n")
    private void showSplashWithSkip() {
        final TextView skipView = findViewById(R.id.skip_view);
        final long time = 5;
        skipView.setText(time + "s | Skip");

        splashAd.show(this, splashContainer, new ATSplashSkipInfo(skipView, 5000, 1000, new ATSplashSkipAdListener() {
            @Override
            public void isSupportCustomSkipView(boolean isSupport) {
                Logger.log(className, "isSupportCustomSkipView: " + isSupport);
                if (isSupport) {
                    skipView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdTick(long showTime, long countdownTime) {
                // Integer division floors the remaining time; 3500 ms left shows "3s | Skip".
                skipView.setText(countdownTime / 1000 + "s | Skip");
            }
        }));
    }

    // 展示协议弹窗
    private void showProtocolDialog() {
        // Agreeing runs the full setup and opens MainActivity without a splash ad. Declining opens
        // a second confirmation dialog: its agree button runs the same steps, and its cancel
        // button finishes this screen.
        protocolDialog = new KFServiceProtocolDlgNew(SplashKfjsqActivity.this);
        protocolDialog.setSureClickListener(new KFServiceProtocolDlgNew.onSureClickListener() {
            @Override
            public void onSure() {
                // Firebase starts here, only after agreement, and default analytics parameters
                // attach the channel id to events.
                FirebaseApp.initializeApp(getApplicationContext());
                FirebaseCrashlytics.getInstance().setCustomKey("channel_id", channelId);
                firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                Bundle bundle = new Bundle();
                bundle.putString("channel_id", channelId);
                firebaseAnalytics.setDefaultEventParameters(bundle);

                firstStartCount = PrefsUtil.getInt(getApplicationContext(), "first_start", 0);
                PrefsUtil.putInt(getApplicationContext(), "first_start", (firstStartCount + 1));
                // Order on this path: VPN service, core services, ad SDK, analytics, user session,
                // then remote config via init(). The agreement flag is stored only after these
                // calls return.
                initVpnService();
                initCoreServices();
                maybeInitAdSdk();
                AnalyticsTracker.initTutorData(getApplicationContext());
                initUserSession();
                init();
                //记录用户同意了协议
                PrefsUtil.putBoolean(getApplicationContext(), Constants.USER_AGREE_PROTOCOL_KEY, true);
                AnalyticsTracker.trackAlertPopupClick(getApplicationContext(), "隐私政策及服务协议", "同意");
                //启动推送
                PushInitializer.init(getApplicationContext(), channelId);

                // Starts MainActivity directly, bypassing goToMain and its flags.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();

            }
        });
        protocolDialog.setCancelClickListener(new KFServiceProtocolDlgNew.onCancelClickListener() {
            @Override
            public void onCancel() {
                //不同意协议，二次确认
                KFServiceProtocolDlg2 dlg = new KFServiceProtocolDlg2(SplashKfjsqActivity.this);
                // Repeats the first dialog's agree steps exactly; a change to one handler needs
                // the same change in the other.
                dlg.setSureClickListener(new KFServiceProtocolDlg2.onSureClickListener() {
                    @Override
                    public void onSure() {
                        FirebaseApp.initializeApp(getApplicationContext());
                        FirebaseCrashlytics.getInstance().setCustomKey("channel_id", channelId);
                        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                        Bundle bundle = new Bundle();
                        bundle.putString("channel_id", channelId);
                        firebaseAnalytics.setDefaultEventParameters(bundle);

                        firstStartCount = PrefsUtil.getInt(getApplicationContext(), "first_start", 0);
                        PrefsUtil.putInt(getApplicationContext(), "first_start", (firstStartCount + 1));
                        initVpnService();
                        initCoreServices();
                        maybeInitAdSdk();
                        AnalyticsTracker.initTutorData(getApplicationContext());
                        initUserSession();
                        init();
                        //记录用户同意了协议
                        PrefsUtil.putBoolean(getApplicationContext(), Constants.USER_AGREE_PROTOCOL_KEY, true);
                        AnalyticsTracker.trackAlertPopupClick(getApplicationContext(), "隐私政策及服务协议", "同意");
                        //启动推送
                        PushInitializer.init(getApplicationContext(), channelId);

                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    }
                });
                // Declining twice finishes without storing agreement, so the dialog appears again
                // on the next launch.
                dlg.setCancelClickListener(new KFServiceProtocolDlg2.onCancelClickListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
                dlg.show();
            }
        });
        // Skips the dialog if the activity is already finishing when the delayed post runs, since
        // a dialog cannot attach to a finishing activity's window.
        if (!isFinishing()) {
            protocolDialog.show();
        }

    }

    /**
     * Requests remote config, records the "$AppInstall" event and reports the push id under
     * "UMPUSH". Both the stored-agreement path and the new-agreement path call it.
     */
    private void init() {
        requestRemoteConfig();

        TutorDataAPI.sharedInstance(getApplicationContext()).trackInstallation("$AppInstall");
        new ServerApi().reportPushId(getApplicationContext(), "UMPUSH");
    }

    /**
     * Set on the first real jump so that later ad callbacks cannot start MainActivity again.
     */
    boolean mainStarted = false;

    // 跳转首页，变量控制避免重复跳转
    public void goToMain() {
        // Trace: on a resumed screen the flag is true, so a dismiss jumps at once. If an ad click
        // pauses the screen (flag false) and the dismiss comes then, this only sets the flag.
        // onResume then finds it true and calls goToMain again, which jumps.
        if (!readyToJump) {
            // 尚未到可跳转的时机，只记录标记
            readyToJump = true;
            return;
        }
        if (mainStarted) {
            return;
        }
        mainStarted = true;
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAdLoaded(boolean b) {
        Logger.log(className, "onAdLoaded " + String.valueOf(b));
        // Defers showing until onResume; loadedWhilePaused remembers that an ad is waiting.
        if (!isResumed) {
            // 不在前台时先记录，待onResume时再展示
            loadedWhilePaused = true;
            return;
        }
        // Treats a completed load with nothing ready as no ad and moves on to MainActivity.
        if (!splashAd.isAdReady()) {
            Logger.log(className, "onAdLoaded: no cache");
            goToMain();
            return;
        }

        if (customSkipView) {
            showSplashWithSkip();
        } else {
            splashAd.show(this, this.splashContainer);
        }
    }

    @Override
    public void onNoAdError(AdError adError) {
        // Failure and timeout both end in goToMain, so a missing ad does not keep the user on the
        // splash screen.
        goToMain();
    }

    @Override
    public void onAdLoadTimeout() {
        goToMain();
        Logger.log(className, "onAdLoadTimeout ");
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {

    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
        // Logs the SDK's dismiss type, then tries the jump.
        Logger.log(className,"onAdDismiss type:" + atSplashAdExtraInfo.getDismissType() + "\n" + atAdInfo.toString());

        goToMain();

    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {

    }

    @Override
    public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean b) {

    }

    @Override
    public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {
        // Only logs; the confirm info is not acted on.
        Logger.log(className,"onDownloadConfirm "+atAdInfo.toString());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // 判断用户协议同意标识
        privacyAgreed = PrefsUtil.getBoolean(getApplicationContext(), Constants.USER_AGREE_PROTOCOL_KEY, false);
        Logger.log(className, "渠道号 channel = " + channelId);

        // Created on the thread running onCreate, which is the main thread. It drives the VIP
        // delay or the dialog delay.
        Handler handler = new Handler();
        if(privacyAgreed){
            //开屏广告
            maybeInitAdSdk();
            AnalyticsTracker.initTutorData(getApplicationContext());

            // Unlike the dialog path, this path does not set Firebase analytics default
            // parameters.
            FirebaseApp.initializeApp(getApplicationContext());
            FirebaseCrashlytics.getInstance().setCustomKey("channel_id", channelId);
            firstStartCount = PrefsUtil.getInt(this, "first_start", 0);
            PrefsUtil.putInt(this, "first_start", (firstStartCount + 1));

            initVpnService();
            initUserSession();
            init();
            initCoreServices();
            // VIP users skip the ad and wait 2000 ms before MainActivity, or 10000 ms when the
            // analytics debug mode is on.
            if (!UserSession.getInstance().isVip(getApplicationContext())) {
                loadSplashAd();

            } else {
                long delay = 2000;
                if (TutorDataAPI.sharedInstance(getApplicationContext()).isDebugMode()) {
                    delay = 10000;
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                },delay);
            }

            // Deep link data from a VIEW intent is only logged here; nothing in this method acts
            // on it.
            Intent intent = getIntent();
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                Logger.log(className,"DeepLink dataString uri = " + uri);
                if (uri != null) {
                    String dataString = intent.getDataString();
                    Logger.log(className,"DeepLink dataString = " + dataString);
                }
            }

            TutorDataAPI.sharedInstance().setDeepLinkCallback(new TutorDataDeepLinkCallback() {
                @Override
                public void onReceive(String params, boolean success, long appAwake) {
                    // Stores the received params in KfjsqApplication.pendingLink.
                    KfjsqApplication.pendingLink = params;
                    Logger.log(className,"DeepLink params = " + params + "  success="+success+"   appAwake="+appAwake);

                }
            });
        }else{
            // Without agreement nothing else is initialized; the dialog appears after 2000 ms
            // while the animation runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showProtocolDialog();
                }
            },2000);

        }

        // Runs on both paths and casts the splash_holder background to AnimationDrawable; any
        // other drawable type would throw.
        AnimationDrawable frameAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.splash_holder)).getBackground();
        frameAnimation.start();


    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the activity goes, so its window is not
        // leaked.
        if(protocolDialog !=null){
            if(protocolDialog.isShowing()){
                protocolDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // Clearing the flag means a goToMain call from an ad callback while paused only re-arms it
        // instead of jumping.
        readyToJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Carries out a jump requested while paused, then arms the flag so the next goToMain jumps
        // at once. On the first resume the flag is still false, so nothing happens here.
        if (readyToJump) {
            goToMain();
        }
        readyToJump = true;

        // Shows an ad that loaded in the background, but only if the SDK still reports it ready.
        if (loadedWhilePaused) {
            loadedWhilePaused = false;
            if (splashAd.isAdReady()) {
                splashAd.show(this, this.splashContainer);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home key events are consumed; all other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public SplashKfjsqActivity() {
    }

    /**
     * Initialized at construction, before onCreate, so loadSplashAd can post to it even though it
     * is declared last.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
}
