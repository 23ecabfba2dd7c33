/*
 * Adds one track, album or playlist to a playlist in the background, and can create that playlist
 * first. doInBackground runs addToPlaylist, which returns a JukeErrorCode, and onPostExecute hands
 * that code to onAddResult. targetUrl starts as the caller's entries URL; when createPlaylist is
 * set, it is replaced by the new playlist's URL plus "/entries". Only success leads to any
 * follow-up: pending names and a local broadcast.
 */
package com.solrovia.playfi.juke.playback;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.juke.ui.JukeContextMenuDialogFragment;
import com.solrovia.playfi.juke.ui.JukeUiManager;
import com.solrovia.playfi.juke.ui.PendingStringList;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Adds tracks to the specified playlist.
 * If createPlaylist is true, then it will create the playlist and then add the items to it
 * Else the targetUrl points directly to the target playlist
 */
public class AddToPlaylistTask extends BackgroundTask {

    private LocalBroadcastManager broadcastManager;
    private JukeManager jukeService;

    private String targetUrl;
    /**
     * Compared with the ordinals of ContextMenuType TRACK, ALBUM and PLAYLIST; any other value
     * adds nothing and the task still returns SUCCESS.
     */
    private int itemType;
    private String itemId;
    private String itemName;
    private final String playlistName;
    private final boolean createPlaylist;

    public AddToPlaylistTask(String playlist,
                             String playlistUrl,
                             boolean isNew,
                             int itemType,
                             String itemId,
                             String itemName,
                             LocalBroadcastManager broadcastManager
    ) {
        jukeService = JukeManager.getInstance();
        playlistName = playlist;
        createPlaylist = isNew;
        targetUrl = playlistUrl;
        this.itemType = itemType;
        this.itemId = itemId;
        this.itemName = itemName;
        this.broadcastManager = broadcastManager;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return addToPlaylist((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onAddResult((JukeErrorCode)o);
    }

    protected JukeErrorCode addToPlaylist(Void... params) {
        JukeErrorCode error = JukeErrorCode.SUCCESS;
        try {
            String playlistUrl;
            //get the playlist url
            if (createPlaylist) { //if creating the playlist, use the user's playlists url
                // When creating, the parent URL comes from the "user:playlists" relation, resolved
                // against the refreshed root's links and link templates.
                playlistUrl = RelationUtils.getHrefUrl(
                        jukeService.getRootJukeRefreshed().getLinks(),
                        JukeManager.getInstance().getRootJukeRefreshed().getLinkTemplates(),
                        "user:playlists"
                );
            } else {
                playlistUrl = targetUrl;
            }

            //create the playlist
            if (createPlaylist) {
                // createPlaylist returns the new playlist's URL; adding "/entries" gives the
                // collection the add calls use, e.g. ".../playlists/42" becomes
                // ".../playlists/42/entries".
                targetUrl = jukeService.createPlaylist(playlistUrl, playlistName);
                targetUrl += "/entries";
            }

            //step 2 - add the item according to its type
            if (!itemId.isEmpty() && !targetUrl.isEmpty()) {
                if (itemType == JukeContextMenuDialogFragment.ContextMenuType.TRACK.ordinal()) {
                    // A track add signals failure by a null cover URL; the album and playlist adds
                    // signal it by returning false.
                    String coverUrl = jukeService.addTrackToEntries(targetUrl, itemId);
                    if (coverUrl == null) {
                        error = JukeErrorCode.JUKEBOX_REQ_ERROR_FAILED;
                    }
                } else if (itemType == JukeContextMenuDialogFragment.ContextMenuType.ALBUM.ordinal()) {
                    if (!jukeService.addAlbumToEntries(targetUrl, itemId)) {
                        error = JukeErrorCode.JUKEBOX_REQ_ERROR_FAILED;
                    }
                } else if (itemType == JukeContextMenuDialogFragment.ContextMenuType.PLAYLIST.ordinal()) {
                    if (!jukeService.addPlaylistToEntries(targetUrl, itemId)) {
                        error = JukeErrorCode.JUKEBOX_REQ_ERROR_FAILED;
                    }
                }
            }
        } catch (JukeException jukeException) {
            // A JukeException from any step, playlist creation included, becomes its own error
            // code rather than reaching the task framework.
            error = jukeException.getErrorEnum();
        }
        return error;
    }

    protected void onAddResult(JukeErrorCode result) {
        // On success two fragment names are queued in JukeUiManager's pending list whether or not
        // a broadcast manager was given; the broadcast carrying the item and playlist names is
        // sent only when one was.
        if (result == JukeErrorCode.SUCCESS) {
            PendingStringList list = JukeUiManager.getInstance().getPendingStringList();
            list.add("PlaylistTracksFragment");
            list.add("CreatedByMeAndBookmarkedFragment");
            if (broadcastManager != null) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.juke.add_to_playlist_success");
                intent.putExtra("com.solrovia.playfi.juke.extra.name", itemName);
                intent.putExtra("com.solrovia.playfi.juke.extra.playlist_name", playlistName);
                broadcastManager.sendBroadcast(intent);
            }
        }
    }
}
