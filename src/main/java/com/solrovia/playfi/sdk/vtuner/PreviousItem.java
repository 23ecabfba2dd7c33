package com.solrovia.playfi.sdk.vtuner;

/**
 * A "Previous" item of a vTuner listing: the URL of the listing one level up.
 */
class PreviousItem {
    private String urlPrevious;
    private String urlPreviousBackup;

    void setUrlPrevious(String urlPrevious) { this.urlPrevious = urlPrevious; }
    void setUrlPreviousBackup(String urlPreviousBackup) { this.urlPreviousBackup = urlPreviousBackup; }

    String getUrlPrevious() { return urlPrevious; }
}
