/*
 * Converts NotificationHistory into a React Native bridge map and into the database entity. Both
 * store the type as its integer value.
 */
package ai.lorribex.pushnotification.util

import ai.lorribex.pushnotification.database.entity.NotificationHistoryEntity
import ai.lorribex.pushnotification.repository.models.NotificationHistory
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

fun NotificationHistory.toWritableMap(): WritableMap {
  return Arguments.createMap().apply {
    putString("uuid", uuid)
    // The type is sent as its number, so CLICK becomes 2.
    putInt("type", type.value)
    putString("data", data)
  }
}

internal fun NotificationHistory.toEntity(): NotificationHistoryEntity {
  return NotificationHistoryEntity(
    uuid,
    type.value,
    data,
  )
}
