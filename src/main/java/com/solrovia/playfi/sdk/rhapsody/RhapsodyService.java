package com.solrovia.playfi.sdk.rhapsody;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Rhapsody SDK's facade for the app: the account, the catalogue and library calls of the
 * service, and playback of tracks and stations on the speakers. A failed call throws a
 * {@link RhapsodyException} that carries its {@link RhapsodyStatus}.
 * This is a singleton.
 */
public class RhapsodyService {

    private static final RhapsodyService instance = new RhapsodyService();

    private final RhapsodyApi api = new RhapsodyApi();
    private final RhapsodyPlaybackManager playback = RhapsodyPlaybackManager.getInstance();
    private final List<MediaSource> sources = Arrays.<MediaSource>asList(RhapsodyTrackProvider.getInstance(), RhapsodyRadioProvider.getInstance());
    private final List<RhapsodyRefreshable> refreshables = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context appContext;

    private RhapsodyService() {
    }

    public static RhapsodyService getInstance() {
        return instance;
    }

    /**
     * What Rhapsody tracks and radio can do in the player.
     */
    public List<MediaSource> getSources() {
        return sources;
    }

    /**
     * Starts the service library with the app's keys (settings "rhapsody.consumer_key" and
     * "rhapsody.consumer_secret") and this device's id, opens the play report store and hands the
     * player the Rhapsody playback handler, with nothing playing. Later calls of the same app do
     * nothing.
     */
    public synchronized void init(Context context) {
        if (context.getApplicationContext() == appContext) {
            return;
        }
        appContext = context.getApplicationContext();
        playback.release();
        RhapsodyApi.initialize(System.getProperty("rhapsody.consumer_key", ""), System.getProperty("rhapsody.consumer_secret", ""),
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        RhapsodyReportStore reportStore = new RhapsodyReportStore(context.getApplicationContext());
        reportStore.openDatabase();
        playback.setReportStore(reportStore);
        PlayerManager.getInstance().sendEvent(PlayFiController.getInstance().getDefaultZone(), 391747,
                new Object[]{RhapsodyPlayerAdapter.getInstance()});
    }

    // ------------------------------------------------------------------ account

    /** Signs in with the tokens of the service's sign-in. */
    public void login(String accessToken, String refreshToken) throws RhapsodyException {
        api.login(accessToken, refreshToken);
    }

    /** Signs out; what plays stops. */
    public void logout() {
        playback.release();
        api.logout();
    }

    public boolean isLoggedIn() {
        return api.isUserLoggedIn();
    }

    public RhapsodyUserDetials getUserDetails() throws RhapsodyException {
        return api.getUserDetails();
    }

    // ------------------------------------------------------------------ catalogue

    public RhapsodyPostsResultSet getFeaturedPosts(int offset, int count) throws RhapsodyException {
        return api.getPosts(offset, count);
    }

    public RhapsodyPosts getPosts(String postsId) throws RhapsodyException {
        return api.getPost(postsId);
    }

    public RhapsodyPostsResultSet getArtistPosts(String artistId, int offset, int count) throws RhapsodyException {
        return api.getArtistPosts(artistId, offset, count);
    }

    public RhapsodyAlbumResultSet getArtistAlbums(String artistId, int offset, int count) throws RhapsodyException {
        return api.getArtistDiscography(artistId, offset, count);
    }

    public RhapsodySimilarArtist getSimilarArtists(String artistId) throws RhapsodyException {
        return api.getSimilarArtists(artistId);
    }

    public RhapsodyTrackResultSet getArtistTopTracks(String artistId, int offset, int count) throws RhapsodyException {
        return api.getArtistTopTracks(artistId, offset, count);
    }

    public RhapsodyTrackResultSet getAlbumTracks(String albumId, int offset, int count) throws RhapsodyException {
        return api.getAlbumTracks(albumId, offset, count);
    }

    public RhapsodyTrackResultSet getPlaylistTracks(String playlistId, int offset, int count) throws RhapsodyException {
        return api.getPlaylistTracks(playlistId, offset, count);
    }

    public RhapsodyArtistResultSet searchArtists(String query, int offset, int count) throws RhapsodyException {
        return api.searchArtists(query, offset, count);
    }

    public RhapsodyAlbumResultSet searchAlbums(String query, int offset, int count) throws RhapsodyException {
        return api.searchAlbums(query, offset, count);
    }

    public RhapsodyTrackResultSet searchTracks(String query, int offset, int count) throws RhapsodyException {
        return api.searchTracks(query, offset, count);
    }

    // ------------------------------------------------------------------ library

    /** The library's tracks. */
    public RhapsodyTrackResultSet getTrackList(int offset, int count) throws RhapsodyException {
        return api.getLibraryTracks(offset, count);
    }

    public RhapsodyTrackResultSet getUserFavoriteTracks(int offset, int count) throws RhapsodyException {
        return api.getFavoriteTracks(offset, count);
    }

    public RhapsodyAlbumResultSet getUserLibraryAlbums(int offset, int count) throws RhapsodyException {
        return api.getAlbums(offset, count);
    }

    public RhapsodyArtistResultSet getUserLibraryArtists(int offset, int count) throws RhapsodyException {
        return api.getArtists(offset, count);
    }

    public RhapsodyStationResultSet getLibraryStations(int offset, int count) throws RhapsodyException {
        return api.getStations(offset, count);
    }

    public RhapsodyPlaylistResultSet getPlaylists(int offset, int count) throws RhapsodyException {
        return api.getPlaylists(offset, count);
    }

    public boolean addTrackToLibrary(String trackId) throws RhapsodyException {
        return api.addTrackToLibrary(trackId);
    }

    public boolean removeTrackFromLibrary(String trackId) throws RhapsodyException {
        return api.removeTrackFromLibrary(trackId);
    }

    public boolean addTrackToFavorites(String trackId) throws RhapsodyException {
        return api.addTrackToFavorites(trackId);
    }

    public boolean removeTrackFromFavorites(String trackId) throws RhapsodyException {
        return api.removeTrackFromFavorites(trackId);
    }

    public boolean addAlbumToLibrary(String albumId) throws RhapsodyException {
        return api.addAlbumToLibrary(albumId);
    }

    public boolean addStationToLibrary(String stationId) throws RhapsodyException {
        return api.addStationToLibrary(stationId);
    }

    public boolean removeStationFromLibrary(String stationId) throws RhapsodyException {
        return api.removeStationFromLibrary(stationId);
    }

    public boolean addTrackToPlaylist(String playlistId, String trackId) throws RhapsodyException {
        return api.addTrackToPlaylist(playlistId, trackId);
    }

    public boolean addAlbumToPlaylist(String playlistId, String albumId) throws RhapsodyException {
        return api.addAlbumToPlaylist(playlistId, albumId);
    }

    /** Removes the track at the given position of the playlist. */
    public boolean removeTrackFromPlaylist(int position, String trackId, String playlistId) throws RhapsodyException {
        return api.removeTrackFromPlaylist(position, trackId, playlistId);
    }

    // ------------------------------------------------------------------ playback

    /**
     * Makes the tracks the queue and plays the one at the index (shuffled: the queue in a random
     * order) in the zone. Lists that load more of the old queue are told to stop.
     */
    public PlayerResult playTracks(List<RhapsodyTrack> tracks, int index, ZoneType zone, boolean shuffle) throws RhapsodyException {
        refreshAll();
        playback.setTracks(tracks, index, shuffle);
        return playback.playCurrent(zone);
    }

    /** Plays the station's tracks in the zone. */
    public PlayerResult playStation(RhapsodyStation station, ZoneType zone) throws RhapsodyException {
        refreshAll();
        playback.setStation(station);
        return playback.playCurrent(zone);
    }

    /**
     * Adds the tracks at the end of the queue. fromOutside: they come from elsewhere than the list
     * that is loading the rest of the queue, which then stops.
     */
    public void addTracks(List<RhapsodyTrack> tracks, boolean fromOutside) {
        if (fromOutside) {
            refreshAll();
        }
        playback.addTracks(tracks);
    }

    /** Takes the track at the position of the list out of the queue. */
    public void removeFromQueue(int position) {
        playback.removeTrack(position);
    }

    public void setShuffle(boolean shuffle) {
        playback.setModeEnabled(shuffle);
    }

    public void setShuffleMode(boolean shuffle) {
        setShuffle(shuffle);
    }

    public boolean isShuffle() {
        return playback.isModeEnabled();
    }

    public RhapsodyTrack getCurrentTrack() {
        return playback.getCurrentTrack();
    }

    public int getCurrentIndex() {
        return playback.getCurrentIndex();
    }

    public RhapsodyStation getCurrentStation() {
        return playback.getCurrentStation();
    }

    /** The queue's tracks in list order, or null while a station or nothing plays. */
    public RhapsodyTrackResultSet getTrackResultSet() {
        return playback.getTrackResultSet();
    }

    /**
     * The object is refreshed (once, on the main thread) when the queue changes from elsewhere.
     */
    public void registerRefreshable(RhapsodyRefreshable refreshable) {
        if (!refreshables.contains(refreshable)) {
            refreshables.add(refreshable);
        }
    }

    private void refreshAll() {
        for (final RhapsodyRefreshable refreshable : refreshables) {
            refreshables.remove(refreshable);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshable.refresh();
                }
            });
        }
    }
}
