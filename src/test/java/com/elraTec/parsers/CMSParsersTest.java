/*
 * Robolectric tests for the parsers that fetch options, ads, the caller's country and ad
 * statistics from the server at cms.server. They check the query string of the options request and
 * the fall-back order for options: server, then the cached copy, then the assets file. They also
 * check which ads the ad list keeps, and that show and click ids are persisted so a fresh
 * CMSEventsParser reads them back. setUp resets library state and builds a new Activity for each
 * test; server-side effects are read from stubEvents().
 */
package com.elraTec.parsers;

import static com.elraTec.CMSTestSupport.await;
import static com.elraTec.CMSTestSupport.stubEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.elraTec.CMSMain;
import com.elraTec.CMSTestSupport;
import com.elraTec.helpers.CMSHelperFunctions;
import com.elraTec.models.ads.CMSAdWebAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Options, ads, country and statistics against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CMSParsersTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        CMSTestSupport.resetLibrary();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reduces ads to their ids in list order, so assertions compare both which ads survived and
     * their order.
     */
    private static List<String> ids(ArrayList<CMSAdWebAd> ads) {
        List<String> ids = new ArrayList<>();
        for (CMSAdWebAd ad : ads) {
            ids.add(ad.getAdID());
        }
        return ids;
    }

    @Test
    public void optionsRequestCarriesTheRequestParameters() throws Exception {
        // Each parameter is checked by substring, so the ones ending in "=" only need to be
        // present, while the others must also match their value.
        String params = CMSHelperFunctions.createReqParams(activity).toString();
        for (String name : new String[]{"identity=com.WaterfallsFramesForPhotos", "&device=", "&systemVersion=15",
                "&cmsVersion=3.7.0", "&family=phone", "&fromstore=", "&country=", "&density=", "&resolution=",
                "&storeName=", "&netType=", "&appVersion=1"}) {
            assertTrue(name + " in " + params, params.contains(name));
        }
        new CMSGetOptionParser(activity).getOptions();
        // The server logs the raw query, where spaces are sent as %20, so the expected line
        // applies the same replacement.
        assertTrue(stubEvents().contains("options " + params.replace(" ", "%20")));
    }

    @Test
    public void countryOfTheAddressIsCachedForTheRequestWhenTheSimHasNone() {
        // With no SIM country the helper first gives "WW". After the address lookup returns "RS",
        // the same call gives "RS", so the looked-up value is cached and also sent as the
        // request's country.
        assertEquals("WW", CMSHelperFunctions.getSimCountry(activity));
        assertEquals("RS", new CMSCountryParser(activity).getIpCountry());
        assertEquals("RS", CMSHelperFunctions.getSimCountry(activity));
        assertTrue(CMSHelperFunctions.createReqParams(activity).toString().contains("&country=RS&"));
    }

    @Test
    public void optionsComeFromTheServerThenTheCacheThenTheAssetsFile() {
        CMSGetOptionParser fromServer = new CMSGetOptionParser(activity);
        fromServer.getOptions();
        assertTrue(fromServer.isSuccesLoad());
        // 7 actions and consent version 2 identify the server's options for this identity.
        assertEquals(7, fromServer.getNumberOfActions());
        assertEquals(2, fromServer.getConsentVersion());

        String server = System.getProperty("cms.server");
        // Nothing listens on loopback port 1, so the request fails and the parser must use what
        // the first load cached. The finally restores the property for later tests.
        System.setProperty("cms.server", "127.0.0.1:1");
        try {
            CMSGetOptionParser fromCache = new CMSGetOptionParser(activity);
            fromCache.getOptions();
            assertTrue(fromCache.isSuccesLoad());
            assertEquals(7, fromCache.getNumberOfActions());
        } finally {
            System.setProperty("cms.server", server);
        }

        // With fromServer off, the assets file gives 2 actions and consent version 0, which tells
        // it apart from the server and cached copies.
        CMSMain.fromServer = false;
        CMSGetOptionParser fromAssets = new CMSGetOptionParser(activity);
        fromAssets.getOptions();
        assertTrue(fromAssets.isSuccesLoad());
        assertEquals(2, fromAssets.getNumberOfActions());
        assertEquals(0, fromAssets.getConsentVersion());

        // fromServer is still false and now there is no active network, and the parser still loads
        // the assets file.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CMSGetOptionParser offline = new CMSGetOptionParser(activity);
        offline.getOptions();
        assertTrue("offline: the assets file", offline.isSuccesLoad());
        assertEquals(2, offline.getNumberOfActions());
    }

    @Test
    public void appOptionFieldsComeBack() {
        CMSGetOptionParser parser = new CMSGetOptionParser(activity);
        parser.getOptions();
        assertEquals("Waterfall frames", parser.getFieldForAppOption("frames", "title"));
        assertEquals("3", parser.getFieldForAppOption("frames", "count"));
        // A missing field and a missing option both give null rather than an empty string.
        assertNull(parser.getFieldForAppOption("frames", "missing"));
        assertNull(parser.getFieldForAppOption("missing", "title"));
    }

    @Test
    public void adsOutsideTheOsRangeOrOfAnInstalledAppAreDropped() {
        CMSGetOptionParser parser = new CMSGetOptionParser(activity);
        parser.getAds();
        assertTrue(parser.getAdsStatus());
        // The device reports system version 15, so an ad whose OS range excludes 15 is dropped,
        // and so is the ad for this app itself.
        assertEquals("103 needs OS 99", List.of("101", "102"), ids(parser.getCrossPromotionForceAds()));
        assertEquals("202 ends at OS 4.4, 203 is this app", List.of("201"), ids(parser.getCrossPromotionAds()));
        assertEquals(List.of("301", "302"), ids(parser.getWbAds()));
        CMSAdWebAd ad = parser.getCrossPromotionForceAds().get(0);
        assertEquals("Forest Frames", ad.getTitle());
        assertEquals("PLAY", ad.getCallToAction());
        // The first force ad serves types 2, 6 and 7, so one campaign can back the interstitial,
        // start and exit shows.
        assertEquals(List.of(2, 6, 7), ad.getForAdTypes());
        // The call-to-action text is read per ad, so the second ad keeps its own value.
        assertEquals("GET IT!", parser.getCrossPromotionForceAds().get(1).getCallToAction());
    }

    @Test
    public void clickAndShowEventsAreRecordedAndTheirIdsKept() throws Exception {
        CMSEventsParser events = new CMSEventsParser(activity);
        // 501 is clicked twice and both clicks reach the server (the count of 2 below), yet
        // getClickedAds later holds it only once; the empty id is not kept.
        events.sendClickEvent("501", 2);
        events.sendClickEvent("501", 2);
        events.sendClickEvent("", 2);
        events.sendShowEvent("502", 1);
        events.sendShowEvent("503", 7);
        events.sendShowEvent("504", 4);
        await("events", () -> stubEvents().contains("event com.WaterfallsFramesForPhotos 504 4 0")
                && stubEvents().contains("event com.WaterfallsFramesForPhotos 503 7 0")
                && stubEvents().contains("event com.WaterfallsFramesForPhotos 502 1 0")
                && stubEvents().stream().filter(e -> e.endsWith(" 501 2 1")).count() == 2);

        // A new parser reads the ids back, so they outlive the instance. The type 1 show lands in
        // the banner list and type 7 in the interstitial list; the type 4 show is in neither.
        CMSEventsParser again = new CMSEventsParser(activity);
        assertEquals(List.of("501"), again.getClickedAds());
        assertEquals(List.of("502"), again.getShowedAdForBannerInAllSession());
        assertEquals(List.of("503"), again.getShowedAdForInterstitialInAllSession());
    }

    @Test
    public void resetDropsOnlyShownIdsOfTheGivenAdsThatTheResponseLeavesOut() {
        CMSEventsParser events = new CMSEventsParser(activity);
        events.sendShowEvent("601", 2);
        events.sendShowEvent("602", 2);
        events.sendShowEvent("603", 2);
        ArrayList<CMSAdWebAd> ads = new ArrayList<>();
        for (String id : new String[]{"601", "602"}) {
            CMSAdWebAd ad = new CMSAdWebAd();
            ad.setAdID(id);
            ads.add(ad);
        }
        // Shown ids are 601, 602 and 603, the given ads are 601 and 602, and the response keeps
        // 602. So only 601 is dropped, and 603 stays because it is not among the given ads. The
        // first call returns true for the change; repeating it finds nothing to drop and returns
        // false.
        assertTrue(events.resetShowedAddForAllSession(ads, new ArrayList<>(List.of("602")), false));
        assertEquals(List.of("602", "603"), new CMSEventsParser(activity).getShowedAdForInterstitialInAllSession());
        assertFalse(events.resetShowedAddForAllSession(ads, new ArrayList<>(List.of("602")), false));
    }
}
