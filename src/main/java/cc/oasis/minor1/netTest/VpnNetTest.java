/*
 * Tests VPN lines one after another. startTest picks the lines, startTesting starts the walk, and
 * broadcasts delivered to this receiver move it forward. startTest takes lines whose zh-cn name
 * contains "直连" as they are and pings every other line on FixedExecutor; two seconds later a timer
 * adds every line from the group of the lowest-delay ping and runs the callback. For each line,
 * testNextLine checks DNS and an HTTP GET before connecting. A key 31 broadcast runs
 * testAfterConnect, which repeats the checks through the tunnel, records download speed and stops
 * the service, and a key 41 broadcast starts the next line. A random token and a lock on
 * VpnNetTest.class keep late pings and stale timers from changing a newer run.
 */
package cc.oasis.minor1.netTest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqEntity.RepMsg;
import cc.oasis.minor1.KfjsqEntity.TestSignal;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqEntity.VpnLineName;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.net.HttpApiClient;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.FixedExecutor;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.service.VpnNotifyService;

import com.net.test.NetworkTester;
import com.evtatix.inesdk.dto.ConnectParam;
import com.evtatix.inesdk.util.V2rayUtils;

import diagnosis.NsLookupResult;
import diagnosis.SpeedTestResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VpnNetTest extends BroadcastReceiver {
    private String logTag = "AutoNetTest";
    public Context context;
    private NetTestListener listener;
    private List<VpnLine> lines;
    //当前测试的线路索引
    private int lineIndex = -1;
    private VpnLine currentLine;
    /**
     * Holds one TestSignal for each line that finished testAfterConnect. startTest replaces it,
     * and it is handed to onFinished.
     */
    List<TestSignal> signals = new ArrayList<>();
    private TestSignal currentSignal;
    /**
     * Read only in testNextLine, so a stop takes effect when the current line's disconnect
     * broadcast starts the next step.
     */
    private boolean stopRequested = false;
    /**
     * startTesting sets this to true. It turns false on every finishing or error path, and
     * stopTest uses it to decide between flagging and reporting an error.
     */
    private boolean running = false;

    /**
     * dnsHost and testUrl are probed both before connecting and through the VPN, so each pair of
     * flags compares the same targets.
     */
    private String dnsHost = "www.linetest.example";
    private String testUrl = "https://www.linetest.example";

    public VpnNetTest(Context ctx) {
        this.context = ctx;
        FixedExecutor.getExecutor();
    }

    private SpeedTestResult downloadFile(String url) {
        NetworkTester tester = new NetworkTester();
        return tester.createDownloadTask(url, 5000L);
    }

    //通用工具方法，线路名称
    private String getLocalizedLineName(List<VpnLineName> names) {
        // The default is a single space when no name's language contains "zh-cn". A caller
        // checking for "直连" then gets false and treats the line as a proxy.
        String name = " ";
        if (names != null && names.size() > 0) {
            for (VpnLineName n : names) {
                if (n.getLanguage().contains("zh-cn")) {
                    name = n.getName();
                    break;
                }
            }
        }
        return name;
    }

    private void connectVpn() {
        // An invalid connect parameter gets one refreshAuthority call and is read again. If it is
        // still invalid, the run ends with onError, and no connect broadcast follows to continue
        // the walk.
        ConnectParam connectParam = AppDataHelper.getVpnConnectParam(context);
        //是否有效
        boolean ok = AppDataHelper.isConnectParamValid(connectParam);
        //无效则刷新
        if (!ok) {
            ServerApi serverApi = new ServerApi();
            serverApi.refreshAuthority(context, 123);
            connectParam = AppDataHelper.getVpnConnectParam(context);
        }
        //如果还是无效，则容错处理
        ok = AppDataHelper.isConnectParamValid(connectParam);
        if (!ok) {
            running = false;
            if (listener != null) {
                listener.onError("数据异常，请重新登录您的账号！");
            }
            return;
        }

        // An empty rule also ends the run, because connecting needs rule content.
        String rule = VpnUtils.getRuleContent(context, currentLine);
        //错误处理
        if (TextUtils.isEmpty(rule)) {
            running = false;
            if (listener != null) {
                listener.onError("规则文件为空，");
            }
            return;
        }

        // Only this line's fields are overwritten on the stored parameter. Apps are set to null
        // and local DNS is disabled before connect is called.
        connectParam.setApps(null);
        connectParam.setHost(currentLine.getHost());
        connectParam.setPassword(currentLine.getPassword());
        connectParam.setMethod(currentLine.getMethod());
        connectParam.setPort(currentLine.getPort());
        connectParam.setProvider(currentLine.getProvider());
        connectParam.setEnableLocalDns(false);
        //开始连接
        V2rayUtils.INSTANCE.connect(context.getApplicationContext(), connectParam, rule,
                R.drawable.logo,
                MainActivity.class.getName(),
                context.getString(R.string.ine_notify_content),
                context.getString(R.string.ine_notify_title),
                VpnNotifyService.channelId
        );
    }

    //实现计时，以及筛选延迟时间最短的那一组线路的功能
    //延时两秒，当两秒钟之内无返回则筛选当时即有的线路测试
    private int testToken = 0;
    /**
     * Shared by the ping tasks and the timer; every read and write happens under the
     * VpnNetTest.class lock.
     */
    private List<VpnLine> pingedLines = null;
    /**
     * Set under the lock when the timer fires, so any ping finishing later is dropped.
     */
    private boolean timerExpired = false;
    /**
     * A daemon Timer fires once after 2000 ms. The token is checked before locking, so a timer
     * left from an earlier startTest call returns without selecting or running its callback.
     */
    private void scheduleFastestSelection(final int token,
                                          final List<VpnLine> allLines,
                                          final CompletionCallback callback) {
        timerExpired = false;
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (token != testToken) {
                    LogUtil2.log(logTag, "计时器token不正确");
                    return;//判断是当前有效的token
                }
                synchronized (VpnNetTest.class) {
                timerExpired = true;
                LogUtil2.log(logTag, "---------------结束计时----------"+pingedLines.size());
                if (pingedLines != null && pingedLines.size() > 0) {
                    //对线路进行排序，选择最快的哪一组线路
                    Collections.sort(pingedLines, new Comparator<VpnLine>() {
                        @Override
                        public int compare(VpnLine line1, VpnLine line2) {
                            if (line1 == null && line2 == null) {
                                return 0;
                            } else if (line1 == null) {
                                return -1;
                            } else if (line2 == null) {
                                return 1;
                            } else {
                                return Integer.compare(line1.getPingDelay() - line2.getPingDelay(), 0);
                            }
                        }
                    });

                    // 输出 PingDelaY 最小的那项
                    VpnLine l = pingedLines.get(0);
                    LogUtil2.log(logTag, "最快的线路: " + getLocalizedLineName(l.getLineName()) + "   " + l.getHost() + "  " + l.getPingDelay());

                    //将最快分组的所有线路加入测试列表
                    int group = pingedLines.get(0).getGroupId();
                    //将所有可用线路添加
                    if (allLines != null && allLines.size() > 0) {
                        for (VpnLine l3 : allLines) {
                            if (l3.getGroupId() == group) {
                                lines.add(l3);
                            }
                        }
                    }
                }
                }
                //调用回调接口
                if (callback != null) {
                    // Runs on the timer thread after the lock is released, even when no ping
                    // succeeded; lines then holds only the direct lines.
                    callback.callback();
                }
            }
        }, 2000);
    }

    /**
     * 连接成功后执行：测试DNS、网络访问和下载速度，然后断开VPN
     */
    private void testAfterConnect() {
        // Runs on BackgroundExecutor after the connect broadcast and repeats the earlier probes,
        // now through the VPN. Progress steps 3, 4 and 5 follow, so lineIndex 2 reports 13, 14 and
        // 15.
        NsLookupResult nsResult = NetworkTester.nslookup(context, dnsHost);
        LogUtil2.log(logTag, "ns Result:" + nsResult);
        if (!TextUtils.isEmpty(nsResult.getIp())) {
            LogUtil2.log(logTag, "testAfter dns ok");
            currentSignal.setVpnDnsWork(true);
        } else {
            currentSignal.setVpnDnsWork(false);
        }
        if (listener != null) listener.onProgress(lineIndex * 5 + 3);

        HttpApiClient client = HttpApiClient.getInstance();
        RepMsg msg = client.get(testUrl);
        LogUtil2.log(logTag, "testAfter get Result:" + msg);
        if (msg.getState() == 200 && !TextUtils.isEmpty(msg.getBody())) {
            LogUtil2.log(logTag, "testAfter get ok");
            currentSignal.setVpnNetWork(true);
        } else {
            currentSignal.setVpnNetWork(false);
        }
        if (listener != null) listener.onProgress(lineIndex * 5 + 4);
        String lineName = getLocalizedLineName(currentLine.getLineName());
        // Only direct lines download from the line's own host on port 61002. Other lines record a
        // fixed 1.0, so a check for a positive download speed passes.
        if (lineName.contains("直连")) {
            SpeedTestResult downResult = downloadFile("http://" + currentLine.getHost() + ":61002/500k");

            LogUtil2.log(logTag, "download Result:" + downResult);

            currentSignal.setVpnDownSpeed(downResult.getDownloadSpeed());
        } else {
            //非直连线路不测下载速度
            currentSignal.setVpnDownSpeed(1.0);
        }
        if (listener != null) listener.onProgress(lineIndex * 5 + 5);
        // The signal is stored before stopVService, which is the last step here; the next line
        // waits for the key 41 broadcast.
        signals.add(currentSignal);

        V2rayUtils.INSTANCE.stopVService();
    }

    /**
     * Each call advances lineIndex and ends the run when the index passes the end, the entry is
     * null or a stop was requested. Every end hands over the signals collected so far, and
     * lineIndex 0 reports progress 1 and 2.
     */
    private void testNextLine() {
        LogUtil2.log(logTag, "VPN开启前探测");
        if (lines != null && lines.size() > 0) {
            lineIndex += 1;
            if (lineIndex >= lines.size()) {
                LogUtil2.log(logTag, "----------全部探测结束------------");
                running = false;
                if (listener != null) listener.onFinished(signals);
                return;
            }
            currentLine = lines.get(lineIndex);
            //结束了
            if (currentLine == null) {
                running = false;
                LogUtil2.log(logTag, "VPN探测结束");
                if (listener != null) listener.onFinished(signals);
                return;
            } else if (stopRequested) {
                //手动结束了
                running = false;
                LogUtil2.log(logTag, "VPN探测手动结束");
                if (listener != null) listener.onFinished(signals);
                return;
            }
            //开始本次连接以及测试流程
            LogUtil2.log(logTag, "nextLine == " + lineIndex);
            // Each line gets a new TestSignal, which testAfterConnect later completes and stores.
            currentSignal = new TestSignal();
            //测试DNS解析是否成功
            NsLookupResult nsResult = NetworkTester.nslookup(context, dnsHost);
            LogUtil2.log(logTag, "ns Result:" + nsResult);
            if (!TextUtils.isEmpty(nsResult.getIp())) {
                LogUtil2.log(logTag, "dns ok");
                currentSignal.setDnsWork(true);
            } else {
                currentSignal.setDnsWork(false);
            }
            if (listener != null) listener.onProgress(lineIndex * 5 + 1);

            HttpApiClient client = HttpApiClient.getInstance();
            RepMsg msg = client.get(testUrl);
            LogUtil2.log(logTag, "get Result:" + msg);
            if (msg.getState() == 200 && !TextUtils.isEmpty(msg.getBody())) {
                LogUtil2.log(logTag, "get ok");
                currentSignal.setNetWork(true);
            } else {
                currentSignal.setNetWork(false);
            }
            if (listener != null) listener.onProgress(lineIndex * 5 +2);

            // Connecting is the last step here; the walk continues only through onReceive.
            connectVpn();
        }
    }

    //接口，筛选完线路之后的回调
    interface CompletionCallback{
        void callback();
    }
    /**
     * 设置要测试的线路：直连线路直接加入，其余线路按延迟筛选出最快的组
     */
    public void startTest(List<VpnLine> oldLines, CompletionCallback callback) {

        //线路分类
        if (oldLines != null && oldLines.size() > 0) {
            lines = new ArrayList<>();
            lineIndex = -1;
            signals = new ArrayList<>();
            //清空上次ping通线路
            pingedLines = new ArrayList<>();
            // A new random token makes pending pings and the timer from an earlier call ignore
            // their results.
            testToken = new Random().nextInt();

            for (VpnLine l : oldLines) {
                List<VpnLineName> names = l.getLineName();
                if (names != null && names.size() >= 2) {
                    //当前语言名称
                    String lineName = getLocalizedLineName(names);
                    if (lineName.contains("直连")) {
                        lines.add(l);
                    } else { //其他代理节点，先测延迟，计时结束后筛选最快的组
                        pingLine(l, testToken);
                    }
                }
            }
            //调度最快线路的筛选,最快选取的时间是2秒钟
            scheduleFastestSelection(testToken, oldLines, callback);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Work is sent to BackgroundExecutor because onReceive runs on the main thread and both
        // paths do network I/O. A missing key reads as 0 and is ignored.
        int state = intent.getIntExtra("key", 0);
        switch (state) {
            case 31://连接成功
                LogUtil2.log(logTag, "收到连接成功的广播");
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        testAfterConnect();
                    }
                });
                break;
            case 41: //断开连接的广播
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        testNextLine();
                    }
                });
                break;
        }
    }

    /**
     * The line list comes from startTest and is filled only after its callback. The first line's
     * pre-connect probes run on the caller's thread.
     */
    public void startTesting(NetTestListener listener) {
        this.listener = listener;
        stopRequested = false;
        //开始第一条VPN线路
        if (lines != null && lines.size() > 0) {
            running = true;
            testNextLine();
        } else {
            if (this.listener != null)
                this.listener.onError("没有要测试的线路");
        }
    }

    /**
     * Only sets a flag that testNextLine checks; when not running it reports onError instead.
     */
    public void stopTest() {
        if (running) {
            stopRequested = true;
        } else {
            if (listener != null)
                listener.onError("已经停止");
        }
    }


    /**
     * The callbacks are called from whatever thread runs the current step: the caller's thread,
     * BackgroundExecutor or the connect path.
     */
    interface NetTestListener {
        void onError(String msg);

        void onFinished(List<TestSignal> signals);

        void onProgress(int index);
    }

    //在后台ping线路，只记录计时结束前返回且令牌有效的结果
    private void pingLine(VpnLine line, long token) {
        final VpnLine v = line;
        final long t = token;
        FixedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int delay = NetworkTester.pingDefault(v.getHost());
                synchronized (VpnNetTest.class) {
                    if (t == testToken) {
                        if (timerExpired) {
                            //本次计时器已经结束
                            LogUtil2.log(logTag,"----->探测时间结束");
                        } else {
                            LogUtil2.log(logTag, "------->>>>  line:" + v.getHost() + ",delay:" + delay);
                            if (delay != -1) {
                                v.setPingDelay(delay);
                                pingedLines.add(v);
                            }
                        }
                    } else {
                        //标记失效
                        LogUtil2.log(logTag, "----->令牌不对：" + v.getHost() + ",delay:" + delay + " testToken:" +testToken+",selfToken,"+t);
                    }
                }
            }
        });
    }

    public boolean isRunning() {
        return this.running;
    }
}
