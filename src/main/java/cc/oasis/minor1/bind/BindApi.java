package cc.oasis.minor1.bind;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqEntity.CouponList;
import cc.oasis.minor1.KfjsqEntity.LoginInfo;
import cc.oasis.minor1.KfjsqEntity.RepMsg;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.callback.KfjsqRespListener;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.net.HttpApiClient;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.ServicePath;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

import java.util.Map;

/**
 * The account screens' requests, sent through ServerApi on a background thread. Results that go to
 * a Handler carry the server status in what (4097 when no reply came) and its message in obj.
 */
public class BindApi {

    private static final int NO_REPLY = 4097;

    /**
     * Logs in with account (or, when it is empty, the third-party openId) and password of
     * loginType. On status 1 or 119 (a new user) the login info is saved with the password before
     * handler hears of it.
     */
    public void login(Context context, final String openId, final String password, final String account,
                      final int loginType, final Handler handler) {
        final Context app = context.getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = AppDataHelper.buildRequestParams(app);
                params.put("account", TextUtils.isEmpty(account) ? openId : account);
                params.put("password", password == null ? "" : password);
                params.put("loginType", loginType);
                ServerData<LoginInfo> data = new ServerApi().userLogin(app, params);
                if (data != null && (data.getStatus() == 1 || data.getStatus() == 119) && data.getFields() != null) {
                    AppDataHelper.saveLoginInfo(app, data.getFields(), password == null ? "" : password);
                }
                send(handler, data);
            }
        });
    }

    /**
     * Binds the account in params ("account", "loginType", "nickname") to the logged-in user.
     */
    public void request(Context context, final Map<String, Object> params, final Handler handler) {
        final Context app = context.getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Object nickname = params.get("nickname");
                ServerData<Object> data = new ServerApi().bindAccount(app, String.valueOf(params.get("account")),
                        toInt(params.get("loginType")), nickname == null ? null : String.valueOf(nickname), null, null);
                send(handler, data);
            }
        });
    }

    /**
     * Posts params, besides the request's device fields, to the path of type on the calling thread
     * and returns the reply, or null when none came.
     */
    @SuppressWarnings("unchecked")
    public ServerData<Object> request(Context context, ServicePath.UrlTypeEnum type, Map<String, Object> params) {
        Context app = context.getApplicationContext();
        Map<String, Object> body = AppDataHelper.buildRequestParams(app);
        body.putAll(params);
        RepMsg reply = HttpApiClient.getInstance().postWithReport(app, ServicePath.getUrl(app, type), body, type.name());
        if (reply == null || reply.getState() != 200 || TextUtils.isEmpty(reply.getBody())) {
            return null;
        }
        return JsonUtil.fromJsonToObject(reply.getBody(), ServerData.class);
    }

    /** The Mine tab's data: refreshes the user's identity; handler receives the status. */
    public void requestMineData(Context context, Handler handler) {
        new ServerApi().refreshUserIdentity(5, context.getApplicationContext(), handler);
    }

    /**
     * Syncs the counts of usable cash and exchange coupons ("use_cash_count", "use_exchange_count")
     * from the server. listener, when given, hears onSuccess when a count changed, onNoUpdate when
     * none did and onFailed when the server gave no list.
     */
    public void requestSync(Context context, final KfjsqRespListener listener) {
        final Context app = context.getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean changed = false;
                ServerData<CouponList> failed = null;
                boolean replied = true;
                String[] keys = {"use_cash_count", "use_exchange_count"};
                int[] types = {2, 3};
                for (int i = 0; i < keys.length; i++) {
                    ServerData<CouponList> data = new ServerApi().getCouponList(app, 0, types[i], 100, 1);
                    if (data == null || data.getStatus() != 1 || data.getFields() == null
                            || data.getFields().getPage() == null) {
                        failed = data;
                        replied = false;
                        continue;
                    }
                    int count = data.getFields().getPage().getCount();
                    if (VpnUtils.getInt(app, keys[i], 0) != count) {
                        VpnUtils.putInt(app, keys[i], count);
                        changed = true;
                    }
                }
                if (listener == null) {
                    return;
                }
                if (!replied) {
                    listener.onFailed(failed == null ? NO_REPLY : failed.getStatus(), failed == null ? null : failed.getMsg());
                } else if (changed) {
                    listener.onSuccess(1, null);
                } else {
                    listener.onNoUpdate(1, null);
                }
            }
        });
    }

    public void refreshUserInfo(Context context) {
        new ServerApi().refreshUserIdentity(1, context.getApplicationContext(), null);
    }

    /** Fetches the client configuration again (the hourly limit starts anew after a login). */
    public void refreshConfig(Context context) {
        VpnUtils.putLong(context, "req_client_cfg_info_time", 0L);
        new ServerApi().refreshClientConfig(context, null);
    }

    /** Reloads the accounts bound to the user. */
    public void refreshAccount(Context context) {
        new ServerApi().refreshBoundList(context.getApplicationContext());
    }

    /** Stores the on/off state of switch number type ("switch_" + type). */
    public void setSwitch(Context context, int type, boolean on) {
        PrefsUtil.putBoolean(context, "switch_" + type, on);
    }

    public void refreshMessages(Context context) {
        new ServerApi().refreshMessages(context.getApplicationContext());
    }

    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void send(Handler handler, ServerData<?> data) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = data == null ? NO_REPLY : data.getStatus();
        msg.obj = data == null ? null : data.getMsg();
        handler.sendMessage(msg);
    }
}
