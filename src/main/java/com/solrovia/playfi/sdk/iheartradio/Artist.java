/*
 * Holds one artist record as a mutable Serializable bean: an id, a name, a bio and other text, a
 * float score, counts, an array of image strings, and arrays of Track and Album. Values pass
 * unchanged through matching setters and getters, and arrays are stored and returned by reference
 * without copying. An Artist can hold Albums, and each Album holds Tracks, so toString walks that
 * tree. Its output therefore grows with the number of nested entries.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class Artist implements Serializable {
    private String mArtistBio;
    private int mArtistCount;
    private int mArtistId;
    private float mScore;
    private String mArtistName;
    private String mInfo;
    private String mLink;
    private String mVariety;
    private String mRank;
    /**
     * Image references are held as a String array, and a null array prints as mRoviImages=null in
     * toString.
     */
    private String[] mRoviImages;
    /**
     * mFormats and mFormat are two separate strings with their own setters, and neither is derived
     * from the other.
     */
    private String mFormats;
    private String mFormat;
    /**
     * mTotalTracks and mTotalBundles are set apart from mTracks and mTrackBundles, so a count of
     * 50 can sit beside an array of 10, and nothing here reconciles them.
     */
    private int mTotalTracks;
    private int mTotalBundles;
    private Track[] mTracks;
    private Album[] mTrackBundles;

    public int getArtistCount() {
        return mArtistCount;
    }

    public int getArtistId() {
        return mArtistId;
    }

    public float getScore() {
        return mScore;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public String getInfo() {
        return mInfo;
    }

    public String getLink() {
        return mLink;
    }

    public String getArtistBio() {
        return mArtistBio;
    }

    public String getVariety() {
        return mVariety;
    }

    public String getRank() {
        return mRank;
    }

    public String[] getRoviImages() {
        return mRoviImages;
    }

    public String getFormats() {
        return mFormats;
    }

    public String getFormat() {
        return mFormat;
    }

    public int getTotalTracks() {
        return mTotalTracks;
    }

    public int getTotalBundles() {
        return mTotalBundles;
    }

    public Track[] getTracks() {
        return mTracks;
    }

    public Album[] getTrackBundles() {
        return mTrackBundles;
    }

    public void setArtistBio(String artistBio) {
        this.mArtistBio = artistBio;
    }

    public void setArtistCount(int artistCount) {
        this.mArtistCount = artistCount;
    }

    public void setArtistId(int artistId) {
        this.mArtistId = artistId;
    }

    public void setArtistName(String artistName) {
        this.mArtistName = artistName;
    }

    public void setFormat(String format) {
        this.mFormat = format;
    }

    public void setFormats(String formats) {
        this.mFormats = formats;
    }

    public void setInfo(String info) {
        this.mInfo = info;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public void setRank(String rank) {
        this.mRank = rank;
    }

    public void setRoviImages(String[] roviImages) {
        this.mRoviImages = roviImages;
    }

    public void setScore(float score) {
        this.mScore = score;
    }

    public void setTotalBundles(int totalBundles) {
        this.mTotalBundles = totalBundles;
    }

    public void setTotalTracks(int totalTracks) {
        this.mTotalTracks = totalTracks;
    }

    public void setTrackBundles(Album[] trackBundles) {
        this.mTrackBundles = trackBundles;
    }

    public void setTracks(Track[] tracks) {
        this.mTracks = tracks;
    }

    public void setVariety(String variety) {
        this.mVariety = variety;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each element through its own toString, so mTrackBundles=[...]
        // embeds each Album's full dump, including that album's Tracks. A null array prints as
        // null and an empty one as [].
        return "Artist{" +
                "mArtistBio='" + mArtistBio + '\'' +
                ", mArtistCount=" + mArtistCount +
                ", mArtistId=" + mArtistId +
                ", mScore=" + mScore +
                ", mArtistName='" + mArtistName + '\'' +
                ", mInfo='" + mInfo + '\'' +
                ", mLink='" + mLink + '\'' +
                ", mVariety='" + mVariety + '\'' +
                ", mRank='" + mRank + '\'' +
                ", mRoviImages=" + Arrays.toString(mRoviImages) +
                ", mFormats='" + mFormats + '\'' +
                ", mFormat='" + mFormat + '\'' +
                ", mTotalTracks=" + mTotalTracks +
                ", mTotalBundles=" + mTotalBundles +
                ", mTracks=" + Arrays.toString(mTracks) +
                ", mTrackBundles=" + Arrays.toString(mTrackBundles) +
                '}';
    }
}
