package com.solrovia.playfi.sdk.tidal;

import com.solrovia.pr5utility.R;

/**
 * Constants of the TIDAL screens.
 */
public final class TidalConstants {
    /** Title of the artist lists. */
    public static final int ARTISTS_TITLE_ID = R.string.Tidal_Artists;

    private TidalConstants() {
    }
}
