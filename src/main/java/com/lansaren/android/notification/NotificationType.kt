/*
 * Kinds of push notification; NotificationHelper uses them to choose which screen a tap opens.
 */
package com.lansaren.android.notification

enum class NotificationType {
    OFFERWALL, SHOW_GIFTERS, REFERRAL_CODE_USED, POINTS, NEW_CHEST_AVAILABLE, DEFAULT
}
