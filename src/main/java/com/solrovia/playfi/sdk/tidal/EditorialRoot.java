/*
 * Serializable description of an editorial entry: a name, a path, an image reference, one int
 * category id per content kind (playlists, albums, artists, tracks, videos), and a matching
 * has-flag for each kind. Each value is stored and returned unchanged. Nothing links a flag to its
 * category id, so a true flag with a zero id, or the reverse, is kept as is. toString lists every
 * field in declaration order.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class EditorialRoot implements Serializable {
    private String mName;
    private String mPath;
    /**
     * Category ids are primitive ints that read as 0 until set, so 0 cannot be told apart from an
     * unset id.
     */
    private int mPlaylistCategoryId;
    private int mAlbumCategoryId;
    private int mArtistCategoryId;
    private int mTrackCategoryId;
    private int mVideoCategoryId;
    /**
     * The field name is singular while its accessors are isHasPlaylists and setHasPlaylists; a
     * rename on either side must keep the two paired.
     */
    private boolean mbHasPlaylist;
    private boolean mbHasArtists;
    private boolean mbHasAlbums;
    private boolean mbHasTracks;
    private boolean mbHasVideos;
    /**
     * Image reference kept as a raw string, null until setImage is called.
     */
    private String mImage;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public int getPlaylistCategoryId() {
        return mPlaylistCategoryId;
    }

    public void setPlaylistCategoryId(int playlistCategoryId) {
        this.mPlaylistCategoryId = playlistCategoryId;
    }

    public int getAlbumCategoryId() {
        return mAlbumCategoryId;
    }

    public void setAlbumCategoryId(int albumCategoryId) {
        this.mAlbumCategoryId = albumCategoryId;
    }

    public int getArtistCategoryId() {
        return mArtistCategoryId;
    }

    public void setArtistCategoryId(int artistCategoryId) {
        this.mArtistCategoryId = artistCategoryId;
    }

    public int getTrackCategoryId() {
        return mTrackCategoryId;
    }

    public void setTrackCategoryId(int trackCategoryId) {
        this.mTrackCategoryId = trackCategoryId;
    }

    public int getVideoCategoryId() {
        return mVideoCategoryId;
    }

    public void setVideoCategoryId(int videoCategoryId) {
        this.mVideoCategoryId = videoCategoryId;
    }

    /**
     * Reads the singular field mbHasPlaylist; only the accessors use the plural name.
     */
    public boolean isHasPlaylists() {
        return mbHasPlaylist;
    }

    public void setHasPlaylists(boolean hasPlaylists) {
        this.mbHasPlaylist = hasPlaylists;
    }

    public boolean isHasArtists() {
        return mbHasArtists;
    }

    public void setHasArtists(boolean hasArtists) {
        this.mbHasArtists = hasArtists;
    }

    public boolean isHasAlbums() {
        return mbHasAlbums;
    }

    public void setHasAlbums(boolean hasAlbums) {
        this.mbHasAlbums = hasAlbums;
    }

    public boolean isHasTracks() {
        return mbHasTracks;
    }

    public void setHasTracks(boolean hasTracks) {
        this.mbHasTracks = hasTracks;
    }

    public boolean isHasVideos() {
        return mbHasVideos;
    }

    public void setHasVideos(boolean hasVideos) {
        this.mbHasVideos = hasVideos;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    /**
     * Strings are wrapped in single quotes, so a null name, path or image prints as 'null'. Ints
     * and flags print bare: a fresh object shows, for example, mVideoCategoryId=0 and
     * mbHasVideos=false.
     */
    @Override
    public String toString() {
        return "EditorialRoot{" +
                "mName='" + mName + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mPlaylistCategoryId=" + mPlaylistCategoryId +
                ", mAlbumCategoryId=" + mAlbumCategoryId +
                ", mArtistCategoryId=" + mArtistCategoryId +
                ", mTrackCategoryId=" + mTrackCategoryId +
                ", mVideoCategoryId=" + mVideoCategoryId +
                ", mbHasPlaylist=" + mbHasPlaylist +
                ", mbHasArtists=" + mbHasArtists +
                ", mbHasAlbums=" + mbHasAlbums +
                ", mbHasTracks=" + mbHasTracks +
                ", mbHasVideos=" + mbHasVideos +
                ", mImage='" + mImage + '\'' +
                '}';
    }
}
