package ru.caltanex.crim.services

import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import ru.caltanex.crim.R
import ru.caltanex.crim.presentation.view.NotificationActivity

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    companion object {
        private const val TAG = "FirebaseMsgService"

    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Logging here runs on every incoming message, whatever its payload.
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        val hasData = remoteMessage.data.isNotEmpty()
        Log.d(TAG, "Message data payload: " + remoteMessage.data)
        // A data payload goes to WorkManager; a message without one only logs via handleNow.
        if (hasData) {
            scheduleJob()
        } else {
            handleNow()
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            // A notification payload without a body or title throws here.
            sendNotification(it.body!!, it.title!!)

        }

    }

    /**
     * Called when the registration token is updated or initially generated.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        // The token is only logged and sent nowhere else.
        sendRegistrationToServer(token)
    }

    /**
     * Schedule a job using WorkManager.
     */
    private fun scheduleJob() {
        // Worker here is this package's Worker class, which only logs and reports success.
        val request = OneTimeWorkRequest.Builder(Worker::class.java)
            .build()
        // The no-argument getInstance() needs WorkManager to be initialised already.
        WorkManager.getInstance()
            .beginWith(request)
            .enqueue()
    }

    /**
     * Handles the message right away.
     */
    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    /**
     * Logs the refreshed registration token.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String?) {
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
    }

    /**
     * Shows the message on the default channel; a tap opens NotificationActivity with its title and body.
     */
    private fun sendNotification(messageBody: String, messageTitle: String) {
        val intent = Intent(this, NotificationActivity::class.java).putExtra("title", messageTitle).putExtra("body", messageBody)
        val notification = NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        NotificationManagerCompat.from(this).notify(0, notification)
    }

}
