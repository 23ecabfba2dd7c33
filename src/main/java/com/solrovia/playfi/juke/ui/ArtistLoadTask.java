/*
 * Loads an artist by id through JukeManager and, on success, opens it through the shared track
 * favorite store and then notifies the optional listener. doInBackground runs loadArtist, which
 * stores the fetched artist in a field, and onPostExecute passes the resulting error code to
 * handleResult, which reads that field. On failure a loading broadcast carrying the error code is
 * sent instead, and the listener is not called.
 */
package com.solrovia.playfi.juke.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.juke.ui.listener.CompletionListener;
import com.solrovia.playfi.sdk.juke.Artist;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.widget.BackgroundTask;

import java.io.Serializable;

public class ArtistLoadTask extends BackgroundTask implements Serializable {
    private final CompletionListener listener;
    private final LocalBroadcastManager broadcastManager;
    private final String artistId;
    private final Context context;
    /**
     * Written by loadArtist and read by handleResult, so it only holds a value after a successful
     * load.
     */
    private Artist artist;

    public ArtistLoadTask(String artistId, CompletionListener listener, Context context, LocalBroadcastManager broadcastManager) {
        this.artistId = artistId;
        this.listener = listener;
        this.context = context;

        // A null manager falls back to the process-wide instance for the given context.
        if (broadcastManager != null) {
            this.broadcastManager = broadcastManager;
        } else {
            this.broadcastManager = LocalBroadcastManager.getInstance(context);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((JukeErrorCode) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadArtist((Void[]) params);
    }

    /**
     * Any JukeException becomes its error code; otherwise SUCCESS is returned and the artist field
     * holds the result.
     */
    protected JukeErrorCode loadArtist(Void... params) {
        JukeErrorCode error = JukeErrorCode.SUCCESS;

        try {
            artist = JukeManager.getInstance().getArtist(artistId);
        } catch (JukeException e) {
            error = e.getErrorEnum();
        }

        return error;
    }

    protected void handleResult(JukeErrorCode result) {
        super.onPostExecute(result);

        // Success opens the artist by its name and links; any other code goes out as a broadcast
        // for loading observers.
        if(result == JukeErrorCode.SUCCESS) {
            JukeUiManager.getInstance().getTrackFavoriteStore(context.getApplicationContext()).openArtist(
                    artist.getName(), artist.getLinks(), broadcastManager);

            /* Notify loading is done */
            if (listener != null) {
                listener.onLoadComplete();
            }
        } else {
            Intent errIntent = new Intent();
            errIntent.setAction("com.solrovia.playfi.loading");
            // The enum itself is put as a Serializable extra under error_code_enum.
            errIntent.putExtra("error_code_enum", result);
            broadcastManager.sendBroadcast(errIntent);
        }
    }
}
