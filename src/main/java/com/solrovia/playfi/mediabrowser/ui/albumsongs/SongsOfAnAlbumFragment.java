/*
 * Shows the songs of one local-media album as a list under a shuffle header row, plays a tapped
 * track or a random one, and offers playlist and play-queue actions. Tracks come from loadSongs
 * through the base class into tracks, which every row, art and dialog method reads by index.
 * Playlist dialogs call back into the show methods here. Each call records dialogType,
 * trackPosition, playlistName and invalidName, so that onSaveState and onRestoreState can rebuild
 * the open dialog. A playback listener is added in onResume and removed in onPause, so items are
 * refreshed when local playback starts.
 */
package com.solrovia.playfi.mediabrowser.ui.albumsongs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.mediabrowser.PlaylistDialogs;
import com.solrovia.playfi.mediabrowser.PlaylistDialogs.PlaylistDialogListener;
import com.solrovia.playfi.mediabrowser.PlaylistDialogs.DialogType;
import com.solrovia.playfi.mediabrowser.MediaBrowserController;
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
 * Acts as the playlist dialogs' listener, so moving from one dialog to the next comes back through
 * the show methods below, and as a player listener for playback events in one zone.
 */
public class SongsOfAnAlbumFragment extends MediaBrowserFragment implements PlaylistDialogListener, PlayerStateListener {
    private final String logPrefix = "SongsOfAnAlbumFragment - ";
    /**
     * Bundle keys used only by onSaveState and onRestoreState to carry the playlist dialog state
     * across recreation.
     */
    private final String playlistTrackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String invalidNameKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    private final String currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";
    private String albumId;
    private ControllerEnums.ZoneType listenerZone;
    private String albumName;
    private BrowseCategory category;
    /**
     * Resource id of the theme's now playing art, resolved once in onAttach and returned by
     * getArtResourceId.
     */
    private int nowPlayingArtId;

    /**
     * Index into tracks of the track a dialog acts on, or -5 when the dialog acts on the whole
     * album.
     */
    private int trackPosition;

    /**
     * Most recently created playlist dialog; a new one replaces the reference, and it is dismissed
     * in onDestroy.
     */
    private AlertDialog dialog;
    private boolean invalidName;
    private String playlistName;
    /**
     * Selects which dialog onRestoreState rebuilds.
     */
    private DialogType dialogType;

    @Override
    protected String getAnalyticsName() {
        return "MediaSongsOfAnAlbumFragment";
    }

    /**
     * Reads the album arguments and resolves the now playing art resource.
     *
     * @param context Context to get reference from.
     */
    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        Bundle bundle = getArguments();
        // Without arguments, albumName, albumId and category stay null, so the title and the album
        // query get null.
        if(null != bundle) {
            albumName = bundle.getString("com.solrovia.playfi.mediabrowser.extra.name");
            albumId = bundle.getString("com.solrovia.playfi.mediabrowser.extra.id");
            category = (BrowseCategory) bundle.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }

        AppLogger.verbose(logTag, logPrefix + "mAlbumId: " + albumId +
                ", mCategory: " + category);

        TypedValue value = new TypedValue();
        // resolveRefs is true, so resourceId holds the resource the theme attribute finally points
        // to.
        context.getTheme().resolveAttribute(R.attr.now_playing_art, value, true);
        nowPlayingArtId = value.resourceId;
    }

    @Override
    protected View onCreateContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateContentView(context, container, savedInstanceState);

        // The shuffle row is added as a list header. It takes list position 0, so track i appears
        // at position i + 1, which onItemClick relies on.
        View shuffle = View.inflate(context, R.layout.generic_list_item_shuffle, null);
        ApplicationSingleton.styleListHeader(shuffle);
        getListView().addHeaderView(shuffle);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the album's add to playlist action
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLogger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.mediabrowser_add_to_playlist, menu);
    }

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
        }
        return handled;
    }

    /**
     * Subscribes to playback events. Also reloads the tracks when local media is active
     * and tracks were already loaded.
     */
    @Override
    public void onResume() {
        AppLogger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();

        // A reload is needed only when tracks were already loaded, because local media may have
        // changed while the fragment was paused.
        if(isLocalMediaActive() && hasLoadedTracks()) {
            reloadTracks();
        }

        // Registered here and removed in onPause so events arrive only while the fragment is
        // resumed. The listener is removed from the zone it was added to.
        listenerZone = playbackStateChecker.getCurrentZone();
        playbackStateUtils.addListener(this, listenerZone);
    }

    /**
     * Unsubscribes from playback events.
     */
    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();

        playbackStateUtils.removeListener(this, listenerZone);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed and cleared on destroy so that no dialog outlives the fragment.
        if(dialog != null) {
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
        // Without the local media permission, null is returned before any query is made.
        if(!getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return null;
        }

        if(isLocalMediaActive()) {
            // This marks the screen as refreshed only when local media is active, before the
            // album's songs are queried.
            MediaBrowserController.getInstance().markRefreshed(getScreenId());
        }

        return localMediaQueries.getSongsByAlbum(albumId);
    }

    @Override
    protected String getScreenId() {
        return "com.solrovia.playfi.mediabrowser.SongsOfAnAlbumFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return albumName;
    }

    @Override
    protected boolean isShuffleSupported() {
        return true;
    }

    @Override
    protected int onProcessIntent(Intent intent) {
        int result = super.onProcessIntent(intent);
        updateNowPlayingState();

        return result;
    }

    @Override
    protected boolean isLoadable() {
        return true;
    }

    @Override
    protected int getArtResourceId() {
        return nowPlayingArtId;
    }

    @Override
    protected String getAlbumName2() {
        // The album and artist names are taken from the first track; with no tracks, both are
        // null.
        if(tracks != null && tracks.size() > 0) {
            return tracks.get(0).getAlbumName();
        }
        return null;
    }

    @Override
    protected String getArtistName2() {
        if(tracks != null && tracks.size() > 0) {
            return tracks.get(0).getArtistName();
        }
        return null;
    }

    @Override
    protected String getAlbumArtUri() {
        return buildAlbumArtUri();
    }

    @Override
    protected String getDefaultArtUri() {
        return buildAlbumArtUri();
    }

    private String buildAlbumArtUri() {
        if(tracks != null && tracks.size() > 0) {
            String uri = tracks.get(0).getAlbumArtURI();
            if(null != uri && !uri.contentEquals("")) {
                return "file://" + uri;
            }
        }
        return null;
    }

    @Override
    protected List<ListItem> createListItems(Object data) {
        // The data argument is not used; the rows are built from tracks.
        List<ListItem> items = new ArrayList<ListItem>();

        // Each track gets one row in the same order. The song URI is stored as the row data, and
        // isCurrentTrack and onItemClick compare it with the playing track.
        for(int i = 0, count = tracks.size(); i < count; i++) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU);
            item.setTitle(tracks.get(i).getSongName());
            item.setData(tracks.get(i).getSongURI());
            item.setMenuResId(R.menu.playlist_add_menu);
            items.add(item);
        }

        return items;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // The Wi-Fi check comes first, so no playback starts while Wi-Fi is off. Position 0 is the
        // shuffle header.
        if(!connectivity.isWifiEnabled()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
        } else if(position == 0) {
            playShuffled();
        } else {
            // The header shifts positions by one. For example, position 3 plays tracks index 2.
            int trackIndex = position - 1;
            // Tapping the track that is already playing or paused opens the now playing screen
            // instead of restarting it.
            if(isCurrentTrack((String) item.getData())) {
                sendNowPlayingBroadcast();
            } else {
                playTrack(trackIndex);
            }
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);

        ((TextView)root).setText(R.string.No_songs_are_loaded_on_this_device);

        return root;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_an_album_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_an_album_load_fail";
    }

    @Override
    protected void onSaveState(Bundle bundle, String screenId) {
        super.onSaveState(bundle, screenId);

        // State is written only once a dialog has been created. isShowing records whether it was
        // still on screen, so a dismissed dialog is not rebuilt.
        if(dialog != null) {
            bundle.putInt(playlistTrackPositionKey, trackPosition);
            bundle.putBoolean(alertDialogShowingKey, dialog.isShowing());
            bundle.putSerializable(currentDialogKey, dialogType);
            bundle.putBoolean(invalidNameKey, invalidName);
            bundle.putString(currentPlaylistNameKey, playlistName);
        }
    }

    @Override
    protected void onRestoreState(Bundle bundle, String screenId) {
        super.onRestoreState(bundle, screenId);

        // Missing keys give 0 for the position and false for both flags, so nothing is rebuilt
        // when no dialog was saved.
        trackPosition = bundle.getInt(playlistTrackPositionKey);
        boolean showAlertDialog = bundle.getBoolean(alertDialogShowingKey, false);
        dialogType = (DialogType) bundle.getSerializable(currentDialogKey);
        invalidName = bundle.getBoolean(invalidNameKey, false);
        playlistName = bundle.getString(currentPlaylistNameKey);

        // A trackPosition of -5 always passes the size check when tracks is set, while a track
        // index is restored only if it still fits. For example, index 5 with 4 tracks is skipped.
        if(showAlertDialog && tracks.size() > trackPosition) {
            switch (dialogType) {
                case ADD_TO_PLAYLIST_DIALOG:
                    // -5 marks the whole-album dialog; any other value rebuilds the dialog for
                    // that single track.
                    if (trackPosition == -5) {
                        showAddToPlaylistDialog();
                    } else {
                        showAddTrackDialog(getActivity(), tracks.get(trackPosition));
                    }
                    break;
                case CREATE_NEW_PLAYLIST_DIALOG:
                    // A null saved name becomes an empty string before the new playlist dialog is
                    // rebuilt.
                    if(playlistName==null){
                        playlistName = "";
                    }
                    if(trackPosition == -5) {
                        showNewPlaylistDialog(getActivity(), tracks, playlistName);
                    } else{
                        showNewPlaylistDialogForTrack(getActivity(), tracks.get(trackPosition), playlistName);
                    }
                    break;
                case INVALID_NAME_DIALOG:
                    if(trackPosition == -5) {
                        showInvalidNameDialog(getActivity(), invalidName, tracks);
                    } else{
                        showInvalidNameDialogForTrack(getActivity(), invalidName, tracks.get(trackPosition));
                    }
                    break;
                case ALREADY_ADDED_TRACK_DIALOG:
                    // Only the album form is rebuilt here, which also sets trackPosition to -5.
                    showAlreadyAddedDialog(getActivity());
                    break;
                default:
            }
        }
    }
    @Override
    protected boolean onContextItemSelected(PopupMenu contextMenu, MenuItem item, ListItem listItem, int position) {
        AppLogger.verbose(logTag, logPrefix + "position clicked: " + position);
        // Saved so that a later save and restore can rebuild a dialog for this same track.
        trackPosition = position;
        switch (item.getItemId()) {
            case R.id.playlist_add: {
                TrackInfo trackInfo = tracks.get(position);
                AppLogger.info("temp3", "createAddToPlaylistMenu - playlist_add clicked for " + trackInfo);
                showAddTrackDialog(getMenuContext(), trackInfo);
                return true;
            }
            case R.id.play_queue_add_next: {
                // The queue actions run only for an index inside tracks and use the zone that is
                // current at that moment.
                if (position >= 0 && position < tracks.size()) {
                    TrackInfo trackInfo = tracks.get(position);
                    MediaBrowserController mediaBrowserController = MediaBrowserController.getInstance();
                    mediaBrowserController.addToQueueNext(getActivity().getApplicationContext(), trackInfo, playbackStateChecker.getCurrentZone());
                }
                // After the queue actions, the switch falls through to return false; only
                // playlist_add returns true.
                break;
            }
            case R.id.play_queue_add_last: {
                if (position >= 0 && position < tracks.size()) {
                    TrackInfo trackInfo = tracks.get(position);
                    MediaBrowserController mediaBrowserController = MediaBrowserController.getInstance();
                    mediaBrowserController.addToQueueLast(getActivity().getApplicationContext(), trackInfo, playbackStateChecker.getCurrentZone());
                }
                break;
            }
            default:
                return false;
        }

        return false;
    }

    /**
     * True only when the current zone is playing or paused local media, its current track's URI
     * equals songURI ignoring case, this fragment's category is the one the queries hold, and the
     * genre names match; two null genre names count as equal.
     */
    private boolean isCurrentTrack(String songURI) {
        BrowseCategory localCategory = localMediaQueries.getCategory();
        boolean isCurrentTrack = false;

        ControllerEnums.ZoneType zone = playbackStateChecker.getCurrentZone();

        if ((playbackStateUtils.isPlaying(zone) || playbackStateUtils.isPaused(zone)) &&
                playbackStateUtils.getMediaType(zone) == PlayerTypes.MediaType.LOCAL_MEDIA) {
            TrackInfo currentTrack = playbackStateUtils.getCurrentTrack(zone);
            if (currentTrack != null &&
                    currentTrack.getSongURI().
                            equalsIgnoreCase(songURI) &&
                    getCategory() == localCategory) {
                if(TextUtils.equals(currentTrack.getGenreName(), localMediaQueries.getCurrentGenreName())) {
                    isCurrentTrack = true;
                }
            }
        }

        return isCurrentTrack;
    }

    @Override
    protected boolean isItemCurrent(ListItem item, int position) {
        return isCurrentTrack((String) item.getData());
    }

    @Override
    protected boolean isItemUnavailable(ListItem item, int position) {
        // The list position is used directly as an index into tracks. A row is unavailable when
        // validateTrack for its URI in the application's current zone returns anything but
        // NO_ERROR.
        String data = tracks.get(position).getSongURI();
        return !(PlayerTypes.PlayerResult.NO_ERROR == playbackStateUtils.validateTrack(data, ApplicationSingleton.getInstance().getCurrentZone()));
    }

    @Override
    public void onPlaybackStateChanged(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType type, PlayerEvents.PlaybackEvent playbackEvent) {
        // Only a PLAY_STARTED event for local media in the current zone refreshes the rows, so
        // other zones and media types are ignored.
        if(zoneType == playbackStateChecker.getCurrentZone() && type == PlayerTypes.MediaType.LOCAL_MEDIA
                && playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
            refreshItems(false);
        }
    }

    private void playShuffled() {
        AppLogger.verbose(logTag, logPrefix + "startShuffledTrack called!");

        // The generator is seeded from System.nanoTime. At least one track is needed, because
        // nextInt rejects a bound of zero.
        Random random = new Random(System.nanoTime());
        int nextTrack = random.nextInt(tracks.size());
        int attempts = 0;

        PlayerTypes.PlayerResult status;

        // Up to 10 random start positions are tried, and the same position may be drawn more than
        // once. The category and modes are set, and the now playing broadcast sent, only after a
        // start that succeeds.
        do {
            attempts++;
            AppLogger.verbose(logTag, logPrefix + "startShuffledTrack attempt " + attempts + ", position " + nextTrack);

            prepareForPlayback();
            status = localMediaQueries.playList(tracks, nextTrack, playbackStateChecker.getCurrentZone());
            if(PlayerTypes.PlayerResult.NO_ERROR == status) {
                localMediaQueries.setCategory(getCategory());
                // A shuffled start sets both modes to true, while playTrack calls setModes(false,
                // true), and only when shuffling was already on.
                localMediaQueries.setModes(true, true);
                sendNowPlayingBroadcast();
            }

            // A new position is drawn even after a success, but the loop then ends, so it is not
            // used.
            nextTrack = random.nextInt(tracks.size());
        } while(status != PlayerTypes.PlayerResult.NO_ERROR && attempts < 10);
    }

    /**
     * Asks the now playing screen to show itself, through an implicit broadcast with no extras.
     */
    private void sendNowPlayingBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getBroadcastContext().sendBroadcast(intent);
    }

    private void playTrack(int position) {
        // Unlike the shuffled path, the category is set before the attempt, so it changes even if
        // playback fails.
        localMediaQueries.setCategory(getCategory());
        prepareForPlayback();
        PlayerTypes.PlayerResult status = localMediaQueries.playList(tracks, position, playbackStateChecker.getCurrentZone());
        if(PlayerTypes.PlayerResult.NO_ERROR == status) {
            if(localMediaQueries.isShuffling()) {
                localMediaQueries.setModes(false, true);
            }
            sendNowPlayingBroadcast();
        } else {
            // On failure, the error for the returned status is shown and the rows are refreshed
            // with true.
            MediaErrorHelper.showError(getActivity(), status);
            refreshItems(true);
        }
    }

    /**
     * Displays the add to playlist dialog for all tracks of the album.
     */
    private void showAddToPlaylistDialog() {
        AppLogger.verbose(logTag, logPrefix + "addItemsToPlaylistDialog (album)");

        // -5 marks the whole album, so a restore rebuilds this dialog rather than a single-track
        // one.
        trackPosition = -5;
        dialogType = DialogType.ADD_TO_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createAddToPlaylistDialog(getActivity(), tracks, this);
        if(dialog != null) {
            dialog.show();
        }
    }

    /**
     * Displays New Playlist dialog
     */
    @Override
    public void showNewPlaylistDialog(Context context, ArrayList<TrackInfo> tracks, String currentPlaylistName) {
        AppLogger.verbose(logTag, logPrefix + "onCreateNewPlaylistClicked (album) - currentPlaylistName: " + currentPlaylistName);
        // The name is kept so that onSaveState can store it and a restored dialog starts with it
        // filled in.
        playlistName = currentPlaylistName;
        trackPosition = -5;
        dialogType = DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createNewPlaylistDialog(context, tracks, this, currentPlaylistName);
        if(dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onPlaylistNameChanged(String playlistName) {
        AppLogger.verbose(logTag, "onCreateNewAlbumPlaylistTextChanged - " + playlistName);
        this.playlistName = playlistName;
    }

    /**
     * Displays the invalid name dialog
     */
    @Override
    public void showInvalidNameDialog(Context context, boolean invalidName, ArrayList<TrackInfo> tracks) {
        AppLogger.verbose(logTag, logPrefix + "onInvalidNameClicked (album)");
        trackPosition = -5;
        // The dialog on screen is dismissed before the invalid name dialog replaces it; the other
        // show methods only overwrite the reference.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialogType = DialogType.INVALID_NAME_DIALOG;
        this.invalidName = invalidName;
        dialog = PlaylistDialogs.createInvalidNameDialog(context, invalidName, tracks, this);
        if(dialog != null) {
            dialog.show();
        }
    }

    /**
     * Display alert dialog saying if the song is already in the playlist
     */
    @Override
    public void showAlreadyAddedDialog(Context context) {
        AppLogger.verbose(logTag, logPrefix + "onAlreadyAddedTracksClicked (album)");
        // Both already-added variants build the same dialog. Setting -5 here matches the album
        // form that onRestoreState rebuilds.
        trackPosition = -5;
        dialogType = DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialogs.createAlreadyAddedDialog(context);
        if(dialog != null) {
            dialog.show();
        }
    }

    /**
     * Displays add to playlist dialog
     */
    public void showAddTrackDialog(Context context, TrackInfo track) {
        AppLogger.verbose(logTag, logPrefix + "onAddToPlaylistClicked");

        // trackPosition is not changed here, so it still holds the row index set in
        // onContextItemSelected or in a restore.
        dialogType = DialogType.ADD_TO_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createAddToPlaylistDialog(context, track, this);
        if(dialog != null) {
            dialog.show();
        }
    }

    /**
     * Displays New Playlist dialog
     */
    @Override
    public void showNewPlaylistDialogForTrack(Context context, TrackInfo track, String currentPlaylistName) {
        AppLogger.verbose(logTag, logPrefix + "onCreateNewPlaylistClicked - currentPlaylistName: " + currentPlaylistName);
        // The track's index is taken from trackPosition as already set, and only the typed name is
        // recorded.
        playlistName = currentPlaylistName;
        dialogType = DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createNewPlaylistDialog(context, track, this, currentPlaylistName);
        if(dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onNewPlaylistNameChanged(String playlistName) {
        AppLogger.verbose(logTag, "onCreateNewPlaylistTextChanged - " + playlistName);
        this.playlistName = playlistName;
    }

    /**
     * Displays the invalid name dialog
     */
    @Override
    public void showInvalidNameDialogForTrack(Context context, boolean invalidName, TrackInfo track) {
        AppLogger.verbose(logTag, logPrefix + "onInvalidNameClicked");
        // As in the album form, the dialog on screen is dismissed before it is replaced, and
        // invalidName is kept for save and restore.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialogType = DialogType.INVALID_NAME_DIALOG;
        this.invalidName = invalidName;
        dialog = PlaylistDialogs.createInvalidNameDialog(context, invalidName, track, this);
        if(dialog != null) {
            dialog.show();
        }
    }

    /**
     * Display alert dialog saying if the song is already in the playlist
     */
    @Override
    public void showAlreadyAddedTrackDialog(Context context) {
        AppLogger.verbose(logTag, logPrefix + "onAlreadyAddedTrackClicked");
        // trackPosition is left as it was, but a restore of this type always rebuilds the album
        // form through showAlreadyAddedDialog.
        dialogType = DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialogs.createAlreadyAddedDialog(context);
        if(dialog != null) {
            dialog.show();
        }
    }
}
