/*
 * Runs the account tab: it shows the login, account and VIP state stored in preferences and the
 * session, keeps the ticket and unread-message badges current, and runs a carousel ad. Clicks are
 * routed to other activities, to sharing, or to a scan whose result comes back through
 * onActivityResult. initView must call bindViews before bindClickListeners, because the latter
 * uses the views found by the former and also registers the broadcast receiver that onDetach
 * unregisters. Vendor-specific permission screens are opened by manufacturer name, and every
 * failure path ends at the system app-details page.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cc.oasis.minor1.BaseFragment;
import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.ShareMsgInfo;
import cc.oasis.minor1.KfjsqUI.AboutAty;
import cc.oasis.minor1.KfjsqUI.AuthorizedLoginActivity;
import cc.oasis.minor1.KfjsqUI.KfjsqSettingsActivity;
import cc.oasis.minor1.KfjsqUI.message.NewMessageActivity;
import cc.oasis.minor1.KfjsqUI.mytickets.KfjsqTicketsActivity;
import cc.oasis.minor1.KfjsqUI.user.KfjsqAccountActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginKfjsqActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.bind.BindApi;
import cc.oasis.minor1.callback.KfjsqRespListener;
import cc.oasis.minor1.commonKfjsq.util.AppInfoUtil;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.ClipboardUtil;
import cc.oasis.minor1.commonKfjsq.util.CustomerServiceUtil;
import cc.oasis.minor1.commonKfjsq.util.HtmlUtil;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.ScanResultUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.InfoItemView;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.evtatix.ad.carousel.CarouselAdIn;
import com.evtatix.ad.carousel.CarouselAdInListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * "我"中心页面
 */
public class TabMineFregment extends BaseFragment implements View.OnClickListener{
    static final String TAG = "TabMineFregment";
    private TextView welcomeText;
    private View loginButton;
    private View loggedInView;
    private View emailLayout;
    private TextView accountTitle;
    private TextView accountIdText;
    private TextView emailText;
    private ImageView avatarImage;
    private ImageView vipBadge;
    private CarouselAdIn carouselAd;
    private InfoItemView messageItem;
    private InfoItemView ticketsItem;
    private InfoItemView shareItem;
    InfoItemView serviceItem;
    private InfoItemView aboutItem;
    private ModuleReceiver moduleReceiver;
    /**
     * Passed to the carousel in bindViews so that ad events reach this fragment through
     * MineAdListener.
     */
    private CarouselAdInListener adListener = new MineAdListener(this);
    /**
     * Given to each CustomerServiceUtil.queryUnreadCount call, from refreshBadges and from the
     * refresh.unread broadcast.
     */
    private CustomerServiceUtil.UnreadListener unreadListener = new MineUnreadListener(this);
    /**
     * share uses this when the user is not logged in; if it is empty, the content is requested in
     * the background instead.
     */
    String defaultShareMsg = "";//分享的数据
    /**
     * Only fetchMineData sets this. While it is true, fetchMineData returns without starting
     * another request, so repeated resumes don't stack requests.
     */
    boolean isRequesting;//是否正在请求分享数据
    AppMessageKfjsq progressHelper;//分享时等待进度框帮助类
    /**
     * requestMineData posts its reply to this handler, so the reply is processed by
     * MineDataHandlerCallback on the thread that created the fragment.
     */
    private Handler dataHandler = new Handler(new MineDataHandlerCallback(this));
    /**
     * The package name passed to vendor permission screens. Some explicit intents below also use
     * it as their action string.
     */
    private String appPackage = "cc.oasis.minor1";
    Handler uiHandler = new Handler(new UiHandlerCallback(this));

    /**
     * 打开小米的权限编辑界面
     */
    private void openMiuiPermissionEditor() {
        // Reads the MIUI version name from a system property. It is null if the read fails, and
        // then no branch below matches.
        String brand = getMiuiVersion();
        Logger.d(TAG, "goMiaoMiMainager --- rom : " + brand);
        Intent intent = new Intent();
        // For example, "V8" selects PermissionsEditorActivity, while a null or unlisted version
        // such as "V10" falls through to the app-details page.
        if ("V6".equals(brand) || "V7".equals(brand)) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", this.appPackage);
        } else if ("V8".equals(brand) || "V9".equals(brand)) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", this.appPackage);
        } else {
            this.openAppDetails();
            return;
        }

        // Not wrapped in try/catch, unlike the other vendor helpers, so a missing MIUI activity
        // throws from here.
        this.startActivity(intent);
    }
    private void openHuaweiPermissionManager() {
        try {
            // The string constructor makes appPackage the intent action. The explicit component
            // set below decides which activity is started.
            Intent intent = new Intent(this.appPackage);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            this.startActivity(intent);
        } catch (Exception ex) {
            ToastUtil.showShortToastText(KfjsqApplication.getInstance(), "跳转失败");
            ex.printStackTrace();
            this.openAppDetails();
        }
    }
    private void openColorOsSafeCenter() {
            // Opens the main launcher activity of the given package, or the app-details page if
            // that package isn't installed or has no launcher activity.
            this.launchPackageLauncher("com.coloros.safecenter");

    }
    private void openVivoPermissions() {
            this.launchPackageLauncher("com.bairenkeji.icaller");

    }

    private void openAccessLockSettings() {
        try {
            Intent intent = new Intent(this.appPackage);
            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");
            intent.setComponent(comp);
            this.startActivity(intent);
        } catch (Exception ex) {
            ToastUtil.showShortToastText(KfjsqApplication.getInstance(), "跳转失败");
            ex.printStackTrace();
            this.openAppDetails();
        }
    }

    private void openCoolpadSecurity() {
            this.launchPackageLauncher("com.yulong.android.security:remote");

    }
    private void openMeizuSecurity() {
        try {
            // The Meizu action carries the target package as the "packageName" extra.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("packageName", this.appPackage);
            this.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            this.openAppDetails();
        }
    }

    private void openSonyCtaPermissions() {
        try {
            Intent intent = new Intent(this.appPackage);
            ComponentName comp = new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
            intent.setComponent(comp);
            this.startActivity(intent);
        } catch (Exception ex) {
            ToastUtil.showShortToastText(KfjsqApplication.getInstance(), "跳转失败");
            ex.printStackTrace();
            this.openAppDetails();
        }
    }

    private void openDefaultPermissionPage() {
            this.openAppDetails();

    }
    public void jumpToPermissionPage() {
        // Build.MANUFACTURER is matched exactly and is case-sensitive, so "Huawei" would not match
        // "HUAWEI" and would take the default branch.
        String name = Build.MANUFACTURER;
        Logger.d(TAG,"jumpPermissionPage --- name : "+name);
        switch(name) {
            case "HUAWEI":
                this.openHuaweiPermissionManager();
                break;
            case "vivo":
                this.openVivoPermissions();
                break;
            case "OPPO":
                this.openColorOsSafeCenter();
                break;
            case "Coolpad":
                this.openCoolpadSecurity();
                break;
            case "Meizu":
                this.openMeizuSecurity();
                break;
            case "Xiaomi":
                this.openMiuiPermissionEditor();
                break;
            case "samsung":
                this.openDefaultPermissionPage();
                break;
            case "Sony":
                this.openSonyCtaPermissions();
                break;
            case "LG":
                this.openAccessLockSettings();
                break;
            default:
                this.openAppDetails();
                break;
        }
    }
    private void openAppDetails() {
        // The package: URI is built from the host activity's package name. This is the final
        // fallback, so a failure here is only logged and nothing else opens.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", this.activity.getPackageName(), (String)null));

        try {
            this.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 初始化界面
     * @param view
     */
    private void bindViews(View view) {
        //登录指引 字体颜色渐变
        welcomeText = view.findViewById(R.id.id_tv_welcome_login_guide);
        // The gradient width is estimated as text size times character count. For example, 10
        // characters at 42px gives a 420px span from x=0.
        int textLength = welcomeText.getText().length();
        float textSize = welcomeText.getPaint().getTextSize();
        float textWidth = textSize*textLength;
        String fromColor="#01B9D6";
        String endColor="#2CEFA1";
        // CLAMP keeps the end color for any glyphs drawn past the estimated width.
        LinearGradient lg=new LinearGradient(0, 0, textWidth, 0,
                Color.parseColor(fromColor),
                Color.parseColor(endColor), Shader.TileMode.CLAMP);//渐变色
        welcomeText.getPaint().setShader(lg);
        // Invalidates so the shader takes effect on the next draw.
        welcomeText.invalidate();
        loginButton = view.findViewById(R.id.to_login_btn);
        welcomeText = (TextView)view.findViewById(R.id.id_tv_welcome_login_guide);
        avatarImage = (ImageView)view.findViewById(R.id.user_profile_iv);
        loggedInView = view.findViewById(R.id.mine_logined_view);
        loggedInView.setOnClickListener(this);
        emailLayout = view.findViewById(R.id.mine_logined_mail);
        emailLayout.setOnClickListener(this);
        emailText = (TextView)view.findViewById(R.id.id_tv_user_mail);
        accountIdText = (TextView)view.findViewById(R.id.user_account_tv);
        accountTitle = (TextView)view.findViewById(R.id.id_user_account_title);
        vipBadge = (ImageView)view.findViewById(R.id.mine_vip_identify);
        carouselAd = (CarouselAdIn)view.findViewById(R.id.mine_carousel_ad);
        messageItem = (InfoItemView)view.findViewById(R.id.id_sv_msg);
        ticketsItem = (InfoItemView)view.findViewById(R.id.id_sv_mytickets);
        shareItem = (InfoItemView)view.findViewById(R.id.id_sv_share);
        serviceItem = (InfoItemView)view.findViewById(R.id.id_sv_service);
        aboutItem = (InfoItemView)view.findViewById(R.id.id_sv_about);
        // Shows a version label followed by the version name on the right side of the About row.
        aboutItem.setRightText(String.valueOf(getString(R.string.mine_v)+ AppInfoUtil.getVersionName(KfjsqApplication.getInstance())));
        carouselAd.setAdUnitId(200);
        carouselAd.setCarouselAdInListener(adListener);
        // The listener is attached before loadAd, so it is in place before the ad begins loading.
        carouselAd.loadAd();
    }


    /**
     * 获取MIUI的版本号
     *
     * @return 版本号
     */
    private static String getMiuiVersion() {
        String line;
        BufferedReader input = null;
        String version;
        Process process = null;
        try {
            // Runs getprop in a separate process and reads only the first line of its output.
            process = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name");
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // readLine returns null if getprop printed nothing, and that null becomes the returned
            // version.
            line = input.readLine();
            version = line;
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            version =  null;
        } finally {
            try {
                input.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }

        return version;
    }
    private void launchPackageLauncher(String coolpadSecurityPackage) {
        PackageInfo packageInfo;
        try {
            // If the package is not installed, NameNotFoundException leaves packageInfo null,
            // which leads to the app-details branch.
            packageInfo = KfjsqApplication.getInstance().getPackageManager().getPackageInfo(coolpadSecurityPackage, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            packageInfo = null;
        }

        // If the package lookup fails, packageInfo stays null and the app details page opens
        // instead.
        if(packageInfo != null) {
            // Queries MAIN/LAUNCHER activities restricted to that package, so only its own entry
            // points are listed.
            Intent resolveIntent = new Intent("android.intent.action.MAIN", (Uri)null);
            resolveIntent.addCategory("android.intent.category.LAUNCHER");
            resolveIntent.setPackage(packageInfo.packageName);
            List resolveinfoList = KfjsqApplication.getInstance().getPackageManager().queryIntentActivities(resolveIntent, 0);
            Logger.d("PermissionPageManager", "resolveinfoList" + resolveinfoList.size());

            for(int packageName = 0; packageName < resolveinfoList.size(); ++packageName) {
                Logger.d("PermissionPageManager", ((ResolveInfo)resolveinfoList.get(packageName)).activityInfo.packageName + ((ResolveInfo)resolveinfoList.get(packageName)).activityInfo.name);
            }

            try {
                // Takes the first resolved activity. An empty list makes next() throw
                // NoSuchElementException, which is handled below by opening app details.
                ResolveInfo resolveInfo = (ResolveInfo)resolveinfoList.iterator().next();
                if(resolveInfo != null) {
                    String packageNames = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;
                    Intent launchIntent = new Intent("android.intent.action.MAIN");
                    launchIntent.addCategory("android.intent.category.LAUNCHER");
                    ComponentName cn = new ComponentName(packageNames, className);
                    launchIntent.setComponent(cn);
                    this.startActivity(launchIntent);
                }
            } catch (NoSuchElementException ex) {
                this.openAppDetails();
                ex.printStackTrace();
            } catch (Exception ex) {
                this.openAppDetails();
                ex.printStackTrace();
            }

        } else {
            this.openAppDetails();
        }
    }


    public static TabMineFregment newInstance() {
        TabMineFregment fragment = new TabMineFregment();
        return fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fregment_mine;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Without a host activity, nothing is bound and no receiver is registered.
        if(getActivity() == null){
            return;
        }
        bindViews(view);
        bindClickListeners(view);
    }

    @Override
    protected void onUserVisible(boolean visible) {
        Logger.d(TAG,"onUserVisible:"+visible);
    }

    /**
     * 注册各种点击事件监听器
     * @param view   根View
     */
    private void bindClickListeners(View view){
        loginButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        serviceItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        view.findViewById(R.id.mine_bar_scan).setOnClickListener(this);
        view.findViewById(R.id.mine_bar_settings).setOnClickListener(this);
        view.findViewById(R.id.id_sv_about).setOnClickListener(this);
        view.findViewById(R.id.id_sv_msg).setOnClickListener(this);
        view.findViewById(R.id.id_sv_mytickets).setOnClickListener(this);
        // These broadcasts drive ModuleReceiver. The receiver is registered on the host activity,
        // not on the fragment.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cc.oasis.minor1.ad_switch_amount");
        filter.addAction("cc.oasis.minor1.msg_count");
        filter.addAction("cc.oasis.minor1.user_info_change");
        filter.addAction("cc.oasis.minor1.go.kf");
        filter.addAction("cc.oasis.minor1.refresh.unread");
        moduleReceiver = new ModuleReceiver();
        Activity activity = getActivity();
        if(activity != null) {
            activity.registerReceiver(moduleReceiver, filter);
        }
    }

    @Override
    public void onDetach() {
        // Unregisters the receiver registered in bindClickListeners, using the same host activity.
        Activity activity = getActivity();
        if(activity != null) {
            Logger.d(TAG, "unregisterReceiver moduleReceiver");
            activity.unregisterReceiver(moduleReceiver);
        }

        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.d(TAG," TabMineFregment 是否隐藏 " +hidden);
        // Becoming visible resumes the carousel and refreshes the badges; becoming hidden pauses
        // it.
        if(!hidden) {
            // Hide and show among tabs don't trigger onPause or onResume, so the carousel and the
            // badges are handled here as well.
            carouselAd.startImageCycle();
            refreshBadges();
        }else{
            carouselAd.pushImageCycle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG," TabMineFregment 是否隐藏 onResume");
        // Runs on every resume, so the login state and the counts are re-read from preferences
        // each time.
        refreshBadges();
        carouselAd.startImageCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // pushImageCycle is the pause counterpart of startImageCycle. It stops the carousel while
        // the fragment is not in the foreground.
        carouselAd.pushImageCycle();
    }

    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_sv_service:
                CustomerServiceUtil.openCustomerService(getActivity());
                break;
            // The avatar, the account block and the mail row all open the same account screen.
            case R.id.user_profile_iv:
            case R.id.mine_logined_view:
            case R.id.mine_logined_mail:
                startActivity(new Intent(getActivity(), KfjsqAccountActivity.class));
                break;
            case R.id.id_sv_mytickets:
                // Tickets need a logged-in session. Otherwise the login screen opens instead.
                if(UserSession.getInstance().isLoggedIn(KfjsqApplication.getInstance())) {
                    startActivity(new Intent(getActivity(), KfjsqTicketsActivity.class));
                }else{
                    startActivity(new Intent(getActivity(), LoginKfjsqActivity.class));
                }
                break;
            case R.id.id_sv_msg:
                startActivity(new Intent(getActivity(), NewMessageActivity.class));
                break;
            case R.id.id_sv_share:
                share();
                break;
            case R.id.id_sv_about:
                startActivity(new Intent(getActivity(), AboutAty.class));
                break;
            case R.id.to_login_btn:
                startActivity(new Intent(getActivity(), LoginKfjsqActivity.class));
                break;
            case R.id.mine_bar_settings:
                startActivity(new Intent(getActivity(), KfjsqSettingsActivity.class));
                break;
            case R.id.mine_bar_scan:
                //call scan
                requestScanPermissions();
                break;
            default:
                break;
        }
        // Click tracking runs after every branch, including ids that are not handled.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }
    /**
     * 刷新登录状态显示
     */
    final void initLoginState(){
        Logger.d(TAG,"initLoginState");
        // Guards against touching views after the fragment has been detached.
        if(isDetached()){
            return;
        }
        // Defaults to 0 when no id is stored, so "0" is shown as the account id.
        long accountId = PrefsUtil.getLong(KfjsqApplication.getInstance(), "login_user_id", 0L);
        // A login state above 1 shows the full account. A state of exactly 1 shows a casual id.
        // Any lower state shows only the login prompt.
        if(UserSession.getInstance().getLoginState(KfjsqApplication.getInstance()) > 1){
            loginButton.setVisibility(View.GONE);
            welcomeText.setVisibility(View.GONE);
            avatarImage.setBackgroundResource(R.drawable.mine_profile_login);
            avatarImage.setClickable(true);
            loggedInView.setVisibility(View.VISIBLE);
            accountTitle.setText(getString(R.string.mine_invpn_id));
            accountIdText.setText(String.valueOf(accountId));
            String email = UserSession.getInstance().getEmailAccount(KfjsqApplication.getInstance());
            Logger.d(TAG,"loginState:"+UserSession.getInstance().getLoginState(KfjsqApplication.getInstance()));
            Logger.d(TAG,"email:"+email);
            // The email row appears only when an email exists and VpnUtils.shouldHideMail returns
            // false for it.
            if(!TextUtils.isEmpty(email) && !VpnUtils.shouldHideMail(email)){
                emailLayout.setVisibility(View.VISIBLE);
                emailText.setText(email);
            }else {
                emailLayout.setVisibility(View.GONE);
                emailText.setText("");
            }
        }else {
            loginButton.setVisibility(View.VISIBLE);
            welcomeText.setVisibility(View.VISIBLE);
            avatarImage.setClickable(false);
            avatarImage.setBackgroundResource(R.drawable.mine_profile_notlogin);
            loggedInView.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            // State 1 re-shows the account block that was hidden just above, with the casual-id
            // title.
            if(UserSession.getInstance().getLoginState(KfjsqApplication.getInstance()) == 1){
                loggedInView.setVisibility(View.VISIBLE);
                accountTitle.setText(getString(R.string.mine_casual_id));
                accountIdText.setText(String.valueOf(accountId));
            }
        }
        int vipType = UserSession.getInstance().getVipType();
        // VIP type 2 shows the SVIP badge, types 1 and 3 show the VIP badge, and any other type
        // hides the badge.
        switch (vipType){
            case 2:
                vipBadge.setVisibility(View.VISIBLE);
                vipBadge.setBackgroundResource(R.drawable.mine_svip_identification);
                break;
            case 1:
            case 3:
                vipBadge.setVisibility(View.VISIBLE);
                vipBadge.setBackgroundResource(R.drawable.mine_vip_identification);
                break;
            default:
                vipBadge.setVisibility(View.GONE);

        }
    }

    private void refreshBadges(){
        initLoginState();
        // Remote tab data is fetched only for a positive user id. The badge counts below always
        // come from preferences.
        long userId = UserSession.getInstance().getUserId(KfjsqApplication.getInstance());
        if(userId > 0){
            Logger.d(TAG,"refersh");
            fetchMineData();
        }
        //设置受理单
        int cashCount = PrefsUtil.getInt(KfjsqApplication.getInstance(), "use_cash_count", 0);
        // The ticket badge is the sum of both counters. For example, 2 cash plus 1 exchange shows
        // 3, with the flag false.
        int exchangeCount = PrefsUtil.getInt(KfjsqApplication.getInstance(), "use_exchange_count", 0);
        //设置受理单数量
        ticketsItem.setSetingNotify(cashCount+exchangeCount,false);
        BindApi api = new BindApi();
        // Passing a null listener means this fragment does not use the sync result.
        api.requestSync(KfjsqApplication.getInstance(), (KfjsqRespListener) null);
        //设置未读消息数量
        int msgCountSystem = PrefsUtil.getInt(KfjsqApplication.getInstance(), "unread_count", 0);
        int msgCountMine = PrefsUtil.getInt(KfjsqApplication.getInstance(), "unread_count_mine", 0);
        Logger.d(TAG,"未读消息数 system："+msgCountSystem);
        Logger.d(TAG,"未读消息数： mine: "+msgCountMine);
        // The message badge sums system and personal unread counts. For example, 4 + 1 shows 5,
        // with the flag true.
        messageItem.setSetingNotify(msgCountSystem+msgCountMine,true);
        // The customer-service unread count arrives asynchronously through unreadListener.
        CustomerServiceUtil.queryUnreadCount(KfjsqApplication.getInstance(), unreadListener);
    }

    /**
     * 使我tab显示数据
     */
    private void fetchMineData(){
        if(isRequesting) return;
        isRequesting = true;
        BindApi api = new BindApi();
        // Uses the application context, so the request does not hold the activity.
        api.requestMineData(KfjsqApplication.getInstance(),dataHandler);
    }
    private void requestScanPermissions(){
        String[] scanPermissions = {"android.permission.CAMERA",
                "android.permission.VIBRATE","android.permission.FLASHLIGHT",
                "android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
        // The activity field comes from BaseFragment. ScanPermissionCallback receives the outcome
        // of the permission request.
        activity.checkAndRequestPermissions(scanPermissions, new ScanPermissionCallback(this));
    }
    /**
     * 分享数据
     */
    final void share(){
        // A new progress helper is created on every tap. The background request later uses this
        // same instance.
        progressHelper = new AppMessageKfjsq();
        // A logged-in user shares the cached JSON from "share_msg_string". A logged-out user uses
        // defaultShareMsg.
        final boolean noData= !UserSession.getInstance().isLoggedIn(getContext());
        //未登录分享app 已登录 有缓存分享缓存 没有请求
        String shareData =noData? defaultShareMsg : PrefsUtil.getString(getContext(),
                    "share_msg_string", null);
        Logger.d(TAG,"share Msg:"+shareData);
        // A missing or empty share payload triggers a background fetch. Otherwise the payload is
        // shared immediately.
        if(TextUtils.isEmpty(shareData)){
            requestShareContent(noData);
        }else{
            parseAndShare(shareData);
        }
    }
    /**
     * 申请分享内容
     */
    private void requestShareContent(final boolean login){
        Logger.d(TAG,"点击分享按钮 本地没有分享数据 先请求数据在发起分享 1");
        //显示进度框
        progressHelper.showProgress(getActivity());
        Logger.d(TAG,"点击分享按钮 本地没有分享数据 先请求数据在发起分享 2");
        //异步请求分享消息，得到消息分享到各个分享界面
        BackgroundExecutor.execute(new ShareRequestTask(this,login));
    }
    /**
     * 解析分享信息，发起分享
     * @param shareData  待解析json数据
     */
    private void parseAndShare(String shareData){
        // Parses the cached payload as a JSON array of ShareMsgInfo.
        List<ShareMsgInfo> shareList= JsonUtil.parseArray(shareData,ShareMsgInfo[].class);
        // A null or empty parse result means nothing is shared and nothing is shown to the user.
        if(shareList != null && shareList.size() > 0){
            ShareMsgInfo shareMsg = null;
            Iterator<ShareMsgInfo> it = shareList.iterator();
            while (it.hasNext()){
                ShareMsgInfo info = it.next();
                // The first entry whose target equals "more", ignoring case, is preferred. If
                // there is no such entry, the first entry is used.
                if("more".equalsIgnoreCase(info.getTarget())) {
                    shareMsg = info;
                    break;
                }
            }
            if(shareMsg == null){
                shareMsg = shareList.get(0);
            }
            // The entry's title, content and url become the share subject, text and link.
            shareContent(shareMsg.getTitle(),shareMsg.getContent(),shareMsg.getUrl(),"");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Logger.d(TAG,"onActivityResult");
        // Only request code 123 with result data is handled. super is still called for every
        // request.
        if(data != null && requestCode == 123){
            String result = data.getStringExtra("SCAN_RESULT");
            Logger.d(TAG,"扫描结果："+result);
            if(result != null && !result.startsWith("http") && !result.startsWith("speedin://")){
                KfjsqCommonDlg dlg = new KfjsqCommonDlg(activity);
                // The prefixed result is copied to the clipboard as soon as the dialog opens,
                // before the user taps confirm.
                ClipboardUtil.copyText("扫码："+result);
                dlg.setTitleText(getString(R.string.qr_code_content),false)
                        .setContentText(result,false)
                        .setCancelText(getString(R.string.scanning_login_cancel))
                        .setConfirmText(getString(R.string.mine_copy_id))
                        .setSureClickListener(new CopyScanResultListener(this,result))
                        .show();
            }else{
                // Only a null result reaches this toast, because any non-null text without those
                // prefixes took the dialog branch.
                if(TextUtils.isEmpty(result)) {
                    ToastUtil.showShortToastText(getContext(), getResources().getString(R.string.scanning_nor_result));
                } else {
                    // 扫描授权登录
                    Map<String, String> map = HtmlUtil.parseQuery(result);
                    // A link whose query contains "tag" is treated as an authorized-login request.
                    // "time" is passed on even if it is absent, in which case it is null.
                    if (null != map && map.size() > 0 && map.containsKey("tag")) {
                        Intent intent = new Intent(activity, AuthorizedLoginActivity.class);
                        intent.putExtra("tag", map.get("tag"));
                        intent.putExtra("time", map.get("time"));
                        startActivity(intent);
                    } else {
                        // Any other link is handed to ScanResultUtil.
                        ScanResultUtil.handle(activity, result);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void shareContent(String appName, String content, String download, String iconUrl) {
        Logger.d(TAG, "shareApp:+" + appName + ",msg:" + content + ",url:" + download);
        // The title is copied to the clipboard before the share sheet opens.
        ClipboardUtil.copyText(appName);
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        // The text is the content followed directly by the link, with no separator, so content
        // "Get it:" and link "x" give "Get it:x".
        shareIntent.putExtra("android.intent.extra.TEXT", content + download);
        shareIntent.putExtra("android.intent.extra.SUBJECT", appName);
        // The chooser lets the user pick the target app, and its title is the share title.
        startActivity(Intent.createChooser(shareIntent, appName));
    }
    private class ModuleReceiver extends BroadcastReceiver {

        ModuleReceiver(){}
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receivers registered through the activity get broadcasts on the main thread, so the
            // views below can be updated directly.
            String action = intent.getAction();
            Logger.d(TAG,"ModuleReceiver接收到广播 === "+action);
            // The ad_switch_amount action is registered, but this branch does nothing. It is the
            // only comparison here that is case-sensitive.
            if("cc.oasis.minor1.ad_switch_amount".equals(action)){

            }else if("cc.oasis.minor1.msg_count".equalsIgnoreCase(action)){
                // Recomputes the message badge in the same way refreshBadges does, but reads
                // preferences with the broadcast context.
                int msgCountSystem = PrefsUtil.getInt(context, "unread_count", 0);
                int msgCountMine = PrefsUtil.getInt(context, "unread_count_mine", 0);
                messageItem.setSetingNotify(msgCountSystem+msgCountMine,true);
            }else if("cc.oasis.minor1.user_info_change".equalsIgnoreCase(action)){
                //更新用户信息
                initLoginState();
            }else if("cc.oasis.minor1.go.kf".equalsIgnoreCase(action)){
                //去客服中心
                CustomerServiceUtil.openCustomerService(getActivity());
            }else if("cc.oasis.minor1.refresh.unread".equalsIgnoreCase(action)){
                // Triggers an asynchronous recount, which again arrives through unreadListener.
                CustomerServiceUtil.queryUnreadCount(KfjsqApplication.getInstance(), unreadListener);
            }
        }
    }

}
