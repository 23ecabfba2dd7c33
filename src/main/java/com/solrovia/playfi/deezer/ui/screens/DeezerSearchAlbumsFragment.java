/*
 * Shows album search results for the query passed in the fragment arguments. The query is also the
 * title, and each offset is loaded through the inherited deezerManager.
 */
package com.solrovia.playfi.deezer.ui.screens;

import android.os.Bundle;

import com.solrovia.playfi.deezer.ui.widgets.AbsAlbumsFragment;
import com.solrovia.playfi.sdk.deezer.AlbumDataSet2;
import com.solrovia.pr5utility.R;

/**
 * The albums that match a search.
 */
public class DeezerSearchAlbumsFragment extends AbsAlbumsFragment {

    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The creator must set arguments, as DeezerSearchFragment does; without them getArguments
        // returns null and this line throws.
        query = getArguments().getString("com.solrovia.playfi.deezer.extra.search_query");
    }

    @Override
    protected CharSequence getTitle() {
        return query;
    }

    @Override
    protected int getContextMenuId() {
        return R.menu.deezer_album_menu;
    }

    @Override
    protected AlbumDataSet2 loadAlbums(int offset) {
        // The offset comes from the caller and is forwarded unchanged.
        return deezerManager.searchAlbums(query, offset);
    }
}
