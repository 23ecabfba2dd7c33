/*
 * Wraps a failure as a checked exception that can carry a GooglePlayMusicStatus derived from an
 * integer error id. The JNI methods in this package take an instance as a parameter; setErrorEnum
 * translates a numeric id into a status, and getErrorEnum reads it back. The status field starts
 * out null and changes only through setErrorEnum.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

/**
 * This class represents the exception thrown by SDK-JNI
 */
public class GooglePlayMusicException extends Exception {

    /**
     * Error status mapped from the native error id, see {@link GooglePlayMusicStatus}
     */
    private GooglePlayMusicStatus mGooglePlayMusicErrorEnum;

    /**
     * Initialize a {@link GooglePlayMusicException} with a cause
     *
     * @param cause Cause of the exception
     */
    public GooglePlayMusicException(Exception cause) {
        // The wrapped exception is kept as the standard cause, and the status stays null until
        // setErrorEnum maps an id.
        super(cause);
    }

    /**
     * Initialize a {@link GooglePlayMusicException}
     */
    public GooglePlayMusicException() {}

    /**
     * Getter for an error enum
     *
     * @return Error enum
     */
    public GooglePlayMusicStatus getErrorEnum() {
        // Returns null if setErrorEnum was never called or only received ids that match no case.
        return mGooglePlayMusicErrorEnum;
    }

    /**
     * Given a google play music jni error id map it to {@link GooglePlayMusicStatus}
     *
     * @param jni_libErrorId Error Id returned from JNI layer
     */
    public void setErrorEnum(int jni_libErrorId) {
        // Each listed id sets exactly one status, and any other id (for example 0, -19 or -20)
        // matches no case and leaves the field unchanged. For example, setErrorEnum(-14) stores
        // RETRY, while a later setErrorEnum(-19) keeps RETRY. Because case order does not affect a
        // switch, new ids can be added anywhere without changing existing mappings.
        switch (jni_libErrorId) {
            case -18:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.ALL_TRACK_RETURNED;
                break;
            case -17:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.COUNT_IS_OUT_OF_INDEX;
                break;
            case -16:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.EMPTY_TRACKDETAILSLIST;
                break;
            case -15:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.AUTHERROR_RELOGIN;
                break;
            case -14:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.RETRY;
                break;
            case -13:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.NO_REGISTERED_DEVICES_ID;
                break;
            case -12:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.GET_ALL_SONGS_FIRST;
                break;
            case -11:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.FAILED_TO_DELETE_PLENTRY;
                break;
            case -10:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.EMPTY_PLAYLIST;
                break;
            case -9:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.PLAYLISTID_NOT_EXIST;
                break;
            case -8:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.JSON_PARSING_ERROR;
                break;
            case -7:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.NO_PLAYLIST;
                break;
            case -6:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.FAILED_TO_DELETE_PLAYLIST;
                break;
            case -5:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.FAILED_TO_CREATE_PLAYLIST;
                break;
            case -4:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.SONGID_NOT_EXIST;
                break;
            case -3:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.MEMORY_ALLOCATION_FAILED;
                break;
            case -2:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.EMPTY_TRACKLIST;
                break;
            case -1:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.LOGIN_FAILED;
                break;
            // This is the only id below -18 with a mapping, so -19 and -20 fall through with no
            // effect.
            case -21:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.INVALID_SECOND_FACTOR;
                break;
            // 6 and 28 are the only non-negative ids mapped; any other positive id is ignored.
            case 6:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.COULDNT_RESOLVE_HOST;
                break;
            case 28:
                mGooglePlayMusicErrorEnum = GooglePlayMusicStatus.CONNECTION_TIMEOUT;
                break;
        }
    }
}
