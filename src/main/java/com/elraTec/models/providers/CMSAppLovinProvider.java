/*
 * Adapts the AppLovin SDK to the CMSProvider contract. load picks one of five loaders by ad type,
 * and each loader asks the SDK for ads and reports the outcome through setIsReadyForAdType.
 * Received interstitials are cached in currentAd, currentExitAd and currentStartAd. Rewarded video
 * keeps its listeners and incentivized object in fields, so the show and hide paths reuse them.
 * Start-interstitial and native loads race a Timer against the SDK callback, and the show methods
 * depend on load having already run for the same type, because that is where the cached ad, the
 * incentivized object and sdkKey are set.
 */
package com.elraTec.models.providers;

import android.app.Activity;
import android.content.Context;

import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.CMSHelperFunctions;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.models.ads.CMSAd;
import com.elraTec.models.ads.CMSAdAppLovin;
import com.elraTec.models.message.CMSMainMessage;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CMSAppLovinProvider extends CMSProvider {

    /**
     * Stays null until option "205" is non-empty. It is passed to every AppLovinSdk.getInstance
     * call and copied into each native item.
     */
    private String sdkKey = null;
    /**
     * Shared by the three interstitial show methods, so each show replaces the previous dialog.
     * unregisterReceiver only dismisses whichever dialog was created last.
     */
    private AppLovinInterstitialAdDialog interstitialAdDialog;
    /**
     * These four rewarded-video fields are all assigned together in loadRewardVideo. The hide
     * callback and showVideoReward read them later.
     */
    private AppLovinAdLoadListener mAppLovinAdLoadIncentivizedInterstitialListener;
    private AppLovinAdDisplayListener mAppLovinAdDisplayListener;
    private AppLovinAdVideoPlaybackListener mAppLovinAdVideoPlaybackListener;
    private AppLovinIncentivizedInterstitial mAppLovinIncentivizedInterstitial;
    /**
     * Timeout timer for the start interstitial. Whichever SDK callback runs first cancels it and
     * sets it back to null.
     */
    private Timer startActionLoad;
    private Timer nativeLoad;
    /**
     * Ads received but not yet shown. Only currentAd is refreshed after a show, while the exit and
     * start ads remain until a later load replaces them.
     */
    private AppLovinAd currentAd, currentExitAd, currentStartAd;
    private AppLovinSdkSettings settings = new AppLovinSdkSettings();
    /**
     * Defaults to 10 and is overwritten whenever option "207" parses. An empty or "0" option keeps
     * whatever value the previous load left.
     */
    private int numberOfNativeAdToLoad = 10;
    private ArrayList<CMSAd> mNativeAds = new ArrayList<CMSAd>();
    /**
     * Counts consecutive failures with ordinary error codes. A successful receive resets the count
     * to 0.
     */
    private int numberOfFailed = 0, numberOfExitFailed = 0;


    @Override
    public void load(Activity mActivity, int adType) {
        super.load(mActivity, adType);
        // When option "205" is empty, sdkKey keeps its value from an earlier load.
        if(getOptionValue("205").length() > 0)
            sdkKey = getOptionValue("205");
        if (adType == CMSConstants.INTERSTITIAL_TYPE) {
         loadInterstitial(mActivity);
        } else if (adType == CMSConstants.NATIVE_TYPE) {
            loadNativeAd(mActivity);
        } else if (adType == CMSConstants.START_INTERSTITIAL_TYPE) {
            loadStartInterstitial(mActivity);
        } else if (adType == CMSConstants.VIDEO_REWARD_TYPE) {
            loadRewardVideo(mActivity);
        } else if (adType == CMSConstants.EXIT_INTERSTITIAL_TYPE) {
            loadExitInterstitial(mActivity);
        }
        // Marked as loaded as soon as the request has been started, not when an ad arrives. This
        // also happens for an adType no branch handles. Actual availability is tracked separately
        // through setIsReadyForAdType.
        setLoadedForAdType(adType,true);
    }


    /**
     * Builds the playback, display and load listeners before creating and preloading the
     * incentivized interstitial. The order matters because the preload call and the later adHidden
     * callback both need the load listener to exist.
     */
    private void loadRewardVideo(Activity mActivity) {
        mAppLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                // Only a fully watched video posts the reward message. A partial view posts
                // nothing.
                if (fullyWatched) {
                    CMSMainMessage message = new CMSMainMessage();
                    message.setMessage(CMSConstants.CMS_FULLSCREEN_AD_REWARD);
                    CMSMainMessageHandler.getInstance().postNotification(message);
                }
            }
        };
        mAppLovinAdDisplayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                fullScreenADdisplayedForActionID();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                fullScreenADclosedForActionID();
                // After the ad closes, the next video is preloaded right away. This lets readiness
                // become true again without another load call.
                mAppLovinIncentivizedInterstitial.preload(mAppLovinAdLoadIncentivizedInterstitialListener);
            }
        };
        mAppLovinAdLoadIncentivizedInterstitialListener = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, true);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, false);
            }
        };
        // Each call creates a new instance, which replaces the one held from an earlier load.
        mAppLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(AppLovinSdk.getInstance(sdkKey, settings, mActivity));
        mAppLovinIncentivizedInterstitial.preload(mAppLovinAdLoadIncentivizedInterstitialListener);
    }


    /**
     * Whichever of the timer or the SDK callback reaches the submit flag first decides readiness,
     * and the other side is then ignored. For example, if the ad arrives after
     * CMS_START_ACTION_LOAD_TIME, the timer has already posted false. adReceived then stores
     * currentStartAd but posts nothing.
     */
    private void loadStartInterstitial(Activity mActivity) {
        if (mActivity != null) {
            // A timer left over from an earlier start load is cancelled, so that it cannot fire
            // against this new request.
            if (startActionLoad != null) {
                startActionLoad.cancel();
                startActionLoad = null;
            }
            // The timer is created before the request so the callbacks can cancel it. If a
            // callback runs before the schedule step, startActionLoad is already null and the
            // timeout is never scheduled.
            startActionLoad = new Timer();
            TimerTask doAsynchronousTaskContinue = new TimerTask() {
                public void run() {
                    if(!isAlreadySubmitStatusForStartAction()) {
                        setAlreadySubmitStatusForStartAction(true);
                        setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
                    }
                }
            };
            AppLovinSdk.getInstance(sdkKey, settings, mActivity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    if (startActionLoad != null) {
                        startActionLoad.cancel();
                        startActionLoad = null;
                    }
                    // A null ad cancels the timer but posts no readiness, and it leaves the submit
                    // flag unset.
                    if (appLovinAd != null) {
                        currentStartAd = appLovinAd;
                        if(!isAlreadySubmitStatusForStartAction()) {
                            setAlreadySubmitStatusForStartAction(true);
                            setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, true);
                        }
                    }
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    if (startActionLoad != null) {
                        startActionLoad.cancel();
                        startActionLoad = null;
                    }
                    if(!isAlreadySubmitStatusForStartAction()) {
                        setAlreadySubmitStatusForStartAction(true);
                        setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
                    }
                }
            });
           if (startActionLoad != null && doAsynchronousTaskContinue != null)
               startActionLoad.schedule(doAsynchronousTaskContinue, CMSConstants.CMS_START_ACTION_LOAD_TIME);
        }
    }

    private void loadExitInterstitial(Activity mActivity) {
        if (mActivity != null) {
            // The listener captures mActivity, so every retry reuses the same Activity.
            AppLovinSdk.getInstance(sdkKey, settings, mActivity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    if (appLovinAd != null) {
                        currentExitAd = appLovinAd;
                        setIsReadyForAdType(CMSConstants.EXIT_INTERSTITIAL_TYPE, true);
                        numberOfExitFailed = 0;
                    }
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    setIsReadyForAdType(CMSConstants.EXIT_INTERSTITIAL_TYPE, false);
                    // Codes -102 and -103 retry without touching the counter. Other codes retry
                    // while the provider's counter stays below 5.
                    if (errorCode == -102 || errorCode == -103) {
                        loadExitInterstitial(mActivity);
                    } else {
                        numberOfExitFailed++;
                        // For example, with five ordinary failures in a row the counter reaches 1
                        // through 4 and each time retries. At 5 it stops, and only a later
                        // successful receive sets it back to 0.
                        if (numberOfExitFailed < 5)
                            loadExitInterstitial(mActivity);
                    }
                }
            });
        }
    }


    /**
     * Same retry scheme as the exit loader, but it uses currentAd and numberOfFailed.
     */
    private void loadInterstitial(Activity mActivity) {
        if (mActivity != null) {
            AppLovinSdk.getInstance(sdkKey, settings, mActivity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    if (appLovinAd != null) {
                        currentAd = appLovinAd;
                        setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, true);
                        numberOfFailed = 0;
                    }
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
                    // Codes -102 and -103 retry without touching the counter. Other codes retry
                    // while the provider's counter stays below 5.
                    if (errorCode == -102 || errorCode == -103) {
                        loadInterstitial(mActivity);
                    } else {
                        numberOfFailed++;
                        // The counter is not reset when loading stops, so a fresh load after five
                        // failures fails once and stops again until an ad is received.
                        if (numberOfFailed < 5)
                            loadInterstitial(mActivity);
                    }
                }
            });
        }
    }




    /**
     * The list is emptied first, so callers of nativeAd or getNativeAd see no ads until the SDK
     * answers. The timer posts readiness false if CMS_NATIVE_LOAD_TIME passes first. Unlike the
     * start loader, a late success can still post true.
     */
    private void loadNativeAd(Context mActivity) {
        if (mActivity != null) {
            mNativeAds.clear();
            if (nativeLoad != null) {
                nativeLoad.cancel();
                nativeLoad = null;
            }
            nativeLoad = new Timer();
            TimerTask doAsynchronousTaskContinue = new TimerTask() {
                public void run() {
                    setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
                }
            };
            if (getOptionValue("207").length() != 0 && !getOptionValue("207").equalsIgnoreCase("0")) {
                try {
                    // A value that does not parse as an integer falls back to 10.
                    numberOfNativeAdToLoad = Integer.valueOf(getOptionValue("207"));
                } catch (Exception e) {
                    numberOfNativeAdToLoad = 10;
                }
            }
            AppLovinSdk.getInstance(sdkKey, settings, mActivity).getNativeAdService().loadNativeAds(numberOfNativeAdToLoad, new AppLovinNativeAdLoadListener() {
                @Override
                public void onNativeAdsLoaded(List list) {
                    for (Object nativeAd : list) {
                        // Caps the stored ads at the requested count even when the SDK returns
                        // more. For example, with a count of 3 and five ads returned, the loop
                        // adds three and breaks.
                        if (mNativeAds.size() < numberOfNativeAdToLoad) {
                            CMSAdAppLovin item = new CMSAdAppLovin();
                            item.setSdkKey(sdkKey);
                            item.setNativeAd((AppLovinNativeAd) nativeAd);
                            mNativeAds.add(item);
                        } else
                            break;

                    }
                    if (nativeLoad != null) {
                        nativeLoad.cancel();
                        nativeLoad = null;
                    }
                    // Readiness is reported true even when the returned list was empty.
                    setIsReadyForAdType(CMSConstants.NATIVE_TYPE, true);
                }

                @Override
                public void onNativeAdsFailedToLoad(int errorCode) {
                    if (nativeLoad != null) {
                        nativeLoad.cancel();
                        nativeLoad = null;
                    }
                    setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
                }
            });
            // The null check skips scheduling when a callback has already cleared nativeLoad.
            if (nativeLoad != null && doAsynchronousTaskContinue != null)
                nativeLoad.schedule(doAsynchronousTaskContinue, CMSConstants.CMS_NATIVE_LOAD_TIME);
        }
    }


    @Override
    public void showInterstitial(Activity mActivity, String adID) {
        super.showInterstitial(mActivity, adID);
        // The dialog and its listener are set up even when no ad is cached. In that case nothing
        // is shown and readiness is left unchanged.
        interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(sdkKey, settings, mActivity), mActivity);
        interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                fullScreenADdisplayedForActionID();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                fullScreenADclosedForActionID();
            }
        });
        if (interstitialAdDialog != null && currentAd != null) {
            // Readiness is cleared before showing. loadInterstitial then requests a replacement,
            // so readiness returns to true only when that next ad arrives.
            setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
            // When option "206" is non-empty, its value is passed as the second argument of
            // showAndRender.
            if (getOptionValue("206").length() > 0)
                interstitialAdDialog.showAndRender(currentAd, getOptionValue("206"));
            else
                interstitialAdDialog.showAndRender(currentAd);
            loadInterstitial(mActivity);
        }
    }


    @Override
    public void showExitInterstitial(Activity mActivity, String adID) {
        super.showExitInterstitial(mActivity, adID);
        interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(sdkKey, settings, mActivity), mActivity);
        interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                fullScreenADdisplayedForActionID();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                fullScreenADclosedForActionID();
            }
        });
        // Unlike showInterstitial, this neither clears readiness nor requests a new exit ad, so a
        // second call shows the same cached currentExitAd again.
        if (interstitialAdDialog != null && currentExitAd != null) {
            if (getOptionValue("206").length() > 0)
                interstitialAdDialog.showAndRender(currentExitAd, getOptionValue("206"));
            else
                interstitialAdDialog.showAndRender(currentExitAd);
        }
    }


    @Override
    public void showStartInterstitial(Activity mActivity, String adID) {
        super.showStartInterstitial(mActivity, adID);
        interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(sdkKey, settings, mActivity), mActivity);
        interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                fullScreenADdisplayedForActionID();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                fullScreenADclosedForActionID();
            }
        });
        // Readiness is not reset here, and no new start ad is requested.
        if (interstitialAdDialog != null && currentStartAd != null) {
            if (getOptionValue("206").length() > 0)
                interstitialAdDialog.showAndRender(currentStartAd, getOptionValue("206"));
            else
                interstitialAdDialog.showAndRender(currentStartAd);
        }
    }


    @Override
    public void showVideoReward(Activity mActivity, String actionID) {
        // This requires loadRewardVideo to have run, because the incentivized object and both
        // listeners are assigned only there.
        if (mAppLovinIncentivizedInterstitial.isAdReadyToDisplay() && mAppLovinAdVideoPlaybackListener != null && mAppLovinAdDisplayListener != null) {
            // Readiness is cleared before the video shows. It comes back only through the preload
            // that adHidden starts.
            setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, false);
            mAppLovinIncentivizedInterstitial.show(mActivity, null, mAppLovinAdVideoPlaybackListener, mAppLovinAdDisplayListener);
        }
    }


    public void unregisterReceiver() {
        try {
            // Any exception raised while checking or dismissing the dialog is caught and ignored.
            if (interstitialAdDialog != null && interstitialAdDialog.isShowing())
                interstitialAdDialog.dismiss();
        } catch (Exception e) {

        }
    }


    @Override
    public ArrayList<CMSAd> nativeAd(Activity mActivity, String actionID) {
        // Returns the provider's own list object, not a copy. A later loadNativeAd clears and
        // refills that same object, while rotation in nativeAdUsed assigns whatever
        // CMSHelperFunctions.rotate returns.
        return mNativeAds;
    }

    @Override
    public CMSAd getNativeAd(Activity mActivity, String actionID) {
        // Always hands out the head of the list, so nativeAdUsed must rotate the list before a
        // different ad comes first. An empty list yields null.
        if(mNativeAds.size() > 0)
            return mNativeAds.get(0);
        else
            return null;
    }

    @Override
    public void nativeAdUsed(Activity mActivity, String adID) {
        super.nativeAdUsed(mActivity,adID);
        if(mNativeAds.size() > 0) {
            // A matching adID anywhere in the list triggers one rotate by 1 of the whole list. The
            // matched item is not removed, and an ID that is not present leaves the list
            // unchanged.
            for(int i = 0 ; i < mNativeAds.size() ; i++) {
                if(mNativeAds.get(i).getAdID().equals(adID)) {
                    mNativeAds = CMSHelperFunctions.rotate(mNativeAds,1);
                    return;
                }
            }
        }
    }
}
