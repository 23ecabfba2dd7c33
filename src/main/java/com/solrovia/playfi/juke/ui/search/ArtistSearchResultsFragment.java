/*
 * Lists Juke artists matching a search query, one page per fetch. The query is read from the
 * fragment arguments, and fetchArtists builds the first request from the root's artist-search link
 * and each later one from the previous result's next link.
 */
package com.solrovia.playfi.juke.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.juke.ui.browse.ArtistListFragment;
import com.solrovia.playfi.sdk.juke.ArtistDataSet;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.pr5utility.R;

/**
 * An implementation of {@link ArtistListFragment} that displays a list of searched Artists on Juke.
 */
public class ArtistSearchResultsFragment extends ArtistListFragment{

    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, query stays null and is passed to the search as null.
        if (getArguments() != null) {
            query = getArguments().getString("com.solrovia.playfi.juke.extra.search_query");
        }
    }

    @Override
    protected ArtistDataSet fetchArtists() throws JukeException {
        ArtistDataSet ads;
        // While no artist data set is stored, the search URL comes from the root's
        // catalog:artist-search link or template. Once a page exists, its next link or template is
        // used, always with the same query.
        if (artistDataSet == null) {
            String searchUrl = RelationUtils.getHrefUrl(jukeManager.getRootJuke().getLinks(), jukeManager.getRootJuke().getLinkTemplates(), "catalog:artist-search");
            ads = jukeManager.searchArtists(query, searchUrl);
        } else {
            String nextUrl = RelationUtils.getHrefUrl(artistDataSet.getLinks(), artistDataSet.getLinkTemplates(), "next");
            ads = jukeManager.searchArtists(query, nextUrl);
        }
        return ads;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Artists_Available_For_Your_Search;
    }

    @Override
    protected String getResultAction() {
        return "com.solrovia.playfi.juke.ui.search.artist_success";
    }

    @Override
    protected String getErrorAction() {
        return "com.solrovia.playfi.juke.ui.search.artist_fail";
    }

    @Override
    protected String getLogTag() {
        return "JukeSearchArtistsFragment";
    }
}
