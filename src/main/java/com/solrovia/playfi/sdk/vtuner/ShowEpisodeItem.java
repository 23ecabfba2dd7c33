/*
 * Holds one episode as the strings its setters were given, each null until set. Nothing is parsed
 * or checked, so every value keeps the text form of the listing it came from. The getters hand
 * back the id, name, stream URL, episode description and MIME type.
 */
package com.solrovia.playfi.sdk.vtuner;

/**
 * A "ShowEpisode" item of a vTuner listing: a podcast episode and its stream.
 */
class ShowEpisodeItem {
    private String showEpisodeId;
    private String showEpisodeName;
    private String showEpisodeUrl;
    private String showEpisodeUrlDash;
    private String bookmarkShow;
    private String showEpisodeDesc;
    /**
     * The show's own description, kept apart from the episode's showEpisodeDesc.
     */
    private String showDesc;
    private String showFormat;
    private String lang;
    private String country;
    private String showMime;

    void setShowEpisodeId(String showEpisodeId) { this.showEpisodeId = showEpisodeId; }
    void setShowEpisodeName(String showEpisodeName) { this.showEpisodeName = showEpisodeName; }
    void setShowEpisodeUrl(String showEpisodeUrl) { this.showEpisodeUrl = showEpisodeUrl; }
    void setShowEpisodeUrlDash(String showEpisodeUrlDash) { this.showEpisodeUrlDash = showEpisodeUrlDash; }
    void setBookmarkShow(String bookmarkShow) { this.bookmarkShow = bookmarkShow; }
    void setShowEpisodeDesc(String showEpisodeDesc) { this.showEpisodeDesc = showEpisodeDesc; }
    void setShowDesc(String showDesc) { this.showDesc = showDesc; }
    void setShowFormat(String showFormat) { this.showFormat = showFormat; }
    void setLang(String lang) { this.lang = lang; }
    void setCountry(String country) { this.country = country; }
    void setShowMime(String showMime) { this.showMime = showMime; }

    String getShowEpisodeId() { return showEpisodeId; }
    String getShowEpisodeName() { return showEpisodeName; }
    /**
     * Returned exactly as set, with no encoding or check applied.
     */
    String getShowEpisodeUrl() { return showEpisodeUrl; }
    String getShowEpisodeDesc() { return showEpisodeDesc; }
    String getShowMime() { return showMime; }
}
