package com.solrovia.playfi.sdk.googleplaymusic;

/**
 * An interface for listeners to receive callbacks when thumbnails have been fetched.
 */
public interface ThumbnailListener {

    /**
     * Called when the thumbnail of a {@link Thumbnailed} object has been loaded.
     *
     * @param thumbnailed The {@link Thumbnailed} whose thumbnail is now available.
     */
    void deliverThumbnail(final Thumbnailed thumbnailed);
}
