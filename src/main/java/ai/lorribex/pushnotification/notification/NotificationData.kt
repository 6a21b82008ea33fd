/*
 * Parses a push payload carried in an Intent's extras into a NotificationData value. The extras
 * must hold a JSON string under the wrtn key. Top-level fields give identity and tracking data,
 * while an optional nested aos object supplies the display text, image URLs, the link and the
 * foreground flag. from never throws: a missing wrtn extra, malformed JSON or a missing
 * notification_id all yield null, so callers need only a null check.
 */
package ai.lorribex.pushnotification.notification

import android.content.Intent

import org.json.JSONObject

/**
 * Fields read from aos are null when that object is absent, while the top-level optional strings
 * come from optString, which gives an empty string rather than null for a missing key.
 */
data class NotificationData(
    val notificationId: String,
    val requestId: String?,
    val requestType: String?,
    val sentTime: Long,
    val userId: String?,
    val env: String?,
    val title: String?,
    val body: String?,
    val iconColorFilter: String?,
    val thumbnailImageUrl: String?,
    val largeThumbnailImageUrl: String?,
    val largeImageUrl: String?,
    val link: String?,
    val showInForeground: Boolean,
) {
    companion object {

        private const val KEY_WRTN = "wrtn"
        private const val KEY_AOS = "aos"

        private const val KEY_NOTIFICATION_ID = "notification_id"

        private const val KEY_REQUEST_ID = "request_id"
        private const val KEY_REQUEST_TYPE = "request_type"
        private const val KEY_SENT_TIME = "sent_time"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_ENV = "env"

        private const val KEY_TITLE = "title"

        private const val KEY_BODY = "body"

        private const val KEY_ICON_COLOR_FILTER = "icon_color_filter"
        private const val KEY_THUMBNAIL_IMAGE_URL = "thumbnail_image_url"
        private const val KEY_LARGE_THUMBNAIL_IMAGE_URL = "large_thumbnail_image_url"
        private const val KEY_LARGE_IMAGE_URL = "large_image_url"

        private const val KEY_LINK = "link"

        private const val KEY_SHOW_IN_FOREGROUND = "show_in_foreground"

        /**
         * True only when the extras exist and contain the wrtn key, whatever its value or type; a
         * null Intent or null extras count as not acceptable.
         */
        private fun Intent?.isAcceptableIntent(): Boolean {
            return this?.extras?.containsKey(KEY_WRTN) == true
        }

        /**
         * Returns null both for intents without the wrtn key and for any exception thrown while
         * parsing, because getOrNull discards the failure.
         */
        fun from(intent: Intent?) = runCatching {
            if (!intent.isAcceptableIntent()) {
                return@runCatching null
            }

            val extras = intent?.extras
            // The key is known to be present, but getString still returns null if its value is not
            // a String; checkNotNull then throws, and runCatching turns that into a null result.
            val wrtnString = checkNotNull(checkNotNull(extras).getString(KEY_WRTN))
            val result = JSONObject(wrtnString)

            val aosData = result.optJSONObject(KEY_AOS)

            // notification_id is the only required field: getString throws JSONException when it
            // is missing, which makes the whole result null.
            val notificationId = result.getString(KEY_NOTIFICATION_ID)
            val requestId = result.optString(KEY_REQUEST_ID)
            val requestType = result.optString(KEY_REQUEST_TYPE)
            // A missing sent_time, or one that cannot be read as a number, becomes 0.
            val sentTime = result.optLong(KEY_SENT_TIME, 0L)
            val userId = result.optString(KEY_USER_ID)
            val env = result.optString(KEY_ENV)

            // If aos exists but lacks a key, optString gives an empty string here instead of null.
            val title = aosData?.optString(KEY_TITLE)
            val body = aosData?.optString(KEY_BODY)
            val iconColorFilter = aosData?.optString(KEY_ICON_COLOR_FILTER)
            val thumbnailImageUrl = aosData?.optString(KEY_THUMBNAIL_IMAGE_URL)
            val largeThumbnailImageUrl = aosData?.optString(KEY_LARGE_THUMBNAIL_IMAGE_URL)
            val largeImageUrl = aosData?.optString(KEY_LARGE_IMAGE_URL)

            val link = aosData?.optString(KEY_LINK)

            // Defaults to false both when aos is missing and when the key is absent.
            val showInForeground = aosData?.optBoolean(KEY_SHOW_IN_FOREGROUND) ?: false

            NotificationData(
                notificationId = notificationId,
                requestId = requestId,
                requestType = requestType,
                sentTime = sentTime,
                userId = userId,
                env = env,
                title = title,
                body = body,
                iconColorFilter = iconColorFilter,
                thumbnailImageUrl = thumbnailImageUrl,
                largeThumbnailImageUrl = largeThumbnailImageUrl,
                largeImageUrl = largeImageUrl,
                link = link,
                showInForeground = showInForeground
            )
        }.getOrNull()
    }
}
