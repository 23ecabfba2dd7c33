/*
 * Holds one track's metadata as a serializable value object built on TrackInfo. Most members are
 * plain field accessors. The TrackInfo overrides derive artist and album answers from the nested
 * Album and Performer objects, and they fall back to an empty string, zero or null when those
 * objects are absent. The audio and track ids inherited from TrackInfo both come from the int
 * mTrackID.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.controller.TrackInfo;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Default serialization writes every non-transient field, so Performer, Album, Composer, Source,
 * Article and QobuzAudioFormat instances must also be serializable, or writing a Track throws
 * NotSerializableException.
 */
public class Track extends TrackInfo implements Serializable {
    private int mPlaylistTrackID;
    private int mOrderId;
    private int mOrderLineId;
    private int mTrackID;
    private int mTrackNumber;
    private int mMediaNumber;
    private int mDuration;
    private int mMaximumBitDepth;
    private long mPurchasedAt;
    private long mPurchasableAt;
    private long mStreamAbleAt;
    private double mMaximumSamplingRate;
    /**
     * Kept as an int even though setPosition takes a double; see the conversion there.
     */
    private int mPosition;
    private long mCreatedAt;
    private boolean mHiresPurchased;
    private boolean mbStreamable;
    private boolean mbPurchasable;
    private boolean mbPaused;
    private boolean mbDisplayable;
    private boolean mbDownloadable;
    private boolean mbPreviewable;
    private boolean mbSampleable;
    private boolean mbHires;
    private String mType;
    private String mTitle;
    private String mPerformers;
    private String mVersion;
    private String mCopyright;
    private String mWork;
    private Performer mPerformer;
    private Album mAlbum;
    private Composer mComposer;
    /**
     * The array and mSourceCount are set by separate setters, and nothing here derives the count
     * from the array length, so callers must keep the two in step.
     */
    private Source[] mSource;
    private int mSourceCount;
    /**
     * Same pairing as mSource: mArticleCount is stored on its own and is not checked against
     * mArticles.length.
     */
    private Article[] mArticles;
    private int mArticleCount;

    private long mFavoriteAt;
    /**
     * Stored as any string the setter receives; no parsing or format check happens in this class.
     */
    private String mStartStreamingTime;
    /**
     * toString lists the other fields but not this one, so printed tracks do not show the
     * streaming quality.
     */
    private QobuzAudioFormat mStreamingQuality;


    public int getPlaylistTrackID() {
        return mPlaylistTrackID;
    }

    public void setPlaylistTrackID(int playlistTrackID) {
        mPlaylistTrackID = playlistTrackID;
    }

    public int getTrackID() {
        return mTrackID;
    }

    public void setTrackID(int trackID) {
        mTrackID = trackID;
    }

    public int getTrackNumber() {
        return mTrackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        mTrackNumber = trackNumber;
    }

    public int getMediaNumber() {
        return mMediaNumber;
    }

    public void setMediaNumber(int mediaNumber) {
        mMediaNumber = mediaNumber;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getMaximumBitDepth() {
        return mMaximumBitDepth;
    }

    public void setMaximumBitDepth(int maximumBitDepth) {
        mMaximumBitDepth = maximumBitDepth;
    }

    public long getPurchasableAt() {
        return mPurchasableAt;
    }

    public void setPurchasableAt(long purchasableAt) {
        mPurchasableAt = purchasableAt;
    }

    public long getStreamableAt() {
        return mStreamAbleAt;
    }

    public void setStreamableAt(long streamAbleAt) {
        mStreamAbleAt = streamAbleAt;
    }

    public double getMaximumSamplingRate() {
        return mMaximumSamplingRate;
    }

    public void setMaximumSamplingRate(double maximumSamplingRate) {
        mMaximumSamplingRate = maximumSamplingRate;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * The cast uses Java's narrowing rule. Fractions drop toward zero, so 12.9 becomes 12 and -0.5
     * becomes 0. NaN becomes 0, and values beyond int range clamp to Integer.MAX_VALUE or
     * MIN_VALUE.
     */
    public void setPosition(double position) {
        mPosition = (int)position;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(long createdAt) {
        mCreatedAt = createdAt;
    }

    public boolean isStreamable() {
        return mbStreamable;
    }

    public void setStreamable(boolean streamable) {
        mbStreamable = streamable;
    }

    public boolean isPurchasable() {
        return mbPurchasable;
    }

    public void setPurchasable(boolean purchasable) {
        mbPurchasable = purchasable;
    }

    public boolean isPaused() {
        return mbPaused;
    }

    public void setPaused(boolean paused) {
        mbPaused = paused;
    }

    public boolean isDisplayable() {
        return mbDisplayable;
    }

    public void setDisplayable(boolean displayable) {
        mbDisplayable = displayable;
    }

    public boolean isDownloadable() {
        return mbDownloadable;
    }

    public void setDownloadable(boolean downloadable) {
        mbDownloadable = downloadable;
    }

    public boolean isPreviewable() {
        return mbPreviewable;
    }

    public void setPreviewable(boolean previewable) {
        mbPreviewable = previewable;
    }

    public boolean isSampleable() {
        return mbSampleable;
    }

    public void setSampleable(boolean sampleable) {
        mbSampleable = sampleable;
    }

    public boolean isHires() {
        return mbHires;
    }

    public void setHires(boolean hires) {
        mbHires = hires;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPerformers() {
        return mPerformers;
    }

    public void setPerformers(String performers) {
        mPerformers = performers;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getCopyright() {
        return mCopyright;
    }

    public void setCopyright(String copyright) {
        mCopyright = copyright;
    }

    public String getWork() {
        return mWork;
    }

    public void setWork(String work) {
        mWork = work;
    }

    public Performer getPerformer() {
        return mPerformer;
    }

    public void setPerformer(Performer performer) {
        mPerformer = performer;
    }

    public Album getAlbum() {
        return mAlbum;
    }

    public void setAlbum(Album album) {
        mAlbum = album;
    }

    public Composer getComposer() {
        return mComposer;
    }

    public void setComposer(Composer composer) {
        mComposer = composer;
    }

    public Source[] getSource() {
        return mSource;
    }

    public void setSource(Source[] source) {
        mSource = source;
    }

    public int getSourceCount() {
        return mSourceCount;
    }

    public void setSourceCount(int sourceCount) {
        mSourceCount = sourceCount;
    }

    public Article[] getArticles() {
        return mArticles;
    }

    public void setArticles(Article[] articles) {
        mArticles = articles;
    }

    public int getArticleCount() {
        return mArticleCount;
    }

    public void setArticleCount(int articleCount) {
        mArticleCount = articleCount;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public void setOrderId(int orderId) {
        mOrderId = orderId;
    }

    public int getOrderLineId() {
        return mOrderLineId;
    }

    public void setOrderLineId(int orderLineId) {
        mOrderLineId = orderLineId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public long getPurchasedAt() {
        return mPurchasedAt;
    }

    public void setPurchasedAt(long purchasedAt) {
        mPurchasedAt = purchasedAt;
    }

    public boolean isHiresPurchased() {
        return mHiresPurchased;
    }

    public void setHiresPurchased(boolean hiresPurchased) {
        mHiresPurchased = hiresPurchased;
    }

    /**
     * Uses only the album's artist and never mPerformer, unlike getArtistName and getArtistID. The
     * null check on mAlbum avoids a NullPointerException, and the result is null when there is no
     * album or it has no artist.
     */
    public Artist getArtist() {
        if (mAlbum != null && mAlbum.getArtist() != null) {
            return mAlbum.getArtist();
        }
        return null;
    }

    @Override
    public String getArtistName() {
        // A non-null mPerformer takes precedence, and its name is returned. Otherwise the album's
        // artist name is used, but only when the album has an artist object. If the album exists
        // but getArtist() is null, the result is "" even though the album is present.
        if (mPerformer == null && mAlbum != null && mAlbum.getArtist() != null) {
            return mAlbum.getArtistName();
        }
        else if (mPerformer != null) {
            return mPerformer.getName();
        }
        return "";
    }

    @Override
    public long getAudioId() {
        // Widens the int mTrackID to long, so audio id and track id are always the same number for
        // this class.
        return mTrackID;
    }

    @Override
    public long getTrackId() {
        // Returns the same value as getTrackID(), widened to long. The two accessors differ only
        // in letter case and return type.
        return mTrackID;
    }

    /**
     * Delegates to the album for the requested size and returns null when there is no album,
     * whereas getAlbumId and getAlbumName return "" in that case.
     */
    public String getAlbumArtURI(Image.ImageSize imageSize) {
        if (mAlbum != null) {
            return mAlbum.getAlbumArtURI(imageSize);
        }
        return null;
    }

    @Override
    public String getAlbumId() {
        // Returns "" rather than null when no album is set, so callers can use the result without
        // a null check.
        if (mAlbum != null) return mAlbum.getAlbumId();
        return "";
    }

    public int getArtistID() {
        // Follows the same precedence as getArtistName: the performer's id first, then the album
        // artist's id if the album has an artist object, else 0. Callers cannot tell a missing
        // artist from one whose id is 0.
        if (mPerformer == null && mAlbum != null && mAlbum.getArtist() != null) {
            return mAlbum.getArtistId();
        }
        else if (mPerformer != null) {
            return mPerformer.getPerformerID();
        }
        return 0;
    }

    @Override
    public String getAlbumName() {
        // Like getAlbumId, returns "" when no album is set.
        if (mAlbum != null) return mAlbum.getAlbumName();
        return "";
    }

    @Override
    public String getSongName() {
        // Returns mTitle, so it gives the same value as getTitle().
        return mTitle;
    }

    @Override
    public String getSongURI() {
        // Adds nothing to TrackInfo's behaviour; no Track field affects the URI.
        return super.getSongURI();
    }

    public long getFavoriteAt() {
        return mFavoriteAt;
    }

    public void setFavoriteAt(long favoriteAt) {
        mFavoriteAt = favoriteAt;
    }

    public QobuzAudioFormat getStreamingQuality() {
        return mStreamingQuality;
    }

    public void setStreamingQuality(QobuzAudioFormat streamingQuality) {
        mStreamingQuality = streamingQuality;
    }

    public void setStartStreamingTime(String url) {
        mStartStreamingTime = url;
    }

    public String getStartStreamingTime() {
        return mStartStreamingTime;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, and the arrays go through
        // Arrays.toString, which prints "null" for a null array. One call can therefore produce a
        // long string that includes the whole album and performer.
        return "Track{" +
                "mPlaylistTrackID=" + mPlaylistTrackID +
                ", mOrderId=" + mOrderId +
                ", mOrderLineId=" + mOrderLineId +
                ", mTrackID=" + mTrackID +
                ", mTrackNumber=" + mTrackNumber +
                ", mMediaNumber=" + mMediaNumber +
                ", mDuration=" + mDuration +
                ", mMaximumBitDepth=" + mMaximumBitDepth +
                ", mPurchasedAt=" + mPurchasedAt +
                ", mPurchasableAt=" + mPurchasableAt +
                ", mStreamAbleAt=" + mStreamAbleAt +
                ", mMaximumSamplingRate=" + mMaximumSamplingRate +
                ", mPosition=" + mPosition +
                ", mCreatedAt=" + mCreatedAt +
                ", mHiresPurchased=" + mHiresPurchased +
                ", mbStreamable=" + mbStreamable +
                ", mbPurchasable=" + mbPurchasable +
                ", mbPaused=" + mbPaused +
                ", mbDisplayable=" + mbDisplayable +
                ", mbDownloadable=" + mbDownloadable +
                ", mbPreviewable=" + mbPreviewable +
                ", mbSampleable=" + mbSampleable +
                ", mbHires=" + mbHires +
                ", mType='" + mType + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mPerformers='" + mPerformers + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mCopyright='" + mCopyright + '\'' +
                ", mWork='" + mWork + '\'' +
                ", mPerformer=" + mPerformer +
                ", mAlbum=" + mAlbum +
                ", mComposer=" + mComposer +
                ", mSource=" + Arrays.toString(mSource) +
                ", mSourceCount=" + mSourceCount +
                ", mArticles=" + Arrays.toString(mArticles) +
                ", mArticleCount=" + mArticleCount +
                ", mFavoriteAt=" + mFavoriteAt +
                ", mStartStreamingTime=" + mStartStreamingTime +
                '}';
    }
}
