/*
 * Shows the invite-friends web page in a MyWebView and turns the page's share button into the
 * system share chooser. The page calls share() on the object bound as "mobile". share2 then takes
 * the share texts from preferences when logged in, or from the in-memory shareMsg for a guest.
 * When neither has texts, it fetches them through ShareDataTask on BackgroundExecutor. Replies
 * arrive on shareHandler, whose callback caches the texts and calls parseShareMsg, which picks one
 * entry and passes it to shareApp. Any activity result triggers requestShareInfo(0), whose reward
 * reply arrives on the same handler.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqUI.KfjsqShareActivity;
import cc.oasis.minor1.KfjsqEntity.ShareMsgInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.ShareMsgFields;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.AppInfoUtil;
import cc.oasis.minor1.commonKfjsq.util.ClipboardUtil;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.ServicePath;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.MyWebView;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请好友
 */
public class InviteFriendKfjsqWebActivity extends KfjsqBaseActivity {

    final String TAG = InviteFriendKfjsqWebActivity.class.getSimpleName();;

    private LinearLayout backButton; // back button
    private TextView titleView; // title Text

    private MyWebView webView; // WebView
    ProgressBar progressBar; // Loading Progress Bar

    AppMessageKfjsq messageDialog; // wait Progress Dialog

    /**
     * JavaScript calls to share() arrive on a WebView background thread. The work is therefore
     * posted to the UI thread, where share2 shows dialogs and starts activities.
     */
    private final class ShareJsInterface {
        @JavascriptInterface
        public void share() {
            Logger.debug(TAG, "分享按钮 被点击");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    share2();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_web);
        PrefsUtil.initPrefs();
        initView();
        bindBackButton();
        initData();
    }

    // 初始化
    private void initView() {
        messageDialog = new AppMessageKfjsq();
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        webView = (MyWebView) findViewById(R.id.invite_web_view);
        progressBar = (ProgressBar) findViewById(R.id.invite_web_pb);
    }

    // 设置返回键
    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @TutorDataInstrumented
            @Override
            public void onClick(View view) {
                finish();
                TutorDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request and result code, and always reports with channel 0.
        super.onActivityResult(requestCode, resultCode, data);
        //刷新数据
        requestShareInfo(0);
    }

    // 初始化数据
    private void initData() {
        titleView.setText(getString(R.string.invite_friend));

        // 加载web网页地址
        loadWebPage(ServicePath.getHtmlUrl(getApplicationContext(), ServicePath.HtmlUrlEnum.InviteFriends));
    }



    String shareMsg = "";

    // 点击分享链接 //判断用户是否登陆 如果已经登陆 判断当前版本本地是否有数据
    final void share2() {
        // Logged-in users read the cache kept in preferences. Guests use shareMsg, which lasts
        // only as long as this activity. An empty or missing value in either case leads to a
        // fetch, with guest set to true when nobody is logged in.
        boolean isLogined = UserSession.getInstance().isLoggedIn(getApplicationContext());
        String msg;

        //本地已有数据 不在发送网络请求
        if (isLogined) {
            msg = PrefsUtil.getString(this, "share_msg_string", null);
        } else {
            msg = shareMsg;
        }

        Logger.debug(TAG, "share Msg:" + msg);
        if (TextUtils.isEmpty(msg)) {
            requestShareData(!isLogined);
        } else {
            parseShareMsg(msg);
        }
    }

    /**
     * 显示分享目的平台
     *
     * @param title          分享标题
     * @param shareContent   分享内容
     * @param shareUrl       分享链接地址
     * @param destinationUrl 分享目的URL
     */
    public void shareApp(String title, String shareContent, String shareUrl, String destinationUrl) {
        Logger.debug(TAG, "shareApp:+" + title + ",msg:" + shareContent + ",url:" + shareUrl);
        // The title is copied to the clipboard before the chooser opens.
        ClipboardUtil.copy(title);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Content and URL are joined with no separator, so "Join " and "a/b" become "Join a/b". A
        // null part appears as the text "null".
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(shareContent + shareUrl));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        // The chooser uses the title as its heading, and the user picks the target app on every
        // share.
        startActivity(Intent.createChooser(sendIntent, title));
    }

    //请求分享数据
    private void requestShareData(final boolean notLogined) {
        Logger.debug(TAG, "点击分享按钮 本地没有分享数据 先请求数据在发起分享 1");
        // The dialog shown here is cancelled by ShareHandlerCallback when the reply arrives,
        // unless the activity is finishing by then.
        messageDialog.showProgress(this);
        Logger.debug(TAG, "点击分享按钮 本地没有分享数据 先请求数据在发起分享 2");
        BackgroundExecutor.execute(new ShareDataTask(this, notLogined));
    }

    // js + java
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The bridge is registered as "mobile" before the page loads; page scripts reach share()
        // under that name.
        webView.addJavascriptInterface(new ShareJsInterface(), "mobile");
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it has expired, so a changed page
        // may keep showing its old version.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级
        webView.getSettings().setSupportMultipleWindows(true); //支持多窗口
        webView.getSettings().setDomStorageEnabled(true); //开启 DOM storage 功能
        webView.getSettings().setAppCacheEnabled(true);
        String userAgent = webView.getSettings().getUserAgentString();
        // The page sees the default user agent with " SPEEDIN" appended.
        webView.getSettings().setUserAgentString( userAgent + " SPEEDIN");
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        webView.setWebViewClient(new WebViewClientImpl(this));
    }

    private void parseShareMsg(String result) {
        // A null or empty list ends here, with nothing shared and no message. Otherwise the first
        // entry whose target is "more", ignoring case, is shared; if none matches, the first entry
        // is used. For example, targets [wechat, MORE, qq] share the second entry.
        List<ShareMsgInfo> infoList = JsonUtil.toList(result, ShareMsgInfo[].class);
        if (infoList == null || infoList.size() <= 0) {
            return;
        }
        ShareMsgInfo moreShareInfo = null;
        for (ShareMsgInfo info : infoList) {
            if ("more".equalsIgnoreCase(info.getTarget())) {
                moreShareInfo = info;
                break;
            }
        }

        if (moreShareInfo == null) {
            moreShareInfo = infoList.get(0);
        }

        shareApp(moreShareInfo.getTitle(), moreShareInfo.getContent(),
                moreShareInfo.getUrl(), "");
    }

    private void requestShareInfo(int channel) {
        messageDialog.showProgress(this);

        // The capacity of 5 fits the most entries this map can hold: userId and token only when
        // logged in, then channel, time and lang every time.
        Map<String, Object> m = new HashMap<String, Object>(5);
        boolean isLogined = UserSession.getInstance().isLoggedIn(getApplicationContext());
        if (isLogined) {
            m.put("userId", UserSession.getInstance().getUserId(this));
            m.put("token", UserSession.getInstance().getToken(this));
        }
        m.put("channel", channel);
        m.put("time", AppInfoUtil.getTime());
        m.put("lang", PrefsUtil.getLanguage(getApplicationContext()));

        BackgroundExecutor.execute(new ShareInfoTask(this, m));
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there even though the
     * tasks post from BackgroundExecutor threads.
     */
    Handler shareHandler = new Handler(new ShareHandlerCallback(this));

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** Messages of shareHandler: the share texts (obj, arg1 1 for a guest), the reward reply (obj). */
    static final int MSG_SHARE_DATA = 1, MSG_SHARE_REWARD = 2;

    /** Fetches the share texts, as a guest when nobody is logged in. */
    static final class ShareDataTask implements Runnable {
        private final InviteFriendKfjsqWebActivity activity;
        private final boolean notLogined;

        ShareDataTask(InviteFriendKfjsqWebActivity activity, boolean notLogined) {
            this.activity = activity;
            this.notLogined = notLogined;
        }

        @Override
        public void run() {
            // Runs off the UI thread, and only the application context is used for the request.
            Context context = activity.getApplicationContext();
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("guest", notLogined);
            args.put("lang", PrefsUtil.getLanguage(context));
            ServerData<ShareMsgFields> data = new ServerApi().getShareMsg(context, args);
            // arg1 carries the guest flag as 1 or 0, so the callback knows where to cache the
            // texts. The reply goes in obj, and the callback also handles a null reply.
            activity.shareHandler.sendMessage(activity.shareHandler.obtainMessage(MSG_SHARE_DATA, notLogined ? 1 : 0, 0, data));
        }
    }

    /** Reports the share to the server and asks for its reward. */
    static final class ShareInfoTask extends KfjsqShareActivity.ShareMsgRequestRunnable {
        ShareInfoTask(InviteFriendKfjsqWebActivity activity, Map<String, Object> params) {
            super(activity.getApplicationContext(), params, activity.shareHandler);
        }
    }

    /**
     * Share texts: kept ("share_msg_string" when logged in, shareMsg for a guest) and shared at
     * once. Reward: the server's text, and the user's VIP state is refreshed when days were added.
     */
    static final class ShareHandlerCallback implements Handler.Callback {
        private final InviteFriendKfjsqWebActivity activity;

        ShareHandlerCallback(InviteFriendKfjsqWebActivity activity) {
            this.activity = activity;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            InviteFriendKfjsqWebActivity a = activity;
            // Once the activity is finishing, the message is dropped and the dialog is left as it
            // is. Returning true marks every message as handled.
            if (a.isFinishing()) {
                return true;
            }
            a.messageDialog.cancelProgress();
            if (msg.what == MSG_SHARE_DATA) {
                ServerData<ShareMsgFields> data = (ServerData<ShareMsgFields>) msg.obj;
                // Success needs status 1 and a non-empty info list. A null reply gives the
                // bad-server toast. Any other reply, including status 1 with no info, goes to
                // showServerStatusError.
                if (data != null && data.getStatus() == 1 && data.getFields() != null
                        && data.getFields().getInfo() != null && data.getFields().getInfo().size() > 0) {
                    String json = JsonUtil.toJson2(data.getFields().getInfo());
                    // Guest texts stay in memory only. Logged-in texts go to preferences together
                    // with the save time, so the next share2 skips the fetch.
                    if (msg.arg1 == 1) {
                        a.shareMsg = json;
                    } else {
                        PrefsUtil.putString(a.getApplicationContext(), "share_msg_string", json);
                        PrefsUtil.putLong(a.getApplicationContext(), "share_msg_success_time", System.currentTimeMillis());
                    }
                    // The share starts at once with the freshly serialized texts, so the tap that
                    // caused the fetch still leads to a share.
                    a.parseShareMsg(json);
                } else if (data == null) {
                    ToastUtil.showBriefToastText(a, a.getString(R.string.common_bad_server));
                } else {
                    a.showServerStatusError(data.getStatus());
                }
            } else if (msg.what == MSG_SHARE_REWARD) {
                KfjsqShareActivity.showShareReward(a, (ServerData<JsonObject>) msg.obj);
            }
            return true;
        }
    }

    /** The page's load progress on the bar, hidden when done. */
    static final class WebChromeClientImpl extends KfjsqShareActivity.ShareWebChromeClient {
        WebChromeClientImpl(InviteFriendKfjsqWebActivity activity) {
            super(activity.progressBar);
        }
    }

    /** Links stay in the page, except the app's own speedin:// links, which the router opens. */
    static final class WebViewClientImpl extends KfjsqShareActivity.ShareWebViewClient {
        WebViewClientImpl(InviteFriendKfjsqWebActivity activity) {
            super(activity, activity.progressBar);
        }
    }
}
