package com.solrovia.playfi.sdk.tidal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEndInfo;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's client of the TIDAL library (PlayFiTidalSDKJNI): the session, the catalogue calls, and
 * the play queue with its current track. Every library call gets a fresh TidalException and throws
 * it when the library set an error on it. Calls that reach the service run on the caller's thread,
 * so screens call them from background tasks.
 */
public class TidalApiClient implements PlayerStateListener {

    private static final String TAG = "TidalApiClient";
    private static final TidalApiClient instance = new TidalApiClient();

    private boolean initialized;
    private Subscriptions subscriptions;
    private final List<Track> queue = new ArrayList<>();
    private int currentIndex = -1;
    private ZoneType zone;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TidalApiClient getInstance() {
        return instance;
    }

    /** Starts the library once, with the app's files folder for its own data. */
    public synchronized void initialize(Context context) {
        if (!initialized) {
            PlayFiTidalSDKJNI.init(context.getFilesDir().getPath());
            initialized = true;
        }
    }

    private static <T> T check(T result, TidalException exception) throws TidalException {
        if (exception.getErrorEnum() != null && exception.getErrorEnum() != TidalResultCode.SUCCESS) {
            throw exception;
        }
        return result;
    }

    /** A call of the native library that reports its error in the exception it is given. */
    private interface Call<T> {
        T fetch(TidalException e);
    }

    /** The call's answer; its error thrown. */
    private static <T> T call(Call<T> call) throws TidalException {
        TidalException e = new TidalException();
        return check(call.fetch(e), e);
    }

    // ---------------------------------------------------------------- session

    /** Signs in with user name or e-mail and password, and reads the account's subscription. */
    public LoginData login(String username, String password) throws TidalException {
        LoginData loginData = call(e -> PlayFiTidalSDKJNI.login(username, password, e));
        subscriptions = getSubscriptions();
        TidalLog.log(TAG, "signed in, user " + loginData.getUserId() + ", subscription " + subscriptions);
        return loginData;
    }

    /** Signs out; the queue of the account is dropped. */
    public void logout() throws TidalException {
        TidalException e = new TidalException();
        PlayFiTidalSDKJNI.logout(e);
        synchronized (this) {
            subscriptions = null;
            queue.clear();
            currentIndex = -1;
        }
        check(null, e);
    }

    public boolean isLoggedIn() {
        return PlayFiTidalSDKJNI.isUserLoggedIn();
    }

    public Subscriptions getSubscriptions() throws TidalException {
        return call(PlayFiTidalSDKJNI::getSubscriptions);
    }

    /** Asks the service to send password reset instructions to the address. */
    public RecoverPassword recoverPassword(String emailAddress) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getRecoverPassword(emailAddress, e));
    }

    // ---------------------------------------------------------------- editorial

    /** The genres, moods or featured categories. */
    public GenreResultSet fetchGenres(SearchItem type, int offset, int limit) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getTypeList(type, limit, offset, e));
    }

    public PlaylistResultSet getPlaylistsForType(String path, SearchItem type, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getPlaylistForType(path, type, limit, offset, e));
    }

    public AlbumResultSet getAlbumsForType(String path, SearchItem type, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getAlbumForType(path, type, limit, offset, e));
    }

    public TrackResultSet getTracksForType(String path, SearchItem type, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getTrackByType(path, type, limit, offset, e));
    }

    // ---------------------------------------------------------------- search

    public ArtistResultSet searchArtists(String query, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.searchArtists(query, limit, offset, e));
    }

    public AlbumResultSet searchAlbums(String query, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.searchAlbums(query, limit, offset, e));
    }

    public TrackResultSet searchTracks(String query, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.searchTracks(query, limit, offset, e));
    }

    public PlaylistResultSet searchPlaylists(String query, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.searchPlaylists(query, limit, offset, e));
    }

    /** Names of artists, albums, tracks and playlists that the typed text begins. */
    public SearchAutoCompleteResultSet searchAutoComplete(String query, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.searchAutoComplete(query, limit, offset, e));
    }

    // ---------------------------------------------------------------- artists, albums, playlists, tracks

    public TrackResultSet getTopTracks(long artistId, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getTopTracksForArtist(artistId, limit, offset, e));
    }

    public AlbumResultSet getArtistAlbums(long artistId, AlbumFilter filter, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getAlbumByArtist(artistId, filter, limit, offset, e));
    }

    public TrackResultSet getAlbumTracks(long albumId, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getAlbumTracks(albumId, limit, offset, e));
    }

    public Playlist getPlaylist(String uuid) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getPlaylistDetails(uuid, e));
    }

    /** A page of the playlist's tracks in its own order; the result carries the playlist's ETag. */
    public TrackResultSet getPlaylistTracks(String uuid, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getPlaylistTracks(uuid, SortOrder.ASC, PreviousItem.INDEX, limit, offset, e));
    }

    public Track getTrack(int trackId) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getTrackDetails(trackId, e));
    }

    public ContributorResultSet getContributors(int trackId, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getTrackContributors(trackId, limit, offset, e));
    }

    public TrackResultSet getTrackRadio(int trackId, int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getTrackRadio(trackId, limit, offset, e));
    }

    // ---------------------------------------------------------------- my collection (newest first)

    public ArtistResultSet getFavoriteArtists(int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getFavoriteArtists(SortOrder.DESC, ArtistSortOrder.DATE, PlaylistVisibility.ALL, limit, offset, e));
    }

    public AlbumResultSet getFavoriteAlbums(int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getFavoriteAlbums(SortOrder.DESC, SdkLogger.DATE, PlaylistVisibility.ALL, limit, offset, e));
    }

    public TrackResultSet getFavoriteTracks(int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getFavoriteTracks(SortOrder.DESC, PreviousItem.DATE, PlaylistVisibility.ALL, limit, offset, e));
    }

    public PlaylistResultSet getFavoritePlaylists(int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getFavoritePlaylists(SortOrder.DESC, ShowEpisodeItem.DATE, PlaylistVisibility.ALL, limit, offset, e));
    }

    /** Adds (add true) or removes the item of the given kind (a Track, Album, Artist or Playlist class) to or from the favourites. */
    public boolean setFavorite(Class<?> kind, String id, boolean add) throws TidalException {
        TidalException e = new TidalException();
        boolean result;
        if (kind == Track.class) {
            result = add ? PlayFiTidalSDKJNI.addTrackToFavorites(Integer.parseInt(id), e) : PlayFiTidalSDKJNI.removeTrackFromFavorites(Integer.parseInt(id), e);
        } else if (kind == Album.class) {
            result = add ? PlayFiTidalSDKJNI.addAlbumToFavorites(Long.parseLong(id), e) : PlayFiTidalSDKJNI.removeAlbumFromFavorites(Long.parseLong(id), e);
        } else if (kind == Artist.class) {
            result = add ? PlayFiTidalSDKJNI.addArtistToFavorites(Long.parseLong(id), e) : PlayFiTidalSDKJNI.removeArtistFromFavorites(Long.parseLong(id), e);
        } else {
            result = add ? PlayFiTidalSDKJNI.addPlaylistToFavorites(id, e) : PlayFiTidalSDKJNI.removePlaylistFromFavorites(id, e);
        }
        return check(result, e);
    }

    /** Whether the item of the given kind (a Track, Album, Artist or Playlist class) is a favourite. */
    public boolean isFavorite(Class<?> kind, String id) throws TidalException {
        TidalException e = new TidalException();
        boolean result;
        if (kind == Track.class) {
            result = PlayFiTidalSDKJNI.isFavoriteTrack(Integer.parseInt(id), e);
        } else if (kind == Album.class) {
            result = PlayFiTidalSDKJNI.isFavoriteAlbum(Long.parseLong(id), e);
        } else if (kind == Artist.class) {
            result = PlayFiTidalSDKJNI.isFavoriteArtist(Long.parseLong(id), e);
        } else {
            result = PlayFiTidalSDKJNI.isFavoritePlaylist(id, e);
        }
        return check(result, e);
    }

    // ---------------------------------------------------------------- user playlists (edits name the ETag they were read with)

    public PlaylistResultSet getUserPlaylists(int limit, int offset) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.getUserPlaylists(SortOrder.DESC, ShowEpisodeItem.DATE, limit, offset, e));
    }

    public Playlist createPlaylist(String title, String description) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.createPlaylist(title, description, e));
    }

    public boolean renamePlaylist(String uuid, String title, String eTag) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.updatePlaylist(uuid, title, eTag, e));
    }

    public boolean deletePlaylist(String uuid, String eTag) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.deletePlaylist(uuid, eTag, e));
    }

    /** Adds the tracks (comma-separated ids) at the end of the playlist; returns its new ETag. */
    public String addTracksToPlaylist(String uuid, String trackIds) throws TidalException {
        Playlist playlist = getPlaylist(uuid);
        return call(e -> PlayFiTidalSDKJNI.addTracksInPlaylist(uuid, playlist.getNumberOfTracks(), 0, trackIds, e));
    }

    public String addAlbumToPlaylist(long albumId, String uuid, String eTag) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.addAlbumTracksToPlaylist(albumId, uuid, eTag, e));
    }

    public String addPlaylistToPlaylist(String uuid, String sourceUuid, String eTag) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.addPlaylistTracksToPlaylist(uuid, sourceUuid, eTag, e));
    }

    /** Removes the tracks at the (comma-separated) indices; returns the playlist's new ETag. */
    public String removeTracksFromPlaylist(String uuid, String eTag, String indices) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.deleteTracksFromPlaylist(uuid, eTag, indices, e));
    }

    /** Moves the tracks at the (comma-separated) indices to the index; returns the playlist's new ETag. */
    public String moveTracksInPlaylist(String uuid, String eTag, String fromIndices, String toIndex) throws TidalException {
        return call(e -> PlayFiTidalSDKJNI.moveTracksInPlaylist(uuid, eTag, fromIndices, toIndex, e));
    }

    // ---------------------------------------------------------------- playback and queue

    /**
     * Makes the tracks the queue and plays the one at the position in the zone, at the best quality
     * that the subscription allows. The listeners of the former queue are told it is finished.
     */
    public PlayerResult play(List<Track> tracks, int position, ZoneType zone) throws TidalException {
        synchronized (this) {
            queue.clear();
            queue.addAll(tracks);
            this.zone = zone;
        }
        notifyFinished();
        return playAt(position);
    }

    private PlayerResult playAt(int position) throws TidalException {
        Track track;
        synchronized (this) {
            track = queue.get(position);
            currentIndex = position;
        }
        PlaybackQuality quality = subscriptions != null && subscriptions.getHighestSoundQuality() != null
                ? PlaybackQuality.valueOf(subscriptions.getHighestSoundQuality()) : PlaybackQuality.LOW;
        Playback playback = call(e -> PlayFiTidalSDKJNI.getPlaybackTrackUrl(track.getId(), quality, e));
        Album album = track.getAlbum();
        PlayerManager player = PlayerManager.getInstance();
        player.addListener(this, zone);
        return player.play(playback.getUrl(), track.getTitle(), track.getArtist() != null ? track.getArtist().getName() : "",
                album != null ? album.getName() : "",
                ImageUrls.buildImageUrl(album != null ? album.getCover() : null, ImageUrls.ImageType.TYPE_ALBUM, ImageUrls.ImageSize.SIZE_LARGE),
                MediaType.TIDAL_MEDIA, zone);
    }

    /** Whether the account may stream the track: the track's own flags and, for premium tracks, the subscription. */
    public boolean isStreamable(Track track) {
        return track.isAllowStreaming() && track.isStreamReady()
                && (!track.isPremiumStreamingOnly() || (subscriptions != null && subscriptions.isPremiumAccess()));
    }

    /**
     * Plays the next streamable track of the queue; false at the end of the queue. A track that
     * can't be played is reported to TidalManager.
     */
    public boolean playNext() {
        int next;
        synchronized (this) {
            next = currentIndex + 1;
            while (next < queue.size() && !isStreamable(queue.get(next))) {
                next++;
            }
            if (next >= queue.size()) {
                return false;
            }
        }
        try {
            PlayerResult result = playAt(next);
            return result == PlayerResult.NO_ERROR;
        } catch (TidalException e) {
            TidalLog.log(TAG, "next track failed: " + e.getErrorEnum());
            TidalManager.getInstance().setError(e.getErrorEnum(), zone);
            return false;
        }
    }

    /** The speaker finished a TIDAL track of the queue's zone: the next one plays. */
    @Override
    public void onPlaybackEnded(ZoneType zoneType, MediaType mediaType, PlaybackEndInfo info) {
        if (zoneType == zone && mediaType == MediaType.TIDAL_MEDIA && info == PlaybackEndInfo.END_OF_TRACK) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    playNext();
                }
            });
        }
    }

    public synchronized Track getCurrentTrack() {
        return currentIndex >= 0 && currentIndex < queue.size() ? queue.get(currentIndex) : null;
    }

    public synchronized int getCurrentTrackIndex() {
        return currentIndex;
    }

    /** A page of the queue, for the queue screen. */
    public synchronized TrackResultSet getQueue(int limit, int offset) {
        TrackResultSet page = new TrackResultSet();
        int end = Math.min(queue.size(), offset + limit);
        page.setTracks(offset < end ? queue.subList(offset, end).toArray(new Track[0]) : null);
        page.setOffset(offset);
        page.setLimit(limit);
        page.setTotalNumberOfItems(queue.size());
        return page;
    }

    /**
     * Adds tracks to the queue: after the current track (next) or at the end. The pages that a
     * screen loads on after starting playback come here with more true.
     */
    public synchronized void appendTracks(List<Track> tracks, boolean next, boolean more) {
        if (next && currentIndex >= 0) {
            queue.addAll(currentIndex + 1, tracks);
        } else {
            queue.addAll(tracks);
        }
        TidalLog.log(TAG, "queue " + queue.size() + " tracks" + (more ? " (loaded on)" : ""));
    }

    public void addTracks(List<Track> tracks, boolean next, boolean more) {
        appendTracks(tracks, next, more);
    }

    /** Removes the queue's track at the position. */
    public synchronized void removeFromQueue(int position) {
        queue.remove(position);
        if (position < currentIndex) {
            currentIndex--;
        }
    }

    /** The listener hears once when the current queue is replaced (its loads are finished). */
    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerListener(Listener listener) {
        addListener(listener);
    }

    private void notifyFinished() {
        final List<Listener> finished = new ArrayList<>(listeners);
        listeners.clear();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : finished) {
                    listener.onFinished();
                }
            }
        });
    }
}
