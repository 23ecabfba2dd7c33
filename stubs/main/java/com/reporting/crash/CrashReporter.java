// Stand-in for the crash reporting SDK (renamed, not served): writes the reported exception to the log.
package com.reporting.crash;

import android.util.Log;

public class CrashReporter {
    public static void logException(Throwable throwable) {
        Log.e("CrashReporter", "logException", throwable);
    }

    public static void log(String message) {
        Log.i("CrashReporter", message);
    }
}
