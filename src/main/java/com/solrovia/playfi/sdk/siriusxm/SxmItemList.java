package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;
import java.util.List;

/**
 * Contains the list of directory items and the title of the list
 *
 */
public class SxmItemList implements Serializable {

    /**
     * Gets the items for this list.
     *
     * @return The items for this list.
     */
    public List<DirectoryItem> getItems() {
        // Returns the stored list itself, so the caller's changes show up in this object.
        return items;
    }

    /**
     * Sets the items for this list.
     *
     * @param items The items for this list.
     */
    protected void setItems(List<DirectoryItem> items) {
        // Only this package and subclasses can replace the items, while any caller can set the
        // title.
        this.items = items;
    }

    /**
     * Gets the title for this list.
     *
     * @return The title for this list.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title for this list.
     *
     * @param title The title for this list.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    //
    // Store the title of this list
    protected String title;

    //
    // Store the directory items for this list
    protected List<DirectoryItem> items;
}
