// Stand-in for the AppLovin SDK (not served at a version with these calls): called members only.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
