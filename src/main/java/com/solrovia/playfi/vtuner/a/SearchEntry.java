/*
 * Holds one search-history row, its term and its row id. toString returns just the term.
 */
package com.solrovia.playfi.vtuner.a;

public class SearchEntry {

    private String term;
    private long rowId;

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    @Override
    public String toString() {
        return term;
    }
}
