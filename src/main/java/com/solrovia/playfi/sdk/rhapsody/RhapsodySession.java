/*
 * Records a session as an id string, a validity flag and a string for the client type by which it
 * expired, all set and read through plain accessors.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

public class RhapsodySession implements Serializable {

    private static final long serialVersionUID = 4181037371709790835L;

    private String mId;
    /**
     * False until setValid(true) is called, since boolean fields start false, so a new session
     * reads as not valid.
     */
    private boolean mbValid;
    private String mExpiredByClientType;


    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public boolean isValid() {
        return mbValid;
    }

    public void setValid(boolean mbValid) {
        this.mbValid = mbValid;
    }

    public String getExpiredByClientType() {
        return mExpiredByClientType;
    }

    public void setExpiredByClientType(String mExpiredByClientType) {
        this.mExpiredByClientType = mExpiredByClientType;
    }

    @Override
    public String toString() {
        return "RhapsodySession{" +
                "mId='" + mId + '\'' +
                ", mbValid=" + mbValid +
                ", mExpiredByClientType='" + mExpiredByClientType + '\'' +
                '}';
    }

}
