package com.solrovia.playfi.deezer.ui.widgets;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.solrovia.playfi.deezer.ui.DeezerUiFactory;
import com.solrovia.playfi.deezer.ui.actions.DeezerPlaybackController;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ServiceListFragment;
import com.solrovia.pr5utility.R;

/**
 * Base for Deezer lists whose rows carry a MenuItemInfo. It adjusts and handles the shared track
 * popup items, and subclasses steer both through the isFavoritesList, isPlaylistContent,
 * isAlbumContent and isArtistContent hooks.
 */
public abstract class DeezerItemMenuFragment extends ServiceListFragment {

    private DeezerPlaybackController playbackController;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The controller is only looked up on attach, so the popup handlers below rely on the
        // fragment being attached.
        playbackController = DeezerUiFactory.getInstance().getController(context);
    }

    @Override
    protected void onPopupMenuShown(PopupMenu menu, ListItem listItem, int position) {
        MenuItem favoritesMenuItem = menu.getMenu().findItem(R.id.addToFavorite);
        MenuItem playlistMenuItem = menu.getMenu().findItem(R.id.addToPlaylist);

        // Rows whose data is not a MenuItemInfo keep the menu exactly as inflated.
        if (listItem.getData() instanceof MenuItemInfo) {
            MenuItemInfo menuItemInfo = (MenuItemInfo) listItem.getData();

            // This condition must match the one in onPopupItemSelected, which deletes instead of
            // adding for favorites and playlist content; otherwise the label and the action
            // disagree.
            if (isFavoritesList() || isPlaylistContent()) {
                playlistMenuItem.setTitle(getString(R.string.Delete_From_Playlist));
            }

            // Hide the Favorites menu item when the list already shows favorites
            if (isFavoritesList()) {
                favoritesMenuItem.setVisible(false);
            } else {
                favoritesMenuItem.setVisible(true);
            }

            // Dynamically enable/disable "Go to Album" & Artist menu options based on availability of information/data
            MenuItem gotoAlbum = menu.getMenu().findItem(R.id.goToAlbum);
            MenuItem gotoArtist = menu.getMenu().findItem(R.id.goToArtist);
            // An album id of zero or below means the album is unknown, so the item is hidden. It
            // is also hidden when the list already shows that album's content.
            if (!isAlbumContent() && menuItemInfo.getAlbumId() > 0) {
                gotoAlbum.setVisible(true);
            } else {
                gotoAlbum.setVisible(false);
            }
            // Same rule for artists: shown only when artistId is positive and the list is not
            // already under an artist.
            if (!isArtistContent() && menuItemInfo.getArtistId() > 0) {
                gotoArtist.setVisible(true);
            } else {
                gotoArtist.setVisible(false);
            }
        }
    }

    /**
     * A refresh of a Deezer list redraws its rows (reloadList loads them again).
     */
    @Override
    protected void refreshList() {
        refreshList(false);
    }

    /**
     * Method for a fragment to override to declare that the contents is favorites.
     * By default, isFavoritesList is false. That is, the list is not a list of favorites.
     * The return value of this method affects menu item "Add to Favorites".
     *
     * @return Return true to hide the "Add to Favorites" menu item. Return false to show it.
     */
    protected boolean isFavoritesList() {
        return false;
    }

    /**
     * Method for a fragment to override to declare that the contents is a playlist.
     * By default, isPlaylistContent() is false. The return value of this method affects the
     * text and the action of menu item "Add to Playlist".
     *
     * @return Return true to turn "Add to Playlist" into "Delete From Playlist".
     */
    protected boolean isPlaylistContent() {
        return false;
    }

    /**
     * Method for a fragment to override to declare that the contents appears under an album already.
     * By default, isAlbumContent() is false. That is, it has not appear under an album yet.
     * Menu item "Go to Album" is enabled. The return value of this method affects whether
     * menu item "Go to Album" is enabled.
     *
     * @return Return false if the list is not under any album.
     * Return true if the list is already a list of tracks under an album.
     */
    protected boolean isAlbumContent() {
        return false;
    }

    /**
     * Method for a fragment to override to declare that the contents appears under an artist already.
     * By default, isArtistContent() is false. That is, it has not appear under an artist yet.
     * Menu item "Go to Artist" is enabled. The return value of this method affects whether
     * menu item "Go to Artist" is enabled.
     *
     * @return Return false if the list is not under any artist.
     * Return true if the list is already a list of tracks or albums under an artist.
     */
    protected boolean isArtistContent() {
        return false;
    }


    /**
     * Handles the "Add to Favorites", "Add To Playlist", "Go to Album" and "Go to Artist" menu items
     * of Deezer list items.
     * @param menu The submenu.
     * @param item The selected menu item.
     * @param listItem The list item.
     * @return True if the menu item was handled.
     */
    @Override
    protected boolean onPopupItemSelected(PopupMenu menu, MenuItem item, ListItem listItem, int position) {
        // Stays false for rows without MenuItemInfo and for menu ids not listed below, leaving
        // those to the caller.
        boolean handled = false;

        if (listItem.getData() instanceof MenuItemInfo) {
            MenuItemInfo menuItemInfo = (MenuItemInfo) listItem.getData();

            long trackId = menuItemInfo.getTrackId();

            switch (item.getItemId()) {
                case R.id.addToFavorite:
                    // The clicked item's title is passed along as it is shown in the menu.
                    playbackController.addToFavorites(trackId, menuItemInfo.getSourceId(), item.getTitle().toString());
                    handled = true;
                    break;
                case R.id.addToPlaylist:
                    // Favorites count as a playlist here, so removing a favorite goes through
                    // deleteFromPlaylist with the entry id and playlist name.
                    if (isFavoritesList() || isPlaylistContent()) {
                        playbackController.deleteFromPlaylist(trackId, menuItemInfo.getPlaylistEntryId(),
                                menuItemInfo.getSourceId(), menuItemInfo.getPlaylistName());
                    } else {
                        playbackController.addToPlaylist(trackId, menuItemInfo.getSourceId(), getAppContext());
                    }
                    handled = true;
                    break;
                case R.id.goToAlbum:
                    playbackController.goToAlbum(menuItemInfo.getAlbumId(), menuItemInfo.getAlbumName(),
                            menuItemInfo.getAlbumCover(), menuItemInfo.getBackgroundImageUrl(),
                            menuItemInfo.getArtistName(), getAppContext());
                    handled = true;
                    break;
                case R.id.goToArtist:
                    playbackController.goToArtist(menuItemInfo.getArtistId(), menuItemInfo.getArtistName(),
                            menuItemInfo.getPosition(), menuItemInfo.getArtistImageUrl(), getAppContext());
                    handled = true;
                    break;
                default:
                    break;
            }
        }

        return handled;
    }

    /**
     * Immutable holder of the ids and display data the popup needs for one row. As a non-static
     * inner class, it can only be created through a fragment instance.
     */
    public class MenuItemInfo {
        private final String sourceId;
        private final long trackId;
        private final long albumId;
        private final String artistName;
        private final long artistId;
        private final String albumName;
        private final String albumCover;
        private final String backgroundImageUrl;
        private final boolean playable;
        private final int position;
        private final String artistImageUrl;
        private final long playlistEntryId;
        private final String playlistName;


        /**
         * The argument order differs from the field order. albumId, artistId and playlistEntryId
         * are adjacent longs and are not checked, so swapping them still compiles.
         */
        public MenuItemInfo(String sourceId, long trackId, String artistName, String albumName,
                            boolean playable, long albumId, long artistId, long playlistEntryId,
                            int position, String albumCover, String artistImageUrl,
                            String playlistName, String backgroundImageUrl) {
            this.sourceId = sourceId;
            this.trackId = trackId;
            this.artistName = artistName;
            this.albumName = albumName;
            this.playable = playable;
            this.albumId = albumId;
            this.artistId = artistId;
            this.playlistEntryId = playlistEntryId;
            this.position = position;
            this.albumCover = albumCover;
            this.artistImageUrl = artistImageUrl;
            this.playlistName = playlistName;
            this.backgroundImageUrl = backgroundImageUrl;
        }

        public String getSourceId() {
            return this.sourceId;
        }

        public long getTrackId() {
            return this.trackId;
        }

        public long getAlbumId() {
            return this.albumId;
        }

        public String getArtistName() {
            return this.artistName;
        }

        public long getArtistId() {
            return this.artistId;
        }

        public String getAlbumName() {
            return this.albumName;
        }

        public String getAlbumCover() {
            return this.albumCover;
        }

        public boolean isPlayable() {
            return this.playable;
        }

        public int getPosition() {
            return position;
        }

        public String getArtistImageUrl() {
            return artistImageUrl;
        }

        public long getPlaylistEntryId() {
            return this.playlistEntryId;
        }

        public String getPlaylistName() {
            return this.playlistName;
        }

        public String getBackgroundImageUrl() {
            return this.backgroundImageUrl;
        }
    }
}
