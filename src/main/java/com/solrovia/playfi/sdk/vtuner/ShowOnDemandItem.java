/*
 * Holds one podcast as the strings its setters were given, each null until set, with nothing
 * checked or converted; the getters return its id, name, episode-listing URL and logo.
 */
package com.solrovia.playfi.sdk.vtuner;

/**
 * A "ShowOnDemand" item of a vTuner listing: a podcast, whose episodes are listed at its URL.
 */
class ShowOnDemandItem {
    private String showOnDemandId;
    private String showOnDemandName;
    private String showOnDemandUrl;
    private String showOnDemandUrlBackup;
    private String bookmarkShow;
    private String logo;

    void setShowOnDemandId(String showOnDemandId) { this.showOnDemandId = showOnDemandId; }
    void setShowOnDemandName(String showOnDemandName) { this.showOnDemandName = showOnDemandName; }
    void setShowOnDemandUrl(String showOnDemandUrl) { this.showOnDemandUrl = showOnDemandUrl; }
    void setShowOnDemandUrlBackup(String showOnDemandUrlBackup) { this.showOnDemandUrlBackup = showOnDemandUrlBackup; }
    void setBookmarkShow(String bookmarkShow) { this.bookmarkShow = bookmarkShow; }
    void setLogo(String logo) { this.logo = logo; }

    String getShowOnDemandId() { return showOnDemandId; }
    String getShowOnDemandName() { return showOnDemandName; }
    /**
     * The address whose listing gives this podcast's episodes, returned exactly as it was set.
     */
    String getShowOnDemandUrl() { return showOnDemandUrl; }
    String getLogo() { return logo; }
}
