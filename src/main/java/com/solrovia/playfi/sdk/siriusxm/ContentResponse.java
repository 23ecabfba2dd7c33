/*
 * Response holder grouping a QueryParameters session, a list of ResultGroup items and a next-page
 * token string; every field stays null until its setter runs.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.util.List;

public class ContentResponse {

    private QueryParameters session;
    private List<ResultGroup> items;
    /**
     * Kept beside the items as a plain string; this class only stores and returns it and never
     * parses it.
     */
    private String nextPageToken;

    public void setSession(QueryParameters session) {
        this.session = session;
    }

    public List<ResultGroup> getItems() {
        return items;
    }

    public void setItems(List<ResultGroup> items) {
        this.items = items;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }
}
