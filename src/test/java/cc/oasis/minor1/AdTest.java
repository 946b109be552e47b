/*
 * Runs the app's ad module under Robolectric against the server replacement and checks what each
 * ad unit does: fetched entries cached in the ad database, banner and carousel display, the web
 * page a banner click opens, failure for a unit without entries or with a failing request, the
 * interstitial's full-screen activity, and a connect that goes on when the SDK interstitial has no
 * fill. Each test logs in first through StartTest.agreeAndLogIn. Loads run in the background, so
 * each test then waits on the main looper with AppHost.settle. The codes helper reads back what
 * was stored for a unit.
 */
package cc.oasis.minor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cc.oasis.minor1.KfjsqEntity.Bound;
import cc.oasis.minor1.KfjsqUI.KfjsqWebViewActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.commonKfjsq.util.UserSession;

import com.anythink.interstitial.api.ATInterstitial;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.AdsCache;
import com.evtatix.ad.banner.BannerAdInListener;
import com.evtatix.ad.banner.BannerInAdView;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.interstitial.InterstitialInActivity;
import com.evtatix.ad.interstitial.InterstitialInAd;
import com.evtatix.ad.nativead.NativeInAd;
import com.evtatix.ad.nativead.NativeInAdListener;
import com.evtatix.inesdk.service.V2RayServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** The app's own ad module against the server's ads.json (2600, 1500, 2100 with entries; 1000 without) and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Reads the stored entries of one unit from the ad database at AdInConst.DB_AD_PATH and
     * flattens each entry's content info into its codes, keeping stored order; a unit with nothing
     * stored gives an empty list, as unit 1000 does.
     */
    private static List<String> codes(int unit) {
        List<String> out = new ArrayList<>();
        new AdsDbUtils(AppHost.app(), AdInConst.DB_AD_PATH).getInAds(unit)
                .forEach(e -> e.getAdsContent().getInfo().forEach(c -> out.add(c.getCode())));
        return out;
    }

    @Test
    public void startFetchesAndCachesTheUnitsOfTheHomeTab() throws Exception {
        StartTest.agreeAndLogIn();
        // Both home tab units must be marked updated before the database is read, since the fetch
        // runs off the main thread and can take up to the 8 s allowed.
        assertTrue(AppHost.settle(() -> AdsCache.getInstance().isUpdateAd(2600) && AdsCache.getInstance().isUpdateAd(1500), 8000));
        assertEquals(Arrays.asList("b2600-1"), codes(2600));
        assertEquals(Arrays.asList("c1500-1", "c1500-2"), codes(1500));
        // Unit 1000 has no entries on the server, so nothing is stored for it and it is never
        // marked updated.
        assertTrue(codes(1000).isEmpty());
        assertFalse(AdsCache.getInstance().isUpdateAd(1000));
    }

    @Test
    public void bannerAndCarouselShowTheirEntriesAndABannerClickOpensItsLink() throws Exception {
        MainActivity main = StartTest.agreeAndLogIn();
        BannerInAdView banner = main.findViewById(R.id.id_ad_space_2600_banner);
        assertTrue(AppHost.settle(banner::isAdLoaded, 8000));
        // An always-false condition makes settle run the looper for the whole 500 ms, so the
        // banner's posted visibility and name updates land before they are checked.
        AppHost.settle(() -> false, 500);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Home banner", banner.getName());
        // The pager sits somewhere inside home_carousel_ad, so findPager searches for it; its
        // adapter fills only after the carousel's own load, hence the wait.
        ViewPager pages = findPager(main.findViewById(R.id.home_carousel_ad));
        assertTrue(AppHost.settle(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0, 4000));

        // Earlier starts are cleared so that the next started activity read after the click is the
        // one the click launched.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        banner.findViewById(com.evtatix.ad.R.id.iv_banner_ads).performClick();
        Intent web = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(KfjsqWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The landing URL is the server's base URL, then ad/land/, then the entry's code b2600-1.
        assertEquals(AppHost.server().baseUrl() + "ad/land/b2600-1", web.getStringExtra("web_url"));
    }

    /**
     * Depth-first search that returns the first ViewPager in child order, the view itself
     * included, or null when none is found.
     */
    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewPager p = findPager(g.getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    public void aUnitWithoutEntriesShowsNothingAndFails() throws Exception {
        MainActivity main = StartTest.agreeAndLogIn();
        // Collects callbacks from both halves of the test: the native ad's result lands at index 0
        // and the banner's at index 1.
        final List<Object> outcome = new ArrayList<>();
        NativeInAd ad = new NativeInAd(main, new ArrayList<>(Arrays.asList(1000)));
        ad.setAdListener(new NativeInAdListener() {
            public void onNativeStartLoad(String adId, String adType) { }
            public void onNativeOneErr(NativeInAd n, int errorCode) { }
            public void onNativeLoaded(List<AdsIn> ads) { outcome.add(ads); }
            public void onNativeFailed(NativeInAd n, AdInError error) { outcome.add(error); }
            public void onNativeClicked(NativeInAd n) { }
            public void onNativeDismissed(NativeInAd n) { }
            public void onNativeShown(NativeInAd n) { }
        });
        ad.loadAd();
        assertTrue(AppHost.settle(() -> !outcome.isEmpty(), 6000));
        assertTrue(outcome.get(0) instanceof AdInError);
        assertFalse(ad.isAdLoaded());

        // A banner of that unit whose request fails, with nothing cached, fails too.
        ApiServer server = AppHost.server();
        // The current handler is saved so the finally block can put it back, keeping the failing
        // route away from later tests that share the server.
        ApiServer.Handler served = server.handler("v4/ad/adDetail.do");
        // With this route throwing, the banner's detail request fails, and with nothing cached for
        // unit 1000 the test expects NETWORK_ERROR.
        server.route("v4/ad/adDetail.do", r -> {
            throw new IllegalStateException("down");
        });
        try {
            BannerInAdView banner = new BannerInAdView(main);
            banner.setAdUnitId(1000);
            banner.setBannerAdInListener(new BannerAdInListener() {
                public void onError(BannerInAdView view, AdInError error) { outcome.add(error); }
                public void onAdLoaded(BannerInAdView view) { outcome.add(view); }
                public void onAdClicked(BannerInAdView view, String urlString) { }
                public void onBannerDismissed(BannerInAdView view) { }
                public void onLoggingImpression(BannerInAdView view) { }
                public void onShowBanner(BannerInAdView view) { }
            });
            banner.loadAd();
            // A size above 1 means the banner has reported after the native ad's earlier error.
            assertTrue(AppHost.settle(() -> outcome.size() > 1, 6000));
            assertEquals(AdInError.NETWORK_ERROR, outcome.get(1));
        } finally {
            server.route("v4/ad/adDetail.do", served);
        }
    }

    @Test
    public void interstitialShowsFullScreenAndCloses() throws Exception {
        MainActivity main = StartTest.agreeAndLogIn();
        final List<String> events = new ArrayList<>();
        // Unit 2100 has one entry on the server, so this load can succeed.
        InterstitialInAd ad = new InterstitialInAd(main, 2100);
        ad.setAdListener(new InterstitialInAd.InterstitialInAdListener() {
            public void onInterstitialClicked(InterstitialInAd a, AdsSdkContent content) { events.add("clicked"); }
            public void onInterstitialDismissed() { events.add("dismissed"); }
            public void onInterstitialLoaded() { events.add("loaded"); }
            public void onInterstitialFailed(InterstitialInAd a, AdInError error) { events.add("failed " + error.getErrorCode()); }
            public void onInterstitialOneErr(InterstitialInAd a, int error) { }
            public void onInterstitialShown(InterstitialInAd a) { events.add("shown"); }
            public void onInterstitialStartLoad(String unitId, String type) { }
        });
        ad.loadAd();
        assertTrue(AppHost.settle(ad::isAdLoaded, 8000));
        shadowOf(AppHost.app()).clearNextStartedActivities();
        // show starts the full-screen activity through the application; AppHost.next builds that
        // started intent so its close button can be pressed.
        ad.show(main);
        Activity full = AppHost.next();
        assertTrue(full instanceof InterstitialInActivity);
        full.findViewById(com.evtatix.ad.R.id.id_iv_close).performClick();
        assertTrue(full.isFinishing());
        // The event list is the failure message, so a missing callback shows which events did
        // arrive.
        assertTrue(events.toString(), events.contains("loaded") && events.contains("dismissed"));
        // After the load, the unit's single entry is in the database.
        assertEquals(Arrays.asList("i2100-1"), codes(2100));
    }

    @Test
    public void sdkAdsGoOnWithNoFill() throws Exception {
        StartTest.agreeAndLogIn();
        // The ad process activity must finish on its own within 8 s; this first start is what lets
        // the later start count as the second.
        Activity process = AppHost.start(new Intent(AppHost.app(), AdProcessActivity.class));
        assertTrue(AppHost.settle(process::isFinishing, 8000));

        // A later start: Home loads its SDK interstitial (from the second start on, for non-VIP users);
        // with no fill none is ready, so a connect goes straight on, with no ad and no video before it.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.launch();
        // Waits until the relaunch has started an activity; the result is not checked because
        // AppHost.next follows whatever was started.
        AppHost.settle(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 8000);
        MainActivity main = (MainActivity) AppHost.next();
        // The shown tab's SDK interstitial is read by reflection; it exists but is not ready,
        // which is the no-fill case.
        ATInterstitial interstitial = ReflectionHelpers.getField(StartTest.shownTab(main), "interstitialAd");
        assertNotNull(interstitial);
        assertFalse(interstitial.isAdReady());
        Bound phone = new Bound();
        phone.setAccount("13900000001");
        phone.setAccountType(3);
        // The session gets one bound account before the connect is made.
        UserSession.getInstance().setAccountList(AppHost.app(), Collections.singletonList(phone));
        VpnTest.bindableVpnService();
        View vpnButton = main.findViewById(R.id.id_vpn_anim_2);
        VpnTest.connect(vpnButton);
        // The connect counts as done once the V2Ray point runs, and it may take up to 15 s.
        assertTrue(AppHost.settle(() -> V2RayServiceManager.v2rayPoint.isRunning(), 15000));
        // A second click on the same button disconnects, and the wait lets the point stop before
        // the next test.
        vpnButton.performClick();
        AppHost.settle(() -> !V2RayServiceManager.v2rayPoint.isRunning(), 5000);
    }
}
