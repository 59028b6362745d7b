/*
 * Holds a provider ID and the action type its readiness concerns. Both are filled through setters
 * after construction, and forActionType stays 0 until it is set.
 */
package com.elraTec.models.message;

/**
 * Posted by a provider when its readiness for an ad type changes.
 */
public class CMSProviderReadyMessage {
    private String providerId;
    private int forActionType;

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public int getForActionType() {
        return forActionType;
    }

    public void setForActionType(int forActionType) {
        this.forActionType = forActionType;
    }
}
