/*
 * Handles the top banner's callbacks on SelectKfjsqServiceActivity2. A load error or a dismissal
 * hides the banner view. A click passes the URL, the activity's adUnitId and the banner's name to
 * SpeedinRouter.openLink. Load, impression and show events do nothing.
 */
package cc.oasis.minor1.KfjsqUI.vpnline;

import android.view.View;

import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.banner.BannerAdInListener;
import com.evtatix.ad.banner.BannerInAdView;

/** The top banner of SelectKfjsqServiceActivity2: hidden when it fails or is closed; a tap opens its link. */
class ServiceBannerListener2 implements BannerAdInListener {

    private final SelectKfjsqServiceActivity2 activity;

    ServiceBannerListener2(SelectKfjsqServiceActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onError(BannerInAdView view, AdInError error) {
        // GONE rather than INVISIBLE, so the space the banner held collapses.
        activity.topBanner.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded(BannerInAdView view) {
    }

    @Override
    public void onAdClicked(BannerInAdView view, String urlString) {
        // The activity is passed as the context for opening the link.
        SpeedinRouter.openLink(activity, urlString, activity.adUnitId, view.getName());
    }

    @Override
    public void onBannerDismissed(BannerInAdView view) {
        activity.topBanner.setVisibility(View.GONE);
    }

    @Override
    public void onLoggingImpression(BannerInAdView view) {
    }

    @Override
    public void onShowBanner(BannerInAdView view) {
    }
}
