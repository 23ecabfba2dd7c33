/*
 * Lists Tidal playlists page by page; a subclass supplies fetchPlaylists and may change the row
 * menu, the empty text and the user-playlist flag. createLoadTask builds a PlaylistLoadTask whose
 * fetchPage calls fetchPlaylists. handleResult then broadcasts the page under "ResultSet" with a
 * NoMoreData flag worked out from offset, count and total, or it broadcasts a failure intent.
 * applyResultSet appends the page to playlistResults and returns its size, buildListItems maps
 * each playlist to a row tagged with a PlaylistItem, and a click broadcasts that item's id, name
 * and image URL. The accumulated set is saved and restored through the instance-state bundle.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.tidal.Error;
import com.solrovia.playfi.sdk.tidal.ImageUrls;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.tidal.ui.DurationFormatter;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must implement fetchPlaylists and can override getItemMenuRes, getEmptyTextResId and
 * isUserPlaylist to change the menu, the empty text and the click broadcast.
 */
public abstract class TidalPlaylistListFragment extends CollectionMenuFragment {
    //region: Members

    protected TidalApiClient tidalService;

    /**
     * Holds every page merged so far; subclasses can reach it directly because it is protected.
     */
    protected PlaylistResultSet playlistResults;
    //endregion: Members

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal_Playlist;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The empty-state text comes from getEmptyTextResId, so subclasses can replace it without
        // overriding this method.
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) v).setText(getEmptyTextResId());

        return v;
    }

    @Override
    protected int getColumnCount() {
        return -1;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    //region: CollectionMenuFragment methods

    @Override
    protected Object getResultSet() {
        return playlistResults;
    }
    //endregion: CollectionMenuFragment methods

    //region: Fragment lifecycle overrides

    @Override
    public void onAttach(Context context) {

        AppLogger.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);

        // Stays null until attach; it is protected so that subclasses can use it.
        tidalService = TidalApiClient.getInstance();
    }
    //endregion: Fragment lifecycle overrides

    @Override
    protected Drawable getNavigationIcon() {
        TypedValue typedValue = new TypedValue();
        getHostActivity().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int restId = typedValue.resourceId;
        return ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, restId);
    }

    //region: CollectionMenuFragment abstract methods

    @Override
    protected void sendLoadFailureBroadcast(Intent loadFailureIntent) {
        loadFailureIntent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getHostContext().sendBroadcast(loadFailureIntent);
    }

    @Override
    protected int applyResultSet(Intent successIntent) {
        // Reads the "ResultSet" extra that PlaylistLoadTask.handleResult writes on success.
        PlaylistResultSet results = (PlaylistResultSet) successIntent.getSerializableExtra("ResultSet");

        // Merge the results with the existing playlists if there are any
        if (playlistResults != null) {
            // The merged set takes its total and offset from the newest page and concatenates the
            // playlists. For example, 20 stored plus a page at offset 20 with 15 items and a total
            // of 35 gives 35 playlists, offset 20 and total 35.
            PlaylistResultSet pResults = new PlaylistResultSet();
            pResults.setTotalNumberOfItems(results.getTotalNumberOfItems());
            pResults.setOffset(results.getOffset());
            pResults.setPlaylists(org.apache.commons.lang3.ArrayUtils.addAll(playlistResults.getPlaylists(),
                    results.getPlaylists()));
            playlistResults = pResults;
        } else {
            playlistResults = results;
        }

        // Compute the number of loaded items
        int returnCount = 0;
        // Returns the size of the new page only, not of the merged set.
        Playlist[] playlists = results.getPlaylists();
        if (playlists != null) {
            returnCount = playlists.length;
        }
        return returnCount;
    }

    @Override
    protected void saveResultSet(Bundle collectionInstanceState, String resultsKey) {
        collectionInstanceState.putSerializable(resultsKey, playlistResults);
    }

    @Override
    protected void restoreResultSet(Bundle collectionInstanceState, String resultsKey) {
        playlistResults = (PlaylistResultSet) collectionInstanceState.getSerializable(resultsKey);
    }

    @Override
    protected List<ListItem> buildListItems(Object parameter) {
        List<ListItem> listItems = new ArrayList<>();
        // A null argument yields an empty list, while a non-null argument of another type fails
        // the cast with ClassCastException.
        if (parameter != null) {
            PlaylistResultSet results = (PlaylistResultSet) parameter;
            Playlist[] playlists = results.getPlaylists();
            int count = 0;
            if (playlists != null) {
                count = playlists.length;
            }
            for (int i = 0; i < count; i++) {
                // Null entries inside the array are skipped, so the row count can be lower than
                // the array length.
                if (playlists[i] != null) {
                    Playlist playlist = playlists[i];
                    String playlistTitle = playlist.getTitle();
                    long duration = playlist.getDuration();
                    int totalTracks = playlist.getNumberOfTracks();
                    int playlistId = playlist.getId();
                    String uuid = playlist.getUuid();
                    String eTag = playlist.getETag();
                    // An empty string is used when the playlist has no image, and a large playlist
                    // image URL is built otherwise.
                    String imageUrl = "";
                    if (playlist.getImage() != null) {
                        imageUrl = ImageUrls.buildImageUrl(playlist.getImage(),
                                ImageUrls.ImageType.TYPE_PLAYLIST, ImageUrls.ImageSize.SIZE_LARGE);
                    }

                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                    listItem.setTitle(playlistTitle);
                    // The track count selects the plural form and is also passed as the first
                    // format argument, followed by the formatted duration.
                    listItem.setSubtitle(getResources().getQuantityString(R.plurals.Tidal_Playlist_Tracks, totalTracks, totalTracks, DurationFormatter.formatDuration(duration)));
                    listItem.setContextMenu(getItemMenuRes());
                    listItem.setImageUrl(imageUrl);
                    // The numeric id is turned into text by concatenation, so id 42 becomes "42".
                    listItem.setTag(new PlaylistItem(playlistTitle, playlistId + "", imageUrl, uuid, eTag));

                    listItems.add(listItem);
                }
            }
        }

        return listItems;
    }

    protected int getItemMenuRes() {
        return R.menu.tidal_playlist_list_item_menu;
    }

    protected int getEmptyTextResId() {
        return R.string.Tidal_No_Playlist;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Ensure that the correct tag is set
        Object tag = item.getTag();
        // Rows whose tag is not a PlaylistItem are ignored and nothing is broadcast.
        if (tag instanceof PlaylistItem) {
            PlaylistItem playlistItem = (PlaylistItem) tag;
            Intent broadcast = new Intent();
            broadcast.putExtra("com.solrovia.playfi.tidal.extra.playlist_uuid", playlistItem.getPlaylistId());
            broadcast.putExtra("com.solrovia.playfi.tidal.extra.playlist_name", playlistItem.getName());
            broadcast.putExtra("com.solrovia.playfi.tidal.extra.playlist_image_url", playlistItem.getPictureUrl());
            broadcast.putExtra("com.solrovia.playfi.tidal.extra.IS_USER_PLAYLIST", isUserPlaylist());
            broadcast.setAction("com.solrovia.playfi.tidal.playlist_contents_fragment");
            getHostContext().sendBroadcast(broadcast);
        }
    }

    /**
     * Defaults to false and is sent with each click broadcast; subclasses override it to mark the
     * user's own playlists.
     */
    protected boolean isUserPlaylist() {
        return false;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int pageSize) {
        return new PlaylistLoadTask(offset, pageSize);
    }
    //endregion: CollectionMenuFragment abstract methods

    //region: Template methods

    protected abstract PlaylistResultSet fetchPlaylists(int offset, int pageSize) throws TidalException;
    //endregion: Template methods

    //region: Private classes

    private class PlaylistLoadTask extends BackgroundTask<Void, Void, TidalResultCode> {
        private final int offset;
        private final int pageSize;

        /**
         * fetchPage fills these and handleResult reads them; results stays null when fetchPage
         * catches an exception.
         */
        private PlaylistResultSet results;
        private Error error;

        PlaylistLoadTask(int offset, int pageSize) {
            super();

            this.offset = offset;
            this.pageSize = pageSize;
        }

        @Override
        protected TidalResultCode fetchPage(Void... params) {
            TidalResultCode result = TidalResultCode.SUCCESS;

            try {
                // Delegates to the subclass's fetch with this task's offset and page size.
                results = fetchPlaylists(offset, pageSize);
            } catch (TidalException e) {
                // The exception's code replaces SUCCESS, and its error detail is kept for the
                // failure broadcast.
                result = e.getErrorEnum();
                error = e.getError();
            }
            return result;
        }

        @Override
        protected void handleResult(TidalResultCode result) {
            if(result == TidalResultCode.SUCCESS) {
                Intent resultIntent = new Intent();
                resultIntent.setAction(getLoadSuccessAction());
                resultIntent.putExtra("ResultSet", results);

                Playlist[] playlists = results.getPlaylists();
                int returnedCount = playlists != null ? playlists.length : 0;
                // More data is assumed unless offset plus returned count equals the total. At
                // offset 0 with 20 returned and a total of 35, the result is 20, which is not 35,
                // so NoMoreData is false. At offset 20 with 15 returned, the result is 35, so
                // NoMoreData is true.
                boolean moreData = returnedCount + results.getOffset() != results.getTotalNumberOfItems();
                resultIntent.putExtra("NoMoreData", !moreData);

                getHostContext().sendBroadcast(resultIntent);
            }
            else {
                Intent resultIntent = new Intent();
                resultIntent.setAction(getLoadFailureAction());
                // "error_code" carries the TidalResultCode and "error_code_enum" carries the Error
                // object.
                resultIntent.putExtra("error_code", result);
                resultIntent.putExtra("error_code_enum", error);

                getHostContext().sendBroadcast(resultIntent);
            }
        }
    }
    //endregion: Private classes
}
