package cc.oasis.minor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;

import cc.oasis.minor1.KfjsqUI.CheckInActivityKfjsq;
import cc.oasis.minor1.KfjsqUI.EveryDayShareKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.KfjsqShareActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.user.InviteFriendKfjsqWebActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.CheckInHistoryChecker;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerState;

/**
 * Sharing, inviting and the daily check-in. Nothing in the program opens these screens (no Mine
 * entry, router link or home block names them), so they are opened from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static ServerState.User me() {
        return AppHost.server().state().userById(UserSession.getInstance().getUserId(AppHost.app()));
    }

    /** A new account on the server, logged in through the app's login screen (guests count as logged out). */
    private static void logIn(String name) throws Exception {
        ServerState st = AppHost.server().state();
        ServerState.User u = st.createGuest("seed-" + name);
        synchronized (st) {
            u.guest = false;
            u.account = name + "@example.com";
            u.password = name + "123";
            u.loginType = 4;
        }
        Activity login = AppHost.start(new Intent(AppHost.app(), LoginActivityNew.class));
        login.findViewById(R.id.id_ll_select_login_email).performClick();
        login.findViewById(R.id.id_protocol_check).performClick();
        ((TextView) login.findViewById(R.id.id_et_login_email)).setText(u.account);
        ((TextView) login.findViewById(R.id.id_et_login_pwd)).setText(u.password);
        login.findViewById(R.id.id_btn_login_submit).performClick();
        // The user id is stored on the login thread, the logged-in state after it on the main thread.
        AppHost.settle(() -> UserSession.getInstance().isLoggedIn(AppHost.app())
                && UserSession.getInstance().getUserId(AppHost.app()) == u.userId, 8000);
        assertTrue(UserSession.getInstance().isLoggedIn(AppHost.app()));
        assertEquals(u.userId, UserSession.getInstance().getUserId(AppHost.app()));
    }

    @Test
    public void shareScreenShowsTheServersPageSharingFailsWithoutTheAppsAndAnInviteEarnsTheReward() throws Exception {
        MainActivity main = StartTest.agreeAndLogIn();
        logIn("grace");
        String base = AppHost.server().baseUrl();
        EveryDayShareKfjsqActivity daily = ShopTest.open(main, EveryDayShareKfjsqActivity.class, null);
        WebView page = daily.findViewById(R.id.every_share_activity_wb);
        AppHost.settle(() -> (base + "share/activity.html").equals(shadowOf(page).getLastLoadedUrl()), 5000);
        assertEquals(base + "share/activity.html", shadowOf(page).getLastLoadedUrl());

        // WeChat is not on the phone: the share fails and no reward is asked for.
        daily.findViewById(R.id.action_bar_every_share_btn).performClick();
        AppHost.settle(() -> false, 500);
        View sheet = ShopTest.dialogRoot(daily, "share");
        System.out.println("[share] sheet: " + AppHost.texts(sheet));
        ShopTest.tap(sheet, daily.getString(R.string.invite_friend_weixin));
        assertEquals(daily.getString(R.string.invite_friend_share_faile), ShadowToast.getTextOfLatestToast());
        assertTrue(me().vips.isEmpty());
        // Copy link puts the server's link on the clipboard.
        daily.findViewById(R.id.action_bar_every_share_btn).performClick();
        AppHost.settle(() -> false, 500);
        ShopTest.tap(ShopTest.dialogRoot(daily, "share"), daily.getString(R.string.invite_friend_link));
        ClipboardManager clip = (ClipboardManager) daily.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(base + "share/invite.html?from=link", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // The latest-activity screen shows the page of the server's email entry as well.
        KfjsqShareActivity latest = ShopTest.open(daily, KfjsqShareActivity.class, null);
        WebView latestPage = latest.findViewById(R.id.activity_share_activity_wb);
        AppHost.settle(() -> (base + "share/activity.html").equals(shadowOf(latestPage).getLastLoadedUrl()), 5000);
        assertEquals(base + "share/activity.html", shadowOf(latestPage).getLastLoadedUrl());

        // The invite page's share button (mobile.share()) offers the server's text and link to the phone's apps.
        InviteFriendKfjsqWebActivity invite = ShopTest.open(daily, InviteFriendKfjsqWebActivity.class, null);
        WebView invitePage = invite.findViewById(R.id.invite_web_view);
        assertEquals(base + "share/invite.html", shadowOf(invitePage).getLastLoadedUrl());
        Object js = shadowOf(invitePage).getJavascriptInterface("mobile");
        Method share = js.getClass().getMethod("share");
        share.setAccessible(true);
        // The page calls it on the WebView's own thread, with no share data stored yet.
        PrefsUtil.putString(AppHost.app(), "share_msg_string", "");
        Thread bridge = new Thread(() -> {
            try {
                share.invoke(js);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        bridge.start();
        bridge.join();
        Intent[] chooser = new Intent[1];
        AppHost.settle(() -> {
            for (Intent i; chooser[0] == null && (i = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
                chooser[0] = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i : null;
            }
            return chooser[0] != null;
        }, 5000);
        Intent sent = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me on the fast lines: " + base + "share/invite.html?from=more", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Back on the page, the share is reported: a day of VIP, once a day.
        ShadowToast.reset();
        shadowOf(invite).callOnActivityResult(0, Activity.RESULT_OK, null);
        AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Thanks for sharing: 1 day of VIP added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, me().vips.size());
        long end = me().vips.get(0).end;
        ShadowToast.reset();
        shadowOf(invite).callOnActivityResult(0, Activity.RESULT_OK, null);
        AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Thanks for sharing; today's share reward was given already", ShadowToast.getTextOfLatestToast());
        assertEquals(end, me().vips.get(0).end);
    }

    @Test
    public void checkInOnceShowsTheGiftProgressAndASecondTheSameDayIsRefused() throws Exception {
        MainActivity main = StartTest.agreeAndLogIn();
        logIn("frank");

        CheckInActivityKfjsq first = ShopTest.open(main, CheckInActivityKfjsq.class, null);
        View result = first.findViewById(R.id.id_check_in_result);
        AppHost.settle(() -> result.getVisibility() == View.VISIBLE, 5000);
        String screen = AppHost.print(first);
        assertTrue(screen, screen.contains("Check in 7 days in a row for 3 days of VIP") && screen.contains("1/7"));
        assertTrue(CheckInHistoryChecker.hasLocalHistory(AppHost.app()));
        assertEquals(1, new ServerApi().getCheckInHistory(AppHost.app()).getFields().get("total").getAsInt());
        first.finish();

        // The same day again: the device knows the next time and counts down without asking.
        CheckInActivityKfjsq again = ShopTest.open(main, CheckInActivityKfjsq.class, null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.id_view_check_in_countdown).getVisibility());
        again.finish();

        // A device that lost that time asks again: the server refuses, and its history gives the countdown.
        PrefsUtil.putLong(AppHost.app(), "next_check_in_time", 0L);
        CheckInActivityKfjsq third = ShopTest.open(main, CheckInActivityKfjsq.class, null);
        View countdown = third.findViewById(R.id.id_view_check_in_countdown);
        AppHost.settle(() -> countdown.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertTrue(PrefsUtil.getLong(AppHost.app(), "next_check_in_time", 0L) > System.currentTimeMillis());
        assertEquals(1, new ServerApi().getCheckInHistory(AppHost.app()).getFields().get("total").getAsInt());
        assertEquals(1, PrefsUtil.getInt(AppHost.app(), "checkInSuccessCount", 0));
    }
}
