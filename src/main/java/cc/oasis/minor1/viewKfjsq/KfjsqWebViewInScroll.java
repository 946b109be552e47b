/*
 * WebView that installs its own WebChromeClient at construction. At progress 100 the client calls
 * getContentHeight(), and it passes every progress value on to the default WebChromeClient
 * handling. Setting another WebChromeClient later replaces this one, along with that behaviour.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class KfjsqWebViewInScroll extends WebView {

    private static final String TAG = KfjsqWebViewInScroll.class.getSimpleName();

    private Context mContext;

    public KfjsqWebViewInScroll(Context context) {
        this(context, null);
    }

    public KfjsqWebViewInScroll(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KfjsqWebViewInScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    getContentHeight();

                }
                super.onProgressChanged(view, newProgress);
            }

        });
    }


}
