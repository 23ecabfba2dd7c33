/*
 * Pairs an image address string with an integer id in a mutable, serializable bean. toString
 * prints the address in quotes, followed by the id.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class ImgUrl implements Serializable {

    private String mImageUrl;

    /**
     * Stays 0 until setImageUrlId is called, so a real id of 0 cannot be told apart from one that
     * was never set.
     */
    private int mImageUrlId;

    public int getImageUrlId() {
        return mImageUrlId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setImageUrlId(int imageUrlId) {
        mImageUrlId = imageUrlId;
    }

    @Override
    public String toString() {
        return "ImgUrl{" +
                "mImageUrl='" + mImageUrl + '\'' +
                ", mImageUrlId=" + mImageUrlId +
                '}';
    }
}
