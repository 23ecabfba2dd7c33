/*
 * Handles popup menus for list rows whose data is an `Album`, `Artist` or `Playlist`. `onAttach`
 * fetches three managers from `QobuzManagerProvider`. `onPopupMenuShown` adjusts the menu for the
 * row's data type. For a favorite or subscription item it disables the item, titles it as loading,
 * and passes the item to a manager status check. `onPopupItemSelected` routes the chosen item id
 * to the matching manager. `onPopupMenuDismissed` cancels the pending check for the same row,
 * using the same id string and type. Subclasses can override `isAlbumFavorite` or
 * `isArtistFavorite` to show the delete title at once and skip the status check.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;

import com.solrovia.playfi.qobuz.managers.AlbumManager;
import com.solrovia.playfi.qobuz.managers.FavoritesManager;
import com.solrovia.playfi.qobuz.managers.PlaylistManager;
import com.solrovia.playfi.qobuz.ui.QobuzManagerProvider;
import com.solrovia.playfi.qobuz.ui.PlaylistInsertPosition;
import com.solrovia.playfi.sdk.qobuz.Album;
import com.solrovia.playfi.sdk.qobuz.Artist;
import com.solrovia.playfi.sdk.qobuz.Playlist;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

/**
 * Context menu handling for Qobuz album, artist and playlist list items.
 */
public abstract class QobuzAlbumArtistContextMenu extends ItemListFragment {

  /**
   * This field and the two below are set only in `onAttach` and are null before the fragment is
   * attached.
   */
  private FavoritesManager favoritesManager;

  private AlbumManager playlistManager;
  private PlaylistManager playlistOptionsManager;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    favoritesManager = QobuzManagerProvider.getInstance().getFavoritesManager(context);
    playlistManager = QobuzManagerProvider.getInstance().getAlbumManager(context);
    playlistOptionsManager = QobuzManagerProvider.getInstance().getPlaylistManager(context);
  }

  @Override
  protected void onPopupMenuShown(PopupMenu menu, ListItem source, int itemIndex) {
    // `findItem` returns null when the inflated menu resource lacks an id, which is why every item
    // is null-checked before use.
    MenuItem addToFavorites = menu.getMenu().findItem(R.id.addToFavorites);
    MenuItem seeArtist = menu.getMenu().findItem(R.id.seeArtist);

    if (source.getData() instanceof Album) {
      final Album album = (Album) source.getData();
      if (addToFavorites != null) {
        // When a subclass reports the album as a favorite, the title is set straight to delete and
        // no status check is started.
        if (isAlbumFavorite()) {
          addToFavorites.setTitle(getString(R.string.Qobuz_Delete_From_Favorites));
        } else {
          // The item stays disabled with a loading title; the item itself is passed to
          // `checkFavoriteStatus` along with the album id and the `ALBUM` type.
          addToFavorites.setEnabled(false);
          addToFavorites.setTitle(getResources().getString(R.string.Tidal_Loading));
          favoritesManager.checkFavoriteStatus(album.getAlbumId(), addToFavorites, FavoritesManager.FavoriteType.ALBUM);
        }
      }
      if (seeArtist != null) {
        // An artist id of 0 disables "See artist".
        seeArtist.setEnabled(album.getArtistId() != 0);
      }
    } else if (source.getData() instanceof Artist) {
      final Artist artist = (Artist) source.getData();
      if (addToFavorites != null) {
        if (isArtistFavorite()) {
          addToFavorites.setTitle(getString(R.string.Qobuz_Delete_From_Favorites));
        } else {
          addToFavorites.setEnabled(false);
          addToFavorites.setTitle(getResources().getString(R.string.Tidal_Loading));
          // The numeric artist id is turned into a `String`; `onPopupMenuDismissed` builds the
          // same string to cancel this check.
          favoritesManager.checkFavoriteStatus(String.valueOf(artist.getArtistID()), addToFavorites, FavoritesManager.FavoriteType.ARTIST);
        }
      }
    } else if (source.getData() instanceof Playlist) {
      boolean belongsToUser = false;
      final Playlist playlist = (Playlist) source.getData();
      // Ownership holds only when the owner is non-null and its id equals the session user id
      // parsed with `Integer.valueOf`; a user id string that is not numeric throws
      // `NumberFormatException`.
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
        // Owners see edit, rename and delete; everyone else sees subscribe instead, so the two
        // groups never show together.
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
        // Queue actions are hidden for a playlist with 0 tracks.
        addToPlayQueue.setVisible(playlist.getTracksCount() != 0);
      }
      if (playNext != null) {
        playNext.setVisible(playlist.getTracksCount() != 0);
      }

      // The subscription check starts only when subscribe is visible, which means the user does
      // not own the playlist.
      if (subscribe != null && subscribe.isVisible()) {
        subscribe.setEnabled(false);
        subscribe.setTitle(getString(R.string.Tidal_Loading));
        playlistOptionsManager.checkSubscriptionStatus(String.valueOf(playlist.getPlaylistId()), subscribe);
      }
    }
  }

  @Override
  protected boolean onPopupItemSelected(PopupMenu menu, MenuItem item, ListItem source, int itemIndex) {
    if (source.getData() instanceof Album) {
      final Album album = (Album) source.getData();
      final String albumId = album.getAlbumId();

      switch (item.getItemId()) {
        case R.id.addToPlaylist:
          playlistManager.addToPlaylist(albumId, album.getAlbumName(), getBroadcastManager());
          return true;
        case R.id.addToFavorites:
          // Passes the item's current title as a `String`, that is, whatever title the menu shown
          // step or its status check left on the item.
          playlistManager.updateFavorite(albumId, album.getAlbumName(), String.valueOf(item.getTitle()));
          return true;
        case R.id.addToPlayQueue:
          playlistManager.addToPlayQueue(album.getAlbumId(), album.getAlbumName(), PlaylistInsertPosition.LAST);
          return true;
        case R.id.playNext:
          playlistManager.addToPlayQueue(album.getAlbumId(), album.getAlbumName(), PlaylistInsertPosition.NEXT);
          return true;
        case R.id.seeArtist:
          playlistManager.showArtist(album.getArtist(), getBroadcastManager());
          return true;
      }
    } else if (source.getData() instanceof Artist) {
      final Artist artist = (Artist) source.getData();
      switch (item.getItemId()) {
        case R.id.addToFavorites:
          // Artists use `toggleFavorite`, which is handed the `MenuItem` itself rather than its
          // title.
          favoritesManager.toggleFavorite(item, String.valueOf(artist.getArtistID()), artist.getArtistName(), FavoritesManager.FavoriteType.ARTIST);
          return true;
      }
    } else if (source.getData() instanceof Playlist) {
      final Playlist playlist = (Playlist) source.getData();
      final String playlistId = String.valueOf(playlist.getPlaylistId());
      final String playlistName = playlist.getName();

      switch (item.getItemId()) {
        case R.id.delete:
          playlistOptionsManager.deletePlaylist(playlistId, getBroadcastManager());
          return true;
        case R.id.rename:
          playlistOptionsManager.renamePlaylist(playlist, getBroadcastManager());
          return true;
        case R.id.addToPlayQueue:
          playlistOptionsManager.addToPlayQueue(playlistId, playlistName, PlaylistInsertPosition.LAST);
          return true;
        case R.id.playNext:
          playlistOptionsManager.addToPlayQueue(playlistId, playlistName, PlaylistInsertPosition.NEXT);
          return true;
        case R.id.subscribe:
          playlistOptionsManager.updateSubscription(playlistId, playlistName, String.valueOf(item.getTitle()));
          return true;
        case R.id.edit:
          playlistOptionsManager.editPlaylist(playlistId, playlistName, playlist.getDescription());
          return true;
      }
    }

    // Reached for an unmatched item id or for row data of any other type, reporting the selection
    // as not handled.
    return false;
  }

  @Override
  protected void onPopupMenuDismissed(PopupMenu menu, ListItem source, int itemIndex) {
    if (source.getData() instanceof Album) {
      final Album album = (Album) source.getData();
      // Cancels with the same id string as the check started in `onPopupMenuShown`, passing the
      // type as its `toString()` form.
      favoritesManager.cancelFavoriteStatusCheck(album.getAlbumId(), FavoritesManager.FavoriteType.ALBUM.toString());
    } else if (source.getData() instanceof Artist) {
      final Artist artist = (Artist) source.getData();
      favoritesManager.cancelFavoriteStatusCheck(String.valueOf(artist.getArtistID()), FavoritesManager.FavoriteType.ARTIST.toString());
    } else if (source.getData() instanceof Playlist) {
      Playlist playlist = (Playlist) source.getData();
      playlistOptionsManager.cancelSubscriptionCheck(String.valueOf(playlist.getPlaylistId()));
    }
  }

  protected boolean isAlbumFavorite() {
    // Default false; overriding it to return true makes the album favorite item show the delete
    // title without a status check.
    return false;
  }


  protected boolean isArtistFavorite() {
    // Default false; `BaseArtistListFragment` also sends this value as the favorite flag when a
    // row is tapped.
    return false;
  }
}
