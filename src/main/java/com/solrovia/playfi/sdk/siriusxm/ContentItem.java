/*
 * Serializable item that carries only a title, reached through protected accessors.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

public class ContentItem implements Serializable {

    private String title;

    protected void setTitle(String title) {
        this.title = title;
    }

    protected String getTitle() {
        return this.title;
    }

}
