/*
 * Robolectric tests that drive the app's VPN against the stub server from Home's switch, Home's
 * line list, the two line screens, the smart-mode app screens and the widget, and check the
 * engine, the notification and what the screens show. Most tests first log in with a bound account
 * and register the VPN service for binding, and only then tap a control. The connect and consent
 * helpers handle the optional first-use dialog, an optional interstitial and the system consent,
 * in that order. Tests that change the server's VIP grants, line hosts, ports or config undo those
 * changes in finally blocks, so the next test starts from the earlier values.
 */
package cc.oasis.minor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.oasis.minor1.KfjsqEntity.Bound;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqEntity.VpnLineName;
import cc.oasis.minor1.KfjsqUI.WidgetKfjsqSwitchActivity;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.AppListCache;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.CommonApp;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.EditKfjsqAppsActivity;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.KfjsqIntelligentModelMainActivity;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.SearchKfjsqAppsActivity;
import cc.oasis.minor1.KfjsqUI.KfjsqVipActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.KfjsqUI.user.login.LoginKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.vpnline.SelectKfjsqServiceActivity;
import cc.oasis.minor1.KfjsqUI.vpnline.SelectKfjsqServiceActivity2;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.SweetAlert.MainKfjsqTabDialog;

import cc.oasis.minor1.service.RefreshAuthorityInfoService;
import cc.oasis.minor1.service.VpnNotifyService;

import com.evtatix.ad.interstitial.InterstitialInActivity;
import com.evtatix.inesdk.StartVPN;
import com.evtatix.inesdk.dto.ConnectParam;
import com.evtatix.inesdk.service.V2RayServiceManager;
import com.evtatix.inesdk.service.V2RayVpnService;
import com.evtatix.inesdk.util.Const;
import com.evtatix.inesdk.util.V2rayUtils;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubserver.NetTestHandlers;
import stubserver.ServerState;

/** The VPN from the Home tab: connect, disconnect, and a line the user has no right to. */
@RunWith(RobolectricTestRunner.class)
public class VpnTest {

    /** The test's user has a phone bound, which the Home tab asks of a guest before it connects. */
    static MainActivity startWithPhoneBound() throws Exception {
        MainActivity main = StartTest.agreeAndLogIn();
        // Only the local session is changed here; nothing in this method tells the stub server
        // about the bound account.
        Bound phone = new Bound();
        phone.setAccount("13900000001");
        phone.setAccountType(3);
        UserSession.getInstance().setAccountList(AppHost.app(), Collections.singletonList(phone));
        return main;
    }

    /** Lets Android bind the app's VPN service: created on the first bind, its binder handed to the caller. */
    static V2RayVpnService bindableVpnService() {
        // The action is built from Const.SERVICE and the package name; the bind registered below
        // only answers intents equal to this one, so a different action would leave the app's bind
        // without a service.
        Intent intent = new Intent(AppHost.app(), V2RayVpnService.class)
                .setAction(String.format(Const.SERVICE, AppHost.app().getPackageName()));
        // The service is created here, before any bind, so its onCreate has run by the time the
        // app's connection receives the binder; the returned instance lets tests read its fields.
        V2RayVpnService service = Robolectric.buildService(V2RayVpnService.class, intent).create().get();
        // After this, a bindService call with an equal intent is connected to this same instance
        // and its binder.
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(AppHost.app(), V2RayVpnService.class), service.onBind(intent));
        return service;
    }

    /** The user becomes a VIP on the server, and the app reads it back. */
    static ServerState.User makeVip() {
        Context app = AppHost.app();
        // The server's user record is looked up by the session token, so the grant lands on the
        // account the app is logged in as.
        ServerState.User user = AppHost.server().state().userByToken(UserSession.getInstance().getToken(app));
        // The grant starts a second before now and ends a day later, so it is already in force
        // when the app asks.
        AppHost.server().state().grantVip(user, "speedin_vip", System.currentTimeMillis() - 1000, System.currentTimeMillis() + ServerState.DAY);
        // The app re-reads the user's identity from the server; the answer comes later, hence the
        // wait that follows.
        new ServerApi().refreshUserIdentity(0, app, null);
        assertTrue(AppHost.settle(() -> UserSession.getInstance().isVip(app), 6000));
        return user;
    }

    /**
     * Undoes makeVip: removes the speedin_vip grants from the server record, refreshes the app and
     * waits for it to stop reporting VIP. A null user does nothing.
     */
    static void dropVip(ServerState.User user) {
        if (user != null) {
            user.vips.removeIf(v -> v.groupName.equals("speedin_vip"));
            new ServerApi().refreshUserIdentity(0, AppHost.app(), null);
            // Unlike makeVip, the wait's result is not asserted, so a slow refresh here does not
            // fail the test.
            AppHost.settle(() -> !UserSession.getInstance().isVip(AppHost.app()), 6000);
        }
    }

    /** One row of a list as the list shows it: the adapter's own view, bound to that position. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        // A fresh holder is created and bound instead of reading a laid-out child, so rows that
        // were never laid out can still be inspected, and listeners set while binding act on the
        // returned view.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The position of the row whose text view (id) shows text, or -1. */
    static int find(RecyclerView list, int id, String text) {
        // Every position is built and bound in turn, and the first match is returned.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            View view = row.findViewById(id);
            // The second check rules out a row whose text view holds the text but does not show
            // it.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                    && AppHost.texts(row).contains(text)) { // shown in the row
                return i;
            }
        }
        return -1;
    }

    static String shown(View vpnButton) {
        // valueOf turns a null description into the text null instead of throwing, so comparisons
        // still work.
        return String.valueOf(vpnButton.getContentDescription());
    }

    /** Taps the Home switch, confirms the first-use line prompt and gives the system's VPN consent. */
    static void connect(View vpnButton) throws Exception {
        vpnButton.performClick();
        consent();
    }

    /** Confirms the first-use line prompt if it comes, then gives the system's VPN consent. */
    static void consent() throws Exception {
        // Waits for whichever comes first: the first-use dialog showing or any activity being
        // started.
        AppHost.settle(() -> AppHost.dialog() instanceof MainKfjsqTabDialog && AppHost.dialog().isShowing()
                || shadowOf(AppHost.app()).peekNextStartedActivity() != null, 8000);
        // The dialog appears only on some connects, so it is confirmed only when it is actually
        // showing.
        if (AppHost.dialog() instanceof MainKfjsqTabDialog && AppHost.dialog().isShowing()) {
            AppHost.print(AppHost.dialog());
            AppHost.dialog().findViewById(R.id.main_tab_dlg_confirm).performClick();
        }
        // Whether a dialog was confirmed or not, the connect continues by starting an activity.
        AppHost.settle(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 15000);
        Activity consent = AppHost.next();
        if (consent instanceof InterstitialInActivity) { // the app's own ad before a connect: closed
            consent.findViewById(R.id.id_iv_close).performClick();
            // Once the ad is closed, the next start is expected to be the consent screen.
            AppHost.settle(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 15000);
            consent = AppHost.next();
        }
        // StartVPN is the screen that asks for consent; any other screen here means the connect
        // went another way.
        assertTrue(consent instanceof StartVPN);
        // StartVPN started the system consent screen for a result; handing RESULT_OK back to it is
        // what accepting would deliver.
        ShadowActivity.IntentForResult ask = shadowOf(consent).getNextStartedActivityForResult();
        shadowOf(consent).receiveResult(ask.intent, Activity.RESULT_OK, null);
    }

    /** The switch picture of the notification that VpnNotifyService shows last. */
    static int notifiedSwitch(VpnNotifyService notify) {
        Notification shown = shadowOf(notify).getLastForegroundNotification();
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so the switch
        // icon can be read.
        View view = shown.contentView.apply(AppHost.app(), new FrameLayout(AppHost.app()));
        // getCreatedFromResId gives the drawable resource the image was loaded from, which tests
        // compare with R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(R.id.id_notify_vpn_switch)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectAndDisconnectFromHome() throws Exception {
        MainActivity main = startWithPhoneBound();
        // The binding must exist before the switch is tapped, since connecting binds to the VPN
        // service.
        bindableVpnService();
        VpnNotifyService notify = Robolectric.buildService(VpnNotifyService.class,
                new Intent(AppHost.app(), VpnNotifyService.class).putExtra("cmd", "startVpn")).create().startCommand(0, 1).get(); // as Home starts it
        // Before any connect, the notification shows the off picture.
        assertEquals(R.drawable.switch_vpn_off, notifiedSwitch(notify));
        View vpnButton = main.findViewById(R.id.id_vpn_anim_2);
        // The description before connecting, kept to compare with the connected one at the end.
        String off = shown(vpnButton);
        connect(vpnButton);
        AppHost.settle(() -> V2RayServiceManager.v2rayPoint.isRunning(), 15000);
        // The settle result is not used; this assert is what fails when the engine never started.
        assertTrue(V2RayServiceManager.v2rayPoint.isRunning());
        // The button text and notification are checked only after the application's connected flag
        // is set.
        AppHost.settle(() -> KfjsqApplication.vpnConnected, 3000);
        String on = shown(vpnButton);
        System.out.println("[vpn] connected: " + on + ", line " + VpnUtils.lineNameToString(VpnLineManager.getSelectedLine(AppHost.app()).getLineName()));
        assertEquals(main.getString(R.string.desc_vpn_button_2), on);
        assertEquals(R.drawable.switch_vpn_on, notifiedSwitch(notify));

        // A second tap on the same switch disconnects.
        vpnButton.performClick();
        AppHost.settle(() -> !KfjsqApplication.vpnConnected, 5000);
        System.out.println("[vpn] disconnected: " + shown(vpnButton));
        assertFalse(V2RayServiceManager.v2rayPoint.isRunning());
        // After a disconnect the button shows desc_vpn_button_3, which the test does not compare
        // with the text shown before the first connect.
        assertEquals(main.getString(R.string.desc_vpn_button_3), shown(vpnButton));
        assertEquals(R.drawable.switch_vpn_off, notifiedSwitch(notify));
        // The connected description must differ from the starting one, so the tap really changed
        // it.
        assertFalse(off.equals(on));
    }

    @Test
    public void guestPickingAVipLineIsSentToLogIn() throws Exception {
        MainActivity main = startWithPhoneBound();
        // The list must have loaded with more than two lines before a line without rights is
        // looked for.
        AppHost.settle(() -> VpnLineManager.getInstance().getLineList() != null && VpnLineManager.getInstance().getLineList().size() > 2, 8000);
        VpnLine vip = null;
        // The loop keeps the last line the user has no right to, so the list's order decides which
        // one is used.
        for (VpnLine line : VpnLineManager.getInstance().getLineList()) {
            if (!VpnLineManager.getInstance().hasPrivilege(line)) {
                vip = line;
            }
        }
        assertNotNull(vip);
        // Single mode with this line selected makes the switch try exactly the VIP line.
        VpnLineManager.setSelectMode(AppHost.app(), VpnLineManager.MODE_SINGLE);
        VpnLineManager.setSelectedLine(AppHost.app(), vip);
        View vpnButton = main.findViewById(R.id.id_vpn_anim_2);
        vpnButton.performClick();
        // Confirming the first-use dialog leads on to the rights check.
        AppHost.settle(() -> AppHost.dialog() instanceof MainKfjsqTabDialog && AppHost.dialog().isShowing(), 4000);
        AppHost.dialog().findViewById(R.id.main_tab_dlg_confirm).performClick();
        AppHost.settle(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 5000);
        // getNextStartedActivity also takes the intent off the queue, so later peeks see only
        // newer starts.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        System.out.println("[vpn] guest tapped a VIP line: " + next.getComponent().getShortClassName());
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
        // The engine never started: the missing right stopped the connect before the VPN.
        assertFalse(V2RayServiceManager.v2rayPoint.isRunning());
    }

    @Test
    public void refreshAuthorityServiceFetchesTheLineRights() throws Exception {
        StartTest.agreeAndLogIn();
        // Emptying the stored authority info leaves no valid connect parameters, which the next
        // line confirms before the service runs.
        VpnUtils.putString(AppHost.app(), "vpn_authority_info", "");
        assertFalse(AppDataHelper.isConnectParamValid(AppDataHelper.getVpnConnectParam(AppHost.app())));
        // startCommand runs the service's start; the fetch completes later, so the stored
        // parameters are polled.
        Robolectric.buildService(RefreshAuthorityInfoService.class).create().startCommand(0, 1);
        AppHost.settle(() -> AppDataHelper.isConnectParamValid(AppDataHelper.getVpnConnectParam(AppHost.app())), 5000);
        ConnectParam param = AppDataHelper.getVpnConnectParam(AppHost.app());
        // The token the app stored must be one the stub server issued.
        assertNotNull(AppHost.server().state().findGrant(param.getToken()));
    }

    /** Taps a line in Home's list, unfolding its group first if the line is not shown. */
    static void pick(RecyclerView list, String group, String line) {
        // If the line is not shown, its group is folded: tapping the group's title unfolds it
        // first.
        if (find(list, R.id.id_tv_line_name, line) < 0) {
            row(list, find(list, R.id.id_tv_group_name, group)).findViewById(R.id.id_item_rl_line_title).performClick();
        }
        // find is called again because the group tap changed the adapter's rows.
        row(list, find(list, R.id.id_tv_line_name, line)).findViewById(R.id.id_item_rl_line_content).performClick();
    }

    /** A VIP picks a line in Home's list; the rights the list holds are stale, so the app refreshes the list first. */
    @Test
    public void pickingALineInHomesListConnectsToIt() throws Exception {
        MainActivity main = startWithPhoneBound();
        bindableVpnService();
        RecyclerView list = main.findViewById(R.id.id_recycler_lines);
        // The list has loaded before VIP is granted, so the rights it holds are still those of a
        // user without VIP.
        assertTrue(AppHost.settle(() -> list.getAdapter().getItemCount() > 2, 8000));
        ServerState.User user = makeVip();
        try {
            VpnLine singapore = null;
            for (VpnLine line : VpnLineManager.getInstance().getLineList()) {
                if (line.getPort() == 20003) { // line 3, "新加坡 VIP"
                    singapore = line;
                }
            }
            String name = null; // as the list shows it, in the app's language
            // The name shown depends on the app's language; with no match, name stays null.
            for (VpnLineName n : singapore.getLineName()) {
                if (n.getLanguage().equals(VpnUtils.getLanguage(AppHost.app()))) {
                    name = n.getName();
                }
            }
            // A copy for the lambda below, since name is reassigned in the loop and so is not
            // effectively final.
            String picked = name;
            // With stale rights, this first pick brings up the dialog instead of connecting.
            pick(list, "VIP-新加坡", name);
            AppHost.print(AppHost.dialog());
            AppHost.dialog().findViewById(R.id.id_common_dlg_confirm).performClick(); // refresh: the lines come again, with the VIP's rights
            // Same reason as picked: singapore is reassigned, so the lambda needs an effectively
            // final copy.
            VpnLine line = singapore;
            assertTrue(AppHost.settle(() -> VpnLineManager.getInstance().hasPrivilege(line)
                    && find(list, R.id.id_tv_line_name, picked) < 0, 8000)); // the list is rebuilt, its groups folded
            // The rebuilt list has its groups folded again, so pick unfolds the group before
            // tapping the line.
            pick(list, "VIP-新加坡", name);
            consent();
            assertTrue(AppHost.settle(() -> V2RayServiceManager.v2rayPoint.isRunning(), 15000));
            TextView shown = main.findViewById(R.id.user_use_line);
            AppHost.settle(() -> shown.getText().toString().contains(picked), 3000);
            System.out.println("[vpn] picked " + name + ", Home shows " + shown.getText());
            assertEquals(20003, VpnLineManager.getSelectedLine(AppHost.app()).getPort());
            assertTrue(shown.getText().toString().contains(name));
            String config = ReflectionHelpers.getField(V2rayUtils.INSTANCE, "ruleConfig"); // what the engine was started with
            // vip-pass-3 is the password of the picked line, so finding it shows the engine was
            // configured for that line.
            assertTrue(config.contains("vip-pass-3"));
            // The VPN is disconnected before the finally block takes VIP away.
            main.findViewById(R.id.id_vpn_anim_2).performClick();
            AppHost.settle(() -> !KfjsqApplication.vpnConnected, 5000);
        } finally {
            dropVip(user);
        }
    }

    /** Auto choice among the free lines: the one on 127.0.0.2 ranks first by the server's figure, but nothing answers there. */
    @Test
    public void autoChoiceMeasuresTheLinesAndConnectsTheFastest() throws Exception {
        ServerState st = AppHost.server().state();
        st.setLineHost(1, "127.0.0.1", 50);
        st.setLineHost(2, "127.0.0.2", 0);
        st.setConfig("autoConnectionLinesFree", 2); // both free lines are measured
        NetTestHandlers.FileServer files = NetTestHandlers.FileServer.start(61002); // 127.0.0.1 only
        try {
            MainActivity main = startWithPhoneBound();
            bindableVpnService();
            AppHost.settle(() -> VpnLineManager.getInstance().getLineList().size() > 2, 8000);
            // Free mode lets the app choose among the free lines itself.
            VpnLineManager.setSelectMode(AppHost.app(), VpnLineManager.MODE_FREE);
            View vpnButton = main.findViewById(R.id.id_vpn_anim_2);
            connect(vpnButton);
            // A longer limit than a plain connect, since the lines are measured before connecting.
            assertTrue(AppHost.settle(() -> V2RayServiceManager.v2rayPoint.isRunning(), 20000));
            VpnLine picked = VpnLineManager.getSelectedLine(AppHost.app());
            System.out.println("[vpn] auto choice: " + picked.getHost() + " port " + picked.getPort());
            assertEquals("127.0.0.1", picked.getHost());
            assertEquals(20001, picked.getPort());
            vpnButton.performClick();
            AppHost.settle(() -> !KfjsqApplication.vpnConnected, 5000);
        } finally {
            // Stops the file server and restores both hosts and the config value, even when an
            // assertion failed.
            files.stop();
            st.setLineHost(1, "127.0.0.1", 0);
            st.setLineHost(2, "127.0.0.1", 0);
            st.setConfig("autoConnectionLinesFree", 1);
        }
    }

    /**
     * Registers a fake installed app with the shadow package manager plus a launcher entry, so
     * launcher queries list it under the given label.
     */
    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(AppHost.app().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        // For example com.example.notes gets the activity name com.example.notes.Main.
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        launcher.nonLocalizedLabel = label;
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** Smart mode: of two installed apps, the server's list names one and the user adds the other; the VPN takes both. */
    @Test
    public void smartModeAppsGoIntoTheNextConnect() throws Exception {
        install("com.example.video", "Video");
        install("com.example.notes", "Notes");
        // Clears the app cache, which may still hold a list read before these installs.
        AppListCache.getInstance().clear();
        MainActivity main = startWithPhoneBound();
        V2RayVpnService vpn = bindableVpnService();
        main.findViewById(R.id.id_mode_enter).performClick();
        Activity modes = AppHost.next();
        assertTrue(modes instanceof KfjsqIntelligentModelMainActivity);
        modes.findViewById(R.id.id_edit_intelli_app).performClick();
        Intent edit = shadowOf(modes).getNextStartedActivity();
        // Starts the editor from the intent the smart-mode screen sent, or directly if no start
        // was recorded.
        Activity editor = AppHost.start(edit != null ? edit : new Intent(modes, EditKfjsqAppsActivity.class));
        RecyclerView apps = editor.findViewById(R.id.rv_sticky_example);
        // Exactly the two fake apps are expected in the editor.
        assertTrue(AppHost.settle(() -> apps.getAdapter().getItemCount() == 2, 5000));
        // Selecting Notes writes its package into the stored accelerate_app_list, checked next.
        row(apps, find(apps, R.id.id_tv_app_name, "Notes")).findViewById(R.id.id_iv_app_selected).performClick();
        assertTrue(VpnUtils.getString(AppHost.app(), "accelerate_app_list", "").contains("com.example.notes"));
        // Both screens are closed so the connect below is made from Home.
        editor.finish();
        modes.finish();

        connect(main.findViewById(R.id.id_vpn_anim_2));
        assertTrue(AppHost.settle(() -> V2RayServiceManager.v2rayPoint.isRunning(), 15000));
        // mAppList is the service's field holding the apps sent through the VPN.
        String routed = ReflectionHelpers.getField(vpn, "mAppList");
        System.out.println("[vpn] smart mode apps: " + routed);
        assertTrue(routed.contains("com.example.video") && routed.contains("com.example.notes"));
        main.findViewById(R.id.id_vpn_anim_2).performClick();
        AppHost.settle(() -> !KfjsqApplication.vpnConnected, 5000);
    }


    /**
     * Returns the first name whose language matches the app's, or null if none does.
     */
    static String nameOf(VpnLine line) { // as the lists show it, in the app's language
        for (VpnLineName n : line.getLineName()) {
            if (n.getLanguage().equals(VpnUtils.getLanguage(AppHost.app()))) {
                return n.getName();
            }
        }
        return null;
    }

    /**
     * A line is found by its password, which stays the same across list reloads even when the port
     * changes.
     */
    static VpnLine lineWithPassword(String password) {
        for (VpnLine line : VpnLineManager.getInstance().getLineList()) {
            if (password.equals(line.getPassword())) {
                return line;
            }
        }
        return null;
    }

    /** The line screen (that MainKfjsqActivity opened; nothing in the running app does): refresh loads the server's change, and the line picked becomes Home's line, which Home connects to. */
    @Test
    public void lineScreenRefreshesAndThePickedLineIsHomes() throws Exception {
        MainActivity main = startWithPhoneBound();
        bindableVpnService();
        ServerState.User user = makeVip();
        ServerState st = AppHost.server().state();
        try {
            // The screen is started directly, with an empty param and isStarting false.
            Activity screen = AppHost.start(new Intent(main, SelectKfjsqServiceActivity2.class).putExtra("param", "").putExtra("isStarting", false));
            RecyclerView sections = screen.findViewById(R.id.id_recycler_lines);
            assertTrue(AppHost.settle(() -> sections.getAdapter().getItemCount() > 0 && lineWithPassword("vip-pass-3") != null, 8000));
            st.setLinePort(3, 20013);
            SwipeRefreshLayout swipe = screen.findViewById(R.id.id_swipe_lines);
            swipe.setRefreshing(true); // the pull gesture
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
            // The screen clears the refreshing state when its reload ends.
            assertTrue(AppHost.settle(() -> !swipe.isRefreshing(), 8000));
            assertEquals(20013, lineWithPassword("vip-pass-3").getPort());
            String name = nameOf(lineWithPassword("vip-pass-3"));
            RecyclerView lines = row(sections, sections.getAdapter().getItemCount() - 1).findViewById(R.id.id_recycler_group_lines); // the VIP section
            pick(lines, "VIP-新加坡", name);
            // Picking a line finishes the screen.
            assertTrue(AppHost.settle(screen::isFinishing, 3000));
            assertEquals(20013, VpnLineManager.getSelectedLine(AppHost.app()).getPort());
            Activity home = AppHost.next(); // Home again, told to connect
            assertTrue(home instanceof MainActivity);
            consent();
            assertTrue(AppHost.settle(() -> V2RayServiceManager.v2rayPoint.isRunning(), 15000));
            TextView shown = home.findViewById(R.id.user_use_line);
            AppHost.settle(() -> shown.getText().toString().contains(name), 3000);
            System.out.println("[vpn] line screen: picked " + name + ", Home shows " + shown.getText());
            assertTrue(shown.getText().toString().contains(name));
            // 20013 in the engine's config shows the refreshed port was the one connected to.
            assertTrue(((String) ReflectionHelpers.getField(V2rayUtils.INSTANCE, "ruleConfig")).contains("20013"));
            home.findViewById(R.id.id_vpn_anim_2).performClick();
            AppHost.settle(() -> !KfjsqApplication.vpnConnected, 5000);
        } finally {
            // The port and the VIP grant are restored even when an assertion failed.
            st.setLinePort(3, 20003);
            dropVip(user);
        }
    }

    /** The pager line screen (KfjsqVpnLineFragment): a guest who picks a VIP line is sent to log in, and the choice stays. */
    @Test
    public void pagerLineScreenSendsAGuestWithAVipLineToLogIn() throws Exception {
        MainActivity main = startWithPhoneBound();
        // The selection before the pick, compared at the end to show the refused pick left it
        // unchanged.
        VpnLine before = VpnLineManager.getSelectedLine(AppHost.app());
        Activity screen = AppHost.start(new Intent(main, SelectKfjsqServiceActivity.class));
        RecyclerView sections = screen.findViewById(R.id.id_recycler_lines);
        assertTrue(AppHost.settle(() -> sections.getAdapter().getItemCount() > 0 && lineWithPassword("vip-pass-3") != null, 8000));
        RecyclerView lines = row(sections, sections.getAdapter().getItemCount() - 1).findViewById(R.id.id_recycler_group_lines);
        pick(lines, "VIP-新加坡", nameOf(lineWithPassword("vip-pass-3")));
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        System.out.println("[vpn] pager line screen, guest picked a VIP line: " + next.getComponent().getShortClassName());
        assertFalse(UserSession.getInstance().isLoggedIn(AppHost.app())); // a guest
        assertEquals(LoginKfjsqActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(before, VpnLineManager.getSelectedLine(AppHost.app()));
        // The line screen stays open behind the login screen.
        assertFalse(screen.isFinishing());
    }

    /** A user without VIP taking the VIP lines' automatic entry gets the VIP page, which lists the server's VIP goods. */
    @Test
    public void vipAutoEntryOpensTheVipPageWithTheServersGoods() throws Exception {
        MainActivity main = startWithPhoneBound();
        Activity screen = AppHost.start(new Intent(main, SelectKfjsqServiceActivity2.class).putExtra("param", "").putExtra("isStarting", false));
        RecyclerView sections = screen.findViewById(R.id.id_recycler_lines);
        assertTrue(AppHost.settle(() -> sections.getAdapter().getItemCount() > 0, 8000));
        // The automatic entry of the last section, the VIP one.
        row(sections, sections.getAdapter().getItemCount() - 1).findViewById(R.id.id_auto_layout).performClick();
        Activity vip = AppHost.next();
        assertEquals(KfjsqVipActivity.class, vip.getClass());
        // goodsAdapter is a private field of the VIP page, read by reflection.
        Adapter goods = ReflectionHelpers.getField(vip, "goodsAdapter");
        assertTrue(AppHost.settle(() -> goods.getCount() > 0, 8000));
        // Names are joined with semicolons, so the check below also tests which names are adjacent
        // and in what order.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < goods.getCount(); i++) {
            names.append(((Goods) goods.getItem(i)).getName()).append(';');
        }
        System.out.println("[vpn] VIP page goods: " + names);
        // Cheapest first: 4.99 before 39.99.
        assertTrue(names.toString(), names.toString().contains("VIP 1 month;VIP 12 months;"));
    }

    /** Smart mode: the search screen (nothing in the running app opens it) finds installed apps by name, and the one added goes to the VPN's apps until home's shortcut list turns it off. */
    @Test
    public void smartModeSearchFindsAppsByName() throws Exception {
        install("com.example.video", "Video");
        install("com.example.notes", "Notes");
        AppListCache.getInstance().clear();
        MainActivity main = startWithPhoneBound();
        main.findViewById(R.id.id_mode_enter).performClick();
        Activity modes = AppHost.next();
        // Search is opened only once the cache holds both fake apps.
        assertTrue(AppHost.settle(() -> AppListCache.getInstance().getInstalledApps().size() == 2, 5000));
        Activity search = AppHost.start(new Intent(modes, SearchKfjsqAppsActivity.class));
        EditText input = search.findViewById(R.id.id_et_input_search);
        RecyclerView found = search.findViewById(R.id.id_recycler_search_app);
        // Zz matches neither label, so the empty view is shown.
        input.setText("Zz");
        assertEquals(View.VISIBLE, search.findViewById(R.id.id_view_nothing).getVisibility());
        // Not matches only Notes, so the empty view hides and one row remains.
        input.setText("Not");
        assertEquals(View.GONE, search.findViewById(R.id.id_view_nothing).getVisibility());
        assertEquals(1, found.getAdapter().getItemCount());
        View notes = row(found, 0);
        System.out.println("[vpn] search \"Not\": " + AppHost.texts(notes));
        assertTrue(AppHost.texts(notes).contains("Notes"));
        // The add button asks for confirmation in a dialog.
        notes.findViewById(R.id.id_start_app_button).performClick();
        AppHost.dialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        assertTrue(VpnUtils.getString(AppHost.app(), "accelerate_app_list", "").contains("com.example.notes"));
        // Adding the app finishes the search screen.
        assertTrue(search.isFinishing());
        // Home's shortcut list turns it off with one tap: it leaves the VPN's apps.
        main.findViewById(R.id.id_shortcuts_start_enter).performClick();
        CommonApp common = MineTest.nextOf(CommonApp.class);
        RecyclerView apps = common.findViewById(R.id.id_app_list);
        assertTrue(AppHost.settle(() -> find(apps, R.id.id_tv_app_name, "Notes") >= 0, 5000));
        // One tap on the app's button in that list takes its package out of the stored list.
        row(apps, find(apps, R.id.id_tv_app_name, "Notes")).findViewById(R.id.id_start_app_button).performClick();
        assertFalse(VpnUtils.getString(AppHost.app(), "accelerate_app_list", "").contains("com.example.notes"));
    }

    /** The widget's switch turns the notification's VPN control off (notification gone) and on again. */
    @Test
    public void widgetSwitchTurnsTheNotificationControlOffAndOn() throws Exception {
        StartTest.agreeAndLogIn();
        Application app = AppHost.app();
        // The app binds the notification service with this action; the registration below answers
        // only intents equal to it.
        Intent bind = new Intent(app, VpnNotifyService.class).setAction("cc.oasis.minor1.vpn.notification.service");
        VpnNotifyService service = Robolectric.buildService(VpnNotifyService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, VpnNotifyService.class), service.onBind(bind));
        Activity widget = AppHost.start(new Intent(app, WidgetKfjsqSwitchActivity.class));
        SwitchCompat control = widget.findViewById(R.id.id_notify_switch);
        // The control starts out on.
        assertTrue(control.isChecked());
        control.performClick();
        // Turning it off stops the service's foreground notification and stores false for
        // notification_use_switch.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(VpnUtils.getBoolean(app, "notification_use_switch", true));
        control.performClick();
        // Turning it on starts the service with the startVpn command instead of binding to it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("startVpn", start.getStringExtra("cmd"));
        // The start intent is handed to a new service instance, which shows the notification
        // again.
        VpnNotifyService started = Robolectric.buildService(VpnNotifyService.class, start).create().startCommand(0, 1).get();
        assertTrue(VpnUtils.getBoolean(app, "notification_use_switch", false));
        assertNotNull(shadowOf(started).getLastForegroundNotification());
    }
}
