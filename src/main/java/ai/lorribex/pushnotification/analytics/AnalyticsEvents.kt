/*
 * Builds a JSON record for one notification event and logs it through the shared Analytics
 * instance under the given history type. The JSON holds the notification id, its sent time, the
 * time of logging and any optional ids that are set. JvmName makes Java callers see these
 * functions in a class named AnalyticsKt.
 */
@file:JvmName("AnalyticsKt")

package ai.lorribex.pushnotification.analytics

import ai.lorribex.pushnotification.notification.NotificationData
import ai.lorribex.pushnotification.repository.models.NotificationHistory
import ai.lorribex.pushnotification.repository.models.NotificationHistoryType
import android.content.Context
import org.json.JSONObject

internal fun logEvent(notification: NotificationData, context: Context, type: NotificationHistoryType) = with(notification) {
  try {
    val json = JSONObject()
    json.put(Analytics.Param.NOTIFICATION_ID, notificationId)
    json.put(Analytics.Param.SENT_TIME, sentTime)
    // The event time is the moment of logging in epoch milliseconds, which is separate from the
    // notification's own sent time.
    json.put(Analytics.Param.EVENT_TIME, System.currentTimeMillis())
    // Optional fields are written only when they are neither null nor empty, so an empty requestId
    // leaves crm_id out of the JSON.
    if (requestId.isNullOrEmpty().not()) {
      json.put(Analytics.Param.CRM_ID, requestId)
    }
    if (requestType.isNullOrEmpty().not()) {
      json.put(Analytics.Param.REQUEST_TYPE, requestType)
    }
    if (userId.isNullOrEmpty().not()) {
      json.put(Analytics.Param.TARGET_USER_ID, userId)
    }
    if (env.isNullOrEmpty().not()) {
      json.put(Analytics.Param.ENV, env)
    }
    Analytics.getInstance(context).logEvent(
        NotificationHistory(data = json.toString(), type = type)
    )
  } catch (e: Throwable) {
    // Logging failures are ignored
  }
}
