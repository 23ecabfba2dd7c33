package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

/**
 * <p>Beats Music activity.</p>
 *
 */
public class BeatsMusicActivity2 implements Serializable
{
    private String id;
    private String name;
    /**
     * A stored count, not derived from any list held in this class.
     */
    private int playlistCount;

    /**
     * Returns activity id.
     *
     * @return Activity Id.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns activity name.
     *
     * @return Activity name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns playlist count for current activity.
     *
     * @return Number of playlists for current activity.
     */
    public int getPlaylistCount() {
        return playlistCount;
    }


    @Override
    public String toString() {

        // The printed prefix is BeatsMusicActivity, without the 2, so log text does not match the
        // class name exactly.
        return "BeatsMusicActivity Name [" + name + "]" +
                " Id [" + id + "] " + "Total Playlists [" + playlistCount + "]";
    }
}
