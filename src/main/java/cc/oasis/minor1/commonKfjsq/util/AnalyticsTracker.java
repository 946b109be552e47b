/*
 * Gathers app events and user attributes and reports them to three analytics SDKs. Most helpers
 * build a HashMap and pass it to track, which copies it into a JSONObject for the TutorData
 * singleton. trackPurchase logs to Firebase, and the AppsFlyer helpers call AppsFlyerLib directly.
 * initTutorData has to run for a logged-in user before the TutorData profile is set: it configures
 * the singleton, then setUserProfile registers super properties, logs the user in and uploads the
 * profile only when it differs from the copy stored under KEY_SENSOR_PROFILE. Forced ping-cache
 * uploads are limited to one per day by a stored timestamp, and installed-app reporting runs on a
 * background executor.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.AppInfo;
import cc.oasis.minor1.KfjsqEntity.LineSpeed;
import cc.oasis.minor1.KfjsqEntity.TestSignal;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqEntity.VpnLineName;

import cn.tutordata.collection.TutorDataAPI;
import cn.tutordata.collection.util.Base64Coder;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports events to three backends: TutorData through track and trackTimerEnd, Firebase through
 * trackPurchase, and AppsFlyer. Every TutorData call except trackViewScreen goes through
 * sharedInstance(context).
 */
public class AnalyticsTracker {

    /**
     * Log tag passed to every LogUtil2.log call in this class.
     */
    private static final String TAG = "h";


    public final static String VIP = "VIP";
    public final static String MALL = "MALL";


    // 1.启动加速
    public final static String START_CONNECT_VPN = "StartConnectVPN";
    // 2.点击停止加速
    public final static String END_CONNECT_VPN = "EndConnectVPN";
    // 3.连接 VPN 服务器时候，请求线路失败
    public final static String FAIL_REQUEST_LINE = "FailRequestLine";
    // 4.进入支付页面
    public final static String ENTER_PAYMENT_PAGE = "EnterPaymentPage";
    // 5.客户端规则相关操作
    public final static String OPERATE_RULES = "OperateRules";
    // 6.签到页面时长
    public final static String CHECKIN_DURATION = "CheckinDuration";
    // 7.首页点击提交专线申请
    public final static String CUSTOMIZED_CLICK = "CustomizedClick";
    // 8.下载加速规则的网络请求失败
    public final static String FAIL_DOWNLOAD_RULES_FILE = "FailDownloadRulesFile";
    // 9.广告展示
    public final static String AD_SHOW = "AdShow";
    // 10.上传所安装应用数据
    public final static String INSTALLED_APPS = "InstalledApps";
    // 11.页面统计
    public final static String EVENT_DURATION = "EVENT_DURATION";
    /**
     * Event name sent by trackSpeedInAd.
     */
    public final static String SPEED_IN_AD = "SpeedinAd";

    //推送消息点击事件上传
    public final static String APP_MSG_OPENED = "AppMsgOpened";
    //推送弹窗上报
    public final static String PUSH_POPUP = "PushPopup";
    //事件API请求错误
    public final static String API_REQUEST = "ApiRequest";
    //账号绑定
    public final static String ACCOUNT_BIND = "AccountBind";
    //购买套餐点击
    public final static String BUY_GOODS_DETAIL = "BuyGoodsDetail";
    //生成订单结果
    public final static String GENERATE_ORDER = "GenerateOrder";
    //生成订单点击动作
    public final static String GENERATE_ORDER_DETAIL = "GenerateOrderDetail";
    //确认支付点击
    public final static String CONFIRM_PAYMENT = "ConfirmPayment";
    //取消订单
    public final static String CANCEL_ORDER = "CancelOrder";
    public final static String AUTOMATIC_DETECTION_NETWORK = "AutomaticDetectionNetwork";
    public final static String NETWORK_PROBE_TASK = "NetworkProbeTask";
    //网络下载测试
    public final static String DOWNLOAD_TEST = "DownloadTest";
    //首页点击事件跟踪
    public final static String LAUNCHPAD_CLICK = "LaunchpadClick";


    //===============================  tutorData ========================================

    public static void track(Context context, String eventName, Map<String, Object> paramsMap) {

        // A null context, event name or map makes the call a silent no-op, so no event is sent and
        // nothing is thrown.
        if (context == null || eventName == null || paramsMap == null) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            // Each entry is copied into a fresh JSONObject before sending, so a caller may clear
            // or reuse its map once this returns; trackInstalledApps relies on that.
            Iterator it = paramsMap.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                // JSONObject.put throws JSONException for a NaN or infinite Double value, and the
                // catch below then drops the whole event, leaving only a log line.
                properties.put(key, paramsMap.get(key));
            }
            LogUtil2.log(TAG, "tutor Data -> " + properties.toString());
            TutorDataAPI.sharedInstance(context).track(eventName, properties);
        } catch (JSONException e) {
            LogUtil2.log(TAG, "tutor 数据错误");
        }
    }


    /**
     * Maps the platform code to a label: 2 gives qq, 3 phone, 4 email and 5 weixin. Any other
     * code, such as 1, is sent with an empty login_type, and status carries the success value
     * exactly as passed.
     */
    public static void trackAccountBind(Context context, int platformType, int success, String msg) {
        String platform = "";
        if (platformType == 2) {
            platform = "qq";
        } else if (platformType == 3) {
            platform = "phone";
        } else if (platformType == 4) {
            platform = "email";
        } else if (platformType == 5) {
            platform = "weixin";
        }

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("login_type", platform);
        paramsMap.put("status", success);
        paramsMap.put("msg", msg);
        track(context, ACCOUNT_BIND, paramsMap);
    }


    /**
     * Returns the name of the first non-null entry whose language equals zh-cn, ignoring case, so
     * entries [en, zh-CN] yield the second name. A null or empty list, or one with no zh-cn entry,
     * yields the empty string, and a matching entry with a null name yields null.
     */
    public static String getChineseLineName(List<VpnLineName> vpnLineNames) {
        if (vpnLineNames == null || vpnLineNames.size() == 0) {
            return "";
        }
        String name = "";
        for (VpnLineName vpnLineName : vpnLineNames) {
            if (vpnLineName == null) {
                continue;
            }
            if (vpnLineName.getLanguage() != null && vpnLineName.getLanguage().equalsIgnoreCase("zh-cn")) {
                name = vpnLineName.getName();
                break;
            }
        }
        return name;
    }


    /**
     * A user id of zero or less returns at once, so for a logged-out user neither the flag nor any
     * TutorData setup is touched.
     */
    public static void initTutorData(Context context) {
        long userId = UserSession.getInstance().getUserId(context);
        if (userId <= 0) return;

        // The flag is raised before the SDK is configured, so it is already true while the rest of
        // this method runs.
        KfjsqApplication.analyticsInitialized = true;

        String androidId = DeviceInfo.getStoredAndroidId(context, 2);

        // When KfjsqApplication.isOppo is set, the stored Android id is Base64-encoded before it
        // is handed to TutorData; otherwise it goes in unchanged.
        if (KfjsqApplication.isOppo) {
            TutorDataAPI.mAndroidId = Base64Coder.encodeString(androidId);
        } else {
            TutorDataAPI.mAndroidId = androidId;
        }

        TutorDataAPI.DebugMode debugMode = TutorDataAPI.DebugMode.DEBUG_OFF;

        // This three-argument call supplies the SaServer URL and turns debug mode off. The
        // sharedInstance(context) calls that follow in this method come after it.
        TutorDataAPI.sharedInstance(context, ServicePath.getPath(ServicePath.UrlTypeEnum.SaServer), debugMode);
        // 用户信息，已登录
        setUserProfile(context, userId);

        // Turns on automatic collection of app start, app end, screen view and click events in a
        // single enableAutoTrack call.
        List<TutorDataAPI.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(TutorDataAPI.AutoTrackEventType.APP_START);
        eventTypeList.add(TutorDataAPI.AutoTrackEventType.APP_END);
        eventTypeList.add(TutorDataAPI.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(TutorDataAPI.AutoTrackEventType.APP_CLICK);
        // 開啟自動採集做一次所有自動事件的 Enable
        TutorDataAPI.sharedInstance(context).enableAutoTrack(eventTypeList);

        TutorDataAPI.sharedInstance(context).trackFragmentAppViewScreen();
    }

    /**
     * Returns true only when the cached profile parses to a map with the same number of keys as
     * properties and every cached key is present in properties with an equal value; two nulls
     * count as equal. A missing cache, a failed parse, a size difference or the first mismatch
     * returns false, so setUserProfile uploads again. Two empty maps also return false, because
     * the loop never runs and eq keeps its initial false.
     */
    private static boolean isProfileUnchanged(Context context, JSONObject properties) {

        String profileStr = VpnUtils.getString(context, "KEY_SENSOR_PROFILE", "");
        if (!TextUtils.isEmpty(profileStr)) {
            Map profileMap = JsonUtil.fromJsonToObject(profileStr, Map.class);

            if (profileMap != null && profileMap.size() == properties.length()) {

                Iterator it = profileMap.keySet().iterator();
                boolean eq = false;
                while (it.hasNext()) {
                    String key = (String) it.next();
                    if (properties.has(key)) {
                        Object obj = null;
                        try {
                            // If get fails, obj stays null, and the key then matches only a null
                            // cached value.
                            obj = properties.get(key);
                        } catch (Exception e) {
                        }
                        Object obj2 = profileMap.get(key);
                        if (obj == null && obj2 == null) {
                            eq = true;
                        } else {
                            eq = obj != null && obj.equals(obj2);
                        }
                        if (!eq) {
                            break;
                        }
                    } else {
                        eq = false;
                        break;
                    }
                }
                return eq;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    //首页点击事件跟踪
    public static void trackCustomizedClick(Context context) {
        // Sends fixed values for the robot alert on the home page; the key click_cotent is used
        // exactly as spelled.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("click_position", "robot_alert");
        paramsMap.put("click_cotent", "专属线路推荐");
        paramsMap.put("click_page", "home");
        track(context, CUSTOMIZED_CLICK, paramsMap);
    }


    public static void setAppsFlyerUserId(Context context) {
        //相关统计
        long userId = UserSession.getInstance().getUserId(context);
        // Only a positive id is passed to AppsFlyer, and the id is read from UserSession a second
        // time to build the value.
        if (userId > 0) {
            AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(UserSession.getInstance().getUserId(context)));
        }
    }

    public static void setUserProfile(Context context, long userId) {
        // Super properties are registered and the user is logged in before the profile comparison.
        // Both calls are therefore repeated even when the profile turns out unchanged and nothing
        // else is sent.
        registerSuperProperties(context);

        if (userId > 0) {
            TutorDataAPI.sharedInstance(context).login(String.valueOf(userId));
        }
        try {
            JSONObject options = new JSONObject();
            options.put("iso_code", DeviceInfo.getSimCountryIso2(context));
            options.put("operator", DeviceInfo.getSimOperatorNameOrEmpty(context));
            options.put("$app_version", DeviceInfo.getVersionName(context));
            // The third argument, 100000000, is passed to getMetaDataString along with the
            // UMENG_CHANNEL key.
            options.put("promo_platform_code", AppInfoUtils.getMetaDataString(context, "UMENG_CHANNEL", "100000000"));
            options.put("msg_on", DeviceInfo.isNotificationEnabled(context));
            options.put("mac", DeviceInfo.getDeviceMark(context));
            String email = UserSession.getInstance().getEmailAccount(context);
            options.put("email", email == null ? "" : email);
            String phone = UserSession.getInstance().getPhoneAccount(context);
            options.put("phone", phone == null ? "" : phone);
            options.put("group_id", UserSession.getInstance().getVipGroupId(context));
            options.put("group_name", UserSession.getInstance().getVipGroupName(context));
            options.put("is_vip", UserSession.getInstance().isVip(context));
            options.put("edition", "INTERNATIONAL");
            Object utmSource = KfjsqApplication.utmSource;
            // The utm fields are added only when set. A profile cached with them therefore differs
            // in key count from one built without them, and that difference alone triggers a fresh
            // upload.
            if (utmSource != null) {
                options.put("$utm_source", utmSource);
            }
            Object utmCampaign = KfjsqApplication.utmCampaign;
            if (utmCampaign != null) {
                options.put("$utm_campaign", utmCampaign);
            }

            // An identical profile returns here without profileSet, so repeated calls with
            // unchanged data send no profile update.
            boolean eq = isProfileUnchanged(context, options);
            if (eq) {
                return;
            } else {
                LogUtil2.log(TAG, "profile 数据不相同");
            }
            // The new profile replaces the cached copy and becomes the baseline for the next
            // isProfileUnchanged comparison.
            VpnUtils.putString(context, "KEY_SENSOR_PROFILE", options.toString());

            TutorDataAPI.sharedInstance(context).profileSet(options);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用全局事件属性
     */
    public static void registerSuperProperties(Context context) {
        try {
            JSONObject properties = new JSONObject();
            // is_vip is sent here as 1 or 0, while setUserProfile's profile sends it as a boolean.
            properties.put("is_vip", UserSession.getInstance().isVip(context) ? 1 : 0);
            properties.put("iso_code", DeviceInfo.getSimCountryIso2(context));
            properties.put("edition", "INTERNATIONAL");
            properties.put("lang", VpnUtils.getLanguage(context));
            // A null oaid leaves the key out, because org.json's put with a null value removes the
            // name.
            properties.put("oaid", KfjsqApplication.oaid);
            TutorDataAPI.sharedInstance(context).registerSuperProperties(properties);
            LogUtil2.log(TAG, "sensor registerSuperProperties");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends at most the first 8 lines: a list of 12 is cut to indices 0 through 7, and a list of 8
     * or fewer goes whole. The sort field only labels the order as pingTime or speed, and this
     * method does no sorting. uploadPingCache passes its force flag as isOrderByPing.
     */
    private static void uploadLinePing(Context context, List<VpnLine> vpnLines, boolean isOrderByPing) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("sort", isOrderByPing ? "pingTime" : "speed");
        if (vpnLines.size() > 8) {
            List<VpnLine> lines = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                lines.add(vpnLines.get(i));
            }
            paramsMap.put("result", JsonUtil.vpnLinesToJson(lines));
        } else {
            paramsMap.put("result", JsonUtil.vpnLinesToJson(vpnLines));
        }
        track(context, "LinePingCache", paramsMap);
    }

    public static void trackAlertWordsResource(int resId) {
        // Negative ids are ignored. A lookup that throws leaves msg empty, and trackAlertWords then
        // drops it.
        if (resId < 0) {
            return;
        }
        // Stays empty when the resource lookup throws, and trackAlertWords then skips it.
        String msg = "";
        try {
            msg = KfjsqApplication.getInstance().getString(resId);
        } catch (Exception e) {
            //ignore
        }
        trackAlertWords(msg);
    }

    public static void trackAlertWords(String msg) {
        // A null or empty message sends nothing. The application instance stands in for a context,
        // so callers need not supply one.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("msg", msg);
        track(KfjsqApplication.getInstance(), "AlertWords", paramsMap);
    }

    public static void trackDownloadTest(String sessionId, LineSpeed lineSpeed) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("session_id", sessionId);
        paramsMap.put("msg", lineSpeed.getErr());
        paramsMap.put("line", lineSpeed.getLine().getHost());
        paramsMap.put("line_name", getChineseLineName(lineSpeed.getLine().getLineName()));
        paramsMap.put("port", lineSpeed.getLine().getPort());
        paramsMap.put("download_speed", lineSpeed.getSpeed());
        paramsMap.put("delay", lineSpeed.getLine().getPingDelay());
        int testDownloadFileSize = VpnUtils.getInt(KfjsqApplication.getInstance(), "test_file_size", 500);
        String url = ("http://" + lineSpeed.getLine().getHost() + ":61002/" + testDownloadFileSize + "k");
        paramsMap.put("download_url", url);
        if (lineSpeed.getTestSignal() != null) {
            TestSignal testSignal = lineSpeed.getTestSignal();
            // Five flags joined by dashes, in this order: DNS, network, VPN DNS, VPN network, and
            // whether the VPN download speed is above zero. A signal where everything works but
            // the VPN speed is 0 gives 1-1-1-1-0. The result key is absent when there is no test
            // signal.
            String result = (testSignal.isDnsWork() ? "1" : "0") + "-" +
                    (testSignal.isNetWork() ? "1" : "0") + "-" +
                    (testSignal.isVpnDnsWork() ? "1" : "0") + "-" +
                    (testSignal.isVpnNetWork() ? "1" : "0") + "-" +
                    (testSignal.getVpnDownSpeed() > 0 ? "1" : "0");
            paramsMap.put("result", result);
        }
        track(KfjsqApplication.getInstance(), DOWNLOAD_TEST, paramsMap);
    }

    /**
     * Ends a timer started with trackTimerStart for the same event name. The null and
     * JSONException handling is the same as in track.
     */
    public static void trackTimerEnd(Context context, String eventName, Map<String, Object> paramsMap) {
        if (context == null || eventName == null || paramsMap == null) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            Iterator it = paramsMap.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                properties.put(key, paramsMap.get(key));
            }
            LogUtil2.log(TAG, "tutor Data -> " + properties.toString());
            // Same map-to-JSON copy as track, but the properties go to trackTimerEnd for eventName
            // instead of to a plain track event.
            TutorDataAPI.sharedInstance(context).trackTimerEnd(eventName, properties);
        } catch (JSONException e) {
            LogUtil2.log(TAG, "sensor 数据错误");
        }
    }

    //=================== FC =======================

    public static void trackPurchase(FirebaseAnalytics mFirebaseAnalytics, double value, String currency, String payPlatform, String orderCode, String coupon) {
        // Value and currency go under Firebase's standard VALUE and CURRENCY keys, and the rest
        // under three custom string keys, all logged as the standard PURCHASE event.
        // mFirebaseAnalytics must be non-null.
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putString("pay_platform", payPlatform);
        bundle.putString("order_code", orderCode);
        bundle.putString("coupon", coupon);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }

    //==================== appsflyer =======================================

    //AppsFlyer PURCHASE
    public static void trackAppsFlyerPurchase(Context context, String productId, double purchaseAmount, String currencyType) {
        // A negative amount, a null context or a null currency sends nothing, while an amount of
        // zero is still reported.
        if (context == null || purchaseAmount < 0 || currencyType == null) {
            return;
        }
        try {
            // Every "*1" substring is removed, so vip_month*1 becomes vip_month. A null productId
            // throws here, and the catch below drops the event.
            productId = productId.replace("*1", "");
            Map<String, Object> paramsMap = new HashMap<>(3);
            paramsMap.put("af_content_type", productId);
            paramsMap.put("af_revenue", purchaseAmount);
            paramsMap.put("af_currency", currencyType);
            AppsFlyerLib.getInstance().logEvent(context, "af_purchase", paramsMap);
        } catch (Exception e) {
            LogUtil2.log(TAG, "upload purchase failed");
        }
    }


    public static void trackRegistration(Context context, int loginType) {
        // EMAIL is the default: 2 gives QQ and 5 gives weixin, while 4 and every other code stay
        // EMAIL, so code 3 is not told apart here as it is in trackAccountBind.
        String platform = "EMAIL";
        if (loginType == 2) {
            platform = "QQ";
        } else if (loginType == 5) {
            platform = "weixin";
        } else if (loginType == 4) {
            platform = "EMAIL";
        }

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("af_registration_method", platform);
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", paramsMap);

    }

    public static void trackLaunchpadClick(Context context, String appPackage, String appName, String nav_tab, String page_position) {

        if (context == null) {
            return;
        }

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("AppPackage", appPackage);
        paramsMap.put("AppName", appName);
        paramsMap.put("page_title", nav_tab);
        paramsMap.put("page_position", page_position);
        // The acceleration mode is read when the click is tracked and sent as smart_mode; nav_tab
        // goes out under page_title.
        int mode = AppDataHelper.getAccelerationMode(context);
        paramsMap.put("smart_mode", mode);
        track(context, LAUNCHPAD_CLICK, paramsMap);
    }


    public static void uploadPingCache(final Context context, boolean force, List<VpnLine> vpnLines) {
        // With force, lines come from the managered_line_china cache, are sorted, uploaded and
        // timestamped, at most once per calendar day. Without force, the given vpnLines are
        // uploaded as passed, with no daily limit and no timestamp update.
        if (force) {
            long uploadPingCacheTime = VpnUtils.getLong(context, "uploadPingCache", 0);
            // Returns while the stored upload time and the current time fall on the same day, as
            // judged by DateUtil.isDifferentDay.
            if (!DateUtil.isDifferentDay(uploadPingCacheTime, System.currentTimeMillis())) {
                //不是新的一天
                return;
            }
            List<VpnLine> translatedLineList = null;
            String translatedLineJson = VpnUtils.getString(context, "managered_line_china", "");
            if (!TextUtils.isEmpty(translatedLineJson)) {
                translatedLineList = JsonUtil.jsonToList(translatedLineJson, VpnLine[].class);
            }
            if (translatedLineList != null && translatedLineList.size() > 0) {
                // Sorting a copy leaves the parsed list in its original order.
                List<VpnLine> list = new ArrayList<>(translatedLineList);
                Collections.sort(list, new Comparator<VpnLine>() {
                    @Override
                    public int compare(VpnLine v1, VpnLine v2) {
                        if (v1 == null && v2 == null) {
                            return 0;
                        }
                        if (v1 == null) {
                            return -1;
                        }
                        if (v2 == null) {
                            return 1;
                        }
                        // A positive difference returns -1, so larger ping times sort first: pings
                        // 300 and 120 end up in that order. Null entries sort ahead of all others.
                        long ret = v1.getPingTime() - v2.getPingTime();
                        return ret > 0 ? -1 : (ret == 0 ? 0 : 1);
                    }
                });
                uploadLinePing(context, list, force);
                // The timestamp is written only after a non-empty cached list has been uploaded.
                // An empty or missing cache therefore lets later forced calls try again on the
                // same day.
                VpnUtils.putLong(context, "uploadPingCache", System.currentTimeMillis());
            }
        } else {
            if (vpnLines != null && vpnLines.size() > 0) {
                uploadLinePing(context, vpnLines, force);
            }
        }
    }

    public static void trackAlertPopupClick(Context context, String content, String btnName) {
        if (context == null) {
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("page_title", content);
        paramsMap.put("msg", btnName);
        track(context, "AlertPopupClick", paramsMap);
    }

    /**
     * 是否已选择
     */
    public static void trackAlertPopupChoice(Context context, String content, String btnName, boolean isChoice) {
        if (context == null) {
            return;
        }
        // Uses the same AlertPopupClick event name as trackAlertPopupClick and adds only the
        // is_chosen flag.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("page_title", content);
        paramsMap.put("msg", btnName);
        paramsMap.put("is_chosen", isChoice);
        track(context, "AlertPopupClick", paramsMap);
    }

    public static void trackAlertPopup(Context context, String content) {
        if (context == null) {
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("page_title", content);
        track(context, "AlertPopup", paramsMap);
    }

    public static void trackAppMsgOpened(Context context, String title, String msgContent, String source) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("msg_title", title);
        paramsMap.put("msg_content", msgContent);
        paramsMap.put("msg_source", source);
        // msg_time is the moment this method runs, not when the message was received.
        paramsMap.put("msg_time", DateUtil.formatDateTimeMillis(System.currentTimeMillis()));
        track(context, APP_MSG_OPENED, paramsMap);
    }

    public static void trackPushPopup(Context context, boolean isJumpToSetting) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("to_setting", isJumpToSetting);
        track(context, PUSH_POPUP, paramsMap);
    }

    public static void trackViewScreen(String title, String tag, String url) {
        try {
            JSONObject properties = new JSONObject();
            // The title is sent both as $title and as page_title, and the tag as $screen_name. Any
            // exception is printed and swallowed.
            properties.put("$title", title)
                    .put("$screen_name", tag)
                    .put("page_title", title)
                    .put("webpage_url", url);
            TutorDataAPI.sharedInstance().trackViewScreen(null, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A share started from a web page, with the share's title. Like trackViewScreen it uses the
     * context-free sharedInstance().
     */
    public static void trackShare(String title) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("page_title", title == null ? "" : title);
            TutorDataAPI.sharedInstance().track("Share", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackSpeedInAd(Context context, String page_title, String page_url, String page_position) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("page_title", page_title);
        paramsMap.put("page_url", page_url);
        paramsMap.put("page_position", page_position);
        track(context, SPEED_IN_AD, paramsMap);
    }

    public static void trackInstalledApps(final Context context) {
        // Runs off the calling thread, so context is used from the executor thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean isNCTT = VpnUtils.getBoolean(context, "ip_nation_cn_tq_tw", false);
                // Reporting happens only when the device is judged to be in China or the
                // ip_nation_cn_tq_tw flag is set. In either case black_list_info_time is stamped
                // even if no apps were found, and each app becomes its own InstalledApps event.
                if (VpnUtils.isInChina(context) || isNCTT) {
                    List<AppInfo> appInfos = InstalledAppUtil.getInstalledApps(context);
                    if (appInfos != null && appInfos.size() > 0) {
                        Map<String, Object> paramsMap = new HashMap<>();
                        Iterator iterator = appInfos.iterator();
                        while (iterator.hasNext()) {
                            AppInfo appInfo = (AppInfo) iterator.next();
                            // One map is reused for every app. This works because track copies it
                            // into a fresh JSONObject before the next iteration.
                            paramsMap.clear();
                            paramsMap.put("AppPackage", appInfo.getPackageName());
                            paramsMap.put("AppName", appInfo.getAppName());
                            track(context, "InstalledApps", paramsMap);
                        }
                    }
                    VpnUtils.putLong(context, "black_list_info_time", System.currentTimeMillis());
                }
            }
        });
    }

    public static void trackTimerStart(Context context, String event) {
        // Failures are swallowed, so a timer that failed to start leaves trackTimerEnd with no
        // start to match.
        try {
            TutorDataAPI.sharedInstance(context).trackTimerStart(event);
        } catch (Exception e) {
            //ignore
        }
    }

}
