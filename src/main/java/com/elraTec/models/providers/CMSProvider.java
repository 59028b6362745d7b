/*
 * Base ad-network provider that keeps a ready flag and a loaded flag for each ad type, along with
 * string options and a weight. It also has empty or default load, show and lifecycle methods for
 * subclasses to override. Subclasses load ads and then report back through setIsReadyForAdType and
 * setLoadedForAdType. For most types, a change in readiness is broadcast as a provider-ready
 * message carrying providerId, so setProviderID must run first or those messages carry null.
 * Full-screen show and close events go out as main messages through a shared singleton handler.
 * After clear(), every status query returns false and every status setter does nothing.
 */
package com.elraTec.models.providers;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.helpers.messages.CMSProviderReadyMessageHandler;
import com.elraTec.models.ads.CMSAd;
import com.elraTec.models.ads.CMSAdTypeStatus;
import com.elraTec.models.message.CMSMainMessage;
import com.elraTec.models.message.CMSProviderReadyMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class CMSProvider
{
    /**
     * Keyed by the ad-type constants. A type missing from this array counts as unsupported:
     * queries on it return false and setters ignore it.
     */
    private SparseArray<CMSAdTypeStatus> actionTypeStatus = new SparseArray<>();
    private HashMap<String, String> options = new HashMap<>();

    /**
     * This class only stores this flag and returns it.
     */
    private boolean alreadySubmitStatusForStartAction = false;
    private String providerId;
    /**
     * Starts at 0. This class only stores the weight and hands it back.
     */
    private int weight = 0;

    public CMSProvider() {
        options = new HashMap<>();
        // one ready/loaded status per supported ad type
        actionTypeStatus.put(CMSConstants.BANNER_TYPE, new CMSAdTypeStatus(false, false));
        actionTypeStatus.put(CMSConstants.INTERSTITIAL_TYPE, new CMSAdTypeStatus(false, false));
        actionTypeStatus.put(CMSConstants.VIDEO_REWARD_TYPE, new CMSAdTypeStatus(false, false));
        actionTypeStatus.put(CMSConstants.NATIVE_TYPE, new CMSAdTypeStatus(false, false));
        actionTypeStatus.put(CMSConstants.START_INTERSTITIAL_TYPE,new CMSAdTypeStatus(false,false));
        actionTypeStatus.put(CMSConstants.EXIT_INTERSTITIAL_TYPE,new CMSAdTypeStatus(false,false));
    }
    public void setProviderID(String providerId)
    {
        this.providerId = providerId;
    }
    /**
     * The default returns an empty RelativeLayout bound to the activity, so callers always get a
     * non-null container even from a subclass that adds no banner.
     */
    public ViewGroup addBanner(Activity a, String p_ID)
    {
        //virtual
        return  new RelativeLayout(a);
    }
    public void load(Activity a, int adType)
    {
        //virtual
    }
    public void putOption(String key, String value) {
        options.put(key, value);
    }
    /**
     * Returns an empty string instead of null for a missing key or a null value, so callers can
     * test length() == 0, as the Unity subclass does with its key options.
     */
    String getOptionValue(String key) {
        if(options.get(key) != null) {
            return options.get(key);
        }
        else {
            return "";
        }
    }

    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int w) {
        this.weight = w;
    }

    /**
     * Returns false for any type not in actionTypeStatus, which after clear() means every type.
     */
    public boolean isReadyForAdType(int adType) {
        if(actionTypeStatus != null && actionTypeStatus.get(adType) != null) {
            return actionTypeStatus.get(adType).isReady();
        }

        return false;
    }
    /**
     * Types 2 and 7 update silently. Every other known type also posts a ready message with this
     * provider's id, whether ready is true or false. Unknown types change nothing and post nothing.
     */
    public void setIsReadyForAdType(int adType, boolean ready) {
        if(actionTypeStatus != null && actionTypeStatus.get(adType) != null) {
            actionTypeStatus.get(adType).setIsReady(ready);
            if(adType != CMSConstants.INTERSTITIAL_TYPE && adType != CMSConstants.EXIT_INTERSTITIAL_TYPE) {
                CMSProviderReadyMessage message = new CMSProviderReadyMessage();
                message.setProviderId(providerId);
                message.setForActionType(adType);
                CMSProviderReadyMessageHandler.getInstance().postNotification(message);
            }
        }
    }

    public boolean isLoadedForAdType(int adType) {
        if(actionTypeStatus != null && actionTypeStatus.get(adType) != null) {
            return actionTypeStatus.get(adType).isLoaded();
        }

        return false;
    }
    /**
     * Unlike setIsReadyForAdType, this posts no message. Unknown types are ignored.
     */
    public void setLoadedForAdType(int adType, boolean loaded) {
        if(actionTypeStatus != null && actionTypeStatus.get(adType) != null) {
            actionTypeStatus.get(adType).setIsLoaded(loaded);
        }
    }
    public void showInterstitial(Activity a, String p_ID)
    {
        //virtual
    }
    public void showExitInterstitial(Activity a, String p_ID)
    {
        //virtual
    }
    public void showStartInterstitial(Activity a, String p_ID)
    {
        //virtual
    }
    public void showVideoReward(Activity a, String p_ID)
    {
        //virtual
    }
    /**
     * Returns null by default, as nativeAd below does, so callers must handle null from providers
     * without native ads.
     */
    public CMSAd getNativeAd(Activity a, String p_id)
    {
        return  null;
    }

    public ArrayList<CMSAd> nativeAd(Activity a, String p_id)
    {
        return  null;
    }

    public void pause(Activity a)
    {

    }

    public void resume(Activity a)
    {

    }
    public void nativeAdUsed(Activity a, String nativeAdName)
    {
        //virtual
    }
    /**
     * The message carries only the close constant, with no provider id or ad type. The Unity
     * subclass calls this from its SDK finish callback.
     */
    public void fullScreenADclosedForActionID() {
        CMSMainMessage message = new CMSMainMessage();
        message.setMessage(CMSConstants.CMS_FULLSCREEN_AD_CLOSE);
        CMSMainMessageHandler.getInstance().postNotification(message);
    }

    /**
     * The Unity subclass calls this when the SDK reports that playback has started.
     */
    public void fullScreenADdisplayedForActionID() {
        CMSMainMessage message = new CMSMainMessage();
        message.setMessage(CMSConstants.CMS_FULLSCREEN_AD_SHOW);
        CMSMainMessageHandler.getInstance().postNotification(message);
    }

    public boolean isAlreadySubmitStatusForStartAction() {
        return alreadySubmitStatusForStartAction;
    }

    public void setAlreadySubmitStatusForStartAction(boolean alreadySubmitStatusForStartAction) {
        this.alreadySubmitStatusForStartAction = alreadySubmitStatusForStartAction;
    }

    /**
     * Removes the type entries themselves instead of resetting their flags. Only the constructor
     * adds entries, so this provider stays unsupported for every type afterwards.
     */
    public void clear() {
        if(actionTypeStatus != null) {
            actionTypeStatus.clear();
        }

        if(options != null) {
            options.clear();
        }
    }
}
