/*
 * Shows one of two playlist lists, chosen by playlistType: the user's own playlists, with subtext,
 * or the bookmarked ones. When the library store has marked its list as changed, it reloads from
 * the first page. That mark is checked on each resume and whenever the activity asks the current
 * screen to refresh.
 */
package com.solrovia.playfi.juke.ui.screens;

import com.solrovia.playfi.juke.ui.JukeUiManager;
import com.solrovia.playfi.juke.ui.PlaylistType;
import com.solrovia.playfi.juke.ui.browse.PlaylistListFragment;
import com.solrovia.playfi.juke.ui.listeners.TabRefreshListener;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.PlaylistDataSet;
import com.solrovia.playfi.sdk.juke.RelationUtils;

/**
 * The user's own playlists ({@link PlaylistType#CREATED_BY_ME}, with when each was made and its track count) or the
 * playlists the user bookmarked ({@link PlaylistType#BOOKMARKED}).
 */
public class CreatedByMeAndBookmarkedFragment extends PlaylistListFragment implements TabRefreshListener {

    @Override
    protected PlaylistDataSet fetchPlaylists() throws JukeException {
        // With a page already loaded, the next page is fetched through that page's "next" link. A
        // null playlists field means the first page, taken from the root link for the type.
        if (playlists != null) {
            return jukeManager.getPlaylistEntries(RelationUtils.getHrefUrl(playlists.getLinks(), null, "next"));
        }
        return jukeManager.getPlaylists(RelationUtils.getHrefUrl(jukeManager.getRootJuke().getLinks(), null,
                playlistType == PlaylistType.CREATED_BY_ME ? "user:playlists" : "user:favorite-playlists"));
    }

    @Override
    protected boolean isSubtextEnabled() {
        return playlistType == PlaylistType.CREATED_BY_ME;
    }

    @Override
    protected boolean shouldShowTitle() {
        // A title is shown only when this list stands alone, not inside another fragment.
        return getParentFragment() == null;
    }

    /** The two lists (by type) hear only their own loads; the type is read before it is set. */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.my_playlists_" + getArguments().getSerializable("com.solrovia.playfi.juke.extra.playlist_type") + "_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.juke.my_playlists_" + getArguments().getSerializable("com.solrovia.playfi.juke.extra.playlist_type") + "_fail";
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTabs();
    }

    @Override
    public void refreshTabs() {
        // A bookmark change sets only the shared name. The tab that sees it first takes it and
        // marks the other type by name, so that tab reloads on its next refresh too. Example: a
        // CREATED_BY_ME tab takes the mark and adds "CreatedByMeAndBookmarkedFragment_BOOKMARKED".
        boolean pending = JukeUiManager.getInstance().getPendingStringList().remove("CreatedByMeAndBookmarkedFragment");
        if (pending) {
            JukeUiManager.getInstance().getPendingStringList().add("CreatedByMeAndBookmarkedFragment_"
                    + (playlistType == PlaylistType.CREATED_BY_ME ? PlaylistType.BOOKMARKED : PlaylistType.CREATED_BY_ME));
        }
        // The non-short-circuit | removes the typed mark even when pending is already true, so
        // that mark cannot cause a second reload later.
        if (pending | JukeUiManager.getInstance().getPendingStringList().remove("CreatedByMeAndBookmarkedFragment_" + playlistType)) {
            // Running loads are cancelled and playlists cleared first, so fetchPlaylists starts
            // again at the first page.
            cancelTasks();
            playlists = null;
            reload();
        }
    }
}
