/*
 * Builds catalog image URLs from an image id, a catalog path segment and a square fit size.
 */
package com.solrovia.playfi.sdk.iheartradio;

public class ImageUrlBuilder
{

    public enum CatalogType {
        TYPE_ARTIST("artist"),
        TYPE_TRACK("track"),
        TYPE_ALBUM("album"),
        TYPE_FEATURED_STATION("featured"),
        TYPE_LIVE_STATION("live"),
        TYPE_PODCASTS("show"),
        /**
         * TYPE_INVALID has an empty segment, which leaves a double slash in the built path.
         */
        TYPE_INVALID("");

        private String value;

        CatalogType(String value)
        {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    public enum ImageSize{
        /**
         * Each size value is used as both the width and the height of the fit operation.
         */
        SIZE_SMALL("160"),
        SIZE_MEDIUM("320"),
        SIZE_LARGE("480"),
        SIZE_EXTRA_LARGE("750");

        private String value;

        ImageSize(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * Example: ("123", TYPE_ALBUM, SIZE_SMALL) appends "album/123/?ops=fit(160,160)" to the base.
     * imageId is inserted as is, without encoding. The image host is the "iheartradio.image_host"
     * setting when one is given.
     */
    public static String buildImageUrl(String imageId, CatalogType catalogType, ImageSize imageSize) {
        // The base is read from a JVM system property on every call, and a default host is used
        // when the property is unset.
        String url    = System.getProperty("iheartradio.image_host", "https://iscale.iheart.com") + "/catalog/";
        url += catalogType.getValue() + "/";
        url += imageId + "/";
        url += "?ops=fit(" + imageSize.getValue() + "," + imageSize.getValue() + ")";
        return url;
    }
}
