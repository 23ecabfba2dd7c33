/*
 * Describes one station entry as a flat, mutable, serializable bean of fourteen fields: counts and
 * numeric seeds as ints, two booleans, and strings such as id, name, image path and two type
 * values. No constructor is declared, so an instance starts with nulls, zeros and false. Each
 * setter overwrites one field without checking it, and toString lists all fields with the strings
 * in quotes.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class FavoriteStation implements Serializable {

    private int mCount;

    /**
     * mId is a String, while the seed and featured-station ids are ints, so they cannot be
     * compared or swapped without converting.
     */
    private String mId;

    /**
     * mType and mStationType are kept as two separate strings. Setting one leaves the other
     * untouched.
     */
    private String mType;

    private int mSeedShow;

    private int mArtistSeed;

    private int mTrackSeed;

    private int mFeaturedStationId;

    /**
     * The mb prefix marks booleans. Their accessors use the is form (isFavorite, isArtistRadio),
     * which JavaBeans introspection reads as the properties favorite and artistRadio.
     */
    private boolean mbFavorite;

    private boolean mbArtistRadio;

    private String mName;

    private String mImagePath;

    private String mDescription;

    private String mStationType;

    private String mArtistName;

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public int getSeedShow() {
        return mSeedShow;
    }

    public void setSeedShow(int seedShow) {
        mSeedShow = seedShow;
    }

    public int getArtistSeed() {
        return mArtistSeed;
    }

    public void setArtistSeed(int artistSeed) {
        mArtistSeed = artistSeed;
    }

    public int getTrackSeed() {
        return mTrackSeed;
    }

    public void setTrackSeed(int trackSeed) {
        mTrackSeed = trackSeed;
    }

    public int getFeaturedStationId() {
        return mFeaturedStationId;
    }

    public void setFeaturedStationId(int featuredStationId) {
        mFeaturedStationId = featuredStationId;
    }

    public boolean isFavorite() {
        return mbFavorite;
    }

    public void setFavorite(boolean favorite) {
        mbFavorite = favorite;
    }

    public boolean isArtistRadio() {
        return mbArtistRadio;
    }

    public void setArtistRadio(boolean artistRadio) {
        mbArtistRadio = artistRadio;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getStationType() {
        return mStationType;
    }

    public void setStationType(String stationType) {
        mStationType = stationType;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }

    @Override
    public String toString() {
        // A null string field prints as 'null' inside quotes, so this output cannot tell a null
        // apart from the literal text null.
        return "FavoriteStation{" +
                "mCount=" + mCount +
                ", mId='" + mId + '\'' +
                ", mType='" + mType + '\'' +
                ", mSeedShow=" + mSeedShow +
                ", mArtistSeed=" + mArtistSeed +
                ", mTrackSeed=" + mTrackSeed +
                ", mFeaturedStationId=" + mFeaturedStationId +
                ", mbFavorite=" + mbFavorite +
                ", mbArtistRadio=" + mbArtistRadio +
                ", mName='" + mName + '\'' +
                ", mImagePath='" + mImagePath + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mStationType='" + mStationType + '\'' +
                ", mArtistName='" + mArtistName + '\'' +
                '}';
    }
}
