/*
 * Handles popup menus for list rows whose data is a `Track`, `Album`, `Artist` or `Playlist`, on
 * top of `ServiceListFragment`. `onAttach` fetches four managers from `QobuzManagerProvider`, and
 * these are the state shared by the three popup callbacks. When a menu is shown, favorite and
 * subscription items are disabled, titled as loading, and passed to a manager status check. Only
 * tracks can skip that check, through `isTrackFavorite`; albums and artists always run it when the
 * item exists. A selection is routed by the row's data type and the item id: tracks go to
 * `QobuzActionHandler`, albums to `AlbumManager`, artist favorites to `FavoritesManager`, and
 * playlists to `PlaylistManager`. Dismissing the menu cancels the pending check with the same id
 * string and type that started it.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;

import com.solrovia.playfi.qobuz.managers.AlbumManager;
import com.solrovia.playfi.qobuz.managers.FavoritesManager;
import com.solrovia.playfi.qobuz.managers.PlaylistManager;
import com.solrovia.playfi.qobuz.managers.QobuzActionHandler;
import com.solrovia.playfi.qobuz.ui.QobuzManagerProvider;
import com.solrovia.playfi.qobuz.ui.PlaylistInsertPosition;
import com.solrovia.playfi.sdk.qobuz.Album;
import com.solrovia.playfi.sdk.qobuz.Artist;
import com.solrovia.playfi.sdk.qobuz.Playlist;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.Track;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ServiceListFragment;
import com.solrovia.pr5utility.R;

/**
 * Context menu handling for Qobuz track, album, artist and playlist list items.
 */
public abstract class QobuzContextMenu extends ServiceListFragment {

  /**
   * These four managers are set only in `onAttach`; they are protected so subclasses can reach
   * them, and are null before the fragment is attached.
   */
  protected FavoritesManager favoritesManager;
  protected AlbumManager albumManager;

  protected QobuzActionHandler trackManager;
  protected PlaylistManager playlistManager;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    albumManager = QobuzManagerProvider.getInstance().getAlbumManager(context);
    trackManager = QobuzManagerProvider.getInstance().getActionHandler(context);
    playlistManager = QobuzManagerProvider.getInstance().getPlaylistManager(context);
    favoritesManager = QobuzManagerProvider.getInstance().getFavoritesManager(context);
  }

  @Override
  protected void onPopupMenuShown(PopupMenu menu, ListItem source, int itemIndex) {
    // `findItem` returns null when the menu resource lacks that id, so each item is null-checked
    // before it is changed.
    MenuItem seeArtist = menu.getMenu().findItem(R.id.seeArtist);
    MenuItem addToFavorites = menu.getMenu().findItem(R.id.addToFavorites);

    if (source.getData() instanceof Track) {
      final Track track = (Track) source.getData();
      if (addToFavorites != null) {
        // Overriding `isTrackFavorite` to return true sets the delete title directly and starts no
        // status check.
        if (isTrackFavorite()) {
          addToFavorites.setTitle(getString(R.string.Qobuz_Delete_From_Favorites));
        } else {
          addToFavorites.setEnabled(false);
          addToFavorites.setTitle(getResources().getString(R.string.Tidal_Loading));
          // The track id is turned into a `String`; `onPopupMenuDismissed` builds the same string
          // to cancel this check.
          favoritesManager.checkFavoriteStatus(String.valueOf(track.getTrackId()), addToFavorites, FavoritesManager.FavoriteType.TRACK);
        }
      }
      if (seeArtist != null) {
        // A track artist id of 0 disables "See artist".
        seeArtist.setEnabled(track.getArtistID() != 0);
      }
    } else if (source.getData() instanceof Album) {
      final Album album = (Album) source.getData();
      if (addToFavorites != null) {
        // Unlike tracks, albums have no favorite shortcut here, so the check always starts when
        // the item is present.
        addToFavorites.setEnabled(false);
        addToFavorites.setTitle(getResources().getString(R.string.Tidal_Loading));
        favoritesManager.checkFavoriteStatus(album.getAlbumId(), addToFavorites, FavoritesManager.FavoriteType.ALBUM);
      }
      if (seeArtist != null) {
        seeArtist.setEnabled(album.getArtistId() != 0);
      }
    } else if (source.getData() instanceof Artist) {
      final Artist artist = (Artist) source.getData();
      if (addToFavorites != null) {
        // Artists also always go through the status check, keyed by their numeric id as a
        // `String`.
        addToFavorites.setEnabled(false);
        addToFavorites.setTitle(getResources().getString(R.string.Tidal_Loading));
        favoritesManager.checkFavoriteStatus(String.valueOf(artist.getArtistID()), addToFavorites, FavoritesManager.FavoriteType.ARTIST);
      }
    } else if (source.getData() instanceof Playlist) {
      boolean belongsToUser = false;
      final Playlist playlist = (Playlist) source.getData();
      // Ownership needs a non-null owner whose id equals the session user id parsed with
      // `Integer.valueOf`; a user id that is not numeric throws `NumberFormatException`.
      if (playlist.getOwner() != null && playlist.getOwner().getId() == Integer.valueOf(QobuzManager.getInstance().getUserId())) {
        belongsToUser = true;
      }

      Menu popUpMenu = menu.getMenu();
      MenuItem subscribe = popUpMenu.findItem(R.id.subscribe);
      MenuItem edit = popUpMenu.findItem(R.id.edit);
      MenuItem rename = popUpMenu.findItem(R.id.rename);
      MenuItem delete = popUpMenu.findItem(R.id.delete);
      MenuItem addToPlayQueue = popUpMenu.findItem(R.id.addToPlayQueue);
      MenuItem playNext = popUpMenu.findItem(R.id.playNext);

      if (subscribe != null) {
        // Subscribe is shown only to non-owners, and edit, rename and delete only to the owner.
        subscribe.setVisible(!belongsToUser);
      }
      if (edit != null) {
        edit.setVisible(belongsToUser);
      }
      if (rename != null) {
        rename.setVisible(belongsToUser);
      }
      if (delete != null) {
        delete.setVisible(belongsToUser);
      }
      if (addToPlayQueue != null) {
        // Queue actions are hidden when the playlist has 0 tracks.
        addToPlayQueue.setVisible(playlist.getTracksCount() != 0);
      }
      if (playNext != null) {
        playNext.setVisible(playlist.getTracksCount() != 0);
      }

      // The subscription check runs only while subscribe is visible, which means the playlist is
      // not the user's own.
      if (subscribe != null && subscribe.isVisible()) {
        subscribe.setEnabled(false);
        subscribe.setTitle(getString(R.string.Tidal_Loading));
        playlistManager.checkSubscriptionStatus(String.valueOf(playlist.getPlaylistId()), subscribe);
      }
    }
  }

  @Override
  protected boolean onPopupItemSelected(PopupMenu menu, MenuItem item, ListItem source, int itemIndex) {
    if (source.getData() instanceof Track) {
      final Track track = (Track) source.getData();
      // The id string is built the same way as in the show and dismiss callbacks.
      final String trackId = String.valueOf(track.getTrackId());
      final String trackTitle = track.getTitle();

      switch (item.getItemId()) {
        case R.id.addToPlaylist:
          trackManager.addToPlaylist(trackId, trackTitle, getBroadcastManager());
          return true;
        case R.id.addToFavorites:
          // Passes the item's current title as a `String`, which is the title left on the item
          // when the menu was shown.
          trackManager.updateFavorite(trackId, trackTitle, String.valueOf(item.getTitle()));
          return true;
        case R.id.addToPlayQueue:
          trackManager.addToPlayQueue(track, PlaylistInsertPosition.LAST);
          return true;
        case R.id.playNext:
          trackManager.addToPlayQueue(track, PlaylistInsertPosition.NEXT);
          return true;
        case R.id.seeArtist:
          // Fills the track's `Artist` object in place with the track's artist id and name before
          // `showArtist` receives it.
          Artist artist = track.getArtist();
          artist.setArtistID(track.getArtistID());
          artist.setName(track.getArtistName());
          trackManager.showArtist(artist, getBroadcastManager());
          return true;
        case R.id.seeAlbum:
          // `showAlbum` receives the whole track, not an album id.
          trackManager.showAlbum(track, getBroadcastManager());
          return true;
      }
    } else if (source.getData() instanceof Album) {
      final Album album = (Album) source.getData();
      final String albumId = album.getAlbumId();

      switch (item.getItemId()) {
        case R.id.addToPlaylist:
          albumManager.addToPlaylist(album.getAlbumId(), album.getAlbumName(), getBroadcastManager());
          return true;
        case R.id.addToFavorites:
          // Like tracks, album favorites pass the item's current title rather than the `MenuItem`.
          albumManager.updateFavorite(albumId, album.getAlbumName(), String.valueOf(item.getTitle()));
          return true;
        case R.id.addToPlayQueue:
          albumManager.addToPlayQueue(albumId, album.getAlbumName(), PlaylistInsertPosition.LAST);
          return true;
        case R.id.playNext:
          albumManager.addToPlayQueue(album.getAlbumId(), album.getAlbumName(), PlaylistInsertPosition.NEXT);
          return true;
        case R.id.seeArtist:
          albumManager.showArtist(album.getArtist(), getBroadcastManager());
          return true;
      }
    } else if (source.getData() instanceof Artist) {
      final Artist artist = (Artist) source.getData();
      switch (item.getItemId()) {
        case R.id.addToFavorites:
          // Artist favorites use `toggleFavorite` with the `MenuItem` itself, and take the name
          // from `getName`.
          favoritesManager.toggleFavorite(item, String.valueOf(artist.getArtistID()), artist.getName(), FavoritesManager.FavoriteType.ARTIST);
          return true;
      }
    } else if (source.getData() instanceof Playlist) {
      final Playlist playlist = (Playlist) source.getData();
      final String playlistId = String.valueOf(playlist.getPlaylistId());
      final String playlistName = playlist.getName();

      switch (item.getItemId()) {
        case R.id.delete:
          playlistManager.deletePlaylist(playlistId, getBroadcastManager());
          return true;
        case R.id.rename:
          // Rename receives the whole `Playlist`, while the other playlist actions get its id and
          // name strings.
          playlistManager.renamePlaylist(playlist, getBroadcastManager());
          return true;
        case R.id.addToPlayQueue:
          playlistManager.addToPlayQueue(playlistId, playlistName, PlaylistInsertPosition.LAST);
          return true;
        case R.id.playNext:
          playlistManager.addToPlayQueue(playlistId, playlistName, PlaylistInsertPosition.NEXT);
          return true;
        case R.id.subscribe:
          playlistManager.updateSubscription(playlistId, playlistName, String.valueOf(item.getTitle()));
          return true;
        case R.id.edit:
          playlistManager.editPlaylist(playlistId, playlistName, playlist.getDescription());
          return true;
      }
    }

    // Reached for an unmatched item id or for unrecognised row data, reporting the selection as
    // not handled.
    return false;
  }

  @Override
  protected void onPopupMenuDismissed(PopupMenu menu, ListItem source, int itemIndex) {
    if (source.getData() instanceof Track) {
      final Track track = (Track) source.getData();
      // Each cancel mirrors the check started in `onPopupMenuShown`, using the same id string and
      // the type's `toString()` form.
      favoritesManager.cancelFavoriteStatusCheck(String.valueOf(track.getTrackId()), FavoritesManager.FavoriteType.TRACK.toString());
    } else if (source.getData() instanceof Album) {
      final Album album = (Album) source.getData();
      favoritesManager.cancelFavoriteStatusCheck(album.getAlbumId(), FavoritesManager.FavoriteType.ALBUM.toString());
    } else if (source.getData() instanceof Artist) {
      final Artist artist = (Artist) source.getData();
      favoritesManager.cancelFavoriteStatusCheck(String.valueOf(artist.getArtistID()), FavoritesManager.FavoriteType.ARTIST.toString());
    } else if (source.getData() instanceof Playlist) {
      Playlist playlist = (Playlist) source.getData();
      // Playlist rows cancel the subscription check through `PlaylistManager`, matching the check
      // started when the menu was shown.
      playlistManager.cancelSubscriptionCheck(String.valueOf(playlist.getPlaylistId()));
    }
  }

  /**
   * Whether the track is a favorite of the user, to override the popup menu title.
   */
  public boolean isTrackFavorite() {
    // Default false; a subclass returning true gets the delete title on track rows without a
    // status check.
    return false;
  }
}
