/*
 * Serializable holder for one browse result in three shapes: an array of named record groups, a
 * list of category entries and a flat list of show records. No accessor copies or defaults
 * anything, so each getter returns null until its setter has run.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;
import java.util.List;

public class BrowseResponse2 implements Serializable {

    private TypeAndRecords[] typesAndRecords;
    private List<NowPlaying> categories;
    private List<ShowDetails> records;

    public TypeAndRecords[] getTypesAndRecords() {
        return typesAndRecords;
    }

    public void setTypesAndRecords(TypeAndRecords[] typesAndRecords) {
        this.typesAndRecords = typesAndRecords;
    }

    public List<NowPlaying> getCategories() {
        return categories;
    }

    public void setCategories(List<NowPlaying> categories) {
        this.categories = categories;
    }

    public List<ShowDetails> getRecords() {
        return records;
    }

    public void setRecords(List<ShowDetails> records) {
        this.records = records;
    }

}
