/*
 * Collects one search response: result arrays for albums, artists, stations, featured stations,
 * tracks, talk shows and live radio stations, plus their totals, a top hit id, an object type and
 * an optional Error array. Totals are stored separately, and nothing ties a total to its array's
 * length, so a total of 120 can sit beside a 20-element array. Arrays are stored and returned by
 * reference, never copied.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class SearchSuperSet implements Serializable {

    private Album[] mAlbums;
    private Artist[] mArtists;
    private Station[] mStations;
    private Station[] mFeaturedStations;
    private Track[] mTracks;
    /**
     * mShowRestValue is the field behind getTalkShows and setTalkShows.
     */
    private ShowRestValue[] mShowRestValue;
    private LiveRadioStation[] mLiveRadioStations;
    private int mTopHitId;
    private int mTotalTracks;
    private int mTotalAlbums;
    private int mTotalStations;
    private int mTotalFeaturedStations;
    private int mTotalArtists;
    private int mTotalTalkShows;
    /**
     * Stays null until setObjectType runs; it is never filled from any other field.
     */
    private ContentType mObjectType;
    private Error[] mErrors;

    public int getTopHitId() {
        return mTopHitId;
    }

    public Album[] getAlbums() {
        return mAlbums;
    }

    public void setAlbums(Album[] albums) {
        this.mAlbums = albums;
    }

    public Artist[] getArtists() {
        return mArtists;
    }

    public void setArtists(Artist[] artists) {
        this.mArtists = artists;
    }

    public Station[] getStations() {
        return mStations;
    }
    
    public Station[] getFeaturedStations() {
        return mFeaturedStations;
    }

    public void setStations(Station[] stations) {
        this.mStations = stations;
    }
    
    public void setFeaturedStations(Station[] stations) {
        this.mFeaturedStations = stations;
    }

    public Track[] getTracks() {
        return mTracks;
    }
    
    public ShowRestValue[] getTalkShows() {
        return mShowRestValue;
    }

    public void setTracks(Track[] tracks) {
        this.mTracks = tracks;
    }
    
    public void setTalkShows(ShowRestValue[] show) {
        this.mShowRestValue = show;
    }

    public LiveRadioStation[] getLiveRadioStations() {
        return mLiveRadioStations;
    }

    public void setLiveRadioStations(LiveRadioStation[] mLiveRadioStations) {
        this.mLiveRadioStations = mLiveRadioStations;
    }

    public int getTotalAlbums() {
        return mTotalAlbums;
    }

    public void setTotalAlbums(int totalAlbums) {
        this.mTotalAlbums = totalAlbums;
    }

    public int getTotalArtists() {
        return mTotalArtists;
    }

    public void setTotalArtists(int totalArtists) {
        this.mTotalArtists = totalArtists;
    }

    public int getTotalStations() {
        return mTotalStations;
    }

    public void setTotalStations(int totalStations) {
        this.mTotalStations = totalStations;
    }

    public int getTotalTracks() {
        return mTotalTracks;
    }

    public void setTotalTracks(int totalTracks) {
        this.mTotalTracks = totalTracks;
    }

    public int getTotalFeaturedStations() {
        return mTotalFeaturedStations;
    }

    public void setTotalFeaturedStations(int totalFeaturedStations) {
        this.mTotalFeaturedStations = totalFeaturedStations;
    }

    public int getTotalTalkShows() {
        return mTotalTalkShows;
    }

    public void setTotalTalkShows(int totalTalkShows) {
        this.mTotalTalkShows= totalTalkShows;
    }

    public void setTopHitId(int topHitId) {
        this.mTopHitId = topHitId;
    }

    /**
     * Takes the numeric type and stores whatever ContentType.fromIndex returns for it. The int
     * itself is not kept, so getObjectType can only give back the converted value.
     */
    public void setObjectType(int type) {
        mObjectType = ContentType.fromIndex(type);
    }

    public ContentType getObjectType() {
        return mObjectType;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setErrors(Error[] errors) {
        this.mErrors = errors;
    }

    @Override
    public String toString() {
        // Prints only albums, tracks, stations, the top hit id and four of the six totals.
        // mTopHitId is quoted even though it is an int, as in mTopHitId='42'. Artists, featured
        // stations, talk shows, live stations, object type and errors have to be read through
        // their getters.
        return "SearchSuperSet{" +
                "mAlbums=" + Arrays.toString(mAlbums) +
                ", mTracks=" + Arrays.toString(mTracks) +
                ", mStations=" + Arrays.toString(mStations) +
                ", mTopHitId='" + mTopHitId + '\'' +
                ", mTotalTracks=" + mTotalTracks +
                ", mTotalAlbums=" + mTotalAlbums +
                ", mTotalStations=" + mTotalStations +
                ", mTotalArtists=" + mTotalArtists +
                '}';
    }
}
