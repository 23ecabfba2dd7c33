package com.solrovia.playfi.sdk.siriusxm;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

/**
 * Process-wide holder for the channel currently playing and the zone it plays on.
 */
public class SiriusXmSessionManager {

    /**
     * Interface for callbacks of SiriusXmSessionManager
     */
    @Deprecated
    public interface SessionListener {

        /**
         * Called on the main thread when a new current channel has been set.
         *
         * @param siriusXmError object initialized with the channel details
         */
        void onChannelChanged(SiriusXmError siriusXmError);
    }

    private SiriusXmError currentChannel;
    private ZoneType controller;
    private SessionListener listener;

    /**
     * The holder class creates the instance on the first getInstance() call. JVM class
     * initialization makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final SiriusXmSessionManager INSTANCE = new SiriusXmSessionManager();
    }

    public static SiriusXmSessionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Call to get the controller on which the current channel is playing.
     *
     * @return controller on which the current channel is playing.
     */
    public ZoneType getController() {
        return controller;
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * Call to set the current SXM channel on which it is playing with the controller.
     * @param channel XM Channel details
     * @param zoneType controller on which the Channel is playing.
     */
    public void setCurrentChannel(final SiriusXmError channel, ZoneType zoneType) {
        // A null channel is ignored, so the previous channel and zone stay in place. Use
        // clearCurrentChannel() to unset the channel.
        if(channel != null) {
            currentChannel = channel;
            controller = zoneType;
            if (listener != null) {
                // The callback is posted to the main looper, so it runs later on the main thread,
                // never inside this call.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChannelChanged(channel);
                    }
                });
            }
        }
    }

    /**
     * Call to unset the current playing channel
     */
    public void clearCurrentChannel() {
        // Leaves the controller in place and does not notify the listener.
        currentChannel = null;
    }

    /**
     * Call to get the current playing channel on controller.
     *
     * @return Channel details
     */
    public SiriusXmError getCurrentChannel() {
        return currentChannel;
    }
}
