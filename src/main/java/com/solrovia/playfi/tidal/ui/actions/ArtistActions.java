/*
 * Maps an artist's popup menu onto MediaActions' favourite helpers, with Artist.class as the kind;
 * an artist menu offers only the favourite lookup and the toggle.
 */
package com.solrovia.playfi.tidal.ui.actions;

import android.content.Context;
import android.view.MenuItem;

import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.tidal.ui.extras.ArtistMenuExtras;

/**
 * The actions of an artist's popup menu.
 */
public class ArtistActions extends MediaActions {

    public ArtistActions(Context context) {
        super(context);
    }

    public void loadFavoriteState(String artistId, MenuItem menuItem) {
        loadFavoriteState(Artist.class, artistId, menuItem);
    }

    public void addToFavorites(String artistId, String name, MenuItem menuItem, ArtistMenuExtras extras, boolean detailScreenShown) {
        // onArtistChanged is passed as the Runnable only when extras exist.
        toggleFavorite(Artist.class, artistId, name, extras == null ? null : extras::onArtistChanged);
    }
}
