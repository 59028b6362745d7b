// Stand-in for the Unity Ads SDK (not served at a version with these calls): called members only.
package com.unity3d.services.ads.placement;

public class Placement {
    public static String defaultPlacement;

    public static String getDefaultPlacement() {
        return defaultPlacement;
    }
}
