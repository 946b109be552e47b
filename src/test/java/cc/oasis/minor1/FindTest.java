/*
 * Tests the discovery screen and push handling under Robolectric against the server replacement.
 * newsList selects a page of the discovery pager, runs the looper so the page is built, and takes
 * the list out of the page's fragment. The tests then wait on that list until the server's news
 * arrive. The push test wraps the server's registration-id route to record what the app reports,
 * restoring the original handler afterwards. It then sends a push broadcast and follows the
 * notification it posts to the messages screen.
 */
package cc.oasis.minor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cc.oasis.minor1.KfjsqUI.KfjsqWebViewActivity;
import cc.oasis.minor1.KfjsqUI.discovery.FindKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.message.NewMessageActivity;
import cc.oasis.minor1.commonKfjsq.util.UserSession;

import com.umeng.message.PushAgent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/** Discovery (the server's news, one opened) and push (a notification that opens its link; the push id on the server). */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

    /** The news list of the discovery page at this position, once the page has been shown. */
    private static ListView newsList(FindKfjsqActivity find, int position) {
        ViewPager pager = find.findViewById(R.id.discovery_viewpager);
        pager.setCurrentItem(position);
        // An always-false condition runs the looper for the full 200 ms so the selected page's
        // fragment and view are created.
        AppHost.settle(() -> false, 200);
        // After the page has been shown, instantiateItem is expected to give back that page's
        // fragment, so getView is not null here.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return page.getView().findViewById(R.id.discovery_fragment_lv);
    }

    @Test
    public void discoveryListsTheServersNewsAndOpensOne() throws Exception {
        StartTest.agreeAndLogIn();
        // No screen of the app leads here (the manifest declares it); it is started as a link would.
        FindKfjsqActivity find = (FindKfjsqActivity) AppHost.start(new Intent(AppHost.app(), FindKfjsqActivity.class));
        ListView list = newsList(find, 0);
        // The first category has three items on the server; the wait's result is ignored and the
        // assertion below catches a timeout.
        AppHost.settle(() -> list.getAdapter().getCount() == 3, 5000);
        AppHost.print(find);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(AppHost.texts(list).contains("River park opens along the old harbour"));
        // The title view is taken before the click so its colour can be checked once the item is
        // marked read.
        TextView title = list.getChildAt(0).findViewById(R.id.discovery_fragment_news_three_title_tv);
        list.getChildAt(0).performClick();
        // An opened item is kept as read: its title turns grey.
        assertEquals(ContextCompat.getColor(find, R.color.cl999999), title.getCurrentTextColor());
        KfjsqWebViewActivity page = MineTest.nextOf(KfjsqWebViewActivity.class);
        assertNotNull(page);
        assertEquals(AppHost.server().baseUrl() + "news/top-0003.html", page.getIntent().getStringExtra("web_url"));
    }

    @Test
    public void aCategoryWithoutNewsShowsTheRetryView() throws Exception {
        // Only the server is started and the app's host pointed at it; this test does not log in.
        AppHost.server();
        FindKfjsqActivity find = (FindKfjsqActivity) AppHost.start(new Intent(AppHost.app(), FindKfjsqActivity.class));
        // Category 1 has no news on the server; the empty view lives in the list's grandparent
        // layout, not in the list itself.
        ListView society = newsList(find, 1);
        View empty = ((View) society.getParent().getParent()).findViewById(R.id.discovery_fragment_empty_ll);
        AppHost.settle(() -> empty.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Category 7 has one item, so its list fills while category 1 stays empty.
        ListView tech = newsList(find, 7);
        AppHost.settle(() -> tech.getAdapter().getCount() == 1, 5000);
        assertEquals(1, tech.getAdapter().getCount());
    }

    @Test
    public void pushBecomesANotificationThatOpensItsLinkAndItsIdGoesToTheServer() throws Exception {
        ApiServer server = AppHost.server();
        String path = "v4/push/updateRegistId.do";
        ApiServer.Handler served = server.handler(path);
        List<String> reported = new CopyOnWriteArrayList<>();
        // The wrapper records each report as "token pushType:registId" and passes the request to
        // the original handler so the app still gets its normal reply.
        server.route(path, r -> {
            reported.add(r.str("token") + " " + r.str("pushType") + ":" + r.str("registId"));
            return served.handle(r);
        });
        try {
            StartTest.agreeAndLogIn();
            // The expected report is built from the session token after login and the push agent's
            // registration id, with push type UMPUSH.
            String expected = UserSession.getInstance().getToken(AppHost.app()) + " UMPUSH:"
                    + PushAgent.getInstance(AppHost.app()).getRegistrationId();
            AppHost.settle(() -> reported.contains(expected), 5000);
            assertTrue(reported + " has " + expected, reported.contains(expected));
        } finally {
            // Restored in finally so later tests see the plain route even if the assertion fails.
            server.route(path, served);
        }

        Context app = AppHost.app();
        // Sent as the push service sends it: implicit, to the app's package.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.TITLE", "Two new notices")
                .putExtra("cn.jpush.android.MESSAGE", "Open your messages to read them")
                .putExtra("cn.jpush.android.EXTRA", "{\"url\":\"speedin://myMessage\"}"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for notification id 1000 for up to 2 s, since the broadcast's receiver posts it
        // after the looper runs.
        AppHost.settle(() -> shadowOf(nm).getNotification(1000) != null, 2000);
        Notification notification = shadowOf(nm).getNotification(1000);
        assertNotNull(notification);
        assertNotNull(nm.getNotificationChannel(notification.getChannelId())); // Android 8 and later post only into a channel
        assertEquals("Two new notices", shadowOf(notification).getContentTitle().toString());
        // Sending the content intent acts as a tap; the 300 ms run of the looper lets the started
        // activity be recorded before nextOf reads it.
        notification.contentIntent.send();
        AppHost.settle(() -> false, 300);
        assertNotNull(MineTest.nextOf(NewMessageActivity.class));
    }
}
