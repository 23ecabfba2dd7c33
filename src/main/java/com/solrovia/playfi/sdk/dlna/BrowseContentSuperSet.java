/*
 * Wraps the result of one browse exchange with a DLNA media server: the BrowseResponse data and a
 * ResponseError status. The status arrives as a plain integer and is translated to the enum by
 * setResponseError, so a caller sets it with a code and reads back the enum through
 * getResponseError. Both fields are package-visible.
 */
package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

/**
 * The Enclosing class for communication with Dlna device server.
 */
@SuppressWarnings("unused")
public class BrowseContentSuperSet implements Serializable {

    /**
     * This member holds the response data from the server
     * (e.g. Playlists, Artists, Albums)
     */
    BrowseResponse mBrowseResponse;

    /**
     * This member holds the error from response, if happened while communicating with device.
     */
    ResponseError mResposneError; //Native error

    /**
     * @return BrowseResponse
     */
    public BrowseResponse getBrowseResponse() {
        // Null until setBrowseResponse has been called.
        return mBrowseResponse;
    }

    /**
     * @param BrowseResponse
     */
    public void setBrowseResponse(BrowseResponse BrowseResponse) {
        mBrowseResponse = BrowseResponse;
    }

    /**
     * @return ResponseError
     */
    public ResponseError getResponseError() {
        // Null on a new object until setResponseError receives a code from 0 to 16.
        return mResposneError;
    }

    /**
     * @param elem
     */
    public void setResponseError(int elem) {
        // Codes 0 to 16 each map to one constant in order; for example 3 gives BROWSE_RESPONSE and
        // 15 gives UPNP_SOCKET_READ_WRITE_TIMEOUT. Any other code matches no case and leaves the
        // earlier value in place, which is null if none was set.
        switch (elem) {
            case 0:
                mResposneError = ResponseError.SUCCESS;
                break;
            case 1:
                mResposneError = ResponseError.ADD_DEVICE;
                break;
            case 2:
                mResposneError = ResponseError.REMOVE_DEVICE;
                break;
            case 3:
                mResposneError = ResponseError.BROWSE_RESPONSE;
                break;
            case 4:
                mResposneError = ResponseError.BROWSE_REQUEST_FAILED;
                break;
            case 5:
                mResposneError = ResponseError.REFRESH_DEVICE;
                break;
            case 6:
                mResposneError = ResponseError.DEVICE_ERROR;
                break;
            case 7:
                mResposneError = ResponseError.DEVICE_SUSCRIBE;
                break;
            case 8:
                mResposneError = ResponseError.EVENT_NOTIFICATION;
                break;
            case 9:
                mResposneError = ResponseError.MAX_CALL_BACK_RESP_TYPE;
                break;
            case 10:
                mResposneError = ResponseError.SERVER_REMOVED;
                break;
            case 11:
                mResposneError = ResponseError.CONTENT_MODIFIED;
                break;
            case 12:
                mResposneError = ResponseError.NO_AUDIO_FOUND;
                break;
            case 13:
                mResposneError = ResponseError.NO_AUDIO_FOUND_FOR_THIS_CALL;
                break;
            case 14:
                mResposneError = ResponseError.DATA_MORE_THAN_REQUESTED;
                break;
            case 15:
                mResposneError = ResponseError.UPNP_SOCKET_READ_WRITE_TIMEOUT;
                break;
            case 16:
                mResposneError = ResponseError.UPNP_SOCKET_CONNECT;
                break;
        }
    }

    @Override
    public String toString() {
        // With no response set, the ternary yields null + " ", so the string ends in "null "; the
        // leading newline starts the dump on its own line.
        return "\n BrowseContentSuperSet : " + "mResposneError = " + mResposneError
                + ", mBrowseResponse = " + (mBrowseResponse != null ? mBrowseResponse.toString() : null + " ");
    }
}
