package com.solrovia.playfi.sdk.vtuner;

import java.io.Serializable;

/**
 * Class representing simple key value pairs.
 */
public class VtunerKeyValue implements Serializable {

    /**
     * Key of the pair.
     * @return key
     */
    protected String getKey() {
        return key;
    }

    /**
     * Key of the pair.
     * @param key used to set the field.
     */
    protected void setKey(String key) {
        this.key = key;
    }

    /**
     * Value of the pair.
     * @return value
     */
    protected String getValue() {
        return value;
    }

    /**
     * Value of the pair.
     * @param value used to set the field.
     */
    protected void setValue(String value) {
        this.value = value;
    }

    /**
     * Both fields are reachable only through protected accessors, so pairs are read and built only
     * within this package or by subclasses.
     */
    private String key;
    private String value;
}
