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
import com.solrovia.playfi.sdk.iheartradio.CustomRadio;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.StationTypeCode;
import com.solrovia.playfi.sdk.iheartradio.ThumbsRating;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * Now-playing screen for a custom (artist, song or featured) station: the song, thumbs, skip within
 * the hourly and daily skip limits, and the station as a favourite.
 */
public class CustomRadioNowPlayingFragment extends AbsNowPlayingFragment {

    private IHeartRadioManager radioManager;
    private BroadcastReceiver favoriteReceiver;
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
                updatePlayControls();
            }
        };
        getBroadcaster().registerReceiver(favoriteReceiver, new IntentFilter("com.solrovia.playfi.iheart.station_favorite_update"));
    }

    @Override
    public void unregisterFavoriteReceiver() {
        getBroadcaster().unregisterReceiver(favoriteReceiver);
    }

    @Override
    protected PlayerTypes.MediaType getSourceType() {
        return PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO;
    }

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
        CustomRadio station = radioManager.getCurrentCustomRadio();
        return station != null ? station.getRadioStationName() : "";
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
        Track track = radioManager.getCurrentCustomTrack();
        if (track != null) {
            title.setText(track.getTitle());
            line1.setText(track.getArtistName());
        }
        Bitmap art = PlaybackUtils.getAlbumArt(false, getPlaybackContext());
        if (art != null) {
            albumArtImageView.setImageBitmap(art);
        } else {
            albumArtImageView.setImageResource(getDefaultAlbumArtRes());
        }
    }

    @Override
    protected boolean isCurrentTrackThumbsUp() {
        Track track = radioManager.getCurrentCustomTrack();
        return track != null && radioManager.isCustomRadioLiked(track.getTrackId());
    }

    @Override
    protected boolean isCurrentTrackThumbsDown() {
        Track track = radioManager.getCurrentCustomTrack();
        return track != null && radioManager.isCustomRadioDisliked(track.getTrackId());
    }

    @Override
    protected boolean isCurrentStationFavorite() {
        CustomRadio station = radioManager.getCurrentCustomRadio();
        return station != null && radioManager.isFavoriteStation(station.getRadioStationID());
    }

    /**
     * Skips the song unless the hourly or daily skip limit is reached; then the limit is shown.
     */
    @Override
    protected void onNextTrackClicked(View view) {
        if (radioManager.isSkipHourLimitReached() || radioManager.isSkipDayLimitReached()) {
            getBroadcaster().sendBroadcast(new Intent("com.solrovia.playfi.iheartradio.skip_limit_dialog_fragment"));
        } else {
            super.onNextTrackClicked(view);
        }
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
        if (!actionInProgress && radioManager.getCurrentCustomRadio() != null) {
            actionInProgress = true;
            new StationActionTask(action).execute();
        }
    }

    private class StationActionTask extends BackgroundTask<Void, Void, IHeartRadioResult> {

        private final ActionType action;
        private final CustomRadio station = radioManager.getCurrentCustomRadio();
        private final Track track = radioManager.getCurrentCustomTrack();
        private boolean wasFavorite;

        StationActionTask(ActionType action) {
            this.action = action;
        }

        @Override
        protected IHeartRadioResult performAction(Void... params) {
            try {
                boolean done;
                if (action == ActionType.UPDATE_FAVORITE) {
                    wasFavorite = radioManager.isFavoriteStation(station.getRadioStationID());
                    done = radioManager.toggleFavoriteStation(station.getRadioStationID(), station.getRadioStationName(), StationTypeCode.CR);
                } else {
                    done = track != null && radioManager.rateCustomRadioTrack(track.getTrackId(), station.getRadioStationID(),
                            action == ActionType.VOTE_UP ? ThumbsRating.THUMBS_UP : ThumbsRating.THUMBS_DOWN);
                }
                return done ? IHeartRadioResult.SUCCESS : IHeartRadioResult.IHEARTRADIO_REQ_ERROR_FAILED;
            } catch (IHeartRadioException e) {
                return e.getIHeartRadioErrorEnum();
            }
        }

        @Override
        protected void handleResult(IHeartRadioResult result) {
            actionInProgress = false;
            if (getActivity() == null) {
                return;
            }
            if (result == IHeartRadioResult.SUCCESS) {
                getBroadcaster().sendBroadcast(new Intent("com.solrovia.playfi.iheart.station_favorite_update"));
                if (action == ActionType.UPDATE_FAVORITE) {
                    Toast.makeText(getAppContext(), getString(wasFavorite ? R.string.IHeartRadio_Removed_From_Favorite_Stations
                            : R.string.IHeartRadio_Added_To_Favorite_Stations, station.getRadioStationName()), Toast.LENGTH_SHORT).show();
                    AccountGate.getInstance().getNavigator().reloadFragment("MyStationsFragment", null);
                }
            } else if (result == IHeartRadioResult.IHEARTRADIO_FAVORITE_SIZE_EXCEEDED) {
                Toast.makeText(getAppContext(), R.string.IHeartRadio_Favorite_Size_Exceeded, Toast.LENGTH_SHORT).show();
            } else {
                AccountGate.handleError(getActivity(), result);
            }
        }
    }
}
