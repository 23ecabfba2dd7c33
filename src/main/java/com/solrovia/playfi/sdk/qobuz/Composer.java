/*
 * Serializable record of a composer with the same fields as Artist (ID, name, picture, album
 * count, Image, slug) but none of its derived helpers. Callers that want an image URL or a
 * non-null name must handle the Image and null themselves. Fields are stored and returned
 * unchanged.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class Composer implements Serializable
{
    private int mComposerID;
    private String mName;
    private String mPicture;
    private int mAlbumsCount;
    private Image mImage;
    private String mSlug;

    public int getComposerID()
    {
        return mComposerID;
    }

    public void setComposerID(int composerID)
    {
        mComposerID = composerID;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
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

    public Image getImage()
    {
        return mImage;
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
     * mImage is wrapped in single quotes like the String fields, and prints through Image's own
     * toString or as 'null'.
     */
    @Override
    public String toString() {
        return "Composer{" +
                "mComposerID=" + mComposerID +
                ", mName='" + mName + '\'' +
                ", mPicture='" + mPicture + '\'' +
                ", mAlbumsCount=" + mAlbumsCount +
                ", mImage='" + mImage + '\'' +
                ", mSlug='" + mSlug + '\'' +
                '}';
    }
}
