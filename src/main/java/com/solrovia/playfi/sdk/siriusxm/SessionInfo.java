/*
 * Mutable, serializable record of one session's state: ids for the session, user, account, device
 * and channel, text about what is playing, credential and token values, and a logged-in flag. The
 * class is package-private and every accessor is protected, so only code in this package or a
 * subclass touches it. No setter checks or trims its input, so null or empty values are stored as
 * given and each call overwrites the last one. All fields are Strings plus one boolean, so default
 * Java serialization writes them all.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

/**
 * Class that stores the info about a Session.
 */
class SessionInfo implements Serializable {

    /**
     * Session and user ids start null until set; nothing here ties them to the loggedIn flag, so
     * callers keep the two consistent.
     */
    private String sessionId;
    private String userId;
    /**
     * Descriptive fields such as title, genre and description are plain text; duration, startTime
     * and endTime are kept as Strings and never parsed here, so their format is whatever the
     * caller stored.
     */
    private String artistName;
    private String title;
    private String channelId;
    private String albumTitle;
    private String channelName;
    private String contentType;
    private String trackId;
    private String imageUrl;
    private String description;
    private String genre;
    private String duration;
    private String startTime;
    private String endTime;
    private String stationId;
    private String stationName;
    private String episodeId;
    private String subtitle;
    private String accountId;
    private String region;
    private String categoryName;
    private String programName;
    /**
     * token, secret and expiry are opaque Strings here; expiry is never compared with a clock in
     * this class, so any expiry check is up to the caller.
     */
    private String token;
    private String secret;
    private String expiry;
    /**
     * username and password sit beside the token fields; nothing here links them, so each is set
     * on its own.
     */
    private String username;
    private String password;
    private String deviceId;
    private String language;
    /**
     * Defaults to false, so a new SessionInfo reads as logged out until setLoggedIn(true) is
     * called.
     */
    private boolean loggedIn;


    protected String getSessionId() {
        return sessionId;
    }

    protected String getArtistName() {
        return artistName;
    }

    protected String getTrackId() {
        return trackId;
    }

    protected String getProgramName() {
        return programName;
    }

    /**
     * Stores the name unchanged; passing null returns the field to its initial state.
     */
    protected void setProgramName(String pName) {
        this.programName = pName;
    }

    protected String getUserId() {
        return userId;
    }

    protected void setUserId(String userId) {
        this.userId = userId;
    }

    protected String getAccountId() {
        return accountId;
    }

    protected String getAlbumTitle() {
        return albumTitle;
    }

    protected String getChannelName() {
        return channelName;
    }

    /**
     * Replaces the session id outright; every other field, loggedIn included, keeps its value.
     */
    protected void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    protected void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    protected void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    protected void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    protected void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    protected void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    protected String getContentType() {
        return contentType;
    }

    protected void setContentType(String contentType) {
        this.contentType = contentType;
    }

    protected String getRegion() {
        return region;
    }

    protected void setRegion(String region) {
        this.region = region;
    }

    protected String getChannelId() {
        return channelId;
    }

    protected void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    protected String getTitle() {
        return title;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    protected String getImageUrl() {
        return imageUrl;
    }

    protected void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    protected String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    protected String getGenre() {
        return genre;
    }

    protected void setGenre(String genre) {
        this.genre = genre;
    }

    protected String getDuration() {
        return duration;
    }

    protected void setDuration(String duration) {
        this.duration = duration;
    }

    protected String getStartTime() {
        return startTime;
    }

    protected void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    protected String getEndTime() {
        return endTime;
    }

    protected void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    protected String getStationId() {
        return stationId;
    }

    protected void setStationId(String stationId) {
        this.stationId = stationId;
    }

    protected String getStationName() {
        return stationName;
    }

    protected void setStationName(String stationName) {
        this.stationName = stationName;
    }

    protected String getEpisodeId() {
        return episodeId;
    }

    protected void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    protected String getSubtitle() {
        return subtitle;
    }

    protected void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    protected String getCategoryName() {
        return categoryName;
    }

    protected void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Only the token changes; secret and expiry keep their earlier values unless set in their own
     * calls.
     */
    protected void setToken(String token) {
        this.token = token;

    }
    protected String getToken() {
        return token;
    }

    protected void setSecret(String secret) {
        this.secret = secret;
    }

    protected String getSecret() {
        return secret;
    }

    protected void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    protected String getExpiry() {
        return expiry;
    }

    protected void setUsername(String username) {
        this.username = username;
    }

    protected String getUsername() {
        return username;
    }


    /**
     * Stored unchanged; getPassword hands back the same String reference.
     */
    protected void setPassword(String password) {
        this.password = password;
    }

    protected String getPassword() {
        return password;
    }

    protected void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    protected String getDeviceId() {
        return deviceId;
    }

    /**
     * Language is a free String; no code here checks it against a supported set.
     */
    protected void setLanguage(String language) {
        this.language = language;
    }

    protected String getLanguage() {
        return language;
    }

    protected boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Only this setter changes the flag; clearing other fields does not reset it.
     */
    protected void setLoggedIn(boolean isLoggedIn) {
        loggedIn = isLoggedIn;
    }
}
