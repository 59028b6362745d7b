/*
 * Keeps all library state in static fields and drives it from the host's resume and pause. The
 * first resume starts a background StartTask that fetches the options. Its onPostExecute runs on
 * the main thread: it stores the parser, raises optionsReady and possibly onNeedConsent, loads
 * each action's providers and ends with cmsStarted. CMSMainMessage notifications reach
 * receiveNotification, are moved to the main thread by handler and mapped in deliver to one
 * interface callback each. The show calls look up the action by ID and return false or null until
 * the options have loaded.
 */
package com.elraTec;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.CMSHelperFunctions;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.helpers.messages.CMSObserver;
import com.elraTec.models.actions.CMSAction;
import com.elraTec.models.ads.CMSAd;
import com.elraTec.models.message.CMSMainMessage;
import com.elraTec.models.providers.CMSAdMobProvider;
import com.elraTec.models.providers.CMSAppLovinProvider;
import com.elraTec.models.providers.CMSIronSource;
import com.elraTec.models.providers.CMSProvider;
import com.elraTec.models.providers.CMSUnityAdsProvider;
import com.elraTec.parsers.CMSCountryParser;
import com.elraTec.parsers.CMSGetOptionParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Start and hub of the library. The host activity hands over resume and pause, the options are
 * fetched and the actions and their providers loaded. Every CMSMainMessage reaches the host's
 * CMSMainInterface on the UI thread, and the host shows ads through the calls for an action ID.
 */
public class CMSMain implements CMSObserver {

    /**
     * Callbacks the host receives, all called on the main thread, either from deliver or from
     * StartTask.onPostExecute.
     */
    public interface CMSMainInterface {
        void optionsReady();

        void cmsStarted();

        void onNeedConsent();

        void videoRewardedForActionID(String actionID);

        void videoRewardedUnavaiableForActionID(String actionID);

        void videoRewardedAvaiableForActionID(String actionID);

        void startInterstitialUnavaiableForActionID(String actionID);

        void startInterstitialAvaiableForActionID(String actionID);

        void takeoverADdisplayedForActionID(String actionID);

        void takeoverADhiddenForActionID(String actionID);

        void nativeDidClick(String actionID);

        void bannerAvaiableForActionID(String actionID);

        void bannerUnavaibleForActionID(String actionID);

        void nativeAvaiableForActionID(String actionID);

        void nativeUnavaiableForActionID(String actionID);
    }

    /**
     * Set by the start timer when no start interstitial was shown in time. Once it is true, a
     * start interstitial that becomes available later is not shown, and nothing in this class sets
     * it back.
     */
    public static boolean loadingHidden = false;
    public static boolean hasCrossPromotion = true;
    public static boolean fromServer = true;
    public static boolean cmsRestarted = false;
    public static boolean unityVideoRewardIsPlaying = false;
    public static String defaultUnityZone = null;

    private static final CMSMain instance = new CMSMain();
    private static Handler handler;
    private static Activity activity, startActivity;
    private static CMSMainInterface mainInterface;
    private static CMSGetOptionParser parser;
    /**
     * lastShownActionId is set by every show call and by a start interstitial that was shown,
     * while lastVideoActionId is set only by showVideoRewardForActionID. deliver reports
     * full-screen show and reward messages under these IDs.
     */
    private static String lastShownActionId, lastVideoActionId;
    /**
     * Both are reset by start. handled makes the start interstitial a one-time attempt per start,
     * and shown tells the timer not to hide loading.
     */
    private static boolean startInterstitialHandled, startInterstitialShown;

    private CMSMain() {
    }

    /**
     * The activity and interface are replaced before the branch, so callbacks and shows always use
     * the latest host. The first call starts the library, and a different activity that arrives
     * while the starting one is finishing restarts it. In every other case the providers only
     * resume.
     */
    public static void resume(Activity act, CMSMainInterface cmsInterface) {
        activity = act;
        mainInterface = cmsInterface;
        if (startActivity == null) {
            start(act);
        } else if (act != startActivity && startActivity.isFinishing()) {
            restart(act);
        } else {
            for (CMSProvider provider : allProviders()) {
                provider.resume(act);
            }
        }
    }

    /**
     * Pauses each distinct provider once; before the options load the set is empty and nothing
     * happens.
     */
    public static void pause(Activity act) {
        for (CMSProvider provider : allProviders()) {
            provider.pause(act);
        }
    }

    private static void start(Activity act) {
        startActivity = act;
        startInterstitialHandled = false;
        startInterstitialShown = false;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        CMSMainMessageHandler.getInstance().register(instance);
        // After CMS_START_ACTION_LOAD_TIME, loading is marked hidden unless a start interstitial
        // was shown by then, which closes the window for showing one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!startInterstitialShown) {
                    loadingHidden = true;
                }
            }
        }, CMSConstants.CMS_START_ACTION_LOAD_TIME);
        new StartTask(act).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tears down in order: first the receivers of the actions and providers, then the parser's
     * data, then a fresh start. The providers are gathered first because allProviders reads them
     * out of the actions that are cleared next.
     */
    private static void restart(Activity act) {
        Set<CMSProvider> providers = allProviders();
        for (CMSAction action : parser.getActions().values()) {
            action.unregisterReceiver();
            action.clear();
        }
        for (CMSProvider provider : providers) {
            if (provider instanceof CMSAdMobProvider) {
                ((CMSAdMobProvider) provider).unregisterReceiver();
            } else if (provider instanceof CMSUnityAdsProvider) {
                ((CMSUnityAdsProvider) provider).unregisterReceiver();
            } else if (provider instanceof CMSIronSource) {
                ((CMSIronSource) provider).unregisterReceiver();
            } else if (provider instanceof CMSAppLovinProvider) {
                ((CMSAppLovinProvider) provider).unregisterReceiver();
            }
        }
        parser.clearAll();
        cmsRestarted = true;
        start(act);
    }

    /**
     * A provider shared by several actions appears once, in first-seen order. With no parser yet,
     * the set is empty.
     */
    private static Set<CMSProvider> allProviders() {
        Set<CMSProvider> providers = new LinkedHashSet<>();
        if (parser != null) {
            for (CMSAction action : parser.getActions().values()) {
                providers.addAll(action.getProviders().values());
            }
        }
        return providers;
    }

    private static class StartTask extends AsyncTask<Void, Void, CMSGetOptionParser> {
        private final Activity act;

        StartTask(Activity act) {
            this.act = act;
        }

        @Override
        protected CMSGetOptionParser doInBackground(Void... params) {
            // When the SIM country is "WW", the IP-based country lookup runs on this background
            // thread before the options are fetched.
            if (CMSHelperFunctions.getSimCountry(act).equals("WW")) {
                new CMSCountryParser(act).getIpCountry();
            }
            CMSGetOptionParser optionParser = new CMSGetOptionParser(act);
            // The stored remove-ads flag, false if never saved, is handed to the parser before
            // getOptions runs.
            optionParser.setAdRemoved(preferences(act).getBoolean(CMSConstants.REMOVE_ADS_SHARED_KEY, false));
            optionParser.getOptions();
            return optionParser;
        }

        @Override
        protected void onPostExecute(CMSGetOptionParser optionParser) {
            // The parser is stored even when the load failed, so allProviders and restart can see
            // it. On failure no callback follows, not even cmsStarted.
            parser = optionParser;
            if (!optionParser.isSuccesLoad()) {
                return;
            }
            mainInterface.optionsReady();
            // Consent is asked when the options' consent version is above the stored one. With
            // nothing stored the default is 0, so version 1 asks and version 0 does not. For
            // example, stored 2 and version 3 gives onNeedConsent.
            if (optionParser.getConsentVersion() > preferences(act).getInt(CMSConstants.CONSENT, 0)) {
                mainInterface.onNeedConsent();
            }
            for (CMSProvider provider : allProviders()) {
                if (provider instanceof CMSIronSource) {
                    ((CMSIronSource) provider).init(activity);
                }
            }
            for (final CMSAction action : optionParser.getActions().values()) {
                Runnable load = new Runnable() {
                    @Override
                    public void run() {
                        for (CMSProvider provider : action.getProviders().values()) {
                            provider.load(activity, action.getType());
                        }
                    }
                };
                // The start interstitial's providers load at once, giving it a head start. The
                // other actions load after CMS__LOAD_ALL_ACTION_TIME on the main thread, using
                // activity as it is when the load runs.
                if (action.getType() == CMSConstants.START_INTERSTITIAL_TYPE) {
                    load.run();
                } else {
                    handler.postDelayed(load, CMSConstants.CMS__LOAD_ALL_ACTION_TIME);
                }
            }
            for (CMSProvider provider : allProviders()) {
                if (provider instanceof CMSUnityAdsProvider) {
                    ((CMSUnityAdsProvider) provider).configureAllPlacement(optionParser.getAllUnityPlacement(), activity);
                }
            }
            mainInterface.cmsStarted();
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(CMSConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void receiveNotification(Object notification) {
        // Other notification types are ignored. Each message is posted to the main looper, since
        // the sender's thread is not known here; handler is always set by start before this object
        // is registered.
        if (notification instanceof CMSMainMessage) {
            final CMSMainMessage message = (CMSMainMessage) notification;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(message);
                }
            });
        }
    }

    private static void deliver(CMSMainMessage message) {
        String text = message.getMessage();
        String actionId = message.getForActionId();
        // Messages with no host interface or no text are dropped, and a text that matches no case
        // is ignored.
        if (mainInterface == null || text == null) {
            return;
        }
        switch (text) {
            case CMSConstants.CMS_BANNER_AVAIABLE:
                mainInterface.bannerAvaiableForActionID(actionId);
                break;
            case CMSConstants.CMS_BANNER_UNAVAIABLE:
                mainInterface.bannerUnavaibleForActionID(actionId);
                break;
            case CMSConstants.CMS_VIDEOREWARD_AVAIABLE:
                mainInterface.videoRewardedAvaiableForActionID(actionId);
                break;
            case CMSConstants.CMS_VIDEOREWARD_UNAVAIABLE:
                mainInterface.videoRewardedUnavaiableForActionID(actionId);
                break;
            case CMSConstants.CMS_NATIVE_AD_AVAIABLE:
                mainInterface.nativeAvaiableForActionID(actionId);
                break;
            case CMSConstants.CMS_NATIVE_AD_UNAVAIABLE:
                mainInterface.nativeUnavaiableForActionID(actionId);
                break;
            case CMSConstants.CMS_NATIVE_AD_CLICKED:
                mainInterface.nativeDidClick(actionId);
                break;
            case CMSConstants.CMS_STARTINTERSTITIAL_AVAIABLE:
                // A start interstitial is shown at most once per start, and only while loading is
                // not hidden and the action is known. The available callback reaches the host in
                // every case.
                CMSAction action = actionFor(actionId);
                if (!startInterstitialHandled && !loadingHidden && action != null) {
                    startInterstitialHandled = true;
                    startInterstitialShown = action.showStartInterstitial(activity, actionId);
                    if (startInterstitialShown) {
                        lastShownActionId = actionId;
                    }
                }
                mainInterface.startInterstitialAvaiableForActionID(actionId);
                break;
            case CMSConstants.CMS_STARTINTERSTITIAL_UNAVAIABLE:
                mainInterface.startInterstitialUnavaiableForActionID(actionId);
                break;
            case CMSConstants.CMS_FULLSCREEN_AD_SHOW:
                // Reported under the last shown action, not under the message's ID.
                mainInterface.takeoverADdisplayedForActionID(lastShownActionId);
                break;
            case CMSConstants.CMS_FULLSCREEN_AD_CLOSE:
                // Uses the message's own ID when it has one, otherwise the last shown action.
                mainInterface.takeoverADhiddenForActionID(actionId != null ? actionId : lastShownActionId);
                break;
            case CMSConstants.CMS_FULLSCREEN_AD_REWARD:
                mainInterface.videoRewardedForActionID(lastVideoActionId);
                break;
        }
    }

    private static CMSAction actionFor(String actionId) {
        // Returns null before the options load and for a null or unknown ID; every public show
        // call then returns false or null.
        if (parser == null || actionId == null) {
            return null;
        }
        return parser.getActions().get(actionId);
    }

    /**
     * Type 7 shows the exit interstitial, any other type the interstitial.
     */
    public static boolean showInterstitialForActionID(String actionId) {
        CMSAction action = actionFor(actionId);
        if (action == null) {
            return false;
        }
        // The ID is recorded before the show is attempted, so later full-screen callbacks name
        // this action.
        lastShownActionId = actionId;
        if (action.getType() == CMSConstants.EXIT_INTERSTITIAL_TYPE) {
            return action.showExitInterstitial(activity, actionId);
        }
        return action.showInterstitial(activity, actionId);
    }

    public static boolean showVideoRewardForActionID(String actionId) {
        CMSAction action = actionFor(actionId);
        if (action == null) {
            return false;
        }
        lastShownActionId = actionId;
        // This is also the ID that the next reward callback is reported under.
        lastVideoActionId = actionId;
        return action.showVideoReward(activity, actionId);
    }

    public static ViewGroup addBannerForActionID(String actionId) {
        CMSAction action = actionFor(actionId);
        if (action == null) {
            return null;
        }
        lastShownActionId = actionId;
        return action.addBanner(activity, actionId);
    }

    public static ArrayList<CMSAd> nativeAdsForActionID(String actionId) {
        CMSAction action = actionFor(actionId);
        if (action == null) {
            return null;
        }
        lastShownActionId = actionId;
        return action.nativeAdds(activity, actionId);
    }

    /**
     * The providers of the action replace or rotate the ad with this ID.
     */
    public static boolean nativeAdUsedForActionID(String actionId, String adID) {
        CMSAction action = actionFor(actionId);
        if (action == null) {
            return false;
        }
        lastShownActionId = actionId;
        // Returns true whenever the action exists, whatever its providers did with the ad.
        action.nativeAdUsed(activity, adID);
        return true;
    }
}
