package com.evtatix.ad.banner;

import com.evtatix.ad.AdInError;

/** Listener that will be notified of the various state changes of an {@link
 *  BannerInAdView}. */
public interface BannerAdInListener {

  /**
   * Called when an ad has failed to load. The error code can be used to determine the type of error
   * that occurred.
   */
  void onError(final BannerInAdView view, AdInError error);

  /**
   * Called when an ad has (correctly) finished loading.
   */
  void onAdLoaded(final BannerInAdView view);

  /**
   * Called when an ad is clicked.
   */
  void onAdClicked(final BannerInAdView view, String urlString);

  /**
   * called when a banner dismissed
   */
  void onBannerDismissed(final BannerInAdView view);

  /**
   * 发出日志上报
   */
  void onLoggingImpression(final BannerInAdView view);

  /**
   * 显示banner回调
   */

  void onShowBanner(final BannerInAdView view);
}
