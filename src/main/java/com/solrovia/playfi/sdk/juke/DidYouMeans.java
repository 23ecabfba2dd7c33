/*
 * Pairs a criterion string with an array of links. Both fields are set and read as given, and
 * toString shows both, printing "null" for an unset array.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class DidYouMeans implements Serializable {

    private Link[] mLinks;

    /**
     * Free-form text that is never validated or trimmed here.
     */
    private String mCriterion;

    public String getCriterion() {
        return mCriterion;
    }

    public void setCriterion(String mCriterion) {
        this.mCriterion = mCriterion;
    }

    public Link[] getLinks() {
        return mLinks;
    }

    public void setLinks(Link[] mLinks) {
        this.mLinks = mLinks;
    }

    @Override
    public String toString() {
        return "DidYouMeans{" +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mCriterion='" + mCriterion + '\'' +
                '}';
    }
}
