/*
 * Shared constants for the SDK: string keys, the user-choice values passed to
 * V2rayUtils.serviceStart, and numeric result codes with matching texts that V2rayUtils broadcasts
 * through MessageUtil.sendMsg2UI. ErrorCode and Message entries pair up by name, so a code and its
 * text should be changed together.
 */
package com.evtatix.inesdk.util;

public class Const {
    /**
     * Format string for the service intent action; V2rayUtils fills %s with the package name, so
     * "com.example.app" gives "com.example.app.SERVICE", used both to start and to bind
     * V2RayVpnService. It is not final, so it is read at run time rather than inlined by the
     * compiler.
     */
    public static String SERVICE = "%s.SERVICE";
    public final static String NOTIFICATION_CHANNEL_ID = "Notification_channel_id";
    public final static String APP_ICON_ID = "App_icon_id";
    public final static String APP_HOME_ACTIVITY = "App_home_activity";
    public final static String NOTIFICATION_TITLE = "Notification_title";
    public final static String NOTIFICATION_CONTENT = "Notification_content";


    public final static String CURRENT_VPN_STATUS = "current_vpn_status";

    /**
     * The stored or passed data is keyed by these string values, so changing a value here stops it
     * matching data already written under the old one.
     */
    public static final String PREF_PER_APP_PROXY_SET = "pref_per_app_proxy_set";
    public static final String PREF_BYPASS_APPS = "pref_bypass_apps";
    public static final String PREF_PER_APP_PROXY = "pref_per_app_proxy";
    public static final String PREF_REMOTE_DNS = "pref_remote_dns";
    public static final String PREF_DOMESTIC_DNS = "pref_domestic_dns";
    public static final String PREF_FORWARD_IPV6 = "pref_forward_ipv6";
    public static final String PREF_ROUTING_DOMAIN_STRATEGY = "pref_routing_domain_strategy";
    public static final String PREF_ROUTING_MODE = "pref_routing_mode";
    public static final String PREF_PROXY_SHARING = "pref_proxy_sharing_enabled";
    public static final String PREF_LOCAL_DNS_ENABLED = "pref_local_dns_enabled";
    public static final String PREF_SPEED_ENABLED = "pref_speed_enabled";
    public static final String PREF_SNIFFING_ENABLED = "pref_sniffing_enabled";

    /**
     * Substituted for "${os}" when V2rayUtils.connect fills a SPEEDIN rule.
     */
    public static final String OS = "ANDROID";



    // vpn 当前状态
    public final static class State {
        public static final int CONNECTING = 1; //正在连接
        public static final int CONNECTED = 2;  //已连接
        public static final int STOPPING = 3;   //正在断开
        public static final int STOPPED = 4;    //已断开
        /**
         * serviceStart treats USER_CANCEL and ACTIVITY_NOT_FOUND_EXCEPTION as failures and every
         * other value, USER_OK included, as permission to start; onServiceConnected passes USER_OK
         * itself when no consent dialog is needed.
         */
        public static final int USER_OK = 5;    //用户点击确定
        public static final int USER_CANCEL = 6;//用户点击取消
        public static final int ACTIVITY_NOT_FOUND_EXCEPTION = 7;//系统  ConfirmDialog not found Exception
    }


    // 状态码
    public final static class ErrorCode {
        /**
         * V2rayUtils passes most of these numbers as literals (3048, 3046, 3049, 3047, 3050, 3025,
         * 3006, 3030) instead of reading these fields, so editing a value here changes what is
         * broadcast only for ACTIVITY_NOT_FOUND_EXCEPTION and INE_DISCONNECT_SUCCESS.
         */
        public static final int INE_SERVER_INIT_FAIL = 3006;      //INE 服务异常
        public static final int ACTIVITY_NOT_FOUND_EXCEPTION = 3008;
        public static final int INE_CONNECT_SUCCESS = 3022;      //vpn 启动成功
        /**
         * Not final, so readers see its run-time value instead of a compile-time copy.
         */
        public static int INE_DISCONNECT_SUCCESS = 3024; //vpn 已断开
        public static final int INE_USER_REFUSED = 3025; //用户拒绝开启vpn
        public static final int INE_PROXY_ABNORMAL_DISCONNECT = 3030; //vpn 异常断开连接
        public static final int INE_PROXY_TOKEN_NOT_EXISTS = 3031; //token 不存在
        public static final int INE_PROXY_TOKEN_EXPIRED = 3034; //token 过期
        public static final int INE_PARAMETER_RULE_NULL = 3046; //RULE 参数为空
        public static final int INE_PARAMETER_RULE_ERROR = 3047; //RULE 配置错误
        public static final int INE_PARAMETER_AUTH_KEY_NULL = 3048; //authkey 参数为空
        public static final int INE_PARAMETER_AUTH_KEY_ERROR = 3049; //authkey 值错误
        public static final int INE_PARAMETER_HOST_ERROR = 3050;//address 参数为空
        public static final int INE_START_FAIL_VPN = 3051;//vpn 启动失败
        public static final int INE_VIP_TIME_END = 3052;//vpn VIP 时间到期
        public static final int INE_ALREADY_STARTING = 3053;//vpn 已经开启，请断开后尝试
    }


    // 错误信息
    public final static class Message {
        /**
         * As with ErrorCode, V2rayUtils repeats most of these texts as literals; only this entry
         * is read from here by serviceStart.
         */
        public static final String ACTIVITY_NOT_FOUND_EXCEPTION = "System ConfirmDialog Not Found Exception";
        public static final String INE_CONNECT_SUCCESS = "vpn启动成功";
        public static final String INE_STOP_SUCCESS = "vpn断开成功";
        public static final String INE_START_FAIL_VPN = "vpn启动失败";
        public static final String INE_USER_SELECT_CANCEL = "用户拒绝开启vpn";
        public static final String INE_PROXY_ABNORMAL_DISCONNECT = "vpn异常断开";
        public static final String INE_PROXY_TOKEN_NOT_EXISTS = "Token不存在";
        public static final String INE_PROXY_TOKEN_EXPIRED = "token过期";
        public static final String INE_PARAMETER_RULE_NULL = "RULE参数为空"; //RULE 参数为空
        public static final String INE_PARAMETER_AUTH_KEY_NULL = "authkey参数为空"; //authkey 参数为空
        public static final String INE_PARAMETER_HOST_ERROR = "address参数为空";

        public static final String INE_PARAMETER_RULE_ERROR = "RULE参数不可用"; //RULE 配置错误
        public static final String INE_PARAMETER_AUTH_KEY_ERROR = "authkey参数错误"; //authkey 值错误
        public static final String INE_VIP_TIME_END = "VIP已到期";

        public static final String INE_SERVER_INIT_FAIL = "INE服务初始化失败";
        public static final String INE_ALREADY_STARTING = "vpn 已经启动，请断开后重连";

    }


}
