/*
 * Hosts a WebView that shows a page whose title and URL arrive as intent extras set by the static
 * start methods. onCreate inflates the layout and closes the activity if that throws
 * UnsatisfiedLinkError. Otherwise it looks up the views, wires the back button and configures the
 * WebView. Configuration ends with loadPage, which reads the extras, sets the title, loads the URL
 * and installs the chrome and view clients. The chrome client drives the progress bar, and the
 * view client keeps http and https navigation inside the WebView while handing other schemes to
 * the system.
 */
package cc.oasis.minor1.KfjsqUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class AgreementActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleView;
    private LinearLayout backButtonLayout;

    private WebView webView;
    private ProgressBar progressBar;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        backButtonLayout = (LinearLayout) findViewById(R.id.actionbar_back_btn);

        progressBar = (ProgressBar) findViewById(R.id.web_activity_pb);
        webView = (WebView) findViewById(R.id.web_activity_wb);
        // Cleared so the header stays blank unless loadPage finds a non-empty title extra.
        titleView.setText("");
    }

    private void bindListeners() {
        backButtonLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_web);
        } catch (UnsatisfiedLinkError error) {
            finish();
            return;
        }
        initViews();
        bindListeners();
        initWebSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDomStorageEnabled(true);
        // Keeps the platform user agent and adds " SPEEDIN" to the end of it.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " SPEEDIN");
        // loadPage uses webView and titleView, so this call must stay after initViews has assigned
        // them.
        loadPage();
    }

    @Override
    protected void onDestroy() {
        // webView is still null when onCreate returned early after the inflation error.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    public static void start(Context context, String webTitle, String url) {
        // Same as the four-argument form, with FLAG_ACTIVITY_NEW_TASK left unset.
        start(context, webTitle, url, false);
    }

    public static void start(Context context, String webTitle, String url, boolean newTaskFlag) {
        if (context == null) {
            return;
        }
        Intent it = new Intent(context, AgreementActivity.class);
        it.putExtra("web_title", webTitle);
        it.putExtra("web_url", url);
        if (newTaskFlag) {
            // A new task is needed when the context is not an Activity, such as the application
            // context, because Android requires it to start an activity from outside an activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(it);
    }

    private void loadPage() {
        Intent intent = getIntent();
        if (intent != null) {
            String webTitle = intent.getStringExtra("web_title");
            String webUrl = intent.getStringExtra("web_url");
            LogUtil2.info("AgreementActivity", "web  Url:  " + webUrl + "   title:" + webTitle);
            // With a missing or empty URL, nothing is loaded and no clients are installed, so the
            // screen shows an empty page under a blank title.
            if (!TextUtils.isEmpty(webUrl)) {
                LogUtil2.info("AgreementActivity", "AgreementActivity 加载的title === " + webTitle + " 加载的URL === " + webUrl);
                if (!TextUtils.isEmpty(webTitle)) {
                    titleView.setText(webTitle);
                }
                webView.loadUrl(webUrl);
                TutorDataAutoTrackHelper.loadUrl2(webView,webUrl);
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // At 100 the bar is hidden. Any lower value makes it visible again if it
                        // was hidden and shows that percentage, so a later navigation brings the
                        // bar back.
                        if (newProgress == 100) {
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            if (View.INVISIBLE == progressBar.getVisibility()) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            progressBar.setProgress(newProgress);
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                });
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // After each page finishes, this script passes the document's full markup,
                        // wrapped in html tags, to window.HtmlViewer.showHTML.
                        webView.loadUrl("javascript:window.HtmlViewer.showHTML"
                                + "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                        TutorDataAutoTrackHelper.loadUrl2(webView,"javascript:window.HtmlViewer.showHTML"
                                + "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        LogUtil2.info("AgreementActivity", "url:" + url);
                        // Returning false for a null URL leaves the navigation to the WebView's
                        // default handling.
                        if (url == null) {
                            return false;
                        }
                        // startsWith("http") also matches https, so any http or https URL is
                        // loaded in this WebView. Any other scheme, such as a custom app scheme,
                        // is sent as an ACTION_VIEW intent for another app to open.
                        if (url.startsWith("https") || url.startsWith("http")) { // 处理自己的Url
                            view.loadUrl(url);
                            TutorDataAutoTrackHelper.loadUrl2(view,url);
                        } else { // 处理自定义scheme啟動本地應用
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW",
                                        Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }

                        // Returning true tells the WebView that this method handled the URL, so
                        // the WebView does not load it a second time.
                        return true;
                    }

                    @Override
                    public void onReceivedSslError(WebView view,
                                                   SslErrorHandler handler, SslError error) {
                        // Any SSL error cancels the load instead of proceeding with the page.
                        handler.cancel();
                    }
                });
            }
        }
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // Only the back button is wired to this listener, so other ids fall through to tracking.
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }
}
