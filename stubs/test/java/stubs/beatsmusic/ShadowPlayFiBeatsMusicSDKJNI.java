// Stand-in for the native library "playfibeatsmusic" and the Beats Music service behind it: a Robolectric shadow of
// the natives of PlayFiBeatsMusicSDKJNI over the small catalogue stubs/beatsmusic/catalogue.json. It signs the
// catalogue's accounts in (not in a served country: PLAYFI_BEATS_UNAVAILABLE_COUNTRY), pages and searches the
// catalogue, derives the user's playlists, subscriptions and library from it, and keeps the ratings for the run; a
// loopback HTTP server on 127.0.0.1 serves each streamable track's audio (a short WAV tone) and the images, and
// start() points the app's setting "beatsmusic.api" at it. The account has no subscription unless a test calls
// subscribe(true). Errors go back through ResultException.errorCode, as the library sets it.
package stubs.beatsmusic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrovia.playfi.sdk.beatsmusic.AlbumResultSet2;
import com.solrovia.playfi.sdk.beatsmusic.AlbumSearchResult;
import com.solrovia.playfi.sdk.beatsmusic.Artist2;
import com.solrovia.playfi.sdk.beatsmusic.ArtistResultSet2;
import com.solrovia.playfi.sdk.beatsmusic.ArtistSearchResult;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicAlbum;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicSongResultSet;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicUser;
import com.solrovia.playfi.sdk.beatsmusic.Genre2;
import com.solrovia.playfi.sdk.beatsmusic.GenreResultSet2;
import com.solrovia.playfi.sdk.beatsmusic.GenreSearchResult;
import com.solrovia.playfi.sdk.beatsmusic.Playlist2;
import com.solrovia.playfi.sdk.beatsmusic.PlaylistResultSet2;
import com.solrovia.playfi.sdk.beatsmusic.PlaylistSearchResult;
import com.solrovia.playfi.sdk.beatsmusic.Rating;
import com.solrovia.playfi.sdk.beatsmusic.Recommendation;
import com.solrovia.playfi.sdk.beatsmusic.RecommendationResultSet;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.sdk.beatsmusic.SearchResult;
import com.solrovia.playfi.sdk.beatsmusic.SearchResultSet;
import com.solrovia.playfi.sdk.beatsmusic.Song;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

@Implements(className = "com.solrovia.playfi.sdk.beatsmusic.PlayFiBeatsMusicSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiBeatsMusicSDKJNI {

    /** Pages of the calls that take no limit. */
    private static final int PAGE = 20;

    private static JsonObject catalogue;
    private static String user;
    private static boolean subscribed;
    private static final Map<String, Boolean> ratings = new HashMap<>();
    private static HttpServer server;
    /** The track ids whose audio the server sent. */
    public static final List<String> streamed = new ArrayList<>();

    static {
        reset();
    }

    /** The service as its catalogue has it: signed out, no subscription, the catalogue's ratings. */
    public static synchronized void reset() {
        try (InputStream in = ShadowPlayFiBeatsMusicSDKJNI.class.getClassLoader().getResourceAsStream("stubs/beatsmusic/catalogue.json")) {
            catalogue = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stubs/beatsmusic/catalogue.json", e);
        }
        user = null;
        subscribed = false;
        ratings.clear();
        for (Map.Entry<String, JsonElement> rating : catalogue.getAsJsonObject("user").getAsJsonObject("ratings").entrySet()) {
            ratings.put(rating.getKey(), rating.getValue().getAsBoolean());
        }
        streamed.clear();
    }

    /** The account's subscription: only a test's own call gives it one. */
    public static void subscribe(boolean on) {
        subscribed = on;
    }

    public static Boolean rating(String id) {
        return ratings.get(id);
    }

    /** Starts the loopback server (once) and points the app's setting "beatsmusic.api" at it. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/api/", ShadowPlayFiBeatsMusicSDKJNI::serve);
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("beatsmusic.api", base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty("beatsmusic.api");
    }

    /** /api/tracks/{id}/audio: the track's audio, when it streams; /api/{type}/{id}/images/default: a small PNG. */
    private static void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length == 5 && path[2].equals("tracks") && path[4].equals("audio")) {
            JsonObject track = item("tracks", path[3]);
            if (track == null || !streamable(track)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            synchronized (streamed) {
                streamed.add(path[3]);
            }
            int rate = 8000, samples = rate * 2;
            ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(samples * 2);
            for (int i = 0; i < samples; i++) {
                wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
            }
            send(exchange, "audio/wav", wav.array());
        } else {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, 0xcc2244);
            ImageIO.write(image, "png", png);
            send(exchange, "image/png", png.toByteArray());
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Under Robolectric, this empty shadow runs in place of the class's own static initializer, so
     * none of that class's static setup happens in tests.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    // ------------------------------------------------------------------ account

    @Implementation
    protected static int loginNative(String username, String password, ResultException error) {
        JsonObject account = catalogue.getAsJsonObject("accounts").getAsJsonObject(username);
        if (account == null || !text(account, "password").equals(password)) {
            return fail(error, ResponseCode.PLAYFI_BEATS_INVALID_CREDENTIAL);
        }
        if (!contains(catalogue.getAsJsonArray("countries"), text(account, "country"))) {
            return fail(error, ResponseCode.PLAYFI_BEATS_UNAVAILABLE_COUNTRY);
        }
        user = username;
        return 200;
    }

    @Implementation
    protected static void logoutNative() {
        user = null;
    }

    @Implementation
    protected static boolean isUserLoggedInNative() {
        return user != null;
    }

    @Implementation
    protected static boolean isUserSubscribedNative(ResultException error) {
        return user != null && subscribed;
    }

    @Implementation
    protected static BeatsMusicUser getUserInfoNative(ResultException error) {
        if (signedOut(error)) {
            return null;
        }
        JsonObject account = catalogue.getAsJsonObject("accounts").getAsJsonObject(user);
        return make(BeatsMusicUser.class, "id", text(account, "id"), "userName", user, "fullName", text(account, "fullName"),
                "country", text(account, "country"));
    }

    // ------------------------------------------------------------------ browse

    @Implementation
    protected static RecommendationResultSet getEditorPicksHighlightsNative(ResultException error) {
        return recommendations("editorPicks", 0, Integer.MAX_VALUE, error);
    }

    @Implementation
    protected static RecommendationResultSet getJustForYouRecommendationsNative(String accessToken, int offset, int limit, ResultException error) {
        return recommendations("justForYou", offset, limit, error);
    }

    private static RecommendationResultSet recommendations(String list, int offset, int limit, ResultException error) {
        if (signedOut(error)) {
            return null;
        }
        List<String> ids = ids(catalogue.getAsJsonArray(list));
        List<Recommendation> page = new ArrayList<>();
        for (String id : slice(ids, offset, limit)) {
            page.add(id.startsWith("al") ? album(id) : playlist(id));
        }
        RecommendationResultSet set = new RecommendationResultSet();
        set.setRecommendations(page.toArray(new Recommendation[0]));
        set.setOffset(offset);
        set.setTotalResults(ids.size());
        return set;
    }

    @Implementation
    protected static GenreResultSet2 getGenresNative(int offset, int limit, ResultException error) {
        if (signedOut(error)) {
            return null;
        }
        List<String> ids = new ArrayList<>(catalogue.getAsJsonObject("genres").keySet());
        GenreResultSet2 set = new GenreResultSet2();
        set.setGenres(map(slice(ids, offset, limit), ShadowPlayFiBeatsMusicSDKJNI::genre, Genre2.class));
        set.setOffset(offset);
        set.setTotalResults(ids.size());
        return set;
    }

    @Implementation
    protected static Genre2 getGenreNative(String genreId, ResultException error) {
        return signedOut(error) || missing("genres", genreId, error) ? null : genre(genreId);
    }

    @Implementation
    protected static PlaylistResultSet2 getGenrePlaylistsNative(String genreId, int offset, int limit, ResultException error) {
        if (signedOut(error) || missing("genres", genreId, error)) {
            return null;
        }
        return playlists(ids(item("genres", genreId).getAsJsonArray("playlists")), offset, limit);
    }

    @Implementation
    protected static Playlist2 getPlaylistNative(String playlistId, ResultException error) {
        return signedOut(error) || missing("playlists", playlistId, error) ? null : playlist(playlistId);
    }

    @Implementation
    protected static BeatsMusicSongResultSet getPlaylistTracksNative(String playlistId, int offset, int limit, ResultException error) {
        if (signedOut(error) || missing("playlists", playlistId, error)) {
            return null;
        }
        return songs(ids(item("playlists", playlistId).getAsJsonArray("tracks")), offset, limit);
    }

    @Implementation
    protected static BeatsMusicAlbum getAlbumNative(String albumId, ResultException error) {
        return signedOut(error) || missing("albums", albumId, error) ? null : album(albumId);
    }

    @Implementation
    protected static BeatsMusicSongResultSet getAlbumTracksNative(String albumId, int offset, int limit, ResultException error) {
        if (signedOut(error) || missing("albums", albumId, error)) {
            return null;
        }
        return songs(ids(item("albums", albumId).getAsJsonArray("tracks")), offset, limit);
    }

    @Implementation
    protected static Artist2 getArtistNative(String artistId, ResultException error) {
        return signedOut(error) || missing("artists", artistId, error) ? null : artist(artistId, false);
    }

    @Implementation
    protected static BeatsMusicSongResultSet getArtistTracksNative(String artistId, int offset, int limit, ResultException error) {
        if (signedOut(error) || missing("artists", artistId, error)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String id : catalogue.getAsJsonObject("tracks").keySet()) {
            if (artistId.equals(artistOf(id))) {
                ids.add(id);
            }
        }
        return songs(ids, offset, limit);
    }

    // ------------------------------------------------------------------ the user's playlists and library

    @Implementation
    protected static PlaylistResultSet2 getUserPlaylistsNative(int offset, int limit, ResultException error) {
        if (signedOut(error)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String id : catalogue.getAsJsonObject("playlists").keySet()) {
            if (user.equals(text(item("playlists", id), "owner"))) {
                ids.add(id);
            }
        }
        return playlists(ids, offset, limit);
    }

    @Implementation
    protected static PlaylistResultSet2 getUserSubscriptionsNative(int offset, int limit, ResultException error) {
        return signedOut(error) ? null : playlists(library("subscriptions"), offset, limit);
    }

    @Implementation
    protected static AlbumResultSet2 getUserLibraryAlbumsNative(int offset, int limit, ResultException error) {
        return signedOut(error) ? null : albums(library("albums"), offset, limit);
    }

    @Implementation
    protected static BeatsMusicSongResultSet getUserLibraryTracksNative(int offset, int limit, ResultException error) {
        return signedOut(error) ? null : songs(library("tracks"), offset, limit);
    }

    @Implementation
    protected static ArtistResultSet2 getUserLibraryArtistsNative(int offset, int limit, ResultException error) {
        if (signedOut(error)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String album : library("albums")) {
            addOnce(ids, text(item("albums", album), "artist"));
        }
        for (String track : library("tracks")) {
            addOnce(ids, artistOf(track));
        }
        ArtistResultSet2 set = new ArtistResultSet2();
        set.setArtists(map(slice(ids, offset, limit), id -> artist(id, true), Artist2.class));
        set.setOffset(offset);
        set.setTotalResults(ids.size());
        return set;
    }

    @Implementation
    protected static AlbumResultSet2 getUserLibraryArtistAlbumsNative(String artistId, int offset, ResultException error) {
        if (signedOut(error)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String album : library("albums")) {
            if (artistId.equals(text(item("albums", album), "artist"))) {
                ids.add(album);
            }
        }
        return albums(ids, offset, PAGE);
    }

    @Implementation
    protected static BeatsMusicSongResultSet getUserLibraryArtistTracksNative(String artistId, int offset, ResultException error) {
        if (signedOut(error)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String track : library("tracks")) {
            if (artistId.equals(artistOf(track))) {
                ids.add(track);
            }
        }
        return songs(ids, offset, PAGE);
    }

    @Implementation
    protected static BeatsMusicSongResultSet getUserLibraryAlbumTracksNative(String albumId, int offset, ResultException error) {
        if (signedOut(error)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String track : library("tracks")) {
            if (albumId.equals(text(item("tracks", track), "album"))) {
                ids.add(track);
            }
        }
        return songs(ids, offset, PAGE);
    }

    // ------------------------------------------------------------------ ratings

    @Implementation
    protected static int updateTrackRatingNative(String trackId, boolean isLike, ResultException error) {
        if (signedOut(error)) {
            return 0;
        }
        ratings.put(trackId, isLike);
        return 200;
    }

    @Implementation
    protected static Rating getRatingNative(String trackId, ResultException error) {
        if (signedOut(error)) {
            return null;
        }
        Rating rating = new Rating();
        rating.setId(trackId);
        rating.setLikeStatus(Boolean.TRUE.equals(ratings.get(trackId)));
        rating.setResourceNotFound(!ratings.containsKey(trackId));
        return rating;
    }

    // ------------------------------------------------------------------ search

    @Implementation
    protected static SearchResultSet getGenreSearchResultsNative(String term, int offset, int limit, ResultException error) {
        return search("genres", GenreSearchResult.class, term, offset, limit, error);
    }

    @Implementation
    protected static SearchResultSet getArtistSearchResultsNative(String term, int offset, int limit, ResultException error) {
        return search("artists", ArtistSearchResult.class, term, offset, limit, error);
    }

    @Implementation
    protected static SearchResultSet getAlbumSearchResultsNative(String term, int offset, int limit, ResultException error) {
        return search("albums", AlbumSearchResult.class, term, offset, limit, error);
    }

    @Implementation
    protected static SearchResultSet getPlaylistSearchResultsNative(String term, int offset, int limit, ResultException error) {
        return search("playlists", PlaylistSearchResult.class, term, offset, limit, error);
    }

    /** The items of the list whose name holds the term (any case), as results of the list's own type. */
    private static <T extends SearchResult> SearchResultSet search(String list, Class<T> type, String term, int offset, int limit,
                                                                  ResultException error) {
        if (signedOut(error)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String id : catalogue.getAsJsonObject(list).keySet()) {
            if (text(item(list, id), "name").toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT))) {
                ids.add(id);
            }
        }
        T[] results = map(slice(ids, offset, limit), id -> make(type, "id", id, "displayName", text(item(list, id), "name")), type);
        return make(SearchResultSet.class, "results", results, "totalResults", ids.size(), "offset", offset);
    }

    // ------------------------------------------------------------------ the catalogue's items as the library returns them

    private static Song song(String id) {
        JsonObject track = item("tracks", id);
        return make(Song.class, "id", id, "name", text(track, "name"), "artistDisplayName",
                text(item("artists", artistOf(id)), "name"), "duration", track.get("duration").getAsInt(), "streamable", streamable(track));
    }

    private static BeatsMusicAlbum album(String id) {
        JsonObject album = item("albums", id);
        List<String> tracks = ids(album.getAsJsonArray("tracks"));
        int duration = 0;
        for (String track : tracks) {
            duration += item("tracks", track).get("duration").getAsInt();
        }
        return make(BeatsMusicAlbum.class, "id", id, "name", text(album, "name"), "artistName",
                text(item("artists", text(album, "artist")), "name"), "labelName", text(album, "label"), "summary",
                text(album, "summary"), "duration", duration, "trackCount", tracks.size(), "streamable", true,
                "songs", map(tracks, ShadowPlayFiBeatsMusicSDKJNI::song, Song.class));
    }

    private static Playlist2 playlist(String id) {
        JsonObject playlist = item("playlists", id);
        List<String> tracks = ids(playlist.getAsJsonArray("tracks"));
        int duration = 0;
        for (String track : tracks) {
            duration += item("tracks", track).get("duration").getAsInt();
        }
        return make(Playlist2.class, "id", id, "name", text(playlist, "name"), "description", text(playlist, "description"),
                "userDisplayName", text(playlist, "owner"), "totalSubscribers", playlist.get("subscribers").getAsInt(),
                "duration", duration, "trackCount", tracks.size(), "songs", map(tracks, ShadowPlayFiBeatsMusicSDKJNI::song, Song.class));
    }

    private static Genre2 genre(String id) {
        JsonObject genre = item("genres", id);
        return make(Genre2.class, "id", id, "name", text(genre, "name"), "totalFollowedBy", genre.get("followedBy").getAsInt(),
                "playlistCount", genre.getAsJsonArray("playlists").size());
    }

    /** An artist with its album and song counts: in the catalogue, or in the user's library. */
    private static Artist2 artist(String id, boolean inLibrary) {
        int albums = 0, tracks = 0;
        for (String album : inLibrary ? library("albums") : new ArrayList<>(catalogue.getAsJsonObject("albums").keySet())) {
            albums += id.equals(text(item("albums", album), "artist")) ? 1 : 0;
        }
        for (String track : inLibrary ? library("tracks") : new ArrayList<>(catalogue.getAsJsonObject("tracks").keySet())) {
            tracks += id.equals(artistOf(track)) ? 1 : 0;
        }
        return make(Artist2.class, "id", id, "name", text(item("artists", id), "name"), "totalAlbums", albums,
                "totalTracks", tracks, "streamable", true);
    }

    private static BeatsMusicSongResultSet songs(List<String> ids, int offset, int limit) {
        BeatsMusicSongResultSet set = new BeatsMusicSongResultSet();
        set.setSongs(map(slice(ids, offset, limit), ShadowPlayFiBeatsMusicSDKJNI::song, Song.class));
        set.setOffset(offset);
        set.setTotalResults(ids.size());
        return set;
    }

    private static PlaylistResultSet2 playlists(List<String> ids, int offset, int limit) {
        PlaylistResultSet2 set = new PlaylistResultSet2();
        set.setPlaylists(map(slice(ids, offset, limit), ShadowPlayFiBeatsMusicSDKJNI::playlist, Playlist2.class));
        set.setOffset(offset);
        set.setTotalResults(ids.size());
        return set;
    }

    private static AlbumResultSet2 albums(List<String> ids, int offset, int limit) {
        AlbumResultSet2 set = new AlbumResultSet2();
        set.setAlbums(map(slice(ids, offset, limit), ShadowPlayFiBeatsMusicSDKJNI::album, BeatsMusicAlbum.class));
        set.setOffset(offset);
        set.setTotalResults(ids.size());
        return set;
    }

    // ------------------------------------------------------------------ helpers

    private static boolean signedOut(ResultException error) {
        if (user == null) {
            fail(error, ResponseCode.PLAYFI_BEATS_NOT_LOGGEDIN);
            return true;
        }
        return false;
    }

    private static boolean missing(String list, String id, ResultException error) {
        if (item(list, id) == null) {
            fail(error, ResponseCode.BEATS_NOT_FOUND);
            return true;
        }
        return false;
    }

    /** Sets the error's code, as the library does through JNI. */
    private static int fail(ResultException error, ResponseCode code) {
        set(error, "errorCode", code);
        return 0;
    }

    private static JsonObject item(String list, String id) {
        return id == null ? null : catalogue.getAsJsonObject(list).getAsJsonObject(id);
    }

    private static String artistOf(String trackId) {
        return text(item("albums", text(item("tracks", trackId), "album")), "artist");
    }

    private static boolean streamable(JsonObject track) {
        return !track.has("streamable") || track.get("streamable").getAsBoolean();
    }

    private static List<String> library(String list) {
        return ids(catalogue.getAsJsonObject("user").getAsJsonArray(list));
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : null;
    }

    private static boolean contains(JsonArray array, String value) {
        return ids(array).contains(value);
    }

    private static List<String> ids(JsonArray array) {
        List<String> ids = new ArrayList<>();
        for (JsonElement element : array) {
            ids.add(element.getAsString());
        }
        return ids;
    }

    private static void addOnce(List<String> ids, String id) {
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    private static List<String> slice(List<String> ids, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, ids.size()));
        return ids.subList(from, (int) Math.min(ids.size(), (long) from + Math.max(0, limit)));
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] map(List<String> ids, Function<String, ? extends T> item, Class<T> type) {
        T[] array = (T[]) Array.newInstance(type, ids.size());
        for (int i = 0; i < array.length; i++) {
            array[i] = item.apply(ids.get(i));
        }
        return array;
    }

    /** A model object with the given fields set (the models have no setters: the library fills their fields). */
    private static <T> T make(Class<T> type, Object... fields) {
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (int i = 0; i < fields.length; i += 2) {
                set(object, (String) fields[i], fields[i + 1]);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object object, String name, Object value) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(object, value);
                return;
            } catch (NoSuchFieldException e) {
                // a field of the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
