/*
 * Describes one genre: an id, display strings, an int path with a separately stored count, and a
 * percentage, all as plain properties. Each value is stored by its own setter without checks.
 * Nothing makes mPathCount match mPath's length, so a caller that sets one must set the other
 * itself.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class Genre implements Serializable {
    //Genre data

    private int 	mGenreID;
    private String 	mColor;
    private String 	mName;
    /**
     * An int array kept by reference. It may be null, and toString then prints "null" through
     * Arrays.toString.
     */
    private int[] 	mPath;
    private int 	mPathCount;
    private String 	mSlug;
    private double	mPercent;

    public int getGenreID() {
        return mGenreID;
    }
    public void setGenreID(int genreID) {
        this.mGenreID = genreID;
    }
    public String getColor() {
        return mColor;
    }
    public void setColor(String color) {
        this.mColor = color;
    }
    public String getName() {
        return mName;
    }
    public void setName(String name) {
        this.mName = name;
    }
    /**
     * Returns the stored array itself, so edits to its elements show up in this Genre.
     */
    public int[] getPath() {
        return mPath;
    }
    public void setPath(int[] path) {
        this.mPath = path;
    }
    public int getPathCount() {
        return mPathCount;
    }
    /**
     * Stores the count as given; it is not derived from mPath.
     */
    public void setPathCount(int pathCount) {
        this.mPathCount = pathCount;
    }
    public String getSlug() {
        return mSlug;
    }
    public void setSlug(String slug) {
        this.mSlug = slug;
    }
    public double getPercent() {
        return mPercent;
    }
    public void setPercent(double percent) {
        this.mPercent = percent;
    }
    @Override
    public String toString() {
        // The path is printed element by element rather than as an array reference.
        return "Genre{" +
                "mGenreID=" + mGenreID +
                ", mColor='" + mColor + '\'' +
                ", mName='" + mName + '\'' +
                ", mPath=" + Arrays.toString(mPath) +
                ", mPathCount='" + mPathCount + '\'' +
                ", mSlug='" + mSlug + '\'' +
                ", mPercent=" + mPercent +
                '}';
    }
}
