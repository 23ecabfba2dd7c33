/*
 * Lists the user's playlists under a leading New Playlist row and adds the item described by the
 * arguments to the one picked. The playlists load on a background task started in onCreate. Until
 * that load ends, the playlists field is null and a disabled Loading row stands in for them; then
 * the list is rebuilt from the loaded set. Picking New Playlist first asks for a name in a
 * separate dialog. Either way, add reads the item from the arguments and starts an
 * AddToPlaylistTask.
 */
package com.solrovia.playfi.juke.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.solrovia.playfi.juke.playback.AddToPlaylistTask;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.sdk.juke.PlaylistDataSet;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseListDialogFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Add To My Playlist: a new playlist, or one of the user's playlists, for the track, album or playlist of the
 * arguments (context_menu_type with track_id, album_catalog_url or public_playlist_url).
 */
public class ItemDialogFragment extends BaseListDialogFragment {

    /**
     * Prefix shared by the argument keys, e.g. EXTRA + "track_id".
     */
    private static final String EXTRA = "com.solrovia.playfi.juke.extra.";
    /**
     * Null until the load finishes; a failed load leaves an empty set, so null alone means the
     * load is still running.
     */
    private PlaylistDataSet playlists;
    private BackgroundTask<Void, Void, PlaylistDataSet> loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTask = new BackgroundTask<Void, Void, PlaylistDataSet>() {
            private JukeException error;

            @Override
            protected PlaylistDataSet doInBackground(Void... params) {
                try {
                    JukeManager juke = JukeManager.getInstance();
                    return juke.getPlaylists(RelationUtils.getHrefUrl(juke.getRootJuke().getLinks(), null, "user:playlists"));
                } catch (JukeException e) {
                    // The error is kept for onPostExecute, which shows the toast. An empty set is
                    // returned so the list still leaves its Loading state.
                    error = e;
                    return new PlaylistDataSet();
                }
            }

            @Override
            protected void onPostExecute(PlaylistDataSet result) {
                if (error != null) {
                    Toast.makeText(getActivity(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
                }
                // Set before notifyListChanged because createMenuItems reads this field to build
                // the rows.
                playlists = result;
                notifyListChanged(true);
            }
        };
        loadTask.execute();
    }

    @Override
    public void onDestroy() {
        loadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    protected CharSequence getDialogTitle() {
        return getString(R.string.Add_To_My_Playlist);
    }

    @Override
    protected List<ListItem> createMenuItems() {
        List<ListItem> items = new ArrayList<>();
        ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
        item.setText(getString(R.string.Juke_New_Playlist));
        items.add(item);
        // A loaded set whose getPlaylists() is null adds no rows, which leaves New Playlist alone.
        if (playlists == null) {
            item = new ListItem(ListItemType.LIST_ITEM_TEXT);
            item.setText(getString(R.string.Loading));
            item.setEnabled(false);
            items.add(item);
        } else if (playlists.getPlaylists() != null) {
            for (Playlist playlist : playlists.getPlaylists()) {
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setText(playlist.getName());
                // onMenuItemClick checks for the Playlist kept on the row, so the Loading row,
                // which has none, does nothing when picked.
                item.setItemInfo(playlist);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected void onMenuItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Position 0 is always New Playlist, since it is added first. The activity and its
        // broadcast manager are taken before dismiss and handed to the name dialog.
        if (position == 0) {
            askName(getActivity(), LocalBroadcastManager.getInstance(getActivity()));
            dismiss();
        } else if (item.getItemInfo() instanceof Playlist) {
            Playlist playlist = (Playlist) item.getItemInfo();
            // The item goes to the chosen playlist's entries link, with isNew false.
            add(playlist.getName(), RelationUtils.getHrefUrl(playlist.getLinks(), playlist.getLinkTemplates(), "user:playlist-entries"),
                    false, LocalBroadcastManager.getInstance(getActivity()));
            dismiss();
        }
    }

    /** Adds the item to the playlist (created first when it is new). */
    private void add(String playlistName, String playlistUrl, boolean isNew, LocalBroadcastManager broadcastManager) {
        Bundle args = getArguments();
        int type = args.getInt(EXTRA + "context_menu_type");
        // The type is a ContextMenuType ordinal: TRACK reads track_id, ALBUM reads
        // album_catalog_url, and any other value reads public_playlist_url.
        String itemId = type == JukeContextMenuDialogFragment.ContextMenuType.TRACK.ordinal() ? args.getString(EXTRA + "track_id")
                : type == JukeContextMenuDialogFragment.ContextMenuType.ALBUM.ordinal() ? args.getString(EXTRA + "album_catalog_url")
                : args.getString(EXTRA + "public_playlist_url");
        // An id missing from the arguments is passed on as an empty string.
        new AddToPlaylistTask(playlistName, playlistUrl, isNew, type, itemId != null ? itemId : "", args.getString(EXTRA + "name"),
                broadcastManager).execute();
    }

    /** Asks for the new playlist's name; a name is needed. */
    private void askName(final Context context, final LocalBroadcastManager broadcastManager) {
        final View view = LayoutInflater.from(context).inflate(R.layout.juke_playlist_name, null);
        new AlertDialog.Builder(context).setTitle(R.string.Juke_New_Playlist).setView(view)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, so a name of only spaces counts as missing: it
                        // shows the toast and nothing is created.
                        String name = ((EditText) view.findViewById(R.id.juke_playlist_name)).getText().toString().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(context, R.string.Juke_Playlist_Name_Missing, Toast.LENGTH_SHORT).show();
                        } else {
                            // A new playlist has no link yet, so the url is null and isNew is
                            // true. The arguments that add reads stay on this instance after the
                            // list dialog was dismissed.
                            add(name, null, true, broadcastManager);
                        }
                    }
                }).show();
    }
}
