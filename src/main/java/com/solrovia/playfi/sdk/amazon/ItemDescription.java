/*
 * Holds one entry of a browse listing as a mutable serializable bean: a display label, an optional
 * navigation summary and playable, image data, a subtitle, an artist name and a de-emphasis flag.
 * Instances sit in the array held by ItemDescriptions, which NavigationNodeDescription keeps as
 * its items. Every setter simply stores its argument with no checks.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/** Class for item description
 * Next Level of {@link ItemDescription} to {@link Playable}
 */
public class ItemDescription implements Serializable{

    private String mItemLabel;
    private NavigationNodeSummary mNavigationNodeSummary;
    private Playable    mPlayable;
    /**
     * The image comes in two forms: an ImageInfo with URI, content type, size and icon flag, and a
     * plain URL string. Each has its own setter, and nothing keeps the two in agreement.
     */
    private ImageInfo   mImageInfo;
    private String      mImageUrl;
    private String      mSubTitle;
    private String      mArtistName;
    /**
     * Stays false unless setDeEmphasize(true) is called, since a boolean field starts as false.
     */
    private boolean     mbDeEmphasize;


    /**
     * Method which returns mItemLabel
     * @return String
     */
    public String getItemLabel() {
        return mItemLabel;
    }

    /**
     * Method which sets mItemLabel
     * @param itemLabel
     */
    public void setItemLabel(String itemLabel) {
        this.mItemLabel = itemLabel;
    }

    /**
     * Method which returns mNavigationNodeSummary
     * @return NavigationNodeSummary
     */
    public NavigationNodeSummary getNavigationNodeSummary() {
        return mNavigationNodeSummary;
    }

    /**
     * Method which sets mNavigationNodeSummary
     * @param navigationNodeSummary
     */
    public void setNavigationNodeSummary(NavigationNodeSummary navigationNodeSummary) {
        this.mNavigationNodeSummary = navigationNodeSummary;
    }

    /**
     * Method which returns mPlayable
     * @return Playable
     */
    public Playable getPlayable() {
        return mPlayable;
    }

    /**
     * Method which sets mPlayable
     * @param playable
     */
    public void setPlayable(Playable playable) {
        this.mPlayable = playable;
    }


    /**
     * Returns the stored object itself, so changes made through it show up in this item.
     */
    public ImageInfo getImageInfo() {
        return mImageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        mImageInfo = imageInfo;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    @Override
    public String toString() {
        // Nests the summary, playable and image info through their own toString methods, so the
        // text grows with them; unset references print as null.
        return "ItemDescription{" +
                "mItemLabel='" + mItemLabel + '\'' +
                ", mNavigationNodeSummary=" + mNavigationNodeSummary +
                ", mPlayable=" + mPlayable +
                ", mImageInfo=" + mImageInfo +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mSubTitle='" + mSubTitle + '\'' +
                ", mArtistName='" + mArtistName + '\'' +
                ", mbDeEmphasize=" + mbDeEmphasize +
                '}';
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }

    public boolean isDeEmphasize() {
        return mbDeEmphasize;
    }

    public void setDeEmphasize(boolean deEmphasize) {
        mbDeEmphasize = deEmphasize;
    }
}
