/*
 * Wraps a single CategoryList under data, which is null until setData is called.
 */
package com.solrovia.playfi.sdk.siriusxm;

public class ResultWrapper {

    private CategoryList data;

    public CategoryList getData() {
        return data;
    }

    public void setData(CategoryList data) {
        this.data = data;
    }
}
