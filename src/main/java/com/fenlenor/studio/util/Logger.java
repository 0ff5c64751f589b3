/*
 * Sends messages to Android's debug level; the one-argument log and debug behave the same and use
 * the fixed tag.
 */
package com.fenlenor.studio.util;

import android.util.Log;

/**
 * Writes the app's log lines under one tag.
 */
public class Logger {
    private static final String TAG = "VideoEditor";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
