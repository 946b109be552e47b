/*
 * Robolectric tests of the app's network measurements. The stub server hands out tasks and lines
 * that point at loopback addresses, so every measured value can be checked. One test parses the
 * diagnosis tasks stored as JSON under speed_url, runs them through NetworkTester and collects
 * each callback's result in a map. Another grants VIP, points one line at a local file server and
 * one at an address where nothing listens, and checks the line test's order. The last test drives
 * the auto net test to completion and then interrupts a second run.
 */
package cc.oasis.minor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.TestTask;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.netTest.AutoNetTestActivity;
import cc.oasis.minor1.netTest.TestAty;
import cc.oasis.minor1.netTest.TestResult;

import com.google.gson.reflect.TypeToken;
import com.net.test.NetworkTester;
import com.net.test.TestResultListener;

import diagnosis.DiagnosisResult;
import diagnosis.NsLookupResult;
import diagnosis.PingResult;
import diagnosis.SpeedTestResult;
import diagnosis.TraceResult;
import diagnosis.TraceSummary;
import diagnosis.VideoTestResult;
import diagnosis.WebPageTestResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.NetTestHandlers;
import stubserver.ServerState;

/** Line tests, the auto net test and the diagnosis tasks, measured against servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetTestTest {

    @Test
    public void diagnosisTasksFromTheServerMeasureTheLocalServer() throws Exception {
        StartTest.agreeAndLogIn();
        AppHost.launch();
        Context app = AppHost.app();
        // The tasks arrive asynchronously as JSON under speed_url. Up to 6 s is allowed for them
        // before they are parsed.
        assertTrue(AppHost.settle(() -> !PrefsUtil.getString(app, "speed_url", "").isEmpty(), 6000));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        // fromJsonSafely is cast to the generic ServerData type described by the anonymous
        // TypeToken, so the unchecked warning is suppressed.
        @SuppressWarnings("unchecked")
        ServerData<TestTask> data = (ServerData<TestTask>) JsonUtil.fromJsonSafely(PrefsUtil.getString(app, "speed_url", ""),
                new TypeToken<ServerData<TestTask>>() { }.getType());
        List<TraceSummary> tasks = data.getFields().getTask();
        // A ConcurrentHashMap, so callbacks on any thread can store results while the test thread
        // polls for done.
        final Map<String, Object> got = new ConcurrentHashMap<>();
        NetworkTester.runTests(app, tasks.toArray(new TraceSummary[0]), new TestResultListener() {
            public void onTrace(int id, TraceResult r) { got.put("trace", r); }
            public void onWeb(int id, WebPageTestResult r) { got.put("web", r); }
            public void onVideo(int id, VideoTestResult r) { got.put("video", r); }
            public void onNslookup(int id, NsLookupResult r) { got.put("dns", r); }
            // putIfAbsent keeps the first ping result. The other callbacks keep the last result of
            // their kind.
            public void onPing(int id, PingResult r) { got.putIfAbsent("ping", r); }
            public void onFinished(List<DiagnosisResult> list) { got.put("done", list); }
            public void onDownload(int id, SpeedTestResult r) { got.put("download", r); }
            public void onDeviceInfo(int id, String type, Map<String, Object> info) { }
        });
        // The whole run of all tasks may take up to 60 s.
        assertTrue(AppHost.settle(() -> got.containsKey("done"), 60000));
        System.out.println("[diagnosis] " + got);
        assertEquals("127.0.0.1", ((NsLookupResult) got.get("dns")).getIp().trim());
        assertTrue(((PingResult) got.get("ping")).getDomain().startsWith("127.0.0.1"));
        DiagnosisResult result = (DiagnosisResult) ((List<?>) got.get("done")).get(0);
        for (PingResult p : result.getPingResults()) {
            if (p.getTaskType().equals("icmpPing")) {
                assertTrue(p.toString(), p.getConsumeTime() >= 0); // the system ping answers from 127.0.0.1
            }
            if (p.getDomain().endsWith("/probe/slow")) {
                assertTrue(p.toString(), p.getConsumeTime() >= 1000); // the timeout is 5 s, not 5 ms
            }
        }
        assertTrue(((TraceResult) got.get("trace")).getTraceRoute().startsWith("1  127.0.0.1"));
        // Download, page and video results must each show a measured amount.
        assertTrue(((SpeedTestResult) got.get("download")).getDownloadSpeed() > 0);
        assertTrue(((WebPageTestResult) got.get("web")).getPageOpenDelay() >= 0);
        assertTrue(((VideoTestResult) got.get("video")).getDownloadSize() > 0);
        // Exactly one DiagnosisResult is expected, with result code 7. Any other list size turns
        // into -1 and fails the assertion.
        assertEquals(7, ((List<?>) got.get("done")).size() == 1 ? ((DiagnosisResult) ((List<?>) got.get("done")).get(0)).getResultCode() : -1);
    }

    /** Two lines from the server, 127.0.0.1 (files on port 61002) and 127.0.0.2 (nothing listens): the VIP user tests them. */
    @Test
    public void lineTestMeasuresEachLineAndOffersOnlyTheWorkingOne() throws Exception {
        ServerState st = AppHost.server().state();
        st.setLineHost(2, "127.0.0.2", 0);
        for (int id = 3; id <= 5; id++) {
            st.setLineHost(id, "127.0.0.1", 1000); // ranked after lines 1 and 2 by the app's line choice
        }
        // Serves the test files on port 61002 for the working line. The finally block stops it.
        NetTestHandlers.FileServer files = NetTestHandlers.FileServer.start(61002);
        ServerState.User user = null;
        Context app = AppHost.app();
        try {
            MainActivity main = StartTest.agreeAndLogIn();
            // Finds the stub's user record by the session token so that VIP can be granted on the
            // server side.
            user = st.userByToken(UserSession.getInstance().getToken(app));
            // VIP from one second ago until one day ahead, so it is active immediately.
            st.grantVip(user, "speedin_vip", System.currentTimeMillis() - 1000, System.currentTimeMillis() + ServerState.DAY);
            // refreshUserIdentity makes the app fetch the changed identity. isVip is then polled
            // for up to 6 s.
            new ServerApi().refreshUserIdentity(0, app, null);
            assertTrue(AppHost.settle(() -> UserSession.getInstance().isVip(app), 6000));
            assertTrue(AppHost.settle(() -> {
                for (VpnLine l : VpnLineManager.getInstance().getLineList()) {
                    if (l.getHost().equals("127.0.0.2")) {
                        return true;
                    }
                }
                return false;
            }, 10000));
            main.findViewById(R.id.line_speed_test).performClick(); // the line list's speed test entry
            TestAty aty = (TestAty) AppHost.next();
            RecyclerView list = aty.findViewById(R.id.speed_list);
            // The test screen's list must settle at two rows within 10 s.
            assertTrue(AppHost.settle(() -> list.getAdapter().getItemCount() == 2, 10000));
            TextView button = aty.findViewById(R.id.speed_test_btn);
            button.performClick();
            String finished = aty.getString(R.string.test_re_test);
            // The button text changes to test_re_test when the run ends. Up to 20 s is allowed.
            assertTrue(AppHost.settle(() -> finished.contentEquals(button.getText()), 20000));
            // A further 600 ms so that the sorted rows are laid out before their children are
            // read.
            AppHost.settle(() -> false, 600);
            AppHost.print(aty);
            // Sorted by speed: the working line first, ranked and offered for connecting; the down one shows the error.
            View up = list.getChildAt(0);
            View down = list.getChildAt(1);
            // The speed of the first row is parsed as an integer and must be positive. Its rank
            // label is 1.
            assertTrue(Integer.parseInt(((TextView) up.findViewById(R.id.line_speed)).getText().toString()) > 0);
            assertEquals("1", ((TextView) up.findViewById(R.id.label_num)).getText().toString());
            assertEquals(View.VISIBLE, up.findViewById(R.id.connect_line).getVisibility());
            assertEquals(aty.getString(R.string.test_test_error), ((TextView) down.findViewById(R.id.line_speed)).getText().toString());
            assertEquals(View.GONE, down.findViewById(R.id.connect_line).getVisibility());
        } finally {
            files.stop();
            for (int id = 2; id <= 5; id++) {
                st.setLineHost(id, "127.0.0.1", 0);
            }
            if (user != null) {
                user.vips.removeIf(v -> v.groupName.equals("speedin_vip"));
                new ServerApi().refreshUserIdentity(0, app, null);
                AppHost.settle(() -> !UserSession.getInstance().isVip(app), 6000);
            }
        }
    }

    /** The auto net test measures the test set's ping targets; leaving a running test asks first, then stops it. */
    @Test
    public void autoNetTestMeasuresTheTestSetAndAsksBeforeDiscarding() throws Exception {
        StartTest.agreeAndLogIn();
        Context app = AppHost.app();
        // The auto test needs the same speed_url test set, so it waits up to 6 s for it.
        assertTrue(AppHost.settle(() -> !PrefsUtil.getString(app, "speed_url", "").isEmpty(), 6000));
        AutoNetTestActivity aty = (AutoNetTestActivity) AppHost.start(new Intent(app, AutoNetTestActivity.class));
        TextView progress = aty.findViewById(R.id.progress_message);
        aty.findViewById(R.id.bt_start).performClick();
        String finished = aty.getString(R.string.auto_test_finished);
        // The progress text changes to auto_test_finished when the run is complete. Up to 30 s is
        // allowed.
        assertTrue(AppHost.settle(() -> finished.contentEquals(progress.getText()), 30000));
        AppHost.print(aty);
        ListView list = aty.findViewById(R.id.result_message_list);
        assertEquals(3, list.getAdapter().getCount()); // own server, slow page, own server icmp
        for (int i = 0; i < 3; i++) {
            TestResult r = (TestResult) list.getAdapter().getItem(i);
            // Both before-latencies of each target must have been measured; the target name is
            // used as the failure message.
            assertTrue(r.getTargetName(), r.getLatencyBefore() >= 0 && r.getLatencyBeforeSecond() >= 0);
        }
        // Index 1, the slow page, must take at least 1000 ms.
        assertTrue(((TestResult) list.getAdapter().getItem(1)).getLatencyBefore() >= 1000);
        // Builds the first row's view straight from the adapter. Its text must show the second
        // before-latency after the label 开前2：.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.auto_net_test_item);
        assertTrue(row.getText().toString(), row.getText().toString()
                .contains("开前2：" + ((TestResult) list.getAdapter().getItem(0)).getLatencyBeforeSecond()));

        // Starts a second run and waits until its progress text begins with Tested, so that a test
        // is running.
        aty.findViewById(R.id.bt_start).performClick();
        assertTrue(AppHost.settle(() -> progress.getText().toString().startsWith("Tested"), 10000));
        // Back during a run must ask first. The positive button confirms, and the screen must then
        // finish within 10 s.
        aty.onBackPressed();
        AlertDialog ask = (AlertDialog) AppHost.dialog();
        assertTrue(ask.isShowing());
        AppHost.print(ask);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.settle(aty::isFinishing, 10000));
    }
}
