package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This object represents the response from getPlaylistDetails() and search responses.
 */
@SuppressWarnings("WeakerAccess")
public class Playlist implements Serializable {
    /**
     * Fields hold whatever the setters were given. None is validated here or derived from another.
     */
    private int mPlaylistDataCount;
    private String mUuid;
    private String mTitle;
    private String mDescription;
    private String mLastUpdated;
    private String mCreated;
    private String mType;
    private String mUrl;
    private String mImage;
    /**
     * The numeric id is kept apart from the string mUuid, and the two are set independently.
     */
    private int mId;
    /**
     * Set independently of mTracks, so it need not equal mTracks.length. mTracks may be null while
     * this is non-zero.
     */
    private int mNumberOfTracks;
    private long mDuration;
    private boolean mbPublicPlaylist;
    /**
     * The getter is getETag but the setter is setEtagVal, so JavaBeans-style introspection does
     * not pair them into one property.
     */
    private String mETag;
    private Creator mCreator;

    private Track[] mTracks;

    /** Returns the size of playlist data received in playlist details list callback */
    public int getPlaylistDataCount() {
        return mPlaylistDataCount;
    }

    /** @exclude */
    public void setPlaylistDataCount(int playlistDataCount) {
        mPlaylistDataCount = playlistDataCount;
    }

    /** Returns unique identifier of playlist */
    public String getUuid() {
        return mUuid;
    }

    /** @exclude */
    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    /** Return title of playlist */
    public String getTitle() {
        return mTitle;
    }

    /** @exclude */
    public void setTitle(String title) {
        mTitle = title;
    }

    /** Returns description of playlist. */
    public String getDescription() {
        return mDescription;
    }

    /** @exclude */
    public void setDescription(String description) {
        mDescription = description;
    }

    /** Returns last updated date of playlist. */
    public String getLastUpdated() {
        return mLastUpdated;
    }

    /** @exclude */
    public void setLastUpdated(String lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    /** Gets date of creation of playlist */
    public String getCreated() {
        return mCreated;
    }

    /** @exclude */
    public void setCreated(String created) {
        mCreated = created;
    }

    /** Returns the type of the playlist. */
    public String getType() {
        return mType;
    }

    /** @exclude */
    public void setType(String type) {
        mType = type;
    }

    /** Returns the path of the playlist. */
    public String getUrl() {
        return mUrl;
    }

    /** @exclude */
    public void setUrl(String url) {
        mUrl = url;
    }

    /** Returns the image id of the image associated with this playlist. */
    public String getImage() {
        return mImage;
    }

    /** @exclude */
    public void setImage(String image) {
        mImage = image;
    }

    /** Returns the tidal id associated with this playlist. */
    public int getId() {
        return mId;
    }

    /** @exclude */
    public void setId(int id) {
        mId = id;
    }

    /** Return total number of tracks present in the playlist */
    public int getNumberOfTracks() {
        return mNumberOfTracks;
    }

    /** @exclude */
    public void setNumberOfTracks(int numberOfTracks) {
        mNumberOfTracks = numberOfTracks;
    }

    /** Returns duration of the playlist */
    public long getDuration() {
        return mDuration;
    }

    /** @exclude */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /** Checks if the playlist is public */
    public boolean isPublicPlaylist() {
        return mbPublicPlaylist;
    }

    /** @exclude */
    public void setPublicPlaylist(boolean publicPlaylist) {
        mbPublicPlaylist = publicPlaylist;
    }

    /** Returns the creator of the playlist. */
    public Creator getCreator() {
        return mCreator;
    }

    /** @exclude */
    public void setCreator(Creator creator) {
        mCreator = creator;
    }

    /** Returns the track details of playlist */
    public Track[] getTracks() {
        // Returns the stored array itself, so changes a caller makes to its elements show up in
        // this Playlist.
        return mTracks;
    }

    /** @exclude */
    public void setTracks(Track[] tracks) {
        // Keeps the caller's array reference as given.
        mTracks = tracks;
    }

    /** Returns the version tag of the playlist. */
    public String getETag() {
        return mETag;
    }

    /** @exclude */
    public void setEtagVal(String etag) {
        mETag = etag;
    }

    /** @exclude */
    @Override
    public String toString() {
        // Arrays.toString prints null for a null array and calls toString on each Track, so the
        // output grows with the track count.
        return "Playlist{" +
                "mPlaylistDataCount=" + mPlaylistDataCount +
                ", mUuid='" + mUuid + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mLastUpdated='" + mLastUpdated + '\'' +
                ", mCreated='" + mCreated + '\'' +
                ", mType='" + mType + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mId=" + mId +
                ", mNumberOfTracks=" + mNumberOfTracks +
                ", mDuration=" + mDuration +
                ", mbPublicPlaylist=" + mbPublicPlaylist +
                ", mETag='" + mETag + '\'' +
                ", mCreator=" + mCreator +
                ", mTracks=" + Arrays.toString(mTracks) +
                '}';
    }
}
