// Stand-in for Firebase Instance ID (not served here): this install's push token, issued on first use and
// replaced by a new one after deleteInstanceId; the com.google.firebase.INSTANCE_ID_EVENT intent calls
// FirebaseInstanceIdService.onTokenRefresh.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.io.IOException
import java.util.UUID

class FirebaseInstanceId private constructor() {

    private var current: String? = null

    val token: String?
        @Synchronized get() {
            if (current == null) {
                current = UUID.randomUUID().toString().replace("-", "").take(11) + ":APA91b" +
                        UUID.randomUUID().toString().replace("-", "")
            }
            return current
        }

    @Synchronized
    @Throws(IOException::class)
    fun deleteInstanceId() {
        current = null
    }

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}

abstract class FirebaseInstanceIdService : Service() {

    open fun onTokenRefresh() {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_INSTANCE_ID_EVENT) {
            onTokenRefresh()
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT"
    }
}
