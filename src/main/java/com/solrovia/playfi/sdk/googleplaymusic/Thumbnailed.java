package com.solrovia.playfi.sdk.googleplaymusic;

/**
 * An object that is associated with a thumbnail represented by the URL defined by {@link Thumbnailed#getThumbnailUrl()}.
 */
public interface Thumbnailed {

    /**
     * Get the thumbnail URL of this {@link com.solrovia.playfi.sdk.googleplaymusic.Thumbnailed}
     *
     * @return a {@link String}
     */
    String getThumbnailUrl();
}
