package ru.caltanex.crim.services

import android.util.Log
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage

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
            // A notification payload without a body or title throws here; with both present,
            // sendNotification still shows nothing.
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
     * Does nothing yet; no notification is shown.
     */
    private fun sendNotification(messageBody: String, messageTitle: String) {
    }

}
