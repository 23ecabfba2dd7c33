/*
 * Holds a playlist's metadata, its creator and its track list, read through getters only. Unlike
 * Album, tracks has no initializer, so it stays null until filled, and nb_tracks starts at -1, so
 * getNoOfTracks reports -1 while the count is unset.
 */
package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;
import java.util.List;

public class Playlist implements Serializable {

    private static final long serialVersionUID = -5512791056455546607L;

    private long id;
    private String title;
    private long duration;
    private boolean collaborative;
    private boolean is_loved_track;
    private int rating;
    private String link;
    private String picture;
    private String picture_small;
    private String picture_medium;
    private String picture_big;
    private List<Track> tracks;

    private int nb_tracks = -1;
    private Creator creator;


    public long getPlaylistId() {
        return id;
    }

    public String getPlaylistTitle() {
        return title;
    }

    public long getPlaylistDuration() {
        return duration;
    }

    public boolean isPlaylistCollaborative() {
        return collaborative;
    }

    public boolean isPlaylistLoved() {
        return is_loved_track;
    }

    public int getPlaylistRating() {
        return rating;
    }

    public String getPlaylistLink() {
        return link;
    }

    /**
     * getPlaylistPicture, getPicture and getThumbnailUrl all return the same picture field.
     */
    public String getPlaylistPicture() {
        return picture;
    }

    public String getPicture() {
        return picture;
    }

    /**
     * The picture_* sizes are exposed under the same getCover* names that Album uses.
     */
    public String getCoverSmall() {
        return picture_small;
    }

    public String getCoverMedium() {
        return picture_medium;
    }

    public String getCoverBig() {
        return picture_big;
    }

    public Creator getPlaylistCreator() {
        return creator;
    }

    public int getNoOfTracks() {
        return nb_tracks;
    }

    public List<Track> getPlaylistTracks() {
        return tracks;
    }

    public String getThumbnailUrl() {
        return picture;
    }


    /**
     * A non-static inner class, so each Creator holds a reference to an enclosing Playlist, and
     * serializing a Creator also writes that Playlist.
     */
    public class Creator implements Serializable {
        private static final long serialVersionUID = -1682520450877496743L;
        private long id;
        private String name;

        public long getCreatorId() {
            return id;
        }

        public String getCreatorName() {
            return name;
        }
    }
}
