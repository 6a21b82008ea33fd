package com.igaworks.adpopcorn;

import android.content.Context;

/** Flags that the offerwall keeps per key, in the app's shared preferences of the given name. */
public class ParticipationStore {
    private static ParticipationStore instance;

    public static synchronized ParticipationStore getInstance() {
        if (instance == null) instance = new ParticipationStore();
        return instance;
    }

    /**
     * A key never written gives defaultValue, and each name is its own preferences file.
     */
    public boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
