/*
 * Loads pages of albums for AbsAlbumsFragment from one of four sources chosen by the arguments,
 * and serves as its own AlbumMenuExtras so that favourite toggles reach it. Only when the
 * favourites list is shown does a change clear the held results and reload them; the other lists
 * stay as they are.
 */
package com.solrovia.playfi.tidal.ui.screens;

import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.AlbumFilter;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.extras.AlbumMenuExtras;
import com.solrovia.playfi.tidal.ui.widgets.AbsAlbumsFragment;
import com.solrovia.pr5utility.R;

/**
 * A whole list of albums: the favourite albums, or all of a section's albums (a search's, an
 * artist's albums, EPs and singles or appearances, or an editorial list's). The favourites show
 * again after a change.
 */
public class TidalAlbumsFragment extends AbsAlbumsFragment implements AlbumMenuExtras {

    private boolean isFavorites() {
        return TidalActivity.LIST_FAVORITES.equals(getArguments().getString(TidalActivity.EXTRA_LIST));
    }

    @Override
    protected AlbumResultSet loadAlbumPage(int offset, int limit) throws TidalException {
        Bundle args = getArguments();
        // The order of the tests matters: the favourites flag comes first, then a search query,
        // then an artist id, and arguments with none of these fall through to an editorial list.
        // For example, arguments that hold both a query and an artist id load search results.
        if (isFavorites()) {
            return tidalManager.getFavoriteAlbums(limit, offset);
        } else if (args.containsKey(TidalActivity.EXTRA_QUERY)) {
            return tidalManager.searchAlbums(args.getString(TidalActivity.EXTRA_QUERY), limit, offset);
        } else if (args.containsKey("com.solrovia.playfi.tidal.extra.artist_id")) {
            return tidalManager.getArtistAlbums(args.getLong("com.solrovia.playfi.tidal.extra.artist_id"),
                    (AlbumFilter) args.getSerializable(TidalActivity.EXTRA_ALBUM_FILTER), limit, offset);
        }
        return tidalManager.getAlbumsForType(TidalSectionsFragment.editorialPath(args), TidalSectionsFragment.editorialType(args), limit, offset);
    }

    @Override
    protected AlbumMenuExtras getAlbumMenuExtras() {
        return this;
    }

    @Override
    public void onAlbumChanged() {
        // Toggling a favourite changes only the favourites list, so search, artist and editorial
        // lists skip the reload.
        if (isFavorites()) {
            albumResults = null;
            reloadResults();
        }
    }

    @Override
    protected CharSequence getTitleText() {
        // The title uses the same favourites test, so search, artist and editorial lists all share
        // the plain Albums title.
        return getString(isFavorites() ? R.string.Tidal_Favorite_Albums : R.string.Albums);
    }
}
