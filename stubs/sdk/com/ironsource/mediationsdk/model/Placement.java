// Stand-in for the IronSource mediation SDK (not served at a version with these calls): called members only.
package com.ironsource.mediationsdk.model;

public class Placement {
    final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }
}
