package cc.oasis.minor1.KfjsqUI.shop;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.oasis.minor1.commonKfjsq.util.Logger;

/** The card payment screen's tracking page (file:///android_asset/pay.html): its loads are logged. */
final class StripePayWebViewClient extends WebViewClient {

    StripePayWebViewClient(StripePayKfjsqActivity activity) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.log(StripePayKfjsqActivity.TAG, "pay tracking page loaded: " + url);
    }
}
