/*
 * Stores a favorite flag, a play count, a registered date held as a long, and two int arrays for
 * thumbs-up and thumbs-down tracks in a serializable bean. Each value is set and read without
 * checks.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class SuperRadio implements Serializable {

    public boolean isFavorite() {
        return mbFavorite;
    }

    public void setFavorite(boolean favorite) {
        this.mbFavorite = favorite;
    }

    public int getPlayCount() {
        return mPlayCount;
    }

    public void setPlayCount(int playCount) {
        this.mPlayCount = playCount;
    }

    /**
     * The long is returned as stored; this class fixes no unit or epoch for it.
     */
    public long getRegisteredDate() {
        return mRegisteredDate;
    }

    public void setRegisteredDate(long registeredDate) {
        this.mRegisteredDate = registeredDate;
    }

    /**
     * Both track arrays are shared by reference, so edits through a returned array change this
     * object.
     */
    public int[] getThumbsDownTracks() {
        return mThumbsDownTracks;
    }

    public void setThumbsDownTracks(int[] thumbsDownTracks) {
        this.mThumbsDownTracks = thumbsDownTracks;
    }

    public int[] getThumbsUpTracks() {
        return mThumbsUpTracks;
    }

    public void setThumbsUpTracks(int[] thumbsUpTracks) {
        this.mThumbsUpTracks = thumbsUpTracks;
    }

    @Override
    public String toString() {
        return "SuperRadio{" +
                "mbFavorite=" + mbFavorite +
                ", mPlayCount=" + mPlayCount +
                ", mRegisteredDate=" + mRegisteredDate +
                ", mThumbsUpTracks=" + Arrays.toString(mThumbsUpTracks) +
                ", mThumbsDownTracks=" + Arrays.toString(mThumbsDownTracks) +
                '}';
    }

    /**
     * The fields are declared after the methods. They default to false, 0, 0L and null until set.
     */
    private boolean mbFavorite;
    private int mPlayCount;
    private long mRegisteredDate;
    private int[] mThumbsUpTracks;
    private int[] mThumbsDownTracks;
}
