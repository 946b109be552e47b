package cc.oasis.minor1.commonKfjsq;

/*
 * The app's client of its API server. Every request is a POST through HttpApiClient.postWithReport
 * to ServicePath.getUrl(type); its body is AppDataHelper.buildRequestParams (device, client and
 * "deviceId" fields) plus, where marked [user], "userId" and "token" of UserSession. Every reply is
 * ServerData {"status", "msg", "fields"}; status 1 is success. Params and reply fields per path:
 *
 * v4/user/guest/session.do     (caller's map, has "deviceId")                 -> LoginInfo (119 = new)
 * v4/user/login.do             (caller's map) account, password, loginType      -> LoginInfo (119 = new)
 * v4/user/refresh.do           [user]                                           -> LoginInfo
 * v4/user/userIdLogin.do       [user] tag                                       -> none
 * v4/user/logout.do            [user]                                           -> none
 * v4/user/cancel.do            [user]                                           -> none
 * v4/user/verifyCode.do        nationPrefix, phone, validate, type              -> none
 * v4/utils/imageCode.do        -                                                -> ImageCode
 * v4/user/forgetPassword.do    account, validate                                -> none
 * v4/user/forgetUpdatePassword.do account, loginType, verifyCode, password      -> none
 * v4/user/updatePassword.do    [user] oldPassword, password                     -> none
 * v4/user/changeAccount.do     [user] account, password | verifyCode            -> none
 * v4/user/account/bind.do      [user] account, accountType, nickname, verifyCode, nationPrefix -> none
 * v4/user/account/bindEmail.do [user] originAccount, originPassword, account, password -> none
 * v4/user/account/unbind.do    [user] account, accountType                      -> none
 * v4/user/account/bound/list.do [user]                                          -> BindList
 * v4/utils/nationPrefix.do     -                                                -> Countries
 * v4/utils/ip/query.do         -                                                -> {ip, nation}
 * v4/client/conf.do            [user]                                           -> ClientConfig
 * v4/client/moduleCheck.do     [user]                                           -> {module name without "module_": boolean}
 * v4/client/versionCheck.do    (clientVersion)                                  -> VersionInfo (1 update, -1 forced)
 * v4/probe/probe.do            [user]                                           -> TestTask
 * v4/invpn/getLines.do         [user]                                           -> LineInfo
 * v4/invpn/getAuthority.do     [user]                                           -> Authority
 * v4/push/updateRegistId.do    [user] registId, pushType                        -> none
 * v4/ad/adDetail.do            [user]                                           -> {appTag}
 * v4/message/query.do          [user] type (1 notices, 3 private)               -> MessageInfo
 * v4/message/updateStatus.do   [user] ids (array)                               -> none
 * v4/share/shareMsg.do         [user] guest                                     -> ShareMsgFields
 * v4/share/share.do            (caller's map, [user] when logged in) channel    -> {award, total}, text in msg
 * v4/user/checkin.do           [user]                                           -> check-in fields (-1 = done today)
 * v4/user/checkin/history.do   [user]                                           -> check-in fields: checkins, total,
 *                              continuousCheckins, awardCheckins, award, nextCheckinMillis; gift rule in msg
 * v4/coupon/list.do            [user] status, couponType, pageSize, page        -> CouponList
 * v4/coupon/consume.do         [user] couponId                                  -> none
 * v4/coupon/gift.do            [user] couponId, account, accountType            -> none
 * v4/reward/queryReward.do     [user]                                           -> CouponList
 * v4/active/convert.do         [user] code                                      -> CouponList
 * v4/mall/coupons/cash/select.do [user] goods (ParamGoods array)                -> CouponList
 * v4/mall/goodsCategory/list.do [user] parentId or parentCategoryId (0 = top level) -> GoodsCategory
 * v4/mall/goods/list.do        [user] categoryId | tagId | goodsId | goodsIds, page, pageSize -> GoodsFields
 * v4/mall/salespromotion/select.do [user] goods (CartGoodsClient array)        -> CartFields
 * v4/push/queryRemind.do       [user] goodsId, skuId                            -> {remind}
 * v4/push/remind.do            [user] goodsId, skuId, remind                    -> {remind}
 * v4/mall/receivingAddr/list.do [user]                                         -> ReceivingAddr array
 * v4/mall/receivingAddr/updateOrCreate.do [user] receivingAddr (id 0 adds)       -> {result, id}
 * v4/mall/receivingAddr/delete.do [user] addressId                              -> {result}
 * v4/mall/region/list.do       [user] parentCode ("0" = countries)              -> Region array
 * v4/mall/region/groups.do     [user] codes (array)                             -> RegionGroup array
 * v4/mall/freight.do           [user] goods (GoodsForReq array), addressId      -> Freight array
 * v4/mall/logistics/trail.do   [user] orderCode, shipOrderCode                  -> Trail array
 * v4/mall/order.do             [user] goods (GoodsForReq array), remark, couponId, addressId,
 *                              freightType                                      -> OrderFields
 * v4/mall/order/list.do        [user] page, pageSize                            -> OrderList
 * v4/mall/order/detail.do      [user] orderId                                   -> Order
 * v4/mall/order/cancel.do      [user] orderId                                   -> none
 * v4/mall/order/subscription/info.do [user]                                     -> SubscriptionInfo
 * v4/mall/subscription/aliAgreement/unsign [user]                               -> none
 * v4/pay/currency.do           [user] payPlatforms (array)                      -> PayCurrency
 * v4/pay/resource.do           [user]                                           -> PayResource
 * v4/pay/payOrder.do           [user] payPlatform, orderCode, orderId, goodsName, goodsCode -> PayOrder
 * v4/pay/payVerify.do          [user] payPlatform, orderId, orderCode and the VerifyData fields
 *                              (sign, edition, paypalId, verification, signData, signature,
 *                              payAccount, id, clientSecret)                     -> none
 */

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqEntity.Authority;
import cc.oasis.minor1.KfjsqEntity.BindList;
import cc.oasis.minor1.KfjsqEntity.CartFields;
import cc.oasis.minor1.KfjsqEntity.CartGoodsClient;
import cc.oasis.minor1.KfjsqEntity.Category;
import cc.oasis.minor1.KfjsqEntity.Freight;
import cc.oasis.minor1.KfjsqEntity.ReceivingAddr;
import cc.oasis.minor1.KfjsqEntity.Region;
import cc.oasis.minor1.KfjsqEntity.RegionGroup;
import cc.oasis.minor1.KfjsqEntity.Trail;
import cc.oasis.minor1.KfjsqEntity.ClientConfig;
import cc.oasis.minor1.KfjsqEntity.Countries;
import cc.oasis.minor1.KfjsqEntity.CouponList;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsCategory;
import cc.oasis.minor1.KfjsqEntity.GoodsFields;
import cc.oasis.minor1.KfjsqEntity.GoodsForReq;
import cc.oasis.minor1.KfjsqEntity.GoodsTag;
import cc.oasis.minor1.KfjsqEntity.ImageCode;
import cc.oasis.minor1.KfjsqEntity.LineInfo;
import cc.oasis.minor1.KfjsqEntity.LoginInfo;
import cc.oasis.minor1.KfjsqEntity.MessageDetail;
import cc.oasis.minor1.KfjsqEntity.MessageInfo;
import cc.oasis.minor1.KfjsqEntity.Order;
import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.OrderList;
import cc.oasis.minor1.KfjsqEntity.ParamGoods;
import cc.oasis.minor1.KfjsqEntity.PayCurrency;
import cc.oasis.minor1.KfjsqEntity.PayData;
import cc.oasis.minor1.KfjsqEntity.PayOrder;
import cc.oasis.minor1.KfjsqEntity.PayResource;
import cc.oasis.minor1.KfjsqEntity.Promotion;
import cc.oasis.minor1.KfjsqEntity.PropertyValue;
import cc.oasis.minor1.KfjsqEntity.RepMsg;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.ShareMsgFields;
import cc.oasis.minor1.KfjsqEntity.SubscriptionInfo;
import cc.oasis.minor1.KfjsqEntity.VerifyData;
import cc.oasis.minor1.KfjsqEntity.VersionInfo;
import cc.oasis.minor1.KfjsqUI.shop.PromotionDeserializer;
import cc.oasis.minor1.commonKfjsq.net.HttpApiClient;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.AsyncOperateCallBack;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.ServicePath;
import cc.oasis.minor1.commonKfjsq.util.ServicePath.UrlTypeEnum;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import payjson.PayDataDeserializer;
import payjson.PropertyValueDeserializer;

/**
 * Methods returning ServerData block on the network and give null when no reply could be read, so
 * they belong on a background thread. The refresh* methods without a result run in the background
 * themselves (refreshAuthority and refreshClientIp excepted) and keep what they get in UserSession,
 * the prefs or AppDataHelper.
 */
public class ServerApi {

    private static final String TAG = "ServerApi";

    /** Replies carry pay data, promotions and property values in shapes plain gson cannot read. */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(PayData.class, new PayDataDeserializer())
            .registerTypeAdapter(Promotion.class, new PromotionDeserializer())
            .registerTypeAdapter(PropertyValue.class, new PropertyValueDeserializer())
            .create();

    /** The "module_" prefs whose switches the server sends. */
    private static final String MODULE_PREFIX = "module_";

    private static final int NO_REPLY = 4097;

    public static String randomNonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---------------------------------------------------------------- account

    public ServerData<LoginInfo> casualLogin(Context context, Map<String, Object> params) {
        return post(context, UrlTypeEnum.CasualLogin, params, new TypeToken<ServerData<LoginInfo>>() {
        }.getType());
    }

    public ServerData<LoginInfo> userLogin(Context context, Map<String, Object> params) {
        return post(context, UrlTypeEnum.UserLogin, params, new TypeToken<ServerData<LoginInfo>>() {
        }.getType());
    }

    /** Confirms a login shown as a QR code on another device; status -139 means it was cancelled. */
    public ServerData<Object> authorityLogin(Context context, String tag) {
        Map<String, Object> params = userParams(context);
        params.put("tag", tag);
        return post(context, UrlTypeEnum.AuthorityLogin, params, objectType());
    }

    public ServerData<Object> logout(Context context) {
        return post(context, UrlTypeEnum.Logout, userParams(context), objectType());
    }

    public ServerData<Object> unregister(Context context) {
        return post(context, UrlTypeEnum.UnRegister, userParams(context), objectType());
    }

    /**
     * Refreshes the user's identity (VIP groups and end time, token) from the server and saves it.
     * handler, when given, receives the server status, or 4097 when no reply came.
     */
    public void refreshUserIdentity(final int location, final Context context, final Handler handler) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerData<LoginInfo> data = refreshUser(context);
                LogUtil2.debug(TAG, "refreshUserIdentity location=" + location + " status="
                        + (data == null ? "none" : String.valueOf(data.getStatus())));
                if (handler != null) {
                    handler.sendEmptyMessage(data == null ? NO_REPLY : data.getStatus());
                }
            }
        });
    }

    public ServerData<Object> sendVerifyCode(Context context, String nationPrefix, String phone, String validate, String type) {
        Map<String, Object> params = AppDataHelper.buildRequestParams(context);
        params.put("nationPrefix", nationPrefix);
        params.put("phone", phone);
        params.put("validate", validate);
        params.put("type", type);
        return post(context, UrlTypeEnum.VerifyCode, params, objectType());
    }

    public ServerData<ImageCode> getImageCode(Context context) {
        return post(context, UrlTypeEnum.ImageCode, AppDataHelper.buildRequestParams(context),
                new TypeToken<ServerData<ImageCode>>() {
                }.getType());
    }

    public ServerData<Object> forgetPassword(Context context, String email, String validate) {
        Map<String, Object> params = AppDataHelper.buildRequestParams(context);
        params.put("account", email);
        params.put("validate", validate);
        return post(context, UrlTypeEnum.ForgetPassword, params, objectType());
    }

    public ServerData<Object> resetPassword(Context context, String account, int loginType, String verifyCode, String password) {
        Map<String, Object> params = AppDataHelper.buildRequestParams(context);
        params.put("account", account);
        params.put("loginType", loginType);
        params.put("verifyCode", verifyCode);
        params.put("password", password);
        return post(context, UrlTypeEnum.ForgetUpdatePassword, params, objectType());
    }

    public ServerData<Object> changePassword(Context context, String oldPassword, String newPassword) {
        Map<String, Object> params = userParams(context);
        params.put("oldPassword", oldPassword);
        params.put("password", newPassword);
        return post(context, UrlTypeEnum.ChangePassword, params, objectType());
    }

    /** Moves the login to the account newAccount, confirmed with the current password. */
    public ServerData<Object> changeAccountPassword(Context context, String password, String newAccount) {
        Map<String, Object> params = userParams(context);
        params.put("account", newAccount);
        params.put("password", password);
        return post(context, UrlTypeEnum.ChangeAccount, params, objectType());
    }

    /** Moves the login to the account newAccount, confirmed with the code sent to it. */
    public ServerData<Object> changeAccountWithCode(Context context, String newAccount, String verifyCode) {
        Map<String, Object> params = userParams(context);
        params.put("account", newAccount);
        params.put("verifyCode", verifyCode);
        return post(context, UrlTypeEnum.ChangeAccount, params, objectType());
    }

    /**
     * Binds an account of accountType to the user: 4 an email, 10 a phone ("prefix-number", with the
     * SMS code), 2/5/6/7 a QQ/WeChat/Google/Facebook open id with its nickname. Unused values are
     * null.
     */
    public ServerData<Object> bindAccount(Context context, String account, int accountType, String nickname,
                                          String verifyCode, String nationPrefix) {
        Map<String, Object> params = userParams(context);
        params.put("account", account);
        params.put("accountType", accountType);
        putIfSet(params, "nickname", nickname);
        putIfSet(params, "verifyCode", verifyCode);
        putIfSet(params, "nationPrefix", nationPrefix);
        return post(context, UrlTypeEnum.BindAccount, params, objectType());
    }

    /** Binds email with password, proving the current account with originAccount/originPassword. */
    public ServerData<Object> bindEmail(Context context, String originAccount, String originPassword,
                                        String email, String password) {
        Map<String, Object> params = userParams(context);
        putIfSet(params, "originAccount", originAccount);
        putIfSet(params, "originPassword", originPassword);
        params.put("account", email);
        params.put("password", password);
        return post(context, UrlTypeEnum.BindEmail, params, objectType());
    }

    public ServerData<Object> unbindPlatform(Context context, String account, int accountType) {
        Map<String, Object> params = userParams(context);
        params.put("account", account);
        params.put("accountType", accountType);
        return post(context, UrlTypeEnum.UnBindPlat, params, objectType());
    }

    public ServerData<BindList> getBoundList(Context context) {
        return post(context, UrlTypeEnum.BoundList, userParams(context), new TypeToken<ServerData<BindList>>() {
        }.getType());
    }

    /** Reloads the bound accounts into UserSession; an empty list keeps the stored one. */
    public void refreshBoundList(final Context context) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerData<BindList> data = getBoundList(context);
                if (data != null && data.getStatus() == 1 && data.getFields() != null
                        && data.getFields().getBound() != null && data.getFields().getBound().size() > 0) {
                    UserSession.getInstance().setAccountList(context, data.getFields().getBound());
                }
            }
        });
    }

    public ServerData<Countries> getCountries2(Context context) {
        return post(context, UrlTypeEnum.GetNationPrefix, AppDataHelper.buildRequestParams(context),
                new TypeToken<ServerData<Countries>>() {
                }.getType());
    }

    // ---------------------------------------------------------------- client

    /**
     * Stores where the device's IP is: "ip_nation_cn" for the mainland, "ip_nation_cn_tq" also for
     * Hong Kong and Macao, "ip_nation_cn_tq_tw" also for Taiwan. handler, when given, receives the
     * status (4097 without a reply).
     */
    public void refreshClientIp(Context context, Handler handler) {
        ServerData<JsonObject> data = post(context, UrlTypeEnum.getClientIP, AppDataHelper.buildRequestParams(context),
                new TypeToken<ServerData<JsonObject>>() {
                }.getType());
        if (data != null && data.getStatus() == 1 && data.getFields() != null) {
            String nation = string(data.getFields(), "nation");
            boolean cn = "CN".equalsIgnoreCase(nation);
            boolean cnTq = cn || "HK".equalsIgnoreCase(nation) || "MO".equalsIgnoreCase(nation);
            VpnUtils.putBoolean(context, "ip_nation_cn", cn);
            VpnUtils.putBoolean(context, "ip_nation_cn_tq", cnTq);
            VpnUtils.putBoolean(context, "ip_nation_cn_tq_tw", cnTq || "TW".equalsIgnoreCase(nation));
        }
        if (handler != null) {
            handler.sendEmptyMessage(data == null ? NO_REPLY : data.getStatus());
        }
    }

    /**
     * Fetches the client configuration at most once an hour ("req_client_cfg_info_time", cleared on
     * login) and saves it through AppDataHelper. handler, when given, receives the status (1 when
     * the stored one is still fresh, 4097 without a reply).
     */
    public void refreshClientConfig(final Context context, final Handler handler) {
        final Context app = context.getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int status = 1;
                long last = VpnUtils.getLong(app, "req_client_cfg_info_time", 0L);
                if (System.currentTimeMillis() - last >= 60 * 60 * 1000L) {
                    ServerData<ClientConfig> data = post(app, UrlTypeEnum.ClientConf, userParams(app),
                            new TypeToken<ServerData<ClientConfig>>() {
                            }.getType());
                    status = data == null ? NO_REPLY : data.getStatus();
                    if (data != null && data.getStatus() == 1 && data.getFields() != null) {
                        AppDataHelper.saveClientConfig(app, data.getFields());
                        VpnUtils.putLong(app, "req_client_cfg_info_time", System.currentTimeMillis());
                    }
                }
                if (handler != null) {
                    handler.sendEmptyMessage(status);
                }
            }
        });
    }

    /** Stores each module switch as the boolean pref "module_" + name. */
    public void refreshModuleControl(final Context context) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerData<JsonObject> data = post(context, UrlTypeEnum.ModuleControl, userParams(context),
                        new TypeToken<ServerData<JsonObject>>() {
                        }.getType());
                if (data != null && data.getStatus() == 1 && data.getFields() != null) {
                    for (Map.Entry<String, JsonElement> module : data.getFields().entrySet()) {
                        JsonElement on = module.getValue();
                        VpnUtils.putBoolean(context, MODULE_PREFIX + module.getKey(),
                                on != null && on.isJsonPrimitive() && on.getAsBoolean());
                    }
                    VpnUtils.putLong(context, "module_control_success_time", System.currentTimeMillis());
                    VpnUtils.putString(context, "module_control_version_flag", VpnUtils.getClientVersion(context));
                }
            }
        });
    }

    /** The reply, stored as it came under "check_version_data" with the time in "version_check_time". */
    public ServerData<VersionInfo> checkUpdate(Context context) {
        String json = postForJson(context, UrlTypeEnum.CheckUpdate, AppDataHelper.buildRequestParams(context));
        ServerData<VersionInfo> data = parse(json, new TypeToken<ServerData<VersionInfo>>() {
        }.getType());
        if (data != null) {
            VpnUtils.putString(context, "check_version_data", json);
            VpnUtils.putLong(context, "version_check_time", System.currentTimeMillis());
        }
        return data;
    }

    /** Keeps the probe task list, as it came, under "speed_url" for NetworkProbeRunner. */
    public void refreshSpeedUrl(final Context context) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String json = postForJson(context, UrlTypeEnum.Probe, userParams(context));
                ServerData<Object> data = parse(json, objectType());
                if (data != null && data.getStatus() == 1) {
                    VpnUtils.putString(context, "speed_url", json);
                    VpnUtils.putLong(context, "speed_url_download_time", System.currentTimeMillis());
                }
            }
        });
    }

    /** Resolves the current server host again, so that failed requests can retry on its IP. */
    public void refreshDnsHosts(final Context context) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String host = UserSession.getInstance().getDynamicHost(context)
                        .replace("https://", "").replace("http://", "");
                if (host.contains("/")) {
                    host = host.substring(0, host.indexOf("/"));
                }
                if (!TextUtils.isEmpty(host)) {
                    VpnUtils.getHostIp(context, host, null);
                }
            }
        });
    }

    /** Reports the push registration id of pushType (e.g. "UMPUSH") once the device has one. */
    public void reportPushId(final Context context, final String pushType) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String registId = PushAgent.getInstance(context).getRegistrationId();
                if (TextUtils.isEmpty(registId)) {
                    return;
                }
                Map<String, Object> params = userParams(context);
                params.put("registId", registId);
                params.put("pushType", pushType);
                post(context, UrlTypeEnum.PushRegisterId, params, objectType());
            }
        });
    }

    /** The ad tag of this user becomes the category the ad module sends with its requests. */
    public void refreshAdTag(final Context context) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerData<JsonObject> data = post(context, UrlTypeEnum.AD_Detail, userParams(context),
                        new TypeToken<ServerData<JsonObject>>() {
                        }.getType());
                if (data != null && data.getStatus() == 1 && data.getFields() != null) {
                    String appTag = string(data.getFields(), "appTag");
                    if (!TextUtils.isEmpty(appTag)) {
                        Utils.setStrDf(context.getApplicationContext(), AdInConst.KEY_AD_CATEGORY, appTag);
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- vpn

    public ServerData<LineInfo> fetchLines(Context context) {
        return post(context, UrlTypeEnum.VpnLines, userParams(context), new TypeToken<ServerData<LineInfo>>() {
        }.getType());
    }

    /** Fetches the connect authority and saves it as the VPN connect param; blocks. */
    public void refreshAuthority(Context context, int location) {
        ServerData<Authority> data = post(context, UrlTypeEnum.InVpnAuthority, userParams(context),
                new TypeToken<ServerData<Authority>>() {
                }.getType());
        LogUtil2.debug(TAG, "refreshAuthority location=" + location + " status="
                + (data == null ? "none" : String.valueOf(data.getStatus())));
        if (data != null && data.getStatus() == 1 && data.getFields() != null) {
            AppDataHelper.saveVpnAuthority(context, data.getFields());
            UserSession.getInstance().setAuthorityUpdateTime(System.currentTimeMillis());
        }
    }

    public void refreshAuthorityAsync(final Context context, final int location) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                refreshAuthority(context, location);
            }
        });
    }

    /** After a purchase: the user's identity, the connect authority and the subscription anew. */
    public void refreshAfterPayment(final Context context) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                refreshUser(context);
                refreshAuthority(context, 0);
                getSubscriptionInfo(context, 0);
            }
        });
    }

    // ---------------------------------------------------------------- messages and sharing

    public ServerData<MessageInfo> getMyMessages(Context context, int type) {
        Map<String, Object> params = userParams(context);
        params.put("type", type);
        return post(context, UrlTypeEnum.MyMessage, params, new TypeToken<ServerData<MessageInfo>>() {
        }.getType());
    }

    public ServerData<Object> updateMessageStatus(Context context, int[] ids) {
        Map<String, Object> params = userParams(context);
        params.put("ids", ids);
        return post(context, UrlTypeEnum.UpdateMessageStatus, params, objectType());
    }

    /**
     * Saves the notices with their read marks (which sets "unread_count") and, for a logged-in user,
     * the number of unread private messages in "unread_count_mine", announcing it when above 0.
     */
    public void refreshMessages(final Context context) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerData<MessageInfo> notices = getMyMessages(context, 1);
                if (notices != null && notices.getStatus() == 1 && notices.getFields() != null
                        && notices.getFields().getList() != null) {
                    List<Integer> readIds = VpnUtils.getReadIds(context);
                    VpnUtils.saveMessages(context, notices.getFields().getList(),
                            readIds != null ? readIds : new ArrayList<Integer>());
                }
                if (!UserSession.getInstance().isLoggedIn(context)) {
                    return;
                }
                ServerData<MessageInfo> mine = getMyMessages(context, 3);
                if (mine != null && mine.getStatus() == 1 && mine.getFields() != null
                        && mine.getFields().getList() != null) {
                    int unread = 0;
                    for (MessageDetail message : mine.getFields().getList()) {
                        if (message.getRead() == 0) {
                            unread++;
                        }
                    }
                    VpnUtils.putInt(context, "unread_count_mine", unread);
                    if (unread > 0) {
                        context.sendBroadcast(new Intent("cc.oasis.minor1.msg_count"));
                    }
                }
            }
        });
    }

    public ServerData<ShareMsgFields> getShareMsg(Context context, boolean guest) {
        Map<String, Object> params = userParams(context);
        params.put("guest", guest);
        return post(context, UrlTypeEnum.ShareMsg, params, new TypeToken<ServerData<ShareMsgFields>>() {
        }.getType());
    }

    /** Keeps the share texts in "share_msg_string" and the time in "share_msg_success_time". */
    public void refreshShareMsg(final Context context) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerData<ShareMsgFields> data = getShareMsg(context, false);
                if (data != null && data.getStatus() == 1 && data.getFields() != null
                        && data.getFields().getInfo() != null && data.getFields().getInfo().size() > 0) {
                    VpnUtils.putString(context, "share_msg_string", JsonUtil.toJson2(data.getFields().getInfo()));
                    VpnUtils.putLong(context, "share_msg_success_time", System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * Reports a finished share with the caller's values ("channel", and "userId"/"token" when
     * logged in); the reward text is in msg.
     */
    public ServerData<JsonObject> share(Context context, Map<String, Object> args) {
        Map<String, Object> params = AppDataHelper.buildRequestParams(context);
        params.putAll(args);
        return post(context, UrlTypeEnum.Share, params, new TypeToken<ServerData<JsonObject>>() {
        }.getType());
    }

    /** Today's check-in; status -12 when the server has one for today already. */
    public ServerData<JsonObject> checkIn(Context context) {
        return post(context, UrlTypeEnum.CheckIn, userParams(context), new TypeToken<ServerData<JsonObject>>() {
        }.getType());
    }

    public ServerData<JsonObject> getCheckInHistory(Context context) {
        return post(context, UrlTypeEnum.CheckInHistory, userParams(context), new TypeToken<ServerData<JsonObject>>() {
        }.getType());
    }

    // ---------------------------------------------------------------- coupons

    public ServerData<CouponList> getCouponList(Context context, int status, int couponType, int pageSize, int page) {
        Map<String, Object> params = userParams(context);
        params.put("status", status);
        params.put("couponType", couponType);
        params.put("pageSize", pageSize);
        params.put("page", page);
        return post(context, UrlTypeEnum.CouponList, params, couponListType());
    }

    /** The coupons a new user was rewarded with. */
    public ServerData<CouponList> getNewUserCoupons(Context context) {
        return post(context, UrlTypeEnum.QueryReward, userParams(context), couponListType());
    }

    public ServerData<Object> useCoupon(Context context, long couponId) {
        Map<String, Object> params = userParams(context);
        params.put("couponId", couponId);
        return post(context, UrlTypeEnum.UseCoupon, params, objectType());
    }

    /** Gives the coupon to another user, named by user id (accountType 0) or email (4). */
    public ServerData<Object> giveCoupon(Context context, long couponId, String account, int accountType) {
        Map<String, Object> params = userParams(context);
        params.put("couponId", couponId);
        params.put("account", account);
        params.put("accountType", accountType);
        return post(context, UrlTypeEnum.GiveCouponGift, params, objectType());
    }

    public ServerData<CouponList> convertActiveCode(Context context, String code) {
        Map<String, Object> params = userParams(context);
        params.put("code", code);
        return post(context, UrlTypeEnum.Convert, params, couponListType());
    }

    /** The user's coupons usable for the goods. */
    public ServerData<CouponList> selectCoupons(Context context, List<ParamGoods> goods) {
        Map<String, Object> params = userParams(context);
        params.put("goods", goods);
        return post(context, UrlTypeEnum.CouponsCashSelect, params, couponListType());
    }

    // ---------------------------------------------------------------- goods and orders

    public ServerData<GoodsCategory> getGoodsCategory(Context context, long parentId) {
        Map<String, Object> params = userParams(context);
        params.put("parentId", parentId);
        return post(context, UrlTypeEnum.CategoryList, params, new TypeToken<ServerData<GoodsCategory>>() {
        }.getType());
    }

    /**
     * The goods of the category. A non-empty list is also kept under "local_vip_goods_" + goodsType
     * (e.g. "VIP", "SVIP", "VIP_SUBSCRIPTION") for the VIP pages.
     */
    public ServerData<GoodsFields> getGoodsList(Context context, String goodsType, long categoryId, int location) {
        LogUtil2.debug(TAG, "getGoodsList " + goodsType + " location=" + location);
        ServerData<GoodsFields> data = goodsOf(context, categoryId);
        if (data != null && data.getStatus() == 1 && data.getFields() != null
                && data.getFields().getGoods() != null && data.getFields().getGoods().size() > 0) {
            VpnUtils.putString(context, "local_vip_goods_" + goodsType, JsonUtil.toJson2(data.getFields().getGoods()));
        }
        return data;
    }

    /** The goods of the top-level category named categoryName (e.g. "CancelPurchase"), or null. */
    public ArrayList<Goods> getDiscountGoods(Context context, String categoryName) {
        ServerData<GoodsCategory> categories = getGoodsCategory(context, 0);
        if (categories == null || categories.getStatus() != 1 || categories.getFields() == null
                || categories.getFields().getCategorys() == null) {
            return null;
        }
        for (Category category : categories.getFields().getCategorys()) {
            if (categoryName.equals(category.getName())) {
                ServerData<GoodsFields> goods = goodsOf(context, category.getCategoryId());
                if (goods != null && goods.getStatus() == 1 && goods.getFields() != null
                        && goods.getFields().getGoods() != null) {
                    return new ArrayList<>(goods.getFields().getGoods());
                }
                return null;
            }
        }
        return null;
    }

    /** Orders one piece of goods in categoryId, with its selected coupon if any. */
    public ServerData<OrderFields> placeOrder(Context context, Goods goods, long categoryId, String remark) {
        return order(context, userParams(context), goods, categoryId, remark);
    }

    /** Orders with the caller's args (goods as a GoodsForReq array, remark, couponId, ...); the order stays unpaid. */
    public ServerData<OrderFields> placeOrder(Context context, Map<String, Object> args) {
        Map<String, Object> params = userParams(context);
        params.putAll(args);
        return post(context, UrlTypeEnum.PlaceOrder, params, new TypeToken<ServerData<OrderFields>>() {
        }.getType());
    }

    /** placeOrder for the given user, in the goods' own category. */
    public ServerData<OrderFields> createOrder(Context context, Goods goods, long userId, String remark) {
        Map<String, Object> params = userParams(context);
        params.put("userId", userId);
        return order(context, params, goods, goods.getCategoryId(), remark);
    }

    public ServerData<OrderList> getOrderList(Context context, int page, int pageSize) {
        Map<String, Object> params = userParams(context);
        params.put("page", page);
        params.put("pageSize", pageSize);
        return post(context, UrlTypeEnum.OrderList, params, new TypeToken<ServerData<OrderList>>() {
        }.getType());
    }

    public ServerData<Order> getOrderDetail(Context context, long orderId) {
        Map<String, Object> params = userParams(context);
        params.put("orderId", orderId);
        return post(context, UrlTypeEnum.OrderDetail, params, new TypeToken<ServerData<Order>>() {
        }.getType());
    }

    public ServerData<Object> cancelOrder(Context context, long orderId) {
        Map<String, Object> params = userParams(context);
        params.put("orderId", orderId);
        return post(context, UrlTypeEnum.OrderCancel, params, objectType());
    }

    /** A readable reply is also kept under "subscription_info", with the time in "subscription_info_time". */
    public ServerData<SubscriptionInfo> getSubscriptionInfo(Context context, int location) {
        LogUtil2.debug(TAG, "getSubscriptionInfo location=" + location);
        ServerData<SubscriptionInfo> data = post(context, UrlTypeEnum.QuerySubscription, userParams(context),
                new TypeToken<ServerData<SubscriptionInfo>>() {
                }.getType());
        if (data != null && data.getStatus() == 1 && data.getFields() != null) {
            VpnUtils.putString(context, "subscription_info", JsonUtil.toJson2(data.getFields()));
            VpnUtils.putLong(context, "subscription_info_time", System.currentTimeMillis());
        }
        return data;
    }

    public void refreshSubscriptionAsync(final Context context) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getSubscriptionInfo(context, 0);
            }
        });
    }

    public ServerData<Object> cancelSubscription(Context context) {
        return post(context, UrlTypeEnum.SubscriptionCancel, userParams(context), objectType());
    }

    // ---------------------------------------------------------------- payment

    public ServerData<PayCurrency> getPayMetadata(Context context, List<String> payPlatforms) {
        Map<String, Object> params = userParams(context);
        params.put("payPlatforms", payPlatforms);
        return post(context, UrlTypeEnum.PayCurrency, params, new TypeToken<ServerData<PayCurrency>>() {
        }.getType());
    }

    public ServerData<PayResource> getPayResource(Context context) {
        return post(context, UrlTypeEnum.PayResource, userParams(context), new TypeToken<ServerData<PayResource>>() {
        }.getType());
    }

    /** Starts paying the order through payPlatform; the reply carries what that platform needs. */
    public ServerData<PayOrder> createPayOrder(Context context, String payPlatform, String orderCode, long orderId,
                                               String goodsName, String goodsCode) {
        Map<String, Object> params = userParams(context);
        params.put("payPlatform", payPlatform);
        params.put("orderCode", orderCode);
        params.put("orderId", orderId);
        params.put("goodsName", goodsName);
        params.put("goodsCode", goodsCode);
        return post(context, UrlTypeEnum.PayOrder, params, new TypeToken<ServerData<PayOrder>>() {
        }.getType());
    }

    /** Has the server check a payment; -5 asks to try again later. */
    public ServerData<Object> verifyPayment(Context context, VerifyData verifyData, String payPlatform, long orderId,
                                            String orderCode) {
        Map<String, Object> params = userParams(context);
        params.put("payPlatform", payPlatform);
        params.put("orderId", orderId);
        params.put("orderCode", orderCode);
        putIfSet(params, "sign", verifyData.getSign());
        putIfSet(params, "edition", verifyData.getEdition());
        putIfSet(params, "paypalId", verifyData.getPaypalId());
        if (verifyData.getVerification() != null) {
            params.put("verification", verifyData.getVerification());
        }
        putIfSet(params, "signData", verifyData.getSignData());
        putIfSet(params, "signature", verifyData.getSignature());
        putIfSet(params, "payAccount", verifyData.getPayAccount());
        putIfSet(params, "id", verifyData.getId());
        putIfSet(params, "clientSecret", verifyData.getClientSecret());
        return post(context, UrlTypeEnum.PayVerify, params, objectType());
    }

    // ---------------------------------------------------------------- shop

    /** The child categories with the caller's args (parentCategoryId, page, pageSize, ...). */
    public ServerData<GoodsCategory> getGoodsCategory(Context context, Map<String, Object> args) {
        Map<String, Object> params = userParams(context);
        params.putAll(args);
        return post(context, UrlTypeEnum.CategoryList, params, new TypeToken<ServerData<GoodsCategory>>() {
        }.getType());
    }

    /** One page (from 1) of the category's goods. */
    public ServerData<GoodsFields> getGoodsPage(Context context, long categoryId, int page, int pageSize) {
        Map<String, Object> params = userParams(context);
        params.put("categoryId", categoryId);
        params.put("page", page);
        params.put("pageSize", pageSize);
        return post(context, UrlTypeEnum.GoodsList, params, new TypeToken<ServerData<GoodsFields>>() {
        }.getType());
    }

    /** One page (from 1) of the goods that carry the tag, or null when the request failed. */
    public List<Goods> getGoodsListByTag(Context context, long tagId, int page) {
        ServerData<GoodsFields> data = goodsOfTag(context, tagId, page);
        if (data == null || data.getStatus() != 1 || data.getFields() == null) {
            return null;
        }
        return data.getFields().getGoods();
    }

    /** The tag as its goods carry it (title, desc, images), or null. */
    public GoodsTag getTagDetail(Context context, long tagId) {
        List<Goods> goods = getGoodsListByTag(context, tagId, 1);
        if (goods == null) {
            return null;
        }
        for (Goods g : goods) {
            if (g.getTags() == null) {
                continue;
            }
            for (GoodsTag tag : g.getTags()) {
                if (tag.getId() == tagId) {
                    return tag;
                }
            }
        }
        return null;
    }

    private ServerData<GoodsFields> goodsOfTag(Context context, long tagId, int page) {
        Map<String, Object> params = userParams(context);
        params.put("tagId", tagId);
        params.put("page", page);
        params.put("pageSize", 20);
        return post(context, UrlTypeEnum.GoodsList, params, new TypeToken<ServerData<GoodsFields>>() {
        }.getType());
    }

    /** The one goods with this id (its SKUs, properties and tags), as a one-item GoodsFields. */
    public ServerData<GoodsFields> getGoodsDetail(Context context, long goodsId) {
        Map<String, Object> params = userParams(context);
        params.put("goodsId", goodsId);
        return post(context, UrlTypeEnum.GoodsList, params, new TypeToken<ServerData<GoodsFields>>() {
        }.getType());
    }

    /** Whether the user waits for this SKU to be back in stock: fields {"remind": boolean}. */
    public ServerData<JsonObject> queryRemind(Context context, long goodsId, long skuId) {
        Map<String, Object> params = userParams(context);
        params.put("goodsId", goodsId);
        params.put("skuId", skuId);
        return post(context, UrlTypeEnum.QueryRemind, params, new TypeToken<ServerData<JsonObject>>() {
        }.getType());
    }

    /** Sets (remind true) or cancels the arrival reminder of an SKU: fields {"remind": boolean}. */
    public ServerData<JsonObject> remindInventory(Context context, long goodsId, long skuId, boolean remind) {
        Map<String, Object> params = userParams(context);
        params.put("goodsId", goodsId);
        params.put("skuId", skuId);
        params.put("remind", remind);
        return post(context, UrlTypeEnum.RemindInventory, params, new TypeToken<ServerData<JsonObject>>() {
        }.getType());
    }

    /** The share texts with the caller's values (channel, lang, ...). */
    public ServerData<ShareMsgFields> getShareMsg(Context context, Map<String, Object> args) {
        Map<String, Object> params = userParams(context);
        params.putAll(args);
        return post(context, UrlTypeEnum.ShareMsg, params, new TypeToken<ServerData<ShareMsgFields>>() {
        }.getType());
    }

    /**
     * Fetches the share texts of a channel in the background and keeps them under
     * "goods_share_msg" (logged in) or "GOODS_SHARE_CASUAL_MSG" (guest) for the next share.
     */
    public void requestShareMessage(final Context context, final int channel, final boolean loggedIn) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> args = new java.util.HashMap<>();
                args.put("channel", channel);
                args.put("guest", !loggedIn);
                ServerData<ShareMsgFields> data = getShareMsg(context, args);
                if (data != null && data.getStatus() == 1 && data.getFields() != null
                        && data.getFields().getInfo() != null && data.getFields().getInfo().size() > 0) {
                    VpnUtils.putString(context, loggedIn ? "goods_share_msg" : "GOODS_SHARE_CASUAL_MSG",
                            JsonUtil.toJson2(data.getFields().getInfo()));
                }
            }
        });
    }

    /**
     * The cart goods kept on the phone, filled in by the server (names, prices, stock, specs) and
     * grouped by sales promotion, with the promotions that apply.
     */
    public ServerData<CartFields> selectSalesPromotion(Context context, List<CartGoodsClient> goods) {
        Map<String, Object> params = userParams(context);
        params.put("goods", goods);
        return post(context, UrlTypeEnum.SelectSalesPromotion, params, new TypeToken<ServerData<CartFields>>() {
        }.getType());
    }

    /** The user's delivery addresses. */
    public ServerData<List<ReceivingAddr>> getAddressList(Context context) {
        return post(context, UrlTypeEnum.QueryAddressList, userParams(context),
                new TypeToken<ServerData<List<ReceivingAddr>>>() {
                }.getType());
    }

    /**
     * Adds (id 0) or updates the "receivingAddr" of the caller's params; handler gets
     * AsyncOperateCallBack.ERROR_CODE_OK with the fields {"result": 1, "id"} as JSON text.
     */
    public void saveUserAddress(Context context, Map<String, Object> args, Handler handler) {
        Map<String, Object> params = userParams(context);
        params.putAll(args);
        postToHandler(context, UrlTypeEnum.AddUpdateAddress, params, handler);
    }

    /** Makes the address the default one (the only change the address list makes). */
    public void editUserAddress(Context context, ReceivingAddr address, long userId, String token, Handler handler) {
        ReceivingAddr copy = GSON.fromJson(GSON.toJson(address), ReceivingAddr.class);
        copy.setDefaultAddr(true);
        Map<String, Object> params = userParams(context);
        params.put("userId", userId);
        params.put("token", token);
        params.put("receivingAddr", copy);
        postToHandler(context, UrlTypeEnum.AddUpdateAddress, params, handler);
    }

    /** Deletes the "addressId" of the caller's params; handler as in saveUserAddress. */
    public void deleteUserAddress(Context context, Map<String, Object> args, Handler handler) {
        Map<String, Object> params = userParams(context);
        params.putAll(args);
        postToHandler(context, UrlTypeEnum.DelAddress, params, handler);
    }

    public void deleteUserAddress(Context context, ReceivingAddr address, long userId, String token, Handler handler) {
        Map<String, Object> params = userParams(context);
        params.put("userId", userId);
        params.put("token", token);
        params.put("addressId", address.getId());
        postToHandler(context, UrlTypeEnum.DelAddress, params, handler);
    }

    /** The regions under parentCode ("0" gives the countries). */
    public ServerData<List<Region>> getRegionList(Context context, String parentCode) {
        Map<String, Object> params = userParams(context);
        params.put("parentCode", parentCode);
        return post(context, UrlTypeEnum.RegionList, params, new TypeToken<ServerData<List<Region>>>() {
        }.getType());
    }

    /** The countries as a JSON array of Region, handed to handler as in saveUserAddress. */
    public void getRegionJson(Context context, Handler handler) {
        Map<String, Object> params = userParams(context);
        params.put("parentCode", "0");
        postToHandler(context, UrlTypeEnum.RegionList, params, handler);
    }

    /** For each region code, the region and all its parents. */
    public ServerData<List<RegionGroup>> getRegionGroups(Context context, List<String> codes) {
        Map<String, Object> params = userParams(context);
        params.put("codes", codes);
        return post(context, UrlTypeEnum.RegionGroups, params, new TypeToken<ServerData<List<RegionGroup>>>() {
        }.getType());
    }

    /** The delivery lines (and their charges) for the goods to the address. */
    public ServerData<List<Freight>> getFreight(Context context, List<GoodsForReq> goods, long addressId) {
        Map<String, Object> params = userParams(context);
        params.put("goods", goods);
        params.put("addressId", addressId);
        return post(context, UrlTypeEnum.Freight, params, new TypeToken<ServerData<List<Freight>>>() {
        }.getType());
    }

    /** The steps of a shipped order, the latest first. */
    public ServerData<List<Trail>> getLogisticsTrails(Context context, String orderCode, String shipOrderCode) {
        Map<String, Object> params = userParams(context);
        params.put("orderCode", orderCode);
        params.put("shipOrderCode", shipOrderCode);
        return post(context, UrlTypeEnum.LogisticsTrail, params, new TypeToken<ServerData<List<Trail>>>() {
        }.getType());
    }

    /**
     * Orders shop goods (with their SKU property ids, input properties and gifts) for delivery to
     * the address by the freight line; couponId 0 for none. The order stays unpaid.
     */
    public ServerData<OrderFields> placeShopOrder(Context context, List<GoodsForReq> goods, String remark,
                                                  long couponId, long addressId, int freightType) {
        Map<String, Object> params = userParams(context);
        params.put("goods", goods);
        params.put("remark", remark);
        if (couponId > 0) {
            params.put("couponId", couponId);
        }
        if (addressId > 0) {
            params.put("addressId", addressId);
            params.put("freightType", freightType);
        }
        return post(context, UrlTypeEnum.PlaceOrder, params, new TypeToken<ServerData<OrderFields>>() {
        }.getType());
    }

    private void postToHandler(Context context, UrlTypeEnum path, Map<String, Object> params, Handler handler) {
        ServerData<JsonElement> data = post(context, path, params, new TypeToken<ServerData<JsonElement>>() {
        }.getType());
        if (data != null && data.getStatus() == 1 && data.getFields() != null) {
            handler.sendMessage(handler.obtainMessage(AsyncOperateCallBack.ERROR_CODE_OK, data.getFields().toString()));
        } else {
            handler.sendMessage(handler.obtainMessage(AsyncOperateCallBack.ERROR_CODE_FAIL,
                    data == null ? null : data.getMsg()));
        }
    }

    /** The goods with these ids that are still listed (on sale or not), in one request. */
    public ServerData<GoodsFields> getGoodsByIds(Context context, List<Long> goodsIds) {
        Map<String, Object> params = userParams(context);
        params.put("goodsIds", goodsIds);
        return post(context, UrlTypeEnum.GoodsList, params, new TypeToken<ServerData<GoodsFields>>() {
        }.getType());
    }

    // ---------------------------------------------------------------- internals

    /** The user's LoginInfo from the server, saved as the login info when readable. */
    private ServerData<LoginInfo> refreshUser(Context context) {
        ServerData<LoginInfo> data = post(context, UrlTypeEnum.Refresh, userParams(context),
                new TypeToken<ServerData<LoginInfo>>() {
                }.getType());
        if (data != null && data.getStatus() == 1 && data.getFields() != null) {
            AppDataHelper.saveLoginInfo(context, data.getFields(), "");
        }
        return data;
    }

    private ServerData<GoodsFields> goodsOf(Context context, long categoryId) {
        Map<String, Object> params = userParams(context);
        params.put("categoryId", categoryId);
        params.put("page", 1);
        params.put("pageSize", 30);
        return post(context, UrlTypeEnum.GoodsList, params, new TypeToken<ServerData<GoodsFields>>() {
        }.getType());
    }

    private ServerData<OrderFields> order(Context context, Map<String, Object> params, Goods goods, long categoryId,
                                          String remark) {
        GoodsForReq item = new GoodsForReq();
        item.setGoodsId(goods.getGoodsId());
        item.setCount(1);
        item.setCategoryId(categoryId);
        item.setPropIds(goods.getPropIds());
        item.setRemark(remark);
        params.put("goods", Collections.singletonList(item));
        params.put("remark", remark);
        if (goods.getSelectCoupon() != null) {
            params.put("couponId", goods.getSelectCoupon().getId());
        }
        return post(context, UrlTypeEnum.PlaceOrder, params, new TypeToken<ServerData<OrderFields>>() {
        }.getType());
    }

    private static Map<String, Object> userParams(Context context) {
        Map<String, Object> params = AppDataHelper.buildRequestParams(context);
        params.put("userId", UserSession.getInstance().getUserId(context));
        params.put("token", UserSession.getInstance().getToken(context));
        return params;
    }

    private static void putIfSet(Map<String, Object> params, String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static Type objectType() {
        return new TypeToken<ServerData<Object>>() {
        }.getType();
    }

    private static Type couponListType() {
        return new TypeToken<ServerData<CouponList>>() {
        }.getType();
    }

    private <T> ServerData<T> post(Context context, UrlTypeEnum path, Map<String, Object> params, Type replyType) {
        return parse(postForJson(context, path, params), replyType);
    }

    /** The reply body, or null when the request got no 200 answer. */
    private String postForJson(Context context, UrlTypeEnum path, Map<String, Object> params) {
        String url = ServicePath.getUrl(context, path);
        RepMsg reply = HttpApiClient.getInstance().postWithReport(context, url, params, path.name());
        if (reply == null || reply.getState() != 200 || TextUtils.isEmpty(reply.getBody())) {
            LogUtil2.debug(TAG, path + " got no reply: " + (reply == null ? "" : reply.getState() + " " + reply.getBody()));
            return null;
        }
        return reply.getBody();
    }

    private static <T> ServerData<T> parse(String json, Type replyType) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, replyType);
        } catch (RuntimeException e) {
            LogUtil2.debug(TAG, "unreadable reply: " + e.getMessage());
            return null;
        }
    }
}
