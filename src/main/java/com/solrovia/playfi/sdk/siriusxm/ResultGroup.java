/*
 * Serializable titled group of channel metadata items; both fields start null, and setItems keeps
 * the given list by reference, so the group and the caller share it.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;
import java.util.List;

public class ResultGroup implements Serializable {
    private String title;
    private List<ChannelMetadata> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ChannelMetadata> getItems() {
        return items;
    }

    public void setItems(List<ChannelMetadata> items) {
        this.items = items;
    }
}
