/*
 * Runs one background download test against a URL read from preferences and reports its timings to
 * analytics. The constructor chooses the URL preference from speedType, and startSpeedTest starts
 * the task on a new cached thread pool only when a URL was found. doInBackground times the
 * download through NetworkTester.createDownloadTask and adds the VPN flag, smart mode and the
 * selected line. It then sends the AutomaticDetectionNetwork event and stores the current time
 * under the speedType key. The pre, post and progress callbacks add no behaviour.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;

import com.net.test.NetworkTester;

import diagnosis.SpeedTestResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/***
 * 计算vpn连接速度的异步任务
 * 测试下载速度并上报测速结果
 * **/
public class SpeedTestTask extends AsyncTask<String, Long, String> {

    private final static String TAG = SpeedTestTask.class.getSimpleName();

    /**
     * Held only until doInBackground ends, then set to null so that the finished task no longer
     * keeps the Context.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;

    private final boolean useVpn;//获取vpn是否连接的状态

    /**
     * Stays null for any speedType other than the two matched in the constructor, so
     * startSpeedTest returns without running.
     */
    private String url;//获取服务器测试需要的网址的域名，通过这个url得到下载的速度

    private final int smartMode;//当前用户的智能模式

    /**
     * Also serves as the preference key that records when this kind of test last ran.
     */
    private final String speedType;//上报平台我们用户连接前的速度评估和连接后的速度

    public SpeedTestTask(Context context, boolean useVpn, int smartMode, String speedType) {

        LogUtil2.debug(TAG, "测试开始 0 " + url);

        this.context = context;
        this.useVpn = useVpn;
        this.smartMode = smartMode;
        this.speedType = speedType;
        // Matching ignores case. An empty stored URL counts the same as none.
        if (speedType.equalsIgnoreCase("speed_type_before_vpn")) {
            url = VpnUtils.getPrefString(context, "speed_url_before", "");
        } else if (speedType.equalsIgnoreCase("speed_type_after_vpn")) {
            url = VpnUtils.getPrefString(context, "speed_url_after", "");
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... strings) {
        // Reads the url field; the argument passed in by startSpeedTest is not used here.
        if (url != null && url.length() > 0) {

            LogUtil2.debug(TAG, "测试开始 doInBackground" + url);

            SpeedTestResult testResult = NetworkTester.createDownloadTask(url, 5000L);
            // A null result means no event is sent, but the run time is still stored below.
            if (testResult != null) {

                Map<String, Object> testResultData = new HashMap<>();
                testResultData.put("smart_mode", smartMode);
                testResultData.put("dns_delay", testResult.getDnsDelay());
                testResultData.put("connect_delay", testResult.getConnectDelay());
                testResultData.put("send_request_delay", testResult.getSendRequestDelay());
                testResultData.put("receive_response_delay", testResult.getReceiveResponseDelay());
                testResultData.put("first_package_delay", testResult.getFirstPackageDelay());
                testResultData.put("download_speed", testResult.getDownloadSpeed());
                testResultData.put("download_size", testResult.getDownloadSize());
                testResultData.put("download_url", url);
                testResultData.put("download_speed_hight", testResult.getDownloadSpeedHigh());
                testResultData.put("download_speed_low", testResult.getDownloadSpeedLow());
                testResultData.put("vpn", useVpn);
                //获取当前VPN使用的线路
                VpnLine selectedLine = VpnLineManager.getSelectedLine(context);
                // Line fields are added only when a line is selected, and the line name goes
                // through AnalyticsTracker.getChineseLineName first.
                if (selectedLine != null) {
                    testResultData.put("line_name", AnalyticsTracker.getChineseLineName(selectedLine.getLineName()));
                    testResultData.put("line", selectedLine.getHost());
                    testResultData.put("port", selectedLine.getPort());
                }
                //上报用户vpn使用效果相关数据
                LogUtil2.debug(TAG, "测试开始 测速事件：" + testResultData);
                AnalyticsTracker.track(context, "AutomaticDetectionNetwork", testResultData);
            }
        }
        LogUtil2.debug(TAG, "测试开始 测速事件：" + speedType);
        // Written on every run that reaches this point, with or without a measurement.
        VpnUtils.putPrefLong(context, speedType, System.currentTimeMillis());
        context = null;
        return "1";
    }

    public void startSpeedTest() {

        LogUtil2.debug(TAG, "测试开始 1 " + url);


        if (TextUtils.isEmpty(url)) {
            return;
        }

        LogUtil2.debug(TAG, "测试开始 2 " + url);

        // An AsyncTask can run only once, so each test needs a new SpeedTestTask.
        executeOnExecutor(Executors.newCachedThreadPool(), url);
    }

    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
    }
}
