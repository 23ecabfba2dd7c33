/*
 * Base holder for an index, an update date and a millisecond timestamp; index is protected so
 * subclasses can read and write it directly.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.util.Date;

public class Timestamped {

    private Long timestampMillis;
    protected Integer index;
    private Date updatedAt;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setTimestampMillis(long timestampMillis) {
        this.timestampMillis = timestampMillis;
    }

    /**
     * timestampMillis is a boxed Long unboxed here, so setTimestampMillis must come first; before
     * that this throws NullPointerException.
     */
    public long getTimestampMillis() {
        return timestampMillis;
    }
}
