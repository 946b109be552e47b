/*
 * Runs a download speed test over a list of VPN lines, shows the results in a RecyclerView, and
 * caches them in preferences as JSON with a timestamp. On create it shows the cached list if there
 * is one; otherwise it fetches lines. The test button first checks VIP status and the VPN flags,
 * then either tests the current lines or fetches them again first. Background threads never touch
 * views: they send messages to one main-thread Handler, which dispatches on what and arg1 to
 * refresh the list, save results, start the next phase or finish. From the settings entry point,
 * the finished download test is followed by a probe of at most three top lines through a
 * registered broadcast receiver, which reports back through the same Handler. The shared state
 * field is set from the UI and read by the background loop to stop early.
 */
package cc.oasis.minor1.netTest;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.LineSpeed;
import cc.oasis.minor1.KfjsqEntity.TestSignal;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqErrView;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;
import cc.oasis.minor1.viewKfjsq.SweetAlert.TestHelpDlg;
import cc.oasis.minor1.viewKfjsq.progress.RoundProgressBarWidthNumber;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.net.test.NetworkTester;
import com.evtatix.inesdk.AppConfig;
import com.evtatix.inesdk.util.V2rayUtils;

import diagnosis.SpeedTestResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * 测速页面
 */
public class TestAty extends KfjsqBaseActivity implements View.OnClickListener {
    /**
     * Intent extra holding the caller's entry point; onCreate reads it into location and falls
     * back to -1 when it is missing.
     */
    public static String LOCATION_EXTRA_KEY = "location";
    public static int REQUEST_CODE = 123;
    /**
     * When location equals this value, the title uses the settings text and a finished download
     * test goes on to the line probe instead of ending there.
     */
    public static int LOCATION_SETTINGS = 321;
    //测速显示view
    private View backButton, noDataLoadingView, loadingResultView;
    private KfjsqErrView errorView;
    private Button testButton;
    private RoundProgressBarWidthNumber progressBar;
    private VpnNetTest vpnNetTest;
    private AppMessageKfjsq loadingDialog;
    private KfjsqCommonDlg commonDialog;
    private TestLineAdp adapter;
    /**
     * Page states passed to setState. Only READY, TESTING and FINISHED change the button, and
     * runSpeedTests checks for FINISHED between lines to stop early.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_READY = 1;
    private final int STATE_TESTING = 2;
    private final int STATE_FINISHED = 3;
    private final int STATE_ERROR = 4;
    private final int STATE_CANCELLED = 5;
    /**
     * Backing list of the adapter. It is cleared and refilled in place and never reassigned. The
     * background test loop reads it while the main thread sorts, saves and redraws it.
     */
    private List<LineSpeed> lineSpeeds = new ArrayList<>();
    private int state = STATE_IDLE;
    /**
     * Set when the user gives up from the back dialog. While it is true, back presses are ignored;
     * the handler that receives the stop result finishes the page and resets the flag.
     */
    private boolean exitAfterTest = false;
    private int location = -1;

    /**
     * 测速中返回时提示是否放弃测速，否则结束这个页面
     */
    private void handleBackPress() {
        // Closing is guarded only while a test runs. If the give-up dialog is already showing, a
        // second press returns at once, so dialogs never stack.
        if (state == STATE_TESTING) {
            if (commonDialog != null && commonDialog.isShowing()) {
                return;
            }
            commonDialog = new KfjsqCommonDlg(this)
                    .setTitleText(getString(R.string.test_back_note), true)
                    .setConfirmText(getString(R.string.test_continue))
                    .setCancelText(getString(R.string.test_give_up))
                    .setCancelClickListener(new KfjsqCommonDlg.onCancelClickListener() {
                        @Override
                        public void onCancel() {
                            loadingDialog.showProgress(TestAty.this);
                            // Setting STATE_FINISHED makes runSpeedTests stop at its next check.
                            // exitAfterTest makes the handler close the page once the test or
                            // probe stops.
                            exitAfterTest = true;
                            setState(STATE_FINISHED);
                            if (vpnNetTest != null) {
                                vpnNetTest.stopTest();
                            }
                        }
                    });
            commonDialog.show();
        } else {
            // After giving up, the page waits for the stop result to close it, so back presses do
            // nothing until then.
            if (!exitAfterTest) {
                finish();
            }
        }
    }

    /**
     * Writes an empty string for the cached list and 0 for its timestamp, the same two keys that
     * saveResults writes and loadCachedResults reads.
     */
    public static void clearSpeedCache(Context context) {
        VpnUtils.putString(context,
                "key_speed_test_list", "");
        VpnUtils.putLong(context,
                "key_speed_test_time", 0L);
    }

    /**
     * 启动线路探测。
     * 注册广播接收者，并对前三条线路调用startTest。
     */
    private void startSpeedTest() {
        // Unregisters any earlier receiver before a new one replaces it, so a repeated probe does
        // not leave the old instance registered.
        if (vpnNetTest != null) {
            unregisterReceiver(vpnNetTest);
        }
        vpnNetTest = new VpnNetTest(getApplicationContext());
        IntentFilter filter = new IntentFilter(AppConfig.BROADCAST_ACTION_ACTIVITY);
        // Not exported: only this app's own broadcasts reach it.
        VpnUtils.registerNotExported(this, vpnNetTest, filter);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<VpnLine> vpnLines = new ArrayList<>();
                // Only the first three entries are probed. The download test sorted the list
                // fastest first before this runs, so five lines give indices 0 to 2, and two lines
                // give both.
                for (int j = 0; j < lineSpeeds.size() && j < 3; j++) {
                    vpnLines.add(lineSpeeds.get(j).getLine());
                }
                //测试方法
                vpnNetTest.startTest(vpnLines, new VpnNetTest.CompletionCallback() {
                    @Override
                    public void callback() {
                        // what=0 brings control back to the main thread, whose handler calls
                        // startProbe. This means startTesting only runs after startTest has called
                        // back.
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * 加载缓存线路
     */
    private void loadCachedResults() {
        // A missing timestamp is read as the current time. When isOutdated reports the stored time
        // stale, the selector's list is cleared, and the cached string is still read afterwards.
        if (VpnUtils.isOutdated(VpnUtils.getLong(getApplicationContext(),
                "key_speed_test_time", System.currentTimeMillis()))) {
            VpnLineAutoSelector.clearSpeedTestList();
        }
        String speedCache = VpnUtils.getString(getApplicationContext(),
                "key_speed_test_list", null);
        List<LineSpeed> cachedLineSpeeds = JsonUtil.jsonToList(speedCache, LineSpeed[].class);
        Logger.debug(className, "speed cache Str:" + speedCache);
        Logger.debug(className, "speed cache list:" + cachedLineSpeeds);
        // A non-empty cache is shown as a finished test. The button then reads re-test, and the
        // next press takes the refetch path of requestLinesAndTest.
        if (cachedLineSpeeds != null && cachedLineSpeeds.size() > 0) {
            setState(STATE_FINISHED);
            lineSpeeds.clear();
            lineSpeeds.addAll(cachedLineSpeeds);
            adapter.notifyDataSetChanged();
            errorView.setVisibility(View.GONE);
        } else {
            // With nothing cached, the spinner shows and lines are fetched. The state stays IDLE,
            // so the first press tests these lines directly without fetching again.
            noDataLoadingView.setVisibility(View.VISIBLE);
            loadLines();
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        testButton.setOnClickListener(this);
        findViewById(R.id.speed_helper).setOnClickListener(this);
        // Retry fetches lines without starting a test, because loadLines leaves arg2 at 0.
        errorView.setRetryListener(new KfjsqErrView.RetryListener() {
            @Override
            public void onRetry() {
                loadLines();
            }
        });
        // Connecting a line from the list ends the page with RESULT_OK.
        adapter.setListener(new TestLineAdp.OnLineConnectedListener() {
            @Override
            public void onLineConnected() {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void saveResults() {
        // An empty list never overwrites the cache, so a failed fetch keeps the last results. Each
        // save also refreshes the timestamp, including the per-line saves during a test.
        if (lineSpeeds.size() > 0) {
            String saveStr = JsonUtil.toJson2(lineSpeeds);
            VpnUtils.putString(getApplicationContext(),
                    "key_speed_test_list", saveStr);
            VpnUtils.putLong(getApplicationContext(),
                    "key_speed_test_time", System.currentTimeMillis());
        }
    }

    /**
     * The adapter is told of every state. The button only changes text and background for READY,
     * TESTING and FINISHED, so other values leave its last look in place.
     */
    private void setState(int state) {
        this.state = state;
        adapter.setTestState(this.state);
        if (this.state == STATE_READY) {
            testButton.setText(R.string.test_start_test);
            testButton.setBackground(getResources().getDrawable(R.drawable.shape_speed_stop));
        } else if (this.state == STATE_TESTING) {
            testButton.setText(R.string.test_testing);
            testButton.setBackground(getResources().getDrawable(R.drawable.shape_speed_testing));
        } else if (this.state == STATE_FINISHED) {
            testButton.setText(R.string.test_re_test);
            testButton.setBackground(getResources().getDrawable(R.drawable.shape_speed_stop));
        }
    }

    private void showDisconnectVpnDialog() {
        new KfjsqCommonDlg(this)
                .setTitleText(getResources().getString(R.string.test_disconnect_vpn), true)
                .setConfirmText(getResources().getString(R.string.confirm))
                .setCancelText(getResources().getString(R.string.cancel))
                .setTwoButtonVisible(false)
                .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String content) {
                        // The VPN service is stopped, and both flags plus the stored
                        // net_safe_status are cleared before testing. This lets checkVpnAndTest
                        // skip this dialog next time, and the test starts right away.
                        V2rayUtils.INSTANCE.stopVService();  //停止v2ray服务
                        KfjsqApplication.vpnConnected = false;
                        KfjsqApplication.netSafe = false;
                        VpnUtils.putBoolean(getApplicationContext(), "net_safe_status", false);
                        requestLinesAndTest();
                    }
                })
                .show();
    }

    private void init() {
        loadingDialog = new AppMessageKfjsq();
        RecyclerView listView = findViewById(R.id.speed_list);
        if (location == LOCATION_SETTINGS) {
            ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.settings_user_test);
        } else {
            ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.test_title);
        }

        noDataLoadingView = findViewById(R.id.no_data_loading);
        backButton = findViewById(R.id.actionbar_back_btn);
        testButton = findViewById(R.id.speed_test_btn);
        loadingResultView = findViewById(R.id.loading_result);
        progressBar = findViewById(R.id.speed_progress);
        errorView = findViewById(R.id.test_err);
        // The adapter is built over lineSpeeds itself. That is why every handler refills this same
        // list and then calls notifyDataSetChanged.
        adapter = new TestLineAdp(this, lineSpeeds);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
    }

    /**
     * 1.先检查VPN，如果VPN连接，提示先断开VPN！
     * 2.检查VPN，没有连接，请求测试线路信息。
     */
    private void checkVpnAndTest() {
        // Users who are not VIP are sent to the VIP page, and no test starts.
        if (!UserSession.getInstance().isVip(this)) {
            SpeedinRouter.openScheme(TestAty.this, "speedin://myVip?page=vip");
            return;
        }
        // Either flag counts as connected. The test only proceeds after the user agrees to
        // disconnect in the dialog.
        if (KfjsqApplication.vpnConnected || KfjsqApplication.netSafe) {
            showDisconnectVpnDialog();
        } else {
            requestLinesAndTest();
        }
    }

    /**
     * 初始状态下直接测速；
     * 否则重新请求线路，获取成功后开始测速。
     */
    private void requestLinesAndTest() {
        // IDLE means the shown lines were fetched but never tested, so they are tested as they
        // are, without fetching again.
        if (state == STATE_IDLE) {
            setState(STATE_TESTING);
            runSpeedTests();
        } else {
            // The button stays unclickable until the fetched lines arrive in the handler. If the
            // fetch returns no lines, the handler re-enables it and ends the testing state.
            testButton.setClickable(false);
            setState(STATE_TESTING);
            noDataLoadingView.setVisibility(View.VISIBLE);
            VpnLineAutoSelector vpnLineAutoSelector = new VpnLineAutoSelector();
            //线路获取
            vpnLineAutoSelector.autoSelectLines(getApplicationContext(), new VpnLineManager.LineResultListener() {
                @Override
                public void onResult(int code, List<VpnLine> datas) {
                    Logger.debug(className, "lines:" + datas);
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    // arg2=2 marks this fetch as part of a test, so the handler re-enables the
                    // button and calls runSpeedTests on the new lines. loadLines leaves arg2 at 0.
                    msg.arg1 = 1;
                    msg.arg2 = 2;
                    msg.obj = datas;
                    handler.sendMessage(msg);
                }

                @Override
                public void onProgress(int total) {
                }
            });
        }
    }

    private void runSpeedTests() {
        Logger.debug(className, "testSpeed");
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int size = VpnUtils.getInt(KfjsqApplication.getInstance(), "test_file_size", 500);
                try {
                    for (LineSpeed lineSpeed : lineSpeeds) {
                        // The row is marked as downloading and refreshed before the blocking
                        // download, then unmarked and refreshed again afterwards. Each refresh
                        // message also saves the whole list.
                        lineSpeed.setDownloading(1);
                        Message success = handler.obtainMessage();
                        success.what = 1;
                        success.arg1 = 2;
                        handler.sendMessage(success);
                        Logger.debug(className, "test Line:" + lineSpeed.getLine());
                        SpeedTestResult speedTestResult = NetworkTester.createDownloadTask("http://" + lineSpeed.getLine().getHost() + ":61002/" + size + "k", 4000L);
                        // A non-empty exception string means the download failed: the text is kept
                        // on the line and its speed is set to 0, so it sorts last. Otherwise the
                        // speed is rounded, so 812.6 becomes 813.
                        if (!TextUtils.isEmpty(speedTestResult.getException())) {
                            Logger.debug(className, "ooooooooooooooooooooooooooo" + speedTestResult.getException());
                            lineSpeed.setErr(speedTestResult.getException());
                            lineSpeed.setSpeed(0);
                        } else {
                            //保留整数
                            lineSpeed.setSpeed((int) Math.round(speedTestResult.getDownloadSpeed()));
                        }
                        lineSpeed.setDownloading(0);
                        Message success0 = handler.obtainMessage();
                        success0.what = 1;
                        success0.arg1 = 2;
                        handler.sendMessage(success0);
                        // A stop request is only seen between lines, so a stop during a download
                        // takes effect once that download returns. The list is then sorted, and
                        // what=2 with arg1=3 and no obj ends the test without the probe and
                        // without attaching signals.
                        if (state == STATE_FINISHED) {
                            // Sorts by speed in descending order, with nulls placed first. For
                            // speeds 120 and 300, compare(120-line, 300-line) gives d = 300 - 120
                            // = 180 > 0 and returns 1, so the 300 line comes first.
                            sortOnMainThread(new Comparator<LineSpeed>() {
                                @Override
                                public int compare(LineSpeed o1, LineSpeed o2) {
                                    if (o1 == null && o2 == null) {
                                        return 0;
                                    }
                                    if (o1 == null) {
                                        return -1;
                                    }
                                    if (o2 == null) {
                                        return 1;
                                    }
                                    double d = o2.getSpeed() - o1.getSpeed();
                                    if (d > 0) {
                                        return 1;
                                    }
                                    if (d == 0) {
                                        return 0;
                                    }
                                    return -1;
                                }
                            });
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            msg.arg1 = 3;
                            handler.sendMessage(msg);
                            return;
                        }

                    }
                    // The same descending sort runs after every line has been tested. The sort is
                    // posted to the handler before the completion message below, so the main
                    // thread sorts first; the probe and the saved results then see the sorted
                    // order.
                    sortOnMainThread(new Comparator<LineSpeed>() {
                        @Override
                        public int compare(LineSpeed o1, LineSpeed o2) {
                            if (o1 == null && o2 == null) {
                                return 0;
                            }
                            if (o1 == null) {
                                return -1;
                            }
                            if (o2 == null) {
                                return 1;
                            }
                            double d = o2.getSpeed() - o1.getSpeed();
                            if (d > 0) {
                                return 1;
                            }
                            if (d == 0) {
                                return 0;
                            }
                            return -1;
                        }
                    });
                } catch (ConcurrentModificationException | IllegalArgumentException e) {
                    e.printStackTrace();
                    if (e instanceof ConcurrentModificationException) {
                        return;
                    }
                }
                // The settings entry point goes on to the probe with what=1 and arg1=3. Other
                // entry points end here with what=4 and arg1=3.
                if (location == LOCATION_SETTINGS) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = 3;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.arg1 = 3;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void sortOnMainThread(final Comparator<LineSpeed> comparator) {
        // Sorting is posted to the main thread, where the handler's saves and adapter refreshes
        // also run, so it never overlaps them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Collections.sort(lineSpeeds, comparator);
            }
        });
    }

    /**
     * Sends one analytics event for each line whose speed is not -1. All events share one time
     * string taken from DateUtil before the loop.
     */
    private void saveSpeedRecords() {
        if (lineSpeeds.size() > 0) {
            String time = DateUtil.getNowCompactMinute();
            for (LineSpeed lineSpeedTest : lineSpeeds) {
                if (lineSpeedTest.getSpeed() != -1) {
                    AnalyticsTracker.trackDownloadTest(time, lineSpeedTest);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result returning to this page sets RESULT_CANCELED for this page's own caller,
        // whatever the request code or result.
        setResult(RESULT_CANCELED);
        Logger.debug(className, " -------------> onActivityResult = " + requestCode);
    }

    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.actionbar_back_btn) {
            handleBackPress();
        } else if (vId == R.id.speed_test_btn) {
            // A press during a test stops it. The waiting dialog shows, FINISHED makes the
            // download loop stop after its current line, and the probe is stopped. The handler
            // closes the dialog when the stop result arrives.
            if (state == STATE_TESTING) {
                loadingDialog.showProgress(TestAty.this);
                setState(STATE_FINISHED);
                if (vpnNetTest != null) {
                    vpnNetTest.stopTest();
                }
            } else {
                checkVpnAndTest();
            }
        } else if (vId == R.id.speed_helper) {
            TestHelpDlg testHelpDlg = new TestHelpDlg(this);
            testHelpDlg.show();
        }

        // Every click, whatever the view, is reported to the tracking helper after handling.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_speed_test);
        location = getIntent().getIntExtra(LOCATION_EXTRA_KEY, -1);
        Logger.debug(className, "location = " + location);
        // Order matters here: bindListeners needs the views and adapter created by init, and
        // loadCachedResults calls setState and the adapter.
        init();
        bindListeners();
        loadCachedResults();
    }

    @Override
    protected void onDestroy() {
        if (vpnNetTest != null) {
            // vpnNetTest only exists once startSpeedTest has registered it, so unregistering is
            // only tried then. Its context is cleared and the reference dropped as the page goes
            // away.
            vpnNetTest.context = null;
            unregisterReceiver(vpnNetTest);
            Logger.debug(className, "注销广播接收者");
            vpnNetTest = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same guard as the toolbar back button, and this
        // method always consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadLines() {
        // A plain fetch: arg2 stays 0, so the handler only shows the lines and does not start a
        // test.
        VpnLineAutoSelector vpnLineAutoSelector = new VpnLineAutoSelector();
        //线路获取
        vpnLineAutoSelector.autoSelectLines(getApplicationContext(), new VpnLineManager.LineResultListener() {
            @Override
            public void onResult(int code, List<VpnLine> datas) {
                Logger.debug(className, "lines:" + datas);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = 1;
                msg.obj = datas;
                handler.sendMessage(msg);
            }

            @Override
            public void onProgress(int total) {
            }
        });
    }

    private void startProbe() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug(className, "探测线程开始执行");
                // These callbacks run off the main thread, so each is forwarded as a what=2
                // message: arg1 5 for progress, 3 for finished with results, 4 for error.
                vpnNetTest.startTesting(new VpnNetTest.NetTestListener() {
                    @Override
                    public void onError(String error) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.arg1 = 4;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFinished(List<TestSignal> results) {
                        // 测试完成回调，将结果传递给主线程
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.arg1 = 3;
                        msg.obj = results;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onProgress(int progress) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.arg1 = 5;
                        msg.arg2 = progress;
                        handler.sendMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * Main-thread dispatcher for every background result. what 1 with arg1 1 means lines fetched
     * (arg2 2 starts a test), 2 means row refresh, 3 means start the probe, and 4 hides the probe
     * panel. what 0 means probe setup is done. what 4 means the download test finished. what 2
     * with arg1 3, 4 or 5 means finished, probe error or probe progress.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Logger.debug(className, "handle what:" + msg.what + ",arg1：" + msg.arg1);
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    List<VpnLine> vpnLines = (List<VpnLine>) msg.obj;

                    List<LineSpeed> newLineSpeeds = new ArrayList<>();
                    // On a null or empty fetch, the error view shows with state 257. If the fetch
                    // was part of a test, the button is re-enabled and the state set to FINISHED,
                    // since no test will run.
                    if (vpnLines != null && vpnLines.size() > 0) {
                        errorView.setVisibility(View.GONE);
                        for (VpnLine v : vpnLines) {
                            LineSpeed newLineSpeed = new LineSpeed();
                            newLineSpeed.setLine(v);
                            newLineSpeeds.add(newLineSpeed);
                        }
                        // Each fetched line gets a fresh LineSpeed, so earlier speeds and signals
                        // are dropped. The new list is saved and shown at once.
                        lineSpeeds.clear();
                        lineSpeeds.addAll(newLineSpeeds);
                        saveResults();
                        adapter.notifyDataSetChanged();
                        if (msg.arg2 == 2) {
                            testButton.setClickable(true);
                            runSpeedTests();
                        }
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setErrState(257);
                        if (msg.arg2 == 2) {
                            testButton.setClickable(true);
                            setState(STATE_FINISHED);
                        }
                    }
                    noDataLoadingView.setVisibility(View.GONE);
                } else if (msg.arg1 == 2) {
                    //测速结果
                    saveResults();
                    adapter.notifyDataSetChanged();
                } else if (msg.arg1 == 3) {
                    //显示检测进度并开始线路探测
                    adapter.notifyDataSetChanged();
                    loadingResultView.setVisibility(View.VISIBLE);
                    // The probe panel starts from 0 before startSpeedTest registers the receiver
                    // and launches the probe.
                    progressBar.setProgress(0);
                    startSpeedTest();
                } else if (msg.arg1 == 4) {
                    loadingResultView.setVisibility(View.GONE);
                }
            } else if (msg.what == 0) {
                startProbe();
            } else if (msg.what == 4) {
                // A result arriving after the page has begun finishing is ignored.
                if (!isFinishing()) {
                    final AppMessageKfjsq progress = new AppMessageKfjsq();
                    progress.showProgress(TestAty.this);
                    // A short progress dialog shows for 500 ms when the download test completes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progress.cancelProgress();
                        }
                    }, 500);
                    Object message = msg.obj;
                    // 处理检测出来的信号线路指标
                    if (message instanceof List) {
                        List<TestSignal> mTestSignals = (List<TestSignal>) message;
                        for (int j = 0; j < mTestSignals.size(); j++) {
                            if (j < lineSpeeds.size() && lineSpeeds.get(j) != null) {
                                lineSpeeds.get(j).setTestSignal(mTestSignals.get(j));
                            }
                        }
                    }

                    saveResults();
                    saveSpeedRecords();
                    loadingDialog.cancelProgress();
                    // The user gave up through the back dialog, so the page closes here.
                    if (exitAfterTest) {
                        exitAfterTest = false;
                        finish();
                    }
                    // finish() does not return, so the view and state updates below still run
                    // after an exit.
                    loadingResultView.setVisibility(View.GONE);
                    setState(STATE_FINISHED);
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == 2) {
                if (msg.arg1 == 3) {
                    if (!isFinishing()) {
                        final Object message = msg.obj;
                        // 处理检测出来的信号线路指标
                        if (message instanceof List) {
                            List<TestSignal> mTestSignals = (List<TestSignal>) message;
                            // Result j is attached to entry j. The probe received the first three
                            // entries in list order, so the pairing holds as long as results
                            // return in that order and the list is not re-sorted in between.
                            for (int j = 0; j < mTestSignals.size(); j++) {
                                if (j < lineSpeeds.size() && lineSpeeds.get(j) != null) {
                                    lineSpeeds.get(j).setTestSignal(mTestSignals.get(j));
                                }
                            }
                        }

                        saveResults();
                        saveSpeedRecords();
                        loadingDialog.cancelProgress();
                        // The user gave up through the back dialog, so the page closes here.
                        if (exitAfterTest) {
                            exitAfterTest = false;
                            finish();
                        }

                        loadingResultView.setVisibility(View.GONE);
                        setState(STATE_FINISHED);
                        adapter.notifyDataSetChanged();
                    }
                } else if (msg.arg1 == 4) {
                    // A probe error attaches no signals, but the speeds are still saved and
                    // recorded as after success. An exit request closes the page instead of
                    // updating the views.
                    if (!isFinishing()) {
                        saveResults();
                        saveSpeedRecords();
                        loadingDialog.cancelProgress();
                        if (exitAfterTest) {
                            exitAfterTest = false;
                            finish();
                        } else {
                            loadingResultView.setVisibility(View.GONE);
                            setState(STATE_FINISHED);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (msg.arg1 == 5) {

                    final int index = msg.arg2;
                    int progress;
                    // Maps probe steps to percent. Index 1 to 5 gives 10 to 50 in steps of 10, and
                    // above 5 each step adds 5, so 6 gives 55, 10 gives 75 and 15 gives 100. Index
                    // 0 gives 50 - 25 = 25.
                    if (index >= 1 && index < 6) {
                        progress = index * 10;
                    } else {
                        progress = 50 + (index - 5) * 5;
                    }
                    Logger.debug(className, "index:" + index + ",progress:" + progress);
                    progressBar.setProgress(progress);
                }
            }
            return true;
        }
    });

}
