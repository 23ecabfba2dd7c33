package com.solrovia.playfi.sdk.rhapsody;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

/**
 * Holding class of the {@link RhapsodyStatus} and {@link ZoneType} of it
 */
public class RhapsodyStateHolder {

    /**
     * Returns the single shared holder. The nested holder class creates it on first use, and JVM
     * class initialization guards concurrent first calls.
     */
    public static RhapsodyStateHolder getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final RhapsodyStateHolder instance = new RhapsodyStateHolder();
    }

    private RhapsodyStatus status;
    private ZoneType statusZone;

    public ZoneType getStatusZone() {
        return statusZone;
    }

    /**
     * Registers a listener to receive state changes.
     * @param listener {@link StateListener} (nullified when passed the listener is null)
     */
    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * A listener interface receiving updates when current {@link RhapsodyStatus} is changed
     */
    @Deprecated
    public interface StateListener {
        /**
         * Notifies the code when state of holder is changed
         * @param status {@link RhapsodyStatus}
         * @param type {@link ZoneType}
         */
        void onStateChanged(RhapsodyStatus status, ZoneType type);
    }

    /**
     * This method sets current state of holder. If the item is not null, it is stored and the listener, if set, is notified
     * @param item {@link RhapsodyStatus} representing the item
     * @param group {@link ZoneType} of the item
     */
    public void setStatus(final RhapsodyStatus item, final ZoneType group) {
        // Set parameters
        if (item != null) {
            // A null item is ignored entirely, so the group only changes together with a non-null
            // item.
            status = item;
            statusZone = group;

            // If we have listener, we need to send them data
            if (listener != null) {
                // Wrap in handler to run on main thread
                Handler handler = new Handler(Looper.getMainLooper());
                // The callback runs later on the main thread with the item and group passed to
                // this call, even if another call has replaced the stored values in the meantime.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStateChanged(item, group);
                    }
                });
            }
        }
    }

    /**
     * Resets the status to null
     */
    public void clearStatus() {
        // Only the item is cleared; getStatusZone keeps returning the last group.
        status = null;
    }

    /**
     * The last status that was set
     * @return {@link RhapsodyStatus}
     */
    public RhapsodyStatus getStatus() {
        return status;
    }

    private StateListener listener;

}
