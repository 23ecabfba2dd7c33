/*
 * Names the three kinds of Deezer search target.
 */
package com.solrovia.playfi.sdk.deezer;

public enum DeezerSearchType {

    TRACKS,
    ARTISTS,
    ALBUMS
}
