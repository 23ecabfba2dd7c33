/*
 * Serializable record of a channel's name, id, image URL and description, each stored as given by
 * its setter. Every field is a String and stays null until set, and no value is parsed or checked
 * here.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

public class ChannelMetadata2 implements Serializable {

    private String name;
    private String id;
    private String imageUrl;
    private String description;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
