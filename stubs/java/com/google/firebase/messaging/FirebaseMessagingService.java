// Stand-in for FirebaseMessagingService: each intent started at it is a received message, its String extras "from", "gcm.notification.title"/"gcm.notification.body" and any other key = sender, notification, data.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The message goes to onMessageReceived on the main thread; the service then stops.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            // Firebase calls onMessageReceived on a worker thread, not the main thread as here.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
