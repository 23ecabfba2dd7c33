/*
 * Shows the tracks of one local folder as a list topped by a shuffle row, plays the tapped track
 * or a random one, and runs a chain of playlist dialogs. The name, id and category come from the
 * fragment arguments in onAttach. The inherited trackList is what list building, clicks, popup
 * menus and dialogs all index. A player listener is registered for the current zone in onResume
 * and removed from that same zone in onPause. The dialog type, the track position (-5 for the
 * whole folder) and the typed name are saved, so an open dialog can be reopened after the fragment
 * is recreated.
 */
package com.solrovia.playfi.mediabrowser.ui.albumsongs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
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
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.local.BrowseCategory;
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
 * A MediaBrowserFragment that shows the list of songs from a certain folder
 *
 */

public class SongsOfAFolderFragment extends MediaBrowserFragment implements PlaylistDialogListener, PlayerStateListener {
    /**
     * Zone captured in onResume, so that onPause unregisters from the zone actually registered
     * even if the current zone has changed in between.
     */
    private ControllerEnums.ZoneType listenerZone;

    /**
     * Built from the runtime class, so subclasses log under their own name.
     */
    private final String logPrefix = this.getClass().getSimpleName() + " - ";

    /**
     * Protected so subclasses can read them. folderName becomes the title; folderId is the key
     * passed to the song query, and a subclass passes it to its own query instead.
     */
    protected String folderName;
    protected String folderId;
    /**
     * Returned by getCategory and compared in isSongPlaying with the category the local queries
     * last recorded.
     */
    private BrowseCategory category;
    /**
     * The single dialog currently open; each dialog method replaces it, and onDestroy dismisses
     * whatever is left.
     */
    private AlertDialog dialog;
    private final String trackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";

    /**
     * Index into trackList of the track the open dialog is about, or -5 when the dialog concerns
     * the whole folder.
     */
    private int trackPosition;

    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String invalidNameKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    private final String playlistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";

    /**
     * Type of the dialog created last; restoreState uses it to choose which dialog to rebuild.
     */
    private DialogType dialogType;

    /**
     * Duplicate flag last passed to the invalid-name dialog, kept so a restored dialog shows the
     * same message.
     */
    private boolean invalidName;
    /**
     * Text typed so far in the new-playlist dialog, updated by the name-change callbacks so a
     * restored dialog keeps it.
     */
    private String playlistName;

    @Override
    protected String getAnalyticsName() {
        return "MediaSongsOfAFolderFragment";
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        // Without arguments the three fields stay null, so the title is null and the query
        // receives a null id.
        Bundle args = getArguments();
        if (args != null) {
            folderName = args.getString("com.solrovia.playfi.mediabrowser.extra.name");
            folderId = args.getString("com.solrovia.playfi.mediabrowser.extra.id");
            category = (BrowseCategory) args.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }

        AppLogger.verbose(logTag, logPrefix + "mName: " + folderName + ", mId: " + folderId +
                ", mCategory: " + category);
    }

    @Override
    protected View onCreateContentView(final Context context, ViewGroup container, Bundle savedInstanceState) {
        //Inflate generic list view
        View genericListContentLayout = super.onCreateContentView(context, container, savedInstanceState);
        //Inflate and add a list item to the top of the list faking the shuffle track item
        View list_item_shuffle = View.inflate(context, R.layout.generic_list_item_shuffle, null);
        ApplicationSingleton.applyDefaultPadding(list_item_shuffle);
        // The header takes list position 0, which shifts every song row down by one;
        // onListItemClick undoes that shift.
        getContentListView().addHeaderView(list_item_shuffle);

        return genericListContentLayout;
    }

    @Override
    protected boolean isSongList(){
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Add onCreateOptionMenu call back
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLogger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.mediabrowser_add_to_playlist, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.action_add_to_playlist:
                // The toolbar action adds every track of the folder, not a single one.
                showAddFolderToPlaylistDialog();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void onResume() {
        AppLogger.debug(logTag, "onResume this [" + this + "]");

        super.onResume();
        // Reloads only when this fragment is on top and the data has been marked stale.
        if (isCurrentFragment() && needsReload()) {
            reloadItems();
        }

        //Register player listener for the current zone
        listenerZone = playbackStateChecker.getCurrentZone();
        playbackStateUtils.registerListener(this, listenerZone);
    }

    /**
     * The loadedItems argument is ignored; rows come from trackList. Each row stores the song URI
     * as its extra, which isSongPlaying later matches. An empty trackList yields an empty list.
     */
    @Override
    protected List<ListItem> createListItems(Object loadedItems) {
        List<ListItem> list_items = new ArrayList<>();

        int num_items = trackList.size();
        for (int counter = 0; counter < num_items; counter++) {
            ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
            listItem.setText(trackList.get(counter).getSongName());
            listItem.setSubtext(trackList.get(counter).getArtistName());
            listItem.setExtra(trackList.get(counter).getSongURI());
            listItem.setPopupMenuResource(R.menu.playlist_add_menu);
            list_items.add(listItem);
        }
        return list_items;
    }

    @Override
    protected void onListItemClick(AdapterView<?> l, View view, int position, long id, ListItem listItem) {

        // Nothing plays while Wi-Fi is off; the user only gets a toast.
        if (!connectivity.isWifiEnabled()) {
            Toast.makeText(this.getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }

        // Shuffle all would show up at the very top of the list as a mock
        if (0 == position) {
            // Shuffle songs
            playRandomTrack();
        } else {

            // Need -1 to take into account the item shuffle track
            int newPosition = position - 1;

            // If this same song is already playing or paused, playback is not restarted; only the
            // now-playing screen is brought up.
            boolean isPlaying = isSongPlaying((String)listItem.getExtra());
            // The same type of track is being loaded on this device. Just bring up the now playing fragment.
            if (isPlaying) {
                sendNowPlayingBroadcast();
            }
            // The song was not playing. Start playing it.
            else {
                // Go to the now playing view
                playTrack(newPosition);
            }
        }
    }

    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause this [" + this + "]");

        // Removes the listener from the zone it was registered for in onResume.
        super.onPause();

        //Unregister player listener for the zone it was registered for
        playbackStateUtils.unregisterListener(this, listenerZone);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        //Dismiss any dialog that is showing to prevent a window leak
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected BrowseCategory getCategory() {
        return category;
    }

    @Override
    protected ArrayList<TrackInfo> loadSongs() {
        ArrayList<TrackInfo> songs;

        // Without the local media permission, no query runs and nothing is marked refreshed.
        if (!getPermissionChecker().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return null;
        }

        //Register the class if needed
        if (isCurrentFragment()) {
            MediaBrowserController.getInstance().markRefreshed(getTrackingKey());
        }

        // Return songs for this folder
        songs = localMediaQueries.getSongsByFolder(folderId);
        return songs;
    }

    @Override
    protected String getTrackingKey() {
        return "com.solrovia.playfi.mediabrowser.SongsOfAFolderFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return folderName;
    }

    @Override
    protected boolean showsShuffleHeader() {
        return true;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView;
        emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        TextView text = (TextView) emptyView;
        text.setText(R.string.No_songs_are_loaded_on_this_device);
        return emptyView;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_folder_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_folder_load_fail";
    }

    @Override
    protected void saveState(Bundle outState, String generatedKey) {

        super.saveState(outState, generatedKey);

        // The dialog fields are written only once this instance has created a dialog. Otherwise
        // restoreState reads the defaults: position 0 and showing false, so nothing is reopened.
        if (dialog != null) {
            //Store if dialog is showing
            outState.putInt(trackPositionKey, trackPosition);
            outState.putBoolean(alertDialogShowingKey, dialog.isShowing());
            outState.putSerializable(currentDialogKey, dialogType);
            outState.putBoolean(invalidNameKey, invalidName);
            outState.putString(playlistNameKey, playlistName);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String generatedKey) {
        super.restoreState(savedInstanceState, generatedKey);

        trackPosition = savedInstanceState.getInt(trackPositionKey);
        boolean alertDialogShowing = savedInstanceState.getBoolean(alertDialogShowingKey, false);
        dialogType = (DialogType)savedInstanceState.getSerializable(currentDialogKey);
        invalidName = savedInstanceState.getBoolean(invalidNameKey, false);
        playlistName = savedInstanceState.getString(playlistNameKey);

        // Reopens only a dialog that was showing, and only when the saved position still fits
        // trackList. The folder-wide -5 always passes this check. For example, with 4 tracks a
        // saved position of 2 reopens the dialog for the third track, while 6 reopens nothing.
        if (alertDialogShowing && trackList.size() > trackPosition) {

            //Re-open dialog if possible
            switch (dialogType){
                case ADD_TO_PLAYLIST_DIALOG:
                    // -5 marks the folder-wide variant, which works on the whole trackList.
                    if (trackPosition == -5){
                        showAddFolderToPlaylistDialog();
                    } else {
                        showAddTrackToPlaylistDialog(getActivity(), trackList.get(trackPosition));
                    }
                    break;
                case CREATE_NEW_PLAYLIST_DIALOG:
                    // A missing name becomes the empty string before the new-playlist dialog is
                    // rebuilt with it.
                    if (playlistName == null){
                        playlistName = "";
                    }
                    if (trackPosition == -5){
                        onCreateNewPlaylistClicked(getActivity(), trackList, playlistName);
                    } else {
                        onCreateNewPlaylistForTrack(getActivity(), trackList.get(trackPosition), playlistName);
                    }
                    break;
                case INVALID_NAME_DIALOG:
                    if (trackPosition == -5){
                        onInvalidNameClicked(getActivity(), invalidName, trackList);
                    } else {
                        onInvalidNameForTrackClicked(getActivity(), invalidName, trackList.get(trackPosition));
                    }
                    break;
                case ALREADY_ADDED_TRACK_DIALOG:
                    onAlreadyAddedTracksClicked(getActivity());
                    break;
            }
        }
    }

    @Override
    protected boolean onPopupMenuItemClick(PopupMenu popupMenu, MenuItem menuItem, ListItem listItem, int position){
        // Stored first, so a dialog opened from this menu can be rebuilt for the same track after
        // restoreState.
        trackPosition = position;
        TrackInfo trackInfo;
        switch (menuItem.getItemId()){
            case R.id.playlist_add:
                trackInfo = trackList.get(position);
                AppLogger.info("temp3", "createAddToPlaylistMenu - playlist_add clicked for " + trackInfo);
                // Returns true, consuming the click; the queue actions below return false even on
                // success.
                showAddTrackToPlaylistDialog(getDialogContext(), trackInfo);
                return true;
            case R.id.play_queue_add_next:
                // The queue actions run only for an index inside trackList and send the track to
                // the current zone.
                if (0 <= position && position < trackList.size()) {
                    trackInfo = trackList.get(position);
                    MediaBrowserController.getInstance().addToQueueNext(getActivity().getApplicationContext(), trackInfo, playbackStateChecker.getCurrentZone());
                    return false;
                }
                break;
            case R.id.play_queue_add_last:
                if (0 <= position && position < trackList.size()) {
                    trackInfo = trackList.get(position);
                    MediaBrowserController.getInstance().addToQueueLast(getActivity().getApplicationContext(), trackInfo, playbackStateChecker.getCurrentZone());
                    return false;
                }
                break;
        }
        return false;
    }

    /**
     * Returns true only when the current zone is playing or paused local media and the current
     * track's URI matches, ignoring case. This fragment's category must also equal the one last
     * recorded by playTrack or playRandomTrack, so the same song started from another category
     * counts as not playing.
     */
    private boolean isSongPlaying(final String selectedSongURI) {
        boolean localMusicIsPlaying = false;

        final BrowseCategory localCategory = localMediaQueries.getCategory();
        ControllerEnums.ZoneType currZone = playbackStateChecker.getCurrentZone();

        // Check if anything from local media is playing
        if ((playbackStateUtils.isPlaying(currZone) || playbackStateUtils.isPaused(currZone)) &&
                playbackStateUtils.getMediaType(currZone) == MediaType.LOCAL_MEDIA) {
            final TrackInfo currTrack = playbackStateUtils.getCurrentTrack(currZone);

            // If the currently playing song is the same as what the user is trying to play, do not start over playback.

            if (currTrack != null
                    && currTrack.getSongURI().equalsIgnoreCase(selectedSongURI)
                    && getCategory() == localCategory) {

                localMusicIsPlaying = true;
            }
        }
        return localMusicIsPlaying;
    }

    @Override
    protected boolean isItemPlaying(ListItem listItem, int position) {
        return isSongPlaying((String)listItem.getExtra());
    }

    @Override
    public boolean isItemUnavailable(ListItem listItem, int position) {
        String songURI = trackList.get(position).getSongURI();
        // Any result other than NO_ERROR, checked against the app's current zone, marks the row
        // unavailable.
        PlayerResult result = playbackStateUtils.validateTrack(songURI, ApplicationSingleton.getInstance().getCurrentZone());
        return result != PlayerResult.NO_ERROR;
    }

    @Override
    public void onPlaybackStateChanged(ControllerEnums.ZoneType zone, MediaType mediaType, PlaybackEvent playbackEvent) {
        // Only play-start events for local media in the current zone refresh the rows; events from
        // other zones and other media types are ignored.
        if (zone == playbackStateChecker.getCurrentZone() && mediaType == MediaType.LOCAL_MEDIA) {
            if (playbackEvent == PlaybackEvent.PLAY_STARTED) {
                refreshPlayState(false);
            }
        }
    }

    /**
     * Plays a random track
     */
    private void playRandomTrack() {
        AppLogger.verbose(logTag, logPrefix + "startShuffledTrack called!");
        int randomPosition;
        Random randomNumberGenerator;

        // Seeded from nanoTime, so each shuffle starts from a different sequence.
        randomNumberGenerator = new java.util.Random(System.nanoTime());

        // Tries up to 10 random indexes, possibly repeating one, until playList succeeds. The
        // first success records the category, sets the modes and opens now playing. If all 10
        // fail, the method ends with no error shown. trackList must not be empty, because nextInt
        // needs a positive bound.
        int maxAttempts = 10;
        int attempt = 0;
        PlayerResult playTracKResult;
        do {
            randomPosition = randomNumberGenerator.nextInt(trackList.size());
            attempt++;

            AppLogger.verbose(logTag, logPrefix + "startShuffledTrack attempt " + attempt + ", position " + randomPosition);

            preparePlayback();
            playTracKResult = localMediaQueries.playList(trackList, randomPosition, playbackStateChecker.getCurrentZone());
            if (playTracKResult == PlayerResult.NO_ERROR) {
                localMediaQueries.setCategory(getCategory());
                localMediaQueries.setModes(true, true);
                sendNowPlayingBroadcast();
            }
        } while (playTracKResult != PlayerResult.NO_ERROR  && attempt < maxAttempts);
    }

    /**
     * Helper method to send the Now Playing broadcast
     */
    private void sendNowPlayingBroadcast() {
        Intent sIntent = new Intent();
        sIntent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getBroadcastContext().sendBroadcast(sIntent);
    }

    /**
     * Helper method used to play a track
     */
    private void playTrack(int position) {
        // First remember the category of the list being played

        localMediaQueries.setCategory(getCategory());

        preparePlayback();
        PlayerResult playTracKResult = localMediaQueries.playList(trackList, position, playbackStateChecker.getCurrentZone());

        if (playTracKResult == PlayerResult.NO_ERROR) {
            // After a direct pick, an active shuffle state is replaced by setModes(false, true).
            if(localMediaQueries.isShuffling()) {
                localMediaQueries.setModes(false, true);
            }
            sendNowPlayingBroadcast();
        } else {
            // On failure the error is shown and the rows are refreshed to reflect the real play
            // state.
            MediaErrorHelper.showError(this.getActivity(), playTracKResult);
            refreshPlayState(true);
        }
    }

    private void showAddFolderToPlaylistDialog() {
        AppLogger.verbose(logTag, logPrefix + "addItemsToPlaylistDialog (folder)");

        // -5 tells restoreState that this dialog covers the whole folder rather than one track.
        trackPosition = -5;
        dialogType = DialogType.ADD_TO_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createAddToPlaylistDialog(getActivity(), trackList, this);

        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onCreateNewPlaylistClicked(Context context, ArrayList<TrackInfo> tracks, String currentPlaylistName) {
        AppLogger.verbose(logTag, logPrefix + "onCreateNewPlaylistClicked (album) - currentPlaylistName: " + currentPlaylistName);
        this.playlistName = currentPlaylistName;
        trackPosition = -5;
        dialogType = DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createNewPlaylistDialog(context, tracks, this, currentPlaylistName);

        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onPlaylistNameChanged(String playlistName) {
        AppLogger.verbose(logTag, "onCreateNewAlbumPlaylistTextChanged - " + playlistName);
        this.playlistName = playlistName;
    }

    @Override
    public void onInvalidNameClicked(Context context, boolean duplicate, ArrayList<TrackInfo> items) {
        AppLogger.verbose(logTag, logPrefix + "onInvalidNameClicked (album)");
        trackPosition = -5;

        // The previous dialog is dismissed before it is replaced, so two dialogs are never left on
        // screen.
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        dialogType = DialogType.INVALID_NAME_DIALOG;
        invalidName = duplicate;
        dialog = PlaylistDialogs.createInvalidNameDialog(context, duplicate, items, this);

        if(dialog != null){
            dialog.show();
        }
    }

    @Override
    public void onAlreadyAddedTracksClicked(Context context) {
        AppLogger.verbose(logTag, logPrefix + "onAlreadyAddedTracksClicked (album)");
        trackPosition = -5;
        dialogType = DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialogs.createAlreadyAddedDialog(context);

        if(dialog != null){
            dialog.show();
        }
    }

    /*TrackPlaylistDialogListener Callbacks for PlaylistDialogs*/

    public void showAddTrackToPlaylistDialog(Context context, TrackInfo track) {
        AppLogger.verbose(logTag, logPrefix + "onAddToPlaylistClicked");
        dialogType = DialogType.ADD_TO_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createAddToPlaylistDialog(context, track, this);

        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onCreateNewPlaylistForTrack(Context context, TrackInfo track, String currentPlaylistName) {
        AppLogger.verbose(logTag, "onCreateNewPlaylistClicked - currentPlaylistName: " + currentPlaylistName);
        this.playlistName = currentPlaylistName;
        dialogType = DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createNewPlaylistDialog(context, track, this, currentPlaylistName);

        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onNewPlaylistNameChanged(String playlistName) {
        AppLogger.verbose(logTag, "onCreateNewPlaylistTextChanged - " + playlistName);
        this.playlistName = playlistName;
    }

    @Override
    public void onInvalidNameForTrackClicked(Context context, boolean duplicate, TrackInfo item) {
        AppLogger.verbose(logTag, logPrefix + "onInvalidNameClicked");
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        dialogType = DialogType.INVALID_NAME_DIALOG;
        invalidName = duplicate;
        dialog = PlaylistDialogs.createInvalidNameDialog(context, duplicate, item, this);

        if(dialog != null){
            dialog.show();
        }
    }

    @Override
    public void onAlreadyAddedTrackClicked(Context context) {
        AppLogger.verbose(logTag, logPrefix + "onAlreadyAddedTrackClicked");
        dialogType = DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialogs.createAlreadyAddedDialog(context);

        if(dialog != null){
            dialog.show();
        }
    }

}
