/*
 * Holds a list of ChannelResult entries through a plain getter and setter; entries stays null
 * until set.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.util.List;

public class CategoryList {

    private List<ChannelResult> entries;

    public List<ChannelResult> getEntries() {
        return entries;
    }

    public void setEntries(List<ChannelResult> entries) {
        this.entries = entries;
    }
}
