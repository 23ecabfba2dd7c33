/*
 * Plain value object for one playback report, holding the fields RhapsodyReportStore writes as one
 * row of playback_reporting and rebuilds from a row. The numeric bitrate and duration overloads
 * store decimal strings, matching the text columns of the table.
 */
package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.rhapsody.RhapsodyConstants.PlayEvent;

/**
 * Playback report for Rhapsody
 *
 */
class RhapsodyReport {

    private PlayEvent reportingType;
    private String userId;
    private String trackId;
    private String tierCode;
    /**
     * Starts as an empty string rather than null, so a report whose duration is never set still
     * satisfies the table's not-null duration column.
     */
    private String duration = "";
    private String date;
    private String format;
    private String bitrate;
    private String sourceId;

    public RhapsodyReport() {
    }

    public PlayEvent getReportingType() {
        return reportingType;
    }

    public void setReportingType(PlayEvent reportingType) {
        this.reportingType = reportingType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTierCode() {
        return tierCode;
    }

    public void setTierCode(String tierCode) {
        this.tierCode = tierCode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Overload for numeric input; for example 320 is stored as "320".
     */
    public void setBitrate(int bitrate) {
        this.bitrate = String.valueOf(bitrate);
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * A null argument is replaced with an empty string, so after this setter runs getSourceId
     * never returns null; a report whose setter never ran still returns null.
     */
    public void setSourceId(String sourceId) {
        String src_id = sourceId;
        if (src_id == null) {
            src_id = "";
        }
        this.sourceId = src_id;
    }

    @Override
    public String toString() {
        // The labels use m-prefixed names that differ from the field names, and duration is left
        // out of the text.
        return "RhapsodyReport{" +
                "mReportingEnum=" + reportingType +
                ", mUserId='" + userId + '\'' +
                ", mTrackId='" + trackId + '\'' +
                ", mTierCode='" + tierCode + '\'' +
                ", mDate='" + date + '\'' +
                ", mFormat='" + format + '\'' +
                ", mBitrate='" + bitrate + '\'' +
                ", mSourceId='" + sourceId + '\'' +
                '}';
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Overload for numeric input; for example 215000 is stored as the text "215000", the form the
     * duration column holds.
     */
    public void setDuration(long duration) {
        this.duration = String.valueOf(duration);
    }
}
