/*
 * Shows a paged list of Tidal tracks, and taps either start playback or open the now-playing
 * screen. Pages come from the static AsyncLoaderTask, which the fragment names through
 * getTaskClass, getTaskKey and getTaskArgument. The argument is a SearchParameter that carries
 * this fragment as both the track provider and the parameter, so this fragment's fetchTracks
 * decides what is loaded. Each page broadcast reaches handleLoadResult, which appends to
 * mTracksResultSet. setParameter builds rows from that set, with play and menu flags that follow
 * streaming rights and, in queue mode, the player's position. From onResume to onPause the
 * fragment listens for player events on the zone that was current at resume.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.tidal.ImageUrls;
import com.solrovia.playfi.sdk.tidal.Listener;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.tasks.PlayTrackTask;
import com.solrovia.playfi.tidal.ui.extras.TrackMenuExtras;
import com.solrovia.playfi.tidal.ui.listeners.PlayTrackCallback;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.LoaderCallbacks;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbsTracksFragment extends TrackMenuFragment implements PlayerStateListener, Listener,
        PlayTrackCallback, TrackResultsProvider, AsyncTaskExecutorService.TaskExecutor {
    /**
     * Captured in onResume so that onPause unregisters from the same zone, even if the current
     * zone changed in between.
     */
    private ControllerEnums.ZoneType listenerZone;

    /**
     * Chooses the row layout used by setParameter; subclasses pick one through getListType.
     */
    public enum ListType {
        TYPE_NORMAL, TYPE_ALBUM, TYPE_PLAYLIST;
    }

    protected TidalApiClient mTidalManager;
    /**
     * Used in this class only to read the current zone; set in onAttach.
     */
    protected ApplicationSingleton mPlayerManager;
    /**
     * Used to query play and pause state and to register for player events; set in onAttach.
     */
    private PlayerManager mPlaybackController;

    /** Results */
    protected TrackResultSet mTracksResultSet;
    /**
     * Guards against overlapping playback starts: startPlayTask does nothing while this is
     * non-null. In this class it is cleared only by onReloadRequested.
     */
    private PlayTrackTask mPlayTrackTask;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        // Subclasses change the empty message by overriding getEmptyTextResId.
        emptyView.setText(getEmptyTextResId());

        return emptyView;
    }

    @Override
    protected int getMaxItems() {
        return -1;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected Object getResultSet() {
        return mTracksResultSet;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        mPlaybackController = PlayerManager.getInstance();
        mPlayerManager = ApplicationSingleton.getInstance();
        mTidalManager = TidalApiClient.getInstance();
    }

    @Override
    protected Drawable getNavigationIcon() {

        TypedValue typedValue = new TypedValue();
        getThemeContext().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int imageResId = typedValue.resourceId;
        ApplicationSingleton applicationSingleton = ApplicationSingleton.getInstance();
        return applicationSingleton.combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, imageResId);
    }

    /** Send a launcher intent with the reason for failure */
    @Override
    protected void sendLoadFailureBroadcast(Intent intent) {
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getBroadcastContext().sendBroadcast(intent);
    }

    @Override
    protected int handleLoadResult(Intent i) {

        // result is a set of tracks
        TrackResultSet results = (TrackResultSet) i.getSerializableExtra("ResultSet");

        // Appends the new page the same way as the album list, but keeps the ETag of the set
        // already held rather than the one from the new page.
        if (mTracksResultSet != null) {
            TrackResultSet currentResultSet = new TrackResultSet();
            currentResultSet.setTotalNumberOfItems(results.getTotalNumberOfItems());
            currentResultSet.setOffset(results.getOffset());
            currentResultSet.setTracks(org.apache.commons.lang3.ArrayUtils.addAll(mTracksResultSet.getTracks(), results.getTracks()));
            currentResultSet.setEtag(mTracksResultSet.getETag());
            mTracksResultSet = currentResultSet;
        } else {
            mTracksResultSet = results;
        }

        final Track[] trackArray = results.getTracks();

        // In queue mode, a page with no track array means the queue is gone, so the now playing
        // and queue screens are asked to close.
        if (isQueueMode() && trackArray == null) {
            // Send broadcast to pop the now playing and queue fragment
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.tidal.pop_now_playing_and_queue_fragment");
            getBroadcastContext().sendBroadcast(intent);

        }

        // Only subclasses that opt in rebuild the options menu after each page. The null check
        // skips this while the fragment is detached.
        if (shouldInvalidateMenu() && getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
        // Returns this page's count; a null track array counts as 0.
        return trackArray != null ? trackArray.length : 0;
    }

    @Override
    protected void saveResultSet(Bundle bundle, String key) {
        bundle.putSerializable(key, mTracksResultSet);
    }

    @Override
    protected void restoreResultSet(Bundle bundle, String key) {
        mTracksResultSet = (TrackResultSet) bundle.getSerializable(key);
    }

    @Override
    public void onReloadRequested() {
        // Clears the playback guard so a later tap can start a new play task.
        mPlayTrackTask = null;
        // Skipped in queue mode and while a load is running. Otherwise it starts a load from
        // mLastLoadedCount and registers this fragment as a Tidal client listener.
        if (!isQueueMode() && !isLoading()) {
            executeTask(mLastLoadedCount, 50);
            mTidalManager.addListener(this);
        }
    }

    @Override
    public void onFinished() {
        cancelTask();
    }

    @Override
    protected List<ListItem> setParameter(Object parameter) {
        List<ListItem> listItems = new ArrayList<>();

        // A null parameter gives an empty list; any non-null value is cast to TrackResultSet.
        if (parameter != null) {
            TrackResultSet trackResults = (TrackResultSet) parameter;

            final Track[] trackArray = trackResults.getTracks();

            final int numTracks = trackArray != null ? trackArray.length : 0;

            // The current track index, zone and stopped state are read once and applied to every
            // row of this build.
            final int currentTrackIndex = mTidalManager.getCurrentTrackIndex();
            final ControllerEnums.ZoneType activeZone = mPlayerManager.getCurrentZone();
            final boolean isZoneStopped = !mPlaybackController.isPlaying(activeZone) && !mPlaybackController.isPaused(activeZone);

            for (int i = 0; i < numTracks; ++i) {
                // Null entries are skipped. The index i still counts array positions, so the
                // comparison with currentTrackIndex below is done by array index.
                if (trackArray[i] != null) {
                    Track track = trackArray[i];
                    String name = track.getTitle();
                    long id = track.getId();
                    boolean streamable = track.isAllowStreaming();
                    // A track without artist or album gets empty names, ids of 0 and no art URL.
                    String artist = track.getArtist() != null ? track.getArtist().getName() : "";
                    String album = track.getAlbum() != null ? track.getAlbum().getName() : "";
                    long albumId = track.getAlbum() != null ? track.getAlbum().getId() : 0;
                    long artistId = track.getArtist() != null ? track.getArtist().getId() : 0;
                    String requestURL = track.getAlbum() != null ? ImageUrls.buildImageUrl(track.getAlbum().getCover(), ImageUrls.ImageType.TYPE_ALBUM, ImageUrls.ImageSize.SIZE_SMALL) : null;

                    ListItem item = null;

                    // TYPE_NORMAL shows art and the artist, TYPE_ALBUM shows only a count and the
                    // title, and TYPE_PLAYLIST shows a count, the title and the artist.
                    switch (getListType()) {
                        case TYPE_NORMAL:
                            item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            item.setArtUrl(requestURL);
                            item.setSubtext(artist);
                            break;
                        case TYPE_ALBUM:
                            item = new ListItem(ListItemType.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU);
                            break;
                        case TYPE_PLAYLIST:
                            item = new ListItem(ListItemType.LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            item.setSubtext(artist);
                            break;
                    }

                    if (item != null) {
                        item.setTitle(name);

                        if (isQueueMode() && streamable) {
                            // In the queue, the flags are set when the zone is stopped or the track comes before the current one
                            boolean queueMenuVisible = isZoneStopped || (i < currentTrackIndex);
                            item.setPlayEnabled(queueMenuVisible);
                            item.setContextMenuEnabled(queueMenuVisible);
                        } else {
                            item.setPlayEnabled(streamable);
                            item.setContextMenuEnabled(streamable);
                        }

                        item.setMenuResId(getItemMenuResId());

                        // Attach the track data to the item.
                        item.setItem(new TrackItem(name, "" + id, artist, album, streamable, "" + albumId, "" + artistId, requestURL));

                        listItems.add(item);
                    }
                }
            }
        }
        return listItems;
    }

    protected ListType getListType() {
        return ListType.TYPE_NORMAL;
    }

    protected int getItemMenuResId() {
        return R.menu.tidal_track_list_item_menu;
    }

    protected int getEmptyTextResId() {
        return R.string.Tidal_No_Tracks_Found;
    }

    protected boolean shouldInvalidateMenu() {
        return false;
    }

    @Override
    protected boolean isItemEnabled(ListItem listItem, int position) {
        // Only while the current zone is playing or paused on Tidal media with a known current
        // track can a row count as the active one.
        if ((PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone())
                || PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone()))
                &&
                PlayerManager.getInstance().getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.TIDAL_MEDIA
                && TidalApiClient.getInstance().getCurrentTrack() != null) {

            // Assumes the item is a TrackItem as built in setParameter.
            TrackItem trackItem = (TrackItem) listItem.getItem();

            if (!isQueueMode()) {
                // Outside queue mode the match is by track id only, and no row matches when
                // shouldInvalidateMenu is true. Queue mode also requires the row position to equal
                // the current track index, because the same track can appear more than once in a
                // queue.
                return !shouldInvalidateMenu()
                        && Integer.valueOf(trackItem.getId()).intValue() == TidalApiClient.getInstance().getCurrentTrack().getId();
            }
            // In queue mode the track must also sit at the current track index
            if (Integer.valueOf(trackItem.id).intValue() == TidalApiClient.getInstance().getCurrentTrack().getId()
                    && TidalApiClient.getInstance().getCurrentTrackIndex() == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Taps on non-streamable tracks are ignored.
        if (listItem != null && listItem.getItem() != null && ((TrackItem) listItem.getItem()).isStreamable()) {
            playTrackAt(position, listItem);
        }
    }

    protected void playTrackAt(int position, ListItem listItem) {
        PlayerManager playerManager = PlayerManager.getInstance();

        TrackItem trackItem = (TrackItem) listItem.getItem();

        // True when the zone is playing or paused on Tidal media and the current track's id equals
        // the tapped row's id.
        boolean selectingAlreadyPlayingTrack = (playerManager.isPaused(mPlayerManager.getCurrentZone())
                || playerManager.isPlaying(mPlayerManager.getCurrentZone()))
                && playerManager.getMediaType(mPlayerManager.getCurrentZone()) == PlayerTypes.MediaType.TIDAL_MEDIA
                && mTidalManager.getCurrentTrack() != null
                && (mTidalManager.getCurrentTrack().getId()) == Integer.valueOf(trackItem.id);

        AppLogger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", "
                + "mPlayTrackTask: " + mPlayTrackTask);

        // If the selected track is an already playing track, show now playing screen.
        if (!selectingAlreadyPlayingTrack) {
            // Passes a copy of the full accumulated track list, with the tapped position as the
            // start index.
            startPlayTask(new ArrayList<>(Arrays.asList(mTracksResultSet.getTracks())), position);
        } else {
            showNowPlaying();
        }
    }

    private void startPlayTask(List<Track> tracks, int position) {

        // While a task is held, further taps start nothing.
        if (mPlayTrackTask == null) {
            mPlayTrackTask = new PlayTrackTask(tracks, getBroadcastContext(), this);
            mPlayTrackTask.execute(new Integer[]{position});
        }
    }

    private void showNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tidal.now_playing_fragment");
        getBroadcastContext().sendBroadcast(intent);
    }

    protected boolean isQueueMode() {
        // Subclasses return true to get queue behaviour: close broadcasts, position-based enabling
        // and a full reload when playback starts.
        return false;
    }

    @Override
    public void onResume() {
        AppLogger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
        // Registers for the zone current now; only that zone's events reach onPlayerStateChanged
        // until onPause.
        listenerZone = mPlayerManager.getCurrentZone();
        mPlaybackController.registerListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();
        mPlaybackController.unregisterListener(this, listenerZone);
    }

    @Override
    public void onPlayerStateChanged(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent playbackEvent) {
        // Events from other zones or non-Tidal media are ignored.
        if (zoneType == mPlayerManager.getCurrentZone() && mediaType == PlayerTypes.MediaType.TIDAL_MEDIA) {
            if (playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
                // If we are in queue mode, reload the data. Otherwise refresh the adapter.
                if (isQueueMode()) {
                    // The held set is dropped before reloading so that handleLoadResult starts a
                    // new queue instead of appending to the old one.
                    mTracksResultSet = null;
                    reloadResults();
                } else {
                    // Other lists only redraw, so the active-row highlighting follows the new
                    // track.
                    refreshAdapter(false);
                }
            } else if (isQueueMode() && mTracksResultSet != null && mTracksResultSet.getTracks() != null &&
                    (mTidalManager.getCurrentTrackIndex() == (mTracksResultSet.getTracks().length - 1)) &&
                    zoneType == mPlayerManager.getCurrentZone() && mediaType == PlayerTypes.MediaType.TIDAL_MEDIA
                    && playbackEvent == PlayerEvents.PlaybackEvent.END_OF_TRACK &&
                    !mPlaybackController.isPlaying(zoneType) && !mPlaybackController.isPaused(zoneType) && isQueueMode()) {

                // Notify the user that they have reached the end of the queue.
                Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();

                // Send broadcast to pop the now playing queue fragment
                Intent intent = new Intent();
                // This branch runs only in queue mode, when END_OF_TRACK arrives for the last
                // loaded track and the zone is neither playing nor paused. The toast above tells
                // the user, and this broadcast closes the queue screen.
                intent.setAction("com.solrovia.playfi.tidal.pop_now_playing_queue_fragment");
                getBroadcastContext().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected Class<? extends LoaderCallbacks> getTaskClass() {
        // Names the class of loader to use; the instance is created and set up outside this class
        // through its setters.
        return AsyncLoaderTask.class;
    }

    @Override
    protected Object getTaskKey() {
        return TidalApiClient.getInstance();
    }

    @Override
    protected Object getTaskArgument() {
        // The loader reaches this fragment only through this SearchParameter, using
        // getTrackProvider to call fetchTracks and getParameter for that call's last argument.
        SearchParameter loadParams = new SearchParameter();
        // The fragment itself is the parameter later passed to fetchTracks by AsyncLoaderTask, and
        // the provider that AsyncLoaderTask asks.
        loadParams.setParameter(this);
        loadParams.setTrackProvider(this);
        return loadParams;
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected AsyncTaskExecutorService.TaskExecutor getExecutor() {
        return this;
    }

    @Override
    public boolean onIncrementalLoadFailure(String taskName, Intent intent) {
        String LOG_TAG = getLogTag();
        AppLogger.error(LOG_TAG, "onIncrementalLoadFailure");
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String taskName, Object result, Intent intent, boolean noMoreData) {
        String LOG_TAG = getLogTag();
        AppLogger.error(LOG_TAG, "onIncrementalLoadSuccess");
        int returnCount = 0;
        // Each successful incremental page is handed to the Tidal client through addTracks. The
        // method returns that page's track count, or 0 for a null result, another type or a null
        // track array.
        if (result != null && result instanceof TrackResultSet) {

            if (((TrackResultSet) result).getTracks() != null) {
                TidalApiClient tidalApiClient = TidalApiClient.getInstance();
                tidalApiClient.addTracks(Arrays.asList(((TrackResultSet) result).getTracks()), false, true);
                returnCount = ((TrackResultSet) result).getTracks().length;
            }
        }

        return returnCount;
    }

    @Override
    public void onIncrementalLoadCanceled(String taskName) {
        String LOG_TAG = getLogTag();
        AppLogger.error(LOG_TAG, "onIncrementalLoadCanceled");
    }

    @Override
    public TrackMenuExtras getTrackMenuExtras() {
        return null;
    }

    /**
     * Loads a page of tracks through the provider held by the loader factory.
     */
    public static class AsyncLoaderTask extends BackgroundTask implements LoaderCallbacks {

        /** Offset of the page to load */
        private int offset;

        /** Limit of the number of items to load */
        private int limit;

        /** TIDAL manager. */
        private TidalApiClient tidalManager;

        /** Broadcast manager */
        private LocalBroadcastManager broadcastManager;

        /** Loader result success action */
        private String successAction;

        /** Loader result error action */
        private String errorAction;

        /** Contains an object which is used to fetch the desired list of tracks */
        private SearchParameter loaderFactory;

        /** The list of tracks fetched from TIDAL */
        private TrackResultSet resultSet;

        /** Error */
        private com.solrovia.playfi.sdk.tidal.Error error;

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((TidalResultCode) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground((Void[]) params);
        }

        protected TidalResultCode loadInBackground(Void... params) {
            // Fetch the tracks
            TidalResultCode resultCode = TidalResultCode.SUCCESS;

            try {
                // Calls the provider's fetchTracks with the limit before the offset, passing the
                // parameter carried alongside the provider.
                resultSet = loaderFactory.getTrackProvider().fetchTracks(tidalManager, limit, offset, loaderFactory.getParameter());
            } catch (TidalException te) {
                // On failure resultSet stays null, and the code and error go into the error
                // broadcast.
                resultCode = te.getErrorEnum();
                error = te.getError();
            }
            return resultCode;
        }

        /** Deliver the results to the app. */
        protected void deliverResult(TidalResultCode resultCode) {
            if (resultCode == TidalResultCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("ResultSet", resultSet);

                int numResults = 0;

                Track[] tracks = resultSet.getTracks();
                numResults = (tracks != null ? tracks.length : 0);

                // check if we already have all of the data
                boolean noMoreData;
                // Example: offset 40 plus 10 tracks against a total of 50 ends paging. An empty
                // page also ends paging, even if the total reports more items, so an empty reply
                // cannot cause endless requests.
                if (resultSet.getOffset() + numResults == resultSet.getTotalNumberOfItems()) {
                    noMoreData = true;
                } else if (numResults == 0) {
                    noMoreData = true;
                } else {
                    noMoreData = false;
                }
                intent.putExtra("NoMoreData", noMoreData);

                broadcastManager.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(errorAction);
                intent.putExtra("error_code", resultCode);
                intent.putExtra("error_code_enum", error);
                broadcastManager.sendBroadcast(intent);
            }
        }

        @Override
        public void setTidalManager(Object tidalManager) {
            // Values that are not a TidalApiClient are ignored and the previous client is kept.
            if (tidalManager instanceof TidalApiClient) {
                this.tidalManager = (TidalApiClient) tidalManager;
            }
        }

        @Override
        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public void setLimit(int limit) {
            this.limit = limit;
        }

        @Override
        public void setBroadcastManager(LocalBroadcastManager broadcastManager) {
            // A null manager is ignored, so an earlier one stays in use.
            if (broadcastManager != null) {
                this.broadcastManager = broadcastManager;
            }
        }

        @Override
        public void setSuccessAction(String successAction) {
            this.successAction = successAction;
        }

        @Override
        public void setErrorAction(String errorAction) {
            this.errorAction = errorAction;
        }

        @Override
        public void setLoaderFactory(Object loaderFactory) {
            // The value is cast to SearchParameter, so any other type throws ClassCastException
            // here.
            this.loaderFactory = (SearchParameter) loaderFactory;
        }

    }
}
