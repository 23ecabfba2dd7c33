package com.solrovia.playfi.sdk.vtuner;

import java.io.Serializable;

/**
 * Class representing various items that can be navigated, controlled and played using V-Tuner services.
 */
public class VtunerNavigationItem implements Serializable {

    /**
     * Key of the navigate-able item.
     * @param key used to set the field.
     */
    protected void setKey(String key) {
        this.key = key;
    }

    /**
     * Title of the navigate-able item.
     * @return title value
     */
    protected String getTitle() {
        // Title, subtitle, url and type can be read back; key and image url have setters only.
        return title;
    }

    /**
     * Title of the navigate-able item.
     * @param title used to set the field.
     */
    protected void setTitle(String title) {
        this.title = title;
    }

    /**
     * Subtitle of the navigate-able item.
     * @return subtitle value
     */
    protected String getSubtitle() {
        return subtitle;
    }

    /**
     * Subtitle of the navigate-able item.
     * @param subtitle used to set the field.
     */
    protected void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Url associated with the navigate-able item.
     * @param url used to set the field.
     */
    protected void setUrl(String url) {
        this.url = url;
    }

    /**
     * Url associated with the navigate-able item.
     * @return url value
     */
    protected String getUrl() {
        return url;
    }

    /**
     * Image url associated with the navigate-able item.
     * @param imageUrl used to set the field.
     */
    protected void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Type of the navigate-able item.
     * @param type used to set the field.
     */
    protected void setType(String type) {
        this.type = type;
    }

    /**
     * Type of the navigate-able item.
     * @return type value
     */
    public String getType() {
        return type;
    }

    /**
     * All fields stay null until set through the protected setters, so items are filled only
     * within this package or by subclasses. Every field is a String, which keeps the item
     * serializable.
     */
    private String key;
    private String title;
    private String subtitle;
    private String url;
    private String imageUrl;
    private String type;

}
