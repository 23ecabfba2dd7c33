/*
 * Serializable album record holding counts, ids, duration, text metadata such as dates, cover
 * references and genre, availability flags, a record label, and both a main artist and an artist
 * array. Each setter stores its value as given and each getter returns it unchanged, with no
 * validation and no cross-field checks. Primitive fields default to 0 or false and object fields
 * to null. toString renders every field and expands the artist array element by element.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;
import java.util.Arrays;

public class Album implements Serializable {
    /**
     * Counts are plain ints with no range check: a setter accepts negatives, and nothing ties
     * mPartialNumberOfTracks to mNumberOfTracks, so a partial count larger than the full count is
     * kept as is.
     */
    private int mAlbumDataCount;
    private int mNumberOfTracks;
    private int mNumberOfVolumes;
    private int mPartialNumberOfTracks;
    /**
     * mId and mDuration are longs that read as 0 until set, so an unset id cannot be told apart
     * from id 0; this class does not fix the unit of duration.
     */
    private long mId;
    private long mDuration;
    /**
     * Written by setTitle but read back through getName.
     */
    private String mTitle;
    private String mPriceCode;
    private String mCover;
    /**
     * Dates and the release year are kept as raw strings and never parsed, so their format is
     * whatever the setter received.
     */
    private String mStreamStartDate;
    private String mReleaseDate;
    private String mCopyright;
    private String mType;
    private String mVersion;
    private String mUrl;
    private String mReleaseYear;
    private String mAlbumCover;
    private String mGenre;
    private String mSalesStartDate;
    /**
     * Availability flags, all false until set. They are independent of each other, so, for
     * example, mbAlbumOnly and mbTrackOnly may both be true at once.
     */
    private boolean mbStreamReady;
    private boolean mbAllowStreaming;
    private boolean mbPremiumStreamingOnly;
    private boolean mbSalesReady;
    private boolean mbAlbumOnly;
    private boolean mbTrackOnly;
    /**
     * Stored as given; toString prints it through its own toString, and a null label prints as
     * null.
     */
    private RecordLabel mRecordLabel;
    /**
     * mArtist and mArtists are separate fields, and setting one never updates the other.
     */
    private Artist mArtist;
    private Artist[] mArtists;

    public int getAlbumDataCount() {
        return mAlbumDataCount;
    }

    public void setAlbumDataCount(int albumDataCount) {
        this.mAlbumDataCount = albumDataCount;
    }

    public int getNumberOfTracks() { return mNumberOfTracks; }

    public void setNumberOfTracks(int numberOfTracks) {
        this.mNumberOfTracks = numberOfTracks;
    }

    public int getNumberOfVolumes() {
        return mNumberOfVolumes;
    }

    public void setNumberOfVolumes(int numberOfVolumes) {
        this.mNumberOfVolumes = numberOfVolumes;
    }

    public int getPartialNumberOfTracks() { return mPartialNumberOfTracks; }

    public void setPartialNumberOfTracks(int partialNumberOfTracks) {
        this.mPartialNumberOfTracks = partialNumberOfTracks;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    /**
     * Returns mTitle. No getTitle exists, so a title stored with setTitle must be read with
     * getName.
     */
    public String getName() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getPriceCode() {
        return mPriceCode;
    }

    public void setPriceCode(String priceCode) {
        this.mPriceCode = priceCode;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        this.mCover = cover;
    }

    public String getStreamStartDate() {
        return mStreamStartDate;
    }

    public void setStreamStartDate(String streamStartDate) {
        this.mStreamStartDate = streamStartDate;
    }

    public String getReleaseDate() {
        return mReleaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.mReleaseDate = releaseDate;
    }

    public String getCopyright() {
        return mCopyright;
    }

    public void setCopyright(String copyright) {
        this.mCopyright = copyright;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getReleaseYear() {
        return mReleaseYear;
    }

    public void setReleaseYear(String releaseYear) {
        this.mReleaseYear = releaseYear;
    }

    public String getAlbumCover() {
        return mAlbumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.mAlbumCover = albumCover;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String genre) {
        this.mGenre = genre;
    }

    public String getSalesStartDate() {
        return mSalesStartDate;
    }

    public void setSalesStartDate(String salesStartDate) {
        this.mSalesStartDate = salesStartDate;
    }

    public boolean isStreamReady() {
        return mbStreamReady;
    }

    public void setStreamReady(boolean streamReady) {
        this.mbStreamReady = streamReady;
    }

    public boolean isAllowStreaming() {
        return mbAllowStreaming;
    }

    public void setAllowStreaming(boolean allowStreaming) {
        this.mbAllowStreaming = allowStreaming;
    }

    public boolean isPremiumStreamingOnly() {
        return mbPremiumStreamingOnly;
    }

    public void setPremiumStreamingOnly(boolean premiumStreamingOnly) {
        this.mbPremiumStreamingOnly = premiumStreamingOnly;
    }

    public boolean isSalesReady() {
        return mbSalesReady;
    }

    public void setSalesReady(boolean salesReady) {
        this.mbSalesReady = salesReady;
    }

    public boolean isAlbumOnly() {
        return mbAlbumOnly;
    }

    public void setAlbumOnly(boolean albumOnly) {
        this.mbAlbumOnly = albumOnly;
    }

    public boolean isTrackOnly() {
        return mbTrackOnly;
    }

    public void setTrackOnly(boolean trackOnly) {
        this.mbTrackOnly = trackOnly;
    }

    public RecordLabel getRecordLabel() {
        return mRecordLabel;
    }

    public void setRecordLabel(RecordLabel recordLabel) {
        this.mRecordLabel = recordLabel;
    }

    public Artist getArtist() {
        return mArtist;
    }

    public void setArtist(Artist artist) {
        this.mArtist = artist;
    }

    /**
     * Returns the stored array itself rather than a copy, so changes to its elements show through
     * this object.
     */
    public Artist[] getArtists() {
        return mArtists;
    }

    /**
     * Keeps the caller's array reference without copying. null is accepted, and toString then
     * prints mArtists=null.
     */
    public void setArtists(Artist[] artists) {
        this.mArtists = artists;
    }

    /**
     * Builds a single-line description of all fields. Strings are wrapped in single quotes, so a
     * null title prints as 'null' with the quotes. mRecordLabel and mArtist use their own
     * toString, and Arrays.toString renders mArtists as, for example, [a, b], or as null when
     * unset.
     */
    @Override
    public String toString() {
        return "Album{" +
                "mAlbumDataCount=" + mAlbumDataCount +
                ", mNumberOfTracks=" + mNumberOfTracks +
                ", mNumberOfVolumes=" + mNumberOfVolumes +
                ", mPartialNumberOfTracks=" + mPartialNumberOfTracks +
                ", mId=" + mId +
                ", mDuration=" + mDuration +
                ", mTitle='" + mTitle + '\'' +
                ", mPriceCode='" + mPriceCode + '\'' +
                ", mCover='" + mCover + '\'' +
                ", mStreamStartDate='" + mStreamStartDate + '\'' +
                ", mReleaseDate='" + mReleaseDate + '\'' +
                ", mCopyright='" + mCopyright + '\'' +
                ", mType='" + mType + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mReleaseYear='" + mReleaseYear + '\'' +
                ", mAlbumCover='" + mAlbumCover + '\'' +
                ", mGenre='" + mGenre + '\'' +
                ", mSalesStartDate='" + mSalesStartDate + '\'' +
                ", mbStreamReady=" + mbStreamReady +
                ", mbAllowStreaming=" + mbAllowStreaming +
                ", mbPremiumStreamingOnly=" + mbPremiumStreamingOnly +
                ", mbSalesReady=" + mbSalesReady +
                ", mbAlbumOnly=" + mbAlbumOnly +
                ", mbTrackOnly=" + mbTrackOnly +
                ", mRecordLabel=" + mRecordLabel +
                ", mArtist=" + mArtist +
                ", mArtists=" + Arrays.toString(mArtists) +
                '}';
    }
}
