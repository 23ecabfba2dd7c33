/*
 * Runs each playlist operation as a QobuzTask whose call does the service work and whose onDone
 * updates the screen. Dialogs gather the user's choice first: a confirmation for deleting, text
 * fields for renaming, editing and new playlists, and a chooser of the user's own playlists for
 * adding tracks. Successful playlist changes pass through change(), which shows a toast and
 * broadcasts ACTION_PLAYLISTS_CHANGED; queueing goes through the static queue method instead,
 * which only shows a toast. Subscription checks title a menu item that updateSubscription later
 * reads back to choose its direction.
 */
package com.solrovia.playfi.qobuz.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qobuz.ui.PlaylistInsertPosition;
import com.solrovia.playfi.queue.PlayQueueResult;
import com.solrovia.playfi.sdk.qobuz.Playlist;
import com.solrovia.playfi.sdk.qobuz.QobuzConstants;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.Track;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's playlists: creating, renaming, editing and deleting own ones, adding tracks to them,
 * subscribing to others' and queueing a playlist's tracks. Every change is announced with
 * {@link #ACTION_PLAYLISTS_CHANGED} so that playlist lists reload.
 */
public class PlaylistManager {

    /**
     * Broadcast through LocalBroadcastManager after each successful change made by change();
     * receivers reload their playlist lists.
     */
    public static final String ACTION_PLAYLISTS_CHANGED = "com.solrovia.playfi.qobuz.user_playlists_changed";

    /**
     * Number of tracks read when a whole playlist or album is added.
     */
    static final int ALL_TRACKS = 500;

    /**
     * Running subscription checks keyed by playlist id alone, shared by every instance, so a check
     * started by one instance can be cancelled through another.
     */
    private static final Map<String, QobuzTask<Boolean>> checks = new HashMap<>();

    private final Context context;

    public PlaylistManager(Context context) {
        this.context = context;
    }

    /**
     * Looks up the subscription, then titles the menu item subscribe or unsubscribe and enables
     * it; updateSubscription later reads that title back.
     */
    public void checkSubscriptionStatus(final String playlistId, final MenuItem item) {
        QobuzTask<Boolean> check = new QobuzTask<Boolean>(context) {
            @Override
            protected Boolean call() throws QobuzException {
                return QobuzManager.getInstance().isSubscribedToPlaylist(playlistId);
            }

            @Override
            protected void onDone(Boolean subscribed) {
                checks.remove(playlistId);
                item.setTitle(subscribed ? R.string.Qobuz_Unsubscribe : R.string.Qobuz_Subscribe);
                item.setEnabled(true);
            }
        };
        checks.put(playlistId, check);
        check.start();
    }

    public void cancelSubscriptionCheck(String playlistId) {
        QobuzTask<Boolean> check = checks.remove(playlistId);
        // Nothing happens when no check is running for the id, e.g. after it finished and removed
        // itself.
        if (check != null) {
            check.cancel(false);
        }
    }

    /**
     * Unsubscribes when the menu item offers unsubscribing, else subscribes.
     */
    public void updateSubscription(final String playlistId, final String name, String menuTitle) {
        // Any title but the unsubscribe text means subscribe.
        final boolean unsubscribe = context.getString(R.string.Qobuz_Unsubscribe).equals(menuTitle);
        // The toast message follows the chosen direction and is formatted with the playlist name.
        change(unsubscribe ? R.string.Qobuz_Unsubscribed : R.string.Qobuz_Subscribed, name, new Change() {
            @Override
            public boolean run() throws QobuzException {
                return unsubscribe ? QobuzManager.getInstance().unfollowPlaylist(playlistId)
                        : QobuzManager.getInstance().subscribePlaylist(playlistId);
            }
        });
    }

    public void deletePlaylist(final String playlistId, LocalBroadcastManager broadcastManager) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.Qobuz_Delete_Playlist_Question)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The deleted message is formatted with an empty name, since the
                        // playlist's name is not passed in.
                        change(R.string.Qobuz_Playlist_Deleted, "", new Change() {
                            @Override
                            public boolean run() throws QobuzException {
                                return QobuzManager.getInstance().deletePlaylist(playlistId);
                            }
                        });
                    }
                })
                .show();
    }

    public void renamePlaylist(final Playlist playlist, LocalBroadcastManager broadcastManager) {
        // The field starts with the current name; the description is sent back unchanged.
        final EditText name = new EditText(context);
        name.setText(playlist.getName());
        new AlertDialog.Builder(context)
                .setTitle(R.string.Qobuz_Rename_Playlist)
                .setView(name)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The new name is read when OK is tapped and used both for the update and
                        // the toast; an empty name is passed on as it is.
                        final String newName = name.getText().toString();
                        change(R.string.Qobuz_Playlist_Saved, newName, new Change() {
                            @Override
                            public boolean run() throws QobuzException {
                                return QobuzManager.getInstance().updatePlaylist(String.valueOf(playlist.getPlaylistId()), newName,
                                        playlist.getDescription());
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Lets the user change the playlist's name and description.
     */
    public void editPlaylist(final String playlistId, String playlistName, String playlistDescription) {
        final EditText name = new EditText(context);
        name.setText(playlistName);
        final EditText description = new EditText(context);
        description.setText(playlistDescription);
        description.setHint(R.string.Qobuz_Playlist_Description);
        // Both fields sit in one vertical layout because the dialog takes a single view.
        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(name);
        fields.addView(description);
        new AlertDialog.Builder(context)
                .setTitle(R.string.Qobuz_Edit_Playlist)
                .setView(fields)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String newName = name.getText().toString();
                        change(R.string.Qobuz_Playlist_Saved, newName, new Change() {
                            @Override
                            public boolean run() throws QobuzException {
                                // The description is read when the change runs, while the name was
                                // captured at the tap.
                                return QobuzManager.getInstance().updatePlaylist(playlistId, newName, description.getText().toString());
                            }
                        });
                    }
                })
                .show();
    }

    public void addToPlayQueue(final String playlistId, String name, PlaylistInsertPosition position) {
        queue(context, name, position, new TrackSource() {
            @Override
            public List<Track> load() throws QobuzException {
                // The playlist is fetched with its tracks, up to ALL_TRACKS from offset 0, each
                // time the source is loaded.
                Track[] tracks = QobuzManager.getInstance().getPlaylist(playlistId, QobuzConstants.PlaylistExtra.EXTRA_TRACKS, ALL_TRACKS, 0)
                        .getTrackDataSet().getItems();
                return tracks == null ? new ArrayList<Track>() : Arrays.asList(tracks);
            }
        });
    }

    /**
     * Offers the user's own playlists and a new one, then adds the source's tracks to the chosen
     * playlist.
     */
    void addToPlaylist(final TrackIds source) {
        new QobuzTask<Playlist[]>(context) {
            @Override
            protected Playlist[] call() throws QobuzException {
                List<Playlist> own = new ArrayList<>();
                // ALL_TRACKS also caps how many of the user's playlists are read, in ascending
                // order from offset 0.
                Playlist[] playlists = QobuzManager.getInstance().getUserPlaylists(QobuzConstants.SortOrder.ORDER_ASCENDING, ALL_TRACKS, 0)
                        .getPlaylistDataSet().getItems();
                for (Playlist playlist : playlists == null ? new Playlist[0] : playlists) {
                    // Only playlists whose owner id, as text, equals the signed-in user id are
                    // offered; playlists of other owners and ones without an owner are skipped.
                    if (playlist.getOwner() != null && String.valueOf(playlist.getOwner().getId()).equals(QobuzManager.getInstance().getUserId())) {
                        own.add(playlist);
                    }
                }
                return own.toArray(new Playlist[0]);
            }

            @Override
            protected void onDone(final Playlist[] playlists) {
                // Index 0 is the new-playlist entry, so every playlist sits one place later; e.g.
                // with two playlists, which = 2 picks playlists[1].
                String[] names = new String[playlists.length + 1];
                names[0] = context.getString(R.string.Qobuz_New_Playlist);
                for (int i = 0; i < playlists.length; i++) {
                    names[i + 1] = playlists[i].getName();
                }
                new AlertDialog.Builder(context)
                        .setTitle(R.string.Qobuz_Add_To_Playlist)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    createPlaylist(source);
                                } else {
                                    addTracks(playlists[which - 1], source);
                                }
                            }
                        })
                        .show();
            }
        }.start();
    }

    /**
     * Asks for a name, then creates the playlist with an empty description and the source's track
     * ids in one call; a non-null returned playlist counts as success.
     */
    private void createPlaylist(final TrackIds source) {
        final EditText name = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(R.string.Qobuz_New_Playlist)
                .setView(name)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String newName = name.getText().toString();
                        change(R.string.Qobuz_Added_To_Playlist, newName, new Change() {
                            @Override
                            public boolean run() throws QobuzException {
                                return QobuzManager.getInstance().createPlaylist(newName, "", source.load()) != null;
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * The source's ids are loaded only when the change runs, not when the playlist is chosen.
     */
    private void addTracks(final Playlist playlist, final TrackIds source) {
        change(R.string.Qobuz_Added_To_Playlist, playlist.getName(), new Change() {
            @Override
            public boolean run() throws QobuzException {
                return QobuzManager.getInstance().addToPlaylist(source.load(), String.valueOf(playlist.getPlaylistId()));
            }
        });
    }

    /**
     * Joins the ids with commas and no spaces, e.g. tracks 7, 9 and 12 give "7,9,12"; an empty
     * list gives an empty string.
     */
    static String trackIds(List<Track> tracks) {
        StringBuilder ids = new StringBuilder();
        for (Track track : tracks) {
            // The comma is added before every id except the first, so the result never starts or
            // ends with one.
            ids.append(ids.length() > 0 ? "," : "").append(track.getTrackId());
        }
        return ids.toString();
    }

    /**
     * Runs a change of the user's playlists, then tells the user and the playlist lists.
     */
    private void change(final int doneMessage, final String name, final Change change) {
        // All playlist changes go through here, so the toast and the ACTION_PLAYLISTS_CHANGED
        // broadcast happen in one place.
        new QobuzTask<Boolean>(context) {
            @Override
            protected Boolean call() throws QobuzException {
                return change.run();
            }

            @Override
            protected void onDone(Boolean done) {
                // A false result shows nothing and broadcasts nothing, so lists do not reload.
                if (done) {
                    // doneMessage is a format string whose argument is name.
                    Toast.makeText(context, context.getString(doneMessage, name), Toast.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PLAYLISTS_CHANGED));
                }
            }
        }.start();
    }

    /**
     * Loads the tracks, then plays them next or after the last track of the play queue.
     */
    static void queue(final Context context, final String name, final PlaylistInsertPosition position, final TrackSource source) {
        // Takes its context as an argument so it needs no PlaylistManager instance; AlbumManager
        // calls it this way.
        new QobuzTask<Boolean>(context) {
            @Override
            protected Boolean call() throws QobuzException {
                List<Track> tracks = source.load();
                QobuzManager manager = QobuzManager.getInstance();
                // NEXT goes to enqueueTracks and any other position to insertTracks, both on the
                // zone current when the task runs; only PlayQueueResult.NO_ERROR counts as
                // success.
                return (position == PlaylistInsertPosition.NEXT
                        ? manager.enqueueTracks(tracks, ApplicationSingleton.getInstance().getCurrentZone())
                        : manager.insertTracks(tracks, ApplicationSingleton.getInstance().getCurrentZone()))
                        == PlayQueueResult.NO_ERROR;
            }

            @Override
            protected void onDone(Boolean done) {
                // A toast is shown for success and failure alike, formatted with the name.
                Toast.makeText(context, context.getString(done ? R.string.Qobuz_Added_To_Play_Queue : R.string.Qobuz_Not_Added_To_Play_Queue, name),
                        Toast.LENGTH_SHORT).show();
            }
        }.start();
    }

    /**
     * Supplies full Track objects for queueing; AlbumManager adapts one into TrackIds through
     * trackIds.
     */
    interface TrackSource {
        List<Track> load() throws QobuzException;
    }

    /**
     * Comma-separated ids of the tracks to add to a playlist.
     */
    interface TrackIds {
        String load() throws QobuzException;
    }

    /**
     * One playlist change for change() to run; true means the service reported success.
     */
    private interface Change {
        boolean run() throws QobuzException;
    }
}
