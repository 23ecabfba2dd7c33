/*
 * Holds one page of genre results, a genre array with an integer offset, as a serializable bean
 * whose accessors neither copy nor check their values.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

public class RhapsodyGenreResultSet implements Serializable {

    private static final long serialVersionUID = 5096004893576643093L;

    private RhapsodyGenre[] mGenres;
    private int mOffset;


    public RhapsodyGenre[] getGenres() {
        return mGenres;
    }

    public void setGenres(RhapsodyGenre[] mGenres) {
        this.mGenres = mGenres;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int mOffset) {
        this.mOffset = mOffset;
    }

    @Override
    public String toString() {
        // Prints null for an unset array; otherwise each genre expands with its subgenres in full.
        return "RhapsodyGenreResultSet{" +
                "mGenres=" + Arrays.toString(mGenres) +
                ", mOffset=" + mOffset +
                '}';
    }

}
