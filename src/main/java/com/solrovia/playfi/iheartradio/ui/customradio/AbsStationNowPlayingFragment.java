/*
 * Gives the shared now-playing screen to every station that plays songs. Subclasses say which
 * station and song are current and how a song is rated. This class turns those answers into the
 * state of the thumbs and favourite buttons. Taps on thumbs or favourite run one at a time in a
 * StationActionTask. On success the task broadcasts a favourite-update action, and this screen's
 * own receiver answers that action by refreshing the controls.
 */
package com.solrovia.playfi.iheartradio.ui.customradio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.PlaybackStateHolder;
import com.solrovia.playfi.PlaybackUtils;
import com.solrovia.playfi.iheartradio.ui.AccountGate;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.StationTypeCode;
import com.solrovia.playfi.sdk.iheartradio.ThumbsRating;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * Now-playing screen for a station with songs: the station's title, the song, thumbs for the song and the station
 * as a favourite. A subclass names the station, its song and how a song is rated.
 */
public abstract class AbsStationNowPlayingFragment extends AbsNowPlayingFragment {

    /**
     * Set in onAttach, so it is null until the fragment is attached.
     */
    protected IHeartRadioManager radioManager;
    private BroadcastReceiver favoriteReceiver;
    /**
     * Set by startAction and cleared in handleResult. While it is set, every later thumbs or
     * favourite tap is dropped, so at most one action runs at a time.
     */
    private boolean actionInProgress;

    private enum ActionType {
        VOTE_UP,
        VOTE_DOWN,
        UPDATE_FAVORITE
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        radioManager = IHeartRadioManager.getInstance();
    }

    @Override
    protected void registerFavoriteReceiver(Context context, View favoriteButton, Bundle savedInstanceState) {
        favoriteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any sender of this action, including this screen's own finished task, makes the
                // thumbs and favourite buttons redraw from the current state.
                updatePlayControls();
            }
        };
        getBroadcaster().registerReceiver(favoriteReceiver, new IntentFilter("com.solrovia.playfi.iheart.station_favorite_update"));
    }

    @Override
    public void unregisterFavoriteReceiver() {
        getBroadcaster().unregisterReceiver(favoriteReceiver);
    }

    /** The station's id, null when none plays. */
    protected abstract String getStationId();

    /** The station's name, "" when none plays. */
    protected abstract String getStationName();

    protected abstract StationTypeCode getStationType();

    /** The song that plays, null when none is known. */
    protected abstract Track getCurrentTrack();

    /** Whether the listener gave the song a thumbs up (else: a thumbs down). */
    protected abstract boolean isRated(Track track, boolean up);

    /**
     * Returns true when the rating was accepted. A false return is reported as
     * IHEARTRADIO_REQ_ERROR_FAILED.
     */
    protected abstract boolean rate(Track track, String stationId, ThumbsRating rating) throws IHeartRadioException;

    /** The song (or what else plays) in the title and the first line. */
    protected abstract void showSong(TextView title, TextView line1);

    @Override
    protected ControllerEnums.ZoneType getPlaybackContext() {
        return PlaybackStateHolder.getCurrentZone();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected int getActionBarIconRes() {
        return R.drawable.iheartradio_ab_main_icon;
    }

    @Override
    protected int getNowPlayingToolbarColor() {
        return R.color.iheartradio_material_now_playing_colorPrimary;
    }

    @Override
    protected int getNowPlayingStatusBarColor() {
        return R.color.iheartradio_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getUpIndicatorRes() {
        return R.drawable.generic_noskin_ic_arrow_back_small;
    }

    @Override
    protected int getDefaultAlbumArtRes() {
        return R.drawable.iheartradio_logo_now_playing;
    }

    @Override
    protected CharSequence getTitleText() {
        return getStationName();
    }

    @Override
    protected ArrayList<ControlButton> getPlaybackControls() {
        ArrayList<ControlButton> controls = new ArrayList<>();
        controls.add(ControlButton.THUMBS_DOWN);
        controls.add(ControlButton.THUMBS_UP);
        controls.add(ControlButton.PLAY_PAUSE);
        controls.add(ControlButton.NEXT_TRACK);
        controls.add(ControlButton.FAVORITE);
        return controls;
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArtImageView, TextView title, TextView line1, TextView line2, boolean moreInfoShown) {
        showSong(title, line1);
        // When no bitmap is known for the zone, the fallback is the default iHeartRadio art rather
        // than the previous image.
        Bitmap art = PlaybackUtils.getAlbumArt(false, getPlaybackContext());
        if (art != null) {
            albumArtImageView.setImageBitmap(art);
        } else {
            albumArtImageView.setImageResource(getDefaultAlbumArtRes());
        }
    }

    @Override
    protected boolean isCurrentTrackThumbsUp() {
        Track track = getCurrentTrack();
        // With no known song, neither thumb shows as set, and isRated is never called with null.
        return track != null && isRated(track, true);
    }

    @Override
    protected boolean isCurrentTrackThumbsDown() {
        Track track = getCurrentTrack();
        return track != null && isRated(track, false);
    }

    @Override
    protected boolean isCurrentStationFavorite() {
        String stationId = getStationId();
        return stationId != null && radioManager.isFavoriteStation(stationId);
    }

    @Override
    protected void onThumbsUpClicked(View view) {
        startAction(ActionType.VOTE_UP);
    }

    @Override
    protected void onThumbsDownClicked(View view) {
        startAction(ActionType.VOTE_DOWN);
    }

    @Override
    protected void onFavoriteClicked(View view) {
        startAction(ActionType.UPDATE_FAVORITE);
    }

    private void startAction(ActionType action) {
        // Taps are ignored while no station plays (null id) or while another action is still
        // running.
        if (!actionInProgress && getStationId() != null) {
            actionInProgress = true;
            new StationActionTask(action).execute();
        }
    }

    private class StationActionTask extends BackgroundTask<Void, Void, IHeartRadioResult> {

        private final ActionType action;
        /**
         * These fields are read when the task is built on the tap. If the song changes while the
         * request runs, the vote still goes to the song that was shown.
         */
        private final String stationId = getStationId();
        private final String stationName = getStationName();
        private final Track track = getCurrentTrack();
        private boolean wasFavorite;

        StationActionTask(ActionType action) {
            this.action = action;
        }

        @Override
        protected IHeartRadioResult performAction(Void... params) {
            try {
                boolean done;
                if (action == ActionType.UPDATE_FAVORITE) {
                    // Read before toggling, so handleResult can say "removed" when the station was
                    // a favourite and "added" when it was not.
                    wasFavorite = radioManager.isFavoriteStation(stationId);
                    done = radioManager.toggleFavoriteStation(stationId, stationName, getStationType());
                } else {
                    // A vote with no song gives a failure result without calling rate.
                    done = track != null && rate(track, stationId, action == ActionType.VOTE_UP ? ThumbsRating.THUMBS_UP : ThumbsRating.THUMBS_DOWN);
                }
                return done ? IHeartRadioResult.SUCCESS : IHeartRadioResult.IHEARTRADIO_REQ_ERROR_FAILED;
            } catch (IHeartRadioException e) {
                // The error's own result goes to handleResult, which picks the message.
                return e.getIHeartRadioErrorEnum();
            }
        }

        @Override
        protected void handleResult(IHeartRadioResult result) {
            // Cleared before the activity check, so a screen that detached during the request does
            // not block later taps.
            actionInProgress = false;
            if (getActivity() == null) {
                return;
            }
            if (result == IHeartRadioResult.SUCCESS) {
                // Sent after any successful action, votes included, so the controls redraw.
                getBroadcaster().sendBroadcast(new Intent("com.solrovia.playfi.iheart.station_favorite_update"));
                if (action == ActionType.UPDATE_FAVORITE) {
                    Toast.makeText(getAppContext(), getString(wasFavorite ? R.string.IHeartRadio_Removed_From_Favorite_Stations
                            : R.string.IHeartRadio_Added_To_Favorite_Stations, stationName), Toast.LENGTH_SHORT).show();
                    // Flags My Stations so that its list is loaded again the next time it is
                    // shown.
                    AccountGate.getInstance().getCacheTracker().reloadFragment("MyStationsFragment", null);
                }
            } else if (result == IHeartRadioResult.IHEARTRADIO_FAVORITE_SIZE_EXCEEDED) {
                // A full favourites list gets its own message instead of the general error toast.
                Toast.makeText(getAppContext(), R.string.IHeartRadio_Favorite_Size_Exceeded, Toast.LENGTH_SHORT).show();
            } else {
                // handleError shows the network message for host, connect and timeout errors, and
                // the server-unavailable message for anything else.
                AccountGate.handleError(getActivity(), result);
            }
        }
    }
}
