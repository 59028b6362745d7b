/*
 * Robolectric tests that drive the cross-promotion providers against the ad server named by the
 * cms.server property, then check the banners, interstitial intents, native ad lists and ad screen
 * they produce. Before each test, setUp resets library state, builds a fresh Activity and records
 * every main message as "<message> <actionId>" in messages, so tests can assert the exact sequence
 * of show and close notifications. Server-side effects are read from stubEvents(), the lines the
 * server logs for events and pixel hits. They are polled with await because they may arrive after
 * the call that causes them returns. showAndTakeIntent bundles three steps: waiting for readiness,
 * calling the show method that matches the type, and taking the activity the provider started.
 */
package com.elraTec.models.providers;

import static com.elraTec.CMSTestSupport.await;
import static com.elraTec.CMSTestSupport.stubEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WaterfallsFramesForPhotos.R;
import com.elraTec.CMSInterstitialActivity;
import com.elraTec.CMSTestSupport;
import com.elraTec.customComponents.CMSBanner;
import com.elraTec.customComponents.CMSInterstitialCloseButton;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.models.ads.CMSAd;
import com.elraTec.models.message.CMSMainMessage;
import com.elraTec.parsers.CMSEventsParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Cross-promotion providers against the stand-in server, and the full-screen ad screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CMSWebProviderNEWTest {
    private static final String HOST = "http://127.0.0.1:" + System.getProperty("cms.server").split(":")[1];
    /**
     * Filled by the handler registered in setUp, one string per main message, so a test can check
     * both the content and the count, such as exactly one "close 9".
     */
    private final List<String> messages = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        CMSTestSupport.resetLibrary();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every notification reaching the main handler is cast to CMSMainMessage, so any other
        // type would throw here. A null message or action id is concatenated as the text "null",
        // which the interstitial test relies on with "show null".
        CMSMainMessageHandler.getInstance().register(notification -> {
            CMSMainMessage message = (CMSMainMessage) notification;
            messages.add(message.getMessage() + " " + message.getForActionId());
        });
    }

    /**
     * Polls isReadyForAdType until it is true, because tests call this right after load and
     * readiness may come later; the label names the type if the wait times out.
     */
    private static void awaitReady(CMSProvider provider, int type) throws Exception {
        await("ready for " + type, () -> provider.isReadyForAdType(type));
    }

    /**
     * Type 7 goes to showExitInterstitial, type 6 to showStartInterstitial and every other type to
     * showInterstitial, all with action id "9". The result is the next Intent the activity was
     * asked to start, taken off Robolectric's queue, or null if none was started.
     */
    private Intent showAndTakeIntent(CMSWebProviderNEW provider, int type) throws Exception {
        awaitReady(provider, type);
        if (type == 7) {
            provider.showExitInterstitial(activity, "9");
        } else if (type == 6) {
            provider.showStartInterstitial(activity, "9");
        } else {
            provider.showInterstitial(activity, "9");
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bannerShowsTheAdsIconTitleAndLinkAndSendsShowAndClick() throws Exception {
        CMSWCrossPromotionProvider provider = new CMSWCrossPromotionProvider(activity);
        // The banner is loaded as type 1, and addBanner is only called once the provider reports
        // ready for that type.
        provider.load(activity, 1);
        awaitReady(provider, 1);
        CMSBanner banner = (CMSBanner) provider.addBanner(activity, "9");
        assertEquals("9", banner.getActionId());
        // Child 2 of the banner is the title view, per the child order this test expects.
        assertEquals("Sky Frames", ((TextView) banner.getChildAt(2)).getText().toString());
        // Event lines read "event <identity> <adId> <type> <event>"; here 0 is the show and 1 the
        // click, as the two waits in this test check.
        await("show event", () -> stubEvents().contains("event com.WaterfallsFramesForPhotos 201 1 0"));

        banner.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Clicking the banner starts an Intent for the ad's click URL, whose query carries
        // creativeId and adId.
        assertEquals(HOST + "/click/201?creativeId=2011&adId=201", open.getDataString());
        await("click event and pixel", () -> stubEvents().contains("event com.WaterfallsFramesForPhotos 201 1 1")
                && stubEvents().contains("pixel 201"));
    }

    @Test
    public void interstitialStartsTheAdScreenWithItsExtrasAndRotatesThroughUnshownAds() throws Exception {
        CMSWCrossPromotionForceProvider provider = new CMSWCrossPromotionForceProvider(activity);
        provider.load(activity, 2);
        // The first interstitial shown is campaign 101, and its intent carries the action id,
        // campaign, type, pixel URL, click link and the local creative file.
        Intent first = showAndTakeIntent(provider, 2);
        assertEquals(CMSInterstitialActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("9", first.getStringExtra("cmsActionId"));
        assertEquals("101", first.getStringExtra("cmsCampainId"));
        assertEquals(2, first.getIntExtra("cmsActionType", 0));
        assertEquals(HOST + "/pixel/101", first.getStringExtra("cmsTrackingPixel"));
        assertEquals(HOST + "/click/101?source=com.WaterfallsFramesForPhotos&placement=interstitial&creativeId=1012&adId=101",
                first.getStringExtra("cmsLink"));
        // The creative is already saved to a local file when the screen is started; the intent
        // carries only its path.
        assertTrue(new File(first.getStringExtra("cmsFileName")).isFile());
        // The show notification carries no action id, so it is recorded as "show null".
        assertTrue(messages.contains("show null"));
        // Right after a show, the provider reports not ready until it prepares the next ad, which
        // is why showAndTakeIntent waits again before each show.
        assertFalse("not ready until the next ad is prepared", provider.isReadyForAdType(2));

        assertEquals("102", showAndTakeIntent(provider, 2).getStringExtra("cmsCampainId"));
        // Rotation trace: 101, then 102, and once both were shown the list starts over at 101.
        assertEquals("every ad was shown: start over", "101", showAndTakeIntent(provider, 2).getStringExtra("cmsCampainId"));
        await("show events", () -> stubEvents().contains("event com.WaterfallsFramesForPhotos 102 2 0"));
        // After the wrap-around the persisted interstitial list holds only 101: the earlier 101
        // and 102 were cleared when every ad had been shown, and 101 was shown again.
        assertEquals(List.of("101"), new CMSEventsParser(activity).getShowedAdForInterstitialInAllSession());
    }

    @Test
    public void exitAndStartInterstitialsShowTheirOwnType() throws Exception {
        CMSWCrossPromotionProvider exit = new CMSWCrossPromotionProvider(activity);
        exit.load(activity, 7);
        // The exit show uses the non-force provider and gets campaign 201, while the start show
        // uses the force provider; each intent echoes the type it was asked for.
        Intent exitIntent = showAndTakeIntent(exit, 7);
        assertEquals("201", exitIntent.getStringExtra("cmsCampainId"));
        assertEquals(7, exitIntent.getIntExtra("cmsActionType", 0));

        CMSWCrossPromotionForceProvider start = new CMSWCrossPromotionForceProvider(activity);
        start.load(activity, 6);
        assertEquals(6, showAndTakeIntent(start, 6).getIntExtra("cmsActionType", 0));
    }

    @Test
    public void nativeAdsAreTheTypeFourListRotatedWhenUsed() throws Exception {
        CMSWBAdsProvider provider = new CMSWBAdsProvider(activity);
        provider.load(activity, 4);
        // Both types 4 and 3 are loaded, but only type 4 becomes ready, as the final readiness
        // assertion expects.
        provider.load(activity, 3);
        awaitReady(provider, 4);
        ArrayList<CMSAd> ads = provider.nativeAd(activity, "9");
        assertEquals("301", ads.get(0).getAdID());
        assertEquals("302", ads.get(1).getAdID());
        RelativeLayout media = new RelativeLayout(activity);
        // With every argument null, including the activity, prepareNativeAdView is expected to add
        // nothing to the media layout.
        ads.get(0).prepareNativeAdView(null, null, null, media, null, null, null, null, null);
        assertEquals("no activity: no image", 0, media.getChildCount());
        // Marking 301 used moves it out of first place, so 302 is returned next; an unknown id
        // such as 999 leaves the order unchanged.
        provider.nativeAdUsed(activity, "301");
        assertEquals("302", provider.getNativeAd(activity, "9").getAdID());
        provider.nativeAdUsed(activity, "999");
        assertEquals("302", provider.getNativeAd(activity, "9").getAdID());
        // Using a native ad sends its show event as type 4.
        await("show event", () -> stubEvents().contains("event com.WaterfallsFramesForPhotos 301 4 0"));
        assertFalse("video reward is never ready", provider.isReadyForAdType(3));
        assertNull(provider.addBanner(activity, "9"));
    }

    /**
     * Builds the ad screen directly with the same extras a provider puts on its Intent, so screen
     * tests do not depend on the server's ad list; only the file path varies, and the link and
     * pixel still point at HOST so a tap reaches the server.
     */
    private CMSInterstitialActivity adScreen(String fileName) {
        Intent intent = new Intent(activity, CMSInterstitialActivity.class)
                .putExtra("cmsActionId", "9")
                .putExtra("cmsFileName", fileName)
                .putExtra("cmsLink", HOST + "/click/101?adId=101")
                .putExtra("cmsTrackingPixel", HOST + "/pixel/101")
                .putExtra("cmsCampainId", "101")
                .putExtra("cmsActionType", 2);
        return Robolectric.buildActivity(CMSInterstitialActivity.class, intent).setup().get();
    }

    /**
     * Writes a 20 by 30 PNG into the cache directory so screens and banners have a decodable file;
     * every call overwrites the same ad.png.
     */
    private File image() throws Exception {
        File file = new File(activity.getCacheDir(), "ad.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(20, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void bannerDrawnAgainDrawsOnlyItsNewIcon() throws Exception {
        String icon = image().getPath();
        CMSBanner banner = new CMSBanner(activity, 2, "Sky Frames", icon, HOST + "/click/201", "201", "OPEN");
        // drawBanner on an existing banner replaces its content. After measuring, laying out and
        // drawing at 400 by 100, exactly three children must remain, not a second icon beside the
        // first.
        banner.drawBanner(activity, 2, "Snow Frames", icon, HOST + "/click/202", "202", "OPEN");
        banner.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 400, 100);
        // With the NATIVE graphics mode set on the class, drawing into a bitmap canvas runs real
        // rendering rather than a no-op.
        banner.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        assertEquals("button, icon and title", 3, banner.getChildCount());
    }

    @Test
    public void adScreenShowsTheImageAndClosesForTheActionByButtonOrBack() throws Exception {
        CMSInterstitialActivity screen = adScreen(image().getPath());
        assertTrue(((android.widget.ImageView) screen.findViewById(R.id.imageView)).getDrawable() != null);
        assertEquals("image and close button", 2, ((android.view.ViewGroup) screen.findViewById(R.id.containerR)).getChildCount());
        // Child 1 of containerR is the close button, after the image at child 0.
        CMSInterstitialCloseButton close = (CMSInterstitialCloseButton) ((android.view.ViewGroup) screen.findViewById(R.id.containerR)).getChildAt(1);
        int width = close.getWidth();
        // Setting the radius to the current width must double the width, e.g. width 40 gives
        // radius 40 and then width 80. Idling the main looper lets the requested relayout run
        // before the width is read again.
        close.setRadius(width);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("measured again for the larger radius", 2 * width, close.getWidth());
        // The close tap posts "close 9" once. The later back press only finishes the screen and
        // must not post a second close.
        close.performClick();
        assertEquals(List.of("close 9"), messages);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals("back during the exit posts no second close", List.of("close 9"), messages);
    }

    @Test
    public void adScreenTapFiresThePixelSendsTheClickAndOpensTheLink() throws Exception {
        CMSInterstitialActivity screen = adScreen(image().getPath());
        screen.findViewById(R.id.imageView).performClick();
        // The tap starts an Intent for the cmsLink value, and the pixel hit and the click event
        // (type 2, event 1) then reach the server.
        assertEquals(HOST + "/click/101?adId=101", shadowOf(screen).getNextStartedActivity().getDataString());
        await("pixel and click", () -> stubEvents().contains("pixel 101")
                && stubEvents().contains("event com.WaterfallsFramesForPhotos 101 2 1"));
    }

    @Test
    public void adScreenWithAnUndecodableFileClosesAtOnce() throws Exception {
        File broken = new File(activity.getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // These bytes are not an image, so decoding the creative fails.
            out.write("not an image".getBytes());
        }
        CMSInterstitialActivity screen = adScreen(broken.getPath());
        // The screen finishes during setup and still posts the close message for action 9, just as
        // a close tap would.
        assertTrue(screen.isFinishing());
        assertEquals(List.of("close 9"), messages);
        // Runs main-looper tasks still pending from the early finish so they execute inside this
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
