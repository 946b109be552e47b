/*
 * Runs a guest login on a background thread and reports the outcome on the main thread. guestLogin
 * builds an account from device identifiers and posts a login request. When the status is neither
 * 119 nor 1, it retries through casualLogin with the base parameters. Either success status runs
 * onLoginSuccess, which stores the login info and starts the follow-up refreshes. Each outcome is
 * packed into one Message whose what is the server status or a local code, and uiHandler turns it
 * into callback codes. The singleton holds one shared callback, and vpnHandler starts a line
 * request once an identity refresh reports success.
 */
package cc.oasis.minor1.KfjsqUI.user.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.LoginInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.PaymentUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

import cn.tutordata.collection.TutorDataAPI;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    private static final String TAG = "a";

    /**
     * Overwritten by every guestLogin call, so a login still running delivers its result to the most
     * recently set callback.
     */
    private LoginCallback callback;

    /**
     * 登录回调状态码
     */
    private static final int CALLBACK_SUCCESS = 1;
    /**
     * The callback codes 0x101 (257) and 0x102 (258) differ from 1 and from 119, which uiHandler
     * passes through unchanged, so a caller can tell all four apart.
     */
    private static final int CALLBACK_DEVICE_ERROR = 0x101;
    private static final int CALLBACK_FAILURE = 0x102;

    /**
     * Volatile because getInstance uses double-checked locking; another thread reading it outside
     * the lock must see a fully built instance.
     */
    private static volatile LoginManager sInstance;

    private LoginManager() {

    }

    public static LoginManager getInstance() {
        if (sInstance == null) {
            synchronized (LoginManager.class) {
                // The second null check is needed because two threads can both see null before
                // either takes the lock; without it each would create its own instance.
                if (sInstance == null) {
                    sInstance = new LoginManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 生成登录账号 adid > ANDROD_ID > device mark
     */
    private static String getDeviceAccount(Context context) {
        //Google广告ID
        String DeviceId = DeviceInfo.getAdvertisingId(context);
        // Tried in order: advertising ID, stored Android ID, device mark. The first usable one
        // gets the "@device.example" suffix. Returns "" when none is usable, which guestLogin reports
        // as code 124.
        if (!TextUtils.isEmpty(DeviceId)) {
            // The advertising ID wins whenever it is non-empty, so the fallbacks below are only
            // read when it is missing.
            return DeviceId + "@device.example";
        }
        //ANDROD_ID
        String androidId = DeviceInfo.getStoredAndroidId(context, 3);
        // A non-empty Android ID is also rejected when it equals this fixed value, ignoring case;
        // the code then falls through to the device mark.
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equalsIgnoreCase(androidId)) {
            return androidId + "@device.example";
        }
        String deviceMark = DeviceInfo.getDeviceMark(context);
        // The device mark is rejected when empty or when it equals either of two fixed values,
        // ignoring case.
        if (!TextUtils.isEmpty(deviceMark)
                && !"020000000000".equalsIgnoreCase(deviceMark)
                && !"020000000002".equalsIgnoreCase(deviceMark)) {
            // Only this branch persists its value under "device_mark"; the other two sources leave
            // that key untouched.
            VpnUtils.putString(context, "device_mark", deviceMark);
            return deviceMark + "@device.example";
        }
        // The empty string is the signal guestLogin checks for, so this method never returns null.
        return "";
    }


    /**
     * 登录成功
     */
    private void onLoginSuccess(Context context, LoginInfo loginInfo) {
        // The login state is set and the info saved before the user id is read back from
        // UserSession, and the per-user steps inside the if run only when that id is positive.
        UserSession.getInstance().setLoginState(context, 1);
        AppDataHelper.saveLoginInfo(context, loginInfo, "");
        ServerApi serverApi = new ServerApi();
        long userId = UserSession.getInstance().getUserId(context);
        if (userId > 0) {
            serverApi.refreshBoundList(context);
            TutorDataAPI.sharedInstance(context).login(String.valueOf(userId));
            AnalyticsTracker.setUserProfile(context, userId);
            // The alias result is ignored; the empty callback only satisfies the API.
            PushAgent.getInstance(context).addAlias(String.valueOf(userId), "SpeedInId", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {

                }
            });
            serverApi.reportPushId(context, "UMPUSH");
            AnalyticsTracker.setAppsFlyerUserId(context);
        }
        // From here on the refreshes run whether or not a positive user id was found.
        serverApi.refreshAuthorityAsync(context.getApplicationContext(), 2);
        serverApi.refreshMessages(context);
        VpnUtils.putLong(context, "req_client_cfg_info_time", 0L);//清除请求客户端配置的时间戳
        serverApi.refreshSpeedUrl(context);
        PaymentUtil.preloadResources(context);
        VpnUtils.clearCache();
        serverApi.refreshAdTag(context);
        serverApi.refreshSubscriptionAsync(context);
    }


    /**
     * 返回当前用于登录的账号
     * <p>
     * adid > ANDROD_ID > device mark
     */
    static String getAccount(Context context) {
        // Shares the priority order of getDeviceAccount, so other classes in this package read the
        // same account that guestLogin sends.
        return getDeviceAccount(context);
    }


    /**
     * 游客登录，结果通过回调返回
     */
    public void guestLogin(Context context, boolean connVpn, LoginCallback cb) {
        // Set before the work is queued, so a result from an earlier call that is still running
        // goes to this callback instead.
        this.callback = cb;
        // All network calls run on the executor; the only way back to the caller is a message to
        // uiHandler on the main looper.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                serverApi.refreshClientIp(context, null);

                ServerData response;
                // One message is obtained per call and sent exactly once, either on the early
                // return for a missing account or at the end of run.
                Message msg = uiHandler.obtainMessage();
                String account = getAccount(context);//登录账号
                if (TextUtils.isEmpty(account)) {
                    // Local code 124 becomes CALLBACK_DEVICE_ERROR in uiHandler; no request is
                    // made.
                    msg.what = 124;
                    uiHandler.sendMessage(msg);
                    return;
                }

                Map<String, Object> params = AppDataHelper.buildRequestParams(context);
                // A copy is made so params stays free of account, password and loginType, which
                // lets the casualLogin fallback send only the base parameters.
                Map<String, Object> loginParams = new HashMap<>(params);
                loginParams.put("account", account);
                loginParams.put("password", "111111");
                loginParams.put("loginType", 4);
                response = serverApi.userLogin(context, loginParams);
                if (response != null) {
                    // The raw server status becomes msg.what, so 1 and 119 reach the callback
                    // unchanged and any other value falls to uiHandler's failure branch.
                    msg.what = response.getStatus();
                    LogUtil2.debug(TAG, "000000000000000000 游客登录成功 getStatus = " + response.getStatus());
                    // Status 119 is a fresh registration. Here connVpn is not consulted: lines are
                    // requested only after refreshUserIdentity reports CALLBACK_SUCCESS to
                    // vpnHandler.
                    if (response.getStatus() == 119) {
                        //注册成功
                        UserSession.getInstance().setLoginType(context, 0);
                        LoginInfo loginInfo = (LoginInfo) response.getFields();
                        onLoginSuccess(context, loginInfo);
                        serverApi.refreshUserIdentity(9, context, vpnHandler);//游客登录刷新身份
                        long userId = UserSession.getInstance().getUserId(context);
                        // The flag key is the user id followed by the suffix, e.g. user 42 gives
                        // "42is_new_user".
                        VpnUtils.putBoolean(context, userId+"is_new_user",true);

                    } else if (response.getStatus() == 1) {
                        //游客已登录
                        UserSession.getInstance().setLoginType(context, 0);
                        LoginInfo loginInfo = (LoginInfo) response.getFields();
                        onLoginSuccess(context, loginInfo);
                        // For an existing guest (status 1), lines are requested directly, and only
                        // when the caller asked to connect.
                        if (connVpn) {
                            VpnLineManager.getInstance().requestLinesAsync(context.getApplicationContext());
                        }
                    } else {
                        // Fallback for any other status. msg.what is overwritten with this second
                        // status, or with 123 below if no response comes back.
                        response = serverApi.casualLogin(context, params);
                        if (response != null) {
                            msg.what = response.getStatus();
                            LogUtil2.debug(TAG, "======sdlkfjsldj======="+response.getStatus());
                            // This branch mirrors status 119 above but also records a registration
                            // event keyed by the user id, and it uses identity type 8 instead of
                            // 9.
                            if (response.getStatus() == 119) {
                                UserSession.getInstance().setLoginType(context, 0);
                                LoginInfo loginfo = (LoginInfo) response.getFields();
                                String userid = String.valueOf(loginfo.getUserId());
                                LogUtil2.debug(TAG,"注册成功，向友盟上报userId="+userid);
                                Map<String,String> param = new HashMap<>();
                                param.put("userid", userid);

                                MobclickAgent.onEvent(context, "__register", param);//手动向友盟上报用户注册事件
                                onLoginSuccess(context, loginfo);
                                serverApi.refreshUserIdentity(8, context, vpnHandler);
                                LogUtil2.debug(TAG, "======sdlkfjsldj======="+response.getStatus());
                                long userId = UserSession.getInstance().getUserId(context);
                                VpnUtils.putBoolean(context, userId+"is_new_user",true);
                            } else if (response.getStatus() == 1) {
                                //游客已登录
                                UserSession.getInstance().setLoginType(context, 0);
                                LoginInfo loginInfo = (LoginInfo) response.getFields();
                                onLoginSuccess(context, loginInfo);
                                if (connVpn) {
                                    VpnLineManager.getInstance().requestLinesAsync(context.getApplicationContext());
                                }
                            } else {
                                // The server's own message is preferred. Without one, -7 gets the
                                // parameter-error text and every other status gets the bad-server
                                // text. Both reach the callback as CALLBACK_FAILURE.
                                if (!TextUtils.isEmpty(response.getMsg())) {
                                    msg.obj = response.getMsg();
                                } else {
                                    if (response.getStatus() == -7) {
                                        msg.obj = context.getString(R.string.user_login_param_err);
                                    } else {
                                        msg.obj = context.getString(R.string.common_bad_server);
                                    }
                                }
                            }

                        } else {
                            // No response from casualLogin is reported like no response from the
                            // first request: code 123 with the bad-network text, which uiHandler
                            // sends through its default branch.
                            msg.what = 123;
                            msg.obj = context.getString(R.string.common_bad_net);
                        }
                    }
                } else {
                    msg.what = 123;
                    msg.obj = context.getString(R.string.common_bad_net);
                }
                // Single send point for every path that did not return early.
                uiHandler.sendMessage(msg);
            }
        });
    }

    public interface LoginCallback {
        void onResult(int code, String desc);
    }

    /**
     * Delivers results on the main looper. -7 reports CALLBACK_FAILURE with the text in msg.obj,
     * and 124 reports CALLBACK_DEVICE_ERROR.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Example: status 1 gives (1, ""), 119 gives (119, ""), and 123 gives
            // (CALLBACK_FAILURE, bad-network text). Each branch skips the call when no callback is
            // set.
            switch (msg.what) {
                case -7:
                    if (callback != null) {
                        callback.onResult(CALLBACK_FAILURE, (String) msg.obj);
                    }
                    break;
                case CALLBACK_SUCCESS:
                    if (callback != null) {
                        callback.onResult(CALLBACK_SUCCESS, "");
                    }
                    break;
                case 119:
                    if (callback != null) {
                        callback.onResult(119, "");
                    }
                    break;
                case 124:
                    if (callback != null) {
                        callback.onResult(CALLBACK_DEVICE_ERROR, "get device Info Err");
                    }
                    break;
                default:
                    String desc = (String) msg.obj;
                    if (callback != null) {
                        callback.onResult(CALLBACK_FAILURE, desc);
                    }
                    break;
            }
            // Returning true marks the message handled, so the Handler's own handleMessage is not
            // called.
            return true;

        }
    });

    /**
     * Receives the result of refreshUserIdentity after a fresh registration. It uses the
     * application context because this singleton holds no context of its own.
     */
    private Handler vpnHandler = new Handler((Looper.getMainLooper()), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil2.debug(TAG, "======sdlkfjsldj======= msg.what="+msg.what);
            if (msg.what == CALLBACK_SUCCESS) {
                VpnLineManager.getInstance().requestLinesAsync(KfjsqApplication.getInstance().getApplicationContext());
            }
            // Returning false lets the plain Handler's handleMessage run afterwards, which does
            // nothing here.
            return false;
        }
    });
}
