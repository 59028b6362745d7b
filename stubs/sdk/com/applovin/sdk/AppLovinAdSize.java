// Stand-in for the AppLovin SDK (not served at a version with these calls): called members only.
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
