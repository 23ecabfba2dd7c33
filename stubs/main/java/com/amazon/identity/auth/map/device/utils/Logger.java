// Stand-in for Login with Amazon's Logger (vendor sign-in library that no registry serves).
package com.amazon.identity.auth.map.device.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
