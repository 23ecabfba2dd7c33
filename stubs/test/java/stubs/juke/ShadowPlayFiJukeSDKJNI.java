// Stand-in for the native library "playfijuke" and the Juke service behind it: a Robolectric shadow of the natives of
// PlayFiJukeSDKJNI working on the small catalogue stubs/juke/catalogue.json. Its links are opaque paths ("/albums/al1",
// "/me/favorite-tracks"), lists come in pages of 10 with a "next" link, search filters the catalogue by name, and the
// user's favourites and playlists are kept for the run (the ETag of the user's lists changes with each change). A
// loopback HTTP server on 127.0.0.1 serves the stream URLs (a WAV tone). The stand-in account is signed out and has no
// active subscription unless a test calls setSubscribed(true).
package stubs.juke;

import com.solrovia.playfi.sdk.juke.Album;
import com.solrovia.playfi.sdk.juke.AlbumDataSet;
import com.solrovia.playfi.sdk.juke.Artist;
import com.solrovia.playfi.sdk.juke.ArtistDataSet;
import com.solrovia.playfi.sdk.juke.Chart;
import com.solrovia.playfi.sdk.juke.ChartDataSet;
import com.solrovia.playfi.sdk.juke.Entry;
import com.solrovia.playfi.sdk.juke.EntryDataSet;
import com.solrovia.playfi.sdk.juke.Genre;
import com.solrovia.playfi.sdk.juke.GenreDataSet;
import com.solrovia.playfi.sdk.juke.HttpOption;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.Link;
import com.solrovia.playfi.sdk.juke.LoginInfo;
import com.solrovia.playfi.sdk.juke.PlaybackDataSet;
import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.sdk.juke.PlaylistDataSet;
import com.solrovia.playfi.sdk.juke.Radio;
import com.solrovia.playfi.sdk.juke.RadioDataSet;
import com.solrovia.playfi.sdk.juke.RootJuke;
import com.solrovia.playfi.sdk.juke.Search;
import com.solrovia.playfi.sdk.juke.SearchDataSet;
import com.solrovia.playfi.sdk.juke.Subscription;
import com.solrovia.playfi.sdk.juke.SubscriptionDataSet;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.sdk.juke.TrackDataSet;
import com.solrovia.playfi.sdk.juke.UserInfo;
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
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

@Implements(className = "com.solrovia.playfi.sdk.juke.PlayFiJukeSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiJukeSDKJNI {

    private static final int PAGE = 10;
    private static final int NOT_MODIFIED = 304, BAD_REQUEST = 400, UNAUTHORIZED = 401, PAYMENT_REQUIRED = 402,
            NOT_FOUND = 404, INVALID_CREDENTIAL = -93;

    private static JSONObject catalogue;
    private static boolean signedIn;
    private static boolean subscribed;
    private static int version;
    private static int failNext;
    /** The user's favourites by kind (track, album, playlist), oldest first, and the user's own playlists. */
    private static final Map<String, Set<String>> favorites = new LinkedHashMap<>();
    private static final Map<String, JSONObject> userPlaylists = new LinkedHashMap<>();
    /** The ids of the tracks whose stream the speaker fetched, in order. */
    public static final List<String> streamRequests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    /** A fresh service: the catalogue as its file has it, signed out, no subscription, nothing in the library. */
    public static synchronized void reset() {
        try (InputStream in = ShadowPlayFiJukeSDKJNI.class.getResourceAsStream("/stubs/juke/catalogue.json")) {
            catalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        signedIn = false;
        subscribed = false;
        version = 0;
        failNext = 0;
        favorites.clear();
        for (String kind : new String[]{"track", "album", "playlist"}) {
            favorites.put(kind, new LinkedHashSet<String>());
        }
        userPlaylists.clear();
        streamRequests.clear();
    }

    /** The account's subscription: active, or expired. */
    public static void setSubscribed(boolean active) {
        subscribed = active;
    }

    /** The catalogue of the run, for a test to change. */
    public static JSONObject catalogue() {
        return catalogue;
    }

    /** The service answers its next request with this error code. */
    public static void failNextCall(int code) {
        failNext = code;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    // ------------------------------------------------------------------ the catalogue

    private static JSONObject item(String kind, String id) {
        if (kind.equals("playlist") && userPlaylists.containsKey(id)) {
            return userPlaylists.get(id);
        }
        JSONObject all = catalogue.optJSONObject(kind + "s");
        return all != null && id != null ? all.optJSONObject(id) : null;
    }

    private static List<String> ids(JSONArray array) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    private static List<String> all(String kind) {
        List<String> ids = new ArrayList<>();
        for (Iterator<String> it = catalogue.optJSONObject(kind + "s").keys(); it.hasNext(); ) {
            ids.add(it.next());
        }
        return ids;
    }

    private static String albumOf(String track) {
        return item("track", track).optString("album");
    }

    private static String artistOf(String kind, String id) {
        return item("album", kind.equals("track") ? albumOf(id) : id).optString("artist");
    }

    private static List<String> refs(String kind, List<String> ids) {
        List<String> refs = new ArrayList<>();
        for (String id : ids) {
            refs.add(kind + ":" + id);
        }
        return refs;
    }

    /** The items (kind:id) of a list link, or null when the link names no list. */
    private static List<String> items(String path, String criterion) {
        String[] p = path.split("/");
        String last = p[p.length - 1];
        List<String> result = new ArrayList<>();
        if (path.startsWith("/artists/") && item("artist", p[2]) != null) {
            for (String album : all("album")) {
                if (item("album", album).optString("artist").equals(p[2])) {
                    if (p.length == 3) {
                        result.add("album:" + album);
                    }
                    result.addAll(refs("track", ids(item("album", album).optJSONArray("tracks"))));
                }
            }
        } else if (path.startsWith("/albums/") && item("album", last) != null) {
            result.addAll(refs("track", ids(item("album", last).optJSONArray("tracks"))));
        } else if (path.equals("/genres")) {
            for (String album : all("album")) {
                if (!result.contains("genre:" + item("album", album).optString("genre"))) {
                    result.add("genre:" + item("album", album).optString("genre"));
                }
            }
        } else if (path.startsWith("/genres/")) {
            for (String album : all("album")) {
                if (item("album", album).optString("genre").equals(last)) {
                    result.add("album:" + album);
                }
            }
        } else if (path.equals("/playlists/promoted") || path.equals("/playlists/popular")) {
            for (String playlist : all("playlist")) {
                if (item("playlist", playlist).optString("list").equals(last)) {
                    result.add("playlist:" + playlist);
                }
            }
        } else if (path.matches("(/me)?/playlists/[^/]+(/entries)?") && item("playlist", idOf(path)) != null) {
            result.addAll(refs("track", ids(item("playlist", idOf(path)).optJSONArray("tracks"))));
        } else if (path.equals("/me/playlists")) {
            result.addAll(refs("playlist", new ArrayList<>(userPlaylists.keySet())));
        } else if (path.equals("/radios")) {
            result.addAll(refs("radio", all("radio")));
        } else if (path.startsWith("/radios/") && item("radio", last) != null) {
            result.addAll(refs("track", ids(item("radio", last).optJSONArray("tracks"))));
        } else if (path.matches("/charts/(albums|tracks)")) {
            result.add("chart:" + last);
        } else if (path.matches("/charts/(albums|tracks)/top")) {
            result.addAll(refs(p[2].equals("albums") ? "album" : "track", ids(catalogue.optJSONObject("charts").optJSONObject(p[2]).optJSONArray("items"))));
        } else if (path.equals("/highlights") || path.equals("/newcomers")) {
            result.addAll(refs("album", ids(catalogue.optJSONArray(last))));
        } else if (path.startsWith("/search/")) {
            String query = criterion == null ? "" : criterion.toLowerCase(Locale.ROOT);
            for (String kind : last.equals("auto-complete") ? new String[]{"artist", "album", "track", "playlist"} : new String[]{last.substring(0, last.length() - 1)}) {
                for (String id : all(kind)) {
                    if (!query.isEmpty() && item(kind, id).optString("name").toLowerCase(Locale.ROOT).contains(query)) {
                        result.add(kind + ":" + id);
                    }
                }
            }
        } else if (path.matches("/me/favorite-(tracks|albums|playlists)")) {
            result.addAll(refs(last.substring(9, last.length() - 1), new ArrayList<>(favorites.get(last.substring(9, last.length() - 1)))));
        } else if (path.equals("/me/favorite-artists")) {
            for (String kind : new String[]{"track", "album"}) {
                for (String id : favorites.get(kind)) {
                    if (!result.contains("artist:" + artistOf(kind, id))) {
                        result.add("artist:" + artistOf(kind, id));
                    }
                }
            }
        } else if (path.matches("/me/favorite-tracks-by-(album|artist)/.*")) {
            for (String id : favorites.get("track")) {
                if (last.equals(path.contains("by-album") ? albumOf(id) : artistOf("track", id))) {
                    result.add("track:" + id);
                }
            }
        } else {
            return null;
        }
        return result;
    }

    private static Link link(String rel, String href) {
        Link link = new Link();
        link.setRel(rel);
        link.setHref(href);
        return link;
    }

    private static Link[] links(String... relsAndHrefs) {
        List<Link> links = new ArrayList<>();
        for (int i = 0; i < relsAndHrefs.length; i += 2) {
            if (relsAndHrefs[i + 1] != null) {
                links.add(link(relsAndHrefs[i], relsAndHrefs[i + 1]));
            }
        }
        return links.toArray(new Link[0]);
    }

    private static Track track(String id) {
        JSONObject json = item("track", id);
        String album = json.optString("album");
        Track track = new Track();
        track.setTrackId(id);
        track.setName(json.optString("name"));
        track.setAlbumName(item("album", album).optString("name"));
        track.setArtistName(item("artist", artistOf("track", id)).optString("name"));
        track.setGenre(item("album", album).optString("genre"));
        track.setLengthInSeconds(json.optInt("seconds", 1));
        track.setAvailableInSubscription(json.optBoolean("subscription", true));
        track.setSample(json.optBoolean("sample", false));
        track.setLinks(links("self", "/tracks/" + id, "catalog:track", "/tracks/" + id, "play:track", "/tracks/" + id + "/play",
                "catalog:album", "/albums/" + album, "catalog:artist", "/artists/" + artistOf("track", id),
                "user:favorite-track", "/me/favorite-tracks/" + id));
        return track;
    }

    /** An album; one of the user's favourite albums links to the user's favourite tracks of it. */
    private static Album album(String id, boolean favorite) {
        JSONObject json = item("album", id);
        Album album = new Album();
        album.setAlbumId(id);
        album.setName(json.optString("name"));
        album.setArtistName(item("artist", json.optString("artist")).optString("name"));
        album.setGenre(json.optString("genre"));
        album.setReleaseYear(json.optString("year"));
        album.setNumberOfTracks(json.optJSONArray("tracks").length());
        album.setTrackCount(json.optJSONArray("tracks").length());
        album.setAvailableInSubscription(true);
        album.setLinks(links("self", "/albums/" + id, "catalog:album", "/albums/" + id, "catalog:artist", "/artists/" + json.optString("artist"),
                "user:favorite-album", "/me/favorite-albums/" + id,
                "user:favorite-tracks-by-album", favorite ? "/me/favorite-tracks-by-album/" + id : null));
        return album;
    }

    private static Artist artist(String id) {
        Artist artist = new Artist();
        artist.setArtistId(id);
        artist.setName(item("artist", id).optString("name"));
        artist.setLinks(links("self", "/artists/" + id, "catalog:artist", "/artists/" + id, "catalog:artist-tracks", "/artists/" + id + "/tracks",
                "user:favorite-tracks-by-artist", "/me/favorite-tracks-by-artist/" + id));
        return artist;
    }

    /** A playlist as lists show it: without its date and track count, which its entries give. */
    private static Playlist playlist(String id) {
        boolean own = userPlaylists.containsKey(id);
        Playlist playlist = new Playlist();
        playlist.setPlaylistId(id);
        playlist.setName(item("playlist", id).optString("name"));
        playlist.setVisibility(own ? "private" : "public");
        playlist.setLinks(links("self", "/playlists/" + id, "user:public-playlist", "/playlists/" + id,
                "user:public-playlist-entries", "/playlists/" + id + "/entries", "user:favorite-playlist", "/me/favorite-playlists/" + id,
                "user:playlist-entries", own ? "/me/playlists/" + id + "/entries" : null));
        return playlist;
    }

    private static Radio radio(String id) {
        Radio radio = new Radio();
        radio.setRadioID(id);
        radio.setName(item("radio", id).optString("name"));
        radio.setLinks(links("self", "/radios/" + id));
        radio.setLinkCount(1);
        return radio;
    }

    // ------------------------------------------------------------------ requests

    /** Whether the request may go on: no failure set up, and (for the user's data) a signed-in user. */
    private static boolean allowed(JukeException e, boolean user) {
        if (failNext != 0) {
            e.setErrorEnum(failNext);
            failNext = 0;
            return false;
        }
        if (user && !signedIn) {
            e.setErrorEnum(UNAUTHORIZED);
            return false;
        }
        return true;
    }

    /** One page of a list: the ids of the kind, the page's links (self, next), the list's name and ETag. */
    private static final class Page {
        List<String> ids = new ArrayList<>();
        Link[] links;
        String name;
        String eTag;
    }

    private static synchronized Page page(String url, String eTag, String criterion, String kind, JukeException e) {
        String path = url == null ? "" : url.replaceAll("\\?.*", "");
        boolean user = path.startsWith("/me/");
        if (!allowed(e, user)) {
            return null;
        }
        List<String> items = items(path, criterion);
        if (items == null) {
            e.setErrorEnum(NOT_FOUND);
            return null;
        }
        Page page = new Page();
        page.eTag = user ? "v" + version : "c0";
        if (user && page.eTag.equals(eTag)) {
            e.setErrorEnum(NOT_MODIFIED);
            return null;
        }
        List<String> matching = new ArrayList<>();
        for (String ref : items) {
            if (ref.startsWith(kind + ":")) {
                matching.add(ref.substring(kind.length() + 1));
            }
        }
        int number = url.contains("?page=") ? Integer.parseInt(url.replaceAll(".*\\?page=", "")) : 1;
        page.ids = matching.subList(Math.min(matching.size(), (number - 1) * PAGE), Math.min(matching.size(), number * PAGE));
        page.links = links("self", url, "next", matching.size() > number * PAGE ? path + "?page=" + (number + 1) : null);
        String[] p = path.split("/");
        page.name = path.startsWith("/artists/") ? item("artist", p[2]).optString("name")
                : path.startsWith("/charts/") && p.length > 3 ? catalogue.optJSONObject("charts").optJSONObject(p[2]).optString("name") : null;
        return page;
    }

    private static TrackDataSet tracks(String url, String eTag, String criterion, JukeException e) {
        Page page = page(url, eTag, criterion, "track", e);
        if (page == null) {
            return null;
        }
        List<Track> tracks = new ArrayList<>();
        for (String id : page.ids) {
            tracks.add(track(id));
        }
        TrackDataSet set = new TrackDataSet();
        set.setTracks(tracks.toArray(new Track[0]));
        set.setLinks(page.links);
        set.setETag(page.eTag);
        return set;
    }

    private static AlbumDataSet albums(String url, String eTag, String criterion, JukeException e) {
        Page page = page(url, eTag, criterion, "album", e);
        if (page == null) {
            return null;
        }
        List<Album> albums = new ArrayList<>();
        for (String id : page.ids) {
            albums.add(album(id, url.startsWith("/me/")));
        }
        AlbumDataSet set = new AlbumDataSet();
        set.setAlbums(albums.toArray(new Album[0]));
        set.setCollectionLength(albums.size());
        set.setName(page.name);
        set.setLinks(page.links);
        set.setETag(page.eTag);
        return set;
    }

    private static ArtistDataSet artists(String url, String eTag, String criterion, JukeException e) {
        Page page = page(url, eTag, criterion, "artist", e);
        if (page == null) {
            return null;
        }
        List<Artist> artists = new ArrayList<>();
        for (String id : page.ids) {
            artists.add(artist(id));
        }
        ArtistDataSet set = new ArtistDataSet();
        set.setArtists(artists.toArray(new Artist[0]));
        set.setLinks(page.links);
        set.setETag(page.eTag);
        return set;
    }

    private static PlaylistDataSet playlists(String url, String eTag, String criterion, JukeException e) {
        Page page = page(url, eTag, criterion, "playlist", e);
        if (page == null) {
            return null;
        }
        List<Playlist> playlists = new ArrayList<>();
        for (String id : page.ids) {
            playlists.add(playlist(id));
        }
        PlaylistDataSet set = new PlaylistDataSet();
        set.setPlaylists(playlists.toArray(new Playlist[0]));
        set.setLinks(page.links);
        set.setETag(page.eTag);
        return set;
    }

    private static ChartDataSet charts(String url, JukeException e) {
        Page page = page(url, "", null, "chart", e);
        if (page == null) {
            return null;
        }
        List<Chart> charts = new ArrayList<>();
        for (String id : page.ids) {
            Chart chart = new Chart();
            chart.setName(catalogue.optJSONObject("charts").optJSONObject(id).optString("name"));
            chart.setShortName(id);
            chart.setLinks(links("self", "/charts/" + id + "/top"));
            charts.add(chart);
        }
        ChartDataSet set = new ChartDataSet();
        set.setCharts(charts.toArray(new Chart[0]));
        set.setCollectionLength(charts.size());
        set.setLinks(page.links);
        return set;
    }

    /** The entries of a public playlist or of one of the user's. */
    private static EntryDataSet entries(String url, String eTag, JukeException e) {
        Page page = page(url, eTag, null, "track", e);
        if (page == null) {
            return null;
        }
        String[] p = url.replace("/entries", "").split("/");
        String id = p[p.length - 1];
        List<Entry> entries = new ArrayList<>();
        for (String track : page.ids) {
            Entry entry = new Entry();
            entry.setName(item("track", track).optString("name"));
            entry.setPosition(entries.size());
            entry.setLinks(links("catalog:track", "/tracks/" + track));
            entry.setLinkCount(1);
            entries.add(entry);
        }
        EntryDataSet set = new EntryDataSet();
        set.setID(id);
        set.setName(item("playlist", id).optString("name"));
        set.setCreatedAt(item("playlist", id).optString("createdAt"));
        set.setNumberOfTracks(item("playlist", id).optJSONArray("tracks").length());
        set.setEntries(entries.toArray(new Entry[0]));
        set.setEntriesCount(entries.size());
        set.setLinks(links("self", url, "user:public-playlist", "/playlists/" + id));
        set.setETag(page.eTag);
        return set;
    }

    private static RootJuke root(String... relsAndHrefs) {
        RootJuke root = new RootJuke();
        root.setLinks(links(relsAndHrefs));
        root.setLinkTemplates(new Link[0]);
        return root;
    }

    /** The id that a link of the service names last ("/tracks/t1", "/me/favorite-tracks/t1"). */
    private static String idOf(String url) {
        return url == null ? null : url.replaceAll("/entries$", "").replaceAll(".*/", "");
    }

    // ------------------------------------------------------------------ natives: session

    @Implementation
    protected static void initNative(String account, String clientId, JukeException e) {
        if (catalogue == null) {
            reset();
        }
    }

    @Implementation
    protected static LoginInfo loginNative(String email, String password, JukeException e) {
        if (!allowed(e, false)) {
            return null;
        }
        JSONObject account = catalogue.optJSONObject("accounts").optJSONObject(email == null ? "" : email.toLowerCase(Locale.ROOT));
        if (account == null || !account.optString("password").equals(password)) {
            e.setErrorEnum(INVALID_CREDENTIAL);
            return null;
        }
        signedIn = true;
        LoginInfo info = new LoginInfo();
        info.setAccountId(account.optString("id"));
        info.setSessionId("session-" + System.nanoTime());
        return info;
    }

    @Implementation
    protected static void logoutNative() {
        signedIn = false;
    }

    @Implementation
    protected static UserInfo getUserInfoNative(JukeException e) {
        if (!allowed(e, true)) {
            return null;
        }
        UserInfo info = new UserInfo();
        for (Iterator<String> it = catalogue.optJSONObject("accounts").keys(); it.hasNext(); ) {
            String email = it.next();
            JSONObject account = catalogue.optJSONObject("accounts").optJSONObject(email);
            info.setEmail(email);
            info.setId(account.optString("id"));
            info.setFirstName(account.optString("first"));
            info.setLastName(account.optString("last"));
        }
        return info;
    }

    @Implementation
    protected static SubscriptionDataSet getUserSubscriptionsNative(JukeException e) {
        if (!allowed(e, true)) {
            return null;
        }
        Subscription subscription = new Subscription();
        subscription.setID("sub-1");
        subscription.setActive(subscribed);
        subscription.setRecurring(subscribed);
        subscription.setExpiryDate(subscribed ? "2099-12-31" : "2015-12-31");
        SubscriptionDataSet set = new SubscriptionDataSet();
        set.setSubscriptions(new Subscription[]{subscription});
        set.setSubscriptionCount(1);
        return set;
    }

    // ------------------------------------------------------------------ natives: roots

    @Implementation
    protected static RootJuke getCatalogHomeNative(JukeException e) {
        return allowed(e, false) ? root("catalog:genres", "/genres", "catalog:radios", "/radios", "catalog:album-charts", "/charts/albums",
                "catalog:track-charts", "/charts/tracks", "catalog:highlights", "/highlights", "catalog:newcomers", "/newcomers",
                "catalog:artist-search", "/search/artists", "catalog:album-search", "/search/albums", "catalog:track-search", "/search/tracks",
                "catalog:playlist-search", "/search/playlists", "catalog:auto-complete", "/search/auto-complete") : null;
    }

    @Implementation
    protected static RootJuke getUserHomeNative(JukeException e) {
        return allowed(e, true) ? root("user:favorite-tracks", "/me/favorite-tracks", "user:favorite-albums", "/me/favorite-albums",
                "user:favorite-artists", "/me/favorite-artists", "user:favorite-playlists", "/me/favorite-playlists",
                "user:playlists", "/me/playlists") : null;
    }

    @Implementation
    protected static RootJuke getUserPortalsHomeNative(JukeException e) {
        return allowed(e, true) ? root("user:promoted-playlists", "/playlists/promoted", "user:popular-public-playlists", "/playlists/popular") : null;
    }

    // ------------------------------------------------------------------ natives: catalog

    @Implementation
    protected static GenreDataSet getGenresNative(String accountType, String userContext, JukeException e) {
        Page page = page(userContext, accountType, null, "genre", e);
        if (page == null) {
            return null;
        }
        List<Genre> genres = new ArrayList<>();
        for (String name : page.ids) {
            Genre genre = new Genre();
            genre.setName(name);
            genre.setLinks(links("self", "/genres/" + name));
            genres.add(genre);
        }
        GenreDataSet set = new GenreDataSet();
        set.setGenres(genres.toArray(new Genre[0]));
        set.setCollectionLength(genres.size());
        return set;
    }

    @Implementation
    protected static GenreDataSet getGenreByUrlNative(String accountType, String userContext, JukeException e) {
        Page page = page(userContext, accountType, null, "album", e);
        if (page == null) {
            return null;
        }
        GenreDataSet set = new GenreDataSet();
        set.setName(idOf(userContext));
        set.setGenres(new Genre[0]);
        set.setCollectionLength(page.ids.size());
        return set;
    }

    @Implementation
    protected static Artist getArtistNative(String accountType, String userContext, JukeException e) {
        if (!allowed(e, false)) {
            return null;
        }
        String id = userContext == null ? null : userContext.replaceAll("^/artists/([^/]*).*", "$1");
        if (item("artist", id) == null) {
            e.setErrorEnum(NOT_FOUND);
            return null;
        }
        return artist(id);
    }

    @Implementation
    protected static Album getAlbumNative(String accountType, String userContext, JukeException e) {
        if (!allowed(e, false)) {
            return null;
        }
        if (item("album", idOf(userContext)) == null) {
            e.setErrorEnum(NOT_FOUND);
            return null;
        }
        Album album = album(idOf(userContext), false);
        album.setTracks(tracks(userContext, "", null, e).getTracks());
        return album;
    }

    @Implementation
    protected static Track getTrackNative(String accountType, String userContext, JukeException e) {
        if (!allowed(e, false)) {
            return null;
        }
        if (item("track", idOf(userContext)) == null) {
            e.setErrorEnum(NOT_FOUND);
            return null;
        }
        return track(idOf(userContext));
    }

    @Implementation
    protected static ChartDataSet getAlbumChartsNative(String accountType, String userContext, JukeException e) {
        return charts(userContext, e);
    }

    @Implementation
    protected static ChartDataSet getTrackChartsNative(String accountType, String userContext, JukeException e) {
        return charts(userContext, e);
    }

    @Implementation
    protected static AlbumDataSet getAlbumChartNative(String accountType, String userContext, JukeException e) {
        return albums(userContext, accountType, null, e);
    }

    @Implementation
    protected static AlbumDataSet getCatalogAlbumsNative(String accountType, String userContext, JukeException e) {
        return albums(userContext, accountType, null, e);
    }

    @Implementation
    protected static TrackDataSet getCatalogTracksNative(String accountType, String userContext, JukeException e) {
        return tracks(userContext, accountType, null, e);
    }

    @Implementation
    protected static ArtistDataSet getCatalogArtistsNative(String accountType, String userContext, JukeException e) {
        return artists(userContext, accountType, null, e);
    }

    @Implementation
    protected static RadioDataSet getRadiosNative(String accountType, String userContext, JukeException e) {
        Page page = page(userContext, accountType, null, "radio", e);
        if (page == null) {
            return null;
        }
        List<Radio> radios = new ArrayList<>();
        for (String id : page.ids) {
            radios.add(radio(id));
        }
        RadioDataSet set = new RadioDataSet();
        set.setRadios(radios.toArray(new Radio[0]));
        set.setRadioCount(radios.size());
        set.setLinks(page.links);
        return set;
    }

    @Implementation
    protected static TrackDataSet getRadioNative(String accountType, String userContext, JukeException e) {
        return tracks(userContext, accountType, null, e);
    }

    @Implementation
    protected static PlaylistDataSet getUserPublicPlaylistsNative(String accountType, String userContext, JukeException e) {
        return playlists(userContext, accountType, null, e);
    }

    @Implementation
    protected static EntryDataSet getPlaylistEntriesNative(String accountType, String userContext, JukeException e) {
        return entries(userContext, accountType, e);
    }

    // ------------------------------------------------------------------ natives: search

    @Implementation
    protected static ArtistDataSet searchArtistsNative(String accountType, String userContext, String criterion, JukeException e) {
        return artists(userContext, accountType, criterion, e);
    }

    @Implementation
    protected static AlbumDataSet searchAlbumsNative(String accountType, String userContext, String criterion, JukeException e) {
        return albums(userContext, accountType, criterion, e);
    }

    @Implementation
    protected static TrackDataSet searchTracksNative(String accountType, String userContext, String criterion, JukeException e) {
        return tracks(userContext, accountType, criterion, e);
    }

    @Implementation
    protected static PlaylistDataSet searchPlaylistsNative(String accountType, String userContext, String criterion, JukeException e) {
        return playlists(userContext, accountType, criterion, e);
    }

    @Implementation
    protected static SearchDataSet autoCompleteSearchNative(String accountType, String userContext, String criterion, JukeException e) {
        String path = userContext == null ? "" : userContext;
        if (!allowed(e, false)) {
            return null;
        }
        List<String> found = items(path, criterion);
        if (found == null) {
            e.setErrorEnum(NOT_FOUND);
            return null;
        }
        List<Search> matches = new ArrayList<>();
        for (String ref : found.subList(0, Math.min(found.size(), PAGE))) {
            Search search = new Search();
            search.setType(ref.substring(0, ref.indexOf(':')));
            search.setName(item(search.getType(), ref.substring(ref.indexOf(':') + 1)).optString("name"));
            matches.add(search);
        }
        SearchDataSet set = new SearchDataSet();
        set.setCriterion(criterion);
        set.setMatches(matches.toArray(new Search[0]));
        set.setCollectionLength(matches.size());
        return set;
    }

    // ------------------------------------------------------------------ natives: the user's library

    @Implementation
    protected static TrackDataSet getUserFavoritedTracksNative(String accountType, String userContext, JukeException e) {
        return tracks(userContext, accountType, null, e);
    }

    @Implementation
    protected static TrackDataSet getFavoriteTracksByArtistNative(String accountType, String userContext, JukeException e) {
        return tracks(userContext, accountType, null, e);
    }

    @Implementation
    protected static AlbumDataSet getUserFavoritedAlbumsNative(String accountType, String userContext, JukeException e) {
        return albums(userContext, accountType, null, e);
    }

    @Implementation
    protected static ArtistDataSet getUserFavoritedArtistsNative(String accountType, String userContext, JukeException e) {
        return artists(userContext, accountType, null, e);
    }

    @Implementation
    protected static PlaylistDataSet getUserFavoritedPlaylistsNative(String accountType, String userContext, JukeException e) {
        return playlists(userContext, accountType, null, e);
    }

    @Implementation
    protected static PlaylistDataSet getUsersPlaylistsNative(String accountType, String userContext, JukeException e) {
        return playlists(userContext, accountType, null, e);
    }

    @Implementation
    protected static EntryDataSet getUserPlaylistEntriesNative(String accountType, String userContext, JukeException e) {
        return entries(userContext, accountType, e);
    }

    /** Adds the item that a favourite link names (/me/favorite-tracks/t1) to the user's favourites, or removes it. */
    private static synchronized boolean changeFavorite(String url, boolean add, JukeException e) {
        if (!allowed(e, true)) {
            return false;
        }
        String[] p = url == null ? new String[0] : url.split("/");
        String kind = p.length == 4 && p[2].matches("favorite-(tracks|albums|playlists)") ? p[2].substring(9, p[2].length() - 1) : null;
        if (kind == null || item(kind, p[3]) == null) {
            e.setErrorEnum(NOT_FOUND);
            return false;
        }
        boolean changed = add ? favorites.get(kind).add(p[3]) : favorites.get(kind).remove(p[3]);
        version++;
        return add || changed;
    }

    @Implementation
    protected static boolean addToFavoritesNative(String userContext, JukeException e) {
        return changeFavorite(userContext, true, e);
    }

    @Implementation
    protected static boolean deleteFromFavoritesNative(String userContext, JukeException e) {
        return changeFavorite(userContext, false, e);
    }

    @Implementation
    protected static synchronized String createPlaylistNative(String accountType, String userContext, JukeException e) {
        if (!allowed(e, true)) {
            return null;
        }
        if (!"/me/playlists".equals(accountType) || userContext == null || userContext.trim().isEmpty()) {
            e.setErrorEnum(BAD_REQUEST);
            return null;
        }
        String id = "u" + (userPlaylists.size() + 1);
        Map<String, Object> playlist = new LinkedHashMap<>();
        playlist.put("name", userContext.trim());
        playlist.put("createdAt", new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date()));
        playlist.put("tracks", new JSONArray());
        userPlaylists.put(id, new JSONObject(playlist));
        version++;
        return "/me/playlists/" + id;
    }

    /** Appends the tracks of the item (a track, album or playlist link) to the user's playlist whose entries the link names. */
    private static synchronized boolean addEntries(String entriesUrl, String itemUrl, JukeException e) {
        if (!allowed(e, true)) {
            return false;
        }
        JSONObject playlist = entriesUrl != null && entriesUrl.matches("/me/playlists/[^/]+/entries") ? userPlaylists.get(idOf(entriesUrl)) : null;
        List<String> items = itemUrl == null ? null : itemUrl.startsWith("/tracks/") ? refs("track", Collections.singletonList(idOf(itemUrl)))
                : items(itemUrl, null);
        if (playlist == null || items == null || (itemUrl.startsWith("/tracks/") && item("track", idOf(itemUrl)) == null)) {
            e.setErrorEnum(NOT_FOUND);
            return false;
        }
        for (String ref : items) {
            if (ref.startsWith("track:")) {
                playlist.optJSONArray("tracks").put(ref.substring(6));
            }
        }
        version++;
        return true;
    }

    @Implementation
    protected static String addTrackToPlaylistNative(String accountType, String userContext, JukeException e) {
        return addEntries(accountType, userContext, e) ? accountType + "/" + userPlaylists.get(idOf(accountType)).optJSONArray("tracks").length() : null;
    }

    @Implementation
    protected static boolean addAlbumToPlaylistNative(String accountType, String userContext, JukeException e) {
        return addEntries(accountType, userContext, e);
    }

    @Implementation
    protected static boolean addPlaylistToPlaylistNative(String accountType, String userContext, JukeException e) {
        return addEntries(accountType, userContext, e);
    }

    // ------------------------------------------------------------------ natives: playback

    @Implementation
    protected static PlaybackDataSet getPlaybackNative(String accountType, String userContext, JukeException e) {
        if (!allowed(e, true)) {
            return null;
        }
        String id = userContext == null ? null : userContext.replaceAll("^/tracks/([^/]*)/play$", "$1");
        JSONObject track = item("track", id);
        if (track == null || !userContext.endsWith("/play")) {
            e.setErrorEnum(NOT_FOUND);
            return null;
        }
        if (!subscribed || !track.optBoolean("subscription", true)) {
            e.setErrorEnum(PAYMENT_REQUIRED);
            return null;
        }
        HttpOption option = new HttpOption();
        option.setFormat("WAV");
        option.setBitrateInKbps(705);
        option.setLengthInSeconds(track.optInt("seconds", 1));
        option.setLinks(links("self", baseUrl() + "/juke/stream/" + id + ".wav"));
        option.setLinkCount(1);
        PlaybackDataSet playback = new PlaybackDataSet();
        playback.setHttpOption(new HttpOption[]{option});
        playback.setHttpOptionCount(1);
        return playback;
    }

    /**
     * Starts the loopback server on first use: /juke/stream/<id>.wav is the track's length (seconds) of a 440 Hz tone,
     * 16-bit mono at 22.05 kHz.
     */
    private static synchronized String baseUrl() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/juke/stream/", exchange -> {
                    String id = exchange.getRequestURI().getPath().replaceAll(".*/([^/]*)\\.wav$", "$1");
                    streamRequests.add(id);
                    int rate = 22050;
                    int samples = rate * (item("track", id) == null ? 1 : item("track", id).optInt("seconds", 1));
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
                server.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
