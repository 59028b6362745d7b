/*
 * Exercises CMSAction on its own. Providers are built with a weight and a readiness flag for one
 * ad type and put into an action of a given type and order. The action is then asked which
 * provider to use, whether an interstitial fires and which native ads it lists. The action turns
 * providers' readiness changes into messages on the main message handler, which setUp records as
 * message text plus action ID.
 */
package com.elraTec.models.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elraTec.CMSTestSupport;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.models.ads.CMSAd;
import com.elraTec.models.message.CMSMainMessage;
import com.elraTec.models.providers.CMSProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Provider choice (order 0, 1, 2), the fire schedule and the readiness messages of an action.
 */
@RunWith(RobolectricTestRunner.class)
public class CMSActionTest {
    /**
     * Messages in arrival order, as message text, a space and the action ID.
     */
    private final List<String> messages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        CMSTestSupport.resetLibrary();
        // Registered after the reset so it listens on the handler instance this test uses.
        CMSMainMessageHandler.getInstance().register(notification -> {
            CMSMainMessage message = (CMSMainMessage) notification;
            messages.add(message.getMessage() + " " + message.getForActionId());
        });
    }

    private static CMSProvider provider(String id, int weight, int type, boolean ready) {
        CMSProvider provider = new CMSProvider();
        provider.setProviderID(id);
        provider.setWeight(weight);
        provider.setIsReadyForAdType(type, ready);
        return provider;
    }

    /**
     * Each action is bound to a fresh, not-started Activity, gets ID 5 (which is why every message
     * ends in 5) and keys its providers by their toString.
     */
    private static CMSAction action(int type, int order, CMSProvider... providers) {
        CMSAction action = new CMSAction();
        action.setType(Robolectric.buildActivity(Activity.class).get(), type);
        action.setActionID("5");
        action.setOrder(order);
        for (CMSProvider provider : providers) {
            action.putProvider(provider.toString(), provider);
        }
        return action;
    }

    @Test
    public void order1TakesTheHeaviestReadyProvider() {
        CMSProvider heavy = provider("a", 5, 2, false);
        CMSProvider light = provider("b", 1, 2, true);
        CMSAction action = action(2, 1, light, heavy);
        // With order 1 the heavier provider wins only once it is ready; until then the lighter
        // ready one is chosen.
        assertSame(light, action.nextAddProvider());
        heavy.setIsReadyForAdType(2, true);
        assertSame(heavy, action.nextAddProvider());
    }

    @Test
    public void order0GivesEachReadyProviderItsWeightShare() {
        CMSProvider heavy = provider("a", 3, 2, true);
        CMSProvider light = provider("b", 1, 2, true);
        CMSProvider notReady = provider("c", 4, 2, false);
        CMSAction action = action(2, 0, heavy, light, notReady);
        int lightCount = 0;
        // 4000 draws with weights 3 and 1 among the ready providers expect about 1000 for light;
        // the not-ready provider of weight 4 takes no share and is never returned.
        for (int i = 0; i < 4000; i++) {
            CMSProvider chosen = action.nextAddProvider();
            assertTrue(chosen == heavy || chosen == light);
            if (chosen == light) {
                lightCount++;
            }
        }
        assertTrue("weight 1 of 4 gives about a quarter: " + lightCount, lightCount > 700 && lightCount < 1300);
    }

    @Test
    public void order0NativeAdsLeaveOutProvidersOfWeightZero() {
        // Type 4 is native; of two ready providers only the weighted one's ads come back, in its
        // own order.
        CMSAction action = action(4, 0);
        CMSProvider weighted = nativeProvider("p1", 2, "a1", "a2");
        CMSProvider unweighted = nativeProvider("p2", 0, "b1");
        action.putProvider("p1", weighted);
        action.putProvider("p2", unweighted);
        weighted.setIsReadyForAdType(4, true);
        unweighted.setIsReadyForAdType(4, true);
        List<String> ids = new ArrayList<>();
        for (CMSAd ad : action.nativeAdds(Robolectric.buildActivity(Activity.class).get(), "5")) {
            ids.add(ad.getAdID());
        }
        assertEquals(List.of("a1", "a2"), ids);
    }

    /** A provider of the given native ads. */
    private static CMSProvider nativeProvider(String id, int weight, String... adIds) {
        ArrayList<CMSAd> ads = new ArrayList<>();
        for (String adId : adIds) {
            ads.add(new CMSAd(adId));
        }
        // nativeAd is overridden so the provider returns fixed ads without loading anything.
        CMSProvider provider = new CMSProvider() {
            @Override
            public ArrayList<CMSAd> nativeAd(Activity a, String p_id) {
                return ads;
            }
        };
        provider.setProviderID(id);
        provider.setWeight(weight);
        return provider;
    }

    @Test
    public void order2GoesRoundRobinSkippingProvidersNotReady() {
        CMSProvider first = provider("a", 3, 2, true);
        CMSProvider second = provider("b", 2, 2, false);
        CMSProvider third = provider("c", 1, 2, true);
        CMSAction action = action(2, 2, first, second, third);
        // Order 2 cycles through the providers in the order added, skipping second, which is not
        // ready: first, third, first; with none ready it returns null.
        assertSame(first, action.nextAddProvider());
        assertSame(third, action.nextAddProvider());
        assertSame(first, action.nextAddProvider());
        first.setIsReadyForAdType(2, false);
        third.setIsReadyForAdType(2, false);
        assertNull(action.nextAddProvider());
    }

    @Test
    public void startActionTakesProvidersNotYetLoaded() {
        // For type 6 a provider already loaded is passed over for one not yet loaded, even though
        // the loaded one is heavier and ready.
        CMSProvider loaded = provider("a", 3, 6, true);
        loaded.setLoadedForAdType(6, true);
        CMSProvider fresh = provider("b", 1, 6, false);
        assertSame(fresh, action(6, 1, loaded, fresh).nextAddProvider());
    }

    @Test
    public void fireScheduleShowsOnItsCountsThenStartsOver() {
        CMSAction action = action(2, 1, provider("a", 1, 2, true));
        action.setFire("3,, 1");
        boolean[] shown = new boolean[6];
        for (int i = 0; i < shown.length; i++) {
            // The six calls must give shown, skipped, shown, shown, skipped, shown, the last three
            // repeating the first three once the schedule starts over.
            shown[i] = action.showInterstitial(null, "5");
        }
        assertTrue(shown[0]);
        assertFalse(shown[1]);
        assertTrue(shown[2]);
        assertTrue(shown[3]);
        assertFalse(shown[4]);
        assertTrue(shown[5]);
    }

    /** Two providers that have not reported yet, held by a listening action of the type. */
    private static CMSProvider[] reportingAction(int type) {
        // The providers get no readiness here, so the action treats neither as having reported
        // until setIsReadyForAdType is called on it.
        CMSProvider first = new CMSProvider();
        first.setProviderID("p1");
        CMSProvider second = new CMSProvider();
        second.setProviderID("p2");
        CMSAction action = action(type, 1);
        action.putProvider("p1", first);
        action.putProvider("p2", second);
        return new CMSProvider[]{first, second};
    }

    @Test
    public void bannerIsAnnouncedOnceEveryProviderReportedAndAgainWhenTheCountChanges() {
        CMSProvider[] providers = reportingAction(1);
        CMSProvider first = providers[0];
        CMSProvider second = providers[1];

        // For banners nothing is sent until both have reported. After that every change sends
        // bannerReady while at least one is ready, three in all, and bannerNotReady once both are
        // false.
        first.setIsReadyForAdType(1, true);
        assertTrue("p2 has not reported", messages.isEmpty());
        second.setIsReadyForAdType(1, false);
        second.setIsReadyForAdType(1, true);
        first.setIsReadyForAdType(1, false);
        second.setIsReadyForAdType(1, false);
        assertEquals(List.of("bannerReady 5", "bannerReady 5", "bannerReady 5", "bannerNotReady 5"), messages);
    }

    @Test
    public void videoIsAnnouncedOnFirstReadinessAndUnavailableOnlyWhenAllReported() {
        CMSProvider[] providers = reportingAction(3);
        CMSProvider first = providers[0];
        CMSProvider second = providers[1];

        // For video, first's not-ready report alone sends nothing; the first ready report sends
        // one message and later changes send nothing while any provider is ready. The unavailable
        // message comes only when both have reported and neither is ready.
        first.setIsReadyForAdType(3, false);
        second.setIsReadyForAdType(3, true);
        first.setIsReadyForAdType(3, true);
        first.setIsReadyForAdType(3, false);
        second.setIsReadyForAdType(3, false);
        assertEquals(List.of("vieorReady 5", "videorUNReady 5"), messages);
    }
}
