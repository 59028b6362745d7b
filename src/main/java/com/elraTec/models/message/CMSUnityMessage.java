/*
 * Pairs a zone ID with a readiness flag. status stays false until setStatus is called.
 */
package com.elraTec.models.message;

/**
 * Readiness of one Unity Ads zone (placement).
 */
public class CMSUnityMessage {
    private String zoneID;
    private boolean status;

    public String getZoneID() {
        return zoneID;
    }

    public void setZoneID(String zoneID) {
        this.zoneID = zoneID;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
