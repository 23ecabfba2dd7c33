/*
 * Holds one artist record as plain mutable fields with getter/setter pairs, plus two derived
 * reads. getAlbumArtURI delegates to the attached Image for its SMALL size, and getArtistName
 * turns a null or empty name into "". The class is Serializable, and ArtistCollection and
 * ArtistDetails extend it to reuse these fields.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class Artist implements Serializable
{
    private int mArtistID;
    private String mPicture;
    private int mAlbumsCount;
    private String mName;
    private Image mImage;
    private String mSlug;

    public int getArtistID()
    {
        return mArtistID;
    }

    public void setArtistID(int artistID)
    {
        mArtistID = artistID;
    }

    public String getPicture()
    {
        return mPicture;
    }

    public void setPicture(String picture)
    {
        mPicture = picture;
    }

    public int getAlbumsCount()
    {
        return mAlbumsCount;
    }

    public void setAlbumsCount(int albumsCount)
    {
        mAlbumsCount = albumsCount;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public Image getImage()
    {
        return mImage;
    }

    /**
     * The null check means an artist whose setImage was never called returns null here instead of
     * throwing.
     */
    public String getAlbumArtURI() {
        return mImage != null ? mImage.getImageURL(Image.ImageSize.SMALL) : null;
    }

    public void setImage(Image image)
    {
        mImage = image;
    }

    public String getSlug()
    {
        return mSlug;
    }

    public void setSlug(String slug)
    {
        mSlug = slug;
    }

    /**
     * Returns mName only when StringUtils.isNotEmpty accepts it; in every other case an empty string.
     */
    public String getArtistName() {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(mName) ? mName : "";
    }

    /**
     * The raw name is printed, so a null name shows as 'null' here, unlike getArtistName, which
     * gives "".
     */
    @Override
    public String toString() {
        return "Artist{" +
                "mArtistID=" + mArtistID +
                ", mPicture='" + mPicture + '\'' +
                ", mAlbumsCount=" + mAlbumsCount +
                ", mName='" + mName + '\'' +
                ", mImage=" + mImage +
                ", mSlug='" + mSlug + '\'' +
                '}';
    }
}
