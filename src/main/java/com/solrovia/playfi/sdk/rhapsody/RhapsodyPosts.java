/*
 * Models one post as a catalog item carrying an author, a date held as a long, an image string, a
 * type string, a primary media string and an array of content blocks. It also links to related
 * catalog data through arrays of playlists, albums, tracks and stations, and to other posts
 * through two arrays of its own type, so posts can nest inside posts. Every accessor stores or
 * returns the given reference without copying or checking it.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.util.Arrays;

public class RhapsodyPosts extends RhapsodyItem {

    private static final long serialVersionUID = -2070077480455907673L;

    private String mAuthor;
    private long mDate;
    private String mImage;
    /**
     * Held as a plain string, unlike the album type, which is an item object.
     */
    private String mType;
    private String mPrimaryMedia;
    /**
     * Each content element pairs text with a media type string, so one post can hold several
     * blocks.
     */
    private RhapsodyContent[] mContent;

    private RhapsodyPlaylist[] mPlaylists;
    private RhapsodyAlbum[] mAlbums;
    private RhapsodyTrack[] mTracks;
    private RhapsodyStation[] mStations;
    /**
     * Both post arrays hold this same class, so a post's text form includes the full text of every
     * nested post.
     */
    private RhapsodyPosts[] mPosts;
    private RhapsodyPosts[] mRelated;


    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long mDate) {
        this.mDate = mDate;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String mImage) {
        this.mImage = mImage;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getPrimaryMedia() {
        return mPrimaryMedia;
    }

    public void setPrimaryMedia(String mPrimaryMedia) {
        this.mPrimaryMedia = mPrimaryMedia;
    }

    public RhapsodyContent[] getContent() {
        return mContent;
    }

    public void setContent(RhapsodyContent[] mContent) {
        this.mContent = mContent;
    }

    public RhapsodyPlaylist[] getPlaylists() {
        return mPlaylists;
    }

    public void setPlaylists(RhapsodyPlaylist[] mPlaylists) {
        this.mPlaylists = mPlaylists;
    }

    public RhapsodyAlbum[] getAlbums() {
        return mAlbums;
    }

    public void setAlbums(RhapsodyAlbum[] mAlbums) {
        this.mAlbums = mAlbums;
    }

    public RhapsodyTrack[] getTracks() {
        return mTracks;
    }

    public void setTracks(RhapsodyTrack[] mTracks) {
        this.mTracks = mTracks;
    }

    public RhapsodyStation[] getStations() {
        return mStations;
    }

    public void setStations(RhapsodyStation[] mStations) {
        this.mStations = mStations;
    }

    public RhapsodyPosts[] getPosts() {
        return mPosts;
    }

    public void setPosts(RhapsodyPosts[] mPosts) {
        this.mPosts = mPosts;
    }

    public RhapsodyPosts[] getRelated() {
        return mRelated;
    }

    public void setRelated(RhapsodyPosts[] mRelated) {
        this.mRelated = mRelated;
    }

    @Override
    public String toString() {
        // Every array and nested post expands through Arrays.toString, so no post may refer back
        // to itself through mPosts or mRelated, or this call recurses until the stack overflows.
        return "RhapsodyPosts{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mAuthor='" + mAuthor + '\'' +
                ", mDate='" + mDate + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mType='" + mType + '\'' +
                ", mPrimaryMedia='" + mPrimaryMedia + '\'' +
                ", mContent=" + Arrays.toString(mContent) +
                ", mPlaylists=" + Arrays.toString(mPlaylists) +
                ", mAlbums=" + Arrays.toString(mAlbums) +
                ", mTracks=" + Arrays.toString(mTracks) +
                ", mStations=" + Arrays.toString(mStations) +
                ", mPosts=" + Arrays.toString(mPosts) +
                ", mRelated=" + Arrays.toString(mRelated) +
                '}';
    }

}
