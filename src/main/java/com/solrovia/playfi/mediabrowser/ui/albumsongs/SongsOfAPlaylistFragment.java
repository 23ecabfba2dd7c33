/*
 * Shows the tracks of one local playlist under a "Shuffle" header row and lets the user play or
 * shuffle them, rename or delete the playlist, or remove a single track. The playlist and category
 * come from the fragment arguments in onAttach, and the base class then fills the list through
 * loadTracks and buildListItems. Between onResume and onPause the fragment listens to the player
 * for the current zone so the playing row is highlighted again when playback starts. Dialogs share
 * one alertDialog slot, and their kind, target track and duplicate flag are saved and restored so
 * a dialog that was showing is rebuilt after the state is restored.
 */
package com.solrovia.playfi.mediabrowser.ui.albumsongs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.mediabrowser.MediaBrowserController;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.mediabrowser.ui.MediaErrorHelper;
import com.solrovia.playfi.sdk.local.BrowseCategory;
import com.solrovia.playfi.sdk.local.LocalPlaylist;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SongsOfAPlaylistFragment extends MediaBrowserFragment implements PlayerStateListener {

    /**
     * Set from the arguments; its id, turned into a decimal string, is compared with the playing
     * track's genre id to decide whether this playlist is the one playing.
     */
    private LocalPlaylist playlist;
    private BrowseCategory category;
    /**
     * Index into tracks of the row whose remove action was chosen; saved with the dialog state so
     * the remove-track dialog targets the same track after a restore.
     */
    private int trackPosition;
    /**
     * The one dialog currently built by a show method; each show method overwrites it, and it is
     * dismissed when the view or the fragment is destroyed.
     */
    private AlertDialog alertDialog;
    /**
     * Kind of the dialog last opened; restoreExtraState switches on it to rebuild the matching
     * dialog.
     */
    private DialogType currentDialog;
    /**
     * True when the invalid-name dialog is reporting a duplicate name rather than an invalid one,
     * so a restored dialog shows the same message.
     */
    private boolean invalidName;
    /**
     * Zone the player listener was added for, kept so onPause removes it from that same zone even
     * if the current zone has changed since onResume.
     */
    private ControllerEnums.ZoneType listenerZone;
    private enum DialogType { RENAME_DIALOG, REMOVE_PLAYLIST_DIALOG, REMOVE_TRACK_DIALOG, INVALID_DIALOG };

    private final String logTag = "SongsOfAPlaylistFragment - ";

    /**
     * Bundle keys for the dialog state; they are written only while alertDialog is non-null, so on
     * restore missing keys read as 0, false and null.
     */
    private final String trackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String invalidNameKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";

    @Override
    protected String getLogName() {
        return "MediaSongsOfAPlaylistFragment";
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
        Bundle variableArgs = getArguments();
        if (variableArgs != null) {
            playlist = (LocalPlaylist) variableArgs.getSerializable("com.solrovia.playfi.mediabrowser.extra.playlist");
            category = (BrowseCategory) variableArgs.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }
        AppLogger.verbose(TAG, logTag + "mPlaylist: " + playlist + ", mCategory: " + category);
    }

    @Override
    protected View createView(Context context, ViewGroup viewGroup, Bundle savedInstanceState) {
        View root = super.createView(context, viewGroup, savedInstanceState);

        View topItem = View.inflate(context, R.layout.generic_list_item_shuffle, null);
        ApplicationSingleton.applyDefaultPadding(topItem);
        getListView().addHeaderView(topItem);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true); // needed to setup options menu
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLogger.debug(TAG, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.mediabrowser_edit_playlist, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.playlist_edit:
                // edit the playlist
                AppLogger.info(TAG, logTag + "onOptionsItemSelected - playlist_edit clicked");
                // The edit screen gets this playlist with the PLAYLISTS category, not this
                // fragment's own category.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.mediabrowser.playlist_edit_fragment");
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.playlist", playlist);
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", BrowseCategory.PLAYLISTS);
                getBroadcastManager().sendBroadcast(intent);
                result = true;
                break;

            case R.id.playlist_rename:
                // rename the playlist
                AppLogger.info(TAG, logTag + "onOptionsItemSelected - playlist_rename clicked");
                showRenameDialog();
                result = true;
                break;

            case R.id.playlist_delete:
                // delete the playlist
                AppLogger.info(TAG, logTag + "onOptionsItemSelected - playlist_delete clicked");
                showDeletePlaylistDialog();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onResume() {
        AppLogger.debug(TAG, "onResume this [" + this + "]");
        super.onResume();
        if (isLoaded()) {
            reloadList(); // reload tracks
        }

        listenerZone = applicationSingleton.getCurrentZone();
        playerManager.addListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        AppLogger.debug(TAG, "onPause this [" + this + "]");
        super.onPause();

        playerManager.removeListener(this, listenerZone);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // cleanup dialog
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cleanup dialog
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    protected BrowseCategory getCategory() {
        return category;
    }

    @Override
    protected ArrayList<TrackInfo> loadTracks() {
        // request an update only when the list is of local media
        if (isLocalMedia()) {
            MediaBrowserController.getInstance().markRefreshed(getFragmentName());
        }
        localMediaQueries.loadPlaylistTracks(playlist);
        return playlist.getTracks();
    }

    @Override
    protected String getFragmentName() {
        return "com.solrovia.playfi.mediabrowser.SongsOfAPlaylistFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return playlist.getName();
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    protected boolean isMultiSelect() {
        return false;
    }

    @Override
    protected List<ListItem> buildListItems(Object object) {
        List<ListItem> list = new ArrayList<>();
        final int size = tracks.size();
        for (int i = 0; i < size; i++) {
            ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
            listItem.setText(tracks.get(i).getSongName());
            listItem.setSubText(tracks.get(i).getAlbumName());
            listItem.setData(tracks.get(i).getSongURI());
            // Every row gets the menu whose delete item onContextItemClicked handles as "remove
            // this track".
            listItem.setContextMenu(R.menu.playlist_delete_menu);
            list.add(listItem);
        }
        return list;
    }

    @Override
    protected void finishIfEmpty(Object object) {
        // custom behavior for this fragment - don't call super().  If no tracks, finish!
        if (tracks.size() <= 0) {
            getActivity().onBackPressed(); // close out of this screen
        }
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View v, int position, long id, ListItem listItem) {
        if (!connectivity.isWifiEnabled()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
        } else if (position == 0) {
            // the "Shuffle" header sits at position 0, so tracks are offset by -1
            playShuffled();
        } else if (isSongPlaying((String)listItem.getData())) {
            // if this track is playing, then open now playing
            openNowPlaying();
        } else {
            playTrack(position-1);
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        View root;

        root = layoutInflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) root).setText(R.string.No_songs_playlist);

        return root;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_playlist_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_playlist_load_fail";
    }

    @Override
    protected void saveExtraState(Bundle state, String tag) {
        super.saveExtraState(state, tag);

        // save extra data
        if (alertDialog != null) {
            state.putInt(trackPositionKey, trackPosition);
            state.putBoolean(alertDialogShowingKey, alertDialog.isShowing());
            state.putSerializable(currentDialogKey, currentDialog);
            state.putBoolean(invalidNameKey, invalidName);
        }
    }

    @Override
    protected void restoreExtraState(Bundle state, String tag) {
        super.restoreExtraState(state, tag);

        trackPosition = state.getInt(trackPositionKey);
        final boolean showingDialog = state.getBoolean(alertDialogShowingKey, false);
        currentDialog = (DialogType) state.getSerializable(currentDialogKey);
        invalidName = state.getBoolean(invalidNameKey, false);

        // verify saved position is still within range of the list (list could have changed while rotating), and only restore the dialog if so
        if (showingDialog && (tracks.size() > trackPosition)) {
            switch (currentDialog) {
                case RENAME_DIALOG:
                    showRenameDialog();
                    break;

                case REMOVE_PLAYLIST_DIALOG:
                    showDeletePlaylistDialog();
                    break;

                case REMOVE_TRACK_DIALOG:
                    showRemoveTrackDialog(trackPosition);
                    break;

                case INVALID_DIALOG:
                    // The restored flag picks the in-use or the invalid message, just as the
                    // original call did.
                    showInvalidNameDialog(invalidName);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected boolean onContextItemClicked(PopupMenu popup, MenuItem item, ListItem listItem, int position) {
        boolean handled = false;
        AppLogger.verbose(TAG, logTag + "position clicked: " + position);
        // save position
        trackPosition = position;
        // determine which option was selected
        switch (item.getItemId()) {
            case R.id.playlist_delete:
                AppLogger.info(TAG, logTag + "onContextMenuClicked - playlist_remove clicked at position " + trackPosition);
                showRemoveTrackDialog(trackPosition);
                handled = true;
                break;

            default:
                break;
        }

        return handled;
    }

    /**
     * A row counts as playing only if the current zone is playing or paused local media, a current
     * track exists, its URI equals songURI ignoring case, its genre id equals this playlist's id,
     * and the query layer's active category is this fragment's category.
     */
    private boolean isSongPlaying(String songURI) {
        boolean isPlaying = false;
        BrowseCategory activeCategory = localMediaQueries.getCategory();
        final ControllerEnums.ZoneType currentZone = applicationSingleton.getCurrentZone();
        // we don't want to check if there is nothing playing
        if (playerManager.isPlaying(currentZone) || playerManager.isPaused(currentZone)) {
            // the song is playing if the current track has the same URI and comes from this playlist and category
            final PlayerTypes.MediaType playingContent = playerManager.getMediaType(currentZone);
            if (playingContent == PlayerTypes.MediaType.LOCAL_MEDIA) {
                TrackInfo playingSong = playerManager.getCurrentTrack(currentZone);
                if (playingSong != null) {
                    // Example: a playlist id of 12 becomes "12", which must match a genre id of
                    // exactly "12" on the playing track.
                    String playlistId = playlist.getId() + "";
                    String portTrackGenreId = playingSong.getGenreId();
                    if ((playingSong.getSongURI().equalsIgnoreCase(songURI)) && (portTrackGenreId != null && playlistId.contentEquals(portTrackGenreId))
                            && (getCategory() == activeCategory)) {
                        // URI, Source, and the source type (album, playlist, etc.) are all the same
                        isPlaying = true;
                    }
                }
            }
        }

        return isPlaying;
    }

    /**
     * Perform determination if a given ListItem in the listview represents a song playing.
     *
     * @param listItem ListItem that could be playing
     * @param position Position of the list item
     * @return true if the listItem is playing
     */
    @Override
    protected boolean isItemPlaying(ListItem listItem, int position) {
        return isSongPlaying((String)listItem.getData());
    }

    @Override
    protected boolean isItemUnavailable(ListItem listItem, int position) {
        boolean markedUnavailable;

        final String songUri = tracks.get(position).getSongURI();
        PlayerTypes.PlayerResult playerResult = playerManager.validateTrack(songUri, ApplicationSingleton.getInstance().getCurrentZone());
        markedUnavailable = playerResult != PlayerTypes.PlayerResult.NO_ERROR;

        return markedUnavailable;
    }

    @Override
    public void onPlayerEvent(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent playbackEvent) {
        if (zoneType == applicationSingleton.getCurrentZone()) {
            if (mediaType == PlayerTypes.MediaType.LOCAL_MEDIA) {
                // if we are now playing, update items to highlight the new playing item
                if (playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
                    updateListItems(false);
                }
            }
        }
    }

    /**
     * Records RENAME_DIALOG first so saved state reflects it, then builds a single-line name input
     * whose hint is the current name. On OK a blank name, a result of -1 or a result of -2 goes to
     * the invalid-name dialog; any other result is treated as the playlist's new id.
     */
    private void showRenameDialog() {
        currentDialog = DialogType.RENAME_DIALOG;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // swallow the search key
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only the first search key event is consumed; repeats return false and are passed
                // on.
                return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
            }
        });

        builder.setTitle(R.string.Playlist_Name); // string
        // name the EditText, i.e. input box, so it can be modified within the onClickListener
        final EditText input = new EditText(getActivity());
        // setPadding takes raw pixels, so this padding does not scale with screen density.
        input.setPadding(20, 20, 20, 20);
        input.setSingleLine();
        input.setHint(playlist.getName());
        input.setFilters(ApplicationSingleton.getInstance().getNameFilters());
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // focus changed, show the keyboard

                input.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Requesting focus here fires the focus listener above, which asks for the soft keyboard.
        input.requestFocus();
        builder.setView(input);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without the local media permission nothing is renamed and the dialog simply
                // closes.
                if (!(getPermissionChecker().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {
                    return;
                }

                String playlistName = input.getText().toString();

                AppLogger.info(TAG, logTag + "renamePlaylistDialog - playlist name: \"" + playlistName + "\"");

                // step 1: check for a valid name
                if (org.apache.commons.lang3.StringUtils.isBlank(playlistName)) {
                    // invalid name
                    showInvalidNameDialog(false);
                } else {
                    // The id is captured before renaming because renameNowPlaying must match the
                    // now-playing source against the old id.
                    long oldId = playlist.getId();
                    // The shown code reads -1 as an invalid name, -2 as a duplicate, and any other
                    // value as the new id.
                    int dbResponse = localMediaQueries.renamePlaylist(playlist, playlistName);
                    // check result of db query
                    if (dbResponse == -1) {
                        AppLogger.info(TAG, logTag + "renamePlaylistDialog - invalid name");
                        showInvalidNameDialog(false);
                    } else if (dbResponse == -2) {
                        AppLogger.info(TAG, logTag + "renamePlaylistDialog - duplicate name");
                        showInvalidNameDialog(true);
                    } else {
                        AppLogger.info(TAG, logTag + "renamePlaylistDialog - valid!");
                        if (playlist != null) {
                            FragmentActivity fragmentActivity = getActivity();
                            if (fragmentActivity instanceof AppCompatActivity) {
                                AppCompatActivity appCompatActivity = (AppCompatActivity) fragmentActivity;
                                if (appCompatActivity.getSupportActionBar() != null) {
                                    // The title is read back from playlist after renamePlaylist,
                                    // not from the typed text.
                                    appCompatActivity.getSupportActionBar().setTitle(playlist.getName());
                                }
                            }
                        } else {
                            AppLogger.error(TAG, logTag + "mPlaylist == null !!!");
                        }

                        // rename now playing, then refresh screen
                        renameNowPlaying(oldId, dbResponse);
                        // Now Playing is updated before the list reloads so the playing-row check
                        // can match under the new id.
                        reloadList();
                    }
                }

            }
        });
        builder.setNegativeButton(android.R.string.cancel, null); // cancel
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only acts when the current zone is playing or paused local media and the current track's
     * genre id equals the old id. Example: old id 7 and new id 15 match a genre id of "7", so the
     * player source and the now-playing table both move to "15".
     */
    private void renameNowPlaying(long oldId, long newId) {
        // check if this playlist is playing, if so then rename Now Playing too
        final ControllerEnums.ZoneType currentZone = ApplicationSingleton.getInstance().getCurrentZone();
        final PlayerManager pm = PlayerManager.getInstance();
        if (pm.isPaused(currentZone) || pm.isPlaying(currentZone)) {
            // these tests only matter if we are playing in the current zone
            final PlayerTypes.MediaType playingContent = pm.getMediaType(currentZone);
            if (playingContent == PlayerTypes.MediaType.LOCAL_MEDIA) {
                boolean rename = false;
                TrackInfo playingSong = pm.getCurrentTrack(currentZone);
                String playlistId = oldId + "";
                String portTrackGenreId;
                if (playingSong != null) {
                    portTrackGenreId = playingSong.getGenreId();
                    rename = portTrackGenreId != null && portTrackGenreId.contentEquals(playlistId);
                }
                // update only if this playlist is playing
                if (rename) {
                    // update "Now Playing"
                    pm.updateNowPlayingSource(newId + "", currentZone);
                    // update nowplaying database table
                    localMediaQueries.renameNowPlayingPlaylist(oldId + "", newId + "");
                }
            }
        }
    }

    /**
     * Dismisses the current dialog first because this one replaces the rename dialog, and records
     * its kind and the duplicate flag for restore. Both OK and back lead back to a fresh rename
     * dialog.
     */
    private void showInvalidNameDialog(boolean foundDuplicate) {
        // first dismiss existing dialog
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        currentDialog = DialogType.INVALID_DIALOG;
        invalidName = foundDuplicate;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // swallow the search key; the back key re-shows the Rename dialog
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                    // do nothing
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
                    // back to rename dialog
                    showRenameDialog();
                    dialogInterface.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        builder.setTitle(R.string.Playlist_Name);
        // A duplicate gets the name-in-use message; a blank or otherwise rejected name gets the
        // invalid-name message.
        if (foundDuplicate) {
            builder.setMessage(R.string.Playlist_name_inuse);
        } else {
            builder.setMessage(R.string.Playlist_name_invalid);
        }
        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showRenameDialog();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Asks for confirmation with a title built from the Delete string and the playlist name; on
     * OK, if permission is granted, it deletes the playlist and leaves the screen.
     */
    private void showDeletePlaylistDialog() {
        currentDialog = DialogType.REMOVE_PLAYLIST_DIALOG;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // swallow the search key
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
            }
        });

        builder.setTitle(getResources().getString(R.string.Delete) + " " + playlist.getName() + "?");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!(getPermissionChecker().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {
                    return;
                }

                localMediaQueries.deletePlaylist(playlist);

                // now leave this screen
                getActivity().onBackPressed();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null); // cancel
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The position is captured as final so the OK handler removes the track chosen when the dialog
     * was built, even if trackPosition changes later.
     */
    private void showRemoveTrackDialog(final int position) {
        currentDialog = DialogType.REMOVE_TRACK_DIALOG;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // swallow the search key
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
            }
        });

        builder.setTitle(getResources().getText(R.string.Delete_Track) + "?"); // string
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeTrack(position);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null); // cancel
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Needs the local media permission; the position is a plain tracks index, so the header offset
     * must already be removed by the caller. After removal the list is reloaded.
     */
    private void removeTrack(int position) {
        if (!(getPermissionChecker().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {
            return;
        }

        TrackInfo track = tracks.get(position);
        AppLogger.warn(TAG, logTag + "removeFromPlaylist( " + position + " ): " + track.getSongName());

        localMediaQueries.removeTrackFromPlaylist(playlist, track);

        reloadList(); // re-populate the list
    }

    /**
     * Starts playback at a random track and switches to Now Playing. tracks must not be empty,
     * since Random.nextInt throws for a bound of zero. A failed start picks a new random index,
     * which may repeat, and after the tenth failed attempt the loop ends with no error shown.
     */
    private void playShuffled() {
        AppLogger.verbose(TAG, logTag + "startShuffledTrack called!");
        Random gen = new Random(System.nanoTime());
        int n = gen.nextInt(tracks.size());
        int limit = 0;
        PlayerTypes.PlayerResult result;
        // try random positions until one starts, at most 10 times
        do {
            limit++;
            AppLogger.verbose(TAG, logTag + "startShuffledTrack attempt " + limit + ", position " + n);
            // Pending changes are committed before every attempt, not just the first.
            commitPendingChanges();
            result = localMediaQueries.playList(tracks, n, applicationSingleton.getCurrentZone());
            if (PlayerTypes.PlayerResult.NO_ERROR == result) {
                localMediaQueries.setCategory(getCategory());
                // The shuffle path always passes true for the first argument, while playTrack
                // passes false only when isShuffling reports true.
                localMediaQueries.setModes(true, true);
                openNowPlaying();
            }
            n = gen.nextInt(tracks.size());
        } while ((result != PlayerTypes.PlayerResult.NO_ERROR) && (limit < 10));
    }

    /**
     * Opens Now Playing by broadcast; this fragment does not switch screens itself.
     */
    private void openNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Commits pending changes, then plays the whole track list from the given index in the current
     * zone. On success it records this category and, if shuffling is on, calls setModes(false,
     * true) before opening Now Playing; on failure it shows the error and refreshes the rows.
     */
    private void playTrack(int position) {
        commitPendingChanges();
        PlayerTypes.PlayerResult result = localMediaQueries.playList(tracks, position, applicationSingleton.getCurrentZone());
        if (PlayerTypes.PlayerResult.NO_ERROR == result) {
            localMediaQueries.setCategory(getCategory());
            if (localMediaQueries.isShuffling()) {
                localMediaQueries.setModes(false, true);
            }
            openNowPlaying();
        } else {
            MediaErrorHelper.showError(getActivity(), result);
            updateListItems(true);
        }
    }
}
