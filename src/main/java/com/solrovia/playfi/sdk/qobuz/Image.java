package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class Image implements Serializable {
    /**
     * getImageURL falls back in its case order (EXTRA_LARGE, LARGE, MEDIUM, SMALL, THUMBNAIL), not
     * in this declaration order.
     */
    public enum ImageSize {
        SMALL,
        MEDIUM,
        THUMBNAIL,
        LARGE,
        EXTRA_LARGE
    }

    /**
     * Size number written into the small image URL by replaceSize.
     */
    private static final int IMAGE_SMALL_SIZE = 160;


    private String 		mSmall;
    private String 		mMedium;
    private String 		mLarge;
    private String     	mExtraLarge;
    private String     	mThumbnail;
    private String 		mBack;
    private String 		mMega;
    private String 		mImg;

    public String getSmall() {
        return mSmall;
    }
    public void setSmall(String small) {
        this.mSmall = small;
    }
    public String getMedium() {
        return mMedium;
    }
    public void setMedium(String medium) {
        this.mMedium = medium;
    }
    public String getLarge() {
        return mLarge;
    }
    public void setLarge(String large) {
        this.mLarge = large;
    }
    public String getExtraLarge() {
        return mExtraLarge;
    }
    public void setExtraLarge(String extraLarge) {
        this.mExtraLarge = extraLarge;
    }
    public String getThumbnail() {
        return mThumbnail;
    }
    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }
    public String getBack() {
        return mBack;
    }
    public void setBack(String back) {
        this.mBack = back;
    }
    public String getMega() {
        return mMega;
    }
    public void setMega(String mega) {
        this.mMega = mega;
    }
    public String getImg() {
        return mImg;
    }
    public void setImg(String img) {
        this.mImg = img;
    }

    /**
     * Helper method which returns an image URL for the desired size, falling back
     * to the next smaller available size when the desired one is missing
     *
     * @param size Desired image size
     * @return A url to the image
     */
    public String getImageURL(ImageSize size) {
        String url = null;
        // Cases fall through on purpose: each breaks only when its URL is set, otherwise the next
        // smaller size is tried. For example, LARGE with mLarge null and mMedium set returns
        // mMedium. THUMBNAIL is last, so if every field down the chain is null the result is null.
        // mBack, mMega and mImg are never consulted. A null size throws NullPointerException.
        switch (size) {
            case EXTRA_LARGE:
                if (mExtraLarge != null) {
                    url = mExtraLarge;
                    break;
                }
            case LARGE:
                if (mLarge != null) {
                    url = mLarge;
                    break;
                }
            case MEDIUM:
                if (mMedium != null) {
                    url = mMedium;
                    break;
                }
            case SMALL:
                if (mSmall != null) {
                    // Only the small URL is rewritten; the other sizes are returned as stored.
                    url = replaceSize(mSmall, IMAGE_SMALL_SIZE);
                    break;
                }
            case THUMBNAIL:
                if (mThumbnail != null) {
                    url = mThumbnail;
                    break;
                }

            default:
                break;
        }
        return url;
    }

    /**
     * Helper method to replace the image size number in the mSmall image URL
     *
     * @param url  The url to work on
     * @param size The new size
     * @return The url with the new image size number
     */
    private String replaceSize(String url, int size) {
        // Replaces the first underscore followed by digits anywhere in the URL, e.g.
        // "cover_230.jpg" becomes "cover_160.jpg". A URL without such a run comes back unchanged.
        return url.replaceFirst("_[0-9]+", "_" + size);
    }

    @Override
    public String toString() {
        return "Image{" +
                "mSmall='" + mSmall + '\'' +
                ", mMedium='" + mMedium + '\'' +
                ", mLarge='" + mLarge + '\'' +
                ", mExtraLarge='" + mExtraLarge + '\'' +
                ", mThumbnail='" + mThumbnail + '\'' +
                ", mBack='" + mBack + '\'' +
                ", mMega='" + mMega + '\'' +
                ", mImg='" + mImg + '\'' +
                '}';
    }
}
