/*
 * Now Playing screen for a service that inflates one shared layout and builds its row of control
 * buttons from getControlButtons. It shows the zone's track and button states from PlayerManager.
 * onCreate runs the setup hooks and, for a re-created fragment, the restore hooks. onCreateView
 * finds the views and creates the buttons. Between onResume and onPause a private listener takes
 * the zone's player events and turns them into refreshes and seek bar updates. onDestroyView
 * clears titleView, which stops refreshDisplay from touching views. Most overridable getters form
 * chains in which each name returns the next, so overriding any link changes its value and that of
 * every name earlier in the chain.
 */
package com.solrovia.playfi.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlaybackStateHolder;
import com.solrovia.playfi.PlaybackUtils;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlaybackListener;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.speaker.service.NowPlayingInfo;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * A service's Now Playing screen: art, title, artist and album of the zone's track, the service's control buttons
 * ({@link #getControlButtons()}) and an optional seek bar, kept up to date from the player. Subclasses name their
 * hooks in several ways: each name hands on to the next one of the same hook.
 */
public abstract class AbsNowPlayingFragment extends Fragment implements PlayerStateListener, PlaybackListener {

    /**
     * The order in getControlButtons sets the left-to-right order in the row. If a value is listed
     * twice, both buttons are added to the row but the map keeps only the last, so the first one
     * is never updated.
     */
    public enum ControlButton {PLAY_PAUSE, PLAY_STOP, NEXT_TRACK, PREVIOUS_TRACK, REPEAT, SHUFFLE, FAVORITE, THUMBS_UP, THUMBS_DOWN}

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected final String fragmentTag = TAG;
    protected final PlaybackUtils playbackUtils = new PlaybackUtils();
    protected final PlaybackStateHolder playbackStateHolder = new PlaybackStateHolder();
    /** What the zone plays (ApplicationSingleton.getNowPlayingInfo), set by updatePlayControls; null while it plays nothing. */
    protected NowPlayingInfo nowPlayingInfo;

    /**
     * Filled in onCreateView, one entry per listed button. Because it is an EnumMap,
     * updatePlayControls walks it in enum order, not in row order.
     */
    private final Map<ControlButton, ImageButton> buttons = new EnumMap<>(ControlButton.class);
    private ImageView albumArtView;
    private TextView titleView;
    private TextView artistView;
    private TextView albumView;
    private TextView qualityLabel;
    private TextView elapsedView;
    private TextView durationView;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * The bundle given to onCreate, null for a new fragment. It is handed to onFragmentResumed on
     * every resume, not only on the first one after a restore.
     */
    private Bundle savedState;

    /**
     * Only this inner listener is registered with PlayerManager, in onResume, and it is removed
     * again in onPause.
     */
    private final PlayerStateListener playerListener = new PlayerStateListener() {
        @Override
        public void onPlayerStateChanged(ZoneType zone, MediaType mediaType, PlaybackEvent event) {
            // Drops events for other zones and events that arrive while the fragment is not
            // attached, so refreshes never run without an activity.
            if (zone == getZoneType() && isAdded()) {
                AbsNowPlayingFragment.this.onPlaybackEvent(zone, mediaType, event);
            }
        }

        @Override
        public void onPlayerResult(PlayerResult result) {
            // A player result carries no zone, so any result refreshes this screen while it is
            // attached.
            if (isAdded()) {
                AbsNowPlayingFragment.this.onMediaChanged(result);
            }
        }

        @Override
        public void onPlaybackPosition(ZoneType zone, MediaType mediaType, long duration, long position) {
            // seekBar is only assigned in onCreateView; before that, positions are dropped.
            if (zone == getZoneType() && isAdded() && seekBar != null) {
                updateProgress(seekBar, progressBar, zone, mediaType, duration, position);
            }
        }
    };

    // Theme, title and action bar colours and icons (0: none)
    protected int getThemeResId() { return 0; }

    /**
     * The chain ends at getTitle, which returns null. onResume leaves the action bar title
     * unchanged when the chain yields null.
     */
    protected CharSequence getTitleText() { return getNowPlayingTitle(); }
    protected CharSequence getNowPlayingTitle() { return getTitle(); }
    protected CharSequence getTitle() { return null; }

    /**
     * Resource ids in these chains use 0 for none. For example, a subclass that overrides only
     * getColorResId to return a colour also sets getColorPrimaryResId, and through getToolbarColor
     * also the Now Playing bar colour that onResume applies.
     */
    protected int getColorPrimaryResId() { return getPrimaryColorRes(); }
    protected int getPrimaryColorRes() { return getPrimaryColorResId(); }
    protected int getPrimaryColorResId() { return getColorResId(); }
    protected int getColorResId() { return 0; }

    protected int getColorPrimaryDarkResId() { return getPrimaryDarkColorRes(); }
    protected int getPrimaryDarkColorRes() { return getPrimaryDarkColorResId(); }
    protected int getPrimaryDarkColorResId() { return getDarkColorResId(); }
    protected int getDarkColorResId() { return 0; }

    protected int getNowPlayingColorPrimaryResId() { return getNowPlayingPrimaryColorRes(); }
    protected int getNowPlayingPrimaryColorRes() { return getNowPlayingColorResId(); }
    protected int getNowPlayingColorResId() { return getNowPlayingToolbarColor(); }
    protected int getNowPlayingToolbarColor() { return getToolbarColor(); }
    protected int getToolbarColor() { return getColorPrimaryResId(); }

    /**
     * The status bar colour falls back through getStatusBarColorRes to the
     * getColorPrimaryDarkResId chain, so overriding getDarkColorResId alone sets every name in
     * this chain.
     */
    protected int getNowPlayingColorPrimaryDarkResId() { return getNowPlayingPrimaryDarkColorRes(); }
    protected int getNowPlayingPrimaryDarkColorRes() { return getNowPlayingDarkColorResId(); }
    protected int getNowPlayingDarkColorResId() { return getNowPlayingStatusBarColor(); }
    protected int getNowPlayingStatusBarColor() { return getStatusBarColor(); }
    protected int getStatusBarColor() { return getStatusBarColorRes(); }
    protected int getStatusBarColorRes() { return getColorPrimaryDarkResId(); }

    /**
     * onResume sets this as the home-as-up indicator only when it is not 0.
     */
    protected int getBackArrowResId() { return getBackIconRes(); }
    protected int getBackIconRes() { return getBackIconResId(); }
    protected int getBackIconResId() { return getBackArrowRes(); }
    protected int getBackArrowRes() { return getUpIndicatorRes(); }
    protected int getUpIndicatorRes() { return 0; }

    /**
     * With no override, the small back arrow is the same as the full back arrow from
     * getBackArrowResId.
     */
    protected int getBackArrowSmallResId() { return getBackSmallIconRes(); }
    protected int getBackSmallIconRes() { return getBackSmallIconResId(); }
    protected int getBackSmallIconResId() { return getBackArrowResId(); }

    protected int getListIconResId() { return getAppIconRes(); }
    protected int getAppIconRes() { return getAppIconResId(); }
    protected int getAppIconResId() { return getActionBarIconRes(); }
    protected int getActionBarIconRes() { return 0; }

    /**
     * Shown by updateNowPlayingViews whenever PlayerManager has no album art bitmap for the zone.
     */
    protected int getDefaultArtResId() { return getDefaultAlbumArtRes(); }
    protected int getDefaultAlbumArtRes() { return getDefaultAlbumArtResId(); }
    protected int getDefaultAlbumArtResId() { return getAlbumArtResId(); }
    protected int getAlbumArtResId() { return R.drawable.generic_now_playing_art; }

    protected int getLiveLabelResId() { return 0; }

    // What plays: zone, source and its queue
    protected ZoneType getZoneType() { return getPlaybackSettings(); }
    /**
     * Not cached: each call reads the current zone anew, so addListener in onResume and
     * removeListener in onPause each use the zone current at that moment.
     */
    protected ZoneType getPlaybackSettings() { return getPlaybackContext(); }
    protected ZoneType getPlaybackContext() { return getPlaybackSource(); }
    protected ZoneType getPlaybackSource() { return ApplicationSingleton.getInstance().getCurrentZone(); }

    /**
     * Asks PlayerManager for the media type of the zone from getZoneType on every call.
     */
    protected MediaType getMediaType() { return getPlayerType(); }
    protected MediaType getPlayerType() { return getSourceType(); }
    protected MediaType getSourceType() { return getMediaSourceType(); }
    protected MediaType getMediaSourceType() { return PlayerManager.getInstance().getMediaType(getZoneType()); }

    protected PlaybackController getPlaybackQueue() { return getPlaybackController(); }
    protected PlaybackController getPlaybackController() { return null; }

    // Controls: which buttons, whether they and the seek bar work, their states
    protected ArrayList<ControlButton> getControlButtons() { return getPlaybackControls(); }
    /**
     * A new list on each call, so a subclass may add to or remove from the returned list.
     */
    protected ArrayList<ControlButton> getPlaybackControls() { return new ArrayList<>(Arrays.asList(ControlButton.PREVIOUS_TRACK, ControlButton.PLAY_PAUSE, ControlButton.NEXT_TRACK)); }

    /**
     * By default one flag enables or disables every button. Rating buttons also need
     * isRatingEnabled, as checked in updateControlButton.
     */
    protected boolean isControlEnabled(ControlButton button) { return isPlaybackControlEnabled(); }

    protected boolean isPlaybackControlEnabled() { return true; }

    /**
     * The chain ends at supportsProgress, which returns false, so the seek bar is hidden by
     * default. It still receives positions, because updateProgress checks only that seekBar is not
     * null, not whether it is visible.
     */
    protected boolean hasSeekBar() { return isSeekEnabled(); }
    protected boolean isSeekEnabled() { return supportsSeek(); }
    protected boolean supportsSeek() { return shouldShowProgressBar(); }
    protected boolean shouldShowProgressBar() { return supportsProgress(); }
    protected boolean supportsProgress() { return false; }

    protected boolean isRatingButton(ControlButton button) { return button == ControlButton.THUMBS_UP || button == ControlButton.THUMBS_DOWN; }

    protected boolean isRatingEnabled() { return true; }

    /**
     * Read by updateControlButton for the SHUFFLE selected state. With the default false, the
     * button never shows as selected, even after onShuffleClicked toggles shuffle.
     */
    protected boolean isShuffleOn() { return isShuffleEnabled(); }
    protected boolean isShuffleEnabled() { return false; }

    protected boolean isFavoriteSupported() { return true; }

    protected boolean isCurrentStationFavorite() { return false; }

    protected boolean isCurrentTrackThumbsUp() { return false; }

    protected boolean isCurrentTrackThumbsDown() { return false; }

    /**
     * Defaults to true, which makes refreshDisplay pass force as false.
     */
    protected boolean isCurrentTrack() { return isCurrentTrackActive(); }
    protected boolean isCurrentTrackActive() { return isPlaybackActive(); }
    protected boolean isPlaybackActive() { return true; }

    protected boolean isRadioMode() { return isLivePlayback(); }
    protected boolean isLivePlayback() { return false; }

    protected boolean isOfflineMode() { return false; }

    protected boolean isTrialMode() { return false; }

    // Lifecycle: set up once, resumed, state across a re-creation
    protected void onInitialize(Bundle savedInstanceState) { setUpFragment(savedInstanceState); }
    /**
     * Reached from onInitialize, which onCreate calls before any restore hooks and before any view
     * exists.
     */
    protected void setUpFragment(Bundle savedInstanceState) { onFragmentPrepared(savedInstanceState); }
    protected void onFragmentPrepared(Bundle savedInstanceState) {  }

    /**
     * Gets the bundle saved at creation, not a new one; it is null when the fragment was not
     * re-created.
     */
    protected void onFragmentResumed(Bundle savedInstanceState) {  }

    /**
     * Runs from onSaveInstanceState after the superclass has saved its state. By default the chain
     * ends in saveAlbumArt, which saves nothing.
     */
    protected void onSaveState(Bundle outState) { saveInstanceState(outState); }
    protected void saveInstanceState(Bundle outState) { onSaveInstanceExtras(outState); }
    protected void onSaveInstanceExtras(Bundle outState) { saveTimerState(outState); }
    protected void saveTimerState(Bundle outState) { saveAlbumArt(outState); }
    protected void saveAlbumArt(Bundle outState) {  }

    /**
     * Called by onCreate only when there is a saved bundle, and after the onInitialize chain.
     */
    protected void onRestoreState(Bundle savedInstanceState) { onRestoreInstanceState(savedInstanceState); }
    protected void onRestoreInstanceState(Bundle savedInstanceState) { onRestoreInstanceExtras(savedInstanceState); }
    protected void onRestoreInstanceExtras(Bundle savedInstanceState) { restoreTimerState(savedInstanceState); }
    protected void restoreTimerState(Bundle savedInstanceState) { restoreAlbumArt(savedInstanceState); }
    protected void restoreAlbumArt(Bundle savedInstanceState) {  }

    /**
     * Called only when FAVORITE is among the buttons; tearDownReceiver is then called from
     * onDestroyView under the same check.
     */
    protected void registerFavoriteReceiver(Context context, View favoriteButton, Bundle savedInstanceState) {  }

    protected void tearDownReceiver() { unregisterFavoriteReceiver(); }
    protected void unregisterFavoriteReceiver() {  }

    /** Shows the zone's track in the given views (the album view is null on layouts without one). */
    protected void updateTrackInfo(ImageView albumArt, TextView title, TextView subtitle, TextView album, boolean force) {
        // The default implementation ignores force and redraws every time.
        updateNowPlayingViews(albumArt, title, subtitle, album, force);
    }

    protected void updateNowPlayingViews(ImageView albumArt, TextView title, TextView subtitle, TextView album, boolean force) {
        // When there is no metadata, the text views keep what they showed, but the art below is
        // still replaced.
        TrackInfo track = PlayerManager.getInstance().getMetadata(getZoneType());
        if (track != null) {
            title.setText(track.getSongName());
            subtitle.setText(track.getArtistName());
            if (album != null) {
                album.setText(track.getAlbumName());
            }
        }
        Bitmap art = PlayerManager.getInstance().getAlbumArt(false, getZoneType());
        if (art != null) {
            albumArt.setImageBitmap(art);
        } else {
            // Without a bitmap the art falls back to the default art rather than keeping the
            // previous track's image.
            albumArt.setImageResource(getDefaultArtResId());
        }
    }

    /** A playback event of the zone: by default the screen is refreshed. */
    public void onPlaybackEvent(ZoneType zone, MediaType mediaType, PlaybackEvent event) {
        refreshDisplay();
    }

    public void onMediaChanged(PlayerResult result) {
        refreshDisplay();
    }

    /** The playback position of the zone (milliseconds). */
    protected void updateProgress(SeekBar seekBar, ProgressBar progressBar, ZoneType zone, MediaType mediaType, long duration, long position) {
        // Both values are cast to int. Milliseconds above Integer.MAX_VALUE, about 24.8 days, wrap
        // when cast.
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) position);
        updateTimeDisplay((int) position, duration);
    }

    protected void updatePlaybackPosition(ZoneType zone, MediaType mediaType, long duration, long position) {
        if (seekBar != null) {
            updateProgress(seekBar, progressBar, zone, mediaType, duration, position);
        }
    }

    protected void updateTimeDisplay(int elapsed, long duration) {
        // Only elapsedView is checked; durationView is taken from the same layout and assumed
        // present with it.
        if (elapsedView != null) {
            elapsedView.setText(formatTime(elapsed));
            durationView.setText(formatTime(duration));
        }
    }

    /**
     * Widens the duration to long so both overloads share one formatter.
     */
    protected void updateTimeDisplay(int elapsed, int duration) {
        updateTimeDisplay(elapsed, (long) duration);
    }

    private static String formatTime(long millis) {
        // Example: 125000 ms gives 125 s, shown as "2:05". Minutes are not split into hours, so
        // 3600000 ms shows as "60:00". A negative time such as -1500 gives -1 s, which is clamped
        // to 0 and shown as "0:00".
        long seconds = Math.max(0, millis / 1000);
        // Locale.US keeps ASCII digits whatever the device locale.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The seek bar listener ignores the returned value; overriding is the only way to act on a
     * seek.
     */
    protected boolean onSeekStart(SeekBar seekBar) {
        return false;
    }

    protected boolean onSeekStop(SeekBar seekBar) {
        return false;
    }

    // Control buttons: by default play/pause, skip and back, shuffle and repeat go to the player of the zone

    protected void onPlayPauseButtonClicked(View view) {
        PlayerManager player = PlayerManager.getInstance();
        // The action depends on the state read just now: a playing zone is paused, and any other
        // zone is resumed.
        if (player.isPlaying(getZoneType())) {
            player.pause(getZoneType());
        } else {
            player.resume(getZoneType());
        }
        // Redraws the buttons at once, from whatever state the player reports right after the
        // call.
        updatePlayControls();
    }

    protected void onNextButtonClicked(View view) { onNextTrackClicked(view); }
    protected void onNextTrackClicked(View view) {
        PlayerManager.getInstance().skipForward(getZoneType());
    }

    protected void onPreviousButtonClicked(View view) {
        // Unlike next track, this goes through the zone index that PlayFiController gives for the
        // zone.
        PlayerManager.getInstance().playPreviousTrack(zoneIndex(), false);
    }

    protected void onShuffleClicked(View view) {
        PlayerManager.getInstance().toggleShuffle(zoneIndex());
        updatePlayControls();
    }

    protected void onRepeatClicked(View view) {
        // Repeat has no selected state in updateControlButton, so the refresh only redraws the
        // other buttons.
        PlayerManager.getInstance().toggleRepeat(zoneIndex());
        updatePlayControls();
    }

    protected void onStopClicked(View view) {
        // By default stop toggles play and pause like PLAY_PAUSE does.
        onPlayPauseButtonClicked(view);
    }

    /**
     * Favourite, logout, thumbs and live-switch actions do nothing unless a subclass overrides
     * them.
     */
    protected void onFavoriteClicked(View view) {
    }

    protected void onLogoutClicked(View view) {
    }

    /** The app logs through AppLogger (logcat) only, so there is no playback log file to close. */
    protected void closeLogFile() {
    }

    /** A free (limited) account of the service, which the screen may tell about. */
    protected boolean isFreeAccount() {
        return false;
    }

    protected void onThumbsUpClicked(View view) {
    }

    protected void onThumbsDownClicked(View view) {
    }

    public void onLiveSwitchCancelled() {
    }

    private int zoneIndex() {
        return PlayFiController.getInstance().getZoneIndex(getZoneType());
    }

    /** Sets a button's image, enabled and selected state from the zone's playback. */
    protected void updateControlButton(ControlButton button, View view) {
        // Example: THUMBS_UP with isControlEnabled true but isRatingEnabled false is disabled; the
        // rating flag has no effect on non-rating buttons.
        view.setEnabled(isControlEnabled(button) && (!isRatingButton(button) || isRatingEnabled()));
        switch (button) {
            case PLAY_PAUSE:
                ((ImageButton) view).setImageResource(PlayerManager.getInstance().isPlaying(getZoneType())
                        ? R.drawable.ic_notification_pause : R.drawable.ic_notification_play);
                break;
            case SHUFFLE:
                view.setSelected(isShuffleOn());
                break;
            case FAVORITE:
                // An unsupported favourite button is hidden but stays in the map and keeps being
                // updated.
                view.setVisibility(isFavoriteSupported() ? View.VISIBLE : View.GONE);
                view.setSelected(isCurrentStationFavorite());
                break;
            case THUMBS_UP:
                view.setSelected(isCurrentTrackThumbsUp());
                break;
            case THUMBS_DOWN:
                view.setSelected(isCurrentTrackThumbsDown());
                break;
            default:
                break;
        }
    }

    protected void updatePlayControls() {
        PlayerManager player = PlayerManager.getInstance();
        // Set only while the zone is playing or paused; in any other state, such as stopped, it
        // becomes null.
        nowPlayingInfo = player.isPlaying(getZoneType()) || player.isPaused(getZoneType())
                ? ApplicationSingleton.getInstance().getNowPlayingInfo(player.getMediaType(getZoneType())) : null;
        for (Map.Entry<ControlButton, ImageButton> entry : buttons.entrySet()) {
            updateControlButton(entry.getKey(), entry.getValue());
        }
    }

    /** Shows the play/pause button as playing (true) or not, until the next refresh shows the zone's state. */
    protected void updatePlayPauseState(boolean playing) {
        // Nothing happens if this screen has no PLAY_PAUSE button.
        ImageButton button = buttons.get(ControlButton.PLAY_PAUSE);
        if (button != null) {
            button.setImageResource(playing ? R.drawable.ic_notification_pause : R.drawable.ic_notification_play);
        }
    }

    /** The view of the given control button, or null when this screen has none. */
    protected View findControlButton(ControlButton button) {
        return buttons.get(button);
    }

    /** Shows the zone's track and the controls again; forced when the track shown is no longer the current one. */
    protected void refreshDisplay() {
        // titleView is null before onCreateView and after onDestroyView, so events in those
        // windows do not touch views.
        if (titleView != null) {
            // the controls first: they set nowPlayingInfo, which the track views may read
            updatePlayControls();
            // With the default isCurrentTrack of true, force is false.
            updateTrackInfo(albumArtView, titleView, artistView, albumView, !isCurrentTrack());
        }
    }

    /**
     * Redraws the buttons only; the track views are left as they are.
     */
    protected void refreshLiveState() {
        updatePlayControls();
    }

    /** A new track was asked for: the screen shows what plays once it starts. */
    protected void onNewPlaybackRequest() {
        refreshDisplay();
    }

    protected void setQualityLabel(String label) {
        // Assumes the layout has a quality label. A null label hides the view, and setText(null)
        // leaves it empty.
        qualityLabel.setText(label);
        qualityLabel.setVisibility(label != null ? View.VISIBLE : View.GONE);
    }

    protected void showMessage(String message) {
        // Uses the application context, which needs an attached activity; getActivity() is null
        // when the fragment is detached.
        Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    protected void showProgressDialog() {
        // Created once, with the activity current at that time, and reused on later calls.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.Loading));
            // The user cannot dismiss the dialog; it closes only through hideProgressDialog, which
            // onDestroyView also calls.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each of these reads getActivity(), so they need the fragment to be attached; getAppContext
     * throws a NullPointerException otherwise.
     */
    protected Context getAppContext() { return getActivity().getApplicationContext(); }
    protected Context getHostContext() { return getActivity(); }
    protected Activity getHostActivity() { return getActivity(); }
    protected LocalBroadcastManager getBroadcastManager() { return LocalBroadcastManager.getInstance(getActivity()); }
    protected LocalBroadcastManager getLocalBroadcastManager() { return getBroadcastManager(); }
    protected LocalBroadcastManager getBroadcaster() { return getBroadcastManager(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // Setup comes before restore, so the restore hooks can rely on what onInitialize prepared.
        onInitialize(savedInstanceState);
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int theme = getThemeResId();
        // A theme id of 0 keeps the inflater's context. Otherwise the theme wraps it, and the
        // buttons built below use the same themed context.
        Context context = theme != 0 ? new ContextThemeWrapper(inflater.getContext(), theme) : inflater.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.generic_now_playing, container, false);
        albumArtView = (ImageView) view.findViewById(R.id.album_art);
        titleView = (TextView) view.findViewById(R.id.track_title);
        artistView = (TextView) view.findViewById(R.id.track_artist);
        albumView = (TextView) view.findViewById(R.id.track_album);
        qualityLabel = (TextView) view.findViewById(R.id.quality_label);
        elapsedView = (TextView) view.findViewById(R.id.elapsed_time);
        durationView = (TextView) view.findViewById(R.id.duration_time);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        seekBar = (SeekBar) view.findViewById(R.id.now_playing_seek_bar);
        // The seek bar is set up with listeners even when hidden.
        seekBar.setVisibility(hasSeekBar() ? View.VISIBLE : View.GONE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Drag progress is not acted on; only the start and end of a touch reach onSeekStart
            // and onSeekStop.
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                onSeekStart(bar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                onSeekStop(bar);
            }
        });
        LinearLayout controls = (LinearLayout) view.findViewById(R.id.playback_controls_layout);
        // onCreateView runs again when a view is re-created, for example on return from the back
        // stack, so old buttons must not stay mapped.
        buttons.clear();
        for (final ControlButton button : getControlButtons()) {
            ImageButton buttonView = new ImageButton(context);
            buttonView.setImageResource(iconOf(button));
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onControlClicked(button, v);
                }
            });
            // A width of 0 with weight 1 gives each button an equal share of the row.
            controls.addView(buttonView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // A duplicate button value replaces the earlier view here.
            buttons.put(button, buttonView);
        }
        ImageButton favorite = buttons.get(ControlButton.FAVORITE);
        if (favorite != null) {
            // Registered once for each created view, together with the tear-down in onDestroyView.
            registerFavoriteReceiver(context, favorite, savedInstanceState);
        }
        return view;
    }

    private static int iconOf(ControlButton button) {
        switch (button) {
            case NEXT_TRACK: return R.drawable.ic_notification_forward;
            case PREVIOUS_TRACK: return R.drawable.ic_notification_previous;
            case PLAY_STOP: return R.drawable.ic_notification_stop;
            case SHUFFLE: return R.drawable.generic_now_playing_shuffle;
            case REPEAT: return R.drawable.generic_now_playing_repeat;
            // Every button starts with a fixed icon; selection and the play/pause icon are set
            // later by updateControlButton.
            case FAVORITE: return R.drawable.internet_radio_favorite_on;
            case THUMBS_UP: return R.drawable.ic_notification_thumbs_up_off;
            case THUMBS_DOWN: return R.drawable.ic_notification_thumbs_down_off;
            // PLAY_PAUSE is the only value that reaches the default case.
            default: return R.drawable.ic_notification_play;
        }
    }

    private void onControlClicked(ControlButton button, View view) {
        switch (button) {
            case PLAY_PAUSE: onPlayPauseButtonClicked(view); break;
            case PLAY_STOP: onStopClicked(view); break;
            case NEXT_TRACK: onNextButtonClicked(view); break;
            case PREVIOUS_TRACK: onPreviousButtonClicked(view); break;
            case SHUFFLE: onShuffleClicked(view); break;
            case REPEAT: onRepeatClicked(view); break;
            case FAVORITE: onFavoriteClicked(view); break;
            case THUMBS_UP: onThumbsUpClicked(view); break;
            // THUMBS_DOWN is the only value that reaches the default case.
            default: onThumbsDownClicked(view); break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is styled only in an AppCompatActivity, and the styling is applied again
        // on every resume.
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                if (getTitleText() != null) {
                    actionBar.setTitle(getTitleText());
                }
                if (getNowPlayingColorPrimaryResId() != 0) {
                    // ContextCompat.getColor turns the colour resource id into a colour value for
                    // the drawable.
                    actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), getNowPlayingColorPrimaryResId())));
                }
                if (getBackArrowResId() != 0) {
                    actionBar.setHomeAsUpIndicator(getBackArrowResId());
                }
            }
        }
        // The listener is added for the zone current at resume. The refresh right after it catches
        // up with anything that changed while paused.
        PlayerManager.getInstance().addListener(playerListener, getZoneType());
        refreshDisplay();
        // Runs last, after the listener is added and the screen is refreshed.
        onFragmentResumed(savedState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // No player events reach the screen from here until the next onResume.
        PlayerManager.getInstance().removeListener(playerListener, getZoneType());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Same check as registration in onCreateView, so the tear-down is called only when a
        // favourite receiver was set up.
        if (buttons.containsKey(ControlButton.FAVORITE)) {
            tearDownReceiver();
        }
        hideProgressDialog();
        // Clearing titleView makes refreshDisplay do nothing until a new view is created.
        titleView = null;
    }
}
