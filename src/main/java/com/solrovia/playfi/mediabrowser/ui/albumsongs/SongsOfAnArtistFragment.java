/*
 * Lists the songs returned for one artist ID, with a shuffle row as the list header, and starts
 * local playback, queues tracks or opens playlist dialogs from that list. Arguments read in
 * onAttach drive the query in loadSongs, and rows are then built from controllerRegistry, whose
 * indexes are also used by clicks, popup menus and dialog restore. Each dialog callback records
 * the dialog kind, target track position, invalid-name flag and typed playlist name in fields, so
 * saveState can write them and restoreState can reopen the same dialog. A playback listener is
 * registered for the current zone in onResume and removed in onPause; it clears the searching
 * state that a failed play attempt sets.
 */
package com.solrovia.playfi.mediabrowser.ui.albumsongs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.solrovia.playfi.mediabrowser.PlaylistDialogs.PlaylistDialogListener;
import com.solrovia.playfi.mediabrowser.PlaylistDialogs.DialogType;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.mediabrowser.ui.MediaErrorHelper;
import com.solrovia.playfi.sdk.local.BrowseCategory;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows the list of songs of one artist, with a shuffle header and playlist dialogs.
 */

public class SongsOfAnArtistFragment extends MediaBrowserFragment implements PlaylistDialogListener, PlayerStateListener {
    /**
     * Zone the playback listener was registered for, kept so onPause unregisters from that same
     * zone even if the current zone has changed since onResume.
     */
    private ZoneType listenerZone;
    // Log tag
    private final String logPrefix = "SongsOfAnArtistFragment - ";

    /**
     * Bundle keys for the dialog state that saveState writes and restoreState reads; they must
     * stay identical between the two methods.
     */
    private final String KEY_TRACK_POSITION = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    private final String KEY_ALERT_DIALOG_SHOWING = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String KEY_CURRENT_DIALOG = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String KEY_INVALID_NAME = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    private final String KEY_PLAYLIST_NAME = "com.solrovia.playfi.mediabrowser.current_playlist_name";

    /**
     * Name of the album artist
     */
    private String artistName;

    /**
     * ID of the selected album artist to display the songs.
     */
    private String artistId;

    /**
     * Category of the artist.
     */
    private BrowseCategory category;

    /**
     * Index into controllerRegistry of the track a dialog acts on, or -5 when the dialog acts on
     * the whole artist list; restoreState uses it to pick the per-track or whole-list dialog.
     */
    private int trackPosition;
    /**
     * The dialog most recently created by this fragment; saveState writes dialog state only while
     * it is non-null, and onDestroy dismisses it.
     */
    private AlertDialog alertDialog;
    /**
     * Kind of the last dialog opened, used by restoreState to choose which dialog to rebuild.
     */
    private DialogType dialogType;
    /**
     * Value of the isNewPlaylist flag given to the last invalid-name dialog, saved so the restored
     * dialog gets the same flag.
     */
    private boolean invalidName;
    /**
     * Playlist name the user is typing, updated by the name-changed callbacks so a rebuilt create
     * dialog shows the same text.
     */
    private String playlistName;

    /**
     * Screen name of the fragment
     *
     * @return name of the screen
     */
    @Override
    protected String getScreenName() {
        return "MediaSongsOfAnArtistFragment";
    }

    /**
     * Reads the artist name, ID and category from the fragment arguments; if there are no
     * arguments all three stay null, so the title, the query ID and getCategory return null.
     */
    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        Bundle args = getArguments();

        if (args != null) {
            artistName = args.getString("com.solrovia.playfi.mediabrowser.extra.name");
            artistId = args.getString("com.solrovia.playfi.mediabrowser.extra.id");
            category = (BrowseCategory) args.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }

        AppLogger.verbose(logTag, logPrefix + "mArtistName: " + artistName + ", mArtistId: " + artistId + ", mCategory: " + category);
    }

    /**
     * The shuffle header is added to the list view here, so it takes list position 0 and every
     * song row is shifted down by one, which onListItemClick undoes.
     */
    @Override
    protected View onCreateContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateContentView(context, container, savedInstanceState);
        View header = View.inflate(context, R.layout.generic_list_item_shuffle, null);
        ApplicationSingleton.applyDefaultPadding(header);
        getListView().addHeaderView(header);
        return rootView;
    }

    /**
     * Enabling the options menu is what makes the framework call onCreateOptionsMenu and
     * onOptionsItemSelected for this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLogger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.mediabrowser_add_to_playlist, menu);
    }

    /**
     * The add-to-playlist action offers the whole artist list; any other item is passed to the
     * superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_add_to_playlist:
                showAddToPlaylistDialog();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Items are reloaded only when the local source is active and a list has already been loaded,
     * so the first load is left to the superclass. The listener is then registered for the zone
     * current at this moment.
     */
    @Override
    public void onResume() {
        AppLogger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();

        if (isLocalSourceActive() && this.hasLoadedItems()) {
            reloadItems();
        }
        listenerZone = playbackStateChecker.getCurrentZone();
        playbackStateUtils.registerListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();
        playbackStateUtils.unregisterListener(this, listenerZone);
    }

    /**
     * Dismissing the dialog here stops it from outliving the fragment's window; clearing the field
     * also stops later code from touching a dismissed dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    protected BrowseCategory getCategory() {
        return category;
    }

    /**
     * Returns null without querying when the local-media permission is not granted. The tracking
     * key is marked refreshed only while the local source is active, and the query itself is keyed
     * by artistId, which may be null if no arguments were given.
     */
    @Override
    protected ArrayList<TrackInfo> loadSongs() {
        ArrayList<TrackInfo> songs = null;
        if (!getPermissionChecker().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return null;
        }
        if (isLocalSourceActive()) {
            MediaBrowserController.getInstance().markRefreshed(getTrackingKey());
        }
        songs = localMediaQueries.getSongsByArtist(artistId);
        return songs;
    }

    @Override
    protected String getTrackingKey() {
        return "com.solrovia.playfi.mediabrowser.SongsOfAnArtistFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected boolean showsShuffleHeader() {
        return true;
    }

    /**
     * Rows are built from controllerRegistry rather than from dataList, one per track in the same
     * order, so row index i matches controllerRegistry index i. Each row's tag is the song URI,
     * which isItemPlaying and onListItemClick read back.
     */
    @Override
    protected List<ListItem> createListItems(Object dataList) {
        List<ListItem> listItems = new ArrayList<>();
        int size = controllerRegistry.size();
        for (int i = 0; i < size; i++) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
            item.setTitle(controllerRegistry.get(i).getSongName());
            item.setSubtitle(controllerRegistry.get(i).getAlbumName());
            item.setTag(controllerRegistry.get(i).getSongURI());
            item.setMenuResource(R.menu.playlist_add_menu);

            listItems.add(item);
        }
        return listItems;
    }

    /**
     * With Wi-Fi off only a toast is shown. Position 0 is the shuffle header; for other rows one
     * is subtracted to get the controllerRegistry index, e.g. list position 3 plays track index 2.
     * A song that is already playing or paused just opens the now playing screen instead of
     * restarting.
     */
    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (!connectivity.isWifiEnabled()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
        } else if (position == 0) {
            playShuffled();
        } else {
            position = position - 1;
            boolean songAlreadyPlaying = isSongPlaying((String) item.getTag());
            if (songAlreadyPlaying) {
                sendNowPlayingBroadcast();
            } else {
                playTrackAt(position);
            }
        }
    }

    /**
     * The inflated layout root is cast to TextView, so the layout used here must have a TextView
     * as its root.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        TextView text = (TextView) view;
        text.setText(R.string.No_songs_are_loaded_on_this_device);
        return view;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_an_artist_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_an_artist_load_fail";
    }

    /**
     * Dialog state is written only when a dialog has been created; the showing flag records
     * whether it is still on screen, which decides if restoreState rebuilds it.
     */
    @Override
    protected void saveState(Bundle savedState, String trackingKey) {
        super.saveState(savedState, trackingKey);
        if (alertDialog != null) {
            savedState.putInt(KEY_TRACK_POSITION, trackPosition);
            savedState.putBoolean(KEY_ALERT_DIALOG_SHOWING, alertDialog.isShowing());
            savedState.putSerializable(KEY_CURRENT_DIALOG, dialogType);
            savedState.putBoolean(KEY_INVALID_NAME, invalidName);
            savedState.putString(KEY_PLAYLIST_NAME, playlistName);
        }
    }

    /**
     * With no saved entries, trackPosition reads as 0, the flags as false and the name as null.
     * Only a dialog that was showing is rebuilt. The size check guards the per-track calls; the
     * whole-list marker -5 always passes it, e.g. an empty list gives 0 > -5. A null name becomes
     * an empty string before the create dialog is rebuilt.
     */
    @Override
    protected void restoreState(Bundle savedState, String trackingKey) {
        super.restoreState(savedState, trackingKey);

        trackPosition = savedState.getInt(KEY_TRACK_POSITION);
        boolean isDialogShowing = savedState.getBoolean(KEY_ALERT_DIALOG_SHOWING, false);
        dialogType = (DialogType) savedState.getSerializable(KEY_CURRENT_DIALOG);
        invalidName = savedState.getBoolean(KEY_INVALID_NAME, false);
        playlistName = savedState.getString(KEY_PLAYLIST_NAME);

        if (isDialogShowing) {
            // Check if the restored data size is greater than the track position before showing the dialog
            if (controllerRegistry.size() > trackPosition) {
                switch (dialogType) {
                    case ADD_TO_PLAYLIST_DIALOG:
                        if (trackPosition == -5) {
                            showAddToPlaylistDialog();
                        } else {
                            onAddToPlaylistClicked(getActivity(), controllerRegistry.get(trackPosition));
                        }
                        break;
                    case CREATE_NEW_PLAYLIST_DIALOG:
                        if (playlistName == null) {
                            playlistName = "";
                        }
                        if (trackPosition == -5) {
                            onCreateNewPlaylistClicked(getActivity(), controllerRegistry, playlistName);
                        } else {
                            onCreateNewPlaylistForTrack(getActivity(), controllerRegistry.get(trackPosition), playlistName);
                        }
                        break;
                    case INVALID_NAME_DIALOG:
                        if (trackPosition == -5) {
                            onInvalidNameClicked(getActivity(), invalidName, controllerRegistry);
                        } else {
                            onInvalidNameForTrackClicked(getActivity(), invalidName, controllerRegistry.get(trackPosition));
                        }
                        break;
                    case ALREADY_ADDED_TRACK_DIALOG:
                        onAlreadyAddedTracksClicked(getActivity());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Records the position first so the per-track dialog callbacks and saveState know which track
     * is targeted. Only the playlist action reports the click as handled; the two queue actions
     * skip positions outside controllerRegistry and return false.
     */
    @Override
    protected boolean onPopupMenuItemClick(PopupMenu popupMenu, MenuItem item, ListItem listItem, int position) {
        AppLogger.verbose(logTag, logPrefix + "position clicked: " + position);
        trackPosition = position;
        switch (item.getItemId()) {
            case R.id.playlist_add:
                TrackInfo trackInfo;
                trackInfo = controllerRegistry.get(position);
                AppLogger.info("temp3", "createAddToPlaylistMenu - playlist_add clicked for " + trackInfo);
                onAddToPlaylistClicked(getFragmentContext(), trackInfo);
                return true;
            case R.id.play_queue_add_next:
                if (position >= 0 && position < controllerRegistry.size()) {
                    TrackInfo next = controllerRegistry.get(position);
                    MediaBrowserController.getInstance().addToQueueNext(getActivity().getApplicationContext(), next, playbackStateChecker.getCurrentZone());
                }
                break;
            case R.id.play_queue_add_last:
                if (position >= 0 && position < controllerRegistry.size()) {
                    TrackInfo last = controllerRegistry.get(position);
                    MediaBrowserController.getInstance().addToQueueLast(getActivity().getApplicationContext(), last, playbackStateChecker.getCurrentZone());
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * True only when the current zone is playing or paused local media, its current track exists,
     * that track's URI equals the given one ignoring case, this fragment's category is the query
     * helper's current category, and the genre names match, where two nulls count as equal.
     */
    private boolean isSongPlaying(String songUri) {
        boolean isPlaying = false;
        BrowseCategory paramsCategory = localMediaQueries.getCategory();
        ZoneType currentZone = playbackStateChecker.getCurrentZone();
        if (playbackStateUtils.isPlaying(currentZone) || playbackStateUtils.isPaused(currentZone)) {
            if (playbackStateUtils.getMediaType(currentZone) == MediaType.LOCAL_MEDIA) {
                TrackInfo trackInfo = playbackStateUtils.getCurrentTrack(currentZone);
                if (trackInfo != null) {
                    String songURI = trackInfo.getSongURI();
                    if (songURI.equalsIgnoreCase(songUri)) {
                        if (getCategory() == paramsCategory) {
                            if (TextUtils.equals(trackInfo.getGenreName(), localMediaQueries.getCurrentGenreName())) {
                                isPlaying = true;
                            }
                        }
                    }
                }
            }
        }
        return isPlaying;
    }

    @Override
    protected boolean isItemPlaying(ListItem item, int position) {
        return isSongPlaying((String) item.getTag());
    }

    /**
     * Validates the track at this position against the zone from ApplicationSingleton; any result
     * other than NO_ERROR marks the row unavailable.
     */
    @Override
    protected boolean isItemUnavailable(ListItem item, int position) {
        String uri = controllerRegistry.get(position).getSongURI();
        PlayerResult result = playbackStateUtils.validateTrack(uri, ApplicationSingleton.getInstance().getCurrentZone());
        return result != PlayerResult.NO_ERROR;
    }

    /**
     * Uses -5 as the target position so a restored dialog is rebuilt for the whole list rather
     * than for one track.
     */
    private void showAddToPlaylistDialog() {
        AppLogger.verbose(logTag, logPrefix + "addItemsToPlaylistDialog (artist)");
        trackPosition = -5;
        dialogType = DialogType.ADD_TO_PLAYLIST_DIALOG;
        alertDialog = PlaylistDialogs.createAddToPlaylistDialog(getActivity(), controllerRegistry, this);
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    @Override
    public void onCreateNewPlaylistClicked(Context context, ArrayList<TrackInfo> items, String name) {
        AppLogger.verbose(logTag, logPrefix + "onCreateNewPlaylistClicked (artist) - currentPlaylistName: " + name);
        playlistName = name;
        trackPosition = -5;
        dialogType = DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        alertDialog = PlaylistDialogs.createNewPlaylistDialog(context, items, this, name);
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Keeps the typed name current for saveState while the whole-list create dialog is open.
     */
    @Override
    public void onPlaylistNameChanged(String name) {
        AppLogger.verbose(logTag, "onCreateNewAlbumPlaylistTextChanged - " + name);
        playlistName = name;
    }

    /**
     * The previous dialog is dismissed before the replacement is created, so only the invalid-name
     * dialog stays on screen.
     */
    @Override
    public void onInvalidNameClicked(Context context, boolean isNewPlaylist, ArrayList<TrackInfo> arrayList) {
        AppLogger.verbose(logTag, logPrefix + "onInvalidNameClicked (artist)");
        trackPosition = -5;
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        dialogType = DialogType.INVALID_NAME_DIALOG;
        invalidName = isNewPlaylist;
        alertDialog = PlaylistDialogs.createInvalidNameDialog(context, isNewPlaylist, arrayList, this);
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    @Override
    public void onAlreadyAddedTracksClicked(Context context) {
        AppLogger.verbose(logTag, logPrefix + "onAlreadyAddedTracksClicked (artist)");
        trackPosition = -5;
        dialogType = DialogType.ALREADY_ADDED_TRACK_DIALOG;
        alertDialog = PlaylistDialogs.createAlreadyAddedDialog(context);
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Does not set trackPosition; onPopupMenuItemClick or restoreState must set it first, or a
     * later save records the wrong target.
     */
    public void onAddToPlaylistClicked(Context context, TrackInfo item) {
        AppLogger.verbose(logTag, logPrefix + "onAddToPlaylistClicked");
        dialogType = DialogType.ADD_TO_PLAYLIST_DIALOG;
        alertDialog = PlaylistDialogs.createAddToPlaylistDialog(context, item, this);
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Like onAddToPlaylistClicked, this relies on trackPosition having been set for the same track
     * beforehand.
     */
    @Override
    public void onCreateNewPlaylistForTrack(Context context, TrackInfo item, String name) {
        AppLogger.verbose(logTag, logPrefix + "onCreateNewPlaylistClicked - currentPlaylistName: " + name);
        playlistName = name;
        dialogType = DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        alertDialog = PlaylistDialogs.createNewPlaylistDialog(context, item, this, name);
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Keeps the typed name current for saveState while a per-track create dialog is open.
     */
    @Override
    public void onNewPlaylistNameChanged(String name) {
        AppLogger.verbose(logTag, "onCreateNewPlaylistTextChanged - " + name);
        playlistName = name;
    }

    @Override
    public void onInvalidNameForTrackClicked(Context context, boolean isNewPlaylist, TrackInfo item) {
        AppLogger.verbose(logTag, logPrefix + "onInvalidNameClicked");
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        dialogType = DialogType.INVALID_NAME_DIALOG;
        invalidName = isNewPlaylist;
        alertDialog = PlaylistDialogs.createInvalidNameDialog(context, isNewPlaylist, item, this);
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    @Override
    public void onAlreadyAddedTrackClicked(Context context) {
        AppLogger.verbose(logTag, logPrefix + "onAlreadyAddedTrackClicked");
        dialogType = DialogType.ALREADY_ADDED_TRACK_DIALOG;
        alertDialog = PlaylistDialogs.createAlreadyAddedDialog(context);
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Only a play-started event for local media in the current zone ends the searching state that
     * playTrackAt sets after a failed start.
     */
    @Override
    public void onPlaybackStateChanged(ZoneType zoneType, MediaType mediaType, PlaybackEvent playerEvent) {
        if (zoneType == playbackStateChecker.getCurrentZone() && mediaType == MediaType.LOCAL_MEDIA) {
            if (PlaybackEvent.PLAY_STARTED == playerEvent) {
                setSearching(false);
            }
        }
    }

    /**
     * Tries up to 10 random start positions until playList returns NO_ERROR; e.g. if the first
     * three starts fail and the fourth succeeds, the loop ends with counter 4. The list must not
     * be empty, since Random.nextInt rejects a bound of zero. Positions are drawn independently,
     * so a failed position can be tried again, and a new position is drawn even after success but
     * is not used.
     */
    private void playShuffled() {
        AppLogger.verbose(logTag, logPrefix + "startShuffledTrack called!");
        Random generator = new Random(System.nanoTime());
        int randomPos = generator.nextInt(controllerRegistry.size());
        PlayerResult result;
        int counter = 0;
        do {
            counter++;
            AppLogger.verbose(logTag, logPrefix + "startShuffledTrack attempt " + counter + ", position " + randomPos);
            clearPendingAction();
            result = localMediaQueries.playList(controllerRegistry, randomPos, playbackStateChecker.getCurrentZone());
            if (PlayerResult.NO_ERROR == result) {
                localMediaQueries.setCategory(getCategory());
                // Shuffle on; playTrackAt makes this call with false first to turn shuffle off.
                localMediaQueries.setModes(true, true);
                sendNowPlayingBroadcast();
            }
            randomPos = generator.nextInt(controllerRegistry.size());
        }
        while (result != PlayerResult.NO_ERROR && counter < 10);
    }

    /**
     * The broadcast goes through getBroadcastContext, so whatever receives it there decides how
     * the now playing screen is shown.
     */
    private void sendNowPlayingBroadcast() {
        // Ask for the now playing screen to be shown
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getBroadcastContext().sendBroadcast(intent);
    }

    /**
     * The category is set before playList, and shuffle is turned off after a successful start so
     * the chosen track plays in list order. On failure the error is shown and searching is
     * switched on until onPlaybackStateChanged sees playback start.
     */
    private void playTrackAt(int position) {
        localMediaQueries.setCategory(getCategory());
        clearPendingAction();
        PlayerResult result = localMediaQueries.playList(controllerRegistry, position, playbackStateChecker.getCurrentZone());
        if (PlayerResult.NO_ERROR == result) {
            // Turn off shuffle, if it was on
            if (localMediaQueries.isShuffling()) {
                localMediaQueries.setModes(false, true);
            }
            sendNowPlayingBroadcast();
        } else {
            MediaErrorHelper.showError(getActivity(), result);
            setSearching(true);
        }
    }
}
