/*
 * Drives the Qobuz now-playing screen on top of a shared now-playing base class. It supplies
 * theme, colour, icon and control-button resources, and fills the title, artist, album, quality
 * and artwork views from the QobuzManager's current track. Menu and transport actions go to the
 * QobuzManager, the action handler and the favorites manager. The track field is set only in
 * updateTrackInfo, so menu actions and the favorite check use whichever track was last shown.
 * setUpFragment registers a local receiver that hides the progress dialog and tearDownReceiver
 * removes it; a failed background restart in onPlayPauseButtonClicked posts that same action.
 */
package com.solrovia.playfi.qobuz.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.PlaybackStateHolder;
import com.solrovia.playfi.PlaybackUtils;
import com.solrovia.playfi.qobuz.managers.FavoritesManager;
import com.solrovia.playfi.qobuz.managers.QobuzActionHandler;
import com.solrovia.playfi.qobuz.ui.QobuzManagerProvider;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.qobuz.QobuzAudioFormat;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.Track;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.pr5utility.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AbsQobuzNowPlayingFragment extends AbsNowPlayingFragment {
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "AbsQobuzNowPlayingFragment - ";
    private QobuzManager qobuzPlayer;
    private Track track;
    /**
     * Favorites manager that starts and cancels the favorite-status lookup for the current track's
     * menu item; set in onAttach.
     */
    private FavoritesManager analytics;
    /**
     * Runs the playlist, favorite, artist and album menu actions; set in onAttach.
     */
    private QobuzActionHandler menuActions;
    /**
     * Last bitmap returned by PlaybackUtils.getAlbumArt, compared by reference in updateTrackInfo
     * to detect new artwork.
     */
    private Bitmap albumArt;
    /**
     * Starts false and is only ever set to true in updateTrackInfo, so once artwork or a null
     * result has been seen, every later refresh updates the artwork view.
     */
    private boolean hasAlbumArt;
    private BroadcastReceiver hideProgressReceiver;
    /**
     * Weak handle to the fragment's resources taken in setUpFragment; updateTrackInfo skips the
     * quality label while it is unset or cleared.
     */
    private WeakReference<Resources> resourcesRef;

    /**
     * Subclasses may override this; onCreateOptionsMenu inflates nothing when it returns a
     * negative value.
     */
    protected int getMenuResId() {
        return R.menu.qobuz_now_playing_menu;
    }

    @Override
    public void onAttach(Context context) {
        // The menu callbacks below call both managers without null checks, so they must be set
        // here before any menu is shown.
        super.onAttach(context);
        //acquire the updated managers

        analytics = QobuzManagerProvider.getInstance().getFavoritesManager(context);
        menuActions = QobuzManagerProvider.getInstance().getActionHandler(context);
    }

    @Override
    protected void setUpFragment(Bundle savedInstanceState) {
        // Without this the fragment's options-menu callbacks below are not called.
        setHasOptionsMenu(true);
        qobuzPlayer = QobuzManager.getInstance();
        resourcesRef = new WeakReference<>(getResources());

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.qobuz.now_playing_hide_progress");
        // Lets other code, including the restart thread in onPlayPauseButtonClicked, close the
        // progress dialog by broadcasting this action.
        hideProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if (intent.getAction().equals("com.solrovia.playfi.qobuz.now_playing_hide_progress")) {
                    hideProgressDialog();
                }
            }
        };
        // Must be balanced by tearDownReceiver, which unregisters this same instance.
        getBroadcastManager().registerReceiver(hideProgressReceiver, filter);
    }

    @Override
    protected void onFragmentPrepared(Bundle savedInstanceState) {}

    @Override
    protected void onFragmentResumed(Bundle savedInstanceState) {}

    @Override
    protected void tearDownReceiver() {
        getBroadcastManager().unregisterReceiver(hideProgressReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLogger.debug(logTag, logPrefix + " onCreateOptionsMenu [" + this + "]");
        int menuResId = getMenuResId();
        // A negative id skips inflation but still lets the base class add its own items.
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions run only while the zone is playing or paused; in any other state every
        // item, even ones the default branch would pass to the base class, just shows an
        // end-of-playlist toast and is consumed.
        if (PlaybackUtils.isPlaying(getPlaybackSettings()) || PlaybackUtils.isPaused(getPlaybackSettings())) {
            switch (item.getItemId()) {
                case R.id.action_queue: {
                    final Intent queueIntent = new Intent();
                    // The queue screen is opened by whatever listens for this action, not by this
                    // fragment directly.
                    queueIntent.setAction("com.solrovia.playfi.qobuz.now_playing_queue_fragment");
                    getBroadcastManager().sendBroadcast(queueIntent);
                    return true;
                }
                case R.id.addToPlaylist:
                    if (track != null) {
                        menuActions.addToPlaylist(String.valueOf(track.getTrackId()), track.getTitle(), getBroadcastManager());
                    }
                    return true;
                case R.id.addToFavorites:
                    if (track != null) {
                        // The item's current title text is passed to the handler as-is, together
                        // with the track id and track title.
                        menuActions.updateFavorite(String.valueOf(track.getTrackId()), track.getTitle(), String.valueOf(item.getTitle()));
                    }
                    return true;
                case R.id.seeArtist:
                    if (track != null) {
                        menuActions.showArtist(track.getArtist(), getBroadcastManager());
                    }
                    return true;
                case R.id.seeAlbum:
                    if (track != null) {
                        menuActions.showAlbum(track, getBroadcastManager());
                    }
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        if (track != null) {
            // Pairs with the lookup started in onPrepareOptionsMenu, using the same track id and
            // TRACK type.
            analytics.cancelFavoriteStatusCheck(String.valueOf(track.getTrackID()), FavoritesManager.FavoriteType.TRACK.toString());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared the favorite item is disabled with a loading title and
        // handed to the favorites manager with the track id; with no current track it is hidden
        // instead.
        MenuItem favoriteItem = menu.findItem(R.id.addToFavorites);
        if (favoriteItem != null) {
            if (track != null) {
                favoriteItem.setEnabled(false);
                favoriteItem.setTitle(getString(R.string.Tidal_Loading));
                analytics.checkFavoriteStatus(String.valueOf(track.getTrackID()), favoriteItem, FavoritesManager.FavoriteType.TRACK);
            } else {
                favoriteItem.setVisible(false);
            }
        }
    }

    @Override
    protected ControllerEnums.ZoneType getPlaybackSettings() {
        // The zone is read from the shared holder on every call, so playback checks follow the
        // currently selected zone.
        return PlaybackStateHolder.getCurrentZone();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected int getPrimaryColorResId() {
        return R.color.qobuz_material_colorPrimary;
    }

    @Override
    protected int getPrimaryDarkColorResId() {
        return R.color.qobuz_material_colorPrimaryDark;
    }

    @Override
    protected int getNowPlayingColorResId() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getNowPlayingDarkColorResId() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getBackIconResId() {
        return R.drawable.generic_noskin_ic_arrow_back;
    }

    @Override
    protected int getBackSmallIconResId() {
        return R.drawable.generic_noskin_ic_arrow_back_small;
    }

    @Override
    protected int getAppIconResId() {
        return R.drawable.qobuz_ab_main_icon;
    }

    @Override
    protected boolean shouldShowProgressBar() {
        return true;
    }

    @Override
    protected boolean isControlEnabled(ControlButton control) {
        // Every control button is enabled regardless of track or playback state.
        return true;
    }

    @Override
    protected void updateTrackInfo(final ImageView artworkView, final TextView titleView, final TextView artistView,
                                   final TextView albumView, boolean albumArtShouldBeGone) {

        // Also refreshes the track field that the menu callbacks read.
        track = qobuzPlayer.getCurrentTrack();
        if (track != null) {

            // update quality text label
            QobuzAudioFormat audioFormat = track.getStreamingQuality();
            if (resourcesRef != null && resourcesRef.get() != null && audioFormat != null) {
                Resources res = resourcesRef.get();
                String codec = QobuzManagerProvider.getAudioFormatName(res, audioFormat, true);
                String qualityString;
                // MP3 uses a fixed 320 kbps string; any other format treats Track_Audio_Quality as
                // a format string filled with the codec name, maximum bit depth and maximum
                // sampling rate in that order.
                if (audioFormat == QobuzAudioFormat.MP3) {
                    qualityString = res.getString(R.string.Mp3_320_kbps);
                } else {
                    qualityString = res.getString(R.string.Track_Audio_Quality);
                }
                if (audioFormat == QobuzAudioFormat.MP3) {
                    setQualityLabel(qualityString);
                } else {
                    // For a track with bit depth 24 and sampling rate 96, the three placeholders
                    // receive the codec name, 24 and 96.
                    qualityString = String.format(qualityString, codec, track.getMaximumBitDepth(), track.getMaximumSamplingRate());
                    setQualityLabel(qualityString);
                }
            }

            // update track title
            titleView.setText(track.getTitle());

            // update artist and album labels
            if (albumView == null) {
                // With no separate album view, album and artist share one line: album "X" and
                // artist "Y" give "X - Y", either alone is shown without the separator, and both
                // empty leave the label blank.
                String artist = "";
                if (track.getAlbumName() != null && !org.apache.commons.lang3.StringUtils.isEmpty(track.getAlbumName())) {
                    artist = track.getAlbumName();
                }

                if (track.getArtistName() != null && !org.apache.commons.lang3.StringUtils.isEmpty(track.getArtistName())) {
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(artist)) {
                        artist = artist + " - ";
                    }
                    artist = artist + track.getArtistName();
                }
                artistView.setText(artist);
                // Selecting the view lets a marquee-styled label scroll text that is too long to
                // fit.
                artistView.setSelected(true);
            } else {
                artistView.setText(track.getArtistName());
                albumView.setText(track.getAlbumName());
            }
            // update album art
            Bitmap artwork = PlaybackUtils.getAlbumArt(false, PlaybackStateHolder.getCurrentZone());
            // A different bitmap object replaces the cached one and marks art present; a null
            // result also marks it present so the default image is drawn below.
            if (artwork != albumArt) {
                hasAlbumArt = true;
                albumArt = artwork;
            } else if (artwork == null) {
                hasAlbumArt = true;
            }
            // With a cached bitmap the fresh artwork is drawn, falling back to the default
            // resource if that throws a NullPointerException; with none cached the default
            // resource is used.
            if (hasAlbumArt) {
                if (albumArt != null) {
                    try {
                        artworkView.setImageBitmap(artwork);
                    } catch (NullPointerException npe) {
                        AppLogger.error(logTag, logPrefix + "NullPointerException when dealing with Album Art (Possible Corruption!) - Using Default Album Art!", npe);
                        artworkView.setImageResource(getAlbumArtResId());
                    }
                } else {
                    artworkView.setImageResource(getAlbumArtResId());
                }
            }
        } else {
            // With no current track the views keep their earlier content and only an error is
            // logged.
            final String errorMessage = "onTrackStarted - metadata was null";
            AppLogger.error(logTag, errorMessage);
        }
    }

    @Override
    protected PlayerTypes.MediaType getPlayerType() {
        return PlayerTypes.MediaType.QOBUZ_TRACK;
    }

    @Override
    protected boolean hasSeekBar() {
        return true;
    }

    @Override
    protected boolean onSeekStop(SeekBar seekBar) {
        // The seek bar's progress value goes straight to the player for this zone, and its boolean
        // result is returned to the base class.
        return PlayerManager.getInstance().seekTo(getZoneType(), seekBar.getProgress());
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected ArrayList<ControlButton> getControlButtons() {
        // A new list is built on each call, so callers get their own copy of the five controls.
        ArrayList<ControlButton> controlButtons = new ArrayList<>();
        controlButtons.add(ControlButton.REPEAT);
        controlButtons.add(ControlButton.PREVIOUS_TRACK);
        controlButtons.add(ControlButton.PLAY_PAUSE);
        controlButtons.add(ControlButton.NEXT_TRACK);
        controlButtons.add(ControlButton.SHUFFLE);
        return controlButtons;
    }

    @Override
    protected boolean isShuffleOn() {
        return qobuzPlayer.isShuffleEnabled();
    }

    @Override
    protected PlaybackController getPlaybackQueue() {
        return qobuzPlayer.getPlaybackController();
    }

    @Override
    protected void onShuffleClicked(View v) {
        // The manager's shuffle flag is flipped before the base handler runs, so isShuffleOn
        // already returns the new value by then.
        qobuzPlayer.setShuffleEnabled(!qobuzPlayer.isShuffleEnabled());
        super.onShuffleClicked(v);
    }

    /**
     * The player moves the Qobuz play queue on, through QobuzManager as the handler of Qobuz media.
     */
    @Override
    protected void onNextTrackClicked(View v) {
        super.onNextTrackClicked(v);
    }

    @Override
    protected void onRepeatClicked(View v) {
        // The Qobuz play queue cycles its repeat mode before the base handler runs.
        qobuzPlayer.cycleRepeatMode();
        // The base handler runs only after the Qobuz repeat mode has changed.
        super.onRepeatClicked(v);
    }

    @Override
    protected void onPlayPauseButtonClicked(View v) {
        // Computed before the branch so it can be logged, even when the zone is playing or paused.
        boolean weAreReadyToSkipTracks = PlaybackUtils.isReadyToSkipTracks(getPlaybackSettings());
        // Playing or paused zones use the base toggle; any other state restarts the queue only
        // when the zone is ready to skip tracks, and otherwise the click does nothing.
        if (PlaybackUtils.isPlaying(getPlaybackSettings()) ||
                PlaybackUtils.isPaused(getPlaybackSettings())) {
            super.onPlayPauseButtonClicked(v);
        } else {
            AppLogger.verbose(logTag, "onPlayPauseButtonClicked - restarting - weAreReadyToSkipTracks: " + weAreReadyToSkipTracks);
            if (weAreReadyToSkipTracks) {
                closeLogFile();
                // restart playback off the UI thread
                new Thread (new Runnable() {
                    @Override
                    public void run() {
                        // Listeners are re-added after the restart whether or not it succeeded; on
                        // failure the hide-progress action handled by the receiver from
                        // setUpFragment is sent with sendBroadcastSync.
                        boolean ok = qobuzPlayer.restartPlayback(true, getPlaybackSettings());
                        PlaybackUtils.addPlayerListener(AbsQobuzNowPlayingFragment.this, getPlaybackSettings());
                        PlaybackUtils.addPlaybackListener(AbsQobuzNowPlayingFragment.this, getPlaybackSettings());
                        if (!ok) {
                            AppLogger.error(logTag, "onPlayPauseButtonClicked - restart ERROR!");
                            final Intent hideProgIntent = new Intent();
                            hideProgIntent.setAction("com.solrovia.playfi.qobuz.now_playing_hide_progress");
                            getBroadcastManager().sendBroadcastSync(hideProgIntent);
                        }
                    }
                }).start();
            }
        }
    }
}
