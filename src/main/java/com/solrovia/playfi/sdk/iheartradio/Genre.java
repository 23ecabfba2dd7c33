/*
 * Holds one genre record with a rank, a count, two integer ids and a name, exposed through plain
 * getters and setters. ForYou and GenreDataSet keep arrays of it.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class Genre implements Serializable {

    private int mRank;

    private int mCount;

    private int mGenreId;

    private String mGenreName;

    /**
     * mId and mGenreId are distinct fields with separate setters, and nothing keeps them equal.
     */
    private int mId;

    public int getRank() {
        return mRank;
    }

    public void setRank(int rank) {
        mRank = rank;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getGenreId() {return mGenreId; }

    public String getGenreName() {return mGenreName; }

    public int getId() { return mId; }

    public void setId(int id) { mId = id; }

    public void setGenreId(int genreId) {mGenreId = genreId; }

    public void setGenreName(String genreName) { mGenreName = genreName; }

    @Override
    public String toString() {
        // Leaves mId out, so two genres that differ only in mId print the same.
        return "Genre{" +
                ", mGenreId='" + mGenreId + '\'' +
                ", mGenreName='" + mGenreName + '\'' +
                ", mRank=" + mRank +
                ", mCount=" + mCount +
                '}';
    }
}
