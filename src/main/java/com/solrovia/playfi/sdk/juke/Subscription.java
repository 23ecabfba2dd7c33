package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holder class for JUKE Subscription installation.
 *
 * JUKE Subscription information.
 */
public class Subscription implements Serializable {
    /**
     * Both flags start false and the link count starts at 0. mLinkCount is set apart from mLinks
     * and never checked against its length.
     */
    public Subscription(){}

    /** HTTP Related Fields */
    private Link[]  mLinks;                 // An array of Link objects associated with the object.
    /**
     * Expiry is kept as the string received, with no parsing or comparison to the current time
     * here.
     */
    private String  mExpiryDate;            // The date when the subscription expires.
    private String  mId;                    // Unique identifier for the subscription
    private boolean mbIsActive;             // Boolean flag for active subscription.
    private boolean mbIsRecurring;          // Boolean flag for subscription recurrence (repetition).
    private int     mLinkCount;             // Number of link objects in Links.

    public Link[] getLinks() {
        return mLinks;
    }
    public void setLinks(Link[] links) {
        mLinks = links;
    }

    /**
     * The getter is getId while the setter is setID; both use the mId field.
     */
    public String getId() {
        return mId;
    }
    public void setID(String ID) {
        mId = ID;
    }

    public String getExpiryDate() {
        return mExpiryDate;
    }
    public void setExpiryDate(String expiryDate) {
        mExpiryDate = expiryDate;
    }

    public boolean isActive() {
        return mbIsActive;
    }
    public void setActive(boolean active) {
        mbIsActive = active;
    }

    public boolean isRecurring() {
        return mbIsRecurring;
    }
    public void setRecurring(boolean recurring) {
        mbIsRecurring = recurring;
    }

    public int getLinkCount() {
        return mLinkCount;
    }
    public void setLinkCount(int linkCount) {
        mLinkCount = linkCount;
    }

    @Override
    public String toString() {
        return "Subscription{" +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mExpiryDate=" + mExpiryDate +
                ", mID=" + mId +
                ", mbIsActive=" + mbIsActive +
                ", mbIsRecurring=" + mbIsRecurring +
                ", mLinkCount=" + mLinkCount +
                '}';
    }
}
