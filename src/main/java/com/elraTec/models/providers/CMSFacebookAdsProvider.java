/*
 * Runs Audience Network ads behind the CMSProvider contract. load initializes the SDK and starts
 * one of five loaders by ad type. Each loader builds an SDK ad object with the option "120" value
 * as its placement, attaches a listener and requests an ad. The listeners report readiness through
 * setIsReadyForAdType and pass display, close and reward events on to the base class helpers or
 * the shared message handler. Banner, native and start-interstitial loads also start a Timer that
 * marks the type not ready unless a callback cancels it first. The show and add methods then hand
 * out what has loaded.
 */
package com.elraTec.models.providers;

import android.app.Activity;
import android.view.ViewGroup;

import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.CMSHelperFunctions;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.models.ads.CMSAd;
import com.elraTec.models.ads.CMSAdFacebook;
import com.elraTec.models.message.CMSMainMessage;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class CMSFacebookAdsProvider extends CMSProvider {
    private AdView adView;
    /**
     * Native ads delivered since the last native load. loadNativeAd clears it, the listener
     * appends, nativeAdUsed removes entries by ID and getNativeAd returns the head.
     */
    private ArrayList<CMSAd> mNativeAds = new ArrayList<>();
    private InterstitialAd interstitialAd;
    private InterstitialAd startInterstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * One timeout Timer per timed load type, null when none is pending. Each callback cancels and
     * nulls its Timer so the timeout task cannot report not ready after the real result arrives.
     */
    private Timer startActionLoad, bannerLoad, nativeLoad;

    @Override
    public void load(Activity activity, int typeOfAd) {
        // A type that matches none of the five branches below is neither requested nor marked
        // loaded.
        super.load(activity, typeOfAd);
        // The SDK is initialized on every load call, before any ad object for the requested type
        // is created.
        AudienceNetworkAds.initialize(activity);
        if (typeOfAd == CMSConstants.INTERSTITIAL_TYPE) {
            loadInterstitial(activity);
            // Loaded is set as soon as the request starts, so it means requested. Readiness
            // arrives later from the listener, or at once as false when the placement option is
            // empty.
            setLoadedForAdType(CMSConstants.INTERSTITIAL_TYPE, true);
        } else if (typeOfAd == CMSConstants.START_INTERSTITIAL_TYPE) {
            loadStartInterstitial(activity);
            setLoadedForAdType(CMSConstants.START_INTERSTITIAL_TYPE, true);
        } else if (typeOfAd == CMSConstants.BANNER_TYPE) {
            loadBanner(activity);
            setLoadedForAdType(CMSConstants.BANNER_TYPE, true);
        } else if (typeOfAd == CMSConstants.NATIVE_TYPE) {
            loadNativeAd(activity);
            setLoadedForAdType(CMSConstants.NATIVE_TYPE, true);
        } else if (typeOfAd == CMSConstants.VIDEO_REWARD_TYPE) {
            loadRewardVideo(activity);
            setLoadedForAdType(CMSConstants.VIDEO_REWARD_TYPE, true);
        }
    }

    /**
     * Builds a new rewarded video object on each call and replaces the field. With an empty option
     * it only reports not ready. With a null activity it does nothing, and the ready state is left
     * as it was.
     */
    private void loadRewardVideo(Activity activity) {
        if (getOptionValue("120").length() == 0) {
            setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, false);
        } else {
            if (activity != null) {
                rewardedVideoAd = new RewardedVideoAd(activity, getOptionValue("120"));
                rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, true);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // The impression callback, not a display callback, serves as the signal
                        // that the full-screen ad is showing.
                        fullScreenADdisplayedForActionID();
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        // The reward message carries no action id. It is posted when the video
                        // completes, before it is closed.
                        CMSMainMessage message = new CMSMainMessage();
                        message.setMessage(CMSConstants.CMS_FULLSCREEN_AD_REWARD);
                        CMSMainMessageHandler.getInstance().postNotification(message);
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        // Requests the next video at once so that a later showVideoReward finds
                        // one loaded. Readiness turns true again only when that load's onAdLoaded
                        // fires.
                        if (rewardedVideoAd != null) {
                            rewardedVideoAd.loadAd();
                        }
                        fullScreenADclosedForActionID();
                    }
                });

                rewardedVideoAd.loadAd();
            }
        }
    }

    /**
     * Each call discards earlier native ads and starts a single request. The timeout only marks
     * native not ready and does not stop the SDK request, so a late onAdLoaded can still add an ad
     * and set ready back to true.
     */
    private void loadNativeAd(Activity activity) {
        if (getOptionValue("120").length() == 0) {
            setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
        } else {
            if (activity != null) {
                // Clearing here means ads from an earlier load are dropped even if a caller has
                // not used them yet.
                mNativeAds.clear();
                // Cancels any earlier timeout so that only one native timer is pending.
                if (nativeLoad != null) {
                    nativeLoad.cancel();
                    nativeLoad = null;
                }
                nativeLoad = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
                    }
                };
                final NativeAd mNativeAd = new NativeAd(activity, getOptionValue("120"));
                mNativeAd.setAdListener(new NativeAdListener() {
                    // Set only once this listener's ad loads. Until then a click posts no message.
                    private CMSAdFacebook cmsNativeAdFacebook;

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (nativeLoad != null) {
                            nativeLoad.cancel();
                            nativeLoad = null;
                        }
                        setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (mNativeAd != null) {
                            // Detaches the SDK ad from any views before it is wrapped and stored.
                            mNativeAd.unregisterView();
                            cmsNativeAdFacebook = new CMSAdFacebook();
                            cmsNativeAdFacebook.setNativeAd(mNativeAd);

                            mNativeAds.add(cmsNativeAdFacebook);
                            if (nativeLoad != null) {
                                nativeLoad.cancel();
                                nativeLoad = null;
                            }

                            setIsReadyForAdType(CMSConstants.NATIVE_TYPE, true);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (cmsNativeAdFacebook != null) {
                            CMSMainMessage message = new CMSMainMessage();
                            message.setMessage(CMSConstants.CMS_NATIVE_AD_CLICKED);
                            // The click message uses the wrapper's ad ID as its action id, the
                            // same ID that nativeAdUsed matches on.
                            message.setForActionId(cmsNativeAdFacebook.getAdID());
                            CMSMainMessageHandler.getInstance().postNotification(message);
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }
                });
                mNativeAd.loadAd();
                if (nativeLoad != null && task != null) {
                    // Scheduled after loadAd, so the request is already under way when the
                    // countdown starts. Timer.schedule takes the delay in milliseconds.
                    nativeLoad.schedule(task, CMSConstants.CMS_NATIVE_LOAD_TIME);
                }
            }
        }
    }

    /**
     * Reports start-interstitial readiness at most once while the already-submitted flag stays
     * set. Whichever of the timeout, onError and onAdLoaded runs first sets the flag and reports,
     * and the others report nothing. For example, if the timeout fires before the ad arrives, the
     * type stays not ready, yet showStartInterstitial still shows the ad, because it checks
     * isAdLoaded.
     */
    private void loadStartInterstitial(final Activity activity) {
        if (getOptionValue("120").length() == 0) {
            setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
        } else {
            if (activity != null) {

                if (startActionLoad != null) {
                    startActionLoad.cancel();
                    startActionLoad = null;
                }
                startActionLoad = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (!isAlreadySubmitStatusForStartAction()) {
                            setAlreadySubmitStatusForStartAction(true);
                            setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
                        }
                    }
                };

                startInterstitialAd = new InterstitialAd(activity, getOptionValue("120"));
                // Unlike the regular interstitial, this listener requests no new ad on dismiss, so
                // each start interstitial is shown at most once per load call.
                startInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        fullScreenADdisplayedForActionID();
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        fullScreenADclosedForActionID();
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        // The Timer is cancelled before reporting, so the timeout task cannot also
                        // try to report.
                        if (startActionLoad != null) {
                            startActionLoad.cancel();
                            startActionLoad = null;
                        }
                        if (!isAlreadySubmitStatusForStartAction()) {
                            setAlreadySubmitStatusForStartAction(true);
                            setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (!isAlreadySubmitStatusForStartAction()) {
                            setAlreadySubmitStatusForStartAction(true);
                            setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, true);
                        }
                        if (startActionLoad != null) {
                            startActionLoad.cancel();
                            startActionLoad = null;
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                startInterstitialAd.loadAd();
                if (startActionLoad != null && task != null) {
                    startActionLoad.schedule(task, CMSConstants.CMS_START_ACTION_LOAD_TIME);
                }
            }
        }
    }

    private void loadInterstitial(Activity activity) {
        if (getOptionValue("120").length() == 0) {
            setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
        } else {
            if (activity != null) {
                // The object and its listener are replaced on each call. The counter kept in the
                // old listener is dropped with it.
                interstitialAd = new InterstitialAd(activity, getOptionValue("120"));
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    // This counter belongs to this listener instance and counts errors other than
                    // network errors. Retries happen on failures 1 to 4, so there are at most five
                    // attempts. Only a dismiss resets the counter. A successful load does not.
                    int numberOfFailed = 0;

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        fullScreenADdisplayedForActionID();
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Requests the next interstitial right after dismiss so that a later
                        // showInterstitial has one. Readiness stays false until onAdLoaded.
                        if (interstitialAd != null) {
                            interstitialAd.loadAd();
                        }
                        numberOfFailed = 0;
                        fullScreenADclosedForActionID();
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        // Not ready is reported before any retry, so callers never see a stale
                        // true while a retry is pending.
                        setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
                        // A network error retries without counting, so it has no retry limit.
                        if (error != null && error.getErrorCode() == AdError.NETWORK_ERROR_CODE) {
                            if (interstitialAd != null) {
                                interstitialAd.loadAd();
                            }

                        } else {
                            numberOfFailed++;
                            if (numberOfFailed < 5) {
                                if (interstitialAd != null) {
                                    interstitialAd.loadAd();
                                }
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // showInterstitial sets readiness back to false when it shows, and this
                        // callback sets it true again after the reload on dismiss.
                        setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, true);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                interstitialAd.loadAd();
            }
        }
    }


    /**
     * Each call replaces the banner view and starts a fresh request with a timeout. With an empty
     * option it only reports not ready, and with a null activity it does nothing.
     */
    private void loadBanner(final Activity activity) {
        if (getOptionValue("120").length() == 0) {
            setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
        } else {
            if (activity != null) {

                if (bannerLoad != null) {
                    bannerLoad.cancel();
                    bannerLoad = null;
                }
                bannerLoad = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
                    }
                };
                // The view it replaces is destroyed, so its listener reports no more.
                if (adView != null) {
                    // Destroying the old view before replacing the field stops a detached banner
                    // from reporting readiness for the new one.
                    adView.destroy();
                }
                // Create a banner's ad view
                if (CMSHelperFunctions.isTablet(activity).equalsIgnoreCase("tablet")) {
                    // isTablet returns a string. Only "tablet", compared without regard to case,
                    // selects the 90-pixel-high banner, and any other value gets 50. The view is
                    // built on the application context rather than the activity.
                    adView = new AdView(activity.getApplicationContext(),
                            getOptionValue("120"),
                            AdSize.BANNER_HEIGHT_90);
                } else {
                    adView = new AdView(activity.getApplicationContext(),
                            getOptionValue("120"),
                            AdSize.BANNER_HEIGHT_50);
                }


                // Set a listener to get notified on changes or when the user interact with the ad.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        if (bannerLoad != null) {
                            bannerLoad.cancel();
                            bannerLoad = null;
                        }
                        setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (bannerLoad != null) {
                            bannerLoad.cancel();
                            bannerLoad = null;
                        }
                        setIsReadyForAdType(CMSConstants.BANNER_TYPE, true);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // A click marks the banner not ready and reloads the same view. No timeout
                        // Timer is started for this reload.
                        setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
                        adView.loadAd();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });

                // Request an ad
                adView.loadAd();
                if (bannerLoad != null && task != null) {
                    // The countdown starts after the request is sent. If neither callback arrives
                    // within CMS_BANNER_LOAD_TIME milliseconds, the banner is marked not ready.
                    bannerLoad.schedule(task, CMSConstants.CMS_BANNER_LOAD_TIME);
                }
            }
        }
    }

    /**
     * Returns the stored list itself, so callers see later additions and removals. Both arguments
     * are ignored.
     */
    @Override
    public ArrayList<CMSAd> nativeAd(Activity activity, String forActionId) {
        return mNativeAds;
    }


    /**
     * Removes every stored ad whose ID equals nativeAdID. A new load starts only when that empties
     * the list. For example, with [A, B], using A leaves [B] and nothing reloads. Using B then
     * empties the list and reloads. An unknown ID changes nothing.
     */
    @Override
    public void nativeAdUsed(Activity activity, String nativeAdID) {
        super.nativeAdUsed(activity, nativeAdID);
        Iterator<CMSAd> cmsAdIterator = mNativeAds.iterator();
        boolean used = false;
        while (cmsAdIterator.hasNext()) {
            if (cmsAdIterator.next().getAdID().equals(nativeAdID)) {
                used = true;
                cmsAdIterator.remove();
            }
        }
        if (mNativeAds.size() == 0 && used) {
            // Not ready is set before reloading, because loadNativeAd reports again only through
            // its listener or timeout.
            setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
            loadNativeAd(activity);
        }

    }

    @Override
    public CMSAd getNativeAd(Activity activity, String forActionId) {
        if (mNativeAds.size() > 0) {
            // The oldest stored ad comes first. Null means no native ad is stored.
            return mNativeAds.get(0);
        }
        return null;
    }

    @Override
    public void showInterstitial(Activity activity, String sender) {
        super.showInterstitial(activity, sender);
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // Readiness drops to false before show, so the same ad cannot be offered twice. If
            // nothing is loaded, only the base class call runs.
            setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
            interstitialAd.show();
        }
    }

    @Override
    public void showVideoReward(Activity activity, String sender) {
        super.showVideoReward(activity, sender);
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            // As with the interstitial, readiness is cleared before show. The close callback
            // requests the next video.
            setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, false);
            rewardedVideoAd.show();
        }
    }


    @Override
    public void showStartInterstitial(Activity activity, String sender) {
        super.showStartInterstitial(activity, sender);
        // Unlike the other show methods, this does not change readiness, because the start type
        // reports once through its own flag.
        if (startInterstitialAd != null && startInterstitialAd.isAdLoaded()) {
            startInterstitialAd.show();
        }
    }

    /**
     * Returns the banner view ready to be attached, or null when the activity is null or
     * finishing, or when no view exists yet.
     */
    @Override
    public ViewGroup addBanner(Activity activity, String forActionId) {
        if (activity != null && !activity.isFinishing()) {
            if (adView != null) {
                // An Android view can have only one parent, so the banner is detached from its old
                // container before being handed out again.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // The existing view is returned even while it reloads. Because loadBanner replaces
                // the view, the view returned here is destroyed when the reload builds a new one.
                if (!isReadyForAdType(CMSConstants.BANNER_TYPE)) {
                    loadBanner(activity);
                }
                return adView;
            } else {
                // With no view yet, a first load is started and null is returned, so callers must
                // ask again after readiness turns true.
                setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
                loadBanner(activity);
            }
        }
        return null;
    }

}
