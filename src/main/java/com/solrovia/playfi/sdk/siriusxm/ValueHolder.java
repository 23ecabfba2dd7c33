/*
 * Serializable holder of one string value, settable only from subclasses or this package.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

public class ValueHolder implements Serializable {

    private String value;

    protected void setValue(String value){
        this.value = value;
    }
}
