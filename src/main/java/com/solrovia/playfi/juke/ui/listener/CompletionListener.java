package com.solrovia.playfi.juke.ui.listener;

/**
 * Told when a task a screen started has finished. Tasks call onComplete or onLoadComplete, screens take it as
 * clearPlayTask, clearAdapter or clearTasks: each name hands on to the next.
 */
public interface CompletionListener {
    default void onComplete() { onLoadComplete(); }
    default void onLoadComplete() { clearPlayTask(); }
    default void clearPlayTask() { clearAdapter(); }
    default void clearAdapter() { clearTasks(); }
    default void clearTasks() { }
}
