/*
 * Serializable result for playing a track: a stream URL, the int track id, an int count of minutes
 * of play time left, a sound quality string and an encryption key string. Setters store values
 * unchanged.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class StreamUrl implements Serializable {
    private String mUrl;
    private int mTrackId;
    /**
     * Whole minutes only; it defaults to 0 until set.
     */
    private int mPlayTimeLeftInMinutes;
    private String mSoundQuality;
    private String mEncryptionKey;

    public String getUrl(){
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getTrackId() {
        return mTrackId;
    }

    public void setTrackId(int id) {
        this.mTrackId = id;
    }

    public int getPlayTimeLeftInMinutes() {
        return mPlayTimeLeftInMinutes;
    }

    public void setPlayTimeLeftInMinutes(int playTimeLeftInMinutes) {
        this.mPlayTimeLeftInMinutes = playTimeLeftInMinutes;
    }

    public String getSoundQuality() {
        return mSoundQuality;
    }

    public void setSoundQuality(String soundQuality) {
        this.mSoundQuality = soundQuality;
    }

    public String getEncryptionKey(){
        return mEncryptionKey;
    }
    public void setEncryptionKey(String encryptionKey){
        this.mEncryptionKey = encryptionKey;
    }

    @Override
    public String toString() {
        // Prints all five fields and wraps the three strings in single quotes.
        return "StreamUrl{" +
                "mUrl='" + mUrl + '\'' +
                ", mTrackId=" + mTrackId +
                ", mPlayTimeLeftInMinutes=" + mPlayTimeLeftInMinutes +
                ", mSoundQuality='" + mSoundQuality + '\'' +
                ", mEncryptionKey='" + mEncryptionKey + '\'' +
                '}';
    }
}
