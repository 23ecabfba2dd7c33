/*
 * Holds one set of subscriptions plus its links as Serializable state, filled through setters and
 * read back through getters. Each count is stored beside its array but apart from it, and no
 * setter updates the other, so a count can differ from the array's length.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class SubscriptionDataSet implements Serializable {
    private int mLinkCount;
    /**
     * Array references are stored and returned as given, not copied, so callers share the same
     * array.
     */
    private Link[] mLinks;

    private int mSubscriptionCount;
    private Subscription[] mSubscriptions;

    public Subscription[] getSubscriptions() { return mSubscriptions; }
    public void setSubscriptions(Subscription[] subscriptions) { this.mSubscriptions = subscriptions; }

    public int getSubscriptionCount() { return mSubscriptionCount; }
    public void setSubscriptionCount(int subscriptionCount) { this.mSubscriptionCount = subscriptionCount; }

    public Link[] getLink() { return mLinks; }
    public void setLinks(Link[] links) { this.mLinks = links; }

    public int getLinkCount() { return mLinkCount; }
    public void setLinkCount(int linkCount) { this.mLinkCount = linkCount; }

    @Override
    public String toString() {
        return "SubscriptionDataSet{" +
                "mLinkCount=" + mLinkCount +
                ", mLink=" + Arrays.toString(mLinks) +
                ", mSubscriptionCount=" + mSubscriptionCount +
                ", mSubscriptions='" + Arrays.toString(mSubscriptions) +
                "}";
    }
}
