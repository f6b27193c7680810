/*
 * Carries one feedback string, stored unchanged in a public field.
 */
package com.priviro.services.event;

public class SendFeedbackToZopimEvent {

    public String feedback;

    public SendFeedbackToZopimEvent(String feedback) {
        this.feedback = feedback;
    }
}
