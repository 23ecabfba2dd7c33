/*
 * Supplies ArtistListFragment with the user's favourite artists, page by page. The first load
 * reads the root's "user:favorite-artists" link, and each further page follows the "next" link of
 * the data set already held. On resume, or when asked by a parent tab host, a
 * "JukeFavoriteArtists" mark in the shared pending list clears the held data set and reloads.
 */
package com.solrovia.playfi.juke.ui.screens;

import com.solrovia.playfi.juke.ui.JukeUiManager;
import com.solrovia.playfi.juke.ui.browse.ArtistListFragment;
import com.solrovia.playfi.juke.ui.listeners.TabRefreshListener;
import com.solrovia.playfi.sdk.juke.ArtistDataSet;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.playfi.widget.TaskType;

/**
 * The artists of the user's favourite tracks and albums, with a row that plays them all.
 */
public class JukeArtistsFragment extends ArtistListFragment implements TabRefreshListener {

    @Override
    protected ArtistDataSet fetchArtists() throws JukeException {
        // A page task with data held follows "next"; a first load, or any load after refreshTabs
        // cleared artistDataSet, starts again at the favourites link.
        String url = getTaskType() == TaskType.TASK_TYPE_PAGE && artistDataSet != null
                ? RelationUtils.getHrefUrl(artistDataSet.getLinks(), null, "next")
                : RelationUtils.getHrefUrl(jukeManager.getRootJuke().getLinks(), null, "user:favorite-artists");
        return jukeManager.getArtistList(url);
    }

    @Override
    protected boolean shouldShowShuffle() {
        return true;
    }

    @Override
    protected boolean shouldShowTitle() {
        return getParentFragment() == null;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTabs();
    }

    @Override
    public void refreshTabs() {
        if (JukeUiManager.getInstance().getPendingStringList().remove("JukeFavoriteArtists")) {
            // Nulling the data set makes the next fetch start at the first page instead of
            // following "next".
            artistDataSet = null;
            reload();
        }
    }
}
