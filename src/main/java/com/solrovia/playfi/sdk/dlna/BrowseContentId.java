package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

/**
 * Represent the ContentID, which is send by device server for media data structure.
 */

@SuppressWarnings("ALL")
public class BrowseContentId implements Serializable {

    /**
     * String to hold the Content ID
     */
    String mContentId; // The actual ID to be used in browse calls

    /**
     * String to hold the Content Name
     */
    String mTitleName; // Name of the content (title/album/genre/artist)

    /**
     * String to hold the Content Childcount
     */
    String mChildcount; // Number of children under this content id.

    /**
     * String to hold the Album art Uri
     */
    String mAlbumArtUri; // link for artwork for an album

    /**
     * Enum to hold the class type
     */
    ContentClassType mClassType; // Type of Class (Storage, Genre, Artist, Album, etc.)

    /**
     * @return ContentId
     */
    public String getContentId() {
        return mContentId;
    }

    /**
     * Set the content id
     *
     * @param contentId
     */
    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    /**
     * @return  title name
     */
    public String getTitleName() {
        return mTitleName;
    }

    /**
     * Set the title name
     *
     * @param titleName
     */
    public void setTitleName(String titleName) {
        mTitleName = titleName;
    }

    /**
     * @return child count
     */
    public String getChildcount() {
        // Child count is kept as a String; callers must parse it, and it may be null or
        // non-numeric.
        return mChildcount;
    }

    /**
     * Set the child count
     *
     * @param childcount
     */
    public void setChildcount(String childcount) {
        mChildcount = childcount;
    }

    /**
     * @return albumart uri
     */
    public String getAlbumArtUri() {
        return mAlbumArtUri;
    }

    /**
     * Set the albumart uri
     *
     * @param albumArtUri
     */
    public void setAlbumArtUri(String albumArtUri) {
        mAlbumArtUri = albumArtUri;
    }

    /**
     * @return Classtype
     */
    public ContentClassType getClassType() {
        return mClassType;
    }

    /**
     * Set the class type.
     *
     * @param elem
     */
    public void setClassType(int elem) {
        // Codes 0 to 4 map to fixed types; any other value, including negatives, falls back to
        // STORAGE, the same as 0.
        switch (elem) {
            /**
             Container.Storage
             */
            case 0:
                mClassType = ContentClassType.STORAGE;
                break;

            /**
             MusicGenre
             */
            case 1:
                mClassType = ContentClassType.GENRE;
                break;

            /**
             MusicArtist
             */
            case 2:
                mClassType = ContentClassType.ARTIST;
                break;

            /**
             MusicAlbum
             */
            case 3:
                mClassType = ContentClassType.ALBUM;
                break;

            /**
             Audio
             */
            case 4:
                // Audio items get NONE, not a container type.
                mClassType = ContentClassType.NONE;
                break;

            /**
             Container.Storage
             */
            default:
                mClassType = ContentClassType.STORAGE;
                break;
        }
    }

    @Override
    public String toString() {
        // Returns the title alone, which is null until setTitleName is called.
        return mTitleName;
    }

    public String getThumbnailUrl() {
        // Same value as getAlbumArtUri; both read one field.
        return mAlbumArtUri;
    }
}
