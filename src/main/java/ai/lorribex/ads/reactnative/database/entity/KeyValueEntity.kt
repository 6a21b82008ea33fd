/*
 * Models one row of the key-value table and maps it to and from SQLite. The row id is derived from
 * name and key, so the same pair always yields the same primary key.
 */
package ai.lorribex.ads.reactnative.database.entity

import android.content.ContentValues
import android.database.Cursor

data class KeyValueEntity(
    val name: String,
    val key: String,
    val value: String,
) {
    /**
     * For example, name "settings" and key "theme" give id "settings_theme".
     */
    val id: String = index(name, key)

    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            put(COLUMN_ID, id)
            put(COLUMN_NAME, name)
            put(COLUMN_KEY, key)
            put(COLUMN_VALUE, value)
        }
    }

    companion object {
        // Table Name
        const val TABLE_NAME = "keyval_store"

        // Columns
        const val COLUMN_ID = "id"
        const val COLUMN_NAME = "name"
        const val COLUMN_KEY = "key"
        const val COLUMN_VALUE = "value"

        // Create Table SQL
        const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
                "${COLUMN_ID} TEXT PRIMARY KEY," +
                "${COLUMN_NAME} TEXT NOT NULL," +
                "${COLUMN_KEY} TEXT NOT NULL," +
                "${COLUMN_VALUE} TEXT NOT NULL" +
                ")"

        fun index(name: String, key: String): String {
            return "${name}_${key}"
        }

        /**
         * The cursor must sit on a row, a missing column throws, and id is recomputed rather than
         * read.
         */
        fun from(cursor: Cursor): KeyValueEntity {
            val name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME))
            val key = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_KEY))
            val value = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_VALUE))
            return KeyValueEntity(name, key, value)
        }
    }
}
