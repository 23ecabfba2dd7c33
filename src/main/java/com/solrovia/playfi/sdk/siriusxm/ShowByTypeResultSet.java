/*
 * Serializable pair of arrays, show details and type-and-record entries, with a clone that copies
 * both arrays and a toString that prints their contents.
 */
package com.solrovia.playfi.sdk.siriusxm;

import org.apache.commons.lang3.ArrayUtils;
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
     * Copies an array only when it is non-null and non-empty, so an empty source array comes back
     * as null. ArrayUtils.clone copies the array but not its elements, so clone and source share
     * each element. Example: shows of length 2 and typeAndRecords of length 0 give a clone with a
     * new two-slot array holding the same two objects, and null typeAndRecords.
     */
    @Override
    public Object clone() {

        ShowByTypeResultSet myClone = new ShowByTypeResultSet();

        int totalLength = (this.getShows() != null) ? this.getShows().length : 0;
        if (totalLength > 0) {
            myClone.setShows(ArrayUtils.clone(this.getShows()));
        }

        totalLength = (this.getTypeAndRecords() != null) ? this.getTypeAndRecords().length : 0;
        if (totalLength > 0) {
            myClone.setTypeAndRecords(ArrayUtils.clone(this.getTypeAndRecords()));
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
