package com.solrovia.playfi.beatsmusic.ui;

/**
 * Class to provide the correct web URL for an image associated with a Beats Music object.
 *
 */
public class ImageUrls {

    public enum ImageType {
        TYPE_PLAYLIST, TYPE_ALBUM, TYPE_CURATOR, TYPE_GENRE, TYPE_ARTIST, TYPE_TRACK, TYPE_INVALID
    }


    /**
     * Generate the URL string for the requested type of image.
     * @param id The Beats Music id string for the object
     * @param type The type of object image requested
     * @return The proper Beats Music image url to display the desired image
     */
    private static String buildUrl (String id, ImageType type) {
        String url;
        String typeString = "";
        // A null type throws here. TYPE_INVALID matches no branch, so the type path segment is
        // left empty.
        if (type.equals(ImageType.TYPE_PLAYLIST)) {
            typeString = "playlists";
        } else if (type.equals(ImageType.TYPE_ALBUM)) {
            typeString = "albums";
        } else if (type.equals(ImageType.TYPE_CURATOR)) {
            typeString = "curators";
        } else if (type.equals(ImageType.TYPE_GENRE)) {
            typeString = "genres";
        } else if (type.equals(ImageType.TYPE_ARTIST)) {
            typeString = "artists";
        } else if (type.equals(ImageType.TYPE_TRACK)) {
            typeString = "tracks";
        }
        url = getApiHost() + "/api/" + typeString;
        url += "/";
        url += id;
        // The id is appended as given, and a null id becomes the text "null". The URL stops at
        // "size=", so only the two public methods below produce a complete address. Example: genre
        // id g1 gives ".../api/genres/g1/images/default?size=small".
        url += "/images/default?size="; //needs to append "small" or "large"
        return url;
    }

    /** The service's address (setting "beatsmusic.api"). */
    public static String getApiHost() {
        return System.getProperty("beatsmusic.api", "https://api.beatsmusic.com");
    }

    /**
     * Return the small image size for requested object type
     * @param id The Beats Music id string for the object
     * @param type The type of object image requested
     * @return The proper Beats Music small resolution image url to display the desired image
     */
    public static String getSmallImageUrl (String id, ImageType type) {
        String url = buildUrl(id, type);
        // Appends the small size to the URL from buildUrl.
        return url+"small";
    }

    /**
     * Return the large image size for requested object type
     * @param id The Beats Music id string for the object
     * @param type The type of object image requested
     * @return The proper Beats Music large resolution image url to display the desired image
     */
    public static String getLargeImageUrl (String id, ImageType type) {
        String url = buildUrl(id, type);
        // Appends the large size to the URL from buildUrl.
        return url+"large";
    }

}
