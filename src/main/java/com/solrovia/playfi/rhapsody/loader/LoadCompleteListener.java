package com.solrovia.playfi.rhapsody.loader;

/**
 * An interface for notifying a listener that load task has completed.
 *
 */

public interface LoadCompleteListener {

    /**
     * Called after both success and failure, once the result broadcast has been sent.
     */
    void onLoadComplete();

}
