/*
 * Shows the songs on the local device as a list built from controllerRegistry, with an optional
 * shuffle row at the top, and plays a tapped track or opens the now-playing screen. Each item's
 * menu can add the track to a playlist or to the play queue. A playback-state listener is
 * registered for the current zone while the fragment is visible (setMenuVisibility, onResume) and
 * removed when it is hidden or paused. PLAY_STARTED events reload the list so the playing
 * indicator moves. An album-art receiver lives from onCreate to onDestroy. The playlist dialog
 * chain is tracked in fields that saveState and restoreState use to reopen the dialog.
 */
package com.solrovia.playfi.mediabrowser.ui.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.mediabrowser.MediaBrowserController;
import com.solrovia.playfi.mediabrowser.PlaylistDialogs;
import com.solrovia.playfi.mediabrowser.PlaylistDialogs.DialogType;
import com.solrovia.playfi.mediabrowser.PlaylistDialogs.PlaylistDialogListener;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.mediabrowser.ui.MediaErrorHelper;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.local.BrowseCategory;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * <p>
 * This fragment is used to dynamically fetch and list songs information from the local device.
 */
public class SongsFragment extends MediaBrowserFragment implements PlaylistDialogListener, PlayerStateListener {
    /**
     * Zone the playback listener was registered for, kept so that unregistering uses the same zone
     * even if the current zone has since changed.
     */
    private ControllerEnums.ZoneType listenerZone;
    /** Instance variable to check if the current fragment is on the forefront. **/
    protected boolean menuVisible;

    private PopupMenu popupMenu;

    /**
     * Registry index of the item whose menu was last used; restoreState reopens the saved dialog
     * for this track.
     */
    private int selectedPosition;
    /**
     * Which playlist dialog was created last, saved so restoreState knows which one to rebuild.
     */
    private DialogType currentDialog;
    /**
     * Most recently created playlist dialog; each show method replaces it.
     */
    private AlertDialog dialog;
    /**
     * The isEmpty flag last passed to the invalid-name dialog, saved so it can be rebuilt the same
     * way.
     */
    private boolean invalidName;
    /**
     * Text entered in the new-playlist dialog, updated on every text change so a restored dialog
     * shows it again.
     */
    private String playlistName;

    private final String logTag = "SongsFragment - ";
    private final String playlistTrackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String invalidNameKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    private final String currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";

    /** {@link IntentFilter} instance to be registered with the broadcast manager. */
    private final IntentFilter intentFilter = new IntentFilter();
    /** Set when the album art query completed while the list adapter was not set. **/
    private boolean albumArtPending;

    /** {@link BroadcastReceiver} to get updated list, after the Album art has been pulled from music files. */
    private final BroadcastReceiver albumArtReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            switch (intent.getAction()) {

                case "com.solrovia.playfi.sdk.mediabrowser.songs_list_album_art_query_complete": {
                    // If the list exists, the adapter is refreshed at once; otherwise the pending
                    // flag makes the next visibility change or resume call updateListAdapter
                    // instead of a plain reload.
                    if (isListAdapterSet()) {
                        AppLogger.debug(fragmentTag, logTag + "received PlayFiMediaBrowserConstants.SONGS_LIST_ALBUM_ART_QUERY_COMPLETE -" +
                                                    " list adapter set");
                        updateListAdapter();
                        albumArtPending = false;
                    } else {
                        AppLogger.debug(fragmentTag, logTag + "received PlayFiMediaBrowserConstants.SONGS_LIST_ALBUM_ART_QUERY_COMPLETE -" +
                                                    " list adapter NOT set");
                        albumArtPending = true;
                    }
                }
                default: {
                    //do nothing
                }
            }
        }
    };

    @Override
    protected String getFragmentName() {
        return "MediaSongsFragment";
    }

    @Override
    protected BrowseCategory getBrowseCategory() {
        return BrowseCategory.SONGS;
    }

    @Override
    protected ArrayList<TrackInfo> queryTracks() {
        ArrayList<TrackInfo> returnList = null;
        if (getPermissionHelper().isGranted() || (menuVisible && getPermissionHelper().requestPermissionIfNeeded(R.string.Runtime_Permission_Local_Media_Requirement))) {
            boolean forceRefresh = isRefreshNeeded();
            if (forceRefresh)
                MediaBrowserController.getInstance().markRefreshed(getFragmentId());
            returnList = localMediaQueries.getSongs(forceRefresh);
        }
        return returnList;
    }

    @Override
    protected String getFragmentId() {
        return "com.solrovia.playfi.mediabrowser.SongsFragment";
    }

    /**
     * Selection follows the last value passed to setMenuVisibility.
     */
    @Override
    protected boolean isFragmentSelected() {
        return menuVisible;
    }

    /**
     * Subclasses return false to drop the shuffle row; onListItemClick and createContentView both
     * depend on this value.
     */
    protected boolean hasShuffleHeader() {
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The receiver is registered here and unregistered in onDestroy, so it keeps receiving
        // album-art results while the view is recreated.
        intentFilter.addAction("com.solrovia.playfi.sdk.mediabrowser.songs_list_album_art_query_complete");
        getBroadcastManager().registerReceiver(albumArtReceiver, intentFilter);
    }

    /**
     * Gets the default view which will have a listview nested with in, which loads the list of songs from the local device.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    protected View createContentView(final Context context, final ViewGroup container, Bundle bundle) {
        final View view = super.createContentView(context, container, bundle);

        // The header takes list position 0, so every song's position is one higher than its
        // registry index; onListItemClick subtracts that offset.
        if (hasShuffleHeader()) {
            View shuffleView = View.inflate(context, R.layout.generic_list_item_shuffle, null);
            ApplicationSingleton.applyDefaultPadding(shuffleView);
            getContentListView().addHeaderView(shuffleView);
        }
        return view;
    }

    @Override
    protected boolean isSongList() {
        return true;
    }

    /**
     * If the fragment is selected visibly, shows the list view with loaded song list.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        AppLogger.debug(fragmentTag, "setMenuVisibility this [" + this + "], visible: " + visible);
        super.setMenuVisibility(visible);
        menuVisible = visible;
        // Registration is skipped until both playback helpers exist, but menuVisible is still
        // recorded so onResume can register later.
        if (playbackStateUtils != null && playbackStateChecker != null) {
            if (menuVisible) {
                if (isListAdapterSet()) {
                    // With nothing new to show, the list is simply reloaded; after a due refresh
                    // or missed album art, the pending flag is cleared and the adapter is rebuilt.
                    if (!isRefreshNeeded() && !albumArtPending) {
                        reloadList(true);
                    } else {
                        albumArtPending = false;
                        updateListAdapter();
                    }
                }
                // The zone is captured here so that the later unregister call matches this
                // registration.
                listenerZone = playbackStateChecker.getCurrentZone();
                playbackStateUtils.registerListener(this, listenerZone);
            } else if (listenerZone != null) {
                playbackStateUtils.unregisterListener(this, listenerZone);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors setMenuVisibility, so a visible fragment re-registers and refreshes after
        // returning to the foreground.
        if (menuVisible) {
            if (isListAdapterSet()) {
                if (!isRefreshNeeded() && !albumArtPending) {
                    reloadList(true);
                } else {
                    albumArtPending = false;
                    updateListAdapter();
                }
            }
            listenerZone = playbackStateChecker.getCurrentZone();
            playbackStateUtils.registerListener(this, listenerZone);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only when visible, matching the condition under which onResume registered.
        if (menuVisible) {
            playbackStateUtils.unregisterListener(this, listenerZone);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Open menus and dialogs are dismissed and released so none outlive the fragment.
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Pairs with the registration in onCreate.
        getBroadcastManager().unregisterReceiver(albumArtReceiver);
    }

    /**
     * Gets the text based view with message mentioning no songs available text, to show in places of the list.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyView = (TextView) inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        emptyView.setText(R.string.No_songs_are_loaded_on_this_device);
        return emptyView;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.songs_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.songs_load_fail";
    }

    @Override
    protected void saveState(Bundle outState, String requester) {
        super.saveState(outState, requester);

        // Dialog fields are written only once a dialog has been created; otherwise restoreState
        // reads defaults, so the position is 0 and nothing is reopened.
        if (dialog != null) {
            outState.putInt(playlistTrackPositionKey, selectedPosition);
            outState.putBoolean(alertDialogShowingKey, dialog.isShowing());
            outState.putSerializable(currentDialogKey, currentDialog);
            outState.putBoolean(invalidNameKey, invalidName);
            outState.putString(currentPlaylistNameKey, playlistName);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String requester) {
        super.restoreState(savedInstanceState, requester);

        selectedPosition = savedInstanceState.getInt(playlistTrackPositionKey);
        boolean previousDialogShowing = savedInstanceState.getBoolean(alertDialogShowingKey, false);
        currentDialog = (DialogType) savedInstanceState.getSerializable(currentDialogKey);
        invalidName = savedInstanceState.getBoolean(invalidNameKey, false);
        playlistName = savedInstanceState.getString(currentPlaylistNameKey);

        // A dialog is rebuilt only if it was showing and the saved index still fits the registry;
        // for example, index 5 with 3 tracks reopens nothing.
        if (previousDialogShowing && controllerRegistry.size() > selectedPosition) {
            switch (currentDialog) {
                case ADD_TO_PLAYLIST_DIALOG:
                    showAddToPlaylistDialog(getActivity(), controllerRegistry.get(selectedPosition));
                    break;

                case CREATE_NEW_PLAYLIST_DIALOG:
                    // A missing saved name becomes empty so the new-playlist dialog starts blank.
                    if (playlistName == null)
                        playlistName = "";
                    onCreateNewPlaylistClicked(getActivity(), controllerRegistry.get(selectedPosition), playlistName);
                    break;

                case INVALID_NAME_DIALOG:
                    onInvalidNameClicked(getActivity(), invalidName, controllerRegistry.get(selectedPosition));
                    break;

                case ALREADY_ADDED_TRACK_DIALOG:
                    onAlreadyAddedTrackClicked(getActivity());
                    break;
            }
        }
    }

    /**
     * Checks whether the song represented by the {@link TrackInfo} object is currently playing or not.
     * <p>
     * <ul>
     * <li> Gets the current local media ListType. </li>
     * <li> Gets the current ZoneType. </li>
     * <li> Gets the {@link PlayerTypes.MediaType}. </li>
     * <li> Gets the current {@link TrackInfo} object. </li>
     * <li> Check whether the ListType of the {@link TrackInfo} object is the same as the current local media ListType. </li>
     * <li> Check whether the current {@link TrackInfo} object's song URI is the same as the song URI provided. </li>
     * </ul>
     * @param songUri The URI of the song to be checked.
     * @return true if the backing song is currently playing / paused and the current ListType and the {@link TrackInfo}'s ListType match.
     */
    private boolean isCurrentlyPlaying(String songUri) {
        // Compares against the category last recorded in localMediaQueries, which playTrackAt and
        // playShuffled set.
        BrowseCategory listType = localMediaQueries.getCategory();
        ControllerEnums.ZoneType zoneType = playbackStateChecker.getCurrentZone();
        PlayerTypes.MediaType mediaType = null;
        TrackInfo currentTrack = null;
        boolean currentlyPlaying = false;

        if (playbackStateUtils.isPlaying(zoneType) || playbackStateUtils.isPaused(zoneType)) {
            mediaType = playbackStateUtils.getMediaType(zoneType);

            if (mediaType == PlayerTypes.MediaType.LOCAL_MEDIA) {
                currentTrack = playbackStateUtils.getCurrentTrack(zoneType);

                // All of these must hold: the zone is playing or paused, the media is local, the
                // song URI matches ignoring case, and this fragment's category equals the recorded
                // one. So a track started from another category's list is not marked here.
                currentlyPlaying = (currentTrack != null && currentTrack.getSongURI().equalsIgnoreCase(songUri) && getBrowseCategory() == listType);
            }
        }
        return currentlyPlaying;
    }

    @Override
    protected boolean isItemPlaying(ListItem listItem, int position) {
        // Check if this item is the currently playing track to determine whether or not to show the equalizer indicator
        String songUri = (String) listItem.getData();
        return isCurrentlyPlaying(songUri);
    }

    @Override
    protected boolean onItemMenuClick(final PopupMenu menu, final MenuItem item, final ListItem listItem, final int position) {
        AppLogger.verbose(fragmentTag, logTag + "position clicked: " + position);
        // The position is stored before acting so any dialog opened from this menu can be restored
        // for the same track.
        selectedPosition = position;
        switch (item.getItemId()) {
            case R.id.playlist_add:
                final TrackInfo trackInfo = controllerRegistry.get(position);
                AppLogger.info("temp3", "createAddToPlaylistMenu - playlist_add clicked for " + trackInfo);
                showAddToPlaylistDialog(getAttachedContext(), trackInfo);
                // Only the playlist option reports the click as handled; the queue options fall
                // through to return false.
                return true;
            case R.id.play_queue_add_next:
                // Guards against positions outside the registry before the track is handed to the
                // queue.
                if (position >= 0 && position < controllerRegistry.size()) {
                    final TrackInfo addNextTrackInfo = controllerRegistry.get(position);
                    MediaBrowserController.getInstance().addToQueueNext(getActivity().getApplicationContext(), addNextTrackInfo, playbackStateChecker.getCurrentZone());
                }
                break;
            case R.id.play_queue_add_last:
                if (position >= 0 && position < controllerRegistry.size()) {
                    final TrackInfo addLastTrackInfo = controllerRegistry.get(position);
                    MediaBrowserController.getInstance().addToQueueLast(getActivity().getApplicationContext(), addLastTrackInfo, playbackStateChecker.getCurrentZone());
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void showAddToPlaylistDialog(Context mContext, TrackInfo mTrackInfo) {
        AppLogger.verbose(fragmentTag, logTag + "onAddToPlaylistClicked");
        currentDialog = DialogType.ADD_TO_PLAYLIST_DIALOG;
        // This fragment is passed as the listener, so later steps of the dialog flow come back
        // through the callbacks below.
        dialog = PlaylistDialogs.createAddToPlaylistDialog(mContext, mTrackInfo, this);
        if (dialog != null)
            dialog.show();
    }

    @Override
    public void onCreateNewPlaylistClicked(Context mContext, TrackInfo mTrackInfo, String currentPlaylistName) {
        AppLogger.verbose(fragmentTag, logTag + "onCreateNewPlaylistClicked - currentPlaylistName: " + currentPlaylistName);
        // Stored so that a state save while this dialog is open can rebuild it with the same text.
        playlistName = currentPlaylistName;
        currentDialog = DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createNewPlaylistDialog(mContext, mTrackInfo, this, currentPlaylistName);
        if (dialog != null)
            dialog.show();
    }

    @Override
    public void onCreateNewPlaylistTextChanged(String currentPlaylistName) {
        AppLogger.verbose(fragmentTag, "onCreateNewPlaylistTextChanged - " + currentPlaylistName);
        playlistName = currentPlaylistName;
    }

    @Override
    public void onInvalidNameClicked(Context mContext, boolean isEmpty, TrackInfo mTrackInfo) {
        AppLogger.verbose(fragmentTag, logTag + "onInvalidNameClicked");
        // The previous dialog is closed before the invalid-name dialog replaces it in the same
        // field.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        currentDialog = DialogType.INVALID_NAME_DIALOG;
        invalidName = isEmpty;
        dialog = PlaylistDialogs.createInvalidNameDialog(mContext, isEmpty, mTrackInfo, this);
        if (dialog != null)
            dialog.show();
    }

    @Override
    public void onAlreadyAddedTrackClicked(Context mContext) {
        AppLogger.verbose(fragmentTag, logTag + "onAlreadyAddedTrackClicked");
        currentDialog = DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialogs.createAlreadyAddedDialog(mContext);
        if (dialog != null)
            dialog.show();
    }

    @Override
    protected boolean isItemDisabled(ListItem listItem, int position) {
        // An item is disabled when validating its URI against the application's active zone
        // returns anything other than NO_ERROR.
        String currentTrackUri = controllerRegistry.get(position).getSongURI();
        return playbackStateUtils.validateTrack(currentTrackUri, ApplicationSingleton.getInstance().getActiveZone()) != PlayerTypes.PlayerResult.NO_ERROR;
    }

    /**
     * Converts the SongInfo List to ListItem List, for ListView display.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    protected List<ListItem> createListItems(Object list) {
        // The argument is not used; items are built from controllerRegistry, so list positions
        // match registry indexes (plus the header offset).
        List<ListItem> listItemList = new ArrayList<>();
        for (int i = 0, j = controllerRegistry.size(); i < j; i++) {
            ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
            listItem.setTitle(controllerRegistry.get(i).getSongName());
            listItem.setSubtitle(controllerRegistry.get(i).getArtistName());
            // The song URI stored as item data is what isItemPlaying and onListItemClick compare
            // against the playing track.
            listItem.setData(controllerRegistry.get(i).getSongURI());
            listItem.setImageUrl("file://" + controllerRegistry.get(i).getAlbumArtURI());
            listItem.setMenuResource(R.menu.playlist_add_menu);
            listItemList.add(listItem);
        }
        return listItemList;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // With Wi-Fi off, nothing is played and only a short notice is shown.
        if(!connectivity.isWifiEnabled())
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
        else{
            if (hasShuffleHeader()) {
                // Position 0 is the shuffle row; for a song, for example, tapped position 3
                // becomes registry index 2.
                if (position == 0) {
                    playShuffled();
                    return;
                } else {
                    position--;
                }
            }

            // Tapping the track that is already playing or paused opens the now-playing screen
            // instead of restarting it.
            if (isCurrentlyPlaying((String) item.getData())) {
                showNowPlaying();
            } else {
                playTrackAt(position);
            }
        }
    }

    /**
     * Reloads the list when a new local media song starts playing.
     */
    @Override
    public void onPlaybackEvent(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent playbackEvent) {
        // Only the start of local-media playback in this fragment's current zone triggers a
        // reload.
        if (zoneType == playbackStateChecker.getCurrentZone() && mediaType == PlayerTypes.MediaType.LOCAL_MEDIA
                && playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
            reloadList(false);
        }
    }

    /**
     * Play a random song.
     * <p>
     * Handles obtaining a random track.
     *
     * </p>
     */
    private void playShuffled() {
        AppLogger.verbose(fragmentTag, logTag + "startShuffledTrack called!");
        PlayerTypes.PlayerResult result;
        // Seeded from nanoTime, so each shuffle tap can pick a different starting track.
        Random random = new Random(System.nanoTime());
        int randomNumber = random.nextInt(controllerRegistry.size());
        int attempt = 0;

        // try up to 10 random tracks until one starts playing
        do {
            attempt++;
            AppLogger.verbose(fragmentTag, logTag + "startShuffledTrack attempt " + attempt + ", position " + randomNumber);
            // Called before every attempt, including retries.
            onPlaybackRequested();
            result = localMediaQueries.playList(controllerRegistry, randomNumber, playbackStateChecker.getCurrentZone());
            if (PlayerTypes.PlayerResult.NO_ERROR == result) {
                // On success, this fragment's category is recorded and setModes(true, true) is
                // applied before opening now playing.
                localMediaQueries.setCategory(getBrowseCategory());
                localMediaQueries.setModes(true, true);
                showNowPlaying();
            }
            // A new index is drawn even after success, but the loop condition ends there; indexes
            // may repeat across attempts.
            randomNumber = random.nextInt(controllerRegistry.size());
        } while(result != PlayerTypes.PlayerResult.NO_ERROR && attempt < 10);
    }

    /** Show Now Playing screen */
    private void showNowPlaying() {
        // Opening the now-playing screen is requested by local broadcast, not by direct
        // navigation.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    private void playTrackAt(int index) {
        // The category is recorded before playback so isCurrentlyPlaying can later match tracks in
        // this list.
        localMediaQueries.setCategory(getBrowseCategory());
        onPlaybackRequested();
        PlayerTypes.PlayerResult result = localMediaQueries.playList(controllerRegistry, index, playbackStateChecker.getCurrentZone());

        if (PlayerTypes.PlayerResult.NO_ERROR == result) {
            // A direct tap while shuffling applies setModes(false, true), unlike the (true, true)
            // used by the shuffle row.
            if (localMediaQueries.isShuffling()) {
                localMediaQueries.setModes(false, true);
            }
            showNowPlaying();
        } else {
            // On failure the error is shown and the list reloaded so item states reflect the
            // current result.
            MediaErrorHelper.showError(getActivity(), result);
            reloadList(true);
        }
    }
}
