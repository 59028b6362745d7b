/*
 * Loads and shows Google Mobile Ads banners, interstitials, start interstitials, rewarded videos
 * and native ads for the provider framework inherited from CMSProvider. load dispatches on the ad
 * type to a loader that reads the ad unit id from option "40", builds the ad object and attaches a
 * listener; these listeners, plus a one-shot Timer for banner, start and native loads, report
 * availability through setIsReadyForAdType. showInterstitial, showStartInterstitial and
 * showVideoReward act on objects the loaders stored in fields and do nothing while those fields
 * are null. Rewarded-video readiness is not set directly: it is posted as a Boolean to
 * CMSAdMobRewardMessageHandler and applied in receiveNotification.
 */
package com.elraTec.models.providers;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.messages.CMSAdMobRewardMessageHandler;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.helpers.messages.CMSObserver;
import com.elraTec.models.ads.CMSAd;
import com.elraTec.models.ads.CMSAdAdmob;
import com.elraTec.models.message.CMSMainMessage;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class CMSAdMobProvider extends CMSProvider implements CMSObserver{
	private AdView adView;
	private InterstitialAd interstitialAd;
	private InterstitialAd startInterstitialAd;
	/**
	 * Timeout timers for banner, start-interstitial and native loads; a listener that answers
	 * first cancels and nulls its timer, so a late timeout cannot overwrite the listener's result.
	 */
	private Timer bannerLoad;
	private Timer startActionLoad;
	private RewardedVideoAd mRewardedVideoAd;
	/**
	 * Native ads received so far; getNativeAd hands out index 0 and nativeAdUsed removes entries
	 * by id.
	 */
	private ArrayList<CMSAd> mNativeAds = new ArrayList<CMSAd>();
    private Timer nativeLoad;
    
	public CMSAdMobProvider()
	{
		super();
		// Registering here lets reward-ready Booleans posted by the rewarded video listener reach
		// receiveNotification; unregisterReceiver undoes it.
		CMSAdMobRewardMessageHandler.getInstance().register(this);
	}
	
	@Override
	public void load(Activity act, int type) {
		super.load(act, type);
		// Option "217" goes to MobileAds.initialize only when non-empty; an empty value skips
		// initialization but the type-specific load still runs.
		if (this.getOptionValue("217").length() != 0)
            MobileAds.initialize(act, this.getOptionValue("217"));
            
        // 2 = interstitial, 1 = banner, 6 = start interstitial, 3 = video reward, 4 = native
        if (type == CMSConstants.INTERSTITIAL_TYPE)
        	loadInterstitial(act);
        else if (type == CMSConstants.BANNER_TYPE)
        	loadBanner(act);
        else if (type == CMSConstants.START_INTERSTITIAL_TYPE)
        	loadStartInterstitial(act);
        else if (type == CMSConstants.VIDEO_REWARD_TYPE)
            loadRewardVideo(act);
        else if (type == CMSConstants.NATIVE_TYPE)
            loadNativeAd(act);
            
		// Set even when a loader returned early on a missing ad unit id; whether an ad is actually
		// available is tracked separately by the ready flag.
		setLoadedForAdType(type, true);
	}
	
	private void loadNativeAd(final Activity act)
	{
        // An empty ad unit id marks the type not ready and returns without any request; every
        // loader starts with this check.
        if (this.getOptionValue("40").length() == 0)
        {
            setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
            return;
        }
        
        // Drops ads from the previous round so the list only holds results of this request.
        this.mNativeAds.clear();
        
        // Cancels a timer left from an earlier request so its timeout cannot mark native ads not
        // ready after this request succeeds.
        if (nativeLoad != null)
        {
            nativeLoad.cancel();
            nativeLoad = null;
        }
        
        // Marks native ads as not ready if nothing arrives before the timeout
        nativeLoad = new Timer();
       TimerTask doAsynchronousTask = new TimerTask() {
           @Override
           public void run() {
               setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
           }
       };

        
        AdLoader adLoader = new AdLoader.Builder(act, this.getOptionValue("40")).forUnifiedNativeAd(
            new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
             @Override
               public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                 // A native ad loaded successfully; keep it and mark native ads as ready.
                   if (unifiedNativeAd != null)
                   {
                       CMSAdAdmob ad = new CMSAdAdmob();
                       ad.setNativeAd(unifiedNativeAd);
                       mNativeAds.add(ad);
                       
                       // Stops the pending timeout so it does not later flip readiness to false
                       // while an ad is held.
                       if (nativeLoad != null)
                       {
                           nativeLoad.cancel();
                           nativeLoad = null;
                       }
                       
                       setIsReadyForAdType(CMSConstants.NATIVE_TYPE, true);
                   }
               }
            }).withAdListener(
            new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A native ad failed to load; mark native ads as not ready.
                    if (nativeLoad != null)
                    {
                        nativeLoad.cancel();
                        nativeLoad = null;
                    }
                    setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
                }
            }).build();
        
        // Load the native ad.
        adLoader.loadAd(new AdRequest.Builder().build());
        
        // Scheduled after loadAd, so the timeout fires once, CMS_NATIVE_LOAD_TIME after the
        // request, unless a callback cancelled the timer first.
        if (nativeLoad != null && doAsynchronousTask != null)
            nativeLoad.schedule(doAsynchronousTask, CMSConstants.CMS_NATIVE_LOAD_TIME);

	}

	@Override
	public void nativeAdUsed(Activity act, String identifier) {
		super.nativeAdUsed(act, identifier);
		// The loop removes every ad whose id matches, not only the first, and found records
		// whether any matched.
		boolean found = false;
		Iterator<CMSAd> iter = mNativeAds.iterator();
		while (iter.hasNext())
		{
			CMSAd ad = iter.next();
			if (ad.getAdID().equals(identifier))
			{
				found = true;
				iter.remove();
			}
		}
		
		// Reloads only when this call emptied the list: with one held ad whose id is used, the
		// list drops to 0 and found is true, so a new load starts; an unknown id on an empty list
		// changes nothing.
		if (this.mNativeAds.size() == 0 && found == true)
		{
			setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
			loadNativeAd(act);
		}
	}
	
	@Override
	public CMSAd getNativeAd(Activity act, String identifier) {
		// Returns the oldest held ad without consulting identifier, or null when none has arrived;
		// the ad stays in the list until nativeAdUsed removes it.
		if (this.mNativeAds.size() > 0)
			return this.mNativeAds.get(0);
		
		return null;
	}
	
	private void loadRewardVideo(final Activity act)
    {
        if (this.getOptionValue("40").length() == 0)
        {
            setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, false);
            return;
        }
        
		final AdRequest adRequest = new AdRequest.Builder().build();
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(act);
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() 
		  {
		    @Override
		    public void onRewardedVideoAdLoaded()
		    {
				// Posts true to the reward handler, which receiveNotification turns into the
				// video-reward ready flag.
				CMSAdMobRewardMessageHandler.getInstance().postNotification(true);
		    }
		
		    @Override
		    public void onRewardedVideoAdOpened()
		    {
				fullScreenADdisplayedForActionID();
		    }
		
		    @Override
		    public void onRewardedVideoStarted() {
		        // Do nothing.
		    }
		
		    @Override
		    public void onRewardedVideoAdClosed()
		    {
				fullScreenADclosedForActionID();
				
				// Marks the video not ready before requesting the next one, so a show call between
				// close and the next load does nothing.
				CMSAdMobRewardMessageHandler.getInstance().postNotification(false);
				
		        // Requests a replacement with the same ad unit id and request, so a later
		        // showVideoReward has an ad once it loads.
		        mRewardedVideoAd.loadAd(getOptionValue("40"), adRequest);
		    }
		
		    @Override
		    public void onRewarded(RewardItem reward) 
		    {
                // The reward is announced to the rest of the app as a CMS_FULLSCREEN_AD_REWARD
                // message on the main message handler.
                CMSMainMessage msg = new CMSMainMessage();
                msg.setMessage(CMSConstants.CMS_FULLSCREEN_AD_REWARD);
                CMSMainMessageHandler.getInstance().postNotification(msg);
		    }
		
		    @Override
		    public void onRewardedVideoAdLeftApplication() 
		    {
		        // Do nothing.
		    }
		
		    @Override
		    public void onRewardedVideoAdFailedToLoad(int errorCode)
		    {
		    	// A failed load posts false, so the ready flag is cleared through the same path as
		    	// a successful load sets it.
		    	CMSAdMobRewardMessageHandler.getInstance().postNotification(false);
		    }

			@Override
			public void onRewardedVideoCompleted() {
			}
		  });
		
           mRewardedVideoAd.loadAd(this.getOptionValue("40"), adRequest);
	}
	
	private void loadStartInterstitial(final Activity act)
    {
        
        if (this.getOptionValue("40").length() == 0)
        {
            setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
            return;
        }
        
        if (act != null)
        {
            if (this.startActionLoad != null)
            {
                this.startActionLoad.cancel();
                this.startActionLoad = null;
            }

            
            this.startActionLoad = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    // The already-submitted flag makes only the first of timeout, load or failure
                    // decide the start-interstitial ready state; later events leave it as is.
                    if (!isAlreadySubmitStatusForStartAction())
                    {
                        setAlreadySubmitStatusForStartAction(true);
                        setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
                    }
                }
            };

            
            // Built on the application context rather than the activity itself.
            this.startInterstitialAd = new InterstitialAd(act.getApplicationContext());
            this.startInterstitialAd.setAdUnitId(this.getOptionValue("40"));
            final AdRequest adRequest = new AdRequest.Builder().build();
            this.startInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (!isAlreadySubmitStatusForStartAction())
                    {
                        setAlreadySubmitStatusForStartAction(true);
                        setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, true);
                    }
                    
                    if (startActionLoad != null)
                    {
                        startActionLoad.cancel();
                        startActionLoad = null;
                    }
                }
                
                @Override
                public void onAdClosed() {
                	// Unlike the regular interstitial, closing does not request a new start
                	// interstitial.
                	fullScreenADclosedForActionID();
                }
                
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    fullScreenADdisplayedForActionID();
                }
                
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (startActionLoad != null)
                    {
                        startActionLoad.cancel();
                        startActionLoad = null;
                    }
                    if (!isAlreadySubmitStatusForStartAction())
                    {
                        setAlreadySubmitStatusForStartAction(true);
                        setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
                    }
                }
                
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
            this.startInterstitialAd.loadAd(adRequest);

            // The timeout runs CMS_START_ACTION_LOAD_TIME after the request and is skipped if a
            // callback already cancelled and nulled the timer.
            if (startActionLoad != null && doAsynchronousTask != null)
                startActionLoad.schedule(doAsynchronousTask, CMSConstants.CMS_START_ACTION_LOAD_TIME);

        }
    }
	
	private void loadInterstitial(final Activity act)
	{
        if (this.getOptionValue("40").length() == 0)
        {
            setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
            return;
        }

		if (act != null)
		{
			this.interstitialAd = new InterstitialAd(act.getApplicationContext());
			this.interstitialAd.setAdUnitId(this.getOptionValue("40"));

			final AdRequest adRequest = new AdRequest.Builder().build();
			this.interstitialAd.setAdListener(new AdListener() {
				// Failure counter kept per listener; each loadInterstitial call creates a new
				// listener, so the count restarts at 0.
				int numberOfFailed = 0;
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, true);
				}
				
				@Override
				public void onAdClosed() {
					fullScreenADclosedForActionID();
					// After a close the count resets and a new ad is requested, so the next
					// showInterstitial has one once it loads.
					numberOfFailed = 0;
					interstitialAd.loadAd(adRequest);
				}
				
				@Override
				public void onAdOpened() {
					super.onAdOpened();
					fullScreenADdisplayedForActionID();
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
					// Network errors retry immediately and are not counted, so they can repeat
					// without limit.
					if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) 
					{
						if (interstitialAd != null)
						{
							if (adRequest != null)
								interstitialAd.loadAd(adRequest);
						}
					}
					else
					{
						// Other errors count toward a limit: failures 1 to 4 retry, the fifth
						// raises the count to 5 and stops further requests until the ad is closed
						// or reloaded.
						this.numberOfFailed++;
						if (numberOfFailed < 5 && interstitialAd != null)
						{
							if (adRequest != null)
								interstitialAd.loadAd(adRequest);
						}
					}
				}
				
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}
			});
			this.interstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * Builds a new AdView each call, replacing the one addBanner returns, and starts a timeout
	 * that marks the banner not ready if no callback arrives in time.
	 */
	private void loadBanner(final Activity act) {
        if (this.getOptionValue("40").length() == 0)
        {
            setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
            return;
        }
        
		if (act != null)
		{
	        // Cancels the previous timeout so it cannot clear readiness for this newer banner.
	        if (this.bannerLoad != null)
	        {
	            this.bannerLoad.cancel();
	            this.bannerLoad = null;
	        }
	
	        
	        this.bannerLoad = new Timer();
	        TimerTask doAsynchronousTask = new TimerTask() {
	            @Override
	            public void run() {
	                setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
	            }
	        };
	        
			this.adView = new AdView(act.getApplicationContext());
			this.adView.setAdUnitId(this.getOptionValue("40"));
			// SMART_BANNER lets the SDK size the banner to the screen width.
			this.adView.setAdSize(AdSize.SMART_BANNER);
			
			if (this.adView != null) {
				this.adView.setVisibility(View.VISIBLE);
				final AdRequest adRequest = new AdRequest.Builder().build();
				this.adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
                        if (bannerLoad != null)
                        {
                            bannerLoad.cancel();
                            bannerLoad = null;
                        }
						setIsReadyForAdType(CMSConstants.BANNER_TYPE,true);
					}
	
					@Override
					public void onAdClosed() {
						// A closed banner is marked not ready and the same AdView requests a new
						// ad.
						setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
						adView.loadAd(adRequest);
					}
	
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
                        if (bannerLoad != null)
                        {
                            bannerLoad.cancel();
                            bannerLoad = null;
                        }
						setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
					}
	
					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
					}
				});
				this.adView.loadAd(adRequest);
			}
            
            if (bannerLoad != null)
            {
                if (doAsynchronousTask != null)
                    bannerLoad.schedule(doAsynchronousTask, CMSConstants.CMS_BANNER_LOAD_TIME);
            }

		}
	}

	@Override
	public ViewGroup addBanner(final Activity act, String identifier) {
		// Returns null when the activity is missing or finishing, so no view is handed to a
		// closing screen.
		if (act != null && !act.isFinishing()) {
			if (this.adView != null) {

				// An AdView can have only one parent, so it is detached from its current one
				// before the caller adds it elsewhere.
				if (this.adView.getParent() != null) {
					((ViewGroup)this.adView.getParent()).removeView(this.adView);
					
					this.adView.setVisibility(View.INVISIBLE);
					// Hides the banner briefly after the move: the timer runs 500 ms with 250 ms
					// ticks that do nothing and only onFinish shows it again.
					new CountDownTimer(500, 250)
					{
						@Override
						public void onFinish() {
							adView.setVisibility(View.VISIBLE);
						}
						@Override
						public void onTick(long millisUntilFinished) {
						}
					}.start();
				}
				
				// A banner that is not ready triggers a fresh load, but the current view is still
				// returned.
				if (!this.isReadyForAdType(CMSConstants.BANNER_TYPE)) {
					this.loadBanner(act);
				}
				return this.adView;
			} else {
				// With no AdView yet, a load starts and the caller gets null; a later call returns
				// the banner once it exists.
				setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
				this.loadBanner(act);
			}
		}
		return null;
	}
	
	@Override
	public void showInterstitial(Activity act, String identifier) {
		super.showInterstitial(act,identifier);
		if (this.interstitialAd != null)
		{
			if (this.interstitialAd.isLoaded())
			{
                // Readiness is cleared before showing, and it becomes true again only after
                // onAdClosed reloads and onAdLoaded fires.
                setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
				this.interstitialAd.show();
			} else {
				// A not-yet-loaded ad is replaced by a new InterstitialAd and listener, which also
				// resets the failure count.
				this.loadInterstitial(act);
			}
		}
	}
	
    @Override
    public void showStartInterstitial(Activity act, String identifier) {
        super.showStartInterstitial(act,identifier);
        if (this.startInterstitialAd != null)
        {
            if (this.startInterstitialAd.isLoaded())
            {
                this.startInterstitialAd.show();
            }
        }
    }
	
	@Override
	public void showVideoReward(Activity act, String identifier)
	{
        super.showVideoReward(act,identifier);
        // Shows only an ad that has finished loading; otherwise the call does nothing and no
        // reload is requested.
        if (this.mRewardedVideoAd != null && mRewardedVideoAd.isLoaded())
            mRewardedVideoAd.show();
	}

	public void unregisterReceiver() {
		CMSAdMobRewardMessageHandler.getInstance().unregister(this);
	}

	@Override
	public void receiveNotification(Object message) {
			// Only Boolean messages change state; any other message type is ignored.
			if (message instanceof Boolean)
			{		
				Boolean videoReady = (Boolean)message;
	        	setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, videoReady);
			}
	}
}
