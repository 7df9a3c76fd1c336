/*
 * Posts notifications that open the matching screen when tapped. On Android O and later,
 * construction creates the default channel with vibration. show builds each notification on that
 * channel and attaches a PendingIntent chosen by type. NEW_CHEST_AVAILABLE opens the case details
 * for caseId. Every other type, or null, opens the main activity with a "tabPosition" extra.
 */
package com.lansaren.android.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.pubgskins.android.R
import com.lansaren.android.notification.NotificationType.*
import com.lansaren.android.ui.case_details.CaseDetailsActivity
import com.lansaren.android.ui.main.MainActivity

class NotificationHelper(private val context: Context) {

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * No delay, then 400 ms of vibration; used both for the channel and on each notification,
     * which covers versions before and after O.
     */
    private val vibrationPattern = longArrayOf(0, 400)
    private val channelId = context.getString(R.string.notification_channel_id_default)


    /**
     * Creating a channel whose id already exists doesn't duplicate it, so building several helpers
     * is harmless.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.notification_channel_name)
            val description = context.getString(R.string.notification_channel_description)
            val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableVibration(true)
            channel.vibrationPattern = vibrationPattern
            channel.description = description
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun show(id: Int, notificationType: NotificationType?, notificationTitle: String, notificationAlert: String,
             caseId: Int) {

        val notification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_notification_small)
                .setContentTitle(notificationTitle)
                .setContentText(notificationAlert)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setColor(Color.BLACK)
                .setVibrate(vibrationPattern)
                .setContentIntent(buildContentIntent(id, notificationType, caseId))
                .build()

        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(id, notification)
    }

    private fun buildContentIntent(id: Int, notificationType: NotificationType?, caseId: Int): PendingIntent {
        val intent = when (notificationType) {
            NEW_CHEST_AVAILABLE -> caseDetailsIntent(caseId)
            else -> mainActivityIntent(notificationType)
        }
        // Using the notification id as the request code keeps each notification's PendingIntent
        // separate. FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused.
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Picks the tab by type: SHOW_GIFTERS, DEFAULT and null map to 0, REFERRAL_CODE_USED to 3, and
     * OFFERWALL or POINTS to 4.
     */
    private fun mainActivityIntent(notificationType: NotificationType?) =
            Intent(context, MainActivity::class.java).putExtra("tabPosition", when (notificationType) {
                SHOW_GIFTERS -> 0
                OFFERWALL, POINTS -> 4
                REFERRAL_CODE_USED -> 3
                else -> 0
            })

    private fun caseDetailsIntent(caseId: Int) = Intent(context, CaseDetailsActivity::class.java).putExtra("id", caseId)
}
