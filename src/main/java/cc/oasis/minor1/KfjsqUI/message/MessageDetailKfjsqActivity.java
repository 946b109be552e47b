/*
 * Shows one message's detail, either as a web page in a WebView when the message has a URL or as
 * title, time and body text otherwise. onCreate builds the views and WebView first, then shows any
 * MessageDetail passed in the intent and may also fetch the message by id on a background thread.
 * The fetch searches the results of getMyMessages with argument 1, then 3, and posts the match to
 * a main-thread Handler that hides the progress dialog and renders it. Leaving by back key or
 * action-bar button returns the list position and message type as a result.
 */
package cc.oasis.minor1.KfjsqUI.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.MessageDetail;
import cc.oasis.minor1.KfjsqEntity.MessageInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class MessageDetailKfjsqActivity extends KfjsqBaseActivity implements View.OnClickListener {
    private AppMessageKfjsq messageProgress;
    /**
     * Only set here, so in the shown code the result-returning branches in onBackPressed and
     * onClick always run.
     */
    private int sourceType = 1;
    private MessageDetail messageDetail;
    private int position = -1;//位置
    private int messageType = -1;//消息类型
    private View contentView;
    private WebView webView;

    private TextView titleView = null;
    /**
     * Created with the activity on the thread that constructs it, so callbacks run on that
     * thread's looper and may touch views; what 1 carries a found MessageDetail, 257 means no
     * match, and -5 and -12 go to showServerStatusError with that code.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil2.log(className, "what:" + msg.what);
            switch (msg.what) {
                case 1: {
                    if (messageProgress != null) {
                        messageProgress.cancelProgress();
                    }
                    MessageDetail messageDetail = (MessageDetail) msg.obj;
                    if (messageDetail != null) {
                        showDetail(messageDetail);
                    }
                    break;
                }
                case -5:
                    showServerStatusError(-5);
                    break;
                case -12:
                    showServerStatusError(-12);
                    break;
                case 257:
                    if (messageProgress != null) {
                        messageProgress.cancelProgress();
                    }
                    break;
            }
            return true;
        }
    });


    private void loadMessageFromIntent() {
        String object = getIntent().getStringExtra("MessageInfo");
        if (TextUtils.isEmpty(object)) {
            return;
        }
        String id = null;
        // The id is everything after "messageId=": for "type=2&messageId=42" the index is 7 and
        // substring(17) gives "42". A match at index 0 fails the s > 0 test and returns without
        // fetching.
        int s = object.indexOf("messageId=");
        if (s > 0 && s < object.length()) {
            id = object.substring(10 + s);
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }
        int messageId = 0;
        try {
            // Any trailing text after the number makes parsing throw, leaving messageId at 0 so
            // the check below returns.
            messageId = Integer.valueOf(id);
        } catch (Exception e) {
        }
        if (messageId <= 0) {
            return;
        }
        final int targetId = messageId;

        // Reused across calls so the same dialog can be cancelled from the handler.
        if (messageProgress == null) {
            messageProgress = new AppMessageKfjsq();
        }
        messageProgress.showProgress(this);

        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                ServerApi api = new ServerApi();
                ServerData<MessageInfo> data = api.getMyMessages(getApplication(), 1);
                // Defaults to 257, so if neither lookup finds the id the handler only dismisses
                // the progress dialog.
                Message msg = handler.obtainMessage();
                msg.what = 257;
                if (data != null && data.getStatus() == 1) {
                    if (data.getFields() != null && data.getFields().getList() != null && data.getFields().getList().size() > 0) {
                        for (MessageDetail messageDetail : data.getFields().getList()) {
                            if (messageDetail.getMessageId() == targetId) {
                                msg.what = 1;
                                msg.obj = messageDetail;
                                break;
                            }
                        }
                    }
                }
                // The second request, with argument 3, is made only when the first found no
                // matching id.
                if (msg.what != 1) {
                    data = api.getMyMessages(getApplication(), 3);
                    if (data != null && data.getStatus() == 1) {
                        if (data.getFields() != null && data.getFields().getList() != null && data.getFields().getList().size() > 0) {
                            for (MessageDetail messageDetail : data.getFields().getList()) {
                                if (messageDetail.getMessageId() == targetId) {
                                    msg.what = 1;
                                    msg.obj = messageDetail;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Sent from the background thread; the handler handles it on the main thread.
                handler.sendMessage(msg);
            }
        });
    }


    private void setupViews() {
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.mine_message_detail);
        contentView = findViewById(R.id.id_scl_message);
        webView = (WebView) findViewById(R.id.id_wb_message);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        String oldUa = webView.getSettings().getUserAgentString();
        // Appends a token to the default user agent so loaded pages can tell they run inside this
        // screen.
        webView.getSettings().setUserAgentString(oldUa + " SPEEDIN");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling aborts the load on any certificate error instead of proceeding.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads links in this same WebView and returns true so the navigation is not
                // handed to another app; the tracking helper is told of each URL.
                view.loadUrl(url);
                TutorDataAutoTrackHelper.loadUrl2(view, url);
                return true;
            }
        });
    }

    private void showDetail(MessageDetail messageDetail) {
        // A non-empty URL selects the web view and hides the text panel; otherwise the reverse,
        // filling title, body and creation time.
        if (!TextUtils.isEmpty(messageDetail.getUrl())) {
            webView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            String url = messageDetail.getUrl();
            webView.loadUrl(url);
            TutorDataAutoTrackHelper.loadUrl2(webView, url);
        } else {
            webView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.message_detail_content)).setText(messageDetail.getContent());
            ((TextView) findViewById(R.id.message_detail_title)).setText(messageDetail.getTitle());
            ((TextView) findViewById(R.id.message_detail_time)).setText(DateUtil.formatDateMinuteDefault(DateUtil.parseDateTime(messageDetail.getCreateTime()).longValue()));
        }
    }


    @Override
    public void onBackPressed() {
        // Result code 1 with the pos and messageType received from the intent, letting the list
        // screen identify the entry that was opened.
        if (1 == sourceType) {
            LogUtil2.log(className, "2 pos=" + position + "  messageType=" + messageType);
            //发送结果返回message列表页
            Intent intent = new Intent();
            intent.putExtra("pos", position);
            intent.putExtra("messageType", messageType);
            setResult(1, intent);
        }
        super.onBackPressed();
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_btn) {
            // Same result as onBackPressed, so both ways out hand the list screen identical data.
            if (1 == sourceType) {
                LogUtil2.log(className, "1 pos=" + position + "  messageType=" + messageType);
                //发送结果返回message列表页
                Intent intent = new Intent();
                intent.putExtra("pos", position);
                intent.putExtra("messageType", messageType);
                setResult(1, intent);
            }
            finish(); // 返回按钮
        }
        // Reached for every click, after finish() when it was the back button.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.message_detail);
        setupViews();
        setupWebView();
        // Both default to -1 when the caller did not supply them, and are echoed back unchanged.
        position = getIntent().getIntExtra("pos", -1);
        messageType = getIntent().getIntExtra("messageType", -1);
        messageDetail = (MessageDetail) getIntent().getSerializableExtra("KMessage");
        LogUtil2.log(className, "消息详情页收到： pos=" + position + "  messageType=" + messageType);
        // Renders the passed-in message at once; loadMessageFromIntent below can later render a
        // fetched one over it.
        if (null != messageDetail) {
            showDetail(messageDetail);
        }
        loadMessageFromIntent();
    }
}
