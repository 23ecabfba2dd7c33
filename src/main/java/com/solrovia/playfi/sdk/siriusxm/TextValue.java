/*
 * Serializable wrapper around a single String value, which starts null and is stored as given.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

public class TextValue implements Serializable {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
