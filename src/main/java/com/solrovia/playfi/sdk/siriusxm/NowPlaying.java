/*
 * Serializable snapshot of what is playing on a channel: text metadata, artwork and stream URLs,
 * start and end times, flags, and long counters for duration, position and timestamp. Values are
 * filled through setters and read back unchanged. Object-typed fields stay null until set, while
 * the primitive fields default to false or 0.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class NowPlaying implements Serializable {

    private String title;
    /**
     * A boxed Long, so it is null when no id was set, unlike the primitive counters below, which
     * default to 0.
     */
    private Long channelId;
    private String artist;
    private String album;

    private String image;

    /**
     * GregorianCalendar is Serializable, so the start and end times travel with the rest of the
     * object when it is serialized.
     */
    private GregorianCalendar startTime;

    private String genre;

    private GregorianCalendar endTime;

    /**
     * Boxed Boolean flags: null means never set, which is distinct from false.
     */
    private Boolean explicit;

    private Boolean favorite;

    /**
     * Primitive, unlike explicit and favorite: it reads as false until set, getPlaying boxes it,
     * and setPlaying unboxes its argument.
     */
    private boolean playing;

    private String url;

    private String subtitle;

    private String description;

    private String copyright;

    private String rating;

    /**
     * duration, position and timestamp are primitive longs that read as 0 until set; this class
     * does not fix their units.
     */
    private long duration;

    private long position;

    private long timestamp;

    private String streamUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setStartTime(GregorianCalendar startTime) {
        this.startTime = startTime;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setEndTime(GregorianCalendar endTime) {
        this.endTime = endTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean getPlaying() {
        return playing;
    }

    public void setExplicit(Boolean explicit) {
        this.explicit = explicit;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Auto-unboxes the argument into the primitive field; a null argument throws
     * NullPointerException before anything is stored.
     */
    public void setPlaying(Boolean playing) {
        this.playing = playing;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
}
