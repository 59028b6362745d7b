/*
 * Implements every CMSMainInterface callback by writing one info line to the log under TAG: the
 * callback's name and, where there is one, a space and the action ID. It keeps no state and
 * changes nothing else, so these lines are its only output, and CMSStart reads them back to learn
 * which callbacks arrived.
 */
package com.WaterfallsFramesForPhotos;

import android.util.Log;

import com.elraTec.CMSActivity;

/**
 * The app's launcher activity: hosts the library and logs each callback it receives.
 */
public class MainActivity extends CMSActivity {
    /**
     * CMSStart reads the log for exactly this tag and compares whole messages such as
     * "bannerAvaiableForActionID 1", so changing the tag or a message text breaks that matching.
     */
    static final String TAG = "CMSHost";

    @Override
    public void optionsReady() {
        Log.i(TAG, "optionsReady");
    }

    @Override
    public void cmsStarted() {
        Log.i(TAG, "cmsStarted");
    }

    @Override
    public void onNeedConsent() {
        Log.i(TAG, "onNeedConsent");
    }

    /**
     * The ID here comes from the last showVideoRewardForActionID call, not from the reward
     * message, so it is null if no video was requested.
     */
    @Override
    public void videoRewardedForActionID(String actionID) {
        Log.i(TAG, "videoRewardedForActionID " + actionID);
    }

    @Override
    public void videoRewardedUnavaiableForActionID(String actionID) {
        Log.i(TAG, "videoRewardedUnavaiableForActionID " + actionID);
    }

    @Override
    public void videoRewardedAvaiableForActionID(String actionID) {
        Log.i(TAG, "videoRewardedAvaiableForActionID " + actionID);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        Log.i(TAG, "startInterstitialUnavaiableForActionID " + actionID);
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        Log.i(TAG, "startInterstitialAvaiableForActionID " + actionID);
    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {
        Log.i(TAG, "takeoverADdisplayedForActionID " + actionID);
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        Log.i(TAG, "takeoverADhiddenForActionID " + actionID);
    }

    @Override
    public void nativeDidClick(String actionID) {
        Log.i(TAG, "nativeDidClick " + actionID);
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        Log.i(TAG, "bannerAvaiableForActionID " + actionID);
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        Log.i(TAG, "bannerUnavaibleForActionID " + actionID);
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        Log.i(TAG, "nativeAvaiableForActionID " + actionID);
    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {
        Log.i(TAG, "nativeUnavaiableForActionID " + actionID);
    }
}
