/*
 * Pages artists for ArtistResultsFragment, 20 at a time, either from the favourites or from a
 * search. It listens to its own artist menus, so the favourites list reloads after a toggle.
 */
package com.solrovia.playfi.tidal.ui.screens;

import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.extras.ArtistMenuExtras;
import com.solrovia.playfi.tidal.ui.widgets.ArtistResultsFragment;

/**
 * A whole list of artists: the favourite artists, or all the artists a search found. The
 * favourites show again after a change.
 */
public class TidalArtistsFragment extends ArtistResultsFragment implements ArtistMenuExtras {

    private boolean isFavorites() {
        return TidalActivity.LIST_FAVORITES.equals(getArguments().getString(TidalActivity.EXTRA_LIST));
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected ArtistResultSet fetchArtists(int offset, int limit) throws TidalException {
        // Any list that is not the favourites is treated as a search, and the query is read from
        // the arguments.
        return isFavorites() ? tidalManager.getFavoriteArtists(limit, offset)
                : tidalManager.searchArtists(getArguments().getString(TidalActivity.EXTRA_QUERY), limit, offset);
    }

    @Override
    protected ArtistMenuExtras getArtistMenuExtras() {
        return this;
    }

    @Override
    public void onArtistChanged() {
        // Search results do not change when a favourite is toggled, so only the favourites list
        // drops resultSet and reloads.
        if (isFavorites()) {
            resultSet = null;
            reloadResults();
        }
    }
}
