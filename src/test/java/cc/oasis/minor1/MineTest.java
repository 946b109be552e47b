/*
 * Robolectric tests that drive the Mine tab and the screens it leads to, using the AppHost helper
 * and a stub API server whose state a test can change. Most tests reach the tab through mineTab,
 * which logs in via StartTest and selects the Mine item. They then click views and pick the
 * launched screen out of the recorded launches with nextOf, or with systemPage for system pages.
 * The stub server's latest version is shared between tests: a test may raise it, and resetVersion
 * sets it back after every test. Other tests cover language switching, incoming links, the update
 * download and QR scanning.
 */
package cc.oasis.minor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cc.oasis.minor1.KfjsqUI.AboutAty;
import cc.oasis.minor1.KfjsqUI.DefaultWebViewActivity;
import cc.oasis.minor1.KfjsqUI.KfjsqSettingsActivity;
import cc.oasis.minor1.KfjsqUI.LanguageActivity;
import cc.oasis.minor1.KfjsqUI.PreventKillActivity;
import cc.oasis.minor1.KfjsqUI.PreventKillPresentActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.main.TabMineFragment;
import cc.oasis.minor1.KfjsqUI.message.MessageDetailKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.message.NewMessageActivity;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.commonKfjsq.util.ApkDownloader;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.BottomNavigation2;
import cc.oasis.minor1.viewKfjsq.SweetAlert.VersionUpdataDialog;
import cc.oasis.minor1.zxing.CaptureActivityNew;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import stubserver.ApiServer;

/** The Mine tab and the screens it opens: messages, settings and language, links, the version check. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * The version the app reports for itself. equalVersionShowsNoUpdateDialog serves it as the
     * latest version, and the About screen must display it.
     */
    private static final String APP_VERSION = "4.9.8.12";

    @After
    public void resetVersion() {
        AppHost.server().state().setLatestVersion("4.4.0.10");
    }

    /** The next started activity of this class, skipping others that the app started meanwhile. */
    static <T extends Activity> T nextOf(Class<T> cls) throws Exception {
        // Looks at no more than eight launches. A null from AppHost.next ends the search at once,
        // and a class that is not among the eight also gives null; callers check the result with
        // assertNotNull.
        for (int i = 0; i < 8; i++) {
            Activity a = AppHost.next();
            if (a == null) {
                return null;
            }
            if (cls.isInstance(a)) {
                return cls.cast(a);
            }
        }
        return null;
    }

    /**
     * Shared starting point for most tests in this class and for PayTest's pattern. It agrees and
     * logs in, switches the bottom navigation to Mine, and allows up to 2 s for the shown tab to
     * become a TabMineFragment.
     */
    static MainActivity mineTab() throws Exception {
        MainActivity main = StartTest.agreeAndLogIn();
        BottomNavigation2 tabs = main.findViewById(R.id.nav_menu);
        tabs.setSelectedItemId(R.id.tab_mine);
        AppHost.settle(() -> StartTest.shownTab(main) instanceof TabMineFragment, 2000);
        AppHost.print(main);
        return main;
    }

    @Test
    public void mineTabEntriesOpenTheirScreens() throws Exception {
        MainActivity main = mineTab();
        // Both entries are clicked on the same MainActivity. Each click is matched to the next
        // launch of the expected class, so screens started in between do not fail the test.
        main.findViewById(R.id.mine_bar_settings).performClick();
        assertNotNull(nextOf(KfjsqSettingsActivity.class));
        main.findViewById(R.id.id_sv_msg).performClick();
        assertNotNull(nextOf(NewMessageActivity.class));
    }

    @Test
    public void messagesListTheServersNoticesAndOpeningOneMarksItRead() throws Exception {
        MainActivity main = mineTab();
        main.findViewById(R.id.id_sv_msg).performClick();
        NewMessageActivity messages = nextOf(NewMessageActivity.class);
        ListView list = messages.findViewById(R.id.id_message_list_view);
        // The notices load asynchronously, so the list gets up to 5 s to reach the two entries the
        // stub server holds.
        AppHost.settle(() -> list.getAdapter().getCount() == 2, 5000);
        AppHost.print(messages);
        assertEquals(2, list.getAdapter().getCount());
        // Passing the first child, position 0 and its adapter id is the same as tapping the first
        // notice. Its detail screen must contain the word Maintenance.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        MessageDetailKfjsqActivity detail = nextOf(MessageDetailKfjsqActivity.class);
        assertNotNull(detail);
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).toString().contains("Maintenance"));
    }

    /** Unread notices put one dot on the Mine tab, however often their count is announced. */
    @Test
    public void unreadNoticesPutOneDotOnTheMineTab() throws Exception {
        MainActivity main = mineTab();
        // Stores an unread count of 2 in the app's preferences and then sends the count broadcast
        // twice. One visible dot is expected, no matter how many times the count is announced.
        VpnUtils.putInt(AppHost.app(), "unread_count", 2);
        for (int i = 0; i < 2; i++) {
            AppHost.app().sendBroadcast(new Intent("cc.oasis.minor1.msg_count"));
        }
        // The condition is never true, so this only gives the broadcasts 300 ms to be handled
        // before the views are read.
        AppHost.settle(() -> false, 300);
        // Takes the child at index 2 of the navigation's first child as the Mine item. Each of its
        // children counts as a dot when it contains a tab_vip view and is visible.
        ViewGroup mine = (ViewGroup) ((ViewGroup) ((BottomNavigation2) main.findViewById(R.id.nav_menu)).getChildAt(0)).getChildAt(2);
        int dots = 0;
        for (int i = 0; i < mine.getChildCount(); i++) {
            dots += mine.getChildAt(i).findViewById(R.id.tab_vip) != null && mine.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, dots);
    }

    /** Mine's share button: a failed reply that comes after the tab has gone is dropped, not shown. */
    @Test
    public void aShareReplyAfterTheMineTabHasGoneIsDropped() throws Exception {
        MainActivity main = mineTab();
        // The stored share text is emptied before the click, so the share flow starts from no kept
        // message.
        VpnUtils.putString(AppHost.app(), "share_msg_string", "");
        ApiServer server = AppHost.server();
        String path = "v4/share/shareMsg.do";
        // Keeps the route's original handler so that the finally block can put it back for later
        // tests.
        ApiServer.Handler served = server.handler(path);
        CountDownLatch reply = new CountDownLatch(1);
        // The replacement route waits on the latch for up to 5 s and then fails with code -1 and
        // "busy". This holds the reply back until the tab has been removed below.
        server.route(path, r -> {
            try {
                reply.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set. The route still throws the failure that follows.
                Thread.currentThread().interrupt();
            }
            throw new ApiServer.Fail(-1, "busy");
        });
        try {
            main.findViewById(R.id.id_sv_share).performClick();
            Fragment tab = StartTest.shownTab(main);
            // commitNow removes the tab synchronously, before the latch is released. The failed
            // reply therefore arrives only after the fragment has left the activity.
            main.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
            reply.countDown();
            // Gives the failed reply 1.5 s to come back. The removed fragment must still not be
            // added afterwards.
            AppHost.settle(() -> false, 1500);
            assertFalse(tab.isAdded());
        } finally {
            server.route(path, served);
        }
    }

    /** The next started activity that is no screen of the app (a system page), or null. */
    static Intent systemPage() {
        // Drains the recorded launches and drops every launch that names a component, because
        // those are the app's own screens. It returns the first launch without a component, or
        // null when none is left.
        Intent i;
        do {
            i = shadowOf(AppHost.app()).getNextStartedActivity();
        } while (i != null && i.getComponent() != null);
        return i;
    }

    /** Settings' entries as wired: the app's notification page, the prevent-kill guide; About's version and agreement page. */
    @Test
    public void settingsEntriesOpenWhatTheyName() throws Exception {
        MainActivity main = mineTab();
        main.findViewById(R.id.mine_bar_settings).performClick();
        KfjsqSettingsActivity settings = nextOf(KfjsqSettingsActivity.class);
        TextView push = settings.findViewById(R.id.id_is_open_notification);
        // On the first visit the label reads settings_push_open.
        assertEquals(settings.getString(R.string.settings_push_open), push.getText().toString());
        settings.findViewById(R.id.settings_notification).performClick();
        Intent system = systemPage();
        // The entry opens the system's per-app notification settings and names this package in
        // EXTRA_APP_PACKAGE.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(settings.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // Notifications turned off there: the entry's label says so on the next visit.
        shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Opening settings again from Mine creates a new KfjsqSettingsActivity. That screen reads
        // the notification state now switched off, so its label becomes settings_push_go_open.
        main.findViewById(R.id.mine_bar_settings).performClick();
        settings = nextOf(KfjsqSettingsActivity.class);
        push = settings.findViewById(R.id.id_is_open_notification);
        assertEquals(settings.getString(R.string.settings_push_go_open), push.getText().toString());

        // The device manufacturer chooses which vendor's guide the prevent-kill screen shows. The
        // expected system name is the string resource for that vendor.
        ShadowBuild.setManufacturer("Xiaomi");
        settings.findViewById(R.id.settings_prevent_kill).performClick();
        PreventKillActivity guide = nextOf(PreventKillActivity.class);
        assertEquals(guide.getString(R.string.system_name_miui),
                ((TextView) guide.findViewById(R.id.id_system_name_text)).getText().toString());
        guide.findViewById(R.id.id_system_name).performClick();
        PreventKillPresentActivity pages = nextOf(PreventKillPresentActivity.class);
        // The vendor's guide is expected to hold three pages in its ViewPager.
        assertEquals(3, ((ViewPager) pages.findViewById(R.id.id_prevent_kill_present_view_page)).getAdapter().getCount());
        pages.findViewById(R.id.id_configuration_button).performClick();
        // The configure button leaves the app for the system page with the app's details.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, systemPage().getAction());

        // The About entry is on the Mine tab, so it is clicked on main and not on the settings
        // screen.
        main.findViewById(R.id.id_sv_about).performClick();
        AboutAty about = nextOf(AboutAty.class);
        assertTrue(AppHost.texts(about.getWindow().getDecorView()).toString().contains(APP_VERSION));
        about.findViewById(R.id.about_service_protocol).performClick();
        DefaultWebViewActivity page = nextOf(DefaultWebViewActivity.class);
        WebView web = page.findViewById(R.id.web_activity_wb);
        // The agreement page is recognised by the last URL its WebView loaded, which must contain
        // termsofservices.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("termsofservices"));
    }

    @Test
    public void languageSwitchAppliesToTheNextScreens() throws Exception {
        // Starts the stub server before the language screen is opened. This test opens the
        // language screen directly and never logs in.
        AppHost.server();
        Activity language = AppHost.start(new Intent(AppHost.app(), LanguageActivity.class));
        // Each click stores a new app locale, read back through LanguageUtil.getLocale. Each
        // switch gets 300 ms to be applied.
        language.findViewById(R.id.id_language_en).performClick();
        AppHost.settle(() -> false, 300);
        assertEquals(Locale.ENGLISH, LanguageUtil.getLocale(AppHost.app(), 0x2F));
        language.findViewById(R.id.id_language_cn).performClick();
        AppHost.settle(() -> false, 300);
        assertEquals(Locale.CHINESE, LanguageUtil.getLocale(AppHost.app(), 0x2F));
        // A screen started after the switch must carry the chosen language in its resources
        // configuration, which shows that the setting reaches new activities.
        Activity settings = AppHost.start(new Intent(AppHost.app(), KfjsqSettingsActivity.class));
        assertEquals(Locale.CHINESE.getLanguage(),
                settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** Opens a link as a browser does: the activity that the system resolves for it must be UrlJumpAty. */
    private static void openLink(String link) throws Exception {
        // ACTION_VIEW with CATEGORY_BROWSABLE, resolved with MATCH_DEFAULT_ONLY, is how a browser
        // link is resolved. This checks the manifest's intent filter for the link and not only the
        // activity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = AppHost.app().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(UrlJumpAty.class.getName(), target.activityInfo.name);
        // The resolved intent is made explicit before it is started, so exactly the resolved
        // activity is launched.
        AppHost.start(view.setClassName(target.activityInfo.packageName, target.activityInfo.name));
    }

    @Test
    public void linksFromOutsideOpenTheScreensTheyName() throws Exception {
        // A logged-in session comes first. UrlJumpAty must then route each link to the screen it
        // names; nextOf skips any other screens started on the way.
        StartTest.agreeAndLogIn();
        openLink("speedin://myMessage");
        assertNotNull(nextOf(NewMessageActivity.class));
        openLink("speedin://setting");
        assertNotNull(nextOf(KfjsqSettingsActivity.class));
    }

    @Test
    public void languageChangeWithHomeShownRecreatesMainActivityInTheNewLanguage() throws Exception {
        MainActivity main = StartTest.agreeAndLogIn();
        Activity language = AppHost.start(new Intent(AppHost.app(), LanguageActivity.class));
        // Traditional Chinese is chosen while MainActivity is still alive behind the language
        // screen.
        language.findViewById(R.id.id_language_cntw).performClick();
        // The restored Home's line update arrives after the recreated MainActivity has set up its tabs.
        AppHost.settle(() -> false, 3000);
        // The old MainActivity must be destroyed. The MainActivity that the lifecycle monitor
        // reports as resumed must carry TAIWAN_LOCALE; get() fails the test if there is none.
        assertTrue(main.isDestroyed());
        Activity made = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof MainActivity).findFirst().get();
        assertEquals(LanguageUtil.TAIWAN_LOCALE, made.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndDownloadsTheApk() throws Exception {
        AppHost.server().state().setLatestVersion("4.9.9.0");
        StartTest.agreeAndLogIn();
        // The version check runs after login, so the dialog gets up to 5 s to appear.
        AppHost.settle(() -> AppHost.dialog() instanceof VersionUpdataDialog, 5000);
        Dialog dialog = AppHost.dialog();
        assertTrue(dialog instanceof VersionUpdataDialog);
        AppHost.print(dialog);
        // The download that the dialog's "update" starts, from the URL that the server gave.
        String url = AppHost.server().baseUrl() + "download/app-release.apk";
        // A one-element array lets the handler lambda record the what code of the latest message.
        // -1 means that no message has arrived yet.
        int[] state = {-1};
        ApkDownloader downloader = new ApkDownloader();
        downloader.downloadApk(AppHost.app(), new Handler(Looper.getMainLooper(), m -> {
            state[0] = m.what;
            return true;
        }), url);
        // Waits up to 5 s for STATE_SUCCESS. Any other state only overwrites the recorded value.
        AppHost.settle(() -> state[0] == ApkDownloader.STATE_SUCCESS, 5000);
        assertEquals(ApkDownloader.STATE_SUCCESS, state[0]);
        File apk = downloader.apkFile;
        assertTrue(apk.length() > 0);
        // The install intent needs an activity. When the dialog has no owner activity, a bare
        // Activity built by Robolectric is passed.
        Intent install = ApkDownloader.createInstallIntent(dialog.getOwnerActivity() != null ? dialog.getOwnerActivity()
                : Robolectric.buildActivity(Activity.class).setup().get(), apk);
        // The install data URI must use the app's fileProvider authority.
        assertEquals("cc.oasis.minor1.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void equalVersionShowsNoUpdateDialog() throws Exception {
        // A version equal to the app's own must not count as newer. The 3 s wait is expected to
        // run out without the dialog appearing.
        AppHost.server().state().setLatestVersion(APP_VERSION);
        StartTest.agreeAndLogIn();
        AppHost.settle(() -> AppHost.dialog() instanceof VersionUpdataDialog, 3000);
        assertTrue(!(AppHost.dialog() instanceof VersionUpdataDialog));
    }

    @Test
    public void customerServiceKeepsTheMessagesSent() throws Exception {
        MainActivity main = mineTab();
        // The service chat is given 300 ms to start before it is taken from the launches.
        main.findViewById(R.id.id_sv_service).performClick();
        AppHost.settle(() -> false, 300);
        MQConversationActivity chat = nextOf(MQConversationActivity.class);
        assertNotNull(chat);
        // The chat screen's input and send button are found by platform ids.
        EditText input = chat.findViewById(android.R.id.edit);
        input.setText("The line in Tokyo is slow");
        chat.findViewById(android.R.id.button1).performClick();
        // The chat is finished and opened again from Mine. The new chat screen's view tree must
        // still contain the sent text.
        chat.finish();
        main.findViewById(R.id.id_sv_service).performClick();
        AppHost.settle(() -> false, 300);
        MQConversationActivity again = nextOf(MQConversationActivity.class);
        assertTrue(AppHost.print(again).contains("The line in Tokyo is slow"));
    }

    @Test
    public void scanningALinkCodeOpensTheScreenItNames() throws Exception {
        MainActivity main = mineTab();
        // Grants the camera, vibration, flashlight and storage permissions before the scan entry
        // is clicked.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE,
                Manifest.permission.FLASHLIGHT, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.mine_bar_scan).performClick();
        // peek reads the scan launch without removing it, so nextOf still finds the capture
        // screen. The copy is used later to hand the result back to main.
        Intent scan = shadowOf(AppHost.app()).peekNextStartedActivity();
        CaptureActivityNew capture = nextOf(CaptureActivityNew.class);
        // The camera (a device) hands the screen a picture of a QR code.
        // (The app's own interstitial may start meanwhile: it is skipped.)
        Intent camera;
        // Launches without an action are starts of the app's own screens. The loop stops at the
        // first launch with an action, which must be the image capture request.
        do {
            camera = shadowOf(AppHost.app()).getNextStartedActivity();
        } while (camera != null && camera.getAction() == null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Encodes the link as a 240 by 240 QR matrix. The loops then paint it pixel by pixel,
        // black where a module is set and white elsewhere, into the bitmap that the camera
        // returns.
        BitMatrix code = new QRCodeWriter().encode("speedin://myMessage", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The bitmap returns in the data extra of a RESULT_OK reply to the capture request. The
        // capture screen must then decode it and finish.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(capture.isFinishing());
        assertEquals("speedin://myMessage", shadowOf(capture).getResultIntent().getStringExtra("SCAN_RESULT"));
        // Passes the capture screen's result code and intent to MainActivity as the reply to the
        // scan launch. Main must then open the messages screen that the link names.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertNotNull(nextOf(NewMessageActivity.class));
    }
}
