/*
 * Keeps widget data as string entries in a Preferences DataStore named com.lorribex.app.widget.
 * save writes one key. get reads the current snapshot and converts the stored string with the
 * caller's parser, or falls back.
 */
package com.lorribex.app.widget

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.firstOrNull

class WidgetDataStoreRepository {
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "com.lorribex.app.widget")

    suspend fun save(context: Context, key: String, data: String) {
        context.dataStore.edit { preferences ->
            preferences[stringPreferencesKey(key)] = data
        }
    }

    suspend fun <T> get(context: Context, key: String, fallback: () -> T, parser: (String) -> T): T {
        // firstOrNull takes one snapshot and stops collecting. An empty flow or a missing key
        // returns fallback() without calling parser.
        val prefs = (context.dataStore.data.firstOrNull()) ?: return fallback()
        val stringData = prefs[stringPreferencesKey(key)] ?: return fallback()
        return parser(stringData);
    }
}
