package com.solrovia.playfi.widget;

/**
 * Implement this interface when a callback method is desired for error recovery.
 */
public interface ErrorCallback {

    /**
     * The error handler can implement this method to manage any error handling.
     *
     * @param message The error message to be reported to the user.
     */
    void onFailure(String message);
}
