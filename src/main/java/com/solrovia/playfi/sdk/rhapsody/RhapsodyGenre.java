/*
 * Describes a genre item with a description and a nested array of subgenres, each itself a genre,
 * so genres can nest to any depth.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.util.Arrays;

public class RhapsodyGenre extends RhapsodyItem {

    private static final long serialVersionUID = 7056794443079960612L;

    private RhapsodyGenre[] mSubgenres;
    private String mDescription;


    public RhapsodyGenre[] getSubgenres() {
        return mSubgenres;
    }

    public void setSubgenres(RhapsodyGenre[] mSubgenres) {
        this.mSubgenres = mSubgenres;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    @Override
    public String toString() {
        // Subgenres print through Arrays.toString, which calls each subgenre's toString in turn,
        // so the text for a deep genre tree grows with every level.
        return "RhapsodyGenre{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mSubgenres=" + Arrays.toString(mSubgenres) +
                ", mDescription='" + mDescription + '\'' +
                '}';
    }

}
