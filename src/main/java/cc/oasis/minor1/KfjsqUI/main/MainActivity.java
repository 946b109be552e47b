/*
 * Hosts the app's main screen: three tab fragments (home, VIP, mine) behind a bottom navigation
 * bar, plus the startup work that onCreate fires off in a fixed order. That work includes ad SDK
 * setup, a broadcast receiver, the notification service, optional AppsFlyer, pending push links,
 * and coupon, update, subscription and speed-test checks. Network calls run through
 * BackgroundExecutor and report back through main-thread Handlers, which turn results into popups.
 * Popups go through showDialog, whose dialogMap keeps one popup on screen and shows a waiting one
 * when the current one is released. The static instance and windowFocused let other code hand deep
 * links to setJumpPage, which acts at once while resumed and otherwise defers to onResume.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import attribution.AttributionListener;
import cc.oasis.minor1.AdProcessActivity;
import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.SubscriptionInfo;
import cc.oasis.minor1.KfjsqEntity.VersionInfo;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.callback.PermissionListener;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.ApkDownloader;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.MeiqiaHelper;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.SpeedTestTask;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.netTest.NetworkProbeRunner;
import cc.oasis.minor1.service.VpnNotifyService;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.BottomNavigation2;
import cc.oasis.minor1.viewKfjsq.KfjsqRewardDialog;
import cc.oasis.minor1.viewKfjsq.StatusBarUtilKfjsq;
import cc.oasis.minor1.viewKfjsq.SubscriptionFailDialog;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;
import cc.oasis.minor1.viewKfjsq.SweetAlert.VersionUpdataDialog;
import cc.oasis.minor1.viewKfjsq.SweetAlert.VersionUpdateProgressDialog;
import cc.oasis.minor1.viewKfjsq.SweetAlert.VipChangeDialog;

import com.appsflyer.AppsFlyerLib;
import com.google.android.material.navigation.NavigationBarView;
import com.google.gson.reflect.TypeToken;
import com.evtatix.ad.AdInError;
import com.evtatix.ad.AdInSDK;
import com.evtatix.ad.AdsCache;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.interstitial.InterstitialInAd;
import com.evtatix.ad.nativead.NativeInAd;
import com.evtatix.ad.nativead.NativeInAdListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Single screen that owns the tab fragments, the popup queue and the handlers for every background
 * check it starts.
 */
public class MainActivity extends KfjsqBaseActivity {
    /**
     * Tab numbers double as indexes into fragments, so 0, 1 and 2 must match the order setupTabs
     * adds home, VIP and mine; the paired constants with equal values are interchangeable.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_HOME_INDEX = 0;
    public static final int TAB_VIP_PAGE_INDEX = 1;
    public static final int TAB_VIP_INDEX = 1;
    public static final int TAB_MINE_INDEX = 2;
    /**
     * Keys into dialogMap; the branches in showDialog and dismissDialog compare against these
     * exact strings, so a new popup kind needs a key and a branch there.
     */
    private static final String DIALOG_VERSION_UPDATE = "versionUpdate";
    private static final String DIALOG_PROGRESS = "versionUpdateProgressBar";
    private static final String DIALOG_NEW_COUPON = "newCoupon";
    private static final String DIALOG_AD_2100 = "2100_Ad";
    private static final String DIALOG_SUBSCRIPTION = "subscription";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so a
     * newer activity created before the old one is destroyed keeps its reference.
     */
    private static MainActivity instance;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Fetched while the activity is constructed; every tab transaction in this class goes through
     * this one manager.
     */
    private final FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Starts at -1 so the first switchFragment(0) in setupTabs is not skipped by the same-tab
     * check.
     */
    private int currentTab = -1;
    private TabHomeFragment homeFragment;
    private TabVipFragment vipFragment;
    private BottomNavigation2 bottomNavigation;
    private VpnActionReceiver actionReceiver;
    private InterstitialInAd interstitialAd;
    /**
     * Zero until setupTabs sets it to 65dp in pixels; onTabScroll multiplies it to slide the bar.
     */
    private int bottomBarOffset = 0;
    /**
     * True only between onResume and onPause; setJumpPage reads it to decide between jumping now
     * and deferring.
     */
    private static boolean windowFocused;
    /**
     * Popup queue: a key present means that popup is showing or waiting; the value is the dialog
     * object, or the interstitial ad for the ad key.
     */
    private final Map<String, Object> dialogMap = new HashMap<>();
    /**
     * Created on permission grant; the download-finished message reads its apkFile to build the
     * install intent.
     */
    ApkDownloader apkInstaller;

    /**
     * Runs on the back-to-foreground broadcast. A VIP user with the VPN connected only gets the
     * home line advice and returns early; everyone else may get the full-screen ad activity.
     */
    private void showAdOnForeground() {
        LogUtil2.log(className, "又回到前台，可以判断广告");
        try {
            if (UserSession.getInstance().isVip(getApplicationContext()) && KfjsqApplication.vpnConnected) {
                // 10 * 60 * 1000 = 600000 ms; e.g. five minutes in the background passes true as
                // the second argument, fifteen minutes passes false.
                if (System.currentTimeMillis() - KfjsqApplication.lastBackgroundTime < 10 * 60 * 1000) {
                    homeFragment.showAdviceLines(false, true);
                } else {
                    homeFragment.showAdviceLines(false, false);
                }
                return;
            }
            // Reached by non-VIP users or with the VPN off; with the 60000 ms threshold, 90
            // seconds away opens AdProcessActivity and 30 seconds away does nothing.
            if (System.currentTimeMillis() - KfjsqApplication.lastBackgroundTime > 60 * 1000) {
                startActivity(new Intent(getApplicationContext(), AdProcessActivity.class));
            }
        } catch (Exception e) {
            LogUtil2.log(className, "展示广告失败");
        }
    }

    /**
     * Runs 2.5 seconds after onCreate on the main looper, giving startup calls time to set the
     * shared application flags it reads.
     */
    private void scheduleDelayedChecks() {
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is reset to 0 before loading, so the interstitial loads once per
                // matching login result, not on every later call.
                if (KfjsqApplication.guestLoginResult == 119) {
                    KfjsqApplication.guestLoginResult = 0;
                    loadInterstitialAd();
                }
                // Analytics setup is retried here only when nothing earlier marked it done.
                if (!KfjsqApplication.analyticsInitialized) {
                    AnalyticsTracker.initTutorData(getApplicationContext());
                }
            }
        }, 2500);
    }

    /**
     * Fire-and-forget: no result is handled in this method.
     */
    private void checkNewCoupon() {
        LogUtil2.log(className, "000000000000000000   新到卡券检查 ");
        new CouponChecker().checkNewCoupons(getApplicationContext(), "新到卡券检查");
    }

    /**
     * Waits 2 seconds, then opens any link stored on the application by earlier code.
     */
    private void dispatchPendingPush() {
        Handler handler = new Handler(this.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String pushUrl;
                if (!TextUtils.isEmpty(KfjsqApplication.pendingLink)) {
                    pushUrl = KfjsqApplication.pendingLink;
                    // Cleared before routing so the same link is never opened twice, even if this
                    // runs again.
                    KfjsqApplication.pendingLink = "";
                    SpeedinRouter.openScheme(getApplicationContext(), pushUrl);
                }
            }
        }, 2000);
    }

    /**
     * Does nothing when the installed version name equals clientVersion. Otherwise it decides
     * whether a usable APK is already downloaded, builds the update dialog with its button
     * handlers, and queues it under the version key. updateMode is 1 for a normal update and -1
     * for a forced one.
     */
    private void showVersionUpdateDialog(int updateMode, String clientVersion, String url, String msg) {
        String versionName = DeviceInfo.getVersionName(getApplicationContext());
        if (!TextUtils.equals(versionName, clientVersion)) {
            // 判断安装包是否存在，并且大小一致，下载时间是否在最后一次更新的时间之后
            File fileDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            final File apkFile = new File(fileDir, url.substring(url.lastIndexOf("/") + 1));
            // Written to the field, which the onSure handler reads when clicked, so a later call
            // to this method changes what an open dialog does.
            apkExists = apkFile.exists();
            // 大小一致
            if (apkExists) {
                // A partial or different download fails the size check against the length
                // ApkDownloader recorded.
                apkExists = apkFile.length() == ApkDownloader.getApkFileLength(getApplicationContext());
                // 下载时间在最后一次更新的时间之后
                long installTime = ApkDownloader.getLastUpdateTime(getApplicationContext());
                long apkDownloadTime = apkFile.lastModified();
                LogUtil2.log(className, "两个时间相比较 installTime=" + installTime + "  apkDownloadTime=" + apkDownloadTime);
                // A file older than the last recorded update time belongs to an earlier release
                // and is not reused.
                if (installTime > apkDownloadTime) {
                    apkExists = false;
                }
            }
            VersionUpdataDialog versionUpdataDialog = new VersionUpdataDialog(this)
                    .setDialogModel(VersionUpdataDialog.DialogType.NewVersion)//设置升级提式样
                    .setUpdateMode(updateMode)
                    .setContentText(msg)
                    .isExist(apkExists)
                    .setNewVersionClickListener(new VersionUpdataDialog.onNewVersionClickListener() {
                        @Override
                        public void onExit() {
                            LogUtil2.log(className, "onExit  稍后提醒 被点击");
                            finish();
                        }

                        @Override
                        public void onLater() {
                            AnalyticsTracker.trackAlertPopupClick(getApplicationContext(), "更新提醒", "稍后提醒");
                            LogUtil2.log(className, "onLater  稍后提醒 被点击");
                            showDialog(DIALOG_VERSION_UPDATE, null, false);
                        }

                        @Override
                        public void onSure() {
                            AnalyticsTracker.trackAlertPopupClick(getApplicationContext(), "更新提醒", "立即更新");
                            LogUtil2.log(className, "onSure  稍后提醒 被点击");

                            try {
                                // 判断下载的安装包是否存在，存在则直接安装
                                if (apkExists) {
                                    showDialog(DIALOG_VERSION_UPDATE, null, false);
                                    startActivity(ApkDownloader.createInstallIntent(MainActivity.this, apkFile));
                                    if (updateMode == -1) {
                                        AppDataHelper.clearLoginData(getApplicationContext());
                                        MainActivity.this.finish();
                                    }
                                    // 不存在则下载
                                } else {
                                    // Only http or https links ending in "apk" are downloaded
                                    // in-app. Forced mode removes and dismisses the dialog through
                                    // dismissDialog, while normal mode just releases the slot.
                                    if (url != null && url.toLowerCase().startsWith("http") && url.toLowerCase().endsWith("apk")) {
                                        if (updateMode == -1) {
                                            dismissDialog(DIALOG_VERSION_UPDATE);
                                        } else {
                                            showDialog(DIALOG_VERSION_UPDATE, null, false);
                                        }
                                        // 判断是否有读写权限，有权限则进行下载
                                        requestStoragePermission(updateMode, url, clientVersion, "");
                                    } else {
                                        // Any other URL is treated as an in-app or external scheme
                                        // and handed to the router.
                                        SpeedinRouter.openScheme(MainActivity.this, url);
                                        showDialog(DIALOG_VERSION_UPDATE, null, false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void toBrowser(int updateMode) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            if (updateMode == -1) {
                                AppDataHelper.clearLoginData(getApplicationContext());
                                MainActivity.this.finish();
                            }
                        }

                        @Override
                        public void onIgnore() {
                            LogUtil2.log(className, "onSure  稍后提醒 被点击");
                        }
                    });
            // Not queued once the activity is finishing; show errors are printed instead of
            // thrown.
            if (!isFinishing()) {
                try {
                    AnalyticsTracker.trackAlertPopup(getApplicationContext(), "更新提醒");
                    showDialog(DIALOG_VERSION_UPDATE, versionUpdataDialog, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared between showVersionUpdateDialog, which sets it, and the dialog's onSure handler,
     * which reads it.
     */
    private boolean apkExists;

    /**
     * Runs in onCreate before loadNativeAd and before the delayed interstitial load. It points the
     * SDK at the debug or default host and copies the current user id and token into AdsCache.
     */
    private void initAdSdk() {
        String deviceMark = DeviceInfo.getDeviceMark(getApplicationContext());
        AdInSDK.init(getApplicationContext(), "INTERNATIONAL", deviceMark);
        AdInSDK.setDebug(false);
        AdInSDK.setServerUrl(LogUtil2.isDebug() ? UserSession.devHost : UserSession.defaultHost);
        AdsCache.getInstance().setUserId(UserSession.getInstance().getUserId(getApplicationContext()));
        AdsCache.getInstance().setToken(UserSession.getInstance().getToken(getApplicationContext()));
    }

    /**
     * Registers the package id and the attribution listener, starts tracking for this activity,
     * then links the analytics user id.
     */
    private void initAppsFlyer() {
        AttributionListener attributionListener = new AttributionListener();

        // 构造 com.appsflyer.AppsFlyerLib 单例
        AppsFlyerLib.getInstance().setAppId("cc.oasis.minor1");
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", attributionListener, this);
        AppsFlyerLib.getInstance().start(this);

        AnalyticsTracker.setAppsFlyerUserId(getApplicationContext());
    }


    /**
     * 判断是否需要初始化 AppsFlyer
     */
    private void maybeInitAppsFlyer() {
        if (VpnUtils.getInt(getApplicationContext(), "first_start", 0) == 1 &&
                VpnUtils.getInt(getApplicationContext(), "apps_flyer_switch", 0) == 1) {
            if (KfjsqApplication.isOppo) {
                if (KfjsqApplication.isLongInstalled) {
                    initAppsFlyer();
                }
            } else {
                initAppsFlyer();
            }
        }
    }

    /**
     * Builds the tab fragments and attaches them all hidden, then shows home. Switching later is
     * only hide/show, so each fragment keeps its state.
     */
    private void setupTabs() {
        bottomNavigation = findViewById(R.id.nav_menu);
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // VIP and mine repaint the status bar on selection; home leaves that to the scroll
                // callback in createTabScrollListener.
                if (item.getItemId() == R.id.tab_home) {// 首页
                    LogUtil2.log(className, "------------------------onNavigationItemReselected-------------------HOME--------");
                    bottomNavigation.setSelectTab(item, TAB_HOME);
                    switchFragment(TAB_HOME_INDEX);
                } else if (item.getItemId() == R.id.tab_vip) {// 订阅页
                    LogUtil2.log(className, "------------------------onNavigationItemReselected-------------------VIP--------");
                    StatusBarUtilKfjsq.setColor(MainActivity.this, ContextCompat.getColor(getApplicationContext(), R.color.cl0f131f), 0);
                    bottomNavigation.setSelectTab(item, TAB_VIP_INDEX);
                    switchFragment(TAB_VIP_INDEX);
                } else if (item.getItemId() == R.id.tab_mine) {// 我的页
                    LogUtil2.log(className, "------------------------onNavigationItemReselected-------------------MINE--------");
                    StatusBarUtilKfjsq.setColor(MainActivity.this, ContextCompat.getColor(getApplicationContext(), R.color.cl0f131f), 0);
                    bottomNavigation.setSelectTab(item, TAB_MINE_INDEX);
                    switchFragment(TAB_MINE_INDEX);
                }
                // Returning true lets the navigation view mark the tapped item as selected.
                return true;
            }
        });
        // Tabs that the system restored on a recreate go, so only the new ones below are shown.
        FragmentTransaction stale = fragmentManager.beginTransaction();
        for (Fragment old : fragmentManager.getFragments()) {
            if (old.getId() == R.id.fragment_container) {
                stale.remove(old);
            }
        }
        // commitAllowingStateLoss lets setup run even if state was already saved, at the cost of
        // this removal not being saved.
        stale.commitAllowingStateLoss();
        homeFragment = TabHomeFragment.newInstance();
        homeFragment.setCallback(createTabScrollListener());
        vipFragment = TabVipFragment.newInstance(false);
        vipFragment.setCallback(createTabScrollListener());
        // Insertion order fixes the indexes used by switchFragment and the tab constants: home 0,
        // VIP 1, mine 2.
        fragments.add(homeFragment);
        fragments.add(vipFragment);
        fragments.add(TabMineFragment.newInstance()); // 我的

        // 初始化所有 Fragment 只是隐藏
        for (Fragment fragment : fragments) {
            // Each fragment is added and hidden in its own transaction, so none flashes on screen
            // before home is shown.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        }

        // 只显示第一个页面(首页)
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(fragments.get(0));
        transaction.commitAllowingStateLoss();
        bottomNavigation.setSelectTab(null, 0);
        switchFragment(TAB_HOME_INDEX);
        // Set last, so it stays 0 if a scroll callback fires before setup finishes.
        bottomBarOffset = DeviceInfo.dp2px(getApplicationContext(), 65);
    }

    /**
     * Turns the app's own broadcasts into actions on the home fragment, the chat helper or the
     * popup queue; each action string must also appear in registerActionReceiver.
     */
    private class VpnActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            LogUtil2.log(className, "VpnResultReceiver接收到广播 === " + intentAction);
            if ("cc.oasis.minor1.main.start_vpn".equals(intentAction)) {
                homeFragment.startConnectWithTitle("首页");
            } else if ("cc.oasis.minor1.main.start_vpn_tes_page".equals(intentAction)) {
                if (KfjsqApplication.vpnConnected) {
                    // 重连VPN
                    homeFragment.reconnectVpn(965);
                } else {
                    homeFragment.startConnectWithTitle("线路测速页");
                }
            } else if ("cc.oasis.minor1.main.stop_vpn".equals(intentAction)) {
                homeFragment.stopVpn();
            } else if ("cc.oasis.minor1.go.kf".equals(intentAction)) {
                MeiqiaHelper.openChatService(MainActivity.this);
            } else if ("cc.oasis.minor1.msg_count".equals(intentAction)) {
                updateMessageBadge();
            } else if ("refresh.ad.now".equals(intentAction)) {
                LogUtil2.log(className, "收到更新广告的广播");
                homeFragment.reloadAds();
            } else if ("cc.oasis.minor1.back.front".equals(intentAction)) {
                showAdOnForeground();
            } else if ("cc.oasis.minor1.main.update_lines".equals(intentAction)) {
                LogUtil2.log(className, "收到更新线路的广播");
                if (homeFragment != null) {
                    homeFragment.refreshUseLine();
                }
                // 网络安全状态改变,这里重新设置连接状态
            } else if ("cc.oasis.minor1.changer_net_safe_action".equals(intentAction)) {
                homeFragment.refreshNetSafeFlag();
            } else if ("cc.oasis.minor1.new.user".equals(intentAction)) {
                LogUtil2.log(className, "000000000000000000   收到广播 cc.oasis.minor1.new.user");
                LogUtil2.log(className, "-------- 收到广播 ----------");
                // Acts only when the application holds at least one coupon. The dialog type comes
                // from an intent extra; a missing type gets no tracking events, but the dialog is
                // still shown.
                if (KfjsqApplication.coupons != null && KfjsqApplication.coupons.size() > 0) {
                    KfjsqRewardDialog.DialogType type = (KfjsqRewardDialog.DialogType) intent.getSerializableExtra("param_coupon_type");
                    LogUtil2.log(className, "000000000000000000   收到广播 type = " + type);
                    KfjsqRewardDialog newCouponDialog = new KfjsqRewardDialog(MainActivity.this)
                            .setRewardData(KfjsqApplication.coupons)
                            .setType(type)
                            .setReWardDailogLisener(new KfjsqRewardDialog.RewardDialogListener() {
                                @Override
                                public void onCancel() {
                                    if (type == KfjsqRewardDialog.DialogType.TYPE_NEW_USER) {
                                        AnalyticsTracker.trackAlertPopupClick(getApplicationContext(), "新人奖励", "关闭");
                                    } else if (type == KfjsqRewardDialog.DialogType.TYPE_NEW_REWARD) {
                                        AnalyticsTracker.trackAlertPopupClick(getApplicationContext(), "新到卡券", "关闭");
                                    }
                                    // Closing releases the coupon slot so any waiting popup can
                                    // appear.
                                    showDialog(DIALOG_NEW_COUPON, null, false);
                                }

                                @Override
                                public void onUseExChage(Coupon cpo) {
                                    // A null coupon is ignored; otherwise the tap is tracked and
                                    // the exchange request starts.
                                    if (cpo != null) {
                                        if (type == KfjsqRewardDialog.DialogType.TYPE_NEW_USER) {
                                            AnalyticsTracker.trackAlertPopupClick(getApplicationContext(), "新人奖励", "立即使用");
                                        } else if (type == KfjsqRewardDialog.DialogType.TYPE_NEW_REWARD) {
                                            AnalyticsTracker.trackAlertPopupClick(getApplicationContext(), "新到卡券", "立即使用");
                                        }
                                        exchangeCoupon(cpo);
                                    }
                                }
                            });
                    if (type == KfjsqRewardDialog.DialogType.TYPE_NEW_USER) {
                        AnalyticsTracker.trackAlertPopup(getApplicationContext(), "新人奖励");
                    } else if (type == KfjsqRewardDialog.DialogType.TYPE_NEW_REWARD) {
                        AnalyticsTracker.trackAlertPopup(getApplicationContext(), "新到卡券");
                    }
                    // Queued without the immediate flag: it shows now only if no other popup is
                    // pending.
                    showDialog(DIALOG_NEW_COUPON, newCouponDialog, false);
                }
            } else if ("cc.oasis.minor1.refresh.vip".equals(intentAction)) {
                showVipChangeDialog();
            } else if ("cc.oasis.minor1.down.file".equals(intentAction)) {
                String apkUrl = intent.getStringExtra("down_url");
                String strand = intent.getStringExtra("down_desc");
                // Mode 1 takes the normal path in ApkPermissionListener, with no login clearing
                // and no progress dialog.
                requestStoragePermission(1, apkUrl, "", strand);
            }
        }
    }

    /**
     * 启动VPN状态检测后台服务
     */
    private void startVpnNotifyService() {
        boolean notifiUseSwitch = VpnUtils.getBoolean(getApplicationContext(), "notification_use_switch", true);
        if (notifiUseSwitch) {
            LogUtil2.log(className, "==========VpnNotifyService onStartCommand");
            Intent startIntent = new Intent(getApplicationContext(), VpnNotifyService.class);
            startIntent.putExtra("cmd", "startVpn");
            // From API 26 a background-capable start must use startForegroundService, which
            // requires the service to call startForeground shortly after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            } else {
                startService(startIntent);
            }
        }
    }

    /**
     * Created only for forced downloads; apkDownloadHandler checks it for null, so normal
     * downloads run without progress UI.
     */
    VersionUpdateProgressDialog progressDialog;
    /**
     * Written by background tasks in checkUpdate and read by updateHandler on the main thread
     * after message 1.
     */
    private ServerData<VersionInfo> versionData;

    private boolean resumedFlag2;
    /**
     * Bound to the looper of the thread that constructs the activity, so its handler runs on the
     * main thread. Message 1 means versionData is ready.
     */
    private final Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            LogUtil2.log(className, "检查更新结果：" + msg.what + "，内容：" + msg.obj);
            switch (msg.what) {
                case 1:
                    try {
                        if (versionData != null && versionData.getFields() != null && versionData.getFields().getUrl() != null) {
                            // Status -1 (forced) bypasses the throttle and is checked on every
                            // message.
                            if (versionData.getStatus() == -1) {
                                checkVersion(versionData, 2326);
                            } else {
                                // 判断是显示版本更新提醒 true显示，false 不显示
                                long preTime = VpnUtils.getLong(getApplicationContext(), "show_version_dialog", 0);
                                // 2 * 24 * 60 * 60 * 1000 = 172800000 ms, so a normal update
                                // prompt appears at most once every two days; the time is stored
                                // before showing.
                                if (System.currentTimeMillis() - preTime >= 2 * 24 * 60 * 60 * 1000) {
                                    LogUtil2.log(className, "检查更新  serviceData = " + versionData);
                                    VpnUtils.putLong(getApplicationContext(), "show_version_dialog", System.currentTimeMillis());
                                    checkVersion(versionData, 2326);
                                }

                            }
                        }
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Chooses between a network check and a cached one, then posts message 1 to updateHandler when
     * a prompt may be needed.
     */
    private void checkUpdate() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil2.log(className, "检查更新");
                // 判断当前IP绑定的国家如果是中国
                boolean gfw = VpnUtils.getBoolean(getApplicationContext(), "ip_nation_cn_tq", false);
                // 中国不走缓存
                if (gfw) {
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            versionData = new ServerApi().checkUpdate(MainActivity.this.getApplicationContext());
                            Message msg = updateHandler.obtainMessage();
                            msg.what = 1;
                            updateHandler.sendMessage(msg);
                        }
                    });
                } else {
                    // 获取上一次检查更新的时间
                    long preTime = VpnUtils.getLong(getApplicationContext(), "version_check_time", 0);
                    // 24 * 60 * 60 * 1000 = 86400000 ms; a check older than a day goes to the
                    // server. This class only reads that timestamp.
                    if (System.currentTimeMillis() - preTime > 24 * 60 * 60 * 1000) {
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                versionData = new ServerApi().checkUpdate(MainActivity.this.getApplicationContext());
                                Message msg = updateHandler.obtainMessage();
                                msg.what = 1;
                                updateHandler.sendMessage(msg);
                            }
                        });
                    } else {
                        // Within a day, the stored server response is parsed instead of fetching
                        // again.
                        String json = VpnUtils.getString(getApplicationContext(), "check_version_data", "");
                        Type type = new TypeToken<ServerData<VersionInfo>>() {
                        }.getType();
                        // When nothing usable is parsed, versionData stays null and no message is
                        // posted.
                        versionData = JsonUtil.fromJsonSafely(json, type);
                        if (versionData != null) {
                            String versionName = VpnUtils.getStoredVersion(getApplicationContext());
                            String remoteV = versionData.getFields().getClientVersion();
                            // Compared ignoring case; e.g. stored "2.3.1" and remote "2.3.1" post
                            // nothing, while a different remote version posts after 800 ms.
                            if (!versionName.equalsIgnoreCase(remoteV)) {
                                Message msg = updateHandler.obtainMessage();
                                msg.what = 1;
                                updateHandler.sendMessageDelayed(msg, 800);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * line is only logged to tell callers apart. Both URL and client version must be non-empty.
     * Status 1 gives a normal prompt, -1 a forced one only when the installed version differs, and
     * any other status shows nothing.
     */
    private void checkVersion(ServerData<VersionInfo> data, int line) {
        LogUtil2.log(className, line + " 行调用版本更新");
        if (data != null) {
            LogUtil2.log(className, line + " 行调用版本更新  2");
            String url = data.getFields().getUrl();
            String clientVersion = data.getFields().getClientVersion();
            String msg = data.getMsg();
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(clientVersion)) {
                int status = data.getStatus();
                if (status != -1) {
                    if (status == 1) {
                        showVersionUpdateDialog(1, clientVersion, url, msg);
                    }
                } else if (!TextUtils.equals(DeviceInfo.getVersionName(getApplicationContext()), clientVersion)) {
                    // 强制更新
                    showVersionUpdateDialog(-1, clientVersion, url, msg);
                }
            }
        }
    }

    /**
     * Asks for external storage read/write through the base activity; only the URL and mode reach
     * the listener that starts the download.
     */
    private void requestStoragePermission(int updateMode, String apkUrl, String clientVersion, String desc) {
        checkAndRequestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                new ApkPermissionListener(apkUrl, updateMode));
    }

    /**
     * One factory serves the home and VIP fragments, so both drive the same bottom bar and status
     * bar.
     */
    private TabScrollListener createTabScrollListener() {
        return new TabScrollListener() {
            @Override
            public void onTabScroll(float slideOffset) {
                // 使BottomNavigationView跟随上拉菜单移动，移动距离为上拉菜单下沉的2倍
                bottomNavigation.setTranslationY(bottomBarOffset * slideOffset * 2);
                // While connected, the status bar colour is left as it is; only the bar
                // translation above still follows the sheet.
                if (KfjsqApplication.vpnConnected) {
                    return;
                }
                // Fully closed (0) gives the colour value 0 and any open amount gives 255, with no
                // in-between steps.
                if (slideOffset == 0) {
                    StatusBarUtilKfjsq.setColor(MainActivity.this, ContextCompat.getColor(MainActivity.this, R.color.cl0f131f), 0);
                } else {
                    StatusBarUtilKfjsq.setColor(MainActivity.this, ContextCompat.getColor(MainActivity.this, R.color.cl0f131f), 255);
                }
            }

            @Override
            public void onTabPage(String pageType) {
            }

            @Override
            public void onTabSwitch(int childPage, int departure, boolean showClose) {
                // 切换到订阅页
                selectTab(1, childPage, departure, showClose);
            }
        };
    }

    /**
     * Null before the first onCreate and after the current instance is destroyed.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Hands jumpPage to the main screen while one exists; with none there is no screen to jump in.
     */
    public static void setJumpPageIfPresent(String jumpPage) {
        if (instance != null) {
            instance.setJumpPage(jumpPage);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        StatusBarUtilKfjsq.setColor(MainActivity.this, ContextCompat.getColor(MainActivity.this, R.color.cl0f131f), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main_new);
        // 修改导航栏背景色与底部导航栏一致
        setNavBarColor(ContextCompat.getColor(MainActivity.this, R.color.cl151b2c));
        // Restored from preferences here because the tab listener and speedTestBeforeVpn read
        // these application-wide flags.
        KfjsqApplication.netSafe = VpnUtils.getBoolean(getApplicationContext(), "net_safe_status", false);
        KfjsqApplication.vpnConnected = VpnUtils.getBoolean(getApplicationContext(), "user_use_net_status", false);
        LogUtil2.log(className, "主页 onCreate 方法执行  isLauncher=" + KfjsqApplication.vpnConnected + "   netSafeFlag=" + KfjsqApplication.netSafe);

        //--------onCreate 主入口------------------------------------------------------------------------------
        setupTabs(); // 设置导航栏和 Fragment
        initAdSdk();
        registerActionReceiver();
        startVpnNotifyService();
        maybeInitAppsFlyer();
        dispatchPendingPush();
        scheduleDelayedChecks();
        checkNewCoupon();
        checkUpdate();
        checkSubscription(); // 订阅支付检查
        speedTestBeforeVpn(); // 提前测速
        // Network probing runs off the main thread; its result is not used here.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkProbeRunner.runProbeSafely(MainActivity.this.getApplicationContext());
            }
        });
        Intent intent = getIntent();
        String gotoUrl = intent.getStringExtra("gotoPage");

        // A launch-intent target is routed at once, unlike setJumpPage, which may wait for
        // onResume.
        if (!TextUtils.isEmpty(gotoUrl)) {
            LogUtil2.log(className, "收到的推送跳转地址 " + gotoUrl);
            SpeedinRouter.openScheme(getApplicationContext(), gotoUrl);
        }
        loadNativeAd();

        DeviceInfo.resetActivity(MainActivity.this);

        AnalyticsTracker.uploadPingCache(getApplicationContext(), true, null);
        // 判断黑名单可用范围
        if (!VpnUtils.isWithinPeriod(VpnUtils.getLong(MainActivity.this, "black_list_info_time", 0L))) {
            try {
                AnalyticsTracker.trackInstalledApps(getApplicationContext());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Twelve actions, each matched by a branch in VpnActionReceiver; a new action needs both
     * places changed.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cc.oasis.minor1.main.start_vpn");
        filter.addAction("cc.oasis.minor1.main.start_vpn_tes_page");
        filter.addAction("cc.oasis.minor1.main.stop_vpn");
        filter.addAction("cc.oasis.minor1.msg_count");
        filter.addAction("refresh.ad.now");
        filter.addAction("cc.oasis.minor1.back.front");
        filter.addAction("cc.oasis.minor1.main.update_lines");
        filter.addAction("cc.oasis.minor1.changer_net_safe_action");
        filter.addAction("cc.oasis.minor1.new.user");
        filter.addAction("cc.oasis.minor1.down.file");
        filter.addAction("cc.oasis.minor1.refresh.vip");
        filter.addAction("cc.oasis.minor1.go.kf");
        // 注册广播
        actionReceiver = new VpnActionReceiver();
        // Not exported: only this app's own broadcasts reach it.
        VpnUtils.registerNotExported(this, actionReceiver, filter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one apkDownloadHandler uses to launch the installer; a result is
        // only logged.
        if (requestCode == 100 && data != null) {
            String rst = data.toString();
            LogUtil2.log(className, "用户点击了取消" + rst);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the current instance clears the static reference, so a replacement screen is not
        // lost.
        if (instance == this) {
            instance = null;
        }
        // 反注册
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // 如果当前页是首页，这里拦截掉 返回事件
        if (currentTab == 0) {
            if (homeFragment != null) {
                if (homeFragment.isSheetExpandedState()) {
                    homeFragment.showLineSheet(false);
                } else {
                    // 直接回退到桌面，不退出
                    moveTaskToBack(true);
                }
            } else {
                moveTaskToBack(true);
            }
        } else {
            // 直接回退到桌面，不退出
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, setJumpPage stores links for the next onResume instead of switching tabs.
        windowFocused = false;
    }

    @Override
    protected void onRestart() {
        LogUtil2.log(className, "===========onRestart==============");
        LogUtil2.log(className, "   jumpPage = " + pendingJumpPage);
        super.onRestart();


    }

    /**
     * False until the first onResume, so unread-count broadcasts before then show no badge.
     */
    private boolean resumedFlag;

    @Override
    protected void onResume() {
        super.onResume();
        //-----------onResume------------------------------------------------------
        windowFocused = true;
        LogUtil2.log(className, " ==主页面onResume执行== ");
        resumedFlag2 = true;
        resumedFlag = true;
        updateMessageBadge();

        // 初始化成首页应该是高亮状态
        if (currentTab == TAB_HOME) {
            bottomNavigation.getMenu().findItem(R.id.tab_home).setChecked(true);
        }

        if (!TextUtils.isEmpty(pendingJumpPage)) {
            handleJumpPage(pendingJumpPage);
            // Cleared after use so the same deferred link does not fire again on the next resume.
            pendingJumpPage = "";
        }
        // 安装时间大于两小时，则激活 flag
        if (KfjsqApplication.isOppo && !KfjsqApplication.isLongInstalled) {
            long installTime = VpnUtils.getLong(this, "app_install_time", 0L);
            // An install time of 0 means none was stored, and the flag is left unset.
            if (installTime != 0) {
                // 1000 * 60 * 60 * 2 = 7200000 ms; e.g. installed three hours ago sets
                // isLongInstalled, one hour ago does not.
                if (System.currentTimeMillis() > installTime + 1000 * 60 * 60 * 2) {
                    KfjsqApplication.isLongInstalled = true;
                }
            }
        }
    }

    private void switchFragment(int targetIndex) {
        // 相同地方不用 切换
        if (targetIndex != currentTab) {
            LogUtil2.log(className, "switchFragment index=" + targetIndex);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = fragments.get(targetIndex);
            if (fragment != null) {
                LogUtil2.log(className, "switchFragment fragment != null");
                for (Fragment other : fragments) {
                    if (other != fragment) {
                        transaction.hide(other);
                    }
                }
                transaction.show(fragment);
                transaction.commitAllowingStateLoss();
                currentTab = targetIndex;
            }
        }
    }

    private void updateMessageBadge() {
        // Shows the mine-tab badge only after the first resume and when the stored unread count is
        // above 0; this method never hides it.
        boolean showNote = resumedFlag && VpnUtils.getInt(getApplicationContext(), "unread_count", 0) > 0;
        LogUtil2.log(className, "message showNote:" + showNote);
        if (showNote) {
            bottomNavigation.setBadgeVisibility(R.id.tab_mine, BottomNavigation2.VISIBLE);
        }
    }


    // 延时跳转，判断进入前台只跳转一次
    private String pendingJumpPage;

    /**
     * Public entry for deep links: resumed screens switch tabs now, others keep only the latest
     * link for onResume.
     */
    public void setJumpPage(String jumpPage) {
        LogUtil2.log(className, "======= setJumpPage =======");
        // 判断当前Activity如果是前台则直接跳转，否则延时
        if (windowFocused) {
            LogUtil2.log(className, "======= this.hasWindowFocus() =======");
            handleJumpPage(jumpPage);
        } else {
            LogUtil2.log(className, "======= this.hasWindowFocus() = false =======");
            pendingJumpPage = jumpPage;
        }
    }

    /**
     * Callbacks from a tab fragment to this activity: sheet slide amount, page requests and VIP
     * sub-page switches.
     */
    public interface TabScrollListener {
        // 切换底部导航栏
        void onTabScroll(float slideOffset);

        // 跳转到订阅页
        void onTabPage(String pageType);

        // 切换到订阅页的子页面
        void onTabSwitch(int childPage, int departure, boolean showClose);
    }

    public void selectTab(int tab, int fragmentPage, int departure, boolean showClose) {
        // Tab 0 goes home and opens the line sheet when fragmentPage is 1. Tab 1 configures the
        // VIP sub-page before switching, so the fragment is set when shown. Tab 2 goes to mine;
        // other values are ignored.
        LogUtil2.log(className, "========tabLocation=" + tab + "  childPage=" + fragmentPage + "  departure=" + departure +
                "  isShowCloseButton=" + showClose);
        if (tab == 0) {
            bottomNavigation.setSelectTab(null, TAB_HOME);
            switchFragment(tab);
            if (fragmentPage == 1) {
                homeFragment.showLineSheet(true);
            }
        } else if (tab == 1) {
            vipFragment.setChildPage(fragmentPage, departure, showClose);
            bottomNavigation.setSelectTab(null, TAB_VIP_INDEX);
            switchFragment(TAB_VIP_INDEX);
        } else if (tab == 2) {
            bottomNavigation.setSelectTab(null, TAB_MINE_INDEX);
            switchFragment(TAB_MINE_INDEX);
        }

    }


    private void handleJumpPage(String jumpPage) {
        LogUtil2.log(className, "========jumpPage=" + jumpPage);
        if ("speedin://home".equalsIgnoreCase(jumpPage)) {// 返回主页
            selectTab(0, 0, 0, false);
        } else if ("speedin://lines".equalsIgnoreCase(jumpPage)) {// 返回主页并弹出线路弹窗
            LogUtil2.log(className, "========jumpPage=" + jumpPage);
            selectTab(0, 1, 0, false);
        } else if ("speedin://mine".equalsIgnoreCase(jumpPage)) {// 切换到我的页面
            selectTab(2, 0, 0, false);
        } else if ("speedin://myVip".equalsIgnoreCase(jumpPage) || "speedin://myVip?page=vip".equalsIgnoreCase(jumpPage)) {// 切换到vip页面 普通会员
            selectTab(1, 0, -1, false);
        } else if ("speedin://myVip?page=svip".equalsIgnoreCase(jumpPage)) {// 切换到vip页面 超级会员
            selectTab(1, 1, -1, false);
        } else if (jumpPage.contains("speedin://switchon")) {// 直接调起VPN
            homeFragment.startConnectWithTitle("url_scheme");
        }
    }


    /**
     * Shown when membership runs out. The buttons either drop to free lines or open the VIP offer.
     * It bypasses dialogMap and is shown only while the app is in the foreground and this activity
     * is not finishing.
     */
    public void showVipChangeDialog() {
        VipChangeDialog dialog = new VipChangeDialog(this);
        dialog.setClickListener(new VipChangeDialog.OnClickListener() {
            @Override
            public void toLinesPage() {
                AnalyticsTracker.trackAlertPopupClick(getApplicationContext(), "会员过期提醒", "切换免费线路");
                // Acceleration mode 2 is reset to 0 before free mode is selected, then the home
                // icon and line are refreshed.
                if (AppDataHelper.getAccelerationMode(getApplicationContext()) == 2) {
                    VpnUtils.putInt(getApplicationContext(), "Acceleration_mode", 0);
                }
                VpnLineManager.setSelectMode(getApplicationContext(), VpnLineManager.MODE_FREE);
                if (homeFragment != null) {
                    homeFragment.showModeIcon();
                    homeFragment.refreshUseLine();
                }
                dialog.dismiss();
            }

            @Override
            public void toVipPage() {
                AnalyticsTracker.trackAlertPopupClick(getApplicationContext(), "会员过期提醒", "VIP 特惠");
                // When the VIP tab is already showing, no separate VipActivity is started.
                if (currentTab != TAB_VIP_INDEX) {
                    startActivity(new Intent(getApplicationContext(), VipActivity.class));
                }
                dialog.dismiss();
            }
        });
        if (KfjsqApplication.isForeground() && !isFinishing()) {
            AnalyticsTracker.trackAlertPopup(getApplicationContext(), "会员过期提醒");
            // A running VPN is stopped before the dialog appears.
            if (KfjsqApplication.vpnConnected) {
                // 说明VPN已经是开启的情况下需要断开
                if (homeFragment != null) {
                    homeFragment.stopVpn();
                }
            }
            dialog.show();
        }

    }

    /**
     * Removes the key without showing the next popup; only the version dialog is dismissed here,
     * other kinds are just dropped from the map.
     */
    private void dismissDialog(String dialogType) {
        Object obj = dialogMap.remove(dialogType);
        if (DIALOG_VERSION_UPDATE.equals(dialogType)) {
            if (obj != null) {
                VersionUpdataDialog versionUpdateDialog = (VersionUpdataDialog) obj;
                versionUpdateDialog.dismiss();
            }
        }
    }

    private AppMessageKfjsq progressMessage;

    /**
     * Shows a progress message, redeems the coupon by id in the background, and posts the outcome
     * to couponHandler. what carries the server status, or 256 when there was no response.
     */
    private void exchangeCoupon(Coupon cpo) {
        progressMessage = new AppMessageKfjsq();
        progressMessage.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 兑换优惠券
                ServerData<Object> serverData = new ServerApi().useCoupon(getApplicationContext(), cpo.getId());

                Message message = couponHandler.obtainMessage();
                if (serverData != null) {
                    message.what = serverData.getStatus();
                    message.obj = serverData.getMsg();
                    // On success obj becomes the coupon itself and a stored flag tells the
                    // used-coupon list to reload.
                    if (serverData.getStatus() == 1) {
                        message.obj = cpo;
                        VpnUtils.putBoolean(getApplicationContext(), "coupon_used_list_need_refresh", true);
                    }
                } else {
                    message.what = 256;
                }
                couponHandler.sendMessage(message);
            }
        });
    }

    private final Handler couponHandler = new Handler(new Handler.Callback() {
        // Always cancels the progress message and releases the coupon slot before reporting.
        // Status -5 is silent, 1 refreshes the user identity, 0 and 256 show fixed messages, and
        // any other status shows the server's text.
        @Override
        public boolean handleMessage(@NonNull Message message) {

            if (progressMessage != null) {
                progressMessage.cancelProgress();
            }

            showDialog(DIALOG_NEW_COUPON, null, false);
            switch (message.what) {
                case -5:
                    break;
                case 1:
                    new ServerApi().refreshUserIdentity(1, KfjsqApplication.getInstance(), null);
                    ToastUtil.showLongToastText(KfjsqApplication.getInstance(), KfjsqApplication.getInstance().getString(R.string.coupon_exchanged_success));
                    break;
                case 0:
                    ToastUtil.showBriefToastText(KfjsqApplication.getInstance(), KfjsqApplication.getInstance().getString(R.string.common_bad_server));
                    break;
                case 256:
                    ToastUtil.showBriefToastText(KfjsqApplication.getInstance(), KfjsqApplication.getInstance().getString(R.string.common_bad_net));
                    break;
                // Safe to cast to String here because only status 1 replaces obj with a coupon,
                // and status 1 has its own case.
                default:
                    ToastUtil.showBriefToastText(KfjsqApplication.getInstance(), (String) message.obj);
            }
            return true;
        }
    });

    /**
     * Explicitly on the main looper because checkSubscription sends to it from a background task.
     * Message 1 shows the payment-failure dialog with the immediate flag; anything else just
     * releases the subscription slot.
     */
    private final Handler subscriptionHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (message.what == 1) {
                SubscriptionFailDialog subscriptionFailDialog = new SubscriptionFailDialog(MainActivity.this);
                subscriptionFailDialog.setCallback(new SubscriptionFailDialog.Callback() {
                    @Override
                    public void close() {
                        showDialog(DIALOG_SUBSCRIPTION, null, false);

                    }
                });
                AnalyticsTracker.trackAlertPopup(getApplicationContext(), "支付失败");
                showDialog(DIALOG_SUBSCRIPTION, subscriptionFailDialog, true);
            } else {
                showDialog(DIALOG_SUBSCRIPTION, null, false);
            }
            return false;
        }
    });

    // 订阅检测
    private void checkSubscription() {
        long currentTime = System.currentTimeMillis();
        long lastCheckTime = VpnUtils.getLong(getApplicationContext(), "subscription_info_time", 0L);
        boolean isSameDay = DateUtil.isSameDay(currentTime, lastCheckTime);
        if (isSameDay) {
            return;
        }
        //未登录不进行检测
        boolean logined = UserSession.getInstance().isLoggedIn(getApplicationContext());
        if (!logined) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerData<SubscriptionInfo> result = new ServerApi().getSubscriptionInfo(getApplicationContext(), 880);
                if (result != null && result.getStatus() == 1 && result.getFields() != null
                        && "CHARGE_FAIL".equals(result.getFields().getStatus())) {
                    subscriptionHandler.sendEmptyMessage(1);
                } else {
                    subscriptionHandler.sendEmptyMessage(0);
                }
            }
        });
    }


    /**
     * Popup queue. A null obj closes: the key is removed and the first remaining entry in HashMap
     * order (not arrival order) is shown. flag true stores and shows at once. flag false stores,
     * but shows only when nothing else is pending. E.g. update open, coupon arrives and waits,
     * then "later" shows the coupon.
     */
    final void showDialog(String type, Object obj, boolean flag) {
        // A finishing activity neither queues nor shows anything, so popups requested during
        // shutdown are dropped.
        if (isFinishing()) {
            LogUtil2.log(className, "showDialogs activity 已经关闭不再弹出弹窗 " + type);
            return;
        }
        if (obj == null) {
            LogUtil2.log(className, "000000000000000000 showDialogs 将要关闭的弹窗是 " + type);
            dialogMap.remove(type);
            // 判断Map里面还有没有消除的弹窗，有则展示
            if (dialogMap.size() > 0) {
                Set<String> keySet = dialogMap.keySet();
                for (String key : keySet) {
                    Object value = dialogMap.get(key);
                    if (value != null) {
                        if (DIALOG_VERSION_UPDATE.equals(key)) {
                            VersionUpdataDialog versionUpdateDialog = (VersionUpdataDialog) value;
                            versionUpdateDialog.show();
                            return;
                        }
                        if (DIALOG_NEW_COUPON.equals(key)) {
                            KfjsqRewardDialog rewardDialog = (KfjsqRewardDialog) value;
                            rewardDialog.show();
                            return;
                        }
                        // The stored value for the ad key is the interstitial itself;
                        // showInterstitialAd reads the field rather than this value.
                        if (DIALOG_AD_2100.equals(key)) {
                            showInterstitialAd();
                            return;
                        }
                        if (DIALOG_SUBSCRIPTION.equals(key)) {
                            SubscriptionFailDialog subscriptionFailDialog = (SubscriptionFailDialog) value;
                            subscriptionFailDialog.show();
                            return;
                        }
                    }
                }
            }
        } else {
            LogUtil2.log(className, "000000000000000000 showDialogs 将要弹出的弹窗是 " + type + "  dialogMap.size()=" + dialogMap.size());
            // Only the progress and subscription kinds are shown by the immediate path; other
            // types given flag true are stored but not shown.
            if (flag) {
                // Storing first also makes any later non-immediate popup wait behind this one.
                dialogMap.put(type, obj);
                if (DIALOG_PROGRESS.equals(type)) {
                    VersionUpdateProgressDialog versionUpdataDialog = (VersionUpdateProgressDialog) obj;
                    versionUpdataDialog.show();
                } else if (DIALOG_SUBSCRIPTION.equals(type)) {
                    SubscriptionFailDialog subscriptionFailDialog = (SubscriptionFailDialog) obj;
                    subscriptionFailDialog.show();
                }
            } else {
                if (dialogMap.size() > 0) {
                    dialogMap.put(type, obj);
                } else {
                    dialogMap.put(type, obj);
                    LogUtil2.log(className, "000000000000000000 showDialogs 将要弹出的弹窗是222 " + type + "  dialogMap.size()=" + dialogMap.size());
                    if (DIALOG_VERSION_UPDATE.equals(type)) {
                        VersionUpdataDialog versionUpdataDialog = (VersionUpdataDialog) obj;
                        versionUpdataDialog.show();
                        LogUtil2.log(className, "showDialogs 将要弹出的弹窗是 dsfsdfsdfs");
                    } else if (DIALOG_NEW_COUPON.equals(type)) {
                        KfjsqRewardDialog rewardDialog = (KfjsqRewardDialog) obj;
                        rewardDialog.show();
                    } else if (DIALOG_AD_2100.equals(type)) {
                        showInterstitialAd();
                    } else if (DIALOG_SUBSCRIPTION.equals(type)) {
                        SubscriptionFailDialog subscriptionFailDialog = (SubscriptionFailDialog) obj;
                        subscriptionFailDialog.show();
                    }
                }
            }
        }

    }


    /**
     * Shows only a loaded ad on a live activity, recording the show time under the
     * ad_2100_show_time key.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (!isFinishing()) {
                VpnUtils.putLong(getApplicationContext(), "ad_2100_show_time", System.currentTimeMillis());
                interstitialAd.show(MainActivity.this);
            }
        }
    }

    /**
     * Replaces any earlier interstitial; the listener puts it into the popup queue once it
     * finishes loading.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialInAd(this, 2100);
        interstitialAd.setAdListener(createInterstitialListener());
        interstitialAd.loadAd();
        LogUtil2.log(className, "用户登录返回数据 开始加载广告");
    }

    /**
     * Carries the URL and update mode from requestStoragePermission into the permission outcome.
     */
    private class ApkPermissionListener implements PermissionListener {

        String apkUrl;
        int updateMode;

        public ApkPermissionListener(String apkUrl, int updateMode) {
            this.apkUrl = apkUrl;
            this.updateMode = updateMode;
        }

        @Override
        public void onGranted() {
            LogUtil2.log(className, "普通更新 2 " + apkUrl);
            // Forced mode clears login data and shows the progress dialog immediately, ahead of
            // the queue, before the download starts.
            if (updateMode == -1) {
                AppDataHelper.clearLoginData(getApplicationContext());
                progressDialog = new VersionUpdateProgressDialog(MainActivity.this);
                showDialog(DIALOG_PROGRESS, progressDialog, true);
            }
            apkInstaller = new ApkDownloader();
            // Download progress and the result arrive as messages 1, 2 and 0 on
            // apkDownloadHandler.
            apkInstaller.downloadApk(getApplicationContext(), apkDownloadHandler, apkUrl);
        }

        @Override
        public void onDenied(List<String> deniedPermissions) {

            String noteStr1 = getString(R.string.dialog_update_version_note_1);
            String btStr = getString(R.string.dialog_update_version_note_2);
            String btStr2 = getString(R.string.dialog_update_version_note_3);
            KfjsqCommonDlg setDlg = new KfjsqCommonDlg(MainActivity.this);
            setDlg.setContentText(noteStr1, true).setConfirmText(btStr).setCancelText(btStr2)
                    .setSureClickListener(new ApkSettingsListener(this))
                    .setCancelClickListener(new ApkCancelListener(this));
            setDlg.show();
        }
    }

    /**
     * Opens this app's system details page ("package:" plus the package name) so the user can
     * grant storage access by hand.
     */
    private class ApkSettingsListener implements KfjsqCommonDlg.onSureClickListener {

        private final ApkPermissionListener outer;

        private ApkSettingsListener(ApkPermissionListener outer) {
            this.outer = outer;
        }

        @Override
        public void onSure(String msg) {
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(intent);
            // Forced mode must not continue without the update, so the screen closes after opening
            // settings.
            if (outer.updateMode == -1) {
                finish();
            }
        }
    }

    private class ApkCancelListener implements KfjsqCommonDlg.onCancelClickListener {

        private final ApkPermissionListener outer;

        private ApkCancelListener(ApkPermissionListener outer) {
            this.outer = outer;
        }

        @Override
        public void onCancel() {
            // Cancelling a forced update closes the screen; cancelling a normal one just leaves
            // the dialog.
            if (outer.updateMode == -1) {
                finish();
            }
        }
    }


    /**
     * Loading is signalled by putting the ad into the popup queue; clicking or closing it releases
     * that slot. Failures are only logged, and since no slot was taken nothing else is blocked.
     */
    private InterstitialInAd.InterstitialInAdListener createInterstitialListener() {
        return new InterstitialInAd.InterstitialInAdListener() {
            @Override
            public void onInterstitialClicked(InterstitialInAd interstitialInAd, AdsSdkContent content) {
                LogUtil2.log(className, "2100 广告被点击");
                // The clicked content is routed with the unit id as text, then the slot is freed
                // for the next popup.
                SpeedinRouter.openAdContent(content, MainActivity.this, String.valueOf(2100));
                showDialog(DIALOG_AD_2100, null, false);
            }

            @Override
            public void onInterstitialDismissed() {
                LogUtil2.log(className, "2100 广告被关闭");
                showDialog(DIALOG_AD_2100, null, false);
            }

            @Override
            public void onInterstitialLoaded() {
                LogUtil2.log(className, "2100 广告加载完成");
                AnalyticsTracker.trackAlertPopup(getApplicationContext(), "激活赠送");
                // Shown now only when no other popup is pending; otherwise it waits in dialogMap.
                showDialog(DIALOG_AD_2100, interstitialAd, false);
            }

            @Override
            public void onInterstitialFailed(InterstitialInAd interstitialInAd, AdInError adInError) {
                LogUtil2.log(className, "2100 广告加载失败" + adInError.getErrorCode());
            }

            @Override
            public void onInterstitialOneErr(InterstitialInAd interstitialInAd, int adInError) {
                LogUtil2.log(className, "2100 广告 onInterstitialOneErr");
            }

            @Override
            public void onInterstitialShown(InterstitialInAd interstitialInAd) {
                LogUtil2.log(className, "2100 广告加载 onInterstitialShown");
            }

            @Override
            public void onInterstitialStartLoad(String adUnitId, String adType) {
                LogUtil2.log(className, "2100 广告开始加载");
            }
        };
    }

    /**
     * Only the loaded callback acts; every other callback is intentionally empty.
     */
    private NativeInAdListener createNativeListener() {

        return new NativeInAdListener() {
            @Override
            public void onNativeStartLoad(String placementId, String adType) {
            }

            @Override
            public void onNativeFailed(NativeInAd nativeInAd, AdInError error) {
            }

            @Override
            public void onNativeOneErr(NativeInAd nativeInAd, int arg1) {
            }

            @Override
            public void onNativeLoaded(List<AdsIn> ads) {
                LogUtil2.log(className, "加载VIP按钮的原生广告结束");
                // Uses the first image of the first content of the first ad as the VIP tab image;
                // any empty or null level leaves the tab as it is.
                if (bottomNavigation != null) {
                    if (ads != null && ads.size() > 0) {
                        List<AdsSdkContent> contents = ads.get(0).getInfo();
                        if (contents != null && contents.size() > 0) {
                            List<String> urls = contents.get(0).getImgUrls();
                            if (urls != null && urls.size() > 0) {
                                String imgUrl = urls.get(0);
                                LogUtil2.log(className, "VIP按钮图片地址" + imgUrl);
                                bottomNavigation.setTab1NetImageUrl(imgUrl);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNativeClicked(NativeInAd nativeInAd) {
            }

            @Override
            public void onNativeShown(NativeInAd nativeInAd) {
            }

            @Override
            public void onNativeDismissed(NativeInAd nativeInAd) {
            }
        };
    }

    /**
     * Bound to the main thread like the other handlers. 0 is a failed download, 1 carries percent
     * in arg1, and 2 means the file is ready.
     */
    final Handler apkDownloadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtil2.log(className, "收到 “下载apk时发生异常” 的消息");
                    // Without a progress dialog (normal mode) a failure is silent, with no message
                    // shown.
                    if (progressDialog != null) {
                        showDialog(DIALOG_PROGRESS, null, false);
                        ToastUtil.showBriefToastText(getApplicationContext(), "APK文件下载失败，请稍候重试");
                    }
                    break;
                case 2:
                    // Request code 100 routes the installer's result to onActivityResult. In
                    // forced mode the dialog closes, its slot is released and the screen finishes.
                    startActivityIfNeeded(ApkDownloader.createInstallIntent(MainActivity.this, apkInstaller.apkFile), 100);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        showDialog(DIALOG_PROGRESS, null, false);
                        finish();
                    }
                    LogUtil2.log(className, "进度对话框 调起安装对话框");
                    break;
                case 1:
                    if (progressDialog != null) {
                        // arg1 is passed straight to the dialog as the progress value.
                        int process = msg.arg1;
                        progressDialog.setProgress(process);
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Ad unit id requested by loadNativeAd for the VIP tab image.
     */
    private final int AD_INDEX_1910 = 1910;

    // VIP按钮的原生广告
    private void loadNativeAd() {
        List<Integer> adUnitIdList = new ArrayList<>();
        adUnitIdList.add(AD_INDEX_1910);
        NativeInAd nativeInAd = new NativeInAd(this);
        nativeInAd.setUnitIdList(adUnitIdList);
        nativeInAd.setAdListener(createNativeListener());
        nativeInAd.loadAd();
    }

    /**
     * Runs at most once per calendar day, and only while neither the VPN nor the net-protection
     * flag is on, so the test measures the direct connection. The key name is handed to
     * SpeedTestTask; this class only reads its timestamp.
     */
    private void speedTestBeforeVpn() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil2.log(className, "VPN 开启前 测试开始 1");
                long prePingTestTime = VpnUtils.getLong(getApplicationContext(), "speed_type_before_vpn", 0);
                long nowTime = System.currentTimeMillis();
                boolean isSameDay = DateUtil.isSameDay(prePingTestTime, nowTime);
                if (isSameDay) {
                    LogUtil2.log(className, "VPN 开启前 测试开始 2");
                } else {
                    // 未开启VPN
                    if (!KfjsqApplication.netSafe && !KfjsqApplication.vpnConnected) {
                        LogUtil2.log(className, "VPN 开启前 测试开始 3");
                        SpeedTestTask task = new SpeedTestTask(getApplicationContext(), false, AppDataHelper.getAccelerationMode(getApplicationContext()), "speed_type_before_vpn");
                        task.startSpeedTest();
                    } else {
                        LogUtil2.log(className, "VPN 开启前 测试开始 2");
                    }
                }
            }
        });
    }


}
