package com.solrovia.playfi.kkbox.service;

/**
 * An entry of the KKBOX search history: the text that was searched.
 */
public class KkboxItem {

    private final String title;

    public KkboxItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
