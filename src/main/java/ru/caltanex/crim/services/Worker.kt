/*
 * WorkManager job that FirebaseMessagingService enqueues for data messages. It only logs and
 * reports success.
 */
package ru.caltanex.crim.services

import android.content.Context
import android.util.Log
import androidx.work.WorkerParameters

class Worker(appContext: Context, workerParams: WorkerParameters) :
    androidx.work.Worker(appContext, workerParams) {

    override fun doWork(): Result {
        Log.d(TAG, "Performing long running task in scheduled job")
        return Result.success()
    }

    companion object {
        private const val TAG = "Worker"
    }
}
