package com.solrovia.playfi.sdk.tidal;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

/**
 * Holds the last error that TIDAL playback met away from any screen (e.g. the next track of the
 * queue could not be streamed) with its zone, and tells the app's listener on the main thread, so
 * the app can open the TIDAL screens with the error. The error stays until it is cleared.
 */
public class TidalManager {

    public interface ErrorListener {
        void onError(TidalResultCode status, ZoneType zoneType);
    }

    private static final TidalManager instance = new TidalManager();

    private volatile TidalResultCode error;
    private volatile ZoneType zone;
    private volatile ErrorListener listener;

    public static TidalManager getInstance() {
        return instance;
    }

    public TidalResultCode getError() {
        return error;
    }

    public ZoneType getZone() {
        return zone;
    }

    public void setErrorListener(ErrorListener listener) {
        this.listener = listener;
    }

    public void setError(final TidalResultCode error, final ZoneType zone) {
        this.error = error;
        this.zone = zone;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error, zone);
                }
            }
        });
    }

    public void clearError() {
        error = null;
    }
}
