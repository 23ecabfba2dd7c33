package com.solrovia.playfi.tidal.ui;

import android.content.Context;

import com.solrovia.playfi.tidal.ui.actions.AlbumActions;
import com.solrovia.playfi.tidal.ui.actions.ArtistActions;
import com.solrovia.playfi.tidal.ui.actions.MediaActions;
import com.solrovia.playfi.tidal.ui.actions.PlaylistActions;
import com.solrovia.playfi.tidal.ui.actions.TrackActions;

import java.util.Locale;

/**
 * Hands the TIDAL screens their menu actions, one set for each screen's context, and formats
 * durations for the lists.
 */
public class DurationFormatter {

    private static final DurationFormatter instance = new DurationFormatter();

    public static DurationFormatter getInstance() {
        return instance;
    }

    public TrackActions getTrackActions(Context context) {
        return new TrackActions(context);
    }

    public AlbumActions getAlbumActions(Context context) {
        return new AlbumActions(context);
    }

    public ArtistActions getArtistActions(Context context) {
        return new ArtistActions(context);
    }

    public PlaylistActions getPlaylistActions(Context context) {
        return new PlaylistActions(context);
    }

    public MediaActions getMediaActions(Context context) {
        return new MediaActions(context);
    }

    /** A duration in seconds as "m:ss", or "h:mm:ss" from an hour on: 593 gives "9:53", 3725 "1:02:05". */
    public static String formatDuration(long seconds) {
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
