package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/** Class for handling the Navigation Node  summary
 * Next Level of {@link NavigationNodeDescription}
 */
public class NavigationNodeSummary implements Serializable {

    /**
     * Defaults to 0 until setNumItemsOfInterest runs.
     */
    private int mNumItemsOfInterest;
    private String mTitle;
    private String mDescription;
    private String mBrowsePath;
    private Playable mPlayable;

    /**
     *  Method which returns mNumItemsOfInterest
     * @return int
     */
    public int getNumItemsOfInterest() {
        return mNumItemsOfInterest;
    }

    /**
     * Method which sets mNumItemsOfInterest
     * @param numItemsOfInterest
     */
    public void setNumItemsOfInterest(int numItemsOfInterest) {
        this.mNumItemsOfInterest = numItemsOfInterest;
    }

    /**
     * Method which returns mTitle
     * @return String
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Method which sets mTitle
     * @param title
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Method which returns mDescription
     * @return String
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns "" instead of null, so callers can compare or concatenate without a null check. For
     * example, an unset path gives "", not "null".
     */
    public String getBrowsePath() {
        return mBrowsePath != null ? mBrowsePath : "";
    }
    
    /**
     * Method which sets mBrowsePath
     * @param browsePath
     */
    public void setBrowsePath(String browsePath) {
        // Null is accepted here. getBrowsePath turns it into "", but toString still prints the raw
        // field as 'null'.
        this.mBrowsePath = browsePath;
    }

    /**
     * Method which sets mDescription
     * @param description
     */
    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * Method which returns mPlayable
     * @return {@link Playable}
     */
    public Playable getPlayable() {
        // May be null, in which case the node has no directly playable content attached.
        return mPlayable;
    }

    /**
     * Method which sets mPlayable
     * @param playable
     */
    public void setPlayable(Playable playable) {
        this.mPlayable = playable;
    }

    @Override
    public String toString() {
        return "NavigationNodeSummary{" +
                "mNumItemsOfInterest=" + mNumItemsOfInterest +
                ", mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mBrowsePath='" + mBrowsePath + '\'' +
                ", mPlayable=" + mPlayable +
                '}';
    }
}
