/*
 * Shows a Juke context menu whose rows depend on the menu type, and whose clicks act on the item
 * passed in the fragment arguments. onAttach fetches the shared stores and broadcast manager,
 * onCreate reads the arguments, and createMenuItems builds the rows; onMenuItemClick must map each
 * position back to that same row order. For track, album and playlist menus the favorite row
 * starts as a disabled loading row, and a FavoriteLoadTask looks up the favorite state and
 * rewrites that row in place. Actions go out as local broadcasts or to the stores, and the dialog
 * dismisses after every click.
 */
package com.solrovia.playfi.juke.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrovia.playfi.juke.store.AlbumFavoriteStore;
import com.solrovia.playfi.juke.store.CatalogItemStore;
import com.solrovia.playfi.juke.store.PlaylistFavoriteStore;
import com.solrovia.playfi.sdk.juke.Album;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.sdk.juke.TrackDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseListDialogFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Dialog fragment class that wraps a list of context menu items for Juke. The context menu can appear for several
 * different item types.</p>
 */
public class JukeContextMenuDialogFragment extends BaseListDialogFragment {
    /**
     * Context menu type enumeration
     */
    public static enum ContextMenuType {
        /**
         * These constants select the rows in createMenuItems and the lookup in FavoriteLoadTask,
         * and their ordinal is sent as the context menu type extra, so reordering them changes the
         * numbers receivers get.
         */
        TRACK, ALBUM, PLAYLIST, NOW_PLAYING, ALBUM_CONTENTS, PLAYLIST_CONTENTS
    }

    /**
     * Shared stores obtained in onAttach; click handling uses them, so it relies on the fragment
     * having been attached first.
     */
    private CatalogItemStore catalogItemStore;
    private AlbumFavoriteStore albumFavoriteStore;
    private PlaylistFavoriteStore playlistFavoriteStore;
    /**
     * Kept so createMenuItems starts at most one lookup per fragment instance and onDestroy can
     * cancel it.
     */
    private FavoriteLoadTask favoriteLoadTask;

    private LocalBroadcastManager broadcastManager;

    private String contextMenuTitle;
    private ContextMenuType menuType;
    /**
     * The Track, Album, Playlist or TrackDataSet the menu acts on; onMenuItemClick dispatches on
     * its runtime class, while createMenuItems goes by menuType, so the two arguments have to
     * agree.
     */
    private Object itemInfo;
    /**
     * Optional URLs used only by the contents menus; when the album or playlist URL is null the
     * click falls back to links in the TrackDataSet, and a null artist URL turns Go to Artist into
     * a no-op.
     */
    private String catalogArtistUrl;
    private String albumCatalogUrl;
    private String publicPlaylistUrl;

    /* Member to determine whether or not the favorite has been loaded for the current item */
    private boolean favoriteLoadFinished;
    /**
     * Only meaningful once favoriteLoadFinished is true; the task sets it to true for a favorite
     * and otherwise it keeps its false default.
     */
    private boolean favorite;
    /* Member to let the album context menu know whether to use the catalog album link or the favorite tracks by
     * album link */
    private boolean albumTrackFavorite;
    /* Member to let the playlist context menus know whether the playlist is bookmarked or created by me */
    private PlaylistType playlistType;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Each getter creates its store on first use and returns the same instance afterwards, so
        // every dialog works on the same stores.
        albumFavoriteStore = JukeUiManager.getInstance().getAlbumFavoriteStore(activity);
        catalogItemStore = JukeUiManager.getInstance().getTrackFavoriteStore(activity);
        playlistFavoriteStore = JukeUiManager.getInstance().getPlaylistFavoriteStore(activity);

        broadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            /* Set up the member variables based on arguments */
            contextMenuTitle = getArguments().getString("com.solrovia.playfi.juke.extra.context_menu_title", null);
            menuType = (ContextMenuType) getArguments().getSerializable("com.solrovia.playfi.juke.extra.context_menu_type");
            itemInfo = getArguments().getSerializable("com.solrovia.playfi.juke.extra.item_info");
            catalogArtistUrl = getArguments().getString("com.solrovia.playfi.juke.extra.catalog_artist_url");
            albumCatalogUrl = getArguments().getString("com.solrovia.playfi.juke.extra.album_catalog_url");
            publicPlaylistUrl = getArguments().getString("com.solrovia.playfi.juke.extra.public_playlist_url");
            // A missing value counts as true, which makes the album Add To My Playlist action send
            // the catalog:album link.
            albumTrackFavorite = getArguments().getBoolean("com.solrovia.playfi.juke.extra.album_track_favorite", true);
            playlistType = (PlaylistType) getArguments().getSerializable("com.solrovia.playfi.juke.extra.playlist_type");
        }
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View root = super.createView(context, container, savedInstanceState);

        // If the base layout has a button with this id it is restyled: accent text color, no
        // transformation so the label shows as given, full width (-1 is MATCH_PARENT) by
        // wrap-content height (-2), text at the end, and 30 px top and 50 px right padding.
        Button button = (Button) root.findViewById(R.id.button1);
        if (button != null) {
            button.setTextColor(ContextCompat.getColor(context, R.color.juke_material_colorAccent));
            button.setTransformationMethod(null);
            button.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            button.setGravity(Gravity.END);
            button.setPadding(0,30,50,0);
        }

        return root;
    }

    @Override
    protected void saveState(Bundle bundle, String listSavedStateTag) {
        super.saveState(bundle, listSavedStateTag);

        // The state is saved only after the lookup finished, so a dialog recreated mid-lookup
        // shows the loading row again and starts a new task.
        if(favoriteLoadFinished) {
            bundle.putBoolean("com.solrovia.playfi.juke.favorite_load_task_finished", true);
            bundle.putBoolean("com.solrovia.playfi.juke.favorite", favorite);
        }
    }

    @Override
    protected void restoreState(Bundle bundle, String listSavedStateTag) {
        super.restoreState(bundle, listSavedStateTag);

        // The keys exist only when saveState saw a finished lookup; otherwise both flags keep
        // their false defaults.
        if(bundle.containsKey("com.solrovia.playfi.juke.favorite_load_task_finished")) {
            favoriteLoadFinished = bundle.getBoolean("com.solrovia.playfi.juke.favorite_load_task_finished");
            favorite = bundle.getBoolean("com.solrovia.playfi.juke.favorite");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getActivity(), getThemeResId());
    }

    @Override
    protected String getDialogTag() {
        return "JukeContextMenuDialogFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Juke_DialogStyle;
    }

    @Override
    protected CharSequence getDialogTitle() {
        return contextMenuTitle;
    }

    /**
     * Positions here must match the row order built by createMenuItems for the same item.
     */
    @Override
    protected void onMenuItemClick(AdapterView<?> adapterView, View view, int position, long id, ListItem menuItem) {
        if (itemInfo instanceof Track) {
            Track track = (Track) itemInfo;

            /* The Now Playing menu has no My Music item, so positions after the first are shifted to keep the same
               options as the track menu. */
            int adjustedIndex = menuType == ContextMenuType.NOW_PLAYING && position > 0 ? position + 1 : position;
            // With Now Playing's rows Add To My Playlist, Go to Artist, Go to Album, position 1
            // becomes 2 and position 2 becomes 3, reaching the track menu's artist and album
            // cases.
            switch (adjustedIndex) {
                case 0: {
                    /* Add To My Playlist */
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.juke.add_to_playlist_dialog_fragment");
                    intent.putExtra("com.solrovia.playfi.juke.extra.name", track.getName());
                    // The track id prefers the self link and falls back to the catalog:track link
                    // when self resolves to null.
                    String trackId = RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "self");
                    intent.putExtra("com.solrovia.playfi.juke.extra.track_id", (trackId == null)
                            ? RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "catalog:track") : trackId);
                    intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuType.TRACK.ordinal());
                    broadcastManager.sendBroadcast(intent);
                    break;
                }

                // The favorite and play links go to the store together with the row's current
                // label, which createMenuItems or FavoriteLoadTask set to the add or remove
                // wording.
                case 1: {
                    /* Add To/Remove from My Music */
                    catalogItemStore.toggleTrackFavorite(
                            RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "user:favorite-track"),
                            RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "play:track"),
                            track.getName(),
                            menuItem.getText().toString());
                }
                break;

                // The artist link is looked up in the links only, with no templates.
                case 2: {
                    /* Go to Artist */
                    sendArtistLoading(RelationUtils.getHrefUrl(track.getLinks(), null, "catalog:artist"));
                    break;
                }

                // The album is opened from the track's album and artist names plus its catalog,
                // image and favorite-album links.
                case 3: {
                    /* Go to Album */
                    catalogItemStore.openAlbum(
                            track.getAlbumName(),
                            track.getArtistName(),
                            RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "catalog:album"),
                            RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "catalog:https-image-256x256"),
                            RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "user:favorite-album"),
                            getBroadcastManager());
                    break;
                }

                default:
                    break;
            }
        }
        else if(itemInfo instanceof Album) {
            Album album = (Album) itemInfo;
            // Positions follow the ALBUM menu: 0 Add To My Playlist, 1 favorite toggle, 2 Go to
            // Artist.
            switch(position) {
                case 0: {
                    /* Add To My Playlist, using either the catalog album link or the favorite tracks by album link */
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.juke.add_to_playlist_dialog_fragment");
                    intent.putExtra("com.solrovia.playfi.juke.extra.name", album.getName());
                    // albumTrackFavorite picks the link: true sends catalog:album, false sends
                    // user:favorite-tracks-by-album.
                    intent.putExtra("com.solrovia.playfi.juke.extra.album_catalog_url",
                            RelationUtils.getHrefUrl(
                                    album.getLinks(),
                                    album.getLinkTemplates(),
                                    albumTrackFavorite ? "catalog:album" :
                                            "user:favorite-tracks-by-album"));
                    intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuType.ALBUM.ordinal());
                    broadcastManager.sendBroadcast(intent);
                    break;
                }

                case 1: {
                    /* Add To/Remove from My Music */
                    albumFavoriteStore.toggleFavorite(
                            RelationUtils.getHrefUrl(album.getLinks(), album.getLinkTemplates(),
                                    "user:favorite-album"),
                            album.getName(),
                            menuItem.getText().toString());
                    break;
                }

                case 2: {
                    /* Go to Artist */
                    sendArtistLoading(RelationUtils.getHrefUrl(album.getLinks(), null, "catalog:artist"));
                    break;
                }

                default:
                    break;
            }
        }
        else if(itemInfo instanceof Playlist) {
            Playlist playlist = (Playlist) itemInfo;
            // Positions follow the PLAYLIST menu; for a CREATED_BY_ME playlist only position 0 is
            // built, so position 1 never arrives.
            switch (position) {
                case 0:
                    /* Bookmark Playlist / Remove Bookmark */
                    playlistFavoriteStore.toggleBookmark(RelationUtils.getHrefUrl(
                            playlist.getLinks(), playlist.getLinkTemplates(), "user:favorite-playlist"),
                            menuItem.getText().toString());
                    break;

                case 1: {
                    /* Add To My Playlist */
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.juke.add_to_playlist_dialog_fragment");
                    // The dialog title stands in as the playlist name here.
                    intent.putExtra("com.solrovia.playfi.juke.extra.name", contextMenuTitle);
                    intent.putExtra("com.solrovia.playfi.juke.extra.public_playlist_url",
                            RelationUtils.getHrefUrl(playlist.getLinks(), playlist.getLinkTemplates(), "user:public-playlist"));
                    intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuType.PLAYLIST.ordinal());
                    broadcastManager.sendBroadcast(intent);
                    break;
                }
            }
        }
        else if(itemInfo instanceof TrackDataSet) {
            /* Context menus launched from album or playlist contents carry a track data set as the item info */
            TrackDataSet trackDataSet = (TrackDataSet) itemInfo;
            // Positions follow the ALBUM_CONTENTS or PLAYLIST_CONTENTS menus, which both start
            // with a play row.
            switch(position) {
                case 0: {
                    /* Play */
                    Intent intent = new Intent();
                    // Play sends a start_track broadcast that carries no extras.
                    intent.setAction("com.solrovia.playfi.juke.start_track");
                    broadcastManager.sendBroadcast(intent);
                    break;
                }
                case 1: {
                    // Album contents send an album URL with the ALBUM ordinal and playlist
                    // contents a public playlist URL with the PLAYLIST ordinal; any other menu
                    // type sends nothing for this position.
                    if(menuType == ContextMenuType.ALBUM_CONTENTS) {
                        /* Add To My Playlist */
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.juke.add_to_playlist_dialog_fragment");
                        intent.putExtra("com.solrovia.playfi.juke.extra.name", contextMenuTitle);
                        // An album URL from the arguments wins; otherwise the data set's self link
                        // is sent.
                        intent.putExtra("com.solrovia.playfi.juke.extra.album_catalog_url",
                                albumCatalogUrl == null ?
                                        RelationUtils.getHrefUrl(trackDataSet.getLinks(), null, "self") :
                                        albumCatalogUrl);
                        intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuType.ALBUM.ordinal());
                        broadcastManager.sendBroadcast(intent);
                    }
                    else if(menuType == ContextMenuType.PLAYLIST_CONTENTS) {
                        /* Add To My Playlist */
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.juke.add_to_playlist_dialog_fragment");
                        intent.putExtra("com.solrovia.playfi.juke.extra.name", contextMenuTitle);
                        intent.putExtra("com.solrovia.playfi.juke.extra.public_playlist_url",
                                publicPlaylistUrl == null ?
                                        RelationUtils.getHrefUrl(trackDataSet.getLinks(), null, "user:public-playlist") :
                                        publicPlaylistUrl);
                        intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuType.PLAYLIST.ordinal());
                        broadcastManager.sendBroadcast(intent);
                    }
                    break;
                }

                // Only the album contents menu has a third row, and nothing is sent when no
                // catalog artist URL came in the arguments.
                case 2: {
                    /* Go to Artist */
                    if(catalogArtistUrl != null) {
                        sendArtistLoading(catalogArtistUrl);
                    }
                    break;
                }

                default:
                    break;
            }
        }

        // Runs after every click, including positions and item types that take no action.
        dismiss();
    }

    @Override
    protected List<ListItem> createMenuItems() {
        // The order of rows added here defines the positions onMenuItemClick switches on, so
        // adding or moving a row needs the matching case changed there.
        ArrayList<ListItem> list = new ArrayList<>();
        ListItem item;

        /* Build up the menu from the data */
        switch (menuType) {
            case TRACK:
                /* Add To My Playlist */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setText(getString(R.string.Add_To_My_Playlist));
                list.add(item);

                /* Add To/Remove From My Music */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                // Before the lookup finishes, the favorite row is disabled with a progress
                // indicator, and this same ListItem is handed to the task, which later rewrites
                // its text and re-enables it.
                if(favoriteLoadFinished) {
                    if(favorite) {
                        /* Currently a favorite */
                        item.setText(getString(R.string.Remove_From_My_Music));
                    }
                    else {
                        /* Not a favorite */
                        item.setText(getString(R.string.Add_To_My_Music));
                    }
                    list.add(item);
                }
                else {
                    item.setText(getString(R.string.Loading));
                    item.setEnabled(false);
                    item.setProgressVisible(true);
                    list.add(item);

                    /* Start task */
                    if(favoriteLoadTask == null) {
                        favoriteLoadTask = new FavoriteLoadTask(item);
                        favoriteLoadTask.execute(new Void[0]);
                    }
                }

                /* Go to Artist */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setText(getString(R.string.Juke_Go_To_Artist));
                list.add(item);

                /* Go to Album */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setText(getString(R.string.Juke_Go_To_Album));
                list.add(item);
                break;

            case ALBUM:
                /* Add To My Playlist */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setText(getString(R.string.Add_To_My_Playlist));
                list.add(item);

                /* Add To/Remove from My Music */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                if(favoriteLoadFinished) {
                    if(favorite) {
                        /* Currently a favorite */
                        item.setText(getString(R.string.Remove_From_My_Music));
                    }
                    else {
                        /* Not a favorite */
                        item.setText(getString(R.string.Add_To_My_Music));
                    }
                    list.add(item);
                }
                else {
                    item.setText(getString(R.string.Loading));
                    item.setEnabled(false);
                    item.setProgressVisible(true);
                    list.add(item);

                    /* Start task */
                    if(favoriteLoadTask == null) {
                        favoriteLoadTask = new FavoriteLoadTask(item);
                        favoriteLoadTask.execute(new Void[0]);
                    }
                }

                /* Go to Artist */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setText(getString(R.string.Juke_Go_To_Artist));
                list.add(item);
                break;

            case PLAYLIST:
                // Bookmarked playlists skip the lookup and always offer Remove Bookmark; a null
                // playlistType takes the else branch and is looked up.
                if(playlistType == PlaylistType.BOOKMARKED) {
                    /* A bookmarked playlist always shows the remove bookmark action */
                    item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    item.setText(getString(R.string.Remove_Bookmark));
                    list.add(item);
                } else {
                    item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    if(favoriteLoadFinished) {
                        if(favorite) {
                            /* Currently a favorite */
                            item.setText(getString(R.string.Remove_Bookmark));
                        }
                        else {
                            /* Not a favorite */
                            item.setText(getString(R.string.Bookmark_Playlist));
                        }
                        list.add(item);
                    }
                    else {
                        item.setText(getString(R.string.Loading));
                        item.setEnabled(false);
                        item.setProgressVisible(true);
                        // Only the playlist loading row also turns on the loading style, which
                        // deliverResult turns off again.
                        item.setLoadingStyle(true);
                        list.add(item);

                        /* Start task */
                        if(favoriteLoadTask == null) {
                            favoriteLoadTask = new FavoriteLoadTask(item);
                            favoriteLoadTask.execute(new Void[0]);
                        }
                    }
                }

                /* Add To My Playlist can only be added to non CREATED_BY_ME playlists */
                if(playlistType != PlaylistType.CREATED_BY_ME) {
                    // A null playlistType also gets this row, since only CREATED_BY_ME is
                    // excluded; a created playlist's menu therefore has a single row.
                    item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    item.setText(getString(R.string.Add_To_My_Playlist));
                    list.add(item);
                }
                break;

            // Three rows without a favorite entry; onMenuItemClick shifts positions to reuse the
            // track cases.
            case NOW_PLAYING:
                /* Add To My Playlist */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setText(getString(R.string.Add_To_My_Playlist));
                list.add(item);

                /* Now Playing has no 'My Music' option */

                /* Go to Artist */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setText(getString(R.string.Juke_Go_To_Artist));
                list.add(item);

                /* Go to Album */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setText(getString(R.string.Juke_Go_To_Album));
                list.add(item);
                break;

            // Rows match the TrackDataSet cases 0, 1 and 2: play, add to playlist, go to artist.
            case ALBUM_CONTENTS:
                /* Play Album */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setText(getString(R.string.Play_Album));
                list.add(item);

                /* Add To My Playlist */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setText(getString(R.string.Add_To_My_Playlist));
                list.add(item);

                /* Go to Artist */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setText(getString(R.string.Juke_Go_To_Artist));
                list.add(item);
                break;

            // At most two rows, so the TrackDataSet Go to Artist case is never reached from this
            // menu.
            case PLAYLIST_CONTENTS:
                /* Play */
                item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setText(getString(R.string.Play));
                list.add(item);

                /* Adding To My Playlist from a playlist can only be done on playlists that are not created by me. */
                if (playlistType != PlaylistType.CREATED_BY_ME) {
                    /* Add To My Playlist */
                    item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    item.setText(getString(R.string.Add_To_My_Playlist));
                    list.add(item);
                }
                break;

            default:
                break;
        }

        return list;
    }

    /**
     * Sends through getBroadcastManager() rather than the field set in onAttach.
     */
    private void sendArtistLoading(String catalogArtistUrl) {
        /* Package up the catalog artist info and send out to interested parties */
        Intent intent = new Intent("com.solrovia.playfi.juke.artist_loading");
        intent.putExtra("com.solrovia.playfi.juke.extra.catalog_artist_url", catalogArtistUrl);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // An unfinished lookup is cancelled with interruption allowed, and the reference is
        // dropped in either case.
        if(favoriteLoadTask != null) {
            if (favoriteLoadTask.getStatus() != BackgroundTask.TaskState.FINISHED) {
                favoriteLoadTask.cancel(true);
            }

            favoriteLoadTask = null;
        }

        super.onDestroy();
    }

    /**
     * <p>Asynchronous task that does all the loading of a favorite. A menu item to which the item's favorite result
     * should be applied is also required.</p>
     */
    private class FavoriteLoadTask extends BackgroundTask {
        /**
         * The loading row created by createMenuItems; deliverResult updates it in place.
         */
        final ListItem menuItem;
        /**
         * Written by runInBackground and read by deliverResult; kept apart from the fragment's
         * favorite, which only changes when a result is delivered.
         */
        boolean favorite;

        FavoriteLoadTask(ListItem menuItem) {
            super();

            this.menuItem = menuItem;
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((JukeErrorCode) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((Void[]) params);
        }

        /**
         * Returns SUCCESS unless a JukeException is thrown, in which case favorite stays false and
         * the exception's code is returned.
         */
        protected JukeErrorCode runInBackground(Void... params) {
            JukeErrorCode errorCode = JukeErrorCode.SUCCESS;

            /* Call the appropriate item's load and set up the temp member for the retrieved favorite information */
            try {
                // Each case passes JukeManager two links: the user's favorites collection from the
                // refreshed root, and the item's own favorite link. Other menu types leave
                // favorite false and still return SUCCESS.
                switch(menuType) {
                    case TRACK:
                        Track track = (Track) itemInfo;
                        /* Check track */
                        favorite = JukeManager.getInstance().isTrackFavorite(
                                RelationUtils.getHrefUrl(
                                        JukeManager.getInstance().getRootJukeRefreshed().getLinks(), null,
                                        "user:favorite-tracks"),
                                RelationUtils.getHrefUrl(
                                        track.getLinks(), track.getLinkTemplates(), "user:favorite-track"));
                        break;

                    case ALBUM:
                        Album album = (Album) itemInfo;
                        /* Check album */
                        favorite = JukeManager.getInstance().isAlbumFavorite(
                                RelationUtils.getHrefUrl(
                                        JukeManager.getInstance().getRootJukeRefreshed().getLinks(), null,
                                        "user:favorite-albums"),
                                RelationUtils.getHrefUrl(
                                        album.getLinks(), album.getLinkTemplates(), "user:favorite-album"));
                        break;

                    case PLAYLIST:
                        Playlist playlist = (Playlist) itemInfo;
                        /* Check playlist */
                        favorite = JukeManager.getInstance().isPlaylistFavorite(
                                RelationUtils.getHrefUrl(
                                        JukeManager.getInstance().getRootJukeRefreshed().getLinks(), null,
                                        "user:favorite-playlists"),
                                RelationUtils.getHrefUrl(
                                        playlist.getLinks(), playlist.getLinkTemplates(), "user:favorite-playlist"));
                        break;
                }
            } catch (JukeException e) {
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        protected void deliverResult(JukeErrorCode errorCode) {
            // Set even on failure, so the row stops loading and a later saveState records a
            // non-favorite state.
            favoriteLoadFinished = true;

            /* Apply result as long as there were no errors along the way */
            if(errorCode == JukeErrorCode.SUCCESS) {
                switch (menuType) {
                    case TRACK:
                    case ALBUM:
                        if (favorite) {
                            /* Currently a favorite */
                            JukeContextMenuDialogFragment.this.favorite = true;
                            menuItem.setText(getString(R.string.Remove_From_My_Music));
                        } else {
                            /* Not a favorite */
                            menuItem.setText(getString(R.string.Add_To_My_Music));
                        }
                        break;

                    case PLAYLIST:
                        if (favorite) {
                            /* Currently a favorite */
                            JukeContextMenuDialogFragment.this.favorite = true;
                            menuItem.setText(getString(R.string.Remove_Bookmark));
                        } else {
                            /* Not a favorite */
                            menuItem.setText(getString(R.string.Bookmark_Playlist));
                        }
                        break;

                    default:
                        break;
                }
            } else {
                /* Show toast to the user letting them know there was a failure updating the favorite info, reset the
                   display to 'Add To My Music'/'Bookmark Playlist' and the continue on as normal */
                if (menuType == ContextMenuType.PLAYLIST) {
                    // Playlist menus fall back to Bookmark Playlist, while track and album menus
                    // fall back to Add To My Music.
                    menuItem.setText(getString(R.string.Bookmark_Playlist));
                } else {
                    menuItem.setText(getString(R.string.Add_To_My_Music));
                }

                notifyListChanged(true);

                // The toast is skipped once the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.Failed_To_Update_Fav_Info), Toast.LENGTH_SHORT).show();
                }
            }

            // Both paths end by re-enabling the row, clearing the loading visuals and refreshing
            // the list so the new text shows.
            menuItem.setEnabled(true);
            menuItem.setLoadingStyle(false);
            menuItem.setProgressVisible(false);

            /* Notify the adapter that the data set has changed */
            notifyListChanged(true);
        }
    }
}
