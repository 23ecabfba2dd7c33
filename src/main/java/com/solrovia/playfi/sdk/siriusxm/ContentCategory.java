/*
 * Serializable group of content items with a title, subtitle, summary and count, reached only
 * through protected accessors. count is stored apart from items, so nothing here keeps it equal to
 * items.size(); a caller has to set both.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;
import java.util.List;

public class ContentCategory implements Serializable {

    private String title;
    private String subtitle;
    private List<ContentItem> items;
    private int count;
    private String summary;

    protected void setTitle(String title) {
        this.title = title;
    }

    protected String getTitle() {
        return this.title;
    }

    protected void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    protected String getSubtitle() {
        return this.subtitle;
    }

    protected void setItems(List<ContentItem> items) {
        this.items = items;
    }

    protected List<ContentItem> getItems() {
        return this.items;
    }

    /**
     * Any value is accepted, including zero or a number that does not match the list, and even
     * when items is null.
     */
    protected void setCount(int count) {
        this.count = count;
    }

    protected int getCount() {
        return this.count;
    }

    protected void setSummary(String summary) {
        this.summary = summary;
    }

    protected String getSummary() {
        return this.summary;
    }

}
