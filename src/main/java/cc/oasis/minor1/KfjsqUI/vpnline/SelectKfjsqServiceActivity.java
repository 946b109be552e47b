/*
 * Hosts a one-page ViewPager holding a single KfjsqVpnLineFragment, puts a top banner above it
 * when the user is not VIP, and loads the line list on a background task. initView builds the
 * pager, creates the handler and progress dialog, and then starts the first load. SwitchHandler
 * turns message codes into updateLine calls that pass the outcome to the fragment. The fragment
 * calls back through onRetry for a quiet reload. The isStarting intent flag decides whether the
 * fragment is told it may switch lines.
 */
package cc.oasis.minor1.KfjsqUI.vpnline;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.LinesViewPagerAdapter;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqNoScrollViewPager;
import cc.oasis.minor1.viewKfjsq.StatusBarUtilKfjsq;

import com.evtatix.ad.banner.BannerAdInListener;
import com.evtatix.ad.banner.BannerInAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the fragment's retry callback so that a failed load can be restarted from inside the
 * fragment.
 */
public class SelectKfjsqServiceActivity extends KfjsqBaseActivity implements ViewPager.OnPageChangeListener, KfjsqVpnLineFragment.RetryCallback {

    private static final String TAG = "SelectKfjsqServiceActivity";

    ViewPager pager;
    SwitchHandler handler;
    private KfjsqVpnLineFragment fragment;
    private AppMessageKfjsq progress;
    /**
     * Read once from the intent, default false, and passed on negated as flagSwitch, so an
     * activity opened with isStarting=true never asks for a switch.
     */
    private boolean isStarting;


    BannerInAdView topBanner;
    int adUnitId;
    VpnLineManager lineManager = VpnLineManager.getInstance();

    /**
     * Starts at -1, outside the range 1 to 3, so the first updateAdState call always configures
     * the banner.
     */
    private int adsState = -1;

    @Override
    public void onRetry() {
        // Type 1 skips the loading dialog that type 0 shows; the fragment shows its own retry
        // state instead.
        loadLines(1);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        LogUtil2.log(TAG, this + "onContentChanged");
        // Runs each time setContentView replaces the content, so the status bar colour is set
        // again after the layout is inflated.
        StatusBarUtilKfjsq.setColor(this, ContextCompat.getColor(this, R.color.cl2fc78e), 0);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        topBanner = (BannerInAdView) findViewById(R.id.line_top_banner);
        pager = (KfjsqNoScrollViewPager) findViewById(R.id.lines_viewpager);
        isStarting = getIntent().getBooleanExtra("isStarting", false);

        // getStringExtra returns null when the extra is absent, and the null is handed to the
        // fragment unchanged.
        String linePosition = getIntent().getStringExtra("position");
        LogUtil2.log(TAG, "line position:" + linePosition);
        fragment = KfjsqVpnLineFragment.newInstance("fragmentA", linePosition);

        LogUtil2.log("#####", "new fragmentA and fragmentB");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(fragment);
        // 初始化ViewPager的适配器
        pager.setAdapter(new LinesViewPagerAdapter(getSupportFragmentManager(), fragments));
        // 设置ViewPager改变的监听事件
        pager.addOnPageChangeListener(this);

        // The handler and the progress dialog must exist before loadLines runs, because loadLines
        // shows progress at once and the handler reads it.
        handler = new SwitchHandler(this);
        progress = new AppMessageKfjsq();
        // 加载线路数据
        loadLines(0);
    }


    /**
     * 绑定返回按钮，关闭界面
     */
    private void bindBackButton() {
        View backBtn = findViewById(R.id.actionbar_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    BannerAdInListener bannerListener = new ServiceBannerListener(this);

    /**
     * Runs on every resume, but the banner is only reconfigured when the login or VIP state has
     * changed, so an unchanged state never reloads the ad.
     */
    private void updateAdState() {
        // 1: not logged in, 2: logged in without VIP, 3: VIP
        int state;
        if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            if (UserSession.getInstance().isVip(getApplicationContext())) {
                state = 3;
            } else {
                state = 2;
            }
        } else {
            state = 1;
        }
        LogUtil2.log(TAG, "new state:" + state + ", ads state ：" + adsState);
        if (state != adsState) {
            LogUtil2.log(TAG, "登录状态变了");
            adsState = state;
            // The banner is shown only for non-VIP users and only when the module_common_ads
            // preference is true, which defaults to false.
            if (!UserSession.getInstance().isVip(getApplicationContext()) && PrefsUtil.getBoolean(getApplicationContext(), "module_common_ads", false)) {
                topBanner.setVisibility(View.VISIBLE);
                if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
                    // The ad unit id depends only on whether the user is logged in.
                    adUnitId = 900;
                } else {
                    adUnitId = 1700;
                }
                LogUtil2.log(TAG, "unitId:" + adUnitId);
                topBanner.setAdUnitId(adUnitId);
                topBanner.setBannerAdInListener(bannerListener);
                topBanner.loadAd();
            } else {
                topBanner.setVisibility(View.GONE);
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);
        initView();
        bindBackButton();
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only page 0 exists, so this refreshes the one fragment whenever it is selected.
        if (position == 0) {
            this.fragment.notifyAdapter();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces page 0 on each resume, which also triggers the adapter refresh in onPageSelected.
        pager.setCurrentItem(0);
        updateAdState();
    }

    /**
     * A type of 0 means the first load and is the only case that shows the blocking progress text.
     */
    private void loadLines(int type) {
        if (type == 0) {
            progress.showProgressText(this, getString(R.string.common_loading));
        }
        BackgroundExecutor.execute(new LineLoadTask(this, type));
    }

    /**
     * A position of 1 reports lines loaded and 0 reports failure; any exception from the fragment
     * is logged and swallowed.
     */
    public void updateLine(final int position, boolean flagSwitch) {
        try {
            fragment.onLoadState(position, flagSwitch);
        } catch (Exception e) {
            LogUtil2.log(TAG, "update line err: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Holds the activity weakly so queued messages don't keep a finished activity alive; messages
     * that arrive after it is collected are dropped.
     */
    public static class SwitchHandler extends Handler {

        WeakReference<SelectKfjsqServiceActivity> activityRef;

        SwitchHandler(SelectKfjsqServiceActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelectKfjsqServiceActivity activity = activityRef.get();
            if (activity != null) {
                LogUtil2.log("#####", "收到请求线路结束的handler,what" + msg.what);
                // 2: reload with progress, 1: lines loaded, 0: load failed
                if (msg.what == 2) {
                    activity.progress.showProgressText(activity, activity.getString(R.string.common_loading));
                    // Both success codes pass position 1; only the flagSwitch value depends on
                    // isStarting.
                    activity.updateLine(1, !activity.isStarting);
                    activity.progress.cancelProgress();
                }
                if (msg.what == 1) {
                    activity.progress.cancelProgress();
                    activity.updateLine(1, !activity.isStarting);
                }
                if (msg.what == 0) {
                    activity.progress.cancelProgress();
                    activity.updateLine(0, !activity.isStarting);
                }
            }
        }
    }

}
