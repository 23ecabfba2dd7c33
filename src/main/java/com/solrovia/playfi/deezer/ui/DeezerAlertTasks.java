/*
 * Carries out what a confirmed Deezer dialog asks for. The AlertTask value picks the action, and
 * the dialog request's extras supply its data. A logout opens the service's sign-out page and then
 * broadcasts log_out. The two delete tasks pass the extras to menu handlers that DeezerUiFactory
 * makes, and those handlers do the change in the background and report the result.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.deezer.DeezerManager;

/**
 * What a confirmed Deezer dialog does, with the extras of the dialog's request.
 */
public class DeezerAlertTasks {

    public enum AlertTask {
        LOGOUT, DELETE_ALBUM, DELETE_ARTIST, TRACK_UNAVAILABLE
    }

    private DeezerAlertTasks() {
    }

    /**
     * Extras must be non-null for DELETE_ALBUM and DELETE_ARTIST. A missing id reads as 0 and a
     * missing string reads as null. TRACK_UNAVAILABLE falls to default and does nothing.
     */
    static void run(Context context, AlertTask task, Bundle extras) {
        DeezerUiFactory factory = DeezerUiFactory.getInstance();
        switch (task) {
            case LOGOUT:
                // the service's sign-out page ends the web session; the app's session ends on log_out
                ApplicationSingleton.getInstance().openBrowser(context, Uri.parse(DeezerManager.getInstance().getLogoutUrl()));
                context.sendBroadcast(new Intent("com.solrovia.playfi.deezer.log_out"));
                break;
            case DELETE_ALBUM:
                // The album is removed only when menu_item_title equals the Delete Album string;
                // any other title adds it instead.
                factory.createAlbumMenuActions(context).addAlbumToFavorites(extras.getString("com.solrovia.playfi.deezer.extra.menu_item_title"),
                        extras.getLong("com.solrovia.playfi.deezer.extra.album_id"), extras.getString("com.solrovia.playfi.deezer.extra.album_name"));
                break;
            case DELETE_ARTIST:
                factory.createArtistMenuActions(context).updateFavorite(extras.getString("com.solrovia.playfi.deezer.extra.menu_item_title"),
                        extras.getLong("com.solrovia.playfi.deezer.extra.artist_id"), extras.getString("com.solrovia.playfi.deezer.extra.artist_name"),
                        extras.getBoolean("com.solrovia.playfi.deezer.extra.is_artist"));
                break;
            default:
                break;
        }
    }
}
