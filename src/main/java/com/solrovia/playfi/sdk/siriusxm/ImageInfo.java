/*
 * Serializable image reference with a URL, a primary flag and an ImageSize. Only the URL has a
 * getter; the other two are read through the protected fields.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    protected String url;
    protected Boolean primary;
    protected ImageSize size;

    public String getUrl() {
        return url;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public void setSize(ImageSize size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
