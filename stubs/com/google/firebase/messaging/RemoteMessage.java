// Stand-in for Firebase Cloud Messaging (not served): a message pushed to the app, built here from its
// data map (such a message has no notification part).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The message's type, given by its "message_type" data, if any. */
    public String getMessageType() {
        return data.get("message_type");
    }

    /** The notification part; none for a data message. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
