package com.solrovia.playfi.sdk.qqmusic;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlaybackHandler;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The QQ Music service: its singers, song lists, stations, search hints and the favourites of the signed-in user,
 * asked of the service's server (its address is the setting "qqmusic.server"), and the list that plays: its songs
 * play one after the other in the zone (the player's {@link PlaybackHandler}), with shuffle and repeat.
 */
public class PlayerManager implements PlaybackHandler, PlaybackController {

    /** The genders the singers are listed by. */
    public enum Gender {
        MALE(0), FEMALE(1), GROUP(2);

        private final int value;

        Gender(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final int REPEAT_OFF = 0, REPEAT_ALL = 1, REPEAT_ONE = 2;

    private final QQMusicParser parser = new QQMusicParser();
    private final QqMusicParser results = new QqMusicParser();
    private final List<PlaybackListener> listeners = new CopyOnWriteArrayList<>();
    /** The list that plays, and the position of its song that plays. */
    private final List<Track> tracks = new ArrayList<>();
    private int position = -1;
    private TrackInfo currentTrack;
    /** The session of the signed-in user; null when nobody is signed in. */
    private String token;
    private boolean shuffle;
    private int repeat = REPEAT_OFF;
    private final Random random = new Random();
    private final ExecutorService songChanges = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "qqmusic-songs");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected PlayerManager() {
        com.solrovia.playfi.sdk.player.PlayerManager.getInstance().sendEvent(391747, new Object[]{this});
    }

    public static PlayerManager getInstance() {
        return QQMusicManager.getInstance();
    }

    /** The service's playback capabilities, for the player. */
    public List<MediaSource> getSources() {
        return Collections.<MediaSource>singletonList(QqMusicSource.getInstance());
    }

    /** The address of a request to the service: the path with its parameters (name, value, ...; null values left out). */
    static String serviceUrl(String path, Object... params) {
        StringBuilder url = new StringBuilder(System.getProperty("qqmusic.server", "")).append('/').append(path);
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(params[i]).append('=').append(encode(params[i + 1]));
            }
        }
        return url.toString();
    }

    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- browsing

    /**
     * A page of the singers of the region and gender, all or those listed under the letter.
     *
     * @param page the page, from 1
     */
    public ArtistResultSet2 getArtists(int region, int gender, int page, int count, int sort, int index, String letter) throws QQMusicException {
        ArtistResultSet2 artists = results.parseArtists(parser.getSingerInfo(serviceUrl("singer/list", "region", region, "gender", gender,
                "begin", (page - 1) * count, "num", count, "sort", sort, "index", index, "letter", letter)));
        artists.setPageIndex(page);
        artists.setCount(artists.getArtists() != null ? artists.getArtists().length : 0);
        return artists;
    }

    /** A page (from 0) of the songs of the singer. */
    public Player fetchArtistInfo(String singerId, int page, int count) throws QQMusicException {
        return results.parseSongs(parser.getSingerSongsInfo(serviceUrl("singer/songs", "id", singerId, "begin", page * count, "num", count)));
    }

    public Player getRecommendedSongs(int page, int count) throws QQMusicException {
        return results.parseRecommendedSongs(parser.getRecommendedSongsInfo(serviceUrl("song/recommend", "begin", page * count, "num", count)));
    }

    public Player searchSongs(String query, int page, int count) throws QQMusicException {
        return results.parseSearchResults(parser.searchSongs(serviceUrl("search", "key", query, "begin", page * count, "num", count)));
    }

    /** Words that begin with the query, as the names of the returned tracks. */
    public Player getSearchHints(String query) throws QQMusicException {
        return results.parseSongList(parser.getSearchHints(serviceUrl("search/hint", "key", query)));
    }

    public StationInfoResultSet getStations() throws QQMusicException {
        return results.parseStations(parser.getStationList(serviceUrl("station/list")));
    }

    public Player getStationSongs(String dirId, int page, int count) throws QQMusicException {
        return results.parseStationSongs(parser.getStationSongList(serviceUrl("station/songs", "id", dirId, "begin", page * count,
                "num", count, "token", token)));
    }

    // ---------------------------------------------------------------- the user and the favourites

    /** Signs the user in; false when the service refuses the name or password. */
    public boolean signIn(String user, String password) throws QQMusicException {
        java.util.HashMap<String, String> status = parser.getStatus(serviceUrl("login", "user", user, "password", password));
        if ("0".equals(status.get("ret"))) {
            token = status.get("msg");
        }
        return "0".equals(status.get("ret"));
    }

    public boolean isSignedIn() {
        return token != null;
    }

    /** The song's details: its stream, album art and whether the signed-in user has it among the favourites. */
    TrackInfo getSongInfo(String songId) throws QQMusicException {
        return results.parseSong(parser.getSongInfo(serviceUrl("song/info", "id", songId, "token", token)));
    }

    public boolean isFavorite(String songId) throws QQMusicException {
        return getSongInfo(songId).isMyHot();
    }

    /** Adds the song to the user's favourites (add) or takes it out; false when the service refuses. */
    public boolean changeFavorite(String songId, boolean add) throws QQMusicException {
        return "0".equals(parser.getStatus(serviceUrl(add ? "favorite/add" : "favorite/remove", "id", songId, "token", token)).get("ret"));
    }

    // ---------------------------------------------------------------- the list that plays

    /** The list the user plays from: screens that still load an earlier list into the play list stop. */
    public synchronized void setPlayer(Player player) {
        for (PlaybackListener listener : listeners) {
            listener.onTaskCancelled();
        }
        listeners.clear();
        tracks.clear();
        Collections.addAll(tracks, player.getTracks());
    }

    /** Adds the songs of a further page of the list that plays (those it does not hold yet). */
    public synchronized void setTracks(Track[] page) {
        for (Track track : page) {
            boolean held = false;
            for (Track other : tracks) {
                held |= other.getTrackId() != null && other.getTrackId().equals(track.getTrackId());
            }
            if (!held) {
                tracks.add(track);
            }
        }
    }

    public void registerListener(PlaybackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public TrackInfo getCurrentTrack() {
        return currentTrack;
    }

    /** Plays the list's song at the index in the zone, as the media type. */
    public PlayerResult playTrack(MediaType type, int index, ZoneType zone) throws QQMusicException {
        Track track;
        synchronized (this) {
            if (index < 0 || index >= tracks.size()) {
                return PlayerResult.INVALID_URL;
            }
            position = index;
            track = tracks.get(index);
        }
        TrackInfo song = getSongInfo(track.getTrackId());
        String url = song.getSongUrl() != null ? song.getSongUrl() : track.getMediaUrl();
        PlayerResult result = com.solrovia.playfi.sdk.player.PlayerManager.getInstance().play(url, song.getSongName(),
                song.getSingerName(), song.getAlbumName(), download(song.getAlbumPic()), type, zone);
        if (result == PlayerResult.NO_ERROR) {
            currentTrack = song;
        }
        return result;
    }

    /** Pauses the zone's song, or plays it on when paused. */
    public PlayerResult togglePause(ZoneType zone) throws QQMusicException {
        com.solrovia.playfi.sdk.player.PlayerManager player = com.solrovia.playfi.sdk.player.PlayerManager.getInstance();
        if (player.isPaused(zone)) {
            player.resume(zone);
        } else {
            player.pause(zone);
        }
        return PlayerResult.NO_ERROR;
    }

    /** The album art as a file for the player (it shows art from files), or null. */
    private static String download(String artUrl) {
        if (artUrl == null || artUrl.isEmpty()) {
            return null;
        }
        try (InputStream in = new URL(artUrl).openStream()) {
            File file = File.createTempFile("qqmusic_art", ".img");
            file.deleteOnExit();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file.getPath();
        } catch (IOException e) {
            DebugLog.warn("QQ", "album art " + artUrl + ": " + e);
            return null;
        }
    }

    public boolean isShuffleEnabled() {
        return shuffle;
    }

    public void setShuffleEnabled(boolean shuffle) {
        this.shuffle = shuffle;
    }

    /** Repeat goes from off to the whole list, to the one song and off again. */
    public void toggleRepeat() {
        repeat = (repeat + 1) % 3;
    }

    @Override
    public PlaybackController getPlaybackController() {
        return this;
    }

    /** The next position: a random other one with shuffle, else the following one; -1 after the end without repeat. */
    private synchronized int nextPosition() {
        if (shuffle && tracks.size() > 1) {
            int next;
            do {
                next = random.nextInt(tracks.size());
            } while (next == position);
            return next;
        }
        if (position + 1 < tracks.size()) {
            return position + 1;
        }
        return repeat == REPEAT_ALL && !tracks.isEmpty() ? 0 : -1;
    }

    /** Plays the song at the position; the song is asked for off the caller's thread. */
    private boolean playAt(final int next, final MediaType mediaType, final ZoneType zone) {
        if (next < 0) {
            return false;
        }
        songChanges.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    playTrack(mediaType, next, zone);
                } catch (QQMusicException e) {
                    DebugLog.warn("QQ", "next song: " + e.getErrorCode());
                }
            }
        });
        return true;
    }

    @Override
    public boolean canGoNext(MediaType mediaType, boolean userSkip, ZoneType zone) {
        return nextPosition() >= 0;
    }

    /** At the end of a song (not skipped by the user) repeat one plays it again. */
    @Override
    public boolean gotoNext(MediaType mediaType, boolean userSkip, ZoneType zone) {
        return playAt(repeat == REPEAT_ONE && !userSkip ? position : nextPosition(), mediaType, zone);
    }

    @Override
    public boolean canGoPrevious(MediaType mediaType, boolean rewind, ZoneType zone) {
        return position >= 0;
    }

    /** The song before; before the first one, the last one with repeat, else the first one again. */
    @Override
    public boolean skipPrevious(MediaType mediaType, boolean rewind, ZoneType zone) {
        int previous;
        synchronized (this) {
            previous = position > 0 ? position - 1 : repeat == REPEAT_ALL ? tracks.size() - 1 : 0;
        }
        return playAt(previous, mediaType, zone);
    }
}
