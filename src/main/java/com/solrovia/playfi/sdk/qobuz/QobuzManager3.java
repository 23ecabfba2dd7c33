package com.solrovia.playfi.sdk.qobuz;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

/**
 * Singleton holding the status of the last Qobuz API call and the current playback restrictions.
 */
public class QobuzManager3 {
    /**
     * Created on the first getInstance call; class initialization guarantees it is created only
     * once.
     */
    private static class InstanceHolder {
        private static final QobuzManager3 instance = new QobuzManager3();
    }

    private QobuzErrorCode status;
    private QobuzRestrictions restrictions;

    private StatusListener listener;
    private ZoneType playbackInfo;

    /**
     * Status listener class.<br>
     * This listener is notified on the main thread whenever a new status is set.
     */
    @Deprecated
    public interface StatusListener {
        void onStatusChanged(QobuzErrorCode status, ZoneType playbackInfo);
    }

    public static QobuzManager3 getInstance() {
        return InstanceHolder.instance;
    }

    public ZoneType getPlaybackInfo() {
        return this.playbackInfo;
    }

    /**
     * Sets the status listener, allowing the caller to be informed of status changes.
     *
     * @param listener status listener which will process the callback event
     */
    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * A null status is ignored and leaves the previous status and playback info in place; reset is
     * the way to clear the status.
     */
    public void setStatus(QobuzErrorCode status, ZoneType info) {
        if (status != null) {
            this.status = status;
            this.playbackInfo = info;
            if (listener != null) {
                // The callback runs later on the main thread with this call's status and info, but
                // the listener field is read only when it runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        StatusListener current = listener;
                        if (current != null) {
                            current.onStatusChanged(status, info);
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears only status and restrictions; playback info and the listener stay set.
     */
    public void reset() {
        this.status = null;
        this.restrictions = null;
    }

    public QobuzErrorCode getStatus() {
        return status;
    }

    public QobuzRestrictions getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(QobuzRestrictions restrictions) {
        this.restrictions = restrictions;
    }
}
