/*
 * Shows pages of QQMusic tracks as a list, starts playback of a tapped track, and offers add or
 * remove favorite on each row's popup menu. The base list fragment drives loading: it is given
 * AsyncLoaderTask as the loader type and a Parameter naming this fragment as track provider, and
 * the task calls fetchTracks and broadcasts the page with a NoMoreData flag. handleLoadResult
 * appends each page to resultSet, which createItems turns into an optional header and TrackInfo
 * rows, and which saveState and restoreState carry across recreation. Tapping a row runs one
 * NowPlayingTask at a time, or broadcasts the now playing action if that track is already playing,
 * and play starts in the current zone refresh the list.
 */
package com.solrovia.playfi.qqmusic.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qqmusic.tasks.NowPlayingTask;
import com.solrovia.playfi.qqmusic.ui.FavoritesController;
import com.solrovia.playfi.qqmusic.ui.QQMusicDialogFragment;
import com.solrovia.playfi.qqmusic.ui.favorites.FavoritesHandler;
import com.solrovia.playfi.qqmusic.ui.listeners.NowPlayingListener;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.qqmusic.ErrorCode;
import com.solrovia.playfi.sdk.qqmusic.PlaybackListener;
import com.solrovia.playfi.sdk.qqmusic.Player;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.Track;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.LoaderCallbacks;
import com.solrovia.playfi.widget.ServiceListFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Abstract fragment for lists of QQMusic tracks
 */
public abstract class AbsTracksFragment extends ServiceListFragment implements NowPlayingListener, TrackProvider, PlaybackListener, PlayerStateListener, AsyncTaskExecutorService.TaskCallback {
    /**
     * Set in onResume and read in onPause; null until the first resume.
     */
    private ControllerEnums.ZoneType listenerZone;

    /**
     * Shared by every instance and by AsyncLoaderTask, which uses it rather than its own limit to
     * decide whether the last page has been reached.
     */
    protected static int pageSize = 20;

    protected QQMusicManager qqMusicManager;
    /**
     * All pages loaded so far, merged by handleLoadResult and passed whole to NowPlayingTask; null
     * until the first page with a result set arrives.
     */
    protected Player resultSet;
    protected com.solrovia.playfi.sdk.player.PlayerManager playbackManager;
    protected ApplicationSingleton playerManager;
    /**
     * Makes createItems add the header row at most once per adapter; onBeforeAdapterCreate clears
     * it.
     */
    protected boolean headerAdded;

    /**
     * The pending play request; while it is non-null startPlayTrackTask starts nothing new, until
     * onPlayerResult clears it.
     */
    private NowPlayingTask playTrackTask;
    private FavoritesHandler favoritesHandler;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    /**
     * Receives the outcome of a play request started with this fragment as listener. The task slot
     * is freed whatever the result, so the next tap can start a new one; only on success and while
     * the fragment is not released does it run the loader again from mLastLoadedCount with
     * pageSize and register with qqMusicManager.
     */
    @Override
    public void onPlayerResult(PlayerTypes.PlayerResult playerResult) {
        playTrackTask = null;
        if (playerResult == PlayerTypes.PlayerResult.NO_ERROR && !isReleased) {
            executeTask(mLastLoadedCount, pageSize);
            qqMusicManager.registerListener(this);
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent and the root is cast to TextView, so the layout's root must be
        // a TextView.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(getEmptyTextRes());

        return view;
    }

    @Override
    protected int getNoMoreDataRes() {
        return R.string.QQMusic_No_More_Data;
    }

    @Override
    protected int getPageSize() {
        return pageSize;
    }

    @Override
    protected Object getResultSet() {
        return resultSet;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");

        super.onAttach(context);
        playbackManager = com.solrovia.playfi.sdk.player.PlayerManager.getInstance();
        playerManager = ApplicationSingleton.getInstance();
        qqMusicManager = QQMusicManager.getInstance();
        favoritesHandler = FavoritesController.getInstance().getHandler(context);
    }

    @Override
    protected Drawable getBackArrowDrawable() {
        return getResources().getDrawable(R.drawable.generic_noskin_ic_arrow_back);
    }

    /**
     * Shows a short toast: the unavailable message when error_code is QQMUSIC_UNAVAILABLE, the
     * generic load failure otherwise, including when the intent has no extras.
     */
    @Override
    protected void onLoadFailure(Intent intent) {
        if (intent.getExtras() != null && ErrorCode.QQMUSIC_UNAVAILABLE.equals(intent.getSerializableExtra("error_code"))) {

            Toast.makeText(getActivityContext(), getResources().getString(R.string.QQMusic_Unavailable_Message), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivityContext(), getResources().getString(R.string.QQMusic_Load_Failure), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a flag, not a count: 1 when the new page brought a tracks array, 0 otherwise,
     * including when no result set came back.
     */
    @Override
    protected int handleLoadResult(Intent intent) {
        int size = 0;
        Player _resultSet = (Player) intent.getSerializableExtra("ResultSet");
        if (_resultSet == null) {
            // A missing result set with the unavailable code is the QQMUSIC_UNAVAILABLE broadcast
            // of AsyncLoaderTask; any other missing result set is dropped without a message.
            if (intent.getExtras().containsKey("error_code") && ErrorCode.QQMUSIC_UNAVAILABLE.equals(intent.getSerializableExtra("error_code"))) {

                Toast.makeText(getActivityContext(), getResources().getString(R.string.QQMusic_Unavailable_Message), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Builds a new Player rather than changing the old one: tracks are the earlier ones
            // followed by the new page, the total count comes from the newest page, and the page
            // token is the two tokens combined with +. For example 20 loaded tracks plus a page of
            // 15 give 35 tracks in that order.
            if (resultSet != null) {
                Player temp = new Player();
                temp.setPageToken(resultSet.getPageToken() + _resultSet.getPageToken());
                temp.setTotalCount(_resultSet.getTotalCount());
                temp.setTracks((Track[]) org.apache.commons.lang3.ArrayUtils.addAll(resultSet.getTracks(), _resultSet.getTracks()));
                resultSet = temp;
            } else {
                resultSet = _resultSet;
            }

            if (_resultSet.getTracks() != null) {
                size = 1;
            }
        }

        return size;
    }

    @Override
    protected void saveState(Bundle outState, String state) {
        // Stores the merged result set so restoreState brings back every loaded page, not just the
        // last one.
        outState.putSerializable(state, resultSet);
    }

    @Override
    protected void restoreState(Bundle inState, String state) {
        resultSet = (Player) inState.getSerializable(state);
    }

    @Override
    protected void onBeforeAdapterCreate() {
        super.onBeforeAdapterCreate();
        // A new adapter starts with no rows, so the next createItems may add the header again.
        headerAdded = false;
    }

    /**
     * Turns the given Player into rows: an optional disabled header, then one row per track
     * carrying a TrackInfo. A null Player or a null tracks array gives an empty list.
     */
    @Override
    protected List<ListItem> createItems(Object data) {
        int i;
        List<ListItem> items = new ArrayList<>();

        if (data != null) {
            Player resultSet = (Player) data;
            Track[] tracks = resultSet.getTracks();
            int numberOfTracks = tracks != null ? tracks.length : 0;

            // The header appears only once, only above a non-empty page, and only if the subclass
            // opts in through showsHeader.
            if (!headerAdded && numberOfTracks > 0 && showsHeader()) {
                ListItem songsHeader = new ListItem(ListItemType.LIST_ITEM_HEADER);
                songsHeader.setTitle(getResources().getString(getTracksTitleRes()).toUpperCase(Locale.getDefault()));
                songsHeader.setEnabled(false);
                items.add(songsHeader);

                headerAdded = true;
            }

            for (i = 0; i < numberOfTracks; i++) {
                String name = tracks[i].getTitle();
                String trackId = tracks[i].getTrackId();
                // Optional fields default to empty strings so TrackInfo and the subtitle never see
                // null; title, track id and media URL pass through as they are and may be null.
                String artist = "";
                String album = "";
                String imageUrl = "";
                String previewUrl = "";
                String mediaUrl = tracks[i].getMediaUrl();
                ListItem item;

                if (tracks[i].getArtist() != null) {
                    artist = tracks[i].getArtist();
                }

                if (tracks[i].getAlbum() != null) {
                    album = tracks[i].getAlbum();
                }

                if (tracks[i].getImageUrl() != null) {
                    imageUrl = tracks[i].getImageUrl();
                }

                if (tracks[i].getPreviewUrl() != null) {
                    previewUrl = tracks[i].getPreviewUrl();
                }

                item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                item.setTitle(name);
                // Subtitle joins artist and album with a dash, e.g. "Artist" and "Album" give
                // "Artist-Album"; with only one of them that one is used alone, with neither no
                // subtitle is set.
                if(!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(album)) {
                    item.setSubtitle(artist + "-" + album);
                }
                else if(!TextUtils.isEmpty(artist)) {
                    item.setSubtitle(artist);
                }
                else if(!TextUtils.isEmpty(album)) {
                    item.setSubtitle(album);
                }
                item.setContextMenuResId(R.menu.qqmusic_track_list_item_menu);
                // This TrackInfo is what the popup handlers, isItemEnabled and startTrack read
                // back from the row.
                item.setData(new TrackInfo(name, trackId, artist, album, imageUrl, previewUrl, mediaUrl));

                items.add(item);
            }
        }

        return items;
    }

    @Override
    protected void onPopupMenuShown(PopupMenu popup, ListItem selected, int position) {
        // The favorites row is disabled first and then handed to favoritesHandler with the track
        // id; what happens to it next is up to bindMenuItem.
        MenuItem row = popup.getMenu().findItem(R.id.addToFavorites);
        if(selected.getData() instanceof TrackInfo) {
            TrackInfo trackInfo = (TrackInfo) selected.getData();

            if (row != null) {
                row.setEnabled(false);
                favoritesHandler.bindMenuItem(trackInfo.getTrackId(), row);
            }
        }
    }

    /**
     * Handles only the favorites item on a track row and then always reports it handled. Signed
     * in, the action follows the row's current title: a title equal, ignoring case, to the Add to
     * Favorites string adds the track, any other title asks to confirm removal. Not signed in, a
     * sign-in dialog is requested instead.
     */
    @Override
    protected boolean onPopupItemSelected(PopupMenu popup, MenuItem menuItem, ListItem selected, int position) {
        boolean handled = false;
        if(selected.getData() instanceof TrackInfo && menuItem.getItemId() == R.id.addToFavorites) {

            TrackInfo trackInfo = (TrackInfo) selected.getData();

            if (qqMusicManager.isSignedIn()) {

                if (menuItem.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.Add_To_Favorites))) {
                    favoritesHandler.addFavorite(trackInfo.getTrackId(), trackInfo.getTitle(), menuItem.getTitle().toString());
                } else {
                    showRemoveFavoriteDialog(trackInfo.getTitle(), trackInfo.getTrackId(), menuItem.getTitle().toString());
                }
            } else {
                showSignInDialog(trackInfo.getTitle(), trackInfo.getTrackId(), menuItem.getTitle().toString());
            }

            handled = true;
        }

        return handled;
    }

    @Override
    protected void onPopupMenuDismissed(PopupMenu popup, ListItem selected, int position) {
        // Tells favoritesHandler the menu for this track is gone, pairing with bindMenuItem in
        // onPopupMenuShown.
        if(selected.getData() instanceof TrackInfo) {

            TrackInfo trackInfo = (TrackInfo) selected.getData();
            favoritesHandler.onMenuDismissed(trackInfo.getTrackId());
        }
    }

    /**
     * Default hides the header; subclasses return true to show one titled by getTracksTitleRes.
     */
    protected boolean showsHeader() {
        return false;
    }

    /**
     * Header title resource, upper-cased with the default locale in createItems; subclasses
     * override it.
     */
    protected int getTracksTitleRes() {
        return R.string.Tidal_Tracks;
    }

    /**
     * Text of the view built in createEmptyView; subclasses override it.
     */
    protected int getEmptyTextRes() {
        return R.string.Tidal_No_Tracks_Found;
    }

    /**
     * Returns true only for the row whose track id matches, ignoring case, the QQMusic current
     * track while the current zone is playing or paused QQMusic media; every other row is reported
     * disabled.
     */
    @Override
    protected boolean isItemEnabled(ListItem item, int position) {

        return (com.solrovia.playfi.sdk.player.PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone()) || com.solrovia.playfi.sdk.player.PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone()))
                && com.solrovia.playfi.sdk.player.PlayerManager.getInstance().getCurrentMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.QQMUSIC_MEDIA
                && QQMusicManager.getInstance().getCurrentTrack() != null
                && ((TrackInfo)item.getData()).trackId.equalsIgnoreCase(QQMusicManager.getInstance().getCurrentTrack().getTrackId());
    }

    /**
     * Ignores rows without data or without a media URL, so such tracks cannot be started; the data
     * is taken to be a TrackInfo.
     */
    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem selectedItem) {
        if ( (selectedItem != null) && (selectedItem.getData() != null) && (((TrackInfo) selectedItem.getData()).getMediaUrl() != null) ) {
            startTrack(position, selectedItem);
        }
    }

    /**
     * Uses the same now-playing test as isItemEnabled. If the chosen track is the one already
     * playing or paused in the current zone it only broadcasts the now playing action; otherwise
     * it requests playback of this list position from the merged result set.
     */
    protected void startTrack(int position, ListItem selectedItem) {
        boolean selectingAlreadyPlayingTrack = false;
        com.solrovia.playfi.sdk.player.PlayerManager playerManager = com.solrovia.playfi.sdk.player.PlayerManager.getInstance();
        TrackInfo item = (TrackInfo) selectedItem.getData();
        if (((playerManager.isPlaying(this.playerManager.getCurrentZone())) || (playerManager.isPaused(this.playerManager.getCurrentZone()))) &&
                (playerManager.getCurrentMediaType(this.playerManager.getCurrentZone()) == PlayerTypes.MediaType.QQMUSIC_MEDIA) &&
                (qqMusicManager.getCurrentTrack() != null) &&
                (qqMusicManager.getCurrentTrack().getTrackId().equalsIgnoreCase(item.trackId))) {
            selectingAlreadyPlayingTrack = true;
        }

        AppLogger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " +
                selectingAlreadyPlayingTrack +
                ", mPlayTrackTask: " + playTrackTask);

        if (!selectingAlreadyPlayingTrack) {
            startPlayTrackTask(resultSet, position);
        }
        else {
            sendNowPlayingBroadcast();
        }
    }

    /**
     * Starts a NowPlayingTask with the whole merged result set and the position, and returns false
     * without starting anything while an earlier task is still pending.
     */
    private boolean startPlayTrackTask(Player _resultSet, int position) {
        boolean startedTask = true;
        if (playTrackTask == null) {
            playTrackTask = new NowPlayingTask(_resultSet, this, getBroadcastContext());
            playTrackTask.execute(new Integer[]{position});
        }
        else {
            startedTask = false;
        }

        return startedTask;
    }

    /**
     * Sends a broadcast carrying only the action, through getBroadcastContext, for whichever
     * receiver shows the now playing fragment.
     */
    private void sendNowPlayingBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.qqmusic.now_playing_fragment");

        getBroadcastContext().sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        AppLogger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
        // Registered for the zone current at resume. onPause unregisters it for that same zone.
        listenerZone = playerManager.getCurrentZone();
        playbackManager.registerListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();
        playbackManager.unregisterListener(this, listenerZone);
    }

    @Override
    public void onPlaybackEvent(ControllerEnums.ZoneType zone, PlayerTypes.MediaType type, PlayerEvents.PlaybackEvent playbackEvent) {
        // Only play starts of QQMusic media in the current zone refresh the list, so the row that
        // isItemEnabled picks follows the new track.
        if (zone == playerManager.getCurrentZone() && type == PlayerTypes.MediaType.QQMUSIC_MEDIA) {
            if (playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
                refreshAdapter(false);
            }
        }
    }

    /**
     * Requests the dialog by broadcast rather than showing it here; extras give title, message,
     * button texts and the SIGNIN task, plus track name, id and menu title so the receiver knows
     * which row asked.
     */
    private void showSignInDialog(String trackName, String trackId, String menuTitle) {
        Intent intent = new Intent();
        intent.putExtra("alert_dialog_title",
                getResources().getString(R.string.Sign_In));
        intent.putExtra("alert_dialog_message",
                getResources().getString(R.string.QQMusic_You_Must_Sign_In));
        intent.putExtra("alert_dialog_positive_button_text",
                getResources().getString(R.string.Sign_In));
        intent.putExtra("alert_dialog_negative_button_text",
                getResources().getString(R.string.Cancel));
        intent.putExtra("alert_dialog_taskenum",
                QQMusicDialogFragment.DialogTask.SIGNIN);
        intent.putExtra("com.solrovia.playfi.qqmusic.extra.track_name", trackName);
        intent.putExtra("com.solrovia.playfi.qqmusic.extra.track_id", trackId);
        intent.putExtra("com.solrovia.playfi.qqmusic.extra.context_menu_title", menuTitle);
        intent.setAction("com.solrovia.playfi.qqmusic.alert_dialog_fragment");

        getBroadcastContext().sendBroadcast(intent);
    }

    /**
     * Same broadcast as the sign-in request but with the REMOVE_FROM_FAVORITE task; the message is
     * the confirm string formatted with the track name.
     */
    private void showRemoveFavoriteDialog(String trackName, String trackId, String menuTitle) {
        Intent intent = new Intent();
        intent.putExtra("alert_dialog_title",
                getResources().getString(R.string.QQMusic_Remove_Favorite));
        intent.putExtra("alert_dialog_message",
                String.format(getString(R.string.QQMusic_Are_You_Sure_Remove_From_Favorites), trackName));
        intent.putExtra("alert_dialog_positive_button_text",
                getResources().getString(R.string.OK));
        intent.putExtra("alert_dialog_negative_button_text",
                getResources().getString(R.string.Cancel));
        intent.putExtra("alert_dialog_taskenum",
                QQMusicDialogFragment.DialogTask.REMOVE_FROM_FAVORITE);
        intent.putExtra("com.solrovia.playfi.qqmusic.extra.track_name", trackName);
        intent.putExtra("com.solrovia.playfi.qqmusic.extra.track_id", trackId);
        intent.putExtra("com.solrovia.playfi.qqmusic.extra.context_menu_title", menuTitle);
        intent.setAction("com.solrovia.playfi.qqmusic.alert_dialog_fragment");

        getBroadcastContext().sendBroadcast(intent);
    }

    /**
     * Return true if this fragment loads its tracks without offset and limit paging
     *
     * @return true if no offset and limit are used
     */
    protected boolean usesNoOffsetAndLimit() {
        // Default uses paging; the value reaches AsyncLoaderTask through the IsNoOffsetAndLimit
        // extra built in getTaskArgument.
        return false;
    }

    @Override
    protected Class<? extends LoaderCallbacks> getTaskClass() {
        // The base class receives the loader's class; the throwaway instance is made only to get
        // it.
        return new AsyncLoaderTask().getClass();
    }

    @Override
    protected Object getTaskKey() {
        // The QQMusicManager singleton is the task key; AsyncLoaderTask.setSessionManager accepts
        // only a QQMusicManager.
        return QQMusicManager.getInstance();
    }

    @Override
    protected Object getTaskArgument() {

        // The Parameter carries this fragment as the TrackProvider that AsyncLoaderTask calls
        // fetchTracks on, and a Bundle with IsNoOffsetAndLimit, which setFragment reads back with
        // false as default.
        Parameter fragment = new Parameter();
        fragment.setTrackProvider(this);

        Bundle args = new Bundle();
        args.putBoolean("IsNoOffsetAndLimit", usesNoOffsetAndLimit());
        fragment.setParameter(args);

        return fragment;
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getExecutor() {
        // This fragment itself receives the incremental load callbacks and onTaskCancelled.
        return this;
    }

    @Override
    public boolean onIncrementalLoadFailure(String task, Intent intent) {
        AppLogger.error(getLogTag(), "onIncrementalLoadFailure");
        return false;
    }

    /**
     * Hands the loaded tracks to QQMusicManager.setTracks and returns 1, or returns 0 when the
     * result is not a Player or has no tracks; logged at error level like the other incremental
     * callbacks.
     */
    @Override
    public int onIncrementalLoadSuccess(String task, Object result, Intent intent, boolean refresh) {
        AppLogger.error(getLogTag(), "onIncrementalLoadSuccess");
        if (result != null && result instanceof Player) {
            if (((Player) result).getTracks() != null) {
                QQMusicManager.getInstance().setTracks(((Player) result).getTracks());

                return 1;
            }
        }
        return 0;
    }

    @Override
    public void onIncrementalLoadCanceled(String task) {
        AppLogger.error(getLogTag(), "onIncrementalLoadCanceled");

    }

    @Override
    public void onTaskCancelled() {
        cancelTask();
    }

    /**
     * Per-row data held by each track ListItem and fixed once built. Being an inner class, each
     * instance holds a reference to its fragment; the outer class reads trackId directly as well
     * as through getTrackId.
     */
    public class TrackInfo {

        private final String name;
        private final String trackId;
        private final String artist;
        private final String album;
        private final String previewUrl;
        private final String imageUrl;
        private final String mediaUrl;

        public TrackInfo(final String name, final String trackId, final String artist, final String album, final String imageUrl, final String previewUrl, final String mediaUrl) {
            this.name = name;
            this.trackId = trackId;
            this.artist = artist;
            this.album = album;
            this.imageUrl = imageUrl;
            this.previewUrl = previewUrl;
            this.mediaUrl = mediaUrl;
        }

        public String getTrackId() { return trackId; }
        public String getTitle() { return name; }
        public String getMediaUrl() { return mediaUrl; }
    }

    /**
     * Background task class for loading one page of tracks
     */
    public static class AsyncLoaderTask extends com.solrovia.playfi.widget.BackgroundTask implements LoaderCallbacks {

        /**
         * Set through the LoaderCallbacks setters before the task runs; loadTracks calls
         * fetchTracks on its track provider with sessionManager, offset and limit.
         */
        private Parameter fragment;
        private QQMusicManager sessionManager;
        /**
         * Read by broadcastResult as a page index, since it is multiplied by the outer pageSize.
         */
        private int offset;
        private int limit;
        /**
         * Page fetched by loadTracks and broadcast from onPostExecute; left unchanged when
         * fetchTracks throws.
         */
        private Player resultSet;
        private String successAction;
        private String errorAction;
        private LocalBroadcastManager broadcastManager;
        /**
         * True when the provider loads everything in one call; then a result without a total count
         * ends the list.
         */
        private boolean noOffsetAndLimit;

        @Override
        protected void onPostExecute(Object errorCode) {
            broadcastResult((ErrorCode) errorCode);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadTracks((Void[]) params);
        }

        /**
         * A QQMusicException becomes its error code; any other outcome, including a null page,
         * counts as SUCCESS.
         */
        protected ErrorCode loadTracks(Void... params) {

            ErrorCode errorCode = ErrorCode.SUCCESS;

            try {
                resultSet = fragment.getTrackProvider().fetchTracks(sessionManager, offset, limit);
            } catch (QQMusicException e) {
                errorCode = e.getErrorCode();
            }

            return errorCode;
        }

        /**
         * Sends one of three broadcasts: success with the page and NoMoreData, unavailable through
         * the success action too with error_code added, or the error action with only error_code.
         */
        protected void broadcastResult(ErrorCode errorCode) {

            if (errorCode == ErrorCode.SUCCESS) {

                boolean atEndOfList;
                Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("ResultSet", resultSet);

                // No page or no tracks array ends the list.
                if (resultSet == null || resultSet.getTracks() == null) {
                    atEndOfList = true;
                } else if (resultSet.getTotalCount() != null) {
                    // End of list is reported once the pages loaded so far (offset counts them from
                    // 0) hold the total count, so a total of "35" with a pageSize of 20 asks for a
                    // second page and stops after it. The count is parsed with Integer.valueOf, so
                    // a non-numeric value throws NumberFormatException.
                    atEndOfList = ((offset + 1) * pageSize >= Integer.valueOf(resultSet.getTotalCount()).intValue());
                } else if (!noOffsetAndLimit) {
                    // Without a total count and with paging in use, the page token decides: a null
                    // token keeps the list open, otherwise the list ends once offset times
                    // pageSize reaches the token's value. For example offset 2 gives 40, so a
                    // token of 35 ends the list while 60 does not.
                    atEndOfList = resultSet.getPageToken() != null
                            && !(offset * pageSize < Integer.valueOf(resultSet.getPageToken()).intValue());
                } else {
                    // Without paging one call loads everything, so the list ends.
                    atEndOfList = true;
                }

                intent.putExtra("NoMoreData", atEndOfList);

                broadcastManager.sendBroadcast(intent);

            } else if (errorCode == ErrorCode.QQMUSIC_UNAVAILABLE) {
                // service unavailable - reported through the success action with no more data
                Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("NoMoreData", true);
                // Since fetchTracks threw, this is whatever the field held before;
                // handleLoadResult shows the unavailable toast when it arrives null.
                intent.putExtra("ResultSet", resultSet);
                intent.putExtra("error_code", errorCode);
                broadcastManager.sendBroadcast(intent);

            } else {
                // Other errors carry only error_code, with no result set and no NoMoreData flag.
                Intent intent = new Intent();
                intent.setAction(errorAction);
                intent.putExtra("error_code", errorCode);
                broadcastManager.sendBroadcast(intent);
            }
        }

        @Override
        public void setSessionManager(Object sessionManager) {
            // Any other type is ignored, leaving sessionManager as it was.
            if (sessionManager instanceof QQMusicManager) {
                this.sessionManager = (QQMusicManager) sessionManager;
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
            // A null manager is ignored so an earlier one stays in place.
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

        /**
         * Expects a Parameter as built by getTaskArgument; the paging flag is read only when its
         * parameter is a Bundle, otherwise noOffsetAndLimit keeps its previous value.
         */
        @Override
        public void setFragment(Object fragment) {
            this.fragment = (Parameter) fragment;
            if (this.fragment != null && this.fragment.getParameter() instanceof Bundle) {
                Bundle params = (Bundle) this.fragment.getParameter();
                noOffsetAndLimit = params.getBoolean("IsNoOffsetAndLimit", false);
            }
        }
    }
}
