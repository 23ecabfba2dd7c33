package com.solrovia.playfi.sdk.vtuner;

/**
 * A category of the vTuner directory (a "Dir" item): its name, its type and the URLs of its listing.
 */
public class VtunerCategoryItem extends VtunerNavigationItem {

    private String backupUrl;

    public String getName() {
        return getTitle();
    }

    String getBackupUrl() {
        return backupUrl != null ? backupUrl : getUrl();
    }

    void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }
}
