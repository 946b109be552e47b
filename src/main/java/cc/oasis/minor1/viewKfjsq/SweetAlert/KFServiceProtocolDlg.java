/*
 * Shows a modal dialog that holds a web view loaded from a page bundled in the app's assets, with
 * cancel and confirm buttons below it. The constructor loads the entry and exit animations, and
 * onStart plays the entry one on the content view. A tap on either button first runs the matching
 * listener, then plays the exit animation, and the end of that animation closes the dialog.
 * mCloseFromCancel picks cancel or dismiss at that point; it stays false in the code shown, so
 * that path ends in dismiss. Links tapped inside the page open in the same web view and show a
 * back button, which reloads the starting page and hides itself again.
 */
package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.viewKfjsq.MyWebView;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class KFServiceProtocolDlg extends Dialog implements View.OnClickListener {
    /**
     * Window content view, assigned in onCreate; animations run on it and its post() defers the
     * close, so it is null until onCreate has run.
     */
    private View mDialogView;
    private ImageView backButton;

    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    private onCancelClickListener mCancelListener;
    private onSureClickListener mSureListener;
    private MyWebView webView;

    /**
     * When true, the end of the exit animation calls Dialog.cancel, which also fires any cancel
     * listener; otherwise it calls Dialog.dismiss. Defaults to false.
     */
    private boolean mCloseFromCancel;

    public interface onCancelClickListener {
        void onCancel();
    }

    public interface onSureClickListener {
        void onSure();
    }

    public KFServiceProtocolDlg(Context context) {
        super(context, R.style.alert_dialog);
        // Outside touches are ignored, and onKeyDown consumes the back key, so the two buttons are
        // the normal way out.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        mModalInAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting the close to the view's queue runs it after the animation callback has
                // returned, not from inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            KFServiceProtocolDlg.super.cancel();
                        } else {
                            KFServiceProtocolDlg.super.dismiss();
                        }
                    }
                });
            }
        });

        mModalInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void iniWebView() {
        webView = (MyWebView) mDialogView.findViewById(R.id.id_web_view_html);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setSupportMultipleWindows(true);

        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        String ua = webView.getSettings().getUserAgentString();
        // Appends a fixed marker to the device's default user agent, so every page loaded here
        // sees that suffix.
        webView.getSettings().setUserAgentString(ua+" SPEEDIN");
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // Each listener is optional; the exit animation below starts whichever button was tapped,
        // even if no listener is set.
        switch (v.getId()) {
            case R.id.id_common_dlg_cancel:
                if (mCancelListener != null)
                    mCancelListener.onCancel();
                break;
            case R.id.id_common_dlg_confirm:
                if (mSureListener != null)
                    mSureListener.onSure();
                break;
        }
        // The animation starts only after the listener returns, so listeners run while the dialog
        // is still on screen.
        if (mDialogView != null && mModalOutAnim != null)
            mDialogView.startAnimation(mModalOutAnim);
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_kf_service_protocol);

        // android.R.id.content is the framework container that holds the layout inflated just
        // above.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        TextView cancelView = (TextView) mDialogView.findViewById(R.id.id_common_dlg_cancel);
        TextView confirmView = (TextView) mDialogView.findViewById(R.id.id_common_dlg_confirm);

        iniWebView();

        backButton = (ImageView) mDialogView.findViewById(R.id.id_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                // Reloads the start page rather than stepping back through history. After
                // following three links in a row, one tap still returns to the start page.
                webView.loadUrl("file:///android_asset/state.html");
                backButton.setVisibility(View.GONE);
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        webView.setWebViewClient(new WebViewClient() {//设置方法回调
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops any load whose certificate check fails, so such
                // pages never display.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("WEB_VIEW","url:"+url);
                // Returning false for a null url hands it back to the web view's default handling.
                if (url == null) return false;

                // Every non-null link loads in this web view, and returning true tells the web
                // view the navigation is already handled. Tapping a link on the start page
                // therefore shows the back button.
                view.loadUrl(url);
                backButton.setVisibility(View.VISIBLE);
                return true;
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only logs when the long-press hits a link; returning false in all cases leaves
                // the default long-press behaviour in place.
                WebView.HitTestResult result = ((WebView)v).getHitTestResult();
                if (null == result)
                    return false;
                int type = result.getType();
                if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    Logger.debug("WEB_VIEW","=============a标签被点击==================");
                }

                return false;
            }
        });

        webView.loadUrl("file:///android_asset/state.html");

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes these key-downs, so they never reach Dialog's default key
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStart() {
        // Replays the entry animation each time the dialog starts; onCreate has already set
        // mDialogView by then.
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * Listeners are read at click time, so they can be set before or after show; both setters
     * return this so calls can be chained.
     */
    public KFServiceProtocolDlg setCancelClickListener(onCancelClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public KFServiceProtocolDlg setSureClickListener(onSureClickListener listener) {
        mSureListener = listener;
        return this;
    }
}
