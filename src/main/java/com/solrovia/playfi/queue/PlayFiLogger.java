package com.solrovia.playfi.queue;

/** Log of the play queue: android.util.Log under the given tag. */
final class PlayFiLogger {

    private PlayFiLogger() {
    }

    static void log(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    static void logError(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
