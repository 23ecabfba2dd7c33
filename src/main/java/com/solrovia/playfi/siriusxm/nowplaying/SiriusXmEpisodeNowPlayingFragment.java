/*
 * Drives the now-playing screen for a SiriusXM episode by filling in the hooks of
 * AbsNowPlayingFragment: theme, colours, artwork, a single play/pause control, the title lines and
 * the progress bars. All track data comes from the SxmManager singleton, which onAttach must store
 * before any other override reads it, and the episode is shown only while the manager's current
 * metadata is a NowPlaying. A new-playback-request flag in the fragment arguments starts a request
 * in onActivityCreated. The flag is cleared, followed by a redraw, once playback starts or the
 * track ends. Progress is the manager's own playback position taken as a share of the duration the
 * base class passes in.
 */
package com.solrovia.playfi.siriusxm.nowplaying;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.siriusxm.NowPlaying;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

public class SiriusXmEpisodeNowPlayingFragment extends AbsNowPlayingFragment {

    private SxmManager siriusXmManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every metadata read in this class goes through this field, so it stays null until the
        // fragment has been attached.
        siriusXmManager = SxmManager.getInstance();
    }

    @Override
    protected CharSequence getNowPlayingTitle() {
        // With no metadata, or metadata of another type, the title is empty; otherwise the
        // episode's URL serves as the title.
        return ((siriusXmManager.getCurrentMetadata() != null) && (siriusXmManager.getCurrentMetadata() instanceof NowPlaying)) ?
                ((NowPlaying) siriusXmManager.getCurrentMetadata()).getUrl() : "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag lives in the arguments Bundle, so a recreated fragment repeats the request
        // until clearNewPlaybackRequest has written false back into that same Bundle.
        if (getArguments() != null && getArguments().getBoolean("com.solrovia.playfi.siriusxm.extra.is_new_playback_request")) {
            onNewPlaybackRequest();
        }
    }

    @Override
    protected boolean isPlaybackControlEnabled() {
        return true;
    }

    @Override
    protected MediaType getMediaType() {
        return MediaType.SIRIUSXM_EPISODE;
    }

    @Override
    protected ZoneType getZoneType() {
        return playbackStateHolder.getCurrentZoneType();
    }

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

    /**
     * Episodes keep no tick timer of their own, so there is nothing to save here or to restore
     * below.
     */
    @Override
    protected void saveTimerState(Bundle outState) {
    }

    @Override
    protected void restoreTimerState(Bundle savedInstanceState) {
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArtImageView, TextView titleTextView, TextView artistTextView, TextView ratingTextView, boolean isRatingEnabled) {
        // Update the player information.
        if ((siriusXmManager.getCurrentMetadata() != null) && (siriusXmManager.getCurrentMetadata() instanceof NowPlaying)) {
            final NowPlaying nowPlaying = (NowPlaying) siriusXmManager.getCurrentMetadata();
            // A non-empty episode name replaces the URL as the title. The episode description, when
            // non-empty, is the artist line; otherwise the artist line is empty.
            final String titleString = !StringUtils.isEmpty(siriusXmManager.getNowPlayingTitle()) ? siriusXmManager.getNowPlayingTitle() : nowPlaying.getUrl();
            final String artistString = !StringUtils.isEmpty(siriusXmManager.getNowPlayingArtist()) ? siriusXmManager.getNowPlayingArtist() : "";
            titleTextView.setText(titleString);
            artistTextView.setText(artistString);

            // Art is fetched for the current zone on each refresh; when none is returned, the
            // bundled SiriusXM artwork is shown instead.
            final Bitmap albumArt = playbackUtils.getAlbumArt(false, playbackStateHolder.getCurrentZoneType());

            if (albumArt == null) {
                albumArtImageView.setImageResource(getAlbumArtResId());
            } else {
                // If setting the bitmap throws a NullPointerException, it is logged and the
                // default artwork is used, so the title and artist already set stay in place.
                try {
                    albumArtImageView.setImageBitmap(albumArt);
                } catch (NullPointerException e) {
                    AppLogger.error(TAG, "NullPointerException when dealing with Album Art (Possible Corruption!) - Using Default Album Art!", e);
                    albumArtImageView.setImageResource(getAlbumArtResId());
                }
            }
        }
    }

    @Override
    protected ArrayList<ControlButton> getControlButtons() {
        // Only play/pause is offered; episodes get no previous, next or Live button here.
        ArrayList<ControlButton> controlButtons = new ArrayList<>();
        controlButtons.add(ControlButton.PLAY_PAUSE);
        return controlButtons;
    }

    @Override
    public void onPlaybackEvent(ZoneType zoneType, MediaType mediaType, PlaybackEvent playbackEvent) {
        super.onPlaybackEvent(zoneType, mediaType, playbackEvent);
        switch (playbackEvent) {
            case PLAY_STARTED:
                // Once playback has begun, the pending request is marked handled, so a later
                // onActivityCreated will not start it again.
                clearNewPlaybackRequest();
                break;
            // Reaching the end of the track also clears the request, then logs and shows a short
            // toast saying the end of the playlist was reached.
            case END_OF_TRACK:
                clearNewPlaybackRequest();
                AppLogger.error(TAG, "onSystemStateChanged - End of Playlist (1)");
                Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
                break;
            default:
                // Playback event does not need to be handle.
                break;
        }
    }

    @Override
    protected void updateProgress(SeekBar seekBar, ProgressBar progressBar, ZoneType zoneType, MediaType mediaType, long progress, long duration) {
        super.updateProgress(seekBar, progressBar, zoneType, mediaType, progress, duration);
        // The position comes from the manager rather than the progress argument, and the same
        // value feeds both the time text and the bars.
        final int positionedTime = siriusXmManager.getPlaybackPosition();
        updateTimeDisplay(positionedTime, duration);

        // Update the seek bar position.
        int progressPercent = (int) ((positionedTime / (float) duration) * 100.0);
        // For position 90 and duration 300 the float division gives 0.3, so both bars are set to
        // 30; integer division would have dropped the fraction to 0.
        seekBar.setProgress(progressPercent);
        progressBar.setProgress(progressPercent);
    }

    /**
     * Writes false into the same arguments Bundle that onActivityCreated checks, then asks the
     * base class to redraw; with no arguments, only the redraw happens.
     */
    private void clearNewPlaybackRequest() {
        if (getArguments() != null) {
            getArguments().putBoolean("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", false);
        }
        refreshDisplay();
    }
}
