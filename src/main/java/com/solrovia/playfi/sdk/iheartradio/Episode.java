/*
 * Holds one episode record of a show: ids, a title, subtitle and description, an image, an
 * external link, a slug, the show name, an explicit flag, a duration, several date values and a
 * player key. Every field is set and read through one getter and one setter, with no validation or
 * conversion between fields, and toString renders most of them for logging. Being Serializable
 * with no declared serialVersionUID, adding or removing a field changes its serialized form.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class Episode implements Serializable{

    /**
     * Read with isExplicit and set with setIsExplicit; defaults to false when never set.
     */
    private boolean mbIsExplicit;
    private int mEpisodeCount;
    private int mEpisodeId;
    private int mShowId;
    private int mDuration;
    /**
     * The original air date and expiration date are ints, while the start and end dates are longs.
     * An int tops out at 2147483647, which fits seconds since 1970 but not milliseconds, so the
     * two kinds of date field cannot be assumed to share a unit or be compared directly.
     */
    private int mOriginalAirDate;
    private long mStartDate;
    private long mEndDate;
    private int mExpirationDate;
    private String mShowName;
    private String mTitle;
    private String mSubTitle;
    private String mDescription;
    private String mImage;
    private String mExternalUrl;
    private String mShowSlug;
    private String mPlayerKey;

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

    public long getEndDate() {
        return mEndDate;
    }

    public void setEndDate(long endDate) {
        this.mEndDate = endDate;
    }

    public int getEpisodeCount() {
        return mEpisodeCount;
    }

    public void setEpisodeCount(int episodeCount) {
        this.mEpisodeCount = episodeCount;
    }

    public int getEpisodeId() {
        return mEpisodeId;
    }

    public void setEpisodeId(int episodeId) {
        this.mEpisodeId = episodeId;
    }

    public int getExpirationDate() {
        return mExpirationDate;
    }

    /**
     * Takes an int like its field, so a caller holding a long date value must narrow it before
     * setting it here.
     */
    public void setExpirationDate(int expirationDate) {
        this.mExpirationDate = expirationDate;
    }

    public String getExternalUrl() {
        return mExternalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.mExternalUrl = externalUrl;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public boolean isExplicit() {
        return mbIsExplicit;
    }

    public void setIsExplicit(boolean isExplicit) {
        this.mbIsExplicit = isExplicit;
    }

    public int getOriginalAirDate() {
        return mOriginalAirDate;
    }

    public void setOriginalAirDate(int originalAirDate) {
        this.mOriginalAirDate = originalAirDate;
    }

    public int getShowId() {
        return mShowId;
    }

    public void setShowId(int showId) {
        this.mShowId = showId;
    }

    public String getShowName() {
        return mShowName;
    }

    public void setShowName(String showName) {
        this.mShowName = showName;
    }

    public String getShowSlug() {
        return mShowSlug;
    }

    public void setShowSlug(String showSlug) {
        this.mShowSlug = showSlug;
    }

    public long getStartDate() {
        return mStartDate;
    }

    /**
     * Takes a long, unlike setOriginalAirDate and setExpirationDate.
     */
    public void setStartDate(long startDate) {
        this.mStartDate = startDate;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        this.mSubTitle = subTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getPlayerKey() {
        return mPlayerKey;
    }

    public void setPlayerKey(String playerKey) {
        this.mPlayerKey = playerKey;
    }

    @Override
    public String toString() {
        // Numbers print bare and strings in single quotes, so an unset episode starts
        // "Episode{mbIsExplicit=false, mEpisodeCount=0" and shows each unset string as 'null'.
        return "Episode{" +
                "mbIsExplicit=" + mbIsExplicit +
                ", mEpisodeCount=" + mEpisodeCount +
                ", mEpisodeId=" + mEpisodeId +
                ", mShowId=" + mShowId +
                ", mDuration=" + mDuration +
                ", mOriginalAirDate=" + mOriginalAirDate +
                ", mStartDate=" + mStartDate +
                ", mEndDate=" + mEndDate +
                ", mExpirationDate=" + mExpirationDate +
                ", mShowName='" + mShowName + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mSubTitle='" + mSubTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mExternalUrl='" + mExternalUrl + '\'' +
                ", mShowSlug='" + mShowSlug + '\'' +
                '}';
    }
}
