package com.solrovia.playfi.sdk.vtuner;

/**
 * A directory ("Dir") item of a vTuner listing: a category that opens the listing at its URL.
 */
class DirectoryItem {
    private String title;
    private String iconTitle;
    private String urlDir;
    private String urlDirBackup;

    void setTitle(String title) { this.title = title; }
    void setIconTitle(String iconTitle) { this.iconTitle = iconTitle; }
    void setUrlDir(String urlDir) { this.urlDir = urlDir; }
    void setUrlDirBackup(String urlDirBackup) { this.urlDirBackup = urlDirBackup; }

    String getTitle() { return title; }
    String getIconTitle() { return iconTitle; }
    String getUrlDir() { return urlDir; }
    String getUrlDirBackup() { return urlDirBackup; }
}
