package com.solrovia.playfi.qqmusic.db;

/**
 * Holds one search history row. toString returns the bare term, which may be null.
 */
public class SearchHistoryEntry {
    private long id;
    private String term;

    /**
     * Sets the primary key for this {@link SearchHistoryEntry}.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Gets the term of this {@link SearchHistoryEntry}.
     */
    public String getTerm() {
        return term;
    }

    /**
     * Sets the term for this {@link SearchHistoryEntry}.
     */
    public void setTerm(String term) {
        this.term = term;
    }

    @Override
    public String toString() {
        return term;
    }
}
