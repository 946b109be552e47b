/*
 * Callbacks for native ad events. NativeInAd itself calls only onNativeLoaded and onNativeFailed,
 * and the failure always comes with a null ad and NETWORK_ERROR.
 */
package com.evtatix.ad.nativead;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.entity.AdsIn;

import java.util.List;

public interface NativeInAdListener {

    /**
     * 开始加载广告时回调
     * @param adId 此次广告id
     * @param adType 此次广告type
     */
    void onNativeStartLoad(String adId, String adType);

    void onNativeOneErr(NativeInAd mNative, int errorCode);

    /**
     * 广告加载成功时回调
     */
     void onNativeLoaded(List<AdsIn> ads);

    /**
     * 广告加载失败时回调
     */
    void onNativeFailed(NativeInAd nativeInAd, AdInError error);

    /**
     * 广告点击时回调
     */
    void onNativeClicked(NativeInAd nativeInAd);

    /**
     * 广告消失时回调
     */
    void onNativeDismissed(NativeInAd nativeInAd);

    /**
     * 广告展示时回调
     */
    void onNativeShown(NativeInAd nativeInAd);

}
