// Stand-in for the native library "playfirhapsody" and the Rhapsody service behind it: a Robolectric shadow of the
// natives of PlayFiRhapsodySDKJNI over the small catalogue stubs/rhapsody/catalogue.json. It signs the catalogue's
// account in with its tokens, pages and searches the catalogue, keeps the library, favourites and playlists for the
// run, keeps one playback session, records the play reports, and serves each stream (a short WAV tone) and image
// from a loopback HTTP server on 127.0.0.1; start() points the app's setting "rhapsody.image_host" at it. The account
// has no subscription unless a test calls subscribe(true). Errors go back through RhapsodyException.setErrorEnum(code).
package stubs.rhapsody;

import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyContent;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyImage;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyItem;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlayback;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPosts;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodySession;
import com.solrovia.playfi.sdk.rhapsody.RhapsodySimilarArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStationImage;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStationPlayback;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStationResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyUserDetials;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

@Implements(className = "com.solrovia.playfi.sdk.rhapsody.PlayFiRhapsodySDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiRhapsodySDKJNI {

    private static final int BAD_CREDENTIAL = -101, NOT_LOGGED_IN = -108, NOT_FOUND = 404, UNREACHABLE = 6;
    private static final String[] LIBRARY = {"tracks", "albums", "artists", "stations", "favorites"};

    private static JsonObject catalogue;
    private static boolean loggedIn, subscribed, reportsOffline;
    private static String session;
    private static int sessions;
    private static final Map<String, List<String>> library = new HashMap<>();
    private static final Map<String, List<String>> playlists = new LinkedHashMap<>();
    /** The play reports the service took: "start"/"stop", track, user, format, bitrate, date, source (, seconds). */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    static {
        reset();
    }

    /** The service as its catalogue has it: signed out, no subscription, the catalogue's library and playlists. */
    public static synchronized void reset() {
        try (InputStream in = ShadowPlayFiRhapsodySDKJNI.class.getClassLoader().getResourceAsStream("stubs/rhapsody/catalogue.json")) {
            catalogue = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stubs/rhapsody/catalogue.json", e);
        }
        loggedIn = subscribed = reportsOffline = false;
        session = null;
        reports.clear();
        for (String list : LIBRARY) {
            library.put(list, ids(catalogue.getAsJsonObject("library").getAsJsonArray(list)));
        }
        playlists.clear();
        for (String id : catalogue.getAsJsonObject("playlists").keySet()) {
            playlists.put(id, ids(item("playlists", id).getAsJsonArray("tracks")));
        }
    }

    public static void subscribe(boolean on) {
        subscribed = on;
    }

    /** The report service cannot be reached (true) or can again. */
    public static void setReportsOffline(boolean offline) {
        reportsOffline = offline;
    }

    /** The account starts a stream on another client: this phone's session ends. */
    public static void takeOverSession() {
        session = "elsewhere";
    }

    public static List<String> library(String list) {
        return library.containsKey(list) ? library.get(list) : playlists.get(list);
    }

    /** Starts the loopback server (once) and points the app's image setting at it. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/stream/", exchange -> {
                    int rate = 8000, samples = rate * 20;
                    ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
                    wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                            .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                            .put("data".getBytes()).putInt(samples * 2);
                    for (int i = 0; i < samples; i++) {
                        wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
                    }
                    send(exchange, "audio/wav", wav.array());
                });
                server.createContext("/image/", exchange -> {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                    image.setRGB(0, 0, 0x2277cc);
                    ImageIO.write(image, "png", png);
                    send(exchange, "image/png", png.toByteArray());
                });
                server.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("rhapsody.image_host", base + "/image");
        return base;
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * This empty body makes Robolectric skip the shadowed class's static initializer, so whatever
     * that initializer runs in the real class does not run under these tests.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    // ------------------------------------------------------------------ session

    @Implementation
    protected static int initNative(String consumerKey, String consumerSecret, String deviceId) {
        return 0;
    }

    @Implementation
    protected static int loginNative(String accessToken, String refreshToken, RhapsodyException exception) {
        JsonObject account = catalogue.getAsJsonObject("account");
        loggedIn = text(account, "access").equals(accessToken) && text(account, "refresh").equals(refreshToken);
        if (!loggedIn) {
            exception.setErrorEnum(BAD_CREDENTIAL);
        }
        return loggedIn ? 0 : BAD_CREDENTIAL;
    }

    @Implementation
    protected static void logoutNative() {
        loggedIn = false;
    }

    @Implementation
    protected static void cleanupNative() {
    }

    @Implementation
    protected static boolean isUserLoggedInNative() {
        return loggedIn;
    }

    @Implementation
    protected static RhapsodyUserDetials getUserDetailsNative(RhapsodyException exception) {
        if (signedOut(exception)) {
            return null;
        }
        JsonObject account = catalogue.getAsJsonObject("account");
        RhapsodyUserDetials user = new RhapsodyUserDetials();
        user.setId(text(account, "id"));
        user.setLogon(text(account, "logon"));
        user.setFirstName(text(account, "first"));
        user.setTierCode(subscribed ? "PREMIER" : "FREE");
        user.setCanStreamOnHomeDevice(subscribed);
        user.setCanStreamOnMobile(subscribed);
        return user;
    }

    private static boolean signedOut(RhapsodyException exception) {
        if (!loggedIn) {
            exception.setErrorEnum(NOT_LOGGED_IN);
        }
        return !loggedIn;
    }

    // ------------------------------------------------------------------ library

    @Implementation
    protected static RhapsodyPlaylistResultSet getUserLibraryPlaylistsNative(int offset, int pageSize, RhapsodyException exception) {
        if (signedOut(exception)) {
            return null;
        }
        RhapsodyPlaylistResultSet result = new RhapsodyPlaylistResultSet();
        result.setPlaylists(page(new ArrayList<>(playlists.keySet()), offset, pageSize, id -> {
            RhapsodyPlaylist playlist = new RhapsodyPlaylist();
            playlist.setId(id);
            playlist.setName(text(item("playlists", id), "name"));
            return playlist;
        }, new RhapsodyPlaylist[0]));
        result.setOffset(offset);
        return result;
    }

    @Implementation
    protected static RhapsodyArtistResultSet getUserLibraryArtistsNative(int offset, int pageSize, RhapsodyException exception) {
        return signedOut(exception) ? null : artists(library.get("artists"), offset, pageSize);
    }

    @Implementation
    protected static RhapsodyAlbumResultSet getUserLibraryAlbumsNative(int offset, int pageSize, RhapsodyException exception) {
        return signedOut(exception) ? null : albums(library.get("albums"), offset, pageSize);
    }

    @Implementation
    protected static RhapsodyTrackResultSet getFavoriteTracksNative(int offset, int pageSize, RhapsodyException exception) {
        return signedOut(exception) ? null : tracks(library.get("favorites"), offset, pageSize);
    }

    @Implementation
    protected static RhapsodyTrackResultSet getUserLibraryTracksNative(int offset, int pageSize, RhapsodyException exception) {
        return signedOut(exception) ? null : tracks(library.get("tracks"), offset, pageSize);
    }

    @Implementation
    protected static RhapsodyStationResultSet getUserLibraryStationsNative(int offset, int pageSize, RhapsodyException exception) {
        if (signedOut(exception)) {
            return null;
        }
        RhapsodyStationResultSet result = new RhapsodyStationResultSet();
        result.setStations(page(library.get("stations"), offset, pageSize, ShadowPlayFiRhapsodySDKJNI::station, new RhapsodyStation[0]));
        result.setOffset(offset);
        return result;
    }

    @Implementation
    protected static boolean addTrackFavoritesNative(String trackId, RhapsodyException exception) {
        return edit("favorites", trackId, "tracks", true, exception);
    }

    @Implementation
    protected static boolean removeTrackFavoritesNative(String trackId, RhapsodyException exception) {
        return edit("favorites", trackId, "tracks", false, exception);
    }

    @Implementation
    protected static boolean addTrackUserLibraryNative(String trackId, RhapsodyException exception) {
        return edit("tracks", trackId, "tracks", true, exception);
    }

    @Implementation
    protected static boolean removeTrackUserLibraryNative(String trackId, RhapsodyException exception) {
        return edit("tracks", trackId, "tracks", false, exception);
    }

    @Implementation
    protected static boolean addAlbumUserLibraryNative(String albumId, RhapsodyException exception) {
        return edit("albums", albumId, "albums", true, exception);
    }

    @Implementation
    protected static boolean addStationUserLibraryNative(String stationId, RhapsodyException exception) {
        return edit("stations", stationId, "stations", true, exception);
    }

    @Implementation
    protected static boolean removeStationUserLibraryNative(String stationId, RhapsodyException exception) {
        return edit("stations", stationId, "stations", false, exception);
    }

    /** Adds the catalogue's item to the library list (once) or removes it: true when the list changed. */
    private static boolean edit(String list, String id, String kind, boolean add, RhapsodyException exception) {
        if (signedOut(exception)) {
            return false;
        }
        if (!catalogue.getAsJsonObject(kind).has(id) && !id.startsWith("sas.")) {
            exception.setErrorEnum(NOT_FOUND);
            return false;
        }
        List<String> ids = library.get(list);
        return add ? !ids.contains(id) && ids.add(id) : ids.remove(id);
    }

    @Implementation
    protected static boolean addTrackPlaylistNative(String playlistId, String trackId, RhapsodyException exception) {
        List<String> tracks = playlist(playlistId, exception);
        return tracks != null && catalogue.getAsJsonObject("tracks").has(trackId) && tracks.add(trackId);
    }

    @Implementation
    protected static boolean addAlbumPlaylistNative(String playlistId, String albumId, RhapsodyException exception) {
        List<String> tracks = playlist(playlistId, exception);
        if (tracks == null) {
            return false;
        }
        int before = tracks.size();
        tracks.addAll(select("tracks", track -> albumId.equals(text(track, "album"))));
        return tracks.size() > before;
    }

    /** Removes the track at the position of the playlist, or else its first entry of that track. */
    @Implementation
    protected static boolean removeTrackPlaylistNative(int position, String trackId, String playlistId, RhapsodyException exception) {
        List<String> tracks = playlist(playlistId, exception);
        if (tracks == null) {
            return false;
        }
        if (position >= 0 && position < tracks.size() && tracks.get(position).equals(trackId)) {
            tracks.remove(position);
            return true;
        }
        return tracks.remove(trackId);
    }

    private static List<String> playlist(String playlistId, RhapsodyException exception) {
        if (signedOut(exception)) {
            return null;
        }
        if (!playlists.containsKey(playlistId)) {
            exception.setErrorEnum(NOT_FOUND);
        }
        return playlists.get(playlistId);
    }

    // ------------------------------------------------------------------ catalogue

    @Implementation
    protected static RhapsodyAlbumResultSet getArtistDiscographyNative(String artistId, int offset, int pageSize, RhapsodyException exception) {
        return signedOut(exception) ? null : albums(select("albums", album -> artistId.equals(text(album, "artist"))), offset, pageSize);
    }

    @Implementation
    protected static RhapsodyTrackResultSet getArtistTopTracksNative(String artistId, int offset, int pageSize, RhapsodyException exception) {
        return signedOut(exception) ? null : tracks(select("tracks", track -> artistId.equals(text(track, "artist"))), offset, pageSize);
    }

    @Implementation
    protected static RhapsodyTrackResultSet getAlbumTracksNative(String albumId, int offset, int pageSize, RhapsodyException exception) {
        return signedOut(exception) ? null : tracks(select("tracks", track -> albumId.equals(text(track, "album"))), offset, pageSize);
    }

    @Implementation
    protected static RhapsodyTrackResultSet getPlaylistTracksNative(String playlistId, int offset, int pageSize, RhapsodyException exception) {
        List<String> tracks = playlist(playlistId, exception);
        return tracks == null ? null : tracks(tracks, offset, pageSize);
    }

    @Implementation
    protected static RhapsodySimilarArtist getSimilarArtistsNative(String artistId, RhapsodyException exception) {
        if (signedOut(exception)) {
            return null;
        }
        JsonObject similar = catalogue.getAsJsonObject("similar").getAsJsonObject(artistId);
        if (similar == null) {
            exception.setErrorEnum(NOT_FOUND);
            return null;
        }
        Function<String, RhapsodyArtist[]> group = name -> similar.has(name)
                ? page(ids(similar.getAsJsonArray(name)), 0, 100, ShadowPlayFiRhapsodySDKJNI::artist, new RhapsodyArtist[0]) : null;
        RhapsodySimilarArtist result = new RhapsodySimilarArtist();
        result.setContemporaries(group.apply("contemporaries"));
        result.setFollowers(group.apply("followers"));
        result.setInfluencers(group.apply("influencers"));
        result.setRelated(group.apply("related"));
        return result;
    }

    @Implementation
    protected static RhapsodyPostsResultSet getPostsesNative(int offset, int pageSize, RhapsodyException exception) {
        return posts(null, offset, pageSize, exception);
    }

    /** An artist's posts; an artist without any has none to find (404). */
    @Implementation
    protected static RhapsodyPostsResultSet getArtistPostsesNative(String artistId, int offset, int pageSize, RhapsodyException exception) {
        return posts(artistId, offset, pageSize, exception);
    }

    private static RhapsodyPostsResultSet posts(String artistId, int offset, int pageSize, RhapsodyException exception) {
        if (signedOut(exception)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (com.google.gson.JsonElement post : catalogue.getAsJsonArray("posts")) {
            if (artistId == null || artistId.equals(text(post.getAsJsonObject(), "artist"))) {
                ids.add(text(post.getAsJsonObject(), "id"));
            }
        }
        if (ids.isEmpty()) {
            exception.setErrorEnum(NOT_FOUND);
            return null;
        }
        RhapsodyPostsResultSet result = new RhapsodyPostsResultSet();
        result.setPostses(page(ids, offset, pageSize, id -> post(id, false), new RhapsodyPosts[0]));
        result.setOffset(offset);
        return result;
    }

    @Implementation
    protected static RhapsodyPosts getPostsDetailsNative(String postsId, RhapsodyException exception) {
        if (signedOut(exception)) {
            return null;
        }
        RhapsodyPosts post = post(postsId, true);
        if (post == null) {
            exception.setErrorEnum(NOT_FOUND);
        }
        return post;
    }

    @Implementation
    protected static RhapsodyArtistResultSet getArtistSearchResultsNative(String query, int offset, int pageSize, RhapsodyException exception) {
        return signedOut(exception) ? null : artists(search("artists", query), offset, pageSize);
    }

    @Implementation
    protected static RhapsodyAlbumResultSet getAlbumSearchResultsNative(String query, int offset, int pageSize, RhapsodyException exception) {
        return signedOut(exception) ? null : albums(search("albums", query), offset, pageSize);
    }

    @Implementation
    protected static RhapsodyTrackResultSet getTrackSearchResultsNative(String query, int offset, int pageSize, RhapsodyException exception) {
        return signedOut(exception) ? null : tracks(search("tracks", query), offset, pageSize);
    }

    /** The ids of the catalogue's items of the kind whose name holds the query (any case). */
    private static List<String> search(String kind, String query) {
        String lower = query.toLowerCase(Locale.ROOT);
        List<String> ids = new ArrayList<>();
        JsonObject items = catalogue.getAsJsonObject(kind);
        for (String id : items.keySet()) {
            String name = items.get(id).isJsonObject() ? text(items.getAsJsonObject(id), "name") : items.get(id).getAsString();
            if (name.toLowerCase(Locale.ROOT).contains(lower)) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        return ids;
    }

    // ------------------------------------------------------------------ playback

    @Implementation
    protected static RhapsodyPlayback getPlaybackNative(String trackId, RhapsodyException exception) {
        if (signedOut(exception)) {
            return null;
        }
        if (!catalogue.getAsJsonObject("tracks").has(trackId)) {
            exception.setErrorEnum(NOT_FOUND);
            return null;
        }
        RhapsodyPlayback playback = new RhapsodyPlayback();
        playback.setUrl(start() + "/stream/" + trackId + ".wav");
        playback.setFormat("WAV");
        playback.setBitrate(128);
        return playback;
    }

    /** A station of the catalogue, or an artist's station ("sas." and the artist's id) of their tracks. */
    @Implementation
    protected static RhapsodyStationPlayback getStationTracksNative(String stationId, int offset, int pageSize, RhapsodyException exception) {
        if (signedOut(exception)) {
            return null;
        }
        JsonObject station = catalogue.getAsJsonObject("stations").getAsJsonObject(stationId);
        List<String> ids = station != null ? ids(station.getAsJsonArray("tracks"))
                : select("tracks", track -> stationId.equals("sas." + text(track, "artist")));
        if (ids.isEmpty()) {
            exception.setErrorEnum(NOT_FOUND);
            return null;
        }
        RhapsodyStationPlayback playback = new RhapsodyStationPlayback();
        playback.setId(stationId);
        playback.setTunable(true);
        playback.setSkipLimit(station != null ? station.get("skipLimit").getAsInt() : 6);
        playback.setSkipLimitDuration(60);
        playback.setmTracks(tracks(ids, offset, pageSize).getTracks());
        return playback;
    }

    @Implementation
    protected static RhapsodySession createPlaybackSessionNative(String version, RhapsodyException exception) {
        if (signedOut(exception)) {
            return null;
        }
        session = "session." + (++sessions);
        RhapsodySession result = new RhapsodySession();
        result.setId(session);
        result.setValid(true);
        return result;
    }

    /** Valid while no other client has started a session of the account. */
    @Implementation
    protected static RhapsodySession validatePlaybackSessionNative(String userId, String sessionToken, String trackId, RhapsodyException exception) {
        if (signedOut(exception)) {
            return null;
        }
        RhapsodySession result = new RhapsodySession();
        result.setId(sessionToken);
        result.setValid(sessionToken.equals(session));
        result.setExpiredByClientType(result.isValid() ? null : "web");
        return result;
    }

    @Implementation
    protected static boolean logPlayStartEventNative(String trackId, String userId, String format, String bitrate, String date, String source, RhapsodyException exception) {
        return report(exception, "start", trackId, userId, format, bitrate, date, source);
    }

    @Implementation
    protected static boolean logPlayStopEventNative(String trackId, String userId, String format, String bitrate, String date, String source, String seconds, RhapsodyException exception) {
        return report(exception, "stop", trackId, userId, format, bitrate, date, source, seconds);
    }

    private static boolean report(RhapsodyException exception, String... fields) {
        if (reportsOffline) {
            exception.setErrorEnum(UNREACHABLE);
            return false;
        }
        reports.add(String.join(" ", fields));
        return true;
    }

    // ------------------------------------------------------------------ catalogue items

    private static List<String> ids(JsonArray array) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            ids.add(array.get(i).getAsString());
        }
        return ids;
    }

    private static JsonObject item(String kind, String id) {
        return catalogue.getAsJsonObject(kind).getAsJsonObject(id);
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) ? json.get(name).getAsString() : "";
    }

    /** The ids of the catalogue's items of the kind that match, in catalogue order. */
    private static List<String> select(String kind, java.util.function.Predicate<JsonObject> match) {
        List<String> ids = new ArrayList<>();
        JsonObject items = catalogue.getAsJsonObject(kind);
        for (String id : items.keySet()) {
            if (match.test(items.getAsJsonObject(id))) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        return ids;
    }

    private static <T> T[] page(List<String> ids, int offset, int pageSize, Function<String, T> make, T[] type) {
        List<T> items = new ArrayList<>();
        for (int i = Math.max(0, offset); i < ids.size() && i < offset + pageSize; i++) {
            items.add(make.apply(ids.get(i)));
        }
        return items.toArray(type);
    }

    private static RhapsodyArtistResultSet artists(List<String> ids, int offset, int pageSize) {
        RhapsodyArtistResultSet result = new RhapsodyArtistResultSet();
        result.setArtists(page(ids, offset, pageSize, ShadowPlayFiRhapsodySDKJNI::artist, new RhapsodyArtist[0]));
        result.setOffset(offset);
        return result;
    }

    private static RhapsodyAlbumResultSet albums(List<String> ids, int offset, int pageSize) {
        RhapsodyAlbumResultSet result = new RhapsodyAlbumResultSet();
        result.setAlbums(page(ids, offset, pageSize, ShadowPlayFiRhapsodySDKJNI::album, new RhapsodyAlbum[0]));
        result.setOffset(offset);
        return result;
    }

    private static RhapsodyTrackResultSet tracks(List<String> ids, int offset, int pageSize) {
        RhapsodyTrackResultSet result = new RhapsodyTrackResultSet();
        result.setTracks(page(ids, offset, pageSize, ShadowPlayFiRhapsodySDKJNI::track, new RhapsodyTrack[0]));
        result.setOffset(offset);
        return result;
    }

    private static RhapsodyArtist artist(String id) {
        RhapsodyArtist artist = new RhapsodyArtist();
        artist.setId(id);
        artist.setName(catalogue.getAsJsonObject("artists").get(id).getAsString());
        return artist;
    }

    private static RhapsodyAlbum album(String id) {
        JsonObject json = item("albums", id);
        RhapsodyAlbum album = new RhapsodyAlbum();
        album.setId(id);
        album.setName(text(json, "name"));
        album.setArtist(artist(text(json, "artist")));
        RhapsodyItem type = new RhapsodyItem();
        type.setId(json.get("type").getAsInt());
        type.setName(catalogue.getAsJsonArray("albumTypes").get(json.get("type").getAsInt()).getAsString());
        album.setType(type);
        RhapsodyImage image = new RhapsodyImage();
        image.setUrl(start() + "/image/album/" + id + ".png");
        album.setImages(!json.has("images") ? new RhapsodyImage[]{image} : new RhapsodyImage[0]);
        return album;
    }

    private static RhapsodyTrack track(String id) {
        JsonObject json = item("tracks", id);
        RhapsodyTrack track = new RhapsodyTrack();
        track.setId(id);
        track.setName(text(json, "name"));
        track.setArtist(artist(text(json, "artist")));
        if (json.has("album")) {
            track.setAlbum(album(text(json, "album")));
        }
        track.setPreview(json.has("preview"));
        track.setSample(start() + "/stream/" + id + ".wav?sample");
        return track;
    }

    /** A station of the catalogue, or an artist's station named by the artist. */
    private static RhapsodyStation station(String id) {
        JsonObject json = id.startsWith("sas.") ? null : item("stations", id);
        RhapsodyStation station = new RhapsodyStation();
        station.setId(id);
        station.setName(json != null ? text(json, "name") : artist(id.substring(4)).getName());
        station.setArtists(json != null ? text(json, "artists") : station.getName());
        station.setType("Station");
        RhapsodyStationImage images = new RhapsodyStationImage();
        images.setMedium(start() + "/image/station/" + id + ".png");
        images.setLarge(images.getMedium());
        station.setImages(images);
        return station;
    }

    /** A post; with detail, its content and tracks too. */
    private static RhapsodyPosts post(String id, boolean detail) {
        for (com.google.gson.JsonElement element : catalogue.getAsJsonArray("posts")) {
            JsonObject json = element.getAsJsonObject();
            if (text(json, "id").equals(id)) {
                RhapsodyPosts post = new RhapsodyPosts();
                post.setId(id);
                post.setName(text(json, "name"));
                post.setImage(start() + "/image/post/" + id + "-500x500.png");
                if (detail) {
                    List<String> texts = ids(json.getAsJsonArray("content"));
                    RhapsodyContent[] content = new RhapsodyContent[texts.size()];
                    for (int c = 0; c < content.length; c++) {
                        content[c] = new RhapsodyContent();
                        content[c].setContent(texts.get(c));
                        content[c].setMediaType("text/plain");
                    }
                    post.setContent(content);
                    post.setTracks(tracks(ids(json.getAsJsonArray("tracks")), 0, 100).getTracks());
                }
                return post;
            }
        }
        return null;
    }
}
