/*
 * A history record whose uuid defaults to a fresh random UUID string.
 */
package ai.lorribex.pushnotification.repository.models

import java.util.UUID

data class NotificationHistory(
  val uuid: String = UUID.randomUUID().toString(),
  val type: NotificationHistoryType,
  val data: String
)
