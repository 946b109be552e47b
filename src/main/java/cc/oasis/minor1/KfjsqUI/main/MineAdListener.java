package cc.oasis.minor1.KfjsqUI.main;

import android.view.View;

import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.carousel.CarouselAdIn;
import com.evtatix.ad.carousel.CarouselAdInListener;
import com.evtatix.ad.entity.AdsSdkContent;

/**
 * TabMineFregment's carousel ad: a click opens the ad's content, a failed load hides the slot.
 */
class MineAdListener implements CarouselAdInListener {
    private final TabMineFregment fragment;

    MineAdListener(TabMineFregment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoggingImpression(CarouselAdIn carouselAdIn) {
    }

    @Override
    public void onAdClicked(CarouselAdIn carouselAdIn, AdsSdkContent adsSdkContent) {
        SpeedinRouter.openAdContent(adsSdkContent, fragment.getActivity(), "200");
    }

    @Override
    public void onAdLoaded(CarouselAdIn carouselAdIn) {
    }

    @Override
    public void onError(CarouselAdIn carouselAdIn, AdInError adinError) {
        Logger.d(TabMineFregment.TAG, "carousel ad failed");
        carouselAdIn.setVisibility(View.GONE);
    }
}
