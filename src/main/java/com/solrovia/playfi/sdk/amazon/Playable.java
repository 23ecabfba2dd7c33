package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/** Class for Playable
 *  Next Level of {@link ItemDescription}
 */
public class Playable implements Serializable{


    /**
     * All fields start null. Whichever pointers and definition were supplied are the ones set.
     */
    private String mSelf;
    private TrackDefinition mTrackDefinition;
    /**
     * The natural and shuffle pointers are held independently, and either may be null.
     */
    private TrackPointer mNaturalTrackPointer;
    private TrackPointer mShuffleTrackPointer;
    /**
     * Null until setBrowsePath runs, but getBrowsePath never returns null.
     */
    private String  mBrowsePath;

    /**
     * Method which returns mSelf
     * @return String
     */
    public String getSelf() {
        return mSelf;
    }

    /**
     * Method which sets mSelf
     * @param self
     */
    public void setSelf(String self) {
        this.mSelf = self;
    }

    /**
     * Method which returns mTrackDefinition
     * @return {@link TrackDefinition}
     */
    public TrackDefinition getTrackDefinition() {
        return mTrackDefinition;
    }

    /**
     * Method which sets mTrackDefinition
     * @param trackDefinition
     */
    public void setTrackDefinition(TrackDefinition trackDefinition) {
        this.mTrackDefinition = trackDefinition;
    }


    /**
     * Method which returns mNaturalTrackPointer
     * @return {@link TrackPointer}
     */
    public TrackPointer getNaturalTrackPointer() {
        return mNaturalTrackPointer;
    }

    /**
     * Method which sets mNaturalTrackPointer
     * @param naturalTrackPointer
     */
    public void setNaturalTrackPointer(TrackPointer naturalTrackPointer) {
        this.mNaturalTrackPointer = naturalTrackPointer;
    }

    /**
     * method which returns mShuffleTrackPointer
     * @return {@link TrackPointer}
     */
    public TrackPointer getShuffleTrackPointer() {
        return mShuffleTrackPointer;
    }

    /**
     * Method which sets mShuffleTrackPointer
     * @param shuffleTrackPointer
     */
    public void setShuffleTrackPointer(TrackPointer shuffleTrackPointer) {
        this.mShuffleTrackPointer = shuffleTrackPointer;
    }

    /**
     * mTrackDefinition is wrapped in single quotes like a string, even though it holds an object.
     */
    @Override
    public String toString() {
        return "Playable{" +
                "mSelf='" + mSelf + '\'' +
                ", mTrackDefinition='" + mTrackDefinition + '\'' +
                ", mNaturalTrackPointer=" + mNaturalTrackPointer +
                ", mShuffleTrackPointer=" + mShuffleTrackPointer +
                ", mBrowsePath='" + mBrowsePath + '\'' +
                '}';
    }

    /**
     * Returns "" for an unset path, so callers can use the result without a null check. toString
     * still shows the raw null.
     */
    public String getBrowsePath() {
        return mBrowsePath != null ? mBrowsePath : "";
    }

    public void setBrowsePath(String browsePath) {
        mBrowsePath = browsePath;
    }
}
