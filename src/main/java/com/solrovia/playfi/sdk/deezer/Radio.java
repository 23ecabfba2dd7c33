/*
 * Holds a radio's id, title, description and picture; getRadioPicture and getThumbnailUrl both
 * return the picture field, and no method in the class assigns any field.
 */
package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;

public class Radio implements Serializable {

    private static final long serialVersionUID = -537609030666159873L;

    private long id;
    private String title;
    private String description;
    private String picture;



    public long getRadioId() {

        return id;
    }

    public String getRadioTitle() {

        return title;
    }

    public String getRadioDescription() {

        return description;
    }

    public String getRadioPicture() {

        return picture;
    }

    public String getThumbnailUrl() {
        return picture;
    }
}
