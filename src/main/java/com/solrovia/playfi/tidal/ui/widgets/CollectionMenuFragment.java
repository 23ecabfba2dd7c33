package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.solrovia.playfi.tidal.ui.DurationFormatter;
import com.solrovia.playfi.tidal.ui.Navigator;
import com.solrovia.playfi.tidal.ui.QueuePosition;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.actions.AlbumActions;
import com.solrovia.playfi.tidal.ui.actions.ArtistActions;
import com.solrovia.playfi.tidal.ui.actions.PlaylistActions;
import com.solrovia.playfi.tidal.ui.extras.AlbumMenuExtras;
import com.solrovia.playfi.tidal.ui.extras.ArtistMenuExtras;
import com.solrovia.playfi.tidal.ui.extras.PlaylistMenuExtras;
import com.solrovia.playfi.tidal.ui.screens.DetailFragment;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

/**
 * The CollectionMenuFragment is the base class for all Fragments displaying collections.
 * This class handles all Popup Menu selection events for Album, Artist and Playlist Items.
 * Also, this class handles the Popup Menu Visibility and Dismissal events.
 */
public abstract class CollectionMenuFragment extends ItemListFragment {

    /** This variable references the TidalActivity's {@link Navigator}. */
    private Navigator navigator;
    /** This variable references an {@link AlbumActions} instance. */
    private AlbumActions albumActions;
    /** This variable references an {@link ArtistActions} instance. */
    private ArtistActions artistActions;
    /** This variable references a {@link PlaylistActions} instance. */
    private PlaylistActions playlistActions;


    /**
     * The action handlers come from the shared DurationFormatter instance for this context. The
     * cast means this fragment must be hosted by a TidalActivity, or a ClassCastException is
     * thrown.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        DurationFormatter durationFormatter = DurationFormatter.getInstance();
        albumActions = durationFormatter.getAlbumActions(activity);
        artistActions = durationFormatter.getArtistActions(activity);
        playlistActions = durationFormatter.getPlaylistActions(activity);

        // Save this TidalActivity's Navigator
        navigator = ((TidalActivity)getActivity()).getNavigator();
    }


    @Override
    protected void onPopupMenuShown(PopupMenu popupMenu, ListItem listItem, int position) {
        // findItem returns null when the item's menu resource has no addToFavorites entry. Every
        // branch checks for that before touching it.
        final MenuItem addToFavoritesMenuItem = popupMenu.getMenu().findItem(R.id.addToFavorites);

        // The item data classes are distinct, so at most one branch runs. Any other data type
        // leaves the menu as inflated.
        if(listItem.getItemData() instanceof AlbumItem){
            AlbumItem albumItem = (AlbumItem) listItem.getItemData();

            if (addToFavoritesMenuItem != null) {
                // Disable the item
                addToFavoritesMenuItem.setEnabled(false);

                // The item stays disabled until loadFavoriteState, which receives the menu item
                // itself, has looked up the state.
                String albumId = albumItem.getId();

                // Look up the favorite state
                albumActions.loadFavoriteState(albumId, addToFavoritesMenuItem);
            }
        } else if (listItem.getItemData() instanceof ArtistItem){
            ArtistItem artistItem = (ArtistItem) listItem.getItemData();

            if (addToFavoritesMenuItem != null) {
                // Disable the item
                addToFavoritesMenuItem.setEnabled(false);

                String artistId = artistItem.getId();

                // Look up the favorite state
                if(artistId != null) {
                    // With a null artist id the lookup is skipped, and the favorites item stays
                    // disabled for this showing.
                    artistActions.loadFavoriteState(artistId, addToFavoritesMenuItem);
                }
            }
        } else if(listItem.getItemData() instanceof PlaylistItem){
            PlaylistItem playlistItem = (PlaylistItem) listItem.getItemData();

            if (addToFavoritesMenuItem != null) {
                // Disable the item
                addToFavoritesMenuItem.setEnabled(false);

                String playlistId = playlistItem.getPlaylistId();

                // Look up the favorite state
                playlistActions.loadFavoriteState(playlistId, addToFavoritesMenuItem);
            }
        }
    }

    @Override
    protected boolean onPopupItemSelected(PopupMenu popupMenu, MenuItem menuItem, ListItem listItem, int position) {
        // Starts as true. The artist addToFavorites case never sets it, so it relies on this start
        // value to report the event as handled.
        boolean eventHandled = true;

        // May be null. The addToFavorites calls below then receive null for the menu item.
        final MenuItem addToFavoritesMenuItem = popupMenu.getMenu().findItem(R.id.addToFavorites);

        // Returns false for any item data or menu id not handled here, so the caller can fall back
        // to its own handling.
        if (listItem.getItemData() instanceof AlbumItem){
            AlbumItem albumItem = (AlbumItem) listItem.getItemData();

            String albumId = albumItem.getId();

            switch (menuItem.getItemId()) {
                case R.id.addToPlaylist:
                    albumActions.addToPlaylist(albumId, albumItem.getName(), getHostActivity());
                    eventHandled = true;
                    break;
                case R.id.addToFavorites:
                    albumActions.addToFavorites(albumId, albumItem.getName(), addToFavoritesMenuItem,
                            getAlbumMenuExtras(), isDetailScreenShown());
                    eventHandled = true;
                    break;
                case R.id.moreFromThisArtist:
                    // Takes the artist id and album artist, not the album id.
                    albumActions.showMoreFromArtist(albumItem.getArtistId(), albumItem.getAlbumArtist(),
                            albumItem.getPictureUrl(), getHostActivity());
                    eventHandled = true;
                    break;
                case R.id.addToQueueNext:
                    albumActions.addToQueue(albumId, albumItem.getName(),
                            QueuePosition.NEXT);
                    eventHandled = true;
                    break;
                case R.id.addToQueueLast:
                    albumActions.addToQueue(albumId, albumItem.getName(),
                            QueuePosition.LAST);
                    eventHandled = true;
                    break;
                default:
                    eventHandled = false;
                    break;
            }
        } else if (listItem.getItemData() instanceof ArtistItem){
            ArtistItem artistItem = (ArtistItem) listItem.getItemData();

            String artistId = artistItem.getId();
            String artistName = artistItem.getName();

            switch (menuItem.getItemId()) {
                case R.id.addToFavorites:
                    artistActions.addToFavorites(artistId, artistName, addToFavoritesMenuItem,
                            getArtistMenuExtras(), isDetailScreenShown());
                    break;
                default:
                    eventHandled = false;
                    break;
            }
        } else if(listItem.getItemData() instanceof PlaylistItem){
            PlaylistItem playlistItem = (PlaylistItem) listItem.getItemData();

            String playlistId = playlistItem.getPlaylistId();

            switch (menuItem.getItemId()) {
                case R.id.addToPlaylist:
                    playlistActions.addToPlaylist(playlistId, playlistItem.getName(), getHostActivity());
                    eventHandled = true;
                    break;
                case R.id.deletePlaylist:
                    // Gets the playlist id, name and ETag; the delete and rename actions receive
                    // the themed context for their dialogs.
                    playlistActions.deletePlaylist(getThemedContext(), playlistId, playlistItem.getName(),
                            playlistItem.getETag());
                    eventHandled = true;
                    break;
                case R.id.addToFavorites:
                    playlistActions.addToFavorites(playlistId, playlistItem.getName(), addToFavoritesMenuItem,
                            getPlaylistMenuExtras(), isDetailScreenShown());
                    eventHandled = true;
                    break;
                case R.id.renamePlaylist:
                    playlistActions.renamePlaylist(getThemedContext(), playlistId, playlistItem.getName(),
                            playlistItem.getETag());
                    eventHandled = true;
                    break;
                case R.id.addToQueueNext:
                    playlistActions.addToQueue(playlistId, playlistItem.getName(),
                            QueuePosition.NEXT, getHostActivity());
                    eventHandled = true;
                    break;
                case R.id.addToQueueLast:
                    playlistActions.addToQueue(playlistId, playlistItem.getName(),
                            QueuePosition.LAST, getHostActivity());
                    eventHandled = true;
                    break;
                default:
                    eventHandled = false;
                    break;
            }
        } else
            eventHandled = false;

        return eventHandled;
    }

    @Override
    protected void onPopupMenuDismissed(PopupMenu popupMenu, ListItem listItem, int position) {
        // Notify the matching actions handler that the menu of this item was dismissed
        if(listItem.getItemData() instanceof AlbumItem)
            albumActions.onMenuDismissed(((AlbumItem) listItem.getItemData()).getId());
        else if (listItem.getItemData() instanceof ArtistItem)
            artistActions.onMenuDismissed(((ArtistItem) listItem.getItemData()).getId());
        else if (listItem.getItemData() instanceof PlaylistItem)
            playlistActions.onMenuDismissed(((PlaylistItem) listItem.getItemData()).getPlaylistId());
    }

    /**
     * Returns the {@link AlbumMenuExtras} object associated with this Fragment's
     * Album PopupMenu.
     *
     * @return the {@link AlbumMenuExtras} object associated with this Fragment's
     * Album PopupMenu.
     */
    protected AlbumMenuExtras getAlbumMenuExtras() {
        // Returns null by default; subclasses override this to send extras with album favorite
        // changes.
        return null;
    }

    /**
     * Returns the {@link ArtistMenuExtras} object associated with this Fragment's
     * Artist PopupMenu.
     *
     * @return the {@link ArtistMenuExtras} object associated with this Fragment's
     * Artist PopupMenu.
     */
    protected ArtistMenuExtras getArtistMenuExtras() {
        // Returns null by default; subclasses override this to send extras with artist favorite
        // changes.
        return null;
    }

    /**
     * Returns the {@link PlaylistMenuExtras} object associated with this Fragment's
     * Playlist PopupMenu.
     *
     * @return the {@link PlaylistMenuExtras} object associated with this Fragment's
     * Playlist PopupMenu.
     */
    protected PlaylistMenuExtras getPlaylistMenuExtras() {
        // Returns null by default; subclasses override this to send extras with playlist favorite
        // changes.
        return null;
    }

    /**
     * Returns boolean indicating whether the Navigator's current Fragment is a {@link DetailFragment}.
     *
     * @return true if the current Fragment is a {@link DetailFragment}.
     */
    private boolean isDetailScreenShown(){
        // Save References to the Navigator
        if (navigator == null) {
            // Fetched again if it was not set at attach time. This also requires the host to be a
            // TidalActivity.
            navigator = ((TidalActivity) getActivity()).getNavigator();
        }

        Fragment currentFragment = navigator.getCurrentFragment();
        return currentFragment != null && currentFragment instanceof DetailFragment;
    }

    // Result Item Classes

    /**
     * Common base class for Items in collection results.
     */
    public static abstract class MediaItemBase
    {
        /** Stores the Name of media item. */
        final String name;
        /** Stores the item id. */
        final String id;
        /** Stores the picture URL. */
        final String pictureUrl;

        /**
         * The constructor creates a new MediaItemBase and initializes it.
         *
         * @param name The name of the media items.
         * @param id The item id.
         * @param pictureUrl The picture URL.
         */
        public MediaItemBase(String name, String id, String pictureUrl)
        {
            // Fields are final and package-visible, so ArtistResultsFragment reads id directly.
            // Items cannot change after they are built.
            super();

            this.name = name;
            this.id = id;

            this.pictureUrl = pictureUrl;
        }

        /**
         * Returns the id of this item.
         *
         * @return the id of this item.
         */
        public String getId() {
            return id;
        }

        /**
         * Returns the name of this item.
         *
         * @return the name of this item.
         */
        public String getName() {
            return name;
        }

        /**
         * The method returns the Url to the picture.
         *
         * @return the Url to the picture.
         */
        public String getPictureUrl() {
            return pictureUrl;
        }
    }

    /**
     * Item for a Playlist result.
     */
    public static class PlaylistItem extends MediaItemBase {

        /**
         * This variable stores id of the playlist.
         */
        private final String playlistId;
        /**
         * This variable stores the ETag of the playlist.
         */
        private final String eTag;

        /**
         * Creates a new Playlist's Item and initializes it.
         *
         * @param name Name of the media items.
         * @param id Item id.
         * @param pictureUrl picture URL.
         * @param playlistId Id of the playlist.
         * @param eTag ETag of the playlist.
         */
        public PlaylistItem(String name, String id, String pictureUrl, String playlistId, String eTag)
        {
            // Holds two ids. The menu actions use playlistId, while getId returns the generic item
            // id passed to the base class.
            super(name, id, pictureUrl);

            this.playlistId = playlistId;
            this.eTag = eTag;
        }

        /**
         * The method gets the id of the playlist.
         *
         * @return the id of the playlist.
         */
        public String getPlaylistId() {
            return playlistId;
        }

        /**
         * The method gets the ETag of the playlist.
         *
         * @return the ETag of the playlist.
         */
        public String getETag() {
            return eTag;
        }

    }

    /** Item for a Artist result. */
    public class ArtistItem extends MediaItemBase
    {

        /**
         * Creates a new Artist Item.
         *
         * @param name Name of the media items.
         * @param id Item id.
         * @param pictureUrl picture URL.
         */
        public ArtistItem(String name, String id, String pictureUrl)
        {
            // A non-static inner class, so each ArtistItem needs an enclosing
            // CollectionMenuFragment. Subclasses create it through their implicit this.
            super(name, id, pictureUrl);
        }
    }

    /** Item for a Album result. */
    class AlbumItem extends MediaItemBase
    {
        /**
         * This variable stores the id of the album artist.
         */
        final String artistId;

        /**
         * This variable stores the name of the album artist.
         */
        final String albumArtist;

        /**
         * Creates a new Album Item.
         *
         * @param albumId Album Id.
         * @param name Name of the media items.
         * @param artistId the id of the album artist.
         * @param albumArtist the name of the album artist.
         * @param pictureUrl picture URL.
         */
        AlbumItem(String albumId, String name, String artistId, String albumArtist,
                  String pictureUrl)
        {
            // The constructor takes the album id first, but the base class takes the name first;
            // the arguments are reordered here.
            super(name, albumId, pictureUrl);

            this.artistId = artistId;
            this.albumArtist = albumArtist;
        }

        /**
         * Gets the album artist.
         *
         * @return The album artist.
         */
        public String getAlbumArtist() {
            return albumArtist;
        }

        /**
         * Gets the id of the album artist.
         *
         * @return The id of the album artist.
         */
        public String getArtistId() {
            return artistId;
        }

    }
}
