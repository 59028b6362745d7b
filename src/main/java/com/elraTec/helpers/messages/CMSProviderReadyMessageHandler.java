/*
 * A lazily created singleton channel for provider-ready messages, which CMSAction instances listen
 * to. getInstance is synchronized.
 */
package com.elraTec.helpers.messages;

public class CMSProviderReadyMessageHandler extends CMSMessageHandler {
    private static CMSProviderReadyMessageHandler sInstance;

    public static synchronized CMSProviderReadyMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSProviderReadyMessageHandler();
        }
        return sInstance;
    }
}
