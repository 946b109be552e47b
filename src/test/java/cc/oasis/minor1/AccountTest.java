/*
 * Drives the app's account screens from a first start against a stub server reached through
 * AppHost.server(), checking both the toasts shown and the server's ServerState afterwards. Each
 * test seeds accounts straight into ServerState, starts the app as a guest through
 * StartTest.agreeAndLogIn, then types into views and clicks buttons, using AppHost.settle to wait
 * until a condition holds or a time runs out. Verify codes are read back from the server's
 * standard output: tee copies System.out into a buffer before each test, code searches it, and
 * untee restores the stream. Seeding must come before the login that uses it, and logIn only fills
 * and sends the form, so callers wait for the session themselves.
 */
package cc.oasis.minor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqEntity.LoginInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.AuthorizedLoginActivity;
import cc.oasis.minor1.KfjsqUI.CheckInActivityKfjsq;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.main.TabMineFragment;
import cc.oasis.minor1.KfjsqUI.mytickets.KfjsqTicketsActivity;
import cc.oasis.minor1.KfjsqUI.user.AccountActivity;
import cc.oasis.minor1.KfjsqUI.user.AccountUnregisterActivity;
import cc.oasis.minor1.KfjsqUI.user.AccountUnregisterAgreeActivity;
import cc.oasis.minor1.KfjsqUI.user.AccountUnregisterSuccessActivity;
import cc.oasis.minor1.KfjsqUI.user.ChangeKfjsqMailActivity;
import cc.oasis.minor1.KfjsqUI.user.ChangeKfjsqPasswordActivity;
import cc.oasis.minor1.KfjsqUI.user.ChangePhoneActivity;
import cc.oasis.minor1.KfjsqUI.user.ForgetKfjsqPasswordActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.KfjsqUI.user.login.LoginKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.user.login.PhonePrefixActivity;
import cc.oasis.minor1.KfjsqUI.user.login.RegisterActivity;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.viewKfjsq.BottomNavigation2;
import cc.oasis.minor1.viewKfjsq.KfjsqRewardDialog;
import cc.oasis.minor1.viewKfjsq.SweetAlert.ActivityCodeDlg;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerState;

/** Accounts from the app's start: register, log in and out, passwords, account changes, unregister, sign-in services, activity codes. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty
     * buffer. It is guarded by its own lock because writes and reads can come from different
     * threads.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * The real stream that tee replaces and untee puts back.
     */
    private PrintStream out;

    /** Keeps what the server prints, where the verify codes arrive. */
    @Before
    public void tee() {
        out = System.out;
        // Bytes go to the real stream first, so console output is unchanged, and autoflush is on;
        // only this write overload is overridden to copy into log.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                // Locked on log so that code never reads the buffer halfway through a write.
                synchronized (log) {
                    log.write(b, off, len);
                }
            }
        });
    }

    @After
    public void untee() {
        // Runs even when the test fails, so later tests do not keep writing into this instance's
        // buffer.
        System.setOut(out);
    }

    /** The last verify code that the server printed for this account. */
    private String code(String account) {
        String text;
        synchronized (log) {
            text = log.toString();
        }
        // The account is quoted so '.', '+' and '-' match literally; only lines of the form
        // "verify code for <account> (<word>): " followed by four digits count.
        Matcher m = Pattern.compile("verify code for " + Pattern.quote(account) + " \\(\\w+\\): (\\d{4})").matcher(text);
        String code = null;
        // Keeps the last match, so after a second request the newer code wins: codes 1234 and then
        // 5678 give 5678.
        while (m.find()) {
            code = m.group(1);
        }
        // Fails the test at once instead of returning null when nothing was printed for this
        // account.
        assertNotNull("no code for " + account, code);
        return code;
    }

    /** A registered account that exists on the server before the test (input given to the server). */
    private static ServerState.User account(String email, String password) {
        return account(email, password, 4);
    }

    /** The same for an account of a login type (4 email, 3 phone as "prefix-number"). */
    private static ServerState.User account(String account, String password, int loginType) {
        ServerState st = AppHost.server().state();
        // A guest is created under a "seed-" key to get a server user id. Its fields are then
        // rewritten into a registered account with no device while holding the state's lock,
        // because server threads read the same object.
        ServerState.User u = st.createGuest("seed-" + account);
        synchronized (st) {
            u.guest = false;
            u.deviceId = null;
            u.account = account;
            u.password = password;
            u.loginType = loginType;
        }
        return u;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The condition is never true, so this always waits the full 300 ms for work the click
        // posted.
        AppHost.settle(() -> false, 300);
    }

    private static String toastAfter(Runnable action) {
        // Reset first so the wait ends on a toast from this action and not an earlier one; if none
        // appears within 5 s, the result is null and the caller's assertEquals fails.
        ShadowToast.reset();
        action.run();
        AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        String text = ShadowToast.getTextOfLatestToast();
        // Printed to System.out, so the toast text also lands in the teed log next to the server's
        // output.
        System.out.println("[toast] " + text);
        return text;
    }

    private static Activity open(Class<? extends Activity> cls) throws Exception {
        // Starts the screen directly through AppHost, without going through the screen that would
        // normally open it.
        return AppHost.start(new Intent(AppHost.app(), cls));
    }

    /** Follows the started activities to the next one of this class (ads and others started before it are passed over). */
    private static <T extends Activity> T next(Class<T> cls) throws Exception {
        // Each intent taken from the shadow's queue is consumed, so skipped ones, ads included,
        // are gone for later calls; returns null when none matches.
        for (Intent i = shadowOf(AppHost.app()).getNextStartedActivity(); i != null; i = shadowOf(AppHost.app()).getNextStartedActivity()) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return cls.cast(AppHost.start(i));
            }
        }
        return null;
    }

    /** Logs out on the account screen; the device becomes a guest again. */
    private static void logOut() throws Exception {
        AccountActivity account = (AccountActivity) open(AccountActivity.class);
        // The logout button opens a confirmation dialog, which is printed and then confirmed; the
        // wait ends when the account screen finishes, or after 8 s.
        click(account, R.id.account_logout);
        AppHost.print(AppHost.dialog());
        AppHost.dialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        AppHost.settle(account::isFinishing, 8000);
    }

    private static long userId() {
        // The id comes from the stored session, so it changes when the device switches between
        // guest and account.
        return UserSession.getInstance().getUserId(AppHost.app());
    }

    /** Logs in through the login screen's email form. */
    /** A new email account, logged in through the login screen after a first start. */
    private static ServerState.User loggedIn(String email, String password) throws Exception {
        // The account is seeded before the app starts, so the server already knows it when the
        // form is sent; the wait ends once the session holds the seeded user id.
        ServerState.User u = account(email, password);
        StartTest.agreeAndLogIn();
        logIn(email, password);
        AppHost.settle(() -> userId() == u.userId, 5000);
        return u;
    }

    private static LoginActivityNew logIn(String email, String password) throws Exception {
        LoginActivityNew login = (LoginActivityNew) open(LoginActivityNew.class);
        // The email form is chosen and the agreement box clicked before the fields are filled;
        // each click waits 300 ms.
        click(login, R.id.id_ll_select_login_email);
        click(login, R.id.id_protocol_check);
        type(login, R.id.id_et_login_email, email);
        type(login, R.id.id_et_login_pwd, password);
        click(login, R.id.id_btn_login_submit);
        return login;
    }

    private static ServerData<LoginInfo> serverLogin(String account, String password) {
        // Goes straight to the server API with the app's usual request parameters and loginType 4
        // (email), so tests can check which password the server accepts without using the screens.
        Map<String, Object> p = AppDataHelper.buildRequestParams(AppHost.app());
        p.put("account", account);
        p.put("password", password);
        p.put("loginType", 4);
        return new ServerApi().userLogin(AppHost.app(), p);
    }

    @Test
    public void registerByEmailAndByPhone() throws Exception {
        // Seeds a phone account so that registering the same number later is refused.
        account("86-13700000000", "phone999", 3);
        MainActivity main = StartTest.agreeAndLogIn();
        // Kept to show that email registration turns this guest into the account, with the same
        // user id.
        long guest = userId();
        ((BottomNavigation2) main.findViewById(R.id.nav_menu)).setSelectedItemId(R.id.tab_mine);
        AppHost.settle(() -> StartTest.shownTab(main) instanceof TabMineFragment, 2000);
        LoginActivityNew login = (LoginActivityNew) open(LoginActivityNew.class);
        click(login, R.id.register_1);
        RegisterActivity reg = next(RegisterActivity.class);
        click(reg, R.id.id_protocol_check);
        type(reg, R.id.id_et_register_email, "vip@example.com");
        type(reg, R.id.id_et_register_pwd, "abc");
        // A three-character password is refused on the device with the input note, before anything
        // reaches the server.
        assertEquals(reg.getString(R.string.set_new_pwd_valid_pwd_input_note), toastAfter(() -> click(reg, R.id.id_btn_register_submit)));
        type(reg, R.id.id_et_register_pwd, "abc123");
        // The server's refusal text for an address that is already taken is shown as the toast as
        // it stands.
        assertEquals("this email is already registered", toastAfter(() -> click(reg, R.id.id_btn_register_submit)));
        type(reg, R.id.id_et_register_email, "first@example.com");
        click(reg, R.id.id_btn_register_submit);
        ServerState st = AppHost.server().state();
        AppHost.settle(() -> st.findAccount("first@example.com") != null, 5000);
        // Registration keeps the guest's user id: the server upgrades the guest rather than
        // creating a new user.
        assertEquals(guest, st.findAccount("first@example.com").userId);
        assertEquals("abc123", st.findAccount("first@example.com").password);
        AppHost.settle(() -> UserSession.getInstance().isLoggedIn(AppHost.app()), 3000);
        assertTrue(UserSession.getInstance().isLoggedIn(AppHost.app()));

        // After logging out the device is a new guest, which registers by phone.
        logOut();
        // Logging out gives the device a new guest user id.
        assertNotEquals(guest, userId());
        RegisterActivity reg2 = (RegisterActivity) open(RegisterActivity.class);
        click(reg2, R.id.id_ll_select_login_phone);
        // The screen opens the prefix list with startActivityIfNeeded, which the host does not record.
        PhonePrefixActivity prefixes = (PhonePrefixActivity) open(PhonePrefixActivity.class);
        RecyclerView list = prefixes.findViewById(R.id.id_prefix_list_view);
        AppHost.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 5000);
        assertEquals(11, list.getAdapter().getItemCount()); // six countries, five of them also on top
        // Measure and layout give the list its child views; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_nation_prefix_layout).performClick();
        // Choosing the first row sets the result extra "nation_prefix" to "86".
        assertEquals("86", shadowOf(prefixes).getResultIntent().getStringExtra("nation_prefix"));
        // The prefix list was opened on its own, so its result never reaches reg2, and the prefix
        // is typed in instead.
        type(reg2, R.id.id_phone_prefix, "+86");
        type(reg2, R.id.id_et_register_phone, "13700000000");
        // An already registered number is refused when the code is requested, before any code is
        // sent.
        assertEquals("this phone number is already registered", toastAfter(() -> click(reg2, R.id.id_get_verify_button)));
        type(reg2, R.id.id_et_register_phone, "13911112222");
        click(reg2, R.id.id_protocol_check);
        click(reg2, R.id.id_get_verify_button);
        AppHost.settle(() -> log.toString().contains("verify code for 86-13911112222"), 5000);
        TextView verify = reg2.findViewById(R.id.id_get_verify_button);
        // While the request cooldown runs, the button text turns into a number of seconds.
        assertTrue(verify.getText().toString(), AppHost.settle(() -> verify.getText().toString().matches("\\d+"), 3000)); // counts down
        // Enters a code that differs from the real one: "1111" if the server sent "0000", and
        // "0000" otherwise, so the submit is sure to fail.
        type(reg2, R.id.id_et_register_verify_code, "0000".equals(code("86-13911112222")) ? "1111" : "0000");
        type(reg2, R.id.id_et_register_phone_pwd, "phone123");
        assertEquals("verify code incorrect", toastAfter(() -> click(reg2, R.id.id_btn_register_submit)));
        click(reg2, R.id.id_get_verify_button);
        // The second request prints a new code; waiting 1.5 s lets it reach the log before code
        // picks the last one.
        AppHost.settle(() -> false, 1500);
        type(reg2, R.id.id_et_register_verify_code, code("86-13911112222"));
        click(reg2, R.id.id_btn_register_submit);
        AppHost.settle(() -> st.findAccount("86-13911112222") != null && "phone123".equals(st.findAccount("86-13911112222").password), 5000);
        assertEquals("phone123", st.findAccount("86-13911112222").password);
        // The session ends up holding the phone account in the "prefix-number" form the server
        // uses.
        AppHost.settle(() -> "86-13911112222".equals(UserSession.getInstance().getPhoneAccount(AppHost.app())), 3000);
        AppHost.print(reg2);
    }

    @Test
    public void logInAndOut() throws Exception {
        account("alice@example.com", "alice123");
        StartTest.agreeAndLogIn();
        LoginActivityNew login = logIn("alice@example.com", "wrong99");
        // logIn does not wait for a result, so the first toast is waited for here.
        AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        assertEquals("password incorrect", ShadowToast.getTextOfLatestToast());
        type(login, R.id.id_et_login_email, "nobody@example.com");
        assertEquals("account not registered", toastAfter(() -> click(login, R.id.id_btn_login_submit)));
        type(login, R.id.id_et_login_email, "alice@example.com");
        type(login, R.id.id_et_login_pwd, "");
        // An empty password is caught on the device with the login note and never reaches the
        // server.
        assertEquals(login.getString(R.string.login_input_pwd_note), toastAfter(() -> click(login, R.id.id_btn_login_submit)));
        type(login, R.id.id_et_login_pwd, "alice123");
        click(login, R.id.id_btn_login_submit);
        ServerState.User alice = AppHost.server().state().findAccount("alice@example.com");
        AppHost.settle(() -> userId() == alice.userId, 5000);
        assertEquals(alice.userId, userId());

        // The app started again: the Mine tab shows the account.
        AppHost.launch();
        // The fixed wait lets the start screens run; next then skips whatever they started on the
        // way to MainActivity.
        AppHost.settle(() -> false, 2000);
        MainActivity main = next(MainActivity.class);
        ((BottomNavigation2) main.findViewById(R.id.nav_menu)).setSelectedItemId(R.id.tab_mine);
        AppHost.settle(() -> StartTest.shownTab(main) instanceof TabMineFragment, 2000);
        assertTrue(AppHost.print(main).contains("alice@example.com"));

        // The token is saved before logout so the server can be asked about it afterwards.
        String token = UserSession.getInstance().getToken(AppHost.app());
        logOut();
        // After logout the server no longer knows the old token.
        assertNull(AppHost.server().state().userByToken(token));
        assertNotEquals(alice.userId, userId());
        // The new token belongs to a guest user on the server.
        assertTrue(AppHost.server().state().userByToken(UserSession.getInstance().getToken(AppHost.app())).guest);
    }

    @Test
    public void forgottenPassword() throws Exception {
        account("bob@example.com", "bobold1");
        StartTest.agreeAndLogIn();
        ForgetKfjsqPasswordActivity forget = (ForgetKfjsqPasswordActivity) open(ForgetKfjsqPasswordActivity.class);
        type(forget, R.id.forget_mail_edt, "nobody@example.com");
        // An unknown address is refused when the code is requested.
        assertEquals("account not registered", toastAfter(() -> click(forget, R.id.id_get_email_verify_button)));
        type(forget, R.id.forget_mail_edt, "bob@example.com");
        click(forget, R.id.id_get_email_verify_button);
        AppHost.settle(() -> log.toString().contains("verify code for bob@example.com"), 5000);
        type(forget, R.id.id_et_forget_verify_code_email, code("bob@example.com"));
        type(forget, R.id.id_et_password_email, "bobnew2");
        type(forget, R.id.id_et_password_email_2, "bobnew3");
        // Different new passwords are caught on the device before the reset is sent.
        assertEquals(forget.getString(R.string.user_set_new_pwd_not_consistent), toastAfter(() -> click(forget, R.id.id_btn_forget_pwd)));
        type(forget, R.id.id_et_password_email_2, "bobnew2");
        assertEquals(forget.getString(R.string.user_set_new_pwd_set_success), toastAfter(() -> click(forget, R.id.id_btn_forget_pwd)));
        // Checked against the server directly: a status of 1 comes back for the new password, and
        // the old one gets the server's wrong-password message.
        assertEquals(1, serverLogin("bob@example.com", "bobnew2").getStatus());
        assertEquals("password incorrect", serverLogin("bob@example.com", "bobold1").getMsg());
    }

    @Test
    public void accountScreensChangePasswordAndMail() throws Exception {
        ServerState.User carol = loggedIn("carol@example.com", "carol123");
        Activity account = open(AccountActivity.class);
        AppHost.settle(() -> AppHost.texts(account.getWindow().getDecorView()).contains("carol@example.com"), 3000);
        // The account screen shows the user id as well as the address.
        assertTrue(AppHost.print(account).contains(String.valueOf(carol.userId)));

        Activity pwd = open(ChangeKfjsqPasswordActivity.class);
        type(pwd, R.id.change_old_pass_edt, "notmine1");
        type(pwd, R.id.change_new_pass_edt, "carol456");
        type(pwd, R.id.change_new_pass2_edt, "carol456");
        // The server rejects a wrong old password with its own message.
        assertEquals("old password incorrect", toastAfter(() -> click(pwd, R.id.change_pass_btn)));
        type(pwd, R.id.change_old_pass_edt, "carol123");
        assertEquals(pwd.getString(R.string.user_set_new_pwd_set_success), toastAfter(() -> click(pwd, R.id.change_pass_btn)));
        // carol is the same object the server holds, so its password field shows the change
        // without another lookup.
        assertEquals("carol456", carol.password);

        Activity mail = open(ChangeKfjsqMailActivity.class);
        type(mail, R.id.change_mail_account1, "vip@example.com");
        type(mail, R.id.change_mail_account2, "vip@example.com");
        type(mail, R.id.change_mail_pass_et, "carol456");
        // The new address is one the server counts as taken, so the change is refused.
        assertEquals("this account is already registered", toastAfter(() -> click(mail, R.id.change_mail_ok_btn)));
        type(mail, R.id.change_mail_account1, "carol2@example.com");
        type(mail, R.id.change_mail_account2, "carol2@example.com");
        click(mail, R.id.change_mail_ok_btn);
        // The account field of the shared server object changes once the request is through.
        AppHost.settle(() -> "carol2@example.com".equals(carol.account), 5000);
        // The changed address works with the password set earlier in this test.
        assertEquals(1, serverLogin("carol2@example.com", "carol456").getStatus());
    }

    @Test
    public void anEmailAccountChangesItsBoundPhoneAndStillLogsInWithTheEmail() throws Exception {
        ServerState.User hana = loggedIn("hana@example.com", "hana1234");
        ServerApi api = new ServerApi();
        // Binds a first phone through the API directly: sendVerifyCode makes the server print a
        // code, which bindAccount sends back with the other arguments as they stand.
        api.sendVerifyCode(AppHost.app(), "86", "13600000001", "captcha-test-1", "PHONE_REGISTRY");
        assertEquals(1, api.bindAccount(AppHost.app(), "86-13600000001", 10, null, code("86-13600000001"), "86").getStatus());
        Activity change = open(ChangePhoneActivity.class);
        type(change, R.id.id_change_phone_prefix, "+86");
        type(change, R.id.id_change_et_phone, "13600000002");
        click(change, R.id.id_change_get_verify_button);
        AppHost.settle(() -> log.toString().contains("verify code for 86-13600000002"), 5000);
        type(change, R.id.id_change_et_verify_code, code("86-13600000002"));
        click(change, R.id.id_change_btn_binding);
        // The screen finishes once the new phone is bound; the wait ends then or after 5 s.
        AppHost.settle(change::isFinishing, 5000);
        // The session now holds the second number, not the first.
        assertEquals("86-13600000002", UserSession.getInstance().getPhoneAccount(AppHost.app()));
        logOut();
        logIn("hana@example.com", "hana1234");
        AppHost.settle(() -> userId() == hana.userId, 5000);
        // Changing the phone leaves the email login and the user id unchanged.
        assertEquals(hana.userId, userId());
    }

    @Test
    public void unregister() throws Exception {
        ServerState.User dave = loggedIn("dave@example.com", "dave1234");
        Activity first = open(AccountUnregisterActivity.class);
        click(first, R.id.id_unregister_check);
        // The agreement box must be ticked before the button moves on.
        click(first, R.id.id_unregister_button);
        // The screen opens the next one with startActivityIfNeeded, which the test host does not record.
        AccountUnregisterAgreeActivity agree = (AccountUnregisterAgreeActivity) open(AccountUnregisterAgreeActivity.class);
        click(agree, R.id.id_unregister_agree_check);
        click(agree, R.id.id_unregister_agree_button);
        // The account is gone and the device is a guest again; the success page (also opened with
        // startActivityIfNeeded) closes with RESULT_OK, which closes the pages before it.
        AppHost.settle(() -> userId() > 0 && userId() != dave.userId, 8000);
        assertNotEquals(dave.userId, userId());
        Activity done = open(AccountUnregisterSuccessActivity.class);
        click(done, R.id.id_unregister_success_button);
        // The success page ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        // The removed account is unknown to the server afterwards.
        assertEquals("account not registered", serverLogin("dave@example.com", "dave1234").getMsg());
    }

    @Test
    public void thirdPartyLoginFailsWithoutTheAppsAndWebLoginIsAuthorizedOnce() throws Exception {
        account("erin@example.com", "erin1234");
        StartTest.agreeAndLogIn();
        long guest = userId();
        LoginActivityNew login = (LoginActivityNew) open(LoginActivityNew.class);
        click(login, R.id.id_protocol_check);
        // Without the third-party app installed, the button only shows the error toast, and the
        // device stays the same guest.
        assertEquals(login.getString(R.string.user_auth_err_we_chat), toastAfter(() -> click(login, R.id.id_wechat_login)));
        assertEquals(guest, userId());

        logIn("erin@example.com", "erin1234");
        AppHost.settle(() -> userId() != guest, 5000);
        // Extras "tag" and "time" carry the web login to authorize, with their values passed as
        // they stand.
        Intent intent = new Intent(AppHost.app(), AuthorizedLoginActivity.class).putExtra("tag", "web-login-0001").putExtra("time", "0");
        Activity auth = AppHost.start(intent);
        int button = R.id.id_btn_login_authorized;
        String ok = toastAfter(() -> click(auth, button));
        assertEquals(auth.getString(R.string.authorized_success), ok);
        // The first authorization of a tag succeeds and the second of the same tag fails, so each
        // tag is authorized once.
        assertEquals(auth.getString(R.string.authorized_fail), toastAfter(() -> click(auth, button)));
    }

    @Test
    public void activityCodeGivesItsRewardOnce() throws Exception {
        ServerState.User frank = account("frank@example.com", "frank123");
        StartTest.agreeAndLogIn();
        // A guest is sent to the login screen instead of the code dialog.
        KfjsqTicketsActivity asGuest = (KfjsqTicketsActivity) open(KfjsqTicketsActivity.class);
        // As a guest, the button opens the login screen, which next finds among the started
        // intents.
        click(asGuest, R.id.action_bar_right);
        assertNotNull(next(LoginActivityNew.class));
        logIn("frank@example.com", "frank123");
        AppHost.settle(() -> userId() == frank.userId, 5000);
        KfjsqTicketsActivity tickets = (KfjsqTicketsActivity) open(KfjsqTicketsActivity.class);
        StringBuilder rewards = new StringBuilder();
        // Each round opens the code dialog, enters a code and records 'R' if a reward dialog is
        // shown 1.5 s later: the unknown code gives '-', the first WELCOME7 'R', the repeat '-',
        // so "-R-".
        for (String code : new String[] {"NOSUCHCODE", "WELCOME7", "WELCOME7"}) {
            click(tickets, R.id.action_bar_right);
            android.app.Dialog dlg = AppHost.dialog();
            assertTrue(dlg instanceof ActivityCodeDlg);
            ((TextView) dlg.findViewById(R.id.id_common_dlg_input)).setText(code);
            dlg.findViewById(R.id.id_common_dlg_confirm).performClick();
            AppHost.settle(() -> false, 1500);
            rewards.append(AppHost.dialog() instanceof KfjsqRewardDialog ? 'R' : '-');
        }
        assertEquals("-R-", rewards.toString());
        // Exactly one matching coupon is owned by this user, so the repeated code added none.
        long coupons = AppHost.server().state().coupons().stream()
                .filter(c -> c.get("owner").getAsLong() == frank.userId && c.get("title").getAsString().equals("7 days VIP")).count();
        assertEquals(1, coupons);
        // Called directly, the used code and the unknown code get different statuses from the
        // server.
        assertEquals(-1614, new ServerApi().convertActiveCode(AppHost.app(), "WELCOME7").getStatus());
        assertEquals(-1611, new ServerApi().convertActiveCode(AppHost.app(), "NOSUCHCODE").getStatus());
    }

    /** The check-in screen sends a guest to the other login screen, where a wrong password gets the server's message. */
    @Test
    public void checkInLoginScreenLogsIn() throws Exception {
        // As in a new process: no session kept in memory by an earlier test.
        java.lang.reflect.Field instance = UserSession.class.getDeclaredField("instance");
        // setAccessible lets the static field be cleared whatever its access; the next getInstance
        // then finds no instance.
        instance.setAccessible(true);
        instance.set(null, null);
        ServerState.User gina = account("gina@example.com", "gina123");
        StartTest.agreeAndLogIn();
        open(CheckInActivityKfjsq.class);
        // Opening check-in as a guest starts LoginKfjsqActivity, which next takes from the started
        // intents.
        LoginKfjsqActivity login = next(LoginKfjsqActivity.class);
        assertNotNull(login);
        type(login, R.id.id_et_login_email, "gina@example.com");
        type(login, R.id.id_et_login_pwd, "wrong99");
        // This screen shows the server's own message text for a wrong password.
        assertEquals("password incorrect", toastAfter(() -> click(login, R.id.id_btn_login_submit)));
        type(login, R.id.id_et_login_email, "nobody@example.com");
        assertEquals("account not registered", toastAfter(() -> click(login, R.id.id_btn_login_submit)));
        type(login, R.id.id_et_login_email, "gina@example.com");
        type(login, R.id.id_et_login_pwd, "gina123");
        click(login, R.id.id_btn_login_submit);
        // After a successful login the screen finishes; the wait ends then or after 5 s.
        AppHost.settle(login::isFinishing, 5000);
        assertEquals(gina.userId, userId());
        assertTrue(UserSession.getInstance().isLoggedIn(AppHost.app()));
        assertTrue(login.isFinishing());
    }
}
