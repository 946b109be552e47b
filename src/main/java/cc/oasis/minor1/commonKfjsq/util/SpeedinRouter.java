package cc.oasis.minor1.commonKfjsq.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqUI.DefaultWebViewActivity;
import cc.oasis.minor1.KfjsqUI.KfjsqSettingsActivity;
import cc.oasis.minor1.KfjsqUI.KfjsqWebViewActivity;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.EditKfjsqAppsActivity;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.KfjsqIntelligentModelMainActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.main.VipActivity;
import cc.oasis.minor1.KfjsqUI.message.MessageDetailKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.message.NewMessageActivity;
import cc.oasis.minor1.KfjsqUI.mytickets.KfjsqTicketsActivity;
import cc.oasis.minor1.KfjsqUI.shop.GoodsKfjsqDetailAty;
import cc.oasis.minor1.KfjsqUI.shop.OrderKfjsqDetailAty;
import cc.oasis.minor1.KfjsqUI.shop.SecondCategoryListAty;
import cc.oasis.minor1.KfjsqUI.shop.TagKfjsqGoodsActivity;
import cc.oasis.minor1.KfjsqUI.shop.OrderListKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.user.AccountActivity;
import cc.oasis.minor1.KfjsqUI.user.ChangeKfjsqMailActivity;
import cc.oasis.minor1.KfjsqUI.user.ChangeKfjsqPasswordActivity;
import cc.oasis.minor1.KfjsqUI.user.ForgetKfjsqPasswordActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.KfjsqUI.user.login.RegisterActivity;
import cc.oasis.minor1.R;

import com.umeng.message.entity.UMessage;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.inesdk.util.V2rayUtils;

import java.util.Map;

public class SpeedinRouter {

    private static final String httpScheme = "http";
    /**
     * Custom scheme shared by the routed constants below. openLink tests it with a case-sensitive
     * startsWith.
     */
    private static final String schemePrefix = "speedin://";
    private static final String logTag = "c0";
    //跳转界面时填写的键值名和值
    public static final String messageInfoKey = "MessageInfo";
    /**
     * URLs containing this prefix carry their target after the first '=' and are opened in an
     * external app via openBrowserUrl.
     */
    public static final String browserPrefix = schemePrefix + "browser?";

    // 开关
    public static final String switchOnUrl = schemePrefix + "switchon";
    // 关闭
    public static final String switchOffUrl = schemePrefix + "switchoff";
    public static final String homeUrl = schemePrefix + "home";
    // 线路选择页
    public static final String linesUrl = schemePrefix + "lines";
    // 个人主页
    public static final String mineUrl = schemePrefix + "mine";
    // 我的订单
    private static final String myOrderUrl = schemePrefix + "myOrder";
    // 订单详情
    public static final String orderDetailPrefix = schemePrefix + "orderdetail?";
    // 我的会员
    public static final String myVipUrl = schemePrefix + "myVip";
    /**
     * The VIP URLs are compared whole and case-insensitively, so a myVip URL with any other query
     * matches no VIP branch and usually reaches the fallback page.
     */
    public static final String myVipPageUrl = schemePrefix + "myVip?page=vip";
    // 我的SVIP
    public static final String mySvipPageUrl = schemePrefix + "myVip?page=svip";
    // 客户服务
    public static final String serviceUrl = schemePrefix + "service";
    // 注册
    public static final String signUpUrl = schemePrefix + "signup";

    public static void openLink(Context activityContext, String url, int unicue_seq_id, String title) {
        if (activityContext == null) {
            return;
        }

        if (url != null) {
            if (url.startsWith(schemePrefix)) {
                openScheme(activityContext, url);
            } else if (url.startsWith(httpScheme)) {
                // 打开内置网页
                Intent intent = new Intent(activityContext, KfjsqWebViewActivity.class);
                intent.putExtra("web_title", title);

                Logger.debug(logTag, "add url:" + url);
                intent.putExtra("web_url", url);
                // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP clears
                // activities above an existing instance in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityContext.startActivity(intent);
            }
        }

        AnalyticsTracker.trackSpeedInAd(activityContext, title, url, String.valueOf(unicue_seq_id));
    }


    /**
     * Routes the ad's URL with the ad's name as title, so http links open in
     * DefaultWebViewActivity titled by the ad. hasGP fills the tracking slot where openLink passes
     * its sequence id. Nothing happens if either argument is null.
     */
    public static void openAdContent(AdsSdkContent adsContent, Context activityContext, String hasGP) {
        if (adsContent != null && activityContext != null) {
            if (adsContent.getUrl() != null) {
                dispatchUrl(activityContext, adsContent.getUrl(), adsContent.getName());
            }

            AnalyticsTracker.trackSpeedInAd(activityContext, adsContent.getName(), adsContent.getUrl(), hasGP);
        }
    }

    /**
     * The open is recorded before routing. Only the "url" extra is then sent through openScheme,
     * so a message without that key is tracked but navigates nowhere.
     */
    public static void handlePushMessage(Context activityContext, UMessage msg) {
        Logger.debug(logTag, "处理msg" + msg);
        if (activityContext == null || msg == null) {
            return;
        }
        AnalyticsTracker.trackAppMsgOpened(activityContext, msg.title, msg.text, "umeng");
        if (msg.getRaw() != null) {
            Logger.debug(logTag, "消息内容：" + msg.getRaw().toString());
        }
        Map<String, String> custom = msg.extra;
        Logger.debug(logTag, "extra:" + custom);
        if (custom != null && custom.containsKey("url")) {
            String url = (String) custom.get("url");
            Logger.debug(logTag, "url:" + url);
            openScheme(activityContext, url);
        }
    }

    /**
     * Does the same extraction as handlePushMessage without navigating. It returns an empty string
     * when there is no "url" extra, so callers can test with isEmpty. msg is read without a null
     * check, so it must not be null.
     */
    public static String getPushUrl(UMessage msg) {
        String jumpUrl = "";
        Logger.debug(logTag, "处理msg" + msg);
        if (msg.getRaw() != null) {
            Logger.debug(logTag, "消息内容：" + msg.getRaw().toString());
        }
        Map<String, String> custom = msg.extra;
        Logger.debug(logTag, "extra:" + custom);
        if (custom != null && custom.containsKey("url")) {
            String url = (String) custom.get("url");
            Logger.debug(logTag, "url:" + url);
            return url;
        }

        return jumpUrl;
    }

    /**
     * With a null title, http pages opened this way show the title SpeedIn and .apk downloads
     * carry a null description.
     */
    public static void openScheme(Context activityContext, String url) {
        dispatchUrl(activityContext, url, null);
    }

    public static void dispatchUrl(Context activityContext, String url, String title) {
        Logger.debug(logTag, "跳转的地址：" + url + "   urlTitle:" + title);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.contains(switchOnUrl)) {
            // The URL goes to MainActivity's jump-page setter before the activity is opened with
            // the same URL in its extras.
            MainActivity.setJumpPageIfPresent(url);
            openActivity(activityContext, url, MainActivity.class);
        } else if (url.contains(switchOffUrl)) {
            // Only stops the VPN service; no screen is opened.
            V2rayUtils.INSTANCE.stopVService();
        } else if (homeUrl.equalsIgnoreCase(url)) {
            MainActivity.setJumpPageIfPresent(url);
            openActivity(activityContext, url, MainActivity.class);
        } else if (linesUrl.equalsIgnoreCase(url)) {
            Logger.debug(logTag, "======= MSG_LINES.equalsIgnoreCase(url) =======");
            MainActivity.setJumpPageIfPresent(url);
            openActivity(activityContext, url, MainActivity.class);
        } else if ("speedin://proxyMode".equalsIgnoreCase(url)) {
            //打开我的代理设置
            openActivity(activityContext, url, KfjsqIntelligentModelMainActivity.class);
        } else if ("speedin://editAccelerationApp".equalsIgnoreCase(url)) {
            //打开代理入口----编辑应用
            openActivity(activityContext, url, EditKfjsqAppsActivity.class);
        } else if ("speedin://mine".equalsIgnoreCase(url)) {
            MainActivity.setJumpPageIfPresent(url);
            openActivity(activityContext, url, MainActivity.class);
        } else if (myVipUrl.equalsIgnoreCase(url)) {
            //我的会员
            openActivity(activityContext, url, VipActivity.class);
        } else if (myVipPageUrl.equalsIgnoreCase(url)) {
            //我的会员
            openActivity(activityContext, url, VipActivity.class);
        } else if (mySvipPageUrl.equalsIgnoreCase(url)) {
            //我的SVIP
            openActivity(activityContext, url, VipActivity.class);
        } else if ("speedin://setting".equalsIgnoreCase(url)) {
            openActivity(activityContext, url, KfjsqSettingsActivity.class);
        } else if ("speedin://login".equalsIgnoreCase(url)) {
            openActivity(activityContext, url, LoginActivityNew.class);
        } else if ("speedin://signup".equalsIgnoreCase(url)) {
            openActivity(activityContext, url, RegisterActivity.class);
        } else if ("speedin://forgetPwd".equalsIgnoreCase(url)) {
            openActivity(activityContext, url, ForgetKfjsqPasswordActivity.class);
        } else if ("speedin://changeMail".equalsIgnoreCase(url)) {
            // Account-bound screen: a logged-out user gets the login screen instead, carrying this
            // URL.
            openActivityRequireLogin(activityContext, url, ChangeKfjsqMailActivity.class);
        } else if ("speedin://changePwd".equalsIgnoreCase(url)) {
            openActivityRequireLogin(activityContext, url, ChangeKfjsqPasswordActivity.class);
        } else if ("speedin://myCoupons".equalsIgnoreCase(url)) {
            openActivityRequireLogin(activityContext, url, KfjsqTicketsActivity.class);
        } else if ("speedin://myMessage".equalsIgnoreCase(url)) {
            openActivity(activityContext, url, NewMessageActivity.class);
        } else if ("speedin://personal".equalsIgnoreCase(url)) {
            openActivityRequireLogin(activityContext, url, AccountActivity.class);
        } else if (myOrderUrl.equalsIgnoreCase(url)) {
            //我的订单
            openActivityRequireLogin(activityContext, url, OrderListKfjsqActivity.class);
        } else if (serviceUrl.equalsIgnoreCase(url)) {
            // 切换到个人主页后通知打开客服
            MainActivity.setJumpPageIfPresent(mineUrl);
            // The service link is replaced by mineUrl, so MainActivity opens with the
            // personal-page URL. The broadcast is sent only after that start call.
            openActivity(activityContext, mineUrl, MainActivity.class);
            activityContext.sendBroadcast(new Intent("cc.oasis.minor1.go.kf"));
        } else if (url.toLowerCase().contains("speedin://mymessagedetail")) {
            openActivityRequireLogin(activityContext, url, MessageDetailKfjsqActivity.class);
        } else if (url.contains(browserPrefix)) {
            openBrowserUrl(activityContext, url);
        } else if ((url.toLowerCase().contains("speedin://web"))) {
            String u = url.replaceAll("[\"']", "");
            int a = u.indexOf("=");
            if (a > 0 && (a < u.length())) {
                u = u.substring(a + 1);
            }
            Logger.debug(logTag, "u:" + u);
            if (u != null && u.length() > 0) {
                Intent intent = new Intent(activityContext, KfjsqWebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("web_title", "SpeedIn");
                intent.putExtra("web_url", u);
                activityContext.startActivity(intent);
            }
        } else if (url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://")) {

            // .apk links are not displayed; they are broadcast with the URL and title for a
            // download receiver.
            if (url.toLowerCase().endsWith(".apk")) {
                // 交给下载广播处理安装包
                Intent downIntent = new Intent("cc.oasis.minor1.down.file");
                downIntent.putExtra("down_url", url);
                downIntent.putExtra("down_desc", title);
                activityContext.sendBroadcast(downIntent);
            } else {
                Intent hawkeyeWebViewIntent = new Intent(activityContext, DefaultWebViewActivity.class);
                // Uses the title SpeedIn when none was passed, as happens for push and scheme
                // links.
                hawkeyeWebViewIntent.putExtra("web_title", TextUtils.isEmpty(title) ? "SpeedIn" : title);
                hawkeyeWebViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                hawkeyeWebViewIntent.putExtra("web_url", url);
                activityContext.startActivity(hawkeyeWebViewIntent);
            }

        } else if ((url.toLowerCase().contains("speedin://orderdetail?"))) {
            openActivityRequireLogin(activityContext, url, OrderKfjsqDetailAty.class);
        } else if (url.toLowerCase().contains("speedin://category?")) {
            openActivity(activityContext, url, SecondCategoryListAty.class);
        } else if (url.toLowerCase().contains("speedin://tag")) {
            openActivity(activityContext, url, TagKfjsqGoodsActivity.class);
        } else if (url.toLowerCase().contains("speedin://goodsdetail")) {
            openActivity(activityContext, url, GoodsKfjsqDetailAty.class);
        } else {
            KfjsqWebViewActivity.openWebPage(activityContext, activityContext.getString(R.string.update_title), "https://www.speedapp.example/ad/androidJumpLandingPage.html", true);
        }
    }


    /**
     * 使用浏览器打开网页
     */
    private static void openInBrowser(Context context, String url) {
        if (url == null) {
            return;
        }

        try {
            // Hands the URL to any app that handles ACTION_VIEW. The catch covers the case where
            // none can, and the call then does nothing.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // 没有可以打开该链接的应用时忽略
        }
    }

    private static void openBrowserUrl(Context context, String url) {

        String u = url.replaceAll("[\"']", "");
        int a = u.indexOf("=");
        if (a > 0 && (a < u.length())) {
            u = u.substring(a + 1);
        }

        Logger.debug(logTag, "0u:" + u);
        openInBrowser(context, u);
    }


    /**
     * The target screen receives the whole URL, query included, in the MessageInfo extra. NEW_TASK
     * allows starting from a non-Activity context such as a push handler, and CLEAR_TOP clears
     * activities above an existing instance. Only NullPointerException is caught, for example from
     * a null context or class.
     */
    public static void openActivity(Context context, String msgInfo, Class<? extends Activity> aty) {
        Intent intent = new Intent();
        try {
            Logger.debug(logTag, "aty name:" + aty.getName());
            intent.putExtra(messageInfoKey, msgInfo);
            intent.setClass(context, aty);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    private static void openActivityRequireLogin(Context context, String msgInfo, Class<? extends Activity> cls) {
        // Login state is read from UserSession at routing time. When logged out, the requested
        // screen is not opened, and the target URL is handed to LoginActivityNew under "point".
        if (UserSession.getInstance().isLoggedIn(context)) {
            openActivity(context, msgInfo, cls);
        } else {
            Intent intent = new Intent(context, LoginActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("point", msgInfo);
            context.startActivity(intent);
        }
    }

}
