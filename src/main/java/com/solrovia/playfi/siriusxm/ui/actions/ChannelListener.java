package com.solrovia.playfi.siriusxm.ui.actions;

/**
 * Told when a SiriusXM task that a screen started has ended, so the screen can start another one.
 * Each screen overrides the callback of the task it runs.
 */
public interface ChannelListener {

    /** A channel task (ChannelActionTask) has ended. */
    default void onDialogDismissed() {
    }

    /** An episode task (PlayEpisodeTask) has ended. */
    default void onPlayTaskFinished() {
    }

    /** A switch to live (SwitchToLiveTask) has ended. */
    default void onLiveSwitchCancelled() {
    }
}
