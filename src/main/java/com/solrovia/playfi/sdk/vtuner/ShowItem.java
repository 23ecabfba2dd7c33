/*
 * Holds one scheduled show as the strings its setters were given, each null until set; nothing is
 * converted, so showStart and showEnd keep whatever text form the listing used.
 */
package com.solrovia.playfi.sdk.vtuner;

/**
 * A "Show" item of a vTuner listing: a scheduled show of a station.
 */
class ShowItem {
    private String showId;
    private String showName;
    private String showDesc;
    private String bookmark;
    private String logo;
    private String showStart;
    private String showEnd;

    void setShowId(String showId) { this.showId = showId; }
    void setShowName(String showName) { this.showName = showName; }
    void setShowDesc(String showDesc) { this.showDesc = showDesc; }
    void setBookmark(String bookmark) { this.bookmark = bookmark; }
    void setLogo(String logo) { this.logo = logo; }
    void setShowStart(String showStart) { this.showStart = showStart; }
    void setShowEnd(String showEnd) { this.showEnd = showEnd; }
}
