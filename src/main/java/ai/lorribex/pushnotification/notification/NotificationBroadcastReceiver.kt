/*
 * Receives push broadcasts and dismiss broadcasts, records each one in notification history, and
 * turns pushes into system notifications. onReceive hands the intent to the background pool.
 * There, handleIntent parses it into NotificationData and branches on the action. display checks
 * the foreground setting and the notification permission, then builds and posts the notification.
 * It logs a SHOW event only after the post succeeds.
 */
package ai.lorribex.pushnotification.notification

import ai.lorribex.pushnotification.analytics.logEvent
import ai.lorribex.pushnotification.concurrent.Dispatchers
import ai.lorribex.pushnotification.repository.models.NotificationHistoryType
import ai.lorribex.pushnotification.util.isAppInForeground

import android.Manifest
import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

class NotificationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent returns before goAsync, so there is no pending result to finish.
        intent ?: return

        // Work moves off the main thread and any exception is swallowed; goAsync keeps the
        // broadcast, and so the process, alive until the work is done.
        val pendingResult = goAsync()
        Dispatchers.runOnBackgroundThread {
            try {
                handleIntent(context, intent)
            } catch (t: Throwable) {
            } finally {
                pendingResult.finish()
            }
        }
    }

    private fun handleIntent(context: Context, intent: Intent) {
        // Intents without extras, or ones that NotificationData.from cannot parse, are dropped
        // before anything is logged. The extras are kept because NotificationFactory needs them.
        val extras = intent.extras ?: return

        val notification = NotificationData.from(intent) ?: return

        // Any other action falls through this when and does nothing.
        when (intent.action) {
            Constants.ACTION_NOTIFICATION_RECEIVE -> {
                logEvent(notification = notification, context, NotificationHistoryType.RECEIVE)
                display(context, extras, notification)
            }
            Constants.ACTION_NOTIFICATION_DISMISS -> {
                logEvent(notification = notification, context, NotificationHistoryType.DISMISS)
            }
        }
    }

    @Suppress("SimplifyBooleanWithConstants")
    private fun display(context: Context, extras: Bundle, notification: NotificationData) {
        // Skips only when showInForeground is explicitly false and the app is in the foreground;
        // any other value goes on to post.
        if (notification.showInForeground == false && isAppInForeground()) return
        // Without POST_NOTIFICATIONS the method returns silently, so a RECEIVE event is logged but
        // no SHOW event.
        if (
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) return

        try {
            val supportCompatNotification: Notification = NotificationFactory.createNotification(
                context = context,
                extras = extras,
                notification = notification
            )

            val notificationManagerCompat = NotificationManagerCompat.from(context)
            notificationManagerCompat.notify(
                TAG,
                notification.notificationId.hashCode(),
                supportCompatNotification
            )

            // Reached only if building and posting did not throw; a failure skips this log.
            logEvent(notification = notification, context, NotificationHistoryType.SHOW)
        } catch (t: Throwable) {
        }
    }

    companion object {

        private const val TAG = "wrtn"
    }
}
