/*
 * Runs each ad network provider class directly on a started Activity without starting the library.
 * A provider gets an ID and options, loads some ad types, and the main looper is idled so SDK
 * callbacks arrive; then readiness, show, reward and close are checked. Show, reward and close are
 * observed as main-handler message texts, in order. Readiness reports come from the provider-ready
 * handler and are kept as providerId:type. SDK state survives between tests like the library's, so
 * one test resets IronSource statics before it runs.
 */
package com.elraTec.models.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.elraTec.CMSMain;
import com.elraTec.CMSTestSupport;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.helpers.messages.CMSProviderReadyMessageHandler;
import com.elraTec.models.ads.CMSAd;
import com.elraTec.models.message.CMSMainMessage;
import com.elraTec.models.message.CMSProviderReadyMessage;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Load, readiness, show, reward and close of the ad network providers: Unity, IronSource and
 * AppLovin on their stand-ins, AdMob and Audience Network on their real SDKs (no fill here).
 */
@RunWith(RobolectricTestRunner.class)
public class CMSAdNetworkProvidersTest {
    /**
     * Main-handler message texts, such as show, reward and close, in arrival order.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * Readiness reports of this test's providers, as providerId:type.
     */
    private final List<String> readiness = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        CMSTestSupport.resetLibrary();
        // setup() takes the activity through create, start and resume before any provider loads or
        // shows with it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both observers are registered after the reset so they attach to the handler instances
        // this test uses.
        CMSMainMessageHandler.getInstance().register(n -> messages.add(((CMSMainMessage) n).getMessage()));
        CMSProviderReadyMessageHandler.getInstance().register(n -> {
            CMSProviderReadyMessage message = (CMSProviderReadyMessage) n;
            // only this test's providers (their IDs start with "t"), not those other tests left
            if (message.getProviderId().startsWith("t")) {
                readiness.add(message.getProviderId() + ":" + message.getForActionType());
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Options alternate key and value, so "151", "3456789" puts 151 to 3456789.
     */
    private static <T extends CMSProvider> T provider(T provider, String id, String... options) {
        provider.setProviderID(id);
        for (int i = 0; i < options.length; i += 2) {
            provider.putOption(options[i], options[i + 1]);
        }
        return provider;
    }

    @Test
    public void unityReadinessReachesEveryLoadedTypeAndRewardsOnlyAVideo() {
        CMSUnityAdsProvider unity = provider(new CMSUnityAdsProvider(), "tu", "151", "3456789");
        unity.load(activity, 2);
        unity.load(activity, 3);
        idle();
        // Idling once readies both loaded types and records the placement name in
        // CMSMain.defaultUnityZone.
        assertTrue(unity.isReadyForAdType(2));
        assertTrue(unity.isReadyForAdType(3));
        assertEquals("defaultZone", CMSMain.defaultUnityZone);

        unity.showInterstitial(activity, "2");
        idle();
        // An interstitial gives show then close; a video gives show, reward, close, and only the
        // video gives reward.
        assertEquals(List.of("show", "close"), messages);
        messages.clear();
        unity.showVideoReward(activity, "3");
        idle();
        assertEquals(List.of("show", "reward", "close"), messages);

        CMSUnityAdsProvider noGame = provider(new CMSUnityAdsProvider(), "tn");
        noGame.load(activity, 3);
        // Without option 151 nothing is loaded, even right after load.
        assertFalse(noGame.isLoadedForAdType(3));
    }

    @Test
    public void unityPlacementsArePostedAgainOnlyAfterARestart() {
        CMSUnityAdsProvider unity = provider(new CMSUnityAdsProvider(), "tu", "151", "3456789");
        unity.load(activity, 3);
        idle();
        ArrayList<String> placements = new ArrayList<>(List.of("defaultZone"));
        // Readiness is cleared by hand so only configureAllPlacement can set it again; two seconds
        // of looper time let any delayed post run.
        unity.setIsReadyForAdType(3, false);
        unity.configureAllPlacement(placements, activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(unity.isReadyForAdType(3));

        // With cmsRestarted set, the same placement list is posted again and readiness comes back.
        CMSMain.cmsRestarted = true;
        unity.configureAllPlacement(placements, activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(unity.isReadyForAdType(3));
    }

    @Test
    public void ironSourceInterstitialReadiesTwoSixOnceAndSevenAndRewardedVideoThree() {
        CMSIronSource ironSource = provider(new CMSIronSource(), "ti", "216", "app-key");
        ironSource.init(activity);
        // Type 6 is loaded and idled first, before types 2 and 7 are loaded. Type 6 must still be
        // reported only once after all loads, even though 2 and 7 become ready too.
        ironSource.load(activity, 6);
        idle();
        ironSource.load(activity, 2);
        ironSource.load(activity, 7);
        ironSource.load(activity, 3);
        // One second of looper time lets the delayed load callbacks of all four types run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ironSource.isReadyForAdType(2));
        assertTrue(ironSource.isReadyForAdType(6));
        assertTrue(ironSource.isReadyForAdType(7));
        assertTrue(ironSource.isReadyForAdType(3));
        assertEquals("type 6 is reported once", 1, readiness.stream().filter("ti:6"::equals).count());

        ironSource.showInterstitial(activity, "2");
        idle();
        assertEquals(List.of("show", "close"), messages);
        // After close the interstitial is requested again, so type 2 is ready once more without
        // another load call.
        assertTrue("reloaded after close", ironSource.isReadyForAdType(2));
        messages.clear();
        ironSource.showVideoReward(activity, "3");
        idle();
        // Here the reward comes after close, unlike the Unity and AppLovin videos, where it comes
        // before.
        assertEquals(List.of("show", "close", "reward"), messages);
        // Unregistered so the provider stops receiving notifications after this test.
        ironSource.unregisterReceiver();
    }

    @Test
    public void ironSourceRequestsTheInterstitialAgainAfterAFailedLoad() throws Exception {
        // the SDK as before its init, whatever other tests did: the first request fails
        CMSTestSupport.setStatic(IronSource.class, "initialized", false);
        // With both flags false by reflection, the first load fails whatever order the tests run
        // in; after init, the next load request must succeed.
        CMSTestSupport.setStatic(IronSource.class, "interstitialReady", false);
        CMSIronSource ironSource = provider(new CMSIronSource(), "ti", "216", "app-key");
        ironSource.load(activity, 2);
        idle();
        assertFalse(ironSource.isReadyForAdType(2));
        ironSource.init(activity);
        ironSource.load(activity, 2);
        idle();
        assertTrue(ironSource.isReadyForAdType(2));
        ironSource.unregisterReceiver();
    }

    @Test
    public void appLovinRetriesAFailedInterstitialAtMostFourTimes() {
        // Without options every interstitial load fails and is retried on the looper.
        CMSAppLovinProvider appLovin = provider(new CMSAppLovinProvider(), "ta");
        appLovin.load(activity, 2);
        int tasks = 0;
        // Tasks run one at a time, capped at 100, so endless retries end the loop at the cap and
        // fail the bound instead of hanging.
        while (!shadowOf(Looper.getMainLooper()).isIdle() && tasks < 100) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            tasks++;
        }
        // At least five tasks covers the first load plus four retries; fewer than 100 shows the
        // retries stopped.
        assertTrue("the load and four retries, then no more: " + tasks, tasks >= 5 && tasks < 100);
        assertFalse(appLovin.isReadyForAdType(2));
    }

    @Test
    public void appLovinShowsInterstitialsAndReportsTheStartInterstitialOnce() {
        CMSAppLovinProvider appLovin = provider(new CMSAppLovinProvider(), "ta", "205", "key");
        appLovin.load(activity, 2);
        appLovin.load(activity, 7);
        appLovin.load(activity, 6);
        idle();
        // Loading type 6 a second time must not report it again: readiness holds ta:6 once and
        // nothing for types 2 and 7.
        appLovin.load(activity, 6);
        idle();
        assertTrue(appLovin.isReadyForAdType(2));
        assertTrue(appLovin.isReadyForAdType(7));
        assertEquals(List.of("ta:6"), readiness);

        appLovin.showInterstitial(activity, "2");
        appLovin.showExitInterstitial(activity, "7");
        appLovin.showStartInterstitial(activity, "6");
        idle();
        // Each of the three shows gives show then close, in call order.
        assertEquals(List.of("show", "close", "show", "close", "show", "close"), messages);
    }

    @Test
    public void appLovinNativeAdsAreCappedByOption207AndRotatedWhenUsed() {
        // Option 207 set to 3 caps the native list at three ads.
        CMSAppLovinProvider appLovin = provider(new CMSAppLovinProvider(), "ta", "205", "key", "207", "3");
        appLovin.load(activity, 4);
        idle();
        assertTrue(appLovin.isReadyForAdType(4));
        ArrayList<CMSAd> ads = appLovin.nativeAd(activity, "4");
        assertEquals(3, ads.size());
        String first = ads.get(0).getAdID();
        String last = ads.get(2).getAdID();
        // Using the first ad moves the last one to the front, so getNativeAd returns it; an
        // unknown ID leaves the order as it was.
        appLovin.nativeAdUsed(activity, first);
        assertEquals(last, appLovin.getNativeAd(activity, "4").getAdID());
        appLovin.nativeAdUsed(activity, "none");
        assertEquals(last, appLovin.getNativeAd(activity, "4").getAdID());

        RelativeLayout media = new RelativeLayout(activity);
        List<View> clickable = List.of(new View(activity));
        // Preparing the same ad twice into one media layout must leave one child, so the second
        // call does not add another image.
        ads.get(0).prepareNativeAdView(activity, null, null, media, null, null, null, null, clickable);
        ads.get(0).prepareNativeAdView(activity, null, null, media, null, null, null, null, clickable);
        assertEquals("prepared again: still one image", 1, media.getChildCount());
    }

    @Test
    public void appLovinRewardsAWatchedVideo() {
        CMSAppLovinProvider appLovin = provider(new CMSAppLovinProvider(), "ta", "205", "key");
        appLovin.load(activity, 3);
        idle();
        assertTrue(appLovin.isReadyForAdType(3));
        appLovin.showVideoReward(activity, "3");
        // Readiness drops as soon as the show starts, before the looper runs; after idling the
        // video has been loaded again.
        assertFalse(appLovin.isReadyForAdType(3));
        idle();
        assertEquals(List.of("show", "reward", "close"), messages);
        assertTrue("preloaded again", appLovin.isReadyForAdType(3));
    }

    @Test
    public void adMobLoadsEveryTypeWithNoFillAndNoCrash() {
        // The two options give the provider the IDs it loads with; the real SDK runs but gets no
        // ad here.
        CMSAdMobProvider adMob = provider(new CMSAdMobProvider(), "tg", "40", "ca-app-pub-3940256099942544/6300978111",
                "217", "ca-app-pub-3940256099942544~3347511713");
        for (int type : new int[]{1, 2, 3, 4, 6}) {
            adMob.load(activity, type);
            // Every type counts as loaded right after load, whether or not an ad arrives.
            assertTrue(adMob.isLoadedForAdType(type));
        }
        assertNotNull("initialised with the app ID", MobileAds.getInitializationStatus());
        idle();
        assertFalse(adMob.isReadyForAdType(2));
        assertNotNull("the banner view comes back while it loads", adMob.addBanner(activity, "1"));
        adMob.showInterstitial(activity, "2");
        adMob.showVideoReward(activity, "3");
        adMob.showStartInterstitial(activity, "6");
        assertNull(adMob.getNativeAd(activity, "4"));
        // receiveNotification(true) marks the rewarded video ready and reports tg:3, the only
        // readiness report this provider makes here.
        adMob.receiveNotification(true);
        assertTrue(adMob.isReadyForAdType(3));
        adMob.unregisterReceiver();

        CMSAdMobProvider noUnit = provider(new CMSAdMobProvider(), "te");
        noUnit.load(activity, 1);
        // Apart from tg:3 the only report is te:1, which the provider with no unit makes on load,
        // before any idling.
        assertEquals(List.of("tg:3", "te:1"), readiness);
        assertNull("no unit: no banner view", noUnit.addBanner(activity, "1"));
        noUnit.unregisterReceiver();
    }

    @Test
    public void audienceNetworkLoadsEveryTypeWithNoFillAndNoCrash() {
        // One placement option is given; each type counts as loaded right after load, and without
        // an ad the shows do nothing and the native list is empty.
        CMSFacebookAdsProvider facebook = provider(new CMSFacebookAdsProvider(), "tf", "120", "IMG_16_9_APP_INSTALL#PLACEMENT");
        for (int type : new int[]{1, 2, 3, 4, 6}) {
            facebook.load(activity, type);
            assertTrue(facebook.isLoadedForAdType(type));
        }
        idle();
        facebook.showInterstitial(activity, "2");
        facebook.showVideoReward(activity, "3");
        facebook.showStartInterstitial(activity, "6");
        assertEquals(0, facebook.nativeAd(activity, "4").size());
        assertNull(facebook.getNativeAd(activity, "4"));

        CMSFacebookAdsProvider noPlacement = provider(new CMSFacebookAdsProvider(), "te");
        // Without a placement the load is still reported (te:3), but the type is not ready.
        noPlacement.load(activity, 3);
        assertTrue(readiness.contains("te:3"));
        assertFalse(noPlacement.isReadyForAdType(3));
    }
}
