/*
 * Serializable group of show records with a name and a total. totalRecords is text set separately,
 * so it can differ from records.size(), and records has no default, so getRecords can return null.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;
import java.util.List;

public class TypeAndRecords implements Serializable {

    private String totalRecords;
    private String name;
    private List<ShowDetails> records;

    public String getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(String totalCount) {
        this.totalRecords = totalCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecords(List<ShowDetails> records) {
        this.records = records;
    }

    public List<ShowDetails> getRecords() {
        return records;
    }

    @Override
    public String toString() {
        // The records list prints through its own toString, which calls each element's toString; a
        // null list prints as null.
        return "TypeAndRecords{" +
                "mListOfShow=" + records +
                ", name='" + name + '\'' +
                ", totalRecords='" + totalRecords + '\'' +
                '}';
    }

}
