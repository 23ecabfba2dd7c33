package com.solrovia.playfi.amazon.ui;

/**
 * The kinds of Amazon browse screens: a plain folder (NODE) or a playable list with a header and a Play menu
 * (PLAYLIST).
 */
public class AmazonBrowseTypes {
    public enum BrowseType {
        NODE, PLAYLIST
    }
}
