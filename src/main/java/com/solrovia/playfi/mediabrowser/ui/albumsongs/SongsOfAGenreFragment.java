/*
 * Reuses the whole folder screen (list, playback and playlist dialogs) for a genre. Songs come
 * from the genre query keyed by the inherited id argument, and the analytics name, tracking key
 * and load broadcast actions are distinct.
 */
package com.solrovia.playfi.mediabrowser.ui.albumsongs;

import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * A MediaBrowserFragment that shows the list of songs from a certain GENRE
 *
 */

public class SongsOfAGenreFragment extends SongsOfAFolderFragment {

    @Override
    protected String getAnalyticsName() {
        return "MediaSongsOfAGenreFragment";
    }

    @Override
    protected ArrayList<TrackInfo> loadSongs() {
        ArrayList<TrackInfo> songs;

        if (!getPermissionChecker().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return null;
        }

        // Return songs for this genre
        songs = localMediaQueries.getSongsByGenre(folderId);
        return songs;
    }

    @Override
    protected String getTrackingKey() {
        return "com.solrovia.playfi.mediabrowser.SongsOfAGenreFragment";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_genre_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_genre_load_fail";
    }

}
