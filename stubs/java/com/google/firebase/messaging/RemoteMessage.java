// Stand-in for Firebase Messaging's RemoteMessage: a received message read from intent extras (see FirebaseMessagingService).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String FROM = "from";
    private static final String NOTIFICATION = "gcm.notification.";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        from = extras.getString(FROM);
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Only "from" and keys starting with "gcm.notification." are kept out of the data
            // here, while the library also keeps out other reserved keys, such as those starting
            // with "google." or "gcm.".
            if (value instanceof String && !key.equals(FROM) && !key.startsWith(NOTIFICATION)) {
                data.put(key, (String) value);
            }
        }
        String title = extras.getString(NOTIFICATION + "title");
        String body = extras.getString(NOTIFICATION + "body");
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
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
