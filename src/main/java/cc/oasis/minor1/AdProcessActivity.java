/*
 * Shows a full-screen splash ad on launch, then opens MainActivity and finishes; when UserSession
 * reports a VIP it instead finishes after two seconds without opening anything. Otherwise the
 * ATSplashAd either shows a cached ad at once or requests one, and the outcome arrives through the
 * ATSplashExListener callbacks. Dismissal, no ad, timeout and an empty cache after loading all end
 * in navigateToMain. That method works with onResume and onPause through the resumed, resumedOnce
 * and showWhenLoaded flags, so an ad or a navigation that arrives while the activity is paused
 * waits until it resumes.
 */
package cc.oasis.minor1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.UserSession;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.anythink.splashad.api.ATSplashSkipAdListener;
import com.anythink.splashad.api.ATSplashSkipInfo;

import java.util.HashMap;
import java.util.Map;

public class AdProcessActivity extends KfjsqBaseActivity implements ATSplashExListener {

    private FrameLayout splashContainer;
    private ATSplashAd splashAd;
    /**
     * Runs on the main thread. onDestroy clears everything queued here, so a pending delayed show
     * or finish does not run after the activity is destroyed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean customSkipView;
    private boolean resumed;
    /**
     * Set when an ad loads while the activity is paused; onResume clears it and shows the ad then,
     * if the cache still holds one.
     */
    private boolean showWhenLoaded;

    private void setupSplashAd() {
        // 初始化FrameLayout来显示开屏广告
        splashContainer = findViewById(R.id.splash_container);

        // 广告位id
        String placementId = "YOUR_SPLASH_PLACEMENT_ID";

        // 是否支持自定义跳过按钮
        customSkipView = getIntent().getBooleanExtra("custom_skip_view", false);

        // 按屏幕方向计算开屏容器宽高
        ViewGroup.LayoutParams layoutParams = splashContainer.getLayoutParams();

        // Landscape keeps the full height and 90% of the width; portrait and any other value keep
        // the full width and 85% of the height. On a 1080x2400 portrait screen that gives 1080 by
        // 2040. The same sizes go to the ad SDK as key_width and key_height.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            // Locks the activity to the orientation it started in; the sensor can only flip it
            // between the two variants of that orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            layoutParams.height = getResources().getDisplayMetrics().heightPixels;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.85);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.85);
        }

        // 开屏超时时间 5000ms
        int fetchTimeout = 5000;

        // 默认广告源配置（广点通）
        String settings =
                "{\"unit_id\":1788804,\"ad_type\":-1,\"nw_firm_id\":8,\"adapter_class\":\"com.anythink.network.gdt.GDTATSplashAdapter\",\"content\":\"{\\\"unit_id\\\":\\\"YOUR_GDT_UNIT_ID\\\",\\\"zoomoutad_sw\\\":\\\"1\\\",\\\"app_id\\\":\\\"YOUR_GDT_APP_ID\\\"}\"}";
        // The activity itself is passed as the listener, so load and show results reach the
        // callbacks below.
        splashAd = new ATSplashAd(this, placementId, AdProcessActivity.this, fetchTimeout, settings);

        Map<String, Object> localExtraParams = new HashMap<>();
        localExtraParams.put("key_width", layoutParams.width);
        localExtraParams.put("key_height", layoutParams.height);

        localExtraParams.put("ad_click_confirm_status", true);

        splashAd.setLocalExtra(localExtraParams);

        ATSplashAd.entryAdScenario(placementId, "");
        // With a cached ad, the show is posted 10 ms later on the main handler; otherwise loadAd
        // starts a request that ends in onAdLoaded, onNoAdError or onAdLoadTimeout.
        if (splashAd.isAdReady()) {
            // 有广告缓存时，展示这条广告
            LogUtil2.info(className, "SplashAd is ready to show.");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashAd.show(AdProcessActivity.this, splashContainer);
                }
            }, 10);
        } else {
            // 发起广告请求
            LogUtil2.info(className, "SplashAd isn't ready to show, start to request.");
            splashAd.loadAd();
        }
    }

    @Override
    public void onAdLoaded(boolean isTimeout) {
        if (!resumed) {
            showWhenLoaded = true;
            return;
        }
        // The cache is checked again before showing. When it holds nothing, the screen goes
        // straight on to MainActivity.
        if (!splashAd.isAdReady()) {
            LogUtil2.info(className, "onAdLoaded: no cache");
            navigateToMain();
            return;
        }
        if (customSkipView) {
            showSplashWithSkip();
        } else {
            splashAd.show(AdProcessActivity.this, splashContainer);
        }
    }

    @Override
    public void onNoAdError(AdError adError) {
        navigateToMain();
    }

    @Override
    public void onAdShow(ATAdInfo entity) {
    }

    @Override
    public void onAdClick(ATAdInfo entity) {
    }

    @Override
    public void onDeeplinkCallback(ATAdInfo entity, boolean isSuccess) {
    }

    @Override
    public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
        LogUtil2.info(className, "onAdDismiss type:" + splashAdExtraInfo.getDismissType() + "\n" + entity.toString());
        navigateToMain();
    }

    @Override
    public void onAdLoadTimeout() {
        navigateToMain();
    }

    @Override
    public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo networkConfirmInfo) {
    }

    /**
     * Returning true for back and home marks the event handled, so the default back behaviour of
     * finishing the activity does not run; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                // Disable back and home button.
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_process);
        checkAndShowSplash();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (splashAd != null) {
            // splashAd is null on the VIP path, because only setupSplashAd creates it.
            splashAd.onDestory();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also clears resumedOnce, so a navigateToMain call made while paused is recorded
        // instead of acted on.
        resumed = false;
        resumedOnce = false;
    }

    boolean resumedOnce;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // resumedOnce can only be true here if navigateToMain ran while paused or before the first
        // resume, so that deferred navigation happens now. It is then set, so later calls navigate
        // at once.
        if (resumedOnce) {
            navigateToMain();
        }
        resumedOnce = true;
        if (showWhenLoaded) {
            showWhenLoaded = false;
            if (splashAd.isAdReady()) {
                splashAd.show(AdProcessActivity.this, splashContainer);
            }
        }
    }

    /**
     * Guards against starting MainActivity twice, since several callbacks and onResume can each
     * call navigateToMain.
     */
    boolean navigatedToMain = false;

    public void navigateToMain() {
        // A call made before the first resume or after a pause is only recorded in resumedOnce,
        // and the next onResume replays it.
        if (!resumedOnce) {
            resumedOnce = true;
            return;
        }
        if (!navigatedToMain) {
            navigatedToMain = true;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void showSplashWithSkip() {
        final TextView skipView = findViewById(R.id.skip_view);
        // The countdown starts at 5 s and ticks every 1000 ms. onAdTick shows whole seconds left,
        // so 3400 ms remaining displays as 3s | Skip.
        long secondsFromTime = 5L;
        skipView.setText(secondsFromTime + "s | Skip");

        ATSplashSkipInfo splashSkipInfo = new ATSplashSkipInfo(skipView, secondsFromTime * 1000, 1000, new ATSplashSkipAdListener() {
            @Override
            public void isSupportCustomSkipView(boolean isSupport) {
                LogUtil2.info(className, "isSupportCustomSkipView: " + isSupport);
                if (isSupport) {
                    skipView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdTick(long currentDuration, long remainDuration) {
                skipView.setText((int)(remainDuration / 1000) + "s | Skip");
            }
        });

        splashAd.show(AdProcessActivity.this, splashContainer, splashSkipInfo);
    }

    private void checkAndShowSplash() {
        splashContainer = findViewById(R.id.splash_container);
        // The VIP branch never calls navigateToMain, so none of the navigation flags are involved
        // there.
        if (UserSession.getInstance().isVip(getApplicationContext())) {
            LogUtil2.info(className, "================= 不加载广告 =======================");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        } else {
            setupSplashAd();
        }
    }

}
