/*
 * Shows the user's playlists as a paged list, 20 per request. A tap opens the playlist's tracks,
 * and the row's menu can play the whole playlist. The task from createLoadTask fetches a page in
 * the background and broadcasts it. appendResults folds each page into resultSet, and
 * buildListItems turns that field into rows that carry a menu. Menu choices reach
 * onContextItemSelected after the base list has handled its remove item.
 */
package com.solrovia.playfi.rhapsody.ui.mymusic;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.rhapsody.loader.RhapsodyContainerTracksTask;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUiManager;
import com.solrovia.playfi.rhapsody.ui.search.RhapsodyListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's playlists: tapping one opens its tracks, its menu plays it.
 */
public class PlaylistsFragment extends RhapsodyListFragment {

    /**
     * Every page received so far, merged in order; null before the first page.
     */
    private RhapsodyPlaylistResultSet resultSet;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected int getTitleId() {
        return R.string.Rhapsody_Playlists;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.user_playlists_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.user_playlists_fail";
    }

    @Override
    protected void handleError(Intent intent) {
        RhapsodyUiManager.showError(getHostActivity(), (RhapsodyStatus) intent.getSerializableExtra("error_code"));
    }

    @Override
    protected int appendResults(Intent intent) {
        RhapsodyPlaylistResultSet page = (RhapsodyPlaylistResultSet) intent.getSerializableExtra("ResultSet");
        // Each later page is appended after the earlier playlists in a new set that takes the
        // latest page's offset. The first page is stored as it is.
        if (resultSet != null) {
            RhapsodyPlaylistResultSet merged = new RhapsodyPlaylistResultSet();
            merged.setOffset(page.getOffset());
            merged.setPlaylists(ArrayUtils.addAll(resultSet.getPlaylists(), page.getPlaylists()));
            resultSet = merged;
        } else {
            resultSet = page;
        }
        // Only this page's count is returned, and 0 when the page has no playlist array.
        return page.getPlaylists() != null ? page.getPlaylists().length : 0;
    }

    @Override
    protected Object getResultSet() {
        return resultSet;
    }

    @Override
    protected List<ListItem> buildListItems(Object data) {
        List<ListItem> items = new ArrayList<>();
        // Reads the field rather than data, so the rows always show everything merged so far.
        RhapsodyPlaylist[] playlists = resultSet != null ? resultSet.getPlaylists() : null;
        for (int i = 0; playlists != null && i < playlists.length; i++) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_CONTEXT_MENU);
            item.setTitle(playlists[i].getName());
            // Each row carries the playlist menu, whose play item is handled in
            // onContextItemSelected.
            item.setMenuResId(R.menu.rhapsody_playlist_list_item_menu);
            item.setData(playlists[i]);
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (item != null && item.getData() instanceof RhapsodyPlaylist) {
            RhapsodyPlaylist playlist = (RhapsodyPlaylist) item.getData();
            // Opens the playlist's track list by a local broadcast carrying its id and name.
            Intent intent = new Intent("com.solrovia.playfi.rhapsody.playlist_contents_fragment");
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", playlist.getId());
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", playlist.getName());
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected boolean onContextItemSelected(PopupMenu popup, MenuItem menuItem, ListItem item, int position) {
        // Only the play item on a playlist row is handled here. Returning false leaves any other
        // menu item unhandled.
        if (menuItem.getItemId() == R.id.rhapsody_play && item.getData() instanceof RhapsodyPlaylist) {
            // The playlist is played by its id and the PLAYLIST container type, not from tracks
            // held by this list.
            RhapsodyUiManager.getInstance().getPlaybackHandler().playContainer(((RhapsodyPlaylist) item.getData()).getId(),
                    RhapsodyContainerTracksTask.ContainerType.PLAYLIST, getBroadcastManager());
            return true;
        }
        return false;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(final int offset, final int limit) {
        return new BackgroundTask<Void, Void, RhapsodyStatus>() {
            private RhapsodyPlaylistResultSet page;

            @Override
            protected RhapsodyStatus doInBackground(Void... params) {
                try {
                    // Runs off the main thread, and the service singleton is looked up on each
                    // run.
                    page = RhapsodyService.getInstance().getPlaylists(offset, limit);
                    return RhapsodyStatus.SUCCESS;
                } catch (RhapsodyException e) {
                    // A service failure is turned into its status so that the failure broadcast
                    // can carry it.
                    return e.getErrorEnum();
                }
            }

            @Override
            protected void onPostExecute(RhapsodyStatus status) {
                Intent intent = new Intent(status == RhapsodyStatus.SUCCESS ? getSuccessAction() : getFailureAction());
                if (status == RhapsodyStatus.SUCCESS) {
                    intent.putExtra("ResultSet", page);
                    // A page of exactly 20 leaves more to load; any other size, 0 included, ends
                    // the list. With 45 playlists the pages hold 20, 20 and 5.
                    intent.putExtra("NoMoreData", 20 != (page.getPlaylists() != null ? page.getPlaylists().length : 0));
                } else {
                    intent.putExtra("error_code", status);
                }
                getBroadcastManager().sendBroadcast(intent);
            }
        };
    }
}
