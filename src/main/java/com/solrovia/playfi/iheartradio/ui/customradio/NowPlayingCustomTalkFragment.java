/*
 * Drives the now-playing screen for an iHeartRadio custom talk station on top of
 * AbsNowPlayingFragment, supplying theme resources, the control set and the episode title, show
 * name and album art. onAttach caches the manager, the current episode and the two favorite toast
 * templates, and updateNowPlayingViews re-reads the episode each time the base class refreshes the
 * views. Thumbs and favorite clicks start a StationActionTask: performAction makes the manager
 * calls and returns a result code, and handleResult turns it into toasts and broadcasts. A success
 * broadcasts the station-favorite update action, which the receiver from registerFavoriteReceiver
 * turns into updatePlayControls. The volatile voteInProgress and favoriteInProgress flags are
 * shared by the click handlers and the task, so a second task of the same kind is not started
 * while one is pending.
 */
package com.solrovia.playfi.iheartradio.ui.customradio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.PlaybackStateHolder;
import com.solrovia.playfi.PlaybackUtils;
import com.solrovia.playfi.iheartradio.ui.AccountGate;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.iheartradio.Episode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.StationTypeCode;
import com.solrovia.playfi.sdk.iheartradio.ThumbsRating;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.player.PlaybackListener;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import org.apache.commons.lang3.StringUtils;

public class NowPlayingCustomTalkFragment extends AbsNowPlayingFragment {
    /**
     * Prefix added to log messages, which are logged under the base class's fragmentTag.
     */
    private final String logTag = "NowPlayingCustomTalkFragment - ";
    /**
     * Set in onAttach and replaced on every updateNowPlayingViews; the thumbs checks and the vote
     * tasks read whatever episode it last held.
     */
    private Episode currentEpisode;
    /**
     * Last bitmap shown, compared by reference only, so a new Bitmap object counts as a change
     * even if its pixels are identical.
     */
    private Bitmap albumArt;
    private boolean albumArtChanged;
    /**
     * Volatile because the click handlers write it and the task clears it, possibly from different
     * threads.
     */
    private volatile boolean voteInProgress;
    /**
     * Favorite state captured just before the toggle; handleResult uses it to choose between the
     * removed and added messages, and it is reset to false on failure.
     */
    private boolean wasFavorite;
    private volatile boolean favoriteInProgress;
    /**
     * Format template; the station name is put into it with String.format when the toast is built.
     */
    private String removedFromFavoritesMessage;
    private String addedToFavoritesMessage;
    /**
     * Kept in a field so unregisterFavoriteReceiver can remove the same instance that was
     * registered.
     */
    private BroadcastReceiver favoriteReceiver;
    private IHeartRadioManager radioManager;

    /**
     * Selects which manager call StationActionTask makes and which toast handleResult shows.
     */
    private enum ActionType {
        VOTE_UP,
        VOTE_DOWN,
        UPDATE_FAVORITE
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        radioManager = IHeartRadioManager.getInstance();
        // Read at attach so the thumbs checks have an episode before the first view update.
        currentEpisode = radioManager.getCurrentEpisode();
        Resources resources = getResources();
        addedToFavoritesMessage = resources.getString(R.string.IHeartRadio_Added_To_Favorite_Stations);
        removedFromFavoritesMessage = resources.getString(R.string.IHeartRadio_Removed_From_Favorite_Stations);
    }

    @Override
    protected void registerFavoriteReceiver(Context context, View favoriteButton, Bundle savedInstanceState) {
        IntentFilter favoriteIntentFilter = new IntentFilter();
        favoriteIntentFilter.addAction("com.solrovia.playfi.iheart.station_favorite_update");

        favoriteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.solrovia.playfi.iheart.station_favorite_update")) {
                    updatePlayControls();
                }
            }
        };
        // Registers with the broadcaster from getBroadcaster(), the same one handleResult sends
        // on, so this fragment's own actions also refresh its controls.
        getBroadcaster().registerReceiver(favoriteReceiver, favoriteIntentFilter);
    }

    @Override
    public void unregisterFavoriteReceiver() {
        // Relies on registerFavoriteReceiver having run first to set favoriteReceiver.
        getBroadcaster().unregisterReceiver(favoriteReceiver);
    }

    @Override
    protected PlayerTypes.MediaType getSourceType() {
        return PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK;
    }

    @Override
    protected ControllerEnums.ZoneType getPlaybackContext() {
        // The current zone is the playback context for every PlaybackUtils call below.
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
    protected int getNowPlayingStatusBarColor() {
        return R.color.iheartradio_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.iheartradio_material_colorPrimaryDark;
    }

    @Override
    protected int getBackArrowRes() {
        return R.drawable.generic_noskin_ic_arrow_back_small;
    }

    @Override
    protected int getNowPlayingToolbarColor() {
        return R.color.iheartradio_material_now_playing_colorPrimary;
    }

    @Override
    protected int getToolbarColor() {
        return R.color.iheartradio_material_colorPrimary;
    }

    @Override
    protected int getUpIndicatorRes() {
        return R.drawable.generic_noskin_ic_arrow_back_small;
    }

    /**
     * Nothing extra is restored; the episode and station are read again from the manager.
     */
    @Override
    protected void onRestoreInstanceExtras(Bundle savedInstanceState) {
    }

    @Override
    protected void onSaveInstanceExtras(Bundle outState) {
    }

    @Override
    protected CharSequence getTitleText() {
        // Falls back to an empty title when no talk station is set.
        return radioManager.getCurrentTalkStation() != null ? radioManager.getCurrentTalkStation().getName() : "";
    }

    @Override
    protected boolean isSeekEnabled() {
        return true;
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArtImageView, TextView title, TextView line1, TextView line2, boolean moreInfoShown) {
        // Re-read from the manager instead of trusting the field, so votes act on the episode now
        // playing.
        currentEpisode = IHeartRadioManager.getInstance().getCurrentEpisode();

        if (currentEpisode != null) {
            title.setText(currentEpisode.getTitle());
            String episodeDescription;

            // A missing or empty show name leaves line1 blank rather than showing stale text.
            if (currentEpisode.getShowName() != null && !StringUtils.isEmpty(currentEpisode.getShowName())) {
                episodeDescription = currentEpisode.getShowName();
            } else {
                episodeDescription = "";
            }

            line1.setText(episodeDescription);
            // Selecting the TextView is what lets a single-line marquee scroll a long show name.
            line1.setSelected(true);

            Bitmap activeBitmap = PlaybackUtils.getAlbumArt(false, PlaybackStateHolder.getCurrentZone());

            // A different reference stores the new bitmap; a null bitmap also forces a redraw so
            // the default logo replaces any old art.
            if (activeBitmap != albumArt) {
                albumArtChanged = true;
                albumArt = activeBitmap;
            } else if (activeBitmap == null) {
                albumArtChanged = true;
            }

            if (albumArtChanged) {
                if (albumArt != null) {
                    try {
                        albumArtImageView.setImageBitmap(activeBitmap);
                    } catch (NullPointerException e) {
                        // A failure while setting the bitmap falls back to the default logo
                        // instead of leaving the view empty.
                        AppLogger.errorWithCause(fragmentTag, logTag + "NullPointerException when " +
                                "dealing with Album Art (Possible Corruption!) - " +
                                "Using Default Album Art!", e);
                        albumArtImageView.setImageResource(getDefaultAlbumArtRes());
                    }
                } else {
                    albumArtImageView.setImageResource(getDefaultAlbumArtRes());
                }
            }
        } else {
            // Without an episode the views keep their previous contents; only an error is logged.
            String errorMessage = "onTrackStarted - metadata was null";
            AppLogger.error(fragmentTag, errorMessage);
        }
    }

    @Override
    protected boolean isCurrentTrackThumbsUp() {
        // Stays false when there is no episode or the manager throws, so a failed lookup shows the
        // button as not pressed.
        boolean result = false;

        if (currentEpisode != null) {
            try {
                result = radioManager.isEpisodeThumbedUp(currentEpisode.getEpisodeId());
            } catch (IHeartRadioException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected boolean isCurrentTrackThumbsDown() {
        boolean result = false;

        if (currentEpisode != null) {
            try {
                result = radioManager.isEpisodeThumbedDown(currentEpisode.getEpisodeId());
            } catch (IHeartRadioException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected boolean isCurrentStationFavorite() {
        boolean isCurrentlyFavorite = false;

        // Same rule as the thumbs checks: no station or an exception means not a favorite.
        if (radioManager.getCurrentTalkStation() != null) {
            try {
                isCurrentlyFavorite = radioManager.isFavoriteStation(radioManager.getCurrentTalkStation().getTalkStationId());
            } catch (IHeartRadioException e) {
                e.printStackTrace();
            }
        }

        return isCurrentlyFavorite;
    }

    @Override
    protected int getDefaultAlbumArtRes() {
        return R.drawable.iheartradio_logo_now_playing;
    }

    @Override
    protected ArrayList<ControlButton> getPlaybackControls() {
        // The base class gets these five controls in this order: thumbs down, thumbs up,
        // play/pause, next, favorite.
        ArrayList<ControlButton> controls = new ArrayList<>();
        controls.add(ControlButton.THUMBS_DOWN);
        controls.add(ControlButton.THUMBS_UP);
        controls.add(ControlButton.PLAY_PAUSE);
        controls.add(ControlButton.NEXT_TRACK);
        controls.add(ControlButton.FAVORITE);
        return controls;
    }

    @Override
    protected void onPlayPauseButtonClicked(View playPauseButton) {
        // When the zone is neither playing nor paused, the fragment only registers itself as
        // playback and player listener for the zone and does not delegate; otherwise the base
        // class handles the toggle.
        if (!PlaybackUtils.isPlaying(getPlaybackContext()) && !PlaybackUtils.isPaused(getPlaybackContext())) {
            PlaybackUtils.addPlaybackListener((PlaybackListener) this, getPlaybackContext());
            PlaybackUtils.addPlayerListener((PlayerStateListener) this, getPlaybackContext());
        } else {
            super.onPlayPauseButtonClicked(playPauseButton);
        }
    }

    @Override
    protected void onThumbsUpClicked(View thumbsUpButton) {
        // Skips the tap while a vote is pending or when there is no episode or station; the flag
        // is set here, before execute, so a quick second tap is ignored.
        if (!voteInProgress && currentEpisode != null && radioManager.getCurrentTalkStation() != null) {
            voteInProgress = true;
            new StationActionTask(ActionType.VOTE_UP).execute();
        }
    }

    @Override
    protected void onThumbsDownClicked(View thumbsDownButton) {
        if (!voteInProgress && currentEpisode != null && radioManager.getCurrentTalkStation() != null) {
            voteInProgress = true;
            new StationActionTask(ActionType.VOTE_DOWN).execute();
        }
    }

    @Override
    protected void onFavoriteClicked(View favoriteButton) {
        // Only the pending flag is checked here; the station lookups happen inside the task.
        if (!favoriteInProgress) {
            favoriteInProgress = true;
            new StationActionTask(ActionType.UPDATE_FAVORITE).execute();
        }
    }

    /**
     * Runs one ActionType; performAction yields SUCCESS or the exception's error code, and
     * handleResult acts on that code.
     */
    private class StationActionTask extends BackgroundTask<Void, Void, IHeartRadioResult> {

        private final ActionType action;

        public StationActionTask(ActionType action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected IHeartRadioResult performAction(Void... params) {
            // Starts as SUCCESS; only an IHeartRadioException replaces it, with the exception's
            // error enum.
            IHeartRadioResult result = IHeartRadioResult.SUCCESS;
            try {
                switch (action) {
                    case VOTE_UP:
                        // The flag is set when the task is started and cleared on both the
                        // normal and the failing path; the click handlers skip starting another
                        // vote task while it is set.
                        voteInProgress = true;
                        // Rates only when the episode is not already thumbed up, so a repeat tap
                        // sends nothing but still returns SUCCESS and shows the toast.
                        if (!radioManager.isEpisodeThumbedUp(currentEpisode.getEpisodeId())) {
                            radioManager.rateEpisode(currentEpisode.getEpisodeId(), radioManager.getCurrentTalkStation().getTalkStationId(), ThumbsRating.THUMBS_UP);
                        }
                        voteInProgress = false;
                        break;
                    case VOTE_DOWN:
                        voteInProgress = true;
                        if (!radioManager.isEpisodeThumbedDown(currentEpisode.getEpisodeId())) {
                            radioManager.rateEpisode(currentEpisode.getEpisodeId(), radioManager.getCurrentTalkStation().getTalkStationId(), ThumbsRating.THUMBS_DOWN);
                        }
                        voteInProgress = false;
                        break;
                    case UPDATE_FAVORITE:
                        favoriteInProgress = true;
                        // Captured before the toggle: if it was a favorite, the toggle removes it
                        // and handleResult shows the removed message, otherwise the added one.
                        wasFavorite = radioManager.isFavoriteStation(radioManager.getCurrentTalkStation().getTalkStationId());
                        // The station id, name and the CT type code are all passed on each toggle.
                        radioManager.toggleFavoriteStation(
                                radioManager.getCurrentTalkStation().getTalkStationId(), radioManager.getCurrentTalkStation().getName(),
                                StationTypeCode.CT);
                        favoriteInProgress = false;
                        break;
                    default:
                        break;
                }
            } catch (IHeartRadioException e) {
                e.printStackTrace();
                // The error enum picks the branch in handleResult, for example the
                // favorite-size-exceeded toast.
                result = e.getIHeartRadioErrorEnum();
                favoriteInProgress = false;
                voteInProgress = false;
                wasFavorite = false;
            } finally {
                // Clears both flags whatever the action or outcome, so a finished vote task also
                // clears favoriteInProgress.
                favoriteInProgress = false;
                voteInProgress = false;
            }

            return result;
        }

        @Override
        protected void handleResult(IHeartRadioResult result) {
            super.handleResult(result);

            // Success broadcasts the update action so every registered receiver, this fragment's
            // included, refreshes its play controls.
            if (result == IHeartRadioResult.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheart.station_favorite_update");
                getBroadcaster().sendBroadcast(intent);

                switch (action) {
                    case VOTE_UP:
                        Toast.makeText(getAppContext(), R.string.IHeartRadio_CustomTalkNowPlaying_Thumbs_Up_Message, Toast.LENGTH_SHORT).show();
                        break;
                    case VOTE_DOWN:
                        Toast.makeText(getAppContext(), R.string.IHeartRadio_CustomTalkNowPlaying_Thumbs_Down_Message, Toast.LENGTH_SHORT).show();
                        break;
                    case UPDATE_FAVORITE:
                        if (wasFavorite) {
                            Toast.makeText(getAppContext(), String.format(removedFromFavoritesMessage, radioManager.getCurrentTalkStation().getName()), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getAppContext(), String.format(addedToFavoritesMessage, radioManager.getCurrentTalkStation().getName()), Toast.LENGTH_SHORT).show();
                        }
                        // After a favorite change the cached MyStationsFragment is reloaded so the
                        // station list matches the new state.
                        AccountGate.getInstance().getCacheTracker().reloadFragment("MyStationsFragment", null);
                        break;
                    default:
                        break;
                }
            } else if (result == IHeartRadioResult.IHEARTRADIO_FAVORITE_SIZE_EXCEEDED) {
                // Size-exceeded only shows a toast; playback continues.
                Toast.makeText(getAppContext(), R.string.IHeartRadio_Favorite_Size_Exceeded, Toast.LENGTH_SHORT).show();
            } else {
                // result != IHeartRadioResult.SUCCESS
                PlayerManager.getInstance().stop(PlaybackStateHolder.getCurrentZone());
                Intent popFragmentIntent = new Intent();
                popFragmentIntent.putExtra("com.solrovia.playfi.iheartradio.error_code", R.string.Reached_the_end_of_the_playlist);
                popFragmentIntent.setAction("com.solrovia.playfi.iheartradio.pop_now_playing_fragment");
                getBroadcaster().sendBroadcast(popFragmentIntent);
            }
        }
    }
}
