/*
 * Holds one radio station as the values given to its setters, one setter per field. Every field
 * but simF is a string that is null until set, and none is parsed: frequency, band, bandwidth and
 * reliability stay text, so any numeric use must convert them. simF is the only boolean and reads
 * false until setSimF is called. The getters return the id, name, stream URL, description, logo
 * and the descriptive fields of the station.
 */
package com.solrovia.playfi.sdk.vtuner;

/**
 * A "Station" item of a vTuner listing: a radio station and its stream.
 */
class StationItem {
    private String stationId;
    private String stationName;
    /**
     * The stream address, returned by getStationUrl exactly as set.
     */
    private String stationUrl;
    private String stationUrlDash;
    private String stationDesc;
    private String logo;
    private String logoPl;
    private String stationFormat;
    private String stationLocation;
    private String stationBandWidth;
    private String stationMime;
    private String relia;
    private String bookmark;
    private String freq;
    private String band;
    private String socialFb;
    private String socialTw;
    private boolean simF;

    void setStationId(String stationId) { this.stationId = stationId; }
    void setStationName(String stationName) { this.stationName = stationName; }
    void setStationUrl(String stationUrl) { this.stationUrl = stationUrl; }
    void setStationUrlDash(String stationUrlDash) { this.stationUrlDash = stationUrlDash; }
    void setStationDesc(String stationDesc) { this.stationDesc = stationDesc; }
    void setLogo(String logo) { this.logo = logo; }
    void setLogoPl(String logoPl) { this.logoPl = logoPl; }
    void setStationFormat(String stationFormat) { this.stationFormat = stationFormat; }
    void setStationLocation(String stationLocation) { this.stationLocation = stationLocation; }
    void setStationBandWidth(String stationBandWidth) { this.stationBandWidth = stationBandWidth; }
    void setStationMime(String stationMime) { this.stationMime = stationMime; }
    void setRelia(String relia) { this.relia = relia; }
    void setBookmark(String bookmark) { this.bookmark = bookmark; }
    void setFreq(String freq) { this.freq = freq; }
    void setBand(String band) { this.band = band; }
    void setSocialFb(String socialFb) { this.socialFb = socialFb; }
    void setSocialTw(String socialTw) { this.socialTw = socialTw; }
    void setSimF(boolean simF) { this.simF = simF; }

    String getStationId() { return stationId; }
    String getStationName() { return stationName; }
    String getStationUrl() { return stationUrl; }
    String getStationDesc() { return stationDesc; }
    String getLogo() { return logo; }
    String getStationFormat() { return stationFormat; }
    String getStationLocation() { return stationLocation; }
    String getStationBandWidth() { return stationBandWidth; }
    String getStationMime() { return stationMime; }
    String getRelia() { return relia; }
    /**
     * Returns the frequency text unchanged; an unset station gives null, not 0.
     */
    String getFreq() { return freq; }
    String getBand() { return band; }
}
