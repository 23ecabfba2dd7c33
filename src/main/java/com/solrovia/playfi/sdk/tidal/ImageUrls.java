/*
 * Builds Tidal image URLs from a host, the image id and a dimension string chosen by image type
 * and size. The static block fills the six maps once, at class initialization, from private
 * per-type enums, so each public ImageSize maps to the pixel dimensions that one type offers.
 * buildImageUrl reads only these maps. It returns null for a null id and throws
 * IllegalArgumentException when the type has no entry for the requested size. The maps are written
 * only in the static block and only read afterwards.
 */
package com.solrovia.playfi.sdk.tidal;

import java.util.HashMap;
import java.util.Map;

/**
 * Class containing image sizes we use in our Tidal Integration.
 */
public class ImageUrls {

    /**
     * Each map holds the dimension strings for one image type, keyed by the public ImageSize. A
     * missing key means that type has no such size, and buildImageUrl turns that into an
     * exception. For example, the user map has no SIZE_EXTRA_LARGE, and the mood and genre maps
     * have no SIZE_SMALL.
     */
    private static final Map<ImageSize, String> albumDimensions = new HashMap<ImageSize, String>();
    private static final Map<ImageSize, String> artistDimensions = new HashMap<ImageSize, String>();
    private static final Map<ImageSize, String> userDimensions = new HashMap<ImageSize, String>();
    private static final Map<ImageSize, String> moodDimensions = new HashMap<ImageSize, String>();
    private static final Map<ImageSize, String> genreDimensions = new HashMap<ImageSize, String>();
    private static final Map<ImageSize, String> playlistDimensions = new HashMap<ImageSize, String>();

    /**
     * TYPE_CATEGORY and TYPE_INVALID have no dimension map, so buildImageUrl throws for them
     * whenever the image id is non-null.
     */
    public enum ImageType {
        TYPE_ALBUM,
        TYPE_ARTIST,
        TYPE_PLAYLIST,
        TYPE_USER,
        TYPE_MOOD,
        TYPE_GENRE,
        TYPE_CATEGORY,
        TYPE_INVALID
    }

    /**
     * Size names are generic and the real pixels differ by type: SIZE_LARGE is 640x640 for albums
     * but 480x480 for artists and 600x600 for users.
     */
    public enum ImageSize {
        SIZE_SMALL,
        SIZE_MEDIUM,
        SIZE_LARGE,
        SIZE_EXTRA_LARGE
    }

    /**
     * Album images are square at every size.
     */
    private enum AlbumImageSize {
        SIZE_SMALL("160x160"),
        SIZE_MEDIUM("320x320"),
        SIZE_LARGE("640x640"),
        SIZE_EXTRA_LARGE("750x750");

        private final String dimensions;

        AlbumImageSize(String dimensions) {
            this.dimensions = dimensions;
        }

        String getDimensions() {
            return dimensions;
        }
    }

    private enum ArtistImageSize {
        SIZE_SMALL("160x160"),
        SIZE_SMALL_RECTANGULAR("160x107"),
        SIZE_MEDIUM("320x320"),
        SIZE_MEDIUM_RECTANGULAR("320x214"),
        SIZE_LARGE("480x480"),
        SIZE_LARGE_RECTANGULAR("640x428"),
        SIZE_EXTRA_LARGE("750x750"),
        SIZE_EXTRA_LARGE_RECTANGULAR("750x500");

        private final String dimensions;

        ArtistImageSize(String dimensions) {
            this.dimensions = dimensions;
        }

        String getDimensions() {
            return dimensions;
        }
    }

    /**
     * Only three user sizes exist, so SIZE_EXTRA_LARGE for TYPE_USER makes buildImageUrl throw.
     */
    private enum UserImageSize {
        SIZE_SMALL("100x100"),
        SIZE_MEDIUM("210x210"),
        SIZE_LARGE("600x600");

        private final String dimensions;

        UserImageSize(String dimensions) {
            this.dimensions = dimensions;
        }

        String getDimensions() {
            return dimensions;
        }
    }

    /**
     * Mood has no small size.
     */
    private enum MoodImageSize {
        SIZE_MEDIUM("320x320"),
        SIZE_LARGE("540x540"),
        SIZE_EXTRA_LARGE("684x684");

        private final String dimensions;

        MoodImageSize(String dimensions) {
            this.dimensions = dimensions;
        }

        String getDimensions() {
            return dimensions;
        }
    }

    /**
     * Genre images are not square; the extra-large one is 1024 wide by 256 high.
     */
    private enum GenreImageSize {
        SIZE_MEDIUM("220x146"),
        SIZE_LARGE("640x426"),
        SIZE_EXTRA_LARGE("1024x256");

        private final String dimensions;

        GenreImageSize(String dimensions) {
            this.dimensions = dimensions;
        }

        String getDimensions() {
            return dimensions;
        }
    }

    /**
     * Playlist images are rectangular at every size.
     */
    private enum PlaylistImageSize {
        SIZE_SMALL("160x107"),
        SIZE_MEDIUM("320x214"),
        SIZE_LARGE("480x320"),
        SIZE_EXTRA_LARGE("640x428");

        private final String dimensions;

        PlaylistImageSize(String dimensions) {
            this.dimensions = dimensions;
        }

        String getDimensions() {
            return dimensions;
        }
    }

    static {
        // Copies each enum's string into its map under the ImageSize with the same name. Only the
        // sizes put here count as valid in buildImageUrl.
        albumDimensions.put(ImageSize.SIZE_SMALL, AlbumImageSize.SIZE_SMALL.getDimensions());
        albumDimensions.put(ImageSize.SIZE_MEDIUM, AlbumImageSize.SIZE_MEDIUM.getDimensions());
        albumDimensions.put(ImageSize.SIZE_LARGE, AlbumImageSize.SIZE_LARGE.getDimensions());
        albumDimensions.put(ImageSize.SIZE_EXTRA_LARGE, AlbumImageSize.SIZE_EXTRA_LARGE.getDimensions());

        artistDimensions.put(ImageSize.SIZE_SMALL, ArtistImageSize.SIZE_SMALL.getDimensions());
        artistDimensions.put(ImageSize.SIZE_MEDIUM, ArtistImageSize.SIZE_MEDIUM.getDimensions());
        artistDimensions.put(ImageSize.SIZE_LARGE, ArtistImageSize.SIZE_LARGE.getDimensions());
        artistDimensions.put(ImageSize.SIZE_EXTRA_LARGE, ArtistImageSize.SIZE_EXTRA_LARGE.getDimensions());

        userDimensions.put(ImageSize.SIZE_SMALL, UserImageSize.SIZE_SMALL.getDimensions());
        userDimensions.put(ImageSize.SIZE_MEDIUM, UserImageSize.SIZE_MEDIUM.getDimensions());
        userDimensions.put(ImageSize.SIZE_LARGE, UserImageSize.SIZE_LARGE.getDimensions());

        moodDimensions.put(ImageSize.SIZE_MEDIUM, MoodImageSize.SIZE_MEDIUM.getDimensions());
        moodDimensions.put(ImageSize.SIZE_LARGE, MoodImageSize.SIZE_LARGE.getDimensions());
        moodDimensions.put(ImageSize.SIZE_EXTRA_LARGE, MoodImageSize.SIZE_EXTRA_LARGE.getDimensions());

        genreDimensions.put(ImageSize.SIZE_MEDIUM, GenreImageSize.SIZE_MEDIUM.getDimensions());
        genreDimensions.put(ImageSize.SIZE_LARGE, GenreImageSize.SIZE_LARGE.getDimensions());
        genreDimensions.put(ImageSize.SIZE_EXTRA_LARGE, GenreImageSize.SIZE_EXTRA_LARGE.getDimensions());

        playlistDimensions.put(ImageSize.SIZE_SMALL, PlaylistImageSize.SIZE_SMALL.getDimensions());
        playlistDimensions.put(ImageSize.SIZE_MEDIUM, PlaylistImageSize.SIZE_MEDIUM.getDimensions());
        playlistDimensions.put(ImageSize.SIZE_LARGE, PlaylistImageSize.SIZE_LARGE.getDimensions());
        playlistDimensions.put(ImageSize.SIZE_EXTRA_LARGE, PlaylistImageSize.SIZE_EXTRA_LARGE.getDimensions());
    }

    public static String buildImageUrl(String imageId, ImageType imageType, ImageSize imageSize) {
        String imageUrl = null;

        // A null id returns null without checking type or size. With a non-null id, a null
        // imageType throws NullPointerException at the switch.
        if (imageId != null) {
            //Dashes in the image id become path separators in the url; the image host is a setting
            String baseUrl = System.getProperty("tidal.image_host", "http://resources.tidal.com") + "/images/" + imageId.replace("-", "/");
            // Stays null when the chosen map has no entry for imageSize, including a null
            // imageSize.
            String dimensions = null;

            // Every URL ends in .jpg, whatever the type or size.
            String fileExtension = ".jpg";

            switch (imageType) {
                case TYPE_ALBUM: {
                    dimensions = albumDimensions.get(imageSize);
                    break;
                }
                case TYPE_ARTIST: {
                    dimensions = artistDimensions.get(imageSize);
                    break;
                }
                case TYPE_USER: {
                    dimensions = userDimensions.get(imageSize);
                    break;
                }
                case TYPE_MOOD: {
                    dimensions = moodDimensions.get(imageSize);
                    break;
                }
                case TYPE_GENRE: {
                    dimensions = genreDimensions.get(imageSize);
                    break;
                }
                case TYPE_PLAYLIST: {
                    dimensions = playlistDimensions.get(imageSize);
                    break;
                }

                // Category and invalid types land here and leave dimensions null.
                default:
                    break;
            }

            // The slash and extension are appended only after a dimension was found, so a partial
            // URL is never returned.
            if (dimensions != null) {
                baseUrl += "/";
                baseUrl += dimensions;
                baseUrl += fileExtension;
                imageUrl = baseUrl;
            } else {
                // The message names both the size and the type, so the caller can see which pair
                // is missing.
                throw new IllegalArgumentException("Image size [" + imageSize + "] not valid for Image type [" + imageType + "]");
            }
        }

        // Null only when imageId was null; every other path returns a full URL or throws.
        return imageUrl;
    }
}
