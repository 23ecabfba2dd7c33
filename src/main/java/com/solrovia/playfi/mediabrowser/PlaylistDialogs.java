package com.solrovia.playfi.mediabrowser;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.local.LocalMediaFacade;
import com.solrovia.playfi.sdk.local.LocalPlaylist;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs that add a track, or the tracks of a list (an album, an artist, a folder), to one of
 * the phone's playlists: the choice of playlist, a new playlist's name, a name that cannot be
 * used, and tracks that the playlist holds already. The screen that shows them keeps which one is
 * open (for a re-creation) and hears through its listener what the user asked for next.
 */
public class PlaylistDialogs {

    /** The dialog a screen shows. */
    public enum DialogType {ADD_TO_PLAYLIST_DIALOG, CREATE_NEW_PLAYLIST_DIALOG, INVALID_NAME_DIALOG, ALREADY_ADDED_TRACK_DIALOG}

    /**
     * What the user asked for in a dialog, for one track or for a list of tracks. The dialogs call
     * the first name of each event, which hands on to its other names; a screen implements the
     * names it uses.
     */
    public interface PlaylistDialogListener {
        /** A new playlist for the track, with the name typed so far. */
        default void onCreateNewPlaylistClicked(Context context, TrackInfo track, String name) {
            onCreateNewPlaylistForTrack(context, track, name);
            showNewPlaylistDialogForTrack(context, track, name);
        }
        default void onCreateNewPlaylistForTrack(Context context, TrackInfo track, String name) { }
        default void showNewPlaylistDialogForTrack(Context context, TrackInfo track, String name) { }

        default void onCreateNewPlaylistTextChanged(String name) { onNewPlaylistNameChanged(name); }
        default void onNewPlaylistNameChanged(String name) { }

        /** The name was blank (duplicate false) or another playlist's (duplicate true). */
        default void onInvalidNameClicked(Context context, boolean duplicate, TrackInfo track) {
            onInvalidNameForTrackClicked(context, duplicate, track);
            showInvalidNameDialogForTrack(context, duplicate, track);
        }
        default void onInvalidNameForTrackClicked(Context context, boolean duplicate, TrackInfo track) { }
        default void showInvalidNameDialogForTrack(Context context, boolean duplicate, TrackInfo track) { }

        default void onAlreadyAddedTrackClicked(Context context) { showAlreadyAddedTrackDialog(context); }
        default void showAlreadyAddedTrackDialog(Context context) { }

        /** The same events for a list of tracks. */
        default void onCreateNewPlaylistClicked(Context context, ArrayList<TrackInfo> tracks, String name) { showNewPlaylistDialog(context, tracks, name); }
        default void showNewPlaylistDialog(Context context, ArrayList<TrackInfo> tracks, String name) { }

        default void onPlaylistNameChanged(String name) { }

        default void onInvalidNameClicked(Context context, boolean duplicate, ArrayList<TrackInfo> tracks) { showInvalidNameDialog(context, duplicate, tracks); }
        default void showInvalidNameDialog(Context context, boolean duplicate, ArrayList<TrackInfo> tracks) { }

        default void onAlreadyAddedTracksClicked(Context context) { showAlreadyAddedDialog(context); }
        default void showAlreadyAddedDialog(Context context) { }
    }

    public static AlertDialog createAddToPlaylistDialog(Context context, TrackInfo track, PlaylistDialogListener listener) {
        return addToPlaylist(context, track, null, listener);
    }

    public static AlertDialog createAddToPlaylistDialog(Context context, ArrayList<TrackInfo> tracks, PlaylistDialogListener listener) {
        return addToPlaylist(context, null, tracks, listener);
    }

    public static AlertDialog createNewPlaylistDialog(Context context, TrackInfo track, PlaylistDialogListener listener, String name) {
        return newPlaylist(context, track, null, listener, name);
    }

    public static AlertDialog createNewPlaylistDialog(Context context, ArrayList<TrackInfo> tracks, PlaylistDialogListener listener, String name) {
        return newPlaylist(context, null, tracks, listener, name);
    }

    public static AlertDialog createInvalidNameDialog(Context context, boolean duplicate, TrackInfo track, PlaylistDialogListener listener) {
        return invalidName(context, duplicate, track, null, listener);
    }

    public static AlertDialog createInvalidNameDialog(Context context, boolean duplicate, ArrayList<TrackInfo> tracks, PlaylistDialogListener listener) {
        return invalidName(context, duplicate, null, tracks, listener);
    }

    public static AlertDialog createAlreadyAddedDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.mediabrowser_add_to_playlist)
                .setMessage(R.string.mediabrowser_already_in_playlist)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** The playlists to choose from, a new one first; the track (or the list) goes into the one chosen. */
    private static AlertDialog addToPlaylist(final Context context, final TrackInfo track, final ArrayList<TrackInfo> tracks,
                                             final PlaylistDialogListener listener) {
        final List<LocalPlaylist> playlists = LocalMediaFacade.getInstance().getPlaylists();
        String[] names = new String[playlists.size() + 1];
        names[0] = context.getString(R.string.mediabrowser_new_playlist);
        for (int i = 0; i < playlists.size(); i++) {
            names[i + 1] = playlists.get(i).getName();
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.mediabrowser_add_to_playlist)
                .setItems(names, (dialog, which) -> {
                    if (which == 0) {
                        if (track != null) {
                            listener.onCreateNewPlaylistClicked(context, track, "");
                        } else {
                            listener.onCreateNewPlaylistClicked(context, tracks, "");
                        }
                    } else if (add(context, playlists.get(which - 1), track, tracks) == 0) {
                        if (track != null) {
                            listener.onAlreadyAddedTrackClicked(context);
                        } else {
                            listener.onAlreadyAddedTracksClicked(context);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** The new playlist's name; a usable one creates the playlist with the track (or the list). */
    private static AlertDialog newPlaylist(final Context context, final TrackInfo track, final ArrayList<TrackInfo> tracks,
                                           final PlaylistDialogListener listener, String name) {
        final EditText input = new EditText(context);
        input.setSingleLine();
        input.setText(name);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (track != null) {
                    listener.onCreateNewPlaylistTextChanged(s.toString());
                } else {
                    listener.onPlaylistNameChanged(s.toString());
                }
            }
        });
        return new AlertDialog.Builder(context)
                .setTitle(R.string.mediabrowser_new_playlist)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    LocalMediaFacade library = LocalMediaFacade.getInstance();
                    String entered = input.getText().toString();
                    boolean blank = StringUtils.isBlank(entered);
                    if (blank || library.getPlaylistIdByName(entered) != -1) {
                        if (track != null) {
                            listener.onInvalidNameClicked(context, !blank, track);
                        } else {
                            listener.onInvalidNameClicked(context, !blank, tracks);
                        }
                    } else {
                        LocalPlaylist playlist = new LocalPlaylist(-1, entered);
                        library.addPlaylist(playlist);
                        add(context, playlist, track, tracks);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** The name cannot be used; OK goes back to naming the new playlist. */
    private static AlertDialog invalidName(final Context context, boolean duplicate, final TrackInfo track,
                                           final ArrayList<TrackInfo> tracks, final PlaylistDialogListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.Playlist_Name)
                .setMessage(duplicate ? R.string.Playlist_name_inuse : R.string.Playlist_name_invalid)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (track != null) {
                        listener.onCreateNewPlaylistClicked(context, track, "");
                    } else {
                        listener.onCreateNewPlaylistClicked(context, tracks, "");
                    }
                })
                .create();
    }

    /** Adds the track (or the list) to the playlist; returns how many tracks it did not hold yet. */
    private static int add(Context context, LocalPlaylist playlist, TrackInfo track, ArrayList<TrackInfo> tracks) {
        LocalMediaFacade library = LocalMediaFacade.getInstance();
        int added = track != null ? library.addTrackToPlaylist(playlist, track) : library.addTracksToPlaylist(playlist, tracks);
        if (added > 0) {
            Toast.makeText(context, context.getString(R.string.mediabrowser_added_to_playlist, playlist.getName()), Toast.LENGTH_SHORT).show();
        }
        return added;
    }
}
