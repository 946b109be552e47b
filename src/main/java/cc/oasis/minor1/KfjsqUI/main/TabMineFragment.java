/*
 * Builds the account tab: it draws login, guest and VIP state from UserSession, shows badge counts
 * for messages, tickets and the chat service, shows a carousel ad, and sends each tapped row to
 * another screen. onResume, and onHiddenChanged when the tab becomes visible, both run
 * refreshData. refreshData redraws the header from local session data and then asks ServerApi for
 * fresh identity, whose reply on handler redraws it again. Sharing uses cached share JSON and,
 * when none is cached, fetches it on BackgroundExecutor and re-enters startShare through
 * shareHandler. The scan button checks permissions, opens the capture screen through scanLauncher
 * (registered in onCreate) and passes its result to handleScanResult.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import cc.oasis.minor1.BaseFragment;
import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.ShareMsgFields;
import cc.oasis.minor1.KfjsqEntity.ShareMsgInfo;
import cc.oasis.minor1.KfjsqEntity.VipGroups;
import cc.oasis.minor1.KfjsqUI.AboutAty;
import cc.oasis.minor1.KfjsqUI.AuthorizedLoginActivity;
import cc.oasis.minor1.KfjsqUI.KfjsqSettingsActivity;
import cc.oasis.minor1.KfjsqUI.message.NewMessageActivity;
import cc.oasis.minor1.KfjsqUI.mytickets.KfjsqTicketsActivity;
import cc.oasis.minor1.KfjsqUI.user.AccountActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.callback.PermissionListener;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.AppInfoUtils;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.HtmlUtil;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.MeiqiaHelper;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.InfoItemView;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;
import cc.oasis.minor1.zxing.CaptureActivityNew;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.carousel.CarouselAdIn;
import com.evtatix.ad.carousel.CarouselAdInListener;
import com.evtatix.ad.entity.AdsSdkContent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

/**
 * 我的
 */
public class TabMineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag for most Logger calls here; launchPackageMain logs under its own literal tag
     * instead.
     */
    private static final String TAG = TabMineFragment.class.getSimpleName();

    /* Welcome guide */
    private TextView welcomeGuideText;
    /**
     * Copy icon beside the account id; onClick handles it in the same branch as accountText, so
     * both copy the same user id.
     */
    private ImageView copyUserIdView;

    /* Profile header */
    private View loginBtnView;
    /**
     * Shown only in the logged-in branch of refreshLoginState; a tap does not start an activity
     * but hands a scheme to MainActivity.setJumpPage.
     */
    private View buyVipBtn;
    /**
     * Text is one of two strings, chosen by UserSession.isVip on each refreshLoginState.
     */
    private TextView buyVipText;
    /**
     * Hidden at the start of every refreshLoginState, and shown again only for a logged-in user
     * whose group is the common or guest group.
     */
    private TextView vipAdText;
    private ImageView avatarView;
    /**
     * Visible only when logged in; a tap opens AccountActivity without a further login check.
     */
    private LinearLayout accountPageLayout;

    /* Logged-in account info */
    private View mineLoggedInView;
    private TextView accountText;
    private TextView accountTitleText;
    /**
     * Hidden when the session user name is empty or VpnUtils.shouldHideMail rejects it; its text
     * is cleared at the same time.
     */
    private View mailLayout;
    private TextView mailText;

    /* VIP expiry rows */
    private LinearLayout vipTimeLayout;
    /**
     * The three expiry rows are hidden at the start of every refreshLoginState and shown only when
     * the session's VIP group list holds a matching group name.
     */
    private TextView vipTimeText;
    private LinearLayout svipTimeLayout;
    private TextView svipTimeText;
    private LinearLayout conTimeLayout;
    private TextView conTimeText;

    /* Carousel ad */
    private CarouselAdIn carouselAd;

    /* Menu */
    private InfoItemView msgItem;
    /**
     * Its badge is the sum of two stored counters, use_cash_count and use_exchange_count, set in
     * refreshData.
     */
    private InfoItemView ticketsItem;
    private InfoItemView shareItem;
    /**
     * Its badge is updated asynchronously by unreadListener, not in refreshData itself.
     */
    private InfoItemView serviceItem;

    /**
     * Replaced by a new instance on every startShare call; requestShareMsg shows progress on it
     * and shareHandler cancels it, so shareHandler relies on startShare having run first.
     */
    private AppMessageKfjsq loadingDialog;

    /**
     * Share JSON cache for users who are not logged in; it lives only as long as this fragment
     * instance, while logged-in users get a persisted preference instead. An empty value means
     * nothing is cached, and it is written from the background worker in requestShareMsg.
     */
    private String shareMsg = "";

    /**
     * Only the click and error callbacks do work; a click opens the tapped content through
     * SpeedinRouter, passing the same value used as the ad unit id in loadCarouselAd.
     */
    private final CarouselAdInListener adListener = new CarouselAdInListener() {
        @Override
        public void onAdLoaded(CarouselAdIn ad) {
            //广告位加载成功
        }

        @Override
        public void onAdClicked(CarouselAdIn ad, AdsSdkContent adsSdkContent) {
            //用户点击了这张广告
            SpeedinRouter.openAdContent(adsSdkContent, getActivity(), "200");
        }

        @Override
        public void onError(CarouselAdIn ad, AdInError error) {
            //加载错误
            Logger.debug(TAG, "加载图片失败");
            // Hiding the view on error frees its space; since loadCarouselAd only runs from
            // initViews after the view is set visible, the ad stays hidden until the view is built
            // again.
            ad.setVisibility(View.GONE);
        }

        @Override
        public void onLoggingImpression(CarouselAdIn ad) {
            //用户看到这个广告
        }
    };


    /**
     * 加载广告图片
     */
    private void loadCarouselAd() {
        // The visibility guard skips loading when initViews hid the ad for the excluded channel.
        // The unit id and listener are set before loadAd so that every callback of that load
        // reaches adListener.
        if (carouselAd != null && carouselAd.getVisibility() == View.VISIBLE) {
            carouselAd.setAdUnitId(200);
            carouselAd.setCarouselAdInListener(adListener);
            carouselAd.loadAd();
        }
    }

    /**
     * Gets the chat service unread count from MeiqiaHelper.fetchUnreadCount, possibly off the main
     * thread, so the badge update is posted to the UI thread.
     */
    private final MeiqiaHelper.UnreadCountCallback unreadListener
            = new MeiqiaHelper.UnreadCountCallback() {
        @Override
        public void onUnreadCount(final int unreadCount) {
            Logger.debug(TAG, "kf msg count:" + unreadCount);
            // No update when the activity is gone or finishing, or the tab is hidden; a hidden tab
            // keeps its old badge until the next refreshData.
            if (getActivity() != null && !getActivity().isFinishing() && !isHidden()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        serviceItem.setSetingNotify(unreadCount, true);
                    }
                });
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all
     * setup happens in lifecycle callbacks instead.
     */
    public TabMineFragment() {
    }

    /**
     * Creates the fragment with no arguments bundle; nothing in this class reads arguments.
     */
    public static TabMineFragment newInstance() {
        return new TabMineFragment();
    }

    /**
     * 获取小米系统版本号（ro.miui.ui.version.name）
     */
    private static String readMiuiVersionName() {
        // Runs the getprop shell command for one system property and returns the first line of its
        // output. The result is null when the output is empty (readLine returns null) or when an
        // IOException is caught. The process is destroyed in finally whichever path is taken.
        // openXiaomiPermissionEditor uses the string to choose a settings activity.
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line = bufferedReader.readLine();
            bufferedReader.close();
            return line;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }

        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fregment_mine;
    }

    /**
     * 分享：有分享数据则直接分享，否则先请求分享数据
     */
    private void startShare() {
        // On the second pass (from shareHandler case 100) this makes another dialog, but the data
        // is cached by then, so no progress is shown on it.
        loadingDialog = new AppMessageKfjsq();
        // True for every state that is not logged in, which includes the guest login state as well
        // as having no session.
        boolean isGuest = !UserSession.getInstance().isLoggedIn(getContext());
        String msg;
        // Where the cached JSON is read must match where requestShareMsg writes it for the same
        // isGuest value. For example, a logged-in user's first tap finds no share_msg_string
        // preference (null), so TextUtils.isEmpty is true and the JSON is fetched.
        if (!isGuest) {
            msg = VpnUtils.getString(getContext(), "share_msg_string", null);
        } else {
            msg = shareMsg;
        }
        Logger.debug(TAG, "share Msg:" + msg);
        if (TextUtils.isEmpty(msg)) {
            requestShareMsg(isGuest);
        } else {
            shareFromJson(msg);
        }
    }

    /**
     * Requires loadingDialog to be set by startShare. Success needs status 1, non-null fields, and
     * a non-empty info list. Any other reply, including null, is reported as code 200.
     * shareHandler is tied to the looper of the thread that built this fragment, so its messages
     * run there and not on the worker.
     */
    private void requestShareMsg(final boolean isGuest) {
        // 本地没有分享数据，先请求分享数据再发起分享
        Logger.debug(TAG, "点击分享按钮 本地没有分享数据 先请求数据在发起分享 1");
        loadingDialog.showProgress(getActivity());
        Logger.debug(TAG, "点击分享按钮 本地没有分享数据 先请求数据在发起分享 2");
        // Kept for the worker, which may finish after the fragment has left its activity.
        final Context context = getContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "点击分享按钮 本地没有分享数据 先请求数据在发起分享 3");
                ServerApi serverApi = new ServerApi();
                // isGuest is passed through so the server call matches the caller's login state.
                ServerData<ShareMsgFields> shareMsgJsonData = serverApi.getShareMsg(context, isGuest);
                if (shareMsgJsonData != null && shareMsgJsonData.getStatus() == 1 &&
                        shareMsgJsonData.getFields() != null && shareMsgJsonData.getFields().getInfo() != null &&
                        shareMsgJsonData.getFields().getInfo().size() > 0) {
                    // The write target mirrors the read in startShare. If they differed, case 100
                    // would call startShare, find nothing and request again after every reply.
                    if (!isGuest) {
                        VpnUtils.putString(context, "share_msg_string",
                                JsonUtil.toJson2(shareMsgJsonData.getFields().getInfo()));
                        // Stores when the logged-in cache was last filled; nothing in this class
                        // reads it.
                        VpnUtils.putLong(context, "share_msg_success_time",
                                System.currentTimeMillis());
                    } else {
                        shareMsg = JsonUtil.toJson2(shareMsgJsonData.getFields().getInfo());
                    }
                    Logger.debug(TAG, "点击分享按钮 本地没有分享数据 先请求数据在发起分享 4");
                    // Code 100 makes shareHandler call startShare again, which now finds the
                    // cached JSON and shares it.
                    shareHandler.sendEmptyMessage(100);
                } else {
                    Logger.debug(TAG, "点击分享按钮 本地没有分享数据 先请求数据在发起分享 5");
                    // Code 200 covers a null reply, a status other than 1, and a missing or empty
                    // info list.
                    shareHandler.sendEmptyMessage(200);
                }
            }
        });
    }

    /**
     * Parses the cached JSON into ShareMsgInfo entries and returns silently when the result is
     * null or empty. It picks the first entry whose target equals more in any letter case,
     * otherwise the first entry. For example, with targets [a, MORE, more] the second entry is
     * used; with [a, b] the first is used.
     */
    private void shareFromJson(String jsonStr) {
        List<ShareMsgInfo> shareMsgs = JsonUtil.jsonToList(jsonStr, ShareMsgInfo[].class);
        if (shareMsgs == null || shareMsgs.size() <= 0) {
            return;
        }

        ShareMsgInfo target = null;
        for (ShareMsgInfo info : shareMsgs) {
            if ("more".equalsIgnoreCase(info.getTarget())) {
                target = info;
                break;
            }
        }
        if (target == null) {
            target = shareMsgs.get(0);
        }
        // The image argument is empty; shareText does not use it.
        shareText(target.getTitle(), target.getContent(), target.getUrl(), "");
    }

    /**
     * Records the title through AnalyticsTracker, then sends a plain-text ACTION_SEND through a
     * chooser titled with shareTitle. The body joins message and url with no separator, so message
     * abc and url xyz give abcxyz. Java string concatenation turns a null part into the text null.
     */
    public void shareText(String shareTitle, String shareMsg, String shareurl, String shareImage) {
        Logger.debug(TAG, "shareApp:+" + shareTitle + ",msg:" + shareMsg + ",url:" + shareurl);
        AnalyticsTracker.trackAlertWords(shareTitle);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(shareMsg + shareurl));
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        startActivity(Intent.createChooser(intent, shareTitle));
    }

    /**
     * Cancels the progress before the isAdded check, so the dialog is closed even when the reply
     * is dropped. requestShareMsg posts only 100 and 200; the other codes are also routed to
     * toasts.
     */
    private final Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            loadingDialog.cancelProgress();
            // A reply that comes after the fragment has left its activity is dropped.
            if (!isAdded()) {
                return true;
            }
            switch (msg.what) {
                case 100:
                    startShare();
                    break;
                case 200:
                    /** 请求分享数据失败 */
                    ToastUtil.showBriefToastText(getActivity(), getString(R.string.common_bad_net));
                    Logger.error(TAG, "分享点击 请求分享数据失败了");
                    break;
                case 0:
                    ToastUtil.showBriefToastText(getActivity(), getString(R.string.invite_friend_share_faile));
                    break;
                case -5:
                    // Codes -5 and -12 are both passed unchanged to showToastById, which picks the
                    // message from the code.
                    showToastById(msg.what);
                    break;
                case -12:
                    showToastById(msg.what);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Without an activity no views are looked up or bound. initViews must run before
        // bindClickListeners because the latter uses the view fields it sets.
        if (getActivity() == null) {
            return;
        }
        initViews(view);
        bindClickListeners(view);
    }

    /**
     * 根据手机厂商跳转到对应的权限管理页面
     */
    public void jumpPermissionPage() {
        // Chooses a settings screen by an exact, case-sensitive match on Build.MANUFACTURER; any
        // other value goes straight to this app's settings page. Most helpers fall back to
        // openAppSettings when their target cannot be started. openXiaomiPermissionEditor falls
        // back only when the version name is not recognised.
        String name = Build.MANUFACTURER;
        Logger.debug(TAG, "jumpPermissionPage --- name : " + name);
        switch (name) {
            case "vivo":
                openVivoPermissionPage();
                break;
            case "OPPO":
                openOppoPermissionPage();
                break;
            case "Meizu":
                openMeizuSecurity();
                break;
            case "Xiaomi":
                openXiaomiPermissionEditor();
                break;
            case "HUAWEI":
                openHuaweiPermissionPage();
                break;
            case "Sony":
                openSonyCta();
                break;
            case "samsung":
                openSamsungPermissionPage();
                break;
            case "LG":
                openLockSettings();
                break;
            case "Coolpad":
                openQikuPermissionPage();
                break;
            default:
                openAppSettings();
                break;
        }
    }

    //启动指定应用的启动页
    private void launchPackageMain(String packageName) {
        // Opens the launcher activity of another package. It first checks that the package is
        // installed, then queries launcher activities restricted to that package and starts the
        // first one through an explicit component. If the package is missing, no activity is
        // found, or the launch fails, this app's settings page opens instead.
        PackageInfo pInfo = null;
        try {
            // NameNotFoundException means the package is not installed. In that case the app
            // settings page opens instead.
            pInfo = KfjsqApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //说明系统中不存在这个应用
        if (pInfo == null) {
            openAppSettings();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        //使用addCategory增强限定性
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pInfo.packageName);
        //获取该应用的启动activity集合
        List<ResolveInfo> resolveinfoList = KfjsqApplication.getInstance().getPackageManager()
                .queryIntentActivities(intent, 0);
        //打印resolveinfoList
        Logger.debug("PermissionPageManager", "resolveinfoList" + resolveinfoList.size());
        // Only logs each launcher candidate; the choice below always takes the first one in the
        // list.
        for (int i = 0; i < resolveinfoList.size(); i++) {
            Logger.debug("PermissionPageManager",
                    resolveinfoList.get(i).activityInfo.packageName + resolveinfoList.get(i).activityInfo.name);
        }
        try {
            // 只取第一个；列表为空时 next() 抛出异常，转到应用设置页
            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
            // When the first entry is null, nothing is started and no fallback runs.
            if (resolveinfo != null) {
                String pkgName = resolveinfo.activityInfo.packageName;
                String className = resolveinfo.activityInfo.name;
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The explicit ComponentName makes the launch go to exactly the resolved activity,
                // not to whatever else matches MAIN/LAUNCHER.
                ComponentName cn = new ComponentName(pkgName, className);
                launchIntent.setComponent(cn);
                startActivity(launchIntent);
            }
        } catch (Exception e) {
            openAppSettings();
            e.printStackTrace();
        }

    }

    //华为
    private void openHuaweiPermissionPage() {
        // With an explicit component set, the target activity is picked by component and not by
        // the action string. Any exception shows a brief failure toast and then opens this app's
        // settings page.
        try {
            Intent intent = new Intent("cc.oasis.minor1");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showBriefToastText(KfjsqApplication.getInstance(), "跳转失败");
            e.printStackTrace();
            openAppSettings();
        }
    }

    /**
     * 进入本应用的权限管理页面
     */
    private void openAppSettings() {
        // Opens the system app details screen for this app through a package: URI. This is the
        // final fallback, so a failure here is only logged and the user stays on the current
        // screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //索尼
    private void openSonyCta() {
        // Follows the same pattern as openHuaweiPermissionPage: an explicit component, then a
        // failure toast and the app settings page on any exception.
        try {
            Intent intent = new Intent("cc.oasis.minor1");
            ComponentName comp = new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showBriefToastText(KfjsqApplication.getInstance(), "跳转失败");
            e.printStackTrace();
            openAppSettings();
        }
    }

    //魅族
    private void openMeizuSecurity() {
        // Uses an implicit action with this app's package name as an extra. Only
        // ActivityNotFoundException leads to the app settings fallback; other exceptions are not
        // caught here.
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "cc.oasis.minor1");
            startActivity(intent);
        } catch (ActivityNotFoundException localActivityNotFoundException) {
            localActivityNotFoundException.printStackTrace();
            openAppSettings();
        }
    }

    //LG
    private void openLockSettings() {
        // An explicit component in the system settings package, with the same toast-and-fallback
        // handling as openHuaweiPermissionPage.
        try {
            Intent intent = new Intent("cc.oasis.minor1");
            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showBriefToastText(KfjsqApplication.getInstance(), "跳转失败");
            e.printStackTrace();
            openAppSettings();
        }
    }

    //oppo
    private void openOppoPermissionPage() {
        // Delegates to launchPackageMain, so if that package is missing, the app settings page
        // opens.
        launchPackageMain("com.coloros.safecenter");
    }

    //vivo
    private void openVivoPermissionPage() {
        // Delegates to launchPackageMain; an uninstalled package ends on this app's settings page.
        launchPackageMain("com.bairenkeji.icaller");
    }

    //三星
    private void openSamsungPermissionPage() {
        // No vendor screen is tried for this branch; it goes straight to the app settings page.
        openAppSettings();
    }

    //小米
    private void openXiaomiPermissionEditor() {
        // Exact string match on the version name: V6 or V7 opens one editor activity, V8 or V9
        // another. Any other value, including null and V10, goes to app settings. Here
        // startActivity is called outside a try block.
        String rom = readMiuiVersionName();
        Logger.debug(TAG, "goMiaoMiMainager --- rom : " + rom);
        Intent intent = new Intent();
        if ("V6".equals(rom) || "V7".equals(rom)) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", "cc.oasis.minor1");
        } else if ("V8".equals(rom) || "V9".equals(rom)) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", "cc.oasis.minor1");
        } else {
            openAppSettings();
            return;
        }
        startActivity(intent);
    }

    //酷派
    private void openQikuPermissionPage() {
        // Delegates to launchPackageMain with this package string; launchPackageMain opens app
        // settings if it cannot launch it.
        launchPackageMain("com.yulong.android.security:remote");
    }

    /**
     * 扫二维码结果处理
     *
     * @param data 扫码页返回的数据
     */
    public void handleScanResult(Intent data) {
        Logger.debug(TAG, "onActivityResult");
        if (null != data) {
            final String scanResult = data.getStringExtra("SCAN_RESULT");
            Logger.debug(TAG, "扫描结果：" + scanResult);
            if (scanResult != null && !scanResult.startsWith("http") && !scanResult.startsWith("speedin://")) {
                final KfjsqCommonDlg mDialogView = new KfjsqCommonDlg(activity);
                AnalyticsTracker.trackAlertWords("扫码：" + scanResult);
                mDialogView.setTitleText(getString(R.string.qr_code_content), false)
                        .setContentText(scanResult, false)
                        .setCancelText(getString(R.string.scanning_login_cancel))
                        .setConfirmText(getString(R.string.mine_copy_id))
                        .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                            @Override
                            public void onSure(String params) {
                                ClipboardManager manager = (ClipboardManager) KfjsqApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                                if (manager != null) {
                                    // Copies the raw scanned text with a null clip label; nothing
                                    // happens if the clipboard service is unavailable.
                                    manager.setPrimaryClip(ClipData.newPlainText(null, scanResult));
                                }
                            }
                        }).show();
            } else {
                //判断结果是否为空
                if (TextUtils.isEmpty(scanResult)) {
                    ToastUtil.showBriefToastText(getContext(), getResources().getString(R.string.scanning_nor_result));
                } else {
                    // Only the tag key is required; when time is absent, queryMap.get returns null
                    // and that null is sent as the time extra.
                    Map<String, String> queryMap = HtmlUtil.parseQuery(scanResult);
                    if (queryMap != null && queryMap.size() > 0 && queryMap.containsKey("tag")) {
                        Intent ide = new Intent(activity, AuthorizedLoginActivity.class);
                        ide.putExtra("tag", queryMap.get("tag"));
                        ide.putExtra("time", queryMap.get("time"));
                        startActivity(ide);
                    } else {
                        SpeedinRouter.openScheme(activity, scanResult);
                    }
                }
            }
        }
    }

    private void initViews(final View mViewRoot) {
        // Finds every view used later and sets up the ad last. The ad must be set visible before
        // loadCarouselAd, whose guard checks visibility.
        carouselAd = mViewRoot.findViewById(R.id.mine_carousel_ad);
        welcomeGuideText = mViewRoot.findViewById(R.id.id_tv_welcome_login_guide);
        welcomeGuideText.setOnClickListener(this);
        //控制渐变效果开始
        Shader shader = new LinearGradient(0, 0, welcomeGuideText.getPaint().getTextSize() * welcomeGuideText.getText().length(), 0, Color.parseColor("#01B9D6"), Color.parseColor("#2CEFA1"), Shader.TileMode.CLAMP);
        // The gradient width is estimated as text size times character count: for example, 14px
        // times 10 characters gives 140px. CLAMP keeps the end colour past that width.
        welcomeGuideText.getPaint().setShader(shader);
        welcomeGuideText.invalidate();
        copyUserIdView = mViewRoot.findViewById(R.id.id_copy_userid);


        loginBtnView = mViewRoot.findViewById(R.id.to_login_btn);
        buyVipBtn = mViewRoot.findViewById(R.id.to_buy_vip);
        buyVipText = mViewRoot.findViewById(R.id.id_to_buy_vip_text);
        vipAdText = mViewRoot.findViewById(R.id.id_tv_vip_ad);
        avatarView = mViewRoot.findViewById(R.id.user_profile_iv);
        avatarView.setOnClickListener(this);
        mViewRoot.findViewById(R.id.id_click_area).setOnClickListener(this);
        accountPageLayout = mViewRoot.findViewById(R.id.id_goto_account_page);
        mineLoggedInView = mViewRoot.findViewById(R.id.mine_logined_view);
        mineLoggedInView.setOnClickListener(this);

        mailLayout = mViewRoot.findViewById(R.id.mine_logined_mail);
        mailLayout.setOnClickListener(this);
        mailText = mViewRoot.findViewById(R.id.id_tv_user_mail);
        accountText = mViewRoot.findViewById(R.id.user_account_tv);
        accountText.setOnClickListener(this);
        accountTitleText = mViewRoot.findViewById(R.id.id_user_account_title);
        vipTimeLayout = mViewRoot.findViewById(R.id.id_vip_time_layout);
        vipTimeText = mViewRoot.findViewById(R.id.id_vip_time_view);

        svipTimeText = mViewRoot.findViewById(R.id.id_svip_time_view);
        conTimeText = mViewRoot.findViewById(R.id.id_con_vip_time_view);
        svipTimeLayout = mViewRoot.findViewById(R.id.id_svip_time_layout);
        conTimeLayout = mViewRoot.findViewById(R.id.id_con_time_layout);
        msgItem = mViewRoot.findViewById(R.id.id_sv_msg);
        ticketsItem = mViewRoot.findViewById(R.id.id_sv_mytickets);
        shareItem = mViewRoot.findViewById(R.id.id_sv_share);
        serviceItem = mViewRoot.findViewById(R.id.id_sv_service);
        InfoItemView aboutItem = mViewRoot.findViewById(R.id.id_sv_about);
        // The version row shows a localized prefix followed by DeviceInfo's version name.
        String versionName = getString(R.string.mine_v) + DeviceInfo.getVersionName(KfjsqApplication.getInstance());
        aboutItem.setRightText(String.valueOf(versionName));
        //华为渠道隐藏广告
        String channel = AppInfoUtils.getMetaDataString(getContext(), "UMENG_CHANNEL", "100000000");
        if ("huawei".equalsIgnoreCase(channel)) {
            carouselAd.setVisibility(View.GONE);
        } else {
            carouselAd.setVisibility(View.VISIBLE);
            loadCarouselAd();
        }
    }

    /**
     * Routes all remaining tappable views to onClick. Some rows are looked up again by id rather
     * than through their fields, which points them at the same views.
     */
    private void bindClickListeners(final View view) {
        copyUserIdView.setOnClickListener(this);
        accountPageLayout.setOnClickListener(this);
        loginBtnView.setOnClickListener(this);
        buyVipBtn.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        serviceItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        view.findViewById(R.id.mine_bar_scan).setOnClickListener(this);
        view.findViewById(R.id.mine_bar_settings).setOnClickListener(this);
        view.findViewById(R.id.id_sv_about).setOnClickListener(this);
        view.findViewById(R.id.id_sv_msg).setOnClickListener(this);
        view.findViewById(R.id.id_sv_mytickets).setOnClickListener(this);
    }

    /**
     * Returns early when detached or hidden, so a hidden tab is redrawn only after
     * onHiddenChanged(false). The first part chooses logged-in, guest or logged-out header views.
     * Then every VIP row and both prompts are hidden, and are shown again only for the groups
     * found. Hiding first keeps rows from an earlier session from lingering.
     */
    private void refreshLoginState() {
        Logger.debug(TAG, "initLoginState");
        if (isDetached() || isHidden()) {
            return;
        }
        if (UserSession.getInstance().isLoggedIn(KfjsqApplication.getInstance())) {
            accountPageLayout.setVisibility(View.VISIBLE);
            loginBtnView.setVisibility(View.GONE);
            buyVipBtn.setVisibility(View.VISIBLE);
            if (UserSession.getInstance().isVip(getContext())) {
                buyVipText.setText(R.string.mine_buy_vip_2);
            } else {
                buyVipText.setText(R.string.mine_buy_vip_1);
            }
            welcomeGuideText.setVisibility(View.GONE);
            avatarView.setBackgroundResource(R.drawable.mine_profile_login);
            avatarView.setClickable(true);
            mineLoggedInView.setVisibility(View.VISIBLE);
            accountTitleText.setText(getString(R.string.mine_invpn_id));
            accountText.setText(String.valueOf(UserSession.getInstance().getUserId(getContext())));
            String mail = UserSession.getInstance().getUserName(getContext());
            Logger.debug(TAG, "email:" + mail);
            if (TextUtils.isEmpty(mail) || VpnUtils.shouldHideMail(mail)) {
                mailText.setText("");
                mailLayout.setVisibility(View.GONE);
            } else {
                mailText.setText(mail);
                mailLayout.setVisibility(View.VISIBLE);
            }
        } else {
            accountPageLayout.setVisibility(View.GONE);
            loginBtnView.setVisibility(View.VISIBLE);
            buyVipBtn.setVisibility(View.GONE);
            avatarView.setBackgroundResource(R.drawable.mine_profile_notlogin);
            mineLoggedInView.setVisibility(View.GONE);
            mailLayout.setVisibility(View.GONE);
            // A state of 1 is handled as the guest identity: the account row is shown with the
            // casual id title even though isLoggedIn is false.
            int state = UserSession.getInstance().getLoginState(KfjsqApplication.getInstance());
            // 游客身份
            if (state == 1) {
                mineLoggedInView.setVisibility(View.VISIBLE);
                accountTitleText.setText(getString(R.string.mine_casual_id));
                accountText.setText(String.valueOf(UserSession.getInstance().getUserId(getContext())));
            }
        }
        vipAdText.setVisibility(View.GONE);
        welcomeGuideText.setVisibility(View.GONE);
        vipTimeLayout.setVisibility(View.GONE);
        svipTimeLayout.setVisibility(View.GONE);
        conTimeLayout.setVisibility(View.GONE);
        // A null or empty list leaves every expiry row hidden. For example, groups speedin_vip and
        // speedin_con_month show the VIP row and the con row, each with its end time formatted to
        // the minute.
        List<VipGroups> groupList = UserSession.getInstance().getVipGroups(getContext());
        if (groupList != null && groupList.size() > 0) {
            for (VipGroups vipGroups : groupList) {
                Logger.debug(TAG, "groups.getGroupName() = " + vipGroups.getGroupName());
                if (TextUtils.isEmpty(vipGroups.getGroupName())) {
                    continue;
                }
                String groupName = vipGroups.getGroupName();
                if (groupName.equalsIgnoreCase("speedin_vip")) {
                    vipTimeLayout.setVisibility(View.VISIBLE);
                    String endTime = DateUtil.formatDateMinute(vipGroups.getEnd());
                    vipTimeText.setText(endTime);
                } else if (groupName.equalsIgnoreCase("speedin_svip")) {
                    svipTimeLayout.setVisibility(View.VISIBLE);
                    String endTime = DateUtil.formatDateMinute(vipGroups.getEnd());
                    svipTimeText.setText(endTime);
                } else if (groupName.contains("speedin_con_")) {
                    conTimeLayout.setVisibility(View.VISIBLE);
                    String endTime = DateUtil.formatDateMinute(vipGroups.getEnd());
                    conTimeText.setText(endTime);
                } else if (groupName.equalsIgnoreCase("speedin_common")) {
                    boolean isLogin = UserSession.getInstance().isLoggedIn(getContext());
                    if (isLogin) {
                        vipAdText.setVisibility(View.VISIBLE);
                    } else {
                        welcomeGuideText.setVisibility(View.VISIBLE);
                    }
                } else if (groupName.equalsIgnoreCase("speedin_guest")) {
                    boolean isLogin = UserSession.getInstance().isLoggedIn(getContext());
                    if (isLogin) {
                        vipAdText.setVisibility(View.VISIBLE);
                    } else {
                        welcomeGuideText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // A second check on the session's single group name, using exact case-sensitive equality.
        // It lets the common and guest groups reveal the prompt even when the group list is empty.
        String groupName = UserSession.getInstance().getVipGroupName(KfjsqApplication.getInstance());
        if ("speedin_common".equals(groupName) ||
                "speedin_guest".equals(groupName)) {
            boolean isLogin = UserSession.getInstance().isLoggedIn(getContext());
            if (isLogin) {
                vipAdText.setVisibility(View.VISIBLE);
            } else {
                welcomeGuideText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Redraws from local session data first. A server refresh is requested only when the stored
     * user id is positive. Badges come from stored counters: for example, use_cash_count 2 plus
     * use_exchange_count 1 gives a tickets badge of 3. The chat badge arrives later through
     * unreadListener.
     */
    private void refreshData() {
        refreshLoginState();
        if (UserSession.getInstance().getUserId(KfjsqApplication.getInstance()) > 0L) {
            Logger.debug(TAG, "refersh");
            requestMineInfo();
        }
        int useCashCount = VpnUtils.getInt(KfjsqApplication.getInstance(),
                "use_cash_count", 0);
        int exchangeCashCount = VpnUtils.getInt(KfjsqApplication.getInstance(),
                "use_exchange_count", 0);
        ticketsItem.setSetingNotify(useCashCount + exchangeCashCount, false);
        int systemCount = VpnUtils.getInt(KfjsqApplication.getInstance(),
                "unread_count", 0);
        int mineCount = VpnUtils.getInt(KfjsqApplication.getInstance(),
                "unread_count_mine", 0);
        Logger.debug(TAG, "未读消息数 system：" + systemCount);
        Logger.debug(TAG, "未读消息数： mine: " + mineCount);
        msgItem.setSetingNotify(systemCount + mineCount, true);
        MeiqiaHelper.fetchUnreadCount(KfjsqApplication.getInstance(), unreadListener);
    }

    /**
     * The handler field is passed so the server reply comes back to handler; the value 5 is passed
     * to refreshUserIdentity as is.
     */
    private void requestMineInfo() {
        int refreshData = 5;
        ServerApi serverApi = new ServerApi();
        serverApi.refreshUserIdentity(refreshData, KfjsqApplication.getInstance(), handler);
    }

    /**
     * Replies are dropped when the activity is gone or finishing. Code 1 redraws the header, which
     * still returns early if the tab is hidden. Codes -5 and -12 show a toast chosen by the code.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case 1:
                    refreshLoginState();
                    break;
                case -5:
                    showToastById(-5);
                    break;
                case -12:
                    showToastById(-12);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AndroidX requires activity-result launchers to be registered before the fragment is
        // started, which is why this happens in onCreate and not on click. The result code is not
        // checked, and a null data Intent is ignored by handleScanResult.
        this.scanLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        handleScanResult(result.getData());
                    }
                });
    }

    private final String appPackage = "cc.oasis.minor1";

    /**
     * The host activity's checkAndRequestPermissions decides the outcome. onGranted opens the
     * capture screen through scanLauncher, while onDenied shows a dialog whose confirm button
     * opens a permission settings page chosen by jumpPermissionPage.
     */
    private void checkPermissionsAndScan() {
        String[] permissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.VIBRATE,
                Manifest.permission.FLASHLIGHT,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };


        activity.checkAndRequestPermissions(permissions, new PermissionListener() {
            @Override
            public void onGranted() {
                // 所有权限都已授权
                scanLauncher.launch(new Intent(activity, CaptureActivityNew.class));
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // 有权限被用户拒绝
                final KfjsqCommonDlg mDialogView = new KfjsqCommonDlg(activity);
                mDialogView
                        .setTitleText(getString(R.string.msg_camera_refuse_title), false)
                        .setContentText(getString(R.string.msg_camera_refuse), true)
                        .setCancelText(getString(R.string.i_know))
                        .setConfirmText(getString(R.string.go_setting))
                        .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                            @Override
                            public void onSure(String params) {
                                Logger.debug(TAG, "跳转设置页面");
                                jumpPermissionPage();
                            }
                        }).show();
            }
        });
    }

    /**
     * Assigned in onCreate and used only when permissions are granted, so it is already set
     * whenever a scan can be launched.
     */
    private ActivityResultLauncher<Intent> scanLauncher;

    @Override
    @TutorDataInstrumented
    public void onClick(final View view) {

        // Dispatches on the view id. The avatar, click area and tickets row check login first and
        // send logged-out users to LoginActivityNew; the copy branch toasts only when the
        // clipboard service is available.
        if (view.getId() == R.id.id_tv_welcome_login_guide) {
            startActivity(new Intent(getActivity(), LoginActivityNew.class));
        } else if (view.getId() == R.id.to_login_btn) {
            startActivity(new Intent(getActivity(), LoginActivityNew.class));
        } else if (view.getId() == R.id.to_buy_vip) {
            MainActivity.getInstance().setJumpPage("speedin://myVip?page=vip");
        } else if (view.getId() == R.id.id_click_area) {
            boolean isLogin = UserSession.getInstance().isLoggedIn(KfjsqApplication.getInstance());
            if (isLogin) {
                startActivity(new Intent(getActivity(), AccountActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivityNew.class));
            }
        } else if (view.getId() == R.id.user_profile_iv) {
            boolean isLogin = UserSession.getInstance().isLoggedIn(KfjsqApplication.getInstance());
            if (isLogin) {
                startActivity(new Intent(getActivity(), AccountActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivityNew.class));
            }
        }  else if (view.getId() == R.id.id_goto_account_page) {
            startActivity(new Intent(getActivity(), AccountActivity.class));
        } else if (view.getId() == R.id.mine_bar_scan) {
            checkPermissionsAndScan();
        } else if (view.getId() == R.id.mine_bar_settings) {
            startActivity(new Intent(getActivity(), KfjsqSettingsActivity.class));
        } else if (view.getId() == R.id.id_sv_about) {
            startActivity(new Intent(getActivity(), AboutAty.class));
        } else if (view.getId() == R.id.id_sv_msg) {
            startActivity(new Intent(getActivity(), NewMessageActivity.class));
        } else if (view.getId() == R.id.id_sv_mytickets) {
            if (UserSession.getInstance().isLoggedIn(KfjsqApplication.getInstance())) {
                startActivity(new Intent(getActivity(), KfjsqTicketsActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivityNew.class));
            }
        } else if (view.getId() == R.id.id_sv_service) {
            MeiqiaHelper.openChatService(getActivity());
        } else if (view.getId() == R.id.id_sv_share) {
            startShare();
        } else if (view.getId() == R.id.user_account_tv || view.getId() == R.id.id_copy_userid) {
            String account = String.valueOf(UserSession.getInstance().getUserId(getContext()));
            ClipboardManager manager = (ClipboardManager) KfjsqApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager != null) {
                manager.setPrimaryClip(ClipData.newPlainText(null, account));
                ToastUtil.showLongToastTextSilently(getContext(),
                        getResources().getString(R.string.mine_copy_success));
            }
        }
        // Runs after every branch, including taps on ids that no branch handles.
        TutorDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startImageCycle in onResume, so carousel cycling runs only while the fragment
        // is resumed.
        carouselAd.pushImageCycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, " TabMineFregment 是否隐藏 onResume");
        // Runs on every resume, even while hidden. In that case refreshLoginState returns early,
        // but the server refresh and badge counters still update.
        refreshData();
        carouselAd.startImageCycle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible triggers a refresh, and isHidden is already false by then, so
        // refreshLoginState draws. The ad cycle is not restarted here.
        if (!hidden) {
            refreshData();
        }
    }
}
