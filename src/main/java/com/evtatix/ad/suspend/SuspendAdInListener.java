/*
 * Callbacks from SuspendAdsView: load success or failure follows the image download, and a click
 * passes along the chosen AdsSdkContent.
 */
package com.evtatix.ad.suspend;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.entity.AdsSdkContent;

public interface SuspendAdInListener {

    /**
     *  加载成功
     */
    void onAdLoaded(SuspendAdsView suspendAdsView);

    /**
     *  加载失败
     */
    void onError(SuspendAdsView suspendAdsView, AdInError adError);

    /**
     *  点击广告
     */
    void onAdClicked(SuspendAdsView suspendAdsView, AdsSdkContent adsSdkContent);

    /**
     *  展示广告
     */
    void onLoggingImpression(SuspendAdsView suspendAdsView);
}
