/*
 * React Native module that keeps string key-value pairs in the keyval_store SQLite table through
 * DatabaseHelper, grouped under a name. Each bridge method runs inside promise.runCatching and
 * resolves the promise with its result. Reads pass true to execute, while put and remove call it
 * without the flag. getAll and getKeys select rows by the name column, while exists, get and
 * remove match the id built by KeyValueEntity.index(name, key).
 */
package ai.lorribex.ads.reactnative.reactbridge

import ai.lorribex.ads.reactnative.database.DatabaseHelper
import ai.lorribex.ads.reactnative.database.entity.KeyValueEntity
import ai.lorribex.ads.reactnative.util.from
import ai.lorribex.ads.reactnative.util.runCatching

import android.database.sqlite.SQLiteDatabase

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

@Suppress("unused")
class PerformanceStorageReactBridge(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    companion object {
        /**
         * JavaScript finds this module under this string, which getName returns.
         */
        private const val NAME = "WrtnPerformanceStorage"
    }

    override fun getName(): String {
        return NAME
    }

    /**
     * One helper serves every call made on this module instance.
     */
    private val databaseHelper = DatabaseHelper(reactContext)

    @ReactMethod
    fun getAll(name: String, promise: Promise) = promise.runCatching { resolve ->
        resolve(Arguments.createMap().apply {
            databaseHelper.execute(true) {
                query("keyval_store", null, "name=?", arrayOf(name), null, null, null).use { cursor ->
                    HashMap<String, String?>().apply {
                        while (cursor.moveToNext()) {
                            val entity = KeyValueEntity.from(cursor)
                            put(entity.key, entity.value)
                        }
                    }.also { map ->
                        this@apply.from(map)
                    }
                }
            }
        })
    }

    @ReactMethod
    fun getKeys(name: String, promise: Promise) = promise.runCatching { resolve ->
        resolve(Arguments.createArray().apply {
            databaseHelper.execute(true) {
                query("keyval_store", arrayOf("key"), "name=?", arrayOf(name), null, null, null).use { cursor ->
                    HashSet<String>().apply {
                        while (cursor.moveToNext()) {
                            // A null in the key column throws here instead of adding a null key.
                            val key = cursor.getString(cursor.getColumnIndexOrThrow("key"))!!
                            add(key)
                        }
                    }.also { set ->
                        this@apply.from(set)
                    }
                }
            }
        })
    }

    @ReactMethod
    fun exists(name: String, key: String, promise: Promise) = promise.runCatching { resolve ->
        var retVal = false
        databaseHelper.execute(true) {
            // EXISTS yields 1 or 0, so retVal stays false unless the first row reads 1.
            rawQuery("SELECT EXISTS(SELECT 1 FROM keyval_store WHERE id=? LIMIT 1)", arrayOf(KeyValueEntity.index(name, key))).use { cursor ->
                if (cursor.moveToFirst()) {
                    retVal = cursor.getInt(0) == 1
                }
            }
        }
        resolve(retVal)
    }

    @ReactMethod
    fun get(name: String, key: String, defaultValue: String?, promise: Promise) = promise.runCatching { resolve ->
        // Falls back to the caller's default when no row matches
        var retVal: String? = defaultValue
        databaseHelper.execute(true) {
            query("keyval_store", null, "id=?", arrayOf(KeyValueEntity.index(name, key)), null, null, null).use { cursor ->
                if (cursor.moveToFirst()) {
                    // A matching row whose value is null resolves null, not defaultValue; the
                    // default is used only when no row matches.
                    retVal = KeyValueEntity.from(cursor).value
                }
            }
        }
        resolve(retVal)
    }

    @ReactMethod
    fun put(name: String, key: String, value: String, promise: Promise) = promise.runCatching { resolve ->
        KeyValueEntity(name, key, value).apply {
            databaseHelper.execute {
                // On a constraint conflict the old row is replaced, so putting the same name and
                // key again overwrites the value.
                insertWithOnConflict("keyval_store", null, toContentValues(), SQLiteDatabase.CONFLICT_REPLACE)
            }
        }.also {
            resolve(null)
        }
    }

    @ReactMethod
    fun remove(name: String, key: String, promise: Promise) = promise.runCatching { resolve ->
        databaseHelper.execute {
            // Deleting an id that has no row changes nothing, and the promise still resolves with
            // null.
            delete("keyval_store", "id=?", arrayOf(KeyValueEntity.index(name, key)))
        }.also {
            resolve(null)
        }
    }
}
