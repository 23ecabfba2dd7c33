package com.solrovia.playfi.rhapsody.ui.mymusic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.rhapsody.loader.LoadCompleteListener;
import com.solrovia.playfi.rhapsody.loader.RhapsodyTrackListTask;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.RhapsodyTrackActions;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUiManager;
import com.solrovia.playfi.rhapsody.ui.StationPlaybackHandler;
import com.solrovia.playfi.rhapsody.ui.listener.FavoritesActionListener;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyRefreshable;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.LoaderCallbacks;
import com.solrovia.playfi.widget.ServiceListFragment;
import com.solrovia.pr5utility.R;
import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that manages the display of list of Rhapsody tracks
 */
public class TracksFragment extends ServiceListFragment implements LoadCompleteListener, PlayerStateListener, RhapsodyRefreshable, AsyncTaskExecutorService.TaskCallback {
    protected PlayerManager playerMonitor;
    protected ControllerEnums.ZoneType registeredZone;
    protected boolean playbackListening = true;
    protected ApplicationSingleton playbackManager;
    protected int playingPosition;

    // The rhapsody specific handlers
    protected RhapsodyService rhapsodyManager;
    private RhapsodyTrackActions rhapsodyTrackActions;
    private StationPlaybackHandler playbackHandler;

    private boolean headerAdded;
    private RhapsodyTrackListTask playTrackTask;

    // That list in memory of the tracks
    protected RhapsodyTrackResultSet trackResults;

    public enum ListType {
        TYPE_NORMAL,
        TYPE_ALBUM,
        TYPE_PLAYLIST,
    }

    @Override
    protected String getLogTag() {
        return "RhapsodyTracksFragment";
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View listView = super.createView(context, container, savedInstanceState);

        // Add shuffle header if necessary
        if (shouldShowShuffleHeader()) {
            View headerView = View.inflate(context, R.layout.generic_list_item_shuffle, null);
            ApplicationSingleton.applyDefaultPadding(headerView);
            getListView().addHeaderView(headerView);
        }

        return listView;
    }

    /**
     * Determines whether or not the shuffle header should be displayed.
     *
     * @return {@code true} if the shuffle header should be displayed, {@code false} otherwise
     */
    protected boolean shouldShowShuffleHeader() {
        return false;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Songs_Found);
        return emptyView;
    }

    @Override
    protected int getItemLimit() {
        // This class does not need to enforce specific limit
        return -1;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected Object getResultSet() {
        return trackResults;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
        rhapsodyManager = RhapsodyService.getInstance();
        playerMonitor = PlayerManager.getInstance();
        playbackManager = ApplicationSingleton.getInstance();
        rhapsodyTrackActions = RhapsodyUiManager.getInstance().getTrackActions(context);
        playbackHandler = RhapsodyUiManager.getInstance().getPlaybackHandler();
    }

    /**
     * Gets called when there is a Rhapsody error.
     *
     * @param args The intent that contains information used in the event handling
     */
    @Override
    protected void onLoadError(Intent args) {
        // The status comes from the failure broadcast's "error_code" extra.
        RhapsodyStatus errorCode = (RhapsodyStatus) args.getSerializableExtra("error_code");

        RhapsodyUiManager.handleError(getHostActivity(), errorCode);
    }

    //: Implements
    @Override
    protected int mergeResults(Intent args) {
        RhapsodyTrackResultSet resultSet = (RhapsodyTrackResultSet) args.getSerializableExtra("ResultSet");

        if (trackResults != null) {
            // The merged set keeps the offset of the latest page. Its tracks come from
            // ArrayUtils.addAll, given the old array first and the new one second.
            RhapsodyTrackResultSet newResultSet = new RhapsodyTrackResultSet();
            newResultSet.setOffset(resultSet.getOffset());

            RhapsodyTrack[] oldTracks = trackResults.getTracks();
            RhapsodyTrack[] newTracks = resultSet.getTracks();
            newResultSet.setTracks(ArrayUtils.addAll(oldTracks, newTracks));

            trackResults = newResultSet;
        } else {
            trackResults = resultSet;
        }

        RhapsodyTrack[] trackArray = resultSet.getTracks();

        // Return the number of items loaded for further processing
        return trackArray != null ? trackArray.length :  0;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.user_library_track_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.user_library_track_success";
    }

    @Override
    protected void saveState(Bundle args, String prefix) {
        // The whole accumulated list is saved, so a restored fragment shows every loaded page, not
        // only the last one.
        args.putSerializable(prefix, trackResults);
    }

    @Override
    protected void restoreState(Bundle args, String prefix){
        trackResults = (RhapsodyTrackResultSet)args.getSerializable(prefix);
    }

    //: Implements
    @Override
    public void onLoadComplete() {
        // Loading has finished, so the play task reference is dropped. Incremental loading then
        // continues after the tracks loaded so far, one page at a time.
        playTrackTask = null;

        // Start incremental load only when not in queue mode and not already loading more
        if(!isQueueMode() && !isLoading()) {
            // Start incremental load
            executeTask(mLastLoadedCount, getPageSize());

            // Register to be notified on refresh
            rhapsodyManager.registerRefreshable(this);
        }
    }

    @Override
    public void onResume() {
        AppLogger.debug(TAG, "onResume this [" + this + "]");
        super.onResume();

        // Check if the current list needs to receive and process playback events from the player manager
        if (playbackListening) {
            registeredZone = playbackManager.getCurrentZone();
            playerMonitor.registerListener(this, registeredZone);
        }

        // The playing position is unknown after resuming, so it is found again on the next
        // isItemEnabled call.
        playingPosition = -1;
    }

    @Override
    public void onPause() {
        AppLogger.debug(TAG, "onPause this [" + this + "]");
        super.onPause();

        // Check if the current list should receive and process playback events from the player manager
        if (playbackListening) {
            playerMonitor.unregisterListener(this, registeredZone);
        }
    }

    @Override
    public void onPlaybackEvent(final ControllerEnums.ZoneType zoneType, final PlayerTypes.MediaType mediaType, final PlayerEvents.PlaybackEvent playbackEvent) {
        if (zoneType == playbackManager.getCurrentZone()) {
            if (mediaType == PlayerTypes.MediaType.RHAPSODY_TRACK) {
                if (playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
                    // A new track has started in this zone, so the cached playing position is
                    // cleared before redrawing. isItemEnabled then finds it again.
                    playingPosition = -1;
                    refreshAdapter(false);
                }
            }
        }
    }

    /**
     * Pass the current track list to the list fragment base to trigger the display
     */
    @Override
    protected List<ListItem> setParameter(Object args) {
        List<ListItem> items = new ArrayList<>();

        if (args != null) {
            RhapsodyTrackResultSet itemResultSet = (RhapsodyTrackResultSet) args;
            RhapsodyTrack[] tracks = itemResultSet.getTracks();
            int trackCount = tracks != null ? tracks.length : 0;

            // Check if adding "top tracks" header is necessary
            if (!headerAdded && trackCount > 0 && hasTopTracksHeader()) {
                ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_HEADER);
                headerItem.setTitle(getResources().getString(R.string.Top_Tracks).toUpperCase(Locale.getDefault()));
                headerItem.setSelectable(false);
                items.add(headerItem);

                headerAdded = true;
            }

            for (int index = 0; index < trackCount; index++) {
                String title = tracks[index].getName();
                String trackId = tracks[index].getId();
                // A track may come without its artist or album; its name is then empty.
                String artistName = tracks[index].getArtist() != null ? tracks[index].getArtist().getName() : "";
                String albumName = tracks[index].getAlbum() != null ? tracks[index].getAlbum().getName() : "";
                String artistId = null;
                String albumId = null;
                if (tracks[index].getAlbum() != null) {
                    albumId = tracks[index].getAlbum().getId();
                }
                if (tracks[index].getArtist() != null) {
                    artistId = tracks[index].getArtist().getId();
                }

                ListItem item;
                // Album lists use the count layout with no art and no subtitle. Normal and
                // playlist lists show track art.
                if (getListType() != ListType.TYPE_NORMAL && getListType() != ListType.TYPE_PLAYLIST) {
                    // Album list
                    item = new ListItem(ListItemType.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU);
                } else {
                    item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);

                    if (getListType() == ListType.TYPE_PLAYLIST) {
                        // Special format for playlist: "artist / album"
                        // Falls back to whichever of the two is non-empty
                        if (artistName.trim().length() > 0) {
                            if (albumName.trim().length() > 0) {
                                artistName += " / " + albumName;
                            }
                        } else {
                            // When the artist is blank, the album is shown. When both are blank,
                            // the subtitle is empty.
                            artistName = (albumName.trim().length() > 0 ? albumName : "");
                        }
                        item.setSubtitle(artistName);
                    } else {
                        // Artist name only for normal tracks list
                        item.setSubtitle(artistName);
                    }

                    item.setImageUrl(RhapsodyImageUrls.getImageUrl(trackId, RhapsodyImageUrls.ImageType.TYPE_TRACK, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM));
                }

                item.setTitle(title);
                item.setMenuResId(getItemMenuId());
                item.setChecked(false);

                // artistName here is the subtitle text. For playlists it may hold "artist /
                // album", and that text is what the menu actions receive as the artist name.
                TrackItem trackItem = new TrackItem(trackId, title, artistName, artistId, albumName, albumId);
                item.setData(trackItem);

                items.add(item);
            }
        }

        return items;
    }

    /**
     * Determines whether the adapter should display a {@link com.solrovia.playfi.widget.ListItemType#LIST_ITEM_HEADER} with
     * {@link R.string#Top_Tracks} as the text.
     *
     * @return {@code true} if the adapter should display the {@link com.solrovia.playfi.widget.ListItemType#LIST_ITEM_HEADER},
     * {@code false} otherwise
     */
    protected boolean hasTopTracksHeader() {
        return false;
    }

    /**
     * Returns the Rhapsody track source.
     *
     * @return The String value of the Rhapsody track source
     */
    protected String getTrackSource() {
        return null;
    }

    /**
     * Get the View type for tracks list item.
     * @return The type of View for the tracks list item
     */
    protected ListType getListType() {
        return ListType.TYPE_NORMAL;
    }

    // Used by inherited classes to display the context menu of individual item
    protected int getItemMenuId() {
        return R.menu.rhapsody_track_list_item_menu;
    }

    //: Implements
    @Override
    protected void onBeforeAdapterCreate() {
        // This allows the Top Tracks header to be added again once the adapter is rebuilt from the
        // first page.
        headerAdded = false;
    }

    //: Implements
    @Override
    protected boolean onPopupItemSelected(PopupMenu menu, MenuItem menuItem, ListItem listItem, int position) {
        if (listItem.getData() instanceof TrackItem) {
            TrackItem rhapsodyTrackItem = (TrackItem) listItem.getData();
            final String trackId = rhapsodyTrackItem.trackId;
            final String artistId = rhapsodyTrackItem.artistId;
            final String artistName = rhapsodyTrackItem.artistName;
            final String trackName = rhapsodyTrackItem.trackName;
            final String albumName = rhapsodyTrackItem.albumName;
            final String albumId = rhapsodyTrackItem.albumId;
            MenuItem favoriteItem = menu.getMenu().findItem(R.id.addToFavoriteTracks);
            MenuItem addToLibraryItem = menu.getMenu().findItem(R.id.addToLibrary);

            boolean result = false;
            switch (menuItem.getItemId()) {
                case R.id.addToQueue:
                    // If the id is not found in the loaded tracks, a null track is passed along.
                    rhapsodyTrackActions.addToQueue(findTrackById(trackId), trackName);
                    result = true;
                    break;
                case R.id.addToPlaylist:
                    LocalBroadcastManager broadcastManager = getBroadcastManager();
                    // Actions that need a broadcast manager are skipped when none is available,
                    // and false is returned so the menu selection is not consumed.
                    if (broadcastManager != null) {
                        rhapsodyTrackActions.addToPlaylist(trackId, trackName, broadcastManager);
                        result = true;
                    }
                    break;
                case R.id.removeFromPlaylist:
                    broadcastManager = getBroadcastManager();
                    if (broadcastManager != null) {
                        // When this is the last row, the action is told to show the empty view
                        // after removal.
                        boolean shouldShowEmpty = getAdapterCount() == 1;

                        rhapsodyTrackActions.removeFromPlaylist(getPlaylistId(), getPlaylistName(), trackId, trackName, position, broadcastManager, shouldShowEmpty);
                        result = true;
                    }
                    break;
                case R.id.removeFromQueue:
                    rhapsodyTrackActions.removeFromQueue(trackId, trackName, position, getLibraryListener());
                    result = true;
                    break;
                case R.id.playTrackRadio:
                    broadcastManager = getBroadcastManager();
                    if (broadcastManager != null) {
                        playbackHandler.playTrackRadio(artistId, artistName, broadcastManager);
                        result = true;
                    }
                    break;
                case R.id.addToLibrary:
                    rhapsodyTrackActions.addToLibrary(trackId, trackName, addToLibraryItem, getLibraryListener(), albumId, rhapsodyTrackItem.artistId);
                    result = true;
                    break;
                case R.id.addToFavoriteTracks:
                    rhapsodyTrackActions.addToFavorites(trackId, trackName, favoriteItem, getLibraryListener());
                    result = true;
                    break;
                case R.id.moreFromThisArtist:
                    broadcastManager = getBroadcastManager();
                    if (broadcastManager != null) {
                        rhapsodyTrackActions.showMoreFromArtist(artistId, artistName, broadcastManager, isQueueMode());
                        result = true;
                    }
                    break;
                case R.id.moreFromThisAlbum:
                    broadcastManager = getBroadcastManager();
                    if (broadcastManager != null) {
                        rhapsodyTrackActions.showMoreFromAlbum(albumId, albumName, artistName, broadcastManager, isQueueMode());
                        result = true;
                    }
                    break;
            }
            return result;
        }

        // Items without TrackItem data, such as headers, never handle menu selections.
        return false;
    }

    protected FavoritesActionListener getLibraryListener(){
        return null;
    }

    /**
     * Ids are compared case-insensitively. The first match gets the current track source set on
     * it. Returns null when the id is null, nothing is loaded, or no track matches.
     */
    private RhapsodyTrack findTrackById(String trackId){
        if(trackId != null && trackResults != null && trackResults.getTracks() != null){
            for(RhapsodyTrack track:trackResults.getTracks()){
                if(track.getId().equalsIgnoreCase(trackId)){
                    track.setSource(getTrackSource());
                    return track;
                }
            }
        }

        return null;
    }

    /**
     * Retrieves the current playlist id.
     *
     * @return {@code null}
     */
    protected String getPlaylistId() {
        return null;
    }

    /**
     * Retrieves the current playlist name.
     *
     * @return {@code null}
     */
    protected String getPlaylistName() {
        return null;
    }

    /**
     * Determines whether or not this fragment is running in queue mode.
     *
     * @return {@code true} if this fragment is displaying queue tracks, {@code false} otherwise
     */
    protected boolean isQueueMode() {
        return false;
    }

    //: Implements
    @Override
    protected void onPopupMenuShown(PopupMenu menu, ListItem listItem, int position) {
        if (listItem.getData() instanceof TrackItem) {
            // Show either "remove from playlist" or "add to playlist" depending on whether tracks are removable
            MenuItem item = menu.getMenu().findItem(R.id.removeFromPlaylist);
            if (item != null) {
                item.setVisible(isRemovable());
            }

            item = menu.getMenu().findItem(R.id.addToPlaylist);
            if (item != null) {
                item.setVisible(!isRemovable());
            }
        }
    }

    protected boolean isRemovable() { return false; }

    //: Implements
    @Override
    protected void onPopupMenuDismissed(PopupMenu menu, ListItem listItem, int position) {
        if (listItem.getData() instanceof TrackItem) {
            // The action handler is told which track's menu closed.
            rhapsodyTrackActions.onMenuDismissed(((TrackItem) listItem.getData()).trackId);
        }
    }

    @Override
    protected void onItemActivated(AdapterView<?> adapterView, View view, int position, long id, ListItem listItem) {
        // The list's position does not count the shuffle header, which the checks below count.
        if (shouldShowShuffleHeader()) {
            position++;
        }
        // Queue rows start playback without changing the shuffle setting. The shuffle header turns
        // shuffle on, and a normal track row turns it off.
        if (isQueueMode()) {
            startTrack(position, false, listItem);
        } else if (position == 0 && shouldShowShuffleHeader()) {
            rhapsodyManager.setShuffle(true);
            startTrack(position, true, listItem);
        } else {
            Object data = listItem.getData();
            // Rows without TrackItem data, such as headers, do nothing. The playable flag is
            // always true, as set by the TrackItem constructor.
            if (data instanceof TrackItem && ((TrackItem) data).playable) {
                rhapsodyManager.setShuffle(false);
                startTrack(position, false, listItem);
            }
        }
    }

    /**
     * Starts playing the track at {@code position} no matter which menu screen the user is currently navigating through.
     *
     * @param position The position of the track that should start playing once playback has started
     * @param shuffle {@code true} if the items should be queued in a random order, {@code false} otherwise
     * @param listItem The item representing the track to start playing
     */
    private void startTrack(int position, boolean shuffle, ListItem listItem) {
        if (trackResults != null) {
            boolean selectingAlreadyPlayingTrack = false;
            PlayerManager playerManager = PlayerManager.getInstance();
            RhapsodyTrack[] tracks = trackResults.getTracks();

            // Ensure track source is set before going ahead for everything
            for (RhapsodyTrack track : tracks) {
                track.setSource(getTrackSource());
            }

            // When the shuffle header itself is tapped, position stays 0 and the already-playing
            // check is skipped, so playback always restarts from index 0 with shuffle on.
            if (shouldShowShuffleHeader() && position == 0) {
                // Do nothing for shuffle header
            } else {
                // Determine the correct position
                position = shouldShowShuffleHeader() ? (position - 1) : position;

                for (int i = 0; i < getAdapterCount(); i++) {
                    if (getItemAt(i).getItemType() == ListItemType.LIST_ITEM_HEADER) {
                        --position;
                        --playingPosition;
                    }
                }

                TrackItem trackItem = (TrackItem) listItem.getData();

                // A selection can count as already playing only when the current zone is playing
                // or paused with Rhapsody track media.
                if ((playerManager.isPlaying(playbackManager.getCurrentZone()) || playerManager.isPaused(playbackManager.getCurrentZone())) && playerManager.getMediaType(playbackManager.getCurrentZone()) == PlayerTypes.MediaType.RHAPSODY_TRACK ) {
                    if (rhapsodyManager.getCurrentTrack() != null && rhapsodyManager.getCurrentTrack().getId().equalsIgnoreCase(trackItem.trackId)) {
                        // Check if the user is selecting an already played track:
                        //  queue mode: compare based on track id and queue position
                        if (playingPosition == position || (isQueueMode() && rhapsodyManager.getCurrentIndex() == position )) {
                        // non-queue mode: based on track id and index within list
                            selectingAlreadyPlayingTrack = true;
                        }
                    }
                }
            }

            AppLogger.debug(TAG, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayTrackTask: " + playTrackTask);
            // When the tapped track is already playing, playback is not restarted. Instead the
            // now-playing screen is told it is the same track.
            if(!selectingAlreadyPlayingTrack) {
                // Kick off playback
                playTracks(new ArrayList<>(Arrays.asList(trackResults.getTracks())), position, shuffle);
            } else {
                broadcastNowPlaying();
            }
        }
    }

    /**
     * Starts playing tracks from the given position.
     *
     * @param tracksList The list of songs to be added to the queue
     * @param startIndex The index which playback should start once the tracks have successfully been added to the queue.
     * @param shuffle {@code true} if the tracks in {@code tracksList} are to be queued in a random order,
     * {@code false} otherwise
     */
    private void playTracks(List<RhapsodyTrack> tracksList, int startIndex, boolean shuffle) {
        playbackHandler.playTracks(tracksList, startIndex, getBroadcastManager(), isQueueMode(), shuffle, this);
    }

    /**
     * Notifies the app that no playback has occurred because the user selected the already playing track
     */
    private void broadcastNowPlaying() {
        Intent nowPlayingIntent = new Intent();
        nowPlayingIntent.setAction("com.solrovia.playfi.rhapsody.now_playing_fragment");
        nowPlayingIntent.putExtra("pop_now_playing_queue_now_playing_fragment", isQueueMode());
        nowPlayingIntent.putExtra("com.solrovia.playfi.rhapsody.extra.same_track", true);
        getBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    //: Implements
    @Override
    protected boolean isItemEnabled(ListItem listItem, int position) {
        if ((PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone()) ||
                PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone())) &&
                PlayerManager.getInstance().getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.RHAPSODY_TRACK &&
                RhapsodyService.getInstance().getCurrentTrack() != null &&
                rhapsodyManager.getTrackResultSet() != null) {

            TrackItem rhapsodyTrackItem = (TrackItem) listItem.getData();

            // Queued list takes the extra check to determine if a track should be 'playing'
            if (isQueueMode()) {
                // Queue rows need both the same track id and the same queue index, because a queue
                // can hold one track more than once.
                if (!rhapsodyTrackItem.trackId.equals(RhapsodyService.getInstance().getCurrentTrack().getId()))
                    return false;
                if (RhapsodyService.getInstance().getCurrentIndex() != position)
                    return false;
            } else {
                // Check for just the tracks
                if (!isRemovable() && rhapsodyTrackItem.trackId.equals(RhapsodyService.getInstance().getCurrentTrack().getId()))
                    return true;
                else {
                    // A value of 0 or below means the position is unknown. It is recomputed here
                    // on demand; onResume and PLAY_STARTED set it to -1 to force this.
                    if (playingPosition <= 0) {
                        playingPosition = findPlayingPosition();
                    }

                    if (!rhapsodyTrackItem.trackId.equals(RhapsodyService.getInstance().getCurrentTrack().getId())
                            || playingPosition != position)
                        return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Gets the position of the playing track from the current track list.
     *
     * @return the playing track's position
     */
    private int findPlayingPosition() {
        RhapsodyTrack[] trackResultSet =  rhapsodyManager.getTrackResultSet().getTracks();

        int matchedCounter = 0;
        int playingPosition = -1;
        List<TrackItem> currentPlaylistItems = getTrackItems();

        // Compare only as many items as both lists contain
        int length = currentPlaylistItems.size() < trackResultSet.length ? currentPlaylistItems.size() : trackResultSet.length;

        for (int i = 0; i < length; i++) {
            // Only match when valid element found
            if (trackResultSet.length > i && null != trackResultSet[i]) {
                if (currentPlaylistItems.get(i).trackId.equalsIgnoreCase(trackResultSet[i].getId())) {
                    matchedCounter++;
                    if (i == rhapsodyManager.getCurrentIndex()) {
                        playingPosition = i;
                    }
                }
            }
        }

        // All matched and found 'playing' item?
        if (matchedCounter == length && playingPosition != -1) {
            // Skip the header when top_tracks header is present
            if (hasTopTracksHeader()) {
                playingPosition++;
            }
        } else {
            // Reset, not a match, no track is playing
            playingPosition = -1;
        }

        return playingPosition;
    }

    /**
     * Helper function to facilitate in iterating current list information for playback manipulation
     *
     * @return list of TrackItem
     */
    private List<TrackItem> getTrackItems() {
        List<TrackItem> items = new ArrayList<>();

        if (getAdapterCount() > 0) {
            for (int i = 0; i < getAdapterCount(); i++) {
                // Only care for items that are tracks
                Object data = getItemAt(i).getData();
                if (data instanceof TrackItem) {
                    items.add((TrackItem) data);
                }
            }
        }

        return items;
    }

    //: Inherited Item Task functions
    // These are the worker task functions...
    @Override
    protected Class<? extends LoaderCallbacks> getTaskClass() {
        return TracksFragment.AsyncLoaderTask.class;
    }

    @Override
    protected Object getTaskKey() {
        // The service singleton is the key for the loader task.
        return RhapsodyService.getInstance();
    }

    @Override
    protected Object getTaskArgument() {
        return null;
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getExecutor() {
        return this;
    }

    @Override
    public boolean onIncrementalLoadFailure(String taskName, Intent args) {
        AppLogger.error(getLogTag(), "onIncrementalLoadFailure");

        return false;
    }

    @Override
    public int onIncrementalLoadSuccess(String taskName, Object result, Intent args, boolean partialUpdate) {
        AppLogger.error(getLogTag(), "onIncrementalLoadSuccess");

        int length = 0;
        if (result != null && result instanceof RhapsodyTrackResultSet) {
            RhapsodyTrack[] tracks = ((RhapsodyTrackResultSet) result).getTracks();
            if(tracks != null) {
                // Each loaded page is appended to the service's track list, so that list stays in
                // step with the displayed list. findPlayingPosition relies on this by comparing
                // the two index by index.
                RhapsodyService.getInstance().addTracks(Arrays.asList(((RhapsodyTrackResultSet) result).getTracks()), false);
                length = ((RhapsodyTrackResultSet) result).getTracks().length;
            }
        }

        // The return value is the page size, or 0 when the result is missing, of another type, or
        // has no tracks.
        return length;
    }

    @Override
    public void onIncrementalLoadCanceled(String taskName) {
        AppLogger.error(getLogTag(), "onIncrementalLoadCanceled");
    }

    //: RhapsodyRefreshable
    @Override
    public void refresh() {
        cancelTask();
    }

    /**
     * Runs one page request off the main thread. doInBackground returns only a status. The loaded
     * page stays in resultSet and is broadcast from onPostExecute.
     */
    public static class AsyncLoaderTask extends BackgroundTask implements LoaderCallbacks {
        private RhapsodyService rhapsodyManager;
        private LocalBroadcastManager broadcastManager;
        private String successAction;
        private String failureAction;
        private RhapsodyTrackResultSet resultSet;
        private int offset;
        private int count;

        @Override
        protected void onPostExecute(Object result) {
            RhapsodyStatus errorCode = (RhapsodyStatus) result;

            deliverResult(errorCode);
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return loadTracks((Void[]) args);
        }

        protected RhapsodyStatus loadTracks(Void... voids) {
            RhapsodyStatus errorCode = RhapsodyStatus.SUCCESS;

            try {
                // On failure, resultSet keeps its previous value, but the failure branch does not
                // read it.
                resultSet = rhapsodyManager.getTrackList(offset, count);
            } catch (RhapsodyException e) {
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        /**
         * On success the page and a NoMoreData flag are broadcast under successAction. Otherwise
         * the RhapsodyStatus is broadcast under failureAction as "error_code", which onLoadError
         * reads.
         */
        protected void deliverResult(RhapsodyStatus errorCode) {
            if (errorCode == RhapsodyStatus.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("ResultSet", resultSet);

                RhapsodyTrack[] trackArray = resultSet.getTracks();
                int length = trackArray != null ? trackArray.length : 0;

                // A page shorter than the page size (20) marks the end of the data. Example: 20
                // tracks means another page is requested, while 13 or 0 tracks stop paging. When
                // the last page holds exactly 20 tracks, one more request is made and returns 0
                // tracks.
                intent.putExtra("NoMoreData", 20 != length);
                broadcastManager.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(failureAction);
                intent.putExtra("error_code", errorCode);
                broadcastManager.sendBroadcast(intent);
            }
        }

        @Override
        public void setRhapsodyManager(Object manager) {
            // Arguments of any other type are ignored, leaving the previous service.
            if (manager instanceof RhapsodyService) {
                rhapsodyManager = (RhapsodyService) manager;
            }
        }

        @Override
        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public void setBroadcastManager(LocalBroadcastManager broadcastManager) {
            // A null argument is ignored, so an earlier manager stays in use.
            if (broadcastManager != null) {
                this.broadcastManager = broadcastManager;
            }
        }

        @Override
        public void setSuccessAction(String successAction) {
            this.successAction = successAction;
        }

        @Override
        public void setFailureAction(String failureAction) {
            this.failureAction = failureAction;
        }

        @Override
        public void onProgressUpdate(Object progress) {
            // Do nothing!
        }
    }

    /**
     * Wrapper class for a track
     */
    private static class TrackItem {
        /**
         * Holds the row data that menu actions and playback checks need. It is immutable once
         * built.
         */
        private final String trackId;
        private final String trackName;
        private final String artistName;
        private final String artistId;
        private final String albumName;
        private final String albumId;
        private final boolean playable;

        public TrackItem(String trackId, String trackName, String artistName, String artistId, String albumName, String albumId) {
            this.trackId = trackId;
            this.trackName = trackName;
            this.artistName = artistName;
            this.artistId = artistId;
            this.albumName = albumName;
            this.albumId = albumId;
            playable = true;
        }
    }
}
