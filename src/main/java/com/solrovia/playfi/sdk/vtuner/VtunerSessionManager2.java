package com.solrovia.playfi.sdk.vtuner;

import android.os.Handler;
import android.os.Looper;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

/**
 * Singleton class holding the current V-Tuner session and zone selection.
 */
public class VtunerSessionManager2 {

    @Deprecated
    public interface SelectionListener {
        void onSelectionChanged(VtunerResult session, ZoneType zone);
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

    public ZoneType getSelection() {
        return selection;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Store the session and zone selection and notify the listener on the main thread.
     * Ignored when the session is null.
     *
     * @param session the new session
     * @param zone the selected zone
     */
    public void notifySelection(VtunerResult session, ZoneType zone) {
        if (session != null) {
            this.session = session;
            this.selection = zone;
            final SelectionListener current = this.listener;
            if (current != null) {
                // The listener always runs on the main looper, not on the caller's thread, and
                // receives the session and zone passed to this call.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        current.onSelectionChanged(session, zone);
                    }
                });
            }
        }
    }

    /**
     * Clean the session
     */
    public void clearSession() {
        // Only the session is cleared; the zone selection keeps its last value.
        this.session = null;
    }

    /**
     * Get current session
     *
     * @return session
     */
    public VtunerResult getSession() {
        return session;
    }

    private VtunerResult session;
    private ZoneType selection;

    private SelectionListener listener;
}
