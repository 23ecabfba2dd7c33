/*
 * Wraps the list of content entries; the setter keeps the caller's own list, so later changes to
 * that list show through the getter.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.util.List;

public class EntryList {
    private List<ContentResponse> entries;

    public List<ContentResponse> getEntries() {
        return entries;
    }

    public void setEntries(List<ContentResponse> entries) {
        this.entries = entries;
    }
}
