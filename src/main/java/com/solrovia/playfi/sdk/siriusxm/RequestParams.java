/*
 * Mutable bundle of base URL, path, query and body strings for a request. The fields are
 * protected, so subclasses and classes in this package can read them directly.
 */
package com.solrovia.playfi.sdk.siriusxm;

public class RequestParams {

    protected String baseUrl;
    protected String path;
    protected String query;
    protected String body;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
