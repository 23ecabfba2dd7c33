/*
 * Wraps one entry of a track collection: its own reference string, the track it plays, a pointer
 * to its position when shuffle is toggled, and the collector string used when reporting playback.
 * Equality and hashing come only from the track tag of the definition, so two entries for the same
 * track compare equal even when their other fields differ, and a HashSet keeps just one of them.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * An entity containing details of a single track instance in a collection,
 * including a pointer to the track's shuffle-toggled position.
 */
@SuppressWarnings("unused")
public class TrackInstance implements Serializable {
    private String mSelf;
    private TrackDefinition mTrackDefinition;
    private TrackPointer mShuffleToggledTrackPointer;
    private String mPlaybackEventCollector;

    public String getPlaybackEventCollector() {
        return mPlaybackEventCollector;
    }

    public void setPlaybackEventCollector(String mPlaybackEventCollector) {
        this.mPlaybackEventCollector = mPlaybackEventCollector;
    }

    public TrackPointer getShuffleToggledTrackPointer() {
        return mShuffleToggledTrackPointer;
    }

    public void setShuffleToggledTrackPointer(TrackPointer mShuffleToggledTrackPointer) {
        this.mShuffleToggledTrackPointer = mShuffleToggledTrackPointer;
    }

    public TrackDefinition getTrackDefinition() {
        return mTrackDefinition;
    }

    public void setTrackDefinition(TrackDefinition mTrackDefinition) {
        this.mTrackDefinition = mTrackDefinition;
    }

    public String getSelf() {
        return mSelf;
    }

    public void setSelf(String mSelf) {
        this.mSelf = mSelf;
    }

    @Override
    public String toString() {
        return "TrackInstance{" +
                "mTrackDefinition=" + mTrackDefinition +
                ", mShuffleToggledTrackPointer=" + mShuffleToggledTrackPointer +
                ", mPlaybackEventCollector='" + mPlaybackEventCollector + '\'' +
                ", mSelf='" + mSelf + '\'' +
                "}";
    }

    @SuppressWarnings("StringEquality")
    @Override
    public boolean equals(Object object) {
        // Stays false unless both definitions exist and this side's tag is non-null; for example,
        // tags "a" and "a" give true, while a null tag on this side gives false.
        boolean bIsEqual = false;
        if (object instanceof TrackInstance) {
            TrackInstance temp = (TrackInstance) object;
            if (temp.getTrackDefinition() != null && this.getTrackDefinition() != null && this.getTrackDefinition().getTrackTag() != null) {
                bIsEqual = this.getTrackDefinition().getTrackTag().equals(temp.getTrackDefinition().getTrackTag());
            }
        }
        return bIsEqual;
    }

    @Override
    public int hashCode() {
        // Hashes the same tag that equals compares, so equal instances share a hash; without a
        // definition or tag the hash is 0.
        if (mTrackDefinition != null && mTrackDefinition.getTrackTag() != null) {
            return mTrackDefinition.getTrackTag().hashCode();
        }
        return 0;
    }
}
