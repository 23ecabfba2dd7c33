package com.solrovia.playfi.widget;

/**
 * Implement this interface when a callback method is desired for reporting
 * success results.
 */
public interface ResultCallback {

    /**
     * Called when operation is successful.
     *
     * @param results Any results from this operation.
     */
    void onSuccess(String results);
}
