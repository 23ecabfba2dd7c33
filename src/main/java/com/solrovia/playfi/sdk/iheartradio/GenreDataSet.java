/*
 * Bundles an array of Genre records with a version string, a total, a duration and two Error
 * arrays, each set and read independently. The Genre array is written by setGenreInfo and read by
 * getGenreInfo; no accessor uses the field's own name.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class GenreDataSet implements Serializable {

    private Error[] mFirstError;

    private Error[] mErrors;

    private String mVersionId;

    private Genre[] mGenres;

    private int mDuration;

    /**
     * mTotal is set separately and is not derived from mGenres.length. toString also leaves it
     * out, so read getTotal directly when checking it.
     */
    private int mTotal;

    public Error[] getFirstError() {
        return mFirstError;
    }

    public void setFirstError(Error[] firstError) {
        mFirstError = firstError;
    }

    public String getVersionId() {
        return mVersionId;
    }

    public Genre[] getGenreInfo() {
        return mGenres;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setErrors(Error[] errors) {
        mErrors = errors;
    }

    public void setGenreInfo(Genre[] genreInfo) {
        mGenres = genreInfo;
    }

    public void setVersionId(String versionId) {
        mVersionId = versionId;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        mTotal = total;
    }

    @Override
    public String toString() {
        return "GenreDataSet{" +
                "mVersionId='" + mVersionId + '\'' +
                ", mGenres=" + Arrays.toString(mGenres) +
                ", mErrors=" + Arrays.toString(mErrors) +
                ", mDuration=" + mDuration +
                ", mFirstError=" + Arrays.toString(mFirstError) +
                '}';
    }
}
