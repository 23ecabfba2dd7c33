package com.solrovia.playfi.juke.store;

import android.content.Context;

/**
 * Changes about artists: the screens make none of their own (an artist is in My Music through its tracks and albums).
 */
public class ArtistStore extends LibraryStore {

    public ArtistStore(Context context) {
        super(context);
    }
}
