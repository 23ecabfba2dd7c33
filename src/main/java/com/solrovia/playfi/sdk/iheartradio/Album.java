/*
 * Holds one album record as a mutable Serializable bean: twelve ints, two float scores, a long
 * release date, fourteen strings, five boolean flags, an array of Track and one RecordLabel. Each
 * value is set through its own setter and read back unchanged through a getter, and no field is
 * computed from another. Arrays and objects are stored and returned by reference without copying,
 * so a caller that edits the array from getTracks edits the album itself. toString builds a
 * one-line dump that hands off to each Track's and the RecordLabel's own toString.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class Album implements Serializable {
    private int mAlbumCount;
    private int mArtistId;
    /**
     * mAlbumId and mArtistId are plain ints with 0 as the unset value, so an album that never had
     * setAlbumId called cannot be told apart from one whose id is 0.
     */
    private int mAlbumId;
    /**
     * mFileSize is an int, so it cannot hold a value above 2,147,483,647, and whatever supplies it
     * must stay within that range.
     */
    private int mFileSize;
    private int mPopularity;
    private int mNumberOfTracks;
    private int mNumberOfVolumes;
    private int mGenreId;
    private int mPopularityThisWeek;
    /**
     * mPartialNrOfTracks, like mNumberOfTracks and mNumberOfVolumes, is stored as given, with no
     * check against the other counts or against the tracks array.
     */
    private int mPartialNrOfTracks;
    private int mTrackBundleDuration;
    private float mSearchScore;
    private float mScore;
    /**
     * The release date is a raw long while mSalesStartDate is a String, and the class converts
     * neither, so callers must know each format.
     */
    private long mReleaseDate;
    private String mTitle;
    private String mArtist;
    private String mCurrencyCode;
    private String mVersion;
    private String mImagePath;
    private String mSalesStartDate;
    private String mCopyright;
    private String mCalculatedType;
    private String mTrackBundleType;
    /**
     * The three cover strings are set independently, and none falls back to another or to
     * mImagePath when it is null.
     */
    private String mSmallAlbumCover;
    private String mMediumAlbumCover;
    private String mLargeAlbumCover;
    private String mGenre;
    /**
     * mRank is text rather than a number, so comparing two albums by rank compares strings unless
     * the caller parses them first.
     */
    private String mRank;
    /**
     * The five mb-prefixed flags stay false until they are set. Their getters drop the prefix and
     * use the is form, for example mbStreamReady is read through isStreamReady.
     */
    private boolean mbAllowStreaming;
    private boolean mbRightsAllowed;
    private boolean mbTrackOnly;
    private boolean mbStreamReady;
    private boolean mbExplicitLyrics;
    /**
     * Because this is an array, not a list, its size is fixed once set, so adding a track means
     * building a new array and calling setTracks again.
     */
    private Track[] mTracks;
    /**
     * Serializing an Album succeeds only if every Track in mTracks, and this RecordLabel, is
     * serializable or null.
     */
    private RecordLabel mRecordLabelRestValue;
    private int mDuration;

    public int getAlbumCount() {
        return mAlbumCount;
    }

    public int getArtistId() {
        return mArtistId;
    }

    public int getAlbumId() {
        return mAlbumId;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public int getPopularity() {
        return mPopularity;
    }

    public int getNumberOfTracks() {
        return mNumberOfTracks;
    }

    public int getNumberOfVolumes() {
        return mNumberOfVolumes;
    }

    public int getGenreId() {
        return mGenreId;
    }

    public int getPopularityThisWeek() {
        return mPopularityThisWeek;
    }

    public int getPartialNrOfTracks() {
        return mPartialNrOfTracks;
    }

    public int getTrackBundleDuration() {
        return mTrackBundleDuration;
    }

    /**
     * getScore and getSearchScore read separate fields, and neither falls back to the other, so a
     * score that was never set reads 0.0.
     */
    public float getSearchScore() {
        return mSearchScore;
    }

    public float getScore() {
        return mScore;
    }

    public long getReleaseDate() {
        return mReleaseDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getSalesStartDate() {
        return mSalesStartDate;
    }

    public String getCopyright() {
        return mCopyright;
    }

    public String getCalculatedType() {
        return mCalculatedType;
    }

    public String getTrackBundleType() {
        return mTrackBundleType;
    }

    public String getSmallAlbumCover() {
        return mSmallAlbumCover;
    }

    public String getMediumAlbumCover() {
        return mMediumAlbumCover;
    }

    public String getLargeAlbumCover() {
        return mLargeAlbumCover;
    }

    public String getGenre() {
        return mGenre;
    }

    public String getRank() {
        return mRank;
    }

    public boolean isAllowStreaming() {
        return mbAllowStreaming;
    }

    public boolean isRightsAllowed() {
        return mbRightsAllowed;
    }

    public boolean isTrackOnly() {
        return mbTrackOnly;
    }

    public boolean isStreamReady() {
        return mbStreamReady;
    }

    public boolean isExplicitLyrics() {
        return mbExplicitLyrics;
    }

    public Track[] getTracks() {
        return mTracks;
    }

    public RecordLabel getRecordLabelRestValue() {
        return mRecordLabelRestValue;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public void setAlbumCount(int mAlbumCount) {
        this.mAlbumCount = mAlbumCount;
    }

    public void setAlbumId(int mAlbumId) {
        this.mAlbumId = mAlbumId;
    }

    public void setAllowStreaming(boolean mbAllowStreaming) {
        this.mbAllowStreaming = mbAllowStreaming;
    }

    public void setArtist(String mArtist) {
        this.mArtist = mArtist;
    }

    public void setArtistId(int mArtistId) {
        this.mArtistId = mArtistId;
    }

    public void setCalculatedType(String mCalculatedType) {
        this.mCalculatedType = mCalculatedType;
    }

    public void setCopyright(String mCopyright) {
        this.mCopyright = mCopyright;
    }

    public void setCurrencyCode(String mCurrencyCode) {
        this.mCurrencyCode = mCurrencyCode;
    }

    public void setExplicitLyrics(boolean mbExplicitLyrics) {
        this.mbExplicitLyrics = mbExplicitLyrics;
    }

    public void setFileSize(int mFileSize) {
        this.mFileSize = mFileSize;
    }

    public void setGenre(String mGenre) {
        this.mGenre = mGenre;
    }

    public void setGenreId(int mGenreId) {
        this.mGenreId = mGenreId;
    }

    public void setImagePath(String mImagePath) {
        this.mImagePath = mImagePath;
    }

    public void setLargeAlbumCover(String mLargeAlbumCover) {
        this.mLargeAlbumCover = mLargeAlbumCover;
    }

    public void setMediumAlbumCover(String mMediumAlbumCover) {
        this.mMediumAlbumCover = mMediumAlbumCover;
    }

    /**
     * This count is independent of setTracks: setting 12 here while mTracks holds 10 entries
     * leaves both values as given, and nothing reconciles them.
     */
    public void setNumberOfTracks(int mNumberOfTracks) {
        this.mNumberOfTracks = mNumberOfTracks;
    }

    public void setNumberOfVolumes(int mNumberOfVolumes) {
        this.mNumberOfVolumes = mNumberOfVolumes;
    }

    public void setPartialNrOfTracks(int mPartialNrOfTracks) {
        this.mPartialNrOfTracks = mPartialNrOfTracks;
    }

    public void setPopularity(int mPopularity) {
        this.mPopularity = mPopularity;
    }

    public void setPopularityThisWeek(int mPopularityThisWeek) {
        this.mPopularityThisWeek = mPopularityThisWeek;
    }

    public void setRank(String mRank) {
        this.mRank = mRank;
    }

    public void setRecordLabelRestValue(RecordLabel mRecordLabelRestValue) {
        this.mRecordLabelRestValue = mRecordLabelRestValue;
    }

    public void setReleaseDate(long mReleaseDate) {
        this.mReleaseDate = mReleaseDate;
    }

    public void setRightsAllowed(boolean mbRightsAllowed) {
        this.mbRightsAllowed = mbRightsAllowed;
    }

    public void setSalesStartDate(String mSalesStartDate) {
        this.mSalesStartDate = mSalesStartDate;
    }

    public void setScore(float mScore) {
        this.mScore = mScore;
    }

    public void setSearchScore(float mSearchScore) {
        this.mSearchScore = mSearchScore;
    }

    public void setSmallAlbumCover(String mSmallAlbumCover) {
        this.mSmallAlbumCover = mSmallAlbumCover;
    }

    public void setStreamReady(boolean mbStreamReady) {
        this.mbStreamReady = mbStreamReady;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setTrackBundleDuration(int mTrackBundleDuration) {
        this.mTrackBundleDuration = mTrackBundleDuration;
    }

    public void setTrackBundleType(String mTrackBundleType) {
        this.mTrackBundleType = mTrackBundleType;
    }

    public void setTrackOnly(boolean mbTrackOnly) {
        this.mbTrackOnly = mbTrackOnly;
    }

    public void setTracks(Track[] mTracks) {
        this.mTracks = mTracks;
    }

    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    @Override
    public String toString() {
        // Arrays.toString(mTracks) calls each Track's toString, so a two-track album prints
        // mTracks=[<track1>, <track2>] and a null array prints mTracks=null. Strings appear in
        // single quotes, so a null title prints mTitle='null', and the floats print in Java's
        // float form, such as 4.5 or 0.0.
        return "Album{" +
                "mAlbumCount=" + mAlbumCount +
                ", mArtistId=" + mArtistId +
                ", mAlbumId=" + mAlbumId +
                ", mFileSize=" + mFileSize +
                ", mPopularity=" + mPopularity +
                ", mNumberOfTracks=" + mNumberOfTracks +
                ", mNumberOfVolumes=" + mNumberOfVolumes +
                ", mGenreId=" + mGenreId +
                ", mPopularityThisWeek=" + mPopularityThisWeek +
                ", mPartialNrOfTracks=" + mPartialNrOfTracks +
                ", mTrackBundleDuration=" + mTrackBundleDuration +
                ", mSearchScore=" + mSearchScore +
                ", mScore=" + mScore +
                ", mReleaseDate=" + mReleaseDate +
                ", mTitle='" + mTitle + '\'' +
                ", mArtist='" + mArtist + '\'' +
                ", mCurrencyCode='" + mCurrencyCode + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mImagePath='" + mImagePath + '\'' +
                ", mSalesStartDate='" + mSalesStartDate + '\'' +
                ", mCopyright='" + mCopyright + '\'' +
                ", mCalculatedType='" + mCalculatedType + '\'' +
                ", mTrackBundleType='" + mTrackBundleType + '\'' +
                ", mSmallAlbumCover='" + mSmallAlbumCover + '\'' +
                ", mMediumAlbumCover='" + mMediumAlbumCover + '\'' +
                ", mLargeAlbumCover='" + mLargeAlbumCover + '\'' +
                ", mGenre='" + mGenre + '\'' +
                ", mRank='" + mRank + '\'' +
                ", mbAllowStreaming=" + mbAllowStreaming +
                ", mbRightsAllowed=" + mbRightsAllowed +
                ", mbTrackOnly=" + mbTrackOnly +
                ", mbStreamReady=" + mbStreamReady +
                ", mbExplicitLyrics=" + mbExplicitLyrics +
                ", mTracks=" + Arrays.toString(mTracks) +
                ", mRecordLabelRestValue=" + mRecordLabelRestValue +
                '}';
    }
}
