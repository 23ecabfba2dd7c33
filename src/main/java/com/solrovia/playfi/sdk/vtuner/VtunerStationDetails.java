package com.solrovia.playfi.sdk.vtuner;

import java.io.Serializable;

/**
 * Class representing various details of stations.
 */
public class VtunerStationDetails implements Serializable {

    /**
     * Id of the station.
     * @return id of the station.
     */
    public String getId() {
        return id;
    }

    /**
     * Id of the station.
     * @param id used to set the field.
     */
    protected void setId(String id) {
        this.id = id;
    }

    /**
     * Title of the station.
     * @return title of the station.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Title of the station.
     * @param title used to set the field.
     */
    protected void setTitle(String title) {
        this.title = title;
    }

    /**
     * Url of the station.
     * @return url of the station.
     */
    protected String getUrl() {
        // Url and stream url are held separately; url is readable only within this package or by
        // subclasses, and stream url has no getter.
        return url;
    }

    /**
     * Url of the station.
     * @param url used to set the field.
     */
    protected void setUrl(String url) {
        this.url = url;
    }

    /**
     * Genre of the station.
     * @return genre of the station.
     */
    public String getGenre() {
        return genre;
    }

    /**
     * Genre of the station.
     * @param genre used to set the field.
     */
    protected void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * Location of the station.
     * @return location of the station.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Location of the station.
     * @param location used to set the field.
     */
    protected void setLocation(String location) {
        this.location = location;
    }

    /**
     * Image url of the station.
     * @return image url of the station.
     */
    protected String getImageUrl() {
        return imageUrl;
    }

    /**
     * Subtitle of the station.
     * @return subtitle of the station.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Subtitle of the station.
     * @param subtitle used to set the field.
     */
    public void setSubtitle(String subtitle) {
        // Unlike the other setters, this one is public, so any caller can replace the subtitle.
        this.subtitle = subtitle;
    }

    /**
     * Image url of the station.
     * @param imageUrl used to set the field.
     */
    protected void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Description of the station.
     * @return description of the station.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Description of the station.
     * @param description used to set the field.
     */
    protected void setDescription(String description) {
        this.description = description;
    }

    /**
     * Language of the station.
     * @param language used to set the field.
     */
    protected void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Reliability of the station.
     * @param reliability used to set the field.
     */
    protected void setReliability(String reliability) {
        this.reliability = reliability;
    }

    /**
     * Specifies the bitrate for the stream.
     * @param bitrate used to set the field.
     */
    protected void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Specifies the codec for the stream.
     * @param codec used to set the field.
     */
    protected void setCodec(String codec) {
        this.codec = codec;
    }

    /**
     * Specifies the type of media associated with the item.
     * @return a String representing the type of media the item represents.
     */
    protected String getMediaType() {
        // Media type is readable only within this package or by subclasses.
        return mediaType;
    }

    /**
     * Specifies the type of media associated with the item.
     * @param mediaType used to set type of media.
     */
    protected void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Publisher of the content being provided by the station.
     * @return publisher of the station.
     */
    public String getPublisher() {
        return publisher;
    }

    /**
     * Publisher of the content being provided by the station.
     * @param publisher used to set the field.
     */
    protected void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    /**
     * Copyright of the content being provided by the station.
     * @return copyright of the content.
     */
    public String getCopyright() {
        return copyright;
    }

    /**
     * Copyright of the content being provided by the station.
     * @param copyright used to set the field.
     */
    protected void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    /**
     * Duration of the media content.
     * @param duration used to set the field.
     */
    protected void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Stream url of the media content.
     * @param streamUrl used to set the field.
     */
    protected void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * True if media is playable.
     * @param playable used to set the field.
     */
    protected void setPlayable(boolean playable){
        this.playable = playable;
    }

    /**
     * Bitrate, duration and reliability are stored as raw strings and are never parsed here. Every
     * field stays null or false until its setter runs.
     */
    private String id = null;
    private String title = null;
    private String url = null;
    private String genre = null;
    private String location = null;
    private String imageUrl = null;
    private String subtitle = null;
    private String description = null;
    private String language = null;
    private String reliability = null;
    private String bitrate = null;
    private String codec = null;
    private String mediaType = null;
    private String publisher = null;
    private String copyright = null;
    private String duration = null;
    private String streamUrl = null;
    private boolean bookmarked = false;
    /**
     * A station counts as not playable until setPlayable(true) is called.
     */
    private boolean playable = false;

}
