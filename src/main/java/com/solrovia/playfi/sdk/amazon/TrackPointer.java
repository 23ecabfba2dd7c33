package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Points to a track within Amazon {@link com.solrovia.playfi.sdk.amazon.TrackDefinition} chunks:
 * the chunk location and the index within that chunk.
 */
@SuppressWarnings("unused")
public class TrackPointer implements Serializable {
    private String mChunk;
    /**
     * Reads 0 when never set, which looks the same as the first position in the chunk; negative
     * values are not rejected here.
     */
    private int mIndexWithinChunk;

    public String getChunk() {
        return mChunk;
    }

    public void setChunk(final String mChunk) {
        this.mChunk = mChunk;
    }

    public int getIndexWithinChunk() {
        return mIndexWithinChunk;
    }

    public void setIndexWithinChunk(final int mIndexWithinChunk) {
        this.mIndexWithinChunk = mIndexWithinChunk;
    }

    @Override
    public String toString() {
        return "TrackPointer{mChunk=" + mChunk + ", mIndexWithinChunk=" + mIndexWithinChunk + "}";
    }
}
