/*
 * Listener interface whose single onDone method takes no arguments.
 */
package com.solrovia.playfi.sdk.qqmusic;

public interface SimpleCallback {
    void onDone();
}
