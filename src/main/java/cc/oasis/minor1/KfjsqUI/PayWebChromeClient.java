/*
 * Mirrors the WebView's load progress onto the activity's loadingBar by reading that field
 * directly at each callback. loadingBar must therefore be set before the first progress report
 * arrives.
 */
package cc.oasis.minor1.KfjsqUI;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the pay page's loading progress on the page's progress bar. */
class PayWebChromeClient extends WebChromeClient {
    private final PayKfjsqPalCreditWebActivity activity;

    PayWebChromeClient(PayKfjsqPalCreditWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        activity.loadingBar.setProgress(newProgress);
        // Values below 100 keep the bar shown and 100 hides it: 60 shows the bar, 100 removes it.
        activity.loadingBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }
}
