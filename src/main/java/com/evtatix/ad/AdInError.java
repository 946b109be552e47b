package com.evtatix.ad;

/**
 * Reason an ad failed to load, handed to the ad listeners' error callbacks.
 */
public class AdInError {

    /** 网络请求失败，或图片下载失败 */
    public static final AdInError NETWORK_ERROR = new AdInError(1000);
    /** 没有可展示的广告 */
    public static final AdInError NO_FILL = new AdInError(1001);
    /** 服务器返回失败，或返回的广告类型不可用 */
    public static final AdInError SERVER_ERROR = new AdInError(2000);
    /** 选中的广告没有素材 */
    public static final AdInError INTERNAL_ERROR = new AdInError(2001);
    /** 广告素材加载失败 */
    public static final AdInError LOAD_RESOURCE_FAIL = new AdInError(3001);

    private final int errorCode;

    private AdInError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
