/*
 * Holds the broadcast actions that the notification receiver branches on, plus the default
 * notification channel's id and name.
 */
package ai.lorribex.pushnotification.notification

internal object Constants {
    /**
     * This is Google's standard broadcast action for delivering a push message.
     */
    const val ACTION_NOTIFICATION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE"

    const val ACTION_NOTIFICATION_DISMISS = "ai.lorribex.pushnotification.NOTIFICATION_DISMISS"

    const val DEFAULT_NOTIFICATION_CHANNEL_ID = "wrtn_default_notification_channel_id"
    const val DEFAULT_NOTIFICATION_CHANNEL_NAME = "default"
}
