package com.solrovia.playfi.sdk.siriusxm;

import c.a.a.b.a_2;
import java.io.Serializable;
import java.util.Arrays;

public class ShowByTypeResultSet implements Serializable{
    private ShowDetails[] mShows;
    private TypeAndRecords[] typeAndRecords;

    public TypeAndRecords[] getTypeAndRecords() {
        return typeAndRecords;
    }

    public void setTypeAndRecords(TypeAndRecords[] typeAndRecord) {
        this.typeAndRecords = typeAndRecord;
    }

    public ShowDetails[] getShows() {
            return mShows;
        }

    public void setShows(ShowDetails[] mShows) {
            this.mShows = mShows;
    }

    /**
     * Builds the copy through the no-arg constructor instead of super.clone, so it does not depend
     * on Cloneable. A null or empty source array leaves the clone's field null, so an empty array
     * in the source becomes null in the clone.
     */
    @Override
    public Object clone() {

        ShowByTypeResultSet myClone = new ShowByTypeResultSet();

        int totalLength = (this.getShows() != null) ? this.getShows().length : 0;
        if (totalLength > 0) {
            // A new array of the source's length is passed in for each non-empty field.
            ShowDetails[] rContents = new ShowDetails[totalLength];
            myClone.setShows(a_2.a(this.getShows(), rContents));
        }

        totalLength = (this.getTypeAndRecords() != null) ? this.getTypeAndRecords().length : 0;
        if (totalLength > 0) {
            TypeAndRecords[] rContents = new TypeAndRecords[totalLength];
            myClone.setTypeAndRecords(a_2.a(this.getTypeAndRecords(), rContents));
        }

        return myClone;
    }

    @Override
    public String toString() {
        return "ShowByTypeResultSet{" +
                "mShows=" + Arrays.toString(mShows) +
                ", mTypeAndRecordses=" + Arrays.toString(typeAndRecords) +
                '}';
    }
}
