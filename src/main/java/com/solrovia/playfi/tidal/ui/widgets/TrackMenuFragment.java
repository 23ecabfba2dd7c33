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
import com.solrovia.playfi.tidal.ui.actions.MediaActions;
import com.solrovia.playfi.tidal.ui.actions.PlaylistActions;
import com.solrovia.playfi.tidal.ui.actions.TrackActions;
import com.solrovia.playfi.tidal.ui.extras.PlaylistMenuExtras;
import com.solrovia.playfi.tidal.ui.extras.TrackMenuExtras;
import com.solrovia.playfi.tidal.ui.screens.DetailFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ServiceListFragment;
import com.solrovia.pr5utility.R;

/**
 * The TrackMenuFragment is the base class for all Fragments displaying a track.
 * This class handles all Popup Menu selection events for Track, Album, Artist and Playlist Items.
 * Also, this class handles the Popup Menu Visibility and Dismissal events.
 */
public abstract class TrackMenuFragment extends ServiceListFragment {

    /** This variable references the TidalActivity's {@link Navigator}. */
    private Navigator navigator;
    /** This variable references a {@link MediaActions} object. */
    protected MediaActions mediaActions;

    /** This variable references a {@link TrackActions} object. */
    private TrackActions trackActions;
    /** This variable references an {@link AlbumActions} object. */
    private AlbumActions albumActions;
    /** This variable references an {@link ArtistActions} object. */
    private ArtistActions artistActions;
    /** This variable references a {@link PlaylistActions} object. */
    private PlaylistActions playlistActions;

    /**
     * The action handlers come from the shared DurationFormatter instance. The cast means the host
     * must be a TidalActivity.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        DurationFormatter durationFormatter = DurationFormatter.getInstance();
        trackActions = durationFormatter.getTrackActions(activity);
        albumActions = durationFormatter.getAlbumActions(activity);
        artistActions = durationFormatter.getArtistActions(activity);
        playlistActions = durationFormatter.getPlaylistActions(activity);

        // Save this TidalActivity's Navigator
        navigator = ((TidalActivity)getActivity()).getNavigator();

        // Protected, unlike the other handlers, so subclasses can run media actions directly.
        mediaActions = durationFormatter.getMediaActions(activity);
    }

    @Override
    protected void onPopupMenuShown(PopupMenu popupMenu, ListItem listItem, int position) {
        // Null when the row's menu resource has no addToFavorites entry. Each branch checks for
        // that before changing it.
        final MenuItem addToFavoritesMenuItem = popupMenu.getMenu().findItem(R.id.addToFavorites);

        // The four item classes are distinct, so at most one branch runs. Other data types leave
        // the menu untouched.
        if(listItem.getItemData() instanceof TrackItem){
            TrackItem trackItem = (TrackItem) listItem.getItemData();

            if (addToFavoritesMenuItem != null) {
                // Disable the item
                addToFavoritesMenuItem.setEnabled(false);

                // The item stays disabled until loadFavoriteState, which receives the menu item,
                // sets its state.
                String trackId = trackItem.getId();

                // Look up the favorite state
                trackActions.loadFavoriteState(trackId, addToFavoritesMenuItem);
            }
        } else if(listItem.getItemData() instanceof TrackAlbumItem){
            TrackAlbumItem albumItem = (TrackAlbumItem) listItem.getItemData();

            if (addToFavoritesMenuItem != null) {
                // Disable the item
                addToFavoritesMenuItem.setEnabled(false);

                String albumId = albumItem.getId();

                // Look up the favorite state
                albumActions.loadFavoriteState(albumId, addToFavoritesMenuItem);
            }
        } else if (listItem.getItemData() instanceof TrackArtistItem){
            TrackArtistItem artistItem = (TrackArtistItem) listItem.getItemData();

            if (addToFavoritesMenuItem != null) {
                // Disable the item
                addToFavoritesMenuItem.setEnabled(false);

                String artistId = artistItem.getId();

                // Look up the favorite state
                if(artistId != null) {
                    // With a null artist id the lookup is skipped, and the favorites item stays
                    // disabled.
                    artistActions.loadFavoriteState(artistId, addToFavoritesMenuItem);
                }
            }
        } else if(listItem.getItemData() instanceof TrackPlaylistItem){
            TrackPlaylistItem playlistItem = (TrackPlaylistItem) listItem.getItemData();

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
        // Starts as true. The artist addToFavorites case never sets it and depends on this start
        // value.
        boolean eventHandled = true;

        // May be null if the menu has no favorites entry. That null is passed on to the
        // addToFavorites calls.
        final MenuItem addToFavoritesMenuItem = popupMenu.getMenu().findItem(R.id.addToFavorites);

        if(listItem.getItemData() instanceof TrackItem){
            TrackItem trackItem = (TrackItem) listItem.getItemData();

            String trackId = trackItem.getId();

            switch (menuItem.getItemId()) {
                case R.id.addToPlaylist:
                    trackActions.addToPlaylist(trackId, trackItem.getName(), getHostActivity());
                    eventHandled = true;
                    break;
                case R.id.removeFromQueue:
                    // Passes the row's list position, so the handler knows which queue entry to
                    // remove.
                    trackActions.removeFromQueue(trackId, trackItem.getName(), position, getTrackMenuExtras(), getHostActivity());
                    eventHandled = true;
                    break;
                case R.id.addToFavorites:
                    trackActions.addToFavorites(trackId, trackItem.getName(), addToFavoritesMenuItem,
                            getTrackMenuExtras(), isDetailScreenShown());
                    eventHandled = true;
                    break;
                case R.id.playTrackRadio:
                    trackActions.playTrackRadio(trackId, getHostActivity());
                    eventHandled = true;
                    break;
                case R.id.moreFromThisArtist:
                    // Unlike the album case, this passes the track's artist id and picture plus
                    // the track's artist name.
                    trackActions.showMoreFromArtist(trackItem.getArtistId(), trackItem.getPictureUrl(),
                            trackItem.getArtistName(), getHostActivity());
                    eventHandled = true;
                    break;
                case R.id.moreFromThisAlbum:
                    // Needs the album id kept in TrackItem. A track built with a null album id
                    // passes null here.
                    trackActions.showMoreFromAlbum(trackItem.getAlbumId(), trackItem.getPictureUrl(), trackItem.getAlbumName(),
                            trackItem.getArtistName(), getHostActivity());
                    eventHandled = true;
                    break;
                case R.id.addToQueueNext:
                    trackActions.addToQueue(trackId, trackItem.getName(),
                            QueuePosition.NEXT);
                    eventHandled = true;
                    break;
                case R.id.addToQueueLast:
                    trackActions.addToQueue(trackId, trackItem.getName(),
                            QueuePosition.LAST);
                    eventHandled = true;
                    break;
                case R.id.showTrackInfo:
                    trackActions.showTrackInfo(trackId, trackItem.getName(), getHostActivity());
                    eventHandled = true;
                    break;
                default:
                    eventHandled = false;
                    break;
            }
        }
        else if (listItem.getItemData() instanceof TrackAlbumItem){
            TrackAlbumItem albumItem = (TrackAlbumItem) listItem.getItemData();

            String albumId = albumItem.getId();

            switch (menuItem.getItemId()) {
                case R.id.addToPlaylist:
                    albumActions.addToPlaylist(albumId, albumItem.getName(), getHostActivity());
                    eventHandled = true;
                    break;
                case R.id.addToFavorites:
                    // Album and artist favorites pass null extras, because this class has no album
                    // or artist extras getter.
                    albumActions.addToFavorites(albumId, albumItem.getName(), addToFavoritesMenuItem,
                            null, isDetailScreenShown());
                    eventHandled = true;
                    break;
                case R.id.moreFromThisArtist:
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
        } else if (listItem.getItemData() instanceof TrackArtistItem){
            TrackArtistItem artistItem = (TrackArtistItem) listItem.getItemData();

            String artistId = artistItem.getId();
            String artistName = artistItem.getName();

            switch (menuItem.getItemId()) {
                case R.id.addToFavorites:
                    artistActions.addToFavorites(artistId, artistName, addToFavoritesMenuItem,
                            null, isDetailScreenShown());
                    break;
                default:
                    eventHandled = false;
                    break;
            }
        } else if(listItem.getItemData() instanceof TrackPlaylistItem){
            TrackPlaylistItem playlistItem = (TrackPlaylistItem) listItem.getItemData();

            String playlistId = playlistItem.getPlaylistId();

            switch (menuItem.getItemId()) {
                case R.id.addToPlaylist:
                    playlistActions.addToPlaylist(playlistId, playlistItem.getName(), getHostActivity());
                    eventHandled = true;
                    break;
                case R.id.deletePlaylist:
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

    /**
     * The item classes are distinct, so the order of these checks does not change which handler is
     * told. Playlists are reported by getPlaylistId, the id that their favorite check used.
     */
    @Override
    protected void onPopupMenuDismissed(PopupMenu popupMenu, ListItem listItem, int position) {
        // Notify the matching actions handler that the menu of this item was dismissed
        if(listItem.getItemData() instanceof TrackAlbumItem)
            albumActions.onMenuDismissed(((TrackAlbumItem) listItem.getItemData()).getId());
        else if (listItem.getItemData() instanceof TrackArtistItem)
            artistActions.onMenuDismissed(((TrackArtistItem) listItem.getItemData()).getId());
        else if (listItem.getItemData() instanceof TrackItem)
            trackActions.onMenuDismissed(((TrackItem) listItem.getItemData()).getId());
        else if (listItem.getItemData() instanceof TrackPlaylistItem)
            playlistActions.onMenuDismissed(((TrackPlaylistItem) listItem.getItemData()).getPlaylistId());
    }

    /**
     * Returns the {@link TrackMenuExtras} object associated with this Fragment's
     * Track PopupMenu.
     *
     * @return the {@link TrackMenuExtras} object associated with this Fragment's
     * Track PopupMenu.
     */
    TrackMenuExtras getTrackMenuExtras() {
        // Package-private, so only subclasses in this package can override it. It returns null by
        // default.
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
            // Fetched again if it was not set at attach time. The host must still be a
            // TidalActivity.
            navigator = ((TidalActivity) getActivity()).getNavigator();
        }

        Fragment currentFragment = navigator.getCurrentFragment();
        return currentFragment != null && currentFragment instanceof DetailFragment;
    }

    // Result Item Classes

    /** Common base class for Items in track results. */
    public static abstract class TrackItemBase
    {
        /** The track name. */
        final String name;
        /** This variable stores the item id. */
        final String id;
        /** This variable stores the Url to the track picture. */
        final String pictureUrl;

        /**
         * The constructor creates a new TrackItemBase and initializes it.
         *
         * @param name Name of the track item.
         * @param id Track id.
         * @param pictureUrl The picture URL.
         */
        public TrackItemBase(String name, String id, String pictureUrl) {
            // Fields are final and package-visible, so items cannot change after construction.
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
         * The method returns the Url to the track picture.
         *
         * @return the Url to the track picture.
         */
        public String getPictureUrl() {
            return pictureUrl;
        }
    }

    /** Item for a Track result. */
    public class TrackItem extends TrackItemBase
    {

        /** The artist name. */
        private final String artistName;
        /**
         * This variable stores the name of the album containing this track.
         */
        private final String albumName;
        /**
         * This variable stores the id of the track's artist.
         */
        private final String artistId;
        /**
         * This variable stores the id of the album containing this track.
         */
        private final String albumId;

        /** Represents if a Track is streamable */
        private final boolean streamable;

        /** The position of this track item within its collection. */
        private int position;


        /**
         * Creates a new TrackItem and initializes it.
         *
         * @param name Name of the item.
         * @param trackId Track id.
         * @param artistName the name of the artist.
         * @param albumName the name of the album.
         * @param streamable represents if a Track is streamable.
         * @param albumId the id of the album the track is in.
         * @param artistId the id of the track's artist.
         * @param pictureUrl The picture URL.
         */
        public TrackItem(String name, String trackId, String artistName, String albumName, boolean streamable, String albumId,
                         String artistId, String pictureUrl)
        {
            // Several String parameters sit side by side. Callers must keep their order, because
            // swapped arguments still compile.
            super(name, trackId, pictureUrl);

            this.artistName = artistName;
            this.albumName = albumName;
            this.streamable = streamable;
            this.albumId = albumId;
            this.artistId = artistId;
        }

        /**
         * Gets the Track Album Id .
         *
         * @return The Track Album Id.
         */
        public String getAlbumId() {
            return albumId;
        }

        /**
         * Gets the Track Artist name.
         *
         * @return The Track Artist name.
         */
        public String getArtistName() {
            return artistName;
        }

        /**
         * Gets the id of the track's artist.
         *
         * @return The id of the track's artist.
         */
        public String getArtistId() {
            return artistId;
        }

        /**
         * Gets the Track Album name.
         *
         * @return The Track Album name.
         */
        public String getAlbumName() {
            return albumName;
        }

        /**
         * Represents if Track streamable.
         *
         * @return boolean indicating whether the track can be streamed.
         */
        public boolean isStreamable() {
            return streamable;
        }

        /**
         * Retrieves the position.
         *
         * @return the position of this item within its collection.
         */
        public int getPosition() {
            return position;
        }

        /**
         * Sets the position.
         *
         * @param position the position of this item within its collection.
         */
        public void setPosition(int position) {
            this.position = position;
        }
    }

    /** Item for a Artist result. */
    public class TrackArtistItem extends TrackItemBase
    {

        /**
         * Creates a new TrackArtistItem and initializes it.
         *
         * @param name Name of the item.
         * @param artistId Artist id.
         * @param pictureUrl The picture URL.
         */
        public TrackArtistItem(String name, String artistId, String pictureUrl)
        {
            // The second argument is stored as the id that artistActions receives as the artist
            // id.
            super(name, artistId, pictureUrl);
        }
    }

    /** Item for a Album result. */
    class TrackAlbumItem extends TrackItemBase
    {
        /** The id of the album artist. */
        final String artistId;

        /** The album artist. */
        final String albumArtist;

        /**
         * Creates a new TrackAlbumItem and initializes it.
         *
         * @param albumId Album Id.
         * @param name Name of the item.
         * @param artistId Id of the album artist.
         * @param albumArtist Album artist.
         * @param pictureUrl The picture URL.
         */
        TrackAlbumItem(String albumId, String name, String artistId, String albumArtist,
                       String pictureUrl)
        {
            // The constructor takes the album id first, but the base class takes the name first.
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

    /** Item for a Playlist result. */
    public static class TrackPlaylistItem extends TrackItemBase
    {
        /**
         * This variable stores id of the playlist.
         */
        private final String playlistId;
        /**
         * This variable stores the ETag of the playlist.
         */
        private final String eTag;

        /**
         * Creates a new TrackPlaylistItem and initializes it.
         *
         * @param name Name of the item.
         * @param id Item id.
         * @param pictureUrl The picture URL.
         * @param playlistId Id of the playlist.
         * @param eTag ETag of the playlist.
         */
        public TrackPlaylistItem(String name, String id, String pictureUrl, String playlistId, String eTag)
        {
            // A static class, so it needs no enclosing fragment, unlike the track, artist and
            // album items.
            super(name, id, pictureUrl);

            // The playlist actions use playlistId; getId returns the separate item id given to the
            // base class.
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

}
