/*
 * Starts Deezer radio playback in the current zone on a background thread and reports the outcome
 * by broadcast. The choice goes by priority: a given radio wins over a given artist, and with
 * neither the user's flow plays. onPostExecute applies the same priority to pick the Now Playing
 * action. The broadcast goes through the LocalBroadcastManager when one was given, else app-wide
 * through the Context, and the listener is called after either outcome.
 */
package com.solrovia.playfi.deezer.tasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.deezer.ui.listeners.TrackListener;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.Radio;
import com.solrovia.playfi.sdk.deezer.Artist;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Plays a radio channel, else an artist's radio, else (neither given) the user's flow in the current zone. Then it
 * opens its Now Playing screen, or reports the failure (now_playing_failure), and tells the screen.
 */
public class PlayRadioTask extends BackgroundTask<Integer, Void, Object> {

    private final Radio radio;
    private final Artist artist;
    private final Context context;
    private final LocalBroadcastManager broadcastManager;
    private final TrackListener listener;

    public PlayRadioTask(Radio radio, Artist artist, Context context, TrackListener listener) {
        this(radio, artist, context, null, listener);
    }

    public PlayRadioTask(Radio radio, Artist artist, LocalBroadcastManager broadcastManager, TrackListener listener) {
        this(radio, artist, null, broadcastManager, listener);
    }

    /**
     * Each public constructor sets exactly one of context and broadcastManager, and onPostExecute
     * relies on that to choose how to send.
     */
    private PlayRadioTask(Radio radio, Artist artist, Context context, LocalBroadcastManager broadcastManager, TrackListener listener) {
        this.radio = radio;
        this.artist = artist;
        this.context = context;
        this.broadcastManager = broadcastManager;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Integer... params) {
        DeezerManager deezer = DeezerManager.getInstance();
        ZoneType zone = ApplicationSingleton.getInstance().getCurrentZone();
        try {
            // The result is either the manager's PlayerResult or the DeezerException it threw,
            // which onPostExecute passes on.
            return radio != null ? deezer.playRadio(radio, zone) : artist != null ? deezer.playArtist(artist, zone) : deezer.playFavorites(zone);
        } catch (DeezerException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        Intent intent;
        // Any result other than NO_ERROR is a failure; an error PlayerResult carries no exception,
        // so one with PLAYFI_DEEZER_PLAYBACK_FAILED is made for the failure extra.
        if (result == PlayerResult.NO_ERROR) {
            intent = new Intent(radio != null ? "com.solrovia.playfi.deezer.now_playing_radio_fragment" : artist != null
                    ? "com.solrovia.playfi.deezer.now_playing_artist_fragment" : "com.solrovia.playfi.deezer.now_playing_user_fragment");
        } else {
            intent = new Intent("com.solrovia.playfi.deezer.now_playing_failure");
            intent.putExtra("error_code_enum", result instanceof DeezerException ? (DeezerException) result
                    : new DeezerException(DeezerErrorCode.PLAYFI_DEEZER_PLAYBACK_FAILED));
        }
        if (broadcastManager != null) {
            broadcastManager.sendBroadcast(intent);
        } else {
            context.sendBroadcast(intent);
        }
        // Called on success and failure alike, after the broadcast.
        listener.onPlayTaskFinished();
    }
}
