/*
 * Holds one playback event report as plain mutable fields that a caller fills through setters
 * before passing them on. Nothing is validated and every field starts null, so an unset value
 * reads back as null.
 */
package com.solrovia.playfi.sdk.amazon;

/**
 * This class represents the fields sent in the playbackEvent Api to report the current playback
 * state to Amazon. These fields correlate to arguments of the sdk playbackEventReporting method.
 */
class AmazonReport {

    //-- Instance Variables
    private PlaybackEvent reportingEnum;
    /**
     * The event and reason are enums here, but the wrapper's reportPlaybackEvent takes an int and
     * a String for them, so both are converted before that call.
     */
    private PlaybackReason playbackReason;
    private String path;
    /**
     * Position is kept as text while reportPlaybackEvent takes it as an int, so the value must be
     * parsed before being passed.
     */
    private String trackPosition;
    private String wallClockTime;
    /**
     * May stay null; the matching argument of reportPlaybackEvent is documented as possibly NULL.
     */
    private String playbackEventController;
    private String playbackDelay;

    public AmazonReport() {
    }

    public String getPlaybackEventController() {
        return playbackEventController;
    }

    public void setPlaybackEventController(final String playbackEventController) {
        this.playbackEventController = playbackEventController;
    }

    public PlaybackReason getPlaybackReason() {
        return playbackReason;
    }

    public void setPlaybackReason(final PlaybackReason playbackReason) {
        this.playbackReason = playbackReason;
    }

    public PlaybackEvent getReportingEnum() {
        return reportingEnum;
    }

    public void setReportingEnum(final PlaybackEvent reportingEnum) {
        this.reportingEnum = reportingEnum;
    }

    public String getPath() {
        return path;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public String getPlaybackDelay() {
        return playbackDelay;
    }

    public void setPlaybackDelay(final String playbackDelay) {
        this.playbackDelay = playbackDelay;
    }

    public String getTrackPosition() {
        return trackPosition;
    }

    public void setTrackPosition(final String trackPosition) {
        this.trackPosition = trackPosition;
    }

    public String getWallClockTime() {
        return wallClockTime;
    }

    public void setWallClockTime(final String wallClockTime) {
        this.wallClockTime = wallClockTime;
    }

    @Override
    public String toString() {
        // Labels carry an m prefix the field names lack, and string fields are quoted, so an empty
        // value shows as '' and an unset one as 'null'.
        return "AmazonReport{" +
                "mPath='" + path + "'" +
                ", mReportingEnum=" + reportingEnum +
                ", mPlaybackReason=" + playbackReason +
                ", mTrackPosition='" + trackPosition + "'" +
                ", mWallClockTime='" + wallClockTime + "'" +
                ", mPlaybackEventController='" + playbackEventController + "'" +
                ", mPlaybackDelay='" + playbackDelay + "'" +
                '}';
    }
}
