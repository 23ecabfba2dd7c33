/*
 * Holds one track's catalogue and playback attributes as a plain mutable bean: each private field
 * has a getter and a matching setter and is filled in one value at a time, with no validation or
 * derived values anywhere. Because no constructor sets anything, a fresh Track reports 0, 0.0f,
 * false or null for every field until a setter runs. The class is Serializable, so every field
 * travels with it, including the RecordLabel reference and the sources array, and toString renders
 * most fields for logging.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class Track implements Serializable {

    /**
     * A fixed serial version keeps earlier serialized Tracks readable after compatible edits;
     * changing this number makes deserialization reject older streams with InvalidClassException.
     */
    private static final long serialVersionUID = 5167877270697740148L;

    /**
     * mPlayerKey is reached only through its own accessor pair and is left out of toString, so it
     * never appears in log output.
     */
    private String mPlayerKey;
    private String mAlbum;
    /**
     * Ids and counts are plain ints with no sentinel handling: an unset id reads as 0, and callers
     * cannot tell that apart from a real 0.
     */
    private int mTrackCount;
    private int mArtistId;
    private int mAlbumId;
    private int mTrackId;
    private int mTrackDuration;
    private int mVolumeNumber;
    private int mTrackNumber;
    private int mAlbumNrOfVolumes;
    private int mPopularity;
    /**
     * Both score fields are floats, so toString prints them in Java's default float form, for
     * example 0.0 when unset.
     */
    private float mSearchScore;
    private int mSortOrder;
    private int mHotness;
    private int mFamiliarity;
    private int mLyricsId;
    private float mScore;
    private int mExternalTrackId;
    private String mTitle;
    private String mArtist;
    private String mCopyright;
    private String mVersion;
    private String mAlbumCalculatedType;
    private String mImagePath;
    private String mPreviewPath;
    private String mLastUpdated;
    private String mArtistName;
    private String mRank;
    /**
     * Boolean flags use the mb prefix, while mIsVotingEnabled below uses mIs; all of them default
     * to false.
     */
    private boolean mbStreamReady;
    private boolean mbExplicitLyrics;
    private boolean mbModifyArt;
    /**
     * mSourcesCount is stored apart from mSources and neither setter updates the other, so the
     * count need not equal mSources.length; code that indexes mSources should check the array
     * itself.
     */
    private int mSourcesCount;
    private String[] mSources;
    /**
     * Voting state is left out of toString, unlike the other flags.
     */
    private boolean mIsVotingEnabled;
    /**
     * Serialization writes this reference too, so a non-null value must have a Serializable
     * runtime type, or writeObject throws NotSerializableException.
     */
    private RecordLabel mRecordLabel;

    public boolean isVotingEnabled() {
        return mIsVotingEnabled;
    }

    /**
     * This setter and those below only assign their field; nothing is checked, so negative ids or
     * counts and null strings are stored as given.
     */
    public void setVotingEnabled(boolean votingEnabled) {
        mIsVotingEnabled = votingEnabled;
    }

    public int getTrackCount() {
        return mTrackCount;
    }

    public int getArtistId() {
        return mArtistId;
    }

    public int getAlbumId() {
        return mAlbumId;
    }

    public int getTrackId() {
        return mTrackId;
    }

    public int getTrackDuration() {
        return mTrackDuration;
    }

    public int getVolumeNumber() {
        return mVolumeNumber;
    }

    public int getTrackNumber() {
        return mTrackNumber;
    }

    public int getAlbumNrOfVolumes() {
        return mAlbumNrOfVolumes;
    }

    public int getPopularity() {
        return mPopularity;
    }

    public float getSearchScore() {
        return mSearchScore;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public int getHotness() {
        return mHotness;
    }

    public int getFamiliarity() {
        return mFamiliarity;
    }

    public int getLyricsId() {
        return mLyricsId;
    }

    public float getScore() {
        return mScore;
    }

    public int getExternalTrackId() {
        return mExternalTrackId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getCopyright() {
        return mCopyright;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getAlbumCalculatedType() {
        return mAlbumCalculatedType;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getPreviewPath() {
        return mPreviewPath;
    }

    public String getLastUpdated() {
        return mLastUpdated;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public String getRank() {
        return mRank;
    }

    public boolean isStreamReady() {
        return mbStreamReady;
    }

    public boolean isExplicitLyrics() {
        return mbExplicitLyrics;
    }

    public boolean isModifyArt() {
        return mbModifyArt;
    }

    public int getSourcesCount() {
        return mSourcesCount;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that writes into it changes this
     * Track's sources; returns null if setSources was never called.
     */
    public String[] getSources() {
        return mSources;
    }

    /**
     * Null until setRecordLabel stores a value.
     */
    public RecordLabel getRecordLabel() {
        return mRecordLabel;
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public void setAlbumCalculatedType(String albumCalculatedType) {
        mAlbumCalculatedType = albumCalculatedType;
    }

    public void setAlbumId(int albumId) {
        mAlbumId = albumId;
    }

    public void setAlbumNrOfVolumes(int albumNrOfVolumes) {
        mAlbumNrOfVolumes = albumNrOfVolumes;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public void setArtistId(int artistId) {
        mArtistId = artistId;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }

    public void setCopyright(String copyright) {
        mCopyright = copyright;
    }

    public void setExplicitLyrics(boolean explicitLyrics) {
        mbExplicitLyrics = explicitLyrics;
    }

    public void setExternalTrackId(int externalTrackId) {
        mExternalTrackId = externalTrackId;
    }

    public void setFamiliarity(int familiarity) {
        mFamiliarity = familiarity;
    }

    public void setHotness(int hotness) {
        mHotness = hotness;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setLastUpdated(String lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    public void setLyricsId(int lyricsId) {
        mLyricsId = lyricsId;
    }

    public void setModifyArt(boolean modifyArt) {
        mbModifyArt = modifyArt;
    }

    public void setPopularity(int popularity) {
        mPopularity = popularity;
    }

    public void setPreviewPath(String previewPath) {
        mPreviewPath = previewPath;
    }

    public void setRank(String rank) {
        mRank = rank;
    }

    public void setRecordLabel(RecordLabel recordLabel) {
        mRecordLabel = recordLabel;
    }

    public void setScore(float score) {
        mScore = score;
    }

    public void setSearchScore(float searchScore) {
        mSearchScore = searchScore;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    /**
     * Keeps the caller's array by reference, so later writes to that array show through
     * getSources; mSourcesCount is not adjusted to match.
     */
    public void setSources(String[] sources) {
        mSources = sources;
    }

    public void setSourcesCount(int sourcesCount) {
        mSourcesCount = sourcesCount;
    }

    public void setStreamReady(boolean streamReady) {
        mbStreamReady = streamReady;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTrackCount(int trackCount) {
        mTrackCount = trackCount;
    }

    public void setTrackDuration(int trackDuration) {
        mTrackDuration = trackDuration;
    }

    public void setTrackId(int trackId) {
        mTrackId = trackId;
    }

    public void setTrackNumber(int trackNumber) {
        mTrackNumber = trackNumber;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public void setVolumeNumber(int volumeNumber) {
        mVolumeNumber = volumeNumber;
    }

    public String getPlayerKey() {
        return mPlayerKey;
    }

    public void setPlayerKey(String playerKey) {
        mPlayerKey = playerKey;
    }

    /**
     * Strings are wrapped in single quotes so leading or trailing spaces stay visible.
     * Arrays.toString prints mSources as null or as bracketed, comma-separated elements, and
     * mRecordLabel appears through its own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "Track{" +
                "mAlbum='" + mAlbum + '\'' +
                ", mTrackCount=" + mTrackCount +
                ", mArtistId=" + mArtistId +
                ", mAlbumId=" + mAlbumId +
                ", mTrackId=" + mTrackId +
                ", mTrackDuration=" + mTrackDuration +
                ", mVolumeNumber=" + mVolumeNumber +
                ", mTrackNumber=" + mTrackNumber +
                ", mAlbumNrOfVolumes=" + mAlbumNrOfVolumes +
                ", mPopularity=" + mPopularity +
                ", mSearchScore=" + mSearchScore +
                ", mSortOrder=" + mSortOrder +
                ", mHotness=" + mHotness +
                ", mFamiliarity=" + mFamiliarity +
                ", mLyricsId=" + mLyricsId +
                ", mScore=" + mScore +
                ", mExternalTrackId=" + mExternalTrackId +
                ", mTitle='" + mTitle + '\'' +
                ", mArtist='" + mArtist + '\'' +
                ", mCopyright='" + mCopyright + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mAlbumCalculatedType='" + mAlbumCalculatedType + '\'' +
                ", mImagePath='" + mImagePath + '\'' +
                ", mPreviewPath='" + mPreviewPath + '\'' +
                ", mLastUpdated='" + mLastUpdated + '\'' +
                ", mArtistName='" + mArtistName + '\'' +
                ", mRank='" + mRank + '\'' +
                ", mbStreamReady=" + mbStreamReady +
                ", mbExplicitLyrics=" + mbExplicitLyrics +
                ", mbModifyArt=" + mbModifyArt +
                ", mSourcesCount=" + mSourcesCount +
                ", mSources=" + Arrays.toString(mSources) +
                ", mRecordLabel=" + mRecordLabel +
                '}';
    }
}
