/*
 * Saves, lists and deletes notification history records in the notification_histories table
 * through DatabaseHelper, converting models to entities on the way in and back on the way out.
 * Each method catches every Throwable, so database errors never reach callers.
 */
package ai.lorribex.pushnotification.repository

import ai.lorribex.pushnotification.database.DatabaseHelper
import ai.lorribex.pushnotification.database.entity.NotificationHistoryEntity
import ai.lorribex.pushnotification.repository.models.NotificationHistory
import ai.lorribex.pushnotification.repository.models.NotificationHistoryType
import ai.lorribex.pushnotification.util.toEntity
import android.content.Context
import android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE

class NotificationHistoryRepository(context: Context) {
  private val databaseHelper: DatabaseHelper = DatabaseHelper(context)

  /**
   * If the insert breaks a uniqueness constraint, the conflicting row is replaced instead of the
   * insert failing.
   */
  fun save(data: NotificationHistory) {
    try {
      databaseHelper.execute { database ->
        database.insertWithOnConflict(
          "notification_histories",
          null,
          data.toEntity().toContentValues(),
          CONFLICT_REPLACE
        )
      }
    } catch (e: Throwable) {
    }
  }

  /**
   * Reads rows in query order. If reading fails partway, the rows read so far are still returned.
   * Any unrecognized type code becomes UNKNOWN.
   */
  fun getHistories(): List<NotificationHistory> {
    val histories = ArrayList<NotificationHistory>()
    try {
      databaseHelper.execute(true) { database ->
        database.query("notification_histories", null, null, null, null, null, null).use {
          while (it.moveToNext()) {
            val entity = NotificationHistoryEntity.from(it)
            histories.add(NotificationHistory(entity.uuid, NotificationHistoryType.from(entity.type), entity.data))
          }
        }
      }
    } catch (e: Throwable) {
    }
    return histories
  }

  fun delete(uuids: List<String>) {
    // An empty list returns before any database call is made.
    if (uuids.isEmpty()) return
    try {
      databaseHelper.execute { database ->
        database.delete(
          "notification_histories",
          "uuid IN (${uuids.joinToString(",") { "?" }})",
          uuids.toTypedArray()
        )
      }
    } catch (e: Throwable) {
    }
  }
}
