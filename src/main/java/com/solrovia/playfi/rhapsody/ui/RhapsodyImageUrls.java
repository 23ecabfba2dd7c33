package com.solrovia.playfi.rhapsody.ui;

import java.util.Locale;

/**
 * Builds the addresses of the service's artist and track images from their ids, on the image host
 * of the setting "rhapsody.image_host" (none without it: the lists then show their default art).
 */
public final class RhapsodyImageUrls {

    public enum ImageType {
        TYPE_ARTIST, TYPE_TRACK
    }

    public enum ImageSize {
        SIZE_MEDIUM, SIZE_LARGE
    }

    private RhapsodyImageUrls() {
    }

    public static String getImageUrl(String id, ImageType type, ImageSize size) {
        String host = System.getProperty("rhapsody.image_host");
        if (host == null || id == null) {
            return null;
        }
        // e.g. <host>/artist/Art.1/large.png
        return host + "/" + type.name().substring(5).toLowerCase(Locale.US) + "/" + id + "/"
                + size.name().substring(5).toLowerCase(Locale.US) + ".png";
    }
}
