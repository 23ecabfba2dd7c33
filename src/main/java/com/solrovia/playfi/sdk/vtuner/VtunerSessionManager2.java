package com.solrovia.playfi.sdk.vtuner;

import android.os.Handler;
import android.os.Looper;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

/**
 * Singleton class holding the last V-Tuner error and its zone.
 */
public class VtunerSessionManager2 {

    @Deprecated
    public interface SelectionListener {
        void onSelectionChanged(VtunerResult error, ZoneType zone);
    }

    /**
     * The holder class is initialized only on the first call, and class initialization runs once,
     * so every caller gets the same instance without locking here.
     */
    public static VtunerSessionManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final VtunerSessionManager2 INSTANCE = new VtunerSessionManager2();
    }

    public ZoneType getErrorZone() {
        return errorZone;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Store the error and its zone and notify the listener on the main thread.
     * Ignored when the error is null.
     *
     * @param error the new error
     * @param zone the zone of the error
     */
    public void setError(VtunerResult error, ZoneType zone) {
        if (error != null) {
            this.lastError = error;
            this.errorZone = zone;
            final SelectionListener current = this.listener;
            if (current != null) {
                // The listener always runs on the main looper, not on the caller's thread, and
                // receives the error and zone passed to this call.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        current.onSelectionChanged(error, zone);
                    }
                });
            }
        }
    }

    /**
     * Clean the error
     */
    public void clearError() {
        // Only the error is cleared; the zone keeps its last value.
        this.lastError = null;
    }

    /**
     * Get current error
     *
     * @return error
     */
    public VtunerResult getLastError() {
        return lastError;
    }

    private VtunerResult lastError;
    private ZoneType errorZone;

    private SelectionListener listener;
}
