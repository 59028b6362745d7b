/*
 * Unity Ads provider that starts the Unity SDK with the key stored in option "151" and turns SDK
 * callbacks into messages on a shared Unity message handler. The constructor registers the
 * instance as an observer of that handler, so the provider receives zone messages from any source.
 * In receiveNotification it copies a zone's status to every ad type passed to load, but only when
 * that zone matches its own: option "176", else the stored default placement, else a fixed name.
 * The show methods play the zone when it is ready and otherwise post a not-ready message for it.
 * SDK start and finish callbacks post full-screen shown, closed and reward main messages;
 * unregisterReceiver reverses the constructor's registration.
 */
package com.elraTec.models.providers;

import android.app.Activity;
import android.os.CountDownTimer;

import com.elraTec.CMSMain;
import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.helpers.messages.CMSObserver;
import com.elraTec.helpers.messages.CMSUnityMessageHandler;
import com.elraTec.models.message.CMSMainMessage;
import com.elraTec.models.message.CMSUnityMessage;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.placement.Placement;

import java.util.ArrayList;

public class CMSUnityAdsProvider extends CMSProvider implements CMSObserver{

    /**
     * Ad types this provider was asked to load; receiveNotification updates the ready flag of
     * each. Every qualifying load appends its type without checking for duplicates.
     */
    private ArrayList<Integer> forAdTypes = new ArrayList<>();

    public CMSUnityAdsProvider() {
        // Registering here means the instance receives zone messages from creation until
        // unregisterReceiver is called.
        CMSUnityMessageHandler.getInstance().register(this);
    }

    @Override
    public void load(final Activity a, int adType) {
        super.load(a, adType);

        // With no key in option "151" the SDK is never started. The type is marked not ready,
        // which posts a ready message unless it is an interstitial or exit interstitial, and it is
        // not marked loaded.
        if(getOptionValue("151").length() == 0) {
            setIsReadyForAdType(adType, false);
            return;
        }
        // Only banner, video reward, interstitial and exit interstitial types start the SDK and
        // get tracked. Native and start-interstitial types skip straight to being marked loaded.
        if (adType == CMSConstants.BANNER_TYPE || adType == CMSConstants.VIDEO_REWARD_TYPE || adType == CMSConstants.INTERSTITIAL_TYPE || adType == CMSConstants.EXIT_INTERSTITIAL_TYPE) {
            forAdTypes.add(adType);
            // initialize runs again on each qualifying load, each time with a new listener.
            UnityAds.initialize(a,getOptionValue("151"), new IUnityAdsListener()
            {
                @Override
                public void onUnityAdsReady(String placementId)
                {
                    // Records the SDK's default placement the first time any placement becomes
                    // ready. returnVideoZoneForThisProvider falls back to it when option "176" is
                    // empty.
                    if (CMSMain.defaultUnityZone == null)
                        CMSMain.defaultUnityZone = Placement.getDefaultPlacement();

                    CMSUnityMessage message = new CMSUnityMessage();
                    message.setZoneID(placementId);
                    message.setStatus(true);
                    // Goes through the handler instead of setting flags directly, so every
                    // registered provider sees the ready zone and checks it in
                    // receiveNotification.
                    CMSUnityMessageHandler.getInstance().postNotification(message);
                }
                @Override
                public void onUnityAdsStart(String placementId)
                {
                    fullScreenADdisplayedForActionID();
                }
                @Override
                public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState)
                {

                    // The reward message is sent only for a completed play that showVideoReward
                    // started, since that is the only place here that sets the flag to true. The
                    // closed message follows in every finish state.
                    if (finishState == UnityAds.FinishState.COMPLETED && CMSMain.unityVideoRewardIsPlaying) {
                        CMSMainMessage message = new CMSMainMessage();
                        message.setMessage(CMSConstants.CMS_FULLSCREEN_AD_REWARD);
                        CMSMainMessageHandler.getInstance().postNotification(message);
                    }
                    fullScreenADclosedForActionID();
                }
                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId)
                {
                    // An SDK error posts the zone as not ready, which clears the tracked types of
                    // any provider using that zone.
                    CMSUnityMessage message = new CMSUnityMessage();
                    message.setZoneID(placementId);
                    message.setStatus(false);
                    CMSUnityMessageHandler.getInstance().postNotification(message);
                }

            });

        }

        // Reached for any type once a key is set, including types that never started the SDK.
        setLoadedForAdType(adType, true);
    }
    /**
     * Does anything only when CMSMain.cmsRestarted is set. When its one-second timer finishes, it
     * re-posts the current readiness of each listed placement and of the default placement. This
     * lets providers re-sync their flags without waiting for new SDK callbacks.
     */
    public void configureAllPlacement(final ArrayList<String> mPlacement, final Activity a)
    {
        if(CMSMain.cmsRestarted) {
            new CountDownTimer(1000, 500)
            {
                public void onTick(long millisUntilFinished)
                {

                }

                public void onFinish()
                {
                    for (int i = 0; i < mPlacement.size(); i++) {
                        CMSUnityMessage message = new CMSUnityMessage();
                        message.setZoneID(mPlacement.get(i));
                        message.setStatus(UnityAds.isReady(mPlacement.get(i)));
                        CMSUnityMessageHandler.getInstance().postNotification(message);
                    }

                    if(Placement.getDefaultPlacement() != null)
                    {
                        CMSUnityMessage message = new CMSUnityMessage();
                        message.setZoneID(Placement.getDefaultPlacement());
                        // The no-argument isReady checks the SDK's default placement.
                        message.setStatus(UnityAds.isReady());
                        CMSUnityMessageHandler.getInstance().postNotification(message);
                    }
                }
            }.start();
        }
    }

    public void unregisterReceiver() {
        CMSUnityMessageHandler.getInstance().unregister(this);
    }


    /**
     * Clears the reward flag before showing, so a completed interstitial never produces a reward
     * message. showExitInterstitial repeats the same steps.
     */
    @Override
    public void showInterstitial(Activity a, final String p_ID) {
        super.showInterstitial(a, p_ID);

        if(getOptionValue("151").length() == 0) {
            return;
        }
        // Any exception here is swallowed, so a failed show posts nothing and does not reach the
        // caller.
        try {
            if(a != null) {
                String zoneToShow = returnVideoZoneForThisProvider();
                if (UnityAds.isReady(zoneToShow)) {
                    CMSMain.unityVideoRewardIsPlaying = false;
                    UnityAds.show(a, zoneToShow);
                } else {
                    //video not ready, report the zone as unavailable
                    CMSUnityMessage message = new CMSUnityMessage();
                    message.setZoneID(zoneToShow);
                    message.setStatus(false);
                    // This provider receives the message as well, and since the zone is its own,
                    // it clears the ready flag of every tracked type.
                    CMSUnityMessageHandler.getInstance().postNotification(message);
                }
            }
        } catch (Exception e2) {
            //ne prikazuj reklamu ako imas jos neke dodatne gluposti
        }
    }
    @Override
    public void showExitInterstitial(Activity a, final String p_ID)
    {
        super.showExitInterstitial(a, p_ID);

        if(getOptionValue("151").length() == 0) {
            return;
        }

        try
        {
            if(a != null) {
                String zoneToShow = returnVideoZoneForThisProvider();
                if (UnityAds.isReady(zoneToShow))
                {
                    CMSMain.unityVideoRewardIsPlaying = false;
                    UnityAds.show(a, zoneToShow);
                }
                else
                {
                    //video not ready, report the zone as unavailable
                    CMSUnityMessage message = new CMSUnityMessage();
                    message.setZoneID(zoneToShow);
                    message.setStatus(false);
                    CMSUnityMessageHandler.getInstance().postNotification(message);
                }
            }
        }
        catch (Exception e2)
        {
            //ne prikazuj reklamu ako imas jos neke dodatne gluposti
        }
    }
    @Override
    public void showVideoReward(Activity a, final String p_ID) {
        super.showVideoReward(a, p_ID);

        if(getOptionValue("151").length() == 0) {
            return;
        }
        if(a != null) {
            try {
                String zoneToShow = returnVideoZoneForThisProvider();
                if (UnityAds.isReady(zoneToShow)) {
                    // Set only here, so onUnityAdsFinish can tell a rewarded play from an
                    // interstitial one.
                    CMSMain.unityVideoRewardIsPlaying = true;
                    UnityAds.show(a, zoneToShow);
                } else {
                    //video not ready, report the zone as unavailable
                    CMSUnityMessage message = new CMSUnityMessage();
                    message.setZoneID(returnVideoZoneForThisProvider());
                    message.setStatus(false);
                    CMSUnityMessageHandler.getInstance().postNotification(message);
                }
            } catch (Exception e2) {
                //ne prikazuj reklamu ako imas jos neke dodatne gluposti
            }
        }
    }

    /**
     * Picks the zone in this order: option "176" if it is non-empty, then the stored default
     * placement, then "rewardedVideoZone". For example, with option "176" empty and no ready
     * callback yet, it returns "rewardedVideoZone"; after the first ready callback it returns the
     * default placement.
     */
    private String returnVideoZoneForThisProvider() {
        if(getOptionValue("176").length() != 0) {
            return getOptionValue("176");
        }
        else {
            return ((CMSMain.defaultUnityZone != null) ? CMSMain.defaultUnityZone : "rewardedVideoZone");
        }

    }

    @Override
    public void receiveNotification(Object notification) {
        if(notification instanceof CMSUnityMessage) {

            CMSUnityMessage unityMessage = (CMSUnityMessage)notification;

            // The zone match ignores case. Example: if forAdTypes holds banner and video reward
            // and a matching message has status true, both become ready, and each posts a ready
            // message unless it is an interstitial or exit interstitial type.
            if(this.returnVideoZoneForThisProvider().equalsIgnoreCase(unityMessage.getZoneID())) {
                for(int i = 0; i < forAdTypes.size(); ++i) {
                    setIsReadyForAdType(forAdTypes.get(i), unityMessage.getStatus());
                }
            }
        }
    }
}
