package com.solrovia.playfi.sdk.dlna;

/**
 * UPnP class of a container (BrowseContentId.setClassType); NONE for audio items.
 */
public enum ContentClassType {
    STORAGE,
    GENRE,
    ARTIST,
    ALBUM,
    NONE
}
