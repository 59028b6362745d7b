/*
 * Connects the IronSource mediation SDK to CMSProvider. A single SDK-wide interstitial serves the
 * interstitial, start and exit types. Listener callbacks do not set readiness directly: they post
 * to CMSIronSourceMessageHandler, with which this object registers in its constructor.
 * receiveNotification ignores the posted value and reads the SDK's current ready state again for
 * each type that load has recorded. init starts the SDK and attaches the rewarded listener only
 * when option "216" is non-empty. isIntLoaded keeps the interstitial listener and request from
 * being set up again while one is pending or has filled.
 */
package com.elraTec.models.providers;

import android.app.Activity;

import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.messages.CMSIronSourceMessageHandler;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.helpers.messages.CMSObserver;
import com.elraTec.models.message.CMSMainMessage;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CMSIronSource extends CMSProvider implements CMSObserver {
    /**
     * True from the moment a request is set up until a load fails. It is not reset when an
     * interstitial is shown or closed.
     */
    private boolean isIntLoaded = false;
    private Timer startActionLoad;
    /**
     * Every type passed to load, duplicates included. receiveNotification uses only contains, so
     * duplicates have no effect.
     */
    private ArrayList<Integer> forAdTypes = new ArrayList<>();

    public CMSIronSource() {
        CMSIronSourceMessageHandler.getInstance().register(this);
    }

    /**
     * Undoes the registration made in the constructor.
     */
    public void unregisterReceiver() {
        CMSIronSourceMessageHandler.getInstance().unregister(this);
    }

    @Override
    public void load(Activity activity, int typeOfAd) {
        super.load(activity, typeOfAd);
        forAdTypes.add(typeOfAd);
        if (typeOfAd == CMSConstants.START_INTERSTITIAL_TYPE) {
            // Same start-action timeout pattern as the other providers. The first reporter sets
            // the shared flag, and the interstitial callbacks cancel this Timer.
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

            if (startActionLoad != null) {
                startActionLoad.schedule(task, CMSConstants.CMS_START_ACTION_LOAD_TIME);
            }
        }

        // While a request is pending or has filled, later loads only post a notification, so a
        // newly added type gets the current state without a new request.
        if (isIntLoaded) {
            CMSIronSourceMessageHandler.getInstance().postNotification(true);
        } else {
            loadInterstitial();
        }
        // Marks the type as loaded once the request or notification has been issued, not when an
        // ad is ready.
        setLoadedForAdType(typeOfAd, true);
    }

    private void setRewardVideoListener() {
        // Availability changes are posted to the same handler, so a change in the rewarded video
        // also makes every recorded interstitial type re-read its state.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                CMSIronSourceMessageHandler.getInstance().postNotification(available);
            }

            @Override
            public void onRewardedVideoAdStarted() {
                // Start and end of playback stand in for the full-screen display and close events.
                fullScreenADdisplayedForActionID();
            }

            @Override
            public void onRewardedVideoAdEnded() {
                fullScreenADclosedForActionID();
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                CMSMainMessage message = new CMSMainMessage();
                message.setMessage(CMSConstants.CMS_FULLSCREEN_AD_REWARD);
                CMSMainMessageHandler.getInstance().postNotification(message);

            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {

            }
        });
    }

    private void loadInterstitial() {
        if (!isIntLoaded) {
            // The flag is set before the listener and request, so a load call made during setup
            // does not set them up again.
            isIntLoaded = true;
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    // The posted true value is not read. The observer asks the SDK directly.
                    CMSIronSourceMessageHandler.getInstance().postNotification(true);
                    if (startActionLoad != null) {
                        startActionLoad.cancel();
                        startActionLoad = null;
                    }
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    // The next load requests the interstitial again.
                    isIntLoaded = false;
                    // Posts even on failure, so every recorded type is refreshed to not ready, and
                    // the start type reports once.
                    CMSIronSourceMessageHandler.getInstance().postNotification(false);
                    if (startActionLoad != null) {
                        startActionLoad.cancel();
                        startActionLoad = null;
                    }

                }

                @Override
                public void onInterstitialAdOpened() {
                    fullScreenADdisplayedForActionID();
                }

                @Override
                public void onInterstitialAdClosed() {
                    fullScreenADclosedForActionID();
                    // Requests a new interstitial after close only if the SDK has none ready, so
                    // one already filled is not requested twice.
                    if (!IronSource.isInterstitialReady()) {
                        IronSource.loadInterstitial();
                    }
                }

                @Override
                public void onInterstitialAdShowSucceeded() {

                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

                }

                @Override
                public void onInterstitialAdClicked() {

                }
            });

            if (!IronSource.isInterstitialReady()) {
                IronSource.loadInterstitial();
            } else {
                // If an interstitial is already ready, this matches what onInterstitialAdReady
                // does, because that callback may not fire for an ad that is already there.
                CMSIronSourceMessageHandler.getInstance().postNotification(true);
                if (startActionLoad != null) {
                    startActionLoad.cancel();
                    startActionLoad = null;
                }
            }
        }
    }

    public void init(Activity activity) {
        if (getOptionValue("216").length() != 0) {
            // The rewarded listener is attached before init, so availability changes during
            // startup are delivered.
            setRewardVideoListener();
            IronSource.init(activity, getOptionValue("216"));
        }
    }

    @Override
    public void showInterstitial(Activity activity, String sender) {
        super.showInterstitial(activity, sender);
        if (IronSource.isInterstitialReady()) {
            // Each show method passes its own placement name, "interstitial", "exit" or "start",
            // to the same SDK interstitial.
            IronSource.showInterstitial("interstitial");
        }
    }

    @Override
    public void showExitInterstitial(Activity activity, String sender) {
        super.showExitInterstitial(activity, sender);
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial("exit");
        }
    }

    @Override
    public void showStartInterstitial(Activity activity, String sender) {
        super.showStartInterstitial(activity, sender);
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial("start");
        }
    }

    @Override
    public void showVideoReward(Activity activity, String sender) {
        super.showVideoReward(activity, sender);
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        }
    }

    @Override
    public void resume(Activity activity) {
        super.resume(activity);
        // The activity lifecycle is forwarded to the SDK after the base class handles it.
        IronSource.onResume(activity);
    }

    @Override
    public void pause(Activity activity) {
        super.pause(activity);
        IronSource.onPause(activity);
    }

    @Override
    public void receiveNotification(Object object) {
        // One interstitial state feeds three types. For example, if the rewarded video becomes
        // available while no interstitial is ready, the interstitial and exit types are set false,
        // video is set true, and the start type changes only if it has not reported yet.
        boolean value = IronSource.isInterstitialReady();
        if (forAdTypes.contains(CMSConstants.INTERSTITIAL_TYPE)) {
            setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, value);
        }
        if (forAdTypes.contains(CMSConstants.START_INTERSTITIAL_TYPE)) {
            if (!isAlreadySubmitStatusForStartAction()) {
                setAlreadySubmitStatusForStartAction(true);
                setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, value);
            }
        }
        if (forAdTypes.contains(CMSConstants.EXIT_INTERSTITIAL_TYPE)) {
            setIsReadyForAdType(CMSConstants.EXIT_INTERSTITIAL_TYPE, value);
        }
        if (forAdTypes.contains(CMSConstants.VIDEO_REWARD_TYPE)) {
            setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, IronSource.isRewardedVideoAvailable());
        }
    }
}
