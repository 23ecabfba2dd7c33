package com.solrovia.playfi.mediabrowser.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.mediabrowser.MediaBrowserController;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.local.BrowseCategory;
import com.solrovia.playfi.sdk.local.LocalMediaFacade;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.PermissionRequest;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * A list screen of the phone's music (songs, artists, albums, the songs of one of them ...). Once
 * the storage permission is there, it loads its entries off the main thread through the screen's
 * load hook, shows them and marks the one playing. A screen reloads when the phone's library
 * changed since it last loaded (MediaBrowserController keeps that by the screen's key).
 * <p>
 * The screens name the same hooks and helpers in several ways: each name of a hook hands on to
 * the next one, and each name of a helper is the same helper.
 */
public abstract class MediaBrowserFragment extends ItemListFragment {

    protected final LocalMediaFacade localMediaQueries = LocalMediaFacade.getInstance();
    protected final PlayerManager playbackStateUtils = PlayerManager.getInstance();
    protected final PlayerManager playerManager = playbackStateUtils;
    protected final ApplicationSingleton playbackStateChecker = ApplicationSingleton.getInstance();
    protected final ApplicationSingleton applicationSingleton = playbackStateChecker;
    protected final PlayFiController connectivity = PlayFiController.getInstance();
    protected final String fragmentTag = tag;

    /** The loaded entries, in list order. */
    protected final ArrayList<TrackInfo> tracks = new ArrayList<>();
    protected final ArrayList<TrackInfo> trackList = tracks;
    protected final ArrayList<TrackInfo> controllerRegistry = tracks;

    private PermissionRequest permissionRequest;
    private boolean loaded;

    /** The phone's library changed: a list on screen loads again. */
    private final BroadcastReceiver contentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isResumed() && isReadyToLoad() && isFragmentSelected()) {
                reload();
            }
        }
    };

    private class LoadTask extends BackgroundTask<Void, Void, ArrayList<TrackInfo>> {
        private boolean loadedHere;
        private ArrayList<TrackInfo> result;

        /** Without the permission the load may ask for it, which only the main thread can. */
        @Override
        protected void onPreExecute2() {
            if (!permissionRequest.isGranted()) {
                result = loadTracks();
                loadedHere = true;
            }
        }

        @Override
        protected ArrayList<TrackInfo> doBackgroundTask(Void... params) {
            // one load at a time, handing on a copy: the screens of one playlist load into its one live list
            synchronized (LoadTask.class) {
                ArrayList<TrackInfo> found = loadedHere ? result : loadTracks();
                return found == null ? null : new ArrayList<>(found);
            }
        }

        @Override
        protected void sendResultBroadcast(ArrayList<TrackInfo> result) {
            Intent intent = new Intent(result != null ? getLoadSuccessAction() : getLoadFailAction());
            intent.putExtra("ResultSet", result);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        permissionRequest = new PermissionRequest(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallbacks() {
            @Override
            public void onRuntimePermissionsGranted() {
                reload();
            }

            @Override
            public void onRuntimePermissionsDenied() {
                Toast.makeText(getAppContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
            }
        }, true, getClass().getName());
        super.onCreate(savedInstanceState);
        getBroadcastManager().registerReceiver(contentReceiver,
                new IntentFilter("com.solrovia.playfi.mediabrowser.action.media_browser_content_changed"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getBroadcastManager().unregisterReceiver(contentReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected PermissionRequest getPermissionHelper() {
        return permissionRequest;
    }

    protected PermissionRequest getPermissionChecker() {
        return permissionRequest;
    }

    // ------------------------------------------------------------------ loading

    /** The entries of the list, read off the main thread; null when the permission is missing. */
    protected ArrayList<TrackInfo> loadTracks() { return loadSongs(); }
    protected ArrayList<TrackInfo> loadSongs() { return queryTracks(); }
    protected ArrayList<TrackInfo> queryTracks() { return loadItems(); }
    protected ArrayList<TrackInfo> loadItems() { return new ArrayList<>(); }

    @Override
    protected BackgroundTask<Void, Void, ?> createListItemTask(int offset, int count) {
        return new LoadTask();
    }

    /** One load brings the whole list. */
    @Override
    protected int getMaxItems() {
        return 0;
    }

    @Override
    protected int handleResultIntent(Intent intent) {
        return onProcessIntent(intent);
    }

    @SuppressWarnings("unchecked")
    protected int onProcessIntent(Intent intent) {
        tracks.clear();
        tracks.addAll((ArrayList<TrackInfo>) intent.getSerializableExtra("ResultSet"));
        loaded = true;
        return tracks.size();
    }

    @Override
    protected Object getDataSource() {
        return tracks;
    }

    /** The permission callbacks tell the user about a missing permission; a failed load says no more. */
    @Override
    protected void onLoadError(Intent intent) {
    }

    @Override
    protected void onDataLoaded(Object data) {
        super.onDataLoaded(data);
        ListView list = getListView();
        if (hasHeader() && list != null && list.getAdapter() instanceof HeaderViewListAdapter) {
            // the header was bound before the tracks were there; it shows them now
            bindHeader(getHostContext(), list.getAdapter().getView(0, null, list));
        }
        finishIfEmpty(data);
    }

    protected void finishIfEmpty(Object data) {
    }

    @Override
    protected void onSaveState(Bundle outState, String key) {
        outState.putSerializable(key + ".tracks", tracks);
        saveExtraState(outState, key);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onRestoreState(Bundle savedInstanceState, String key) {
        ArrayList<TrackInfo> saved = (ArrayList<TrackInfo>) savedInstanceState.getSerializable(key + ".tracks");
        if (saved != null) {
            tracks.clear();
            tracks.addAll(saved);
            loaded = true;
        }
        restoreExtraState(savedInstanceState, key);
    }

    protected void saveExtraState(Bundle outState, String key) {
    }

    protected void restoreExtraState(Bundle savedInstanceState, String key) {
    }

    protected boolean isLoaded() { return loaded; }
    protected boolean hasLoadedTracks() { return loaded; }
    protected boolean hasLoadedItems() { return loaded; }
    protected boolean needsReload() { return loaded; }

    protected boolean isListAdapterSet() { return hasAdapter(); }
    protected boolean isReadyToLoad() { return getListView() != null; }

    /** Shows the list, loading it when that has not happened yet. */
    protected void loadData(boolean showProgress) {
        if (loaded) {
            refreshAdapter(true);
        } else {
            reload();
        }
    }

    protected void updateListAdapter() { reload(); }
    protected void reloadTracks() { reload(); }

    /** Redraws the rows (at once, or only when the playing row changed). */
    protected void reloadList(boolean now) { refreshAdapter(now); }
    protected void refreshItems(boolean now) { refreshAdapter(now); }
    protected void refreshPlayState(boolean now) { refreshAdapter(now); }
    protected void updateListItems(boolean now) { refreshAdapter(now); }
    protected void updateNowPlayingState() { refreshAdapter(false); }

    // ------------------------------------------------------------------ the library's changes

    /** The key under which MediaBrowserController knows whether this list saw the latest library. */
    protected String getFragmentId() { return getFragmentClassName(); }
    protected String getFragmentClassName() { return getTrackingKey(); }
    protected String getTrackingKey() { return getScreenId(); }
    protected String getScreenId() { return getFragmentName(); }

    /** Whether the library changed since this list last loaded. */
    protected boolean isRefreshNeeded() { return MediaBrowserController.getInstance().needsRefresh(getFragmentId()); }
    protected boolean shouldRefresh() { return isRefreshNeeded(); }
    protected boolean isLocalMediaActive() { return isRefreshNeeded(); }
    protected boolean isLocalSourceActive() { return isRefreshNeeded(); }
    protected boolean isCurrentFragment() { return isRefreshNeeded(); }
    protected boolean isLocalMedia() { return isRefreshNeeded(); }

    /** Whether this list is the one the user sees (a music tab is, only while selected). */
    protected boolean isFragmentSelected() { return isPageVisible(); }
    protected boolean isPageVisible() { return true; }

    // ------------------------------------------------------------------ what the screens tell

    protected BrowseCategory getBrowseCategory() { return getCategory(); }
    protected BrowseCategory getCategory() { return null; }

    @Override
    protected String getTagName() { return getAnalyticsName(); }
    protected String getAnalyticsName() { return getLogName(); }
    protected String getLogName() { return getClass().getSimpleName(); }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_MediaBrowser;
    }

    /** Plain single-choice lists of songs or of what holds them; these answers only describe them. */
    protected boolean isSongList() { return false; }
    protected boolean isSelectable() { return true; }
    protected boolean isSortable() { return false; }
    protected boolean isMultiSelect() { return false; }
    protected boolean isLoadable() { return true; }
    protected boolean isShuffleSupported() { return showsShuffleHeader(); }
    protected boolean showsShuffleHeader() { return false; }

    // ------------------------------------------------------------------ views and rows

    /**
     * Every list starts with one header, so that a row's position is its entry's index (list
     * positions reach the screens one less): the album header where there is one, else an empty
     * one. A screen's shuffle row comes after it.
     */
    @Override
    protected View onCreateContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateContentView(context, container, savedInstanceState);
        if (getListView().getHeaderViewsCount() == 0) {
            getListView().addHeaderView(new View(context), null, false);
        }
        return view;
    }

    /**
     * The screens count a tapped row from after the list's own header (a shuffle row is their row
     * 0): the list position less one.
     */
    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        super.onItemActivated(parent, view, position + getListView().getHeaderViewsCount() - 1, id, listItem);
    }

    protected ListView getContentListView() { return getListView(); }
    protected Context getDialogContext() { return getHostContext(); }
    protected Context getMenuContext() { return getHostContext(); }

    /** Whether the row is the track playing (or what holds it). */
    @Override
    protected boolean isItemEnabled(ListItem item, int position) { return isItemPlaying(item, position); }
    protected boolean isItemPlaying(ListItem item, int position) { return isItemCurrent(item, position); }
    protected boolean isItemCurrent(ListItem item, int position) { return false; }

    /** Whether the row's track cannot be played (its views are shown selected). */
    @Override
    protected boolean isItemLongClickable(ListItem item, int position) { return isItemDisabled(item, position); }
    protected boolean isItemDisabled(ListItem item, int position) { return isItemUnavailable(item, position); }
    protected boolean isItemUnavailable(ListItem item, int position) { return false; }

    /** An item of a row's menu was chosen. */
    @Override
    protected boolean onPopupItemSelected(PopupMenu popup, MenuItem menuItem, ListItem listItem, int position) { return onItemMenuClick(popup, menuItem, listItem, position); }
    protected boolean onItemMenuClick(PopupMenu popup, MenuItem menuItem, ListItem listItem, int position) { return onPopupMenuItemClick(popup, menuItem, listItem, position); }
    protected boolean onPopupMenuItemClick(PopupMenu popup, MenuItem menuItem, ListItem listItem, int position) { return onContextItemSelected(popup, menuItem, listItem, position); }
    protected boolean onContextItemSelected(PopupMenu popup, MenuItem menuItem, ListItem listItem, int position) { return onContextItemClicked(popup, menuItem, listItem, position); }
    protected boolean onContextItemClicked(PopupMenu popup, MenuItem menuItem, ListItem listItem, int position) { return false; }

    // ------------------------------------------------------------------ the album header

    @Override
    protected boolean hasHeader() { return getArtResourceId() != 0; }
    protected int getArtResourceId() { return 0; }

    @Override
    protected int getAlbumArtResId() { return getArtResourceId(); }
    @Override
    protected String getHeaderTitle() { return getAlbumName2(); }
    protected String getAlbumName2() { return null; }
    @Override
    protected String getHeaderSubtitle() { return getArtistName2(); }
    protected String getArtistName2() { return null; }
    @Override
    protected String getHeaderArtUrl() { return getAlbumArtUri(); }
    protected String getAlbumArtUri() { return null; }
    @Override
    protected String getHeaderBackgroundUrl() { return getDefaultArtUri(); }
    protected String getDefaultArtUri() { return null; }

    // ------------------------------------------------------------------ playing

    /**
     * Before a track is started: the screen's activity is asked to hear the zone's play errors.
     */
    protected void onPlaybackRequested() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.register_play_error_callback");
        getBroadcastManager().sendBroadcast(intent);
    }
    protected void preparePlayback() { onPlaybackRequested(); }
    protected void prepareForPlayback() { onPlaybackRequested(); }
    protected void clearPendingAction() { onPlaybackRequested(); }
    protected void commitPendingChanges() { onPlaybackRequested(); }
}
