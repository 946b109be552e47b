/*
 * Builds the absolute addresses the app calls by joining a host with a relative endpoint path
 * chosen by an enum value. getPath maps each UrlTypeEnum value to one path constant, and getUrl
 * puts a host in front of it. For ClientConf that host is a fixed one picked by
 * LogUtil2.isDebug(); for every other type it is the dynamic host held by UserSession. getHtmlUrl
 * does the same for web pages: it picks the English or default privacy and terms pages by
 * VpnUtils.getLanguage, and places the invite page on the dynamic host. The public constants at
 * the end are fixed vendor-site pages and images that need no host at all.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;

/**
 * Paths are written without a leading slash and getUrl supplies one. A new path starting with "/"
 * would produce a double slash whether or not the host ends with "/".
 */
public class ServicePath {
    /**
     * Most paths sit under "v4/" and end in ".do", but not all: notifySelfPath lies outside "v4/"
     * and subscriptionCancelPath has no ".do".
     */
    private static final String probePath = "v4/probe/probe.do";
    private static final String clientConfPath = "v4/client/conf.do";
    private static final String versionCheckPath = "v4/client/versionCheck.do";
    /**
     * Used only by getHtmlUrl for InviteFriends, where it is joined to the dynamic API host.
     */
    private static final String inviteFriendsPage = "share/invite.html";

    /**
     * "en".equals(...) is false for any other language and for a null result, so both of those get
     * the default pages.
     */
    public static String getHtmlUrl(Context context,HtmlUrlEnum htmlUrlEnum) {
        switch (htmlUrlEnum) {
            case PrivateProtocol:
                return "en".equals(VpnUtils.getLanguage(context)) ? privacyPolicyEnUrl : privacyPolicyUrl;
            case UserAgreement:
                return "en".equals(VpnUtils.getLanguage(context)) ? termsOfServiceEnUrl : termsOfServiceUrl;
            case InviteFriends:
                // The invite page lies on the API host, like the links of the share texts.
                String host = UserSession.getInstance().getDynamicHost(context);
                // A slash is added only when the host lacks one: a host "h" or "h/" both give
                // "h/share/invite.html".
                return (host.endsWith("/") ? host : host + "/") + inviteFriendsPage;
            default:
                // Every current HtmlUrlEnum value has its own case, so this is reached only by a
                // value added without one; the caller then gets an empty string, not null.
                return "";
        }
    }

    /**
     * Pages getHtmlUrl can resolve; each value needs its own case there, or it falls to the
     * empty-string default.
     */
    public enum HtmlUrlEnum {
        PrivateProtocol,//隐私协议
        UserAgreement,//用户协议
        InviteFriends//邀请好友

    }

    /**
     * Constant names do not always match the enum value that selects them: updateRegistIdPath
     * serves PushRegisterId, notifySelfPath serves NotifyRecommendApp, and ipQueryPath serves
     * getClientIP. The switch in getPath is the only link between the two.
     */
    private static final String verifyCodePath = "v4/user/verifyCode.do";
    private static final String verifyImageCodePath = "v4/utils/verifyImageCode.do";
    private static final String imageCodePath = "v4/utils/imageCode.do";
    private static final String registerPath = "v4/user/regist.do";
    private static final String unRegisterPath = "v4/user/cancel.do";
    private static final String loginPath = "v4/user/login.do";
    private static final String authorityLoginPath = "v4/user/userIdLogin.do";
    private static final String logoutPath = "v4/user/logout.do";
    private static final String refreshPath = "v4/user/refresh.do";
    private static final String changePasswordPath = "v4/user/updatePassword.do";
    private static final String forgetPasswordPath = "v4/user/forgetPassword.do";
    private static final String forgetUpdatePasswordPath = "v4/user/forgetUpdatePassword.do";
    private static final String nationPrefixPath = "v4/utils/nationPrefix.do";
    private static final String bindAccountPath = "v4/user/account/bind.do";
    private static final String bindEmailPath = "v4/user/account/bindEmail.do";
    private static final String unBindPlatPath = "v4/user/account/unbind.do";
    private static final String changeAccountPath = "v4/user/changeAccount.do";
    private static final String boundListPath = "v4/user/account/bound/list.do";
    private static final String couponListPath = "v4/coupon/list.do";
    private static final String useCouponPath = "v4/coupon/consume.do";
    private static final String convertPath = "v4/active/convert.do";
    private static final String myMessagePath = "v4/message/query.do";
    private static final String updateMessageStatusPath = "v4/message/updateStatus.do";
    private static final String shareMsgPath = "v4/share/shareMsg.do";
    private static final String moduleControlPath = "v4/client/moduleCheck.do";
    private static final String goodsCategoryListPath = "v4/mall/goodsCategory/list.do";
    private static final String goodsListPath = "v4/mall/goods/list.do";
    private static final String payOrderPath = "v4/pay/payOrder.do";
    private static final String payVerifyPath = "v4/pay/payVerify.do";
    private static final String placeOrderPath = "v4/mall/order.do";
    private static final String orderCancelPath = "v4/mall/order/cancel.do";
    private static final String orderDetailPath = "v4/mall/order/detail.do";
    private static final String orderListPath = "v4/mall/order/list.do";
    private static final String orderDeletePath = "v4/mall/order/delete.do";
    private static final String subscriptionInfoPath = "v4/mall/order/subscription/info.do";
    private static final String subscriptionCancelPath = "v4/mall/subscription/aliAgreement/unsign";
    private static final String sharePath = "v4/share/share.do";
    private static final String couponsCashSelectPath = "v4/mall/coupons/cash/select.do";//查询现金券
    private static final String ipQueryPath="v4/utils/ip/query.do";//查询ip
    /**
     * 查询优惠活动
     */
    private static final String salesPromotionSelectPath = "v4/mall/salespromotion/select.do";

    private static final String payCurrencyPath = "v4/pay/currency.do";
    private static final String payResourcePath = "v4/pay/resource.do";
    private static final String vpnLinesPath = "v4/invpn/getLines.do";
    private static final String freeAuthorityPath = "v4/invpn/getFreeAuthority.do";
    private static final String inVpnAuthorityPath = "v4/invpn/getAuthority.do";
    private static final String updateRegistIdPath = "v4/push/updateRegistId.do";
    private static final String giveCouponGiftPath = "v4/coupon/gift.do";
    private static final String queryRewardPath = "v4/reward/queryReward.do";
    private static final String notifySelfPath = "appflat/notifySelf.do";   // 推荐
    private static final String adDetailPath = "v4/ad/adDetail.do";
    private static final String checkInPath = "v4/user/checkin.do";

    private static final String checkInHistoryPath = "v4/user/checkin/history.do";

    private static final String homeBlocksPath = "v4/homeView/blocks.do";   // 新首页块
    private static final String remindPath = "v4/push/remind.do";
    private static final String queryRemindPath = "v4/push/queryRemind.do";
    private static final String addressListPath = "v4/mall/receivingAddr/list.do";   // 地址
    private static final String deleteAddressPath = "v4/mall/receivingAddr/delete.do";   // 地址
    private static final String updateAddressPath = "v4/mall/receivingAddr/updateOrCreate.do";   // 地址
    private static final String regionListPath = "v4/mall/region/list.do";
    private static final String regionGroupsPath = "v4/mall/region/groups.do";
    private static final String freightPath = "v4/mall/freight.do";
    private static final String logisticsTrailPath = "v4/mall/logistics/trail.do";

    private static final String guestSessionPath = "v4/user/guest/session.do";   // 游客体验

    /**
     * Unlike the path constants, this is a whole URL, so getPath(SaServer) returns an address that
     * carries its own host.
     */
    private static final String saServerUrl = "https://track.vendor.example/ta?project=procuction2";

    private static final String devTrackUrl = "https://dev.tracking.example/ta?project=procuction2&token=xxxx";

    /**
     * For example, dynamic host "h" and UserLogin give "h/v4/user/login.do". For ClientConf the
     * context is not used and UserSession is never read: devHost is used when LogUtil2.isDebug()
     * is true, defaultHost otherwise.
     */
    public static  String getUrl(Context context,UrlTypeEnum urlTypeEnum) {
        if (urlTypeEnum == UrlTypeEnum.ClientConf) {
            String url = LogUtil2.isDebug() ? UserSession.devHost : UserSession.defaultHost;
            return url.endsWith("/") ? url.concat(getPath(urlTypeEnum)) : url.concat("/").concat(getPath(urlTypeEnum));
        } else {
            String url = UserSession.getInstance().getDynamicHost(context);
            // If getPath returns the empty default, the result is the bare host with a trailing
            // slash.
            return url.endsWith("/") ? url.concat(getPath(urlTypeEnum)) : url.concat("/").concat(getPath(urlTypeEnum));
        }
    }


    /**
     * Every current UrlTypeEnum value has a case. The default returns "" only for a value added
     * without one, and getUrl turns that into the bare host.
     */
    public static String getPath(UrlTypeEnum urlTypeEnum) {
        switch (urlTypeEnum) {
            case CasualLogin:
                return guestSessionPath;
            case Register:
                return registerPath;
            case UnRegister:
                return unRegisterPath;
            case UserLogin:
                return loginPath;
            case GetNationPrefix:
                return nationPrefixPath;
            case VerifyCode:
                return verifyCodePath;
            case ImageCode:
                return imageCodePath;
            case VerifyImageCode:
                return verifyImageCodePath;
            case AuthorityLogin:
                return authorityLoginPath;
            case ForgetPassword:
                return forgetPasswordPath;
            case VpnLines:
                return vpnLinesPath;
            case CheckUpdate:
                return versionCheckPath;
            case ForgetUpdatePassword:
                return forgetUpdatePasswordPath;
            case CouponList:
                return couponListPath;
            case UseCoupon:
                return useCouponPath;
            case GiveCouponGift:
                return giveCouponGiftPath;
            case InVpnAuthority:
                return inVpnAuthorityPath;
            case MyMessage:
                return myMessagePath;
            case UpdateMessageStatus:
                return updateMessageStatusPath;
            case ChangeAccount:
                return changeAccountPath;
            case Logout:
                return logoutPath;

            case ChangePassword:
                return changePasswordPath;
            case ShareMsg:
                return shareMsgPath;
            case Share:
                return sharePath;
            case ModuleControl:
                return moduleControlPath;
            case CheckIn:
                return checkInPath;
            case CheckInHistory:
                return checkInHistoryPath;

            case Refresh:
                return refreshPath;
            case NotifyRecommendApp:
                return notifySelfPath;
            case Convert:
                return convertPath;
            case CategoryList:
                return goodsCategoryListPath;
            case GoodsList:
                return goodsListPath;
            case PayOrder:
                return payOrderPath;
            case PayVerify:
                return payVerifyPath;
            case SaServer:
                return saServerUrl;
            case ClientConf:
                return clientConfPath;
            case Probe:
                return probePath;
            case FreeAuthority:
                return freeAuthorityPath;
            case BindAccount:
                return bindAccountPath;
            case PushRegisterId:
                return updateRegistIdPath;
            case BindEmail:
                return bindEmailPath;
            case BoundList:
                return boundListPath;
            case UnBindPlat:
                return unBindPlatPath;
            case PlaceOrder:
                return placeOrderPath;
            case OrderList:
                return orderListPath;
            case OrderDetail:
                return orderDetailPath;
            case OrderCancel:
                return orderCancelPath;
            case CouponsCashSelect:
                return couponsCashSelectPath;
            case SelectSalesPromotion:
                return salesPromotionSelectPath;
            case PayCurrency:
                return payCurrencyPath;
            case PayResource:
                return payResourcePath;
            case HomeBlock:
                return homeBlocksPath;
            case RemindInventory:
                return remindPath;
            case QueryRemind:
                return queryRemindPath;
            case QueryReward:
                return queryRewardPath;
            case QuerySubscription:
                return subscriptionInfoPath;
            case SubscriptionCancel:
                return subscriptionCancelPath;

            case QueryAddressList:
                return addressListPath;
            case DelAddress:
                return deleteAddressPath;
            case AddUpdateAddress:
                return updateAddressPath;
            case RegionList:
                return regionListPath;
            case RegionGroups:
                return regionGroupsPath;
            case Freight:
                return freightPath;
            case LogisticsTrail:
                return logisticsTrailPath;
            case OrderDel:
                return orderDeletePath;
            case AD_Detail:
                return adDetailPath;

            case getClientIP:
                return ipQueryPath;
            default:
                return "";
        }
    }

    /**
     * Each value must have a matching case in getPath. A value without one silently maps to ""
     * rather than failing.
     */
    public enum UrlTypeEnum {
        CasualLogin,//游客登录
        Register,
        UnRegister,
        UserLogin,
        VerifyCode,
        Logout,
        Refresh,
        BindEmail,
        BindAccount,
        BoundList,
        GetNationPrefix,
        ForgetPassword,
        ChangePassword,
        ForgetUpdatePassword,
        ChangeAccount,
        UnBindPlat,
        AuthorityLogin,
        CategoryList,
        GoodsList,
        CouponList,
        CouponsCashSelect,
        UseCoupon,
        ImageCode,
        VerifyImageCode,
        PlaceOrder,
        OrderCancel,
        OrderDetail,
        OrderList,
        PayOrder,
        PayCurrency,
        PayResource,
        PayVerify,
        QuerySubscription,
        SubscriptionCancel,
        VpnLines,
        FreeAuthority,
        InVpnAuthority,
        ClientConf,
        CheckUpdate,
        PushRegisterId,
        Convert,
        GiveCouponGift,
        MyMessage,
        UpdateMessageStatus,
        ShareMsg,
        QueryReward,
        Probe,
        getClientIP,
        ModuleControl,
        SaServer,
        SelectSalesPromotion,
        OrderDel,
        DelAddress,
        QueryAddressList,
        AddUpdateAddress,
        RegionList,
        RegionGroups,
        Freight,
        LogisticsTrail,
        HomeBlock,
        QueryRemind,
        RemindInventory,
        NotifyRecommendApp, // 推荐
        CheckIn,  // 打卡
        Share, // 分享
        CheckInHistory,

        AD_Detail,
    }

    /**
     * Returned by getHtmlUrl. The En variants are chosen only when VpnUtils.getLanguage gives
     * "en".
     */
    public static final String privacyPolicyUrl = "http://www.vendor.example/privacypolicy.html";
    public static final String privacyPolicyEnUrl = "https://www.vendor.example/privacypolicy_EN.html";
    public static final String termsOfServiceUrl = "http://www.vendor.example/termsofservices.html";
    public static final String termsOfServiceEnUrl = "https://www.vendor.example/termsofservices_EN.html";

    /**
     * Fixed pages and images used as they are, never joined to the dynamic host.
     */
    public static final String LOGISTICS_NOTE_URL = "http://www.vendor.example/faq/logistics.html";
    public static final String exchangeCouponsFaqUrl = "http://www.vendor.example/faq/aboutexchangecoupons.html";
    public static final String discountCouponsFaqUrl = "http://www.vendor.example/faq/aboutdiscountcoupons.html";

    public static final String websiteUrl = "https://www.vendor.example/?utm_source=app&utm_medium=slot&utm_campaign=website";

    public static final String vipAdvantageImageUrl = "https://www.vendor.example/client/mobileVipAdvantageIntroduce.png";

    public static final String svipAdvantageImageUrl = "https://www.vendor.example/client/mobileSvipAdvantageIntroduce.png";

    public static final String lineGuideVipImageUrl = "https://www.vendor.example/client/mobileLineGuideVIP.png";

    public static final String successBgImageUrl = "https://www.vendor.example/client/success_bg.png";

    /**
     * Package-private, unlike the constants above, so only code in this package can read it.
     */
    static final String jumpLandingPageUrl="https://www.vendor.example/ad/androidJumpLandingPage.html";
}
