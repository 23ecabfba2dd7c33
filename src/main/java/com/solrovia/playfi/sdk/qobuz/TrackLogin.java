/*
 * Holds a track's pause flag, position and id as a small serializable holder with plain accessors.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class TrackLogin implements Serializable {
    private boolean mbPaused;
    /**
     * Stored as an int given directly to the setter, unlike Track.setPosition, which truncates a
     * double.
     */
    private int mPosition;
    private int mId;

    public boolean isPaused() {
        return mbPaused;
    }

    public void setPaused(boolean paused) {
        mbPaused = paused;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    @Override
    public String toString() {
        return "TrackLogin{" +
                "mbPaused=" + mbPaused +
                ", mPosition=" + mPosition +
                ", mId=" + mId +
                '}';
    }
}
