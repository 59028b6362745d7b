// Stand-in for the IronSource mediation SDK (not served at a version with these calls): called members only.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    final int errorCode;
    final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
