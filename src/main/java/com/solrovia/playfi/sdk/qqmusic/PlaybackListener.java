package com.solrovia.playfi.sdk.qqmusic;

/**
 * A screen whose tracks play: it is told when another list starts to play, so that it stops loading its own
 * list into the play list.
 */
public interface PlaybackListener {

    void onTaskCancelled();
}
