package com.solrovia.playfi.qqmusic.ui.widgets;

/**
 * Allows for a fragment to request a String to be passed in
 */

public interface StringCallback {

    /**
     * The implementation of the method used to pass in the string
     * @param string The string to pass in
     */
    void onStringReceived(String string);

}
