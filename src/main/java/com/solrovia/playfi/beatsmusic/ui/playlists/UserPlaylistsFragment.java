/*
 * Lists the user's own playlists a page at a time on top of ItemListFragment. createLoadTask
 * starts LoadPlaylistsTask, which fetches one page from BeatsMusicFacade and sends a local
 * broadcast with the success or fail action. onResultReceived then appends the page to resultSet,
 * and setParameter turns a result set into list rows tagged with PlaylistItem. Row popups rate a
 * playlist through likeController, and activating a row broadcasts that playlist's details.
 * resultSet is shared by loading, saving and restoring; the services are set in onAttach, so they
 * are null before attach.
 */
package com.solrovia.playfi.beatsmusic.ui.playlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.beatsmusic.BeatsMusicServices;
import com.solrovia.playfi.beatsmusic.ui.ImageUrls;
import com.solrovia.playfi.beatsmusic.ui.LikeController;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicFacade;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.sdk.beatsmusic.PlaylistResultSet2;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserPlaylistsFragment extends ItemListFragment {

    /**
     * Sent as the limit of each page load.
     */
    private static int pageSize = 20;
    /**
     * Every playlist loaded so far, merged page by page; null until the first page arrives or a
     * state restore fills it.
     */
    private PlaylistResultSet2 resultSet;
    protected LikeController likeController;
    protected BeatsMusicFacade playlistService;
    private String songsLabel;
    /**
     * Keeps the header to at most once per adapter; reset in onBeforeAdapterCreate.
     */
    private boolean headerShown;

    @Override
    protected String getFragmentTag() {
        return "BeatsUserPlaylistsFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_BeatsMusic_MyPlaylists;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)v).setText(R.string.No_Playlists);
        return v;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.Beats_No_More_Data;
    }

    @Override
    protected int getPageSize() {
        return pageSize;
    }

    @Override
    protected Object getResultSet() {
        return resultSet;
    }

    @Override
    public void onAttach(Context context) {

        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        // Read once here and reused in every row subtitle, so rows can only be built after attach.
        songsLabel = getResources().getString(R.string.Songs);
        likeController = BeatsMusicServices.getInstance().getLikeController(context);
        playlistService = BeatsMusicFacade.getInstance();
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new LoadPlaylistsTask(offset, limit);
    }

    @Override
    protected void onLoadFailed(Intent intent) {

        Toast.makeText(getUiContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int onResultReceived(Intent intent) {

        PlaylistResultSet2 res = (PlaylistResultSet2)intent.getSerializableExtra("ResultSet");

        // The merged set takes the total and offset of the newest page and appends the new
        // playlists to the old ones. With 20 held and a page of 20 at offset 20, it holds 40
        // playlists with offset 20.
        if (resultSet != null) {
            PlaylistResultSet2 merged = new PlaylistResultSet2();
            merged.setTotalResults(res.getTotalResults());
            merged.setOffset(res.getOffset());
            merged.setPlaylists((com.solrovia.playfi.sdk.beatsmusic.Playlist2[])org.apache.commons.lang3.ArrayUtils.addAll(resultSet.getPlaylists(), res.getPlaylists()));
            resultSet = merged;
        }
        else {
            resultSet = res;
        }

        com.solrovia.playfi.sdk.beatsmusic.Playlist2[] playlists = res.getPlaylists();
        // Returns the size of the new page only, or 0 when it carries no array, not the merged
        // count.
        return playlists == null ? 0 : playlists.length;
    }

    /**
     * Returns false here, so no header row is built unless a subclass overrides this.
     */
    protected boolean shouldShowHeader() {
        return false;
    }

    protected int getItemMenuResId() {
        return R.menu.beatsmusic_user_playlist_list_item_menu;
    }

    @Override
    protected void onBeforeAdapterCreate() {
        // Lets a new adapter show the header again on its first non-empty batch.
        headerShown = false;
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.beatsmusic.user_playlist_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.beatsmusic.user_playlist_success";
    }

    @Override
    protected void saveState(Bundle state, String keyPrefix) {
        // Only resultSet is saved, under keyPrefix itself. restoreState reads the same key back
        // and gets null if nothing was stored.
        state.putSerializable(keyPrefix, resultSet);
    }

    @Override
    protected void restoreState(Bundle state, String keyPrefix) {
        resultSet = (PlaylistResultSet2)state.getSerializable(keyPrefix);
    }

    /**
     * The inverse of this value is sent as search_disabled when a row is opened.
     */
    protected boolean isSearchEnabled() {
        return true;
    }

    /**
     * Builds "hours:minutes:seconds" with no zero padding, as the other screens do for the same
     * extra. For example, 3725 seconds gives "1:2:5". Zero or negative input gives "0:0:0".
     */
    private static String formatDuration(int seconds) {

        String ret = "0:0:0";

        if (seconds > 0) {

            int hours, minutes;

            // With 7260 seconds: hours 2, minutes 1, remaining seconds 0, giving "2:1:0".
            hours = seconds / 3600;
            minutes = (seconds % 3600) / 60;
            seconds = seconds - (hours * 60 * 60) - (minutes * 60);
            ret = hours + ":" + minutes + ":" + seconds;
        }

        return ret;
    }

    @Override
    protected List<ListItem> setParameter(Object parameter) {

        List<ListItem> items = new ArrayList<ListItem>();

        if (parameter != null) {
            PlaylistResultSet2 results = (PlaylistResultSet2)parameter;
            com.solrovia.playfi.sdk.beatsmusic.Playlist2[] playlists = results.getPlaylists();
            int playlistsCount = playlists == null ? 0 : playlists.length;

            // A header needs all three conditions: not yet shown for this adapter, at least one
            // playlist in this batch, and shouldShowHeader true.
            if (!headerShown && playlistsCount > 0 && shouldShowHeader()) {
                ListItem header = new ListItem(ListItemType.LIST_ITEM_HEADER);
                header.setTitle(getResources().getString(R.string.Playlists).toUpperCase(Locale.getDefault()));
                header.setSelectable(false);
                items.add(header);
                headerShown = true;
            }

            for (int i = 0; i < playlistsCount; i++) {

                String name = playlists[i].getName();
                String id = playlists[i].getId();
                int trackCount = playlists[i].getTrackCount();
                // The duration is formatted once; the same text goes into the subtitle and into
                // PlaylistItem for the activation broadcast.
                String duration = formatDuration(playlists[i].getDuration());
                int totalSubscribers = playlists[i].getTotalSubscribers();


                ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                item.setTitle(name);
                item.setContextMenuResId(getItemMenuResId());
                // The subtitle puts the count, songsLabel and duration in that order; for example,
                // 12 tracks over 2700 seconds end in "12 ", the label, then " - 0:45:0".
                item.setSubtitle(trackCount + " " + songsLabel + " - " + duration);
                item.setArtUrl(ImageUrls.getSmallImageUrl(id, ImageUrls.ImageType.TYPE_PLAYLIST));
                // The tag carries what the popup and activation handlers need, so they never look
                // back into resultSet.
                item.setTag(new PlaylistItem(id, name, duration, trackCount, totalSubscribers));

                items.add(item);
            }
        }

        return items;
    }

    @Override
    protected void onPopupMenuShown(PopupMenu menu, ListItem item, int position) {

        Object tag = item.getTag();

        // Like, dislike and add-to-playlist start disabled, and only like and dislike go to
        // updateButtons. The item menu must hold all three ids, or findItem returns null and
        // setEnabled throws.
        if (tag instanceof PlaylistItem) {

            PlaylistItem playlistItem = (PlaylistItem)tag;

            MenuItem likeMenuItem = menu.getMenu().findItem(R.id.like);
            likeMenuItem.setEnabled(false);

            MenuItem dislikeMenuItem = menu.getMenu().findItem(R.id.dislike);
            dislikeMenuItem.setEnabled(false);

            MenuItem addToPlaylistMenuItem = menu.getMenu().findItem(R.id.addToPlaylist);
            addToPlaylistMenuItem.setEnabled(false);

            likeController.updateButtons(playlistItem.playlistId, likeMenuItem, dislikeMenuItem);
        }
    }

    @Override
    protected boolean onPopupItemSelected(PopupMenu menu, MenuItem which, ListItem item, int position) {

        Object tag = item.getTag();
        boolean handled = false;

        if (tag instanceof PlaylistItem) {

            String id = ((PlaylistItem)tag).getPlaylistId();
            MenuItem likeMenuItem = menu.getMenu().findItem(R.id.like);
            MenuItem dislikeMenuItem = menu.getMenu().findItem(R.id.dislike);

            // Only like and dislike count as handled; other items, add-to-playlist included,
            // return false.
            switch (which.getItemId()) {
                case R.id.like:
                    likeController.rate(id, likeMenuItem, dislikeMenuItem, true);
                    handled = true;
                    break;
                case R.id.dislike:
                    likeController.rate(id, likeMenuItem, dislikeMenuItem, false);
                    handled = true;
                    break;
            }
        }

        return handled;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {

        Object tag = item.getTag();

        if (tag instanceof PlaylistItem) {

            PlaylistItem playlistItem = (PlaylistItem)tag;
            // The intent names no component, so any receiver registered for this action on the
            // broadcast manager acts on it.
            Intent playlistIntent = new Intent();
            playlistIntent.putExtra("com.solrovia.playfi.beatsmusic.extra.playlist_id", playlistItem.playlistId);
            playlistIntent.putExtra("com.solrovia.playfi.beatsmusic.extra.playlist_name", playlistItem.playlistName);
            playlistIntent.putExtra("com.solrovia.playfi.beatsmusic.extra.total_subscribers", playlistItem.subscriberCount);
            playlistIntent.putExtra("com.solrovia.playfi.beatsmusic.extra.total_tracks", playlistItem.trackCount);
            playlistIntent.putExtra("com.solrovia.playfi.beatsmusic.extra.duration_hhmmss", playlistItem.duration);
            playlistIntent.putExtra("com.solrovia.playfi.beatsmusic.extra.search_disabled", !isSearchEnabled());
            playlistIntent.setAction("com.solrovia.playfi.beatsmusic.playlist_contents_fragment");
            getBroadcastManager().sendBroadcast(playlistIntent);
        }
    }

    /**
     * Loads one page. The page is stored in result during doInBackground and read in
     * broadcastResult, which reaches the fragment only by broadcast.
     */
    private class LoadPlaylistsTask extends BackgroundTask {

        private PlaylistResultSet2 result;
        private int offset;
        private int limit;

        LoadPlaylistsTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        protected ResponseCode fetchPlaylists(Void ... params) {

            ResponseCode responseCode = ResponseCode.SUCCESS;

            try {
                // If the facade throws ResultException, result stays null and the exception's code
                // is returned instead of SUCCESS.
                result = playlistService.getUserPlaylists(offset, limit);
            }
            catch(ResultException e) {
                responseCode = e.getErrorCode();
            }

            return responseCode;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPlaylists((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object response) {
            broadcastResult((ResponseCode) response);
        }

        protected void broadcastResult(ResponseCode responseCode) {

            if (responseCode == ResponseCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getLoadSuccessAction());
                intent.putExtra("ResultSet", result);
                com.solrovia.playfi.sdk.beatsmusic.Playlist2[] playlists = result.getPlaylists();
                int playlistsCount = playlists == null ? 0 : playlists.length;
                // NoMoreData compares offset plus page size with the total. Offset 40 with 5
                // playlists against a total of 45 gives true; a page with no array at offset 40 of
                // 45 gives false.
                intent.putExtra("NoMoreData", playlistsCount + result.getOffset() == result.getTotalResults());
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                // Failure carries only error_code; no result set is sent.
                intent.setAction(getLoadFailAction());
                intent.putExtra("error_code", responseCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }


    /**
     * Immutable row data kept as a list item's tag. Only the id has a getter; the outer class
     * reads the other fields directly.
     */
    public static class PlaylistItem {
        private final String playlistId;
        private final String playlistName;
        private final String duration;
        private final int trackCount;
        private final int subscriberCount;

        PlaylistItem(String playlistId, String playlistName, String duration, int trackCount, int subscriberCount) {
            this.playlistId = playlistId;
            this.playlistName = playlistName;
            this.duration = duration;
            this.trackCount = trackCount;
            this.subscriberCount = subscriberCount;
        }

        public String getPlaylistId() {
            return playlistId;
        }
    }
}
