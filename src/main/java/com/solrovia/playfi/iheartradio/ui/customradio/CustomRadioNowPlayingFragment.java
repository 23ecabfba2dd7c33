/*
 * Ties the station now-playing screen to the current custom station and its song, both read fresh
 * from radioManager on each call. Ratings use the custom-radio like, dislike and rate calls keyed
 * by track id. Skipping is checked against the hourly and daily limits first.
 */
package com.solrovia.playfi.iheartradio.ui.customradio;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrovia.playfi.sdk.iheartradio.CustomRadio;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.StationTypeCode;
import com.solrovia.playfi.sdk.iheartradio.ThumbsRating;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Now-playing screen for a custom (artist, song or featured) station: the song, thumbs, skip within
 * the hourly and daily skip limits, and the station as a favourite.
 */
public class CustomRadioNowPlayingFragment extends AbsStationNowPlayingFragment {

    @Override
    protected PlayerTypes.MediaType getSourceType() {
        return PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO;
    }

    @Override
    protected String getStationId() {
        CustomRadio station = radioManager.getCurrentCustomRadio();
        // No current custom station gives a null id, which makes startAction ignore thumbs and
        // favourite taps.
        return station != null ? station.getRadioStationID() : null;
    }

    @Override
    protected String getStationName() {
        CustomRadio station = radioManager.getCurrentCustomRadio();
        return station != null ? station.getRadioStationName() : "";
    }

    @Override
    protected StationTypeCode getStationType() {
        return StationTypeCode.CR;
    }

    @Override
    protected Track getCurrentTrack() {
        return radioManager.getCurrentCustomTrack();
    }

    @Override
    protected boolean isRated(Track track, boolean up) {
        // The base class calls this only with a non-null track.
        return up ? radioManager.isCustomRadioLiked(track.getTrackId()) : radioManager.isCustomRadioDisliked(track.getTrackId());
    }

    @Override
    protected boolean rate(Track track, String stationId, ThumbsRating rating) throws IHeartRadioException {
        return radioManager.rateCustomRadioTrack(track.getTrackId(), stationId, rating);
    }

    @Override
    protected void showSong(TextView title, TextView line1) {
        Track track = getCurrentTrack();
        // With no song known, the title and first line keep whatever they showed before.
        if (track != null) {
            title.setText(track.getTitle());
            line1.setText(track.getArtistName());
        }
    }

    /**
     * Skips the song unless the hourly or daily skip limit is reached; then the limit is shown.
     */
    @Override
    protected void onNextTrackClicked(View view) {
        // Either limit alone blocks the skip. SkipLimitDialogFragment checks the daily flag first
        // to choose its message.
        if (radioManager.isSkipHourLimitReached() || radioManager.isSkipDayLimitReached()) {
            getBroadcaster().sendBroadcast(new Intent("com.solrovia.playfi.iheartradio.skip_limit_dialog_fragment"));
        } else {
            super.onNextTrackClicked(view);
        }
    }
}
