/*
 * Lists Juke albums matching a search query, page by page. The query arrives in the fragment
 * arguments, and fetchAlbums requests the first page from the root's album-search link and each
 * later page from the previous result's next link.
 */
package com.solrovia.playfi.juke.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.juke.ui.browse.AlbumListFragment;
import com.solrovia.playfi.sdk.juke.AlbumDataSet;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.pr5utility.R;

/**
 * An implementation of {@link AlbumListFragment} that displays a list of searched Albums on Juke.
 */
public class AlbumSearchResultsFragment extends AlbumListFragment {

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
    protected int getEmptyTextResId() {
        return R.string.No_Albums_Available_For_Your_Search;
    }

    @Override
    protected AlbumDataSet fetchAlbums() throws JukeException {
        AlbumDataSet ads;
        // With no stored data this is the first page, so the URL comes from the root's
        // catalog:album-search link or link template. After that, the next link of the last album
        // data set is used with the same query.
        if (albumDataSet == null) {
            String searchUrl = RelationUtils.getHrefUrl(jukeManager.getRootJuke().getLinks(), jukeManager.getRootJuke().getLinkTemplates(), "catalog:album-search");
            ads = jukeManager.searchAlbums(query, searchUrl);
        } else {
            String nextUrl = RelationUtils.getHrefUrl(albumDataSet.getLinks(), albumDataSet.getLinkTemplates(), "next");
            ads = jukeManager.searchAlbums(query, nextUrl);
        }
        return ads;
    }

    @Override
    protected String getResultAction() {
        return "com.solrovia.playfi.juke.ui.search.albums_success";
    }

    @Override
    protected String getErrorAction() {
        return "com.solrovia.playfi.juke.ui.search.albums_fail";
    }

    @Override
    protected String getLogTag() {
        return "JukeSearchAlbumsFragment";
    }
}
