/*
 * Mutable set of optional request parameters: offset, limit, page and maxResults as nullable
 * Integers, and sortBy, filter and locale as text. There are only setters. The fields are
 * protected so this package and subclasses can read them, and each one stays null until its setter
 * runs.
 */
package com.solrovia.playfi.sdk.siriusxm;

public class QueryParameters {

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setMaxResults(Integer maxResults) {
        this.maxResults = maxResults;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    protected Integer offset;
    protected String sortBy;
    protected Integer limit;
    protected String filter;
    protected Integer maxResults;
    protected Integer page;
    protected String locale;

}
