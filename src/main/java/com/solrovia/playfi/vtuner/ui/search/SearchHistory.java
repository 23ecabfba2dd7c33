package com.solrovia.playfi.vtuner.ui.search;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of search terms, most recent first and capped at maxSize. It is serializable so it can
 * travel in intents and saved state.
 */
public class SearchHistory implements Serializable {

    private final int maxSize;
    ArrayList<String> items;

    public SearchHistory(int maxSize) {
        this.maxSize = maxSize;
        items = new ArrayList<String>();
    }

    public ArrayList<String> getItems() { return items; }

    /**
     * Replaces the list without trimming it to maxSize. Each later addRecentSearch removes at most
     * one entry.
     */
    public void setItems(ArrayList<String> items) { this.items = items; }

    /**
     * Insert a search at the top of the recent searches list. A search that is already present is moved to the top,
     * and the oldest entry is removed if the list exceeds the maximum allowable size.
     *
     * @param newSearch - recent search term
     */
    public void addRecentSearch(String newSearch) {
        // Respond to duplicate searches by promoting it to most recent.
        items.remove(newSearch);

        // Add the new search to the list at the most recent (top) position.
        items.add(0, newSearch);

        // Remove the oldest item if the max list size is exceeded (from the end of the list).
        if (items.size() > maxSize)
            items.remove(items.size() - 1);
    }
}
