/*
 * Hosts a WebView that loads the title and URL passed as the "web_title" and "web_url" extras,
 * usually set through openWebPage or openWebPageSimple. onCreate inflates the layout, finds the
 * views, binds the back arrow and configures settings. configureWebSettings ends by calling
 * loadPageFromIntent, which starts the load and installs the progress, navigation, SSL and
 * download callbacks plus a JavaScript bridge named HtmlViewer. When a page finishes, injected
 * script passes the whole document to the bridge, which extracts the <title> text and posts it to
 * titleHandler when no title was given. onDestroy destroys the WebView.
 */
package cc.oasis.minor1.KfjsqUI;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class KfjsqWebViewActivity extends KfjsqBaseActivity implements View.OnClickListener {
    private LinearLayout backButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Receives titles posted from JsBridge. JavaScript interface methods run on a WebView
     * background thread, so the text is set here on the main thread that owns the view. Only
     * messages with what equal to 0x1001 and a non-null obj change the title.
     */
    private Handler titleHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0x1001) {
                if (msg.obj != null) {
                    titleView.setText(String.valueOf(msg.obj));
                }
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout throws UnsatisfiedLinkError, the activity finishes and returns
        // at once, so initViews and the WebView setup never run.
        try {
            setContentView(R.layout.activity_web);
        } catch (UnsatisfiedLinkError e) {
            finish();
            return;
        }
        initViews();
        bindListeners();
        configureWebSettings();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        progressBar = (ProgressBar) findViewById(R.id.web_activity_pb);
        webView = (WebView) findViewById(R.id.web_activity_wb);
        // Cleared so an empty title can be detected later. JsBridge only fills in the page title
        // while this text is still empty.
        titleView.setText("");
    }

    @Override
    protected void onDestroy() {
        // Null only when onCreate returned early after the layout failed to inflate, in which case
        // there is no WebView to destroy.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_btn) {
            finish();
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setJavaScriptEnabled(true);
        //允许加载JS脚本
        if (!TextUtils.isEmpty(DeviceInfo.getLocalIpAddress())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            //设置缓存模式
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            //设置缓存模式
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        //打开本地缓存提供JS调用
        webView.getSettings().setAppCacheEnabled(true);
        //开启Application Cache功能
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + "SPEEDIN");

        // Called last, so the first request already uses the cache mode and user agent set above.
        // The user agent is the default string followed by a space and SPEEDIN.
        loadPageFromIntent();
    }

    public static void openWebPageSimple(Context context, String title, String url) {
        openWebPage(context, title, url, false);
    }

    /**
     * When notActivity is true the Intent gets FLAG_ACTIVITY_NEW_TASK, which Android requires when
     * starting an activity from a non-activity context. A null context makes the call do nothing.
     */
    public static void openWebPage(Context context, String title, String url, boolean notActivity) {
        if (context == null) return;
        Intent intent = new Intent(context, KfjsqWebViewActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", url);
        if (notActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    private void loadPageFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("web_title");
            final String url = intent.getStringExtra("web_url");
            Logger.log(className, "web  Url:  " + url + "   title:" + title);
            // With no URL, nothing is loaded and none of the clients, the bridge or the download
            // listener are installed.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Logger.log("KfjsqWebViewActivity", "KfjsqWebViewActivity 加载的title === " + title + " 加载的URL === " + url);
            // A supplied title is shown directly. An empty one leaves the view blank, so JsBridge
            // can fill it later from the page's own <title>.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            // A null title is tracked as an empty string, together with this class name and the
            // URL.
            AnalyticsTracker.trackViewScreen(title == null ? "" : title
                    , KfjsqWebViewActivity.class.getName(), url);
            WebView tickWebView = this.webView;
            tickWebView.loadUrl(url);
            TutorDataAutoTrackHelper.loadUrl2(tickWebView, url);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.addJavascriptInterface(new JsBridge(), "HtmlViewer");
            this.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // At 100 the bar is hidden. Any lower value shows the bar again if it was
                    // hidden and updates it, so a new navigation after a finished one brings the
                    // bar back.
                    if (progress == 100) {
                        progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        if (View.INVISIBLE == progressBar.getVisibility()) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(progress);
                    }
                    super.onProgressChanged(view, progress);
                }
            });
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    WebView pageView = KfjsqWebViewActivity.this.webView;
                    // Injects script that hands the full document markup to the HtmlViewer bridge
                    // registered above. The same script string is also passed to the tracker.
                    pageView.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    TutorDataAutoTrackHelper.loadUrl2(pageView, "javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.log(className, "url:" + url);
                    if (url == null) {
                        return false;
                    }
                    // startsWith("http") already matches https, so every http or https link is
                    // loaded in this WebView. Any other scheme is offered to the system as a VIEW
                    // intent. If that throws, the exception is swallowed and the method still
                    // returns true.
                    if (url.startsWith("https") || url.startsWith("http")) {
                        view.loadUrl(url);
                        TutorDataAutoTrackHelper.loadUrl2(view, url);
                        return true;
                    } else {
                        try {
                            Intent intent = new Intent(
                                    "android.intent.action.VIEW", Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                        }
                    }
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Each certificate error cancels the load, so a page whose certificate fails
                    // validation is not shown.
                    handler.cancel();
                }

            });
            this.webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // The WebView does not download files itself. Each download URL is handed to
                    // the system as a VIEW intent, and when no app can handle it the failure is
                    // only logged.
                    Logger.log(className, "WebView不支持下载,调到系统下载  " + url);
                    final Uri uri = Uri.parse(url);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.log(className, "no activity for download url " + url);
                    }
                }
            });
        }
    }

    /**
     * Exposed to page script as HtmlViewer. showHTML is the receiving end of the markup injected
     * in onPageFinished.
     */
    private class JsBridge {
        @JavascriptInterface
        public void showHTML(String html) {
            Logger.log(KfjsqWebViewActivity.this.className, "a:" + titleView.getText());
            if (TextUtils.isEmpty(titleView.getText())) {
                if (!TextUtils.isEmpty(html)) {
                    // Takes the text between <title> and </title>. For markup containing
                    // <title>Help</title> the title becomes Help, which is posted to titleHandler
                    // rather than set directly.
                    String title = PrefsUtil.substringBetween(html, "<title>", "</title>", false);
                    Logger.log(KfjsqWebViewActivity.this.className, "c:" + title);
                    if (!TextUtils.isEmpty(title)) {
                        Logger.log(KfjsqWebViewActivity.this.className, "设置title");
                        Message msg = titleHandler.obtainMessage();
                        msg.what = 0x1001;
                        msg.obj = title;
                        titleHandler.sendMessage(msg);
                    }
                }
            }
        }
    }
}
