/*
 * Serializable pair of string lists with package-private fields and setters only; both lists start
 * as null.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;
import java.util.List;

public class StringListPair implements Serializable {

    List<String> primary;
    List<String> secondary;

    public void setSecondary(List<String> secondary) {
        this.secondary = secondary;
    }

    public void setPrimary(List<String> primary) {
        this.primary = primary;
    }

}
