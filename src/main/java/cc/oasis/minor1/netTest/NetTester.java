package cc.oasis.minor1.netTest;

import android.content.Context;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.TestTask;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;

import com.google.gson.reflect.TypeToken;
import com.net.test.NetworkTester;
import com.net.test.common.util.DeviceUtils;

import diagnosis.RouteHop;
import diagnosis.TraceSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The auto net test: measures the latency to every ping target (icmpPing, tcpPing, combPing) of
 * the test set saved under "speed_url": two rounds ("before") while the accelerator is off, one
 * round ("after") while it is on. A run that was not stopped then hands the whole test set to
 * NetworkProbeRunner, which runs and reports it. stop() ends the run after the measurement in
 * progress.
 */
public class NetTester {
    private static final String TAG = "NetTester";

    interface Listener {
        /** A measurement finished; done of total measurements are made. */
        void onProgress(int done, int total, List<TestResult> results);

        /** The run ended, by itself or because stop() was called. */
        void onFinished(List<TestResult> results, boolean stopped);
    }

    private final Context context;
    private final Listener listener;
    private volatile boolean running;
    private volatile boolean stopped;

    NetTester(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        stopped = true;
    }

    /** Runs the test on the calling thread, which must not be the main thread. */
    void run() {
        running = true;
        List<TestResult> results = Collections.synchronizedList(new ArrayList<TestResult>());
        try {
            List<RouteHop> targets = pingTargets();
            boolean accelerated = KfjsqApplication.vpnConnected;
            int rounds = accelerated ? 1 : 2;
            int total = targets.size() * rounds;
            String source = DeviceUtils.getNetworkType(context);
            for (RouteHop hop : targets) {
                results.add(new TestResult(source, hop.getName() + " " + hop.getIp()));
            }
            int done = 0;
            for (int round = 0; round < rounds && !stopped; round++) {
                for (int i = 0; i < targets.size() && !stopped; i++) {
                    int latency = measure(targets.get(i));
                    TestResult r = results.get(i);
                    if (accelerated) {
                        r.setLatencyAfter(latency);
                    } else if (round == 0) {
                        r.setLatencyBefore(latency);
                    } else {
                        r.setLatencyBeforeSecond(latency);
                    }
                    listener.onProgress(++done, total, new ArrayList<>(results));
                }
            }
            if (!stopped) {
                NetworkProbeRunner.runProbeSafely(context);
            }
        } finally {
            running = false;
        }
        Logger.log(TAG, "finished stopped=" + stopped + " results=" + results.size());
        listener.onFinished(new ArrayList<>(results), stopped);
    }

    private int measure(RouteHop hop) {
        if (hop.getType().equalsIgnoreCase("icmpPing")) {
            return NetworkTester.pingIcmp(hop.getIp(), 5);
        }
        if (hop.getType().equalsIgnoreCase("tcpPing")) {
            return NetworkTester.tcpPing(hop.getIp(), 5000);
        }
        return NetworkTester.pingCombined(hop.getIp(), 5);
    }

    /** The ping hops of every task in the saved test set, in order. */
    private List<RouteHop> pingTargets() {
        List<RouteHop> targets = new ArrayList<>();
        @SuppressWarnings("unchecked")
        ServerData<TestTask> data = JsonUtil.fromJsonSafely(
                PrefsUtil.getString(context, "speed_url", ""), new TypeToken<ServerData<TestTask>>() {
                }.getType());
        if (data == null || data.getFields() == null || data.getFields().getTask() == null) {
            return targets;
        }
        for (TraceSummary task : data.getFields().getTask()) {
            if (task.getTraceHops() == null) {
                continue;
            }
            for (RouteHop hop : task.getTraceHops()) {
                String type = hop.getType();
                if (type != null && hop.getIp() != null && (type.equalsIgnoreCase("icmpPing")
                        || type.equalsIgnoreCase("tcpPing") || type.equalsIgnoreCase("combPing"))) {
                    targets.add(hop);
                }
            }
        }
        return targets;
    }
}
