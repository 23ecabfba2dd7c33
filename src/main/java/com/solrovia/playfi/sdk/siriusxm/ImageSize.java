/*
 * Four image size levels, with ordinals 0 for THUMBNAIL up to 3 for LARGE.
 */
package com.solrovia.playfi.sdk.siriusxm;

public enum ImageSize {
    THUMBNAIL, SMALL, MEDIUM, LARGE
}
