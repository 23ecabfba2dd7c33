/*
 * Supplies AlbumListFragment with its albums, choosing between two sources on the EXTRA_LIST
 * argument: the Discover album chart, or the user's favourite albums read from the root's
 * "user:favorite-albums" link. On resume, or when a parent tab host calls refreshTabs, it consumes
 * the shared "JukeFavoriteAlbums" mark and, if the mark was set, drops the held albums and
 * reloads.
 */
package com.solrovia.playfi.juke.ui.screens;

import com.solrovia.playfi.juke.ui.JukeUiManager;
import com.solrovia.playfi.juke.ui.browse.AlbumListFragment;
import com.solrovia.playfi.juke.ui.listeners.TabRefreshListener;
import com.solrovia.playfi.sdk.juke.AlbumDataSet;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.RelationUtils;

/**
 * A list of Juke albums: the user's favourite albums (list "favorites", with a row that plays them all) or the album
 * chart (list "album_charts").
 */
public class JukeAlbumsFragment extends AlbumListFragment implements TabRefreshListener {

    public static final String LIST_CHARTS = "album_charts";

    /**
     * Needs arguments to be set; any list value other than "favorites", including none, is treated
     * as the chart.
     */
    private boolean isFavorites() {
        return JukeTracksFragment.LIST_FAVORITES.equals(getArguments().getString(JukeTracksFragment.EXTRA_LIST));
    }

    @Override
    protected AlbumDataSet fetchAlbums() throws JukeException {
        if (!isFavorites()) {
            return jukeManager.getDiscover().getAlbumChartsResultSet();
        }
        return jukeManager.getAlbums(RelationUtils.getHrefUrl(jukeManager.getRootJuke().getLinks(), null, "user:favorite-albums"));
    }

    @Override
    protected boolean shouldShowShuffle() {
        return isFavorites();
    }

    @Override
    protected boolean shouldShowTitle() {
        // The title shows only when the list stands alone, not when it sits as a tab in a parent
        // fragment.
        return getParentFragment() == null;
    }

    @Override
    protected String getLoadAction() {
        // Suffixing the action with this instance's identity hash gives each instance its own
        // action string, so two album lists alive at once do not react to each other's loads.
        return super.getLoadAction() + System.identityHashCode(this);
    }

    @Override
    protected String getErrorAction() {
        return super.getErrorAction() + System.identityHashCode(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTabs();
    }

    @Override
    public void refreshTabs() {
        // remove returns true only if the mark was there, so each change causes one reload and the
        // mark is used up; chart lists never consume it.
        if (isFavorites() && JukeUiManager.getInstance().getPendingStringList().remove("JukeFavoriteAlbums")) {
            albumDataSet = null;
            reload();
        }
    }
}
