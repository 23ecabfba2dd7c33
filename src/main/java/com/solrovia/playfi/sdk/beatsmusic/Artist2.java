/*
 * Serializable artist record with getters only for id, name, total albums and total tracks; the
 * other counts, flags and reference-user fields are read only in toString.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

public class Artist2 implements Serializable{

    private String id;
    private String name;
    /**
     * The counts mix int fields, which default to 0, with String fields such as totalSingles,
     * which stay null and print as null until given a value.
     */
    int totalAlbums;
    private String totalSingles;
    private String totalEps;
    private String totalLps;
    private boolean streamable;
    private boolean verified;
    int totalFreeplays;
    int totalFollows;
    int totalFollowedBy;
    private String refUserId;
    private String refUserDisplayName;
    int popularity;
    private String totalCompilations;
    int totalTracks;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTotalAlbums() {
        return totalAlbums;
    }

    public int getTotalTracks() {
        return totalTracks;
    }

    /**
     * Prints all sixteen fields in one bracketed line; the singles, EPs, LPs, compilations,
     * follow, freeplay and popularity values are read nowhere else in this class.
     */
    public String toString() {
        return "Artist Name [" + name
                + "] Id [" + id
                + "] Ref User Display Name [" + refUserDisplayName
                + "] Ref User Id [" + refUserId
                + "] Streamable [" + streamable
                + "] Verified [" + verified
                + "] Popularity [" + popularity
                + "] Total Albums [" + totalAlbums
                + "] Total Singles [" + totalSingles
                + "] Total Eps [" + totalEps
                + "] Total Lps [" + totalLps
                + "] Total Compilations [" + totalCompilations
                + "] Total Follows [" + totalFollows
                + "] Total Followed By [" + totalFollowedBy
                + "] Total Freeplays [" + totalFreeplays
                + "] Total Tracks [" + totalTracks + "]";
    }
}
