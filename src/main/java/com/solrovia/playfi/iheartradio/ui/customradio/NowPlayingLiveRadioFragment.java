package com.solrovia.playfi.iheartradio.ui.customradio;

import android.widget.TextView;

import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.StationTypeCode;
import com.solrovia.playfi.sdk.iheartradio.ThumbsRating;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Now-playing screen for a live station: the station, the song on air when the station tells it,
 * thumbs for that song, scan to a recommended station (next) and the station as a favourite.
 */
public class NowPlayingLiveRadioFragment extends AbsStationNowPlayingFragment {

    @Override
    protected PlayerTypes.MediaType getSourceType() {
        return PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO;
    }

    @Override
    protected String getStationId() {
        LiveStation station = radioManager.getCurrentLiveStation();
        return station != null ? String.valueOf(station.getId()) : null;
    }

    @Override
    protected String getStationName() {
        LiveStation station = radioManager.getCurrentLiveStation();
        return station != null ? station.getName() : "";
    }

    @Override
    protected StationTypeCode getStationType() {
        return StationTypeCode.LR;
    }

    @Override
    protected Track getCurrentTrack() {
        return radioManager.getCurrentLiveTrack();
    }

    @Override
    protected boolean isRated(Track track, boolean up) {
        return up ? radioManager.isLiveRadioLiked(track.getTrackId()) : radioManager.isLiveRadioDisliked(track.getTrackId());
    }

    @Override
    protected boolean rate(Track track, String stationId, ThumbsRating rating) throws IHeartRadioException {
        return radioManager.rateLiveRadioTrack(track.getTrackId(), stationId, rating);
    }

    /**
     * The song on air when the station names one, else the station and its description.
     */
    @Override
    protected void showSong(TextView title, TextView line1) {
        LiveStation station = radioManager.getCurrentLiveStation();
        Track track = getCurrentTrack();
        if (track != null) {
            title.setText(track.getTitle());
            line1.setText(track.getArtist());
        } else if (station != null) {
            title.setText(station.getName());
            line1.setText(station.getDescription());
        }
    }

    /**
     * Thumbs apply to a song on air that the station lets the listener rate.
     */
    @Override
    protected boolean isRatingEnabled() {
        Track track = getCurrentTrack();
        return track != null && track.isVotingEnabled();
    }
}
