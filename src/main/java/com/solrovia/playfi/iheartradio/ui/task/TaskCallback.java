package com.solrovia.playfi.iheartradio.ui.task;

/**
 * Interface to allow a BackgroundTask to notify its controller that it has completed.
 */
public interface TaskCallback {

    /**
     * Called when the BackgroundTask this TaskCallback is attached to has completed.
     */
    void onTaskComplete();
}
