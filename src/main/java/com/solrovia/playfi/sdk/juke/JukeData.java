/*
 * JukeLocalStore compares stored data's type number with these ordinals, so reordering constants
 * changes decoding.
 */
package com.solrovia.playfi.sdk.juke;

public class JukeData {
    public enum JukeDataType {

        TRACKDATASET,
        ARTISTDATASET,
        ALBUMDATASET,
        GENREDATASET,
        PLAYLISTDATASET,
        ENTRYDATASET,
        ALBUM,
        TRACK,
        PLAYLIST,
        ARTIST
    }
}
