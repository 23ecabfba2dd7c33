package com.solrovia.playfi.sdk.vtuner;

import java.io.Serializable;

/**
 * Class representing media items.
 */
public class VtunerMediaItem implements Serializable {

    /**
     * Title of the media item.
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Title of the media item.
     * @param title used to set the field.
     */
    protected void setTitle(String title) {
        this.title = title;
    }

    /**
     * Subtitle of the media item.
     * @return subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Subtitle of the media item.
     * @param subtitle use to set the field.
     */
    protected void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * The id of the media item.
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * The id of the media item.
     * @param id use to set the field.
     */
    protected void setId(String id) {
        this.id = id;
    }

    /**
     * The url of the media item.
     * @return url
     */
    protected String getUrl() {
        // Url, image url and description can be read only within this package or by subclasses,
        // unlike title, subtitle and id.
        return url;
    }

    /**
     * The url of the media item.
     * @param url use to set the field.
     */
    protected void setUrl(String url) {
        this.url = url;
    }

    /**
     * Image url of the media item.
     * @return imageUrl
     */
    protected String getImageUrl() {
        return imageUrl;
    }

    /**
     * Image url of the media item.
     * @param imageUrl used to set the field.
     */
    protected void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Description of the media item.
     * @return description
     */
    protected String getDescription() {
        return description;
    }

    /**
     * Description of the media item.
     * @param description used to set the field.
     */
    protected void setDescription(String description) {
        this.description = description;
    }

    /**
     * Every field starts null and is filled only through the protected setters, so items are built
     * inside this package or by subclasses. All fields are String or boolean, which keeps the item
     * serializable; a field of a non-serializable type would break that.
     */
    private String title;
    private String subtitle;
    private String id;
    private String url;
    private String imageUrl;
    private String description;

    private boolean selected = false;
}
