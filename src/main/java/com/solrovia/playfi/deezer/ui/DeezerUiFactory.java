package com.solrovia.playfi.deezer.ui;

import android.content.Context;

import com.solrovia.playfi.deezer.ui.actions.AlbumMenuActions;
import com.solrovia.playfi.deezer.ui.actions.ArtistMenuActions;
import com.solrovia.playfi.deezer.ui.actions.DeezerPlaybackController;

/**
 * Makes the handlers of the Deezer screens' menus and knows the screen host (the navigator).
 */
public class DeezerUiFactory {

    /**
     * The host of the Deezer screens: which screen it shows, and a reload of it.
     */
    public interface Navigator {
        boolean isShowing(String tag);

        void reloadContents();
    }

    private static final DeezerUiFactory instance = new DeezerUiFactory();

    private Navigator navigator;

    public static DeezerUiFactory getInstance() {
        return instance;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    public AlbumMenuActions createAlbumMenuActions(Context context) {
        return new AlbumMenuActions(context);
    }

    public ArtistMenuActions createArtistMenuActions(Context context) {
        return new ArtistMenuActions(context);
    }

    public DeezerPlaybackController createPlaybackController(Context context) {
        return new DeezerPlaybackController(context);
    }

    public DeezerPlaybackController getController(Context context) {
        return createPlaybackController(context);
    }
}
