// Stand-in for the native library "playfitidal" and the TIDAL service behind it: a Robolectric shadow of the natives of
// PlayFiTidalSDKJNI working on the small catalogue stubs/tidal/catalogue.json, with the session, favourites and the
// user's playlists (versioned by ETag) kept for the run, and a loopback HTTP server on 127.0.0.1 that serves the stream
// URLs (a WAV tone) and the cover art; reset() points the app's image host setting (tidal.image_host) at it.
// The stand-in account is signed out and has no subscription (no streaming) unless a test calls setSubscribed(true).
package stubs.tidal;

import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.Contributor;
import com.solrovia.playfi.sdk.tidal.ContributorResultSet;
import com.solrovia.playfi.sdk.tidal.Creator;
import com.solrovia.playfi.sdk.tidal.Error;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.LoginData;
import com.solrovia.playfi.sdk.tidal.Playback;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.RecoverPassword;
import com.solrovia.playfi.sdk.tidal.SearchAutoCompleteResultSet;
import com.solrovia.playfi.sdk.tidal.Subscriptions;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.imageio.ImageIO;

@Implements(className = "com.solrovia.playfi.sdk.tidal.PlayFiTidalSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiTidalSDKJNI {

    private static final int BAD_REQUEST = 400, UNAUTHORIZED = 401, FORBIDDEN = 403, NOT_FOUND = 404, PRECONDITION_FAILED = 412;
    // the library's enums, by ordinal
    private static final String[] QUALITIES = {"LOW", "HIGH", "LOSSLESS"};
    private static final String[] TYPE_LISTS = {"featured", "genres", "moods"};
    private static final String[] ALBUM_FILTERS = {"ALBUMS", "EPSANDSINGLES", "COMPILATIONS"};

    private static JSONObject catalogue;
    private static boolean signedIn;
    private static boolean subscribed;
    private static int nextPlaylist;
    private static final Map<String, PlaylistEntry> playlists = new LinkedHashMap<>();
    /** Favourites by kind ("track", "album", "artist", "playlist"), oldest first. */
    private static final Map<String, Set<String>> favorites = new LinkedHashMap<>();
    private static final List<String> mails = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> streamRequests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    private static class PlaylistEntry {
        String uuid, title, description, image;
        long creator;
        int version = 1;
        List<String> paths = new ArrayList<>();
        List<Integer> tracks = new ArrayList<>();
    }

    static {
        reset();
    }

    /** Brings the service back to its catalogue's state: signed out, not subscribed, no own playlists, no favourites. */
    public static synchronized void reset() {
        try (InputStream in = ShadowPlayFiTidalSDKJNI.class.getClassLoader().getResourceAsStream("stubs/tidal/catalogue.json")) {
            catalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException("stubs/tidal/catalogue.json", e);
        }
        signedIn = false;
        subscribed = false;
        nextPlaylist = 1;
        playlists.clear();
        for (JSONObject json : list("playlists")) {
            PlaylistEntry entry = new PlaylistEntry();
            entry.uuid = json.optString("uuid");
            entry.title = json.optString("title");
            entry.description = json.optString("description");
            entry.image = json.optString("image");
            entry.paths.addAll(strings(json, "paths"));
            for (int i = 0; i < json.optJSONArray("tracks").length(); i++) {
                entry.tracks.add(json.optJSONArray("tracks").optInt(i));
            }
            playlists.put(entry.uuid, entry);
        }
        favorites.clear();
        for (String kind : new String[]{"track", "album", "artist", "playlist"}) {
            favorites.put(kind, new LinkedHashSet<String>());
        }
        mails.clear();
        streamRequests.clear();
        System.setProperty("tidal.image_host", baseUrl());
    }

    /** A test's own call: the stand-in account has a HiFi subscription (true) or none. */
    public static synchronized void setSubscribed(boolean isSubscribed) {
        subscribed = isSubscribed;
    }

    /** The password reset mails the service sent, as "address". */
    public static List<String> getSentMails() {
        return new ArrayList<>(mails);
    }

    /** Paths of the streams fetched from the loopback server. */
    public static List<String> getStreamRequests() {
        return new ArrayList<>(streamRequests);
    }

    /** The tracks of a playlist, in order (for tests that check an edit). */
    public static synchronized List<Integer> getPlaylistTracks(String uuid) {
        return new ArrayList<>(playlists.get(uuid).tracks);
    }

    /**
     * Robolectric runs this method in place of the shadowed class's own static initializer, so
     * with this empty body none of that initializer's code runs under the tests, whereas the class
     * outside Robolectric runs its static initializer when it is first loaded.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    // ------------------------------------------------------------------ account

    @Implementation
    protected static void initNative(String path) {
    }

    @Implementation
    protected static synchronized LoginData loginNative(String username, String password, TidalException e) {
        JSONObject account = catalogue.optJSONObject("account");
        if (username == null || password == null || !(account.optString("username").equalsIgnoreCase(username.trim())
                || account.optString("email").equalsIgnoreCase(username.trim())) || !account.optString("password").equals(password)) {
            return fail(e, UNAUTHORIZED, 3001, "Username or password is wrong");
        }
        signedIn = true;
        LoginData data = new LoginData();
        data.setUserId(userId());
        data.setSessionId("session-" + System.nanoTime());
        data.setCountryCode(account.optString("countryCode"));
        return data;
    }

    @Implementation
    protected static synchronized void logoutNative(TidalException e) {
        signedIn = false;
    }

    @Implementation
    protected static synchronized boolean isUserLoggedInNative() {
        return signedIn;
    }

    @Implementation
    protected static synchronized Subscriptions getSubscriptionsNative(TidalException e) {
        if (!session(e)) {
            return null;
        }
        Subscriptions subscription = new Subscriptions();
        subscription.setStatus(subscribed ? "ACTIVE" : "INACTIVE");
        subscription.setType(subscribed ? "HIFI" : "FREE");
        subscription.setHighestSoundQuality(subscribed ? "LOSSLESS" : "LOW");
        subscription.setPremiumAccess(subscribed);
        subscription.setCanGetTrial(!subscribed);
        subscription.setValidUntil(subscribed ? "2030-01-01T00:00:00Z" : null);
        return subscription;
    }

    @Implementation
    protected static synchronized RecoverPassword getRecoverPasswordNative(String emailAddress, TidalException e) {
        if (emailAddress == null || !emailAddress.trim().equalsIgnoreCase(catalogue.optJSONObject("account").optString("email"))) {
            return fail(e, NOT_FOUND, 0, "No account with this e-mail address");
        }
        mails.add(emailAddress.trim());
        RecoverPassword recover = new RecoverPassword();
        recover.setResponseStatus("OK");
        recover.setCommunicationChannel("EMAIL");
        recover.setStatusMessage("Instructions were sent to " + emailAddress.trim());
        return recover;
    }

    // ------------------------------------------------------------------ editorial

    @Implementation
    protected static synchronized GenreResultSet getTypeListNative(String offset, String limit, int searchItem, TidalException e) {
        if (!session(e)) {
            return null;
        }
        List<Genre> genres = new ArrayList<>();
        for (JSONObject json : list(TYPE_LISTS[searchItem])) {
            Genre genre = new Genre();
            genre.setName(json.optString("name"));
            genre.setPath(json.optString("path"));
            genre.setImage(json.optString("image"));
            genre.setHasAlbums(!albumsFor(genre.getPath()).isEmpty());
            genre.setHasTracks(!tracksFor(genre.getPath()).isEmpty());
            genre.setHasPlaylists(!playlistsFor(genre.getPath()).isEmpty());
            genres.add(genre);
        }
        GenreResultSet set = new GenreResultSet();
        List<Genre> page = page(genres, offset, limit, e);
        set.setGenres(page == null ? null : page.toArray(new Genre[0]));
        set.setOffset(toInt(offset));
        set.setLimit(toInt(limit));
        set.setTotalNumberOfItems(genres.size());
        return page == null ? null : set;
    }

    @Implementation
    protected static synchronized AlbumResultSet getAlbumForTypeNative(String offset, String limit, int searchItem, String query, TidalException e) {
        return session(e) ? albums(albumsFor(query), offset, limit, e) : null;
    }

    @Implementation
    protected static synchronized TrackResultSet getTrackByTypeNative(String offset, String limit, String query, int searchItem, TidalException e) {
        return session(e) ? tracks(tracksFor(query), offset, limit, e) : null;
    }

    @Implementation
    protected static synchronized PlaylistResultSet getPlaylistForTypeNative(String offset, String limit, String query, int searchItem, TidalException e) {
        return session(e) ? playlists(playlistsFor(query), offset, limit, e) : null;
    }

    // ------------------------------------------------------------------ search

    @Implementation
    protected static synchronized ArtistResultSet searchArtistsNative(String offset, String limit, String query, TidalException e) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject artist : list("artists")) {
            if (contains(artist.optString("name"), query)) {
                found.add(artist);
            }
        }
        return session(e) ? artists(found, offset, limit, e) : null;
    }

    @Implementation
    protected static synchronized AlbumResultSet searchAlbumsNative(String offset, String limit, String query, TidalException e) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject album : list("albums")) {
            if (contains(album.optString("title"), query)) {
                found.add(album);
            }
        }
        return session(e) ? albums(found, offset, limit, e) : null;
    }

    @Implementation
    protected static synchronized TrackResultSet searchTracksNative(String offset, String limit, String query, TidalException e) {
        List<Integer> found = new ArrayList<>();
        for (int id : allTracks()) {
            if (contains(trackJson(id).optString("title"), query)) {
                found.add(id);
            }
        }
        return session(e) ? tracks(found, offset, limit, e) : null;
    }

    @Implementation
    protected static synchronized PlaylistResultSet searchPlaylistsNative(String offset, String limit, String query, TidalException e) {
        List<PlaylistEntry> found = new ArrayList<>();
        for (PlaylistEntry entry : playlists.values()) {
            if (entry.creator == 0 && contains(entry.title, query)) {
                found.add(entry);
            }
        }
        return session(e) ? playlists(found, offset, limit, e) : null;
    }

    /** Names with a word that begins with the query, of the given types. */
    @Implementation
    protected static synchronized SearchAutoCompleteResultSet searchAutoCompleteNative(String offset, String limit, String query, String types,
                                                                                      String desktops, TidalException e) {
        if (!session(e)) {
            return null;
        }
        List<String> kinds = Arrays.asList(types.split(","));
        List<JSONObject> artists = new ArrayList<>(), albums = new ArrayList<>();
        List<Integer> tracks = new ArrayList<>();
        List<PlaylistEntry> lists = new ArrayList<>();
        for (JSONObject artist : list("artists")) {
            if (kinds.contains("ARTIST") && begins(artist.optString("name"), query)) {
                artists.add(artist);
            }
        }
        for (JSONObject album : list("albums")) {
            if (kinds.contains("ALBUM") && begins(album.optString("title"), query)) {
                albums.add(album);
            }
        }
        for (int id : allTracks()) {
            if (kinds.contains("TRACK") && begins(trackJson(id).optString("title"), query)) {
                tracks.add(id);
            }
        }
        for (PlaylistEntry entry : playlists.values()) {
            if (kinds.contains("PLAYLIST") && entry.creator == 0 && begins(entry.title, query)) {
                lists.add(entry);
            }
        }
        SearchAutoCompleteResultSet set = new SearchAutoCompleteResultSet();
        set.setArtists(artists(artists, offset, limit, e).getArtists());
        set.setAlbums(albums(albums, offset, limit, e).getAlbums());
        set.setTracks(tracks(tracks, offset, limit, e).getTracks());
        set.setPlaylists(playlists(lists, offset, limit, e).getPlaylists());
        return set;
    }

    // ------------------------------------------------------------------ artists, albums, playlists, tracks

    @Implementation
    protected static synchronized TrackResultSet getTopTracksForArtistNative(String offset, String limit, String artistId, TidalException e) {
        if (!session(e) || artistJson(toInt(artistId)) == null) {
            return signedIn ? fail(e, NOT_FOUND, 0, "Artist not found") : null;
        }
        List<Integer> found = new ArrayList<>();
        for (int id : allTracks()) {
            if (trackArtist(id) == toInt(artistId)) {
                found.add(id);
            }
        }
        found.sort(Comparator.comparingInt((Integer id) -> -trackJson(id).optInt("popularity")));
        return tracks(found, offset, limit, e);
    }

    /** ALBUMS: the artist's albums; EPSANDSINGLES: the artist's EPs and singles; COMPILATIONS: albums of others with the artist's tracks. */
    @Implementation
    protected static synchronized AlbumResultSet getAlbumByArtistNative(int albumFilter, String artistId, String offset, String limit, TidalException e) {
        if (!session(e) || artistJson(toInt(artistId)) == null) {
            return signedIn ? fail(e, NOT_FOUND, 0, "Artist not found") : null;
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject album : list("albums")) {
            String type = album.optString("type");
            boolean own = album.optInt("artist") == toInt(artistId);
            boolean appears = false;
            for (JSONObject track : list(album, "tracks")) {
                appears |= track.optInt("artist", album.optInt("artist")) == toInt(artistId);
            }
            if (ALBUM_FILTERS[albumFilter].equals("ALBUMS") ? own && type.equals("ALBUM")
                    : ALBUM_FILTERS[albumFilter].equals("EPSANDSINGLES") ? own && (type.equals("EP") || type.equals("SINGLE"))
                    : !own && appears) {
                found.add(album);
            }
        }
        return albums(found, offset, limit, e);
    }

    @Implementation
    protected static synchronized TrackResultSet getAlbumTrackNative(String offset, String limit, String albumId, TidalException e) {
        JSONObject album = albumJson(toInt(albumId));
        if (!session(e) || album == null) {
            return signedIn ? fail(e, NOT_FOUND, 0, "Album not found") : null;
        }
        List<Integer> found = new ArrayList<>();
        for (JSONObject track : list(album, "tracks")) {
            found.add(track.optInt("id"));
        }
        return tracks(found, offset, limit, e);
    }

    @Implementation
    protected static synchronized Playlist getPlaylistDetailsNative(String playlistId, TidalException e) {
        PlaylistEntry entry = playlists.get(playlistId);
        if (!session(e) || entry == null) {
            return signedIn ? fail(e, NOT_FOUND, 0, "Playlist not found") : null;
        }
        return playlist(entry);
    }

    @Implementation
    protected static synchronized TrackResultSet getPlaylistTrackNative(String playlistId, String offset, String limit, int previousItem, int direction,
                                                                       TidalException e) {
        PlaylistEntry entry = playlists.get(playlistId);
        if (!session(e) || entry == null) {
            return signedIn ? fail(e, NOT_FOUND, 0, "Playlist not found") : null;
        }
        List<Integer> ordered = new ArrayList<>(entry.tracks);
        if (direction == 1) {
            Collections.reverse(ordered);
        }
        TrackResultSet set = tracks(ordered, offset, limit, e);
        if (set != null) {
            set.setEtag(String.valueOf(entry.version));
        }
        return set;
    }

    @Implementation
    protected static synchronized Track getTrackDetailsNative(String trackId, TidalException e) {
        if (!session(e) || trackJson(toInt(trackId)) == null) {
            return signedIn ? fail(e, NOT_FOUND, 0, "Track not found") : null;
        }
        return track(toInt(trackId));
    }

    /** The track's artist's other tracks, then the other tracks of the lists the track's album is in. */
    @Implementation
    protected static synchronized TrackResultSet getTrackRadioNative(String offset, String limit, String id, TidalException e) {
        int trackId = toInt(id);
        if (!session(e) || trackJson(trackId) == null) {
            return signedIn ? fail(e, NOT_FOUND, 0, "Track not found") : null;
        }
        List<Integer> found = new ArrayList<>();
        for (int other : allTracks()) {
            if (other != trackId && trackArtist(other) == trackArtist(trackId)) {
                found.add(other);
            }
        }
        for (String path : strings(albumOf(trackId), "paths")) {
            for (int other : tracksFor(path)) {
                if (other != trackId && !found.contains(other)) {
                    found.add(other);
                }
            }
        }
        return tracks(found, offset, limit, e);
    }

    @Implementation
    protected static synchronized ContributorResultSet getTrackContributorNative(String offset, String limit, String id, TidalException e) {
        if (!session(e) || trackJson(toInt(id)) == null) {
            return signedIn ? fail(e, NOT_FOUND, 0, "Track not found") : null;
        }
        List<Contributor> found = new ArrayList<>();
        JSONArray listed = catalogue.optJSONObject("contributors").optJSONArray(id);
        for (int i = 0; listed != null && i < listed.length(); i++) {
            found.add(contributor(listed.optJSONObject(i).optString("name"), listed.optJSONObject(i).optString("role")));
        }
        if (found.isEmpty()) {
            found.add(contributor(artistJson(trackArtist(toInt(id))).optString("name"), "Main Artist"));
        }
        ContributorResultSet set = new ContributorResultSet();
        List<Contributor> page = page(found, offset, limit, e);
        set.setContributors(page == null ? null : page.toArray(new Contributor[0]));
        set.setOffset(toInt(offset));
        set.setLimit(toInt(limit));
        set.setTotalNumberOfItems(found.size());
        return page == null ? null : set;
    }

    // ------------------------------------------------------------------ playback

    /** The stream of the track at the asked quality, capped by the subscription; refused without a subscription. */
    @Implementation
    protected static synchronized Playback getPlaybackTrackUrlNative(String trackId, int playbackQuality, TidalException e) {
        int id = toInt(trackId);
        JSONObject json = trackJson(id);
        if (!session(e)) {
            return null;
        }
        if (json == null) {
            return fail(e, NOT_FOUND, 0, "Track not found");
        }
        if (!subscribed) {
            return fail(e, FORBIDDEN, 4006, "No active subscription");
        }
        if (!json.optBoolean("allowStreaming", true) || !json.optBoolean("streamReady", true)) {
            return fail(e, FORBIDDEN, 4005, "Track is not available for streaming");
        }
        Playback playback = new Playback();
        playback.setTrackId(trackId);
        playback.setUrl(baseUrl() + "/tidal/stream/" + id + ".wav");
        playback.setSoundQuality(QUALITIES[Math.min(playbackQuality, QUALITIES.length - 1)]);
        return playback;
    }

    // ------------------------------------------------------------------ favourites

    @Implementation
    protected static synchronized ArtistResultSet getFavoriteArtistsNative(int direction, int orderType, int filter, String offset, String limit,
                                                                          TidalException e) {
        List<JSONObject> found = new ArrayList<>();
        for (String id : ordered("artist", direction, orderType == 1)) {
            found.add(artistJson(toInt(id)));
        }
        return session(e) ? artists(found, offset, limit, e) : null;
    }

    @Implementation
    protected static synchronized AlbumResultSet getFavoriteAlbumsNative(int direction, int sdkLogger, int filter, String offset, String limit,
                                                                        TidalException e) {
        List<JSONObject> found = new ArrayList<>();
        for (String id : ordered("album", direction, sdkLogger == 1)) {
            found.add(albumJson(toInt(id)));
        }
        return session(e) ? albums(found, offset, limit, e) : null;
    }

    @Implementation
    protected static synchronized TrackResultSet getFavoriteTrackssNative(int direction, int previousItem, int filter, String offset, String limit,
                                                                         TidalException e) {
        List<Integer> found = new ArrayList<>();
        for (String id : ordered("track", direction, previousItem == 1)) {
            found.add(toInt(id));
        }
        return session(e) ? tracks(found, offset, limit, e) : null;
    }

    @Implementation
    protected static synchronized PlaylistResultSet getFavoritePlaylistNative(int direction, int showEpisodeItem, int filter, String offset, String limit,
                                                                             TidalException e) {
        List<PlaylistEntry> found = new ArrayList<>();
        for (String uuid : ordered("playlist", direction, showEpisodeItem == 1)) {
            if (playlists.containsKey(uuid)) {
                found.add(playlists.get(uuid));
            }
        }
        return session(e) ? playlists(found, offset, limit, e) : null;
    }

    @Implementation
    protected static boolean addTrackToFavoriteNative(String trackId, TidalException e) {
        return favorite("track", trackId, trackJson(toInt(trackId)) != null, true, e);
    }

    @Implementation
    protected static boolean removeTrackFromFavoritesNative(String trackId, TidalException e) {
        return favorite("track", trackId, true, false, e);
    }

    @Implementation
    protected static boolean addAlbumToFavoriteNative(String albumId, TidalException e) {
        return favorite("album", albumId, albumJson(toInt(albumId)) != null, true, e);
    }

    @Implementation
    protected static boolean removeAlbumFromFavoritesNative(String albumId, TidalException e) {
        return favorite("album", albumId, true, false, e);
    }

    @Implementation
    protected static boolean addArtistToFavoriteNative(String artistId, TidalException e) {
        return favorite("artist", artistId, artistJson(toInt(artistId)) != null, true, e);
    }

    @Implementation
    protected static boolean removeArtistFromFavoritesNative(String artistId, TidalException e) {
        return favorite("artist", artistId, true, false, e);
    }

    @Implementation
    protected static boolean addPlaylistToFavoriteNative(String playlistId, TidalException e) {
        return favorite("playlist", playlistId, playlists.containsKey(playlistId), true, e);
    }

    @Implementation
    protected static boolean removePlaylistFromFavoritesNative(String playlistId, TidalException e) {
        return favorite("playlist", playlistId, true, false, e);
    }

    @Implementation
    protected static synchronized boolean isFavoritePlaylistNative(String playlistId, TidalException e) {
        return session(e) && favorites.get("playlist").contains(playlistId);
    }

    @Implementation
    protected static synchronized boolean isFavoriteAlbumNative(long albumId, TidalException e) {
        return session(e) && favorites.get("album").contains(String.valueOf(albumId));
    }

    @Implementation
    protected static synchronized boolean isFavoriteArtistNative(long artistId, TidalException e) {
        return session(e) && favorites.get("artist").contains(String.valueOf(artistId));
    }

    @Implementation
    protected static synchronized boolean isFavoriteTrackNative(int trackId, TidalException e) {
        return session(e) && favorites.get("track").contains(String.valueOf(trackId));
    }

    // ------------------------------------------------------------------ user playlists

    @Implementation
    protected static synchronized PlaylistResultSet getUserPlaylistsNative(String offset, String limit, int orderType, int orderParam, TidalException e) {
        List<PlaylistEntry> own = new ArrayList<>();
        for (PlaylistEntry entry : playlists.values()) {
            if (entry.creator == userId()) {
                own.add(entry);
            }
        }
        if (orderType == 1) {
            own.sort(Comparator.comparing((PlaylistEntry p) -> p.title.toLowerCase(Locale.ROOT)));
        }
        if (orderParam == 1) {
            Collections.reverse(own);
        }
        return session(e) ? playlists(own, offset, limit, e) : null;
    }

    @Implementation
    protected static synchronized Playlist createPlaylistNative(String title, String description, TidalException e) {
        if (!session(e)) {
            return null;
        }
        if (title == null || title.trim().isEmpty()) {
            return fail(e, BAD_REQUEST, 0, "A playlist needs a title");
        }
        PlaylistEntry entry = new PlaylistEntry();
        entry.uuid = String.format(Locale.ROOT, "u%03d-%04d", userId() % 1000, nextPlaylist++);
        entry.title = title.trim();
        entry.description = description;
        entry.creator = userId();
        playlists.put(entry.uuid, entry);
        return playlist(entry);
    }

    @Implementation
    protected static synchronized boolean deletePlaylistNative(String playlistId, String ifMatch, TidalException e) {
        PlaylistEntry entry = editable(playlistId, ifMatch, e);
        if (entry == null) {
            return false;
        }
        playlists.remove(playlistId);
        favorites.get("playlist").remove(playlistId);
        return true;
    }

    @Implementation
    protected static synchronized boolean updatePlaylistNative(String playlistId, String title, String ifMatch, TidalException e) {
        PlaylistEntry entry = editable(playlistId, ifMatch, e);
        if (entry == null) {
            return false;
        }
        if (title == null || title.trim().isEmpty()) {
            fail(e, BAD_REQUEST, 0, "A playlist needs a title");
            return false;
        }
        entry.title = title.trim();
        entry.version++;
        return true;
    }

    /** Adds the tracks at the index (the end when beyond it); onDupes 0 adds duplicates, 1 skips them. No ETag is asked. */
    @Implementation
    protected static synchronized String addTracksInPlaylistNative(String playlistId, String toIndex, String onDupes, String trackIds, TidalException e) {
        PlaylistEntry entry = playlists.get(playlistId);
        PlaylistEntry own = entry == null ? null : editable(playlistId, String.valueOf(entry.version), e);
        if (own == null) {
            return entry == null ? fail(e, NOT_FOUND, 0, "Playlist not found") : null;
        }
        List<Integer> added = new ArrayList<>();
        for (String id : trackIds.split(",")) {
            if (trackJson(toInt(id)) == null) {
                return fail(e, BAD_REQUEST, 0, "Unknown track " + id);
            }
            if (!("1".equals(onDupes) && own.tracks.contains(toInt(id)))) {
                added.add(toInt(id));
            }
        }
        own.tracks.addAll(Math.max(0, Math.min(toInt(toIndex), own.tracks.size())), added);
        return String.valueOf(++own.version);
    }

    @Implementation
    protected static synchronized String deleteTracksFromPlaylistNative(String playlistId, String ifMatch, String trackIndecies, TidalException e) {
        PlaylistEntry entry = editable(playlistId, ifMatch, e);
        if (entry == null) {
            return null;
        }
        List<Integer> indices = indices(trackIndecies, entry.tracks.size());
        if (indices == null) {
            return fail(e, BAD_REQUEST, 0, "Bad track index");
        }
        indices.sort(Collections.reverseOrder());
        for (int index : indices) {
            entry.tracks.remove(index);
        }
        return String.valueOf(++entry.version);
    }

    @Implementation
    protected static synchronized String addAlbumTracksToPlaylistNative(String albumId, String playlistId, String ifMatch, TidalException e) {
        JSONObject album = albumJson(toInt(albumId));
        PlaylistEntry entry = editable(playlistId, ifMatch, e);
        if (entry == null) {
            return null;
        }
        if (album == null) {
            return fail(e, NOT_FOUND, 0, "Album not found");
        }
        for (JSONObject track : list(album, "tracks")) {
            entry.tracks.add(track.optInt("id"));
        }
        return String.valueOf(++entry.version);
    }

    @Implementation
    protected static synchronized String addPlaylistTracksToPlaylistNative(String playlistId, String sourcePlaylistId, String ifMatch, TidalException e) {
        PlaylistEntry source = playlists.get(sourcePlaylistId);
        PlaylistEntry entry = editable(playlistId, ifMatch, e);
        if (entry == null) {
            return null;
        }
        if (source == null) {
            return fail(e, NOT_FOUND, 0, "Playlist not found");
        }
        entry.tracks.addAll(new ArrayList<>(source.tracks));
        return String.valueOf(++entry.version);
    }

    @Implementation
    protected static synchronized String moveTracksInPlaylistNative(String playlistId, String ifMatch, String fromIndex, String toIndex, TidalException e) {
        PlaylistEntry entry = editable(playlistId, ifMatch, e);
        if (entry == null) {
            return null;
        }
        List<Integer> from = indices(fromIndex, entry.tracks.size());
        int to = toInt(toIndex);
        if (from == null || to < 0 || to > entry.tracks.size()) {
            return fail(e, BAD_REQUEST, 0, "Bad track index");
        }
        Collections.sort(from);
        List<Integer> moved = new ArrayList<>();
        int before = 0;
        for (int i = from.size() - 1; i >= 0; i--) {
            moved.add(0, entry.tracks.remove((int) from.get(i)));
            before += from.get(i) < to ? 1 : 0;
        }
        entry.tracks.addAll(Math.min(to - before, entry.tracks.size()), moved);
        return String.valueOf(++entry.version);
    }

    // ------------------------------------------------------------------ helpers

    private static <T> T fail(TidalException e, int status, int subStatus, String message) {
        Error error = new Error();
        error.setStatus(status);
        error.setSubStatus(subStatus);
        error.setUserMessage(message);
        e.setError(error);
        e.setErrorEnum(status);
        return null;
    }

    private static boolean session(TidalException e) {
        if (!signedIn) {
            fail(e, UNAUTHORIZED, 6001, "Not signed in");
        }
        return signedIn;
    }

    private static synchronized boolean favorite(String kind, String id, boolean exists, boolean add, TidalException e) {
        if (!session(e)) {
            return false;
        }
        if (!exists) {
            fail(e, NOT_FOUND, 0, "Not found");
            return false;
        }
        if (add) {
            favorites.get(kind).add(id);
        } else {
            favorites.get(kind).remove(id);
        }
        return true;
    }

    /** The favourites of the kind: DATE order is the order they were added (newest last), or by name; direction 1 reverses. */
    private static List<String> ordered(String kind, int direction, boolean byName) {
        List<String> ids = new ArrayList<>(favorites.get(kind));
        if (byName) {
            ids.sort(Comparator.comparing(ShadowPlayFiTidalSDKJNI::nameOf));
        }
        if (direction == 1) {
            Collections.reverse(ids);
        }
        return ids;
    }

    private static String nameOf(String id) {
        JSONObject json = trackJson(toInt(id));
        if (json == null) {
            json = albumJson(toInt(id));
        }
        if (json == null) {
            json = artistJson(toInt(id));
        }
        return json != null ? json.optString("title", json.optString("name")) : playlists.get(id).title;
    }

    /** The user's own playlist, when the ETag it was read with is still its ETag. */
    private static PlaylistEntry editable(String playlistId, String ifMatch, TidalException e) {
        PlaylistEntry entry = playlists.get(playlistId);
        if (!session(e)) {
            return null;
        }
        if (entry == null) {
            return fail(e, NOT_FOUND, 0, "Playlist not found");
        }
        if (entry.creator != userId()) {
            return fail(e, FORBIDDEN, 0, "Only the playlist's creator may change it");
        }
        if (!String.valueOf(entry.version).equals(ifMatch)) {
            return fail(e, PRECONDITION_FAILED, 0, "The playlist was changed meanwhile");
        }
        return entry;
    }

    /** Comma-separated indices, each within the size; null when one isn't. */
    private static List<Integer> indices(String csv, int size) {
        List<Integer> result = new ArrayList<>();
        for (String index : csv.split(",")) {
            int i = toInt(index);
            if (i < 0 || i >= size || result.contains(i)) {
                return null;
            }
            result.add(i);
        }
        return result;
    }

    private static <T> List<T> page(List<T> all, String offset, String limit, TidalException e) {
        int from = toInt(offset), count = toInt(limit);
        if (from < 0 || count < 0) {
            return fail(e, BAD_REQUEST, 0, "Bad offset or limit");
        }
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + count)));
    }

    private static ArtistResultSet artists(List<JSONObject> all, String offset, String limit, TidalException e) {
        List<JSONObject> page = page(all, offset, limit, e);
        if (page == null) {
            return null;
        }
        List<Artist> artists = new ArrayList<>();
        for (JSONObject json : page) {
            artists.add(artist(json.optInt("id")));
        }
        ArtistResultSet set = new ArtistResultSet();
        set.setArtists(artists.toArray(new Artist[0]));
        set.setOffset(toInt(offset));
        set.setLimit(toInt(limit));
        set.setTotalNumberOfItems(all.size());
        return set;
    }

    private static AlbumResultSet albums(List<JSONObject> all, String offset, String limit, TidalException e) {
        List<JSONObject> page = page(all, offset, limit, e);
        if (page == null) {
            return null;
        }
        List<Album> albums = new ArrayList<>();
        for (JSONObject json : page) {
            albums.add(album(json));
        }
        AlbumResultSet set = new AlbumResultSet();
        set.setAlbums(albums.toArray(new Album[0]));
        set.setOffset(toInt(offset));
        set.setLimit(toInt(limit));
        set.setTotalNumberOfItems(all.size());
        return set;
    }

    private static TrackResultSet tracks(List<Integer> all, String offset, String limit, TidalException e) {
        List<Integer> page = page(all, offset, limit, e);
        if (page == null) {
            return null;
        }
        List<Track> tracks = new ArrayList<>();
        for (int id : page) {
            tracks.add(track(id));
        }
        TrackResultSet set = new TrackResultSet();
        set.setTracks(tracks.toArray(new Track[0]));
        set.setOffset(toInt(offset));
        set.setLimit(toInt(limit));
        set.setTotalNumberOfItems(all.size());
        return set;
    }

    private static PlaylistResultSet playlists(List<PlaylistEntry> all, String offset, String limit, TidalException e) {
        List<PlaylistEntry> page = page(all, offset, limit, e);
        if (page == null) {
            return null;
        }
        List<Playlist> lists = new ArrayList<>();
        for (PlaylistEntry entry : page) {
            lists.add(playlist(entry));
        }
        PlaylistResultSet set = new PlaylistResultSet();
        set.setPlaylists(lists.toArray(new Playlist[0]));
        set.setOffset(toInt(offset));
        set.setLimit(toInt(limit));
        set.setTotalNumberOfItems(all.size());
        return set;
    }

    private static Artist artist(int id) {
        JSONObject json = artistJson(id);
        Artist artist = new Artist();
        artist.setId(id);
        artist.setName(json.optString("name"));
        artist.setPicture(json.optString("picture"));
        return artist;
    }

    private static Album album(JSONObject json) {
        Album album = new Album();
        album.setId(json.optInt("id"));
        album.setTitle(json.optString("title"));
        album.setCover(json.optString("cover"));
        album.setType(json.optString("type"));
        album.setReleaseDate(json.optString("released"));
        album.setArtist(artist(json.optInt("artist")));
        album.setArtists(new Artist[]{album.getArtist()});
        album.setNumberOfTracks(json.optJSONArray("tracks").length());
        album.setNumberOfVolumes(1);
        long duration = 0;
        for (JSONObject track : list(json, "tracks")) {
            duration += track.optInt("duration");
        }
        album.setDuration(duration);
        album.setAllowStreaming(true);
        album.setStreamReady(true);
        return album;
    }

    private static Track track(int id) {
        JSONObject json = trackJson(id);
        JSONObject albumJson = albumOf(id);
        Track track = new Track();
        track.setId(id);
        track.setTitle(json.optString("title"));
        track.setDuration(json.optInt("duration"));
        track.setPopularity(json.optInt("popularity"));
        track.setVolumeNumber(1);
        List<JSONObject> albumTracks = list(albumJson, "tracks");
        for (int i = 0; i < albumTracks.size(); i++) {
            if (albumTracks.get(i).optInt("id") == id) {
                track.setTrackNumber(i + 1);
            }
        }
        track.setAllowStreaming(json.optBoolean("allowStreaming", true));
        track.setStreamReady(json.optBoolean("streamReady", true));
        track.setPremiumStreamingOnly(json.optBoolean("premiumStreamingOnly", false));
        track.setArtist(artist(trackArtist(id)));
        track.setAlbum(album(albumJson));
        return track;
    }

    private static Playlist playlist(PlaylistEntry entry) {
        Playlist playlist = new Playlist();
        playlist.setUuid(entry.uuid);
        playlist.setTitle(entry.title);
        playlist.setDescription(entry.description);
        playlist.setImage(entry.image);
        playlist.setType(entry.creator == 0 ? "EDITORIAL" : "USER");
        playlist.setPublicPlaylist(entry.creator == 0);
        playlist.setNumberOfTracks(entry.tracks.size());
        long duration = 0;
        for (int id : entry.tracks) {
            duration += trackJson(id).optInt("duration");
        }
        playlist.setDuration(duration);
        playlist.setEtagVal(String.valueOf(entry.version));
        Creator creator = new Creator();
        creator.setId(entry.creator);
        creator.setName(entry.creator == 0 ? "TIDAL" : catalogue.optJSONObject("account").optString("username"));
        playlist.setCreator(creator);
        return playlist;
    }

    private static Contributor contributor(String name, String role) {
        Contributor contributor = new Contributor();
        contributor.setName(name);
        contributor.setRole(role);
        return contributor;
    }

    private static List<JSONObject> albumsFor(String path) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject album : list("albums")) {
            if (strings(album, "paths").contains(path)) {
                found.add(album);
            }
        }
        return found;
    }

    private static List<Integer> tracksFor(String path) {
        List<Integer> found = new ArrayList<>();
        for (JSONObject album : albumsFor(path)) {
            for (JSONObject track : list(album, "tracks")) {
                found.add(track.optInt("id"));
            }
        }
        return found;
    }

    private static List<PlaylistEntry> playlistsFor(String path) {
        List<PlaylistEntry> found = new ArrayList<>();
        for (PlaylistEntry entry : playlists.values()) {
            if (entry.paths.contains(path)) {
                found.add(entry);
            }
        }
        return found;
    }

    private static List<Integer> allTracks() {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject album : list("albums")) {
            for (JSONObject track : list(album, "tracks")) {
                ids.add(track.optInt("id"));
            }
        }
        return ids;
    }

    private static JSONObject artistJson(int id) {
        for (JSONObject artist : list("artists")) {
            if (artist.optInt("id") == id) {
                return artist;
            }
        }
        return null;
    }

    private static JSONObject albumJson(int id) {
        for (JSONObject album : list("albums")) {
            if (album.optInt("id") == id) {
                return album;
            }
        }
        return null;
    }

    private static JSONObject albumOf(int trackId) {
        for (JSONObject album : list("albums")) {
            for (JSONObject track : list(album, "tracks")) {
                if (track.optInt("id") == trackId) {
                    return album;
                }
            }
        }
        return null;
    }

    private static JSONObject trackJson(int id) {
        JSONObject album = albumOf(id);
        if (album != null) {
            for (JSONObject track : list(album, "tracks")) {
                if (track.optInt("id") == id) {
                    return track;
                }
            }
        }
        return null;
    }

    private static int trackArtist(int trackId) {
        return trackJson(trackId).optInt("artist", albumOf(trackId).optInt("artist"));
    }

    private static List<JSONObject> list(String name) {
        return list(catalogue, name);
    }

    private static List<JSONObject> list(JSONObject parent, String name) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = parent.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    private static List<String> strings(JSONObject parent, String name) {
        List<String> items = new ArrayList<>();
        JSONArray array = parent.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.optString(i));
        }
        return items;
    }

    private static long userId() {
        return catalogue.optJSONObject("account").optLong("userId");
    }

    private static boolean contains(String name, String query) {
        return query != null && !query.trim().isEmpty() && name.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT));
    }

    private static boolean begins(String name, String query) {
        if (query == null || query.trim().isEmpty()) {
            return false;
        }
        for (String word : name.toLowerCase(Locale.ROOT).split(" ")) {
            if (word.startsWith(query.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Starts the loopback server on first use: /tidal/stream/<id>.wav is two seconds of a 440 Hz tone as 16-bit mono
     * WAV, /images/... a small solid PNG whose colour comes from the image id.
     */
    private static synchronized String baseUrl() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/tidal/stream/", exchange -> {
                    streamRequests.add(exchange.getRequestURI().getPath());
                    int rate = 8000, samples = rate * 2;
                    ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
                    wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                            .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                            .put("data".getBytes()).putInt(samples * 2);
                    for (int i = 0; i < samples; i++) {
                        wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
                    }
                    exchange.getResponseHeaders().add("Content-Type", "audio/wav");
                    exchange.sendResponseHeaders(200, wav.capacity());
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(wav.array());
                    }
                });
                server.createContext("/images/", exchange -> {
                    BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                    int rgb = 0x404040 | (exchange.getRequestURI().getPath().hashCode() & 0x7f7f7f);
                    for (int i = 0; i < 256; i++) {
                        image.setRGB(i % 16, i / 16, rgb);
                    }
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    exchange.getResponseHeaders().add("Content-Type", "image/png");
                    exchange.sendResponseHeaders(200, png.size());
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(png.toByteArray());
                    }
                });
                server.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
