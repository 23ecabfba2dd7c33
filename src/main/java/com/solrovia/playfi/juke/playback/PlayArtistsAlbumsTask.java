/*
 * Starts playback of the tracks of the first album or artist in an array, stores the remaining
 * items with JukeManager, and broadcasts the outcome. onPreExecute broadcasts a loading action.
 * doInBackground runs loadTracks, which fetches tracks and plays them on the current zone, and
 * onPostExecute passes the PlayerResult to onTracksLoaded. A JukeException caught on the worker
 * thread is kept in error and read on the main thread for the failure broadcast. The
 * CompletionListener, if given, runs after either broadcast.
 */
package com.solrovia.playfi.juke.playback;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.juke.ui.listener.CompletionListener;
import com.solrovia.playfi.sdk.juke.Album;
import com.solrovia.playfi.sdk.juke.Artist;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Link;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.sdk.juke.TrackDataSet;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles the loading of artist or album track lists for play/shuffle actions.
 */
public class PlayArtistsAlbumsTask extends BackgroundTask {

    private final boolean shuffle;

    private Album[] albums;
    private Artist[] artists;
    private final LocalBroadcastManager broadcastManager;
    private final CompletionListener callback;
    /**
     * Set only by the constructor; for an array that is neither Artist[] nor Album[] it stays
     * false and both arrays stay null.
     */
    private boolean isAlbums;
    private JukeException error;

    /**
     * The mode is chosen by the array's runtime type, so an Object[] that merely holds Album
     * elements does not match Album[].
     */
    public PlayArtistsAlbumsTask(Object[] items, LocalBroadcastManager broadcastManager, CompletionListener cb, boolean shuffle) {
        this.broadcastManager = broadcastManager;
        callback = cb;
        this.shuffle = shuffle;

        if (items instanceof Artist[]) {
            isAlbums = false;
            artists = (Artist[]) items;
            albums = null;
        } else if (items instanceof Album[]) {
            isAlbums = true;
            albums = (Album[]) items;
            artists = null;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadTracks((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onTracksLoaded((PlayerResult) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.juke.nowplaying_loading_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    protected PlayerResult loadTracks(Integer... params) {
        PlayerResult result;
        try {
            JukeManager jukeManager = JukeManager.getInstance();
            List<Track> allTracks = new ArrayList<>();

            if (isAlbums) {
                // Only the first item is played now; the rest are handed to JukeManager.store in
                // onTracksLoaded.
                Album album = albums[0];
                TrackDataSet trackDataSet;
                // Shuffle fetches the "user:favorite-tracks-by-album" relation with getTracks;
                // otherwise the full "catalog:album" list is fetched with getTrackList.
                if (shuffle) {
                    String url = RelationUtils.getHrefUrl(album.getLinks(), album.getLinkTemplates(), "user:favorite-tracks-by-album");
                    trackDataSet = jukeManager.getTracks(url);
                } else {
                    String albumUrl = RelationUtils.getHrefUrl(album.getLinks(), album.getLinkTemplates(), "catalog:album");
                    trackDataSet = jukeManager.getTrackList(albumUrl);

                    if (trackDataSet != null && trackDataSet.getTracks() != null) { //fill in missing album links so the tracks can identify when they are part of an album and can traverse back to the album
                        final Link albumLink = new Link();
                        albumLink.setHref(albumUrl);
                        albumLink.setRel("catalog:album");
                        // Each track gets a new links array: its own links plus one
                        // "catalog:album" Link holding the album URL, and that same Link instance
                        // is shared by every track.
                        for (Track t : trackDataSet.getTracks()) {
                            ArrayList<Link> trackLinks = new ArrayList<>();
                            trackLinks.addAll(Arrays.asList(t.getLinks()));
                            trackLinks.add(albumLink);
                            t.setLinks(trackLinks.toArray(new Link[trackLinks.size()]));
                        }
                    }
                }
                if (trackDataSet != null && trackDataSet.getTracks() != null) {
                    allTracks.addAll(Arrays.asList(trackDataSet.getTracks()));
                }
            } else {
                Artist artist = artists[0];
                TrackDataSet trackDataSet;
                if (shuffle) {
                    // Artist relations are resolved with no link templates, unlike the album
                    // branch.
                    String url = RelationUtils.getHrefUrl(artist.getLinks(), null, "user:favorite-tracks-by-artist");
                    trackDataSet = jukeManager.getFavoriteTracksByArtist(url);
                } else {
                    String url = RelationUtils.getHrefUrl(artist.getLinks(), null, "catalog:artist-tracks");
                    trackDataSet = jukeManager.getTrackList(url);
                }
                if (trackDataSet != null && trackDataSet.getTracks() != null) {
                    allTracks.addAll(Arrays.asList(trackDataSet.getTracks()));
                }
            }

            // Playback always starts at index 0 and gets true as its last argument, whatever the
            // shuffle field is; shuffle only chose which tracks were fetched. An empty track list
            // is still passed on.
            result = JukeManager.getInstance().playTracks(allTracks, 0, ApplicationSingleton.getInstance().getCurrentZone(), true);
        } catch (JukeException e) {
            e.printStackTrace();
            error = e;
            // This result sends onTracksLoaded into its failure branch, where the stored exception
            // goes out instead of a code mapped from the result.
            result = PlayerResult.ERROR_IN_CHECKTYPE;
        }

        return result;
    }

    protected void onTracksLoaded(PlayerResult result) {
        // Calls BackgroundTask's onPostExecute; this class's own override would call this method
        // again.
        super.onPostExecute(result);

        if (result == PlayerResult.NO_ERROR) {
            if (isAlbums) {
                Album[] adjustedAlbums;
                // At most 49 items after the first are kept: with 120 albums indices 1 to 49 are
                // stored, with 10 albums indices 1 to 9; a single album leaves an empty array.
                if (albums.length > 50) {
                    // Keep the rest of the first 50 albums.
                    adjustedAlbums = new Album[49];    //copy only 49 as we are not copying index 0 below
                    System.arraycopy(this.albums, 1, adjustedAlbums, 0, 49);
                } else {
                    // Shave off first element.
                    adjustedAlbums = new Album[this.albums.length-1];
                    System.arraycopy(this.albums, 1, adjustedAlbums, 0, this.albums.length-1);
                }

                // The shuffle flag is stored along with the remaining albums.
                JukeManager.getInstance().store(adjustedAlbums, shuffle);
            } else {
                Artist[] adjustedArtists;
                if (artists.length > 50) {
                    // Keep the rest of the first 50 artists.
                    adjustedArtists = new Artist[49];    //copy only 49 as we are not copying index 0 below
                    System.arraycopy(this.artists, 1, adjustedArtists, 0, 49);
                } else {
                    // Shave off first element.
                    adjustedArtists = new Artist[this.artists.length-1];
                    System.arraycopy(this.artists, 1, adjustedArtists, 0, this.artists.length-1);
                }

                JukeManager.getInstance().store(adjustedArtists, shuffle);
            }

            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.juke.now_playing_tracks_fragment");
            // The success broadcast always sets the "cancellable" extra to true.
            intent.putExtra("cancellable", true);
            broadcastManager.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.juke.now_playing_failure");
            // error is null when playTracks returned a failing result without throwing; then the
            // result is mapped through JukeActivity.getErrorCode.
            if (error != null) {
                intent.putExtra("error_code_enum", error);
            } else {
                intent.putExtra("error_code", JukeActivity.getErrorCode(result));
            }
            broadcastManager.sendBroadcast(intent);
        }

        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    protected int getTaskType() {
        // Returns 4, the same task type as PlayRadioTask and PlayTracksTask.
        return 4;
    }
}
