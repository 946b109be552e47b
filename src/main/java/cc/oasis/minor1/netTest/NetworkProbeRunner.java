/*
 * Reads a JSON list of probe tasks saved under the "speed_url" preference, hands them to
 * NetworkTester.runTests, and turns each per-probe callback into an analytics event named
 * "NetworkProbeTask". Each reporting callback starts from the shared fields built by
 * buildTaskParams, then adds the fields of its own result type before logging and tracking the
 * map. The device-info and finished callbacks report nothing. runProbeSafely wraps the run so that
 * an exception thrown synchronously while reading, parsing or starting the tests is logged instead
 * of reaching the caller.
 */
package cc.oasis.minor1.netTest;

import android.content.Context;

import androidx.annotation.NonNull;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.TestTask;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;

import com.google.gson.reflect.TypeToken;
import com.net.test.NetworkTester;
import com.net.test.TestResultListener;

import diagnosis.DiagnosisResult;
import diagnosis.NsLookupResult;
import diagnosis.PingResult;
import diagnosis.SpeedTestResult;
import diagnosis.TraceSummary;
import diagnosis.TraceResult;
import diagnosis.VideoTestResult;
import diagnosis.WebPageTestResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkProbeRunner {

    private String TAG = "AutoNetTest";


    /**
     * The constructor keeps nothing from the context, because every entry point is static and
     * takes its own Context.
     */
    public NetworkProbeRunner(Context context) {
    }

    /**
     * Builds the fields every probe event shares: task_id, task_type and the vpn flag. Line fields
     * are added only when vpnConnected is true and a line is selected, so a VPN-on event with no
     * selected line carries just those three keys. Each call returns a new map, so each callback
     * can add its own keys without affecting other events.
     */
    private static @NonNull Map<String, Object> buildTaskParams(int taskID, String AcceType, Context context) {
        KfjsqApplication application = (KfjsqApplication) context.getApplicationContext();
        // 基础参数
        boolean vpnMode = KfjsqApplication.vpnConnected;
        Map<String, Object> params = new HashMap<>();
        params.put("task_id", taskID); // 任务ID
        params.put("task_type", AcceType); // 任务类型
        params.put("vpn", vpnMode); // 是否开启VPN

        // 当开启vpn时传vpn参数
        if (vpnMode) {
            cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager.getInstance();
            VpnLine line = cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager.getSelectedLine(context);
            if (line!=null){
                // 添加vpn相关参数
                params.put("smart_mode", AppDataHelper.getAccelerationMode(context)); // 是否智能加速
                // 当前选中线路相关参数
                params.put("line_name",line.getLineName()); // 线路名称
                params.put("line",line.getHost()); // 线路地址
                params.put("port",line.getPort()); // 线路端口
            }
        }
        return params;
    }

    /**
     * 启动网络探测
     */
    public static void runNetworkProbe(Context context) {

        Logger.log("probTest-->","====0======1=======");
        // The empty default means a missing preference is stopped by the next check, so no tests
        // start and no events are sent.
        String testTasksJson = PrefsUtil.getString(context, "speed_url", "");
        Logger.log("probTest-->","====0=======2======");
        if (testTasksJson == null || testTasksJson.length() <= 0) {
            return;
        }
        Logger.log("probTest-->","====0======3======="+testTasksJson);

        // The anonymous TypeToken keeps the generic ServerData<TestTask> type for Gson, and the
        // null checks below end the run when parsing yields no object or no fields.
        ServerData<TestTask> sData = JsonUtil.fromJsonSafely(testTasksJson, new TypeToken<ServerData<TestTask>>() {
        }.getType());
        Logger.log("probTest-->","====0=======4======");
        if (sData == null || sData.getFields() == null) {
            return;
        }
        Logger.log("probTest-->","====0=====5========");
        // 获取测试任务列表
        List tasks = sData.getFields().getTask();
        if (tasks == null || tasks.size() <= 0) {
            Logger.log("probTest-->", "测试任务列表为空");
            return;
        }

        // 1. 添加测速任务
        TraceSummary[] taskArray = new TraceSummary[tasks.size()];
        Logger.log("probTest-->","====0======6=======");
        // The raw task list is copied into a TraceSummary array of exactly its size, so toArray
        // fills and returns that array; an element that is not a TraceSummary makes toArray throw
        // ArrayStoreException, which runProbeSafely catches.
        NetworkTester.runTests(context, (TraceSummary[]) tasks.toArray(taskArray), new TestResultListener() {

            // Device info and the final result list are received but not tracked; only the
            // individual probe callbacks below send events.
            @Override
            public void onDeviceInfo(int taskID, String AcceType, Map<String, Object> data) {
            }

            @Override
            public void onFinished(List<DiagnosisResult> results) {
            }

            // DNS lookup results add the queried domain, local IP, DNS server, resolved IP and
            // elapsed time, where the key "consum" carries the consume time.
            @Override
            public void onNslookup(int taskID, NsLookupResult data) {
                Map<String, Object> params = buildTaskParams(taskID, data.getTaskType(), context);
                params.put("domain",data.getDomain()); // 域名
                params.put("local_ip",data.getLocalIp()); // 本地IP
                params.put("dns",data.getDns()); // DNS服务器IP
                params.put("ip",data.getIp()); //域名对应IP
                params.put("consum",data.getConsumeTime());   // 耗时
                params.put("name",data.getName());
                Logger.log("probTest-->", "taskId=" + taskID + "  " + params.toString());
                // Every probe kind is sent under the same event name, so a backend tells them
                // apart by task_type and by which keys are present.
                AnalyticsTracker.track(context, "NetworkProbeTask", params);
            }

            @Override
            public void onPing(int taskID, PingResult data) {

                // Ping events carry only the domain, elapsed time and name on top of the shared
                // task fields.
                Map<String, Object> params = buildTaskParams(taskID, data.getTaskType(), context);
                params.put("domain",data.getDomain()); // 域名
                params.put("consum",data.getConsumeTime());   // 耗时
                params.put("name",data.getName());
                Logger.log("probTest-->", "taskId=" + taskID + "  " + params.toString());
                AnalyticsTracker.track(context, "NetworkProbeTask", params);
            }

            @Override
            public void onTrace(int taskID, TraceResult data) {

                // Trace events add the route text as returned by getTraceRoute, with no parsing
                // here.
                Map<String, Object> params = buildTaskParams(taskID, data.getTaskType(), context);
                params.put("domain",data.getDomain()); // 域名
                params.put("trace_route",data.getTraceRoute());   // 路由信息
                params.put("name",data.getName());
                Logger.log("probTest-->", "taskId=" + taskID + "  " + params.toString());
                AnalyticsTracker.track(context, "NetworkProbeTask", params);
            }

            @Override
            public void onDownload(int taskID, SpeedTestResult data) {

                // Download events record the timing of each request phase plus average, highest
                // and lowest speed; key names such as download_speed_hight are sent exactly as
                // written, so renaming one changes the field name in every event.
                Map<String, Object> params = buildTaskParams(taskID, data.getTaskType(), context);
                params.put("dns_delay",data.getDnsDelay());
                params.put("name",data.getName());
                params.put("connect_delay",data.getConnectDelay());
                params.put("send_request_delay",data.getSendRequestDelay());
                params.put("receive_response_delay",data.getReceiveResponseDelay());
                params.put("first_package_delay",data.getFirstPackageDelay());
                params.put("download_speed",data.getDownloadSpeed()); // 下载速度
                params.put("download_size",data.getDownloadSize()); // 下载文件总大小
                params.put("download_url",data.getDownloadUrl()); //下载地址
                params.put("download_speed_hight",data.getDownloadSpeedHigh()); // 最大下载速度
                params.put("download_speed_low",data.getDownloadSpeedLow()); // 最小下载速度
                Logger.log("probTest-->", "taskId=" + taskID + "  " + params.toString());
                AnalyticsTracker.track(context, "NetworkProbeTask", params);
            }

            @Override
            public void onVideo(int taskID, VideoTestResult data) {

                // Video events reuse the download key names, with the video size stored under
                // download_size, so video and download results share one field layout.
                Map<String, Object> params = buildTaskParams(taskID, data.getTaskType(), context);
                params.put("url",data.getUrl());
                params.put("name",data.getName());
                // 视频测速结果详情
                params.put("dns_delay",data.getDnsDelay());
                params.put("connect_delay",data.getConnectDelay());
                params.put("download_size",data.getVideoSize()); // 下载文件总大小
                params.put("first_package_delay",data.getFirstPackageDelay());
                params.put("receive_response_delay",data.getReceiveResponseDelay());
                params.put("send_request_delay",data.getSendRequestDelay());

                params.put("download_speed_hight",data.getDownloadSpeedHigh()); // 最大下载速度
                params.put("download_speed_low",data.getDownloadSpeedLow()); // 最小下载速度
                params.put("download_speed",data.getDownloadSpeed()); // 下载速度
                params.put("url",data.getUrl()); //视频地址

                Logger.log("probTest-->", "taskId=" + taskID + "  " + params.toString());
                AnalyticsTracker.track(context, "NetworkProbeTask", params);

            }

            @Override
            public void onWeb(int taskID, WebPageTestResult data) {

                // Web page events carry the request-phase timings plus page-open and first-screen
                // times, and no speed fields.
                Map<String, Object> params = buildTaskParams(taskID, data.getTaskType(), context);

                params.put("dns_delay",data.getDnsDelay());
                params.put("name",data.getName());
                // 网页测速结果
                params.put("connect_delay",data.getConnectDelay());
                params.put("first_package_delay",data.getFirstPackageDelay());
                params.put("receive_response_delay",data.getReceiveResponseDelay());
                params.put("send_request_delay",data.getSendRequestDelay());

                params.put("url",data.getUrl()); //网页地址
                params.put("page_open_delay",data.getPageOpenDelay()); // 打开完成耗时
                params.put("first_screen_delay",data.getFirstScreenDelay()); // 打开首屏耗时

                Logger.log("probTest-->", "taskId=" + taskID + "  " + params.toString());
                AnalyticsTracker.track(context, "NetworkProbeTask", params);
            }
        });
    }

    /**
     * 安全地启动网络探测，避免异常导致崩溃
     */
    public static void runProbeSafely(Context context) {
        // Only Exception is caught, so an Error still propagates, and exceptions thrown later
        // inside listener callbacks on other threads are not caught here.
        try {
            NetworkProbeRunner.runNetworkProbe(context);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("testTask", e.toString());
        }
    }

}
