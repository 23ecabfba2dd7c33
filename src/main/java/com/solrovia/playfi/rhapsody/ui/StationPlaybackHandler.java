package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.rhapsody.loader.LoadCompleteListener;
import com.solrovia.playfi.rhapsody.loader.RhapsodyContainerTracksTask;
import com.solrovia.playfi.rhapsody.loader.RhapsodyStationTask;
import com.solrovia.playfi.rhapsody.loader.RhapsodyTrackListTask;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;

import java.util.List;

/**
 * Starts playback from the screens: tracks of a list, a playlist or album, a station or an
 * artist's track radio. Each runs its task, which shows the loading screen and then Now Playing
 * or the failure.
 */
public class StationPlaybackHandler {

    public void playTracks(List<RhapsodyTrack> tracks, int index, LocalBroadcastManager broadcastManager, boolean queueMode,
                           boolean shuffle, LoadCompleteListener listener) {
        new RhapsodyTrackListTask(tracks, broadcastManager, listener, queueMode, shuffle).execute(index);
    }

    /** Plays the first 50 tracks of the playlist or album. */
    public void playContainer(String containerId, RhapsodyContainerTracksTask.ContainerType type, LocalBroadcastManager broadcastManager) {
        new RhapsodyContainerTracksTask(containerId, broadcastManager, null, type).execute();
    }

    public void playStation(RhapsodyStation station, Context context) {
        new RhapsodyStationTask(station, LocalBroadcastManager.getInstance(context), null).execute();
    }

    /** Plays the station of the artist's music ("sas." and the artist's id). */
    public void playTrackRadio(String artistId, String artistName, LocalBroadcastManager broadcastManager) {
        RhapsodyStation station = new RhapsodyStation();
        station.setId("sas." + artistId);
        station.setName(artistName);
        new RhapsodyStationTask(station, broadcastManager, null).execute();
    }
}
