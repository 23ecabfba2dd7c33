/*
 * Runs a local media search for one query and shows the matching tracks as rows the user can play,
 * queue or add to a playlist. The query comes from the fragment arguments or from
 * submitSearchQuery. Loading goes through createLoadTask, whose SearchTracksTask checks storage
 * permission, queries LocalMediaFacade and broadcasts the outcome under the success or failure
 * action. onLoadSuccess reads the broadcast ResultSet into searchResults, and setParameter turns
 * it into rows. Row positions index straight into searchResults for playback, queueing and
 * playlist dialogs. Playlist dialog state lives in fields so it can be saved and rebuilt across
 * recreation.
 */
package com.solrovia.playfi.mediabrowser.ui.search;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.mediabrowser.MediaBrowserController;
import com.solrovia.playfi.mediabrowser.PlaylistDialogs;
import com.solrovia.playfi.mediabrowser.ui.MediaErrorHelper;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.local.BrowseCategory;
import com.solrovia.playfi.sdk.local.LocalMediaFacade;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ErrorCallback;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.PermissionRequest;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends ItemListFragment implements PlaylistDialogs.PlaylistDialogListener, PlayerStateListener, ErrorCallback {
    /**
     * This is the zone registered with in onResume. It is kept so onPause unregisters from that
     * same zone even if the current zone changed meanwhile.
     */
    private ControllerEnums.ZoneType listenerZone;

    //***********************************************************************************************
    //STRINGS
    //***********************************************************************************************
    private final String playlistTrackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    /**
     * These keys, together with the one above, store the playlist dialog state in onSaveState and
     * read it back in onRestoreState.
     */
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String invalidNameKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    private final String currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";

    //***********************************************************************************************
    //MANAGERS
    //***********************************************************************************************
    private PlayFiController networkController;
    private ApplicationSingleton appManager;
    private LocalMediaFacade musicLibrary;
    private PlayerManager mediaPlayer;

    /**
     * The storage permission gate that SearchTracksTask checks before reading the media library.
     * Its callbacks reload the list on grant and show a toast on denial.
     */
    private PermissionRequest storagePermissions;

    protected PermissionRequest getStoragePermissions() {
        return storagePermissions;
    }

    //***********************************************************************************************
    //TRACK INFORMATION
    //***********************************************************************************************
    private ArrayList<TrackInfo> searchResults;
    /**
     * The query for the next load, trimmed when set through submitSearchQuery. An empty value
     * makes the load succeed with no results.
     */
    private String searchQuery;

    //***********************************************************************************************
    //ADD TO PLAYLIST
    //***********************************************************************************************
    private AlertDialog dialog;
    /**
     * Records which dialog is current, and is saved so onRestoreState knows which one to rebuild.
     */
    private PlaylistDialogs.DialogType dialogType;
    private boolean invalidName;
    /**
     * Holds the text typed into the new-playlist dialog, so it survives recreation.
     */
    private String playlistName;
    /**
     * The row whose popup menu was last used. The track at this index is what a restored dialog
     * acts on.
     */
    private int selectedPosition;

    //***********************************************************************************************
    //HELPER CLASSES
    //***********************************************************************************************
    private class SearchTracksTask extends BackgroundTask {

        /**
         * Stays null when the query is empty. The success broadcast then carries a null ResultSet,
         * which onLoadSuccess turns into an empty list.
         */
        private ArrayList<TrackInfo> foundTracks;

        protected Boolean searchTracks(Void... params) {
            Boolean result;
            String searchQuery = SearchResultFragment.this.searchQuery;

            // If permission is missing and requestPermissionIfNeeded returns false, the load
            // reports failure. Otherwise it proceeds and reports success even if the search finds
            // nothing.
            if (!getStoragePermissions().isGranted()) {
                if (!getStoragePermissions().requestPermissionIfNeeded(R.string.Runtime_Permission_Local_Media_Requirement)) {
                    result = false;
                    return result;
                }
            }

            result = true;

            if (StringUtils.isNotEmpty(searchQuery)) {
                AppLogger.verbose(SearchResultFragment.this.logTag, "About to searchForTracks: \"" + searchQuery + "\"");
                foundTracks = musicLibrary.getSongsBySearchKey(searchQuery, null);
            }

            return result;
        }

        protected void deliverResults(Boolean success) {
            // The reference comparison works because the true assigned in searchTracks is
            // autoboxed to the cached Boolean.TRUE. Any other value, null included, takes the
            // failure branch.
            if (success == Boolean.TRUE) {
                Intent response = new Intent();
                response.setAction(SearchResultFragment.this.getSuccessAction());
                response.putExtra("ResultSet", foundTracks);
                // The whole result set is sent in one batch and flagged as the last, so the offset
                // and limit given to createLoadTask play no part in paging.
                response.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(response);
            } else {
                // Storage permission was not granted
                Intent response = new Intent();
                response.setAction(SearchResultFragment.this.getFailureAction());
                getBroadcastManager().sendBroadcast(response);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            return searchTracks((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResults((Boolean) result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        appManager = ApplicationSingleton.getInstance();
        networkController = PlayFiController.getInstance();
        mediaPlayer = PlayerManager.getInstance();
        musicLibrary = LocalMediaFacade.getInstance();

        PermissionCallbacks callback = new PermissionCallbacks() {
            @Override
            public void onRuntimePermissionsGranted() {
                AppLogger.debug(getFragmentName(), "Permission - onRuntimePermissionsGranted");
                // A grant reruns the load that the permission check blocked, but only when a list
                // adapter is already set.
                if (hasAdapter()) {
                    AppLogger.debug(getFragmentName(), "Permission - onRuntimePermissionsGranted - isListAdapterSet()");
                    reloadData();
                }
            }

            @Override
            public void onRuntimePermissionsDenied() {
                AppLogger.debug(getFragmentName(), "Permission - onRuntimePermissionsDenied");
                Toast.makeText(getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRuntimePermissionsRationaleCanceled() {
                AppLogger.debug(getFragmentName(), "Permission - onRuntimePermissionsRationaleCanceled");
            }
        };
        storagePermissions = new PermissionRequest(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback, true, "com.solrovia.playfi.mediabrowser.SearchResultFragment");

        // get the specified search query from arguments
        searchQuery = getArguments().getString("com.solrovia.playfi.mediabrowser_extra_search_query");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding the result is what lets the permission request fire the grant and denial
        // callbacks set up in onCreate.
        storagePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected boolean submitSearchQuery(String searchQuery) {
        // Input such as "  " passes this length check but becomes empty after trim, so that reload
        // returns no results. Calls made while the fragment is not attached are ignored, and the
        // return value is true either way.
        if ((searchQuery.length() > 0) && isAdded()) {
            resetList();
            this.searchQuery = searchQuery.trim();
            // Nulling the results makes setParameter yield no rows until the new load succeeds.
            searchResults = null;
            reloadData();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasAdapter()) {
            refreshAdapter(true);
        }

        // register as listener for playback events
        listenerZone = appManager.getCurrentZone();
        mediaPlayer.registerListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop listening for playback events
        mediaPlayer.unregisterListener(this, listenerZone);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the fragment.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onPlaybackEvent(ControllerEnums.ZoneType zoneID, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent event) {
        // Only a start of local playback in the currently selected zone triggers a refresh, since
        // only that can change which row isTrackPlaying matches.
        if (zoneID == appManager.getCurrentZone()) {
            if (mediaType == PlayerTypes.MediaType.LOCAL_MEDIA &&
                    event == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
                refreshAdapter(false);
            }
        }
    }

    protected BrowseCategory getBrowseType() {
        return BrowseCategory.SEARCH;
    }

    /**
     * True only when all of these hold: the current zone is playing or paused on local media, its
     * current track's URI equals songURI ignoring case, and the library category is SEARCH. The
     * same song started from another browse category therefore does not count.
     */
    private boolean isTrackPlaying(String songURI){
        BrowseCategory playingType = musicLibrary.getCategory();
        ControllerEnums.ZoneType currentZone = appManager.getCurrentZone();

        boolean willPlayTrack = false;
        if (mediaPlayer.isPlaying(currentZone) || mediaPlayer.isPaused(currentZone)) {
            if (mediaPlayer.getMediaType(currentZone) == PlayerTypes.MediaType.LOCAL_MEDIA) {
                TrackInfo currentSong = mediaPlayer.getCurrentTrack(currentZone);
                if (currentSong != null) {
                    if (currentSong.getSongURI().equalsIgnoreCase(songURI)) {
                        if (getBrowseType() == playingType) {
                            willPlayTrack = true;
                        }
                    }
                }
            }
        }

        return willPlayTrack;
    }

    @Override
    protected boolean isItemEnabled(ListItem item, int position) {
        // Row data holds the song URI set in setParameter, so a row reports enabled only while it
        // is the track matched by isTrackPlaying.
        return isTrackPlaying((String) item.getData());
    }

    @Override
    protected boolean isItemLongClickable(ListItem item, int position) {
        // This indexes searchResults by row position, which lines up because setParameter adds one
        // row per track, in order, with no header row. The row is long-clickable when
        // validateTrack reports anything other than NO_ERROR.
        TrackInfo trackInfo = searchResults.get(position);
        PlayerTypes.PlayerResult playerResult = mediaPlayer.validateTrack(trackInfo.getSongURI(), ApplicationSingleton.getInstance().getCurrentZone());
        return playerResult != PlayerTypes.PlayerResult.NO_ERROR;
    }

    private void sendNowPlayingBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    private void playTrackAt(int itemIndex) {
        // The category is set before playing so that isTrackPlaying later recognises tracks
        // started from this list.
        musicLibrary.setCategory(getBrowseType());

        // Registered before playList is called, so the callback is in place when playback starts.
        registerPlayErrorCallback();
        PlayerTypes.PlayerResult result = musicLibrary.playList(searchResults, itemIndex, appManager.getCurrentZone());

        if (PlayerTypes.PlayerResult.NO_ERROR == result) {
            if (musicLibrary.isShuffling()) {
                musicLibrary.setModes(false, true);
            }

            sendNowPlayingBroadcast();
        } else {
            MediaErrorHelper.showError(getActivity(), result);
            refreshAdapter(true);
        }
    }

    /**
     * Method for registering the play error callback. Can be overridden in sub-classes
     *
     */
    protected void registerPlayErrorCallback() {
        //set the error callback for play
        Intent registerCallback = new Intent();
        registerCallback.setAction("com.solrovia.playfi.mediabrowser.register_play_error_callback");
        getBroadcastManager().sendBroadcast(registerCallback);
    }

    @Override
    protected List<ListItem> setParameter(Object parameter) {
        List<ListItem> items = new ArrayList<ListItem>();

        if (searchResults != null) {
            for (TrackInfo info : searchResults) {
                // Add list item to show object
                ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                item.setText(info.getSongName());

                String name = info.getArtistName();
                String albumName = info.getAlbumName();
                // Example: artist "A" with album "B" gives "A / B". No artist gives just the
                // album, which may be null. An empty album leaves the artist alone.
                if (name == null || name.contentEquals("")) {
                    name = albumName;
                } else if (albumName != null && !albumName.contentEquals("")) {
                    name += " / ";
                    name += albumName;
                }

                item.setSubText(name);
                // The URI stored here is what isItemEnabled and onItemActivated compare against
                // the playing track.
                item.setData(info.getSongURI());
                item.setMenuResId(R.menu.playlist_add_menu);

                items.add(item);
            }
        }

        return items;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {

        // Checked first so that no playback or broadcast is attempted without Wi-Fi.
        if (!networkController.isWifiEnabled()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }

        // Tapping the track that is already playing opens now playing instead of restarting it.
        if (isTrackPlaying((String) listItem.getData())) {
            sendNowPlayingBroadcast();
        } else {
            playTrackAt(position);
        }
    }

    @Override
    protected boolean onPopupItemSelected(PopupMenu popupMenu, MenuItem menuItem, ListItem listItem, int position) {
        AppLogger.verbose(logTag, "position clicked: " + position);
        TrackInfo track = null;
        // Saved for every menu action so a playlist dialog can be rebuilt for the same track after
        // recreation.
        this.selectedPosition = position;

        switch (menuItem.getItemId()) {
            case R.id.playlist_add:
                track = searchResults.get(position);
                AppLogger.info(logTag, "createAddToPlaylistMenu - playlist_add clicked for " + track);

                showAddToPlaylistDialog(getHostContext(), track);
                return true;
            case R.id.play_queue_add_next:
                // Out-of-range positions are skipped without any message.
                if (position >= 0 && position < searchResults.size()) {
                    TrackInfo selectedTrack = searchResults.get(position);
                    MediaBrowserController.getInstance().addToQueueNext(getActivity().getApplicationContext(),
                            selectedTrack, appManager.getCurrentZone());
                }

                break;
            case R.id.play_queue_add_last:
                if (position >= 0 && position < searchResults.size()) {
                    TrackInfo selectedTrack = searchResults.get(position);
                    MediaBrowserController.getInstance().addToQueueLast(getActivity().getApplicationContext(),
                            selectedTrack, appManager.getCurrentZone());
                }

                break;
        }

        // The two queue actions and unknown items end here, so only the playlist action reports
        // true.
        return false;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(R.string.No_Search_Results);
        return emptyView;
    }

    @Override
    protected int getNoMoreDataResId() {
        return R.string.Beats_No_More_Data;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }

    @Override
    protected int getHeaderResId() {
        return 0;
    }

    /**
     * The base class is handed the current results, but setParameter ignores its argument and
     * reads the field instead.
     */
    @Override
    protected Object getLoadParameter() {
        return searchResults;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int limit) {
        // offset and limit are not used, so each load runs the full search.
        return new SearchTracksTask();
    }

    @Override
    protected void onLoadFailure(Intent success) {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Load_Failure, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int onLoadSuccess(Intent intent) {
        ArrayList<TrackInfo> foundMediaObjects = new ArrayList<TrackInfo>();
        // Only ArrayList elements that are TrackInfo are kept, so a missing or null ResultSet
        // gives an empty list and a count of zero.
        Object result = intent.getSerializableExtra("ResultSet");
        if (result instanceof ArrayList) {
            for (int i = 0; i < ((List) result).size(); i++) {
                Object item = ((List) result).get(i);
                if (item instanceof TrackInfo) {
                    foundMediaObjects.add((TrackInfo) item);
                }
            }
        }

        searchResults = foundMediaObjects;
        AppLogger.debug(logTag, "onLoadSuccess Size [" + searchResults.size() + "]");
        return foundMediaObjects.size();
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.search_result_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.mediabrowser.search_result_failure";
    }

    @Override
    protected void onSaveState(Bundle outState, String data) {
        // The results are stored under the key the base class supplies, and the query under a
        // fixed key.
        outState.putSerializable(data, searchResults);
        outState.putString("SearchQuery", searchQuery);
        // The dialog fields are written only once a playlist dialog has been created and not yet
        // cleared by onDestroy.
        if (dialog != null) {
            outState.putInt(playlistTrackPositionKey, selectedPosition);
            outState.putBoolean(alertDialogShowingKey, dialog.isShowing());
            outState.putSerializable(currentDialogKey, dialogType);
            outState.putBoolean(invalidNameKey, invalidName);
            outState.putString(currentPlaylistNameKey, playlistName);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String data) {
        searchQuery = savedInstanceState.getString("SearchQuery");

        ArrayList<TrackInfo> foundMediaObjects = new ArrayList<TrackInfo>();
        Object result = savedInstanceState.getSerializable(data);
        if (result instanceof ArrayList) {
            for (int i = 0; i < ((List) result).size(); i++) {
                Object item = ((List) result).get(i);
                if (item instanceof TrackInfo) {
                    foundMediaObjects.add((TrackInfo) item);
                }
            }
        }

        searchResults = foundMediaObjects;

        // Absent keys give position 0 and showing false, so no dialog is rebuilt when none was
        // saved.
        selectedPosition = savedInstanceState.getInt(playlistTrackPositionKey);
        boolean alertDialogShowing = savedInstanceState.getBoolean(alertDialogShowingKey, false);
        dialogType = (PlaylistDialogs.DialogType) savedInstanceState.getSerializable(currentDialogKey);
        invalidName = savedInstanceState.getBoolean(invalidNameKey, false);
        playlistName = savedInstanceState.getString(currentPlaylistNameKey);

        // The size check keeps a saved position that is outside the restored results from being
        // used. dialogType is present here because it was saved alongside the showing flag.
        if (alertDialogShowing && searchResults.size() > selectedPosition) {
            switch (dialogType) {
                case ADD_TO_PLAYLIST_DIALOG:
                    showAddToPlaylistDialog(getActivity(), searchResults.get(selectedPosition));
                    break;
                case CREATE_NEW_PLAYLIST_DIALOG:
                    if (playlistName == null) {
                        playlistName = "";
                    }
                    onCreateNewPlaylistClicked(getActivity(), searchResults.get(selectedPosition), playlistName);
                    break;
                case INVALID_NAME_DIALOG:
                    onInvalidNameClicked(getActivity(), invalidName, searchResults.get(selectedPosition));
                    break;
                case ALREADY_ADDED_TRACK_DIALOG:
                    onAlreadyAddedTrackClicked(getActivity());
                    break;
            }
        }
    }

    @Override
    protected String getFragmentName() {
        return "MediaSearchResultFragment";
    }

    @Override
    public void onFailure(String errorMessage) {

    }

    /**
     * This will show up the add to playlist dialog
     *
     * @param context context from the activity
     * @param track current track selected
     */
    public void showAddToPlaylistDialog(Context context, TrackInfo track){
        AppLogger.verbose(logTag, "onAddToPlaylistClicked");
        // The type is set before the dialog is created so onSaveState records which dialog to
        // rebuild.
        dialogType = PlaylistDialogs.DialogType.ADD_TO_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createAddToPlaylistDialog(context, track, this);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * this will hande an add to new playlist clicked , and send currentPlaylistName to the PlaylistDialogs class
     *
     * @param context context from the activity
     * @param track current track selected
     * @param currentPlaylistName if this is a previously set variable for when this has a screen orientation change, make sure to persist playlist name
     */
    @Override
    public void onCreateNewPlaylistClicked(Context context, TrackInfo track, String currentPlaylistName) {
        AppLogger.verbose(logTag, "onCreateNewPlaylistClicked - currentPlaylistName: " + currentPlaylistName);
        // Stores the passed name so a rebuilt dialog starts again with the same text.
        this.playlistName = currentPlaylistName;
        dialogType = PlaylistDialogs.DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createNewPlaylistDialog(context, track, this, currentPlaylistName);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * this is when the create new playlist editText Changes, it stores the current name
     *
     * @param currentPlaylistName current playlist name that is selected
     */
    @Override
    public void onCreateNewPlaylistTextChanged(String currentPlaylistName) {
        AppLogger.verbose(logTag, "onCreateNewPlaylistTextChanged - " + currentPlaylistName);
        this.playlistName = currentPlaylistName;
    }

    /**
     * this handles when invalid name is clicked, it will change between not valid playlist name, and already taken
     * @param context context from the activity
     * @param invalidName if the name is invalid or already exsists
     * @param track current tack that is selected
     */
    @Override
    public void onInvalidNameClicked(Context context, boolean invalidName, TrackInfo track) {
        AppLogger.verbose(logTag, "onInvalidNameClicked");
        // The previous dialog is dismissed before the invalid-name dialog replaces it in the
        // field.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialogType = PlaylistDialogs.DialogType.INVALID_NAME_DIALOG;
        // Saved so that a restore rebuilds the dialog with the same message variant.
        this.invalidName = invalidName;

        dialog = PlaylistDialogs.createInvalidNameDialog(context, invalidName, track, this);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * this is called from the dialog class when an already added track is clicked
     *
     * @param context context from the activity
     */
    @Override
    public void onAlreadyAddedTrackClicked(Context context) {
        AppLogger.verbose(logTag, "onAlreadyAddedTrackClicked");
        // Setting the type lets this dialog, too, be rebuilt after recreation.
        dialogType = PlaylistDialogs.DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialogs.createAlreadyAddedDialog(context);
        if (dialog != null) {
            dialog.show();
        }
    }


}
