/*
 * Decides which track source this paging list reads, checking in order: favourites, a search
 * query, an artist's top tracks, else an editorial list resolved through TidalSectionsFragment's
 * static helpers. The fragment is its own TrackMenuExtras, so a track change from an item menu
 * calls onTrackChanged. Only the favourites list drops its results and reloads after such a
 * change.
 */
package com.solrovia.playfi.tidal.ui.screens;

import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.SearchItem;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.extras.TrackMenuExtras;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;
import com.solrovia.pr5utility.R;

/**
 * A whole list of tracks: the favourite tracks, or all of a section's tracks (a search's, an
 * artist's top tracks or an editorial list's). The favourites show again after a change.
 */
public class TidalTracksFragment extends AbsTracksFragment implements TrackMenuExtras {

    @Override
    public TrackResultSet fetchTracks(TidalApiClient apiClient, int limit, int offset, Object parameter) throws TidalException {
        Bundle args = getArguments();
        // The favourites list argument wins over a query or an artist id, because it is checked
        // first.
        if (TidalActivity.LIST_FAVORITES.equals(args.getString(TidalActivity.EXTRA_LIST))) {
            return apiClient.getFavoriteTracks(limit, offset);
        } else if (args.containsKey(TidalActivity.EXTRA_QUERY)) {
            // The query alone chooses a track search, as when a sections screen's "See all" copies
            // its arguments here.
            return apiClient.searchTracks(args.getString(TidalActivity.EXTRA_QUERY), limit, offset);
        } else if (args.containsKey("com.solrovia.playfi.tidal.extra.artist_id")) {
            // The artist id is stored as a long by TidalSectionsFragment and read the same way
            // here.
            return apiClient.getTopTracks(args.getLong("com.solrovia.playfi.tidal.extra.artist_id"), limit, offset);
        }
        // Without favourites, a query or an artist, the editorial path and type come from the same
        // helpers that the sections screen uses, so both screens show the same list.
        SearchItem type = TidalSectionsFragment.editorialType(args);
        return apiClient.getTracksForType(TidalSectionsFragment.editorialPath(args), type, limit, offset);
    }

    @Override
    public TrackMenuExtras getTrackMenuExtras() {
        return this;
    }

    @Override
    public void onTrackChanged() {
        // Other lists keep their results after a track change; only the favourites can change from
        // an item action.
        if (TidalActivity.LIST_FAVORITES.equals(getArguments().getString(TidalActivity.EXTRA_LIST))) {
            mTracksResultSet = null;
            reloadResults();
        }
    }

    @Override
    protected CharSequence getTitleText() {
        // The favourites get their own title; every other list is titled plainly "Tracks".
        return getString(TidalActivity.LIST_FAVORITES.equals(getArguments().getString(TidalActivity.EXTRA_LIST))
                ? R.string.Tidal_Favorite_Tracks : R.string.Tracks);
    }
}
