/*
 * Process-wide singleton that stores the latest error and its zone and posts the error to one
 * registered listener on the main thread, while package code can read both back later through the
 * getters.
 */
package com.solrovia.playfi.sdk.iheartradio;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

/**
 * Holds the last background playback error and its zone, and tells one listener about it on the
 * main thread.
 */
public class ErrorHandler {

    private IHeartRadioResult error;
    private ZoneType zone;
    private IHeartRadioManager.ErrorListener listener;

    private static class InstanceHolder {
        private static final ErrorHandler INSTANCE = new ErrorHandler();
    }

    public static ErrorHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    void setListener(IHeartRadioManager.ErrorListener listener) {
        this.listener = listener;
    }

    /**
     * The error and zone are stored even when no listener is set, so getError and getZone still
     * see them.
     */
    void reportError(final IHeartRadioResult error, ZoneType zone) {
        this.error = error;
        this.zone = zone;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The field is read again when the post runs, so a listener removed with
                    // setListener(null) before then is not called.
                    IHeartRadioManager.ErrorListener current = listener;
                    if (current != null) {
                        current.onError(error);
                    }
                }
            });
        }
    }

    /**
     * Only the error is cleared, and the zone of the last report stays.
     */
    public void clearError() {
        error = null;
    }

    IHeartRadioResult getError() {
        return error;
    }

    ZoneType getZone() {
        return zone;
    }
}
