package com.solrovia.playfi.juke.ui;

/**
 * The kinds of playlist lists: Juke's own, the most popular public ones, the user's own, and the ones the user
 * bookmarked.
 */
public enum PlaylistType {
    BY_JUKE, MOST_POPULAR, CREATED_BY_ME, BOOKMARKED
}
