/*
 * Three playlist visibility choices: all, public or private.
 */
package com.solrovia.playfi.sdk.tidal;

public enum PlaylistVisibility {
    ALL,
    PUBLIC,
    PRIVATE
}
