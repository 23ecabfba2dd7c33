/*
 * Supplies PlaylistListFragment with the playlists that match the search_query argument. The first
 * page comes from the root's "catalog:playlist-search" link or template, and each later page from
 * the "next" link of the playlists already held. Its fixed success and failure actions and hidden
 * title suit its use inside the search results.
 */
package com.solrovia.playfi.juke.ui.search;

import com.solrovia.playfi.juke.ui.browse.PlaylistListFragment;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.PlaylistDataSet;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.pr5utility.R;

/**
 * The playlists found on Juke for the search query.
 */
public class PlaylistSearchResultsFragment extends PlaylistListFragment {

    @Override
    protected PlaylistDataSet fetchPlaylists() throws JukeException {
        // The choice rests only on whether playlists is held, not on the task type; root links and
        // templates are both passed so a templated search rel resolves.
        String url = playlists != null ? RelationUtils.getHrefUrl(playlists.getLinks(), null, "next")
                : RelationUtils.getHrefUrl(jukeManager.getRootJuke().getLinks(), jukeManager.getRootJuke().getLinkTemplates(), "catalog:playlist-search");
        return jukeManager.getPlaylist(getArguments().getString("com.solrovia.playfi.juke.extra.search_query"), url);
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Playlists_Available_For_Your_Search;
    }

    @Override
    protected boolean shouldShowTitle() {
        return false;
    }

    @Override
    protected String getSuccessAction() {
        // These action strings are the same for every instance, unlike the per-instance actions of
        // the Juke list screens.
        return "com.solrovia.playfi.juke.ui.search.playlists_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.juke.ui.search.playlists_fail";
    }
}
