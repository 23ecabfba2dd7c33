/*
 * Lists the content kinds; fromIndex maps an ordinal back, so 2 gives ALBUM and 6 throws.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public enum ContentType implements Serializable {
    TRACK, ARTIST, ALBUM, STATION, FEATURED_STATION, TALK_SHOW;

    public static ContentType fromIndex(int i) {
        return ContentType.values()[i];
    }
}
