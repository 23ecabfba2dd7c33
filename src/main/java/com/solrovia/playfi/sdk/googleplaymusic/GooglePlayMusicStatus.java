package com.solrovia.playfi.sdk.googleplaymusic;

/**
 * IGooglePlayMusic status
 */

public enum GooglePlayMusicStatus {
    /**
     * success authentication or service
     */
    SUCCESS,

    /**
     * login failed error
     */
    LOGIN_FAILED,

    /**
     * error occurs when all tracks list is empty
     */
    EMPTY_TRACKLIST,

    /**
     * memory allocation failed
     */
    MEMORY_ALLOCATION_FAILED,

    /**
     * songID doesn't exist
     */
    SONGID_NOT_EXIST,

    /**
     * failed to create playlist
     */
    FAILED_TO_CREATE_PLAYLIST,

    /**
     * failed to delete the playlist
     */
    FAILED_TO_DELETE_PLAYLIST,

    /**
     * no playlist exists on the server
     */
    NO_PLAYLIST,

    /**
     * error in json parsing
     */
    JSON_PARSING_ERROR,

    /**
     * playlist ID doesn't exist
     */
    PLAYLISTID_NOT_EXIST,

    /**
     * playlist is empty
     */
    EMPTY_PLAYLIST,

    /**
     * failed to delete playlist entry
     */
    FAILED_TO_DELETE_PLENTRY,

    /**
     * all songs should be retrieved first to add get stream urls
     */
    GET_ALL_SONGS_FIRST,

    /**
     * when no registered devices are found
     */
    NO_REGISTERED_DEVICES_ID,

    /**
     * Represents a retry if needed
     */
    RETRY,

    /**
     * Represents if google login status changed
     */
    AUTHERROR_RELOGIN,

    /**
     * error occurs when all track details list is empty
     */
    EMPTY_TRACKDETAILSLIST,

    /**
     * error occurs when count is out of index by fetching only subset
     * of all tracks
     */
    COUNT_IS_OUT_OF_INDEX,

    /**
     * Represents the case that we returned all tracks in the library
     */
    ALL_TRACK_RETURNED,

    /**
     * Represents the case where google play's call timed out
     */
    CONNECTION_TIMEOUT,

    /**
     * Represents a situation where a host couldn't be resolved (typically because of network issues)
     */
    COULDNT_RESOLVE_HOST,

    /**
     * Represents the case where google requires a second factor of authentication
     */
    INVALID_SECOND_FACTOR
}
