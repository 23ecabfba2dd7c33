/*
 * Shows the albums found in local media as a list page of the media browser, and opens an album's
 * songs when a row is tapped. loadItems, buildItems and isItemCurrent are overrides of
 * MediaBrowserFragment. They fetch albums from localMediaQueries, turn the entries in
 * controllerRegistry into rows whose value is the album id, and use that id to mark the album
 * being played. setMenuVisibility and onResume start a load or refresh only while the page is
 * visible and isReadyToLoad holds. Both querying and tapping wait on the storage permission, and a
 * tap is passed on as a broadcast.
 */
package com.solrovia.playfi.mediabrowser.ui.category;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.mediabrowser.MediaBrowserController;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.local.BrowseCategory;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumsFragment extends MediaBrowserFragment {
    /**
     * Holds the last value given to setMenuVisibility. It is false until that first call, so
     * isPageVisible reports false and the permission request in loadItems and onItemClick is not
     * reached.
     */
    private boolean menuVisible;
    private final String logPrefix = "AlbumsFragment - ";

    public AlbumsFragment() {
    }

    @Override
    protected String getFragmentName() {
        return "MediaAlbumsFragment";
    }

    @Override
    protected BrowseCategory getCategory() {
        return BrowseCategory.ALBUMS;
    }

    @Override
    protected ArrayList<TrackInfo> loadItems() {
        // Stays null when the gate fails. Because && binds tighter than ||, checkPermission is
        // asked only when isGranted is false and the page is visible, so a hidden page without
        // permission returns null without asking.
        ArrayList trackInfos = null;
        // Only query local media once the storage permission is available
        if(this.getPermissionHelper().isGranted() || this.menuVisible && this.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            // Read before markRefreshed runs, so getAlbums receives the flag as it stood before
            // the mark.
            boolean isManualRefresh = this.shouldRefresh();
            if(isManualRefresh) {
                MediaBrowserController.getInstance().markRefreshed(this.getFragmentClassName());
            }

            trackInfos = localMediaQueries.getAlbums(isManualRefresh);
        }

        return trackInfos;
    }

    @Override
    protected String getFragmentClassName() {
        // Key handed to markRefreshed; it is a different string from getFragmentName.
        return "com.solrovia.playfi.mediabrowser.AlbumsFragment";
    }

    @Override
    protected boolean isPageVisible() {
        return this.menuVisible;
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        AppLogger.debug(this.logTag, "setMenuVisibility this [" + this + "], visible: " + visible);
        super.setMenuVisibility(visible);
        this.menuVisible = visible;
        // A page that becomes visible and ready either refreshes, when shouldRefresh holds, or
        // loads with loadData(true). Hiding the page starts nothing.
        if(this.menuVisible && this.isReadyToLoad()) {
            if(this.shouldRefresh()) {
                this.refreshList();
            } else {
                this.loadData(true);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume only a pending refresh runs; a plain first load is left to setMenuVisibility.
        if(this.menuVisible && this.shouldRefresh() && this.isReadyToLoad()) {
            this.refreshList();
        }

    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent and cast straight to TextView, so the layout's root must be a
        // TextView or the cast throws ClassCastException.
        View view = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView)view).setText(R.string.No_songs_are_loaded_on_this_device);
        return view;
    }

    @Override
    protected String getLoadSuccessAction() {
        // Broadcast action names for this category's load outcome; each of these list fragments
        // uses its own pair.
        return "com.solrovia.playfi.mediabrowser.albums_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.albums_load_fail";
    }

    // True when the item is the album of the track currently playing from local media
    @Override
    protected boolean isItemCurrent(ListItem item, int itemIndex) {
        // A row counts as current only when the zone is playing or paused local media and the
        // track's album id equals the row value, ignoring case ("A1" matches "a1"). The shared
        // query category must also be ALBUMS.
        BrowseCategory category = localMediaQueries.getCategory();
        ControllerEnums.ZoneType zone = playbackStateChecker.getCurrentZone();
        if((playbackStateUtils.isPlaying(zone) || playbackStateUtils.isPaused(zone)) && playbackStateUtils.getMediaType(zone) == PlayerTypes.MediaType.LOCAL_MEDIA) {
            TrackInfo info = playbackStateUtils.getCurrentTrack(zone);
            if(info != null) {
                String itemAlbumId = info.getAlbumId();
                String currentAlbumId = (String)item.getValue();
                if(itemAlbumId != null && currentAlbumId != null && itemAlbumId.equalsIgnoreCase(currentAlbumId) && this.getCategory() == category) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected List<ListItem> buildItems(Object data) {
        ArrayList listItems = new ArrayList();
        int size = controllerRegistry.size();

        for(int i = 0; i < size; ++i) {
            ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
            listItem.setTitle(controllerRegistry.get(i).getAlbumName());
            listItem.setSubtitle(controllerRegistry.get(i).getArtistName());
            listItem.setValue(controllerRegistry.get(i).getAlbumId());
            listItem.setImageUri("file://" + controllerRegistry.get(i).getAlbumArtURI());
            listItems.add(listItem);
        }

        return listItems;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        if(this.getPermissionHelper().isGranted() || this.menuVisible && this.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            AppLogger.debug(this.logTag, "AlbumsFragment - Permission - checkSelfPermission - GRANTED");
            // position indexes controllerRegistry directly, so rows must stay in the same order as
            // the entries they were built from.
            int numberOfItems = localMediaQueries.countSongsByAlbum(controllerRegistry.get(position).getAlbumId());
            AppLogger.verbose(this.logTag, "AlbumsFragment - numberOfItems - " + numberOfItems);
            // A count below one shows a long toast (duration 1 is Toast.LENGTH_LONG) instead of
            // opening the album.
            if(numberOfItems < 1) {
                Toast.makeText(this.getActivity().getApplicationContext(), "There are no songs for this album. Select a different album.", 1).show();
            } else {
                // The album's songs are opened by a broadcast through getBroadcastContext, with
                // the album name, the album id and ALBUMS as the category.
                Intent albumToSongsIntent = new Intent();
                albumToSongsIntent.setAction("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment");
                albumToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", controllerRegistry.get(position).getAlbumName());
                albumToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", controllerRegistry.get(position).getAlbumId());
                albumToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", BrowseCategory.ALBUMS);
                this.getBroadcastContext().sendBroadcast(albumToSongsIntent);
            }
        }

    }
}
