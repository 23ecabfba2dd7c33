/*
 * Groups radios under a category id and title; getListOfRadios returns the stored list itself,
 * which is null when nothing filled it.
 */
package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;
import java.util.List;

public class RadioCategory implements Serializable {

    private static final long serialVersionUID = 8225889091356509707L;

    private long id;
    private String title;
    private List<Radio> radios;

    public long getRadioCategoryId() {

        return id;
    }

    public String getRadioCategoryTitle() {

        return title;
    }

    public List<Radio> getListOfRadios() {

        return radios;
    }
}
