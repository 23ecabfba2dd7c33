// Stand-in for the native library "playfiqobuz" and the Qobuz service behind it: a Robolectric shadow of the natives of
// PlayFiQobuzSDKJNI working on the small catalogue stubs/qobuz/catalogue.json, with sign-in, favourites, playlists,
// purchases and stream reports kept for the run, and a loopback HTTP server on 127.0.0.1 that serves each stream URL.
// The stand-in account has no hi-res streaming unless a test calls setHiresAccount(true).
package stubs.qobuz;

import com.solrovia.playfi.sdk.qobuz.Album;
import com.solrovia.playfi.sdk.qobuz.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.AlbumDetails;
import com.solrovia.playfi.sdk.qobuz.Artist;
import com.solrovia.playfi.sdk.qobuz.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.ArtistDetails;
import com.solrovia.playfi.sdk.qobuz.AutoComplete;
import com.solrovia.playfi.sdk.qobuz.AutoCompleteDataSet;
import com.solrovia.playfi.sdk.qobuz.Credential;
import com.solrovia.playfi.sdk.qobuz.Device;
import com.solrovia.playfi.sdk.qobuz.FileUrl;
import com.solrovia.playfi.sdk.qobuz.Owner;
import com.solrovia.playfi.sdk.qobuz.Parameters;
import com.solrovia.playfi.sdk.qobuz.Playlist;
import com.solrovia.playfi.sdk.qobuz.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.RestrictionsCode;
import com.solrovia.playfi.sdk.qobuz.SearchDataSet;
import com.solrovia.playfi.sdk.qobuz.Track;
import com.solrovia.playfi.sdk.qobuz.TrackDataSet;
import com.solrovia.playfi.sdk.qobuz.UserDetails;
import com.solrovia.playfi.sdk.qobuz.UserFavorites;
import com.solrovia.playfi.sdk.qobuz.UserLogin;
import com.solrovia.playfi.sdk.qobuz.UserPlaylists;
import com.solrovia.playfi.sdk.qobuz.UserPurchases;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

@Implements(className = "com.solrovia.playfi.sdk.qobuz.PlayFiQobuzSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiQobuzSDKJNI {

    private static final int UNAUTHORIZED = 401, NOT_FOUND = 404, BAD_REQUEST = 400, UNREACHABLE = 6;
    private static final String[] FAVORITE_TYPES = {"track", "album", "artist"};

    private static JSONObject catalogue;
    private static String appId;
    private static String token;
    private static boolean hiresAccount;
    private static boolean offline;
    private static int nextPlaylistId = 600;
    private static int nextPlaylistTrackId = 1;
    private static final Map<Integer, PlaylistEntry> playlists = new LinkedHashMap<>();
    private static final Set<Integer> subscriptions = new LinkedHashSet<>();
    private static final List<Set<String>> favorites = new ArrayList<>();
    private static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> streamRequests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer streamServer;

    private static class PlaylistEntry {
        int id, ownerId;
        String name, ownerName, description = "";
        boolean isPublic;
        List<int[]> tracks = new ArrayList<>(); // {playlistTrackId, trackId}
        List<Integer> featured = new ArrayList<>();
    }

    static {
        reset();
    }

    /** Brings the service back to its catalogue's state: signed out, no own playlists, no favourites. */
    public static synchronized void reset() {
        try (InputStream in = ShadowPlayFiQobuzSDKJNI.class.getClassLoader().getResourceAsStream("stubs/qobuz/catalogue.json")) {
            catalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException("stubs/qobuz/catalogue.json", e);
        }
        token = null;
        hiresAccount = false;
        offline = false;
        playlists.clear();
        subscriptions.clear();
        favorites.clear();
        for (String ignored : FAVORITE_TYPES) {
            favorites.add(new LinkedHashSet<String>());
        }
        reports.clear();
        streamRequests.clear();
        JSONArray list = catalogue.optJSONArray("playlists");
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            PlaylistEntry entry = new PlaylistEntry();
            entry.id = json.optInt("id");
            entry.name = json.optString("name");
            entry.ownerId = json.optInt("owner");
            entry.ownerName = json.optString("ownerName");
            entry.isPublic = true;
            for (int t = 0; t < json.optJSONArray("tracks").length(); t++) {
                entry.tracks.add(new int[]{nextPlaylistTrackId++, json.optJSONArray("tracks").optInt(t)});
            }
            for (int f = 0; f < json.optJSONArray("featured").length(); f++) {
                entry.featured.add(json.optJSONArray("featured").optInt(f));
            }
            playlists.put(entry.id, entry);
        }
    }

    /** A test's own call: the stand-in account may stream hi-res. */
    public static synchronized void setHiresAccount(boolean hires) {
        hiresAccount = hires;
    }

    /** A test's own call: the service can't be reached for stream reports. */
    public static synchronized void setOffline(boolean isOffline) {
        offline = isOffline;
    }

    /** Stream reports taken by the service, as "START 1001" / "END 1001". */
    public static List<String> getReports() {
        return new ArrayList<>(reports);
    }

    /** Paths of the streams fetched from the loopback server. */
    public static List<String> getStreamRequests() {
        return new ArrayList<>(streamRequests);
    }

    /**
     * The empty body replaces the class's static initializer under Robolectric, so none of the
     * real class's static setup runs.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    // ------------------------------------------------------------------ account

    @Implementation
    protected static synchronized void initNative(String applicationId, String applicationSecret, QobuzException e) {
        appId = applicationId;
    }

    @Implementation
    protected static synchronized UserLogin loginNative(String username, String password, String applicationId, String applicationSecret,
                                                        QobuzException e) {
        JSONObject account = catalogue.optJSONObject("account");
        if (appId == null || applicationId == null) {
            e.setErrorEnum(-91);
            return null;
        }
        if (!(account.optString("login").equalsIgnoreCase(username) || account.optString("email").equalsIgnoreCase(username))
                || !account.optString("password").equals(password)) {
            e.setErrorEnum(UNAUTHORIZED);
            return null;
        }
        token = "token-" + System.nanoTime();
        Parameters parameters = new Parameters();
        parameters.setLossyStreaming(true);
        parameters.setLosslessStreaming(true);
        parameters.setHiresPurchasesStreaming(hiresAccount);
        Credential credential = new Credential();
        credential.setCredentialId(account.optInt("credentialId"));
        credential.setParameters(parameters);
        Device device = new Device();
        device.setDeviceId(account.optInt("deviceId"));
        UserDetails details = new UserDetails();
        details.setUserId(userId());
        details.setLogin(account.optString("login"));
        details.setEmail(account.optString("email"));
        details.setCredential(credential);
        details.setDevice(device);
        UserLogin login = new UserLogin();
        login.setUserDetails(details);
        login.setUserAuthenticationToken(token);
        return login;
    }

    @Implementation
    protected static synchronized boolean isLoggedInNative(QobuzException e) {
        return token != null;
    }

    @Implementation
    protected static synchronized void logoutNative(QobuzException e) {
        token = null;
    }

    // ------------------------------------------------------------------ catalogue

    @Implementation
    protected static synchronized AlbumDetails getAlbumDetailsNative(String albumId, int offset, int limit, QobuzException e) {
        JSONObject json = albumJson(albumId);
        if (json == null) {
            e.setErrorEnum(NOT_FOUND);
            return null;
        }
        AlbumDetails details = new AlbumDetails();
        fillAlbum(details, json);
        details.setTracks(trackPage(albumTracks(json), offset, limit));
        return details;
    }

    @Implementation
    protected static synchronized AlbumDataSet getFeaturedAlbumCollectionDataSetNative(String type, int offset, int limit, int genreId,
                                                                                        QobuzException e) {
        // genreId is not used here, so every genre gets the same featured list, while the Qobuz
        // service narrows featured albums by genre.
        List<Album> albums = new ArrayList<>();
        for (JSONObject json : all("albums")) {
            if (contains(json.optJSONArray("featured"), Integer.parseInt(type))) {
                albums.add(album(json));
            }
        }
        return albumPage(albums, offset, limit);
    }

    @Implementation
    protected static synchronized PlaylistDataSet getFeaturedPlaylistDataSetNative(int offset, String type, int limit, int extra,
                                                                                    QobuzException e) {
        List<Playlist> list = new ArrayList<>();
        for (PlaylistEntry entry : playlists.values()) {
            if (entry.featured.contains(Integer.parseInt(type))) {
                list.add(playlist(entry, 0, 0));
            }
        }
        return playlistPage(list, offset, limit);
    }

    @Implementation
    protected static synchronized ArtistDetails getArtistDetailsNative(String artistId, int offset, int limit, String extra, QobuzException e) {
        JSONObject json = find(all("artists"), "id", artistId);
        if (json == null) {
            e.setErrorEnum(NOT_FOUND);
            return null;
        }
        ArtistDetails details = new ArtistDetails();
        fillArtist(details, json);
        List<Album> albums = new ArrayList<>();
        for (JSONObject album : all("albums")) {
            if (album.optInt("artist") == json.optInt("id")) {
                albums.add(album(album));
            }
        }
        details.setAlbums(albumPage(albums, offset, limit));
        return details;
    }

    @Implementation
    protected static synchronized Playlist getPlaylistDetailsNative(String playlistId, int offset, int limit, int extra, QobuzException e) {
        PlaylistEntry entry = playlists.get(toInt(playlistId));
        if (entry == null) {
            e.setErrorEnum(NOT_FOUND);
            return null;
        }
        return playlist(entry, offset, limit);
    }

    // ------------------------------------------------------------------ search

    @Implementation
    protected static synchronized SearchDataSet searchCatalogNative(String query, int offset, int limit, int dataSetType, QobuzException e) {
        SearchDataSet result = new SearchDataSet();
        result.setQuery(query);
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        // Matching is a case-insensitive substring test on titles and names, with results in
        // catalogue order, unlike the Qobuz search, which ranks its results by relevance.
        if (dataSetType == 0 || dataSetType == 4) {
            List<Track> tracks = new ArrayList<>();
            for (JSONObject album : all("albums")) {
                for (Track track : albumTracks(album)) {
                    if (matches(q, track.getTitle()) || matches(q, track.getArtistName())) {
                        tracks.add(track);
                    }
                }
            }
            result.setTrackDataSet(trackPage(tracks, offset, limit));
        }
        if (dataSetType == 1 || dataSetType == 4) {
            List<Album> albums = new ArrayList<>();
            for (JSONObject json : all("albums")) {
                Album album = album(json);
                if (matches(q, album.getTitle()) || matches(q, album.getArtistName())) {
                    albums.add(album);
                }
            }
            result.setAlbumDataSet(albumPage(albums, offset, limit));
        }
        if (dataSetType == 2 || dataSetType == 4) {
            List<Artist> artists = new ArrayList<>();
            for (JSONObject json : all("artists")) {
                if (matches(q, json.optString("name"))) {
                    artists.add(artist(json));
                }
            }
            result.setArtistDataSet(artistPage(artists, offset, limit));
        }
        if (dataSetType == 3 || dataSetType == 4) {
            List<Playlist> list = new ArrayList<>();
            for (PlaylistEntry entry : playlists.values()) {
                if (entry.isPublic && matches(q, entry.name)) {
                    list.add(playlist(entry, 0, 0));
                }
            }
            result.setPlaylistDataSet(playlistPage(list, offset, limit));
        }
        return result;
    }

    @Implementation
    protected static SearchDataSet searchTrackNative(String query, int offset, int limit, QobuzException e) {
        return searchCatalogNative(query, offset, limit, 0, e);
    }

    @Implementation
    protected static SearchDataSet searchAlbumNative(String query, int offset, int limit, QobuzException e) {
        return searchCatalogNative(query, offset, limit, 1, e);
    }

    @Implementation
    protected static SearchDataSet searchArtistNative(String query, int offset, int limit, QobuzException e) {
        return searchCatalogNative(query, offset, limit, 2, e);
    }

    @Implementation
    protected static SearchDataSet searchPlaylistNative(String query, int offset, int limit, QobuzException e) {
        return searchCatalogNative(query, offset, limit, 3, e);
    }

    @Implementation
    protected static synchronized AutoCompleteDataSet autoCompleteNative(String query, int offset, int limit, QobuzException e) {
        Set<String> names = new LinkedHashSet<>();
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (JSONObject artist : all("artists")) {
            names.add(artist.optString("name"));
        }
        for (JSONObject album : all("albums")) {
            names.add(album.optString("title"));
            for (Track track : albumTracks(album)) {
                names.add(track.getTitle());
            }
        }
        List<AutoComplete> items = new ArrayList<>();
        for (String name : names) {
            if (name.toLowerCase(Locale.ROOT).startsWith(q)) {
                AutoComplete item = new AutoComplete();
                item.setTerm(name);
                items.add(item);
            }
        }
        items = page(items, offset, limit);
        AutoCompleteDataSet result = new AutoCompleteDataSet();
        result.setAutocomplete(items.toArray(new AutoComplete[0]));
        result.setAutocompleteCount(items.size());
        return result;
    }

    // ------------------------------------------------------------------ favourites

    @Implementation
    protected static synchronized boolean createFavoritesNative(String userAuthToken, String favoriteTypes, String ids, QobuzException e) {
        return changeFavorites(userAuthToken, favoriteTypes, ids, true, e);
    }

    @Implementation
    protected static synchronized boolean deleteFavoritesNative(String userAuthToken, String favoriteTypes, String ids, QobuzException e) {
        return changeFavorites(userAuthToken, favoriteTypes, ids, false, e);
    }

    private static boolean changeFavorites(String userAuthToken, String favoriteTypes, String ids, boolean add, QobuzException e) {
        if (!signedIn(userAuthToken, e)) {
            return false;
        }
        String[] types = favoriteTypes.split(",");
        String[] idList = ids.split(",");
        if (favoriteTypes.isEmpty() || types.length != idList.length) {
            e.setErrorEnum(BAD_REQUEST);
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Set<String> set = favorites.get(Arrays.asList(FAVORITE_TYPES).indexOf(types[i]));
            if (add) {
                set.add(idList[i]);
            } else {
                set.remove(idList[i]);
            }
        }
        return true;
    }

    @Implementation
    protected static synchronized boolean isFavoriteNative(String itemId, int idType, QobuzException e) {
        return signedIn(token, e) && idType < FAVORITE_TYPES.length && favorites.get(idType).contains(itemId);
    }

    @Implementation
    protected static synchronized UserFavorites getUserFavoritesNative(int userId, int offset, int limit, QobuzException e) {
        if (!signedIn(token, e)) {
            return null;
        }
        List<Track> tracks = new ArrayList<>();
        for (String id : newestFirst(favorites.get(0))) {
            tracks.add(track(toInt(id)));
        }
        List<Album> albums = new ArrayList<>();
        for (String id : newestFirst(favorites.get(1))) {
            albums.add(album(albumJson(id)));
        }
        List<Artist> artists = new ArrayList<>();
        for (String id : newestFirst(favorites.get(2))) {
            artists.add(artist(find(all("artists"), "id", id)));
        }
        UserFavorites result = new UserFavorites();
        result.setTracks(trackPage(tracks, offset, limit));
        result.setAlbums(albumPage(albums, offset, limit));
        result.setArtists(artistPage(artists, offset, limit));
        return result;
    }

    // ------------------------------------------------------------------ playlists

    @Implementation
    protected static synchronized UserPlaylists getUserPlaylistDataSetNative(String userId, String order, int offset, int limit, int extra,
                                                                            QobuzException e) {
        if (!signedIn(token, e)) {
            return null;
        }
        List<Playlist> list = new ArrayList<>();
        for (PlaylistEntry entry : playlists.values()) {
            if (entry.ownerId == userId() || subscriptions.contains(entry.id)) {
                list.add(playlist(entry, 0, 0));
            }
        }
        if ("1".equals(order)) {
            Collections.reverse(list);
        }
        UserPlaylists result = new UserPlaylists();
        result.setPlaylistDataSet(playlistPage(list, offset, limit));
        return result;
    }

    @Implementation
    protected static synchronized Playlist createPlaylistNative(String userAuthToken, String name, boolean isPublic, boolean isCollaborative,
                                                                String description, String trackIds, QobuzException e) {
        if (!signedIn(userAuthToken, e)) {
            return null;
        }
        if (name == null || name.trim().isEmpty()) {
            e.setErrorEnum(BAD_REQUEST);
            return null;
        }
        PlaylistEntry entry = new PlaylistEntry();
        entry.id = nextPlaylistId++;
        entry.name = name;
        entry.description = description == null ? "" : description;
        // isCollaborative is not stored here, unlike Qobuz, which keeps the flag with the
        // playlist.
        entry.isPublic = isPublic;
        entry.ownerId = userId();
        entry.ownerName = catalogue.optJSONObject("account").optString("login");
        playlists.put(entry.id, entry);
        addTracks(entry, trackIds);
        return playlist(entry, 0, entry.tracks.size());
    }

    @Implementation
    protected static synchronized Playlist updatePlaylistNative(String userAuthToken, String name, String description, boolean isPublic,
                                                                boolean isCollaborative, String playlistId, QobuzException e) {
        PlaylistEntry entry = ownPlaylist(playlistId, e);
        if (entry == null || !signedIn(userAuthToken, e)) {
            return null;
        }
        // isPublic and isCollaborative are ignored on update, so a playlist keeps the visibility
        // it was created with, while Qobuz changes both.
        if (name != null && !name.trim().isEmpty()) {
            entry.name = name;
        }
        if (description != null) {
            entry.description = description;
        }
        return playlist(entry, 0, entry.tracks.size());
    }

    @Implementation
    protected static synchronized boolean deletePlaylistNative(String playlistId, QobuzException e) {
        PlaylistEntry entry = ownPlaylist(playlistId, e);
        return entry != null && playlists.remove(entry.id) != null;
    }

    @Implementation
    protected static synchronized Playlist addTracksToPlaylistNative(String playlistId, String trackIds, QobuzException e) {
        PlaylistEntry entry = ownPlaylist(playlistId, e);
        if (entry == null) {
            return null;
        }
        addTracks(entry, trackIds);
        return playlist(entry, 0, entry.tracks.size());
    }

    @Implementation
    protected static synchronized boolean subscribePlaylistNative(String playlistId, QobuzException e) {
        PlaylistEntry entry = othersPlaylist(playlistId, e);
        return entry != null && subscriptions.add(entry.id);
    }

    @Implementation
    protected static synchronized boolean unsubscribePlaylistNative(String playlistId, QobuzException e) {
        PlaylistEntry entry = othersPlaylist(playlistId, e);
        return entry != null && subscriptions.remove(entry.id);
    }

    @Implementation
    protected static synchronized boolean isSubscribedToPlaylistNative(String playlistId, QobuzException e) {
        return othersPlaylist(playlistId, e) != null && subscriptions.contains(toInt(playlistId));
    }

    // ------------------------------------------------------------------ purchases, streams, reports

    @Implementation
    protected static synchronized UserPurchases getUserPurchasesNative(String userId, String userAuthToken, boolean idsOnly, int offset,
                                                                      int limit, int dataSetType, QobuzException e) {
        if (!signedIn(userAuthToken, e)) {
            return null;
        }
        JSONObject purchases = catalogue.optJSONObject("purchases");
        UserPurchases result = new UserPurchases();
        if (dataSetType != 1) {
            List<Album> albums = new ArrayList<>();
            for (int i = 0; i < purchases.optJSONArray("albums").length(); i++) {
                albums.add(album(albumJson(purchases.optJSONArray("albums").optString(i))));
            }
            result.setAlbumDataSet(albumPage(albums, offset, limit));
        }
        if (dataSetType != 0) {
            List<Track> tracks = new ArrayList<>();
            for (int i = 0; i < purchases.optJSONArray("tracks").length(); i++) {
                tracks.add(track(purchases.optJSONArray("tracks").optInt(i)));
            }
            result.setTrackDataSet(trackPage(tracks, offset, limit));
        }
        return result;
    }

    /**
     * The format is the asked one, lowered to what the album has and, for an account without hi-res, to CD with a
     * restriction code telling so.
     */
    @Implementation
    protected static synchronized FileUrl getFileUrlNative(String trackId, int quality, int intent, QobuzException e) {
        if (!signedIn(token, e)) {
            return null;
        }
        Track track = track(toInt(trackId));
        if (track == null) {
            e.setErrorEnum(NOT_FOUND);
            return null;
        }
        int[] formats = {5, 6, 7, 27};
        int albumMax = albumJson(track.getAlbumId()).optInt("maxFormat");
        int format = 5;
        for (int f : formats) {
            if (f <= quality && f <= albumMax) {
                format = f;
            }
        }
        List<RestrictionsCode> restrictions = new ArrayList<>();
        if (format > 6 && !hiresAccount) {
            format = 6;
            restrictions.add(restriction("FormatRestrictedByFormatAvailability"));
        }
        String restricted = trackJson(toInt(trackId)).optString("restriction", null);
        if (restricted != null) {
            restrictions.add(restriction(restricted));
        }
        // Every format points at the same loopback WAV of silence and only the reported format,
        // depth and rate change, unlike Qobuz, whose file URL gives the track's own audio in the
        // chosen format.
        FileUrl url = new FileUrl();
        url.setTrackId(track.getTrackID());
        url.setFormatId(format);
        url.setBitDepth(format > 6 ? 24 : 16);
        url.setSamplingRate(format == 27 ? 192 : format == 7 ? 96 : 44.1);
        url.setMimeType("audio/wav");
        url.setUrl(streamBase() + "/qobuz/stream/" + trackId);
        url.setRestrictionsCode(restrictions.isEmpty() ? null : restrictions.toArray(new RestrictionsCode[0]));
        return url;
    }

    @Implementation
    protected static boolean reportStreamingStartNative(String trackId, String userAuthToken, String eventId, boolean isSample, int secondsToWait,
                                                        boolean isFailed, String formatId, String deviceId, boolean needsReporting,
                                                        boolean isFlushed, String intent, String mediaId, QobuzException e) {
        // Only the track id and token are used; the event id, format, device and timing fields are
        // dropped here, while Qobuz takes them as the content of the report.
        return report("START " + trackId, userAuthToken, e);
    }

    @Implementation
    protected static boolean reportStreamingEndNative(String trackId, String userAuthToken, String eventId, boolean isSample, int reportedTimeTrack,
                                                      boolean isFailed, String formatId, String deviceId, boolean needsReporting,
                                                      boolean isFlushed, String intent, String mediaId, QobuzException e) {
        return report("END " + trackId, userAuthToken, e);
    }

    private static synchronized boolean report(String report, String userAuthToken, QobuzException e) {
        if (offline) {
            e.setErrorEnum(UNREACHABLE);
            return false;
        }
        if (!signedIn(userAuthToken, e)) {
            return false;
        }
        reports.add(report);
        return true;
    }

    // ------------------------------------------------------------------ helpers

    private static boolean signedIn(String userAuthToken, QobuzException e) {
        if (token == null || !token.equals(userAuthToken)) {
            e.setErrorEnum(UNAUTHORIZED);
            return false;
        }
        return true;
    }

    private static PlaylistEntry ownPlaylist(String playlistId, QobuzException e) {
        PlaylistEntry entry = playlists.get(toInt(playlistId));
        if (entry == null) {
            e.setErrorEnum(NOT_FOUND);
            return null;
        }
        if (!signedIn(token, e)) {
            return null;
        }
        if (entry.ownerId != userId()) {
            e.setErrorEnum(UNAUTHORIZED);
            return null;
        }
        return entry;
    }

    private static PlaylistEntry othersPlaylist(String playlistId, QobuzException e) {
        PlaylistEntry entry = playlists.get(toInt(playlistId));
        if (entry == null) {
            e.setErrorEnum(NOT_FOUND);
            return null;
        }
        if (!signedIn(token, e)) {
            return null;
        }
        if (entry.ownerId == userId()) {
            e.setErrorEnum(BAD_REQUEST);
            return null;
        }
        return entry;
    }

    private static void addTracks(PlaylistEntry entry, String trackIds) {
        if (trackIds == null || trackIds.isEmpty()) {
            return;
        }
        for (String id : trackIds.split(",")) {
            if (track(toInt(id.trim())) != null) {
                entry.tracks.add(new int[]{nextPlaylistTrackId++, toInt(id.trim())});
            }
        }
    }

    private static int userId() {
        return catalogue.optJSONObject("account").optInt("userId");
    }

    private static List<JSONObject> all(String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = catalogue.optJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject json : list) {
            if (json.optString(key).equals(value)) {
                return json;
            }
        }
        return null;
    }

    private static JSONObject albumJson(String albumId) {
        return find(all("albums"), "id", albumId);
    }

    private static JSONObject trackJson(int trackId) {
        for (JSONObject album : all("albums")) {
            JSONObject track = find(listOf(album.optJSONArray("tracks")), "id", String.valueOf(trackId));
            if (track != null) {
                return track;
            }
        }
        return null;
    }

    private static List<JSONObject> listOf(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static Artist artist(JSONObject json) {
        Artist artist = new Artist();
        fillArtist(artist, json);
        return artist;
    }

    private static void fillArtist(Artist artist, JSONObject json) {
        artist.setArtistID(json.optInt("id"));
        artist.setName(json.optString("name"));
        int albums = 0;
        for (JSONObject album : all("albums")) {
            albums += album.optInt("artist") == json.optInt("id") ? 1 : 0;
        }
        artist.setAlbumsCount(albums);
    }

    private static Album album(JSONObject json) {
        Album album = new Album();
        fillAlbum(album, json);
        return album;
    }

    private static void fillAlbum(Album album, JSONObject json) {
        album.setAlbumId(json.optString("id"));
        album.setTitle(json.optString("title"));
        album.setArtist(artist(find(all("artists"), "id", json.optString("artist"))));
        album.setTrackCount(json.optJSONArray("tracks").length());
        album.setMaxBitDepth(json.optInt("maxFormat") > 6 ? 24 : 16);
        album.setMaxSamplingRate(json.optInt("maxFormat") == 27 ? 192 : json.optInt("maxFormat") == 7 ? 96 : 44.1);
        album.setHires(json.optInt("maxFormat") > 6);
        album.setStreamable(true);
        album.setDisplayable(true);
    }

    private static List<Track> albumTracks(JSONObject albumJson) {
        List<Track> tracks = new ArrayList<>();
        Album album = album(albumJson);
        JSONArray array = albumJson.optJSONArray("tracks");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Track track = new Track();
            track.setTrackID(json.optInt("id"));
            track.setTitle(json.optString("title"));
            track.setDuration(json.optInt("duration"));
            track.setTrackNumber(i + 1);
            track.setMediaNumber(1);
            track.setMaximumBitDepth(album.getMaxBitDepth());
            track.setMaximumSamplingRate(album.getMaxSamplingRate());
            track.setStreamable(true);
            track.setDisplayable(true);
            track.setAlbum(album);
            JSONArray purchased = catalogue.optJSONObject("purchases").optJSONArray("tracks");
            // All purchased tracks get one fixed purchase time and all others zero, unlike Qobuz,
            // which gives the time of each purchase.
            track.setPurchasedAt(contains(purchased, track.getTrackID()) ? 1500000000L : 0);
            tracks.add(track);
        }
        return tracks;
    }

    private static Track track(int trackId) {
        for (JSONObject album : all("albums")) {
            for (Track track : albumTracks(album)) {
                if (track.getTrackID() == trackId) {
                    return track;
                }
            }
        }
        return null;
    }

    private static Playlist playlist(PlaylistEntry entry, int offset, int limit) {
        Playlist playlist = new Playlist();
        playlist.setPlaylistId(entry.id);
        playlist.setName(entry.name);
        playlist.setDescription(entry.description);
        playlist.setPublic(entry.isPublic);
        Owner owner = new Owner();
        owner.setId(entry.ownerId);
        owner.setName(entry.ownerName);
        playlist.setOwner(owner);
        List<Track> tracks = new ArrayList<>();
        int duration = 0;
        for (int[] item : entry.tracks) {
            Track track = track(item[1]);
            track.setPlaylistTrackID(item[0]);
            duration += track.getDuration();
            tracks.add(track);
        }
        playlist.setTracksCount(tracks.size());
        playlist.setDuration(duration);
        playlist.setUsersCount(subscriptions.contains(entry.id) ? 1 : 0);
        if (limit > 0) {
            playlist.setTrackDataSet(trackPage(tracks, offset, limit));
        }
        return playlist;
    }

    private static RestrictionsCode restriction(String code) {
        RestrictionsCode restriction = new RestrictionsCode();
        restriction.setCode(code);
        return restriction;
    }

    private static TrackDataSet trackPage(List<Track> tracks, int offset, int limit) {
        TrackDataSet set = new TrackDataSet();
        List<Track> items = page(tracks, offset, limit);
        set.setOffset(offset);
        set.setLimit(limit);
        set.setTotal(tracks.size());
        set.setItems(items.toArray(new Track[0]));
        set.setItemsCount(items.size());
        return set;
    }

    private static AlbumDataSet albumPage(List<Album> albums, int offset, int limit) {
        AlbumDataSet set = new AlbumDataSet();
        List<Album> items = page(albums, offset, limit);
        set.setOffset(offset);
        set.setLimit(limit);
        set.setTotal(albums.size());
        set.setItems(items.toArray(new Album[0]));
        set.setItemsCount(items.size());
        return set;
    }

    private static PlaylistDataSet playlistPage(List<Playlist> list, int offset, int limit) {
        PlaylistDataSet set = new PlaylistDataSet();
        List<Playlist> items = page(list, offset, limit);
        set.setOffset(offset);
        set.setLimit(limit);
        set.setTotal(list.size());
        set.setItems(items.toArray(new Playlist[0]));
        set.setItemsCount(items.size());
        return set;
    }

    private static ArtistDataSet artistPage(List<Artist> artists, int offset, int limit) {
        ArtistDataSet set = new ArtistDataSet();
        List<Artist> items = page(artists, offset, limit);
        set.setOffset(offset);
        set.setLimit(limit);
        set.setTotal(artists.size());
        set.setItems(items.toArray(new Artist[0]));
        set.setItemsCount(items.size());
        return set;
    }

    private static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = limit <= 0 ? list.size() : Math.min(list.size(), from + limit);
        return new ArrayList<>(list.subList(from, to));
    }

    private static List<String> newestFirst(Set<String> set) {
        List<String> list = new ArrayList<>(set);
        Collections.reverse(list);
        return list;
    }

    private static boolean contains(JSONArray array, int value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(String query, String text) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Starts the loopback stream server on first use. Each stream is the track's duration of silence as 44.1 kHz
     * 16-bit stereo WAV, written as the reader takes it.
     */
    private static synchronized String streamBase() {
        if (streamServer == null) {
            try {
                streamServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                streamServer.createContext("/qobuz/stream/", exchange -> {
                    String path = exchange.getRequestURI().getPath();
                    streamRequests.add(path);
                    Track track = track(toInt(path.substring(path.lastIndexOf('/') + 1)));
                    int dataSize = (track == null ? 1 : track.getDuration()) * 176400;
                    ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                    header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                            .putShort((short) 2).putInt(44100).putInt(176400).putShort((short) 4).putShort((short) 16)
                            .put("data".getBytes()).putInt(dataSize);
                    exchange.getResponseHeaders().add("Content-Type", "audio/wav");
                    exchange.sendResponseHeaders(200, 44L + dataSize);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(header.array());
                        byte[] silence = new byte[65536];
                        for (int left = dataSize; left > 0; left -= silence.length) {
                            out.write(silence, 0, Math.min(left, silence.length));
                        }
                    } catch (java.io.IOException e) {
                        // the reader stopped reading (a check of the stream, or the next track)
                    }
                });
                streamServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable);
                    thread.setDaemon(true);
                    return thread;
                }));
                streamServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return "http://127.0.0.1:" + streamServer.getAddress().getPort();
    }
}
