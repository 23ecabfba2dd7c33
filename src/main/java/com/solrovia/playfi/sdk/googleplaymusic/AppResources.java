/*
 * Keeps one Google Play Music session behind getInstance: login stores the token and account and
 * loads the library tracks, the getters read albums, artists, genres and playlists through the
 * client, and playlist edits go straight to it. playTrack and playTracks fill the queue, and
 * playAt resolves a track's stream URL and hands it to PlayerManager on a zone. A listener on that
 * zone reports starts and stops to PlaybackListener and, when a track ends and PlaybackListener
 * allows a skip, plays the next queued track. The queue and its index are shared by the play,
 * move, remove and skip methods.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The state of the Google Play Music module: the signed-in account, the library (through
 * {@link GooglePlayMusicClient}) and the play queue that it plays on a speaker zone.
 * Calls of the client that fail throw the {@link GooglePlayMusicException} of the library.
 */
public class AppResources implements PlaybackController {

    private final GooglePlayMusicClient client = new GooglePlayMusicClient();
    private Context context;
    private String accountName;
    /**
     * Non-null means signed in; set by login, cleared by logout.
     */
    private String authToken;
    /**
     * When true, isStreamingEnabled is false and canPlayTrack refuses every track.
     */
    private boolean offline;
    /**
     * Cached library: null before login and after logout, when getPlaylistTracks fetches it again.
     */
    private List<GooglePlayTrack> libraryTracks;
    private final List<GooglePlayTrack> queue = new ArrayList<>();
    /**
     * -1 means no current track; setQueue and clearQueue reset it.
     */
    private int queueIndex = -1;
    /**
     * Zone of the last playAt; isPlaying, logout and skipNext use it.
     */
    private ControllerEnums.ZoneType zoneType = ControllerEnums.ZoneType.ZONE_0;

    /**
     * Hears the zone's player: a track that ends goes on to the next of the queue.
     */
    private final PlayerStateListener playerListener = new PlayerStateListener() {
        @Override
        public void onPlayerStateChanged(ControllerEnums.ZoneType zone, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent event) {
            // Events of other media on the same zone player are ignored.
            if (mediaType != PlayerTypes.MediaType.GOOGLE_PLAY_MEDIA) {
                return;
            }
            // A resume counts as a start and a pause as a stop.
            if (event == PlayerEvents.PlaybackEvent.PLAY_STARTED || event == PlayerEvents.PlaybackEvent.RESUMED) {
                PlaybackListener.getInstance().onPlaybackStarted();
            } else if (event == PlayerEvents.PlaybackEvent.STOPPED || event == PlayerEvents.PlaybackEvent.PAUSED) {
                PlaybackListener.getInstance().onPlaybackStopped();
            }
        }

        @Override
        public void onPlaybackEnded(ControllerEnums.ZoneType zone, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEndInfo info) {
            // Only a natural end advances, and only when PlaybackListener allows it; skipNext then
            // checks for a next track itself.
            if (mediaType == PlayerTypes.MediaType.GOOGLE_PLAY_MEDIA && info == PlayerEvents.PlaybackEndInfo.END_OF_TRACK
                    && PlaybackListener.getInstance().canSkip(mediaType, zone, false)) {
                skipNext();
            }
        }
    };

    private AppResources() { }

    public static AppResources getInstance() {
        return InstanceHolder.instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        client.initialize();
        // makes the thumbnails' disk cache, without the thumbnails that expired
        new ThumbnailFetcher(this.context).clearExpiredDiskCache();
    }

    /**
     * The app's resource of the given name and type ("string"), or null.
     */
    public String lookupString(String key, String format) {
        // Before initialize, or for an unknown name, the id is 0 and the result null.
        int id = context == null ? 0 : context.getResources().getIdentifier(key, format, context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public boolean isReady() {
        // Needs both a stored token and the client's own login state.
        return isSignedIn() && client.isLoggedIn();
    }

    public boolean isAvailable() {
        return context != null;
    }

    // ---------------------------------------------------------------- account

    /**
     * Signs in, then loads the library (the library hands out stream URLs only once it is loaded).
     */
    public void login(String userName, String password) {
        // If client.login throws nothing is set; if loading the library throws, the token and
        // account are already stored and the old library stays.
        authToken = client.login(userName, password);
        accountName = userName;
        libraryTracks = client.getAllTracks();
    }

    /**
     * Loads the library again from the service.
     */
    public boolean refresh() {
        // The library is reloaded even when refresh reports false.
        boolean refreshed = client.refresh();
        libraryTracks = client.getAllTracks();
        return refreshed;
    }

    public void logout() {
        // Stops only while this source plays on its zone, so other media keep playing.
        if (isPlaying()) {
            PlayerManager.getInstance().stop(zoneType);
        }
        clearQueue();
        client.logout();
        authToken = null;
        accountName = null;
        libraryTracks = null;
    }

    public boolean isSignedIn() {
        return authToken != null;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getLocale() {
        // Default locale in Locale.toString form, such as en_US.
        return Locale.getDefault().toString();
    }

    public boolean isStreamingEnabled() {
        return !offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    // ---------------------------------------------------------------- library

    public List<GooglePlayTrack> getTracks() {
        // Each call fetches again and replaces the cache.
        libraryTracks = client.getAllTracks();
        return libraryTracks;
    }

    public List<GooglePlayAlbum> getAlbums() {
        return client.getAllAlbums();
    }

    public List<GooglePlayTrack> getAlbumTracks(GooglePlayAlbum album) {
        return client.getAlbumTracks(album.getAlbumId());
    }

    public List<GooglePlayArtist> getArtists() {
        return client.getAllArtists();
    }

    public List<GooglePlayTrack> getArtistTracks(GooglePlayArtist artist) {
        return client.getArtistTracks(artist.getArtistName());
    }

    public List<GooglePlayAlbum> getArtistAlbums(GooglePlayArtist artist) {
        return client.getAlbumsByArtist(artist.getArtistName());
    }

    public List<GooglePlayGenre> getGenres() {
        return client.getAllGenres();
    }

    public List<GooglePlayTrack> getGenreTracks(GooglePlayGenre genre) {
        return client.getTracksByGenre(genre.getGenreName());
    }

    public List<GooglePlayAlbum> getGenreAlbums(GooglePlayGenre genre) {
        return client.getGenreAlbums(genre.getGenreName());
    }

    public List<GooglePlayPlaylist> getPlaylists() {
        return client.getAllPlaylists();
    }

    /**
     * The library tracks of the playlist's entries, in the playlist's order, each with its entry id.
     */
    public List<GooglePlayTrack> getPlaylistTracks(GooglePlayPlaylist playlist) {
        List<GooglePlayTrack> tracks = new ArrayList<>();
        // Falls back to a fresh fetch when nothing is cached.
        List<GooglePlayTrack> library = libraryTracks != null ? libraryTracks : getTracks();
        for (GooglePlayPlaylistContent content : client.getPlaylistContents(playlist.getPlaylistId())) {
            for (GooglePlayTrack track : library) {
                // Linear search per entry: entries whose track is not in the library are dropped,
                // and the first match wins.
                if (track.getTrackID().equals(content.getTrackId())) {
                    // Copied so the entry id does not land on the cached track; a track listed
                    // twice gives two entries, each with its own id.
                    GooglePlayTrack entry = copyOf(track);
                    entry.setPlaylistEntry(content.getPlaylistEntryId());
                    tracks.add(entry);
                    break;
                }
            }
        }
        return tracks;
    }

    /**
     * Copies ids, names, art URL and genre; the caller sets the playlist entry id.
     */
    private static GooglePlayTrack copyOf(GooglePlayTrack track) {
        GooglePlayTrack copy = new GooglePlayTrack();
        copy.setTrackID(track.getTrackID());
        copy.setTrackName(track.getTrackName());
        copy.setAlbumId(track.getAlbumId());
        copy.setAlbumNameForCurrentTrack(track.getAlbumNameForCurrentTrack());
        copy.setArtistId(track.getArtistId());
        copy.setArtistName(track.getArtistNameForCurrentTrack());
        copy.setAlbumArtUrl(track.getAlbumArtUrl());
        copy.setGenreName(track.getGenreName());
        return copy;
    }

    public List<?> search(String userQuery, GooglePlayMusicContentType searchType) {
        return client.search(userQuery, searchType);
    }

    // ---------------------------------------------------------------- playlist edits

    /**
     * Creates an empty playlist and returns its id.
     */
    public String createPlaylist(String name) {
        return client.addPlaylist(name);
    }

    public boolean addTrackToPlaylist(GooglePlayPlaylist gpmPlaylist, GooglePlayTrack gpmTrack) {
        return client.addTrackToPlaylist(gpmPlaylist.getPlaylistId(), gpmTrack.getTrackID());
    }

    public boolean removePlaylist(GooglePlayPlaylist playlist) {
        return client.removePlaylist(playlist.getPlaylistId());
    }

    /**
     * Removes the entry of a track got from {@link #getPlaylistTracks(GooglePlayPlaylist)}.
     */
    public boolean removeFromPlaylist(GooglePlayTrack playlistTrack) {
        // Uses the entry id, so a track listed twice loses only that entry.
        return client.removeTrackFromPlaylist(playlistTrack.getPlaylistEntry());
    }

    // ---------------------------------------------------------------- playback

    public boolean canPlayTrack(GooglePlayTrack gpmTrack) {
        // Offline mode or being signed out blocks every track.
        return gpmTrack != null && gpmTrack.getTrackID() != null && isStreamingEnabled() && isSignedIn();
    }

    public String resolveStreamUrl(String id) {
        return client.getTrackUrl(id);
    }

    public boolean isPlaying() {
        return PlayerManager.getInstance().getMediaType(zoneType) == PlayerTypes.MediaType.GOOGLE_PLAY_MEDIA
                && PlayerManager.getInstance().isPlaying(zoneType);
    }

    public void clearQueue() {
        queue.clear();
        queueIndex = -1;
    }

    public PlaybackController getPlaybackState() {
        return this;
    }

    public GooglePlayTrack getCurrentTrack() {
        return queueIndex >= 0 && queueIndex < queue.size() ? queue.get(queueIndex) : null;
    }

    public List<GooglePlayTrack> getQueue() {
        return new ArrayList<>(queue);
    }

    public PlayerTypes.PlayerResult playTrack(GooglePlayTrack gpmRequestedTrack, List<GooglePlayTrack> gpmTrackList, ControllerEnums.ZoneType zoneType) {
        // setQueue resets the index, so a failed play leaves no current track.
        setQueue(gpmTrackList);
        int index = indexOf(gpmRequestedTrack);
        if (index < 0) {
            // A requested track missing from the list goes first and plays from index 0.
            queue.add(0, gpmRequestedTrack);
            index = 0;
        }
        return playAt(index, zoneType);
    }

    public PlayerTypes.PlayerResult playTracks(List<GooglePlayTrack> tracks, boolean shuffle, ControllerEnums.ZoneType zoneType) {
        setQueue(tracks);
        if (shuffle) {
            // Shuffles the internal queue, not the caller's list.
            Collections.shuffle(queue);
        }
        return playAt(0, zoneType);
    }

    private int indexOf(GooglePlayTrack track) {
        for (int i = 0; i < queue.size(); i++) {
            // Matches by identity or track id, so the first queued track with the same id wins;
            // queued ids must be non-null.
            if (queue.get(i) == track || queue.get(i).getTrackID().equals(track.getTrackID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Plays the queue's track at index on the zone: its stream URL comes from the library.
     */
    private PlayerTypes.PlayerResult playAt(int index, ControllerEnums.ZoneType zoneType) {
        // Index, track and URL are all checked before any state changes, so these failures leave
        // queueIndex and zoneType as they were.
        if (index < 0 || index >= queue.size()) {
            return PlayerTypes.PlayerResult.INVALID_METADATA;
        }
        GooglePlayTrack track = queue.get(index);
        if (!canPlayTrack(track)) {
            return PlayerTypes.PlayerResult.UNSUPPORTED;
        }
        String url = resolveStreamUrl(track.getTrackID());
        if (url == null) {
            return PlayerTypes.PlayerResult.INVALID_URL;
        }
        this.zoneType = zoneType;
        // Set before play, so the index moves even if the player then reports an error.
        queueIndex = index;
        // Removed first so repeated plays keep one registration on the zone.
        PlayerManager.getInstance().removeListener(playerListener, zoneType);
        PlayerManager.getInstance().addListener(playerListener, zoneType);
        return PlayerManager.getInstance().play(url, track.getTrackName(), track.getArtistNameForCurrentTrack(),
                track.getAlbumNameForCurrentTrack(), track.getAlbumArtUrl(), PlayerTypes.MediaType.GOOGLE_PLAY_MEDIA, zoneType);
    }

    public void enqueueTrack(GooglePlayTrack gpmTrack) {
        // Appends without changing the index or starting playback.
        queue.add(gpmTrack);
    }

    public void setQueue(List<GooglePlayTrack> tracks) {
        queue.clear();
        queue.addAll(tracks);
        queueIndex = -1;
    }

    public boolean moveInQueue(int fromPosition, int toPosition) {
        if (fromPosition < 0 || fromPosition >= queue.size() || toPosition < 0 || toPosition >= queue.size()) {
            return false;
        }
        GooglePlayTrack current = getCurrentTrack();
        // Remove, then insert at the target: moving 0 to 2 in [A, B, C] gives [B, C, A].
        queue.add(toPosition, queue.remove(fromPosition));
        // The index follows the current track, so with A playing it goes from 0 to 2; a track
        // queued twice resolves to its first equal copy.
        queueIndex = queue.indexOf(current);
        return true;
    }

    /**
     * Removes a queued track; the playing one stays.
     */
    public boolean removeFromQueue(int position) {
        // The current track can't be removed.
        if (position < 0 || position >= queue.size() || position == queueIndex) {
            return false;
        }
        queue.remove(position);
        // A removal before the current track shifts it down: removing 1 with index 3 gives index
        // 2.
        if (position < queueIndex) {
            queueIndex--;
        }
        return true;
    }

    public void skipNext() {
        // Does nothing at the end of the queue or before anything played; the zone is that of the
        // last play.
        if (canSkipNext()) {
            playAt(queueIndex + 1, zoneType);
        }
    }

    public boolean canSkipNext() {
        return queueIndex >= 0 && queueIndex + 1 < queue.size();
    }

    // ---------------------------------------------------------------- player callbacks

    public void onPlaybackStarted() {
        SdkLog.logDebug("sdk.googleplaymusic", "playback started");
    }

    public void onPlaybackStopped() {
        SdkLog.logDebug("sdk.googleplaymusic", "playback stopped");
    }

    /**
     * Ignores its arguments and only checks the queue.
     */
    public boolean canSkip(PlayerTypes.MediaType mediaType, ControllerEnums.ZoneType zoneType, boolean b) {
        return canSkipNext();
    }

    public boolean resume(boolean source, ControllerEnums.ZoneType type) {
        // Acts on the given zone rather than the stored one; the flag is not used and the result
        // is always true.
        PlayerManager.getInstance().resume(type);
        return true;
    }

    public boolean pause(boolean source, ControllerEnums.ZoneType type) {
        PlayerManager.getInstance().pause(type);
        return true;
    }

    private static class InstanceHolder {
        private static final AppResources instance = new AppResources();
    }
}
