/*
 * Shows a paged list of playlists that a subclass fetches through fetchPlaylists, and fills in
 * missing details for each one. FetchPlaylistsTask calls fetchPlaylists off the UI thread and
 * broadcasts a success action, carrying the "ResultSet" and "NoMoreData" extras, or a failure
 * action, carrying the "error_code_enum" extra. mergeResults and showLoadError read those same
 * extras. setParameter turns the accumulated PlaylistDataSet into ListItems. When subtext is
 * enabled, it queues a PlaylistCreatedAtTask for each playlist that lacks a created-at date or
 * track count. The queue in loadTasks runs one task at a time, with loadIndex pointing at the next
 * task to start, until cancelTasks empties it.
 */
package com.solrovia.playfi.juke.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.juke.ui.JukeContextMenuDialogFragment;
import com.solrovia.playfi.juke.ui.PlaylistType;
import com.solrovia.playfi.juke.ui.listener.MenuListener;
import com.solrovia.playfi.sdk.juke.EntryDataSet;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.sdk.juke.PlaylistDataSet;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply fetchPlaylists. They may override isSubtextEnabled, isContextMenuEnabled,
 * getDefaultIconResId and getEmptyMessageResId to change how each row is built.
 */
public abstract class PlaylistListFragment extends ItemListFragment implements MenuListener {

    /**
     * Assigned in onAttach and used by setParameter and the created-at tasks for buildUrl and
     * formatDate, so those must not run before the fragment is attached.
     */
    protected JukeManager jukeManager;

    /**
     * Read from the fragment arguments in onCreate and may be null. It picks which link a
     * created-at task follows and which entries link onItemActivated passes on.
     */
    protected PlaylistType playlistType;

    /**
     * Holds every page merged so far by mergeResults. It is saved and restored through the Bundle
     * and handed to the list through getDataSet.
     */
    protected PlaylistDataSet playlists;

    /**
     * Created-at tasks in the order setParameter queued them. Each setParameter pass can add more,
     * and only cancelTasks empties the list.
     */
    private final ArrayList<BackgroundTask> loadTasks = new ArrayList<>();

    /**
     * Index of the next queued task to start; every task below it has been started. For example,
     * with three tasks queued in one pass, the first starts at once and loadIndex becomes 1. The
     * second and third wait until the first task's onTaskFinished starts index 1, and that task's
     * finish starts index 2.
     */
    private int loadIndex;

    /* *******************************************************************************************
     * Class Overrides
     *********************************************************************************************/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This registers with the UI-package JukeUiManager; the SDK JukeManager is assigned on the
        // next line. Its release (sign-out) calls onMenuAction, which cancels the queued created-at
        // tasks.
        com.solrovia.playfi.juke.ui.JukeUiManager.getInstance().setMenuListener(this);
        jukeManager = JukeManager.getInstance();
    }

    @Override
    public void onDetach() {
        // Clears the listener so a later sign-out no longer calls cancelTasks on a fragment that
        // has left its activity.
        com.solrovia.playfi.juke.ui.JukeUiManager.getInstance().setMenuListener(null);
        super.onDetach();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Juke_Playlist;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout is inflated without a parent and its root view is cast to TextView, so that
        // layout's root must be a TextView.
        final View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyTextView = (TextView) emptyView;
        emptyTextView.setText(getEmptyMessageResId());
        return emptyTextView;
    }

    @Override
    protected Object getDataSet() {
        return playlists;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getSerializable returns null when the key is absent, which leaves playlistType null. The
        // onItemActivated and created-at code then treat it as neither CREATED_BY_ME nor
        // BOOKMARKED.
        playlistType = (PlaylistType) arguments.getSerializable("com.solrovia.playfi.juke.extra.playlist_type");
    }

    @Override
    protected Drawable getActionBarIcon() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, resourceId ends up holding the theme's drawable for ab_main_icon,
        // which is then combined with the back arrow.
        getHostActivity().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        final int mainIcon = typedValue.resourceId;
        return ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, mainIcon);
    }

    @Override
    protected void showLoadError(Intent intent) {
        // A known error code is shown by its enum name, except COULD_NOT_RESOLVE_HOST, which shows
        // nothing. Without an error code the generic load-failure string is shown.
        if (intent != null && intent.hasExtra("error_code_enum") && (intent.getSerializableExtra("error_code_enum") != null)) {
            JukeErrorCode error = (JukeErrorCode) intent.getSerializableExtra("error_code_enum");
            if (error != JukeErrorCode.COULD_NOT_RESOLVE_HOST) {
                Toast.makeText(getHostActivity(), error.name(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getHostActivity(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int mergeResults(Intent data) {
        int numberOfPlaylists;
        Serializable serializable = data.getSerializableExtra("ResultSet");
        if (serializable != null) {
            PlaylistDataSet newSet = (PlaylistDataSet) serializable;
            // The merged set takes the links of the newest page, so its "next" link points past
            // the last page loaded. ArrayUtils.addAll returns a new array and copes with either
            // side being null.
            if (playlists != null) {
                //create a new PlaylistDataSet
                PlaylistDataSet resultSet = new PlaylistDataSet();
                //set the links from last one
                resultSet.setLinks(newSet.getLinks());
                //merge the lists of playlists
                resultSet.setPlaylists(
                        org.apache.commons.lang3.ArrayUtils.addAll(playlists.getPlaylists(), newSet.getPlaylists()));
                //use this set
                playlists = resultSet;
            } else {
                playlists = newSet;
            }
            // The count comes from newSet, not from the merged set, so that only the new rows are
            // counted.
            Playlist[] playlistSet = newSet.getPlaylists();
            numberOfPlaylists = playlistSet != null ? playlistSet.length : 0;
        } else {
            numberOfPlaylists = 0;
        }
        return numberOfPlaylists;
    }

    @Override
    protected void saveDataSet(Bundle outState, String key) {
        // The whole merged set is saved, so a restored fragment keeps every page loaded so far.
        outState.putSerializable(key, playlists);
    }

    @Override
    protected void restoreDataSet(Bundle savedInstanceState, String key) {
        // If the key is missing, playlists becomes null and the next merge starts a fresh set.
        playlists = (PlaylistDataSet) savedInstanceState.getSerializable(key);
    }

    @Override
    protected List<ListItem> setParameter(Object data) {
        List<ListItem> listItems = new ArrayList<>();
        if (data != null) {
            PlaylistDataSet playlistSet = (PlaylistDataSet) data;
            Playlist[] playlists = playlistSet.getPlaylists();
            if (playlists != null) {
                for (Playlist playlist : playlists) {
                    ListItem listItem;
                    String text = playlist.getName();
                    // The ready-made 128x128 image link is preferred. Failing that, a 128 by 128
                    // URL is built from the generic image link.
                    String imageUrl = RelationUtils.getHrefUrl(playlist.getLinks(), playlist.getLinkTemplates(), "catalog:image-128x128");
                    if (imageUrl == null) {
                        imageUrl = jukeManager.buildUrl("128",
                                "128",
                                RelationUtils.getHrefUrl(playlist.getLinks(), playlist.getLinkTemplates(), "catalog:image"));
                    }

                    // With subtext off, the item always gets the context-menu type, whatever
                    // isContextMenuEnabled returns.
                    if (isSubtextEnabled()) {
                        if (isContextMenuEnabled()) {
                            listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                        } else {
                            listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT);
                        }
                        // A missing date or a zero track count means the details must be loaded.
                        // The single-space subtext holds the subtext line until the task writes
                        // the real text.
                        if (playlist.getCreatedAt() == null || playlist.getNumberOfTracks() == 0) {
                            listItem.setSubtext(" ");
                            PlaylistCreatedAtTask task = new PlaylistCreatedAtTask(playlistSet, playlist, listItem);
                            loadTasks.add(task);
                            // A task queued while no fetch is running is started here. The others
                            // wait in loadTasks and are started one at a time from
                            // PlaylistCreatedAtTask.onTaskFinished.
                            if (loadIndex == loadTasks.size() - 1 && (loadIndex == 0
                                    || loadTasks.get(loadIndex - 1).getStatus() == BackgroundTask.TaskState.FINISHED)) {
                                task = (PlaylistCreatedAtTask) loadTasks.get(loadIndex++);
                                task.execute();
                            }
                        } else {
                            // The plural form is chosen by the track count. The format arguments
                            // are the formatted date followed by the count.
                            listItem.setSubtext(getResources().getQuantityString(R.plurals.Playlist_CreatedAt_Tracks,
                                    playlist.getNumberOfTracks(),
                                    jukeManager.formatDate(playlist.getCreatedAt()),
                                    playlist.getNumberOfTracks()));
                        }
                    } else {
                        listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_CONTEXT_MENU);
                    }

                    listItem.setText(text);
                    listItem.setImageUrl(imageUrl);
                    listItem.setDefaultImageResId(getDefaultIconResId());
                    // The Playlist is kept on the item so that onItemViewBound and onItemActivated
                    // can recover it.
                    listItem.setItemInfo(playlist);
                    listItems.add(listItem);
                }
            }
        }

        return listItems;
    }

    /**
     * Default hook: context-menu rows, used only when subtext is enabled.
     */
    protected boolean isContextMenuEnabled() {
        return true;
    }

    /**
     * Default hook: no subtext, so no created-at tasks are ever queued unless a subclass returns
     * true.
     */
    protected boolean isSubtextEnabled() {
        return false;
    }

    protected int getDefaultIconResId() {
        return -1;
    }

    @Override
    protected void onItemViewBound(View itemView, ListItem item, int index) {
        Object itemInfo = item.getItemInfo();
        if (itemInfo instanceof Playlist) {
            Playlist playlist = (Playlist) itemInfo;
            Intent intent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", playlist.getName());
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", JukeContextMenuDialogFragment.ContextMenuType.PLAYLIST);
            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_type", playlistType);
            intent.putExtra("com.solrovia.playfi.juke.extra.item_info", playlist);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    protected int getEmptyMessageResId() {
        return R.string.Tidal_No_Playlist;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        Object itemInfo = item.getItemInfo();
        if (itemInfo instanceof Playlist) {
            Playlist playlist = (Playlist) itemInfo;
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_name", playlist.getName());
            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_id", playlist.getPlaylistId());

            // A 256 by 256 image URL is built first. If that yields null, the row's own image URL
            // is sent instead.
            String imageUrl = jukeManager.buildUrl("256",
                    "256",
                    RelationUtils.getHrefUrl(playlist.getLinks(), playlist.getLinkTemplates(), "catalog:image"));
            if (imageUrl != null) {
                intent.putExtra("com.solrovia.playfi.juke.extra.playlist_image_url", imageUrl);
            } else {
                intent.putExtra("com.solrovia.playfi.juke.extra.playlist_image_url", item.getImageUrl());
            }

            // CREATED_BY_ME sends the user:playlist-entries link and BOOKMARKED sends
            // user:public-playlist. Any other type, including null, sends
            // user:public-playlist-entries.
            if (playlistType != null && playlistType.equals(PlaylistType.CREATED_BY_ME)) {
                intent.putExtra("com.solrovia.playfi.juke.extra.user_playlist_entries",
                        RelationUtils.getHrefUrl(playlist.getLinks(), null, "user:playlist-entries"));
            } else if (playlistType != null && playlistType.equals(PlaylistType.BOOKMARKED)){
                intent.putExtra("com.solrovia.playfi.juke.extra.user_playlist_entries",
                        RelationUtils.getHrefUrl(playlist.getLinks(), null, "user:public-playlist"));
            } else {
                intent.putExtra("com.solrovia.playfi.juke.extra.user_playlist_entries",
                        RelationUtils.getHrefUrl(playlist.getLinks(), null, "user:public-playlist-entries"));
            }
            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_created_at", playlist.getCreatedAt());
            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_tracks", playlist.getNumberOfTracks());
            intent.putExtra("com.solrovia.playfi.juke.extra.user_favorite_playlist",
                    RelationUtils.getHrefUrl(playlist.getLinks(), null, "user:favorite-playlist"));
            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_type", playlistType);
            intent.setAction("com.solrovia.playfi.juke.playlist_contents_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createFetchTask(int start, int count) {
        return new FetchPlaylistsTask();
    }



    /* *******************************************************************************************
     * MenuListener Overrides
     *********************************************************************************************/

	@Override
	public void onMenuAction() {
		// Runs when the UI manager is released, so no queued created-at task keeps loading after
		// sign-out.
		cancelTasks();
	}



	/* *******************************************************************************************
     * local class/interface methods
	 *********************************************************************************************/

    /**
     * Method to cancel the Background Tasks that are started to load the playlists' created-at dates and track counts.
     */
    public void cancelTasks() {
        // Every task in the list is cancelled, including those that already finished or never
        // started, and then the queue is emptied.
        if (loadTasks != null) {
            for (BackgroundTask task : loadTasks) {
                task.cancel(true);
            }
            loadTasks.clear();
        }
        // Resetting loadIndex along with clearing the list lets the next setParameter() start its
        // first task again.
        loadIndex = 0;
    }


    /**
     * Fetches the playlists to show.
     *
     * @return ({@link PlaylistDataSet}) The fetched playlists. May return null.
     */
    protected abstract PlaylistDataSet fetchPlaylists() throws JukeException;



    /* *******************************************************************************************
     * Asynchronous task(s).
     *********************************************************************************************/

    /**
     * Task that makes API calls to load Playlist data in an AsyncTask.
     */
    private class FetchPlaylistsTask extends BackgroundTask<Void, Void, JukeErrorCode> {

        /**
         * Written by fetchInBackground and read back in onTaskFinished. It stays null when
         * fetchPlaylists returns null.
         */
        private PlaylistDataSet result;

        /**
         * Fetches the Playlist data.
         *
         * @return ({@link JukeErrorCode}) Juke Error code
         */
        @Override
        protected JukeErrorCode fetchInBackground(final Void... args) {
            // A JukeException becomes its error enum. Any other exception is not caught here.
            JukeErrorCode jukeError = JukeErrorCode.SUCCESS;
            try {
                result = fetchPlaylists();
            } catch (JukeException e) {
                jukeError = e.getErrorEnum();
            }
            return jukeError;
        }

        /**
         * Sends a broadcast based on success of fetching the Playlist Data from Juke.
         *
         * @param result ({@link JukeErrorCode}) Juke Error code
         */
        @Override
        protected void onTaskFinished(JukeErrorCode result) {
            if (result == JukeErrorCode.SUCCESS) {
                Intent listIntent = new Intent();
                listIntent.setAction(getSuccessAction());
                listIntent.putExtra("ResultSet", this.result);
                // No more data is reported when nothing came back or when the set has no "next"
                // link.
                listIntent.putExtra("NoMoreData",
                        this.result == null || RelationUtils.getHrefUrl(this.result.getLinks(), null, "next") == null);
                getBroadcastManager().sendBroadcast(listIntent);
            } else {
                Intent listIntent = new Intent();
                listIntent.setAction(getFailureAction());
                // The key matches the one showLoadError reads, so the failure toast can show this
                // code.
                listIntent.putExtra("error_code_enum", result);
                getBroadcastManager().sendBroadcast(listIntent);
            }
        }
    }

    /**
     * Task that loads a playlist's created-at date and number of tracks in an AsyncTask.
     */
    private class PlaylistCreatedAtTask extends BackgroundTask<Void, Void, JukeErrorCode> {

        /**
         * The set passed to setParameter. Its matching entry receives the loaded date and track
         * count.
         */
        private PlaylistDataSet playlistSet;
        private final Playlist playlist;
        /**
         * Weakly held, so a row that is no longer referenced elsewhere is not kept alive by the
         * task. In that case get returns null and the subtext update is skipped.
         */
        private final WeakReference<ListItem> itemRef;

        public PlaylistCreatedAtTask(final PlaylistDataSet playlistSet, final Playlist playlist, final ListItem item) {
            this.playlistSet = playlistSet;
            this.playlist = playlist;
            itemRef = new WeakReference<>(item);
        }

        /**
         * Fetches the created-at date and number of tracks of the playlist.
         *
         * @return ({@link JukeErrorCode}) Juke Error code
         */
        @Override
        protected JukeErrorCode fetchInBackground(final Void... args) {
            JukeErrorCode jukeError = JukeErrorCode.SUCCESS;
            try {
                EntryDataSet entrySet;
                // Playlists created by the user read their entries through the
                // user:playlist-entries link. Every other type reads one entries page through the
                // user:public-playlist link.
                if (playlistType == PlaylistType.CREATED_BY_ME) {
                    final String playlistEntriesUrl = RelationUtils.getHrefUrl(playlist.getLinks(), playlist.getLinkTemplates(), "user:playlist-entries");
                    entrySet = JukeManager.getInstance().getEntries(playlistEntriesUrl);
                } else {
                    final String publicPlaylistUrl = RelationUtils.getHrefUrl(playlist.getLinks(), playlist.getLinkTemplates(), "user:public-playlist");
                    entrySet = JukeManager.getInstance().getEntriesPage(publicPlaylistUrl);
                }
                if (entrySet != null) {
                    // An existing date is kept. The track count is replaced whenever an entry set
                    // came back.
                    if (playlist.getCreatedAt() == null) {
                        playlist.setCreatedAt(entrySet.getCreatedAt());
                    }
                    playlist.setNumberOfTracks(entrySet.getNumberOfTracks());
                }
            } catch (JukeException e) {
                e.printStackTrace();
                jukeError = e.getErrorEnum();
            }
            return jukeError;
        }

        /**
         * Method to process results after the Playlist created-at date and number of tracks are loaded.
         * Also starts the next queued task.
         *
         * @param result (Juke Error code)
         */
        @Override
        protected void onTaskFinished(final JukeErrorCode result) {
            super.onTaskFinished(result);
            final ListItem item = itemRef.get();
            if (result == JukeErrorCode.SUCCESS) {
                if (playlistSet != null) {
                    final Playlist[] playlists = playlistSet.getPlaylists();
                    // The playlist is matched in the set by its favorite-playlist link, not by
                    // object identity. The first match takes the loaded values, is announced by
                    // broadcast, and stops the search.
                    final String myFavoritePlaylistLink = RelationUtils.getHrefUrl(playlist.getLinks(), playlist.getLinkTemplates(), "user:favorite-playlist");
                    for (final Playlist listPlaylist : playlists) {
                        final String listPlaylistLink = RelationUtils.getHrefUrl(listPlaylist.getLinks(), listPlaylist.getLinkTemplates(), "user:favorite-playlist");
                        if (listPlaylistLink != null && myFavoritePlaylistLink != null
                                && listPlaylistLink.equals(myFavoritePlaylistLink)) {
                            listPlaylist.setCreatedAt(playlist.getCreatedAt());
                            listPlaylist.setNumberOfTracks(playlist.getNumberOfTracks());
                            final Intent intent = new Intent("com.solrovia.playfi.juke.playlist_createdat_fetched");
                            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_id", playlist.getPlaylistId());
                            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_name", playlist.getName());
                            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_created_at", playlist.getCreatedAt());
                            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_tracks", playlist.getNumberOfTracks());
                            getBroadcastManager().sendBroadcast(intent);
                            break;
                        }
                    }
                    // Stores the same array back, whose matched element was just updated in place.
                    playlistSet.setPlaylists(playlists);
                }
                // A null getView means the fragment's view is gone. The row is then left alone,
                // but the next task below still starts.
                if (getView() != null && item != null) {
                    item.setSubtext(getResources().getQuantityString(R.plurals.Playlist_CreatedAt_Tracks,
                            playlist.getNumberOfTracks(),
                            jukeManager.formatDate(playlist.getCreatedAt()),
                            playlist.getNumberOfTracks()));
                    refreshAdapter(true);
                }
            }
            // Runs whatever the result, so a failed fetch does not stall the queue. After
            // cancelTasks the list is empty and nothing further starts.
            if (!loadTasks.isEmpty() && loadIndex < loadTasks.size()) {
                PlaylistCreatedAtTask task = (PlaylistCreatedAtTask) loadTasks.get(loadIndex++);
                task.execute();
            }
        }
    }
}
