/*
 * Runs the home tab of a VPN client: a Lottie button connects or disconnects, a bottom sheet lists
 * VIP and SVIP line groups, a top bar launches apps through the tunnel, and ads and discount
 * prompts sit around them. A tap passes through startConnectWithTitle, loginCheckHandler,
 * checkLoginAndConnect and connectVpnFlow, which picks a line directly or via VpnResultHandler. It
 * then goes to showInterstitialThenConnect, connectVpnAfterAd on a background thread, and
 * startV2rayConnect. Results return as broadcasts to VpnStateReceiver, which uses reconnectFlag to
 * chain a reconnect or guard mode. Static KfjsqApplication flags such as vpnConnecting and
 * vpnConnected carry state between these steps.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.BaseFragment;
import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.AppInfo;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GroupLine;
import cc.oasis.minor1.KfjsqEntity.Order;
import cc.oasis.minor1.KfjsqEntity.OrderList;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.SubscriptionInfo;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.AppListCache;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.CommonApp;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.KfjsqIntelligentModelMainActivity;
import cc.oasis.minor1.KfjsqUI.user.BindActivity;
import cc.oasis.minor1.KfjsqUI.user.BindEmailPhoneActivity;
import cc.oasis.minor1.KfjsqUI.user.BindPhoneActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.KfjsqUI.user.login.LoginManager;
import cc.oasis.minor1.KfjsqUI.user.login.RegisterActivity;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.adapter.AdviceLinesAdapter;
import cc.oasis.minor1.adapter.VpnLineAdp2;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.Constants;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.AppInfoUtils;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.SpeedTestTask;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.netTest.TestAty;
import cc.oasis.minor1.service.VpnNotifyService;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.CircleDrawable;
import cc.oasis.minor1.viewKfjsq.ScrollTextView;
import cc.oasis.minor1.viewKfjsq.StatusBarUtilKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;
import cc.oasis.minor1.viewKfjsq.SweetAlert.MainKfjsqTabDialog;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.airbnb.lottie.LottieAnimationView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.evtatix.ad.AdInError;
import com.evtatix.ad.banner.BannerAdInListener;
import com.evtatix.ad.banner.BannerInAdView;
import com.evtatix.ad.carousel.CarouselAdIn;
import com.evtatix.ad.carousel.CarouselAdInListener;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.nativead.NativeInAd;
import com.evtatix.ad.nativead.NativeInAdListener;
import com.evtatix.inesdk.AppConfig;
import com.evtatix.inesdk.dto.ConnectParam;
import com.evtatix.inesdk.util.V2rayUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Extra key that handleStartCmd reads from the hosting activity's intent. Only the value
     * "start_vpn" acts: it starts a connect and the extra is then removed, so a rebuilt view does
     * not connect a second time.
     */
    private static final String CMD_KEY = "cmd";
    /**
     * Placement id used both to create the interstitial in loadInterstitialAd and as the unit id
     * in the request, response and show events that InterstitialListener tracks.
     */
    private static final String TOPON_PLACEMENT_ID = "YOUR_TOPON_PLACEMENT_ID";
    // -------------------------------------------------------------------------------------------------------
    // 广告
    // -------------------------------------------------------------------------------------------------------
    private ImageView adSpaceImage;
    /**
     * Loaded with unit 2600 by loadBannerAd. The view becomes visible only in its listener's
     * onAdLoaded, and onShowBanner hides adSpaceImage, so the image stays in the slot until a
     * banner is actually shown.
     */
    private BannerInAdView bannerAd;// 中间位置
    /**
     * Looked up in initAds rather than initView. loadCarouselAd makes it visible and loads unit
     * 1500, and a click opens the tapped content through SpeedinRouter with that unit as the
     * label.
     */
    private CarouselAdIn carouselAd;// 轮播广告
    /**
     * Filled by the listener of the 4700 native feed ad. Whether it shows depends on hasScrollAd,
     * isSheetExpanded and isHidden, so it stays out of the way while the line sheet is open.
     */
    private ScrollTextView scrollAdText;// 顶部滚动文字广告
    // -------------------------------------------------------------------------------------------------------
    private RelativeLayout homeRoot;// 启动动画等主要内容
    // 网络状态以及线路信息的区域
    private LinearLayout netSafeLayout;// 网络安全标记的布局
    private ImageView netSafeIcon; // 网络安全标记图标
    private TextView netSafeDesc; // 网络安全标记说明文字
    /**
     * Its frame range reflects the state chosen by setVpnAnimState. Its clickable flag works as a
     * second guard beside vpnConnecting: it is turned off when a connect or disconnect starts and
     * turned back on by the result paths.
     */
    protected LottieAnimationView vpnAnimView;// 动画按钮
    // -------------------------------------------------------------------------------------------------------
    //  ################  线路相关代码   ---------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------
    private RecyclerView linesRecycler; // 列表信息
    /**
     * Kept as a field so the scroll listener can read the last visible position and
     * refreshLineList can scroll a selected group into view with scrollToPositionWithOffset.
     */
    private LinearLayoutManager linesLayoutManager;// 线路列表的布局
    /**
     * Shows either vipGroups or svipGroups, depending on its tab mode. It is created in
     * initLineList, so vpnListHandler and refreshLineList assume initLineList has already run;
     * onLineUpdateResult checks it for null first.
     */
    private VpnLineAdp2 vpnLineAdapter; // 线路列表适配器
    /**
     * Shown instead of linesRecycler when no lines are available; refreshLineList and
     * onLineUpdateResult(0, ...) switch between the two with the same four steps.
     */
    private View emptyView; // 网络状态的视图
    private ProgressBar loadingBar; // 加载条
    private TextView noLinesText; // 状态文字
    /**
     * Disabled while a retry is in progress and enabled again when the retry fails or the empty
     * view is shown anew, so repeated taps cannot queue several updateLines calls.
     */
    private LinearLayout retryButton; // 线路状态重试按钮
    /**
     * Created in initLineList before updateLines can run, because updateLines posts its result to
     * it from a background thread.
     */
    private LineUpdateHandler lineUpdateHandler;
    // 底部滑块
    private BottomSheetBehavior<View> bottomSheet; // 底部滑块
    /**
     * Fades out as the sheet opens and is clickable only while the sheet is fully collapsed
     * (slideOffset 0), so a tap on it while open does not toggle twice.
     */
    private RelativeLayout lineHeadLayout; // 滑块的头部
    private RelativeLayout linesLayout; // 滑块的线路信息部分
    /**
     * Hidden only for registered VIP users with a paid order. Otherwise refreshBottomBanner loads
     * it on each onResume.
     */
    private ImageView bottomBanner;
    /**
     * 22dp converted to pixels in initView. onSlide lifts enterIcon by iconOffset times
     * slideOffset: on a screen with density 3, 22dp is 66 px, so at half open (0.5) the icon rises
     * 33 px and is rotated 90 degrees.
     */
    private int iconOffset = 0; // 滑块图标上移的距离
    /**
     * Written by onSlide: false only when slideOffset is exactly 0, true for any other offset.
     * onResume and the native feed listener read it to decide whether the scroll ad text may show.
     */
    private boolean isSheetExpanded = false;
    /**
     * Set from the LineNameListener callback in refreshUseLine and written to the label by
     * usageHandler, so the TextView is changed on that handler's thread rather than on the
     * callback's thread.
     */
    private String useLineText;
    // 分别存储VIP与SVIP的分组
    private final List<GroupLine> vipGroups = new ArrayList<>();
    /**
     * Both lists are final and refilled in place by refreshLineList from VpnLineManager child
     * groups 2 and 3. Each refresh also resets every group's expanded flag before one group may be
     * expanded again.
     */
    private final List<GroupLine> svipGroups = new ArrayList<>();
    /**
     * Root view saved first in initView. Many methods look up views by id through it, so they must
     * not run before initView has set it.
     */
    private View rootView3;// 当前界面布局
    /**
     * Progress indicator shown by updateLines(3). LineUpdateHandler cancels it for each result
     * code it handles.
     */
    private AppMessageKfjsq appMessage;
    /**
     * Cleared before the background task starts, so checkNewUserOrders asks the server once per
     * fragment instance, even if that request fails.
     */
    private boolean firstLoad = true;
    /**
     * Set by the native feed listener when the ad has a non-blank description. onSlide and
     * onResume show or hide scrollAdText only while it is true.
     */
    private boolean hasScrollAd = false; // 是否显示消息滚动广告
    /**
     * Cleared only after a successful location-0 request in updateLines, so initLineList fetches
     * lines again each time its view is built until one request succeeds.
     */
    private boolean needsRefresh = true;
    /**
     * Registered with VpnLineManager under the tag "fragmentA". Codes 0 and 2 both redraw the
     * whole adapter, other codes are ignored, and nothing is redrawn while the fragment is hidden.
     */
    private final Handler vpnListHandler = new Handler(new Handler.Callback() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public boolean handleMessage(Message msg) {
            if (!isHidden()) {
                if (msg.what == 0) {
                    vpnLineAdapter.notifyDataSetChanged();
                } else if (msg.what == 2) {
                    vpnLineAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    });
    /**
     * Its click listener only tracks the tap, so while visible it swallows touches. It is shown
     * during shortcut launches and hidden when the rotate animation ends or when toggleShortcuts
     * runs.
     */
    private View pingBlockLayer; // 启动应用时的遮挡层，挡住所有的控件
    // -------------------------------------------------------------------------------------------------------
    //  ################  快捷启动的布局  ----------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------
    private LinearLayout shortcutsLayout;  // 常用应用的布局，顶部
    /**
     * Shown when the accelerate-app list is empty; tapping it opens the app picker through
     * shortcutLauncher, the same as the shortcut entry.
     */
    private LinearLayout shortcutsNullLayout;//  暂无常用应用
    private LinearLayout shortcutsShowLayout;//  常用APP布局
    private LinearLayout appLogoList;// 选择应用图标后 展示的列表
    /**
     * The AppListCache singleton. Its accelerate-app list sets the order of the shortcut icons; a
     * tapped app is removed and added again at index 0, so it moves to the front.
     */
    private AppListCache appModeManager; // 常用应用缓存

    /**
     * Static, and reassigned each time initVpnAnimation runs. Callbacks read the field at the
     * moment they post, so a result that arrives after a new view was built goes to the newest
     * fragment's handler.
     */
    private static VpnResultHandler vpnHandler;
    // -------------------------------------------------------------------------------------------------------
    private int vpnAnimState = 4; //1=点击后准备开始连接 2 = 连接中  3 = 断开连接中  4 = 未连接
    /**
     * Analytics fields for a disconnect, filled by stopVpn or reconnectVpn and sent as
     * EndConnectVPN when the key-41 broadcast arrives.
     */
    protected Map<String, Object> vpnStartParams = new HashMap<>();
    /**
     * Each disconnect broadcast reads this value and then sets it back to 0.
     */
    protected int reconnectFlag = 0; // 0 不需要重启VPN, 1 重新启动VPN, 2 启动安全守护
    /**
     * Cleared and rebuilt by reportVpnStart when a connect begins. Whichever result path ends the
     * attempt adds status, code and msg and closes the StartConnectVPN timer with this map.
     */
    protected Map<String, Object> startParams = new HashMap<>();
    /**
     * Passed to refreshUserIdentity. Any message it receives continues the connect in
     * checkLoginAndConnect, whatever its what code.
     */
    private final Handler loginCheckHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            checkLoginAndConnect();
            return false;
        }
    });

    /**
     * A static handler holding only a WeakReference, so queued results do not keep a destroyed
     * fragment alive. If the fragment is gone, it still clears vpnConnecting so the next instance's
     * button is not blocked.
     */
    private static class VpnResultHandler extends Handler {
        /**
         * Posted by the auto-selection listener in connectVpnFlow. arg1 carries the selection
         * state (1 for a usable result) and arg2 the connect location.
         */
        public static final int MSG_AUTO_LINE = 999;
        /**
         * Posted in single-line mode. The handler ignores arg1 here and reads the stored selected
         * line instead of the listener's list.
         */
        public static final int MSG_LINE_PICK = 333;
        private final String logTag = VpnResultHandler.class.getSimpleName();
        /**
         * A WeakReference, so a queued message does not keep a destroyed fragment in memory.
         */
        WeakReference<TabHomeFragment> fragmentRef;

        public VpnResultHandler(TabHomeFragment aty) {
            this.fragmentRef = new WeakReference<>(aty);
        }

        /**
         * Every branch that ends an attempt makes the button clickable and clears vpnConnecting;
         * the two branches that go on to connect leave both as they are until a broadcast arrives.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TabHomeFragment theAty = fragmentRef.get();
            LogUtil2.log(logTag, "what:" + msg.what + ",arg1:" + msg.arg1);
            if (theAty == null || theAty.getActivity() == null) {
                LogUtil2.log(logTag, "theAty == null || theAty.getActivity() == null  222");
                KfjsqApplication.vpnConnecting = false;
                return;
            }
            // A finishing activity returns here without touching vpnConnecting, unlike the null
            // case above, so the flag keeps its value.
            if (theAty.getActivity().isFinishing()) {
                LogUtil2.log(logTag, "页面不在接受回调");
                return;
            }
            LogUtil2.log(logTag, "----------1-----------------,arg1:" + msg.arg1);
            // Releases the button and the flag but leaves the animation in whatever state it has.
            if (msg.what == VpnConnector.MSG_NO_SERVER_LINE) {
                LogUtil2.log(logTag, "------------2---------------,arg1:" + msg.arg1);
                theAty.vpnAnimView.setClickable(true);
                KfjsqApplication.vpnConnecting = false;

            } else if (msg.what == MSG_LINE_PICK) {
                // A missing selected line ends the attempt: the button stops at frame 0 (state 4)
                // and a start-failure toast is shown.
                VpnLine vpnLine = VpnLineManager.getSelectedLine(theAty.getContext());
                if (vpnLine == null) {
                    KfjsqApplication.vpnConnecting = false;
                    theAty.vpnAnimView.setClickable(true);
                    theAty.setVpnAnimState(1536, 4);
                    ToastUtil.showShortToastRes(theAty.getContext(), R.string.vpn_start_fail);
                } else {
                    // arg2 carries the location from connectVpnFlow through to startV2rayConnect.
                    theAty.showInterstitialThenConnect(vpnLine, AppDataHelper.getAccelerationMode(theAty.getContext()),
                            VpnLineManager.getSelectMode(theAty.getContext()), msg.arg2);
                }
            } else if (msg.what == MSG_AUTO_LINE) {
                LogUtil2.log(logTag, "自动选择线路 " + 1);
                // autoSelectedLine was set on the listener's thread from the first entry of the
                // returned list just before this message was posted.
                if (msg.arg1 == 1) {
                    LogUtil2.log(logTag, "自动选择线路 " + 2);
                    if (theAty.autoSelectedLine == null) {
                        LogUtil2.log(logTag, "自动选择线路 " + 5);
                        KfjsqApplication.vpnConnecting = false;
                        theAty.setVpnAnimState(1917, 4);
                        ToastUtil.showShortToastRes(theAty.getContext(), R.string.vpn_start_fail);
                        theAty.vpnAnimView.setClickable(true);
                    } else {
                        LogUtil2.log(logTag, "自动选择线路 " + 4);
                        int vpnMode = AppDataHelper.getAccelerationMode(theAty.getContext());
                        int linePickMode = VpnLineManager.getSelectMode(theAty.getContext());
                        // The chosen line is saved as the selected line before connecting, so
                        // later reads in stopVpn, reconnectVpn and the case-33 broadcast report
                        // this line.
                        VpnLineManager.setSelectedLine(theAty.getContext(), theAty.autoSelectedLine);
                        theAty.showInterstitialThenConnect(theAty.autoSelectedLine, vpnMode, linePickMode, msg.arg2);
                    }
                } else {
                    LogUtil2.log(logTag, "自动选择线路 " + 3);
                    KfjsqApplication.vpnConnecting = false;
                    theAty.vpnAnimView.setClickable(true);
                    // The release happens before the switch, so each code below only chooses the
                    // animation and the message. Codes not listed, other than 1, get no message at
                    // all.
                    switch (msg.arg1) {
                        // Case -3 has no break, so it falls into -1: the toast is followed by the
                        // notice dialog, and the animation is set to state 4 twice.
                        case -3:
                            theAty.setVpnAnimState(1822, 4);
                            ToastUtil.showShortToastRes(theAty.getContext(), R.string.please_first_lines_zero);
                            // 继续提示没有线路
                        case -1:
                            theAty.setVpnAnimState(1825, 4);
                            theAty.showNoticeDialog(theAty.getResources().getString(R.string.auto_select_no_Line_notice), theAty.getResources().getString(R.string.confirm));
                            break;
                        // Asks the host through callback.onTabSwitch(0, -1, false); what the host
                        // does with those values is up to the host.
                        case -2:
                            theAty.setVpnAnimState(1536, 4);
                            if (theAty.callback != null) {
                                theAty.callback.onTabSwitch(0, -1, false);
                            }
                            break;
                        case 0:
                            theAty.setVpnAnimState(1818, 4);
                            ToastUtil.showShortToastRes(theAty.getContext(), R.string.vpn_start_fail);
                            break;
                    }
                }
            } else if (msg.what == 261) {
                theAty.vpnAnimView.setClickable(true);
                KfjsqApplication.vpnConnecting = false;
                ToastUtil.showShortToastRes(theAty.getContext(), R.string.connect_rule_empty);
                theAty.setVpnStateUi(4);
                theAty.startParams.put("status", 0);
                theAty.startParams.put("code", 0);
                theAty.startParams.put("msg", "获取规则文件失败");
                theAty.startParams.put("is_auto", VpnLineManager.isAutoMode(theAty.getContext()));
                AnalyticsTracker.trackTimerEnd(theAty.getContext(), "StartConnectVPN", theAty.startParams);
            } else if (msg.what == 262) {
                theAty.vpnAnimView.setClickable(true);
                KfjsqApplication.vpnConnecting = false;
                theAty.setVpnStateUi(4);
            } else if (msg.what == VpnMessageCodes.MSG_AUTH_FAILED) {
                theAty.vpnAnimView.setClickable(true);
                KfjsqApplication.vpnConnecting = false;
                theAty.setVpnStateUi(4);
                VpnConnector.showConnectError(theAty.getActivity(), 4000);
                theAty.startParams.put("status", 0);
                theAty.startParams.put("code", 4000);
                theAty.startParams.put("msg", "没有获得鉴权信息");
                theAty.startParams.put("is_auto", VpnLineManager.isAutoMode(theAty.getContext()));
                AnalyticsTracker.trackTimerEnd(theAty.getContext(), "StartConnectVPN", theAty.startParams);
            }
        }
    }

    /**
     * Static, so it is shared by every instance. onClick ignores a shortcut tap within 500 ms of
     * the last accepted one: taps at 1000 ms and 1300 ms accept only the first, and a tap at 1600
     * ms is accepted again.
     */
    private static long lastClickTime;

    /**
     * All four result launchers are registered here because AndroidX requires
     * registerForActivityResult to be called before the fragment is started.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vipLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult o) {
                        LogUtil2.log(tag, "=============== 从独立VIP页面回来 ===============");
                        // State 1 without a ping refreshes the selected-line label and the line
                        // list. The third argument is used only in ping log text, so it has no
                        // effect here.
                        onLineUpdateResult(1, false, 1);
                    }
                });
        appModeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult o) {
                        LogUtil2.log(tag, "=============== 从应用模式页面回来 ===============");
                        // After the mode page, the mode icon, line label and shortcut bar are
                        // brought up to date before any reconnect, whatever the result code.
                        showModeIcon();
                        refreshUseLine();
                        refreshShortcutsVisibility();
                        if (o.getResultCode() == Activity.RESULT_OK && o.getData() != null) {
                            if (o.getData().getBooleanExtra("isReconnect", false)) {
                                // The button stays disabled until the reconnect's broadcast result
                                // re-enables it.
                                vpnAnimView.setClickable(false);
                                reconnectVpn(249);
                            }
                        }
                    }
                });
        speedTestLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult o) {
                        // Only RESULT_OK connects. Any other result still refreshes the mode icon
                        // and the line label below.
                        if (o.getResultCode() == Activity.RESULT_OK) {
                            LogUtil2.log(tag, "测速后连接vpn");
                            setSheetExpanded(false);
                            // After a speed test, vpnConnected decides between restarting the running
                            // VPN and starting a new connect.
                            if (KfjsqApplication.vpnConnected) {
                                reconnectVpn(261);
                            } else {
                                startConnectWithTitle("线路测速页");
                            }
                        }
                        showModeIcon();
                        refreshUseLine();
                    }
                });
        shortcutLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult o) {
                        // isAdd tells addShortcut whether the app was newly added, which needs a
                        // reconnect. A null appInfo is ignored inside addShortcut.
                        if (o.getResultCode() == Activity.RESULT_OK && o.getData() != null) {
                            boolean isOpen = o.getData().getBooleanExtra("isAdd", false);
                            AppInfo appInfo = (AppInfo) o.getData().getSerializableExtra("appInfo");
                            addShortcut(appInfo, isOpen);
                        }
                    }
                });
    }

    /**
     * Pairs with the registration in initVpnAnimation, which runs again each time a new view is
     * built.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (vpnReceiver != null && getContext() != null) {
            getContext().unregisterReceiver(vpnReceiver);
        }
    }

    /**
     * An inner class: unqualified calls such as setVpnFlagState, refreshNetSafeFlag and getContext
     * use the enclosing fragment, while fragment.* calls use the referenced one. initVpnAnimation
     * passes this, so both are the same instance.
     */
    private class VpnStateReceiver extends BroadcastReceiver {
        SoftReference<TabHomeFragment> fragmentRef;

        public VpnStateReceiver(TabHomeFragment v) {
            fragmentRef = new SoftReference<>(v);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TabHomeFragment fragment = fragmentRef.get();
            // Missing extras read as key 0, code 0 and a null message. Key 0 falls through to
            // default and does nothing.
            int key = intent.getIntExtra("key", 0);
            int code = intent.getIntExtra("code", 0);
            String msg = intent.getStringExtra("message");
            LogUtil2.log(tag, "ReceiveMessageHandler key:" + key);
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                LogUtil2.log(tag, "页面不在接受回调");
                return;
            }
            switch (key) {
                case 1:
                    // Key 1 only syncs the button with vpnConnected. Key 2 forces the disconnected
                    // state.
                    if (KfjsqApplication.vpnConnected) {
                        setVpnFlagState(2);
                    } else {
                        setVpnFlagState(4);
                    }
                    break;
                case 2:
                    KfjsqApplication.vpnConnected = false;
                    setVpnFlagState(4);
                    break;
                // Connect succeeded. The button and vpnConnecting are released first, so every branch
                // below leaves the button usable.
                case 31:
                    fragment.vpnAnimView.setClickable(true);
                    KfjsqApplication.vpnConnecting = false;
                    // 启动VPN成功
                    LogUtil2.log(tag, "启动vpn成功");
                    // connectStartMode is the location stored by connectVpnFlow. When it equals 2, a
                    // success is recorded as vpnConnected false and user_use_net_status false, and
                    // none of the connected UI, ads, speed test or analytics below run.
                    if (KfjsqApplication.connectStartMode == 2) {
                        LogUtil2.log(tag, "启动vpn成功  2");
                        KfjsqApplication.vpnConnected = false;
                        // The flag is stored false here, even though the connect itself succeeded.
                        VpnUtils.putBoolean(fragment.getContext(), "user_use_net_status", false);
                        refreshNetSafeFlag();
                    } else {
                        LogUtil2.log(tag, "启动vpn成功  1");
                        KfjsqApplication.vpnConnected = true;
                        VpnUtils.putBoolean(fragment.getContext(), "user_use_net_status", true);
                        // State 2 plays frames 71 to 100 and then loops 101 to 145 through
                        // onAnimationRepeat. It also refreshes the network-safety flag.
                        fragment.setVpnStateUi(2);
                        fragment.updateVpnUsageDays();
                        final int vpnMode = AppDataHelper.getAccelerationMode(fragment.getContext());// 获取当前的VPN类型 智能、全局、游戏模式
                        // A speed test runs when the time stored under "speed_type_after_vpn" is
                        // not the same day as now. The same key is handed to SpeedTestTask.
                        long spTime = VpnUtils.getLong(fragment.getContext(), "speed_type_after_vpn", 0);
                        long currentTime = System.currentTimeMillis();
                        if (!DateUtil.isSameDay(spTime, currentTime)) {
                            LogUtil2.log(tag, "VPN 开启后 测试开始 ");
                            new SpeedTestTask(fragment.getContext(), true, vpnMode, "speed_type_after_vpn").startSpeedTest();
                        }
                        // For non-VIP users with ads enabled, the VIP guide may show, and then
                        // showInterstitialAd asks the host to show an ad through
                        // callback.onTabPage.
                        if (KfjsqApplication.isAdEnabled() && !UserSession.getInstance().isVip(fragment.getContext())) {
                            if (VpnUtils.shouldShowVipGuide(fragment.getContext())) {
                                fragment.showVipDialog(fragment.getActivity());
                            }
                            fragment.showInterstitialAd();
                        }
                        // Opening the shortcut bar pushes the home content down by 70dp; game mode
                        // (acceleration mode 2) keeps the bar closed.
                        if (vpnMode != 2) {  // 游戏模式下不展示快捷启动
                            fragment.toggleShortcuts(true, 1771);
                        }
                        // connectStartedByService suppresses exactly one StartConnectVPN report and is then
                        // cleared. The next success or failure is reported again.
                        if (KfjsqApplication.connectStartedByService) {
                            KfjsqApplication.connectStartedByService = false;
                        } else {
                            fragment.startParams.put("status", 1);
                            fragment.startParams.put("msg", msg);
                            fragment.startParams.put("is_auto", VpnLineManager.isAutoMode(fragment.getContext()));
                            AnalyticsTracker.trackTimerEnd(fragment.getContext(), "StartConnectVPN", fragment.startParams);
                        }
                    }
                    break;
                // A failed connect. The button is released first. Analytics are then skipped once
                // if the service started the connect, and UI handling follows.
                case 32:
                    fragment.vpnAnimView.setClickable(true);
                    KfjsqApplication.vpnConnecting = false;
                    if (KfjsqApplication.connectStartedByService) {
                        KfjsqApplication.connectStartedByService = false;
                    } else {
                        fragment.startParams.put("status", 0);
                        fragment.startParams.put("code", code);
                        fragment.startParams.put("msg", msg);
                        fragment.startParams.put("is_auto", VpnLineManager.isAutoMode(fragment.getContext()));
                        AnalyticsTracker.trackTimerEnd(fragment.getContext(), "StartConnectVPN", fragment.startParams);
                    }
                    // 3053 is treated as connected, 3006 opens the account dialog and leaves
                    // vpnConnected unchanged, and any other code marks the attempt failed (UI state
                    // 5) and shows the error.
                    if (code == 3053) {
                        KfjsqApplication.vpnConnected = true;
                        fragment.setVpnStateUi(2);
                    } else if (code == 3006) {
                        fragment.setVpnStateUi(5);
                        fragment.showAuthErrorDialog();
                    } else {
                        KfjsqApplication.vpnConnected = false;
                        fragment.setVpnStateUi(5);
                        VpnConnector.showConnectError(fragment.getActivity(), code);
                    }
                    break;
                // Only codes 3031 and 3034 act. The stored authority is cleared and a refresh is
                // requested asynchronously before EndConnectVPN is logged and the error shown.
                // Unlike keys 31 and 32, this branch does not re-enable the button.
                case 33:
                    if (code != 3031 && code != 3034) {
                        break;
                    }
                    // getContext here is the enclosing fragment's context, which is the same
                    // instance as fragment.
                    VpnUtils.putString(getContext(), "vpn_authority_info", "");
                    new ServerApi().refreshAuthorityAsync(getContext(), 2);
                    Map<String, Object> params = new HashMap<>();
                    params.put("status", 0);
                    params.put("code", code);
                    params.put("msg", msg);
                    params.put("smart_mode", AppDataHelper.getAccelerationMode(fragment.getContext()));
                    params.put("operator", DeviceInfo.getOperator(fragment.getContext()));
                    params.put("mcc", DeviceInfo.getMcc(fragment.getContext()));
                    params.put("mnc", DeviceInfo.getMnc(fragment.getContext()));
                    params.put("network_guard", KfjsqApplication.netSafe ? 1 : 0);
                    VpnLine vpnLine = VpnLineManager.getSelectedLine(fragment.getContext());
                    if (vpnLine != null) {
                        params.put("line_name", AnalyticsTracker.getChineseLineName(vpnLine.getLineName()));
                        params.put("line", vpnLine.getHost());
                        params.put("port", vpnLine.getPort());
                    }
                    fragment.logEvent("EndConnectVPN", params);
                    VpnConnector.showConnectError(fragment.getActivity(), code);
                    break;
                // Disconnect finished. It is marked disconnected and persisted, the button plays
                // the 146 to 170 segment, and the end event is sent with the fields collected by
                // stopVpn or reconnectVpn.
                case 41:
                    LogUtil2.log(tag, "断开vpn成功");
                    KfjsqApplication.vpnConnected = false;
                    VpnUtils.putBoolean(fragment.getContext(), "user_use_net_status", false);
                    fragment.setVpnStateUi(4);
                    // 1 结束VPN 成功
                    fragment.vpnStartParams.put("status", 1);
                    fragment.vpnStartParams.put("msg", msg);
                    fragment.vpnStartParams.put("code", code);
                    fragment.logEvent("EndConnectVPN", fragment.vpnStartParams);
                    // Shows a cached close-VPN ad only on some streak days; see
                    // showSwitchAdIfNeeded.
                    fragment.showSwitchAdIfNeeded();
                    if (AppDataHelper.getAccelerationMode(fragment.getContext()) != 2) {
                        fragment.toggleShortcuts(false, 1810);
                    }
                    // reconnectFlag decides what a disconnect leads to. 1 (set by reconnectVpn)
                    // connects again, 2 (set by stopVpn while netSafe is on) starts guard mode,
                    // and 0 re-enables the button. In the first two cases the button stays
                    // disabled until the next connect result.
                    if (fragment.reconnectFlag == 1) {
                        fragment.connectVpnFlow(1);
                    } else if (fragment.reconnectFlag == 2) {
                        fragment.connectVpnFlow(2);
                    } else {
                        fragment.vpnAnimView.setClickable(true);
                    }
                    // Reset after use, so a later disconnect started elsewhere does not reconnect.
                    fragment.reconnectFlag = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Written on a background thread by checkNewUserOrders and read on the main thread by
     * refreshBottomBanner. Until the check finishes it is false, so the bottom banner is shown.
     */
    private boolean hasPaidOrder = false; // 是否有支付的订单

    /**
     * On a background thread it refreshes bound accounts and fetches page 1 of orders (20 per
     * page). Any order with status 2 or 3 sends the user to the old-user subscription checks; no
     * such order, or no orders at all, sends them to the new-user discount checks. A failed fetch
     * does nothing.
     */
    private void checkNewUserOrders() {
        if (firstLoad) {
            firstLoad = false;
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil2.log(tag, "新用户 检查是否存在订单 ");
                    // 没有登录时不检查
                    long userId = UserSession.getInstance().getUserId(getContext());
                    // A user id of 0 or less means not logged in, so there are no orders to check.
                    if (userId <= 0L) {
                        return;
                    }
                    ServerApi serverApi = new ServerApi();
                    serverApi.refreshBoundList(getContext());
                    ServerData<OrderList> serverData = serverApi.getOrderList(getContext(), 1, 20);
                    if (serverData != null && serverData.getFields() != null) {
                        List<Order> orderList = serverData.getFields().getOrders();
                        if (orderList != null && orderList.size() > 0) {
                            // 已经存在订单了
                            hasPaidOrder = false;
                            // The loop stops at the first order with status 2 or 3; hasPaidOrder
                            // is reset to false first, so a later run cannot carry over an old
                            // true.
                            for (Order order : orderList) {
                                // 判断是否已经存在完成的订单
                                if (order.getOrderStatus() == 2 || order.getOrderStatus() == 3) {
                                    hasPaidOrder = true;
                                    break;
                                }
                            }
                            if (hasPaidOrder) {
                                LogUtil2.log(tag, "新用户 检查是否存在订单 2");
                                // 是老用户 看看订阅情况
                                checkOldUserSubscription();
                            } else {
                                LogUtil2.log(tag, "新用户 检查是否存在订单 3");
                                // 还没有支付订单，判断时间
                                checkNewUserDiscount();
                            }
                        } else {
                            // 是全新用户
                            LogUtil2.log(tag, "新用户 检查是否存在订单 4");
                            checkNewUserDiscount();
                        }
                    } else {
                        // 获取订单数据失败了
                        LogUtil2.log(tag, "新用户 检查是否存在订单 5");
                    }
                }
            });
        }
    }

    /**
     * Works from the cached subscription JSON only; with nothing cached, or JSON that fails to
     * parse, nothing happens. NON_SUBSCRIBED goes to the renewal windows. EFFECTIVE or
     * AGREEMENT_SIGN does nothing. Any other status compares the subscription expiry with the
     * stored VIP end time.
     */
    private void checkOldUserSubscription() {
        String subscriptionJson = VpnUtils.getString(getContext(), "subscription_info", "");
        if (!TextUtils.isEmpty(subscriptionJson)) {
            // 已经存在订阅缓存了，直接判断就好了。
            SubscriptionInfo subscriptionInfo = JsonUtil.fromJson(subscriptionJson, SubscriptionInfo.class);
            if (subscriptionInfo != null) {
                long userId = UserSession.getInstance().getUserId(getContext());
                // The end time is stored under a key prefixed with the user id; a missing value
                // reads as 0, which counts as long expired below.
                long endTime = VpnUtils.getLong(getContext(), userId + "user_vip_end_time_l", 0);
                long currentTimeMill = System.currentTimeMillis();
                if ("NON_SUBSCRIBED".equals(subscriptionInfo.getStatus())) {
                    // 这是未订阅的数据
                    checkOldUserRenewal(currentTimeMill, endTime);
                } else if (!"EFFECTIVE".equals(subscriptionInfo.getStatus())
                        && !"AGREEMENT_SIGN".equals(subscriptionInfo.getStatus())) {
                    LogUtil2.log(tag, "老用户 订阅过，但不处于订阅期内 1");
                    // When expiry and end time match, the offer shows once the end time has passed
                    // and now is past the next allowed time in "sha_bu_la_ji_3". If they do not
                    // match, the renewal windows decide instead.
                    if (subscriptionInfo.getExpireTime() == endTime) {
                        // 已经超过VIP时间了就需要弹窗
                        long spKey = VpnUtils.getLong(getContext(), "sha_bu_la_ji_3" + userId, 0);
                        if (currentTimeMill >= endTime && currentTimeMill >= spKey) {
                            // 1296000000 ms is 15 days, so the offer repeats at most every 15
                            // days: shown on day 100, it may show again from day 115.
                            VpnUtils.putLong(getContext(), "sha_bu_la_ji_3" + userId, currentTimeMill + 1296000000L);
                            fetchDiscountGoods("Olduserpurchase");
                        }
                    } else {
                        LogUtil2.log(tag, "老用户 订阅过，但不处于订阅期内 2");
                        checkOldUserRenewal(currentTimeMill, endTime);
                    }
                }
            }
        }
    }

    /**
     * Runs on the caller's thread, which is the background task of checkNewUserOrders. Only users
     * flagged as new and not VIP qualify, and the show counter key is not user-keyed, so the offer
     * shows at most twice per device.
     */
    private void checkNewUserDiscount() {
        long userId = UserSession.getInstance().getUserId(getContext());
        boolean isNewUser = VpnUtils.getBoolean(getContext(), userId + "is_new_user", false);
        if (isNewUser) {
            LogUtil2.log(tag, "新用户 检查是否存在订单 6");
            boolean isBuy = UserSession.getInstance().isVip(getContext());
            if (!isBuy) {
                // count 0 means never shown, 1 means shown once, and 2 or more stops all further
                // offers.
                int count = VpnUtils.getInt(getContext(), "is_new_user_discount_count", 0);
                LogUtil2.log(tag, "新用户 检查是否存在订单 7 count=" + count);
                if (count >= 2) {
                    return;
                }
                if (count == 0) {
                    long validityTime = VpnUtils.getLong(getContext(), userId + "user_vip_end_time_l", 0);
                    long currentTimeMill = System.currentTimeMillis();
                    // 432000000 ms is 5 days. With a stored end time on day 10, the first offer
                    // can appear from day 15; a missing end time (0) lets it appear at once.
                    if (currentTimeMill > (validityTime + 432000000L)) {
                        LogUtil2.log(tag, "新用户第一次弹窗");
                        VpnUtils.putLong(getContext(), "is_new_user_discount_show_time", System.currentTimeMillis());
                        // The pre-increment stores 1 here and 2 in the second branch, which is
                        // what the count >= 2 check above relies on.
                        VpnUtils.putInt(getContext(), "is_new_user_discount_count", ++count);
                        // 获取商品 跳转到新用户 折扣
                        fetchDiscountGoods("Newuserpurchase");
                    }

                } else if (count == 1) {
                    long lastShowTime = VpnUtils.getLong(getContext(), "is_new_user_discount_show_time", 0);
                    long currentTimeMill = System.currentTimeMillis();
                    // 172800000 ms is 2 days after the first show: shown on day 16, the second
                    // offer can appear from day 18. The show time is not updated again, since no
                    // third offer follows.
                    if (currentTimeMill > (lastShowTime + 172800000L)) {
                        LogUtil2.log(tag, "新用户第二次弹窗");
                        VpnUtils.putInt(getContext(), "is_new_user_discount_count", ++count);
                        // 获取商品 跳转到新用户 折扣
                        fetchDiscountGoods("Newuserpurchase");
                    }
                }
            }
        }
    }

    /**
     * Three windows around endTime. From 7 days (604800000 ms) to 1 day (86400000 ms) before it,
     * the offer shows once. In the last day it shows once more. After expiry it repeats every 15
     * days. Example with endTime on day 30: day 24 hits the first window, day 29.5 the second, day
     * 31 the third, and day 20 none.
     */
    private void checkOldUserRenewal(long currentTimeMill, long endTime) {
        long userId = UserSession.getInstance().getUserId(getContext());
        // The two once-only flags default to true and are set false after showing; nothing here
        // sets them back, so each window fires once per user.
        if (currentTimeMill > (endTime - 604800000L)
                && currentTimeMill < (endTime - 86400000L)) {
            LogUtil2.log(tag, "老用户 订阅过，但不处于订阅期内 3");
            boolean flag = VpnUtils.getBoolean(getContext(), "sha_bu_la_ji" + userId, true);
            if (flag) {
                VpnUtils.putBoolean(getContext(), "sha_bu_la_ji" + userId, false);
                fetchDiscountGoods("Olduserpurchase");
            }
        } else if (currentTimeMill >= (endTime - 86400000L)
                && currentTimeMill < endTime) {
            LogUtil2.log(tag, "老用户 订阅过，但不处于订阅期内 4");
            boolean flag = VpnUtils.getBoolean(getContext(), "sha_bu_la_ji_2" + userId, true);
            if (flag) {
                VpnUtils.putBoolean(getContext(), "sha_bu_la_ji_2" + userId, false);
                fetchDiscountGoods("Olduserpurchase");
            }
        } else if (currentTimeMill >= endTime) {
            LogUtil2.log(tag, "老用户 订阅过，但不处于订阅期内 5");
            // 用户到期了
            long spKey = VpnUtils.getLong(getContext(), "sha_bu_la_ji_3" + userId, 0);
            if (currentTimeMill >= spKey) {
                VpnUtils.putLong(getContext(), "sha_bu_la_ji_3" + userId, currentTimeMill + 1296000000L);
                fetchDiscountGoods("Olduserpurchase");
            }
        }
        LogUtil2.log(tag, "老用户 订阅过，但不处于订阅期内 6");
    }

    // 获取折扣商品，成功后展示限时折扣
    private void fetchDiscountGoods(String goodsCategory) {
        // Called from a background thread and starts its own background task, so the server
        // request never runs on the main thread.
        LogUtil2.log(tag, goodsCategory + " 用户 获取商品 8");
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty list shows nothing; only a non-empty result is stored and shown.
                ArrayList<Goods> goodsList = new ServerApi().getDiscountGoods(getContext(), goodsCategory);
                if (goodsList != null && goodsList.size() > 0) {
                    LogUtil2.log(tag, goodsCategory + " 用户 获取商品 9");
                    String goodsJson = JsonUtil.toJson(goodsList);
                    // The category is saved separately from the goods, which are saved under a key
                    // suffixed with the category, so the purchase page can find the list for the
                    // category it is given.
                    VpnUtils.putString(getContext(), "discount_goods_category", goodsCategory);
                    VpnUtils.putString(getContext(), "discount_goods_list" + goodsCategory, goodsJson);
                    long userId = UserSession.getInstance().getUserId(getContext());
                    // 300000 ms is 5 minutes. startDiscountCountdown counts down to this stored
                    // time, so the entry disappears about five minutes after the goods arrive.
                    VpnUtils.putLong(getContext(), userId + "discount_goods_validity",
                            System.currentTimeMillis() + 300000L);
                    // goodsHandler runs on the main looper, so the views are touched only on the
                    // main thread.
                    Message msg = goodsHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = goodsCategory;
                    goodsHandler.sendMessage(msg);
                } else {
                    LogUtil2.log(tag, goodsCategory + " 用户 获取商品 10");
                }
            }
        });
    }

    /**
     * Shows the discount entry with a scale animation, wires it to open LimitedTimeBuyActivity,
     * and starts the countdown. It then also opens the purchase page once at once. The location
     * argument is only logged.
     */
    private void showLimitedTimeDiscount(String goodsCategory, int location) {
        LogUtil2.log(tag, "showLimitedTimeDiscount location=" + location);
        RelativeLayout discountEnter = (RelativeLayout) rootView3.findViewById(R.id.id_limited_discount_enter);
        RelativeLayout discountLayout = (RelativeLayout) rootView3.findViewById(R.id.home_limited_time_discount);
        discountLayout.setVisibility(View.VISIBLE);
        // The entry view is found fresh each time; calling this before initView sets rootView3
        // throws a NullPointerException, which goodsHandler catches.
        discountEnter.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale_big));
        discountLayout.setOnClickListener(new View.OnClickListener() {
            @TutorDataInstrumented
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LimitedTimeBuyActivity.class);
                intent.putExtra(LimitedTimeBuyActivity.CATEGORY_EXTRA, goodsCategory);
                startActivity(intent);
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        startDiscountCountdown((TextView) discountLayout.findViewById(R.id.id_count_down_time_view));
        Intent intent = new Intent(getContext(), LimitedTimeBuyActivity.class);
        intent.putExtra(LimitedTimeBuyActivity.CATEGORY_EXTRA, goodsCategory);
        startActivity(intent);
    }

    public static TabHomeFragment newInstance() {
        return new TabHomeFragment();
    }

    /**
     * vpnConnected decides whether the advice area shows, and VIP decides whether it shows with or
     * without the talk bubble.
     */
    private void refreshVpnNetState() {
        // 刷新vpn的状态
        if (KfjsqApplication.vpnConnected) {
            LogUtil2.log(tag, "=============fzl======1========");
            if (UserSession.getInstance().isVip(getContext())) {
                LogUtil2.log(tag, "=============fzl=====2=========");
                showAdviceLines(false, false);
            } else {
                LogUtil2.log(tag, "=============fzl========3======");
                showAdviceLines(false, true);
            }
        } else {
            LogUtil2.log(tag, "=============fzl====0==========");
            showAdviceLines(true, false);
        }
    }

    /**
     * Public and static, and holds the fragment weakly. Codes map to onLineUpdateResult: 2
     * refreshes and pings, 1 refreshes without a ping, 0 shows the failure view. Other codes are
     * dropped, and so are messages that arrive after the fragment is detached.
     */
    public static class LineUpdateHandler extends Handler {
        WeakReference<TabHomeFragment> fragmentRef;

        LineUpdateHandler(TabHomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TabHomeFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                LogUtil2.log("#####", "收到请求线路结束的handler,what" + msg.what);
                // For 2 and 0 the result is applied before the progress is cancelled; for 1 the
                // order is reversed. Both steps run either way.
                if (msg.what == 2) {
                    fragment.onLineUpdateResult(1, true, 3);
                    fragment.appMessage.cancelProgress();
                } else if (msg.what == 1) {
                    fragment.appMessage.cancelProgress();
                    fragment.onLineUpdateResult(1, false, 4);
                } else if (msg.what == 0) {
                    fragment.onLineUpdateResult(0, false, 5);
                    fragment.appMessage.cancelProgress();
                }

            }
        }
    }

    /**
     * With lines present it refills the groups, picks a tab, and expands the group holding the
     * current selection. With no lines it shows the retry view. Only VIP groups sets tab 0, only
     * SVIP sets tab 1, and with both the current tab is kept. If both group lists are empty, the
     * first test wins and tab 0 is shown empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshLineList() {
        // The flat line list is used only to test for emptiness and to check whether the selected
        // line still exists.
        List<VpnLine> original = VpnLineManager.getInstance().getLineList();
        if (original != null && original.size() > 0) {
            linesRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // 刷新列表时，先处理分组信息
            List<GroupLine> vip2 = VpnLineManager.getInstance().getChildGroups(2);
            vipGroups.clear();
            if (vip2 != null && vip2.size() > 0) {
                vipGroups.addAll(vip2);
            }
            List<GroupLine> svip2 = VpnLineManager.getInstance().getChildGroups(3);
            svipGroups.clear();
            if (svip2 != null && svip2.size() > 0) {
                svipGroups.addAll(svip2);
            }
            LogUtil2.log(tag, " #################" + " mSVipGroup.size()=" + svipGroups.size() + "  mVipGroup.size()=" + vipGroups.size());
            for (GroupLine groupLine : vipGroups) {
                groupLine.setClientExpandZ(false);
            }
            for (GroupLine groupLine : svipGroups) {
                groupLine.setClientExpandZ(false);
            }
            // Every branch calls updateLineListButton(-1), so the scroll-to-end button is
            // re-evaluated after each refresh.
            if (svipGroups.size() <= 0) {
                // 如果只有VIP
                vpnLineAdapter.setTabMode(0);
                vpnLineAdapter.setData(vipGroups);
                updateLineListButton(-1);
            } else if (vipGroups.size() <= 0) {
                // 如果只有SVIP
                vpnLineAdapter.setTabMode(1);
                vpnLineAdapter.setData(svipGroups);
                updateLineListButton(-1);
            } else {
                // getTabMode returns 0 for VIP and 1 for SVIP; any other value shows the SVIP
                // list.
                int currentPosition = vpnLineAdapter.getTabMode();
                vpnLineAdapter.setData(currentPosition == 0 ? vipGroups : svipGroups);
                updateLineListButton(-1);
            }
            vpnLineAdapter.notifyDataSetChanged();

            // 更新线路选择的状态
            int smartMode = AppDataHelper.getAccelerationMode(getContext());
            // Game mode (2) skips expanding a group, since that mode uses its own saved game line.
            if (smartMode != 2) {
                final int vpnMode = VpnLineManager.getSelectMode(getContext());
                // 手动选择线路
                if (vpnMode == VpnLineManager.MODE_SINGLE) {
                    VpnLine mineLine = VpnLineManager.getSelectedLine(getContext());
                    // contains relies on VpnLine.equals. A selection no longer in the list leaves
                    // every group collapsed.
                    if (mineLine != null && original.contains(mineLine)) {
                        GroupLine groupLine = null;
                        // position counts the groups before the match in the active tab's list.
                        // With no match, groupLine stays null and nothing expands.
                        int position = 0;
                        if (vpnLineAdapter.getTabMode() == 0) {
                            for (GroupLine gl : vipGroups) {
                                if (gl.getGroupId() == mineLine.getGroupId()) {
                                    groupLine = gl;
                                    break;
                                }
                                position++;
                            }
                        } else if (vpnLineAdapter.getTabMode() == 1) {
                            for (GroupLine gl : svipGroups) {
                                if (gl.getGroupId() == mineLine.getGroupId()) {
                                    groupLine = gl;
                                    break;
                                }
                                position++;
                            }
                        }
                        if (groupLine != null) {
                            vpnLineAdapter.toggleGroupExpand(groupLine, position);
                        }

                    }
                } else if (VpnLineManager.getSelectMode(getContext()) == VpnLineManager.MODE_GAME_GROUP) {
                    // 选择的是分组，需要滚动到对应的分组
                    GroupLine mineLine = VpnLineManager.getSelectedGroup(KfjsqApplication.getInstance());
                    if (mineLine != null) {
                        GroupLine groupLine = null;
                        int position = 0;
                        if (vpnLineAdapter.getTabMode() == 0) {
                            for (GroupLine gl : vipGroups) {
                                if (gl.getGroupId() == mineLine.getGroupId()) {
                                    groupLine = gl;
                                    break;
                                }
                                position++;
                            }
                        } else if (vpnLineAdapter.getTabMode() == 1) {
                            for (GroupLine gl : svipGroups) {
                                if (gl.getGroupId() == mineLine.getGroupId()) {
                                    groupLine = gl;
                                    break;
                                }
                                position++;
                            }
                        }
                        if (groupLine != null) {
                            vpnLineAdapter.toggleGroupExpand(groupLine, position);
                            // Group mode also scrolls so that the item at index position + 1 sits
                            // at the top; single-line mode only expands the group.
                            linesLayoutManager.scrollToPositionWithOffset(position + 1, 0);
                        }
                    }
                }
            }
        } else {
            // The same failure view as onLineUpdateResult(0, ...): the list is hidden and retry is
            // enabled again.
            linesRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            retryButton.setClickable(true);
            loadingBar.setVisibility(View.GONE);
            if (getActivity() != null) {
                noLinesText.setText(getResources().getString(R.string.common_retry));
            }
        }
    }

    // 初始化广告
    private void initAds() {
        // These two views are looked up here, not in initView, so they exist before the carousel
        // and feed loads below need them.
        carouselAd = (CarouselAdIn) rootView3.findViewById(R.id.home_carousel_ad);
        scrollAdText = (ScrollTextView) rootView3.findViewById(R.id.id_scroll_ad_2);
        loadCarouselAd();
        loadVpnCloseNativeAd();
        loadInterstitialAd();
        loadBannerAd();
        // reloadAds repeats four of these five loads; the interstitial is loaded only here and
        // again after one is closed.
        loadNativeFeedAd();
    }

    /**
     * Replaced by each load. showSwitchAd reads its cached ads after a disconnect, so the field
     * must have been loaded before the first disconnect.
     */
    private NativeInAd nativeAd;   // 断开VPN时的原生广告

    // 加载断开VPN时使用的原生广告
    private void loadVpnCloseNativeAd() {
        // Uses unit 1000; its listener only logs, and the ads are read later from the cache.
        if (getActivity() != null) {
            List<Integer> adUnitIds = new ArrayList<>();
            adUnitIds.add(1000);
            nativeAd = new NativeInAd(getActivity());
            nativeAd.setUnitIdList(adUnitIds);
            nativeAd.setAdListener(createNativeCloseListener());
            nativeAd.loadAd();
        }
    }

    /**
     * The remaining time is the stored validity minus now, and it is 0 when nothing is stored. A
     * timer starts only when more than one second remains: with 300000 ms left it ticks each
     * second for five minutes and then hides the entry.
     */
    private void startDiscountCountdown(TextView countDownView) {
        long userId = UserSession.getInstance().getUserId(getContext());
        long endTime = VpnUtils.getLong(getContext(), userId + "discount_goods_validity", 0);
        long timeDiff = 0;
        if (endTime != 0) {
            timeDiff = endTime - System.currentTimeMillis();
        }
        LogUtil2.log(tag, "倒计时 1     " + timeDiff);
        if (timeDiff > 1000) {
            discountCountDown = new CountDownTimer(timeDiff, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LogUtil2.log(tag, "倒计时 2    " + millisUntilFinished);
                    // Formats the remaining time with the given unit labels and separators; see
                    // DateUtil for how each field is printed.
                    String timeText = DateUtil.formatDurationWithUnits(millisUntilFinished, "天", "时", ":", "");
                    countDownView.setText(timeText);
                }

                @Override
                public void onFinish() {
                    // The view is found again at finish instead of being captured, so it uses
                    // whatever root view is current.
                    rootView3.findViewById(R.id.home_limited_time_discount).setVisibility(View.GONE);
                }
            }.start();
        }
    }

    /**
     * Static, so it holds the most recent countdown across instances.
     */
    public static CountDownTimer discountCountDown;

    /**
     * Unit 4700. Its listener fills scrollAdText from the first ad's description.
     */
    private void loadNativeFeedAd() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        NativeInAd feedAd = new NativeInAd(context);
        feedAd.setAdListener(createNativeListener());
        ArrayList<Integer> adUnitIds = new ArrayList<>();
        adUnitIds.add(4700);
        feedAd.setUnitIdList(adUnitIds);
        // loadAd is passed the inverse of vpnConnected.
        if (KfjsqApplication.vpnConnected) {
            feedAd.loadAd(false);
        } else {
            feedAd.loadAd(true);
        }
    }

    /**
     * Makes the carousel visible before loading, so it takes its space even before an ad arrives.
     */
    private void loadCarouselAd() {
        if (carouselAd != null) {
            LogUtil2.log(tag, "开始加载广告 ");
            carouselAd.setVisibility(View.VISIBLE);
            carouselAd.setAdUnitId(1500);
            carouselAd.setCarouselAdInListener(createCarouselListener());
            carouselAd.loadAd();
        }
    }

    /**
     * Does nothing if bannerAd was not found in initView.
     */
    private void loadBannerAd() {
        if (bannerAd != null) {
            bannerAd.setAdUnitId(2600);
            bannerAd.setBannerAdInListener(createBannerListener());
            bannerAd.loadAd();
        }
    }

    /**
     * Each icon carries its AppInfo as a tag under R.id.app_info and uses the fragment as its
     * click listener. A null AppInfo gives a view with no icon, and animateAppShortcut ignores
     * that view.
     */
    private View createAppLogoView(AppInfo info) {

        View inflate_layout = View.inflate(getActivity(),
                R.layout.app_info_view, null);
        inflate_layout.setTag(R.id.app_info, info);
        inflate_layout.setOnClickListener(this);
        ImageView logo = inflate_layout.findViewById(R.id.id_app_logo);
        if (info == null) {
            return inflate_layout;
        }
        // The icon comes from AppListCache by package name and is wrapped in CircleDrawable.
        Drawable drawable = AppListCache.getInstance().getIcon(getContext(), info.getPackageName());
        logo.setImageDrawable(new CircleDrawable(drawable));
        return inflate_layout;
    }

    /**
     * loadingCount is a caller tag. 311, from onClick, also moves the app to the front of the
     * cache list and tracks the tap; 2359, from addShortcut, skips that. Either way, the icon ends
     * in the first slot and a spinner launches the app.
     */
    private void animateAppShortcut(View shortcutView, int loadingCount) {
        AppInfo appInfo = (AppInfo) shortcutView.getTag(R.id.app_info);
        if (appInfo == null) {
            return;
        }
        // Removing and then adding at index 0 reorders the stored list, so the next
        // refreshShortcuts shows this app first.
        if (loadingCount == 311) {
            appModeManager.removeAccelerateApp(getContext(), appInfo);
            appModeManager.addAccelerateApp(getContext(), appInfo, 0);
            AnalyticsTracker.trackLaunchpadClick(getContext(), appInfo.getPackageName(), appInfo.getAppName(), "首页", "常用APP");
        }
        // Assumes the bar holds at least one child, which it does when a shortcut view is tapped.
        View old = appLogoList.getChildAt(0);
        if (shortcutView != old) {
            // Collects only the icons to the left of the tapped one; these are the ones that slide
            // one slot to the right.
            List<View> views = new ArrayList<>();
            int count = appLogoList.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = appLogoList.getChildAt(i);
                if (view == shortcutView) {
                    break;
                } else {
                    views.add(view);
                }
            }
            // 移动的距离
            float x = shortcutView.getX() - old.getX();
            // The moved icon starts at its old offset from the first slot and slides to 0. For
            // example, a third icon at x=300 with the first at x=20 starts 280 px to the right of
            // its new slot.
            TranslateAnimation translate1 = new TranslateAnimation(x, 0, 0, 0);
            translate1.setDuration(400);
            // 第二个动画
            AppInfo info = appInfo;
            // Final copies for the listener below; the spinner starts only after the slide ends.
            View viewTemp = shortcutView;
            translate1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ImageView loadingImage = viewTemp.findViewById(R.id.id_start_app_loading);
                    loadingImage.setVisibility(View.VISIBLE);
                    loadingImage.clearAnimation();
                    Animation animation0 = createRotateAnimation(getActivity(), loadingImage, info, 2);
                    loadingImage.startAnimation(animation0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Slides the shifted icons in from one width to the left, so they appear to move right
            // by one slot.
            TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            translate.setDuration(400);
            // The view is moved to index 0 before any animation starts, so each animation plays
            // from the old visual spot into the new layout.
            appLogoList.removeView(viewTemp);
            shortcutsLayout.invalidate();

            appLogoList.addView(viewTemp, 0);
            shortcutsLayout.invalidate();
            for (View view : views) {
                view.startAnimation(translate);
            }

            viewTemp.startAnimation(translate1);
        } else {
            ImageView loadingImage = shortcutView.findViewById(R.id.id_start_app_loading);
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.clearAnimation();
            Animation animation = createRotateAnimation(getActivity(), loadingImage, appInfo, 2);
            loadingImage.startAnimation(animation);
        }
    }

    /**
     * Each pass lasts 800 ms with repeatTimeCount extra passes. A count of 2 launches the app
     * after the first pass (800 ms) out of three. A count of 4 launches it after the third pass
     * (2400 ms) out of five. When all passes end, the block layer is hidden and the spinner made
     * invisible. Other counts never launch.
     */
    private Animation createRotateAnimation(Context context, ImageView loadingIcon, AppInfo appInfo, int repeatTimeCount) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);
        animation.setDuration(800);
        // setRepeatCount(n) gives n + 1 passes, and onAnimationRepeat fires between passes, n
        // times in all.
        animation.setRepeatCount(repeatTimeCount);

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            // A new listener is made per animation, so each launch counts its own repeats from 0.
            private int repeatTimes = 0;

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the block layer here releases the screen only after the launch sequence
                // has finished.
                pingBlockLayer.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // 动画重复执行完一遍时回调
                ++repeatTimes;
                // A missing launch intent (for example an uninstalled package) skips the launch
                // silently, but the spinner still runs to its end.
                if (repeatTimeCount == 2 && repeatTimes == 1) {
                    if (appInfo == null) {
                        return;
                    }
                    Intent intent = VpnUtils.getLaunchIntent(getContext(), appInfo.getPackageName());
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else if (repeatTimeCount == 4 && repeatTimes == 3) {
                    if (appInfo == null) {
                        return;
                    }
                    Intent intent = VpnUtils.getLaunchIntent(getContext(), appInfo.getPackageName());
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        };
        animation.setAnimationListener(listener);
        return animation;
    }

    /**
     * Finds the network-safety views, loads the button animation for the current language, and
     * wires the tap and repeat handlers. It also creates vpnHandler, registers the broadcast
     * receiver, syncs with the running service, and starts the ads.
     */
    private void initVpnAnimation() {
        netSafeLayout = (LinearLayout) rootView3.findViewById(R.id.id_net_safe_flag_layout);
        netSafeIcon = (ImageView) rootView3.findViewById(R.id.id_net_safe_flag);
        netSafeDesc = (TextView) rootView3.findViewById(R.id.id_net_safe_flag_desc);

        vpnAnimView = rootView3.findViewById(R.id.id_vpn_anim_2);
        Context context = getContext();
        String language = VpnUtils.getLanguage(context);
        // Checked in order: a language containing "en" wins before "tw"; any other language uses
        // the simplified animation.
        if (language.contains("en")) {
            LogUtil2.log(tag, "当前的语言是 英语");
            // readAsset's result is passed as the animation JSON, and the second argument is
            // Lottie's cache key, so each language is cached separately.
            String path = LogUtil2.readAsset("start-en.json", context);
            vpnAnimView.setAnimationFromJson(path, "en");
        } else if (language.contains("tw")) {
            LogUtil2.log(tag, "当前的语言是 中文繁体");
            String path = LogUtil2.readAsset("start-tw.json", context);
            vpnAnimView.setAnimationFromJson(path, "tw");
        } else {
            LogUtil2.log(tag, "当前的语言是 中文简体");
            String path = LogUtil2.readAsset("start.json", context);
            vpnAnimView.setAnimationFromJson(path, "zh");
        }
        vpnAnimView.setRepeatMode(ValueAnimator.RESTART);

        // A tap while connected disconnects; otherwise it starts the full connect flow with the
        // home page title.
        vpnAnimView.setOnClickListener(new View.OnClickListener() {
            @TutorDataInstrumented
            @Override
            public void onClick(View v) {
                LogUtil2.log(tag, "动画按钮被 点击");
                // vpnConnecting is set for the whole connect flow. While it is true, taps only record
                // the click and do nothing else.
                if (KfjsqApplication.vpnConnecting) {
                    TutorDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Disabled at once, so a second tap before the outcome does nothing; the result
                // paths re-enable it.
                vpnAnimView.setClickable(false);
                if (KfjsqApplication.vpnConnected) {
                    LogUtil2.log(tag, "动画按钮被 点击 1");
                    stopVpn();
                } else {
                    LogUtil2.log(tag, "动画按钮被 点击 2");
                    startConnectWithTitle("首页");
                }
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        vpnAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            // Drives the loops. State 1 keeps playing frames 21 to 70 while connecting. State 2
            // keeps playing 101 to 145 while connected. State 3, after its 146 to 170 run, rewinds
            // to frames 0 to 20 at progress 0 and stops as state 4. Descriptions are set only
            // while attached, because getResources needs it.
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (vpnAnimState == 1) {
                    vpnAnimView.playAnimation();
                    vpnAnimView.setMinAndMaxFrame(21, 70);
                    if (isAdded()) {
                        vpnAnimView.setContentDescription(getResources().getString(R.string.desc_vpn_button_1));
                    }
                } else if (vpnAnimState == 2) {
                    vpnAnimView.playAnimation();
                    vpnAnimView.setMinAndMaxFrame(101, 145);
                    if (isAdded()) {
                        vpnAnimView.setContentDescription(getResources().getString(R.string.desc_vpn_button_2));
                    }
                } else if (vpnAnimState == 3) {
                    // State 3 does not call playAnimation, so the button rests on frame 0 until a
                    // new state starts it.
                    vpnAnimView.setMinAndMaxFrame(0, 20);
                    if (isAdded()) {
                        vpnAnimView.setContentDescription(getResources().getString(R.string.desc_vpn_button_4));
                    }
                    vpnAnimView.setProgress(0);
                    vpnAnimView.cancelAnimation();
                    vpnAnimState = 4;
                }
            }
        });

        // Created before the receiver and before the guard start below, which posts its results to
        // this handler.
        vpnHandler = new VpnResultHandler(this);
        if (context != null) {
            // Only this app can deliver these broadcasts. onDestroyView unregisters it.
            vpnReceiver = new VpnStateReceiver(this);
            // Filtered on the SDK's activity broadcast action; registerNotExported keeps other
            // apps from delivering it.
            VpnUtils.registerNotExported(context, vpnReceiver, new IntentFilter(AppConfig.BROADCAST_ACTION_ACTIVITY));
        }
        // 初始化动画时再检测一次VPN的状态
        refreshNetSafeFlag();
        // Syncs with the VPN service, which may still be running. If the service is down,
        // vpnConnected is forced false so the button cannot show connected, and with netSafe on the
        // guard is started again.
        if (V2rayUtils.INSTANCE.isOpenVPN(context)) {
            // A running service shows connected only if vpnConnected also says so; otherwise the
            // button shows idle.
            if (KfjsqApplication.vpnConnected) {
                setVpnFlagState(2);
            } else {
                setVpnFlagState(4);
            }
        } else {
            if (KfjsqApplication.vpnConnected) {
                KfjsqApplication.vpnConnected = false;
            }
            // With the service down and netSafe on, guard mode is started again, with results
            // going to vpnHandler.
            if (KfjsqApplication.netSafe) {
                VpnConnector.startVpnProtection(getContext(), vpnHandler);
            }
            setVpnFlagState(4);
        }
        // Ads load last, after bannerAd has been found in initView and the button state has been
        // set.
        initAds();
    }

    /**
     * Maps 2, 4 and 3 to animation states of the same number; any other value is ignored.
     */
    protected void setVpnFlagState(int flag) {
        LogUtil2.log(tag, "ine is flag " + flag + "  " + KfjsqApplication.vpnConnected);
        if (flag == 2) {
            setVpnAnimState(567, 2);
        } else if (flag == 4) {
            setVpnAnimState(567, 4);
        } else if (flag == 3) {
            setVpnAnimState(598, 3);
        }
    }

    /**
     * 设置动画状态
     */
    private void setVpnAnimState(int line, int state) {
        // The first argument is only written to the log as a call-site tag.
        LogUtil2.log(tag, line + " 行设置动画 " + state);
        // State 1 plays frames 0 to 20 and then loops 21 to 70 through onAnimationRepeat. State 2
        // plays 71 to 100 and state 3 plays 146 to 170. Any other state does nothing.
        if (state == 1) {
            vpnAnimState = 1;
            vpnAnimView.playAnimation();
            vpnAnimView.setMinAndMaxFrame(0, 20);
            vpnAnimView.setContentDescription("启动");
        } else if (state == 2) {
            vpnAnimState = 2;
            vpnAnimView.playAnimation();
            vpnAnimView.setMinAndMaxFrame(71, 100);
            vpnAnimView.setContentDescription(getResources().getString(R.string.desc_vpn_button_2));
        } else if (state == 3) {
            vpnAnimState = 3;
            vpnAnimView.playAnimation();
            vpnAnimView.setMinAndMaxFrame(146, 170);
            vpnAnimView.setContentDescription(getResources().getString(R.string.desc_vpn_button_3));
        } else if (state == 4) {
            // State 4 stops at frame 0 without writing vpnAnimState, so the field keeps its last
            // value until a new state is set.
            vpnAnimView.setMinAndMaxFrame(0, 20);
            vpnAnimView.setContentDescription(getResources().getString(R.string.desc_vpn_button_4));
            vpnAnimView.setProgress(0);
            vpnAnimView.cancelAnimation();
        }
    }

    /*
     * 根据VPN状态刷新动画和网络安全标记
     */
    protected void setVpnStateUi(int state) {
        // Maps UI states to animation states. 2 shows connected. 5 (error) stops at once at frame
        // 0. 4 (disconnected) plays the 146 to 170 segment before stopping. Any value refreshes
        // the network-safety flag.
        if (state == 2) {
            setVpnAnimState(1082, 2);
        } else if (state == 5) {
            // 错误的时候处理
            setVpnAnimState(1086, 4);
        } else if (state == 4) {
            setVpnAnimState(1090, 3);
        }
        // Called for every state, including ones not matched above, so the flag follows
        // vpnConnected after each change.
        refreshNetSafeFlag();
    }

    /**
     * The confirm button only logs; the cancel button, labelled for contacting support, opens the
     * service address through SpeedinRouter.
     */
    private void showAuthErrorDialog() {
        if (getActivity() == null) {
            return;
        }
        KfjsqCommonDlg sweetAlertDialog = new KfjsqCommonDlg(getContext());
        sweetAlertDialog.setTitleText(getString(R.string.ine_err_3006), true);
        sweetAlertDialog.setConfirmText("关闭");
        sweetAlertDialog.setCancelText("联系客服");
        sweetAlertDialog.setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
            @Override
            public void onSure(String name) {
                LogUtil2.log(tag, "关闭按钮被点击");
            }
        });
        sweetAlertDialog.setCancelClickListener(new KfjsqCommonDlg.onCancelClickListener() {
            @Override
            public void onCancel() {
                SpeedinRouter.openScheme(getActivity(), SpeedinRouter.serviceUrl);
                LogUtil2.log(tag, "联系客服按钮被点击");
            }
        });
        sweetAlertDialog.show();
    }

    /**
     * All four launchers are set in onCreate and may be launched only after that.
     */
    private ActivityResultLauncher<Intent> appModeLauncher;//应用模式
    private ActivityResultLauncher<Intent> speedTestLauncher;//测速页面
    private ActivityResultLauncher<Intent> shortcutLauncher;//常用应用
    private ActivityResultLauncher<Intent> vipLauncher;// 独立的VIP界面

    // 刷新常用应用的显示状态
    private void refreshShortcuts() {
        // Builds at most four icons and skips null entries: the list [A, null, B, C, D, E] gives
        // A, B, C, D. A null or empty list shows the empty state.
        List<AppInfo> modeList = appModeManager.getAccelerateApps();
        if (modeList != null && modeList.size() > 0) {
            if (appLogoList.getChildCount() > 0) {
                appLogoList.removeAllViews();
            }
            shortcutsNullLayout.setVisibility(View.GONE);
            shortcutsShowLayout.setVisibility(View.VISIBLE);
            appLogoList.removeAllViews();
            int i = 0;
            // The loop stops on the child count, not the index, so null entries do not use up any
            // of the four slots.
            while (i < modeList.size() && appLogoList.getChildCount() < 4) {
                AppInfo appInfo = modeList.get(i++);
                if (appInfo != null) {
                    View view = createAppLogoView(appInfo);
                    appLogoList.addView(view);
                }
            }
        } else {
            shortcutsNullLayout.setVisibility(View.VISIBLE);
            shortcutsShowLayout.setVisibility(View.GONE);
            appLogoList.removeAllViews();
        }
    }

    /**
     * Shortcuts work only while vpnConnected is true. isOpen means a newly added app, which needs the
     * VPN reconnected. Otherwise the block layer covers the screen until the launch animation
     * ends.
     */
    private void addShortcut(AppInfo appInfo, boolean isOpen) {
        // A null app is ignored before any UI change.
        if (appInfo == null) {
            return;
        }
        // Shortcuts need a running tunnel; while disconnected only a toast is shown.
        if (!KfjsqApplication.vpnConnected) {
            ToastUtil.showShortToastRes(getContext(), R.string.start_app_note);
            return;
        }
        if (shortcutsShowLayout.getVisibility() == View.GONE) {
            shortcutsNullLayout.setVisibility(View.GONE);
            shortcutsShowLayout.setVisibility(View.VISIBLE);
        }
        // A newly added app restarts the VPN through reconnectVpn, and the button stays disabled
        // until that result arrives. An existing app only blocks touches until the launch
        // animation ends.
        if (isOpen) {
            // 新添加的应用需要重新连接VPN
            AnalyticsTracker.trackLaunchpadClick(getContext(), appInfo.getPackageName(), appInfo.getAppName(), "快捷启动", "其他APP");
            vpnAnimView.setClickable(false);
            reconnectVpn(2415);
            ToastUtil.showLongToastRes(getContext(), R.string.start_app_note_2);
        } else {
            pingBlockLayer.setVisibility(View.VISIBLE);
            AnalyticsTracker.trackLaunchpadClick(getContext(), appInfo.getPackageName(), appInfo.getAppName(), "快捷启动", "常用APP");
        }
        // An app already in the bar is not added twice. Its icon is animated to the front with tag
        // 2359, which leaves the cache order unchanged.
        List<View> views = new ArrayList<>();
        int count = appLogoList.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = appLogoList.getChildAt(i);
            AppInfo appInfo1 = (AppInfo) view.getTag(R.id.app_info);
            // Compared with AppInfo.equals against each icon's tag.
            if (appInfo.equals(appInfo1)) {
                // 已经在列表中，直接开始启动动画
                animateAppShortcut(view, 2359);
                return;
            }
            views.add(view);
        }
        // 已有图标从左到右移动
        TranslateAnimation translateIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        // The existing icons slide in from one width to the left, so they appear to move one slot
        // right.
        translateIn.setDuration(400);
        // The new icon drops in from one height below and then spins with four repeats, launching
        // the app after the third pass (2400 ms).
        View viewTemp = createAppLogoView(appInfo);
        // 新图标从上到下掉落
        TranslateAnimation translateDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        translateDown.setDuration(400);
        // 掉落后开始加载动画
        View finalViewTemp = viewTemp;
        AppInfo finalAppInfo = appInfo;
        translateDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ImageView loadingImage = finalViewTemp.findViewById(R.id.id_start_app_loading);
                loadingImage.setVisibility(View.VISIBLE);
                loadingImage.clearAnimation();
                // The repeat count of 4 selects the later launch point in createRotateAnimation.
                Animation animation0 = createRotateAnimation(getActivity(), loadingImage, finalAppInfo, 4);
                loadingImage.startAnimation(animation0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The bar holds at most four icons. With four, the last is removed before the new one goes
        // in at index 0: [A, B, C, D] plus E gives [E, A, B, C].
        if (count >= 4) {
            appLogoList.removeViewAt(count - 1);
        }
        appLogoList.addView(viewTemp, 0);
        for (View view : views) {
            view.startAnimation(translateIn);
        }
        viewTemp.startAnimation(translateDown);
    }

    /**
     * Slides the home content by 70dp to open or close the shortcut bar and updates the status bar
     * colour and background. When the slide ends, the advice area is refreshed. The line argument
     * is only logged.
     */
    public void toggleShortcuts(boolean isShow, int line) {
        LogUtil2.log(tag, "是否展示快捷启动 " + isShow + "  location=" + line);
        if (!isAdded()) {
            return;
        }
        // 70dp in pixels: on a screen with density 3 that is 210 px.
        int dis = DeviceInfo.dp2px(getContext(), 70f);
        LogUtil2.log(tag, "scrollDistance = " + dis);
        if (isShow) {
            // Icons are rebuilt before the bar becomes visible, so it never shows a stale list.
            refreshShortcuts();
            pingBlockLayer.setVisibility(View.GONE);
            shortcutsLayout.setVisibility(View.VISIBLE);
            Context context = getContext();
            if (context != null) {
                StatusBarUtilKfjsq.setColor(getActivity(), ContextCompat.getColor(context, R.color.cl006887), 0);
            }
            homeRoot.setBackgroundResource(R.drawable.shape_home_bg);
            // The final position is set first and the animation runs from -dis to 0 relative to
            // it, so the content starts where it was and ends 210 px lower on a density-3 screen.
            homeRoot.setTranslationY(dis);
            // Runs only while attached, because the early return above covers the detached case.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -dis, 0);
            translateAnimation.setDuration(400);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    refreshVpnNetState();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            homeRoot.startAnimation(translateAnimation);
        } else {
            pingBlockLayer.setVisibility(View.GONE);
            // The reverse: the offset is removed and the animation starts from +dis, so the
            // content appears to rise back.
            homeRoot.setTranslationY(0);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, dis, 0);
            translateAnimation.setDuration(400);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The bar is hidden only after the slide, so it stays visible while the
                    // content covers it.
                    shortcutsLayout.setVisibility(View.GONE);
                    homeRoot.setBackgroundResource(R.drawable.shape_home_bg_0);
                    Context context = getContext();
                    if (context != null) {
                        StatusBarUtilKfjsq.setColor(getActivity(), ContextCompat.getColor(context, R.color.cl0f131f), 0);
                    }
                    refreshVpnNetState();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            homeRoot.startAnimation(translateAnimation);

        }
    }

    /**
     * Package-private entry point for the host to open or close the line sheet.
     */
    void showLineSheet(boolean show) {
        setSheetExpanded(show);
    }

    /**
     * View.GONE or View.VISIBLE, from the scroll listener and onClick, is applied as given. Any
     * other value, such as -1 from refreshLineList and onTabSelected, shows the button and sets
     * its click listener. Both forms hide it when the adapter has no game line or the mode is 2.
     */
    private void updateLineListButton(int visible) {
        LinearLayout lineListButton = rootView3.findViewById(R.id.id_sliding_line_list_button);
        int smartMode = AppDataHelper.getAccelerationMode(getContext());
        if (visible == View.GONE || visible == View.VISIBLE) {
            LogUtil2.log(tag, "mAdp.isExistGameLines=" + vpnLineAdapter.hasGameLine + "  mode=" + smartMode);
            if (!vpnLineAdapter.hasGameLine || smartMode == 2) {
                // 如果是游戏模式，就不显示这个按钮
                lineListButton.setVisibility(View.GONE);
            } else {
                lineListButton.setVisibility(visible);
            }
        } else {
            // The click listener is attached only in this path, so the button responds only after
            // a -1 call has run once.
            if (!vpnLineAdapter.hasGameLine || smartMode == 2) {
                lineListButton.setVisibility(View.GONE);
            } else {
                lineListButton.setOnClickListener(this);
                lineListButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Order matters: the recycler and adapter must exist before vpnListHandler is registered, and
     * lineUpdateHandler and appMessage must exist before updateLines can post to them.
     * handleStartCmd runs last, when the list is ready.
     */
    private void initLineList(View view) {
        refreshUseLine();
        findBottomBanner(view);
        // 初始化--线路列表相关
        linesRecycler = view.findViewById(R.id.id_recycler_lines);
        linesLayoutManager = new LinearLayoutManager(getActivity());
        linesRecycler.setLayoutManager(linesLayoutManager);
        // Runs only when scrolling stops, so the button is not toggled on every frame.
        linesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int totalCount = linesLayoutManager.getItemCount();
                    int lastPosition = linesLayoutManager.findLastVisibleItemPosition();
                    // The button shows while the last visible item is more than two from the end:
                    // with 20 items, last visible 16 shows it (16 < 18) and last visible 18 hides
                    // it.
                    if (lastPosition < totalCount - 2) {     // 是否滚动到底部
                        updateLineListButton(View.VISIBLE);
                    } else {
                        updateLineListButton(View.GONE);
                    }
                    LogUtil2.log(tag, "Item总共的个:" + totalCount + ",当前屏幕 最后一个 可见的 Item 的position " + lastPosition);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Starts with the VIP groups, which are filled later by refreshLineList.
        vpnLineAdapter = new VpnLineAdp2(getActivity());
        vpnLineAdapter.setData(vipGroups);
        vpnLineAdapter.setListener(new VpnLineAdp2.OnLineActionListener() {
            /**
             * 跳转到会员购买页面
             *
             * @param source 不同位置跳转，用于分析
             * @param type   是否来自线路页
             * @param isGame 是不是游戏线路
             */
            @Override
            public void onOpenUrl(String source, boolean type, boolean isGame) {
                // Collapses the sheet before opening the VIP page. The page's return goes through
                // vipLauncher, which refreshes the lines.
                if (getActivity() != null) {
                    setSheetExpanded(false); // 收起状态
                    Intent intent = new Intent();
                    intent.putExtra("MessageInfo", source);
                    intent.putExtra("isLinesPage", type);
                    intent.putExtra("isGameLine", isGame);
                    intent.setClass(getActivity(), VipActivity.class);
                    vipLauncher.launch(intent);
                }
            }

            // 切换不同的线路
            @Override
            public void onLineChanged(boolean isPing) {
                // A changed line updates the label and icon, then either restarts a running VPN or
                // runs the full connect flow.
                refreshUseLine();
                showModeIcon();
                setSheetExpanded(false); // 收起状态
                vpnAnimView.setClickable(false);
                // reconnectVpn takes no title and skips the identity and binding checks, so
                // pageTitle is set here by hand for reportVpnStart.
                if (isPing) {
                    pageTitle = "线路页";
                    reconnectVpn(449);
                } else {
                    startConnectWithTitle("线路页");
                }
            }

            // 需要更新线路
            @Override
            public void onPrivilegeConfirmed() {
                // Refreshes the lines with the progress indicator shown (location 3).
                updateLines(3);
            }

            // 打开模式选择
            @Override
            public void onGameModeSwitch() {
                setSheetExpanded(false); // 收起状态
                Intent intent = new Intent(getContext(), KfjsqIntelligentModelMainActivity.class);
                appModeLauncher.launch(intent);
            }

            // 选中了VIP组或SVIP组
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onTabSelected(int groupPosition) {
                // Swaps the adapter to the chosen tab's list; index 0 is VIP and any other index
                // is SVIP.
                updateLineListButton(-1);
                vpnLineAdapter.setData(groupPosition == 0 ? vipGroups : svipGroups);
                vpnLineAdapter.notifyDataSetChanged();
            }
        });
        // Attached after the listener is set, so the first bind already has it.
        linesRecycler.setAdapter(vpnLineAdapter);
        // 初始化错误提示信息，以及各种点击事件监听
        emptyView = view.findViewById(R.id.layout_empty);
        emptyView.setBackgroundResource(R.color.cl151b2c);
        noLinesText = view.findViewById(R.id.no_lines_datas_txt);
        loadingBar = view.findViewById(R.id.load_progress_bar);
        retryButton = view.findViewById(R.id.id_btn_bad_net_retry);
        retryButton.setOnClickListener(this);
        // 向VpnLineManager 传递UI更新使用的handler
        VpnLineManager.getInstance().registerHandler("fragmentA", vpnListHandler);
        // Holds the fragment weakly, so a slow line request does not keep a destroyed view in
        // memory.
        lineUpdateHandler = new LineUpdateHandler(this);
        appMessage = new AppMessageKfjsq();

        // A guest with no user id skips the request; the retry button can log in first.
        if (needsRefresh && UserSession.getInstance().getUserId(getContext()) > 0L) {
            updateLines(0);
        }
        handleStartCmd();
    }


    /**
     * Reads the cmd extra from the hosting activity. Any command other than "start_vpn" is
     * ignored. When the bundle is missing, startCmd keeps whatever value it had before.
     */
    private void handleStartCmd() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getIntent() == null) {
            return;
        }
        Bundle bundle = getActivity().getIntent().getExtras();
        // Only the bundle's cmd value is read; other extras are ignored here.
        if (bundle != null) {
            startCmd = bundle.getString(CMD_KEY);
            LogUtil2.log(tag, "runCmd oncreate cmd: " + startCmd);
        }
        // An empty or missing command ends here without side effects.
        if (TextUtils.isEmpty(startCmd)) {
            return;
        }
        if (startCmd.equalsIgnoreCase("start_vpn")) {
            // The field and the intent extra are both cleared before connecting, so a rebuilt view
            // does not repeat the start.
            startCmd = "";
            getActivity().getIntent().removeExtra(CMD_KEY);
            // Stores false under "SWITCH_START_VPN" before starting; other readers of that key are
            // outside this class.
            VpnUtils.putBoolean(getContext(), "SWITCH_START_VPN", false);
            startConnectWithTitle("首页");
        }
    }

    /**
     * The app cache loads in the background and reports through vpnStatusHandler, whose code 257
     * may open the bar. The bar starts hidden.
     */
    private void initShortcuts(View view) {
        //初始化快速启动相关
        appModeManager = AppListCache.getInstance();
        appModeManager.loadAppsAsync(getContext(), vpnStatusHandler);
        shortcutsLayout = (LinearLayout) view.findViewById(R.id.id_top_shortcuts_layout);
        // Hidden until toggleShortcuts(true, ...) shows it after a successful connect.
        shortcutsLayout.setVisibility(View.GONE);
        shortcutsNullLayout = (LinearLayout) view.findViewById(R.id.id_shortcuts_null);
        shortcutsNullLayout.setOnClickListener(this);
        shortcutsShowLayout = (LinearLayout) view.findViewById(R.id.id_show_app_shortcut);
        appLogoList = view.findViewById(R.id.id_app_logo_list);
        RelativeLayout shortcutsEnter = (RelativeLayout) view.findViewById(R.id.id_shortcuts_start_enter);
        shortcutsEnter.setOnClickListener(this);
    }

    /**
     * Sets up the views in order. bannerAd and adSpaceImage are found before initVpnAnimation
     * because its initAds call loads the banner. initBottomSheet comes before initLineList, whose
     * listeners collapse the sheet.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (getActivity() == null) {
            return;
        }
        // Stored first, because nearly every later setup step looks up views through rootView3.
        rootView3 = view;
        // Starts hidden in the layout and is shown only around shortcut launches.
        pingBlockLayer = view.findViewById(R.id.id_ping_bi_ceng);
        pingBlockLayer.setOnClickListener(new View.OnClickListener() {
            @TutorDataInstrumented
            @Override
            public void onClick(View v) {
                // 运行时需要 阻止所有的触摸
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        adSpaceImage = (ImageView) view.findViewById(R.id.id_ad_space_2600);
        adSpaceImage.setOnClickListener(this);
        bannerAd = (BannerInAdView) view.findViewById(R.id.id_ad_space_2600_banner);
        homeRoot = (RelativeLayout) view.findViewById(R.id.id_home_root_view);
        view.findViewById(R.id.id_mode_enter).setOnClickListener(this);
        // Used by onSlide to lift the sheet's enter icon by up to this many pixels.
        iconOffset = DeviceInfo.dp2px(getContext(), 22);
        initVpnAnimation();// 针对VPN开启/关闭后，处理动效UI的相关方法
        initShortcuts(view);
        showModeIcon();
        initBottomSheet();
        initLineList(view);
        // Runs last, once rootView3 exists for any discount entry it may show.
        checkNewUserOrders();
    }


    /**
     * Image for the bottom banner, loaded with Glide by loadBottomBannerRef.
     */
    private static final String ICON_URL = "https://app-host.example/client/mobileLineGuideVIP.png";

    /**
     * The signature is today's date, so Glide's cache key changes daily and the image is fetched
     * again at most once a day. Exceptions are printed and otherwise ignored.
     */
    private void loadBottomBannerRef() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            RequestOptions requestOptions = new RequestOptions().signature(new ObjectKey(DateUtil.getTodayDate()));
            Glide.with(activity).asDrawable().load(ICON_URL).apply(requestOptions).into(bottomBanner);
        } catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    private void findBottomBanner(View view) {
        bottomBanner = (ImageView) view.findViewById(R.id.lines_bottom_banner);
    }

    /**
     * All three must hold to hide the banner; hasPaidOrder is false until checkNewUserOrders finds
     * a paid order, so the banner shows on early resumes.
     */
    private void refreshBottomBanner() {
        if (UserSession.getInstance().isVip(getContext())
                && UserSession.getInstance().isRegistered(getContext())
                && hasPaidOrder
        ) {
            bottomBanner.setVisibility(View.GONE);
        } else {
            bottomBanner.setVisibility(View.VISIBLE);
            loadBottomBannerRef();
            bottomBanner.setOnClickListener(new View.OnClickListener() {
                @TutorDataInstrumented
                @Override
                public void onClick(View v) {
                    // The click opens the VIP page through an in-app scheme handled by
                    // SpeedinRouter.
                    SpeedinRouter.openScheme(getContext(), "speedin://myVip?page=vip");
                    TutorDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Modes 1, 0 and 2 each set their own icon and label; any other value leaves the previous ones
     * in place.
     */
    public void showModeIcon() {
        ImageView modeIcon = (ImageView) rootView3.findViewById(R.id.id_mode_icon);
        TextView modeDesc = (TextView) rootView3.findViewById(R.id.id_mode_desc);
        int smartMode = AppDataHelper.getAccelerationMode(getContext());
        if (smartMode == 1) {
            modeIcon.setImageResource(R.drawable.home_mode_app_icon);
            modeDesc.setText(R.string.intelli_intelli_module);
        } else if (smartMode == 0) {
            modeIcon.setImageResource(R.drawable.home_mode_global_icon);
            modeDesc.setText(R.string.intelli_global_module);
        } else if (smartMode == 2) {
            modeIcon.setImageResource(R.drawable.home_mode_game_icon);
            modeDesc.setText(R.string.intelli_game_module);
        }
    }

    /**
     * Returns false before initBottomSheet has created the behaviour.
     */
    boolean isSheetExpandedState() {
        if (bottomSheet == null) {
            return false;
        } else {
            return bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
        }
    }

    private class VpnStatusHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // 257 is sent through the handler given to AppListCache.init. It opens the shortcuts
            // panel only while vpnConnected is true outside game mode.
            if (message.what == 257 && KfjsqApplication.vpnConnected
                    && AppDataHelper.getAccelerationMode(getContext()) != 2) {
                toggleShortcuts(true, 2101);
            }
            return true;
        }
    }

    /**
     * Passed to AppListCache.loadAppsAsync in initShortcuts.
     */
    private final Handler vpnStatusHandler = new Handler(new VpnStatusHandler());
    private VpnStateReceiver vpnReceiver = null;
    /**
     * Holds the last command read by handleStartCmd and is cleared after "start_vpn" runs.
     */
    private String startCmd = "";// 启动参数
    /**
     * Reported as page_title by reportVpnStart and set by startConnectWithTitle and the two
     * reconnect paths that skip it.
     */
    private String pageTitle = "首页";

    /**
     * Counts consecutive days of use. Day numbers are whole days since the epoch from integer
     * division, so days roll over at UTC midnight. A gap of 1 adds one, a gap above 1 resets to 1,
     * and a gap of 0 changes nothing. Example: last 19000, today 19001, streak 3 gives 4; today
     * 19003 gives 1.
     */
    protected void updateVpnUsageDays() {
        int serialDays = VpnUtils.getInt(getContext(), "serial_use_vpn_days", 0);
        long lastDay = VpnUtils.getLong(getContext(), "last_use_vpn_day", 0);
        // 24 * 60 * 60 * 1000 is 86400000 ms, one day; the int product fits without overflow.
        long thisDay = System.currentTimeMillis() / (24 * 60 * 60 * 1000);
        long result = (thisDay - lastDay);
        // The first use ever has lastDay 0, a gap far above 1, so the streak starts at 1.
        if (result == 1) {
            // 说明是连续的
            VpnUtils.putInt(getContext(), "serial_use_vpn_days", serialDays + 1);
        } else if (result > 1) {
            VpnUtils.putInt(getContext(), "serial_use_vpn_days", 1);
        }
        // Written after every call, so a second connect on the same day gives a gap of 0 and
        // leaves the streak unchanged.
        VpnUtils.putLong(getContext(), "last_use_vpn_day", thisDay);
    }

    /**
     * Reloads four ad slots; the interstitial is not reloaded here.
     */
    public void reloadAds() {
        LogUtil2.log(tag, "收到更新广告的广播 2");
        loadBannerAd();
        loadNativeFeedAd();
        loadVpnCloseNativeAd();
        loadCarouselAd();
    }

    /**
     * Keeps the bar in step with the tunnel: while connected a visible bar is rebuilt, and while
     * disconnected a visible bar is closed.
     */
    public void refreshShortcutsVisibility() {
        if (KfjsqApplication.vpnConnected) {
            if (shortcutsLayout.getVisibility() == View.VISIBLE) {
                refreshShortcuts();
            }
        } else {
            // 如果没有运行VPN，且显示此页面，应该关闭
            if (shortcutsLayout.getVisibility() == View.VISIBLE) {
                toggleShortcuts(false, 2165);
            }
        }
    }

    /**
     * One click handler for every view wired with setOnClickListener(this), chosen by view id.
     * Each branch ends by recording the click.
     */
    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_ad_space_2600) {
            // The channel comes from manifest metadata, with the given default when it is missing.
            String channel = AppInfoUtils.getMetaDataString(getContext(), "UMENG_CHANNEL", "100000000");
            // The two listed channels do not open the site and do not track the click.
            if (!"huawei".equalsIgnoreCase(channel) && !"baiduzhushou".equalsIgnoreCase(channel)) {
                SpeedinRouter.dispatchUrl(getContext(), "https://app-host.example/?utm_source=app&utm_medium=slot&utm_campaign=website", "示例官网");
                AnalyticsTracker.trackSpeedInAd(getContext(), "示例官网", "https://app-host.example/?utm_source=app&utm_medium=slot&utm_campaign=website", "2600");
            }
        } else if (v.getId() == R.id.id_sliding_line_list_button) {
            // 滚动到最后面
            if (linesRecycler != null) {
                // Jumps to the last adapter item and hides the button, since the list is now at
                // its end.
                linesRecycler.scrollToPosition(vpnLineAdapter.getItemCount() - 1);
                updateLineListButton(View.GONE);
            }
        } else if (v.getId() == R.id.id_mode_enter) {
            Intent intent = new Intent(getContext(), KfjsqIntelligentModelMainActivity.class);
            appModeLauncher.launch(intent);
        } else if (v.getId() == R.id.id_lines_head_layout || v.getId() == R.id.id_lines_title_tv) {
            // 滑块的展开与收起
            int state = bottomSheet.getState();
            // Only the two settled states toggle; a tap while the sheet is dragging or settling is
            // ignored.
            if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                setSheetExpanded(true);
            } else if (state == BottomSheetBehavior.STATE_EXPANDED) {
                setSheetExpanded(false);
            }
        } else if (v.getId() == R.id.id_btn_bad_net_retry) {
            // Shows loading and disables retry until the request ends. A guest with no user id
            // logs in first.
            noLinesText.setText(getResources().getString(R.string.invpn_loading));
            loadingBar.setVisibility(View.VISIBLE);
            retryButton.setClickable(false);
            if (UserSession.getInstance().getUserId(getContext()) <= 0L) {
                LoginManager.getInstance().guestLogin(getContext(), false, new LoginManager.LoginCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        // Codes 1 and 119 from guestLogin count as success and fetch lines with
                        // location 2; any other code shows its message and restores the retry
                        // view.
                        if (code == 1 || code == 119) {
                            updateLines(2);
                        } else {
                            ToastUtil.showShortToastText(getContext(), msg);
                            noLinesText.setText(getResources().getString(R.string.common_retry));
                            loadingBar.setVisibility(View.GONE);
                            retryButton.setClickable(true);
                        }
                    }
                });
            } else {
                updateLines(2);
            }
        } else if (v.getId() == R.id.line_speed_test) {
            // The speed test's result comes back through speedTestLauncher, which connects or
            // reconnects on RESULT_OK.
            Intent intentS = new Intent(getContext(), TestAty.class);
            intentS.putExtra(TestAty.LOCATION_EXTRA_KEY, TestAty.REQUEST_CODE);
            speedTestLauncher.launch(intentS);
        } else if (v.getId() == R.id.id_shortcuts_start_enter || v.getId() == R.id.id_shortcuts_null) {
            // Both the entry and the empty-state layout open the app picker.
            shortcutLauncher.launch(new Intent(getContext(), CommonApp.class));
        } else if (v.getId() == R.id.id_app_shortcuts_layout) {
            // The static lastClickTime drops shortcut taps closer than 500 ms, so one launch
            // animation is not started twice.
            long moment = System.currentTimeMillis();
            if (moment - lastClickTime >= 500) {
                lastClickTime = moment;
                // 运行时需要 阻止所有的触摸
                pingBlockLayer.setVisibility(View.VISIBLE);
                animateAppShortcut(v, 311);
            }
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Ties the home screen to the sheet's slide offset from 0 (collapsed) to 1 (expanded), and
     * forwards it to the host through callback.onTabScroll.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            if (!isAdded()) {
                return;
            }
            // Both alphas change at twice the slide rate. At 0.25 the header is at 0.5 and the
            // lines at 0.5, and past 0.5 the header is fully transparent.
            lineHeadLayout.setAlpha(1 - slideOffset * 2);
            linesLayout.setAlpha(slideOffset * 2);
            // At full expansion the home content shrinks to 97% wide and 98% tall; at 0.5 it is
            // 98.5% and 99%.
            homeRoot.setScaleX((float) (1 - 0.03 * slideOffset));
            homeRoot.setScaleY((float) (1 - 0.02 * slideOffset));
            // Only an exact 0 counts as collapsed; any other offset marks the sheet open and hides
            // the scroll ad.
            if (slideOffset == 0) {
                lineHeadLayout.setClickable(true);
                homeRoot.setBackgroundResource(R.drawable.shape_home_bg_0);
                isSheetExpanded = false;
                if (hasScrollAd) {
                    scrollAdText.setVisibility(View.VISIBLE);
                }
            } else {
                lineHeadLayout.setClickable(false);
                homeRoot.setBackgroundResource(R.drawable.shape_home_bg);
                isSheetExpanded = true;
                if (hasScrollAd) {
                    scrollAdText.setVisibility(View.GONE);
                }
            }
            // Rises by iconOffset and turns half a circle as the sheet opens fully.
            enterIcon.setTranslationY(-iconOffset * slideOffset);
            enterIcon.setRotation(-180 * slideOffset);
            if (callback != null) {
                callback.onTabScroll(slideOffset);
            }
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Each full expansion refreshes the list, and a ping test runs when disconnected with
            // a network address.
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                onLineUpdateResult(1, true, 2);
            }
        }
    };
    private ImageView enterIcon;
    private BottomSheetBehavior.BottomSheetCallback adviceSheetCallback;

    /**
     * Needs bottomSheet from initBottomSheet; calling it before then throws.
     */
    private void setSheetExpanded(boolean needShow) {
        bottomSheet.setState(needShow ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Returns false after writing the label, which has no effect for a Handler.Callback.
     */
    private final Handler usageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Skipped while hidden, so a hidden tab keeps its old label until the next
            // refreshUseLine.
            if (false == isHidden()) {
                TextView useLine = (TextView) rootView3.findViewById(R.id.user_use_line);
                useLine.setText(useLineText);
            }
            return false;
        }
    });

    /**
     * Refreshes the label, restores the scroll ad to match the sheet state, and re-evaluates the
     * bottom banner on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUseLine();
        // Restores the scroll ad only when one was loaded, and hides it while the sheet is open.
        if (hasScrollAd) {
            if (isSheetExpanded) {
                scrollAdText.setVisibility(View.GONE);
            } else {
                scrollAdText.setVisibility(View.VISIBLE);
            }
        }
        // Runs on every resume, so a newly bought VIP hides the banner when the user returns.
        refreshBottomBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * vpnConnected false hides every advice view (isGone). When connected, VIP users get the list
     * without the talk bubble, and others get the bubble until they tap it once, which sets
     * click_robot.
     */
    public void showAdviceLines(boolean isGone, boolean showTalk) {
        // Rewires the advice area on each call, so listeners and the adapter always use the latest
        // line data.
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ImageView lineAdviceArrow = (ImageView) rootView3.findViewById(R.id.id_advice_line_arrow);
        // The behaviour is looked up on each call, and the old callback is removed first so only
        // one callback rotates the arrow.
        BottomSheetBehavior sheet = BottomSheetBehavior.from(rootView3.findViewById(R.id.id_advice_bottom_sheet));
        if (adviceSheetCallback != null) {
            sheet.removeBottomSheetCallback(adviceSheetCallback);
        }
        // The arrow turns half a circle as the advice sheet opens.
        adviceSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                if (!isAdded()) {
                    return;
                }
                lineAdviceArrow.setRotation(-180 * v);
            }
        };
        sheet.addBottomSheetCallback(adviceSheetCallback);

        // Three views make the states: the robot icon and speech bubble invite a tap, and
        // robotLayout holds the advice list.
        CoordinatorLayout robotLayout = (CoordinatorLayout) rootView3.findViewById(R.id.id_robot_advice_lines);
        ImageView robot = (ImageView) rootView3.findViewById(R.id.id_robot);
        RelativeLayout robotTalk = (RelativeLayout) rootView3.findViewById(R.id.id_robot_talk);
        // Tapping the bubble stores click_robot true, so later calls show the list directly, and
        // opens the sheet.
        robotTalk.setOnClickListener(new View.OnClickListener() {
            @TutorDataInstrumented
            @Override
            public void onClick(View v) {
                VpnUtils.putBoolean(getContext(), "click_robot", true);
                robot.setVisibility(View.GONE);
                robotTalk.setVisibility(View.GONE);
                robotLayout.setVisibility(View.VISIBLE);
                sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                AnalyticsTracker.trackCustomizedClick(getContext());
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ListView linesList = (ListView) rootView3.findViewById(R.id.id_advice_lines_list);
        // A new adapter is built from VpnLineManager's auto lines on each call.
        AdviceLinesAdapter adviceLinesAdapter = new AdviceLinesAdapter(getContext(), VpnLineManager.getInstance().getAutoLines());
        linesList.setAdapter(adviceLinesAdapter);
        adviceLinesAdapter.setClickInterface(new AdviceLinesAdapter.AdviceLineClickInterface() {
            @Override
            public void openPage(String source, boolean isPage, boolean isGame) {
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("MessageInfo", source);
                    intent.putExtra("isLinesPage", isPage);
                    intent.putExtra("isGameLine", isGame);
                    intent.setClass(getActivity(), VipActivity.class);
                    vipLauncher.launch(intent);
                }
            }

            // needReconnect is not used; each toggle restarts the VPN through reconnectVpn.
            @Override
            public void onConnectToggled(boolean needReconnect) {
                refreshUseLine();
                setSheetExpanded(false); // 收起状态
                pageTitle = "专属线路推荐";
                vpnAnimView.setClickable(false);
                // The button is disabled above and re-enabled by the broadcast result.
                reconnectVpn(2044);
            }
        });
        RelativeLayout titleLayout = (RelativeLayout) rootView3.findViewById(R.id.id_advice_page_title_layout);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @TutorDataInstrumented
            @Override
            public void onClick(View v) {
                int state = sheet.getState();
                if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The speed test opened here returns through speedTestLauncher.
        View speedTest = rootView3.findViewById(R.id.id_speed_test_enter);
        speedTest.setOnClickListener(new View.OnClickListener() {
            @TutorDataInstrumented
            @Override
            public void onClick(View v) {
                // 启动测速页面
                Intent intentS = new Intent(getContext(), TestAty.class);
                intentS.putExtra(TestAty.LOCATION_EXTRA_KEY, TestAty.REQUEST_CODE);
                speedTestLauncher.launch(intentS);
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // 游戏模式下不显示线路推荐
        int smartMode = AppDataHelper.getAccelerationMode(getContext());
        // Hidden, or game mode, removes everything and resets click_robot to false, so the bubble
        // can show again the next time it is eligible.
        if (isGone || smartMode == 2) {
            VpnUtils.putBoolean(getContext(), "click_robot", false);
            robotTalk.setVisibility(View.GONE);
            robot.setVisibility(View.GONE);
            robotLayout.setVisibility(View.GONE);
        } else {
            // For non-VIP users (showTalk), the bubble shows until the first tap; VIP users see
            // the list only if they tapped before.
            boolean clickRobot = VpnUtils.getBoolean(getContext(), "click_robot", false);
            if (showTalk) {
                if (clickRobot) {
                    robot.setVisibility(View.GONE);
                    robotTalk.setVisibility(View.GONE);
                    robotLayout.setVisibility(View.VISIBLE);
                } else {
                    robot.setVisibility(View.VISIBLE);
                    robotTalk.setVisibility(View.VISIBLE);
                    robotLayout.setVisibility(View.GONE);
                    // The reveal grows from one eighth of the bubble's width to its full width
                    // over 800 ms: a 400 px bubble grows from radius 50 to 400, centred at x 0 and
                    // half the bubble's y.
                    float radius = robotTalk.getWidth();
                    Animator mAnimator = ViewAnimationUtils.createCircularReveal(robotTalk, 0, (int) robotTalk.getY() / 2, radius / 8.0f, radius);
                    mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    mAnimator.setDuration(800);
                    mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    mAnimator.start();
                    // Tracks the bubble text each time the bubble is revealed.
                    AnalyticsTracker.trackAlertWords(getString(R.string.robot_talk_1));
                }
            } else {
                robot.setVisibility(View.GONE);
                robotTalk.setVisibility(View.GONE);
                if (clickRobot) {
                    robotLayout.setVisibility(View.VISIBLE);
                } else {
                    robotLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The flag layout is shown only while netSafe is true. Its icon and text follow vpnConnected.
     */
    public void refreshNetSafeFlag() {
        // 改变网络状态icon信息
        if (!isAdded()) {
            // Returns while detached, so broadcasts after the view is gone do not touch views.
            return;
        }
        LogUtil2.log(tag, "-----------------------------" + KfjsqApplication.netSafe);
        // The layout shows only in net-safe mode; inside it, the icon and text follow
        // vpnConnected.
        if (KfjsqApplication.netSafe) {
            LogUtil2.log(tag, "-----------------------------");
            netSafeLayout.setVisibility(View.VISIBLE);
            if (KfjsqApplication.vpnConnected) {
                netSafeIcon.setImageResource(R.drawable.pic_main_net_safe_connected);
                netSafeDesc.setText(getResources().getString(R.string.main_net_safe_note_2));
            } else {
                netSafeIcon.setImageResource(R.drawable.pic_main_net_safe_disconnect);
                netSafeDesc.setText(getResources().getString(R.string.main_net_safe_note_1));
            }
        } else {
            netSafeLayout.setVisibility(View.GONE);
        }
    }

    // 线路请求结束后的回调
    public void onLineUpdateResult(int state, boolean sendPingRequest, int line) {
        // The label is refreshed for any state; state 1 refreshes the list and may ping, state 0
        // shows the failure view, and other states do nothing more.
        refreshUseLine();
        if (state == 1) {
            //更新成功或不需要更新，都需要刷新
            LogUtil2.log(tag, "收到请求线路结束的handler state=" + state);
            // Skipped if called before initLineList has created the adapter.
            if (vpnLineAdapter != null) {
                LogUtil2.log(tag, "收到请求线路结束的handler mAdp!=null");
                refreshLineList();
            } else {
                LogUtil2.log(tag, "收到请求线路结束的handler mAdp==null");
            }
            // The ping runs on a background thread and only while disconnected with a non-empty
            // device address. Location 2 labels it as the user opening the sheet, and any other
            // location as a completed update.
            if (sendPingRequest) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String ip = DeviceInfo.getIpAddress();
                        if (!KfjsqApplication.vpnConnected && !TextUtils.isEmpty(ip)) {
                            if (line == 2) {
                                VpnLineManager.getInstance().startPingTest("fragmentA", "用户展开了线路页面 " + line);
                            } else {
                                VpnLineManager.getInstance().startPingTest("fragmentA", "线路更新成功 " + line);
                            }

                        }
                    }
                });
            }
        } else if (state == 0) {
            //更新失败
            linesRecycler.setVisibility(View.GONE);
            // The same failure view as the empty branch of refreshLineList.
            emptyView.setVisibility(View.VISIBLE);
            retryButton.setClickable(true);
            loadingBar.setVisibility(View.GONE);
            if (getActivity() != null) {
                noLinesText.setText(getResources().getString(R.string.common_retry));
            }
        }
    }

    // 获取折扣商品后，在主线程展示限时折扣
    private final Handler goodsHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Uses the main looper explicitly because fetchDiscountGoods posts from a background
        // thread.
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            String goodsCategory = (String) msg.obj;
            LogUtil2.log(tag, "新用户 检查是否存在订单 10 goodsCategory=" + goodsCategory);
            // A NullPointerException, for example when rootView3 is not yet set, is printed and
            // dropped, so the offer is simply not shown.
            try {
                showLimitedTimeDiscount(goodsCategory, 2888);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    /**
     * Picks one cached close-VPN ad at random by weight. randomNum is 0 to 98, and the first entry
     * whose running total of chance reaches it wins. With chances 30, 50 and 20 the totals are 30,
     * 80 and 100, so 45 picks the second. If the totals never reach randomNum, nothing is shown.
     */
    private void showSwitchAd() {
        AdsIn adsIn = null;
        List<AdsIn> adList = nativeAd.getCacheAds();
        AdsSdkContent adsSdkContent = null;
        // Only the first cached AdsIn is used; the others are not looked at.
        if (adList != null && adList.size() > 0) {
            adsIn = adList.get(0);
            if (adsIn.getInfo() != null && adsIn.getInfo().size() > 0) {//如果缓存返回了数据则显示广告
                List<AdsSdkContent> list = adsIn.getInfo();
                // Math.random() * 99 truncated to int gives 0 to 98 inclusive.
                int randomNum = (int) (Math.random() * 99);
                LogUtil2.log(tag, "断开VPN换量广告的随机数 === " + randomNum);
                int chance = 0;
                for (int i = 0, length = list.size(); i < length; i++) {
                    chance = chance + list.get(i).getChance();
                    if (randomNum <= chance) {
                        adsSdkContent = list.get(i);
                        break;
                    }
                }
            }
        }
        if (adsSdkContent != null) {
            SpeedinRouter.openAdContent(adsSdkContent, getActivity(), "1000");
        }
    }

    // 连续使用天数满足条件时展示断开VPN的广告
    public void showSwitchAdIfNeeded() {
        // Shows the ad when the streak is odd and above 1: 3 gives (3 - 1) % 2 == 0, so yes, while
        // 2 and 4 give no. A missing value reads as 1, which is excluded.
        int serialDays = VpnUtils.getInt(getContext(), "serial_use_vpn_days", 1);
        if (serialDays > 1 && (serialDays - 1) % 2 == 0) {
            showSwitchAd();
        }
    }

    /**
     * VIP引导弹窗
     */
    protected void showVipDialog(Activity ctx) {
        // Both a null and a finishing activity return without showing anything.
        Activity activity = ctx;
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        // 声明会员引导弹窗
        Dialog dialog = new MainKfjsqTabDialog(ctx).setDialogModel(MainKfjsqTabDialog.DialogType.VIP)
                .setScoreAndPrivilegeClickListener(new MainKfjsqTabDialog.onScoreAndPrivilegeClickListener() {
                    // Upgrading tracks the click and asks the host through callback.onTabSwitch(0,
                    // -1, false).
                    @Override
                    public void onSure() {
                        AnalyticsTracker.trackAlertPopupClick(ctx.getApplicationContext(), "会员引导", "升级会员");
                        if (callback != null) {
                            callback.onTabSwitch(0, -1, false);
                        }
                    }

                    @Override
                    public void onCancel() {
                        AnalyticsTracker.trackAlertPopupClick(ctx.getApplicationContext(), "会员引导", "关闭");
                    }
                });
        // Checked again before show, after the dialog has been built.
        if (!ctx.isFinishing()) {
            AnalyticsTracker.trackAlertPopup(ctx.getApplicationContext(), "会员引导");
            dialog.show();
        }
    }

    // 有网络IP时才启动VPN
    protected void connectVpnWithIp() {
        // Any non-empty address from DeviceInfo counts as online; the connect then starts with
        // location 0.
        String ip = DeviceInfo.getIpAddress();
        LogUtil2.log(tag, "手机IP " + ip);
        if (!TextUtils.isEmpty(ip)) {
            connectVpnFlow(0);
        } else {
            // Without an address the attempt ends here and the button and flag are released.
            vpnAnimView.setClickable(true);
            KfjsqApplication.vpnConnecting = false;
            ToastUtil.showShortToastText(getContext(), getString(R.string.internet_error));
        }
    }

    /**
     * Sets the guard before the network call. The connect continues in checkLoginAndConnect once
     * refreshUserIdentity posts to loginCheckHandler.
     */
    public void startConnectWithTitle(String title) {
        // Stored for reportVpnStart, which runs later in connectVpnFlow.
        pageTitle = title;
        vpnAnimView.setClickable(false);
        // This is the only place in this class that sets vpnConnecting true; each later exit must
        // clear it.
        KfjsqApplication.vpnConnecting = true;
        new ServerApi().refreshUserIdentity(2475, getContext(), loginCheckHandler);
    }

    // 检查账号绑定情况，然后开始连接
    public void checkLoginAndConnect() {
        // A missing login_method reads as 2. Methods 4 and 3 are checked only when userId is above
        // Constants.DEBUG_FLAG_ID.
        int loginMethod = VpnUtils.getInt(getContext(), "login_method", 2);
        // A missing login_method reads as 2, so the phone-or-third-party binding check applies by
        // default.
        LogUtil2.log(tag, "login 类型 loginMethod = " + loginMethod);
        long userId = UserSession.getInstance().getUserId(getContext());
        // Email login (4) requires a non-placeholder email or a phone. Otherwise a registered user
        // goes to bind email or phone, and an unregistered one to register.
        if (loginMethod == 4 && userId > Constants.DEBUG_FLAG_ID) {
            String email = UserSession.getInstance().getEmailAccount(getContext());
            LogUtil2.log(tag, "login 类型 email = " + email);
            // The placeholder check is VpnUtils.isPlaceholderEmail; an empty email also fails
            // here.
            if ((TextUtils.isEmpty(email) || VpnUtils.isPlaceholderEmail(email))
                    && TextUtils.isEmpty(UserSession.getInstance().getPhoneAccount(getContext()))) {
                // Released before leaving for the bind page, so the button works when the user
                // comes back.
                vpnAnimView.setClickable(true);
                KfjsqApplication.vpnConnecting = false;
                Intent intent;
                if (UserSession.getInstance().isRegistered(getContext())) {
                    intent = new Intent(getContext(), BindEmailPhoneActivity.class);
                    intent.putExtra("bind_from_position", 0);
                } else {
                    intent = new Intent(getContext(), RegisterActivity.class);
                }
                startActivity(intent);
                return;
            }
        } else if (loginMethod == 3 && userId > Constants.DEBUG_FLAG_ID) {
            // Phone login (3) requires a phone number; registered users go to bind a phone, others
            // to register.
            String phone = UserSession.getInstance().getPhoneAccount(getContext());
            LogUtil2.log(tag, "================================ phone = " + phone);
            if (TextUtils.isEmpty(phone)) {
                vpnAnimView.setClickable(true);
                KfjsqApplication.vpnConnecting = false;
                Intent intent;
                if (UserSession.getInstance().isRegistered(getContext())) {
                    intent = new Intent(getContext(), BindPhoneActivity.class);
                    intent.putExtra("bind_from_position", 0);
                } else {
                    intent = new Intent(getContext(), RegisterActivity.class);
                }
                startActivity(intent);
                return;
            }
        } else if (loginMethod == 2 && TextUtils.isEmpty(UserSession.getInstance().getPhoneAccount(getContext()))
                && !UserSession.getInstance().hasQqOrWechatAccount(getContext())) {
            // Method 2 requires a phone or hasQqOrWechatAccount to be true; otherwise BindActivity
            // opens. Unlike 3 and 4, this check does not depend on the user id.
            vpnAnimView.setClickable(true);
            KfjsqApplication.vpnConnecting = false;
            Intent intent = new Intent(getContext(), BindActivity.class);
            intent.putExtra("bind_from_position", 0);
            startActivity(intent);
            return;
        }
        // Once the line prompt has been confirmed, later connects go straight on; until then the
        // prompt shows first.
        if (VpnUtils.getBoolean(getContext(), "dialog_show_flag", false)) {
            // With netSafe on, the guard service may already be running, so reconnectVpn stops
            // it first and reconnects from the disconnect broadcast.
            if (KfjsqApplication.netSafe) {
                reconnectVpn(1117);
            } else {
                connectVpnWithIp();
            }
        } else {
            // First connect: the prompt's confirm continues as above and stores the flag.
            showLinePromptDialog();
        }
    }

    /**
     * Shows the one-time line prompt. Confirming connects and stores dialog_show_flag; any
     * dismissal without confirming releases the button and flag.
     */
    private void showLinePromptDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            vpnAnimView.setClickable(true);
            KfjsqApplication.vpnConnecting = false;
            return;
        }
        // A one-element array so both anonymous listeners can share a changeable flag.
        final boolean[] confirmed = {false};
        MainKfjsqTabDialog dialog = new MainKfjsqTabDialog(activity);
        dialog.setDialogModel(MainKfjsqTabDialog.DialogType.LinePrompt)
                .setLinePromptClickListener(new MainKfjsqTabDialog.onLinePromptClickListener() {
                    @Override
                    public void onSure() {
                        // Set before the dismiss listener runs, so a confirmed dismissal does not
                        // release the button mid-connect.
                        confirmed[0] = true;
                        VpnUtils.putBoolean(getContext(), "dialog_show_flag", true);
                        LogUtil2.log(tag, "=============1=============");
                        if (KfjsqApplication.netSafe) {
                            LogUtil2.log(tag, "=============2=============");
                            reconnectVpn(1139);
                        } else {
                            LogUtil2.log(tag, "===============3===========");
                            connectVpnWithIp();
                        }
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!confirmed[0]) {
                    vpnAnimView.setClickable(true);
                    KfjsqApplication.vpnConnecting = false;
                }
            }
        });
        // A finishing activity cannot show the dialog, so the guard is released here instead.
        if (!getActivity().isFinishing()) {
            dialog.show();
        } else {
            vpnAnimView.setClickable(true);
            KfjsqApplication.vpnConnecting = false;
        }
    }

    /**
     * Stops the service. With netSafe on, reconnectFlag 2 makes the disconnect broadcast start
     * guard mode instead of staying off.
     */
    public void stopVpn() {
        // Analytics fields for the EndConnectVPN event sent by the key-41 broadcast. Unlike
        // reconnectVpn, network_guard is not included.
        vpnAnimView.setClickable(false);
        vpnStartParams.clear();
        vpnStartParams.put("smart_mode", AppDataHelper.getAccelerationMode(getContext()));
        vpnStartParams.put("operator", DeviceInfo.getOperator(getContext()));
        vpnStartParams.put("mcc", DeviceInfo.getMcc(getContext()));
        vpnStartParams.put("mnc", DeviceInfo.getMnc(getContext()));
        VpnLine vpnLine = VpnLineManager.getSelectedLine(getContext());
        if (vpnLine != null) {
            vpnStartParams.put("line_name", AnalyticsTracker.getChineseLineName(vpnLine.getLineName()));
            vpnStartParams.put("line", vpnLine.getHost());
            vpnStartParams.put("port", vpnLine.getPort());
        }
        // When netSafe is off, reconnectFlag keeps its value, normally 0 after the last
        // disconnect.
        if (KfjsqApplication.netSafe) {
            reconnectFlag = 2;
        }
        LogUtil2.log(tag, "动画按钮被 点击 1 2");
        // The outcome arrives later as a broadcast; the button stays disabled until then.
        V2rayUtils.INSTANCE.stopVService();
    }

    /**
     * Location 2 only starts guard mode. Otherwise the user must pass the permission check, then
     * the line is chosen by mode: game line, none, single line, or group and auto modes. Every
     * exit that does not go on to connect releases the button and the flag.
     */
    private void connectVpnFlow(int location) {
        // Guard mode returns before the permission check, so connectStartMode is not written for
        // location 2.
        if (location == 2) {
            LogUtil2.log(tag, "启动安全守护模式 ");
            if (getContext() != null) {
                VpnConnector.startVpnProtection(getContext().getApplicationContext(), vpnHandler);
            }
            return;
        }
        LogUtil2.log(tag, "checkLine 有网启动VPN " + location);
        // The line-pick mode is read once here; the acceleration mode is read separately.
        final int vpnMode = VpnLineManager.getSelectMode(getContext());
        int smartMode = AppDataHelper.getAccelerationMode(getContext());
        // && binds tighter than ||, so this reads (free auto mode and not game mode) or VIP. A
        // non-VIP user in single-line or game mode fails the check.
        if (vpnMode == VpnLineManager.MODE_FREE &&
                smartMode != 2 || UserSession.getInstance().isVip(getContext())) {
            // Stores location for the success broadcast, which checks connectStartMode == 2. Location 0
            // comes from connectVpnWithIp and 1 from the reconnect after a disconnect. Location 2
            // returns at the top of this method, so it never stores anything here.
            KfjsqApplication.connectStartMode = location; // 启动还是切换状态
            // Game mode uses the saved game line and skips autoSelectLine. It passes MODE_SINGLE
            // as the pick mode, while the actual select mode is reported to analytics.
            if (smartMode == 2) {
                // findLine maps the saved line onto the current list and gives null when the line
                // is no longer offered.
                VpnLine currentLine = VpnLineManager.getInstance().getSelectedGameLineSaved(getContext());
                VpnLine vpnLine = VpnLineManager.getInstance().findLine(currentLine);
                if (vpnLine != null) {
                    // Without privilege, the host is asked to switch with (1, 1, false) and
                    // nothing connects.
                    if (VpnLineManager.getInstance().hasPrivilege(vpnLine)) {
                        setVpnAnimState(1227, 1);
                        reportVpnStart(vpnLine, vpnMode);
                        // Goes through the interstitial step with the line found in the current
                        // list.
                        showInterstitialThenConnect(vpnLine, smartMode, VpnLineManager.MODE_SINGLE, location);
                    } else {
                        if (callback != null) {
                            callback.onTabSwitch(1, 1, false);
                        }
                        vpnAnimView.setClickable(true);
                        KfjsqApplication.vpnConnecting = false;
                    }
                } else {
                    // No matching game line asks the user to choose one first.
                    showNoticeDialog(getString(R.string.please_first_choose), getString(R.string.common_know));
                    KfjsqApplication.vpnConnecting = false;
                    vpnAnimView.setClickable(true);
                }
            } else if (vpnMode == VpnLineManager.MODE_NONE) {
                // MODE_NONE means no selection has been made, so the user is asked to choose one.
                showNoticeDialog(getString(R.string.please_first_choose), getString(R.string.common_know));
                KfjsqApplication.vpnConnecting = false;
                vpnAnimView.setClickable(true);
            } else if (vpnMode == VpnLineManager.MODE_SINGLE) {
                // The stored selection is mapped onto the current list; a line no longer offered
                // gives null and the prompt.
                VpnLine vpnLine = VpnLineManager.getSelectedLine(getContext());
                vpnLine = VpnLineManager.getInstance().findLine(vpnLine);
                if (vpnLine == null) {
                    showNoticeDialog(getString(R.string.please_first_choose), getString(R.string.common_know));
                    vpnAnimView.setClickable(true);
                    KfjsqApplication.vpnConnecting = false;
                } else {
                    // The animation and start report run before autoSelectLine, so the button
                    // spins while selection runs.
                    if (VpnLineManager.getInstance().hasPrivilege(vpnLine)) {
                        setVpnAnimState(847, 1);
                        reportVpnStart(vpnLine, vpnMode);
                        // Only the result's state is forwarded. The handler reconnects with the
                        // stored selected line, not with the returned list. onProgress posts
                        // nothing.
                        VpnLineManager.getInstance().autoSelectLine(getContext(), new VpnLineManager.LineResultListener() {
                            @Override
                            public void onResult(int state, List<VpnLine> list) {
                                // Posted to the handler read at that moment, so the result is
                                // handled on that handler's thread.
                                Message msg = vpnHandler.obtainMessage();
                                msg.what = VpnResultHandler.MSG_LINE_PICK;
                                msg.arg1 = state;
                                msg.arg2 = location;
                                vpnHandler.sendMessage(msg);
                            }

                            @Override
                            public void onProgress(int total) {

                            }
                        });
                    } else {
                        // Same handling as the game-mode privilege failure.
                        if (callback != null) {
                            callback.onTabSwitch(1, 1, false);
                        }
                        vpnAnimView.setClickable(true);
                        KfjsqApplication.vpnConnecting = false;
                    }
                }
            } else {
                // Group mode checks the group's privilege against the user's level. A group with
                // privilege 0 and a particular level and parent pair either shows the upgrade
                // dialog or switches tabs, then stops. Other pairs fall through and connect.
                if (vpnMode == VpnLineManager.MODE_GAME_GROUP) {
                    // A missing selected group falls back to VIP auto mode and refreshes the
                    // label, and the connect continues in that mode.
                    GroupLine groupLine = VpnLineManager.getSelectedGroup(getContext());
                    if (groupLine != null) {
                        if (groupLine.getPrivilege() == 0) {
                            String userLevel = UserSession.getInstance().getVipGroupName(getContext());
                            // The level strings are compared as they stand; a level not listed
                            // here is not blocked by this check.
                            if ("speedin_vip".equals(userLevel) && groupLine.getParentId() == 2) {
                                showVipUpgradeDialog(getContext());
                                vpnAnimView.setClickable(true);
                                KfjsqApplication.vpnConnecting = false;
                                return;
                            } else if ("speedin_vip".equals(userLevel) && groupLine.getParentId() == 3) {
                                if (callback != null) {
                                    callback.onTabSwitch(1, 1, false);
                                }
                                vpnAnimView.setClickable(true);
                                KfjsqApplication.vpnConnecting = false;
                                return;
                            } else if ("speedin_svip".equals(userLevel) && groupLine.getParentId() == 2) {
                                if (callback != null) {
                                    callback.onTabSwitch(0, 1, false);
                                }
                                vpnAnimView.setClickable(true);
                                KfjsqApplication.vpnConnecting = false;
                                return;
                            } else if ("speedin_svip".equals(userLevel) && groupLine.getParentId() == 3) {
                                showVipUpgradeDialog(getContext());
                                vpnAnimView.setClickable(true);
                                KfjsqApplication.vpnConnecting = false;
                                return;
                            }
                        }
                    } else {
                        // The mode is saved, so later connects also start in VIP auto mode.
                        VpnLineManager.setSelectMode(getContext(), VpnLineManager.MODE_VIP);
                        refreshUseLine();
                    }
                }
                // Reached by free, VIP and group modes that passed the checks above.
                setVpnAnimState(873, 1);
                // No single line is known yet, so the start report names the mode instead of a
                // line.
                reportVpnStart(null, vpnMode);
                VpnLineManager.getInstance().autoSelectLine(getContext(), new VpnLineManager.LineResultListener() {
                    @Override
                    public void onResult(int state, List<VpnLine> list) {
                        // Stores the first returned line on the listener's thread for the handler.
                        // An empty or null list leaves the field as it was.
                        if (list != null && list.size() > 0) {
                            autoSelectedLine = list.get(0);
                        }
                        Message msg = vpnHandler.obtainMessage();
                        msg.what = VpnResultHandler.MSG_AUTO_LINE;
                        msg.arg1 = state;
                        msg.arg2 = location;
                        vpnHandler.sendMessage(msg);
                    }

                    @Override
                    public void onProgress(int total) {

                    }
                });
            }
        } else {
            // Fails the permission check: registered users are sent by the host to (0, 0, false),
            // and others to the login page.
            if (UserSession.getInstance().isRegistered(getContext())) {
                if (callback != null) {
                    callback.onTabSwitch(0, 0, false);
                }
            } else {
                startActivity(new Intent(getContext(), LoginActivityNew.class));
            }
            vpnAnimView.setClickable(true);
            KfjsqApplication.vpnConnecting = false;
        }

    }

    /**
     * One-button dialog whose confirm refreshes the lines with progress.
     */
    private void showVipUpgradeDialog(Context context) {
        new KfjsqCommonDlg(context)
                .setTitleText(context.getResources().getString(R.string.select_privilege_toast), true)
                .setConfirmText(context.getResources().getString(R.string.string_update))
                .setTwoButtonVisible(false).setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String name) {
                        updateLines(3);
                    }
                }).show();
    }

    /**
     * content becomes the only button's text; pressing it just closes the dialog.
     */
    private void showNoticeDialog(String desc, String content) {
        if (getActivity() == null) {
            return;
        }
        KfjsqCommonDlg sweetAlertDialog = new KfjsqCommonDlg(getContext());
        sweetAlertDialog.setTitleText(desc, true);
        sweetAlertDialog.setConfirmText(content);
        sweetAlertDialog.setTwoButtonVisible(false);
        sweetAlertDialog.setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
            @Override
            public void onSure(String name) {

            }
        });
        sweetAlertDialog.show();
    }

    private ATInterstitial interstitialAd;

    /**
     * Loaded only when the "first_start" count is above 1, the user is not VIP, and an activity is
     * present; otherwise interstitialAd stays null and connects skip the ad.
     */
    private void loadInterstitialAd() {
        int hcCount = VpnUtils.getInt(getContext(), "first_start", 0);
        if (hcCount > 1 && !UserSession.getInstance().isVip(getContext()) && getActivity() != null) {
            LogUtil2.log(tag, "AppLovinSdk VpnStart 开始加载广告");
            interstitialAd = new ATInterstitial(getActivity(), TOPON_PLACEMENT_ID);
            interstitialAd.setAdListener(createInterstitialListener());
            trackAdRequest("TopOn", TOPON_PLACEMENT_ID);
            interstitialAd.load();
        }
    }

    /**
     * Written on the auto-selection listener's thread and read on the handler's thread in
     * MSG_AUTO_LINE.
     */
    private VpnLine autoSelectedLine;

    /**
     * Runs on a background thread. It checks the connect parameters, records speed-test URLs for
     * the line, and hands off to startV2rayConnect.
     */
    private void connectVpnAfterAd(final VpnLine clearLine, final int smartModel, final int linePickMode, final int location) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                KfjsqApplication application = KfjsqApplication.getInstance();
                // The application context is used because this work may outlive the fragment's
                // view.
                ConnectParam connectParam = AppDataHelper.getVpnConnectParam(application);
                if (!AppDataHelper.isConnectParamValid(connectParam)) {
                    // Called synchronously on this thread, then the parameters are read again; one
                    // retry only.
                    new ServerApi().refreshAuthority(application, 2);
                    connectParam = AppDataHelper.getVpnConnectParam(application);
                }
                // Still invalid: the flag is cleared here, and the handler resets the UI and
                // reports code 4000.
                if (!AppDataHelper.isConnectParamValid(connectParam)) {
                    KfjsqApplication.vpnConnecting = false;
                    Message msg = vpnHandler.obtainMessage();
                    msg.what = VpnMessageCodes.MSG_AUTH_FAILED;
                    msg.arg1 = 4000;
                    msg.obj = "没有获得鉴权信息";
                    vpnHandler.sendMessage(msg);
                    return;
                }
                // 这个线路可以进行测速
                String description = AnalyticsTracker.getChineseLineName(clearLine.getLineName());
                String speedUrl = "http://" + clearLine.getHost() + ":61002/1M";
                // Only lines whose description contains the "直连" marker keep an after-connect URL;
                // for others it is set empty.
                if (description.contains("直连")) {
                    VpnUtils.putString(application, "speed_url_after", speedUrl);
                } else {
                    VpnUtils.putString(application, "speed_url_after", "");
                }
                // The before-connect URL is stored for every line.
                VpnUtils.putString(application, "speed_url_before", speedUrl);
                startV2rayConnect(clearLine, connectParam, smartModel, location);
            }
        });
    }

    /**
     * Runs on connectVpnAfterAd's background thread. An empty rule file stops the connect.
     * Location 2 turns proxy outbounds into reject, and mode 1 limits the tunnel to the chosen
     * apps. The line's address and credentials go into the parameters before V2rayUtils starts the
     * service.
     */
    private void startV2rayConnect(VpnLine vpnLine, ConnectParam connectParam, int smartModel, int location) {
        // The rule JSON is looked up for this line from VpnUtils.
        String ruleJson = VpnUtils.getRuleJson(getContext(), vpnLine);
        LogUtil2.log(tag, "规则文件 " + ruleJson);
        LogUtil2.log(tag, "线路信息 " + vpnLine.toString());
        // An empty rule file stops the connect. vpnConnecting is cleared here, and 261 re-enables the
        // button on the main thread.
        if (TextUtils.isEmpty(ruleJson)) {
            // Cleared on this thread and reported through message 261, which resets the button on
            // the handler's thread.
            KfjsqApplication.vpnConnecting = false;
            Message msg = vpnHandler.obtainMessage();
            msg.what = 261;
            vpnHandler.sendMessage(msg);
            return;
        }
        // Left null except in mode 1, so other modes send no app list.
        List<String> apps = null;
        if (location == 2 && ruleJson != null) {
            // String.replace matches only this exact text with one space after each colon; other
            // spacing in the rule file is left unchanged.
            ruleJson = ruleJson.replace("\"outboundTag\": \"PROXY\"", "\"outboundTag\": \"REJECT\"");
        } else if (smartModel == 1) {
            // Mode 1 passes the stored proxy app list; modes 0 and 2 leave apps null.
            apps = VpnUtils.getProxyApps(getContext());
        }
        // Every connect overwrites these fields on the shared parameter object, so nothing from an
        // earlier line is left behind.
        connectParam.setApps(apps);
        connectParam.setHost(vpnLine.getHost());
        connectParam.setPassword(vpnLine.getPassword());
        connectParam.setMethod(vpnLine.getMethod());
        connectParam.setPort(vpnLine.getPort());
        connectParam.setProvider(vpnLine.getProvider());
        // Local DNS is turned off for every connect.
        connectParam.setEnableLocalDns(false);
        if (getContext() != null) {
            // The notification uses the app logo, opens MainActivity, and posts on
            // VpnNotifyService's channel. The outcome returns as a broadcast.
            V2rayUtils.INSTANCE.connect(getContext().getApplicationContext(), connectParam, ruleJson,
                    R.drawable.logo, MainActivity.class.getName(),
                    getString(R.string.ine_notify_content), getString(R.string.ine_notify_title), VpnNotifyService.channelId);
        } else {
            // Without a context the attempt fails: the flag is cleared, 262 resets the UI, and
            // analytics are closed with status 0.
            KfjsqApplication.vpnConnecting = false;
            Message msg = vpnHandler.obtainMessage();
            msg.what = 262;
            vpnHandler.sendMessage(msg);
            startParams.put("status", 0);
            startParams.put("code", 0);
            startParams.put("msg", "context is null");
            startParams.put("is_auto", VpnLineManager.isAutoMode(getContext()));
            AnalyticsTracker.trackTimerEnd(getContext(), "StartConnectVPN", startParams);
        }
    }

    public void refreshUseLine() {
        // The result state is ignored; the name, even null, is written to the label.
        VpnLineManager.getInstance().getLineNameAsync(getContext(), 1, new VpnLineManager.LineNameListener() {
            @Override
            public void onLineName(int state, String lineName) {
                useLineText = lineName;
                // The handler updates the label on its own thread.
                usageHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * If the service is running, this records disconnect fields, sets reconnectFlag 1 and stops
     * it; the key-41 broadcast then calls connectVpnFlow(1). If not running, it connects at once
     * with location 0. vpnConnecting is not set here; callers that came through
     * startConnectWithTitle already have it set.
     */
    public void reconnectVpn(int location) {
        V2rayUtils utils = V2rayUtils.INSTANCE;
        boolean vpnIsOpen = utils.isOpenVPN(getContext());
        LogUtil2.log(tag, "disConAddReconnect() location " + location + "  vpnIsOpen=" + vpnIsOpen);
        if (vpnIsOpen) {
            vpnStartParams.clear();
            vpnStartParams.put("smart_mode", AppDataHelper.getAccelerationMode(getContext()));
            vpnStartParams.put("operator", DeviceInfo.getOperator(getContext()));
            vpnStartParams.put("mcc", DeviceInfo.getMcc(getContext()));
            vpnStartParams.put("mnc", DeviceInfo.getMnc(getContext()));
            // Unlike stopVpn, network_guard is included.
            vpnStartParams.put("network_guard", KfjsqApplication.netSafe ? 1 : 0);
            VpnLine vpnLine = VpnLineManager.getSelectedLine(getContext());
            if (vpnLine != null) {
                vpnStartParams.put("line_name", AnalyticsTracker.getChineseLineName(vpnLine.getLineName()));
                vpnStartParams.put("line", vpnLine.getHost());
                vpnStartParams.put("port", vpnLine.getPort());
            }
            // 先关闭VPN，断开成功后再开启
            reconnectFlag = 1;
            // The stop is asynchronous; the reconnect happens only when the disconnect broadcast
            // arrives.
            utils.stopVService();
            LogUtil2.log(tag, "disConAddReconnect() location " + location + "  vpnIsOpen=" + vpnIsOpen);
        } else {
            connectVpnWithIp();
        }
    }

    /**
     * Starts the StartConnectVPN timer and fills startParams for the result paths to finish.
     */
    private void reportVpnStart(final VpnLine linePick, int linePickMode) {
        KfjsqApplication application = KfjsqApplication.getInstance();
        // The timer is closed by trackTimerEnd in the success, failure, rule and auth paths.
        AnalyticsTracker.trackTimerStart(application, "StartConnectVPN");
        startParams.clear();
        startParams.put("smart_mode", AppDataHelper.getAccelerationMode(application));
        startParams.put("operator", DeviceInfo.getOperator(application));
        startParams.put("mcc", DeviceInfo.getMcc(application));
        startParams.put("mnc", DeviceInfo.getMnc(application));
        // VpnService.prepare returns an Intent when permission is not yet granted, so is_popup
        // shows whether the system dialog will appear.
        if (VpnService.prepare(getContext()) != null) {
            startParams.put("is_popup", true);
        } else {
            startParams.put("is_popup", false);
        }
        // Stores the last pick mode. A different mode counts as a change and is saved; the same
        // mode compares lines in single mode and reports false otherwise. Example: last MODE_VIP,
        // now MODE_SINGLE, gives true and saves MODE_SINGLE.
        int yesNo = VpnUtils.getInt(application, "is_change_line", VpnLineManager.MODE_NONE);
        // A missing stored value reads as MODE_NONE, so the first start with any other mode
        // reports a change.
        if (yesNo == linePickMode) {
            if (linePickMode != VpnLineManager.MODE_SINGLE || linePick == null) {
                startParams.put("is_change_line", false);
            } else {
                // 判断线路与上一次使用的线路是否不同
                startParams.put("is_change_line", VpnUtils.isLineChanged(application, linePick));
            }
        } else {
            VpnUtils.putInt(application, "is_change_line", linePickMode);
            startParams.put("is_change_line", true);
        }
        // line_name stays empty when no branch matches, such as a group mode with no selected
        // group.
        String lineName = "";
        if (linePickMode == VpnLineManager.MODE_VIP) { // 自动会员
            lineName = "会员自动选路";
        } else if (linePickMode == VpnLineManager.MODE_FREE) { // 自动免费
            lineName = "免费自动选路";
        } else if (linePickMode == VpnLineManager.MODE_GAME_GROUP) { // 分组
            GroupLine groupLine = VpnLineManager.getSelectedGroup(application);
            if (groupLine != null) {
                lineName = groupLine.getGroupName();
            }
        } else if (linePick != null) { // 手选模式
            // Only a hand-picked line adds host and port to the start report.
            lineName = AnalyticsTracker.getChineseLineName(linePick.getLineName());
            startParams.put("line", linePick.getHost());
            startParams.put("port", linePick.getPort());
            LogUtil2.log(tag, linePick.getHost());
        }
        startParams.put("line_name", lineName);
        startParams.put("network_guard", KfjsqApplication.netSafe ? 1 : 0);
        // pageTitle is read at report time, so the caller must set it before connectVpnFlow runs.
        startParams.put("page_title", pageTitle);
    }

    /**
     * Empty body with no super call, so this fragment writes nothing to outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fregment_home;
    }

    /**
     * Sends events straight to AnalyticsTracker.track with the fragment's context.
     */
    @Override
    protected void logEvent(String event, Map<String, Object> params) {
        AnalyticsTracker.track(getContext(), event, params);
    }

    private CarouselAdInListener createCarouselListener() {
        return new CarouselAdInListener() {
            @Override
            public void onAdLoaded(CarouselAdIn carouselAdIn) {
            }

            // Only clicks act; the content opens through SpeedinRouter with label "1500".
            @Override
            public void onAdClicked(CarouselAdIn carouselAdIn, AdsSdkContent adsSdkContent) {
                SpeedinRouter.openAdContent(adsSdkContent, getActivity(), "1500");
            }

            @Override
            public void onError(CarouselAdIn carouselAdIn, AdInError adError) {

            }

            @Override
            public void onLoggingImpression(CarouselAdIn carouselAdIn) {

            }
        };
    }

    // 中间位置的广告
    private BannerAdInListener createBannerListener() {
        // Listener for unit 2600. onAdLoaded makes the banner visible and onShowBanner hides the
        // placeholder image.
        return new BannerAdInListener() {
            @Override
            public void onBannerDismissed(BannerInAdView banner) {
            }

            @Override
            public void onAdClicked(BannerInAdView banner, String url) {
                LogUtil2.log(tag, "2600 广告 被点击");
                // 华为渠道不跳转
                String startChannel = AppInfoUtils.getMetaDataString(getContext(), "UMENG_CHANNEL", "100000000");
                // One listed channel does not follow banner clicks; others open the link with the
                // unit id and banner name.
                if (!"huawei".equalsIgnoreCase(startChannel)) {
                    SpeedinRouter.openLink(getContext(), url, 2600, banner.getName());
                }
            }

            @Override
            public void onAdLoaded(BannerInAdView banner) {
                LogUtil2.log(tag, "2600 广告 加载成功");
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(BannerInAdView banner, AdInError adError) {

            }

            @Override
            public void onLoggingImpression(BannerInAdView banner) {
            }

            @Override
            public void onShowBanner(BannerInAdView banner) {
                LogUtil2.log(tag, "2600 广告 展示成功");
                adSpaceImage.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Only forwards a request to the host; no ad is shown here.
     */
    protected void showInterstitialAd() {
        if (callback != null) {
            callback.onTabPage("调用vpn start 插屏广告");
        }
    }

    /**
     * 开启VPN前展示的插屏广告所需的连接参数
     */
    private VpnLine pendingLine;
    /**
     * pendingLine and these fields hold the connect arguments while an interstitial is on screen.
     * The first of close or video end uses them and clears pendingLine, so the connect runs once.
     */
    private int pendingMode;
    private int pendingLineType;
    private int pendingArg;

    /**
     * Non-VIP users see a ready interstitial first and connect after it ends. Otherwise the
     * connect starts at once.
     */
    private void showInterstitialThenConnect(VpnLine vpnLine, int mode, int lineType, int arg) {
        boolean isBuy = UserSession.getInstance().isVip(getContext());
        // interstitialAd is null when loadInterstitialAd skipped loading, and this check then goes
        // straight to the connect.
        if (!isBuy && this.interstitialAd != null && this.interstitialAd.isAdReady()) {
            LogUtil2.log(tag, "anythink 开启 VPN 前展示广告");
            pendingLine = vpnLine;
            pendingMode = mode;
            pendingLineType = lineType;
            pendingArg = arg;
            // The connect is postponed until the listener's close or video-end callback.
            interstitialAd.show(getActivity());
        } else {
            LogUtil2.log(tag, "开启 VPN 前没有广告可以展示");
            connectVpnAfterAd(vpnLine, mode, lineType, arg);
        }
    }

    /**
     * Tracks the interstitial's lifecycle and resumes the postponed connect. Close and video end
     * both resume it, and the pendingLine check lets only the first one do so.
     */
    private class InterstitialListener implements ATInterstitialListener {

        /**
         * Labels passed with each tracked ad event.
         */
        private final String adSource = "TopOn";
        private final String adUnitId = TOPON_PLACEMENT_ID;

        @Override
        public void onInterstitialAdLoaded() {
            LogUtil2.log(tag, "anythink onInterstitialAdLoaded()");
            trackAdResponse(adSource, adUnitId, "Success");
        }

        /**
         * A failed load records a new request for non-VIP users but does not call load again.
         */
        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            LogUtil2.log(tag, "anythink onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
            trackAdResponse(adSource, adUnitId, "Failed : " + adError.toString());
            boolean isBuy = UserSession.getInstance().isVip(getContext());
            if (!isBuy) {
                trackAdRequest(adSource, adUnitId);
            }
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo adInfo) {
            LogUtil2.log(tag, "anythink onInterstitialAdClicked:" + adInfo.toString());
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo adInfo) {
            LogUtil2.log(tag, "anythink onInterstitialAdShow:" + adInfo.toString());
            trackAdShow(adSource, adUnitId, false);
        }

        /**
         * 广告关闭后重新加载广告，并继续连接VPN
         */
        @Override
        public void onInterstitialAdClose(ATAdInfo adInfo) {
            // A close with nothing pending (for example one already consumed by video end) does
            // nothing.
            LogUtil2.log(tag, "anythink onInterstitialAdClose:" + adInfo.toString());
            if (pendingLine == null) {
                return;
            }
            // The next interstitial is requested before connecting, for non-VIP users only.
            boolean isBuy = UserSession.getInstance().isVip(getContext());
            if (!isBuy) {
                trackAdRequest(adSource, adUnitId);
                interstitialAd.load();
            }
            connectVpnAfterAd(pendingLine, pendingMode, pendingLineType, pendingArg);
            // Cleared after the hand-off, so the other end callback returns early.
            pendingLine = null;
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
            LogUtil2.log(tag, "anythink onInterstitialAdVideoStart:" + adInfo.toString());
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
            LogUtil2.log(tag, "anythink onInterstitialAdVideoEnd:" + adInfo.toString());
            // The same resume as onInterstitialAdClose; whichever runs first connects.
            if (pendingLine == null) {
                return;
            }
            boolean isBuy = UserSession.getInstance().isVip(getContext());
            if (!isBuy) {
                trackAdRequest(adSource, adUnitId);
                interstitialAd.load();
            }
            connectVpnAfterAd(pendingLine, pendingMode, pendingLineType, pendingArg);
            pendingLine = null;
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            LogUtil2.log(tag, "anythink onInterstitialAdVideoError:" + adError.getFullErrorInfo());
        }
    }

    /**
     * Each call makes a new listener that uses the shared pending fields.
     */
    private InterstitialListener createInterstitialListener() {
        return new InterstitialListener();
    }

    /**
     * Only onNativeLoaded acts: the first content of the first ad fills the scroll text when its
     * description is not blank; any other result hides it.
     */
    private NativeInAdListener createNativeListener() {
        return new NativeInAdListener() {
            @Override
            public void onNativeClicked(NativeInAd nativeInAd) {
            }

            @Override
            public void onNativeFailed(NativeInAd nativeInAd, AdInError adError) {
            }

            @Override
            public void onNativeLoaded(List<AdsIn> adList) {
                LogUtil2.log(tag, "加载原生广告结束");
                // Any missing level (no list, no info, null content) falls through to the hide at
                // the end.
                if (adList != null && adList.size() > 0) {
                    AdsIn adsIn = adList.get(0);
                    if (adsIn != null && adsIn.getInfo() != null && adsIn.getInfo().size() > 0) {
                        // Casts the first info entry to AdsSdkContent, so the scroll view can open
                        // it when tapped.
                        AdsSdkContent adsSdkContent = (AdsSdkContent) adsIn.getInfo().get(0);
                        if (adsSdkContent != null) {
                            String desc = adsSdkContent.getDesc();
                            LogUtil2.log(tag, "4700 广告描述 " + desc);
                            if (desc != null && desc.trim().length() > 0) {
                                hasScrollAd = true;
                                scrollAdText.setText(desc);
                                scrollAdText.setAdsSdkContent(adsSdkContent);
                                // Shown right away only while the tab is visible and the sheet is
                                // closed; otherwise onResume or onSlide shows it later.
                                if (!isHidden() && !isSheetExpanded) {
                                    scrollAdText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                hasScrollAd = false;
                                scrollAdText.setVisibility(View.GONE);
                            }
                            return;
                        }
                    }
                }
                hasScrollAd = false;
                scrollAdText.setVisibility(View.GONE);
            }

            @Override
            public void onNativeDismissed(NativeInAd nativeInAd) {
            }

            @Override
            public void onNativeShown(NativeInAd nativeInAd) {

            }

            @Override
            public void onNativeOneErr(NativeInAd nativeInAd, int err) {

            }

            @Override
            public void onNativeStartLoad(String adPlat, String adType) {
            }
        };
    }

    /**
     * Listener for the close-VPN ad. It only logs the load, and showSwitchAd reads the ads later
     * from the cache.
     */
    private NativeInAdListener createNativeCloseListener() {
        return new NativeInAdListener() {
            @Override
            public void onNativeClicked(NativeInAd nativeInAd) {
            }

            @Override
            public void onNativeFailed(NativeInAd nativeInAd, AdInError adError) {
            }

            @Override
            public void onNativeLoaded(List<AdsIn> adList) {
                LogUtil2.log(tag, "加载关闭Vpn的原生广告结束");
            }

            @Override
            public void onNativeDismissed(NativeInAd nativeInAd) {
            }

            @Override
            public void onNativeShown(NativeInAd nativeInAd) {

            }

            @Override
            public void onNativeOneErr(NativeInAd nativeInAd, int err) {

            }

            @Override
            public void onNativeStartLoad(String adPlat, String adType) {
            }
        };
    }


    /**
     * Both the header and the title toggle the sheet through onClick. The speed-test entry
     * launches TestAty.
     */
    private void initBottomSheet() {
        lineHeadLayout = (RelativeLayout) rootView3.findViewById(R.id.id_lines_head_layout);
        lineHeadLayout.setOnClickListener(this);
        View titleTv = rootView3.findViewById(R.id.id_lines_title_tv);
        titleTv.setOnClickListener(this);
        linesLayout = (RelativeLayout) rootView3.findViewById(R.id.id_lines_layout);
        enterIcon = (ImageView) rootView3.findViewById(R.id.id_lines_enter_icon);
        View speedTest = rootView3.findViewById(R.id.line_speed_test);
        speedTest.setOnClickListener(this);
        // The behaviour is attached to the bottom_sheet view; setSheetExpanded and
        // isSheetExpandedState use it.
        bottomSheet = BottomSheetBehavior.from(rootView3.findViewById(R.id.bottom_sheet));
        // Added once per view; onSlide drives the fades and onStateChanged refreshes lines on full
        // expansion.
        bottomSheet.addBottomSheetCallback(mBottomSheetCallback);
    }

    /**
     * Loads lines on a background thread and reports to lineUpdateHandler. Location 3 shows
     * progress first. A guest with no user id returns at once.
     */
    private void updateLines(int location) {
        long userId = UserSession.getInstance().getUserId(getContext());
        if (userId <= 0L) {
            return;
        }
        // Only location 3 shows progress; LineUpdateHandler cancels it for codes 0, 1 and 2.
        if (location == 3) {
            appMessage.showProgress(getActivity());
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // For location 0, cached lines are loaded first; if ensureLoaded returns true,
                // code 1 fills the list from cache before the network request.
                if (location == 0 &&
                        VpnLineManager.getInstance().ensureLoaded(getContext())) {
                    lineUpdateHandler.sendEmptyMessage(1);
                }
                // Obtained before the request, so the code is set only after the request finishes.
                Message msg = lineUpdateHandler.obtainMessage();
                // On success, code 2 refreshes and pings. Only location 0 clears needsRefresh, so
                // other locations do not stop the initial fetch on the next view.
                if (VpnLineManager.getInstance().requestLines(KfjsqApplication.getInstance())) {
                    if (location == 0) {
                        needsRefresh = false;
                    }
                    msg.what = 2;
                    LogUtil2.log(tag, "新逻辑 更新线路完成");
                } else {
                    LogUtil2.log(tag, "新逻辑 更新失败使用缓存线路");
                    // On failure, any cache gives code 2; with none, 0 shows the retry view.
                    // Offline with a cache at location 0: 1 is sent at once, and 2 follows 150 ms
                    // after the failed request.
                    msg.what = VpnLineManager.getInstance().ensureLoaded(getContext()) ? 2 : 0;
                }
                // The 150 ms delay keeps the final result from being handled in the same pass as
                // an early code-1 message.
                lineUpdateHandler.sendMessageDelayed(msg, 150);
            }
        });
    }
}
