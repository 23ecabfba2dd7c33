package com.solrovia.playfi;

import android.util.Log;

/**
 * The app's log: each level goes to android.util.Log under the given tag.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void errorWithCause(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void logThrowable(Throwable throwable) {
        Log.e("PlayFi", String.valueOf(throwable), throwable);
    }
}
