/*
 * Holds two independent flags for an ad type, loaded and ready, set in the constructor and
 * changeable through setters; nothing here ties one flag to the other.
 */
package com.elraTec.models.ads;

public class CMSAdTypeStatus {
    private boolean isLoaded = false;
    private boolean isReady = false;

    public CMSAdTypeStatus(boolean isLoaded, boolean isReady) {
        this.isLoaded = isLoaded;
        this.isReady = isReady;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setIsReady(boolean isReady) {
        this.isReady = isReady;
    }
}
