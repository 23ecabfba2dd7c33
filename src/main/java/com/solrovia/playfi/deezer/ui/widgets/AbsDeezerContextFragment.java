/*
 * Shared base for Deezer list fragments that adjusts and handles each row's popup menu according
 * to the row's data type. onAttach obtains album, artist and playback action handlers from
 * DeezerUiFactory. onPopupMenuShown hides or relabels items before the menu appears.
 * onPopupItemSelected dispatches the chosen item by data type (Album, Artist, Radio, Track) and by
 * menu id. Subclasses steer both through four overridable hooks. The three favorite flags turn
 * "add to favorite" into a delete, which is confirmed through an alert-dialog broadcast rather
 * than performed directly. Page loading is delegated to the subclass's createLoader.
 */
package com.solrovia.playfi.deezer.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.solrovia.playfi.deezer.ui.DeezerAlertTasks;
import com.solrovia.playfi.deezer.ui.DeezerUiFactory;
import com.solrovia.playfi.deezer.ui.actions.AlbumMenuActions;
import com.solrovia.playfi.deezer.ui.actions.ArtistMenuActions;
import com.solrovia.playfi.deezer.ui.actions.DeezerPlaybackController;
import com.solrovia.playfi.sdk.deezer.Album;
import com.solrovia.playfi.sdk.deezer.Artist;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.Radio;
import com.solrovia.playfi.sdk.deezer.Track;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

/**
 * Base list fragment for Deezer items (albums, artists, radios and tracks) that
 * offer a popup context menu.
 * 
 */
public abstract class AbsDeezerContextFragment extends ItemListFragment {

    /**
     * The three handlers are created in onAttach, so the popup handlers rely on the fragment being
     * attached first.
     */
    private AlbumMenuActions albumHandler;
    private ArtistMenuActions artistHandler;
    private DeezerPlaybackController trackHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DeezerUiFactory uiFactory = DeezerUiFactory.getInstance();
        albumHandler = uiFactory.createAlbumMenuActions(context);
        artistHandler = uiFactory.createArtistMenuActions(context);
        trackHandler = uiFactory.createPlaybackController(context);
    }

    @Override
    protected void onPopupMenuShown(PopupMenu popup, ListItem item, int position) {
        // Menu.findItem returns null when a menu lacks the id, hence the null checks before
        // touching either item.
        MenuItem addFavoriteItem = popup.getMenu().findItem(R.id.addToFavorite);
        MenuItem goToArtistItem = popup.getMenu().findItem(R.id.goToArtist);

        if (item.getData() instanceof Album) {
            // Albums without an artist hide "go to artist", so the goToArtist case below only runs
            // for albums that have one.
            if (((Album) item.getData()).getAlbumsArtist() == null && goToArtistItem != null) {
                // when artist was not supplied, then we don't need the corresponding menu.
                goToArtistItem.setVisible(false);
            }
            // In favorite lists the add action becomes a delete, and its title changes to match.
            if (addFavoriteItem != null && isAlbumFavorite()) {
                addFavoriteItem.setTitle(getString(R.string.Delete_Album));
            }
        } else if (item.getData() instanceof Artist) {
            // Favorite artist lists reuse the radio-channel delete label.
            if (addFavoriteItem != null && isArtistFavorite()) {
                addFavoriteItem.setTitle(getString(R.string.Delete_Radio_Channel));
            }
        } else if (item.getData() instanceof Radio) {
            if (addFavoriteItem != null && isRadioFavorite()) {
                addFavoriteItem.setTitle(getString(R.string.Delete_Radio_Channel));
            }
        } else if (item.getData() instanceof Track) {
            // Subclasses opt in through hidesArtistLink to drop "go to artist" for track rows.
            if (hidesArtistLink() && goToArtistItem != null) {
                goToArtistItem.setVisible(false);
            }
        }
    }

    @Override
    protected boolean onPopupItemSelected(PopupMenu popup, MenuItem menuItem, ListItem selectedListItem, int position) {
        // Becomes false when neither the row's data type nor the menu id is handled here.
        boolean isItemHandled = true;
        if (selectedListItem.getData() instanceof Album) {
            Album album = (Album) selectedListItem.getData();
            switch (menuItem.getItemId()) {
                case R.id.addToFavorite:
                    // Deleting a favorite album goes through a confirmation dialog. The broadcast
                    // carries the title, message, button texts, task enum and album identifiers
                    // that the dialog's receiver needs to finish the delete.
                    if (isAlbumFavorite()) {
                        Intent launchAlertDialogIntent = new Intent();
                        launchAlertDialogIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Delete_Album));
                        launchAlertDialogIntent.putExtra(
                                "alert_dialog_message",
                                String.format(getString(R.string.Album_Delete_Message), album.getAlbumTitle()));
                        launchAlertDialogIntent.putExtra("alert_dialog_positive_button_text",
                                getResources().getString(R.string.Yes).toUpperCase());
                        launchAlertDialogIntent.putExtra("alert_dialog_negative_button_text",
                                getResources().getString(R.string.No));
                        launchAlertDialogIntent.putExtra("alert_dialog_task_enum", DeezerAlertTasks.AlertTask.DELETE_ALBUM);
                        launchAlertDialogIntent.putExtra("com.solrovia.playfi.deezer.extra.menu_item_title", menuItem.getTitle().toString());
                        launchAlertDialogIntent.putExtra("com.solrovia.playfi.deezer.extra.album_id", album.getAlbumId());
                        launchAlertDialogIntent.putExtra("com.solrovia.playfi.deezer.extra.album_name", album.getAlbumTitle());
                        launchAlertDialogIntent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                        getLocalBroadcastManager().sendBroadcast(launchAlertDialogIntent);
                    } else {
                        // Outside favorite lists the album is added straight away through the
                        // album handler.
                        albumHandler.addAlbumToFavorites(menuItem.getTitle().toString(), album.getAlbumId(), album.getAlbumTitle());
                    }
                    break;
                case R.id.goToArtist:
                    Artist artist = album.getAlbumsArtist();
                    albumHandler.openArtist(artist.getArtistId(), artist.getArtistName(), artist.getArtistNoOfAlbums(), artist.getThumbnailUrl(),
                            getLocalBroadcastManager());
                    break;
                default:
                    isItemHandled = false;
                    break;
            }

        } else if (selectedListItem.getData() instanceof Artist) {
            final Artist artist = (Artist) selectedListItem.getData();
            switch (menuItem.getItemId()) {
                case R.id.addToFavorite:
                    // Artists without a radio cannot be favorited. Instead, a failure broadcast
                    // carries a DeezerException with PLAYFI_DEEZER_ARTIST_NO_RADIO under the
                    // error_code_enum key.
                    if (artist.isArtistRadioAvailable()) {
                        if (isArtistFavorite()) {
                            Intent launchAlertDialogIntent = new Intent();
                            launchAlertDialogIntent.putExtra("alert_dialog_title",
                                    getResources().getString(R.string.Delete_Artist));
                            launchAlertDialogIntent.putExtra(
                                    "alert_dialog_message",
                                    String.format(getString(R.string.Artist_Delete_Message), artist.getArtistName()));
                            launchAlertDialogIntent.putExtra("alert_dialog_positive_button_text",
                                    getResources().getString(R.string.Yes).toUpperCase());
                            launchAlertDialogIntent.putExtra("alert_dialog_negative_button_text",
                                    getResources().getString(R.string.No));
                            launchAlertDialogIntent.putExtra("alert_dialog_task_enum", DeezerAlertTasks.AlertTask.DELETE_ARTIST);
                            launchAlertDialogIntent.putExtra("com.solrovia.playfi.deezer.extra.menu_item_title", menuItem.getTitle().toString());
                            launchAlertDialogIntent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artist.getArtistId());
                            launchAlertDialogIntent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artist.getArtistName());
                            // The is_artist flag set to true lets the dialog's receiver tell
                            // artist deletions from radio deletions, which share the same task
                            // enum and extras.
                            launchAlertDialogIntent.putExtra("com.solrovia.playfi.deezer.extra.is_artist", true);
                            launchAlertDialogIntent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                            getLocalBroadcastManager().sendBroadcast(launchAlertDialogIntent);
                        } else {
                            // The final true marks the favorite as an artist; the radio branch
                            // passes false.
                            artistHandler.updateFavorite(menuItem.getTitle().toString(), artist.getArtistId(), artist.getArtistName(), true);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.deezer.now_playing_failure");
                        intent.putExtra("error_code_enum", new DeezerException(
                                DeezerErrorCode.PLAYFI_DEEZER_ARTIST_NO_RADIO));
                        getLocalBroadcastManager().sendBroadcast(intent);
                    }
                    break;
                default:
                    isItemHandled = false;
                    break;
            }
        } else if (selectedListItem.getData() instanceof Radio) {
            final Radio radio = (Radio) selectedListItem.getData();
            switch (menuItem.getItemId()) {
                case R.id.addToFavorite:
                    if (isRadioFavorite()) {
                        Intent launchAlertDialogIntent = new Intent();
                        launchAlertDialogIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Delete_Radio_Channel));
                        launchAlertDialogIntent.putExtra(
                                "alert_dialog_message",
                                String.format(getString(R.string.Delete_Radio_Channel_Message), radio.getRadioTitle()));
                        launchAlertDialogIntent.putExtra("alert_dialog_positive_button_text",
                                getResources().getString(R.string.Yes).toUpperCase());
                        launchAlertDialogIntent.putExtra("alert_dialog_negative_button_text",
                                getResources().getString(R.string.No));
                        // Radio deletion reuses the DELETE_ARTIST task and the artist id and name
                        // extras, filled with the radio's id and title, and marked by is_artist
                        // false.
                        launchAlertDialogIntent.putExtra("alert_dialog_task_enum", DeezerAlertTasks.AlertTask.DELETE_ARTIST);
                        launchAlertDialogIntent.putExtra("com.solrovia.playfi.deezer.extra.menu_item_title", menuItem.getTitle().toString());
                        launchAlertDialogIntent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", radio.getRadioId());
                        launchAlertDialogIntent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", radio.getRadioTitle());
                        launchAlertDialogIntent.putExtra("com.solrovia.playfi.deezer.extra.is_artist", false);
                        launchAlertDialogIntent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                        getLocalBroadcastManager().sendBroadcast(launchAlertDialogIntent);
                    } else {
                        artistHandler.updateFavorite(menuItem.getTitle().toString(), radio.getRadioId(), radio.getRadioTitle(), false);
                    }
                    break;
                default:
                    isItemHandled = false;
                    break;
            }
        } else if (selectedListItem.getData() instanceof Track) {
            Track track = (Track) selectedListItem.getData();
            switch (menuItem.getItemId()) {
                // Track actions do not depend on any favorite flag; each case hands straight to
                // the playback controller.
                case R.id.addToFavorite:
                    trackHandler.addTrackToFavorites(track.getId(), track.getTitle(), menuItem.getTitle().toString());
                    break;
                case R.id.addToPlaylist:
                    trackHandler.addTrackToPlaylist(track.getId(), track.getTitle(), getLocalBroadcastManager());
                    break;
                case R.id.goToAlbum:
                    // Opening the album combines the track's album details with the artist name
                    // taken from the track itself.
                    Album album = track.getAlbum();
                    trackHandler.openAlbum(album.getAlbumId(), album.getAlbumTitle(), album.getThumbnailUrl(), album.getCoverBig(), track
                            .getArtist().getArtistName(), getLocalBroadcastManager());
                    break;
                default:
                    isItemHandled = false;
                    break;
            }
        } else {
            // Row data of any other type leaves the selection unhandled.
            isItemHandled = false;
        }
        return isItemHandled;
    }

    /**
     * The Deezer lists take a page's offset first.
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createPageLoader(int offset, int count) {
        // The count is passed through as createLoader's limit; AbsAlbumsFragment and
        // AbsArtistsFragment use only the offset.
        return createLoader(offset, count);
    }

    /**
     * A refresh of a Deezer list redraws its rows (reloadList loads them again).
     */
    @Override
    protected void refreshList() {
        refreshList(false);
    }

    /**
     * Override this method in the subclasses to indicate if the album it displays is a favorite.
     * 
     * @return DEFAULT: {@literal false}
     */
    protected boolean isAlbumFavorite() {
        return false;
    }

    /**
     * Override this method in the subclasses to indicate if the artist it displays is a favorite.
     * 
     * @return DEFAULT: {@literal false}
     */
    protected boolean isArtistFavorite() {
        return false;
    }

    /**
     * Override this method in the subclasses to indicate if the radio it displays is a favorite.
     * 
     * @return DEFAULT: {@literal false}
     */
    protected boolean isRadioFavorite() {
        return false;
    }

    /**
     * Override this method in the subclasses to hide the "go to artist" menu item for tracks.
     * 
     * @return DEFAULT: {@literal false}
     */
    protected boolean hidesArtistLink() {
        return false;
    }
}
