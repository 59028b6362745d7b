/*
 * Carries a message string for CMSMain.deliver and an action ID. deliver drops it when the text is
 * null, and for full-screen show and reward it ignores the ID.
 */
package com.elraTec.models.message;

/**
 * A message for CMSMain: one of the CMSConstants message strings and the action it concerns.
 */
public class CMSMainMessage {
    private String message;
    private String forActionId;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getForActionId() {
        return forActionId;
    }

    public void setForActionId(String forActionId) {
        this.forActionId = forActionId;
    }
}
