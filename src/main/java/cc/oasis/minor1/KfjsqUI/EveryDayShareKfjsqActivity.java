/*
 * Shows a daily share page in a WebView and lets the user share its entries to social platforms
 * through the Umeng share SDK, then reports a finished share for a reward. The share entries are a
 * JSON array cached in preferences under "every_share_msg". onCreate loads the page from that
 * cache or, when it is empty, fetches the entries on a BackgroundExecutor task whose reply reaches
 * handler, is stored, and then drives the page load. The share button builds a dialog from the
 * cached entries, and the dialog calls back onConfirmShare, which copies a link or posts to the
 * chosen platform. A successful post calls submitShareChannel, whose reply is also handled by
 * ShareHandlerCallback.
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.ShareMsgInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.ShareMsgFields;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.AppInfoUtil;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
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

public class EveryDayShareKfjsqActivity extends KfjsqBaseActivity implements View.OnClickListener, KfjsqShareDialogFragment.ConfirmShareCallBack {
    /**
     * Also used by the static ShareResultListener, which logs under the same tag.
     */
    private static final String TAG = "EveryDayShareKfjsqActivity";
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 返回按钮
     */
    private LinearLayout backButton;
    /**
     * 分享按钮
     */
    private ImageView shareButton;
    /**
     * 加载WEBVIEW进度
     */
    ProgressBar shareProgressBar;
    /**
     * 分享页面WebView
     */
    private WebView webView;
    /**
     * 没有数据时候的布局
     */
    View emptyLayout;
    /**
     * 重试按钮
     */
    LinearLayout retryButton;
    /**
     * 加载分享数据的进度条
     */
    ProgressBar loadProgressBar;
    /**
     * 数据为空时显示的提示信息
     */
    TextView emptyTextView;
    /**
     * 自定义对话框工具类
     */
    AppMessageKfjsq appMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: prefs are initialised before initData reads the cache, and initView
        // must run first because every later step dereferences the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_every_day_share);
        PrefsUtil.initPrefs();
        initView();
        setOnClickListener();
        setWebView();
        // Runs last because it may load the page or start a request that shows a progress dialog,
        // both of which need the views and settings ready.
        initData();
    }

    /**
     * Chooses cache over network. If the cache is non-empty but getShareUrl finds no usable URL,
     * loadWebUrl(null) shows the empty layout and no request is made.
     */
    private void initData() {
        titleView.setText("每日分享");
        //如果有本地数据就加载数据
        if (!TextUtils.isEmpty(PrefsUtil.getString(EveryDayShareKfjsqActivity.this, "every_share_msg", ""))) {
            String shareUrl = getShareUrl();
            loadWebUrl(shareUrl);
        } else {
            //去请求数据
            requestShareData();
        }
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.actionbar_back_btn) {
            finish();
        } else if (i == R.id.action_bar_every_share_btn) {
            showShareDialog();
        } else if (i == R.id.id_btn_bad_net_retry) {
            // The empty layout switches to a loading text and spinner while the request runs; the
            // handler hides the spinner and sets the final text.
            emptyTextView.setText(getString(R.string.invpn_loading));
            loadProgressBar.setVisibility(View.VISIBLE);
            // Retry stays unclickable until ShareHandlerCallback receives MSG_SHARE_DATA and
            // re-enables it, so repeated taps do not start parallel requests.
            retryButton.setClickable(false);
            //请求数据
            requestShareData();
        }
        // Tracking runs after the action for every click, including ids that match none of the
        // branches.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Created with no Looper argument while the activity is being constructed, so it binds to the
     * main thread's looper and ShareHandlerCallback runs on the UI thread, where it changes views.
     */
    Handler handler = new Handler(new ShareHandlerCallback(this));

    private void initView() {

        titleView = (TextView) findViewById(R.id.actionbar_title);
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        shareProgressBar = (ProgressBar) findViewById(R.id.every_share_activity_pb);
        webView = (WebView) findViewById(R.id.every_share_activity_wb);
        shareButton = (ImageView) findViewById(R.id.action_bar_every_share_btn);
        emptyLayout = findViewById(R.id.every_share_layout_empty);
        retryButton = (LinearLayout) findViewById(R.id.id_btn_bad_net_retry);
        loadProgressBar = (ProgressBar) findViewById(R.id.load_progress_bar);
        emptyTextView = (TextView) findViewById(R.id.no_lines_datas_txt);
        appMessage = new AppMessageKfjsq();
    }

    private void setOnClickListener() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A non-empty channel gives LOAD_DEFAULT, which follows normal HTTP caching; an empty
        // channel gives LOAD_CACHE_ELSE_NETWORK, which serves a cached copy even when it is stale.
        if (!TextUtils.isEmpty(AppInfoUtil.getChannel())) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 有渠道时使用默认缓存机制
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
        }
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级
        webSettings.setSupportMultipleWindows(true); // 设置WebView可支持多窗口
        webSettings.setDomStorageEnabled(true); // 开启DOM storage API 功能
        webSettings.setAppCacheEnabled(true); // 开启application Cache功能
        // The marker is appended to the existing user agent instead of replacing it, so the
        // default browser identification is kept.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " SPEEDIN");
    }

    private void requestShareData() {
        // Called from initData when the cache is empty and from the retry button; the progress
        // dialog it shows is cancelled in ShareHandlerCallback.handleMessage.
        Logger.d(TAG, "点击分享按钮 本地没有分享数据 先请求数据在发起分享");
        // Progress is shown before the request is handed to BackgroundExecutor, so network work is kept
        // off the UI thread.
        appMessage.showProgress(this);
        BackgroundExecutor.execute(new ShareDataRequestTask(this));
    }


    /**
     * Prefers an Email entry: the loop does not break, so the last Email entry with a URL wins,
     * and otherwise only the first entry is tried. Example: [WeChat u1, Email u2, email u3] gives
     * u3, and [WeChat u1, QQ u2] gives u1. It returns null for an empty cache, an empty or null
     * parsed list, or a first entry without a URL. It is package-private so that
     * ShareHandlerCallback can call it.
     */
    final String getShareUrl() {
        String shareMsg = PrefsUtil.getString(EveryDayShareKfjsqActivity.this, "every_share_msg", "");
        if (!TextUtils.isEmpty(shareMsg)) {
            List<ShareMsgInfo> shareMsgInfos = JsonUtil.parseArray(shareMsg, ShareMsgInfo[].class);
            if (shareMsgInfos != null && shareMsgInfos.size() > 0) {
                String url = null;
                //先找出email的Url
                for (int i = 0; i < shareMsgInfos.size(); i++) {
                    ShareMsgInfo shareMsgInfo = shareMsgInfos.get(i);
                    if (shareMsgInfo != null && shareMsgInfo.getTarget() != null && shareMsgInfo.getTarget().equalsIgnoreCase("Email") && shareMsgInfo.getUrl() != null) {
                        url = shareMsgInfo.getUrl();
                    }
                }
                if (url != null) {
                    return url;
                }
                //再加载服务器返回之后的第一个URL
                ShareMsgInfo shareMsgInfo = shareMsgInfos.get(0);
                if (shareMsgInfo != null && shareMsgInfo.getUrl() != null)
                    return shareMsgInfo.getUrl();
            }
        }
        return null;
    }

    @Override
    public void onConfirmShare(ShareMsgInfo shareMsgInfo) {
        // A null entry or a null target makes the dialog choice do nothing.
        if (shareMsgInfo == null) {
            return;
        }
        String target = shareMsgInfo.getTarget();
        if (target == null) {
            return;
        }
        // The target is mapped to the spelling of getPlatformName, or "Link", whatever its case,
        // as showShareDialog matches it ignoring case.
        for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
            if (getPlatformName(media).equalsIgnoreCase(target)) {
                target = getPlatformName(media);
            }
        }
        // "LINK" or "link" becomes "Link", so the case-sensitive string switch below can match it.
        if ("link".equalsIgnoreCase(target)) {
            target = "Link";
        }

        // Only these four targets get special handling. Every other target falls to the
        // web-card branch.
        int i = -1;
        // The switch compares exact strings, which is why the normalisation above must come first.
        // A target such as "WeChat" matches no case and leaves i at -1.
        switch (target) {
            case "Link":
                i = 0;
                break;
            case "Twitter":
                i = 1;
                break;
            case "GooglePlus":
                i = 2;
                break;
            case "Email":
                i = 3;
                break;
        }
        switch (i) {
            case 0:
                // 复制链接到剪贴板
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the clipboard is used, with a null label. No ShareAction runs, so
                // shareListener never fires and copying a link reports no share for a reward.
                cmb.setPrimaryClip(ClipData.newPlainText(null, shareMsgInfo.getUrl()));
                ToastUtil.showBriefToastText(EveryDayShareKfjsqActivity.this, getString(R.string.invite_friend_share_link));
                break;

            case 1:
            case 2:
            case 3:
                // Twitter/GooglePlus/Email，分享[文字+大图]
                SHARE_MEDIA toTwitterMedia = toShareMedia(target);
                Logger.e(TAG, "分享渠道 === " + target + " share_media === " + toTwitterMedia + "\n" + "分享大图 === " + shareMsgInfo.getBigImgUrl() + "\n" + "分享缩略图 === " + shareMsgInfo.getImgUrl() + "\n" + "分享内容 === " + shareMsgInfo.getContent());
                UMImage image = new UMImage(this, shareMsgInfo.getBigImgUrl());//大图
                UMImage thumb = new UMImage(this, shareMsgInfo.getImgUrl());//缩略图
                image.setThumb(thumb);
                // These platforms get an image rather than a web card, so the URL travels inside
                // the text, after a newline.
                new ShareAction(this)
                        .withText(shareMsgInfo.getContent() + "\n" + shareMsgInfo.getUrl())//内容 + 链接
                        .withMedia(image)
                        .setPlatform(toTwitterMedia)
                        .setCallback(shareListener)
                        .share();
                break;

            default:

                // For example, "WeChat" gives WEIXIN and "moments" gives WEIXIN_CIRCLE. The post
                // is a web card with the title, the thumbnail and the content as its description,
                // plus the content as text.
                SHARE_MEDIA share_media = toShareMedia(target);
                Logger.e(TAG, "分享渠道 === " + target + " share_media === " + share_media + "\n" + "分享跳转链接 === " + shareMsgInfo.getUrl() + "\n" + "分享标题 === " + shareMsgInfo.getTitle() + "\n" + "分享大图 === " + shareMsgInfo.getBigImgUrl() + "\n" + "分享缩略图 === " + shareMsgInfo.getImgUrl() + "\n" + "分享内容 === " + shareMsgInfo.getContent());
                //WEB
                UMWeb web = new UMWeb(shareMsgInfo.getUrl());
                web.setTitle(shareMsgInfo.getTitle());//标题
                UMImage ima = new UMImage(this, shareMsgInfo.getImgUrl());
                web.setThumb(ima);  //缩略图
                web.setDescription(shareMsgInfo.getContent());//描述
                new ShareAction(this)
                        .withText(shareMsgInfo.getContent())
                        .withMedia(web)
                        .setPlatform(share_media)
                        .setCallback(shareListener)
                        .share();
                break;
        }
    }

    private void showShareDialog() {
        // The default here is null, where the other cache reads use "". TextUtils.isEmpty treats
        // both the same.
        String shareMsg = PrefsUtil.getString(EveryDayShareKfjsqActivity.this, "every_share_msg", null);
        if (!TextUtils.isEmpty(shareMsg)) {
            List<ShareMsgInfo> shareMsgInfos = JsonUtil.parseArray(shareMsg, ShareMsgInfo[].class);
            // The dialog order follows this array, not the order in the server list.
            SHARE_MEDIA[] thirdDatas = {SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.QQ,
                    SHARE_MEDIA.QZONE,
                    SHARE_MEDIA.SINA,
                    SHARE_MEDIA.FACEBOOK,
                    SHARE_MEDIA.TWITTER,
                    SHARE_MEDIA.GOOGLEPLUS,
                    SHARE_MEDIA.EMAIL,
            };
            if (shareMsgInfos != null && shareMsgInfos.size() > 0) {
                ArrayList<ShareMsgInfo> shareItemDatas = new ArrayList<>();
                for (SHARE_MEDIA share_media : thirdDatas) {
                    // An entry is added once for each listed platform whose name matches its
                    // target, ignoring case. Entries whose target matches none of them, or is
                    // null, are dropped. Example: [Email, wechat, Tumblr] gives [wechat, Email].
                    for (ShareMsgInfo share : shareMsgInfos) {
                        //只加载有值的分享渠道数据
                        if (share.getTarget() != null && TextUtils.equals(getPlatformName(share_media).toLowerCase(), share.getTarget().toLowerCase())) {
                            shareItemDatas.add(share);
                        }
                    }
                }
                //添加copylink渠道
                for (ShareMsgInfo shareMsgInfo : shareMsgInfos) {
                    if (shareMsgInfo.getTarget() != null && TextUtils.equals(shareMsgInfo.getTarget().toLowerCase(), "link"))
                        shareItemDatas.add(shareMsgInfo);
                }
                //显示分享对话框
                if (shareItemDatas.size() > 0) {
                    for (ShareMsgInfo shareMsgInfo : shareItemDatas) {
                        Logger.e(TAG, "匹配后的数据 === " + shareMsgInfo.toString());
                    }
                    KfjsqShareDialogFragment shareDialogFragment = KfjsqShareDialogFragment.newInstance(shareItemDatas);
                    shareDialogFragment.show(getSupportFragmentManager(), "share");
                }
            }
        }
    }

    /**
     * Maps a platform to the target spelling used by the cached entries. It returns "" for any
     * platform not listed, so such platforms never match a non-empty target.
     */
    private String getPlatformName(SHARE_MEDIA shareMedia) {
        String name = "";
        if (shareMedia == SHARE_MEDIA.WEIXIN) {
            name = "WeChat";
        } else if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
            name = "moments";
        } else if (shareMedia == SHARE_MEDIA.QQ) {
            name = "QQ";
        } else if (shareMedia == SHARE_MEDIA.QZONE) {
            name = "Qzone";
        } else if (shareMedia == SHARE_MEDIA.SINA) {
            name = "Sina";
        } else if (shareMedia == SHARE_MEDIA.FACEBOOK) {
            name = "Facebook";
        } else if (shareMedia == SHARE_MEDIA.TWITTER) {
            name = "Twitter";
        } else if (shareMedia == SHARE_MEDIA.GOOGLEPLUS) {
            name = "GooglePlus";
        } else if (shareMedia == SHARE_MEDIA.EMAIL) {
            name = "Email";
        }
        return name;
    }

    /**
     * Matches exactly, so callers pass names already normalised by onConfirmShare. "Link", unknown
     * names and null all give null.
     */
    private SHARE_MEDIA toShareMedia(String platformNae) {
        Logger.d(TAG, "getShareMedia === " + platformNae);
        if (platformNae != null) {
            switch (platformNae) {
                case "WeChat":
                    return SHARE_MEDIA.WEIXIN;

                case "moments":
                    return SHARE_MEDIA.WEIXIN_CIRCLE;

                case "QQ":
                    return SHARE_MEDIA.QQ;

                case "Qzone":
                    return SHARE_MEDIA.QZONE;

                case "Sina":
                    return SHARE_MEDIA.SINA;

                case "Facebook":
                    return SHARE_MEDIA.FACEBOOK;

                case "Twitter":
                    return SHARE_MEDIA.TWITTER;

                case "GooglePlus":
                    return SHARE_MEDIA.GOOGLEPLUS;

                case "Email":
                    return SHARE_MEDIA.EMAIL;

                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * A single listener instance serves every ShareAction started from onConfirmShare.
     */
    private UMShareListener shareListener = new ShareResultListener(EveryDayShareKfjsqActivity.this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from platform apps to the share SDK, which needs them to finish a share
        // and call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity when it is destroyed.
        UMShareAPI.get(EveryDayShareKfjsqActivity.this).release();
    }

    /**
     * Used both for the cached or freshly fetched URL and, with null, to show the empty state
     * after a failed fetch.
     */
    private void loadWebUrl(final String webUrl) {
        if (!TextUtils.isEmpty(webUrl)) {
            Logger.d(TAG, "KfjsqWebViewActivity 加载的URL === " + webUrl);
            shareButton.setVisibility(View.VISIBLE);
            shareProgressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            webView.loadUrl(webUrl);
            // New clients are attached on every load; both update shareProgressBar.
            webView.setWebChromeClient(new ShareWebChromeClient(this));
            webView.setWebViewClient(new ShareWebViewClient(this));
        } else {
            // With no page, the share button is hidden as well, so the dialog cannot be opened
            // without cached entries to show.
            shareButton.setVisibility(View.GONE);
            shareProgressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows progress, then sends the chosen channel with user id, token, time and language on a
     * BackgroundExecutor task.
     */
    final void submitShareChannel(int channel) {
        appMessage.showProgress(this);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.getInstance().getUserId(this));
        params.put("channel", channel);
        params.put("token", UserSession.getInstance().getToken(this));
        params.put("time", AppInfoUtil.getTime());
        params.put("lang", PrefsUtil.getLanguage(getApplicationContext()));//加入语言参数
        // The progress shown above is cancelled in ShareHandlerCallback, which also handles the
        // reward reply.
        BackgroundExecutor.execute(new SubmitShareTask(this, params));
    }

    /** Messages of handler: the share texts (obj ServerData of ShareMsgFields), the reward reply (obj ServerData of JsonObject). */
    static final int MSG_SHARE_DATA = KfjsqShareActivity.MSG_SHARE_DATA, MSG_SHARE_REWARD = KfjsqShareActivity.MSG_SHARE_REWARD;

    /** Fetches the share texts in the app's language. */
    static final class ShareDataRequestTask extends KfjsqShareActivity.FetchShareDataRunnable {
        ShareDataRequestTask(EveryDayShareKfjsqActivity activity) {
            // Gives the base runnable the application context and this activity's handler, which
            // receives the reply.
            super(activity.getApplicationContext(), activity.handler);
        }
    }

    /** Reports a finished share and asks for its reward. */
    static final class SubmitShareTask extends KfjsqShareActivity.ShareMsgRequestRunnable {
        SubmitShareTask(EveryDayShareKfjsqActivity activity, Map<String, Object> params) {
            // params is built by submitShareChannel and passed through unchanged, together with
            // the application context and the handler.
            super(activity.getApplicationContext(), params, activity.handler);
        }
    }

    /**
     * Share texts: kept under "every_share_msg" and its page shown, else the
     * empty layout. Reward: the server's text, and the user's VIP state is refreshed when days
     * were added.
     */
    static final class ShareHandlerCallback implements Handler.Callback {
        private final EveryDayShareKfjsqActivity activity;

        ShareHandlerCallback(EveryDayShareKfjsqActivity activity) {
            this.activity = activity;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            EveryDayShareKfjsqActivity a = activity;
            // After finish, the message is consumed without touching views, prefs or the progress
            // dialog.
            if (a.isFinishing()) {
                return true;
            }
            // Cancelled for both kinds of message, pairing with showProgress in requestShareData
            // and in submitShareChannel.
            a.appMessage.cancelProgress();
            if (msg.what == MSG_SHARE_DATA) {
                a.retryButton.setClickable(true);
                a.loadProgressBar.setVisibility(View.GONE);
                ServerData<ShareMsgFields> data = (ServerData<ShareMsgFields>) msg.obj;
                // Success needs status 1 plus a non-null, non-empty info list. The list is cached
                // as JSON, and getShareUrl then reads it back to pick the URL.
                if (data != null && data.getStatus() == 1 && data.getFields() != null
                        && data.getFields().getInfo() != null && data.getFields().getInfo().size() > 0) {
                    PrefsUtil.putString(a.getApplicationContext(), "every_share_msg", JsonUtil.toJson2(data.getFields().getInfo()));
                    a.loadWebUrl(a.getShareUrl());
                } else {
                    // A null reply shows the bad-server text. A reply that is present but failed
                    // shows the no-data text, and then the status error.
                    a.emptyTextView.setText(a.getString(data == null ? R.string.common_bad_server : R.string.share_no_data));
                    a.loadWebUrl(null);
                    if (data != null) {
                        a.showServerStatusError(data.getStatus());
                    }
                }
            } else if (msg.what == MSG_SHARE_REWARD) {
                // The reward reply is handled the same way as in KfjsqShareActivity.
                KfjsqShareActivity.showShareReward(a, (ServerData<JsonObject>) msg.obj);
            }
            return true;
        }
    }

    /** The outcome of a share: a finished one is reported for its reward. */
    static final class ShareResultListener implements UMShareListener {
        private final EveryDayShareKfjsqActivity activity;

        ShareResultListener(EveryDayShareKfjsqActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showBriefToastText(activity, activity.getString(R.string.share_done));
            // Only a successful share reaches here, and it reports the platform's channel number
            // for a reward. Errors and cancels only show a toast.
            activity.submitShareChannel(KfjsqShareActivity.channelOf(platform));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Logger.e(TAG, "share to " + platform + " failed: " + t);
            ToastUtil.showBriefToastText(activity, activity.getString(R.string.invite_friend_share_faile));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showBriefToastText(activity, activity.getString(R.string.share_cancelled));
        }
    }

    /** The page's load progress on the bar, hidden when done. */
    static final class ShareWebChromeClient extends KfjsqShareActivity.ShareWebChromeClient {
        ShareWebChromeClient(EveryDayShareKfjsqActivity activity) {
            // Passes this activity's page progress bar to the shared client, which drives it.
            super(activity.shareProgressBar);
        }
    }

    /** Links stay in the page, except the app's own speedin:// links, which the router opens. */
    static final class ShareWebViewClient extends KfjsqShareActivity.ShareWebViewClient {
        ShareWebViewClient(EveryDayShareKfjsqActivity activity) {
            // Passes this activity and its progress bar to the shared client that handles link
            // clicks.
            super(activity, activity.shareProgressBar);
        }
    }
}
