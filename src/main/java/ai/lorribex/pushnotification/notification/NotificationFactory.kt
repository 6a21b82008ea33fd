/*
 * Turns push data into a ready Notification. It makes sure the default channel exists, sends taps
 * to the trampoline activity and dismissals to the broadcast receiver, both carrying the push's
 * extras, then fills in texts, color and images. Image URLs are fetched one after another with
 * blocking reads, and each image is optional.
 */
package ai.lorribex.pushnotification.notification

import ai.lorribex.pushnotification.R
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import java.net.URL

/**
 * Builds the notification for a received push; images are fetched here, so call it off the main thread.
 */
internal object NotificationFactory {

    fun createNotification(context: Context, extras: Bundle, notification: NotificationData): Notification {
        createDefaultChannelIfNeeded(context)
        // Both PendingIntents use this code, so a later push with the same id updates the earlier
        // intents' extras under FLAG_UPDATE_CURRENT rather than adding new ones.
        val requestCode = notification.notificationId.hashCode()

        // A tap goes through the trampoline, which logs CLICK and opens the link or the launcher.
        val contentIntent = Intent(context, NotificationTrampolineActivity::class.java).apply {
            putExtras(extras)
            // The link rides as the intent's data so the trampoline can open it; an empty link is
            // left out.
            if (!notification.link.isNullOrEmpty()) data = Uri.parse(notification.link)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
        }
        val deleteIntent = Intent(context, NotificationBroadcastReceiver::class.java).apply {
            action = Constants.ACTION_NOTIFICATION_DISMISS
            putExtras(extras)
        }
        // FLAG_IMMUTABLE stops others from changing the intents; Android 12 and later demand a
        // mutability flag.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        val builder = NotificationCompat.Builder(context, Constants.DEFAULT_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.push_notification_icon)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(PendingIntent.getActivity(context, requestCode, contentIntent, flags))
            .setDeleteIntent(PendingIntent.getBroadcast(context, requestCode, deleteIntent, flags))

        notification.iconColorFilter?.takeIf { it.isNotEmpty() }?.let {
            // An invalid color string makes parseColor throw, which runCatching swallows, so the
            // notification keeps its default color.
            runCatching { builder.setColor(Color.parseColor(it)) }
        }
        // Fetched once, the thumbnail is also reused as the big picture's large icon when the
        // large thumbnail fails.
        val thumbnail = fetchBitmap(notification.thumbnailImageUrl)
        thumbnail?.let { builder.setLargeIcon(it) }
        val largeImage = fetchBitmap(notification.largeImageUrl)
        if (largeImage != null) {
            // Expanded, the big picture shows with the large thumbnail in place of the small one.
            builder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(largeImage)
                    .bigLargeIcon(fetchBitmap(notification.largeThumbnailImageUrl) ?: thumbnail)
                    .setSummaryText(notification.body)
            )
        } else {
            // With no picture, BigTextStyle lets a long body show in full when expanded.
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(notification.body))
        }
        return builder.build()
    }

    private fun createDefaultChannelIfNeeded(context: Context) {
        // Channels exist only from Android 8.0; before it the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel(Constants.DEFAULT_NOTIFICATION_CHANNEL_ID) != null) return
        manager.createNotificationChannel(
            NotificationChannel(
                Constants.DEFAULT_NOTIFICATION_CHANNEL_ID,
                Constants.DEFAULT_NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
        )
    }

    /**
     * A missing URL or a failed fetch gives no image, and the notification is shown without it.
     */
    private fun fetchBitmap(url: String?): Bitmap? {
        if (url.isNullOrEmpty()) return null
        // use closes the stream; decodeStream gives null for data that is not an image, and a bad
        // URL or I/O error becomes null through getOrNull.
        return runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
    }
}
