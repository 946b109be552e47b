/*
 * Runs a daily check-in screen: once the login is confirmed, it checks in on the server, restores
 * a stored countdown, or fetches the check-in history, and it switches among the wait,
 * bad-network, result and countdown views through showState. Server calls, the bar animation and
 * the ad-cache wait run as Runnables on BackgroundExecutor and report back only by messages to
 * checkInHandler or mainHandler, whose handlers change the views. keepCheckInState writes each
 * server reply to PrefsUtil keys, and updateProgress and resumeCountdown read them back, so these
 * keys are the state shared between the background tasks and the screen. A banner fills the ad
 * area and falls back to a native ad when it fails, and a VIP offer follows the success animation
 * for users without VIP.
 */
package cc.oasis.minor1.KfjsqUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.main.VipActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginKfjsqActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.CheckInHistoryChecker;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.MainKfjsqTabDialog;

import cn.tutordata.collection.TutorDataAPI;
import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.banner.BannerAdInListener;
import com.evtatix.ad.banner.BannerInAdView;
import com.evtatix.ad.common.Utils;
import com.evtatix.ad.nativead.NativeInAd;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener: for the back button from initViews, and for the retry
 * view once showState has shown the bad-network view.
 */
public class CheckInActivityKfjsq extends KfjsqBaseActivity implements View.OnClickListener {

    private static final String TAG = "CheckInActivityKfjsq";

    private RelativeLayout checkAdLayout;

    /**
     * True when the stored "first_start" value is 1; verifyLoginAndStart then hides the ad area,
     * the same as for a VIP user.
     */
    private boolean firstStart;

    private View badNetView, waitView, resultView, successView, retryView, countdownView, defaultBgView, colorfulView;
    private ProgressBar progressBar;
    TextView countdownText;

    private BannerInAdView bannerAd;

    /**
     * These values feed showState and the state field; STATE_COUNTDOWN also serves as the
     * mainHandler message code MSG_SHOW_COUNTDOWN.
     */
    public static final int STATE_BAD_NET = 0, STATE_WAIT = 1, STATE_RESULT = 2, STATE_DEFAULT = 3, STATE_COUNTDOWN = 4;
    /**
     * Preferences key for the count of successful check-ins; CheckInRequestTask adds one for each
     * status-1 reply, including one without fields.
     */
    String successCountKey = "checkInSuccessCount";
    private TextView giftTextView, giftProgressText, giftTextAView;
    /**
     * At most one timer runs at a time, because startCountdown cancels the previous one before it
     * creates a new one.
     */
    private CountDownTimer countDownTimer;

    /**
     * Receives the outcomes of the background tasks. It holds the activity only weakly and drops
     * messages when the activity is gone or finishing, so a late reply does not touch the views of
     * a closing screen.
     */
    static class CheckInHandler extends Handler {

        private final String tag = CheckInHandler.class.getSimpleName();

        WeakReference<CheckInActivityKfjsq> activityRef;

        public CheckInHandler(CheckInActivityKfjsq activity) {
            activityRef = new WeakReference<CheckInActivityKfjsq>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CheckInActivityKfjsq activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // 257 and 258 both fall back to the history request, which ends in the countdown
                // view when the history is usable.
                case 257:
                    activity.requestCheckInStatus();
                    break;

                case 258:
                    activity.requestCheckInStatus();

                    break;
                case 259:
                    // 259 adds a server-error toast to the bad-network view; 260, sent when no
                    // reply came at all, shows only the view.
                    activity.showState(STATE_BAD_NET);
                    ToastUtil.showBriefToastText(activity, activity.getString(R.string.common_bad_server));
                    break;

                case 260:
                    activity.showState(STATE_BAD_NET);
                    break;
                case 513:
                    // 更新进度条
                    Logger.debug(tag, "接收到进度：" + msg.arg1);
                    // This runs on the handler's thread, so the bar changes here and not in
                    // ProgressUpdateTask's loop.
                    activity.progressBar.setProgress(msg.arg1);
                    break;

                case 769:
                    // CheckInRequestTask set state to STATE_RESULT before it sent 769, so
                    // updateProgress takes its result branch and may start the bar animation.
                    activity.showState(STATE_RESULT);
                    activity.updateProgress();
                    activity.playSuccessAnimation();
                    break;
                case -5:

                    activity.handleErrorCode(-5);
                    break;

                case -12:

                    activity.handleErrorCode(-12);
                    break;
            }

        }

    }

    AppMessageKfjsq appMessage;

    CheckInHandler checkInHandler;
    /**
     * Set only when the success animation ends and the user has no VIP; showVipDialog clears it
     * again once the dialog is shown.
     */
    boolean isShowVipDialog = false;//是否弹出VIP弹窗

    /**
     * Starts true, so onResume shows no VIP dialog until a check-in animation has finished and
     * cleared it.
     */
    boolean isShowCheckInDialog = true;

    /**
     * Dispatches the countdown and native-ad messages through MainHandlerCallback; it is bound to
     * the looper of the thread that constructs the activity.
     */
    Handler mainHandler = new Handler(new MainHandlerCallback(this));

    /**
     * Shows the wait view first, then takes one path: a new check-in when Utils.isTimeToCheckIn
     * allows it, the stored countdown when CheckInHistoryChecker finds local data, and otherwise a
     * history request. It runs from verifyLoginAndStart and again each time the countdown ends.
     */
    private void startCheckIn() {
        state = STATE_WAIT;
        showState(state);
        if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            // 判断是否可以签到
            if (Utils.isTimeToCheckIn(getApplicationContext())) {
                // 可签到 走签到
                Logger.debug(TAG, "可签到");
                state = STATE_WAIT;
                requestCheckIn();
            } else {
                // 判断是否显示本地数据
                if (CheckInHistoryChecker.hasLocalHistory(getApplicationContext())) {
                    Logger.debug(TAG, "本地历史数据正常 显示");
                    state = STATE_COUNTDOWN;
                    // resumeCountdown reads state for showState and updateProgress, so state must
                    // be STATE_COUNTDOWN before the call.
                    resumeCountdown();
                } else {
                    state = STATE_WAIT;
                    requestCheckInStatus();
                }
            }
            // 开始统计签到时长
            Logger.debug(TAG, "bengin CHECKIN_DURATION");
            // Starts a named analytics timer for the time spent on check-in; it begins on every
            // logged-in start, including restarts when the countdown ends.
            TutorDataAPI.sharedInstance(getApplicationContext())
                    .trackTimerBegin("CheckinDuration");
        } else {
            // 去登录
            startActivity(new Intent(getApplicationContext(), LoginKfjsqActivity.class));
        }
    }

    /**
     * A logged-out user is sent to the login screen and this screen finishes, so no server call is
     * made. VIP users and first starts get the ad area hidden before the flow begins.
     */
    private void verifyLoginAndStart() {
        if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            LoginKfjsqActivity.start(this, "tab_login");
            finish();
            return;
        }

        if (UserSession.getInstance().isVip(getApplicationContext()) || firstStart) {
            checkAdLayout.setVisibility(View.GONE);
        }

        startCheckIn();
    }

    /**
     * 签到
     *
     */
    private void requestCheckIn() {
        // The task posts its outcome to checkInHandler, so the views change only on the handler's
        // thread.
        BackgroundExecutor.execute(new CheckInRequestTask(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_check_in);
        // initViews must bind the views and create checkInHandler before verifyLoginAndStart,
        // because startCheckIn calls showState at once and may queue tasks that post to
        // checkInHandler.
        initViews();
        initBannerAd();

        verifyLoginAndStart();
    }

    private void initViews() {
        firstStart = PrefsUtil.getInt(getApplicationContext(), "first_start", 0) == 1;
        appMessage = new AppMessageKfjsq();
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        checkAdLayout = (RelativeLayout) findViewById(R.id.id_check_ad_rl);
        bannerAd = (BannerInAdView) findViewById(R.id.check_in_banner_in);
        countdownText = (TextView) findViewById(R.id.id_check_in_countdown);
        badNetView = findViewById(R.id.id_check_in_bad_net_view);
        waitView = findViewById(R.id.id_check_in_wait_view);
        resultView = findViewById(R.id.id_check_in_result);
        progressBar = (ProgressBar) findViewById(R.id.id_check_in_progress);
        successView = findViewById(R.id.id_view_check_in_success);
        colorfulView = findViewById(R.id.id_check_in_colorful);
        defaultBgView = findViewById(R.id.id_check_in_default_bg);
        retryView = findViewById(R.id.id_check_in_retry);

        giftTextView = (TextView) findViewById(R.id.id_tv_check_in_to_gift);
        giftTextAView = (TextView) findViewById(R.id.id_tv_check_in_to_gift_a);
        giftProgressText = (TextView) findViewById(R.id.id_tv_get_gift_progress);
        countdownText = (TextView) findViewById(R.id.id_check_in_countdown);
        countdownView = findViewById(R.id.id_view_check_in_countdown);

        title.setText(getString(R.string.check_in_title));
        // The countdown digits use a font loaded from the app's assets.
        countdownText.setTypeface(Typeface.createFromAsset(getAssets(), "Digital-7Mono.TTF"));
        checkInHandler = new CheckInHandler(this);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

    }

    private void initBannerAd() {
        // The listener set here switches to the native ad when the banner reports an error.
        bannerAd.setAdUnitId(800);
        bannerAd.setBannerAdInListener(bannerAdListener);
    }

    /**
     * Built during field initialization, before onCreate runs, so it exists when initBannerAd
     * attaches it.
     */
    private BannerAdInListener bannerAdListener = new CheckInBannerAdListener(this);

    /**
     * Called from the banner error callback. It shows a progress dialog, asks for native ads for
     * unit 2300, and lets NativeAdTask poll the cache so that mainHandler can close the dialog and
     * hide the ad area if nothing was cached.
     */
    final void loadNativeAd() {
        // The banner callback can arrive after the screen has started finishing; no dialog is
        // shown then.
        if (isFinishing()) {
            return;
        }

        // The progress dialog is shown before the ad load starts. The follow-up work runs through
        // BackgroundExecutor, off this method's thread.
        appMessage.showProgress(this);//显示加载框

        NativeInAd nad = new NativeInAd(CheckInActivityKfjsq.this.getApplicationContext());
        List<Integer> unitIdList = new ArrayList<Integer>();
        unitIdList.add(2300);
        nad.setUnitIdList(unitIdList);
        nad.loadAd();
        BackgroundExecutor.execute(new NativeAdTask(this));
    }

    /**
     * The remaining time is the stored next check-in time minus now, clamped at zero. A stored
     * time 90 000 ms ahead counts down from 00:01:30. A time already past, or a stored 0, gives 0,
     * so the timer ends at once and startCheckIn runs again.
     */
    private void resumeCountdown() {
        showState(state);
        long nexttime = PrefsUtil.getLong(this, "next_check_in_time", 0L);
        long dur = nexttime - System.currentTimeMillis();

        Logger.debug(TAG, "nexttime:" + nexttime + ",dur:" + dur);
        startCountdown(dur >= 0 ? dur : 0);
        // With state at STATE_COUNTDOWN, updateProgress sets the bar directly, without animation.
        updateProgress();
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                CheckInActivityKfjsq.this.finish();
                break;

            case R.id.id_check_in_retry:
                // Retry repeats whichever request fits the current time: a check-in when one is
                // due, otherwise the history.
                if (Utils.isTimeToCheckIn(getApplicationContext())) {
                    // 调签到 获取新的info
                    requestCheckIn();
                } else {
                    // 调verify 获取新的info
                    requestCheckInStatus();
                }
                state = STATE_WAIT;
                showState(state);
                break;
        }
        // Reports the click to the analytics helper for every view, the back button included.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching this activity's views or restarting
        // the check-in after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, but the dialog appears only when isShowVipDialog is set and
        // isShowCheckInDialog is cleared; only the end of the success animation sets both flags
        // that way.
        showVipDialog(this);    //弹VIP弹窗
    }

    /**
     * 获取签到状态
     */
    protected void requestCheckInStatus() {
        // A usable reply goes to mainHandler; failures and missing replies go to checkInHandler.
        BackgroundExecutor.execute(new CheckInStatusTask(this));
    }

    /**
     * Both views are made visible before their animations start. Only the colorful background's
     * animation gets a listener, which hides the background and may offer VIP when the animation
     * ends.
     */
    public void playSuccessAnimation() {
        //成功动画
        Animation mAnimation = AnimationUtils.loadAnimation(CheckInActivityKfjsq.this, R.anim.anim_alpha_check_in_color_bg);
        colorfulView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.VISIBLE);
        colorfulView.startAnimation(mAnimation);
        successView.startAnimation(AnimationUtils.loadAnimation(CheckInActivityKfjsq.this, R.anim.anim_alpha_check_in_note));
        mAnimation.setAnimationListener(new CheckInAnimationListener(this));
    }

    public void updateProgress() {
        Logger.debug(TAG, "startProgress:" + state);
        // demo is the stored awardCheckins and mem the stored continuousCheckins. With demo at or
        // below zero, or an empty rule text, nothing changes on screen.
        int demo = PrefsUtil.getInt(getApplicationContext(), "Check_in_process_deno", 0);
        int mem = PrefsUtil.getInt(getApplicationContext(), "Check_in_process_mem", 0);
        String msg = PrefsUtil.getString(getApplicationContext(), "Check_in_gift_rule_msg", "");
        Logger.debug(TAG, "mem:" + mem + ",demo:" + demo);

        if (demo <= 0 || TextUtils.isEmpty(msg)) {
            return;
        }
        // The rule text goes to a different label in the result view than in the countdown view.
        if (state == STATE_RESULT) {
            giftTextView.setText(msg);
        } else if (state == STATE_COUNTDOWN) {
            giftTextAView.setText(msg);
        }

        // The label shows the raw counts, for example 3/7, before any scaling below.
        giftProgressText.setText(String.valueOf(mem + "/" + demo));
        if (state == STATE_RESULT) {
            // 显示动画
            if (mem > 0) {
                // Scaling by five gives the animation more steps at the same ratio. For mem 3 and
                // demo 7 the bar runs from 3 to 15 with a max of 35. For mem 5 and demo 10,
                // already a multiple of five, it runs from 1 to 5 with a max of 10.
                if (mem % 5 != 0) {
                    demo *= 5;
                    mem *= 5;
                }

                Logger.debug(TAG, "mem:" + mem + "demo:" + demo + "gitprogress msg:" + msg);
                startProgressAnimation(mem, mem / 5, demo);

            } else {
                // 不执行动画
                progressBar.setMax(demo);
                progressBar.setProgress(mem);
            }
        } else if (state == STATE_COUNTDOWN) {
            progressBar.setMax(demo);
            progressBar.setProgress(mem);
        }
    }

    /**
     * Hides every state view, then shows only those of the requested state. The success views go
     * INVISIBLE rather than GONE, so they keep their layout space, and a state value outside the
     * five leaves every view hidden.
     */
    public void showState(int state) {
        badNetView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        waitView.setVisibility(View.GONE);
        defaultBgView.setVisibility(View.GONE);
        countdownView.setVisibility(View.GONE);

        colorfulView.setVisibility(View.INVISIBLE);
        successView.setVisibility(View.INVISIBLE);
        switch (state) {
            case STATE_BAD_NET:
                badNetView.setVisibility(View.VISIBLE);
                // The retry listener is attached only when the bad-network view appears, so retry
                // clicks do nothing before that.
                retryView.setOnClickListener(this);
                break;
            case STATE_WAIT:
                waitView.setVisibility(View.VISIBLE);
                break;
            case STATE_RESULT:
                // Result and countdown both reset the bar to zero before updateProgress fills it;
                // countdown shows the result view plus the countdown view.
                progressBar.setProgress(0);
                resultView.setVisibility(View.VISIBLE);
                break;
            case STATE_DEFAULT:
                defaultBgView.setVisibility(View.VISIBLE);
                break;
            case STATE_COUNTDOWN:
                progressBar.setProgress(0);
                resultView.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Written on the main thread and by CheckInRequestTask on its background thread;
     * updateProgress and resumeCountdown read it to choose their branch.
     */
    public int state = STATE_WAIT;

    private void startProgressAnimation(final int stop, int startprogress, final int max) {
        // The max is set first so that every value ProgressUpdateTask posts through message 513,
        // from startprogress to stop, falls within range.
        progressBar.setMax(max);
        BackgroundExecutor.execute(new ProgressUpdateTask(this, stop, startprogress));

    }

    private void startCountdown(long ms) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The timer ticks once a second; a duration of 0 ends it without any tick, and onFinish
        // runs.
        countDownTimer = new CheckInCountdownTimer(this, ms, 1 * 1000l);
        countDownTimer.start();
    }

    private void showVipDialog(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        Logger.debug(TAG, "允许弹窗 isShowVIPDialog=" + isShowVipDialog + "  " +
                "isShowCheckInDialog=" + isShowCheckInDialog);
        // Both flags must allow the dialog; clearing isShowVipDialog after show stops a later
        // onResume from showing it again.
        if (isShowVipDialog && !isShowCheckInDialog) {
            Dialog mDialog = new MainKfjsqTabDialog(activity).setDialogModel(MainKfjsqTabDialog.DialogType.VIP)
                    .setScoreAndPrivilegeClickListener(new VipDialogClickListener(this));

            if (!activity
                    .isFinishing()) {
                mDialog.show();
                isShowVipDialog = false;
            }
        }
    }

    /** -5 and -12: the login is no longer valid; the base activity offers to log in again. */
    final void handleErrorCode(int code) {
        // Shows the bad-network view first, then passes the code to showServerStatusError in the
        // base activity.
        showState(STATE_BAD_NET);
        showServerStatusError(code);
    }

    /** Message of mainHandler: the check-in state from the server is stored, show the countdown. */
    static final int MSG_SHOW_COUNTDOWN = STATE_COUNTDOWN;
    /** Message of mainHandler: the native ad request is over, arg1 1 when ads were cached. */
    static final int MSG_NATIVE_AD_DONE = 5;

    /**
     * Keeps a check-in reply for the screen and for CheckInHistoryChecker: the gift progress
     * (continuousCheckins of awardCheckins), the gift rule text (msg) and the next check-in time.
     */
    static void keepCheckInState(Context context, ServerData<JsonObject> data) {
        JsonObject fields = data.getFields();
        // A reply without fields leaves every stored value as it was, so the screen keeps its
        // earlier progress and countdown.
        if (fields == null) {
            return;
        }
        // A missing or JSON-null count is stored as 0; a 0 for awardCheckins makes updateProgress
        // return early.
        PrefsUtil.putInt(context, "Check_in_process_deno", intOf(fields, "awardCheckins"));
        PrefsUtil.putInt(context, "Check_in_process_mem", intOf(fields, "continuousCheckins"));
        // A null message is stored as an empty string, which also makes updateProgress return
        // early.
        PrefsUtil.putString(context, "Check_in_gift_rule_msg", data.getMsg() == null ? "" : data.getMsg());
        JsonElement next = fields.get("nextCheckinMillis");
        // Read as an absolute time, because resumeCountdown subtracts the current time; a missing
        // value is stored as 0 and ends the countdown at once.
        PrefsUtil.putLong(context, "next_check_in_time", next == null || next.isJsonNull() ? 0L : next.getAsLong());
    }

    private static int intOf(JsonObject fields, String name) {
        JsonElement e = fields.get(name);
        // Only absence and JSON null map to 0; getAsInt can throw for a value that is not a
        // number.
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /**
     * Checks in on the server; the outcome goes to checkInHandler: 769 done, 257 done without the
     * check-in fields and 258 refused (both fetch the history for the countdown), -5/-12 the login,
     * 259 another failure, 260 no reply.
     */
    static final class CheckInRequestTask implements Runnable {
        private final CheckInActivityKfjsq activity;

        CheckInRequestTask(CheckInActivityKfjsq activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Context context = activity.getApplicationContext();
            ServerData<JsonObject> data = new ServerApi().checkIn(context);
            if (data == null) {
                activity.checkInHandler.sendEmptyMessage(260);
            } else if (data.getStatus() == 1) {
                // The success counter grows before the fields are checked, so a reply without
                // fields still counts.
                PrefsUtil.putInt(context, activity.successCountKey, PrefsUtil.getInt(context, activity.successCountKey, 0) + 1);
                if (data.getFields() == null) {
                    // Without fields nothing is stored, and 257 sends the screen to the history
                    // request instead.
                    activity.checkInHandler.sendEmptyMessage(257);
                    return;
                }
                keepCheckInState(context, data);
                // updateProgress reads the state field, so it is the result before 769 shows it.
                activity.state = STATE_RESULT;
                activity.checkInHandler.sendEmptyMessage(769);
            } else if (data.getStatus() == -5 || data.getStatus() == -12) {
                // The status itself is the message code, matching the -5 and -12 cases of
                // CheckInHandler.
                activity.checkInHandler.sendEmptyMessage(data.getStatus());
            } else if (data.getStatus() == -1) {
                Logger.debug(TAG, "check-in refused: " + data.getMsg());
                activity.checkInHandler.sendEmptyMessage(258);
            } else {
                activity.checkInHandler.sendEmptyMessage(259);
            }
        }
    }

    /** Fetches the check-in history; a usable one is stored and shown as the countdown. */
    static final class CheckInStatusTask implements Runnable {
        private final CheckInActivityKfjsq activity;

        CheckInStatusTask(CheckInActivityKfjsq activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Context context = activity.getApplicationContext();
            ServerData<JsonObject> data = new ServerApi().getCheckInHistory(context);
            if (data == null) {
                activity.checkInHandler.sendEmptyMessage(260);
            } else if (data.getStatus() == 1) {
                // The reply is stored before the message is sent, so resumeCountdown reads the new
                // next time and counts.
                keepCheckInState(context, data);
                // Goes to mainHandler, which sets state to STATE_COUNTDOWN before it calls
                // resumeCountdown.
                activity.mainHandler.sendEmptyMessage(MSG_SHOW_COUNTDOWN);
            } else if (data.getStatus() == -5 || data.getStatus() == -12) {
                activity.checkInHandler.sendEmptyMessage(data.getStatus());
            } else {
                activity.checkInHandler.sendEmptyMessage(259);
            }
        }
    }

    static final class MainHandlerCallback implements Handler.Callback {
        private final CheckInActivityKfjsq activity;

        MainHandlerCallback(CheckInActivityKfjsq activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // A finishing activity's messages are consumed without effect; returning true keeps
            // the Handler from calling its own handleMessage.
            if (activity.isFinishing()) {
                return true;
            }
            if (msg.what == MSG_SHOW_COUNTDOWN) {
                activity.state = STATE_COUNTDOWN;
                activity.resumeCountdown();
            } else if (msg.what == MSG_NATIVE_AD_DONE) {
                activity.appMessage.cancelProgress();
                // The dialog closes in both cases; the ad area is hidden only when no native ad
                // was cached.
                if (msg.arg1 != 1) {
                    activity.checkAdLayout.setVisibility(View.GONE);
                }
            }
            return true;
        }
    }

    /** A banner in the ad area; when it fails the native ad is tried in its place. */
    static final class CheckInBannerAdListener implements BannerAdInListener {
        private final CheckInActivityKfjsq activity;

        CheckInBannerAdListener(CheckInActivityKfjsq activity) {
            this.activity = activity;
        }

        @Override
        public void onError(BannerInAdView view, AdInError error) {
            Logger.debug(TAG, "banner failed: " + error);
            // Any banner error switches to the native ad path, which opens a progress dialog.
            activity.loadNativeAd();
        }

        @Override
        public void onAdLoaded(BannerInAdView view) {
            // The ad area becomes visible only once a banner has loaded.
            activity.checkAdLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdClicked(BannerInAdView view, String urlString) {
        }

        @Override
        public void onBannerDismissed(BannerInAdView view) {
            activity.checkAdLayout.setVisibility(View.GONE);
        }

        @Override
        public void onLoggingImpression(BannerInAdView view) {
        }

        @Override
        public void onShowBanner(BannerInAdView view) {
        }
    }

    /** Waits up to three seconds for the native ad unit to be cached, then tells mainHandler. */
    static final class NativeAdTask implements Runnable {
        private final CheckInActivityKfjsq activity;

        NativeAdTask(CheckInActivityKfjsq activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            List<Integer> units = new ArrayList<Integer>();
            units.add(2300);
            NativeInAd cache = new NativeInAd(activity.getApplicationContext(), units);
            boolean cached = false;
            // Polls at most 30 times, 100 ms apart, for about three seconds. An interrupt stops
            // the polling and still reports what was found, so the progress dialog is closed in
            // every case.
            for (int i = 0; i < 30 && !cached; i++) {
                cached = cache.isCaheAds();
                if (!cached) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            // arg1 is 1 when ads were cached and 0 otherwise.
            activity.mainHandler.sendMessage(activity.mainHandler.obtainMessage(MSG_NATIVE_AD_DONE, cached ? 1 : 0, 0));
        }
    }

    /** Moves the progress bar from start to stop in steps (message 513 with the value in arg1). */
    static final class ProgressUpdateTask implements Runnable {
        private final CheckInActivityKfjsq activity;
        private final int stop;
        private final int start;

        ProgressUpdateTask(CheckInActivityKfjsq activity, int stop, int start) {
            this.activity = activity;
            this.stop = stop;
            this.start = start;
        }

        @Override
        public void run() {
            // The range is inclusive: start 3 and stop 15 send 13 messages over about 260 ms,
            // while a start above stop sends none.
            for (int p = start; p <= stop; p++) {
                activity.checkInHandler.sendMessage(activity.checkInHandler.obtainMessage(513, p, 0));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // An interrupt leaves the bar at the last value posted.
                    return;
                }
            }
        }
    }

    /** Shows the time left until the next check-in as HH:MM:SS; at the end the check-in starts again. */
    static final class CheckInCountdownTimer extends CountDownTimer {
        private final CheckInActivityKfjsq activity;

        CheckInCountdownTimer(CheckInActivityKfjsq activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activity = activity;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds, rounded down: 3 725 000 ms gives 3725 s, shown as 01:02:05.
            long s = millisUntilFinished / 1000;
            activity.countdownText.setText(String.format(java.util.Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
        }

        @Override
        public void onFinish() {
            activity.countdownText.setText("00:00:00");
            if (!activity.isFinishing()) {
                // Ending the countdown restarts the whole flow, so a check-in that has become due
                // is made while the screen stays open.
                activity.startCheckIn();
            }
        }
    }

    /** After the success animation: the check-in note is done, a user without VIP is offered it. */
    static final class CheckInAnimationListener implements Animation.AnimationListener {
        private final CheckInActivityKfjsq activity;

        CheckInAnimationListener(CheckInActivityKfjsq activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only the background is hidden here; the success note is left as its own animation
            // ends it.
            activity.colorfulView.setVisibility(View.INVISIBLE);
            // isShowCheckInDialog must be cleared before showVipDialog runs, or its check would
            // block the offer.
            activity.isShowCheckInDialog = false;
            activity.isShowVipDialog = !UserSession.getInstance().isVip(activity.getApplicationContext());
            activity.showVipDialog(activity);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** The VIP offer: accepting opens the VIP screen. */
    static final class VipDialogClickListener implements MainKfjsqTabDialog.onScoreAndPrivilegeClickListener {
        private final CheckInActivityKfjsq activity;

        VipDialogClickListener(CheckInActivityKfjsq activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onSure() {
            // Accepting the offer opens the VIP screen over this one, with this activity as the
            // context.
            activity.startActivity(new Intent(activity, VipActivity.class));
        }
    }
}
