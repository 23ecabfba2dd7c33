/*
 * Describes one talk show entry, the element type of the talk show array in SearchSuperSet. It
 * holds an id, rank, score, text and contact strings, an Episode array and an optional Error
 * array. Every getter and setter passes its value through unchanged, and toString prints all
 * fifteen fields.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class ShowRestValue implements Serializable {
    private String mDescription;
    private int mShowRestValueCount;
    private int mId;
    private int mDuration;
    private int mGlobalRank;
    /**
     * mScore is a float and keeps about seven significant digits, so a score of 123456.789 comes
     * back as 123456.79.
     */
    private float mScore;
    private String mTitle;
    private String mSubtitle;
    private String mUrl;
    private String mImagePath;
    private String mSlug;
    private String mEmail;
    private String mPhone;
    private Error[] mErrors;
    private Episode[] mEpisodes;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    /**
     * Episodes are read with getEpisodes but written with setEpisode (singular). Both use
     * mEpisodes, and the array is shared rather than copied.
     */
    public Episode[] getEpisodes() {
        return mEpisodes;
    }

    /**
     * Replaces the whole episode array with the caller's reference; there is no way to add a
     * single episode.
     */
    public void setEpisode(Episode[] episode) {
        this.mEpisodes = episode;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setErrors(Error[] error) {
        this.mErrors = error;
    }

    public int getGlobalRank() {
        return mGlobalRank;
    }

    public void setGlobalRank(int globalRank) {
        this.mGlobalRank = globalRank;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        this.mImagePath = imagePath;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public float getScore() {
        return mScore;
    }

    public void setScore(float score) {
        this.mScore = score;
    }

    public int getShowRestValueCount() {
        return mShowRestValueCount;
    }

    public void setShowRestValueCount(int showRestValueCount) {
        this.mShowRestValueCount = showRestValueCount;
    }

    public String getSlug() {
        return mSlug;
    }

    public void setSlug(String slug) {
        this.mSlug = slug;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        this.mSubtitle = subtitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public String toString() {
        // Null strings print as 'null' inside quotes and null arrays as null. mScore goes through
        // Float.toString, so 0.5f prints as 0.5 and 0 as 0.0.
        return "ShowRestValue{" +
                "mDescription='" + mDescription + '\'' +
                ", mShowRestValueCount=" + mShowRestValueCount +
                ", mId=" + mId +
                ", mDuration=" + mDuration +
                ", mGlobalRank=" + mGlobalRank +
                ", mScore=" + mScore +
                ", mTitle='" + mTitle + '\'' +
                ", mSubtitle='" + mSubtitle + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mImagePath='" + mImagePath + '\'' +
                ", mSlug='" + mSlug + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mErrors=" + Arrays.toString(mErrors) +
                ", mEpisodes=" + Arrays.toString(mEpisodes) +
                '}';
    }
}
