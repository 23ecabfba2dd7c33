/*
 * Holds an editorial entry's id and name; getEditorialTitle returns the name field.
 */
package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;

public class Editorial implements Serializable {

    private static final long serialVersionUID = -11830602597002428L;

    private long id;
    private String name;


    public long getEditorialId() {
        return id;
    }

    public String getEditorialTitle() {
        return name;
    }
}
