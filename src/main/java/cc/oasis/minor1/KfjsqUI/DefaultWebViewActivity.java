/*
 * Hosts a WebView screen that loads the URL from the launching intent and offers an overflow menu
 * whose rows are switched on by query parameters in the current URL. start and startWithFlags put
 * the title and URL extras that loadIntentUrl reads during onCreate, after the views are found and
 * the listeners are bound. Each http or https navigation re-parses its URL into menuFlags, which
 * decide both whether the more button shows and which popup rows are visible. When a page finishes
 * loading, injected JavaScript returns its HTML through a bridge object, which fills the title,
 * share image and description fields. Share text comes from stored preferences, an in-memory cache
 * or a background server request whose result returns through a Handler.
 */
package cc.oasis.minor1.KfjsqUI;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.ShareMsgFields;
import cc.oasis.minor1.KfjsqEntity.ShareMsgInfo;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.CommonUtils;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtils;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DefaultWebViewActivity extends KfjsqBaseActivity
		implements View.OnClickListener {

	private ImageView moreButton;
	private ProgressBar progressBar;
	private WebView webView;
	private TextView titleText;
	private PopupWindow menuPopup;
	private String pageTitle = "";
	/**
	 * Set on the first load and on every http or https navigation. Used by refresh, by
	 * open-in-browser and as the base for resolving relative image sources.
	 */
	private String currentUrl = "";// 当前地址
	/**
	 * Holds the first img src ending in jpg, png or jpeg. If no image matches, it keeps its
	 * earlier value.
	 */
	private String shareImageUrl = "";
	private String pageDescription = ""; // 页面描述
	private LinearLayout backButton;
	private String qqGroupNum;
	private String qqGroupKey;
	private AppMessageKfjsq loadingDialog;
	/**
	 * Index 0 is share, 1 is refresh, 2 is browser and 3 is qqgroup. The array is allocated in
	 * initViews, so parseUrlParams must not run before initViews.
	 */
	private boolean[] menuFlags;// 表示每个菜单是否显示。

	/**
	 * Holds share-info JSON only when isLogin is true. It lives in memory, so it is lost when the
	 * activity is recreated.
	 */
	private String shareMsgCache = ""; // 用户 分享Msg　缓存。
	/**
	 * 标题显示的handler
	 */
	private Handler titleHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The handler is built during field initialization, so it runs on the activity's main
			// thread. The JavaScript bridge posts titles here rather than touching titleText
			// directly.
			if (msg.what == 0x1001) {
				if (msg.obj != null) {
					titleText.setText(String.valueOf(msg.obj));
				}
			}
			// Returning true marks every message as handled, including codes other than 0x1001.
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating the layout throws UnsatisfiedLinkError, the activity finishes and returns
		// so the later steps never touch views that don't exist.
		try {
			setContentView(R.layout.activity_web_default);
		} catch (UnsatisfiedLinkError err) {
			finish();
			return;
		}
		// The order matters: initViews must run first because loadIntentUrl, called from
		// initWebSettings, uses titleText, webView and menuFlags.
		initViews();
		bindListeners();
		initWebSettings();
		initData();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy, and the popup is dismissed afterwards.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
		}
	}

	private void dismissMenu() {
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
		}
	}

	/**
	 * 根据menuFlags里面的设置，来决定是否显示更多按钮。
	 */
	private void updateMoreButtonVisibility() {
		// Any single true flag is enough to show the button. Four false flags hide it.
		int flagTrueCount = 0;
		for (boolean flag : menuFlags) {
			if (flag) {
				flagTrueCount++;
			}
		}
		if (flagTrueCount > 0) {
			moreButton.setVisibility(View.VISIBLE);
		} else {
			moreButton.setVisibility(View.GONE);
		}
	}

	private void shareContent() {
		loadingDialog = new AppMessageKfjsq();
		// isLogin holds the negation of isLoggedIn. When it is false, the share text comes from
		// the persisted share_msg_string preference. When it is true, the text comes from the
		// in-memory shareMsgCache.
		boolean isLogin = !UserSession.getInstance().isLoggedIn(
				getApplicationContext());
		String shareMsg = null;
		if (!isLogin) {
			shareMsg = VpnUtils.getString(getApplicationContext(),
					"share_msg_string", null);
		} else {
			shareMsg = shareMsgCache;
		}
		LogUtils.d(className, "share Msg:" + shareMsg);
		// On an empty message the data is fetched first. A successful fetch sends 100, which
		// re-enters shareContent with the data now present.
		if (TextUtils.isEmpty(shareMsg)) {
			requestShareData(isLogin);
		} else {
			shareFromJson(shareMsg);
		}
		// The menu closes at once, even while a request is still running.
		dismissMenu();
	}

	private void requestShareData(final boolean isLogin) {
		LogUtils.d(className, "点击分享按钮 本地没有分享数据 先请求数据在发起分享 1");
		// The progress dialog is the instance just created by shareContent, and shareHandler
		// cancels it when the result arrives.
		loadingDialog.showProgress(DefaultWebViewActivity.this);
		LogUtils.d(className, "点击分享按钮 本地没有分享数据 先请求数据在发起分享 2");
		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// 初始化请求数据
				LogUtils.d(className, "点击分享按钮 本地没有分享数据 先请求数据在发起分享 3");
				ServerApi conn = new ServerApi();
				ServerData<ShareMsgFields> shortMsgObj = conn.getShareMsg(
						getApplicationContext(), isLogin);
				// Success requires status 1 and a non-empty info list. A null response or any
				// other shape sends 200.
				if (shortMsgObj != null && shortMsgObj.getStatus() == 1
						&& shortMsgObj.getFields() != null
						&& shortMsgObj.getFields().getInfo() != null
						&& shortMsgObj.getFields().getInfo().size() > 0) {
					// When isLogin is false, the info JSON and the success time are persisted.
					// Otherwise only shareMsgCache is written, from this background thread.
					if (!isLogin) {
						VpnUtils.putString(
								getApplicationContext(),
								"share_msg_string",
								JsonUtil.toJson(shortMsgObj
										.getFields().getInfo()));
						VpnUtils.putLong(
								getApplicationContext(),
								"share_msg_success_time",
								System.currentTimeMillis());
					} else {
						shareMsgCache = JsonUtil.toJson(shortMsgObj
								.getFields().getInfo());
					}
					LogUtils.d(className, "点击分享按钮 本地没有分享数据 先请求数据在发起分享 4");
					shareHandler.sendEmptyMessage(100);
				} else {
					LogUtils.d(className, "点击分享按钮 本地没有分享数据 先请求数据在发起分享 5");
					shareHandler.sendEmptyMessage(200);
				}
			}
		});
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
	}

	private void initViews() {
		// All four flags start false. The more button is shown here, but parseUrlParams recomputes
		// its visibility once a URL is loaded.
		menuFlags = new boolean[4];
		titleText = (TextView) findViewById(R.id.actionbar_title);
		backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
		moreButton = (ImageView) findViewById(R.id.action_bar_right_img);
		progressBar = (ProgressBar) findViewById(R.id.web_activity_pb);
		webView = (WebView) findViewById(R.id.web_activity_wb);
		titleText.setText("");
		moreButton.setBackgroundResource(R.drawable.web_more);
		moreButton.setVisibility(View.VISIBLE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebSettings() {
		// JavaScript must be on for the HtmlViewer bridge and the injected script to work.
		webView.getSettings().setJavaScriptEnabled(true);
		// A non-empty webCache value selects LOAD_DEFAULT, and an empty one prefers cached
		// content. shouldOverrideUrlLoading re-applies the same rule on each navigation.
		String webCache = CommonUtils.getWebCache();
		if (!TextUtils.isEmpty(webCache)) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		// Appends " SPEEDIN" to the default user agent sent with requests.
		webView.getSettings().setUserAgentString(
				webView.getSettings().getUserAgentString() + " SPEEDIN");
		// The URL is loaded last, so the settings above already apply to the first request.
		loadIntentUrl();
	}

	private void copyQqGroupNum() {
		// If joinQqGroup returns false, the group number is copied instead and a toast confirms
		// it. In either branch, the primary clip is replaced with a plain-text clip of qqGroupNum.
		if (!VpnUtils.joinQqGroup(DefaultWebViewActivity.this, qqGroupKey)) {
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clipData = cmb.getPrimaryClip();
			if (clipData == null) {
				clipData = ClipData.newPlainText(null, qqGroupNum);
			} else {
				clipData = ClipData.newPlainText(null, qqGroupNum);
			}
			cmb.setPrimaryClip(clipData);
			ToastUtil.showBriefToastText(getApplicationContext(),
					getString(R.string.qq_copy_success));
		}
		dismissMenu();
	}

	public static void start(Context context, String title, String url) {
		// Launches without FLAG_ACTIVITY_NEW_TASK, which suits callers that pass an Activity
		// context.
		startWithFlags(context, title, url, false);
	}

	public static void startWithFlags(Context context, String title,
									  String url, boolean newTask) {
		// A null context returns silently. Passing newTask true is needed when the context is not
		// an Activity.
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, DefaultWebViewActivity.class);
		intent.putExtra("web_title", title);
		intent.putExtra("web_url", url);
		if (newTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * If the intent or its URL is empty, nothing loads and no clients, bridge or download listener
	 * are attached.
	 */
	private void loadIntentUrl() {
		Intent intent = getIntent();
		if (intent != null) {

			String urlTitle = intent.getStringExtra("web_title");
			String url = intent.getStringExtra("web_url");
             LogUtils.d(className, "web  Url" + url + ",title:" + urlTitle);
			if (!TextUtils.isEmpty(url)) {
                LogUtils.d("KfjsqWebViewActivity", "KfjsqWebViewActivity 加载的title === " + urlTitle + " 加载的URL === " + url);
				// An empty extra title leaves the title bar blank, which lets HtmlSourceBridge
				// fill it from the page's title tag.
				if (!TextUtils.isEmpty(urlTitle)) {
					titleText.setText(urlTitle);
				}
				AnalyticsTracker.trackViewScreen(
						urlTitle == null ? "" : urlTitle,
						DefaultWebViewActivity.class.getName(), url);
				currentUrl = url;
				// The URL is parsed before loading so the menu matches the first page.
				parseUrlParams(currentUrl);
				webView.loadUrl(url);
				TutorDataAutoTrackHelper.loadUrl2(webView, url);
				webView.getSettings().setJavaScriptEnabled(true);
				// The name HtmlViewer must match window.HtmlViewer in the script injected by
				// onPageFinished.
				webView.addJavascriptInterface(new HtmlSourceBridge(),
						"HtmlViewer");
				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// At 100 the bar hides. Any lower value shows it again if a new navigation
						// started after it was hidden.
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

					// After every page finish, the html element's innerHTML is wrapped in html
					// tags and sent to HtmlSourceBridge.showHTML, so the share fields refresh for
					// each page.
					@Override
					public void onPageFinished(WebView webView, String url) {
						// 执行js，得到页面的内容
						DefaultWebViewActivity.this.webView.loadUrl("javascript:window.HtmlViewer.showHTML("
								+ "'<html>'+"
								+ "document.getElementsByTagName('html')[0].innerHTML+'</html>');");
						TutorDataAutoTrackHelper.loadUrl2(DefaultWebViewActivity.this.webView,
								"javascript:window.HtmlViewer.showHTML("
								+ "'<html>'+"
								+ "document.getElementsByTagName('html')[0].innerHTML+'</html>');");
						super.onPageFinished(webView, url);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
															String url) {
						LogUtils.d(className, "url:" + url);
						// A null URL returns false, which leaves the WebView's own handling in
						// place.
						if (url == null) {
							return false;
						}
						String webCache = CommonUtils.getWebCache();
						if (!TextUtils.isEmpty(webCache)) {
							view.getSettings().setCacheMode(
									WebSettings.LOAD_DEFAULT);
						} else {
							view.getSettings().setCacheMode(
									WebSettings.LOAD_CACHE_ELSE_NETWORK);
						}
						// The "http" prefix also covers https. Web URLs load in this view and
						// update currentUrl and the menu flags. Other schemes go to an external
						// app, and a failure to launch is ignored.
						if (url.startsWith("https") || url.startsWith("http")) {
							currentUrl = url;
							parseUrlParams(currentUrl);
							view.loadUrl(url);
							TutorDataAutoTrackHelper.loadUrl2(view, url);
						} else {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
							} catch (Exception e) {
								// Ignore links that no app can open.
							}
						}
						// Returning true suppresses the WebView's default load, because the
						// explicit loadUrl above has already taken over.
						return true;
					}

					@Override
					public void onReceivedSslError(WebView view,
												   SslErrorHandler handler, SslError error) {
						// Cancelling aborts the load of a page with a certificate error, so that
						// page is not shown.
						handler.cancel();// 处理https请求
					}
				});

				webView.setDownloadListener(new DownloadListener() {

					@Override
					public void onDownloadStart(String url, String userAgent,
												String contentDisposition, String mimetype,
												long contentLength) {
						// Downloads are handed to whatever app handles ACTION_VIEW for the URL. If
						// no such app exists, only a log line is written.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							LogUtils.d(className, "no activity for download url " + url);
						}
					}
				});

			}
		}
	}

	private void openInBrowser() {
		// An empty currentUrl skips the launch, but the menu is still dismissed.
		if (!TextUtils.isEmpty(currentUrl)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
			startActivity(intent);
		}
		dismissMenu();
	}

	private void parseHtmlMeta(String meta) {
		// jsoup parses the HTML and collects the first title, the first image with a jpg, png or
		// jpeg suffix, and the first description meta with content.
		Element doc = Jsoup.parse(meta);
		Elements titles = doc.getElementsByTag("title");

		LogUtils.d(className, "titles:" + titles);
		if (titles != null && titles.size() > 0) {
			LogUtils.d(className, "first:" + titles.first());
			pageTitle = titles.first().text();
		}
		Elements imgs = doc.getElementsByTag("img");
		LogUtils.d(className, "imgs:" + imgs);
		if (imgs != null && imgs.size() > 0) {
			for (Element img : imgs) {
				if (img == null || TextUtils.isEmpty(img.attr("src"))) {
					continue;
				} else {
					String scr = img.attr("src");
					LogUtils.d(className, "scr:" + scr);
					// The suffix check is case-sensitive, so "a.JPG" is skipped. "img/a.png" is
					// resolved against currentUrl before being stored.
					if (scr.endsWith("jpg") || scr.endsWith("png")
							|| scr.endsWith("jpeg")) {
						shareImageUrl = VpnUtils.resolveUrl(scr, currentUrl);
						break;
					}
				}
			}
		}

		Elements metas = doc.getElementsByTag("meta");
		if (metas != null && metas.size() > 0) {
			for (Element metaE : metas) {
				if (metaE == null || TextUtils.isEmpty(metaE.attr("name"))) {
					continue;
				} else {
					// The name match ignores case, and a description meta with empty content is
					// skipped so a later one can be used.
					if ("description".equalsIgnoreCase(metaE.attr("name"))
							&& !TextUtils.isEmpty(metaE.attr("content"))) {
						pageDescription = metaE.attr("content");
						break;
					}
				}
			}
		}
	}

	/**
	 * The WebView calls showHTML on a thread other than the main thread, which is why the title
	 * goes through titleHandler.
	 */
	private class HtmlSourceBridge {
		@JavascriptInterface
		public void showHTML(String html) {
			// 解析返回的html,并设置网页标题。
			LogUtils.d(className, "a:" + titleText.getText());
			LogUtils.d(className, "b:" + html);
			// The title is filled only while the title bar is empty. An intent title or an earlier
			// page's title therefore wins over later pages.
			if (TextUtils.isEmpty(titleText.getText()) && !TextUtils.isEmpty(html)) {
				String title = null;
				// Extracts the text between the <title> and </title> markers. If that text is
				// empty, no message is sent.
				title = VpnUtils.substringBetween(html,
						"<title>", "</title>", false);
				LogUtils.d(className, "c:" + title);
				if (!TextUtils.isEmpty(title)) {
					LogUtils.d(className, "设置title");
					Message message = titleHandler.obtainMessage();
					message.what = 0x1001;
					message.obj = title;
					titleHandler.sendMessage(message);
				}
			}
			// 解析隐藏的meta信息，获得分享图片，分享标题，描述等。
			try {
				// Any exception from parsing is logged and swallowed, so the bridge call never
				// throws back into the page.
				parseHtmlMeta(html);
			} catch (Exception e) {
				LogUtils.d(className, "parse Err");
			}
		}
	}

	private void parseUrlParams(String url) {
		// All flags are cleared first, so each URL defines the menu on its own.
		for (int i = 0; i < menuFlags.length; i++) {
			menuFlags[i] = false;
		}
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("?")) {
				String params = url.substring(url.indexOf("?") + 1);
				LogUtils.d(className, "params=" + params);
				String[] paramArray = params.split("&");
				if (paramArray != null && params.length() > 0) {
					for (String param : paramArray) {
						LogUtils.d(className, "param=" + param);
						String[] split2 = param.split("=");
						if (split2.length > 0) {
							// Only pairs that split into exactly two parts count. "share" and
							// "share=1=2" are ignored, and the value must be "1".
							if (split2.length == 2) {
								LogUtils.d(className, "split2[1]=" + split2[1]);
								if ("1".equalsIgnoreCase(split2[1])) {
									setMenuFlag(split2[0]);
								}
							}
						}
					}
				}
			}
		}
		updateMoreButtonVisibility();

	}

	private void setMenuFlag(String key) {
		// Keys match without regard to case, and unknown keys are ignored.
		if ("share".equalsIgnoreCase(key)) {
			menuFlags[0] = true;
		} else if ("refresh".equalsIgnoreCase(key)) {
			menuFlags[1] = true;
		} else if ("browser".equalsIgnoreCase(key)) {
			menuFlags[2] = true;
		} else if ("qqgroup".equalsIgnoreCase(key)) {
			menuFlags[3] = true;
		}
	}

	private void refreshPage() {
		if (webView != null) {
			if (!TextUtils.isEmpty(currentUrl)) {
				// Reloads currentUrl, which is the last tracked http or https URL, rather than
				// whatever the WebView currently shows.
				webView.loadUrl(currentUrl);
				TutorDataAutoTrackHelper.loadUrl2(
						webView, currentUrl);
			}
		}

		dismissMenu();
	}

	@Override
	@TutorDataInstrumented
	public void onClick(View v) {
		// The popup rows share this listener with the action bar. Every click is tracked after the
		// switch, whatever the id.
		switch (v.getId()) {
			case R.id.actionbar_back_btn:
				finish();
				break;
			case R.id.action_bar_right_img:
				showMenu(v);
				break;
			case R.id.id_ll_share:
				shareContent();
				break;
			case R.id.id_ll_refresh:
				refreshPage();
				break;
			case R.id.id_ll_browser:
				openInBrowser();
				break;
			case R.id.id_ll_qq:
				copyQqGroupNum();
				break;

			default:
				break;
		}
		TutorDataAutoTrackHelper.trackViewOnClick(v);
	}

	public void showMenu(View v) {
		// The count of enabled rows sets the popup height.
		int viewCount = 0;
		for (boolean flag : menuFlags) {
			if (flag) {
				viewCount++;
			}
		}
		View settingsView = View.inflate(DefaultWebViewActivity.this,
				R.layout.layout_web_menu, null);
		// Width is 166dp and height is 48dp per visible row plus 10dp. For example, three rows
		// give 154dp, and no rows give 10dp.
		menuPopup = new PopupWindow(settingsView, DeviceInfo.dp2px(this, 166.0f),
				DeviceInfo.dp2px(this, viewCount * 48 + 10));
		menuPopup.setOutsideTouchable(true);
		// 0x000000 has zero alpha, so the background is fully transparent.
		ColorDrawable cd = new ColorDrawable(0x000000);
		menuPopup.setBackgroundDrawable(cd);
		View share = settingsView.findViewById(R.id.id_ll_share);
		View refresh = settingsView.findViewById(R.id.id_ll_refresh);
		View browser = settingsView.findViewById(R.id.id_ll_browser);
		View qq = settingsView.findViewById(R.id.id_ll_qq);
		// Show only the enabled menu items.
		share.setVisibility(menuFlags[0] ? View.VISIBLE : View.GONE);
		refresh.setVisibility(menuFlags[1] ? View.VISIBLE : View.GONE);
		browser.setVisibility(menuFlags[2] ? View.VISIBLE : View.GONE);
		qq.setVisibility(menuFlags[3] ? View.VISIBLE : View.GONE);

		// The popup was just created, so it is never showing here and this block always runs. The
		// window dims to half alpha until the popup is dismissed.
		if (!menuPopup.isShowing()) {
			setWindowAlpha(0.5f);
			menuPopup.showAsDropDown(v);
			share.setOnClickListener(this);
			refresh.setOnClickListener(this);
			browser.setOnClickListener(this);
			qq.setOnClickListener(this);
			menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					setWindowAlpha(1.0f);
				}

			});
		}
	}

	public void setWindowAlpha(float f) {
		// The alpha applies to the whole activity window, not just the popup.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = f;
		getWindow().setAttributes(layoutParams);
	}

	private Handler shareHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The progress dialog is cancelled for every message. loadingDialog must therefore
			// exist, and shareContent creates it before any request.
			loadingDialog.cancelProgress();
			switch (msg.what) {
				case 0:
					ToastUtil.showBriefToastText(
							DefaultWebViewActivity.this,
							getString(R.string.invite_friend_share_faile));
					break;
				case -5:
					showServerStatusError(msg.what);
					break;
				case -12:
					showServerStatusError(msg.what);
					break;
				case 100:
					// Calling shareContent again reads the data that was just stored, and this
					// time it shares instead of fetching.
					shareContent();
					break;
				case 200:
					ToastUtil.showBriefToastText(
							getApplicationContext(),
							getString(R.string.common_bad_net));
					LogUtils.e(className, "分享点击 请求分享数据失败了");
					break;
				default:
					break;
			}
			return true;
		}
	});

	public void shareText(String claim, String msg, String url,
						  String wechatCircle) {
		LogUtils.d(className, "shareApp:+" + claim + ",msg:" + msg + ",url:" + url);
		AnalyticsTracker.trackShare(claim);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String shareContent =
				msg + url;
		intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(shareContent));
		intent.putExtra(Intent.EXTRA_SUBJECT, claim);
		startActivity(Intent.createChooser(intent, claim));
	}

	private void shareFromJson(String jsonstr) {
		// Prefers the entry whose target is "more", compared without regard to case, and otherwise
		// takes the first entry. A null or empty list shares nothing.
		List<ShareMsgInfo> infos = JsonUtil.fromJsonArray(
				jsonstr, ShareMsgInfo[].class);
		if (infos != null && infos.size() > 0) {
			ShareMsgInfo shareInfo = null;
			for (ShareMsgInfo tempInfo : infos) {
				if ("more".equalsIgnoreCase(tempInfo.getTarget())) {
					shareInfo = tempInfo;
					break;
				}
			}
			if (shareInfo == null) {
				shareInfo = infos.get(0);
			}
			shareText(shareInfo.getTitle(), shareInfo.getContent(),
					shareInfo.getUrl(), "");
		}
	}

	private void initData() {
		loadQqGroupConfig();
	}

	/**
	 * 加载qq群设置
	 */
	private void loadQqGroupConfig() {
		// Reading preferences is skipped once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		qqGroupNum = VpnUtils.getString(this, "qq_group_num_qq", "");
		qqGroupKey = VpnUtils.getString(this, "qq_group_num_key", "");
		LogUtils.d(className, "本地groupQQ:" + qqGroupNum
				+ "，本地key：" + qqGroupKey);
		// If either value is empty, both are replaced with fixed values, so later calls never see
		// an empty group key or number.
		if (TextUtils.isEmpty(qqGroupKey) || TextUtils.isEmpty(qqGroupNum)) {
			qqGroupKey = "YOUR_QQ_GROUP_KEY";
			qqGroupNum = "YOUR_QQ_GROUP_NUMBER";
		}
	}
}
