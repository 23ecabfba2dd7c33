/*
 * Pairs one Genre with a GenreDataSet; both references are optional, set separately, and printed
 * through their own toString.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class GenreParent implements Serializable {

    private GenreDataSet mGenreDataSet;
    private Genre mGenre;

    public GenreDataSet getGenreDataSet() {
        return mGenreDataSet;
    }

    /**
     * The parameter has the same name as the field, so only the this. qualifier makes the
     * assignment reach the field.
     */
    public void setGenreDataSet(GenreDataSet mGenreDataSet) {
        this.mGenreDataSet = mGenreDataSet;
    }

    public Genre getGenre() {
        return mGenre;
    }

    public void setGenre(Genre mGenre) {
        this.mGenre = mGenre;
    }

    @Override
    public String toString() {
        return "GenreParent{" +
                "mGenreDataSet=" + mGenreDataSet +
                ", mGenre=" + mGenre +
                '}';
    }
}
