/*
 * Single-method callback whose onFinished takes no arguments and returns nothing.
 */
package com.solrovia.playfi.sdk.tidal;

public interface Listener {
    void onFinished();
}
