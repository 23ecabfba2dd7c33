package com.solrovia.playfi.deezer.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.deezer.tasks.PlayTrackTask;
import com.solrovia.playfi.deezer.ui.DeezerAlertTasks;
import com.solrovia.playfi.deezer.ui.listeners.ArtistListener;
import com.solrovia.playfi.deezer.ui.model.ArtistContentData;
import com.solrovia.playfi.sdk.deezer.Album;
import com.solrovia.playfi.sdk.deezer.AlbumDataSet2;
import com.solrovia.playfi.sdk.deezer.Artist;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.Track;
import com.solrovia.playfi.sdk.deezer.TrackDataSet2;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays top tracks, albums, and a link to similar artists of an artist.
 */
public abstract class ArtistContentFragment extends AbsDeezerContextFragment implements ArtistListener {

    protected long artistId;
    protected String artistName;
    protected String artistImageUrl;
    protected int albumCount;
    protected ArtistContentData artistContent;
    /**
     * Non-null while a playback request is pending; startTrackPlayback starts no new one until
     * this is cleared.
     */
    protected PlayTrackTask playTracksTask;

    protected DeezerManager deezerManager;
    /**
     * Fetched at most once by ArtistContentTask and kept across state saves, so reloads reuse it.
     */
    protected Artist artist;
    private ApplicationSingleton playerSession;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        playerSession = ApplicationSingleton.getInstance();

        deezerManager = DeezerManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragment arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            artistId = bundle.getLong("com.solrovia.playfi.deezer.extra.artist_id", 0);
            artistName = bundle.getString("com.solrovia.playfi.deezer.extra.artist_name");
            artistImageUrl = bundle.getString("com.solrovia.playfi.deezer.extra.artist_image_url");
            // On first creation the album count comes from the arguments. After recreation the
            // saved count and artist take precedence, so a count filled in by onDataLoaded is not
            // lost.
            if (savedInstanceState == null) {
                albumCount = bundle.getInt("com.solrovia.playfi.deezer.extra.artist_number_of_albums");
            } else {
                albumCount = savedInstanceState.getInt("ArtistAlbumNumber");
                artist = (Artist) savedInstanceState.getSerializable("com.solrovia.playfi.deezer.extra.artist");
            }
        }
    }

    /**
     * Gets the data set for the list.
     * @param result A result set of artist data including top tracks and albums.
     * @return A list of items for variable-size layout.
     */
    @Override
    protected List<ListItem> setParameter(Object result) {
        // A null result yields an empty list, with no Similar Artists entry either.
        ArrayList<ListItem> items = new ArrayList<>();
        if (result != null) {
            ArtistContentData data = (ArtistContentData) result;

            // top tracks
            TrackDataSet2 tracks = data.getTopTracks();
            if (tracks != null && tracks.getTracks() != null && tracks.getTracks().size() > 0) {
                // The Top Tracks title is added as a ListView header view rather than a list item,
                // so it shifts click positions by one. It is skipped when the view does not exist
                // yet.
                if (getView() != null) {
                    View separatorView = View.inflate(getViewContext(), R.layout.generic_list_item_separator, null);
                    ((TextView) separatorView.findViewById(R.id.list_separator)).setText(getString(R.string.Top_Tracks));
                    ApplicationSingleton.applyDefaultPadding(separatorView);
                    getItemListView().addHeaderView(separatorView);
                }
                items.addAll(buildTrackItems(tracks));
            }

            // Albums
            AlbumDataSet2 albums = data.getAlbums();
            if (albums != null && albums.getAlbums() != null && albums.getAlbums().size() > 0) {
                // Unlike the track title, the Discography title is an ordinary header item inside
                // the list data.
                ListItem albumHeader = new ListItem(ListItemType.LIST_ITEM_HEADER);
                albumHeader.setTitle(getString(R.string.Discography));
                items.add(albumHeader);
                items.addAll(buildAlbumItems(albums));
            }

            // Similar artists
            ListItem similarArtistHeader = new ListItem(ListItemType.LIST_ITEM_HEADER);
            similarArtistHeader.setTitle(getString(R.string.Rhapsody_Similar_Artists));
            items.add(similarArtistHeader);
            ListItem similarArtists = new ListItem(ListItemType.LIST_ITEM_TEXT);
            similarArtists.setTitle(getString(R.string.Similar_Artists));
            similarArtists.setData(new SimilarArtistsMarker());
            items.add(similarArtists);
        }

        return items;
    }

    /**
     * Method that builds a list of up to five tracks for the list.
     * @return The list items of the tracks.
     */
    private ArrayList<ListItem> buildTrackItems(TrackDataSet2 tracks) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        // Only the first five tracks become rows. startTrack queues the same five, so the two
        // limits must stay equal.
        int i = 0;
        for (Track track: tracks.getTracks()) {
            if (i >= 5) {
                break;
            }

            ListItem trackItem = new ListItem(ListItemType.LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
            trackItem.setTitle(track.getTitle());
            trackItem.setSubtitle(artistName);
            trackItem.setMenuResId(R.menu.deezer_track_menu);
            trackItem.setData(track);
            items.add(trackItem);
            i++;
        }

        return items;
    }

    /**
     * Method that builds a list of up to five albums for the list, followed by a "more albums" item
     * when there are more.
     * @return The list items of the albums.
     */
    private ArrayList<ListItem> buildAlbumItems(AlbumDataSet2 albums) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        int i = 0;
        for (Album album: albums.getAlbums()) {
            if (i >= 5) {
                break;
            }

            ListItem albumItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
            albumItem.setTitle(album.getAlbumTitle());
            albumItem.setSubtitle(artistName);
            albumItem.setImageUrl(album.getThumbnailUrl());
            albumItem.setMenuResId(R.menu.deezer_album_menu);
            albumItem.setData(album);
            items.add(albumItem);
            i++;
        }

        // The "more albums" row appears only when the loaded page holds more than five albums, and
        // its label uses the server total rather than the page size. For example, 12 loaded albums
        // with a total of 37 give five album rows plus a row for 37 albums.
        if (albums.getAlbums().size() > 5) {
            int totalAlbums = albums.getTotal();
            ListItem moreAlbumsText = new ListItem(ListItemType.LIST_ITEM_TEXT);
            moreAlbumsText.setData(new ArtistAlbumsMarker());
            moreAlbumsText.setTitle(getResources().getQuantityString(R.plurals.Albums_Found, totalAlbums, totalAlbums));
            items.add(moreAlbumsText);
        }

        return items;
    }

    /**
     * Creates the asynchronous loader for the list.
     * @param page The page to load.
     * @param parameter Additional loader parameter; unused here.
     * @return The appropriate implementation of the abstract async loader for this list type.
     */
    @Override
    protected BackgroundTask createLoader(int page, int parameter) {
        // The list page number is passed on as the request offset.
        return new ArtistContentTask(artistId, page);
    }

    /**
     * Empty marker types used as row data, so onItemActivated can tell the Similar Artists and
     * more-albums rows apart with instanceof.
     */
    private class SimilarArtistsMarker {
    }

    private class ArtistAlbumsMarker {
    }

    /**
     * Method for a fragment to override to declare if the item should be highlighted
     * When playing a music, the item is enabled.
     *
     * @param listItem The list item.
     * @param mediaTypeId Value compared against the manager's track count.
     * @return Return true if the item should be highlighted. Return false by default.
     */
    @Override
    protected boolean isItemEnabled(ListItem listItem, int mediaTypeId) {
        // A row is highlighted only while a Deezer track is playing or paused in the current zone,
        // its id matches the current track, and the manager's track count equals mediaTypeId.
        if ((PlayerManager.getInstance().isPaused(playerSession.getCurrentZone())
                || PlayerManager.getInstance().isPlaying(playerSession.getCurrentZone()))
                && PlayerManager.getInstance().getMediaType(playerSession.getCurrentZone()) == PlayerTypes.MediaType.DEEZER_TRACK
                && deezerManager.getCurrentTrack() != null) {
            Track track = (Track) listItem.getData();

            if (track != null && deezerManager.getCurrentTrack().getId() == track.getId()
                    && deezerManager.getPosition() == mediaTypeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method that handles when a list item gets clicked from the list.
     * @param parent The AdapterView where the click happened
     * @param v The view within the AdapterView that was clicked (this will be a view provided by the adapter).
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     * @param listItem The list item.
     */
    @Override
    protected void onItemActivated(AdapterView<?> parent, View v, int position, long id, ListItem listItem) {
        // the list position, its header rows (Top Tracks) counted
        position += getItemListView().getHeaderViewsCount();
        if (listItem.getData() instanceof Album) {
            Album album = (Album) listItem.getData();
            Bundle albumDetails = new Bundle();
            albumDetails.putBoolean("com.solrovia.playfi.extra.is_favorited_album", isAlbumFavorite());
            albumDetails.putLong("com.solrovia.playfi.deezer.extra.album_id", album.getAlbumId());
            albumDetails.putString("com.solrovia.playfi.deezer.extra.album_name", album.getAlbumTitle());
            albumDetails.putString("com.solrovia.playfi.deezer.extra.album_image_url", album.getAlbumCover());
            albumDetails.putString("com.solrovia.playfi.deezer.extra.album_background_image_url", album.getCoverBig());
            // Falls back to this screen's artist name when the album carries no artist.
            albumDetails.putString("com.solrovia.playfi.deezer.extra.artist_name", album.getAlbumsArtist() != null ? album.getAlbumsArtist().getArtistName() : artistName);
            Intent showAlbumDetails = new Intent();
            showAlbumDetails.putExtras(albumDetails);
            showAlbumDetails.setAction("com.solrovia.playfi.deezer.album_contents_fragment");
            getAppContext().sendBroadcast(showAlbumDetails);
        } else if (listItem.getData() instanceof Track) {
            Track track = (Track) listItem.getData();

            // A track that is not readable and has no alternative cannot play, so an alert is
            // requested instead. Otherwise, position minus one (removing the Top Tracks header
            // view) is the track's index in the top tracks.
            if (!track.isReadable() && track.getAlternative() == null) {
                Intent launchAlertDialog = new Intent();
                launchAlertDialog.putExtra("alert_dialog_title", getResources().getString(R.string.Track_Unavailable));
                launchAlertDialog.putExtra("alert_dialog_message", getResources().getString(R.string.Track_Unavailable_Message));
                launchAlertDialog.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK));
                launchAlertDialog.putExtra("alert_dialog_task_enum", DeezerAlertTasks.AlertTask.TRACK_UNAVAILABLE);
                launchAlertDialog.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                getAppContext().sendBroadcast(launchAlertDialog);
            } else {
                // top tracks
                startTrack(position - 1, listItem);
            }
        } else if (listItem.getData() instanceof ArtistAlbumsMarker) {
            // Show albums of this artists
            Intent showMore = new Intent();
            showMore.setAction("com.solrovia.playfi.deezer.launch_artist_albums");
            showMore.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artistName);
            showMore.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artistId);
            getAppContext().sendBroadcast(showMore);
        } else if (listItem.getData() instanceof SimilarArtistsMarker) {
            // show similar artist screen
            Intent showMore = new Intent();
            showMore.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artistId);
            showMore.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artistName);
            showMore.setAction("com.solrovia.playfi.deezer.launch_similar_artists");
            getAppContext().sendBroadcast(showMore);
        }
    }

    /**
     * Method to handle to play a track from this fragment
     * @param trackIndex Index of the track in the Deezer track resultset
     * @param listItem List item that directs to the track to play
     */
    private void startTrack(int trackIndex, ListItem listItem) {
        PlayerManager playerManager = PlayerManager.getInstance();

        Track selectedTrack = (Track) listItem.getData();
        // Selecting the track that is already playing or paused in this zone opens Now Playing
        // instead of restarting it.
        boolean selectingAlreadyPlayingTrack = (playerManager.isPlaying(playerSession.getCurrentZone()) || playerManager.isPaused(playerSession.getCurrentZone()))
                && playerManager.getMediaType(playerSession.getCurrentZone()) == PlayerTypes.MediaType.DEEZER_TRACK
                && deezerManager.getCurrentTrack() != null
                && deezerManager.getCurrentTrack().getId() == selectedTrack.getId();

        AppLogger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayTrackTask: " + playTracksTask);

        if (!selectingAlreadyPlayingTrack) {
            // Queue the shown top tracks (at most five)
            int i = 0;
            List<Track> tracks = new ArrayList<Track>();
            // Queues the same first five top tracks that buildTrackItems shows, so trackIndex
            // lines up with the row order.
            for (Track track : artistContent.getTopTracks().getTracks()) {
                if (i >= 5) {
                    break;
                }
                tracks.add(track);
                i++;
            }
            startTrackPlayback(tracks, trackIndex, false);
        } else {
            showNowPlaying();
        }
    }

    /**
     * Request to play the list of tracks.
     * @param tracks List of all tracks.
     * @param trackIndex Index of the first track to be played
     */
    private void startTrackPlayback(List<Track> tracks, int trackIndex, boolean shuffle) {
        // Requests made while an earlier PlayTrackTask is still referenced are dropped.
        if (playTracksTask == null) {
            playTracksTask = new PlayTrackTask(tracks, getAppContext(), this, shuffle);
            playTracksTask.executeTask(new Integer[] {trackIndex});
        }
    }

    private void showNowPlaying() {
        Intent launchNowPlaying = new Intent();
        launchNowPlaying.setAction("com.solrovia.playfi.deezer.now_playing_tracks_fragment");
        getAppContext().sendBroadcast(launchNowPlaying);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyTextResId());
        return emptyView;
    }

    protected int getEmptyTextResId() {
        return R.string.No_Artists_Found;
    }

    @Override
    protected int getLayoutOverride() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Deezer_ArtistContentStyle;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected Object getResultSet() {
        return artistContent;
    }

    /**
     * Broadcast - Data load failed.
     */
    @Override
    protected void onLoadFailed(Intent connectionErrorIntent) {
        Toast.makeText(getViewContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    /**
     * Broadcast - Data loaded. Updates the result set.
     * @return Always 0.
     */
    @Override
    protected int onDataLoaded(Intent dataLoadedIntent) {
        int resultSize = 0;

        artistContent = (ArtistContentData) dataLoadedIntent.getSerializableExtra("ResultSet");
        // A count of zero means none came with the arguments. It is then taken from the loaded
        // album total and the list is redrawn once, since later loads see a nonzero count.
        if (albumCount == 0) {
            albumCount = artistContent.getAlbums().getTotal();
            refreshList();
        }

        return resultSize;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        int resId = getMenuResId();
        // A negative id from getMenuResId means no options menu is inflated.
        if(resId >= 0){
            inflater.inflate(resId, menu);
        }
    }

    /**
     * Overridden - Saves instance info about the list.
     * @param outState The bundle to have the data saved into.
     * @param bundleKey The bundle item key.
     */
    @Override
    protected void saveResultSet(Bundle outState, String bundleKey) {
        outState.putSerializable(bundleKey, artistContent);
        outState.putInt("ArtistAlbumNumber", albumCount);
        // The artist is saved alongside, so onCreate can restore it and fetchArtistContent skips
        // fetching it again.
        outState.putSerializable("com.solrovia.playfi.deezer.extra.artist", artist);
    }

    /**
     * Overridden - Restores instance info about the list.
     * @param inState The bundle containing the saved data.
     * @param bundleKey The bundle item key.
     */
    @Override
    protected void restoreResultSet(Bundle inState, String bundleKey) {
        artistContent = (ArtistContentData) inState.getSerializable(bundleKey);
    }

    protected abstract int getMenuResId();

    /**
     * Loads artist details, albums and tracks in one pass and reports the outcome through a
     * broadcast.
     */
    public class ArtistContentTask extends BackgroundTask {

        private ArtistContentData resultSet;
        private long artistId;
        private int offset;

        @Override
        protected void onTaskResult(Object result) {
            showResult((DeezerErrorCode) result);
        }

        @Override
        protected Object runInBackground(Object[] inputData) {
            // The input data is cast to Void[] and not read.
            return fetchArtistContent((Void[]) inputData);
        }

        public ArtistContentTask(long artistId, int offset) {
            this.artistId = artistId;
            this.offset = offset;
        }

        /**
         * Method that does the retrieval of the albums and top tracks of an artist.
         * @param data Unused parameter.
         * @return The result code.
         */
        protected DeezerErrorCode fetchArtistContent(Void... data) {
            DeezerErrorCode errorCode = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;

            try {
                // artist details
                if (ArtistContentFragment.this.artist == null) {
                    ArtistContentFragment.this.artist = ArtistContentFragment.this.deezerManager.getArtist(artistId);
                }

                // Artist content
                resultSet = new ArtistContentData();

                // Albums
                AlbumDataSet2 albums = DeezerManager.getInstance().getArtistAlbums(artistId, offset);
                resultSet.setAlbums(albums);

                // Tracks:
                TrackDataSet2 tracks = DeezerManager.getInstance().getArtistTracks(artistId, offset);
                resultSet.setTopTracks(tracks);
            } catch (DeezerException e) {
                e.printStackTrace();
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        /**
         * Method that shows the results of fetching the albums and top tracks of an artist.
         * @param errorCode The result code.
         */
        protected void showResult(DeezerErrorCode errorCode) {
            if (errorCode == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) {
                Intent dataLoadedIntent = new Intent();
                dataLoadedIntent.setAction(ArtistContentFragment.this.getDataLoadedAction());
                dataLoadedIntent.putExtra("ResultSet", resultSet);
                // Everything arrives in one response, so the list never asks for another page.
                dataLoadedIntent.putExtra("NoMoreData", true);
                ArtistContentFragment.this.getAppContext().sendBroadcast(dataLoadedIntent);
            } else {
                // launches connection error
                Intent connectionErrorIntent = new Intent();
                // No error code is attached to this failure broadcast.
                connectionErrorIntent.setAction(ArtistContentFragment.this.getLoadErrorAction());
                ArtistContentFragment.this.getAppContext().sendBroadcast(connectionErrorIntent);
            }
        }
    }
}
