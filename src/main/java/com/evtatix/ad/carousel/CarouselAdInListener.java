/*
 * Callbacks CarouselAdIn uses to report a load, a tapped slide's content item or a load error,
 * each passing the view itself.
 */
package com.evtatix.ad.carousel;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.entity.AdsSdkContent;

public interface CarouselAdInListener {
    /**
     * 广告Log展示回调
     * */
    void onLoggingImpression(CarouselAdIn carouselAdIn);

    /**
     * 广告点击回调
     * */
    void onAdClicked(CarouselAdIn carouselAdIn, AdsSdkContent adsSdkContent);

    void onAdLoaded(CarouselAdIn carouselAdIn);

    /**
     * 加载错误展示内容
     * */
    void onError(CarouselAdIn carouselAdIn, AdInError adinError);
}
