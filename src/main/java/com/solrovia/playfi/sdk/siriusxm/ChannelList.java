/*
 * Serializable holder that pairs a name with a list of ShowDetails2 items. The items list is
 * created lazily, so reading it never returns null.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * List of ShowDetails2
 */

public class ChannelList implements Serializable {

    private List<ShowDetails2> items;

    private String name;

    /**
     * On the first read with items null, creates an empty ArrayList and keeps it, so later reads
     * return that same list and callers can add to it directly.
     */
    public List<ShowDetails2> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }

        return items;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<ShowDetails2> items) {
        this.items = items;
    }
}
