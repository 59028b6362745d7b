/*
 * A lazily created singleton channel. CMSAction posts availability messages for its ad actions
 * through it.
 */
package com.elraTec.helpers.messages;

public class CMSMainMessageHandler extends CMSMessageHandler {
    private static CMSMainMessageHandler sInstance;

    public static synchronized CMSMainMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSMainMessageHandler();
        }
        return sInstance;
    }
}
