package com.solrovia.playfi.amazon.tasks;

/**
 * Told by a load task when it is done, so that the screen may start another one.
 */
public interface AmazonBrowseCallback {
    void clearTasks();
}
