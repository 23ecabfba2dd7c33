/*
 * Keeps the most recent Juke error and its zone in a process-wide singleton. Each non-null error
 * goes to one registered listener, and the callback is posted to the main looper so the listener
 * runs on the main thread. getLastError reports the error until clearError resets it, but
 * clearError leaves the zone detail as it was.
 */
package com.solrovia.playfi.sdk.juke;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

public class JukeErrorHandler {

    private ErrorListener errorListener;
    private JukeErrorCode lastError;
    private ZoneType errorDetails;

    private static class SingletonHolder {
        private static final JukeErrorHandler instance = new JukeErrorHandler();
    }

    public static JukeErrorHandler getInstance() {
        return SingletonHolder.instance;
    }

    public ZoneType getLastErrorDetails() {
        return errorDetails;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setError(final JukeErrorCode errorCode, ZoneType errorDetails) {
        // A null code is ignored, so the previous error and its details stay untouched.
        if (errorCode != null) {
            lastError = errorCode;

            this.errorDetails = errorDetails;
            if (errorListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        errorListener.onError(errorCode);
                    }
                });
            }
        }
    }

    public void clearError() {
        lastError = null;
    }

    public JukeErrorCode getLastError() {
        return lastError;
    }


    @Deprecated
    public interface ErrorListener {
        void onError(JukeErrorCode errorCode);
    }
}
