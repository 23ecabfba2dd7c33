/*
 * Serializable wrapper for an array of track lists plus an offset. The offset has no accessor and
 * is read only by toString.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;
import java.util.Arrays;

public class CategoryResultSet implements Serializable {

    private int offset;
    private TrackList[] categories;

    public TrackList[] getCategories() {
        return categories;
    }

    public void setCategories(TrackList[] categories) {
        this.categories = categories;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each element through its own toString; a null array prints as
        // null.
        return "CategoryResultSet{" +
                "mCategories=" + Arrays.toString(categories) +
                ", mOffset=" + offset +
                '}';
    }

}
