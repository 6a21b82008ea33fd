/*
 * Maps one row of the notification history table to a value object and back. toContentValues
 * builds the column values for a write, and from reads the row under a cursor by column name.
 * CREATE_TABLE is the schema that DatabaseHelper runs in onCreate.
 */
package ai.lorribex.pushnotification.database.entity

import android.content.ContentValues
import android.database.Cursor

internal data class NotificationHistoryEntity(
    val uuid: String,
    val type: Int,
    val data: String
) {
    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            put(COLUMN_UUID, uuid)
            put(COLUMN_TYPE, type)
            put(COLUMN_DATA, data)
        }
    }

    companion object {
        const val TABLE_NAME = "notification_histories"

        const val COLUMN_UUID = "uuid"
        const val COLUMN_TYPE = "type"
        const val COLUMN_DATA = "data"

        /**
         * uuid is the primary key, so a second row with the same uuid violates the key. IF NOT
         * EXISTS makes the statement a no-op when the table already exists.
         */
        const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
                "$COLUMN_UUID TEXT PRIMARY KEY," +
                "$COLUMN_TYPE INTEGER NOT NULL," +
                "$COLUMN_DATA TEXT NOT NULL" +
            ")"

        /**
         * The cursor must already be positioned on a row. getColumnIndexOrThrow throws
         * IllegalArgumentException if the query did not select one of the three columns.
         */
        fun from(cursor: Cursor): NotificationHistoryEntity {
            return NotificationHistoryEntity(
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_UUID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TYPE)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATA))
            )
        }
    }
}
