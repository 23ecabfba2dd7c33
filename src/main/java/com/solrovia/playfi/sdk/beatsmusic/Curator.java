/*
 * Serializable curator record holding id, name, user name and id, a verified flag and follow and
 * playlist counts; only id, name, followed-by count and playlist count have getters.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

public class Curator implements Serializable{

    private String id;
    private String name;
    private String userName;
    private String userId;
    private boolean verified;
    /**
     * totalFollows, like userName, userId and verified, has no getter and is visible only through
     * toString.
     */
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

    public String toString() {
        return "BeatsMusicCurator Name [" + name
                + "] Id [" + id
                + "] UserName [" + userName
                + "] UserId [" + userId
                + "] Verified [" + verified
                + "] Total Follows [" + totalFollows
                + "] Total Followed By [" + totalFollowedBy
                + "] Playlist Count [" + playlistCount + "]";
    }


}
