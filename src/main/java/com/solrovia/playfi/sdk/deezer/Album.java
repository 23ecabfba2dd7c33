/*
 * Holds one album's metadata as plain fields exposed through read-only getters, together with its
 * artist and its track list. No method assigns the fields beyond their initializers, so values
 * arrive only through field-level population such as Java deserialization; until then id is -1 and
 * tracks is an empty list. Hashing and display both rest on id alone.
 */
package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Album implements Serializable {

    private static final long serialVersionUID = -588844423268337876L;

    private long id = -1;
    private String title;
    private String cover;
    private String link;
    private long genre_id;
    private String label;
    private String release_date;
    private long duration;
    private int fans;
    private int rating;
    private String cover_small;
    private String cover_medium;
    private String cover_big;
    private boolean available;
    private Artist artist;

    private List<Track> tracks = new ArrayList<>();

    public long getAlbumId() {
        return id;
    }

    public String getAlbumTitle() {
        return title;
    }

    public String getAlbumCover() {
        return cover;
    }

    /**
     * Returns the same cover field as getAlbumCover.
     */
    public String getThumbnailUrl() {
        return cover;
    }

    public List<Track> getAlbumTracks() {
        return tracks;
    }

    public String getAlbumLink() {
        return link;
    }

    public long getAlbumGenreId() {
        return genre_id;
    }

    public String getAlbumLabel() {
        return label;
    }

    public long getAlbumDuration() {
        return duration;
    }

    public int getAlbumFans() {
        return fans;
    }

    public int getAlbumRating() {
        return rating;
    }

    public String getAlbumReleaseDate() {
        return release_date;
    }

    public boolean isAlbumAvailable() {
        return available;
    }

    public String getCoverSmall() {
        return cover_small;
    }

    public String getCoverMedium() {
        return cover_medium;
    }

    public String getCoverBig() {
        return cover_big;
    }

    public Artist getAlbumsArtist() {
        return artist;
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR-ing its high and low halves: the default id -1 gives
     * 0, and id 5 gives 5.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return id + "";
    }
}
