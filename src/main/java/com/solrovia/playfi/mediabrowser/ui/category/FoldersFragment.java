/*
 * Shows the folders found in local media as a list page of the media browser, and opens a folder's
 * songs when a row is tapped. The overrides of MediaBrowserFragment fetch folders from
 * localMediaQueries and build rows from controllerRegistry. Each row's title comes from
 * getGenreName and its value from getFolderURI. isItemCurrent compares that value with the folder
 * URI of the track being played. Loading waits for the page to be visible and ready, querying and
 * tapping wait on the storage permission, and a tap is passed on by broadcast.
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

public class FoldersFragment extends MediaBrowserFragment {
    /**
     * Set only by setMenuVisibility and false before its first call, so isPageVisible is false and
     * the permission request is skipped until then.
     */
    private boolean menuVisible;
    private final String logPrefix = "FoldersFragment - ";

    public FoldersFragment() {
    }

    @Override
    protected String getFragmentName() {
        return "MediaFoldersFragment";
    }

    @Override
    protected BrowseCategory getCategory() {
        return BrowseCategory.FOLDERS;
    }

    @Override
    protected ArrayList<TrackInfo> loadItems() {
        // Stays null when the gate fails. && binds tighter than ||, so checkPermission is asked
        // only on a visible page that lacks the permission.
        ArrayList trackInfos = null;
        // Only query local media once the storage permission is available
        if(this.getPermissionHelper().isGranted() || this.menuVisible && this.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            // Captured before markRefreshed, so getFolders receives the flag as it stood before
            // the mark.
            boolean isManualRefresh = this.shouldRefresh();
            if(isManualRefresh) {
                MediaBrowserController.getInstance().markRefreshed(this.getFragmentClassName());
            }

            trackInfos = localMediaQueries.getFolders(isManualRefresh);
        }

        return trackInfos;
    }

    @Override
    protected String getFragmentClassName() {
        // Key handed to markRefreshed; it is not the same string as getFragmentName.
        return "com.solrovia.playfi.mediabrowser.FoldersFragment";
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
        // Visible and ready leads to refreshList when shouldRefresh holds, otherwise to
        // loadData(true). A hidden page starts nothing.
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
        // Only a pending refresh runs on resume; a plain load is left to setMenuVisibility.
        if(this.menuVisible && this.shouldRefresh() && this.isReadyToLoad()) {
            this.refreshList();
        }

    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent and cast to TextView, so the layout's root has to be a
        // TextView.
        View view = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView)view).setText(R.string.No_songs_are_loaded_on_this_device);
        return view;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.folders_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.folders_load_fail";
    }

    // True when the item is the folder of the track currently playing from local media
    @Override
    protected boolean isItemCurrent(ListItem item, int itemIndex) {
        // Current only when the zone plays or pauses local media and the track's folder URI equals
        // the row value, ignoring case. The shared query category must also be FOLDERS.
        BrowseCategory category = localMediaQueries.getCategory();
        ControllerEnums.ZoneType zone = playbackStateChecker.getCurrentZone();
        if((playbackStateUtils.isPlaying(zone) || playbackStateUtils.isPaused(zone)) && playbackStateUtils.getMediaType(zone) == PlayerTypes.MediaType.LOCAL_MEDIA) {
            TrackInfo info = playbackStateUtils.getCurrentTrack(zone);
            if(info != null) {
                String itemFolderURI = info.getFolderURI();
                String currentFolderURI = (String)item.getValue();
                if(itemFolderURI != null && currentFolderURI != null && itemFolderURI.equalsIgnoreCase(currentFolderURI) && this.getCategory() == category) {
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
            ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON);
            listItem.setTitle(controllerRegistry.get(i).getGenreName());
            listItem.setValue(controllerRegistry.get(i).getFolderURI());
            listItem.setImageUri("file://" + controllerRegistry.get(i).getAlbumArtURI());
            listItems.add(listItem);
        }

        return listItems;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Same gate as loadItems; without permission the tap does nothing.
        if(this.getPermissionHelper().isGranted() || this.menuVisible && this.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            // The count is keyed by getGenreId of the entry at position (the folder's path, as is
            // the folder URI held in the row value), which the broadcast carries as the id.
            // Zero items shows a long toast instead of opening.
            int numberOfItems = localMediaQueries.countSongsByFolder(controllerRegistry.get(position).getGenreId());
            AppLogger.verbose(this.logTag, "FoldersFragment - numberOfItems - " + numberOfItems);
            if(numberOfItems < 1) {
                // Count below one: a long toast (duration 1 is Toast.LENGTH_LONG) with the
                // no-songs-folder text.
                Toast.makeText(this.getActivity().getApplicationContext(), R.string.No_songs_folder, 1).show();
            } else {
                // The folder's songs are opened by a broadcast through getBroadcastContext, with
                // FOLDERS as the category.
                Intent folderToSongsIntent = new Intent();
                folderToSongsIntent.setAction("com.solrovia.playfi.mediabrowser.songs_of_a_folder_fragment");
                folderToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", controllerRegistry.get(position).getGenreName());
                folderToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", controllerRegistry.get(position).getGenreId());
                folderToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", BrowseCategory.FOLDERS);
                this.getBroadcastContext().sendBroadcast(folderToSongsIntent);
            }
        }

    }
}
