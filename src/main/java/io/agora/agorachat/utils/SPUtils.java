/*
 * Reads and writes strings and booleans in the "chat_room" preferences. Each getInstance builds a
 * new wrapper over the same stored values, and it needs MyApplication.onCreate to have run first.
 */
package io.agora.agorachat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import io.agora.agorachat.MyApplication;

/**
 * The app's preferences.
 */
public class SPUtils {
    private static final String NAME = "chat_room";

    private final SharedPreferences mPreferences;

    private SPUtils() {
        mPreferences = MyApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return new SPUtils();
    }

    public String getString(String key) {
        // Missing keys read as "" here and as false in getBoolean.
        return mPreferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        mPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
