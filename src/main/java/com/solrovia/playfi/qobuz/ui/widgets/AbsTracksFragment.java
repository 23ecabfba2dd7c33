/*
 * Shows Qobuz tracks as list rows, starts playback from a tapped row, and marks the row that is
 * playing now. Pages come from the static AsyncLoaderTask, which asks a TrackProvider through the
 * shared Parameter in loaderArgs. applyLoadResult and onIncrementalLoadSuccess merge each page
 * into trackDataSet. If the user taps a track before the whole list is loaded, startTrack saves
 * the position and shuffle flag in loaderArgs and requests the remaining tracks. The loader sends
 * them back in the result intent, and onIncrementalLoadSuccess then starts a PlayTrackTask. A
 * player listener registered between onResume and onPause refreshes the rows when Qobuz playback
 * starts in the current zone.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qobuz.tasks.PlayTrackTask;
import com.solrovia.playfi.qobuz.ui.callbacks.LoadingListener;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.qobuz.Image;
import com.solrovia.playfi.sdk.qobuz.QobuzCompletionCallback;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.Track;
import com.solrovia.playfi.sdk.qobuz.TrackDataSet;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.LoaderCallbacks;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for fragments that display Qobuz tracks. It handles playing tracks, loading the remaining tracks of a
 * queue before playback and showing 'now playing'. Subclasses are responsible for providing the tracks to display
 * through the TrackProvider interface.
 */

public abstract class AbsTracksFragment extends QobuzContextMenu implements LoadingListener, TrackProvider,
        PlayerStateListener, QobuzCompletionCallback, AsyncTaskExecutorService.TaskCallback {
    /**
     * Remembers the zone used in onResume so that onPause unregisters from that same zone, even if
     * the current zone changed in between.
     */
    private ControllerEnums.ZoneType listenerZone;

    /** Enumeration of the source of tracks being displayed. */
    public enum TrackSource {
        /**
         * SEARCH changes both what is queued and how the playing row is matched; QUEUE is passed
         * on to PlayTrackTask.
         */
        SEARCH, QUEUE, OTHERS
    }

    /**
     * Enumeration to indicate the type of tracks being sent in.
     */
    public enum ItemType {
        /**
         * Selects the row layout and subtitle format in setParameter.
         */
        TYPE_NORMAL, TYPE_ALBUM, TYPE_NOW_PLAYING, TYPE_PLAYLIST, TYPE_PLAYLIST_CONTENTS
    }

    protected ApplicationSingleton playerManager;
    protected PlayerManager playbackManager;
    protected QobuzManager qobuzManager;
    /**
     * Holds all tracks loaded so far; after a merge, its items count equals the merged array
     * length, which startTrack compares with the total.
     */
    protected TrackDataSet trackDataSet;

    /**
     * Shared with AsyncLoaderTask through getTaskArgument. Besides the provider and parameter, its
     * page-size slot carries the tapped position and its enabled flag carries the shuffle choice.
     */
    private Parameter loaderArgs;

    /**
     * A PlayTrackTask is non-null while it runs; startPlaybackQueue refuses to start another until
     * onLoadingChanged clears it.
     */
    private PlayTrackTask playTrackTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        loaderArgs = new Parameter();

        // The fragment is stored as the parameter that fetchTracks passes to getTracks on every
        // page request, and is the provider that fetchTracks asks.
        loaderArgs.setParameter(this);
        loaderArgs.setTrackProvider(this);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        ((TextView) view).setText(getEmptyMessageResId());

        return view;
    }

    protected int getEmptyMessageResId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected int getCustomLayoutResId() {
        return -1;
    }

    @Override
    protected int getPageSize() {
        // Tracks are requested fifty per page.
        return 50;
    }

    @Override
    protected Object getDataSet() {
        return trackDataSet;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(TAG, "onAttach this [" + this + "]");

        super.onAttach(context);

        playbackManager = PlayerManager.getInstance();
        playerManager = ApplicationSingleton.getInstance();
        qobuzManager = QobuzManager.getInstance();
    }

    @Override
    protected void showLoadFailure(Intent notification) {
        if (notification != null
                && notification.hasExtra("com.solrovia.playfi.qobuz.extra.error_code_enum")
                && notification.getSerializableExtra("com.solrovia.playfi.qobuz.extra.error_code_enum") != null) {
            // Example: a timeout error shows nothing, while any other code is shown by its enum
            // name. A notification with no code shows a generic message.
            QobuzErrorCode error = (QobuzErrorCode) notification.getSerializableExtra("com.solrovia.playfi.qobuz.extra.error_code_enum");
            // Timeouts are not reported to the user.
            if (error != QobuzErrorCode.LIBCURLE_OPERATION_TIMEDOUT) {
                Toast.makeText(getActivityContext(), error.name(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivityContext(), "Load failure...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int applyLoadResult(Intent intent) {
        TrackDataSet resultData = (TrackDataSet) intent.getSerializableExtra("ResultSet");
        // The page is merged first, so trackDataSet already holds it; the value returned is only
        // this page's track count.
        mergeTrackDataSet(resultData);

        Track[] tracks = resultData.getItems();
        int loadedCount = 0;

        if (tracks != null) {
            loadedCount = tracks.length;
        }

        return loadedCount;
    }

    private void mergeTrackDataSet(TrackDataSet resultData) {
        // Example: 50 tracks are held and a page of 70 arrives at offset 50 with total 120. The
        // new set has 120 items and an items count of 120, with total and offset taken from the
        // page.
        if (trackDataSet != null) {
            TrackDataSet newTrackDataSet = new TrackDataSet();
            newTrackDataSet.setTotal(resultData.getTotal());
            newTrackDataSet.setOffset(resultData.getOffset());
            Track[] mergeArray = trackDataSet.getItems();
            Track[] tracks = (Track[]) org.apache.commons.lang3.ArrayUtils.addAll(mergeArray, resultData.getItems());
            newTrackDataSet.setItems(tracks);
            newTrackDataSet.setItemsCount(tracks.length);
            trackDataSet = newTrackDataSet;
        } else {
            trackDataSet = resultData;
        }
    }

    @Override
    protected void saveDataSet(Bundle outState, String key) {
        outState.putSerializable(key, trackDataSet);
    }

    @Override
    protected void restoreDataSet(Bundle outState, String key) {
        trackDataSet = (TrackDataSet) outState.getSerializable(key);
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View v, int position, long id, ListItem o) {
        // Rows with no attached data are ignored.
        if (o != null && o.getData() != null) {
            playItemAt(position, o, false);
        }
    }

    /**
     * Plays the item at the specified position.
     *
     * @param position
     *            The position of the track to play.
     * @param o
     *            The {@link com.solrovia.playfi.widget.ListItem} containing the track metadata.
     */
    protected void playItemAt(int position, ListItem o, boolean shuffle) {
        // The row's data must be a Track; the cast fails for any other type.
        Track track = (Track) o.getData();
        startTrack(position, track, shuffle);
    }

    /**
     * Starts playing a particular track at a given position.
     *
     * @param position
     *            The position of the track in the adapter.
     * @param track
     * @param shuffle
     */
    protected void startTrack(int position, Track track, boolean shuffle) {

        // Example: 50 of 120 tracks are loaded, the source is OTHERS, and the user taps position
        // 10. The position and shuffle flag are stored in loaderArgs, a loading screen is
        // broadcast, and the rest is requested. When it arrives, onIncrementalLoadSuccess starts
        // playback at 10. If the tapped track is already playing, Now Playing is shown instead.
        boolean selectingAlreadyPlayingTrack = isTrackPlaying(track);

        AppLogger.debug(TAG, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayTrackTask: " + playTrackTask);

        if (selectingAlreadyPlayingTrack) {
            // The user is just selecting the track that is already playing, so all we'll
            // need to do is to show "Now Playing".
            showNowPlaying();
        } else if (trackDataSet.getItemsCount() < trackDataSet.getTotal() && getTrackSource() == TrackSource.OTHERS) {
            // Not all tracks are loaded yet, so load the rest before playing
            if (!isLoading()) {
                // Position and shuffle are parked in loaderArgs because AsyncLoaderTask copies
                // them into the track_position and is_shuffled extras that
                // onIncrementalLoadSuccess reads back.
                loaderArgs.setPageSize(position);
                loaderArgs.setEnabled(shuffle);

                // Show a loading... view and load the tracks
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.qobuz.now_playing_loading_fragment");
                getAppContext().sendBroadcast(intent);

                // The request starts at the count loaded so far and passes the total as its second
                // argument.
                executeTask(mLastLoadedCount, trackDataSet.getTotal());
            }
        } else {
            // Play from an existing queue
            startPlaybackQueue(position, shuffle);
        }
    }

    /**
     * Verifies if a track is already playing.
     *
     * @param track
     *            The track we want to check.
     *
     * @return True if the requested track is playing
     */
    protected boolean isTrackPlaying(Track track) {
        // True only for a non-null track when the current zone is playing or active, its media is
        // a Qobuz track, and the manager's current track has the same id.
        return track != null &&
                (playbackManager.isZonePlaying(playerManager.getCurrentZone()) || playbackManager.isZoneActive(playerManager.getCurrentZone())) &&
                playbackManager.getMediaType(playerManager.getCurrentZone()) == PlayerTypes.MediaType.QOBUZ_TRACK &&
                qobuzManager.getCurrentTrack() != null &&
                qobuzManager.getCurrentTrack().getTrackId() == track.getTrackId();
    }

    /**
     * Starts playing the loaded tracks from the given position, unless a play task is already running.
     *
     * @param position
     *            The track to start playing.
     */
    private void startPlaybackQueue(int position, boolean shuffle) {

        // A tap made while an earlier PlayTrackTask is still running is dropped.
        if (playTrackTask == null) {

            // For search results only the selected track is put in the play queue.
            Track[] tracks;
            if (getTrackSource() == TrackSource.SEARCH) {
                // Search results are queued one at a time, so the tapped index is replaced by 0 in
                // a one-track array.
                tracks = new Track[] { trackDataSet.getItems()[position] };
                position = 0; // We only start with the track at position 0 when we have a search result.
            } else {
                tracks = trackDataSet.getItems();
            }

            // The fragment is passed as a listener; the last flag tells PlayTrackTask whether the
            // list is the play queue itself.
            playTrackTask = new PlayTrackTask(new ArrayList<>(Arrays.asList(tracks)), getAppContext(), this, shuffle, getTrackSource() == TrackSource.QUEUE);
            playTrackTask.execute(new Integer[] { position });
        }
    }

    /**
     * Helper method to broadcast an intent to show 'Now playing'.
     */
    private void showNowPlaying() {
        Intent intent = new Intent();

        intent.setAction("com.solrovia.playfi.qobuz.now_playing_fragment");
        // The Now Playing screen is requested with cancellable set to false.
        intent.putExtra("cancellable", false);

        getAppContext().sendBroadcast(intent);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Clearing the task reference lets startPlaybackQueue accept the next play request.
        playTrackTask = null;
    }

    @Override
    public void onResume() {
        AppLogger.debug(TAG, "onResume this [" + this + "]");

        super.onResume();
        // The player listener is registered only while resumed and is removed in onPause from the
        // zone it was registered for.
        listenerZone = playerManager.getCurrentZone();
        playbackManager.registerListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        AppLogger.debug(TAG, "onPause this [" + this + "]");

        super.onPause();
        playbackManager.unregisterListener(this, listenerZone);
    }

    /**
     * {@inheritDoc} The only thing we're interested in here is the fact that we need to update the adapter to show
     * which track is playing.
     */
    @Override
    public void onPlaybackStateChanged(ControllerEnums.ZoneType zone, PlayerTypes.MediaType type, PlayerEvents.PlaybackEvent event) {
        // Only a PLAY_STARTED event for a Qobuz track in the current zone triggers a refresh,
        // which re-evaluates isItemEnabled for every row.
        if (zone == playerManager.getCurrentZone() && type == PlayerTypes.MediaType.QOBUZ_TRACK) {
            if (event == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
                refreshAdapter(true);
            }
        }
    }

    @Override
    public void onComplete() {
        // Completion of a QobuzCompletionCallback operation ends the inherited loading state.
        finishLoading();
    }

    @Override
    protected Class<? extends LoaderCallbacks> getTaskClass() {
        // AsyncLoaderTask is the loader class the inherited executor uses; it gets its settings
        // through the LoaderCallbacks setters.
        return AsyncLoaderTask.class;
    }

    @Override
    protected Object getTaskKey() {
        return QobuzManager.getInstance();
    }

    @Override
    protected Object getTaskArgument() {
        return loaderArgs;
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
    public boolean onIncrementalLoadFailure(String key, Intent resultIntent) {
        AppLogger.error(getLogTag(), "onIncrementalLoadFailure");
        // Returning true reports the failure as handled; this method only logs it.
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String key, Object resultObject, Intent resultIntent, boolean allTasksCompleted) {
        AppLogger.error(getLogTag(), "onIncrementalLoadSuccess");
        int count = 0;
        // Results that are null, not a TrackDataSet, or have no item array leave the list
        // unchanged and return zero.
        if (resultObject != null && resultObject instanceof TrackDataSet && ((TrackDataSet) resultObject).getItems() != null) {
            TrackDataSet tds = (TrackDataSet) resultObject;
            mergeTrackDataSet(tds);
            // Playback starts from the position and shuffle flag that startTrack saved in
            // loaderArgs and AsyncLoaderTask echoed back as extras; the defaults are 0 and false.
            startPlaybackQueue(resultIntent.getIntExtra("com.solrovia.playfi.qobuz.extra.track_position", 0), resultIntent.getBooleanExtra(
                    "com.solrovia.playfi.qobuz.extra.is_shuffled", false));
            // The loaded count grows by this page's items count, so a later request starts after
            // it.
            mLastLoadedCount += tds.getItemsCount();
            mFinished = true;
            count = tds.getItemsCount();
        }
        return count;
    }

    @Override
    public void onIncrementalLoadCanceled(String key) {
        AppLogger.error(getLogTag(), "onIncrementalLoadCanceled");
    }

    @Override
    protected List<ListItem> setParameter(Object dataset) {
        List<ListItem> items = new ArrayList<>();
        if (dataset != null) {
            TrackDataSet tds = (TrackDataSet) dataset;
            Track[] tracks = tds.getItems();
            int size = 0;
            if (tracks != null) {
                size = tracks.length;
            }
            for (int i = 0; i < size; i++) {
                if (tracks[i] != null) {
                    Track t = tracks[i];
                    String title = t.getTitle();
                    boolean displayable = t.isDisplayable();
                    String artist = t.getArtistName();
                    String album = t.getAlbumName();
                    String albumArt = t.getAlbumArtURI(Image.ImageSize.SMALL);

                    ListItem item = null;
                    // TYPE_NORMAL rows show album art; album, playlist and now-playing rows use a
                    // text-only layout; playlist contents get a drag handle and no context menu.
                    switch (getItemType()) {
                        case TYPE_NORMAL:
                            item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            item.setAlbumArtUrl(albumArt);
                            break;
                        case TYPE_NOW_PLAYING:
                        case TYPE_PLAYLIST:
                        case TYPE_ALBUM:
                            item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            break;
                        case TYPE_PLAYLIST_CONTENTS:
                            item = new ListItem(ListItemType.LIST_ITEM_DRAG_TEXT_SUBTEXT_PLAYICON);
                            break;
                    }

                    // Album and playlist rows show only the artist, because the album or playlist
                    // is already known from the screen; other rows combine artist and album.
                    if (getItemType() == ItemType.TYPE_ALBUM || getItemType() == ItemType.TYPE_PLAYLIST) {
                        item.setSubtitle(artist);
                    } else {
                        item.setSubtitle(joinArtistAlbum(artist, album));
                    }

                    if (item != null) {
                        item.setTitle(title);
                        // A non-displayable track stays in the list but is shown disabled and
                        // dimmed.
                        item.setDisabled(!displayable);
                        item.setDimmed(!displayable);
                        item.setContextMenuResId(getContextMenuResId());
                        item.setData(t);
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    private String joinArtistAlbum(String artist, String album) {
        // Example: "A" and "B" give "A / B"; an empty artist gives "B"; both empty or null give
        // "".
        String s = "";
        if (artist != null && !artist.contentEquals("")) {
            if (album != null && !album.contentEquals("")) {
                s = artist + " / " + album;
            } else {
                s = artist;
            }
        } else if (album != null && !album.contentEquals("")) {
            s = album;
        }
        return s;
    }

    /**
     * Indicates the context menu for an individual track
     *
     * @return -1 by default
     */
    protected int getContextMenuResId() {
        // The default -1 is stored on every row; a subclass returns a menu resource to enable
        // per-track menus.
        return -1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        int resId = getMenuResId();
        if (resId >= 0) {
            menuInflater.inflate(resId, menu);
        }
    }

    /**
     * Handles the 'play all' and 'shuffle' menu items.
     *
     * @param item
     */
    protected void handleMenuItem(MenuItem item) {

        switch (item.getItemId()) {
            // Play all and shuffle both start from the first row that holds a Track and differ
            // only in the shuffle flag; the loop stops at that row.
            case R.id.playAll:
                if (trackDataSet != null && trackDataSet.getItems() != null) {
                    for (int i = 0; i < getAdapterCount(); i++) {
                        if (getItemAt(i).getData() instanceof Track) {
                            playItemAt(i, getItemAt(i), false);
                            break;
                        }
                    }
                }
                break;
            case R.id.shuffle:
                if (trackDataSet != null && trackDataSet.getItems() != null) {
                    for (int i = 0; i < getAdapterCount(); i++) {
                        if (getItemAt(i).getData() instanceof Track) {
                            playItemAt(i, getItemAt(i), true);
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (trackDataSet != null) {

            handleMenuItem(item);
        }
        // Every item is reported as handled, including when no tracks are loaded and nothing runs.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem playAll = menu.findItem(R.id.playAll);
        MenuItem shuffle = menu.findItem(R.id.shuffle);
        MenuItem addToQueue = menu.findItem(R.id.addToPlayQueue);
        MenuItem playNext = menu.findItem(R.id.playNext);
        boolean enable = false;

        // The four playback actions are shown only when at least one track is loaded; a menu may
        // lack any of them, hence the null checks.
        if (trackDataSet != null && trackDataSet.getItems() != null) {
            if (trackDataSet.getItems().length != 0) {
                enable = true;
            }
        }
        if (playAll != null) {
            playAll.setVisible(enable);
        }
        if (shuffle != null) {
            shuffle.setVisible(enable);
        }
        if (addToQueue != null) {
            addToQueue.setVisible(enable);
        }
        if (playNext != null) {
            playNext.setVisible(enable);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean isItemEnabled(ListItem listItem, int position) {

        boolean result = true;
        // Marks the row that is playing now, not whether it can be tapped. It returns false unless
        // the current zone is active or playing a Qobuz track and a current track exists.
        if (!playbackManager.isZoneActive(playerManager.getCurrentZone()) && !playbackManager.isZonePlaying(playerManager.getCurrentZone())) {
            result = false;
        } else if (playbackManager.getMediaType(playerManager.getCurrentZone()) != PlayerTypes.MediaType.QOBUZ_TRACK) {
            result = false;
        } else if (qobuzManager.getCurrentTrack() == null) {
            result = false;
        } else {
            boolean tracksMatch = ((Track) listItem.getData()).getTrackID() == qobuzManager.getCurrentTrack().getTrackID();

            // Search lists match by track id alone, since they queue a single track; other lists
            // also need the queue index to equal the row position, so duplicate tracks elsewhere
            // in the list stay unmarked.
            if (getTrackSource() == TrackSource.SEARCH) {
                result = tracksMatch;
            } else {
                if (!tracksMatch || qobuzManager.getCurrentTrackIndex() != position) {
                    result = false;
                }
            }
        }
        return result;
    }

    protected int getMenuResId() {
        return -1;
    }

    protected ItemType getItemType() {
        return ItemType.TYPE_NORMAL;
    }

    /**
     * Return the source of the track being displayed. You should override this function and provide the right
     * information if you anything but plain vanilla tracks. Note that for TrackSource.SEARCH there's a special set of
     * rules to decide whether a track should be selectable (see {@link #isItemEnabled}.
     *
     * @return The TrackSource type of the tracks that you're going to display. The default is OTHERS.
     */
    protected TrackSource getTrackSource() {
        return TrackSource.OTHERS;
    }

    /**
     * The async loader task class that will be used to fetch tracks.
     */
    public static class AsyncLoaderTask extends BackgroundTask implements LoaderCallbacks {

        private LocalBroadcastManager mLbm;
        private QobuzManager qobuzManager;
        private String mSuccessAction;
        private String mErrorAction;
        private int mOffset;
        private int mLimit;
        private Parameter params;
        private TrackDataSet mTracks;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchTracks((Void[]) params);
        }

        protected QobuzErrorCode fetchTracks(Void... params) {

            QobuzErrorCode result = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                TrackProvider trackProvider = this.params.getTrackProvider();
                // For fragments, the provider and the extra parameter are both the fragment
                // itself, as set in onCreate.
                mTracks = trackProvider.getTracks(qobuzManager, mOffset, mLimit, this.params.getParameter());
            } catch (QobuzException qe) {
                // Any QobuzException becomes the result code; mTracks is then left as it was, and
                // the error branch does not read it.
                result = qe.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            broadcastResult((QobuzErrorCode) result);
        }

        protected void broadcastResult(QobuzErrorCode result) {
            Intent intent = null;
            if (result == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                intent = new Intent();

                intent.setAction(mSuccessAction);
                intent.putExtra("ResultSet", mTracks);
                // The position and shuffle flag saved by startTrack are sent back here so
                // onIncrementalLoadSuccess can start playback.
                intent.putExtra("com.solrovia.playfi.qobuz.extra.track_position", this.params.getPageSize());
                intent.putExtra("com.solrovia.playfi.qobuz.extra.is_shuffled", this.params.isEnabled());
                int itemsCount = mTracks.getItems() != null ? mTracks.getItems().length : 0;
                // The last page is flagged when offset plus count reaches the total, or when the
                // page is empty. Example: offset 0, 50 items, total 120 is not the last page.
                boolean noMore = (mTracks.getOffset() + itemsCount == mTracks.getTotal()) ? true : false;
                if (!noMore) {
                    noMore = (itemsCount == 0) ? true : false;
                }
                intent.putExtra("NoMoreData", noMore);
                mLbm.sendBroadcast(intent);
            } else {
                intent = new Intent();

                intent.setAction(mErrorAction);
                intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", result);
                mLbm.sendBroadcast(intent);
            }
        }

        @Override
        public void setQobuzManager(Object manager) {
            if (manager instanceof QobuzManager) {
                qobuzManager = (QobuzManager) manager;
            }
        }

        @Override
        public void setOffset(int offset) {
            mOffset = offset;
        }

        @Override
        public void setLimit(int limit) {
            mLimit = limit;
        }

        @Override
        public void setBroadcastManager(LocalBroadcastManager lbm) {
            // A null broadcast manager is ignored, so an earlier one stays in use.
            if (lbm != null) {
                mLbm = lbm;
            }
        }

        @Override
        public void setSuccessAction(String successAction) {
            mSuccessAction = successAction;
        }

        @Override
        public void setErrorAction(String errorAction) {
            mErrorAction = errorAction;
        }

        @Override
        public void setParams(Object params) {
            // The argument must be a Parameter; any other type fails the cast.
            this.params = (Parameter) params;
        }
    }

}
