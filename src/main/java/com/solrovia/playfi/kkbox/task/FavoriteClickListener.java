package com.solrovia.playfi.kkbox.task;

/**
 * Told by a {@link PlayChannelTask} that its play request is over (played or failed), so a new one may start.
 * Screens name the callback in two ways: each hands on to the other.
 */
public interface FavoriteClickListener {

    default void onPlayTaskFinished() {
        onPlayCancelled();
    }

    default void onPlayCancelled() {
    }
}
