/*
 * Holds the app's shared constant values: integer type codes, key strings for stored settings,
 * action strings, payment and user-level identifiers, time spans and a list of package names. Most
 * fields are static final primitives or Strings set from constant expressions, so Java copies
 * their values into every class that reads them. After changing such a value, those callers must
 * be recompiled or they keep the old one. The fields do not depend on each other, apart from
 * several repeated values and the one field computed when the class loads.
 */
package cc.oasis.minor1.commonKfjsq.util;

public class Constants {


    /**
     * Type codes 0 through 4. The _ALT, _F, _H and _E fields below repeat these values, so
     * TYPE_ONE, TYPE_ONE_ALT and TYPE_ONE_E are all 1, and neither == nor a switch can tell which
     * name a caller used. Two equal-valued names also cannot both be case labels in one switch,
     * because duplicate case labels do not compile.
     */
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_ZERO_ALT = 0;
    public static final int TYPE_ONE_ALT = 1;
    public static final int TYPE_TWO_F = 2;
    public static final int TYPE_FOUR_H = 4;
    public static final int TYPE_ONE_E = 1;
    public static final String MONITOR = "monitor";//监控平台


    /**
     * Key strings from here on are matched exactly and case-sensitively. If one string changes,
     * later reads miss every value stored under the old spelling, so a rename leaves existing
     * entries unread unless they are moved.
     */
    public static final String FORGET_PWD_EMAIL_REQED_KEY = "forget_pwd_email_reqed";
    /**
     * 获取验证码倒计时
     */
    public static final String VERIFY_CODE_COUNT_DOWN_PHONE_KEY = "verify_code_count_down_time_p";
    /**
     * The phone and email countdown keys differ only in their last letter, p versus e. That
     * difference alone keeps the two countdowns from overwriting each other.
     */
    public static final String VERIFY_CODE_COUNT_DOWN_EMAIL_KEY = "verify_code_count_down_time_e";
    public static final String GET_VERIFY_CODE_NUM_OF_TIME_KEY = "get_verify_code_num_of_time";
    public static final String IS_FIRST_LOGIN_VERSION_KEY = "is_first_login_version";
    public static final String DIALOG_SHOW_FLAG_KEY = "dialog_show_flag";
    //首次启动
    public static final String FIRST_START_KEY = "first_start";
    public static final String COUPON_USED_LIST_REFRESH_KEY = "coupon_used_list_need_refresh";
    public static final String SPEED_URL_KEY = "speed_url";
    public static final String SPEED_URL_2_KEY = "speed_url_2";
    public static final String SPEED_URL_BEFORE_KEY = "speed_url_before";
    public static final String SPEED_URL_AFTER_KEY = "speed_url_after";
    public static final String SPEED_TYPE_BEFORE_VPN_KEY = "speed_type_before_vpn";
    public static final String SPEED_TYPE_AFTER_VPN_KEY = "speed_type_after_vpn";
    //检测地址时间
    public static final String SPEED_URL_DOWNLOAD_TIME_KEY = "speed_url_download_time";
    public static final String CHECK_VERSION_DATA_KEY = "check_version_data";
    public static final String VERSION_CHECK_TIME_KEY = "version_check_time";
    //下载文件通知
    public static final String DOWN_FILE_ACTION = "cc.oasis.minor1.down.file";

    public static final String ACCELERATE_APP_LIST_KEY = "accelerate_app_list";
    public static final String AD_2100_SHOW_TIME_KEY = "ad_2100_show_time";
    //----新用户有优惠的key-start---
    public static final String IS_NEW_USER_KEY = "is_new_user";

    public static final String IS_NEW_USER_DISCOUNT_SHOW_TIME_KEY = "is_new_user_discount_show_time";

    public static final String IS_NEW_USER_DISCOUNT_COUNT_KEY = "is_new_user_discount_count";

    public static final String NEXT_CHECK_IN_TIME_KEY = "next_check_in_time";

    public static final String LOGIN_METHOD_KEY = "login_method";

    public static final String LOGIN_METHOD_CONF_KEY = "login_method_conf";

    public static final String IS_FIRST_LOGIN_KEY = "is_first_login";

    public static final String MONITOR_LIST_INFO_KEY = "monitor_list_info";
    public static final String MONITOR_LIST_INFO_USER_KEY = "monitor_list_info_user";
    public static final String MONITOR_LIST_INFO_APP_KEY = "monitor_list_info_app";

    public static final String BLACK_LIST_INFO_TIME_KEY = "black_list_info_time";
    public static final String REQ_CLIENT_CFG_INFO_TIME_KEY = "req_client_cfg_info_time";
    //通知中心
    public static final String MSG_COUNT_ACTION = "cc.oasis.minor1.msg_count";

    public static final String DEVICE_MARK_KEY = "device_mark";

    //美洽监听未读消息
    public static final String UNREAD_COUNT_KEY = "unread_count";

    //未读消息个数
    public static final String UNREAD_COUNT_MINE_KEY = "unread_count_mine";

    public static final String READ_MSG_LIST_KEY = "read_msg_list";

    //分享信息
    public static final String SHARE_MSG_STRING_KEY = "share_msg_string";

    //分享成功的时间戳
    public static final String SHARE_MSG_SUCCESS_TIME_KEY = "share_msg_success_time";

    /**
     * Action strings such as this one carry the cc.oasis.minor1 prefix, which keeps them apart
     * from names used by other packages. Each must also differ from every other action here, or
     * anything matching on one value would react to both.
     */
    public static final String USER_INFO_CHANGE_ACTION = "cc.oasis.minor1.user_info_change";

    /**
     * Unlike most keys here, this one and SENSOR_PROFILE_KEY contain capitals, so a lowercase
     * spelling of the same words reaches a different entry.
     */
    public static final String GOOGLE_AD_ID_KEY = "Google_Ad_ID";

    public static final String SENSOR_PROFILE_KEY = "KEY_SENSOR_PROFILE";
    public static final String APPS_FLYER_SWITCH_KEY = "apps_flyer_switch";
    public static final String SERVER_DYNAMIC_HOST_KEY = "server_dynamic_host";

    /**
     * The default device id is a String, so it matches another id only through equals, not through
     * numeric comparison.
     */
    public static final String DEVICE_ID_DEFAULT = "100000000";
    /**
     * Only -1, -2, -3 and -5 have names here; a code such as -4 matches none of these fields.
     */
    public static final int CODE_MINUS_ONE = -1;
    public static final int CODE_MINUS_TWO = -2;
    public static final int CODE_MINUS_THREE = -3;
    public static final int CODE_MINUS_FIVE = -5;
    public static final String PLATFORM_ANDROID = "ANDROID";
    public static final String REGION_INTERNATIONAL = "INTERNATIONAL";
    public static final String BRAND_SPEEDIN = "SPEEDIN";
    public static final String DEVICE_PRODUCT_CODE = "020000000002";
    /**
     * This key is static but not final, so it is not copied into callers. Every reader sees its
     * current value, and an assignment anywhere changes the key for all later lookups in the
     * process.
     */
    public static String USER_AGREE_PROTOCOL_KEY = "user_agree_protocol";
    /**
     * 60 * 60 = 3600, one hour counted in seconds, not in milliseconds like the day spans further
     * down.
     */
    public static final int CACHE_SECONDS = 60 * 60;
    /**
     * Computed once, when Constants is first initialized: 2 if LogUtil2.isDebug() returned true at
     * that moment, otherwise 9392524. A later change to the debug state does not alter it. A
     * method call is not a constant expression, so unlike its neighbours this field is read at run
     * time rather than copied into callers.
     */
    public static final long DEBUG_FLAG_ID = LogUtil2.isDebug() ? 2L : 9392524L;
    public static final String UMENG_CHANNEL_KEY = "UMENG_CHANNEL";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * 用户等级
     */
    public static final String SVIP = "SVIP";//超级会员
    public static final String VIP = "VIP";//会员
    public static final String DISCOUNT = "DISCOUNT";//折扣
    public static final String NOTIFICATION_USE_SWITCH_KEY = "notification_use_switch";
    /**
     * sp存储时的key
     */
    public static final String USER_VIP_GROUP_NAME_KEY = "user_vip_group_name";
    public static final String USER_VIP_GROUP_ID_KEY = "user_vip_group_id";
    public static final String USER_VIP_GROUPS_KEY = "user_vip_groups";
    public static final String USER_USE_NET_STATUS_KEY = "user_use_net_status";
    public static final String VIP_PRIVILEGE_TIME_KEY = "vip_privilege_time";
    /**
     * The coupon keys mix lowercase key_ strings with all-capital KEY_ strings. Only the exact
     * string counts, so take it from the field rather than retyping it.
     */
    public static final String CASH_COUPON_INIT_KEY = "key_cash_coupon_init";
    public static final String EXCHANGE_COUPON_INIT_KEY = "key_exchange_coupon_init";
    public static final String CASH_COUPON_LIST_KEY = "KEY_CASH_COUPON_LIST";
    public static final String EXCHANGE_COUPON_LIST_KEY = "KEY_EXCHANGE_COUPON_LIST";
    public static final String NET_SAFE_STATUS_KEY = "net_safe_status";
    public static final String CHANGE_NET_SAFE_ACTION = "cc.oasis.minor1.changer_net_safe_action";
    public static final String SWITCH_START_VPN = "SWITCH_START_VPN";//"切换线路并启动加速"
    /**
     * 微信和QQ登录openid
     */
    public static final String WX_OR_QQ_OPENID_KEY = "wx_or_qq_openid";
    public static final String IS_NEW_USER_ACTION = "cc.oasis.minor1.new.user";
    public static final String BACK_FRONT_ACTION = "cc.oasis.minor1.back.front";

    /**
     * 更新线路
     */
    public static final String UPDATE_LINES_ACTION = "cc.oasis.minor1.main.update_lines";

    public static final String START_VPN_ACTION = "cc.oasis.minor1.main.start_vpn";
    public static final String START_VPN_TEST_PAGE_ACTION =
            "cc.oasis.minor1.main.start_vpn_tes_page";
    public static final String STOP_VPN_ACTION = "cc.oasis.minor1.main.stop_vpn";
    public static final String RECEIVER_REFRESH_USER_INFO_ACTION =
            "cc.oasis.minor1.receiver_refresh_user_info";
    public static final String REFRESH_VIP_ACTION = "cc.oasis.minor1.refresh.vip";
    public static final String GO_KF_ACTION = "cc.oasis.minor1.go.kf";
    /**
     * QQ客服群
     */
    public static final String QQ_GROUP_NUM_KEY = "qq_group_num_key";
    public static final String QQ_GROUP_NUM_QQ_KEY = "qq_group_num_qq";
    public static final String QQ_GROUP_NUM_VIDEO_KEY = "qq_group_num_video_key";
    public static final String QQ_GROUP_NUM_VIDEO_QQ_KEY = "qq_group_num_video_qq";
    public static final String QQ_CUSTOM_QQ_KEY = "qq_custom_qq";
    /**
     * 最后请求线路列表时间
     */
    public static final String LAST_TIME_REQUEST_LINE_KEY = "lasttime_request_line";
    /**
     * 是否特价商品类型
     */
    public static final String DISCOUNT_GOODS_CATEGORY_KEY = "discount_goods_category";
    public static final String DISCOUNT_GOODS_VALIDITY_KEY = "discount_goods_validity";
    public static final String DISCOUNT_GOODS_LIST_KEY = "discount_goods_list";
    public static final String DISCOUNT_GOODS_VALIDITY_CANCEL_KEY =
            "discount_goods_validity_cancel";
    /**
     * The stored string contains an extra "enter" word that the field name lacks, so look this key
     * up through the field, not by rebuilding the string from the name.
     */
    public static final String DISCOUNT_NEXT_SHOW_TIME_CANCEL_KEY =
            "discount_enter_next_show_time_cancel";
    public static final String LIMITED_TIME_DISCOUNT_CATEGORY_ID_KEY =
            "limited_time_discount_category_id";
    //自动连接线路
    public static final String AUTO_CONNECTION_LINES_GROUP_KEY = "autoConnectionLinesGroup";
    /**
     * APP当前使用加速线路标识
     */
    public static final String ACCELERATION_MODE_KEY = "Acceleration_mode";
    //上次使用的线路
    public static final String OLD_SELECT_LINE_KEY = "key_old_select_line";
    //线路测速周期
    public static final String LINE_SPEED_CHECK_PERIOD_KEY = "lineSpeedCheckPeriod";

    //支付设置
    public static final String PAY_RESOURCE_UPDATE_KEY = "key_pay_resource_update";
    public static final String PAY_STRIPE_KEY = "key_pay_stripe_key";
    public static final String PAY_CFG_PAYPAL_ID_KEY = "key_pay_cfg_paypal_id";
    public static final String PAY_GOOGLE_PUBLIC_KEY_KEY = "key_pay_google_public_key";

    public static final String PAY_WE_CHAT_APP_ID_KEY = "key_pay_we_chat_app_id";

    //取消购买
    public static final String USER_CANCEL_BUY_GOODS_CODE_KEY = "user_cancel_buy_goods_code";
    public static final String USER_CANCEL_BUY_GOODS_CODE_SUB_KEY = "user_cancel_buy_goods_code_sub";
    public static final String USER_CANCEL_BUY_ORDER_ID_KEY = "user_cancel_buy_order_id";
    /**
     * Of these two suffixes, any string ending in the category one also contains "_l_buy_sub" but
     * does not end with it. An endsWith test on the shorter suffix therefore tells the two kinds
     * apart, while a contains test matches both.
     */
    public static final String BUY_SUB_SUFFIX = "_l_buy_sub";
    public static final String BUY_SUB_CATEGORY_SUFFIX = "_l_buy_sub_category";
    public static final String VPN_AUTHORITY_INFO_KEY = "vpn_authority_info";
    public static final String FREE_VPN_AUTHORITY_INFO_KEY = "free_vpn_authority_info";

    /**
     * 上次断开连接的日期
     */
    public static final String LAST_DIS_CONNECT_DAY_KEY = "last_dis_connect_day";

    /**
     * 连续使用vpn天数
     */
    public static final String SERIAL_USE_VPN_DAYS_KEY = "serial_use_vpn_days";
    /**
     * 上次使用vpn的时间
     */
    public static final String LAST_USE_VPN_DAY_KEY = "last_use_vpn_day";

    /**
     * 24 * 60 * 60 * 1000 is evaluated in int arithmetic as 86,400,000, below Integer.MAX_VALUE
     * (2,147,483,647), and only then widened to long; half a day is 43,200,000. A span of 25 days
     * written the same way would be 2,160,000,000 and overflow int before the widening.
     */
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    public static final long HALF_DAY_MILLIS = 12 * 60 * 60 * 1000;

    public static final String NEXT_TIME_AUTHORITY_UPDATE_KEY = "next_time_authority_update";

    public static final String SUBSCRIPTION_INFO_KEY = "subscription_info";

    public static final String SUBSCRIPTION_INFO_TIME_KEY = "subscription_info_time";

    public static final String IP_NATION_CN_KEY = "ip_nation_cn";
    public static final String IP_NATION_CN_TQ_KEY = "ip_nation_cn_tq";

    public static final String MANAGED_LINE_CHINA_KEY = "managered_line_china";
    public static final String LINE_GROUP_CHINA_KEY = "line_group_china";
    public static final String IP_NATION_CN_TQ_TW_KEY = "ip_nation_cn_tq_tw";

    /**
     * Account
     */
    public static final String LOGIN_TYPE_KEY = "login_type";
    public static final String LOGIN_ACCOUNT_KEY = "login_account";
    public static final String LOGIN_USER_PASS_KEY = "login_user_pass";

    /**
     * The payment channel identifiers from here on are exact uppercase strings, while the
     * purchase-event names further down mix upper and lower case. Any value compared against them
     * must match case exactly.
     */
    public static final String ALIPAY = "ALIPAY";
    public static final String ALIPAY_GLOBAL = "ALIPAY_GLOBAL";
    public static final String APP_STORE_IAP = "APP_STORE_IAP";
    public static final String PAYPAL = "PAYPAL";
    public static final String WEIXIN_GLOBAL = "WEIXIN_GLOBAL";
    public static final String MAC_IAP = "MAC_IAP";
    public static final String WEB_URL_KEY = "web_url";
    public static final String WEB_TITLE_KEY = "web_title";
    public static final String PAY_WAY_ORDER_KEY = "pay_way_order";
    public static final String USER_PROPERTY_LIST_KEY = "key_user_property_list";
    public static final String BUY_VIP_SELECT_WAY_KEY = "buy_vip_select_way";
    public static final String BUY_GOODS_SELECT_WAY_KEY = "buy_goods_select_way";
    public static final String NATION_PREFIX_KEY = "nation_prefix";
    public static final String STRIPE_CARD_INFO_KEY = "key_stripe_card_info";
    /**
     * These KEY_USER_LOGIN_* keys are separate entries from login_account and login_user_pass
     * above. Writing one set leaves the other as it was, so code that reads both can see values
     * that disagree.
     */
    public static final String USER_LOGIN_STATE_KEY = "KEY_USER_LOGIN_STATE";
    public static final String USER_LOGIN_ACCOUNT_KEY = "KEY_USER_LOGIN_ACCOUNT";
    public static final String USER_LOGIN_PASSWORD_KEY = "KEY_USER_LOGIN_PASSWORD";
    public static final String USER_LOGIN_PHONE_KEY = "KEY_USER_LOGIN_PHONE";
    public static final String USER_LOGIN_PHONE_PRE_KEY = "KEY_USER_LOGIN_PHONE_PRE";
    public static final String USER_LOGIN_PHONE_PWD_KEY = "KEY_USER_LOGIN_PHONE_PWD";
    public static final String LOGIN_TOKEN_KEY = "login_token";
    public static final String LOGIN_USER_ID_KEY = "login_user_id";
    public static final String VIP_SUBSCRIPTION = "VIP_SUBSCRIPTION";
    public static final String ALI_SUBSCRIPTION = "ALI_SUBSCRIPTION";
    public static final String STRIPE = "STRIPE";
    public static final String WEIXIN = "WEIXIN";
    public static final String GOOGLE = "GOOGLE";
    public static final String GOOGLE_SUBSCRIPTION = "GOOGLE_SUBSCRIPTION";
    public static final String WEIXIN_SUBSCRIPTION = "WEIXIN_SUBSCRIPTION";
    public static final String NEW_USER_PURCHASE = "Newuserpurchase";
    public static final String OLD_USER_PURCHASE = "Olduserpurchase";
    public static final String CANCEL_PURCHASE = "CancelPurchase";
    public static final String SPEEDIN_GOODS = "SpeedinGoods";
    public static final String DANGBEI_SUBSCRIPTION = "DANGBEI_SUBSCRIPTION";
    public static final String SPEEDIN_VIP = "SpeedinVIP";
    public static final String PARAM_COUPON_TYPE_KEY = "param_coupon_type";
    public static final String MODULE_CONTROL_VERSION_FLAG_KEY =
            "module_control_version_flag";
    public static final String MODULE_CONTROL_SUCCESS_TIME_KEY =
            "module_control_success_time";
    public static final String PAYPAL_CREDIT = "PAYPAL_CREDIT";
    public static final String LOCAL_VIP_GOODS = "local_vip_goods";
    public static final String VIP_GOODS_CATEGORY_KEY = "key_vip_goods_category";
    public static final String LAST_TIME_LOCAL_VIP_GOODS_KEY = "last_time_local_vip_goods";
    public static final String SPEEDIN_GUEST = "speedin_guest";
    public static final String SPEEDIN_VIP_KEY = "speedin_vip";
    public static final String SPEEDIN_SVIP_KEY = "speedin_svip";
    public static final String SPEEDIN_COMMON = "speedin_common";
    /**
     * This prefix already ends in an underscore, so a name appended to it needs no separator of
     * its own.
     */
    public static final String SPEEDIN_CON_PREFIX = "speedin_con_";
    public static final String APP_VERSION = "4.4.0.10";
    public static final String USER_VIP_END_TIME_KEY = "user_vip_end_time";
    public static final String USER_VIP_END_TIME_LONG_KEY = "user_vip_end_time_l";
    public static final String AUTO_CONNECTION_LINES_VIP_KEY = "autoConnectionLinesVip";
    public static final String AUTO_CONNECTION_LINES_FREE_KEY = "autoConnectionLinesFree";
    public static final String AUTO_CONNECTION_LINES_FAST_KEY = "autoConnectionLinesFast";
    public static final String PACKAGE_NAME_LIST_KEY = "key_package_name_list";
    /**
     * The format has a single %s, so String.format(DB_PATH_FORMAT, dir) returns dir followed by
     * /databases/invpn.db; for dir "/d" the result is "/d/databases/invpn.db". The field is not
     * final, so reassigning it changes the path for all later formatting.
     */
    public static String DB_PATH_FORMAT = "%s/databases/invpn.db";
    public static final String AUTO_CHOSE_TEST_UNSELECTED_KEY = "AutoChoseTestUnSelected";
    /**
     * These two app id and key fields are not final, like DB_PATH_FORMAT, so every reader gets
     * whatever value was last assigned in the process.
     */
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    /**
     * Holds package names, matched only by exact string. final fixes only the array reference: a
     * caller can still overwrite an element, and every other reader then sees the change. A lookup
     * by loop or by Arrays.asList(...).contains takes time in proportion to the array length.
     */
    public static final String[] HIGH_TRAFFIC_APP_PACKAGES = new String[] {
        "com.kugou.android",
        "com.netease.cloudmusic",
        "com.tencent.qqlive",
        "com.taobao.idlefish",
        "com.tencent.mm",
        "com.huawei.browser",
        "com.UCMobile",
        "com.android.chrome",
        "com.tencent.qqmusic",
        "com.qiyi.video",
        "com.heytap.browser",
        "com.sina.weibo",
        "com.ss.android.ugc.aweme",
        "com.baidu.searchbox",
        "com.tencent.mtt",
        "com.vivo.browser",
        "tv.danmaku.bili",
        "com.tencent.karaoke",
        "com.youku.phone",
        "com.ximalaya.ting.android",
        "com.smile.gifmaker",
        "com.android.browser",
        "com.ss.android.article.video",
        "com.quark.browser",
        "cn.kuwo.player",
        "com.tencent.mobileqq",
        "com.tencent.tmgp.sgame",
        "com.miui.player",
        "com.xyzs",
        "cn.soulapp.android",
        "com.baidu.searchbox.lite",
        "com.kuaishou.nebula",
        "com.tmri.app.main",
        "com.xingin.xhs",
        "com.cmcc.cmvideo",
        "com.ucmobile.lite",
        "com.ss.android.article.news",
        "com.ss.android.ugc.aweme.lite",
        "org.mozilla.firefox",
        "cmccwm.mobilemusic",
        "com.duowan.kiwi",
        "com.huawei.music",
        "com.qiyi.video.lite",
        "com.happyteam.dubbingshow",
        "com.tencent.news",
        "com.android.mediacenter",
        "com.sec.android.app.sbrowser",
        "com.bilibili.app.in",
        "com.qihoo.browser",
        "com.cctv.yangshipin.app.androidp",
        "com.bilibili.comic",
        "com.iqiyi.i18n",
        "com.zhihu.android",
        "com.coloros.browser",
        "cn.kuwo.kwmusichd",
        "bubei.tingshu",
        "com.tencent.qqlivepad",
        "com.ss.android.article.lite",
        "com.qihoo.contents",
        "com.oupeng.mini.android",
        "com.sohu.sohuvideo",
        "sogou.mobile.explorer",
        "com.ss.android.ugc.live",
        "tv.pps.mobile",
        "com.tencent.qqsports",
        "com.ximalaya.ting.lite",
        "com.tencent.tv.qie",
        "com.lanjingren.ivwen",
        "com.ssports.mobile.video",
        "com.changba",
        "fm.qingting.qtradio",
        "com.tencent.qqmusiclite",
        "tv.danmaku.bilibilihd",
        "android.zhibo8",
        "com.huajiao",
        "com.kmxs.reader",
        "com.ijinshan.browser_fast",
        "com.mmbox.xbrowser",
        "cn.xuexi.android",
        "com.letv.android.client",
        "fm.xiami.main",
        "com.mmbox.xbrowser.pro",
        "com.tencent.blackkey",
        "cn.cntv",
        "com.dongqiudi.news",
        "com.ktcp.video",
        "com.browser2345",
        "com.lf548b8053.fe101a7c9e",
        "com.qiyi.video.pad",
        "cn.gov.lottery",
        "com.tencent.qqmusicpad",
        "com.seca.live",
        "com.bilibili.bilibililive",
        "com.pplive.androidphone.sport",
        "com.ppmz.comic",
        "com.bika.mhbd",
        "com.qiyi.video.speaker",
        "com.cctv.cctv5ultimate",
        "com.bilibili.app.blue",
        "tv.xiaoka.live",
        "thanos.soft.com.browser.cheetah",
        "org.mozilla.focus",
        "org.mozilla.firefox_beta",
        "com.yibasan.lizhifm",
        "cn.cibninttv.ott",
        "air.tv.douyu.android"
    };
}
