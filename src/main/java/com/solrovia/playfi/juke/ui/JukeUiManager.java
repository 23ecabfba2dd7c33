/*
 * Holds app-wide Juke UI state in one lazily created instance: sort order, display mode and scroll
 * position, the favorite, catalog and artist stores, the pending string list and a menu listener.
 * Creating the instance registers it as JukeManager's callback, so the first getInstance call also
 * wires that up. Stores are built on first request from the caller's application context and then
 * reused. When JukeManager calls releaseAll, the listener is told first, then every store already
 * created and the pending list are cleared, while the same objects stay in place for later use.
 */
package com.solrovia.playfi.juke.ui;

import android.content.Context;
import android.widget.Toast;

import com.solrovia.playfi.juke.store.AlbumFavoriteStore;
import com.solrovia.playfi.juke.store.ArtistStore;
import com.solrovia.playfi.juke.store.CatalogItemStore;
import com.solrovia.playfi.juke.store.PlaylistFavoriteStore;
import com.solrovia.playfi.juke.ui.listener.MenuListener;
import com.solrovia.playfi.sdk.juke.JukeCallback;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.pr5utility.R;

public class JukeUiManager implements JukeCallback {
    /**
     * Plain values that start at 0 and live as long as the singleton; this class attaches no
     * meaning to them.
     */
    private int sortOrder;
    private int displayMode;
    private int scrollPosition;
    private AlbumFavoriteStore albumFavoriteStore;
    private CatalogItemStore trackFavoriteStore;
    private PlaylistFavoriteStore playlistFavoriteStore;
    private ArtistStore artistStore;
    private MenuListener menuListener;
    private PendingStringList pendingStringList;

    /**
     * Registration happens exactly once, because the holder class creates only one instance.
     */
    private JukeUiManager() {
        JukeManager.getInstance().setCallback(this);
    }

    public static JukeUiManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Shows a long generic error toast unless the context or error is null or the error is a host
     * resolution failure; for example, COULD_NOT_RESOLVE_HOST is silent.
     */
    public static void showErrorIfNeeded(Context context, JukeErrorCode error) {
        if (context != null && error != null &&
                !isNoNetworkError(error)) {
            Toast.makeText(context, context.getResources().getString(R.string.Juke_Generic_Error_String), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only a host resolution failure counts as a missing network here.
     */
    public static boolean isNoNetworkError(JukeErrorCode error) {
        return error == JukeErrorCode.COULD_NOT_RESOLVE_HOST;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    /**
     * Only the first caller's context is used; it is reduced to the application context before the
     * store is built.
     */
    public AlbumFavoriteStore getAlbumFavoriteStore(Context context) {
        if (albumFavoriteStore == null) {
            albumFavoriteStore = new AlbumFavoriteStore(context.getApplicationContext());
        }

        return albumFavoriteStore;
    }

    public CatalogItemStore getTrackFavoriteStore(Context context) {
        if (trackFavoriteStore == null) {
            trackFavoriteStore = new CatalogItemStore(context.getApplicationContext());
        }

        return trackFavoriteStore;
    }

    public PlaylistFavoriteStore getPlaylistFavoriteStore(Context context) {
        if (playlistFavoriteStore == null) {
            playlistFavoriteStore = new PlaylistFavoriteStore(context.getApplicationContext());
        }

        return playlistFavoriteStore;
    }

    public ArtistStore getArtistStore(Context context) {
        if (artistStore == null) {
            artistStore = new ArtistStore(context.getApplicationContext());
        }

        return artistStore;
    }

    /**
     * Returns the shared PendingStringList singleton, cached here on first request so releaseAll
     * can clear it.
     */
    public PendingStringList getPendingStringList() {
        if (pendingStringList == null) {
            pendingStringList = PendingStringList.getInstance();
        }

        return pendingStringList;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void releaseAll() {
        if (menuListener != null) {
            menuListener.onReleaseAll();
        }

        if (albumFavoriteStore != null) {
            albumFavoriteStore.clear();
        }

        if (trackFavoriteStore != null) {
            trackFavoriteStore.clear();
        }

        if (playlistFavoriteStore != null) {
            playlistFavoriteStore.clear();
        }

        if (artistStore != null) {
            artistStore.clear();
        }

        if (pendingStringList != null) {
            pendingStringList.clear();
        }
    }

    /**
     * The holder class is initialized on first access from getInstance, and JVM class
     * initialization creates the instance exactly once.
     */
    private static class InstanceHolder {
        private static final JukeUiManager instance = new JukeUiManager();
    }
}
