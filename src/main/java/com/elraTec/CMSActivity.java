/*
 * Abstract Activity base that connects a screen to CMSMain. It hands itself to CMSMain.resume each
 * time it resumes and calls CMSMain.pause each time it pauses. It also gives empty bodies for the
 * CMSMainInterface callbacks shown here, so a subclass overrides only the events it needs.
 */
package com.elraTec;

import android.app.Activity;
import android.os.Bundle;

public abstract class CMSActivity extends Activity implements CMSMain.CMSMainInterface {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume on every return to the foreground, so the registration is
        // renewed each time the screen comes back. The same object goes in both positions, once as
        // the activity and once as the CMSMainInterface. It is paired with the pause call below.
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

    @Override
    public void nativeUnavaiableForActionID(String actionID) {

    }
}
