/*
 * Base activity for the app's screens. It applies the app-chosen locale to the base context,
 * colours the status and navigation bars, and starts push and analytics sessions in step with the
 * lifecycle. It also registers each non-splash screen with the application. It owns the
 * token-expired recovery flow: showServerStatusError picks the message and showTokenErrorDialog
 * builds the dialog. From there a background thread retries login with stored credentials, and a
 * Handler on the calling thread turns the result into success or a return to the login screen,
 * while CancelClickListener handles cancel. Permission requests and ad and rule analytics are thin
 * helpers for subclasses.
 */
package cc.oasis.minor1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cc.oasis.minor1.KfjsqEntity.AppInfo;
import cc.oasis.minor1.KfjsqEntity.LoginInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.callback.PermissionListener;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.Constants;
import cc.oasis.minor1.commonKfjsq.util.AppInfoUtils;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.PaymentUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.StatusBarUtilKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import cn.tutordata.collection.TutorDataAPI;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.evtatix.inesdk.util.V2rayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class KfjsqBaseActivity extends AppCompatActivity {
    /**
     * Holds the simple name of the runtime subclass, not of this base class. The lifecycle methods
     * test it for "SplashKfjsqActivity" to give the splash screen its consent-gated path, and it
     * tags log lines.
     */
    public final String className = this.getClass().getSimpleName();
    /**
     * This class sets it only on the splash screen, from the UMENG_CHANNEL manifest metadata, with
     * the fallback string used when the key is absent.
     */
    protected String channelId;
    /**
     * Stays null on the splash screen until the user-agreement flag is stored, so code running on
     * splash must check it before use.
     */
    protected FirebaseAnalytics firebaseAnalytics;
    /**
     * Set by each checkAndRequestPermissions call, replacing the previous one, so overlapping
     * requests report only to the latest listener.
     */
    private PermissionListener permissionListener;

    /**
     * Below Android O the context is returned untouched, so only O and newer get the app-chosen
     * locale.
     */
    private Context applyLocale(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? createLocaleContext(context)
                : context;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Context createLocaleContext(Context context) {
        Resources resources = context.getResources();
        Locale targetLocale = LanguageUtil.getLocale(context, 114);
        // A null locale means no override, and the original context comes back unchanged.
        if (targetLocale == null) return context;

        Configuration config = resources.getConfiguration();
        // Both the single locale and the LocaleList are set so that APIs reading either one agree.
        // updateConfiguration also changes the shared Resources in place, in addition to the new
        // configuration context that is returned.
        config.setLocale(targetLocale);
        config.setLocales(new LocaleList(targetLocale));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context here, before the activity is created, is what makes later getString
        // calls resolve in the chosen locale.
        super.attachBaseContext(applyLocale(newBase));
    }

    /**
     * Statuses -5 and -12 both show the server_status_5 message with finishOnFailure false, so the
     * activity stays open after cancel. Any other status does nothing.
     */
    public void showServerStatusError(int status) {
        if (status == -5) {
            showTokenErrorDialog(getString(R.string.server_status_5), false);
            return;
        }
        if (status == -12) {
            showTokenErrorDialog(getString(R.string.server_status_5), false);
            return;
        }

    }

    /**
     * 显示Token错误对话框，允许指定取消后是否关闭Activity
     *
     * @param status        错误状态码
     * @param finishOnFailure 取消并重新登录返回后是否finish当前Activity
     */
    public void showServerStatusErrorWithFlag(int status, boolean finishOnFailure) {
        if (status == -5) {
            showTokenErrorDialog(getString(R.string.server_status_5), finishOnFailure);
            return;
        }
        if (status == -12) {
            showTokenErrorDialog(getString(R.string.server_status_5), finishOnFailure);
            return;
        }
    }

    protected void showTokenErrorDialog(String msg, boolean finishOnFailure) {
        // Returns before building anything when the screen is already closing.
        if (isFinishing()) return;
        // One AppMessageKfjsq is shared by the confirm path, the cancel listener and the Handler.
        // That lets progress started in one place be cancelled in another.
        final AppMessageKfjsq appMessage = new AppMessageKfjsq();
        KfjsqCommonDlg dialog = new KfjsqCommonDlg(this);

        // Handler(Callback) binds to the looper of the thread calling this method, so the result
        // posted from the background runnable is handled back on that thread. Every message first
        // hides the progress that onSure showed.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                appMessage.cancelProgress();
                switch (msg.what) {
                    // On success the restored user id goes to analytics and only the dialog
                    // closes. The current screen carries on as before.
                    case 257:
                        //登录成功
                        AnalyticsTracker.setUserProfile(KfjsqBaseActivity.this, UserSession.getInstance().getUserId(KfjsqBaseActivity.this));
                        AnalyticsTracker.setAppsFlyerUserId(getApplicationContext());
                        ToastUtil.showLongToastRes(getApplicationContext(), R.string.user_login_success);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    case 258:
                        //登录失败跳转到登录页账号登录
                        AppDataHelper.clearLoginData(KfjsqBaseActivity.this);
                        // Failure clears the stored login and, when vpnConnected is set, stops the
                        // VPN service before opening the login screen. This activity is not
                        // finished.
                        if (KfjsqApplication.vpnConnected) {
                            V2rayUtils.INSTANCE.stopVService();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        startActivity(new Intent(KfjsqBaseActivity.this, LoginActivityNew.class));
                        break;
                }
                return true;
            }
        });
        // Cancel delegates to CancelClickListener, which logs out and opens the login screen.
        // Confirm retries login with the stored credentials off the main thread.
        dialog.setTitleText(getResources().getString(R.string.user_tokne_err_title), false)
                .setCancelText(getResources().getString(R.string.common_cancel))
                .setConfirmText(getResources().getString(R.string.user_token_err_relogin))
                .setCancelClickListener(new CancelClickListener(this, dialog, appMessage, finishOnFailure)).setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String content) {
                        // Progress is shown here on the main thread; the network login then runs
                        // on BackgroundExecutor so it cannot block the UI.
                        appMessage.showProgress(KfjsqBaseActivity.this);
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Stored authority info is blanked before the retry. After a
                                // successful login it is refreshed only for VIP accounts, through
                                // refreshAuthorityAsync.
                                VpnUtils.putString(getApplicationContext(), "vpn_authority_info", "");
                                Map<String, Object> params = AppDataHelper.buildRequestParams(getApplicationContext());
                                int loginType = UserSession.getInstance().getLoginType(getApplicationContext());
                                ServerApi api = new ServerApi();
                                ServerData<LoginInfo> serverResults = null;
                                // Login type 10 sends no request, so serverResults stays null and
                                // the Handler receives 258, the failure path. Every other type
                                // posts the stored account and type, and adds the password only
                                // when a non-empty one is stored.
                                switch (loginType) {
                                    case 10:
                                        break;
                                    default:
                                        params.put("account", UserSession.getInstance().getLoginTypeAccount(getApplicationContext()));
                                        params.put("loginType", loginType);
                                        String userPass = UserSession.getInstance().getUserPass(getApplicationContext());
                                        if (!TextUtils.isEmpty(userPass)) {
                                            params.put("password", userPass);
                                        }
                                        serverResults = api.userLogin(getApplicationContext(), params);
                                        break;
                                }

                                Message msg = handler.obtainMessage();
                                // A null result, or any status other than 1, becomes 258; msg.obj
                                // carries the server message whenever a result exists.
                                if (serverResults == null) {
                                    msg.what = 258;
                                } else {
                                    msg.obj = serverResults.getMsg();
                                    LogUtil2.log(className, "login response:" + serverResults);
                                    if (serverResults.getStatus() == 1) {
                                        //保存登录信息
                                        msg.what = 257;
                                        AppDataHelper.saveLoginInfo(getApplicationContext(), serverResults.getFields(), "");
                                        if (serverResults.getFields().isVip()) {
                                            api.refreshAuthorityAsync(getApplicationContext(), 3);
                                        }
                                        long userId = UserSession.getInstance().getUserId(KfjsqBaseActivity.this);
                                        // The analytics login, push alias and push-id report
                                        // happen only for a positive user id. An id of 0 or less
                                        // skips all three.
                                        if (userId > 0) {
                                            //登录成功时调用
                                            TutorDataAPI.sharedInstance(KfjsqBaseActivity.this).login(String.valueOf(userId));
                                            //设置推送别名
                                            PushAgent.getInstance(KfjsqBaseActivity.this).addAlias(String.valueOf(userId), "SpeedInId", new UTrack.ICallBack() {
                                                @Override
                                                public void onMessage(boolean b, String s) {

                                                }
                                            });
                                            api.reportPushId(getApplicationContext(), "UMPUSH");
                                        }
                                        PaymentUtil.preloadResources(getApplicationContext());
                                        VpnUtils.commit();
                                    } else {
                                        msg.what = 258;
                                    }
                                }
                                // All saving and reporting above finishes on this thread before
                                // the message is sent, so the Handler's success branch always runs
                                // after the login info is stored.
                                handler.sendMessage(msg);
                            }
                        });
                    }
                });
        // A null or empty msg falls back to the generic user_token_err_note text.
        if (!TextUtils.isEmpty(msg)) {
            dialog.setContentText(msg, true);
        } else {
            dialog.setContentText(getResources().getString(R.string.user_token_err_note), true);
        }
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    public void recordEventWithValue(String key, String fbEvent, String action, double price) {
    }

    /**
     * 目的：使用动态运行时权限处理
     * 方法：若需要申请的某个权限已经被授权了，就将其从数组中移除，这样最终的数组中就只有要申请的、没有被授权的权限了
     *
     */
    public void checkAndRequestPermissions(String[] permissions, PermissionListener listener) {
        this.permissionListener = listener;
        List<String> permissionsToRequest = new ArrayList<>();
        // Suppose [CAMERA, RECORD_AUDIO] is passed and CAMERA is already granted. Only
        // RECORD_AUDIO goes to the system dialog, and onGranted fires later from
        // onRequestPermissionsResult.
        for (String permission : permissions) {
            // 检查权限是否已授予，若已授予则不加入 permissionsToRequest
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            // Request code 100 is the only code onRequestPermissionsResult acts on; results for
            // other codes are left to the superclass.
            ActivityCompat.requestPermissions(this,
                    permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 100);
        } else {
            // 若没有需要申请的权限了即全部都已经授权，此时回调
            permissionListener.onGranted();
        }
    }


    /**
     * 权限申请回调函数
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions and grantResults are parallel arrays. An empty array, which Android delivers
        // when the request is interrupted, produces no callback at all.
        if (requestCode == 100 && grantResults.length > 0) {
            // 保存未授权的权限
            List<String> deniedList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                String permission = permissions[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permission);
                }
            }
            // A null permissionListener, when no checkAndRequestPermissions call set one, is
            // caught and printed here instead of crashing the result callback.
            try {
                if (deniedList.isEmpty()) {
                    // 若没有需要申请的权限了即全部都已经授权，此时回调
                    permissionListener.onGranted();
                } else {
                    permissionListener.onDenied(deniedList);
                }


            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // This runs on every setContentView, so each subclass layout gets the same status-bar
        // colour without an extra call.
        StatusBarUtilKfjsq.setColor(this, ContextCompat.getColor(this, R.color.cl0f131f), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale(this);
        setNavBarColor(ContextCompat.getColor(this, R.color.cl0f131f));
        // The splash screen starts push and Firebase only after the user-agreement flag is stored,
        // and it is never registered with the application. Every other screen starts them without
        // that check and registers.
        if (className.contains("SplashKfjsqActivity")) {
            channelId = AppInfoUtils.getMetaDataString(getApplicationContext(), "UMENG_CHANNEL", "100000000");
            if (VpnUtils.getBoolean(getApplicationContext(), Constants.USER_AGREE_PROTOCOL_KEY, false)) {
                // On Oppo devices the push start also waits for isLongInstalled; other devices
                // start it at once.
                if (KfjsqApplication.isOppo) {
                    if (KfjsqApplication.isLongInstalled) {
                        PushAgent.getInstance(this).onAppStart();
                    }
                } else {
                    PushAgent.getInstance(this).onAppStart();
                }
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle defaultParamsBundle = new Bundle();
                defaultParamsBundle.putString("channel_id", channelId);
                // channel_id becomes a default parameter on Firebase events only on this splash
                // path.
                firebaseAnalytics.setDefaultEventParameters(defaultParamsBundle);
            }
        } else {
            if (KfjsqApplication.isOppo) {
                if (KfjsqApplication.isLongInstalled) {
                    PushAgent.getInstance(this).onAppStart();
                }
            } else {
                PushAgent.getInstance(this).onAppStart();
            }
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            ((KfjsqApplication) getApplication()).registerActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same splash test as onCreate, so unregistering matches exactly the activities
        // that registered.
        if (!className.contains("SplashKfjsqActivity")) {
            ((KfjsqApplication) getApplication()).unregisterActivity(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause uses the same consent gate as onResume, so each MobclickAgent resume on splash has
        // a matching pause.
        if (className.contains("SplashKfjsqActivity")) {
            if(VpnUtils.getBoolean(getApplicationContext(), Constants.USER_AGREE_PROTOCOL_KEY, false)){
                MobclickAgent.onPause(this);
            }
        }else{
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (className.contains("SplashKfjsqActivity")) {
            if(VpnUtils.getBoolean(getApplicationContext(), Constants.USER_AGREE_PROTOCOL_KEY, false)){
                MobclickAgent.onResume(this);
            }
        }else{
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void setNavBarColor(int color) {
        getWindow().setNavigationBarColor(color);
    }

    protected void trackAdRequest(String adType, String adSlotId) {
        // Starts an AdResponse timer that uploadAdResponseEvent closes with trackTimerEnd, so the
        // two must run in that order around each ad request.
        TutorDataAPI.sharedInstance(this).trackTimerStart("AdResponse");
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("ad_source", adType);
        eventProperties.put("slot_id", adSlotId);
        trackEvent("AdRequest", eventProperties);
    }

    protected void uploadAdResponseEvent(String adSource, String adPositon, String eventType) {
        // Any failure while building or sending the event is logged and swallowed, so the ad
        // callback that called this is not interrupted.
        try {
            Map<String, Object> eventProperties = new HashMap<>();
            eventProperties.put("slot_id", adPositon);
            eventProperties.put("ad_source", adSource);
            eventProperties.put("result", eventType);
            TutorDataAPI.sharedInstance(this).trackTimerEnd("AdResponse", new JSONObject(eventProperties));
        } catch (Exception e) {
            LogUtil2.log(className, "uploadAdResponseEvent err");
            e.printStackTrace();
        }

    }

    protected void trackAdShow(String adSource, String adPositon, boolean fromBackground) {
        // Shows with an empty source or slot are dropped without any event.
        if (TextUtils.isEmpty(adSource) || TextUtils.isEmpty(adPositon))
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("ad_source", adSource);
        params.put("slot_id", adPositon);
        params.put("is_background", fromBackground);
        AnalyticsTracker.trackTimerEnd(this, "AdShow", params);
    }

    protected void trackOperateRule(@NonNull String operateType, AppInfo app) {
        // A null app or an empty package name is not tracked.
        if (app == null || TextUtils.isEmpty(app.getPackageName())) return;
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("operate_type", operateType);
        eventProperties.put("new_rule", app.getPackageName());
        trackEvent("OperateRules", eventProperties);
    }
    protected void trackEvent(String eventName, Map<String, Object> properties) {
        // Every event helper in this class sends through here, and subclasses can override this
        // method to reroute all of them.
        AnalyticsTracker.track(this, eventName, properties);
    }

    public void showToast(String message) {
        ToastUtil.showShortToastText(this, message);
    }

    /**
     * These screens show no loading indicator of their own, so there is nothing to hide.
     */
    public void hideLoading() {
    }

    protected void trackSpeedinAd(String pageTitle, String pageUrl, String pagePosition) {
        // Unlike trackAdShow, there is no filtering here, so null arguments go into the map as
        // null values.
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("page_title", pageTitle);
        eventProperties.put("page_url", pageUrl);
        eventProperties.put("page_position", pagePosition);
        trackEvent("SpeedinAd", eventProperties);
    }
}
