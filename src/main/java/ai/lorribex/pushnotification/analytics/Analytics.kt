/*
 * Stores notification history events and returns them later, and runs every repository call
 * through Dispatchers on a background thread. getInstance lazily creates one process-wide
 * instance, and that instance holds a repository built from the application context. Param names
 * the JSON keys used in each event's data string.
 */
package ai.lorribex.pushnotification.analytics

import ai.lorribex.pushnotification.concurrent.Dispatchers
import ai.lorribex.pushnotification.repository.NotificationHistoryRepository
import ai.lorribex.pushnotification.repository.models.NotificationHistory
import android.content.Context

class Analytics(context: Context) {
  /**
   * The repository uses the application context, so it does not hold on to a short-lived context
   * such as an activity.
   */
  private val repository = NotificationHistoryRepository(context.applicationContext)

  fun logEvent(data: NotificationHistory) {
    Dispatchers.runOnBackgroundThread {
      repository.save(data)
    }
  }

  fun getLoggedEvents(consume: Boolean, block: (List<NotificationHistory>) -> Unit) {
    Dispatchers.runOnBackgroundThread {
      val result = repository.getHistories()
      // Consumed events are removed from the store once read
      if (consume) {
        repository.delete(result.map { it.uuid })
      }
      // The callback runs on the background thread after any delete, and the list it gets still
      // holds the deleted events.
      block(result)
    }
  }

  companion object {
    private var _instance: Analytics? = null

    fun getInstance(context: Context): Analytics {
      // The second null check inside the lock stops two threads from each building an instance
      // when both see null.
      return _instance ?: synchronized(this) {
        _instance ?: Analytics(context.applicationContext)
            .also { _instance = it }
      }
    }
  }

  object Param {
    const val NOTIFICATION_ID = "notification_id"
    const val SENT_TIME = "sent_time"
    const val EVENT_TIME = "event_time"
    const val CRM_ID = "crm_id"
    const val REQUEST_TYPE = "request_type"
    const val TARGET_USER_ID = "target_user_id"
    const val ENV = "env"
  }
}
