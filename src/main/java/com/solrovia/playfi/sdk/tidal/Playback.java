package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * This object represents the response from getPlaybackTrackUrl().
 */
@SuppressWarnings("WeakerAccess")
public class Playback implements Serializable {
    private String mUrl;
    /**
     * Stored as a String, while getPlaybackTrackUrl takes the track id as an int. Nothing here
     * checks that this id matches the requested one.
     */
    private String mTrackId;
    /**
     * Whole minutes as an int. It reads 0 until it is set, so 0 alone does not tell unset apart
     * from no time left.
     */
    private int mPlayTimeLeftInMinutes;
    private String mSoundQuality;
    private String mEncryptionKey;

    /** Gets path to stream the track with the given track id. */
    public String getUrl() {
        return mUrl;
    }

    /** @exclude */
    public void setUrl(String url) {
        mUrl = url;
    }

    /** Returns the track id of the track for which path is given. */
    public String getTrackId() {
        return mTrackId;
    }

    /** @exclude */
    public void setTrackId(String trackId) {
        mTrackId = trackId;
    }

    /** Returns the time to play left(in minutes). */
    public int getPlayTimeLeftInMinutes() {
        return mPlayTimeLeftInMinutes;
    }

    /** @exclude */
    public void setPlayTimeLeftInMinutes(int playTimeLeftInMinutes) {
        mPlayTimeLeftInMinutes = playTimeLeftInMinutes;
    }

    /** Returns the sound quality of the track. */
    public String getSoundQuality() {
        return mSoundQuality;
    }

    /** @exclude */
    public void setSoundQuality(String soundQuality) {
        mSoundQuality = soundQuality;
    }

    /** Returns the encryption key for the track stream. */
    public String getEncryptionKey() {
        return mEncryptionKey;
    }

    /** @exclude */
    public void setEncryptionKey(String encryptionKey) {
        mEncryptionKey = encryptionKey;
    }

    /** @exclude */
    @Override
    public String toString() {
        return "Playback{" +
                "mUrl='" + mUrl + '\'' +
                ", mTrackId='" + mTrackId + '\'' +
                ", mPlayTimeLeftInMinutes=" + mPlayTimeLeftInMinutes +
                ", mSoundQuality='" + mSoundQuality + '\'' +
                ", mEncryptionKey='" + mEncryptionKey + '\'' +
                '}';
    }
}
