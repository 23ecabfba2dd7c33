/*
 * Serializable model of a track: int ids and positions, streaming and sales flags, descriptive
 * strings, and linked Album, Artist and RecordLabel objects. Identity depends only on the id.
 * equals and hashCode both use mId, so two Tracks with the same id but different titles are equal,
 * and a HashSet keeps only one of them. Setters store values with no checks.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class Track implements Serializable {
    /**
     * Stored and returned as set; nothing here derives it.
     */
    private int mTrackDataCount;
    private int mId;
    private int mDuration;
    private int mTrackNumber;
    private int mVolumeNumber;
    private int mPopularity;
    /**
     * These five flags default to false until a setter runs.
     */
    private boolean mbAllowStreaming;
    private boolean mbStreamReady;
    private boolean mbPremiumStreamingOnly;
    private boolean mbSalesReady;
    private boolean mbAlbumOnly;
    private String mTitle;
    /**
     * Dates are kept as strings exactly as given and are never parsed here.
     */
    private String mStreamStartDate;
    private String mVersion;
    private String mCopyright;
    private String mDescription;
    private String mUrl;
    private String mSalesStartDate;
    private String mPriceCode;

    /**
     * The linked objects are held by reference, so changes made through another holder show
     * through this track.
     */
    private Album mAlbum;
    private Artist mArtist;
    private RecordLabel mRecordLabel;

    public int getTrackDataCount() {

        return mTrackDataCount;
    }

    public void setTrackDataCount(int trackDataCount) {

        this.mTrackDataCount = trackDataCount;
    }

    public int getId() {

        return mId;
    }

    /**
     * Changing the id of a Track already used as a HashSet element or HashMap key changes its hash
     * code. Lookups then fail to find it.
     */
    public void setId(int id) {

        this.mId = id;
    }

    public int getDuration() {

        return mDuration;
    }

    public void setDuration(int duration) {

        this.mDuration = duration;
    }

    public int getTrackNumber() {

        return mTrackNumber;
    }

    public void setTrackNumber(int trackNumber) {

        this.mTrackNumber = trackNumber;
    }

    public int getVolumeNumber() {

        return mVolumeNumber;
    }

    public void setVolumeNumber(int volumeNumber) {

        this.mVolumeNumber = volumeNumber;
    }

    public int getPopularity() {

        return mPopularity;
    }

    public void setPopularity(int popularity) {

        this.mPopularity = popularity;
    }

    public boolean isAllowStreaming() {

        return mbAllowStreaming;
    }

    public void setAllowStreaming(boolean allowStreaming) {

        this.mbAllowStreaming = allowStreaming;
    }

    public boolean isStreamReady() {

        return mbStreamReady;
    }

    public void setStreamReady(boolean streamReady) {

        this.mbStreamReady = streamReady;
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

    public String getTitle() {

        return mTitle;
    }

    public void setTitle(String title) {

        this.mTitle = title;
    }

    public String getStreamStartDate() {

        return mStreamStartDate;
    }

    public void setStreamStartDate(String streamStartDate) {

        this.mStreamStartDate = streamStartDate;
    }

    public String getVersion() {

        return mVersion;
    }

    public void setVersion(String version) {

        this.mVersion = version;
    }

    public String getCopyright() {

        return mCopyright;
    }

    public void setCopyright(String copyright) {

        this.mCopyright = copyright;
    }

    public String getDescription() {

        return mDescription;
    }

    public void setDescription(String description) {

        this.mDescription = description;
    }

    public String getUrl() {

        return mUrl;
    }

    public void setUrl(String url) {

        this.mUrl = url;
    }

    public String getSalesStartDate() {

        return mSalesStartDate;
    }

    public void setSalesStartDate(String salesStartDate) {

        this.mSalesStartDate = salesStartDate;
    }

    public String getPriceCode() {

        return mPriceCode;
    }

    public void setPriceCode(String priceCode) {

        this.mPriceCode = priceCode;
    }

    public Album getAlbum() {

        return mAlbum;
    }

    public void setAlbum(Album album) {

        this.mAlbum = album;
    }

    public Artist getArtist() {

        return mArtist;
    }

    public void setArtist(Artist artist) {

        this.mArtist = artist;
    }

    public RecordLabel getRecordLabel() {

        return mRecordLabel;
    }

    public void setRecordLabel(RecordLabel recordLabel) {

        this.mRecordLabel = recordLabel;
    }

    @Override
    public boolean equals(Object o) {

        // instanceof is false for null, so a null argument returns false. For example, a Track
        // with id 5 equals any other Track or Track subclass instance with id 5, whatever its
        // other fields.
        return o != null && o instanceof Track && ((Track) o).getId() == getId();
    }

    @Override
    public int hashCode() {

        // Returns the id itself, so Tracks that are equal always get the same hash. An id of 42
        // hashes to 42.
        return mId;
    }

    @Override
    public String toString() {

        // Nests the full toString of the album, artist and record label, so the output also
        // includes every field of the label.
        return "Track{" +
                "mTrackDataCount=" + mTrackDataCount +
                ", mId=" + mId +
                ", mDuration=" + mDuration +
                ", mTrackNumber=" + mTrackNumber +
                ", mVolumeNumber=" + mVolumeNumber +
                ", mPopularity=" + mPopularity +
                ", mbAllowStreaming=" + mbAllowStreaming +
                ", mbStreamReady=" + mbStreamReady +
                ", mbPremiumStreamingOnly=" + mbPremiumStreamingOnly +
                ", mbSalesReady=" + mbSalesReady +
                ", mbAlbumOnly=" + mbAlbumOnly +
                ", mTitle='" + mTitle + '\'' +
                ", mStreamStartDate='" + mStreamStartDate + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mCopyright='" + mCopyright + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mSalesStartDate='" + mSalesStartDate + '\'' +
                ", mPriceCode='" + mPriceCode + '\'' +
                ", mAlbum=" + mAlbum +
                ", mArtist=" + mArtist +
                ", mRecordLabel=" + mRecordLabel +
                '}';
    }
}
