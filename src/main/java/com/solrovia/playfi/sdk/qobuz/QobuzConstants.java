/*
 * Groups the SDK's Qobuz option enums with a list of time-server host names. Each enum constant
 * carries a fixed int code that getValue() returns. In every enum here the codes run 0, 1, 2 and
 * onward in declaration order, so getValue() currently equals ordinal(). Because the codes are
 * written out in the constructors rather than taken from ordinal(), reordering constants does not
 * change their codes.
 */
package com.solrovia.playfi.sdk.qobuz;

/**
 * Has no instance state; its members are the nested enums and one static array, and the implicit
 * public constructor is its only constructor.
 */
public class QobuzConstants {

    /**
     * Enum for the type of item
     */
    public enum ItemType {
        /**
         * Codes are assigned by hand, so a new constant needs its code chosen explicitly; nothing
         * checks that two constants of one enum get different codes.
         */
        ALBUMS(0),
        TRACKS(1),
        ALL(2);

        /**
         * Final and assigned once in the constructor, so a constant's code cannot change at
         * runtime.
         */
        private final int value;

        ItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum for the boundary position
     */
    public enum Boundary {
        /**
         * Two positions with codes 0 and 1, the same code pattern as SortOrder and
         * FeaturedPlaylistType.
         */
        START(0),
        END(1);

        private final int value;

        Boundary(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum for the order of sorting
     */
    public enum SortOrder {
        ORDER_ASCENDING(0),
        ORDER_DESCENDING(1);

        private final int value;

        SortOrder(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum to specify the extra of playlist
     */
    public enum PlaylistExtra {
        EXTRA_TRACKS(0),
        EXTRA_SUBSCRIBERS(1),
        EXTRA_ALL(2);

        private final int value;

        PlaylistExtra(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum to specify the featured playlist
     */
    public enum FeaturedPlaylistType {
        FEATURED_PLAYLIST_LAST_CREATED(0),
        FEATURED_PLAYLIST_EDITOR_PICKS(1);

        private final int value;

        FeaturedPlaylistType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum to specify track Intent
     */
    public enum TrackIntent {
        INTENT_STREAMING(0),
        INTENT_IMPORT(1),
        INTENT_DOWNLOAD(2);

        private final int value;

        TrackIntent(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum to specify the type of catalog
     */
    public enum SearchCatalogType {
        /**
         * SEARCH_CATALOG_ALL has code 4, after the four single-catalog codes 0 to 3.
         */
        SEARCH_CATALOG_TRACKS(0),
        SEARCH_CATALOG_ALBUMS(1),
        SEARCH_CATALOG_ARTISTS(2),
        SEARCH_CATALOG_PLAYLISTS(3),
        SEARCH_CATALOG_ALL(4);

        private final int value;

        SearchCatalogType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum for the type of favorites
     */
    public enum UserFavoritesType {
        /**
         * USER_FAVORITES_ALL has code 4, following the four single favorite kinds with codes 0 to
         * 3.
         */
        USER_FAVORITES_TRACKS(0),
        USER_FAVORITES_ALBUMS(1),
        USER_FAVORITES_ARTISTS(2),
        USER_FAVORITES_ARTICLES(3),
        USER_FAVORITES_ALL(4);

        private final int value;

        UserFavoritesType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum for the type of featured album
     */
    public enum FeaturedAlbumType {
        /**
         * Six album listing kinds, with codes 0 to 5 in declaration order.
         */
        FEATURED_ALBUM_BEST_SELLERS(0),
        FEATURED_ALBUM_MOST_STREAMED(1),
        FEATURED_ALBUM_NEW_RELEASES(2),
        FEATURED_ALBUM_PRESS_AWARDS(3),
        FEATURED_ALBUM_EDITOR_PICKS(4),
        FEATURED_ALBUM_MOST_FEATURED(5);

        private final int value;

        FeaturedAlbumType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Package-private, so only classes in this package can read it. Holds three NTP pool host
     * names. Declaring it static final fixes the array reference but not its elements, which can
     * still be assigned.
     */
    static final String[] ntpServers = { "2.android.pool.ntp.org", "0.us.pool.ntp.org", "1.north-america.pool.ntp.org" };
}
