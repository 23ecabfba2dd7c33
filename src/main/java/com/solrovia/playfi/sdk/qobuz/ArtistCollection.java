/*
 * Adds three fields to the Artist fields: an array of Source entries, a source count and a
 * creation value, all set and read through plain accessors. Its toString lists only these three,
 * so inherited Artist data such as the name or ID does not appear in the output.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

/*
 This class extends Artist
 */
public class ArtistCollection extends Artist implements Serializable
{
    private Source[] mSource;
    private int mSourceCount;
    private long mCreatedAt;

    public Source[] getSource()
    {
        return mSource;
    }

    public void setSource(Source[] source)
    {
        mSource = source;
    }

    public int getSourceCount()
    {
        return mSourceCount;
    }

    public void setSourceCount(int sourceCount)
    {
        mSourceCount = sourceCount;
    }

    public long getCreatedAt()
    {
        return mCreatedAt;
    }

    public void setCreatedAt(long createdAt)
    {
        mCreatedAt = createdAt;
    }

    @Override
    public String toString() {
        return "ArtistCollection{" +
                "mSource=" + Arrays.toString(mSource) +
                ", mSourceCount=" + mSourceCount +
                ", mCreatedAt=" + mCreatedAt +
                '}';
    }
}
