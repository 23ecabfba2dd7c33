/*
 * Shows the genres found in local media as a list page of the media browser, and opens a genre's
 * songs when a row is tapped. The overrides of MediaBrowserFragment fetch genres from
 * localMediaQueries and build text-only rows from controllerRegistry. Each row's title and value
 * are the genre name. isItemCurrent matches that name against the track being played, while a tap
 * counts and opens songs by genre id. Loading waits for the page to be visible and ready, and
 * querying and tapping wait on the storage permission.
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

public class GenresFragment extends MediaBrowserFragment {
    /**
     * Mirrors setMenuVisibility's last argument. It starts false, so isPageVisible is false and
     * the permission request stays unreached until the page is first shown.
     */
    private boolean menuVisible;
    private final String logPrefix = "GenresFragment - ";

    public GenresFragment() {
    }

    @Override
    protected String getFragmentName() {
        return "MediaGenresFragment";
    }

    @Override
    protected BrowseCategory getCategory() {
        return BrowseCategory.GENRES;
    }

    @Override
    protected ArrayList<TrackInfo> loadItems() {
        // Stays null when the gate fails. Because && binds tighter than ||, checkPermission is
        // reached only when the page is visible and isGranted is false.
        ArrayList trackInfos = null;
        // Only query local media once the storage permission is available
        if(this.getPermissionHelper().isGranted() || this.menuVisible && this.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            // Taken before markRefreshed, so getGenres receives the flag as it stood before the
            // mark.
            boolean isManualRefresh = this.shouldRefresh();
            if(isManualRefresh) {
                MediaBrowserController.getInstance().markRefreshed(this.getFragmentClassName());
            }

            trackInfos = localMediaQueries.getGenres(isManualRefresh);
        }

        return trackInfos;
    }

    @Override
    protected String getFragmentClassName() {
        // Key passed to markRefreshed; it differs from getFragmentName's string.
        return "com.solrovia.playfi.mediabrowser.GenresFragment";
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
        // On becoming visible and ready, refreshList runs if shouldRefresh holds, else
        // loadData(true). Becoming hidden starts nothing.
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
        // Resume only runs a pending refresh.
        if(this.menuVisible && this.shouldRefresh() && this.isReadyToLoad()) {
            this.refreshList();
        }

    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated root is cast to TextView with no parent, so the layout must have a TextView
        // root.
        View view = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView)view).setText(R.string.No_songs_are_loaded_on_this_device);
        return view;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.genres_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.genres_load_fail";
    }

    // True when the item is the genre of the track currently playing from local media
    @Override
    protected boolean isItemCurrent(ListItem item, int itemIndex) {
        // Unlike the other category pages, names are compared with contentEquals, which is
        // case-sensitive: a track genre "Rock" does not mark a row valued "rock". Playback must be
        // local media, playing or paused, and the shared query category must be GENRES.
        BrowseCategory category = localMediaQueries.getCategory();
        ControllerEnums.ZoneType zone = playbackStateChecker.getCurrentZone();
        if((playbackStateUtils.isPlaying(zone) || playbackStateUtils.isPaused(zone)) && playbackStateUtils.getMediaType(zone) == PlayerTypes.MediaType.LOCAL_MEDIA) {
            TrackInfo info = playbackStateUtils.getCurrentTrack(zone);
            if(info != null) {
                String itemGenre = info.getGenreName();
                String currentGenre = (String)item.getValue();
                if(itemGenre != null && currentGenre != null && itemGenre.contentEquals(currentGenre) && this.getCategory() == category) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected List<ListItem> buildItems(Object data) {
        ArrayList listItems = new ArrayList();
        // One row per controllerRegistry entry, in index order, with no subtitle or art. Title and
        // value are both the genre name, which is what isItemCurrent compares.
        int size = controllerRegistry.size();

        for(int i = 0; i < size; ++i) {
            ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_PLAYICON);
            listItem.setTitle(controllerRegistry.get(i).getGenreName());
            listItem.setValue(controllerRegistry.get(i).getGenreName());
            listItems.add(listItem);
        }

        return listItems;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        if(this.getPermissionHelper().isGranted() || this.menuVisible && this.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            // The count is keyed by genre id, fetched from controllerRegistry at position, not by
            // the row's value, which holds the name.
            int numberOfItems = localMediaQueries.countSongsByGenre(controllerRegistry.get(position).getGenreId());
            AppLogger.verbose(this.logTag, "GenresFragment - numberOfItems - " + numberOfItems);
            if(numberOfItems < 1) {
                // A count below one shows a long toast (duration 1 is Toast.LENGTH_LONG) and
                // nothing opens.
                Toast.makeText(this.getActivity().getApplicationContext(), "There are no songs for this genre. Select a different genre.", 1).show();
            } else {
                // The genre's songs are opened by broadcast, carrying the genre name, the genre id
                // and GENRES as the category.
                Intent genreToSongsIntent = new Intent();
                genreToSongsIntent.setAction("com.solrovia.playfi.mediabrowser.songs_of_a_genre_fragment");
                genreToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", controllerRegistry.get(position).getGenreName());
                genreToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", controllerRegistry.get(position).getGenreId());
                genreToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", BrowseCategory.GENRES);
                this.getBroadcastContext().sendBroadcast(genreToSongsIntent);
            }
        }

    }
}
