/*
 * Delivers push payloads to MessagingService as a Firebase messaging event intent, then inspects
 * the notification it posts: title, text, the activity a tap opens and the channel. push cancels
 * earlier notifications first, so single() fails if the service posts none or more than one.
 */
package com.lansaren.android.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.lansaren.android.ui.case_details.CaseDetailsActivity
import com.lansaren.android.ui.main.MainActivity
import com.pubgskins.android.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {

    private val context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Delivers a push as the push service does and returns the one notification it posted. */
    private fun push(vararg data: Pair<String, String>): Notification {
        manager.cancelAll()
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        // Each data pair becomes an intent extra, which the service reads as the message data.
        Robolectric.buildService(MessagingService::class.java, intent).create().startCommand(0, 1)
        return shadowOf(manager).allNotifications.single()
    }

    /**
     * savedIntent is the Intent inside the notification's PendingIntent, the one a tap would
     * start.
     */
    private fun tapIntent(notification: Notification) = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun newChestPushOpensThatCase() {
        val notification = push("type" to "new_chest_available", "title" to "New case", "alert" to "Open it now",
            "resource_id" to "7")
        assertEquals("New case", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Open it now", notification.extras.getString(Notification.EXTRA_TEXT))
        val intent = tapIntent(notification)
        assertEquals(CaseDetailsActivity::class.java.name, intent.component!!.className)
        // The resource_id string "7" arrives as the int extra id 7 for the case screen.
        assertEquals(7, intent.getIntExtra("id", -1))

        val channel = manager.getNotificationChannel(context.getString(R.string.notification_channel_id_default))
        assertEquals(notification.channelId, channel.id)
        // The default channel is created with a vibration pattern of no delay, then 400 ms.
        assertArrayEquals(longArrayOf(0, 400), channel.vibrationPattern)
    }

    @Test
    fun otherPushesOpenMainOnTheirTab() {
        // Each push type is paired with the tab it should open. Both "offerwall" and "Points" lead
        // to tab 4, while "default" and an unknown type fall back to tab 0.
        val tabs = listOf("SHOW_GIFTERS" to 0, "offerwall" to 4, "Points" to 4, "referral_code_used" to 3,
            "default" to 0, "something_new" to 0)
        for ((type, tab) in tabs) {
            val notification = push("type" to type, "alert" to "You got points")
            // Without a title the app's default title is shown.
            assertEquals(context.getString(R.string.text_default_notification_title),
                notification.extras.getString(Notification.EXTRA_TITLE))
            val intent = tapIntent(notification)
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            // The type is passed as the assertion message, so a failure names the push that went
            // wrong.
            assertEquals(type, tab, intent.getIntExtra("tabPosition", -1))
        }
    }
}
