package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

/**
 * The last playback error of the Deezer engine and the zone it happened in, kept until the app has shown it. The
 * listener (the app) hears of each error as it happens, on the main thread.
 */
public class DeezerSession {

    public interface DeezerErrorListener {
        void onError(DeezerErrorCode errorCode);
    }

    private static final DeezerSession instance = new DeezerSession();

    private DeezerErrorCode error;
    private ZoneType zone = ZoneType.ZONE_0;
    private DeezerErrorListener listener;

    public static DeezerSession getInstance() {
        return instance;
    }

    public DeezerErrorCode getError() {
        return error;
    }

    public ZoneType getZone() {
        return zone;
    }

    public void setListener(DeezerErrorListener listener) {
        this.listener = listener;
    }

    void setError(DeezerErrorCode error, ZoneType zone) {
        this.error = error;
        this.zone = zone;
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Forgets the error once it has been shown.
     */
    public void clearError() {
        error = null;
    }
}
