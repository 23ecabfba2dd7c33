package com.solrovia.playfi.sdk.vtuner;

import java.io.Serializable;

/**
 * Class representing individual catalog entries available through V-Tuner services.
 */
public class VtunerCatalogEntry implements Serializable {

    /**
     * Genre and media type can only be set here; key and url are read only within this package or by subclasses.
     */
    protected void setKey(String key) {
        this.key = key;
    }

    protected String getKey() {
        return key;
    }

    protected String getUrl() {
        return url;
    }

    /**
     * Title of the catalog entry.
     * @return Title string.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Title of the catalog entry.
     * @param title used to set the field value.
     */
    protected void setTitle(String title) {
        this.title = title;
    }

    /**
     * URL for the catalog entry.
     * @param url used to set the field value.
     */
    protected void setUrl(String url) {
        this.url = url;
    }

    /**
     * Genre associated  with the catalog entry.
     * @param genre used to set the field value.
     */
    protected void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * Subtitle description of the catalog entry.
     * @return Subtitle string.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Subtitle description of the catalog entry.
     * @param subtitle used to set the field value.
     */
    protected void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Image URL for the catalog entry.
     * @return Image URL string.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Image URL for the catalog entry.
     * @param imageUrl used to set the field value.
     */
    protected void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Type of media associated with this catalog entry.
     * @param mediaType used to set the media type.
     */
    protected void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * The explicit null initializers match Java's defaults. Outside this package and subclasses,
     * only title, subtitle and image url are readable. All fields are Strings, so the entry stays
     * serializable.
     */
    private String key = null;
    private String title = null;
    private String url = null;
    private String genre = null;
    private String subtitle = null;
    private String imageUrl = null;
    private String mediaType = null;

}
