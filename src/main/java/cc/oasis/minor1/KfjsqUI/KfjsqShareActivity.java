/*
 * Shows the latest-activity page in a WebView and lets the user share it through the Umeng share
 * SDK. On start it reads the share entries cached as a JSON list under "activity_share_msg". If
 * entries are cached, it loads the URL of the entry targeted "email". If not,
 * FetchShareDataRunnable fetches the entries off the main thread and posts MSG_SHARE_DATA, and
 * ShareHandlerCallback caches them and loads that URL or shows the empty layout. The share button
 * opens a dialog of the cached entries, and the dialog calls onConfirmShare, which copies the link
 * or starts a ShareAction. A finished share reaches ShareResultListener, whose fetchShareMsg
 * reports the channel and posts MSG_SHARE_REWARD, handled by showShareReward.
 */
package cc.oasis.minor1.KfjsqUI;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.ShareMsgInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.ShareMsgFields;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.AppInfoUtil;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqShareDialogFragment;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最新活动分享
 * 邮箱渠道的URL 不做处理 直接加载到webView控件上
 */
public class KfjsqShareActivity extends KfjsqBaseActivity implements View.OnClickListener, KfjsqShareDialogFragment.ConfirmShareCallBack {
    private static final String TAG = "KfjsqShareActivity";
    private LinearLayout backButton;
    private TextView titleText;
    private ImageView shareButton;
    private WebView webView;
    /**
     * Page-load bar, read directly by ShareWebChromeClient and ShareWebViewClient through their
     * activity constructors.
     */
    ProgressBar progressBar;
    /**
     * Shown by loadUrl in place of the WebView and share button whenever there is no page URL.
     */
    View emptyLayout;
    /**
     * Progress shown before each background request and cancelled in
     * ShareHandlerCallback.handleMessage when the reply arrives, for both message kinds.
     */
    AppMessageKfjsq appMessage;
    /**
     * Retry control inside the empty layout; disabled during a fetch and re-enabled when
     * MSG_SHARE_DATA is handled.
     */
    LinearLayout retryButton;
    ProgressBar loadProgressBar;
    TextView noDataText;

    /**
     * Built during activity construction on the main thread, so Handler(Callback) binds to the
     * main looper and replies posted by the background runnables are handled on the UI thread.
     */
    Handler handler = new Handler(new ShareHandlerCallback(this));

    /**
     * One listener instance is passed to every ShareAction, so the outcomes of all platforms go
     * through ShareResultListener.
     */
    private UMShareListener shareListener = new ShareResultListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must run first because the other steps use its views, and
        // initWebView must precede initData so the settings apply before the first loadUrl.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        PrefsUtil.initPrefs();
        initView();
        setClickListeners();
        initWebView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在Activity 结束时 清除分享资源
        UMShareAPI.get(KfjsqShareActivity.this).release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so it can complete shares that went through
        // another activity and then call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        titleText = findViewById(R.id.actionbar_title);
        backButton = findViewById(R.id.actionbar_back_btn);
        progressBar = findViewById(R.id.activity_share_activity_pb);
        webView = findViewById(R.id.activity_share_activity_wb);
        shareButton = findViewById(R.id.action_bar_every_share_btn);
        emptyLayout = findViewById(R.id.activity_share_layout_empty);
        retryButton = findViewById(R.id.id_btn_bad_net_retry);
        loadProgressBar = findViewById(R.id.load_progress_bar);
        noDataText = findViewById(R.id.no_lines_datas_txt);
        appMessage = new AppMessageKfjsq();
    }

    private void initData() {
        titleText.setText(getString(R.string.latest_activities));
        // The empty default makes a missing key and an empty stored value take the same path, a
        // server fetch.
        String shareMsg = PrefsUtil.getString(this, "activity_share_msg", "");
        if (!TextUtils.isEmpty(shareMsg)) {
            // 本地有数据 直接加载邮箱渠道的URL
            String emailUrl = getEmailUrl();
            // If entries are cached but none targets email with a URL, getEmailUrl returns null
            // and loadUrl shows the empty layout without fetching.
            loadUrl(emailUrl);
        } else {
            // 本地没有数据 先发起数据请求
            fetchShareData();
        }
    }

    /**
     * Re-reads and parses the cached list on each call, so it reflects whatever the handler stored
     * last. The first entry whose target equals "email" ignoring case and has a non-null URL wins.
     * For example, [{target "WeChat"}, {target "EMAIL", url "u"}] returns "u". Returns null when
     * nothing is cached, the parse yields null or an empty list, or no entry matches.
     */
    final String getEmailUrl() {
        String shareMsg = PrefsUtil.getString(this, "activity_share_msg", "");
        if (!TextUtils.isEmpty(shareMsg)) {
            List<ShareMsgInfo> shareMsgInfos = JsonUtil.parseList(shareMsg, ShareMsgInfo[].class);
            if (shareMsgInfos != null && shareMsgInfos.size() > 0) {
                for (ShareMsgInfo info : shareMsgInfos) {
                    if (info != null && "email".equalsIgnoreCase(info.getTarget()) && info.getUrl() != null) {
                        return info.getUrl();
                    }
                }
            }
        }
        return null;
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View view) {
        // Dispatch is by view id. The back, share and retry controls are the only ones given this
        // listener.
        switch (view.getId()) {
            case R.id.action_bar_every_share_btn:
                // 点击分享按钮 展示分享对话框
                showShareDialog();
                break;
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_btn_bad_net_retry:
                // 点击重试按钮
                noDataText.setText(getString(R.string.invpn_loading));
                loadProgressBar.setVisibility(View.VISIBLE);
                retryButton.setClickable(false);
                fetchShareData();
                break;
            default:
                break;
        }
        // The click is tracked for every id, including the default branch.
        TutorDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * @descrption 在子线程请求分享数据
     */
    private void fetchShareData() {
        Logger.d(TAG, "点击分享按钮 本地没有分享数据 先请求数据在发起分享");
        // The progress shown here is cancelled by handleMessage when MSG_SHARE_DATA arrives.
        appMessage.showProgress(KfjsqShareActivity.this);
        BackgroundExecutor.execute(new FetchShareDataRunnable(this));
    }

    @Override
    public void onConfirmShare(ShareMsgInfo shareMsgInfo) {
        // A null entry or a null target does nothing.
        if (shareMsgInfo != null) {
            String target = shareMsgInfo.getTarget();
            if (target != null) {
                // The target is first mapped to the spelling of getMediaName, or "Link", whatever
                // its case, as showShareDialog matches it ignoring case.
                for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
                    if (getMediaName(media).equalsIgnoreCase(target)) {
                        target = getMediaName(media);
                    }
                }
                // Any case of "link", such as "LINK", becomes "Link" so the switch below can match
                // it exactly; for example "wechat" has already become "WeChat" above.
                if ("link".equalsIgnoreCase(target)) {
                    target = "Link";
                }
                // Link copies the URL. Twitter, GooglePlus and Email send text plus a large image.
                // Every other name is shared as a web card.
                switch (target) {
                    // 先处理CopyLink
                    case "Link":
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip has no label and holds only the entry's URL.
                        ClipData clipData = ClipData.newPlainText(null, shareMsgInfo.getUrl());
                        clipboardManager.setPrimaryClip(clipData);
                        ToastUtil.showBriefToastText(this, getString(R.string.invite_friend_share_link));
                        break;
                    case "Twitter":
                    case "GooglePlus":
                    case "Email":
                        // 转换分享平台
                        SHARE_MEDIA share_media = getShareMedia(target);
                        Logger.e(TAG, "分享渠道 === " + target + " share_media === " + share_media
                                + "\n分享大图 === " + shareMsgInfo.getBigImgUrl()
                                + "\n分享缩略图 === " + shareMsgInfo.getImgUrl()
                                + "\n分享内容 === " + shareMsgInfo.getContent());
                        UMImage bigImage = new UMImage(this, shareMsgInfo.getBigImgUrl());
                        UMImage thumb = new UMImage(this, shareMsgInfo.getImgUrl());
                        bigImage.setThumb(thumb);
                        ShareAction shareAction = new ShareAction(this);
                        // The text is the content, a newline, then the URL. For content "Join" and
                        // url "u" it is "Join\nu", sent with the big image carrying the small
                        // image as its thumbnail.
                        shareAction.withText(shareMsgInfo.getContent() + "\n" + shareMsgInfo.getUrl())
                                .withMedia(bigImage).setPlatform(share_media).setCallback(shareListener).share();
                        break;
                    default:
                        share_media = getShareMedia(target);
                        Logger.e(TAG, "分享渠道 === " + target + " share_media === " + share_media
                                + "\n分享跳转链接 === " + shareMsgInfo.getUrl()
                                + "\n分享标题 === " + shareMsgInfo.getTitle()
                                + "\n分享大图 === " + shareMsgInfo.getBigImgUrl()
                                + "\n分享缩略图 === " + shareMsgInfo.getImgUrl()
                                + "\n分享内容 === " + shareMsgInfo.getContent());
                        // Builds a web card from the entry's URL, title, thumbnail and content,
                        // and sends the content again as plain text.
                        UMWeb web = new UMWeb(shareMsgInfo.getUrl());
                        web.setTitle(shareMsgInfo.getTitle());
                        thumb = new UMImage(this, shareMsgInfo.getImgUrl());
                        web.setThumb(thumb);
                        web.setDescription(shareMsgInfo.getContent());
                        new ShareAction(KfjsqShareActivity.this).withText(shareMsgInfo.getContent()).withMedia(web).setPlatform(share_media)
                                .setCallback(shareListener).share();
                        break;
                }
            }
        }
    }

    /**
     * @descrption 按照应用支持的平台顺序匹配本地分享数据 匹配到数据就弹出分享对话框
     */
    private void showShareDialog() {
        // 先取出分享字符串
        String shareMsg = PrefsUtil.getString(this, "activity_share_msg", null);
        // The null default is covered by isEmpty, so with no cache the share button does nothing.
        if (!TextUtils.isEmpty(shareMsg)) {
            List<ShareMsgInfo> list = JsonUtil.parseList(shareMsg, ShareMsgInfo[].class);
            // 服务器的平台数据与应用平台数据做比对 顺序按照下面的顺序排列
            SHARE_MEDIA[] share_medias = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                    SHARE_MEDIA.SINA, SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.TWITTER, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.EMAIL};
            // 如果list 不为空 要做比对
            if (list != null && list.size() > 0) {
                // Built platform by platform in the fixed order, adding every entry whose target
                // equals that platform's name ignoring case. Server order [Email, link, WeChat]
                // thus becomes [WeChat, Email, link]. Duplicates for one platform are all kept,
                // and targets outside the nine names are dropped.
                ArrayList<ShareMsgInfo> shareMsgInfoList = new ArrayList<>();
                for (SHARE_MEDIA share_media : share_medias) {
                    for (ShareMsgInfo shareMsgInfo : list) {
                        if (shareMsgInfo.getTarget() != null && TextUtils.equals(getMediaName(share_media).toLowerCase(), shareMsgInfo.getTarget().toLowerCase())) {
                            shareMsgInfoList.add(shareMsgInfo);
                        }
                    }
                }

                // 前面已经匹配应用的分享平台渠道 缺少复制链接的渠道 所以在这里添加一下 放到最后 一块展示出来
                for (ShareMsgInfo shareMsgInfo : list) {
                    // Entries targeted "link" are appended after all platform entries, so
                    // copy-link always comes last.
                    if (shareMsgInfo.getTarget() != null && TextUtils.equals(shareMsgInfo.getTarget().toLowerCase(), "link")) {
                        shareMsgInfoList.add(shareMsgInfo);
                    }
                }

                // 如果匹配到数据 就去展示
                if (shareMsgInfoList.size() > 0) {
                    for (ShareMsgInfo shareMsgInfo : shareMsgInfoList) {
                        Logger.e(TAG, "匹配后的数据 === " + shareMsgInfo.toString());
                    }
                    // The dialog opens only when at least one entry matched; the list passed in
                    // fixes the order the user sees.
                    KfjsqShareDialogFragment dialogFragment = KfjsqShareDialogFragment.newInstance(shareMsgInfoList);
                    dialogFragment.show(getSupportFragmentManager(), "share");
                }
            }
        }
    }

    /**
     * Canonical spelling of each platform. It is used for matching in showShareDialog and for
     * normalising in onConfirmShare, and getShareMedia is its inverse. Any SHARE_MEDIA value other
     * than these nine gives "".
     */
    private String getMediaName(SHARE_MEDIA share_media) {
        String mediaName = "";
        if (share_media == SHARE_MEDIA.WEIXIN) {
            mediaName = "WeChat";
        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            mediaName = "moments";
        } else if (share_media == SHARE_MEDIA.QQ) {
            mediaName = "QQ";
        } else if (share_media == SHARE_MEDIA.QZONE) {
            mediaName = "Qzone";
        } else if (share_media == SHARE_MEDIA.SINA) {
            mediaName = "Sina";
        } else if (share_media == SHARE_MEDIA.FACEBOOK) {
            mediaName = "Facebook";
        } else if (share_media == SHARE_MEDIA.TWITTER) {
            mediaName = "Twitter";
        } else if (share_media == SHARE_MEDIA.GOOGLEPLUS) {
            mediaName = "GooglePlus";
        } else if (share_media == SHARE_MEDIA.EMAIL) {
            mediaName = "Email";
        }
        return mediaName;
    }

    /**
     * The activity itself handles all three clicks in onClick.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    /**
     * @descrption webView 相关属性设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // 允许webView执行JS脚本
        webView.getSettings().setJavaScriptEnabled(true);
        // With a cookie, the cache follows normal HTTP rules. Without one, cached pages are used
        // even if stale and the network only when nothing is cached.
        String cookie = AppInfoUtil.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // 渲染优先级设置为高优先级
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置支持多窗口
        webView.getSettings().setSupportMultipleWindows(true);
        // 设置支持DomStorage
        webView.getSettings().setDomStorageEnabled(true);
        // 设置支持应用缓存
        webView.getSettings().setAppCacheEnabled(true);
        // 添加用户标识
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " SPEEDIN");
    }

    /**
     * Toggles two view groups together: with a URL, the share button, bar and WebView are visible
     * and the empty layout hidden; with null or "", the reverse. The share button is therefore
     * only visible while a page is shown.
     */
    private void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Logger.d(TAG, "KfjsqWebViewActivity 加载的URL === " + url);
            shareButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            webView.loadUrl(url);
            // Both clients are set again on every successful call, replacing the ones from an
            // earlier load.
            webView.setWebChromeClient(new ShareWebChromeClient(this));
            webView.setWebViewClient(new ShareWebViewClient(this));
        } else {
            shareButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @descrption 匹配分享平台
     */
    private SHARE_MEDIA getShareMedia(String target) {
        // Exact, case-sensitive match of getMediaName's spellings. Any other value, including
        // "Link", a differently cased name or null, returns null.
        Logger.d(TAG, "getShareMedia === " + target);
        SHARE_MEDIA share_media = null;
        if (target != null) {
            switch (target) {
                case "WeChat":
                    share_media = SHARE_MEDIA.WEIXIN;
                    break;
                case "moments":
                    share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case "QQ":
                    share_media = SHARE_MEDIA.QQ;
                    break;
                case "Qzone":
                    share_media = SHARE_MEDIA.QZONE;
                    break;
                case "Sina":
                    share_media = SHARE_MEDIA.SINA;
                    break;
                case "Facebook":
                    share_media = SHARE_MEDIA.FACEBOOK;
                    break;
                case "Twitter":
                    share_media = SHARE_MEDIA.TWITTER;
                    break;
                case "GooglePlus":
                    share_media = SHARE_MEDIA.GOOGLEPLUS;
                    break;
                case "Email":
                    share_media = SHARE_MEDIA.EMAIL;
                    break;
                default:
                    break;
            }
        }
        return share_media;
    }

    /**
     * Reports a finished share so the server can grant its reward; called from
     * ShareResultListener.onResult with channelOf(platform).
     */
    final void fetchShareMsg(int share_channel_id) {
        appMessage.showProgress(KfjsqShareActivity.this);
        // 组装请求参数 然后在子线程处理
        Map<String, Object> map = new HashMap<>();
        map.put("userId", UserSession.getInstance().getUserId(this));
        map.put("channel", share_channel_id);
        map.put("token", UserSession.getInstance().getToken(this));
        // The parameters are gathered on the UI thread, and only the network call runs in the
        // background.
        map.put("time", AppInfoUtil.getTime());
        map.put("lang", PrefsUtil.getLanguage(getApplicationContext()));
        BackgroundExecutor.execute(new ShareMsgRequestRunnable(this, map));
    }

    /** Messages of handler: the share texts (obj ServerData of ShareMsgFields), the reward reply (obj ServerData of JsonObject). */
    static final int MSG_SHARE_DATA = 1, MSG_SHARE_REWARD = 2;

    /** The channel number that a finished share is reported with: the platform's place in the dialog's order. */
    public static int channelOf(SHARE_MEDIA platform) {
        // Uses the same order as showShareDialog, numbered from 1. For example, WEIXIN gives 1,
        // QZONE gives 4 and EMAIL gives 9, while any platform not listed, or null, gives 0.
        SHARE_MEDIA[] order = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.TWITTER, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.EMAIL};
        for (int i = 0; i < order.length; i++) {
            if (order[i] == platform) {
                return i + 1;
            }
        }
        return 0;
    }

    /** Fetches the share texts in the app's language and hands them to the handler as MSG_SHARE_DATA. */
    static class FetchShareDataRunnable implements Runnable {
        private final Context context;
        private final Handler handler;

        FetchShareDataRunnable(KfjsqShareActivity activity) {
            // Binds the application context and the activity's handler, so the reply is handled by
            // ShareHandlerCallback.
            this(activity.getApplicationContext(), activity.handler);
        }

        FetchShareDataRunnable(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            Map<String, Object> args = new HashMap<>();
            // The guest flag is true exactly when no user is logged in.
            args.put("guest", !UserSession.getInstance().isLoggedIn(context));
            args.put("lang", PrefsUtil.getLanguage(context));
            // Blocking server call on the background thread. Its result, which may be null, is
            // posted unchanged, and handleMessage treats null as a bad-server reply.
            ServerData<ShareMsgFields> data = new ServerApi().getShareMsg(context, args);
            handler.sendMessage(handler.obtainMessage(MSG_SHARE_DATA, data));
        }
    }

    /** Reports a finished share and hands the reward reply to the handler as MSG_SHARE_REWARD. */
    public static class ShareMsgRequestRunnable implements Runnable {
        private final Context context;
        private final Map<String, Object> params;
        private final Handler handler;

        ShareMsgRequestRunnable(KfjsqShareActivity activity, Map<String, Object> params) {
            // Takes the application context and the activity's handler. Through the public
            // constructor, any handler that posts MSG_SHARE_REWARD to showShareReward can be used
            // instead.
            this(activity.getApplicationContext(), params, activity.handler);
        }

        public ShareMsgRequestRunnable(Context context, Map<String, Object> params, Handler handler) {
            this.context = context;
            this.params = params;
            this.handler = handler;
        }

        @Override
        public void run() {
            // The reply is posted as-is, null included, for the handler to interpret.
            ServerData<JsonObject> data = new ServerApi().share(context, params);
            handler.sendMessage(handler.obtainMessage(MSG_SHARE_REWARD, data));
        }
    }

    /**
     * The reward reply of a share: the server's text, and the user's VIP state is refreshed when
     * days were added; no reply or a refusal is shown as an error.
     */
    public static void showShareReward(KfjsqBaseActivity a, ServerData<JsonObject> data) {
        // Takes any KfjsqBaseActivity, so it can be shared by other screens. A null reply shows
        // the bad-server toast.
        if (data == null) {
            ToastUtil.showBriefToastText(a, a.getString(R.string.common_bad_server));
        } else if (data.getStatus() == 1) {
            ToastUtil.showBriefToastText(a, data.getMsg());
            JsonObject fields = data.getFields();
            // Only a positive "award" triggers a refresh: fields {"award":3} refresh the identity,
            // while {"award":0} or no "award" key only show the toast.
            if (fields != null && fields.has("award") && fields.get("award").getAsInt() > 0) {
                new ServerApi().refreshUserIdentity(0, a.getApplicationContext(), null);
            }
        } else {
            // Any status other than 1 is passed on to the base activity's status error display.
            a.showServerStatusError(data.getStatus());
        }
    }

    /**
     * Share texts: kept under "activity_share_msg" and the email entry's page shown, else the
     * empty layout. Reward: the server's text, and the user's VIP state is refreshed when days
     * were added.
     */
    static final class ShareHandlerCallback implements Handler.Callback {
        private final KfjsqShareActivity activity;

        ShareHandlerCallback(KfjsqShareActivity activity) {
            this.activity = activity;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            KfjsqShareActivity a = activity;
            // Messages arriving after finish are consumed without touching the views; returning
            // true marks them handled.
            if (a.isFinishing()) {
                return true;
            }
            a.appMessage.cancelProgress();
            if (msg.what == MSG_SHARE_DATA) {
                // Restores the retry control whatever the outcome, ending the loading state set in
                // onClick.
                a.retryButton.setClickable(true);
                a.loadProgressBar.setVisibility(View.GONE);
                ServerData<ShareMsgFields> data = (ServerData<ShareMsgFields>) msg.obj;
                // Success requires status 1 and a non-empty info list. Anything else, including
                // status 1 with no entries, goes to the empty layout.
                if (data != null && data.getStatus() == 1 && data.getFields() != null
                        && data.getFields().getInfo() != null && data.getFields().getInfo().size() > 0) {
                    // The info list is cached as JSON, so showShareDialog and getEmailUrl read
                    // these entries from now on.
                    PrefsUtil.putString(a.getApplicationContext(), "activity_share_msg", JsonUtil.toJson2(data.getFields().getInfo()));
                    a.loadUrl(a.getEmailUrl());
                } else {
                    // A null reply shows the bad-server text, and a failed or empty one shows the
                    // no-data text; the status error is shown only for a non-null reply.
                    a.noDataText.setText(a.getString(data == null ? R.string.common_bad_server : R.string.share_no_data));
                    a.loadUrl(null);
                    if (data != null) {
                        a.showServerStatusError(data.getStatus());
                    }
                }
            } else if (msg.what == MSG_SHARE_REWARD) {
                showShareReward(a, (ServerData<JsonObject>) msg.obj);
            }
            return true;
        }
    }

    /** The outcome of a share: a finished one is reported for its reward. */
    static final class ShareResultListener implements UMShareListener {
        /**
         * The activity is used for toasts, strings and for reporting via fetchShareMsg.
         */
        private final KfjsqShareActivity activity;

        ShareResultListener(KfjsqShareActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showBriefToastText(activity, activity.getString(R.string.share_done));
            // Only a completed share is reported; an error or a cancel only shows a toast.
            activity.fetchShareMsg(channelOf(platform));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The platform and the throwable are logged before the failure toast.
            Logger.e(TAG, "share to " + platform + " failed: " + t);
            ToastUtil.showBriefToastText(activity, activity.getString(R.string.invite_friend_share_faile));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showBriefToastText(activity, activity.getString(R.string.share_cancelled));
        }
    }

    /** The page's load progress on the bar, hidden when done. */
    public static class ShareWebChromeClient extends WebChromeClient {
        /**
         * The same bar that ShareWebViewClient hides when the page finishes.
         */
        private final ProgressBar progressBar;

        ShareWebChromeClient(KfjsqShareActivity activity) {
            this(activity.progressBar);
        }

        public ShareWebChromeClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // Progress 40 sets the bar to 40 and keeps it visible, and 100 hides it.
            progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    /** Links stay in the page, except the app's own speedin:// links, which the router opens. */
    public static class ShareWebViewClient extends WebViewClient {
        private final Context activity;
        private final ProgressBar progressBar;

        ShareWebViewClient(KfjsqShareActivity activity) {
            this(activity, activity.progressBar);
        }

        public ShareWebViewClient(Context activity, ProgressBar progressBar) {
            this.activity = activity;
            this.progressBar = progressBar;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The prefix check is case-sensitive. Returning true stops the WebView from loading
            // the scheme, while false lets the WebView load every other URL inside the page
            // itself.
            if (url != null && url.startsWith("speedin://")) {
                SpeedinRouter.openScheme(activity, url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar once the page finishes, in addition to the progress callback.
            progressBar.setVisibility(View.GONE);
        }
    }
}
