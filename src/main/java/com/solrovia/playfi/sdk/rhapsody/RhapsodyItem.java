/*
 * Base bean for catalog entries, holding an id string and a name that subclasses in this package
 * read directly in their own toString.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

public class RhapsodyItem implements Serializable {

    private static final long serialVersionUID = 1473112569678011660L;

    /**
     * Package-private rather than private, so subclasses in this package can print these fields
     * without getters.
     */
    String mId;
    String mName;


    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    /**
     * Stores an integer id as its decimal text, so setId(42) leaves the same id as setId("42").
     */
    public void setId(int id){
    	this.mId = String.valueOf(id);
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    @Override
    public String toString() {
        return "RhapsodyItem{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                '}';
    }

}
