/*
 * Shows the artists found in local media as a list page of the media browser, and on a tap opens
 * whichever view fits that artist's albums. The overrides of MediaBrowserFragment fetch artists
 * from localMediaQueries and build rows from controllerRegistry whose value is the artist id.
 * isItemCurrent compares that id with the track being played. As in the other category pages,
 * setMenuVisibility and onResume load or refresh only while visible and ready. Querying and
 * tapping wait on the storage permission, and navigation happens through broadcasts.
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

public class ArtistsFragment extends MediaBrowserFragment {
    /**
     * Last value given to setMenuVisibility. It is false until that first call, which keeps
     * isPageVisible false and skips the permission request in loadItems and onItemClick.
     */
    private boolean menuVisible;
    private final String logPrefix = "ArtistsFragment - ";

    public ArtistsFragment() {
    }

    @Override
    protected String getFragmentName() {
        return "MediaArtistsFragment";
    }

    @Override
    protected BrowseCategory getCategory() {
        return BrowseCategory.ARTISTS;
    }

    @Override
    protected ArrayList<TrackInfo> loadItems() {
        // Stays null when the gate fails. Since && binds tighter than ||, checkPermission runs
        // only when the permission is not yet granted and the page is visible.
        ArrayList trackInfos = null;
        // Only query local media once the storage permission is available
        if(this.getPermissionHelper().isGranted() || this.menuVisible && this.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            // Read before markRefreshed, so getArtists receives the flag as it stood before the
            // mark.
            boolean isManualRefresh = this.shouldRefresh();
            if(isManualRefresh) {
                MediaBrowserController.getInstance().markRefreshed(this.getFragmentClassName());
            }

            trackInfos = localMediaQueries.getArtists(isManualRefresh);
        }

        return trackInfos;
    }

    @Override
    protected String getFragmentClassName() {
        // Key passed to markRefreshed; it differs from getFragmentName's string.
        return "com.solrovia.playfi.mediabrowser.ArtistsFragment";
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
        // Becoming visible while ready either refreshes, if shouldRefresh holds, or loads with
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
        // Resume only runs a pending refresh; it never starts a plain load.
        if(this.menuVisible && this.shouldRefresh() && this.isReadyToLoad()) {
            this.refreshList();
        }

    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // No parent is given and the root is cast to TextView, so the layout root must be a
        // TextView.
        View view = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView)view).setText(R.string.No_songs_are_loaded_on_this_device);
        return view;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.artists_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.artists_load_fail";
    }

    // True when the item is the artist of the track currently playing from local media
    @Override
    protected boolean isItemCurrent(ListItem item, int itemIndex) {
        // Current only when the zone plays or pauses local media and the track's artist id equals
        // the row value, ignoring case. The shared query category must also be ARTISTS.
        BrowseCategory category = localMediaQueries.getCategory();
        ControllerEnums.ZoneType zone = playbackStateChecker.getCurrentZone();
        if((playbackStateUtils.isPlaying(zone) || playbackStateUtils.isPaused(zone)) && playbackStateUtils.getMediaType(zone) == PlayerTypes.MediaType.LOCAL_MEDIA) {
            TrackInfo info = playbackStateUtils.getCurrentTrack(zone);
            if(info != null) {
                String itemArtistId = info.getArtistId();
                String currentArtistId = (String)item.getValue();
                if(itemArtistId != null && currentArtistId != null && itemArtistId.equalsIgnoreCase(currentArtistId) && this.getCategory() == category) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected List<ListItem> buildItems(Object data) {
        ArrayList listItems = new ArrayList();
        // One row per controllerRegistry entry, in index order. The value is the artist id that
        // isItemCurrent matches, and these rows carry no art.
        int size = controllerRegistry.size();

        for(int i = 0; i < size; ++i) {
            ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
            int numberSongs = controllerRegistry.get(i).getNumberOfTracks();
            // Singular only for exactly one: 1 gives "1 " plus the Song string, while 0 or 12 use
            // the Songs string.
            String subText = numberSongs == 1?(numberSongs + " " + this.getResources().getString(R.string.Song)):(numberSongs + " " + this.getResources().getString(R.string.Songs));
            listItem.setTitle(controllerRegistry.get(i).getArtistName());
            listItem.setSubtitle(subText);
            listItem.setValue(controllerRegistry.get(i).getArtistId());
            listItems.add(listItem);
        }

        return listItems;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Same permission gate as loadItems; if it fails, the tap is ignored.
        if(this.getPermissionHelper().isGranted() || this.menuVisible && this.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            String artistName = controllerRegistry.get(position).getArtistName();
            String artistId = controllerRegistry.get(position).getArtistId();
            // Taken by index from controllerRegistry, so row order must match the registry.
            int numberOfItems = localMediaQueries.countArtistAlbums(artistId);
            AppLogger.verbose(this.logTag, "ArtistsFragment - numberOfAlbums: " + numberOfItems);
            // No albums: open the artist's songs; one album: open it directly; otherwise list the albums
            if(numberOfItems < 1) {
                // numberOfItems is reused here for the song count. An artist with neither albums
                // nor songs gets a long toast (duration 1 is Toast.LENGTH_LONG).
                numberOfItems = localMediaQueries.countSongsByArtist(artistId);
                if(numberOfItems < 1) {
                    Toast.makeText(this.getActivity().getApplicationContext(), R.string.There_are_no_albums_for_this_artist, 1).show();
                } else {
                    // Albumless artist with songs: the songs-of-an-artist view is opened by
                    // broadcast, keyed by the artist id.
                    Intent albumToSongsIntent = new Intent();
                    albumToSongsIntent.setAction("com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment");
                    albumToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", artistName);
                    albumToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", artistId);
                    albumToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", BrowseCategory.ARTISTS);
                    this.getBroadcastContext().sendBroadcast(albumToSongsIntent);
                }
            } else if(numberOfItems == 1) {
                // The single album is fetched again rather than taken from the count. A null or
                // empty result only logs an error, and nothing opens.
                ArrayList albumInfo = localMediaQueries.getAlbumsOfArtist(artistId);
                if(albumInfo != null && albumInfo.size() > 0) {
                    TrackInfo songInfo = (TrackInfo)albumInfo.get(0);
                    Intent albumToSongsIntent = new Intent();
                    albumToSongsIntent.setAction("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment");
                    albumToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", songInfo.getAlbumName());
                    albumToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", songInfo.getAlbumId());
                    // The category extra stays ARTISTS even though the action opens an album's
                    // songs, whereas AlbumsFragment sends ALBUMS for the same action.
                    albumToSongsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", BrowseCategory.ARTISTS);
                    this.getBroadcastContext().sendBroadcast(albumToSongsIntent);
                } else {
                    AppLogger.error(this.logTag, "ArtistsFragment - Error with getAlbumsOfAnArtist " + albumInfo);
                }
            } else {
                // Two or more albums open the artist's album list, keyed by the artist id.
                Intent artistToAlbumsIntent = new Intent();
                artistToAlbumsIntent.setAction("com.solrovia.playfi.mediabrowser.albums_of_an_artist_fragment");
                artistToAlbumsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", artistName);
                artistToAlbumsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", artistId);
                artistToAlbumsIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", BrowseCategory.ARTISTS);
                this.getBroadcastContext().sendBroadcast(artistToAlbumsIntent);
            }
        }

    }
}
