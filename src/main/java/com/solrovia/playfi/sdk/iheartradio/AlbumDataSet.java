/*
 * Groups one result set in a mutable Serializable bean: Album and Track arrays, a single Artist,
 * three strings, several totals and an Error array. Each setter stores its argument as is and each
 * getter returns it. The totals are set separately and never derived from array lengths, so
 * mTotalTracks can differ from mTracks.length. No toString is declared, so printing an instance
 * gives Object's class-name-and-hash form.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class AlbumDataSet implements Serializable {
    /**
     * The C-style brackets still declare an Error array, the same type that the getter and setter
     * use.
     */
    private Error mErrors[];
    /**
     * This holds a single Artist despite the plural name, and getArtists and setArtists pass that
     * one object.
     */
    private Artist mArtists;
    private Track[] mTracks;
    private Album[] mTrackBundles;
    private String mSpellingSuggestions;
    private String mStations;
    private String mFeaturedStations;
    private int mDuration;
    private int mTotalTracks;
    private int mTotalBundles;
    private int mTotalArtists;
    private int mTotalStations;
    private int mTotalFeaturedStations;

    public Error[] getErrors() {
        return mErrors;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getTotalTracks() {
        return mTotalTracks;
    }

    public int getTotalBundles() {
        return mTotalBundles;
    }

    public int getTotalArtists() {
        return mTotalArtists;
    }

    public int getTotalStations() {
        return mTotalStations;
    }

    public int getTotalFeaturedStations() {
        return mTotalFeaturedStations;
    }

    public Album[] getTrackBundles() {
        return mTrackBundles;
    }

    public Artist getArtists() {
        return mArtists;
    }

    public Track[] getTracks() {
        return mTracks;
    }

    public String getSpellingSuggestions() {
        return mSpellingSuggestions;
    }

    public String getStations() {
        return mStations;
    }

    public String getFeaturedStations() {
        return mFeaturedStations;
    }

    /**
     * setAlbum fills mTrackBundles, the field that getTrackBundles reads back; there is no
     * setTrackBundles.
     */
    public void setAlbum(Album[] album) {
        this.mTrackBundles = album;
    }

    public void setArtists(Artist artists) {
        this.mArtists = artists;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setErrors(Error[] errors) {
        this.mErrors = errors;
    }

    public void setFeaturedStations(String featuredStations) {
        this.mFeaturedStations = featuredStations;
    }

    public void setSpellingSuggestions(String spellingSuggestions) {
        this.mSpellingSuggestions = spellingSuggestions;
    }

    public void setStations(String stations) {
        this.mStations = stations;
    }

    public void setTotalArtists(int totalArtists) {
        this.mTotalArtists = totalArtists;
    }

    public void setTotalBundles(int totalBundles) {
        this.mTotalBundles = totalBundles;
    }

    public void setTotalFeaturedStations(int totalFeaturedStations) {
        this.mTotalFeaturedStations = totalFeaturedStations;
    }

    public void setTotalStations(int totalStations) {
        this.mTotalStations = totalStations;
    }

    public void setTotalTracks(int totalTracks) {
        this.mTotalTracks = totalTracks;
    }

    public void setTracks(Track[] tracks) {
        this.mTracks = tracks;
    }


}
