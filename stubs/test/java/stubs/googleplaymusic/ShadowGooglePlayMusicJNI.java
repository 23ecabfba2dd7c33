// Stand-in for the native library "googlemusicsdk" and the Google Play Music service behind it: a Robolectric shadow of
// the natives of GooglePlayMusicJNI working on the small library stubs/googleplaymusic/library.json (accounts, albums,
// tracks, playlists), with sign-in (wrong password, app password for 2-Step accounts, registered devices), playlists
// kept for the run, and a loopback HTTP server on 127.0.0.1 that serves each track's stream (WAV) and album art (PNG).
package stubs.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylistContent;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

@Implements(className = "com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicJNI", isInAndroidSdk = false)
public class ShadowGooglePlayMusicJNI {

    private static final int LOGIN_FAILED = -1, SONGID_NOT_EXIST = -4, PLAYLISTID_NOT_EXIST = -9,
            FAILED_TO_DELETE_PLENTRY = -11, GET_ALL_SONGS_FIRST = -12, NO_REGISTERED_DEVICES_ID = -13,
            AUTHERROR_RELOGIN = -15, INVALID_SECOND_FACTOR = -21;

    private static JSONObject library;
    private static JSONObject account;
    private static boolean libraryLoaded;
    private static int nextId;
    /** Playlist id -> {name, owner}, and its entries: entry id -> track id. */
    private static final Map<String, String[]> playlists = new LinkedHashMap<>();
    private static final Map<String, Map<String, String>> entries = new LinkedHashMap<>();
    /** The paths the server was asked for (streams and art), in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    static {
        reset();
    }

    /** Back to the library file's state: signed out, its playlists only. */
    public static synchronized void reset() {
        try (InputStream in = ShadowGooglePlayMusicJNI.class.getClassLoader().getResourceAsStream("stubs/googleplaymusic/library.json")) {
            library = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException("stubs/googleplaymusic/library.json", e);
        }
        account = null;
        libraryLoaded = false;
        nextId = 1;
        playlists.clear();
        entries.clear();
        requests.clear();
        JSONArray list = library.optJSONArray("playlists");
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            playlists.put(json.optString("id"), new String[]{json.optString("name"), json.optString("owner")});
            Map<String, String> playlistEntries = new LinkedHashMap<>();
            for (int t = 0; t < json.optJSONArray("tracks").length(); t++) {
                playlistEntries.put("e" + nextId++, json.optJSONArray("tracks").optString(t));
            }
            entries.put(json.optString("id"), playlistEntries);
        }
    }

    /** Stops the loopback server (for the end of a test run). */
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Robolectric runs this empty body in place of the real class's static initializer, so nothing
     * from that initializer happens under this shadow, whereas the real class runs its own static
     * initializer when it is first loaded.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static void initNative() {
    }

    @Implementation
    public static synchronized void cleanUpNative() {
        account = null;
        libraryLoaded = false;
    }

    @Implementation
    protected static synchronized int ifContentPresent() {
        return account != null && libraryLoaded ? 1 : 0;
    }

    @Implementation
    public static synchronized String loginNative(String user, String password, GooglePlayMusicException exception) {
        JSONArray accounts = library.optJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject candidate = accounts.optJSONObject(i);
            if (!candidate.optString("user").equalsIgnoreCase(user)) {
                continue;
            }
            if (candidate.has("appPassword") && candidate.optString("password").equals(password)) {
                exception.setErrorEnum(INVALID_SECOND_FACTOR);
                return null;
            }
            if (candidate.optString(candidate.has("appPassword") ? "appPassword" : "password").equals(password)) {
                account = candidate;
                libraryLoaded = false;
                return "token-" + Integer.toHexString(user.hashCode());
            }
        }
        exception.setErrorEnum(LOGIN_FAILED);
        return null;
    }

    @Implementation
    public static synchronized GooglePlayTrack[] getMyLibraryGooglePlayTracksNative(int offset, int limit) {
        if (account == null) {
            return null;
        }
        libraryLoaded = true;
        return page(tracks(null, null), offset, limit, GooglePlayTrack.class);
    }

    @Implementation
    public static synchronized String getAssociatedTrackUrlNative(String trackId, GooglePlayMusicException exception) {
        if (account == null) {
            exception.setErrorEnum(AUTHERROR_RELOGIN);
        } else if (!libraryLoaded) {
            exception.setErrorEnum(GET_ALL_SONGS_FIRST);
        } else if (account.optInt("devices") == 0) {
            exception.setErrorEnum(NO_REGISTERED_DEVICES_ID);
        } else if (trackJson(trackId) == null) {
            exception.setErrorEnum(SONGID_NOT_EXIST);
        } else {
            return base() + "/stream/" + trackId + ".wav";
        }
        return null;
    }

    @Implementation
    public static synchronized GooglePlayAlbum[] getAlbumsListNative(int offset, int limit) {
        return account == null ? null : page(albums(null, null), offset, limit, GooglePlayAlbum.class);
    }

    @Implementation
    public static synchronized GooglePlayTrack[] getAlbumTracksListNative(String albumId, int offset, int limit) {
        return account == null ? null : page(tracks("id", albumId), offset, limit, GooglePlayTrack.class);
    }

    @Implementation
    public static synchronized GooglePlayArtist[] getArtistsListNative(int offset, int limit) {
        return account == null ? null : page(artists(null), offset, limit, GooglePlayArtist.class);
    }

    /** Keyed by the artist's name, as the app asks. */
    @Implementation
    public static synchronized GooglePlayTrack[] getArtistTracksListNative(String artist, int offset, int limit) {
        return account == null ? null : page(tracks("artist", artist), offset, limit, GooglePlayTrack.class);
    }

    @Implementation
    public static synchronized GooglePlayAlbum[] getArtistAlbumListNative(String artist, int offset, int limit) {
        return account == null ? null : page(albums("artist", artist), offset, limit, GooglePlayAlbum.class);
    }

    @Implementation
    public static synchronized GooglePlayGenre[] getGenresListNative(int offset, int limit) {
        if (account == null) {
            return null;
        }
        Map<String, GooglePlayGenre> genres = new LinkedHashMap<>();
        for (GooglePlayAlbum album : albums(null, null)) {
            String name = albumJson(album.getAlbumId()).optString("genre");
            if (!genres.containsKey(name)) {
                GooglePlayGenre genre = new GooglePlayGenre();
                genre.setGenreName(name);
                genre.setAlbumArtUrl(album.getAlbumArtUrl());
                genres.put(name, genre);
            }
            genres.get(name).setNoOfAlbums(genres.get(name).getNoOfAlbums() + 1);
        }
        return page(new ArrayList<>(genres.values()), offset, limit, GooglePlayGenre.class);
    }

    @Implementation
    public static synchronized GooglePlayTrack[] getGenreTrackListNative(String genre, int offset, int limit) {
        return account == null ? null : page(tracks("genre", genre), offset, limit, GooglePlayTrack.class);
    }

    @Implementation
    public static synchronized GooglePlayAlbum[] getGenreAlbumListNative(String genre, int offset, int limit) {
        return account == null ? null : page(albums("genre", genre), offset, limit, GooglePlayAlbum.class);
    }

    @Implementation
    public static synchronized GooglePlayPlaylist[] getPlaylistsListNative(int offset, int limit) {
        if (account == null) {
            return null;
        }
        List<GooglePlayPlaylist> list = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : playlists.entrySet()) {
            GooglePlayPlaylist playlist = new GooglePlayPlaylist();
            playlist.setPlaylistId(entry.getKey());
            playlist.setPlaylistName(entry.getValue()[0]);
            playlist.setOwnerName(entry.getValue()[1]);
            playlist.setAccessControlStatus(false);
            list.add(playlist);
        }
        return page(list, offset, limit, GooglePlayPlaylist.class);
    }

    @Implementation
    public static synchronized GooglePlayPlaylistContent[] getPlaylistContentsListNative(String playlistId, int offset, int limit) {
        if (account == null || !entries.containsKey(playlistId)) {
            return null;
        }
        List<GooglePlayPlaylistContent> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : entries.get(playlistId).entrySet()) {
            GooglePlayPlaylistContent content = new GooglePlayPlaylistContent();
            content.setPlaylistEntryId(entry.getKey());
            content.setTrackId(entry.getValue());
            content.setTrackTitle(trackJson(entry.getValue()).optString("title"));
            content.setTrackCount(entries.get(playlistId).size());
            list.add(content);
        }
        return page(list, offset, limit, GooglePlayPlaylistContent.class);
    }

    @Implementation
    public static synchronized String addPlaylistNative(String name, GooglePlayMusicException exception) {
        if (account == null) {
            exception.setErrorEnum(AUTHERROR_RELOGIN);
            return null;
        }
        String id = "p" + (100 + nextId++);
        playlists.put(id, new String[]{name, account.optString("user")});
        entries.put(id, new LinkedHashMap<String, String>());
        return id;
    }

    @Implementation
    public static synchronized boolean addTrackToPlaylistNative(String playlistId, String trackId, GooglePlayMusicException exception) {
        if (!entries.containsKey(playlistId)) {
            exception.setErrorEnum(PLAYLISTID_NOT_EXIST);
            return false;
        }
        if (trackJson(trackId) == null) {
            exception.setErrorEnum(SONGID_NOT_EXIST);
            return false;
        }
        entries.get(playlistId).put("e" + nextId++, trackId);
        return true;
    }

    @Implementation
    public static synchronized boolean removePlaylistNative(String playlistId, GooglePlayMusicException exception) {
        if (playlists.remove(playlistId) == null) {
            exception.setErrorEnum(PLAYLISTID_NOT_EXIST);
            return false;
        }
        entries.remove(playlistId);
        return true;
    }

    @Implementation
    public static synchronized boolean removeTrackFromPlaylistNative(String entryId, GooglePlayMusicException exception) {
        for (Map<String, String> playlistEntries : entries.values()) {
            if (playlistEntries.remove(entryId) != null) {
                return true;
            }
        }
        exception.setErrorEnum(FAILED_TO_DELETE_PLENTRY);
        return false;
    }

    /** Name or title containing the query, any case: artists (0), albums (1) or tracks (2). */
    @Implementation
    public static synchronized Object[] searchNative(String query, int type) {
        if (account == null) {
            return null;
        }
        String q = query.toLowerCase(Locale.ROOT);
        switch (type) {
            case 0:
                return artists(q).toArray(new GooglePlayArtist[0]);
            case 1:
                List<GooglePlayAlbum> albums = new ArrayList<>();
                for (GooglePlayAlbum album : albums(null, null)) {
                    if (album.getAlbumTitle().toLowerCase(Locale.ROOT).contains(q)) {
                        albums.add(album);
                    }
                }
                return albums.toArray(new GooglePlayAlbum[0]);
            case 2:
                List<GooglePlayTrack> tracks = new ArrayList<>();
                for (GooglePlayTrack track : tracks(null, null)) {
                    if (track.getTrackName().toLowerCase(Locale.ROOT).contains(q)) {
                        tracks.add(track);
                    }
                }
                return tracks.toArray(new GooglePlayTrack[0]);
            default:
                return null;
        }
    }

    @Implementation
    public static synchronized boolean refreshNative(GooglePlayMusicException exception) {
        if (account == null) {
            exception.setErrorEnum(AUTHERROR_RELOGIN);
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- the library

    @SuppressWarnings("unchecked")
    private static <T> T[] page(List<T> all, int offset, int limit, Class<T> type) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = Math.min(from + limit, all.size());
        return all.subList(from, to).toArray((T[]) Array.newInstance(type, 0));
    }

    private static JSONObject find(String list, String id) {
        JSONArray array = library.optJSONArray(list);
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optString("id").equals(id)) {
                return array.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject trackJson(String id) {
        return find("tracks", id);
    }

    private static JSONObject albumJson(String id) {
        return find("albums", id);
    }

    /** The albums whose field (artist, genre) is value, or all. */
    private static List<GooglePlayAlbum> albums(String field, String value) {
        List<GooglePlayAlbum> list = new ArrayList<>();
        JSONArray array = library.optJSONArray("albums");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (field == null || json.optString(field).equals(value)) {
                GooglePlayAlbum album = new GooglePlayAlbum();
                album.setAlbumId(json.optString("id"));
                album.setAlbumTitle(json.optString("title"));
                album.setArtistName(json.optString("artist"));
                album.setArtistId(json.optString("artistId"));
                album.setAlbumArtUrl(base() + "/art/" + json.optString("art"));
                album.setTrackCount(tracks("id", album.getAlbumId()).size());
                list.add(album);
            }
        }
        return list;
    }

    /** The tracks whose album's field (id, artist, genre) is value, or all. */
    private static List<GooglePlayTrack> tracks(String albumField, String value) {
        List<GooglePlayTrack> list = new ArrayList<>();
        JSONArray array = library.optJSONArray("tracks");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            JSONObject album = albumJson(json.optString("album"));
            if (albumField == null || album.optString(albumField).equals(value)) {
                GooglePlayTrack track = new GooglePlayTrack();
                track.setTrackID(json.optString("id"));
                track.setTrackName(json.optString("title"));
                track.setAlbumId(album.optString("id"));
                track.setAlbumNameForCurrentTrack(album.optString("title"));
                track.setArtistName(album.optString("artist"));
                track.setArtistId(album.optString("artistId"));
                track.setGenreName(album.optString("genre"));
                track.setAlbumArtUrl(base() + "/art/" + album.optString("art"));
                list.add(track);
            }
        }
        return list;
    }

    /** The artists (whose name contains the query, when one is given). */
    private static List<GooglePlayArtist> artists(String query) {
        Set<String> seen = new LinkedHashSet<>();
        List<GooglePlayArtist> list = new ArrayList<>();
        for (GooglePlayAlbum album : albums(null, null)) {
            if (seen.add(album.getArtistName()) && (query == null || album.getArtistName().toLowerCase(Locale.ROOT).contains(query))) {
                GooglePlayArtist artist = new GooglePlayArtist();
                artist.setArtistName(album.getArtistName());
                artist.setArtistId(album.getArtistId());
                list.add(artist);
            }
        }
        return list;
    }

    /**
     * Starts the loopback server on first use: /stream/ID.wav is the track's seconds of silence (44.1 kHz 16-bit
     * stereo WAV), /art/NAME a small PNG of one colour.
     */
    private static synchronized String base() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/stream/", exchange -> {
                    String path = exchange.getRequestURI().getPath();
                    requests.add(path);
                    JSONObject track = trackJson(path.substring(path.lastIndexOf('/') + 1).replace(".wav", ""));
                    int dataSize = (track == null ? 1 : track.optInt("seconds", 1)) * 176400;
                    ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                    header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                            .putShort((short) 2).putInt(44100).putInt(176400).putShort((short) 4).putShort((short) 16)
                            .put("data".getBytes()).putInt(dataSize);
                    exchange.getResponseHeaders().add("Content-Type", "audio/wav");
                    exchange.sendResponseHeaders(200, 44L + dataSize);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(header.array());
                        out.write(new byte[dataSize]);
                    } catch (java.io.IOException e) {
                        // the reader stopped reading
                    }
                });
                server.createContext("/art/", exchange -> {
                    String path = exchange.getRequestURI().getPath();
                    requests.add(path);
                    BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                    for (int i = 0; i < 64; i++) {
                        image.setRGB(i % 8, i / 8, path.hashCode() & 0xffffff);
                    }
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    javax.imageio.ImageIO.write(image, "png", png);
                    // not image/png: the desktop JVM's URL.getContent() would decode an image type (Android gives the stream)
                    exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                    exchange.sendResponseHeaders(200, png.size());
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(png.toByteArray());
                    }
                });
                server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable);
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
