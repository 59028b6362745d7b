/*
 * Runs the launcher activity under Robolectric and then acts as a host app. It waits for
 * cmsStarted and the readiness callbacks, then asks CMSMain for a banner, interstitials, a video
 * reward and native ads, printing each result. Callbacks are observed through the log lines
 * MainActivity writes under its TAG, and printCallbacks prints only lines not printed before.
 */
package com.WaterfallsFramesForPhotos;

import static com.elraTec.CMSTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraTec.CMSInterstitialActivity;
import com.elraTec.CMSMain;
import com.elraTec.CMSTestSupport;
import com.elraTec.models.ads.CMSAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app's launcher activity in Robolectric against the stand-in server and,
 * as a host app would, shows each action of the options through CMSMain, printing what comes
 * back and each callback. Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class CMSStart {
    /**
     * Counts the log lines for the tag that have already been printed; printCallbacks continues
     * from here.
     */
    private int printed;
    private MainActivity activity;

    private void printCallbacks() {
        // CMSMain posts its deliveries to the main looper, which Robolectric runs only when idled,
        // so callbacks show up in the log only after this.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(MainActivity.TAG);
        for (; printed < logs.size(); printed++) {
            System.out.println("  callback: " + logs.get(printed).msg);
        }
    }

    /**
     * Matches whole messages, so the action ID must be included, as in "bannerAvaiableForActionID
     * 1".
     */
    private boolean received(String callback) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            if (item.msg.equals(callback)) {
                return true;
            }
        }
        return false;
    }

    private void closeFullScreenAd() {
        // Takes the next recorded started-activity intent, if there is one. Only a
        // CMSInterstitialActivity is built and closed with back; any other intent is consumed and
        // dropped.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null && CMSInterstitialActivity.class.getName().equals(intent.getComponent().getClassName())) {
            System.out.println("  full-screen ad " + intent.getStringExtra("cmsCampainId") + " shown, closed by back");
            Robolectric.buildActivity(CMSInterstitialActivity.class, intent).setup().get().onBackPressed();
        }
        printCallbacks();
    }

    @Test
    public void run() throws Exception {
        CMSTestSupport.resetLibrary();
        System.out.println("Starting the host activity");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("cmsStarted", () -> received("cmsStarted"));
        printCallbacks();
        // A start interstitial may have been started during loading; it is closed here.
        closeFullScreenAd();

        System.out.println("Loading every action");
        // Moves the main looper clock forward seven seconds, so the loads that onPostExecute
        // posted with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        await("readiness", () -> received("bannerAvaiableForActionID 1") && received("nativeAvaiableForActionID 4")
                && received("videoRewardedAvaiableForActionID 3"));
        printCallbacks();

        ViewGroup banner = CMSMain.addBannerForActionID("1");
        System.out.println("Banner for action 1: " + (banner == null ? "none" : banner.getClass().getSimpleName()));
        if (banner != null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
        }
        printCallbacks();

        // Each action is asked twice in a row, so the second call shows what a provider does
        // before its next ad is prepared.
        for (String actionId : new String[]{"2", "7"}) {
            for (int call = 1; call <= 2; call++) {
                System.out.println("Interstitial for action " + actionId + ", call " + call + ": shown "
                        + CMSMain.showInterstitialForActionID(actionId));
                closeFullScreenAd();
            }
        }

        System.out.println("Video reward for action 3: shown " + CMSMain.showVideoRewardForActionID("3"));
        printCallbacks();

        ArrayList<CMSAd> nativeAds = CMSMain.nativeAdsForActionID("4");
        System.out.println("Native ads for action 4: " + nativeAds.size());
        for (CMSAd ad : nativeAds) {
            LinearLayout view = new LinearLayout(activity);
            TextView title = new TextView(activity);
            TextView callToAction = new TextView(activity);
            view.addView(title);
            view.addView(callToAction);
            // Each native ad fills the given title and call-to-action views, which are then
            // printed with its ID.
            ad.prepareNativeAdView(activity, view, new ImageView(activity), new RelativeLayout(activity), title,
                    callToAction, new RelativeLayout(activity), null, Collections.<View>singletonList(callToAction));
            System.out.println("  " + ad.getAdID() + ": " + title.getText() + " [" + callToAction.getText() + "]");
        }
        if (!nativeAds.isEmpty()) {
            // The result is true whenever action 4 exists, whatever the providers did with the ad.
            System.out.println("Native ad " + nativeAds.get(0).getAdID() + " used: "
                    + CMSMain.nativeAdUsedForActionID("4", nativeAds.get(0).getAdID()));
        }
        printCallbacks();
        System.out.println("Done");
    }
}
