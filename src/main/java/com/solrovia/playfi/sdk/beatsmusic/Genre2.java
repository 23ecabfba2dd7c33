/*
 * Serializable genre record whose fields and toString match Curator's: id, name, user name and id,
 * a verified flag and follow and playlist counts, with getters for four of them.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

public class Genre2 implements Serializable {

    private String id;
    private String name;
    private String userName;
    private String userId;
    private boolean verified;
    private int totalFollows;
    private int totalFollowedBy;
    private int playlistCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTotalFollowedBy() {
        return totalFollowedBy;
    }

    public int getPlaylistCount() {
        return playlistCount;
    }

    /**
     * Prints all eight fields; userName, userId, verified and totalFollows are read nowhere else
     * in this class.
     */
    public String toString() {
        return "BeatsMusicGenre Name [" + name
                + "] Id [" + id
                + "] UserName [" + userName
                + "] UserId [" + userId
                + "] Verified [" + verified
                + "] Total Follows [" + totalFollows
                + "] Total Followed By [" + totalFollowedBy
                + "] Playlist Count [" + playlistCount + "]";
    }
}
