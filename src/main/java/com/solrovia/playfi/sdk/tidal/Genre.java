package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * This object represents a genre.
 */
@SuppressWarnings("WeakerAccess")
public class Genre implements Serializable {
    /**
     * Serializable with no declared serialVersionUID, so adding, removing or retyping a field
     * changes the computed version, and instances serialized under the old shape no longer
     * deserialize. The count reads 0 until setGenreDataCount runs.
     */
    private int mGenreDataCount;
    private String mName;
    private String mPath;
    /**
     * The field name is singular, but its accessors are isHasPlaylists and setHasPlaylists.
     * toString prints the field name.
     */
    private boolean mbHasPlaylist;
    /**
     * All flag fields default to false, so false also covers a Genre whose flags were never set.
     */
    private boolean mbHasArtists;
    private boolean mbHasAlbums;
    private boolean mbHasTracks;
    private boolean mbHasVideos;
    private String mImage;

    /**
     * Returns the number of genres data returned back from the genre call.
     *
     */
    public int getGenreDataCount() {
        return mGenreDataCount;
    }

    /** @exclude */
    public void setGenreDataCount(int genreDataCount) {
        mGenreDataCount = genreDataCount;
    }

    /**
     * Returns the name of the genre.
     *
     */
    public String getName() {
        return mName;
    }

    /** @exclude */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Returns the path of the genre.
     *
     */
    public String getPath() {
        return mPath;
    }

    /** @exclude */
    public void setPath(String path) {
        mPath = path;
    }

    /**
     *  Returns if the genre response has playlist in it.
     *
     */
    public boolean isHasPlaylists() {
        return mbHasPlaylist;
    }

    /** @exclude */
    public void setHasPlaylists(boolean hasPlaylists) {
        mbHasPlaylist = hasPlaylists;
    }

    /** Returns if the genre response has artists in it.
     *
     */
    public boolean isHasArtists() {
        return mbHasArtists;
    }

    /** @exclude */
    public void setHasArtists(boolean hasArtists) {
        mbHasArtists = hasArtists;
    }

    /** Returns if the genre response has albums in it.
     *
     */
    public boolean isHasAlbums() {
        return mbHasAlbums;
    }

    /** @exclude */
    public void setHasAlbums(boolean hasAlbums) {
        mbHasAlbums = hasAlbums;
    }

    /** Returns if the genre response has tracks in it.
     *
     */
    public boolean isHasTracks() {
        return mbHasTracks;
    }

    /** @exclude */
    public void setHasTracks(boolean hasTracks) {
        mbHasTracks = hasTracks;
    }

    /** Returns if the genre response has videos in it.
     *
     */
    public boolean isHasVideos() {
        return mbHasVideos;
    }

    /** @exclude */
    public void setHasVideos(boolean hasVideos) {
        mbHasVideos = hasVideos;
    }

    /** Returns the image id of the image associated with this genre.
     *
     */
    public String getImage() {
        return mImage;
    }

    /** @exclude */
    public void setImage(String image) {
        mImage = image;
    }

    /** @exclude */
    @Override
    public String toString() {
        // Unset strings are concatenated as the text null inside the quotes, so an unset name
        // reads 'null'.
        return "Genre{" +
                "mGenreDataCount=" + mGenreDataCount +
                ", mName='" + mName + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mbHasPlaylist=" + mbHasPlaylist +
                ", mbHasArtists=" + mbHasArtists +
                ", mbHasAlbums=" + mbHasAlbums +
                ", mbHasTracks=" + mbHasTracks +
                ", mbHasVideos=" + mbHasVideos +
                ", mImage='" + mImage + '\'' +
                '}';
    }
}
