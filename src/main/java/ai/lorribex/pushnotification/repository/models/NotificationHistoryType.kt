/*
 * Maps stored integer codes to notification event kinds. Unrecognized codes resolve to UNKNOWN
 * (-1).
 */
package ai.lorribex.pushnotification.repository.models

enum class NotificationHistoryType(val value: Int) {
  UNKNOWN(-1),
  RECEIVE(0),
  SHOW(1),
  CLICK(2),
  DISMISS(3);

  companion object {
    fun from(value: Int): NotificationHistoryType {
      return NotificationHistoryType.entries.find { it.value == value } ?: UNKNOWN
    }
  }
}
