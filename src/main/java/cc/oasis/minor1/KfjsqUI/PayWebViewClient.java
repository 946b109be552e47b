/*
 * Reads the activity's cancelUrl, returnUrl and loadingBar at each callback. Both address checks
 * are substring matches, and an empty or null address skips its check. The bar is shown when a
 * page starts and hidden when it finishes.
 */
package cc.oasis.minor1.KfjsqUI;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

/**
 * The pay page's navigation: the cancel address closes the page as cancelled; a finished page at
 * the return address hands its source to the page's "local_obj" bridge, which reads the result.
 */
class PayWebViewClient extends WebViewClient {
    private final PayKfjsqPalCreditWebActivity activity;

    PayWebViewClient(PayKfjsqPalCreditWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the cancel page; any other address returns
        // false and loads normally.
        if (!TextUtils.isEmpty(activity.cancelUrl) && url != null && url.contains(activity.cancelUrl)) {
            ToastUtil.showBriefToastText(activity, activity.getString(R.string.pay_cancel));
            // The result code is set before finish so that the caller receives it.
            activity.setResult(PayKfjsqPalCreditWebActivity.RESULT_CODE_OTHER);
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.loadingBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(activity.returnUrl) && url != null && url.contains(activity.returnUrl)) {
            // This runs only when a finished page's address contains returnUrl. The page's full
            // HTML and its address are passed to showSource, so an object named local_obj must be
            // on the WebView for the result to be read.
            view.loadUrl("javascript:window.local_obj.showSource(document.documentElement.outerHTML, "
                    + "document.location.href);");
        }
    }
}
