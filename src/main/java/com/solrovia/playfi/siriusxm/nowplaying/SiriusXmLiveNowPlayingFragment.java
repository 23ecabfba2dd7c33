/*
 * Shows the SiriusXM live-radio screen, where playback can trail the live broadcast by up to 18000
 * seconds and the user can jump back to live. A java.util.Timer, started on pause and also by
 * onResume when the zone is playing, broadcasts update_elapsed_time each second. The receiver
 * registered in onResume turns each broadcast into a position from the manager's seconds behind
 * live, and it restores the live controls on on_live_playback_started. updateProgress turns the
 * same figure into the bars and, while playing, raises a buffer-almost-full dialog near the limit
 * and forces a switch to live past it. The next-track slot becomes a Live button that starts a
 * SwitchToLiveTask, while the previous-track slot carries the channel logo.
 */
package com.solrovia.playfi.siriusxm.nowplaying;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.SxmTypes.ContentType;
import com.solrovia.playfi.sdk.siriusxm.TrackInfo;
import com.solrovia.playfi.siriusxm.ui.SiriusXmDialogs.DialogType;
import com.solrovia.playfi.siriusxm.ui.actions.ChannelListener;
import com.solrovia.playfi.siriusxm.ui.task.SwitchToLiveTask;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.playfi.widget.ImageManager;
import com.solrovia.pr5utility.R;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SiriusXmLiveNowPlayingFragment extends AbsNowPlayingFragment implements ChannelListener {

    private SxmManager siriusXmManager;

    private Timer elapsedTimer;
    private SwitchToLiveTask switchToLiveTask;
    private BroadcastReceiver elapsedTimeReceiver;
    private boolean bufferAlmostFullShown;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every manager call in this class goes through this field, so onAttach must run before
        // any override that reads it.
        siriusXmManager = SxmManager.getInstance();
    }

    @Override
    protected CharSequence getNowPlayingTitle() {
        // Live metadata is a TrackInfo; with no metadata or any other type, the title is empty.
        return ((siriusXmManager.getCurrentMetadata() != null) && (siriusXmManager.getCurrentMetadata() instanceof TrackInfo)) ?
                ((TrackInfo) siriusXmManager.getCurrentMetadata()).getTitle() : "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request is repeated whenever the arguments still hold true, which lasts until
        // clearNewPlaybackRequest writes false into them.
        if (getArguments() != null && getArguments().getBoolean("com.solrovia.playfi.siriusxm.extra.is_new_playback_request")) {
            onNewPlaybackRequest();
        }
    }

    @Override
    protected void updateControlButton(ControlButton button, View view) {
        // Only the next-track slot is restyled; the other buttons keep what the base class gives
        // them.
        if (button == ControlButton.NEXT_TRACK) {
            final ImageButton buttonView = (ImageButton) view;
            // Both variants stack the same Live label under a different icon and in a different
            // text colour, so pressing swaps only the icon and the colour.
            final BitmapDrawable pressedDrawable = createCombinedDrawable(getResources(), R.drawable.sirius_now_playing_live_down, createLabelBitmap(R.color.siriusxm_goto_live_text_down_color, getString(R.string.Live)));
            final BitmapDrawable drawable = createCombinedDrawable(getResources(), R.drawable.sirius_now_playing_live_up, createLabelBitmap(R.color.siriusxm_goto_live_text_up_color, getString(R.string.Live)));
            final StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first entry that matches, so the pressed and focused
            // entries must come before the wildcard, which matches every state.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
            stateListDrawable.addState(StateSet.WILD_CARD, drawable);
            buttonView.setImageDrawable(stateListDrawable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register a BroadcastReceiver for elapsed time and live playback events.
        if (elapsedTimeReceiver != null) {
            // A receiver left from an earlier resume without an onStop is dropped first, so two
            // receivers are not registered at once.
            getHostActivity().unregisterReceiver(elapsedTimeReceiver);
        }
        elapsedTimeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().contentEquals("update_elapsed_time")) {
                    // Remaining is 18000 minus the seconds behind live, e.g. 3000 gives 15000.
                    int remaining = 18000 - siriusXmManager.getSecondsBehindLive();
                    updatePlaybackPosition(playbackStateHolder.getCurrentZoneType(), MediaType.SIRIUSXM_RADIO, remaining, 0);
                } else if (intent.getAction().contentEquals("on_live_playback_started")) {
                    // A live start reported by broadcast restores the live controls through
                    // updateForLivePlayback.
                    updateForLivePlayback();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_elapsed_time");
        intentFilter.addAction("on_live_playback_started");
        // Each registration here is paired with the unregisterReceiver call in onStop. The senders are the app's
        // own: not exported from API 33 on, and below it only holders of the app's signature permission reach it.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            getHostActivity().registerReceiver(elapsedTimeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getHostActivity().registerReceiver(elapsedTimeReceiver, intentFilter, getHostActivity().getPackageName() + ".permission.APP_BROADCAST", null);
        }

        // Fills the time display right away from the manager, before the first timer broadcast
        // arrives.
        final int elapsed = siriusXmManager.getSecondsBehindLive();
        final int remaining = 18000 - siriusXmManager.getSecondsBehindLive();
        updateTimeDisplay(remaining, elapsed);

        // The button lookup needs an inflated view. While content is live there is nothing to jump
        // to, so the Live button is hidden but keeps its space; otherwise it is shown.
        if (getView() != null) {
            ((ImageButton) findControlButton(ControlButton.NEXT_TRACK)).setVisibility((siriusXmManager.getContentType() == ContentType.LIVE) ? View.INVISIBLE : View.VISIBLE);
        }

        // On resume, the timer follows playback: a stopped zone has no timer, a playing zone gets
        // a fresh one, and any other state leaves the timer as it is.
        if (playbackUtils.isStopped(playbackStateHolder.getCurrentZoneType())) {
            if (elapsedTimer != null) {
                elapsedTimer.cancel();
                elapsedTimer = null;
            }
        } else if (playbackUtils.isPlaying(playbackStateHolder.getCurrentZoneType())) {
            startElapsedTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Matches the registration in onResume; the field is nulled so the next onResume does not
        // unregister it a second time.
        getHostActivity().unregisterReceiver(elapsedTimeReceiver);
        elapsedTimeReceiver = null;
    }

    @Override
    public void onDetach() {
        // Cancelled before the base detach, since each tick broadcasts through getHostActivity().
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
        super.onDetach();
    }

    @Override
    protected boolean isPlaybackControlEnabled() {
        return true;
    }

    @Override
    protected MediaType getMediaType() {
        return MediaType.SIRIUSXM_RADIO;
    }

    @Override
    protected ZoneType getZoneType() {
        return playbackStateHolder.getCurrentZoneType();
    }

    @StyleRes
    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM_NowPlayingChannel;
    }

    @Override
    protected int getListIconResId() {
        return R.drawable.sirusxm_list_icon;
    }

    @Override
    protected int getPrimaryDarkColorRes() {
        return R.color.siriusxm_material_colorPrimaryDark;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.siriusxm_material_colorPrimaryDark;
    }

    @Override
    protected int getNowPlayingPrimaryColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getPrimaryColorRes() {
        return R.color.siriusxm_material_colorPrimary;
    }

    @Override
    protected int getAlbumArtResId() {
        return R.drawable.sirius_now_playing_art;
    }

    @Override
    protected boolean isFavoriteSupported() {
        return false;
    }

    @Override
    protected void saveTimerState(Bundle outState) {
        // Only a running timer is recorded, and saving also cancels it; restoreTimerState starts a
        // fresh timer when the flag is true.
        if (elapsedTimer != null) {
            outState.putBoolean("is_timer_running", true);
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
    }

    @Override
    protected void restoreTimerState(Bundle savedInstanceState) {
        // A missing key reads as false, so a Bundle saved without a running timer starts nothing.
        if (savedInstanceState.getBoolean("is_timer_running")) {
            startElapsedTimer();
        }
    }

    private void startElapsedTimer() {
        // The first tick fires immediately (delay 0), then every 1000 ms. Each call creates a new
        // Timer, cancelling any previous one, and replaces the field.
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
        elapsedTimer = new Timer();
        elapsedTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("update_elapsed_time");
                // The tick runs on the Timer's own thread and only sends a broadcast; the view
                // update happens in the receiver registered in onResume.
                getHostActivity().sendBroadcast(intent);
            }
        }, 0, 1000L);
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArtImageView, TextView titleTextView, TextView artistTextView, TextView ratingTextView, boolean isRatingEnabled) {
        // Update the player information.
        if ((siriusXmManager.getCurrentMetadata() != null) && (siriusXmManager.getCurrentMetadata() instanceof TrackInfo)) {
            final TrackInfo nowPlaying = (TrackInfo) siriusXmManager.getCurrentMetadata();
            // A non-empty song title replaces the channel title. The artist, when non-empty,
            // becomes the artist line; otherwise the artist line is empty.
            final String titleString = !StringUtils.isEmpty(siriusXmManager.getNowPlayingTitle()) ? siriusXmManager.getNowPlayingTitle() : nowPlaying.getTitle();
            final String artistString = !StringUtils.isEmpty(siriusXmManager.getNowPlayingArtist()) ? siriusXmManager.getNowPlayingArtist() : "";
            titleTextView.setText(titleString);
            artistTextView.setText(artistString);
            // The previous-track button holds the channel logo, and CENTER_INSIDE scales the logo
            // down to fit without cropping.
            final ImageButton previousButton = (ImageButton) findControlButton(ControlButton.PREVIOUS_TRACK);
            previousButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            final Bitmap albumArt = playbackUtils.getAlbumArt(false, playbackStateHolder.getCurrentZoneType());
            // The service name is handed to ImageManager as the logo's image source.
            final String channelLogoUrl = nowPlaying.getServiceName();

            if (albumArt == null) {
                albumArtImageView.setImageResource(getAlbumArtResId());
            } else {
                try {
                    albumArtImageView.setImageBitmap(albumArt);

                    // The logo is loaded only after album art has been set; with no art, the
                    // button keeps whatever image it already has.
                    if (channelLogoUrl != null && !StringUtils.isBlank(channelLogoUrl)) {
                        // Populate the channel logo button with correct channel logo.
                        final ImageManager imageManager = ImageManager.getInstance();
                        previousButton.setTag(channelLogoUrl);
                        imageManager.displayImage(channelLogoUrl,
                                previousButton,
                                R.drawable.siriusxm_logo_small);
                    }
                } catch (NullPointerException e) {
                    // The catch also covers the logo load, so a NullPointerException there
                    // likewise falls back to the default art.
                    AppLogger.error(TAG, "NullPointerException when dealing with Album Art (Possible Corruption!) - Using Default Album Art!", e);
                    albumArtImageView.setImageResource(getAlbumArtResId());
                }
            }
        }
    }

    @Override
    public void onPlaybackEvent(ZoneType zoneType, MediaType mediaType, PlaybackEvent playbackEvent) {
        super.onPlaybackEvent(zoneType, mediaType, playbackEvent);

        switch (playbackEvent) {
            // Starting or resuming clears the pending request and stops the tick timer.
            case PLAY_STARTED:
            case RESUMED:
                clearNewPlaybackRequest();

                if (elapsedTimer != null) {
                    elapsedTimer.cancel();
                    elapsedTimer = null;
                }
                break;
            case PAUSED:
                // Pausing starts the one-second tick and shows the Live button, which onResume and
                // updateForLivePlayback hide while content is live.
                startElapsedTimer();
                if (getView() != null) {
                    ((ImageButton) findControlButton(ControlButton.NEXT_TRACK)).setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Playback event does not need to be handle.
                break;
        }
    }

    /**
     * Writes false into the arguments that onActivityCreated checks, then redraws.
     */
    public void clearNewPlaybackRequest() {
        if (getArguments() != null) {
            getArguments().putBoolean("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", false);
        }
        refreshDisplay();
    }

    /**
     * The previous-track slot only shows the channel logo, so a tap does nothing.
     */
    @Override
    protected void onPreviousButtonClicked(View view) {
    }

    @Override
    protected void onNextButtonClicked(View view) {
        // The Live button jumps back to the live broadcast; while a task is still held, repeated
        // taps start no second one.
        switchToLivePlayback();
    }

    @Override
    protected ArrayList<ControlButton> getControlButtons() {
        ArrayList<ControlButton> controlButtons = new ArrayList<>();
        controlButtons.add(ControlButton.PREVIOUS_TRACK);
        controlButtons.add(ControlButton.PLAY_PAUSE);
        controlButtons.add(ControlButton.NEXT_TRACK);
        return controlButtons;
    }

    @Override
    protected boolean hasSeekBar() {
        // Tells the base class this screen has no seek bar, although updateProgress still sets
        // both bars.
        return false;
    }

    @Override
    protected boolean isLivePlayback() {
        // Decided by the manager's content type, which onPlayPauseButtonClicked changes from LIVE
        // to NON_LIVE.
        return siriusXmManager.getContentType() == ContentType.LIVE;
    }

    @Override
    protected int getLiveLabelResId() {
        return R.string.Live;
    }

    private void updateForLivePlayback() {
        // Once playback is live, play/pause is enabled, refreshLiveState is called on the base
        // class, and the Live button is hidden. All three need the view.
        if (getView() != null) {
            ((ImageButton) findControlButton(ControlButton.PLAY_PAUSE)).setEnabled(true);
            refreshLiveState();
            ((ImageButton) findControlButton(ControlButton.NEXT_TRACK)).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void updateProgress(SeekBar seekBar, ProgressBar progressBar, ZoneType zoneType, MediaType mediaType, long progress, long duration) {
        super.updateProgress(seekBar, progressBar, zoneType, mediaType, progress, duration);
        // Elapsed is the seconds behind live and remaining is the rest of the 18000; at 3000
        // behind, remaining is 15000, and 15000 / 18000 is about 0.833, so both bars show 83.
        final int elapsed = siriusXmManager.getSecondsBehindLive();
        final int remaining = 18000 - siriusXmManager.getSecondsBehindLive();
        updateTimeDisplay(remaining, elapsed);

        // Update the seek bar position.
        int progressPercent = (int) ((remaining / 18000.0f) * 100.0);
        seekBar.setProgress(progressPercent);
        progressBar.setProgress(progressPercent);

        // The buffer is only checked while playing.
        if (!playbackUtils.isPlaying(playbackStateHolder.getCurrentZoneType())) {
            return;
        }

        // If the buffered content is almost full (within 900 of the maximum buffer time) show the BUFFER ALMOST FULL dialog.
        if (siriusXmManager.getSecondsBehindLive() > (18000 - 900)) {
            // The dialog is broadcast once, and the flag stays set until the buffer overruns. More
            // than 18000 seconds behind live therefore dismisses the dialog and switches to live
            // only on an update after the dialog has been shown.
            if (!bufferAlmostFullShown) {
                // At 17200 seconds behind live, 17200 > 17100 sends the dialog once; a later
                // update at 18050 takes the else branch, dismisses the dialog and switches to
                // live.
                bufferAlmostFullShown = true;

                final Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
                intent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", DialogType.BUFFER_ALMOST_FULL.ordinal());
                // The dialog type travels as its enum ordinal, so reordering DialogType changes
                // the number sent.
                LocalBroadcastManager.getInstance(getHostActivity()).sendBroadcast(intent);
            } else {
                if (siriusXmManager.getSecondsBehindLive() > 18000) {
                    AppLogger.verbose("SiriusXmNowPlayingActivity", "!!!!!!!!==== Buffer Runs Out... Switching to LIVE playback ");

                    // Dismiss the BUFFER ALMOST FULL dialog.
                    bufferAlmostFullShown = false;
                    final Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.siriusxm.dismiss_generic_dialog");
                    LocalBroadcastManager.getInstance(getHostActivity()).sendBroadcast(intent);

                    // Switch to LIVE playback.
                    switchToLivePlayback();
                }
            }
        }
    }

    private void switchToLivePlayback() {
        // Only one switch runs at a time: a task is created only when the field is empty, and
        // onLiveSwitchCancelled empties it.
        if (switchToLiveTask == null) {
            // The fragment is handed to the task as its ChannelListener.
            switchToLiveTask = new SwitchToLiveTask(getHostActivity(), this);
            switchToLiveTask.execute();
        }
    }

    @Override
    protected void onPlayPauseButtonClicked(View view) {
        // A press while live marks the content NON_LIVE before the base class handles it, so
        // isLivePlayback returns false afterwards until something sets LIVE again.
        if (siriusXmManager.getContentType() == ContentType.LIVE) {
            siriusXmManager.setContentType(ContentType.NON_LIVE);
        }

        super.onPlayPauseButtonClicked(view);
    }

    @Override
    public void onLiveSwitchCancelled() {
        if (switchToLiveTask != null) {
            // Reset our reference so that a new task can be started.
            switchToLiveTask = null;
        }
    }

    /**
     * Stacks the icon above the label in a new ARGB_8888 bitmap as wide as the wider of the two
     * and centres the narrower one. For example, an icon 48 wide and a label 60 wide give a width
     * of 60 and an icon offset of 30 - 24 = 6.
     */
    private BitmapDrawable createCombinedDrawable(Resources resources, int originalDrawable, Bitmap text) {
        final Bitmap bm = BitmapFactory.decodeResource(resources, originalDrawable);

        int bitmapOffsetX = 0;
        int labelOffsetX = 0;
        int width = bm.getWidth();
        if (width < text.getWidth()) {
            width = text.getWidth();
            bitmapOffsetX = width / 2 - bm.getWidth() / 2;
        } else if (width > text.getWidth()) {
            labelOffsetX = width / 2 - text.getWidth() / 2;
        }

        // The height is the sum of both, and the label is drawn starting at the icon's bottom
        // edge.
        int height = bm.getHeight() + text.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(bm, bitmapOffsetX, 0f, null);
        canvas.drawBitmap(text, labelOffsetX, bm.getHeight(), null);
        return new BitmapDrawable(resources, result);
    }

    /**
     * Converts dp to pixels against the 160 dpi baseline: 10 at densityDpi 320 gives 10 * 2 = 20.
     */
    private float toPixels(float dpi) {
        final Resources resources = getResources();
        float densityDpi = (float) resources.getDisplayMetrics().densityDpi;
        return dpi * (densityDpi / 160f);
    }

    private Bitmap createLabelBitmap(@ColorRes int textColor, String text) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(getResources().getDimension(R.dimen.siriusxm_goto_live_text_size));
        textPaint.setColor(ContextCompat.getColor(getHostContext(), textColor));
        textPaint.setTextAlign(Paint.Align.LEFT);

        // ascent is negative, measured upward from the baseline, so negating it gives the drop
        // from the top of the bitmap to the baseline and keeps tall glyphs inside.
        float baseline = -textPaint.ascent();

        // Adding 0.5 before the int cast rounds to the nearest pixel: 41.3 becomes 41 and 41.6
        // becomes 42.
        int width = (int) (textPaint.measureText(text) + 0.5f);
        int height = (int) (baseline + textPaint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, textPaint);
        return image;
    }
}
