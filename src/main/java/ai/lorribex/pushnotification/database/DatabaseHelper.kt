/*
 * Opens the SQLite database that holds notification history and runs callers' commands against it.
 * A caller passes a lambda to execute. execute picks the readable or writable connection, wraps
 * the lambda in a transaction if asked, and returns the lambda's result. Both execute overloads
 * are synchronized on the helper, so commands from different threads run one at a time.
 */
package ai.lorribex.pushnotification.database

import ai.lorribex.pushnotification.database.entity.NotificationHistoryEntity

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

internal class DatabaseHelper(
    context: Context,
    version: Int = DATABASE_VERSION
) : SQLiteOpenHelper(context, DATABASE_NAME, null, version) {

    init {
        // Set in init so write-ahead logging is already in effect when the database is first
        // opened.
        setWriteAheadLoggingEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(NotificationHistoryEntity.CREATE_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    @Synchronized
    fun <T : Any?> execute(
        readonly: Boolean = false,
        transaction: Boolean = false,
        command: (SQLiteDatabase) -> T
    ): T {
        // On first use, either getter opens the database file and, if the table is new, runs
        // onCreate.
        val database = if (readonly) readableDatabase else writableDatabase
        return execute(transaction, database, command)
    }

    @Synchronized
    private fun <T : Any?> execute(
        transaction: Boolean,
        database: SQLiteDatabase,
        command: (SQLiteDatabase) -> T
    ): T {
        return if (transaction) {
            // Transactions started here always use the exclusive default.
            database.transaction { command.invoke(database) }
        } else {
            command.invoke(database)
        }
    }

    private inline fun <T : Any?> SQLiteDatabase.transaction(
        exclusive: Boolean = true,
        body: SQLiteDatabase.() -> T
    ): T {
        if (exclusive) {
            // Exclusive is the default; the non-exclusive branch is taken only when a caller
            // passes false.
            beginTransaction()
        } else {
            beginTransactionNonExclusive()
        }
        try {
            // The transaction commits only if body returns normally. If body throws,
            // setTransactionSuccessful is skipped, and endTransaction in finally rolls the work
            // back before the exception propagates.
            val result = body()
            setTransactionSuccessful()
            return result
        } finally {
            endTransaction()
        }
    }

    companion object {
        const val DATABASE_NAME = "notification-history-db"
        const val DATABASE_VERSION = 1
    }
}
