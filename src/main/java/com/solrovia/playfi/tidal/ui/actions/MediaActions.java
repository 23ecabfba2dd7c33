package com.solrovia.playfi.tidal.ui.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.tidal.ui.QueuePosition;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The actions of the TIDAL menus: each runs its service calls in the background and tells the
 * user how it went. The subclasses act on one kind of item; this class also plays track lists.
 */
public class MediaActions {

    /** Sent after the user's playlists changed, for the screens that show them. */
    public static final String PLAYLISTS_CHANGED = "com.solrovia.playfi.tidal.user_playlists_changed";

    protected final Context context;
    protected final TidalApiClient client = TidalApiClient.getInstance();
    /** The favourite-state lookups still running, by item id. */
    private final Map<String, BackgroundTask<Void, Void, Object>> pendingChecks = new HashMap<>();

    /** A service call, run in the background. */
    public interface Work {
        Object run() throws TidalException;
    }

    /** What is done with the call's result, on the main thread. */
    public interface Done {
        void done(Object result);
    }

    /** An edit of the user's playlist (uuid, ETag); returns the new ETag. */
    protected interface PlaylistEdit {
        String edit(String uuid, String eTag) throws TidalException;
    }

    /** The tracks that an item stands for. */
    protected interface TrackSource {
        List<Track> tracks() throws TidalException;
    }

    public MediaActions(Context context) {
        this.context = context;
    }

    /** Plays the tracks from the position in the current zone and opens Now Playing. */
    public void playTracks(final List<Track> tracks, final int position) {
        run(() -> client.play(tracks, position, ApplicationSingleton.getInstance().getCurrentZone()), result -> {
            if (result == PlayerResult.NO_ERROR) {
                broadcast(new Intent("com.solrovia.playfi.tidal.now_playing_fragment"));
            } else {
                toast(context.getString(R.string.Tidal_Error_Message, result));
            }
        });
    }

    /** Runs the work in the background; a TidalException is shown to the user instead of the result. */
    public BackgroundTask<Void, Void, Object> run(final Work work, final Done done) {
        BackgroundTask<Void, Void, Object> task = new BackgroundTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return work.run();
                } catch (TidalException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof TidalException) {
                    TidalException e = (TidalException) result;
                    toast(e.getError() != null && e.getError().getUserMessage() != null ? e.getError().getUserMessage()
                            : context.getString(R.string.Tidal_Error_Message, e.getErrorEnum()));
                } else {
                    done.done(result);
                }
            }
        };
        task.execute();
        return task;
    }

    /** Looks up whether the item is a favourite; the menu item then offers adding or removing it, and is enabled. */
    protected void loadFavoriteState(final Class<?> kind, final String id, final MenuItem menuItem) {
        pendingChecks.put(id, run(() -> client.isFavorite(kind, id), result -> {
            pendingChecks.remove(id);
            menuItem.setTitle((Boolean) result ? R.string.Tidal_Remove_From_Favorites : R.string.Tidal_Add_To_Favorites);
            menuItem.setEnabled(true);
        }));
    }

    /** The item's menu closed: its favourite-state lookup is no longer wanted. */
    public void onMenuDismissed(String id) {
        BackgroundTask<Void, Void, Object> check = pendingChecks.remove(id);
        if (check != null) {
            check.cancel(true);
        }
    }

    /** Adds the item to My Collection, or removes it when it is there; onChanged (may be null) hears of it. */
    protected void toggleFavorite(final Class<?> kind, final String id, final String name, final Runnable onChanged) {
        run(() -> {
            boolean add = !client.isFavorite(kind, id);
            client.setFavorite(kind, id, add);
            return add;
        }, result -> {
            toast(context.getString((Boolean) result ? R.string.Tidal_Added_To_Favorites : R.string.Tidal_Removed_From_Favorites, name));
            if (onChanged != null) {
                onChanged.run();
            }
        });
    }

    /** Lets the user pick one of their playlists, or make a new one, and runs the edit on it. */
    protected void chooseUserPlaylist(final Activity activity, final String name, final PlaylistEdit edit) {
        final Done added = result -> {
            toast(context.getString(R.string.Tidal_Added_To_Playlist, name));
            broadcast(new Intent(PLAYLISTS_CHANGED));
        };
        run(() -> client.getUserPlaylists(100, 0), result -> {
            final Playlist[] playlists = ((PlaylistResultSet) result).getPlaylists();
            String[] names = new String[playlists.length + 1];
            names[0] = activity.getString(R.string.Tidal_New_Playlist);
            for (int i = 0; i < playlists.length; i++) {
                names[i + 1] = playlists[i].getTitle();
            }
            new AlertDialog.Builder(activity).setTitle(R.string.Tidal_Add_To_Playlist).setItems(names, (dialog, which) -> {
                if (which == 0) {
                    askName(activity, R.string.Tidal_New_Playlist, "", title -> run(() -> {
                        Playlist playlist = client.createPlaylist(title, "");
                        return edit.edit(playlist.getUuid(), playlist.getETag());
                    }, added));
                } else {
                    run(() -> edit.edit(playlists[which - 1].getUuid(), playlists[which - 1].getETag()), added);
                }
            }).show();
        });
    }

    /** Asks for a name (of a playlist); an empty one is not taken. */
    protected void askName(Context dialogContext, int titleResId, String name, final NameListener listener) {
        final EditText input = new EditText(dialogContext);
        input.setId(R.id.tidal_name_input);
        input.setText(name);
        new AlertDialog.Builder(dialogContext).setTitle(titleResId).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String entered = input.getText().toString().trim();
                    if (!entered.isEmpty()) {
                        listener.onName(entered);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    protected interface NameListener {
        void onName(String name);
    }

    /** Adds the tracks to the play queue; with nothing queued they start playing. */
    protected void enqueue(final TrackSource source, final String name, final QueuePosition position) {
        run(() -> source.tracks(), result -> {
            @SuppressWarnings("unchecked") List<Track> tracks = (List<Track>) result;
            if (client.getCurrentTrack() == null) {
                playTracks(tracks, 0);
            } else {
                client.appendTracks(tracks, position == QueuePosition.NEXT, false);
            }
            toast(context.getString(R.string.Tidal_Added_To_Queue, name));
        });
    }

    protected void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected void toast(String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
