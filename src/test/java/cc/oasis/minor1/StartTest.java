/*
 * Checks the app's start in Robolectric: the privacy dialog on a first start, declining it twice,
 * the guest login and the main screen's tabs, and a later start that skips the dialog.
 * agreeAndLogIn is shared with the shop tests: it launches the app, agrees, waits for the guest
 * login and returns the main screen. It also moves any new-user offer out of the started screens
 * into newUserOffer. protocolDialog and shownTab wait for and read the current dialog and the
 * visible tab.
 */
package cc.oasis.minor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cc.oasis.minor1.KfjsqUI.main.LimitedTimeBuyActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.main.TabHomeFragment;
import cc.oasis.minor1.KfjsqUI.main.TabMineFragment;
import cc.oasis.minor1.KfjsqUI.main.TabVipFragment;
import cc.oasis.minor1.commonKfjsq.util.Constants;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.viewKfjsq.BottomNavigation2;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KFServiceProtocolDlg2;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KFServiceProtocolDlgNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: privacy dialog on a first start, guest login, the main screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Dialog protocolDialog() {
        // Waits up to 4000 ms for a dialog to be showing, prints it and returns whatever dialog
        // AppHost holds, shown or not.
        AppHost.settle(() -> AppHost.dialog() != null && AppHost.dialog().isShowing(), 4000);
        Dialog dialog = AppHost.dialog();
        AppHost.print(dialog);
        return dialog;
    }

    static Fragment shownTab(FragmentActivity main) {
        // Returns the first visible fragment, or null when none is visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** The new-user offer that Home opened on its own after agreeAndLogIn's start, or null. */
    static Intent newUserOffer;

    /**
     * Agrees on a first start and waits for the guest login's result. For a guest that this login
     * registered, Home opens the new-user offer on its own: it is taken from the started screens
     * into newUserOffer, so that a test follows only the screens that it opens.
     */
    static MainActivity agreeAndLogIn() throws Exception {
        // Reset first, so the wait below sees this launch's login result and not one left over
        // from an earlier test.
        KfjsqApplication.guestLoginResult = 0;
        AppHost.launch();
        Dialog dialog = protocolDialog();
        assertTrue(dialog instanceof KFServiceProtocolDlgNew);
        dialog.findViewById(R.id.id_common_dlg_confirm).performClick();
        // The main screen is taken only once the session has a user id and the login result is
        // nonzero.
        AppHost.settle(() -> UserSession.getInstance().getUserId(AppHost.app()) > 0 && KfjsqApplication.guestLoginResult != 0, 8000);
        // The new-user offer is taken only when the result is 119.
        boolean registered = KfjsqApplication.guestLoginResult == 119;
        MainActivity main = (MainActivity) AppHost.next();
        newUserOffer = null;
        if (registered) {
            // peek waits without removing anything; getNext then takes the offer out of the queue,
            // so later nextOf calls never see it.
            AppHost.settle(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 8000);
            newUserOffer = shadowOf(AppHost.app()).getNextStartedActivity();
            assertEquals(LimitedTimeBuyActivity.class.getName(), newUserOffer.getComponent().getClassName());
        }
        return main;
    }

    @Test
    public void firstStartAgreeLogsInAsGuestAndShowsTheTabs() throws Exception {
        MainActivity main = agreeAndLogIn();
        long guest = UserSession.getInstance().getUserId(AppHost.app());
        assertEquals(guest, AppHost.server().state().userByToken(UserSession.getInstance().getToken(AppHost.app())).userId);
        System.out.println("[start] guest user " + guest);
        assertTrue(shownTab(main) instanceof TabHomeFragment);
        BottomNavigation2 tabs = main.findViewById(R.id.nav_menu);
        // Three tabs; switching by item id shows the matching fragment.
        assertEquals(3, tabs.getMenu().size());
        tabs.setSelectedItemId(R.id.tab_vip);
        AppHost.settle(() -> shownTab(main) instanceof TabVipFragment, 2000);
        AppHost.print(main);
        assertTrue(shownTab(main) instanceof TabVipFragment);
        tabs.setSelectedItemId(R.id.tab_mine);
        AppHost.settle(() -> shownTab(main) instanceof TabMineFragment, 2000);
        AppHost.print(main);
        assertTrue(shownTab(main) instanceof TabMineFragment);
    }

    @Test
    public void declineTwiceClosesTheApp() throws Exception {
        Activity splash = AppHost.launch();
        protocolDialog().findViewById(R.id.id_common_dlg_cancel).performClick();
        Dialog second = protocolDialog();
        assertTrue(second instanceof KFServiceProtocolDlg2);
        second.findViewById(R.id.id_common_dlg_cancel).performClick();
        AppHost.settle(splash::isFinishing, 2000);
        assertTrue(splash.isFinishing());
        // No screen follows the splash after the second refusal.
        assertNull(AppHost.next());
        // The agreement is not saved, so the next start would ask again.
        assertTrue(!PrefsUtil.getBoolean(AppHost.app(), Constants.USER_AGREE_PROTOCOL_KEY, false));
    }

    @Test
    public void laterStartSkipsTheDialogAndGoesOnWithoutAnAd() throws Exception {
        agreeAndLogIn();
        long guest = UserSession.getInstance().getUserId(AppHost.app());
        // The dialog from the first start; if the relaunch had shown one, AppHost.dialog would now
        // return a different one.
        Dialog first = AppHost.dialog();
        AppHost.launch();
        AppHost.settle(() -> false, 3000);
        assertTrue(AppHost.dialog() == first);
        // The next started screen is the main one, with no ad screen before it, and the same guest
        // stays logged in.
        Activity main = AppHost.next();
        assertTrue(main instanceof MainActivity);
        assertEquals(guest, UserSession.getInstance().getUserId(AppHost.app()));
    }
}
