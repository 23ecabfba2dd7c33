package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Class which handles ImageInfo
 */
public class ImageInfo implements Serializable {
    /**
     * This is a plain holder. Width and height default to 0 and mbIsIcon to false, so 0 cannot be
     * told apart from a value never set.
     */
    private String   mUri;
    private String   mContentType;
    /**
     * The width and height are independent ints. Nothing here checks that they are positive.
     */
    private int      mWidth;
    private int      mHeight;
    /**
     * Read through isIcon and written through setIcon.
     */
    private boolean  mbIsIcon;


    /**
     * Method which returns mUri
     * @return String
     */
    public String getUri() {
        return mUri;
    }

    /**
     * Method which sets mUri
     * @param uri
     */
    public void setUri(String uri) {
        this.mUri = uri;
    }

    /**
     * Method which returns mContentType
     * @return String
     */
    public String getContentType() {
        return mContentType;
    }

    /**
     * Method which sets mContentType
     * @param contentType
     */
    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }

    /**
     * Method which returns mWidth
     * @return int
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Method which sets mWidth
     * @param width
     */
    public void setWidth(int width) {
        this.mWidth = width;
    }

    /**
     * Method which returns mHeight
     * @return int
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Method which sets mHeight
     * @param height
     */
    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * Method which returns mbIsIcon
     * @return boolean
     */
    public boolean isIcon() {
        return mbIsIcon;
    }

    /**
     * Method which sets mbIsIcon
     * @param bIsIcon
     */
    public void setIcon(boolean bIsIcon) {
        this.mbIsIcon = bIsIcon;
    }

    /**
     * String fields are quoted, so an unset URI prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "ImageInfo{" +
                "mUri='" + mUri + '\'' +
                ", mContentType='" + mContentType + '\'' +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mbIsIcon=" + mbIsIcon +
                '}';
    }


}
