/*
 * A Robolectric test that walks from the first launch through the protocol dialog, the tabs,
 * sign-in and the lists by touches on drawn windows, checking that each control opens the screen
 * expected of it. The open helper clears the starts the app made on its own before touching, so
 * the screen it returns is the one the touch opened. Steps depend on order: the guest login must
 * finish before Home is used, and sign-in must succeed before the Mine tab is walked.
 */
package cc.oasis.minor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cc.oasis.minor1.KfjsqUI.KfjsqSettingsActivity;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.KfjsqIntelligentModelMainActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.main.TabHomeFragment;
import cc.oasis.minor1.KfjsqUI.main.TabMineFragment;
import cc.oasis.minor1.KfjsqUI.main.TabVipFragment;
import cc.oasis.minor1.KfjsqUI.message.MessageDetailKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.message.NewMessageActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.netTest.TestAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The ways in from the first screen (dialog, tabs, sign-in, lists), by touch, on a phone of 360 by 740 dp drawn as Android draws it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class WalkTest {

    /**
     * Touches a control of a screen and returns the screen that it opened, which must be of the
     * given class. Screens that the app opened on its own before the touch (an interstitial ad)
     * are passed by.
     */
    static Activity open(Activity screen, View control, Class<? extends Activity> expected) throws Exception {
        // A condition that never holds makes settle run queued work for its whole limit.
        AppHost.settle(() -> false, 1000);
        // Starts the app queued on its own are drained, with more work run after each, until none
        // is left.
        while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
            AppHost.settle(() -> false, 100);
        }
        AppHost.touch(screen.getWindow(), control);
        AppHost.settle(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 4000);
        Activity next = AppHost.next();
        // The opened screen must be exactly the expected class, not a subclass.
        assertEquals(expected, next.getClass());
        return next;
    }

    @Test
    public void eachWayInFromTheFirstScreenIsShownAndReachedByTouch() throws Exception {
        // Reset so the wait below sees the guest login's result once it is set.
        KfjsqApplication.guestLoginResult = 0;
        AppHost.launch();
        Dialog protocol = StartTest.protocolDialog();
        AppHost.touch(protocol.getWindow(), protocol.findViewById(R.id.id_common_dlg_confirm));
        AppHost.settle(() -> KfjsqApplication.guestLoginResult != 0, 8000);
        MainActivity main = (MainActivity) AppHost.next();
        // A guest that this start registered is offered the new-user goods first.
        AppHost.settle(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 8000);
        // Discards that offer's start so later waits see only newer starts.
        shadowOf(AppHost.app()).getNextStartedActivity();

        AppHost.touch(main.getWindow(), main.findViewById(R.id.tab_vip));
        // The VIP tab is used once it shows and lists the 12-month goods.
        AppHost.settle(() -> StartTest.shownTab(main) instanceof TabVipFragment && PayTest.shows(main, "VIP 12 months"), 8000);
        Activity login = open(main, main.findViewById(R.id.id_select_payment), LoginActivityNew.class);
        AppHost.touch(login.getWindow(), login.findViewById(R.id.id_et_login_email));
        ((EditText) login.findViewById(R.id.id_et_login_email)).setText("vip@example.com");
        AppHost.touch(login.getWindow(), login.findViewById(R.id.id_et_login_pwd));
        ((EditText) login.findViewById(R.id.id_et_login_pwd)).setText("secret1");
        AppHost.touch(login.getWindow(), login.findViewById(R.id.id_protocol_check));
        AppHost.touch(login.getWindow(), login.findViewById(R.id.id_btn_login_submit));
        // Sign-in has succeeded once the user id becomes the one the stub server gives this
        // account.
        assertTrue(AppHost.settle(() -> PayTest.userId() == 100001, 8000));

        AppHost.touch(main.getWindow(), main.findViewById(R.id.tab_mine));
        AppHost.settle(() -> StartTest.shownTab(main) instanceof TabMineFragment, 2000);
        // The settings screen is only checked to open; the walk goes on from main.
        open(main, main.findViewById(R.id.mine_bar_settings), KfjsqSettingsActivity.class);
        Activity messages = open(main, main.findViewById(R.id.id_sv_msg), NewMessageActivity.class);
        ListView list = messages.findViewById(R.id.id_message_list_view);
        AppHost.settle(() -> list.getChildCount() > 0, 5000);
        // The first row of the message list must open the message's detail screen.
        open(messages, list.getChildAt(0), MessageDetailKfjsqActivity.class);

        AppHost.touch(main.getWindow(), main.findViewById(R.id.tab_home));
        AppHost.settle(() -> StartTest.shownTab(main) instanceof TabHomeFragment, 2000);
        open(main, main.findViewById(R.id.id_mode_enter), KfjsqIntelligentModelMainActivity.class);
        // The tap on the lines head is not checked; the pause lets its work run before the speed
        // test button is touched.
        AppHost.touch(main.getWindow(), main.findViewById(R.id.id_lines_head_layout));
        AppHost.settle(() -> false, 1000);
        open(main, main.findViewById(R.id.line_speed_test), TestAty.class);
    }
}
