package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

/**
 * Represent the ItemID for Dlna device server response as a media data structure.
 */
@SuppressWarnings("unused")
public class ItemId implements Serializable {

    /**
     * Member to store Item ID used for Browse
     */
    String mItemId;

    /**
     * Member to store Servers Track Name
     */
    String mTitleName;

    /**
     * Member to store ProtocolInfo
     *
     * Eg. --- http-get -t audio/mpeg
     *
     */
    String mProtocolInfo;

    /**
     * Member to store Stream URL
     */
    String mStreamUrl;

    /**
     * Member to store Album Art URl
     */
    String mAlbumArtUri;

    /**
     * Member to store Artist details of the Track
     */
    String mArtist;

    /**
     * Member to store Album details of the Track
     */
    String mAlbum;

    public String getItemId() {
        // All fields start null; getters return them as stored, with no defaults.
        return mItemId;
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public String getTitleName() {
        return mTitleName;
    }

    public void setTitleName(String titleName) {
        mTitleName = titleName;
    }

    public String getProtocolInfo() {
        // Kept as one raw string, such as "http-get -t audio/mpeg"; any parsing falls to callers.
        return mProtocolInfo;
    }

    public void setProtocolInfo(String protocolInfo) {
        mProtocolInfo = protocolInfo;
    }

    public String getStreamUrl() {
        // Returned exactly as set; no URL checks happen in this class.
        return mStreamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        mStreamUrl = streamUrl;
    }

    public String getAlbumArtUri() {
        return mAlbumArtUri;
    }

    public void setAlbumArtUri(String albumArtUri) {
        mAlbumArtUri = albumArtUri;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }
}
