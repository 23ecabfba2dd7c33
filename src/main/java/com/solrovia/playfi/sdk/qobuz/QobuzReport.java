/*
 * Mutable holder for one stream report. Each field has a plain getter and setter with no
 * validation, and toString prints every field. Twelve fields share names with the stream_reporting
 * columns listed in QobuzDatabaseHelper, while reportingType has no column there.
 */
package com.solrovia.playfi.sdk.qobuz;

public class QobuzReport {
    /**
     * String fields start as null. The matching stream_reporting text columns are not null, so
     * these must be set before a report could be stored in that table.
     */
    private String userId;
    private String date;
    private String duration;
    /**
     * Boolean fields default to false and int fields to zero when never set.
     */
    private boolean online;
    /**
     * Accepts any int, because this class sets no range.
     */
    private int intent;
    private boolean sample;
    private String deviceId;
    private String trackId;
    private boolean purchase;
    private boolean local;
    private String credentialId;
    private String formatId;
    /**
     * Not among the columns in QobuzDatabaseHelper.COLUMN_NAMES.
     */
    private int reportingType;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getIntent() {
        return intent;
    }

    public void setIntent(int intent) {
        this.intent = intent;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String id) {
        trackId = id;
    }

    public boolean isPurchase() {
        return purchase;
    }

    public void setPurchase(boolean purchase) {
        this.purchase = purchase;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getCredentialId() {
        return credentialId;
    }

    public void setCredentialId(String credentialId) {
        this.credentialId = credentialId;
    }

    public String getFormatId() {
        return formatId;
    }

    public void setFormatId(String formatId) {
        this.formatId = formatId;
    }

    public boolean isSample() {
        return sample;
    }

    public void setSample(boolean sample) {
        this.sample = sample;
    }

    public int getReportingType() {
        return reportingType;
    }

    public void setReportingType(int reportingType) {
        this.reportingType = reportingType;
    }

    @Override
    public String toString() {
        // The labels carry an m or mb prefix that the field names lack. Unset strings print as
        // null inside quotes, as in mTrackId='null'.
        return "QobuzReport{" +
                "mUserId='" + userId + '\'' +
                ", mDate='" + date + '\'' +
                ", mDuration='" + duration + '\'' +
                ", mbOnline=" + online +
                ", mIntent=" + intent +
                ", mbSample=" + sample +
                ", mDeviceId='" + deviceId + '\'' +
                ", mTrackId='" + trackId + '\'' +
                ", mbPurchase=" + purchase +
                ", mbLocal=" + local +
                ", mCredentialId='" + credentialId + '\'' +
                ", mFormatId='" + formatId + '\'' +
                ", reportingType=" + reportingType +
                '}';
    }
}
