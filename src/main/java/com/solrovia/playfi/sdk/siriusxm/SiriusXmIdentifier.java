/*
 * Serializable holder for a single string identifier with a plain getter and setter.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

public class SiriusXmIdentifier implements Serializable {

    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
