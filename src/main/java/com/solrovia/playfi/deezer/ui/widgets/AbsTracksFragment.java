/*
 * Base list fragment for Deezer track lists: it turns a TrackDataSet2 into rows, starts playback
 * when a row or the optional shuffle header is tapped, and highlights the row the current zone is
 * playing. Pages of tracks are loaded by the nested AsyncLoaderTask, which broadcasts each page;
 * onLoadSuccess appends it to trackResults, which setParameter renders and which is saved to and
 * restored from the bundle. A player listener is registered for the current zone in onResume and
 * removed in onPause, and player events redraw or reload the list. Subclasses choose the list
 * type, menus, queue mode and default album data.
 */
package com.solrovia.playfi.deezer.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.deezer.tasks.PlayTrackTask;
import com.solrovia.playfi.deezer.ui.DeezerAlertTasks;
import com.solrovia.playfi.deezer.ui.listeners.TrackListener;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.deezer.DeezerCallback;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.TrackDataSet2;
import com.solrovia.playfi.sdk.deezer.Track;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.LoaderCallbacks;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsTracksFragment extends DeezerItemMenuFragment implements TrackListener, TrackListProvider, DeezerCallback, PlayerStateListener,
        AsyncTaskExecutorService.TaskCallback {
    /**
     * The zone the player listener was registered for in onResume, kept so onPause unregisters
     * from that same zone even if the current zone changed meanwhile.
     */
    private ControllerEnums.ZoneType listenerZone;

    /**
     * Every track loaded so far, grown page by page in onLoadSuccess. It is null before the first
     * page and is set back to null to force a full reload in queue mode.
     */
    protected TrackDataSet2 trackResults;

    private PlayerManager playbackManager;
    private ApplicationSingleton playerHelper;
    protected DeezerManager deezerManager;

    /**
     * Non-null while a PlayTrackTask is running; startPlayTask ignores new requests until
     * onPlayTaskFinished clears it.
     */
    private PlayTrackTask playTrackTask;

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // These singletons are fetched at attach time and used by the later lifecycle and player
        // callbacks.
        playbackManager = PlayerManager.getInstance();
        playerHelper = ApplicationSingleton.getInstance();
        deezerManager = DeezerManager.getInstance();
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.createView(context, container, savedInstanceState);
        // The shuffle row is added as a list header, which shifts row positions by one;
        // onItemActivated and startTrack account for that offset.
        if (hasHeader()) {
            final View shuffleView = View.inflate(context, R.layout.generic_list_item_shuffle, null);
            ApplicationSingleton.applyDefaultPadding(shuffleView);
            getListView().addHeaderView(shuffleView);
        }
        return view;
    }

    @Override
    protected List<ListItem> setParameter(Object parameter) {
        ArrayList<ListItem> result = new ArrayList<ListItem>();
        // A null parameter yields an empty list, and a null entry in the track list adds no row.
        if (parameter != null) {
            TrackDataSet2 parameterResult = (TrackDataSet2) parameter;
            List<Track> trackList = parameterResult.getTracks();
            int tracksCount = trackList != null ? trackList.size() : 0;
            for (int track = 0; track < tracksCount; track++) {
                if (trackList.get(track) != null) {
                    Track currentTrack = trackList.get(track);
                    String trackTitle = currentTrack.getTitle();
                    boolean isTrackReadable = currentTrack.isReadable();
                    String artistName = currentTrack.getArtist() != null ? currentTrack.getArtist().getArtistName() : "";
                    String albumTitle = currentTrack.getAlbum() != null ? currentTrack.getAlbum().getAlbumTitle() : "";
                    int artistNoOfAlbums = currentTrack.getArtist() != null ? currentTrack.getArtist().getArtistNoOfAlbums() : 0;
                    String artistImageUrl = currentTrack.getArtist() != null ? currentTrack.getArtist().getThumbnailUrl() : "";

                    // The subtitle joins artist and album with " - " only when both are non-blank:
                    // artist "A" and album "B" give "A - B", a blank artist gives just "B", and
                    // both blank give "".
                    String itemSubtitle = "";
                    if (!org.apache.commons.lang3.StringUtils.isBlank(artistName)) {
                        // add artist name
                        itemSubtitle = artistName;
                    }
                    if (!org.apache.commons.lang3.StringUtils.isBlank(albumTitle)) {
                        // add album title
                        if (!org.apache.commons.lang3.StringUtils.isBlank(itemSubtitle)) {
                            itemSubtitle = itemSubtitle + " - ";
                        }
                        itemSubtitle = itemSubtitle + albumTitle;
                    }

                    ListItem item = null;
                    // Album and recommended lists get a layout without a subtitle, while search
                    // results use the layout without COUNT. Each of the six ListType constants has
                    // a case, so item is set for all of them.
                    switch (getListType()) {
                        case TYPE_ALBUM:
                        case TYPE_RECOMMENDED:
                            item = new ListItem(ListItemType.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU);
                            break;
                        case TYPE_NORMAL:
                        case TYPE_PLAYLIST:
                        case TYPE_CHARTS:
                            item = new ListItem(ListItemType.LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            item.setSubtitle(itemSubtitle);
                            break;
                        case TYPE_SEARCH_TRACK:
                            item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            item.setSubtitle(itemSubtitle);
                            break;
                    }
                    item.setTitle(trackTitle);
                    item.setMenuResId(getMenuResId());
                    // A readable track puts its own ids and covers into the row data. The album id
                    // falls back to -1L, the artist id to -1 and cover strings to "" when the
                    // album or artist is missing.
                    if (isTrackReadable) {
                        item.setData(new MenuItemInfo(currentTrack.getTitle(), currentTrack.getId(), artistName, albumTitle, currentTrack.isReadable(),
                                currentTrack.getAlbum() != null ? currentTrack.getAlbum().getAlbumId() : -1L, currentTrack.getArtist() != null ? currentTrack.getArtist().getArtistId() : -1,
                                getDefaultAlbumId(), artistNoOfAlbums, currentTrack.getAlbum() != null ? currentTrack.getAlbum().getAlbumCover() : "", artistImageUrl,
                                getDefaultCover(), currentTrack.getAlbum() != null ? currentTrack.getAlbum().getCoverBig() : ""));
                        item.setDisabled(false);
                        item.setNotSelectable(false);
                    } else {
                        // An unreadable track that has an alternative stores the alternative's
                        // title, id and album data, so a tap acts on the alternative. The row
                        // title, subtitle, artist name and album title still come from the
                        // original track.
                        if (currentTrack.getAlternative() != null) {
                            Track alternativeTrack = currentTrack.getAlternative();
                            item.setData(new MenuItemInfo(alternativeTrack.getTitle(), alternativeTrack.getId(), artistName, albumTitle, alternativeTrack.isReadable(),
                                    alternativeTrack.getAlbum() != null ? alternativeTrack.getAlbum().getAlbumId() : -1L, alternativeTrack.getArtist() != null ? alternativeTrack.getArtist().getArtistId() : -1,
                                    getDefaultAlbumId(), artistNoOfAlbums, alternativeTrack.getAlbum() != null ? alternativeTrack.getAlbum().getAlbumCover() : "", artistImageUrl,
                                    getDefaultCover(), alternativeTrack.getAlbum() != null ? alternativeTrack.getAlbum().getCoverBig() : ""));
                            item.setDisabled(false);
                            item.setNotSelectable(false);
                        } else {
                            // the track is not readable and there's no alternative: disable the item
                            item.setDisabled(true);
                            // This row gets no data, so a tap on it reaches the unavailable-track
                            // dialog in onItemActivated.
                            item.setNotSelectable(true);
                        }
                    }
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Album id and cover that go into every row's MenuItemInfo as defaults; they are -1 and ""
     * unless a subclass overrides them.
     */
    protected long getDefaultAlbumId() {
        return -1;
    }

    protected String getDefaultCover() {
        return "";
    }

    protected ListType getListType() {
        return ListType.TYPE_NORMAL;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // the list position, its header rows (the shuffle row) counted
        position += getListView().getHeaderViewsCount();
        List<Track> tracks;
        Track track;
        // With a header, position 0 is the shuffle row. The first track that is readable or has an
        // alternative starts playback at its index i; if none qualifies, the unavailable dialog is
        // shown.
        if (hasHeader() && position == 0) { // shuffle pressed
            tracks = trackResults.getTracks();
            if (tracks != null && !tracks.isEmpty()) {
                for (int i = 0; i < tracks.size(); i++) {
                    track = tracks.get(i);
                    if (track.isReadable() || track.getAlternative() != null) {
                        startTrack(i, item);
                        return;
                    }
                }
                // if we reach this point, all the tracks are unavailable
                showTrackUnavailableDialog();
            }
        } else { // simple item tapped
            // A row with null data is an unreadable track with no alternative. Rows with data play
            // only when their MenuItemInfo reports them playable; other taps do nothing.
            if (item != null) {
                if (item.getData() == null) {
                    showTrackUnavailableDialog();
                } else if (((MenuItemInfo) item.getData()).isPlayable()) {
                    startTrack(position, item);
                }
            }
        }
    }

    /**
     * Show a dialog saying that the track is unavailable
     */
    private void showTrackUnavailableDialog() {
        Intent alertIntent = new Intent();
        alertIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Track_Unavailable));
        alertIntent.putExtra("alert_dialog_message", getResources().getString(R.string.Track_Unavailable_Message));
        alertIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK));
        alertIntent.putExtra("alert_dialog_task_enum", DeezerAlertTasks.AlertTask.TRACK_UNAVAILABLE);
        alertIntent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
        getAppContext().sendBroadcast(alertIntent);
    }

    /**
     * Start the task which selects the tracks to play
     *
     * @param index index of the selected track
     * @param item selected item
     */
    private void startTrack(int index, ListItem item) {
        PlayerManager manager = PlayerManager.getInstance();
        boolean isQueueSelected = false;

        // A null item stands for the header: shuffle is turned on and the whole queue is selected.
        // For a track row the index is reduced by one to remove the header row, so index 3 with
        // the header present becomes track 2.
        if (hasHeader()) {
            if (item == null) { // it's the header
                deezerManager.setShuffle(true);
                isQueueSelected = true;
            } else {
                index--;
            }
        }

        // Choosing the track that the current zone is already playing or pausing as a Deezer track
        // opens the now-playing screen instead of restarting it. The match uses the row's stored
        // track id, which for a substituted row is the alternative's id.
        boolean selectingAlreadyPlayingTrack = false;
        if (!isQueueSelected) {
            MenuItemInfo info = (MenuItemInfo) item.getData();
            if (manager.isPlaying(playerHelper.getCurrentZone()) || manager.isPaused(playerHelper.getCurrentZone())) {
                if (manager.getMediaType(playerHelper.getCurrentZone()) == PlayerTypes.MediaType.DEEZER_TRACK && deezerManager.getCurrentTrack() != null
                        && deezerManager.getCurrentTrack().getId() == info.getTrackId()) {
                    selectingAlreadyPlayingTrack = true;
                }
            }
        }
        AppLogger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayTrackTask: " + playTrackTask);
        if (!selectingAlreadyPlayingTrack) {
            // Nothing starts while no tracks have been loaded.
            if (trackResults != null) {
                startPlayTask(trackResults.getTracks(), index, isQueueSelected);
            }
        } else {
            // Show the now playing screen when selecting an already playing track(s)
            showNowPlayingTracks();
        }
    }

    /**
     * Only one play task runs at a time, and a tap while it runs is dropped rather than queued.
     * The task gets the whole loaded track list plus the chosen index, with this fragment as its
     * callback.
     */
    private void startPlayTask(final List<Track> tracks, final int trackIndex, final boolean isPlayQueuePlaying) {
        // Start a task for playing the track(s) unless one is already running
        if (playTrackTask == null) {
            playTrackTask = new PlayTrackTask(tracks, getAppContext(), this, isPlayQueuePlaying);
            playTrackTask.executeTask(new Integer[]{trackIndex});
        }
    }

    /**
     * Show the Now Playing tracks screen
     */
    private void showNowPlayingTracks() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.now_playing_tracks_fragment");
        getAppContext().sendBroadcast(intent);
    }

    protected boolean isQueueMode() {
        return false;
    }
    
    protected boolean isSelectionDisabled() {
        return false;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated layout is cast directly to TextView, so generic_emptyview_text must have a
        // TextView as its root.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(getEmptyTextResId());
        return view;
    }

    protected int getEmptyTextResId() {
        return R.string.No_Tracks_Found;
    }

    @Override
    protected int getEmptyLayoutId() {
        return -1;
    }

    @Override
    protected int getTheme() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected int getHeaderCount() {
        return 0;
    }

    @Override
    protected Object getData() {
        return trackResults;
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        Toast.makeText(getFragmentContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int onLoadSuccess(Intent intent) {
        // Each page arrives serialized under "ResultSet". After the first page, the new tracks are
        // appended to the existing list and a fresh set copies the new page's checksum, limit,
        // offset and total. Those fields therefore describe the latest page while the tracks cover
        // every page: pages of 25 and 25 leave 50 tracks with the second page's offset.
        TrackDataSet2 parameterResult = (TrackDataSet2) intent.getSerializableExtra("ResultSet");
        if (trackResults != null) {
            // Concatenate both result sets.
            TrackDataSet2 tempResultSet = new TrackDataSet2();
            tempResultSet.setChecksum(parameterResult.getChecksum());
            tempResultSet.setLimit(parameterResult.getLimit());
            tempResultSet.setOffset(parameterResult.getOffset());
            tempResultSet.setTotal(parameterResult.getTotal());
            trackResults.getTracks().addAll(parameterResult.getTracks());
            tempResultSet.setTracks(trackResults.getTracks());
            trackResults = tempResultSet;
        } else
            trackResults = parameterResult;
        // Returns only this page's track count, not the running total, and 0 when the page has no
        // track list.
        return parameterResult.getTracks() != null ? parameterResult.getTracks().size() : 0;
    }

    @Override
    protected void saveDataToBundle(Bundle bundle, String key) {
        // trackResults is saved whole, so a restore brings back every page loaded so far without
        // reloading.
        bundle.putSerializable(key, trackResults);
    }

    @Override
    protected void restoreDataFromBundle(Bundle bundle, String key) {
        trackResults = (TrackDataSet2) bundle.getSerializable(key);
    }

    @Override
    public void onResume() {
        AppLogger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
        // The zone is captured here so that onPause removes the listener from the zone it was
        // added to.
        listenerZone = playerHelper.getCurrentZone();
        playbackManager.addPlayerListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();
        playbackManager.removePlayerListener(this, listenerZone);
    }

    @Override
    public void onPlayerStateChanged(ControllerEnums.ZoneType zone, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent event) {
        // When a Deezer track starts playing in the current zone, a queue-mode list clears
        // trackResults and reloads from scratch. Other lists only redraw, so the highlight moves
        // to the new track.
        if (zone == playerHelper.getCurrentZone() && mediaType == PlayerTypes.MediaType.DEEZER_TRACK && event == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
            if (isQueueMode()) {
                // clear result set and reload
                trackResults = null;
                reloadList();
            } else {
                refreshAdapter(false);
            }
        } else if (isQueueMode() && trackResults != null && trackResults.getTracks() != null && trackResults.getTracks().size() > 0
                && deezerManager.getPosition() == (trackResults.getTracks().size() - 1)) { // begin of check for end of playqueue
            if (zone == playerHelper.getCurrentZone() && mediaType == PlayerTypes.MediaType.DEEZER_TRACK && event == PlayerEvents.PlaybackEvent.END_OF_TRACK && !playbackManager.isPaused(zone)
                    && !playbackManager.isPlaying(zone) && isQueueMode()) { // end of playqueue reached
                Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show(); // Inform user that the playqueue has come to an end
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.deezer.pop_now_playing_queue_fragment");
                getAppContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Highlight an item if the player is playing it.
     */
    @Override
    protected boolean isItemEnabled(ListItem item, int position) {
        // A row can only be highlighted while the current zone is playing or pausing a Deezer
        // track.
        if (playbackManager.isPaused(playerHelper.getCurrentZone()) || playbackManager.isPlaying(playerHelper.getCurrentZone())) {
            if (playbackManager.getMediaType(playerHelper.getCurrentZone()) == PlayerTypes.MediaType.DEEZER_TRACK && deezerManager.getCurrentTrack() != null) {
                // Enable item if player is playing or pausing item.
                MenuItemInfo info = (MenuItemInfo) item.getData();
                if (isQueueMode()) { // In queue mode
                    // In queue mode the row position must also equal getPosition(). When the
                    // same track id appears more than once in the queue, only that one row is
                    // highlighted.
                    if (info != null && deezerManager.getCurrentTrack().getId() == info.getTrackId() && deezerManager.getPosition() == position) { // selected track is in sync with current track in zone
                        return true;
                    }
                } else { // Not in queue mode
                    // Outside queue mode, every row whose stored track id matches the current
                    // track is highlighted, unless the subclass disables selection.
                    if (!isSelectionDisabled() &&
                            (info != null && deezerManager.getCurrentTrack().getId() == info.getTrackId())) { // selected track is in sync with current track in zone
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected Class<? extends LoaderCallbacks> getTaskClass() {
        // The loader is given as a class. The fragment itself goes into a LoaderConfig in
        // getTaskArgument, and the task later reads its provider and params from that config.
        return AsyncLoaderTask.class;
    }

    @Override
    protected Object getTaskKey() {
        return DeezerManager.getInstance();
    }

    @Override
    protected Object getTaskArgument() {
        LoaderConfig arg = new LoaderConfig();
        arg.setParams(this);
        return arg;
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getExecutor() {
        // we will receive onIncrementalLoadXXX callbacks from this loader task
        return this;
    }

    @Override
    public boolean onIncrementalLoadFailure(String taskName, Intent resultBundle) {
        AppLogger.error(getFragmentTag(), "onIncrementalLoadFailure");
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String taskName, Object result, Intent resultBundle, boolean firstBatch) {
        // Each incremental page's tracks are added to the DeezerManager. The returned count is
        // that page's size, or 0 for a null result, a result that is not a TrackDataSet2, or a
        // page with no track list.
        AppLogger.error(getFragmentTag(), "onIncrementalLoadSuccess");
        int addedItemsCount = 0;
        if (result != null && result instanceof TrackDataSet2 && ((TrackDataSet2) result).getTracks() != null) {
            DeezerManager.getInstance().addTracks(((TrackDataSet2) result).getTracks(), false, true);
            addedItemsCount = ((TrackDataSet2) result).getTracks().size();
        }
        return addedItemsCount;
    }

    @Override
    public void onIncrementalLoadCanceled(String taskName) {
        AppLogger.error(getFragmentTag(), "onIncrementalLoadCanceled");
    }

    /**
     * Play playlist track task callback
     */
    @Override
    public void onPlayTaskFinished() {
        // Cleared first so that the next tap can start a new play task. Outside queue mode, and
        // when no refresh is pending, the list scrolls to refreshPosition with a delay argument of
        // 100. The fragment, whose onComplete refreshes the list, is then set as the DeezerManager
        // listener.
        playTrackTask = null;

        if (!isQueueMode() && !pendingRefresh) {
            postScrollTo(refreshPosition, 100);
            deezerManager.setListener(this);
        }
    }
    
    /**
     * Loads the tracks in the background and broadcasts the result.
     */
    public static class AsyncLoaderTask extends BackgroundTask implements
            com.solrovia.playfi.widget.LoaderCallbacks {
        /**
         * The input parameters for loading.
         */
        private LoaderConfig loaderParams;
        /**
         * The broadcast manager to send notifications on completion.
         */
        private LocalBroadcastManager broadcastManager;
        /**
         * The action to use for result notification.
         */
        private String successAction;
        /**
         * The action to use for error notification.
         */
        private String errorAction;
        /**
         * The result set.
         */
        private TrackDataSet2 resultSet;
        /**
         * The start index for loading.
         */
        private int startIndex;
        /**
         * The Deezer manager.
         */
        private DeezerManager deezerManager;

        @Override
        protected void onPostExecute(Object result) {
            // The result is the error code that loadTracks returned through doInBackground, and it
            // decides whether the success or the error action is broadcast.
            broadcastResult((DeezerErrorCode) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The background args are cast to Void[] and never read. The start index, manager,
            // params and actions must be set through the setters before the task executes.
            return loadTracks((Void[]) params);
        }

        protected DeezerErrorCode loadTracks(Void... args) {
            DeezerErrorCode errorCode = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;
            try {
                // The provider loads one page starting at startIndex. A DeezerException becomes
                // its error enum and leaves resultSet unchanged.
                resultSet = loaderParams.getProvider().loadTracks(deezerManager, startIndex, loaderParams.getParams());
            } catch (DeezerException e) {
                e.printStackTrace();
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        protected void broadcastResult(DeezerErrorCode errorCode) {
            if (errorCode == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("ResultSet", resultSet);
                int trackCount = (resultSet.getTracks() != null) ? resultSet.getTracks().size() : 0;
                // Paging ends when offset plus this page's count equals the total. Offset 50 with
                // 25 tracks and a total of 75 reaches 75, so there is no more data; offset 0 with
                // 25 of 75 keeps loading.
                boolean noMoreData = (resultSet.getOffset() + trackCount == resultSet.getTotal());
                if (!noMoreData) {
                    // an empty page or a zero total also ends the loading
                    noMoreData = ((trackCount == 0 || resultSet.getTotal() == 0));
                }
                intent.putExtra("NoMoreData", noMoreData);
                broadcastManager.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(errorAction);
                intent.putExtra("error_code_enum", errorCode);
                broadcastManager.sendBroadcast(intent);
            }
        }

        @Override
        public void setDeezerManager(Object manager) {
            // Any argument that is not a DeezerManager is ignored, which leaves the previous
            // manager, or null, in place.
            if (manager instanceof DeezerManager) {
                deezerManager = (DeezerManager) manager;
            }
        }

        @Override
        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        @Override
        public void setPageSize(int pageSize) {
            // not used
        }

        @Override
        public void setBroadcastManager(LocalBroadcastManager manager) {
            // A null manager is ignored, keeping any manager set earlier.
            if (manager != null) {
                broadcastManager = manager;
            }

        }

        @Override
        public void setSuccessAction(String action) {
            successAction = action;
        }

        @Override
        public void setErrorAction(String action) {
            errorAction = action;
        }

        @Override
        public void setLoaderParams(Object params) {
            loaderParams = (LoaderConfig) params;
        }
    }
    
    @Override
    public void onComplete() {
        refreshList();
    }

    /**
     * Options menu resource for the subclass; a negative id means onCreateOptionsMenu inflates
     * nothing.
     */
    protected abstract int getOptionsMenuId();

    /**
     * Return the resource id to use for the context menu in the list.
     * 
     * @return A menu resource id.
     */
    protected int getMenuResId() {
        return R.menu.deezer_track_menu;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int optionsMenuId = getOptionsMenuId();
        if (optionsMenuId >= 0) {
            inflater.inflate(optionsMenuId, menu);
        }
    }

    /**
     * The list display types.
     */
    public enum ListType {
        /**
         * Picks the row layout in setParameter: normal, playlist, charts and search rows show the
         * artist/album subtitle, while album and recommended rows do not.
         */
        TYPE_NORMAL, TYPE_ALBUM, TYPE_RECOMMENDED, TYPE_PLAYLIST, TYPE_CHARTS, TYPE_SEARCH_TRACK;
    }
}
