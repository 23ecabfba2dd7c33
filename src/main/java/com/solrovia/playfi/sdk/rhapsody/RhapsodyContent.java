/*
 * Holds one piece of content text together with a media type string, both set and read as plain
 * strings in a serializable bean.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

public class RhapsodyContent implements Serializable  {

    private static final long serialVersionUID = -7866867148185466458L;

    private String mContent;
    private String mMediaType;

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public void setMediaType(String mMediaType) {
        this.mMediaType = mMediaType;
    }

    @Override
    public String toString() {
        // Both values are wrapped in single quotes, so a null field prints as 'null' inside the
        // quotes.
        return "RhapsodyContent{" +
                "mContent='" + mContent + '\'' +
                ", mMediaType='" + mMediaType + '\'' +
                '}';
    }

}
