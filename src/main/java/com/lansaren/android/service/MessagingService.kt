/*
 * Turns each incoming Firebase data message into a local notification. Entries in the message's
 * string map are read with fallbacks for absent keys, and the type is matched to a
 * NotificationType by name. Everything is then handed to the application's shared notification
 * helper under a fresh random ID.
 */
package com.lansaren.android.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pubgskins.android.R
import com.lansaren.android.LansaRenApplication
import com.lansaren.android.notification.NotificationType
import timber.log.Timber
import java.util.Random

class MessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data

        Timber.d("onMessageReceived: " + data)

        val notificationId = Random().nextInt()
        val typeName = getStringValue(data, "type", "")
        // The match ignores case, so "Reward" and "REWARD" find the same constant; an unknown or
        // missing type yields null, which is passed on as is.
        val type = NotificationType.values().find { it.name.equals(typeName, true) }
        val title = getStringValue(data, "title", getString(R.string.text_default_notification_title))
        val alert = getStringValue(data, "alert", "")
        val resourceId = getIntValue(data, "resource_id")

        val helper = (application as LansaRenApplication).notificationHelper
        helper.show(notificationId, type, title, alert, resourceId)
    }

    private fun getStringValue(data: Map<String, String>, key: String, default: String) : String {
        return if(data.containsKey(key)) data[key] as String else default
    }

    private fun getIntValue(data: Map<String, String>, key: String) : Int {
        // A present resource_id must be a decimal integer string; an absent one gives -1.
        return if(data.containsKey(key)) (data[key] as String).toInt() else -1
    }

}
