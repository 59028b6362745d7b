/*
 * Runs the library end to end inside a real host activity under Robolectric. Each test resets the
 * library's static state, launches MainActivity and then runs the main looper until the wanted
 * host callbacks appear. It then calls CMSMain's static entry points for banners, interstitials,
 * rewarded videos and native ads. Callbacks are seen only as messages logged under the tag
 * CMSHost, so order checks compare positions in that log. Server-side effects are checked in the
 * event file named by the cms.stubEvents property. Tests that need ads must let the looper pass
 * the load delay after start.
 */
package com.elraTec;

import static com.elraTec.CMSTestSupport.await;
import static com.elraTec.CMSTestSupport.passLoadTime;
import static com.elraTec.CMSTestSupport.preferences;
import static com.elraTec.CMSTestSupport.stubEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.WaterfallsFramesForPhotos.MainActivity;
import com.elraTec.customComponents.CMSBanner;
import com.elraTec.helpers.CMSConstants;
import com.elraTec.models.ads.CMSAd;
import com.elraTec.models.ads.CMSAdWebAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The library as a host app starts it: the launcher activity (a CMSActivity) against the
 * stand-in server, the callbacks read from its log.
 */
@RunWith(RobolectricTestRunner.class)
public class CMSMainTest {
    /**
     * Set by start() and null until then; tests that create views on the host or read what it
     * started go through it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Static fields survive between Robolectric tests, so without this a test would inherit
        // the handlers, parser and flags the previous one left.
        CMSTestSupport.resetLibrary();
    }

    /**
     * Rebuilt from the log on every call, so it holds everything logged since the last
     * ShadowLog.clear(), in log order, which the indexOf comparisons rely on.
     */
    private static List<String> callbacks() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CMSHost")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * On timeout the failure is rethrown with the full callback list appended, so the message
     * shows what did arrive instead.
     */
    private static void awaitCallback(String callback) throws Exception {
        try {
            await(callback, () -> callbacks().contains(callback));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " among " + callbacks());
        }
    }

    private void start() throws Exception {
        // setup() takes the activity through create, start and resume, which is what makes the
        // host start the library.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitCallback("cmsStarted");
    }

    private void startAndLoadAll() throws Exception {
        start();
        // Advances the looper clock past the load-all delay so every action's delayed load has run
        // before the test asks for ads.
        passLoadTime();
    }

    /** Presses back on the full-screen ad the library started, if it started one. */
    private void closeStartedInterstitial() {
        // The library may start the ad activity from the application context or from the host, so
        // both are checked; getNextStartedActivity consumes the intent it returns.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(controller.get()).getNextStartedActivity();
        }
        if (intent != null) {
            // Any other started activity means something other than the interstitial opened, and
            // the test fails here.
            assertEquals(CMSInterstitialActivity.class.getName(), intent.getComponent().getClassName());
            // Building the activity from the captured intent gives it the extras the library set;
            // pressing back is the user's dismissal and should produce the hidden callback.
            Robolectric.buildActivity(CMSInterstitialActivity.class, intent).setup().get().onBackPressed();
        }
    }

    @Test
    public void startDeliversOptionsReadyThenCmsStartedFromTheServer() throws Exception {
        start();
        // optionsReady must be the very first callback, and cmsStarted must come after
        // onNeedConsent.
        assertEquals("optionsReady", callbacks().get(0));
        assertTrue(callbacks().indexOf("cmsStarted") > callbacks().indexOf("onNeedConsent"));
        // A non-null list for action 4 shows the options were parsed from the server, since the
        // assets-file test expects null for the same ID.
        assertNotNull("options of the server hold action 3", CMSMain.nativeAdsForActionID("4"));
    }

    /**
     * Minimal hosts on the other activity base classes; cmsStarted only flips a flag that the test
     * polls.
     */
    public static class AppCompatHost extends CMSAppCompatActivity {
        boolean started;

        @Override
        public void cmsStarted() {
            started = true;
        }
    }

    public static class FragmentHost extends CMSFragmentActivity {
        boolean started;

        @Override
        public void cmsStarted() {
            started = true;
        }
    }

    @Test
    public void appCompatAndFragmentActivitiesHostTheLibraryToo() throws Exception {
        AppCompatHost appCompat = Robolectric.buildActivity(AppCompatHost.class).setup().get();
        // A support action bar exists only if the activity runs under an AppCompat theme.
        assertNotNull("an AppCompat theme", appCompat.getSupportActionBar());
        await("AppCompat host started", () -> appCompat.started);

        // Reset between the two hosts so the second one starts the library from scratch instead of
        // finding it already running.
        CMSTestSupport.resetLibrary();
        FragmentHost fragment = Robolectric.buildActivity(FragmentHost.class).setup().get();
        await("FragmentActivity host started", () -> fragment.started);
    }

    @Test
    public void startWithoutTheServerTakesTheAssetsFile() throws Exception {
        // With fromServer false the options come from the bundled assets file, and the three
        // assertions below hold only for that file's content.
        CMSMain.fromServer = false;
        start();
        assertFalse("the assets file has consent 0", callbacks().contains("onNeedConsent"));
        assertNull("the assets file holds no action 4", CMSMain.nativeAdsForActionID("4"));
        assertEquals(0, CMSMain.nativeAdsForActionID("1").size());
    }

    @Test
    public void aNewHostAfterTheFirstOneFinishedRestartsTheLibrary() throws Exception {
        start();
        // Finishing the first host and then clearing the log leaves only the second start's
        // callbacks to check.
        controller.get().finish();
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        // cmsRestarted is already set when setup() returns, before any callback is awaited.
        assertTrue(CMSMain.cmsRestarted);
        awaitCallback("cmsStarted");
        assertTrue(callbacks().indexOf("optionsReady") < callbacks().indexOf("cmsStarted"));
    }

    @Test
    public void consentIsAskedOnlyWhenTheServedVersionIsAboveTheStoredOne() throws Exception {
        start();
        assertTrue(callbacks().contains("onNeedConsent"));
        // The first host is destroyed fully before the reset so it cannot deliver callbacks into
        // the second run.
        controller.pause().stop().destroy();

        CMSTestSupport.resetLibrary();
        ShadowLog.clear();
        // With 2 stored, the served consent version is not above the stored one, so onNeedConsent
        // must not fire, while the first run with nothing stored did ask.
        preferences().edit().putInt(CMSConstants.CONSENT, 2).commit();
        start();
        assertFalse(callbacks().contains("onNeedConsent"));
    }

    @Test
    public void bannerBecomesAvailableAndComesFromTheReadyProvider() throws Exception {
        startAndLoadAll();
        awaitCallback("bannerAvaiableForActionID 1");
        ViewGroup banner = CMSMain.addBannerForActionID("1");
        assertTrue(banner instanceof CMSBanner);
        assertEquals("1", ((CMSBanner) banner).getActionId());
        // The server records the show as an event line: the ad ID 201, then action 1, then 0, the
        // same layout the native test checks with 1 for a click.
        await("show event", () -> stubEvents().contains("event com.WaterfallsFramesForPhotos 201 1 0"));
        // An action ID the options do not define yields null, not an empty banner.
        assertNull(CMSMain.addBannerForActionID("99"));
    }

    @Test
    public void interstitialFollowsTheFireScheduleAndReportsShowAndClose() throws Exception {
        startAndLoadAll();
        // Idling first lets posted readiness messages arrive so action 2 has a ready provider.
        shadowOf(Looper.getMainLooper()).idle();
        // Action 2's schedule skips the first call and shows on the second, so these two calls
        // must stay in this order.
        assertFalse("fire 2: the first call shows nothing", CMSMain.showInterstitialForActionID("2"));
        assertTrue(CMSMain.showInterstitialForActionID("2"));
        awaitCallback("takeoverADdisplayedForActionID 2");
        closeStartedInterstitial();
        awaitCallback("takeoverADhiddenForActionID 2");
        // An unknown action returns false without starting anything.
        assertFalse(CMSMain.showInterstitialForActionID("99"));
    }

    @Test
    public void exitInterstitialCounterPersistsAcrossRestarts() throws Exception {
        // A stored count of 1 makes counting resume from there: the first call is the second of
        // fire 2 and shows, which stores 0; the next call then stores 1 without showing.
        preferences().edit().putInt(CMSConstants.APP_EXIT_COUNT, 1).commit();
        startAndLoadAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the stored count 1 makes this call the second of fire 2", CMSMain.showInterstitialForActionID("7"));
        awaitCallback("takeoverADdisplayedForActionID 7");
        assertEquals(0, preferences().getInt(CMSConstants.APP_EXIT_COUNT, -1));
        assertFalse(CMSMain.showInterstitialForActionID("7"));
        assertEquals(1, preferences().getInt(CMSConstants.APP_EXIT_COUNT, -1));
    }

    @Test
    public void startInterstitialShowsOnceWhenReadyAndItsCounterPersists() throws Exception {
        // A stored start count of 1 makes this launch the one that is due, so the start
        // interstitial shows as soon as it becomes available.
        preferences().edit().putInt(CMSConstants.APP_START_COUNT, 1).commit();
        start();
        awaitCallback("startInterstitialAvaiableForActionID 6");
        awaitCallback("takeoverADdisplayedForActionID 6");
        // The captured intent carries the action ID as a string extra and the action type 6 as an
        // int extra.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("6", intent.getStringExtra("cmsActionId"));
        assertEquals(6, intent.getIntExtra("cmsActionType", 0));
        // Showing resets the stored start count to 0.
        assertEquals(0, preferences().getInt(CMSConstants.APP_START_COUNT, -1));
        // Running the looper past the start-action load time checks that the timeout leaves
        // loadingHidden false once a start interstitial was shown, unlike the not-due case below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CMSConstants.CMS_START_ACTION_LOAD_TIME));
        assertFalse("a start interstitial was shown", CMSMain.loadingHidden);
    }

    @Test
    public void startInterstitialNotDueLeavesTheCounterAndHidesLoading() throws Exception {
        // With no stored count this launch only raises the count to 1 and is not due, so nothing
        // shows and the timeout hides the loading state.
        start();
        awaitCallback("startInterstitialAvaiableForActionID 6");
        assertFalse(callbacks().contains("takeoverADdisplayedForActionID 6"));
        assertEquals(1, preferences().getInt(CMSConstants.APP_START_COUNT, -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CMSConstants.CMS_START_ACTION_LOAD_TIME));
        assertTrue(CMSMain.loadingHidden);
    }

    @Test
    public void videoRewardIsAvailableAndRewardsTheActionShown() throws Exception {
        startAndLoadAll();
        awaitCallback("videoRewardedAvaiableForActionID 3");
        // The reward and hidden callbacks are awaited in turn; the displayed one must already be
        // in the log by then.
        assertTrue(CMSMain.showVideoRewardForActionID("3"));
        awaitCallback("videoRewardedForActionID 3");
        awaitCallback("takeoverADhiddenForActionID 3");
        assertTrue(callbacks().contains("takeoverADdisplayedForActionID 3"));
    }

    @Test
    public void nativeAdsAreListedClickedAndRotated() throws Exception {
        startAndLoadAll();
        awaitCallback("nativeAvaiableForActionID 4");
        ArrayList<CMSAd> ads = CMSMain.nativeAdsForActionID("4");
        assertEquals("two web ads and three AppLovin ads (option 207)", 5, ads.size());
        // The list mixes ad kinds, so the loop takes the first web ad by its type.
        CMSAdWebAd webAd = null;
        for (CMSAd ad : ads) {
            if (ad instanceof CMSAdWebAd) {
                webAd = (CMSAdWebAd) ad;
                break;
            }
        }
        assertNotNull(webAd);
        View clickable = new View(controller.get());
        TextView title = new TextView(controller.get());
        // Only the clickable view and the title view are supplied; the single-item list makes the
        // clickable view the click target.
        webAd.prepareNativeAdView(controller.get(), clickable, null, null, title, null, null, null, Collections.singletonList(clickable));
        assertEquals(webAd.getTitle(), title.getText().toString());
        // The click goes through the listener prepareNativeAdView installed, giving nativeDidClick
        // with the ad ID and a server event whose last field is 1.
        clickable.performClick();
        awaitCallback("nativeDidClick " + webAd.getAdID());
        String adId = webAd.getAdID();
        await("click event", () -> stubEvents().contains("event com.WaterfallsFramesForPhotos " + adId + " 4 1"));

        // Marking the ad used records a show event, last field 0; an unknown action returns false.
        assertTrue(CMSMain.nativeAdUsedForActionID("4", adId));
        await("show event", () -> stubEvents().contains("event com.WaterfallsFramesForPhotos " + adId + " 4 0"));
        assertFalse(CMSMain.nativeAdUsedForActionID("99", adId));
    }

    @Test
    public void removedAdsKeepOnlyTheActionsThatCannotBeDisabled() throws Exception {
        // With the remove-ads flag stored before start, banner, native and interstitial actions
        // yield nothing, while the rewarded video of action 3 still becomes available. Waiting for
        // that callback ensures the loads have run before the negative checks.
        preferences().edit().putBoolean(CMSConstants.REMOVE_ADS_SHARED_KEY, true).commit();
        startAndLoadAll();
        awaitCallback("videoRewardedAvaiableForActionID 3");
        assertNull(CMSMain.addBannerForActionID("1"));
        assertEquals(0, CMSMain.nativeAdsForActionID("4").size());
        assertFalse(CMSMain.showInterstitialForActionID("8"));
        assertFalse(callbacks().contains("bannerAvaiableForActionID 1"));
    }
}
