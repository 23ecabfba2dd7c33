/*
 * Groups an array of Genre objects with a collection length, a name and an ETag, all set and read
 * as given. The length is stored separately and is not checked against mGenres.length.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class GenreDataSet implements Serializable {

    private Genre[] mGenres;
    private int mCollectionLength;

    private String mName;
    private String mETag;

    public int getCollectionLength() {
        return mCollectionLength;
    }

    public void setCollectionLength(int mCollectionLength) {
        this.mCollectionLength = mCollectionLength;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public Genre[] getGenres() {
        return mGenres;
    }

    public void setGenres(Genre[] mGenres) {
        this.mGenres = mGenres;
    }

    @Override
    public String toString() {
        // This string covers the genres, the length and the name; the ETag is read only through
        // getETag.
        return "GenreDataSet{" +
                "mGenres=" + Arrays.toString(mGenres) +
                ", mCollectionLength=" + mCollectionLength +
                ", mName='" + mName + '\'' +
                '}';
    }

    public String getETag() {
        return mETag;
    }

    public void setETag(String mETag) {
        this.mETag = mETag;
    }
}
