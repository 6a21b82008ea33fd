/*
 * Opens the SQLite database holding the key-value table in write-ahead logging mode and runs
 * caller code against it. Callers pass a lambda to execute, which picks the readable or writable
 * handle and can wrap the call in a transaction.
 */
package ai.lorribex.ads.reactnative.database

import ai.lorribex.ads.reactnative.database.entity.KeyValueEntity
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(context: Context, version: Int = DATABASE_VERSION) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    version,
) {
    init {
        // Enable WAL mode
        setWriteAheadLoggingEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(KeyValueEntity.CREATE_TABLE)
    }

    /**
     * Leaves the schema unchanged when the version rises.
     */
    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        // no-op
    }

    /**
     * Synchronized on the helper, so commands from different threads run one after another.
     */
    @Synchronized
    fun <T> execute(
        readonly: Boolean = false,
        transaction: Boolean = false,
        command: SQLiteDatabase.() -> T,
    ): T {
        val database = if (readonly) {
            readableDatabase
        } else {
            writableDatabase
        }
        return execute(transaction, database, command)
    }

    @Synchronized
    private fun <T> execute(
        transaction: Boolean,
        database: SQLiteDatabase,
        command: (SQLiteDatabase) -> T,
    ): T {
        return if (transaction) {
            database.beginTransaction()
            // setTransactionSuccessful is reached only if command returns, so a thrown exception
            // makes endTransaction roll back and then propagates.
            try {
                val result = command(database)
                database.setTransactionSuccessful()
                result
            } finally {
                database.endTransaction()
            }
        } else {
            command(database)
        }
    }

    companion object {
        const val DATABASE_NAME = "wrtnads-db"
        const val DATABASE_VERSION = 1
    }
}
