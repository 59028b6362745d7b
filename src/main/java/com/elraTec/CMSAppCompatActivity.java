/*
 * AppCompatActivity form of the same CMSMain wiring, usable as is or as a base class. Each
 * onResume passes the activity to CMSMain.resume, and each onPause calls CMSMain.pause. Each
 * callback here, onNeedConsent included, has an empty body, so a subclass overrides only the
 * events it cares about.
 */
package com.elraTec;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CMSAppCompatActivity extends AppCompatActivity implements CMSMain.CMSMainInterface {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called after super.onResume so the activity is already resumed when CMSMain gets it. The
        // object serves both as the activity and as the listener for the callbacks below.
        CMSMain.resume(this,this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CMSMain.pause(this);
    }

    @Override
    public void optionsReady() {

    }

    @Override
    public void cmsStarted() {

    }

    @Override
    public void videoRewardedForActionID(String actionID) {

    }

    @Override
    public void videoRewardedUnavaiableForActionID(String actionID) {

    }

    @Override
    public void videoRewardedAvaiableForActionID(String actionID) {

    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {

    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {

    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {

    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {

    }

    @Override
    public void nativeDidClick(String actionID) {

    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {

    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {

    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {

    }

    /**
     * Left empty here; a subclass that must react when consent is needed overrides this one.
     */
    @Override
    public void onNeedConsent() {

    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {

    }
}
