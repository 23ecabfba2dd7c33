package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 * Java representation of the Rhapsody Image API response object: the address of one image.
 */
public class RhapsodyImage implements Serializable {

    private static final long serialVersionUID = -3158209471632211903L;

    private String mUrl;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public String toString() {
        return "RhapsodyImage{" +
                "mUrl='" + mUrl + '\'' +
                '}';
    }
}
