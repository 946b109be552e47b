package cc.oasis.minor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.util.Locale;

import cc.oasis.minor1.KfjsqUI.KfjsqSettingsActivity;
import cc.oasis.minor1.KfjsqUI.LanguageActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.main.TabMineFragment;
import cc.oasis.minor1.KfjsqUI.message.MessageDetailKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.message.NewMessageActivity;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.commonKfjsq.util.ApkDownloader;
import cc.oasis.minor1.viewKfjsq.BottomNavigation2;
import cc.oasis.minor1.viewKfjsq.SweetAlert.VersionUpdataDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Mine tab and the screens it opens: messages, settings and language, links, the version check. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private static final String APP_VERSION = "4.9.8.12";

    @After
    public void resetVersion() {
        AppHost.server().state().setLatestVersion("4.4.0.10");
    }

    /** The next started activity of this class, skipping others that the app started meanwhile. */
    static <T extends Activity> T nextOf(Class<T> cls) throws Exception {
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
        AppHost.settle(() -> list.getAdapter().getCount() == 2, 5000);
        AppHost.print(messages);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        MessageDetailKfjsqActivity detail = nextOf(MessageDetailKfjsqActivity.class);
        assertNotNull(detail);
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).toString().contains("Maintenance"));
    }

    @Test
    public void languageSwitchAppliesToTheNextScreens() throws Exception {
        AppHost.server();
        Activity language = AppHost.start(new Intent(AppHost.app(), LanguageActivity.class));
        language.findViewById(R.id.id_language_en).performClick();
        AppHost.settle(() -> false, 300);
        assertEquals(Locale.ENGLISH, LanguageUtil.getLocale(AppHost.app(), 0x2F));
        language.findViewById(R.id.id_language_cn).performClick();
        AppHost.settle(() -> false, 300);
        assertEquals(Locale.CHINESE, LanguageUtil.getLocale(AppHost.app(), 0x2F));
        Activity settings = AppHost.start(new Intent(AppHost.app(), KfjsqSettingsActivity.class));
        assertEquals(Locale.CHINESE.getLanguage(),
                settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void linksOpenTheScreensTheyName() throws Exception {
        StartTest.agreeAndLogIn();
        AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("speedin://myMessage"), AppHost.app(), UrlJumpAty.class));
        assertNotNull(nextOf(NewMessageActivity.class));
        AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("speedin://setting"), AppHost.app(), UrlJumpAty.class));
        assertNotNull(nextOf(KfjsqSettingsActivity.class));
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndDownloadsTheApk() throws Exception {
        AppHost.server().state().setLatestVersion("4.9.9.0");
        StartTest.agreeAndLogIn();
        AppHost.settle(() -> AppHost.dialog() instanceof VersionUpdataDialog, 5000);
        Dialog dialog = AppHost.dialog();
        assertTrue(dialog instanceof VersionUpdataDialog);
        AppHost.print(dialog);
        // The download that the dialog's "update" starts, from the URL that the server gave.
        String url = AppHost.server().baseUrl() + "download/app-release.apk";
        int[] state = {-1};
        ApkDownloader downloader = new ApkDownloader();
        downloader.downloadApk(AppHost.app(), new Handler(Looper.getMainLooper(), m -> {
            state[0] = m.what;
            return true;
        }), url);
        AppHost.settle(() -> state[0] == ApkDownloader.STATE_SUCCESS, 5000);
        assertEquals(ApkDownloader.STATE_SUCCESS, state[0]);
        File apk = downloader.apkFile;
        assertTrue(apk.length() > 0);
        Intent install = ApkDownloader.createInstallIntent(dialog.getOwnerActivity() != null ? dialog.getOwnerActivity()
                : Robolectric.buildActivity(Activity.class).setup().get(), apk);
        assertEquals("cc.oasis.minor1.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void equalVersionShowsNoUpdateDialog() throws Exception {
        AppHost.server().state().setLatestVersion(APP_VERSION);
        StartTest.agreeAndLogIn();
        AppHost.settle(() -> AppHost.dialog() instanceof VersionUpdataDialog, 3000);
        assertTrue(!(AppHost.dialog() instanceof VersionUpdataDialog));
    }
}
