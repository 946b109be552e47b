/*
 * Shared constants for the ad module: time spans, database and preference keys, version strings
 * and defaults.
 */
package com.evtatix.ad.common;

public class AdInConst {
    /**
     * 一天的毫秒数
     * */
    public static final long ONE_DAY_MS = 24L * 3600 * 1000;
    /**
     * 半天的毫秒数
     * */
    public static final long HALF_DAY_MS = ONE_DAY_MS / 2;
    public static final int DB_MY_VERSION = 1;//当前版本,数据库相关
    public static final String KEY_AD_CATEGORY = "key_ad_category";
    public static final String KEY_EDITION = "key_edition";//本地数据库广告版本
    public static final String KEY_VERSION = "key_version";//本地数据库广告版本
    public static final String KEY_AD_DEVICE_MARK = "key_ad_device_mark";//广告设备ID
    /**
     * A path pattern with a %s placeholder; unlike the other values it is not final.
     */
    public static String DB_AD_PATH = "%s/databases/inAds.db"; //本地广告数据库路径

    public static final String versionName = "1.0.22";//组件版本号

    public static final String OS = "ANDROID";

    public static final String NEXT_CHECK_IN_TIME = "next_check_in_time";//下次check_in 时间

    public static final String DEFAULT_MAC = "020000000002";  //默认mac地址
}
