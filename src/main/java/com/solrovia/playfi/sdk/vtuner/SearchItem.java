package com.solrovia.playfi.sdk.vtuner;

/**
 * The "Search" item of the vTuner login listing: the URL that a search query is appended to, and its labels.
 */
class SearchItem {
    private String searchUrl;
    private String searchUrlBackup;
    private String searchTextbox;
    private String searchCaption;
    private String searchButtonGo;
    private String searchButtonCancel;

    void setSearchUrl(String searchUrl) { this.searchUrl = searchUrl; }
    void setSearchUrlBackup(String searchUrlBackup) { this.searchUrlBackup = searchUrlBackup; }
    void setSearchTextbox(String searchTextbox) { this.searchTextbox = searchTextbox; }
    void setSearchCaption(String searchCaption) { this.searchCaption = searchCaption; }
    void setSearchButtonGo(String searchButtonGo) { this.searchButtonGo = searchButtonGo; }
    void setSearchButtonCancel(String searchButtonCancel) { this.searchButtonCancel = searchButtonCancel; }

    String getSearchUrl() { return searchUrl; }
    String getSearchUrlBackup() { return searchUrlBackup; }
}
