/*
 * Keeps one shared store of private preferences and rebuilds it whenever MyApplication reports a
 * different context. put picks the typed setter from the value's runtime class, and get picks the
 * typed getter from the requested class. A key must therefore be read with the type it was written
 * with.
 */
package com.fenlenor.studio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlenor.studio.application.MyApplication;

/**
 * The app's settings in SharedPreferences, typed by the class that get is given.
 */
public class PreferenceStore {
    private static PreferenceStore instance;
    private final Context context;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("video_editor", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance() {
        if (instance == null || instance.context != MyApplication.getAppContext()) {
            instance = new PreferenceStore(MyApplication.getAppContext());
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type, T defaultValue) {
        // Only a missing key yields defaultValue; the getters' own fallbacks are never used,
        // because the key is known to exist.
        if (!preferences.contains(key)) return defaultValue;
        if (type == Integer.class) return (T) Integer.valueOf(preferences.getInt(key, 0));
        if (type == Long.class) return (T) Long.valueOf(preferences.getLong(key, 0L));
        if (type == Boolean.class) return (T) Boolean.valueOf(preferences.getBoolean(key, false));
        if (type == Float.class) return (T) Float.valueOf(preferences.getFloat(key, 0f));
        return (T) preferences.getString(key, null);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, String.valueOf(value));
        // apply writes to disk in the background, while the in-memory values change at once.
        editor.apply();
    }
}
