package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;
import java.util.List;

/**
 * The data set for Radio play
 */
@SuppressWarnings("unused")
public class RadioDataSet2 implements Serializable {

    /**
     * Maximum number of items to load at a single time
     */
    private int limit;

    /**
     * Offset to load the items at
     */
    private int offset;

    /**
     * The total number of items
     */
    private int total;

    /**
     * checksum of the data set.
     */
    private String checksum;

    /**
     * The List of all Radios
     */
    private List<Radio> radios;

    /**
     * limit, offset and total are plain ints that stay 0 until set; nothing here checks them
     * against each other.
     */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Radio> getRadios() {
        // Returns the stored list itself, so edits by callers change this set; null until
        // setRadios is called.
        return radios;
    }

    public void setRadios(List<Radio> radios) {
        // Serializing the set also needs every Radio in the list to be Serializable, or writing
        // fails.
        this.radios = radios;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    @Override
    public String toString() {
        // Labels use m-prefixed names that differ from the field names.
        return "RadioDataSet{" +
                "mLimit=" + limit +
                ", mOffset=" + offset +
                ", mTotal=" + total +
                ", mChecksum='" + checksum + '\'' +
                ", mRadios=" + radios +
                '}';
    }
}
