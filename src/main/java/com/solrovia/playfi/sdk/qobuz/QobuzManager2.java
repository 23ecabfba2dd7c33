package com.solrovia.playfi.sdk.qobuz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.queue.PlayFiPlayQueue;
import com.solrovia.playfi.queue.PlayQueueResult;
import com.solrovia.playfi.queue.PlaybackController;
import com.solrovia.playfi.sdk.controller.AppPreferences;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayModeEnum;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.player.PlaybackPositionListener;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;

import org.apache.commons.net.ntp.NTPUDPClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * <p>
 * QobuzManager2 is responsible for with making calls to Qobuz via the QobuzApi class to fetch information
 * about the Qobuz content library. This class also coordinates with the player module be initiating Qobuz
 * track playback.
 *
 */
public class QobuzManager2 implements PlaybackController, PlaybackPositionListener, PlayerStateListener {

    // ------------------------------------------------------------------------
    //                      Singleton initialization
    // ------------------------------------------------------------------------

    /**
     * Private Constructor
     */
    private QobuzManager2(){
    }

    /**
     * Method to access QobuzManager2 Singleton
     *
     * A new QobuzManager2 object will be instantiated when getInstance is called for
     * the first time only.
     *
     * @return reference to QobuzManager2 object
     */
    static QobuzManager2 getInstance() {
        // Holder idiom: class initialization of SingletonHolder runs once on first use, so exactly
        // one instance is built.
        return SingletonHolder.instance;
    }

    /**
     * <p>
     * SingletonHolder is loaded on the first execution of Singleton.getInstance()
     * or the first access to SingletonHolder.instance , not before.
     * </p>
     */
    private static class SingletonHolder {
        private static final QobuzManager2 instance = new QobuzManager2();
    }

    // ------------------------------------------------------------------------
    //                      Member variables
    // ------------------------------------------------------------------------

    /*
    Qobuz Member Field
     */
    private final Object lock = new Object();
    /**
     * A non-null context marks the manager as initialized; releaseSession clears it.
     */
    private Context context;
    private final QobuzApi qobuzApi = new QobuzApi();
    private ReportQueue reportQueue;
    private UserLogin userLogin;
    private String username;
    private NTPUDPClient httpClient;
    private Track currentTrack;
    private int currentTrackIndex;
    private PlayerTypes.MediaType currentSourceType;

    /*
   Player Member Field
    */
    private PlayerManager playerManager;
    /**
     * Set only by a successful playTrack; getCurrentZone falls back while it is null.
     */
    private ControllerEnums.ZoneType currentZone;
    private QobuzAudioFormat streamingQuality;

    private PlaybackListener playbackListener;
    /**
     * Guarded by the monitor of this instance and completed on the main thread.
     */
    private QobuzCompletionCallback pendingRequest;

    /**
     * Bound to the main looper, so posted callbacks run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The queue calls back into this instance through PlaybackController.playTrack.
     */
    private final PlayFiPlayQueue playQueue = new PlayFiPlayQueue("Qobuz", this);


    /**
     * The entry event is logged on every call. The one-time setup runs only while context is null,
     * which is initially and after releaseSession.
     */
    void initialize(Context context) throws QobuzException {
        QobuzLogger.logInfo("sdk.qobuz", "PlayFiQobuzSingleton - reporting Qobuz entry ");
        // 391750: Qobuz entry event.
        PlayerManager.getInstance().logPlaybackEvent(PlayFiController.getInstance().getActiveZone(), 391750, new Object[]{QobuzSdkInfo.getEntryData()});
        if (this.context == null) {
            qobuzApi.setAppCredentials("YOUR_APP_ID", "YOUR_APP_SECRET");
            this.context = context;
            this.playerManager = PlayerManager.getInstance();
            AppPreferences preferences = AppPreferences.getInstance(this.context);
            // Only a stored username replaces the current one; a missing preference leaves it as
            // is.
            if (preferences.getString("qobuz_username", null) != null) {
                username = preferences.getString("qobuz_username", null);
            }
            httpClient = new NTPUDPClient();
            httpClient.setDefaultTimeout(10000);
            // A SocketException here is printed and initialization carries on.
            try {
                httpClient.open();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        // Checked apart from context, because releaseSession drops the report queue.
        if (reportQueue == null) {
            reportQueue = new ReportQueue(context);
            reportQueue.open();
        }
    }

    synchronized void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }


    /**
     * A null login leaves the previous userLogin and username untouched.
     */
    UserLogin login(String userName, String email, String password) throws QobuzException {
        UserLogin userLogin = qobuzApi.login("", userName, email, password);
        if (userLogin != null) {
            this.userLogin = userLogin;
            this.username = userName;
            QobuzAudioFormat storedStreamQuality = getStreamingQuality();
            // Any missing link in this chain means no hi-res streaming.
            boolean isStreamHiRes = this.userLogin != null && this.userLogin.getUserDetails() != null && this.userLogin.getUserDetails().getCredential() != null && this.userLogin.getUserDetails().getCredential().getParameters() != null && this.userLogin.getUserDetails().getCredential().getParameters().isHiresPurchasesStreaming();
            // A stored quality above CD is lowered to CD when the account cannot stream hi-res.
            // Lower qualities are kept.
            if (storedStreamQuality.getCode() > QobuzAudioFormat.CD.getCode() && !isStreamHiRes) {
                setStreamingQuality(QobuzAudioFormat.CD);
            }
        }
        return userLogin;
    }



    /**
     * Returns the user's username.
     * @return The user's username.
     */
    String getUsername()
    {
        return username;
    }

    /**
     * Gets the logged-in user's ID.
     * @return The user's ID, or "0" if no user details are available.
     */
    String getUserId2()
    {
        // "0" stands for no logged-in user.
        if (userLogin == null || userLogin.getUserDetails() == null)
        {
            return "0";
        }
        else
        {
            return String.valueOf(userLogin.getUserDetails().getUserId());
        }
    }

    /**
     * Gets the user's login data.
     * @return QobuzUserLogin object containing the user's login data.
     */
    UserLogin getUserLogin()
    {
        return userLogin;
    }

    // ------------------------------------------------------------------------
    //                      Qobuz Methods
    // ------------------------------------------------------------------------

    /**
     * Gets details for a specific album.
     *
     * @param albumId The ID of the album.
     * @param limit   The maximum number of tracks to retrieve.
     * @param offset  The position to being retrieving tracks.
     * @return A QobuzAlbumDetails object containing the album details.
     * @throws QobuzException If an error occurred.
     */
    AlbumDetails getAlbumDetails(String albumId, int limit, int offset) throws QobuzException
    {
        // Get the requested album.
        AlbumDetails album = qobuzApi.getAlbumDetails(albumId, limit, offset);

        // One Album instance, built from the details, is shared by every track in the result. A
        // change made through one track shows in all of them.
        if (album != null && album.getTracks() != null && album.getTracks().getItems() != null)
        {
            // We'll create a QobuzAlbum object for the album and attach it to each track.
            Album qobuzAlbum = new Album();
            qobuzAlbum.setAlbumId(album.getAlbumId());
            qobuzAlbum.setQobuzId(album.getQobuzId());
            qobuzAlbum.setTitle(album.getTitle());
            qobuzAlbum.setLabel(album.getLabel());
            qobuzAlbum.setImage(album.getImage());
            qobuzAlbum.setArtist(album.getArtist());

            for (Track qobuzTrack : album.getTracks().getItems())
            {
                qobuzTrack.setAlbum(qobuzAlbum);
            }
        }

        return album;
    }

    /**
     * Gets the featured album data for a specific genre.
     *
     * @param genreId The genre of the featured album to lookup.
     * @param albumType The type of albums to retrieve.
     * @param limit   The maximum number of albums to retrieve.
     * @param offset  The position to begin retrieving albums.
     * @return A QobuzAlbumDataSet containing the featured albums.
     * @throws QobuzException If an error occurred.
     */
    AlbumDataSet getFeaturedAlbums(String genreId, QobuzConstants.FeaturedAlbumType albumType, int limit, int offset) throws QobuzException
    {
        return qobuzApi.getFeaturedAlbums(genreId, albumType.getValue(), limit, offset);
    }

    /**
     * Gets the data for the discover section.
     *
     * @param limit  The maximum number of albums/playlists for return per category.
     * @param offset The position to begin retrieving albums/playlists.
     * @return A QobuzDiscoverDataSet.
     * @throws QobuzException If an error occurred.
     */
    DiscoverDataSet getDiscoverData(int limit, int offset) throws QobuzException
    {
        DiscoverDataSet dataSet = new DiscoverDataSet();

        // Gets the new release data set.
        AlbumDataSet newReleasesDataSet = getFeaturedAlbums("", QobuzConstants.FeaturedAlbumType.FEATURED_ALBUM_NEW_RELEASES, limit, offset);
        dataSet.setNewReleaseDataSet(newReleasesDataSet);

        // Gets the best sellers data set.
        AlbumDataSet bestsellerDataSet = getFeaturedAlbums("", QobuzConstants.FeaturedAlbumType.FEATURED_ALBUM_BEST_SELLERS, limit, offset);
        dataSet.setBestSellersDataSet(bestsellerDataSet);

        // Gets the selected by Qobuz data set.
        AlbumDataSet selectedByQobuzDataSet = getFeaturedAlbums("", QobuzConstants.FeaturedAlbumType.FEATURED_ALBUM_EDITOR_PICKS, limit, offset);
        dataSet.setSelectedByQobuzDataSet(selectedByQobuzDataSet);

        // Gets the most streamed data set.
        AlbumDataSet mostStreamedDataSet = getFeaturedAlbums("", QobuzConstants.FeaturedAlbumType.FEATURED_ALBUM_MOST_STREAMED, limit, offset);
        dataSet.setMostStreamedDataSet(mostStreamedDataSet);

        // Gets the press award data set.
        AlbumDataSet pressAwardDataSet = getFeaturedAlbums("", QobuzConstants.FeaturedAlbumType.FEATURED_ALBUM_PRESS_AWARDS, limit, offset);
        dataSet.setPressAwardDataSet(pressAwardDataSet);

        // Gets the most featured playlist data set.
        PlaylistDataSet mostFeaturedPlaylistDataSet = getFeaturedPlaylists(QobuzConstants.FeaturedPlaylistType.FEATURED_PLAYLIST_EDITOR_PICKS, "", limit, offset);
        dataSet.setMostFeaturedPlaylistDataSet(mostFeaturedPlaylistDataSet);

        // Returns the finaled data set.
        return dataSet;
    }

    /**
     * Searches for albums, artists, playlists, and tracks, using a specific criteria.
     *
     * @param query  The term to query for.
     * @param limit  The maximum number of values to retrieve for each category.
     * @param offset The offset to begin retrieving data from each category.
     * @return A default search data set.
     * @throws QobuzException If an error occurred.
     */
    SearchDataSet search(String query, int limit, int offset) throws QobuzException
    {
        return searchCatalog(query, QobuzConstants.SearchCatalogType.SEARCH_CATALOG_ALL, limit, offset);
    }

    /**
     * Searches for albums, using a specific criteria.
     *
     * @param query  The term to query for.
     * @param limit  The maximum number of values to retrieve for each category.
     * @param offset The offset to begin retrieving data from each category.
     * @return A default album data set.
     * @throws QobuzException If an error occurred.
     */
    AlbumDataSet searchAlbums(String query, int limit, int offset) throws QobuzException
    {
        SearchDataSet searchDataSet = qobuzApi.searchAlbums(query, limit, offset);

        // Returns an empty data set instead of null when the search had no album section.
        if (searchDataSet.getAlbumDataSet() == null)
        {
            return new AlbumDataSet();
        }
        return searchDataSet.getAlbumDataSet();
    }

    /**
     * Searches for artists, using a specific criteria.
     *
     * @param query  The term to query for.
     * @param limit  The maximum number of values to retrieve for each category.
     * @param offset The offset to begin retrieving data from each category.
     * @return A default artist data set.
     * @throws QobuzException If an error occurred.
     */
    ArtistDataSet searchArtists(String query, int limit, int offset) throws QobuzException
    {
        SearchDataSet searchDataSet = qobuzApi.searchArtists(query, limit, offset);

        if (searchDataSet.getArtistDataSet() == null)
        {
            return new ArtistDataSet();
        }
        return searchDataSet.getArtistDataSet();
    }

    /**
     * Searches for playlists, using a specific criteria.
     *
     * @param query  The term to query for.
     * @param limit  The maximum number of values to retrieve for each category.
     * @param offset The offset to begin retrieving data from each category.
     * @return A default playlist data set.
     * @throws QobuzException If an error occurred.
     */
    PlaylistDataSet searchPlaylists(String query, int limit, int offset) throws QobuzException
    {
        SearchDataSet searchDataSet = qobuzApi.searchPlaylists(query, limit, offset);

        if (searchDataSet.getPlaylistDataSet() == null)
        {
            return new PlaylistDataSet();
        }
        return searchDataSet.getPlaylistDataSet();
    }

    /**
     * Searches for tracks, using a specific criteria.
     *
     * @param query  The term to query for.
     * @param limit  The maximum number of values to retrieve for each category.
     * @param offset The offset to begin retrieving data from each category.
     * @return A default track data set.
     * @throws QobuzException If an error occurred.
     */
    TrackDataSet searchTracks(String query, int limit, int offset) throws QobuzException
    {
        SearchDataSet searchDataSet = qobuzApi.searchTracks(query, limit, offset);

        if (searchDataSet.getTrackDataSet() == null)
        {
            return new TrackDataSet();
        }
        return searchDataSet.getTrackDataSet();
    }

    /**
     * Gets specific details about a Qobuz artist.
     *
     * @param artistId The ID of the artist.
     * @param limit    The maximum number of media to retrieve.
     * @param offset   The position to begin retrieving artists.
     * @param extra    A comma-delimited string which groups specific categories of an artist you wish to retrieve.
     * @return The default artist details.
     * @throws QobuzException If an error occurred.
     */
    ArtistDetails getArtistDetails(String artistId, int limit, int offset, String extra) throws QobuzException
    {
        return qobuzApi.getArtistDetails(artistId, limit, offset, extra);
    }

    /**
     * Auto-completion for the term in parameter.
     *
     * @param query  The term to query for.
     * @param limit  The maximum number of values to retrieve for each category.
     * @param offset The offset to begin retrieving data from each category.
     * @return The auto-complete data set.
     * @throws QobuzException If an error occurred.
     */
    AutoCompleteDataSet autoComplete(String query, int limit, int offset) throws QobuzException
    {
        return qobuzApi.autoComplete(query, limit, offset);
    }

    /**
     * Adds favorite items (i.e., tracks, albums, and artists) to a user's account.
     *
     * @param addTrackIds  A comma-dilimited string of track IDs.
     * @param addAlbumIds  A comma-dilimited string of album IDs.
     * @param addArtistIds A comma-dilimited string of artist IDs.
     * @return {@code true} if items were added; {@code false} otherwise.
     * @throws QobuzException If an error occurred.
     */
    boolean addFavorite(String addTrackIds, String addAlbumIds, String addArtistIds) throws QobuzException
    {
        return qobuzApi.addFavorite(addTrackIds, addAlbumIds, addArtistIds);
    }

    /**
     * Searches for specific media from the Qobuz catalog.
     *
     * @param query  The term to query for.
     * @param type   The specific media type to retrieve. See {@link com.solrovia.playfi.sdk.qobuz.QobuzConstants.SearchCatalogType}.
     * @param limit  The maximum number of media to retrieve.
     * @param offset The position to begin retrieving items.
     * @return The default catalog data set.
     * @throws QobuzException If an error occurred.
     */
    SearchDataSet searchCatalog(String query, QobuzConstants.SearchCatalogType type, int limit, int offset) throws QobuzException
    {
        return qobuzApi.searchCatalog(query, type.getValue(), limit, offset);
    }

    /**
     * Gets a user's favorite albums.
     *
     * @param limit  The maximum number of items to retrieve.
     * @param offset The offset to begin retrieving items.
     * @return The default album data set.
     * @throws QobuzException If an error occurred.
     */
    AlbumDataSet getFavoriteAlbums(int limit, int offset) throws QobuzException
    {
        // An empty data set replaces a null albums section, so callers never get null from this
        // branch.
        AlbumDataSet dataSet = qobuzApi.getUserFavorites(QobuzConstants.UserFavoritesType.USER_FAVORITES_ALBUMS.getValue(), limit, offset).getAlbums();
        if (dataSet == null)
        {
            return new AlbumDataSet();
        }
        return dataSet;
    }

    /**
     * Gets a user's favorite tracks.
     *
     * @param limit  The maximum number of items to retrieve.
     * @param offset The offset to begin retrieving items.
     * @return The default track data set.
     * @throws QobuzException If an error occurred.
     */
    TrackDataSet getFavoriteTracks(int limit, int offset) throws QobuzException
    {
        TrackDataSet dataSet = qobuzApi.getUserFavorites(QobuzConstants.UserFavoritesType.USER_FAVORITES_TRACKS.getValue(), limit, offset).getTracks();
        if (dataSet == null)
        {
            return new TrackDataSet();
        }
        return dataSet;
    }

    /**
     * Gets a user's favorite artists.
     *
     * @param limit  The maximum number of items to retrieve.
     * @param offset The offset to begin retrieving items.
     * @return The default artist data set.
     * @throws QobuzException If an error occurred.
     */
    ArtistDataSet getFavoriteArtists(int limit, int offset) throws QobuzException
    {
        ArtistDataSet dataSet = qobuzApi.getUserFavorites(QobuzConstants.UserFavoritesType.USER_FAVORITES_ARTISTS.getValue(), limit, offset).getArtists();
        if (dataSet == null)
        {
            return new ArtistDataSet();
        }
        return dataSet;
    }

    /**
     * Removes favorite items (i.e., tracks, albums, and artists) from the user's favorites.
     *
     * @param removeTrackIds  A comma-delimited string of track IDs to remove.
     * @param removeAlbumIds  A comma-delimited string of album IDs to remove.
     * @param removeArtistIds A comma-delimited string of artist IDs to remove.
     * @return {@code true} if favorites were removed; {@code false} otherwise.
     * @throws QobuzException If an error occurred.
     */
    boolean removeFavorite(String removeTrackIds, String removeAlbumIds, String removeArtistIds) throws QobuzException
    {
        return qobuzApi.removeFavorite(removeTrackIds, removeAlbumIds, removeArtistIds);
    }

    /**
     * Gets detailed information about a playlist.
     *
     * @param playlistId The ID of the playlist.
     * @param extra      Any extra information to collect about the playlist.
     * @param limit      The maximum number of tracks to retrieve.
     * @param offset     The offset in which to start retrieving tracks.
     * @return The default playlist object.
     * @throws QobuzException If the playlist could not be fully collected.
     */
    Playlist getPlaylist(String playlistId, QobuzConstants.PlaylistExtra extra, int limit, int offset) throws QobuzException
    {
        Playlist playlist = qobuzApi.getPlaylist(playlistId, extra.getValue(), limit, offset);

        // Ensures callers always get a non-null track data set.
        if (playlist.getTrackDataSet() == null)
        {
            // If the playlist didn't have any tracks associated with it, then we'll just return an empty track data set.
            playlist.setTrackDataSet(new TrackDataSet());
        }
        return playlist;
    }

    /**
     * Gets the featured playlists.
     *
     * @param type   The type of featured playlists to retrieve.
     * @param genre  The genre of the playlists to retrieve.
     * @param limit  The maximum number of playlists to retrieve.
     * @param offset The offset to begin retrieving playlists.
     * @return The default playlist data set.
     * @throws QobuzException If the playlists could not be retrieved.
     */
    PlaylistDataSet getFeaturedPlaylists(QobuzConstants.FeaturedPlaylistType type, String genre, int limit, int offset) throws QobuzException
    {
        PlaylistDataSet playlists = qobuzApi.getFeaturedPlaylists(type.getValue(), genre, limit, offset);

        if (playlists == null)
        {
            return new PlaylistDataSet();
        }
        return playlists;
    }

    /**
     * Gets the user's playlists.
     *
     * @param limit  The maximum number of playlists to retrieve.
     * @param offset The offset to begin retrieving playlists.
     * @return The default user playlist object.
     * @throws QobuzException If the user playlists could not be retrieved.
     */
    UserPlaylists getUserPlaylists(String type, String extra, QobuzConstants.SortOrder order, int limit, int offset) throws QobuzException
    {
        UserPlaylists playlists = qobuzApi.getUserPlaylists(type, extra, order.getValue(), limit, offset);

        // Ensures the playlist data set is never null.
        if (playlists.getPlaylistDataSet() == null)
        {
            playlists.setPlaylistDataSet(new PlaylistDataSet());
        }
        return playlists;
    }

    /**
     * Creates a new empty playlist for a user.
     *
     * @param playlistName        The name of the playlist.
     * @param args                Optional costume string to be associated with the playlist.
     * @param isPublic            Indicate if a playlist is private or public.
     * @param isCollaborative     Indicate if a playlist is collaborative or not.
     * @param collaborativeRights The rights if the playlist to be public and collaborative.
     * @param userId              The user ID of the owner.
     * @return The default playlist object fo rthe newly created playlist.
     * @throws QobuzException If the playlist could not be created.
     */
    Playlist createPlaylist(String playlistName, String args, boolean isPublic, boolean isCollaborative, String collaborativeRights, String userId) throws QobuzException
    {
        return qobuzApi.createPlaylist(playlistName,args, isPublic,isCollaborative, collaborativeRights,  userId);
    }

    /**
     * Creates a new playlist for a user.
     *
     * @param playlistName        The name of the playlist.
     * @param description         The description of the playlist.
     * @param args                Optional costume string to be associated with the playlist.
     * @param isPublic            Indicate if a playlist is private or public.
     * @param isCollaborative     Indicate if a playlist is collaborative or not.
     * @param collaborativeRights The rights if the playlist to be public and collaborative.
     * @return The default playlist object fo rthe newly created playlist.
     * @throws QobuzException If the playlist could not be created.
     */
    Playlist createPlaylist(String playlistName, String description, String args, boolean isPublic, boolean isCollaborative, String collaborativeRights) throws QobuzException
    {
        return qobuzApi.createPlaylist(playlistName, description, args, isPublic, isCollaborative, collaborativeRights);
    }

    /**
     * Deletes a playlist from a user.
     *
     * @param playlistId The ID of the playlist to delete.
     * @return {@code true} if the playlist was deleted; {@code false} otherwise.
     * @throws QobuzException If the playlist could not be deleted.
     */
    boolean deletePlaylist(String playlistId) throws QobuzException
    {
        return qobuzApi.deletePlaylist(playlistId);
    }

    /**
     * Gets the details of a playlist.
     *
     * @param playlistId The ID of the playlist to get details from.
     * @param extra      The extra Qobuz information to include
     * @return The default playlist object.
     * @throws QobuzException If the playlist could not be retrieved.
     */
    Playlist getPlaylistDetails(String playlistId, String extra) throws QobuzException
    {
        return qobuzApi.getPlaylistDetails(playlistId, extra);
    }

    /**
     * Adds a track to a user's playlist.
     *
     * @param trackId    The ID of the track to add.
     * @param playlistId The ID of the playlist to add the track.
     * @return {@code true} if the track was added; {@code false} otherwise.
     * @throws QobuzException If the track could not be added.
     */
    boolean addToPlaylist(String trackId, String playlistId) throws QobuzException
    {
        return qobuzApi.addTrackToPlaylist(playlistId, trackId);
    }

    /**
     * Changes the name and description of a user's playlist.
     *
     * @param playlistId  The playlist to update.
     * @param name        The new name for the playlist.
     * @param description The new description for the playlist.
     * @return {@code true} if the playlist was updated; {@code false} otherwise.
     * @throws QobuzException If the playlist could not be updated.
     */
    boolean updatePlaylist(String playlistId, String name, String description) throws QobuzException
    {
        return qobuzApi.updatePlaylist(playlistId, name, description);
    }

    /**
     * Deletes a user's playlist.
     *
     * @param playlistId The ID of the playlist to delete.
     * @return {@code true} if the playlist was deleted; {@code false} otherwise.
     */
    boolean removePlaylist(String playlistId) throws QobuzException
    {
        return qobuzApi.removePlaylist(playlistId);
    }

    /**
     * Subscribes to a playlist.
     *
     * @param playlistId The ID of the playlist to subscribe to.
     * @return {@code true} if the playlist was subscribed to; {@code false} otherwise.
     * @throws QobuzException If the playlist could not be subscribed to.
     */
    boolean subscribePlaylist(String playlistId) throws QobuzException
    {
        return qobuzApi.subscribePlaylist(playlistId);
    }

    /**
     * Checks whether the user subscribes to a playlist.
     */
    boolean isSubscribedToPlaylist(String playlistId) throws QobuzException
    {
        return qobuzApi.isSubscribedToPlaylist(playlistId);
    }

    /**
     * Unfollows a playlist.
     *
     * @param playlistId The ID of the playlist to unfollow.
     * @return {@code true} if the playlist was unsubscribed from; {@code false} otherwise.
     * @throws QobuzException If the playlist could not be unsubscribed from.
     */
    boolean unfollowPlaylist(String playlistId) throws QobuzException
    {
        return qobuzApi.unfollowPlaylist(playlistId);
    }

    /**
     * Gets the tracks of a playlist.
     *
     * @param playlistId The ID of the playlist.
     * @param userId The ID of the user.
     * @return The playlist with its tracks.
     * @throws QobuzException If the tracks could not be retrieved.
     */
    Playlist getPlaylistTracks(String playlistId, String userId) throws QobuzException
    {
        return qobuzApi.getPlaylistTracks(playlistId, userId);
    }

    /**
     * Reports a user playing a Qobuz track.
     *
     * @param boundary The boundary of the playback (i.e. starting or stopping the track).
     * @param track The track associated with the event.
     * @param clearTrack {@code true} if the session should be released after this call; {@code false} otherwise.
     */
    void reportPlayback(QobuzConstants.Boundary boundary, Track track, boolean clearTrack)
    {
        try
        {
            if (track != null && userLogin != null && userLogin.getUserDetails() != null)
            {
                final UserDetails mUserDetails = userLogin.getUserDetails();

                String userId = String.valueOf(mUserDetails.getUserId());
                String trackId = String.valueOf(track.getTrackID());
                String date = getServerTime();
                String formatId = String.valueOf(getStreamingQuality().getCode());
                String credentialId = "";
                String deviceId = "";

                // If the boundary is ended, we'll actually use the duration for the local tracks.
                // Otherwise, we'll just set it as 0 since it just started.
                String duration = "0";
                // Only END reports carry the track duration; START reports send "0". START also
                // stamps the start time on the Track object itself, so the caller's instance is
                // changed.
                if (boundary == QobuzConstants.Boundary.END)
                {
                    duration = String.valueOf(track.getDuration());
                }
                else
                {
                    // Just record the time the track started.
                    track.setStartStreamingTime(date);
                }

                // A track counts as purchased when its purchase timestamp is positive. A value of
                // 0 means streamed.
                boolean isPurchase = track.getPurchasedAt() > 0;
                int intent = QobuzConstants.TrackIntent.INTENT_STREAMING.getValue();
                boolean isSample = false;

                if (!"".contentEquals("") && mUserDetails.getCredential().getParameters() != null)
                {
                    isSample = !isPurchase;
                }

                if (mUserDetails.getCredential() != null)
                {
                    credentialId = String.valueOf(mUserDetails.getCredential().getCredentialId());
                }

                if (mUserDetails.getDevice() != null)
                {
                    deviceId = String.valueOf(mUserDetails.getDevice().getDeviceId());
                }

                QobuzReport report = new QobuzReport();
                report.setUserId(userId);
                report.setDate(date);
                report.setDuration(duration);
                report.setOnline(true);
                report.setIntent(intent);
                report.setSample(isSample);
                report.setDeviceId(deviceId);
                report.setTrackId(trackId);
                report.setPurchase(isPurchase);
                report.setLocal(false);
                report.setCredentialId(credentialId);
                report.setFormatId(formatId);
                report.setReportingType(boundary.getValue());

                // If the report can be queued, then attempt to send it immediately.
                // If it fails, just keep the queue as-is. A local copy, as releaseSession may drop the queue meanwhile.
                final ReportQueue reportQueue = this.reportQueue;
                if (reportQueue != null && reportQueue.addReport(report))
                {
                    // If the boundary was a start, we need to send a different API call than in the case of an "end" boundary.
                    boolean reportSent = boundary == QobuzConstants.Boundary.START ? qobuzApi.reportStreamingStart(userId, date, duration, true, intent, isSample,
                            deviceId, trackId,isPurchase, false, credentialId, formatId) : qobuzApi.reportStreamingEnd(userId, date, duration, true, intent, isSample,
                            deviceId, trackId,isPurchase, false, credentialId, formatId);

                    // Queued reports are flushed only after a fresh report goes through. A failure
                    // that returns false keeps a queued report for next time. A queued report
                    // whose send throws is removed anyway and never retried.
                    if (reportSent)
                    {
                        // Now that the report has been sent successfully, we can remove it from the queue.
                        reportQueue.removeReport(report);

                        // Now that the queue has been updated, we will loop through it and send the queued reports.
                        for (QobuzReport queuedReport : reportQueue.getReports())
                        {
                            try
                            {
                                // If the boundary was a start, we need to send a different API call than in the case of an "end" boundary.
                                reportSent = queuedReport.getReportingType() == QobuzConstants.Boundary.START.getValue() ? qobuzApi.reportStreamingStart(queuedReport.getUserId(), queuedReport.getDate(),
                                        queuedReport.getDuration(), queuedReport.isOnline(), queuedReport.getIntent(),queuedReport.isSample(), queuedReport.getDeviceId(),
                                        queuedReport.getTrackId(), queuedReport.isPurchase(),queuedReport.isLocal(), queuedReport.getCredentialId(),
                                        queuedReport.getFormatId()) : qobuzApi.reportStreamingEnd(queuedReport.getUserId(), queuedReport.getDate(),
                                        queuedReport.getDuration(), queuedReport.isOnline(), queuedReport.getIntent(),queuedReport.isSample(), queuedReport.getDeviceId(),
                                        queuedReport.getTrackId(), queuedReport.isPurchase(),queuedReport.isLocal(), queuedReport.getCredentialId(),
                                        queuedReport.getFormatId());

                                if (reportSent)
                                {
                                    // Now that the report has been sent successfully, we can remove it from the queue.
                                    reportQueue.removeReport(queuedReport);
                                }
                            }
                            catch (QobuzException e)
                            {
                                // The report is removed from the queue nonetheless.
                                reportQueue.removeReport(queuedReport);
                            }
                        }
                    }
                }
            }
        }
        catch (QobuzException e)
        {
            e.printStackTrace();
        }

        if (clearTrack)
        {
            releaseSession();
        }
    }


    /**
     * Reports a user playing a Qobuz track asynchronously.
     *
     * @param boundary The boundary of the playback (i.e. starting or stopping the track).
     * @param track The track associated with the event.
     * @param clearTrack {@code true} if the session should be released after this call; {@code false} otherwise.
     */
    void reportPlaybackAsync(final QobuzConstants.Boundary boundary, final Track track, final boolean clearTrack)
    {
        // Creates a new thread to handle reporting playback to Qobuz.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread, so START and END reports from successive calls
                // are not ordered relative to each other.
                reportPlayback(boundary, track, clearTrack);
            }
        }).start();
    }

    /**
     * Stores a search term in the search history asynchronously.
     *
     * @param userId  The ID of the user who searched.
     * @param trackId The search term.
     */
    void queueStreamReport(final String userId, final String trackId)
    {
        if (reportQueue != null)
        {
            // Creates a new thread to handle queueing the report.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    QobuzManager2.this.reportQueue.addStreamReport(userId, trackId);
                }
            }).start();
        }
    }

    /**
     * Removes a search term from the search history.
     *
     * @param reportKey The search term.
     */
    void removeQueuedReport(String reportKey)
    {
        if (reportQueue != null)
        {
            reportQueue.removeQueuedReport(reportKey);
        }
    }

    /**
     * Gets the auto list.
     *
     * @param searchTerm The search term being typed.
     * @return The auto complete list.
     */
    List<AutoComplete> getAutoCompleteList(String searchTerm)
    {
        // Returns null, not an empty list, when there is no report queue.
        return reportQueue != null ? reportQueue.getAutoCompleteList(searchTerm) : null;
    }

    /**
     * Gets a list of a user's purchases.
     *
     * @param purchasesLimit  The maximum number of purchases to retrieve.
     * @param purchaseOffset  The offset to begin retrieving purchases.
     * @param includeProvided Include provided title.
     * @param purchaseType    The type purchases to retrieve. See {@link com.solrovia.playfi.sdk.qobuz.QobuzConstants.ItemType}.
     * @return A list of the user's purchases.
     * @throws QobuzException If the user's purchases could not be retrieved. 
     */
    UserPurchases getUserPurchases(String purchasesLimit, String purchaseOffset, boolean includeProvided, QobuzConstants.ItemType purchaseType, int trackLimit, int trackOffset) throws QobuzException
    {
        return qobuzApi.getUserPurchases(purchasesLimit, purchaseOffset, includeProvided, purchaseType.getValue(), trackLimit, trackOffset);
    }

    /**
     * Checks to see if a user is logged into their Qobuz account.
     *
     * @return {@code true} if the user is logged in; {@code false} otherwise.
     */
    boolean isLoggedIn() throws QobuzException
    {
        return qobuzApi.isLoggedIn() && userLogin != null;
    }

    /**
     * Checks to see if a specific item (i.e., track, album, or artist) is favorited or not.
     *
     * @param itemId The ID of the item.
     * @param itemType The type of the favorite item to check.
     * @return {@code true} if the favorite is a match; {@code false} otherwise.
     * @throws QobuzException If the favorite could not be verified.
     */
    boolean isFavorite(String itemId, QobuzConstants.UserFavoritesType itemType) throws QobuzException
    {
        return qobuzApi.isFavorite(itemId, itemType.getValue());
    }

    /**
     * Logs a user out of their Qobuz account.
     *
     * @throws QobuzException If the user could not be logged out.
     */
    void logout() throws QobuzException
    {

        // The END report must run before userLogin is cleared below. reportPlayback sends nothing
        // when userLogin is null. It runs synchronously here for the same reason; an async report
        // could start after the logout.
        synchronized(lock) {
            ControllerEnums.ZoneType currentZone = getCurrentZone();

            // For Qobuz tracks, check to see if the user should report playback stopping.
            if ((PlayerManager.getInstance().isPlaying(currentZone) ||
                    PlayerManager.getInstance().isPaused(currentZone)) &&
                    (PlayerManager.getInstance().getSystemMediaType(currentZone) == PlayerTypes.MediaType.QOBUZ_TRACK) &&
                    getCurrentTrack() != null) {
                reportPlayback(QobuzConstants.Boundary.END, getCurrentTrack(), false);
            }

            // Clears the offline queue.
            if (reportQueue != null) {
                List<QobuzReport> queuedReportsToRemove = reportQueue.getReports();

                for (QobuzReport report : queuedReportsToRemove) {
                    reportQueue.removeReport(report);
                }
            }

            qobuzApi.logout();

            userLogin = null;
            username = null;
            releasePendingRequest();
            // A null zone is passed to clear the queue; the same call is used in releaseSession.
            playQueue.clearPlayQueue((ControllerEnums.ZoneType) null);

            PlayerManager.getInstance().logPlaybackEvent(getCurrentZone(), 9932695, new Object[0]);
        }
    }

    /**
     * Sets the user's streaming quality.
     *
     * @param quality The streaming quality of the audio.
     */
    void setStreamingQuality(QobuzAudioFormat quality)
    {
        // The quality is persisted as its numeric code in string form, and the cached value is
        // updated.
        AppPreferences.getInstance(context).putString("qobuz_streaming_quality", String.valueOf(quality.code));
        streamingQuality = quality;
    }

    /**
     * Gets the user's streaming quality.
     *
     * @return The streaming quality of the audio.
     */
    QobuzAudioFormat getStreamingQuality()
    {
        if (streamingQuality == null)
        {
            // Loaded once and cached. When nothing is stored, the MP3 code is the default. A
            // stored value that is not numeric makes Integer.valueOf throw NumberFormatException.
            streamingQuality = QobuzAudioFormat.fromCode(Integer.valueOf(AppPreferences.getInstance(context).getString("qobuz_streaming_quality", String.valueOf(QobuzAudioFormat.MP3.getCode()))));
        }
        return streamingQuality;
    }

    PlayerTypes.PlayerResult playTracks(List<Track> tracks, int startIndex, boolean shufflePlay, ControllerEnums.ZoneType zoneType) {
        List<TrackInfo> infos = new ArrayList<>();

        PlayerTypes.PlayerResult playerResult;

        synchronized(lock) {
            if (shufflePlay) {
                // The user wants to shuffle, so we'll generate a random seed and pick a random
                // track to start with.
                Random r = new Random(System.nanoTime());
                // tracks must be non-empty when shufflePlay is true, because Random.nextInt(0)
                // throws IllegalArgumentException. The picked index replaces the caller's
                // startIndex.
                startIndex = r.nextInt(tracks.size());
            }

            for (Track track : tracks) {
                infos.add(track);
            }

            // Remembers the track that was playing before the new queue starts.
            TrackInfo previousPlayingInfo = getCurrentTrack();

            playerResult = toPlayerResult(playQueue.startTracks(infos, startIndex, zoneType));
            // With isAtEndOfTrack true, this only registers this instance as the position listener
            // for the zone.
            prepareNextTrack(true, zoneType);
            registerPlayerListener(zoneType);

            // The previous track's END report, the shuffle flag and the source type are applied
            // only when the new queue started.
            if (playerResult == PlayerTypes.PlayerResult.NO_ERROR) {
                // Reports the end of the previously playing track.
                if ((PlayerManager.getInstance().isPlaying(zoneType) || PlayerManager.getInstance().isPaused(zoneType)) &&
                        (PlayerManager.getInstance().getZoneMediaType(zoneType) == PlayerTypes.MediaType.QOBUZ_TRACK) &&
                        previousPlayingInfo != null) {
                    // The value came from getCurrentTrack, which returns a Track, so the cast
                    // holds.
                    reportPlaybackAsync(QobuzConstants.Boundary.END, (Track) previousPlayingInfo, false);
                }

                // Shuffle is turned on only after the queue has started from the randomly picked
                // index.
                if (shufflePlay) {
                    // Updates the player to set the global shuffle setting.
                    playQueue.setShuffleEnabled(true);
                }

                // Sets the current track index, but no need to set the current track as the queue should already be ready.
                setCurrentTrackIndex(playQueue.getCurrentIndex());

                // Update the current source type to Qobuz.
                currentSourceType = PlayerTypes.MediaType.QOBUZ_TRACK;
            }
        }
        return playerResult;
    }

    PlayerTypes.PlayerResult playTrackAt(int index, ControllerEnums.ZoneType zoneType) {
        return toPlayerResult(playQueue.startCurrentPlayQueueFromIndex(index, zoneType));
    }

    private void setCurrentTrack(Track currentTrack) {
        this.currentTrack = currentTrack;
    }

    public Track getCurrentTrack() {
        return currentTrack;
    }

    public void setCurrentTrackIndex(int currentTrackIndex) {
        this.currentTrackIndex = currentTrackIndex;
    }

    public int getCurrentTrackIndex() {
        return currentTrackIndex;
    }

    public TrackDataSet getQueueTracks() {
        TrackDataSet trackDataSet = new TrackDataSet();
        List<TrackInfo> queue = playQueue.getActivePlayQueue();

        Track[] tracks = new Track[queue.size()];

        int i = 0;
        for (TrackInfo info : queue) {
            // Entries that are not Track are skipped.
            if (info instanceof Track) {
                tracks[i++] = (Track) info;
            }
        }

        trackDataSet.setItems(tracks);
        trackDataSet.setTotal(tracks.length);
        trackDataSet.setItemsCount(tracks.length);

        return trackDataSet;
    }

    /**
     * Adds the track right after the current one.
     */
    PlayQueueResult enqueueTrack(Track track, ControllerEnums.ZoneType zoneType) {
        return playQueue.addTrackToNextInQueue(track, zoneType);
    }

    PlayQueueResult enqueueTracks(List<Track> tracks, ControllerEnums.ZoneType zoneType) {
        List<TrackInfo> infos = new ArrayList<>();
        for (Track track : tracks) {
            infos.add(track);
        }
        return playQueue.addTracksToNextInQueue(infos, zoneType);
    }

    /**
     * Adds the track at the end of the queue.
     */
    PlayQueueResult insertTrack(Track track, ControllerEnums.ZoneType zoneType) {
        return playQueue.addTrackToEndOfQueue(track, zoneType);
    }

    PlayQueueResult insertTracks(List<Track> tracks, ControllerEnums.ZoneType zoneType) {
        List<TrackInfo> infos = new ArrayList<>();
        for (Track track : tracks) {
            infos.add(track);
        }
        PlayQueueResult result = playQueue.addTracksToEndOfQueue(infos, zoneType);

        // The broadcast is sent only while initialized, since releaseSession nulls context.
        if (context != null) {
            LocalBroadcastManager localMgr = LocalBroadcastManager.getInstance(context);
            localMgr.sendBroadcast(new Intent("com.solrovia.playfi.sdk.qobuz.now_playing_queue_tracks_downloaded"));
        }

        return result;
    }

    /**
     * Posted to the main looper, so onComplete always runs on the main thread, after the caller
     * has returned. The request is dropped after its callback, so it completes at most once per
     * post.
     */
    private void releasePendingRequest() {
        // Completes the pending request on the main thread and drops it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Synchronizes on this instance, not on lock. pendingRequest and playbackListener
                // are guarded by this monitor, the same one setPlaybackListener holds. Queue and
                // playback state use lock instead.
                synchronized (QobuzManager2.this) {
                    if (pendingRequest != null) {
                        pendingRequest.onComplete();
                        pendingRequest = null;
                    }
                }
            }
        });
    }

    /**
     * On end of playback this advances on a new thread, and only while the current source is
     * Qobuz. When there is no next track, playback is reset. Exceptions on that thread are printed
     * and dropped.
     */
    private void prepareNextTrack(boolean isAtEndOfTrack, ControllerEnums.ZoneType zoneType) {
        if (!isAtEndOfTrack) {
            if (currentSourceType == PlayerTypes.MediaType.QOBUZ_TRACK) {
                // Goes to the next track, or resets playback if there is none.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!goToNextTrack(false, zoneType)) {
                                resetPlayback(zoneType);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
            PlayerManager.getInstance().setPlaybackPositionListener(this, zoneType);
        }
    }

    /**
     * The clear uses getCurrentZone(), while the stop and the log use zoneType; the two can
     * differ. The null URI and metadata clear the system now-playing data.
     */
    private void resetPlayback(ControllerEnums.ZoneType zoneType) {
        // Clears the current system now playing data.
        PlayerManager.getInstance().play(null,
                null,
                null,
                null,
                null,
                currentSourceType,
                getCurrentZone());
        currentTrack = null;
        // -1 marks that no track is current.
        currentTrackIndex = -1;

        // Logs the event and stops playback in the zone.
        PlayerManager.getInstance().logPlaybackEvent(zoneType, 9932695, new Object[0]);
        PlayerManager.getInstance().stop(zoneType);
    }

    /**
     * currentZone stays null until the first successful playTrack. Until then, the controller's
     * active zone is used.
     */
    protected ControllerEnums.ZoneType getCurrentZone() {
        return currentZone == null ? PlayFiController.getInstance().getActiveZone() : currentZone;
    }

    /**
     * True unless the current index is the last one. With REPEAT_ALL it is also true at the end,
     * unless the queue holds a single track. For example, size 5 and index 4 gives false under
     * REPEAT_OFF or REPEAT_ONE, and true under REPEAT_ALL.
     */
    boolean hasNextTrack(PlayerTypes.MediaType currentMediaType, boolean isShuffleEnabled, ControllerEnums.ZoneType zoneType) {
        int queueSize = playQueue.getActivePlayQueue().size();
        return (playQueue.getCurrentIndex() != queueSize - 1) ||
                (getRepeatMode() == PlayModeEnum.REPEAT_ALL && queueSize != 1);
    }

    /**
     * Mirror of hasNextTrack for index 0. Under REPEAT_ALL it wraps, unless the queue has one
     * track.
     */
    boolean hasPreviousTrack(PlayerTypes.MediaType currentMediaType, boolean isShuffleEnabled, ControllerEnums.ZoneType zoneType) {
        return (playQueue.getCurrentIndex() != 0) ||
                (getRepeatMode() == PlayModeEnum.REPEAT_ALL && playQueue.getActivePlayQueue().size() != 1);
    }

    /**
     * Reports END for the outgoing track before moving. The report runs on its own thread, and a
     * null current track sends nothing. Only NO_ERROR counts as success.
     */
    boolean goToNextTrack(boolean userAction, ControllerEnums.ZoneType zoneType) {
        PlayQueueResult result;
        synchronized(lock) {
            reportPlaybackAsync(QobuzConstants.Boundary.END, getCurrentTrack(), false);

            result = playQueue.goToNextTrack(userAction, zoneType);
            QobuzLogger.logInfo("sdk.qobuz", "PlayFiQobuzSingleton - goToNextTrack: " + result);
        }

        return result == PlayQueueResult.NO_ERROR;
    }

    boolean goToPreviousTrack(ControllerEnums.ZoneType zoneType) {
        PlayQueueResult result;
        synchronized(lock) {
            reportPlaybackAsync(QobuzConstants.Boundary.END, getCurrentTrack(), false);

            result = playQueue.goToPreviousTrack(zoneType);
            QobuzLogger.logInfo("sdk.qobuz", "PlayFiQobuzSingleton - goToPreviousTrack: " + result);

            // Stepping back from the first track restarts the queue at its last track. This method
            // still returns false in that case, because result stays END_OF_PLAY_QUEUE.
            if (result == PlayQueueResult.END_OF_PLAY_QUEUE) {
                playQueue.startCurrentPlayQueueFromIndex(playQueue.getPlayQueue().size() - 1, zoneType);
            }
        }

        return result == PlayQueueResult.NO_ERROR;
    }

    /**
     * Unlike stopSession, this keeps the login, queue and report queue. It only reports END and
     * completes any pending request.
     */
    void stopStreaming() {
        ControllerEnums.ZoneType currentZone = getCurrentZone();

        // For Qobuz tracks, check to see if the user should report playback stopping.
        if ((PlayerManager.getInstance().isPlaying(currentZone) ||
                PlayerManager.getInstance().isPaused(currentZone)) &&
                (PlayerManager.getInstance().getSystemMediaType(currentZone) == PlayerTypes.MediaType.QOBUZ_TRACK) &&
                getCurrentTrack() != null) {
            reportPlaybackAsync(QobuzConstants.Boundary.END, getCurrentTrack(), false);
        }

        releasePendingRequest();
    }

    /**
     * Only Qobuz media restarts this queue; any other media type returns false without touching
     * it.
     */
    boolean advanceQueue(PlayerTypes.MediaType currentMediaType, ControllerEnums.ZoneType zoneType, boolean isShuffleEnabled) {
        if (currentMediaType == PlayerTypes.MediaType.QOBUZ_TRACK) {
            PlayQueueResult result;

            synchronized(lock) {
                result = playQueue.restartPlayQueue(isShuffleEnabled, zoneType);
            }

            return result == PlayQueueResult.NO_ERROR;
        }

        return false;
    }

    /**
     * Despite its name, this is also used to toggle shuffle. It keeps the queue, the player's
     * global setting and the repeat mode consistent.
     */
    void onTrackFinished(boolean shuffleEnabled) {
        playQueue.setShuffleEnabled(shuffleEnabled);

        // Sets the current track index, but no need to set the current track as the queue should already be ready.
        setCurrentTrackIndex(playQueue.getCurrentIndex());

        PlayerManager.getInstance().setShuffleEnabled(PlayerTypes.MediaType.QOBUZ_TRACK, shuffleEnabled);

        // Shuffle is not kept together with REPEAT_ONE, so REPEAT_ONE is raised to REPEAT_ALL.
        if (shuffleEnabled && playQueue.getRepeatMode() == PlayModeEnum.REPEAT_ONE) {
            playQueue.setRepeatMode(PlayModeEnum.REPEAT_ALL);
        }
    }

    boolean isShuffling() {
        return playQueue.isShuffleEnabled();
    }

    /**
     * Cycles REPEAT_ALL to REPEAT_ONE, REPEAT_ONE to REPEAT_OFF, and REPEAT_OFF to REPEAT_ALL.
     * Entering REPEAT_ONE also turns shuffle off.
     */
    void cycleRepeatMode() {
        switch(getRepeatMode()) {
            case REPEAT_ALL: {
                playQueue.setRepeatMode(PlayModeEnum.REPEAT_ONE);

                // Repeat one turns shuffle off.
                if (isShuffling()) {
                    onTrackFinished(false);
                }

                break;
            }
            case REPEAT_ONE: {
                playQueue.setRepeatMode(PlayModeEnum.REPEAT_OFF);
                break;
            }
            case REPEAT_OFF: {
                playQueue.setRepeatMode(PlayModeEnum.REPEAT_ALL);
                break;
            }
            default:
                break;
        }
    }

    PlayModeEnum getRepeatMode() {
        return playQueue.getRepeatMode();
    }

    private void registerPlayerListener(ControllerEnums.ZoneType zoneType) {
        // Sets the player listener.
        playerManager.setPlayerListener(this, zoneType);
    }

    @Override
    public PlayQueueResult playTrack(TrackInfo trackInfo, ControllerEnums.ZoneType zoneType) {
        PlayerTypes.PlayerResult playerResult = null;
        TrackInfo searchTrack = trackInfo;

        synchronized(lock) {
            if (searchTrack instanceof Track) {
                final Track currentTrack = (Track) searchTrack;
                // Durations from 1 to 5 are refused as too short. A duration of 0 or below is not
                // refused and goes on to playback.
                if (currentTrack.getDuration() <= 5 && currentTrack.getDuration() > 0) {
                    QobuzLogger.logInfo("sdk.qobuz", "Qobuz NowPlaying : getPlayback returned NULL ");
                    playerResult = PlayerTypes.PlayerResult.AUDIO_DURATION_TOO_SHORT;
                } else {
                    int streamingQuality = getStreamingQuality().getCode();
                    QobuzLogger.logDebug("sdk.qobuz", "Selected STREAMING QUALITY: " + streamingQuality);
                    FileUrl url = null;

                    try {
                        url = qobuzApi.getFileUrl(String.valueOf(currentTrack.getTrackId()), streamingQuality, QobuzConstants.TrackIntent.INTENT_STREAMING.getValue());
                    } catch(QobuzException exception) {
                        exception.printStackTrace();

                        // A timeout while fetching the stream URL returns END_OF_PLAY_QUEUE. Every
                        // other failure returns INVALID_URL through the ordinal mapping.
                        if (exception.getErrorEnum() == QobuzErrorCode.LIBCURLE_OPERATION_TIMEDOUT) {
                            return PlayQueueResult.END_OF_PLAY_QUEUE;
                        } else {
                            return toQueueResult(PlayerTypes.PlayerResult.INVALID_URL);
                        }
                    }

                    // A null FileUrl does not stop playback. The track then plays from whatever
                    // song URI it already holds.
                    if (url != null) {
                        // Restrictions are reported to QobuzManager3 but do not block playback.
                        // Only a missing URL below does.
                        if (url.getRestrictionsCode() != null) {
                            QobuzRestrictions restrictions = new QobuzRestrictions();
                            restrictions.setTrackName(currentTrack.getSongName());
                            restrictions.setRestrictionCodes(url.getRestrictionsCode());

                            QobuzManager3.getInstance().setRestrictions(restrictions);
                            QobuzManager3.getInstance().setStatus(QobuzErrorCode.PLAYFI_QOBUZ_PLAYBACK_RESTRICTION, zoneType);
                        }

                        if (url.getUrl() == null) {
                            return PlayQueueResult.INVALID_URL;
                        }

                        currentTrack.setSongURI(url.getUrl());
                        currentTrack.setMaximumBitDepth(url.getBitDepth());
                        currentTrack.setMaximumSamplingRate(url.getSamplingRate());
                        // The stored quality comes from the format the server returned, which can
                        // differ from the requested streamingQuality.
                        currentTrack.setStreamingQuality(QobuzAudioFormat.fromCode(url.getFormatId()));
                    }

                    playerResult = playerManager.play(currentTrack.getSongURI(),
                            currentTrack.getSongName(),
                            currentTrack.getArtistName(),
                            currentTrack.getAlbumName(),
                            currentTrack.getAlbumArtURI(Image.ImageSize.LARGE),
                            PlayerTypes.MediaType.QOBUZ_TRACK,
                            zoneType);

                    // Current zone, track, index and player listener are updated only on success.
                    // A failed play leaves the previous track as current.
                    if (playerResult == PlayerTypes.PlayerResult.NO_ERROR) {
                        currentSourceType = PlayerTypes.MediaType.QOBUZ_TRACK;

                        currentZone = zoneType;
                        setCurrentTrack(currentTrack);
                        setCurrentTrackIndex(playQueue.getCurrentIndex());
                        registerPlayerListener(zoneType);
                        return toQueueResult(playerResult);
                    } else {
                        QobuzLogger.logInfo("sdk.qobuz", "  QOBUZ NowPlaying :  CHECK-TYPE ERROR  = " + playerResult);
                    }
                }
            } else {
                // Anything that is not a Track cannot be streamed and is reported as INVALID_URL.
                QobuzLogger.logInfo("sdk.qobuz", "Qobuz NowPlaying : getPlayback returned NULL ");
                playerResult = PlayerTypes.PlayerResult.INVALID_URL;
            }
        }

        return toQueueResult(playerResult);
    }

    /**
     * Maps by ordinal, not by name, so this only works while PlayerTypes.PlayerResult and
     * PlayQueueResult list their constants in the same order. Reordering or inserting a constant
     * in either enum silently changes every mapping. For example, the constant at ordinal 3 here
     * becomes the PlayQueueResult at index 3. Any ordinal past the end of PlayQueueResult falls
     * back to INVALID_METADATA.
     */
    private PlayQueueResult toQueueResult(PlayerTypes.PlayerResult playerResult) {
        PlayQueueResult result = null;
        int valueToFind = playerResult.ordinal();
        PlayQueueResult[] values = PlayQueueResult.values();

        if (values.length > valueToFind) {
            result = values[valueToFind];
        } else {
            result = PlayQueueResult.INVALID_METADATA;
        }

        return result;
    }

    /**
     * Inverse of toQueueResult, with the same ordinal rule: both enums must keep matching order.
     * An ordinal with no counterpart in PlayerResult becomes INVALID_METADATA.
     */
    private PlayerTypes.PlayerResult toPlayerResult(PlayQueueResult playQueueResult) {
        PlayerTypes.PlayerResult result = null;
        int valueToFind = playQueueResult.ordinal();
        PlayerTypes.PlayerResult[] values = PlayerTypes.PlayerResult.values();

        if (values.length > valueToFind) {
            result = values[valueToFind];
        } else {
            result = PlayerTypes.PlayerResult.INVALID_METADATA;
        }

        return result;
    }

    @Override
    public void stopPlayback(ControllerEnums.ZoneType zoneType) {
        playerManager.stop(zoneType);
    }

    @Override
    public int getZoneStatus(ControllerEnums.ZoneType zoneType) {
        return playerManager.getZoneStatus(zoneType);
    }

    /**
     * A zone is available only while it is playing or paused.
     */
    @Override
    public boolean isZoneAvailable(ControllerEnums.ZoneType zoneType) {
        return playerManager.isPlaying(zoneType) || playerManager.isPaused(zoneType);
    }

    /**
     * Only a zone already playing Qobuz media accepts queued tracks.
     */
    @Override
    public boolean isZoneQueueable(ControllerEnums.ZoneType zoneType) {
        return playerManager.getZoneMediaType(zoneType) == PlayerTypes.MediaType.QOBUZ_TRACK;
    }

    @Override
    public boolean isZoneIdle(ControllerEnums.ZoneType zoneType) {
        return playerManager.isIdle(zoneType);
    }

    @Override
    public void onPlaybackEnded(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEndInfo endReason) {
        // Treated as not at end of track, so the next track is started or playback is reset.
        if (mediaType == PlayerTypes.MediaType.QOBUZ_TRACK) {
            prepareNextTrack(false, zoneType);
        }
    }

    /**
     * When an END report is due, releasing the session is deferred to the report thread
     * (clearTrack = true). That keeps userLogin in place until the report is built. Otherwise the
     * session is released immediately on this thread.
     */
    void stopSession() {
        ControllerEnums.ZoneType currentZone = getCurrentZone();

        // For Qobuz tracks, check to see if the user should report playback stopping.
        if ((PlayerManager.getInstance().isPlaying(currentZone) ||
                PlayerManager.getInstance().isPaused(currentZone)) &&
                (PlayerManager.getInstance().getSystemMediaType(currentZone) == PlayerTypes.MediaType.QOBUZ_TRACK) &&
                getCurrentTrack() != null) {
            reportPlaybackAsync(QobuzConstants.Boundary.END, getCurrentTrack(), true);
        } else {
            releaseSession();
        }
    }

    /**
     * Nulls context, so the next initialize call runs its one-time setup again. The report queue
     * is closed and dropped here, and initialize reopens a new one.
     */
    private void releaseSession() {
        playQueue.clearPlayQueue((ControllerEnums.ZoneType) null);
        releaseListener();

        if (reportQueue != null) {
            reportQueue.close();
            reportQueue = null;
        }

        if (httpClient != null && httpClient.isOpen()) {
            httpClient.close();
        }

        userLogin = null;
        username = null;
        context = null;
    }

    private void releaseListener() {
        // Notifies the listener and completes the pending request on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (QobuzManager2.this) {
                    if (playbackListener != null) {
                        playbackListener.onSessionEnded();
                    }

                    if (pendingRequest != null) {
                        pendingRequest.onComplete();
                        pendingRequest = null;
                    }
                }
            }
        });
    }

    /**
     * Tries each NTP server in order and stops at the first non-zero result. A server that fails
     * with IOException just moves on to the next one. If all fail, the local clock in milliseconds
     * since the epoch is used.
     */
    private String getServerTime() {
        long tenDigitTime = 0;

        for (int i = 0; i < QobuzConstants.ntpServers.length && tenDigitTime == 0; i++) {
            try {
                InetAddress ntpAddress = InetAddress.getByName(QobuzConstants.ntpServers[i]);
                tenDigitTime = httpClient.getTime(ntpAddress).getMessage().getTransmitTimeStamp().getTime();
            } catch(IOException e) {
                // This is not a significant error as we have backup servers we can
                // look up.
                e.printStackTrace();
            }
        }

        // A zero result from every server is treated as failure, so a time of 0 can never be
        // reported.
        if (tenDigitTime == 0) {
            // If we can't get the time from the servers, we use the local time.
            tenDigitTime = new Date().getTime();
        }

        return String.valueOf(tenDigitTime);
    }

    /**
     * A START report is sent only when a Qobuz track actually begins playing, not when playTrack
     * returns.
     */
    @Override
    public void onPlayerStateChanged(ControllerEnums.ZoneType mZoneType, PlayerTypes.MediaType currentSystemMediaType, PlayerEvents.PlaybackEvent playbackEvent) {
        if (currentSystemMediaType == PlayerTypes.MediaType.QOBUZ_TRACK) {
            QobuzLogger.logInfo("sdk.qobuz", "PlayFiQobuzSingleton -  onSystemStateChanged : " + playbackEvent);
            if (playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
                reportPlaybackAsync(QobuzConstants.Boundary.START, getCurrentTrack(), false);
            }
        }
    }

}
