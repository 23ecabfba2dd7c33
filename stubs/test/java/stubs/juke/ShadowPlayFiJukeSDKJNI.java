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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.function.Function;

@Implements(className = "com.solrovia.playfi.sdk.juke.PlayFiJukeSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiJukeSDKJNI {

    private static final int PAGE = 10;
    private static final int NOT_MODIFIED = 304, BAD_REQUEST = 400, UNAUTHORIZED = 401, PAYMENT_REQUIRED = 402,
            NOT_FOUND = 404, INVALID_CREDENTIAL = -93;

    private static JSONObject catalogue;
    private static boolean signedIn;
    /** The e-mail address of the account that signed in last. */
    private static String signedInAs;
    private static boolean subscribed;
    private static int version;
    private static int failNext;
    /** The user's favourites by kind (track, album, playlist), oldest first, and the user's own playlists. */
    private static final Map<String, Set<String>> favorites = new LinkedHashMap<>();
    private static final Map<String, JSONObject> userPlaylists = new LinkedHashMap<>();
    /** The ids of the tracks whose stream was fetched, in order. */
    public static final List<String> streamRequests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    /** A fresh service: the catalogue as its file has it, signed out, no subscription, nothing in the library. */
    public static synchronized void reset() {
        try (InputStream in = ShadowPlayFiJukeSDKJNI.class.getResourceAsStream("/stubs/juke/catalogue.json")) {
            catalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        signedIn = subscribed = false;
        version = failNext = 0;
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

    /**
     * Robolectric runs this method in place of the shadowed class's own static initializer, so
     * with this empty body none of the work that initializer does takes place while the shadow is
     * active.
     */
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

    private static String name(String kind, String id) {
        return item(kind, id).optString("name");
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
            add(refs, kind + ":" + id);
        }
        return refs;
    }

    private static void add(List<String> refs, String ref) {
        if (ref != null && !refs.contains(ref)) {
            refs.add(ref);
        }
    }

    /** The items (kind:id) of a list link, or null when the link names no list. */
    private static List<String> items(String path, String criterion) {
        String[] p = path.split("/");
        String last = p[p.length - 1];
        List<String> result = new ArrayList<>();
        if (path.matches("/artists/[^/]+(/tracks)?") && item("artist", p[2]) != null) {
            for (String album : all("album")) {
                if (item("album", album).optString("artist").equals(p[2])) {
                    add(result, p.length == 3 ? "album:" + album : null);
                    result.addAll(refs("track", ids(item("album", album).optJSONArray("tracks"))));
                }
            }
        } else if (path.startsWith("/albums/") && item("album", last) != null) {
            result.addAll(refs("track", ids(item("album", last).optJSONArray("tracks"))));
        } else if (path.matches("/genres(/.*)?")) {
            for (String album : all("album")) {
                String genre = item("album", album).optString("genre");
                add(result, path.equals("/genres") ? "genre:" + genre : genre.equals(last) ? "album:" + album : null);
            }
        } else if (path.matches("/playlists/(promoted|popular)")) {
            for (String playlist : all("playlist")) {
                add(result, item("playlist", playlist).optString("list").equals(last) ? "playlist:" + playlist : null);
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
            result.addAll(refs(p[2].substring(0, p[2].length() - 1), ids(catalogue.optJSONObject("charts").optJSONObject(p[2]).optJSONArray("items"))));
        } else if (path.matches("/(highlights|newcomers)")) {
            result.addAll(refs("album", ids(catalogue.optJSONArray(last))));
        } else if (path.startsWith("/search/")) {
            String query = criterion == null ? "" : criterion.toLowerCase(Locale.ROOT);
            for (String kind : last.equals("auto-complete") ? new String[]{"artist", "album", "track", "playlist"} : new String[]{last.substring(0, last.length() - 1)}) {
                for (String id : all(kind)) {
                    if (!query.isEmpty() && name(kind, id).toLowerCase(Locale.ROOT).contains(query)) {
                        result.add(kind + ":" + id);
                    }
                }
            }
        } else if (path.matches("/me/favorite-(tracks|albums|playlists)")) {
            String kind = last.substring(9, last.length() - 1);
            result.addAll(refs(kind, new ArrayList<>(favorites.get(kind))));
        } else if (path.equals("/me/favorite-artists")) {
            for (String kind : new String[]{"track", "album"}) {
                for (String id : favorites.get(kind)) {
                    add(result, "artist:" + artistOf(kind, id));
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

    /** The id that a link names last ("/tracks/t1", "/me/playlists/u1/entries"). */
    private static String idOf(String url) {
        return url == null ? null : url.replaceAll("/(entries|play)$", "").replaceAll(".*/", "");
    }

    private static Link[] links(String... relsAndHrefs) {
        List<Link> links = new ArrayList<>();
        for (int i = 0; i < relsAndHrefs.length; i += 2) {
            if (relsAndHrefs[i + 1] != null) {
                Link link = new Link();
                link.setRel(relsAndHrefs[i]);
                link.setHref(relsAndHrefs[i + 1]);
                links.add(link);
            }
        }
        return links.toArray(new Link[0]);
    }

    private static Track track(String id) {
        JSONObject json = item("track", id);
        String album = json.optString("album");
        String artist = artistOf("track", id);
        Track track = new Track();
        track.setTrackId(id);
        track.setName(json.optString("name"));
        track.setAlbumName(name("album", album));
        track.setArtistName(name("artist", artist));
        track.setLengthInSeconds(json.optInt("seconds", 1));
        track.setAvailableInSubscription(json.optBoolean("subscription", true));
        track.setSample(json.optBoolean("sample", false));
        track.setLinks(links("self", "/tracks/" + id, "catalog:track", "/tracks/" + id, "play:track", "/tracks/" + id + "/play",
                "catalog:album", "/albums/" + album, "catalog:artist", "/artists/" + artist, "user:favorite-track", "/me/favorite-tracks/" + id));
        return track;
    }

    /** An album; one of the user's favourite albums links to the user's favourite tracks of it. */
    private static Album album(String id, boolean favorite) {
        JSONObject json = item("album", id);
        Album album = new Album();
        album.setAlbumId(id);
        album.setName(json.optString("name"));
        album.setArtistName(name("artist", json.optString("artist")));
        album.setGenre(json.optString("genre"));
        album.setReleaseYear(json.optString("year"));
        album.setNumberOfTracks(json.optJSONArray("tracks").length());
        album.setAvailableInSubscription(true);
        album.setLinks(links("self", "/albums/" + id, "catalog:album", "/albums/" + id, "catalog:artist", "/artists/" + json.optString("artist"),
                "user:favorite-album", "/me/favorite-albums/" + id, "user:favorite-tracks-by-album", favorite ? "/me/favorite-tracks-by-album/" + id : null));
        return album;
    }

    private static Artist artist(String id) {
        Artist artist = new Artist();
        artist.setArtistId(id);
        artist.setName(name("artist", id));
        artist.setLinks(links("self", "/artists/" + id, "catalog:artist", "/artists/" + id, "catalog:artist-tracks", "/artists/" + id + "/tracks",
                "user:favorite-tracks-by-artist", "/me/favorite-tracks-by-artist/" + id));
        return artist;
    }

    /** A playlist as lists show it: without its date and track count, which its entries give. */
    private static Playlist playlist(String id) {
        Playlist playlist = new Playlist();
        playlist.setPlaylistId(id);
        playlist.setName(name("playlist", id));
        playlist.setLinks(links("self", "/playlists/" + id, "user:public-playlist", "/playlists/" + id,
                "user:public-playlist-entries", "/playlists/" + id + "/entries", "user:favorite-playlist", "/me/favorite-playlists/" + id,
                "user:playlist-entries", userPlaylists.containsKey(id) ? "/me/playlists/" + id + "/entries" : null));
        return playlist;
    }

    private static Radio radio(String id) {
        Radio radio = new Radio();
        radio.setRadioID(id);
        radio.setName(name("radio", id));
        radio.setLinks(links("self", "/radios/" + id));
        return radio;
    }

    private static Chart chart(String id) {
        Chart chart = new Chart();
        chart.setName(catalogue.optJSONObject("charts").optJSONObject(id).optString("name"));
        chart.setShortName(id);
        chart.setLinks(links("self", "/charts/" + id + "/top"));
        return chart;
    }

    private static Genre genre(String name) {
        Genre genre = new Genre();
        genre.setName(name);
        genre.setLinks(links("self", "/genres/" + name));
        return genre;
    }

    // ------------------------------------------------------------------ requests

    /** Whether the request may go on: no failure set up, and (for the user's data) a signed-in user. */
    private static boolean allowed(JukeException e, boolean user) {
        int code = failNext != 0 ? failNext : user && !signedIn ? UNAUTHORIZED : 0;
        failNext = 0;
        if (code != 0) {
            e.setErrorEnum(code);
        }
        return code == 0;
    }

    private static <T> T fail(JukeException e, int code) {
        e.setErrorEnum(code);
        return null;
    }

    /** One page of a list: the items of the kind, the page's links (self, next), and the list's ETag. */
    private static final class Page<T> {
        T[] items;
        Link[] links;
        String eTag;
    }

    /** The page of the list at the link (path?page=n), its items made by the maker; null (and the error) when none. */
    @SuppressWarnings("unchecked")
    private static synchronized <T> Page<T> page(String url, String eTag, String criterion, String kind, Function<String, T> maker,
                                                 Class<T> type, JukeException e) {
        String path = url == null ? "" : url.replaceAll("\\?.*", "");
        boolean user = path.startsWith("/me/");
        List<String> items = allowed(e, user) ? items(path, criterion) : null;
        if (items == null) {
            return e.getErrorEnum() != null ? null : fail(e, NOT_FOUND);
        }
        Page<T> page = new Page<>();
        page.eTag = user ? "v" + version : "c0";
        if (user && page.eTag.equals(eTag)) {
            return fail(e, NOT_MODIFIED);
        }
        List<T> made = new ArrayList<>();
        for (String ref : items) {
            if (ref.startsWith(kind + ":")) {
                made.add(maker.apply(ref.substring(kind.length() + 1)));
            }
        }
        int number = url.contains("?page=") ? Integer.parseInt(url.replaceAll(".*\\?page=", "")) : 1;
        page.items = made.subList(Math.min(made.size(), (number - 1) * PAGE), Math.min(made.size(), number * PAGE))
                .toArray((T[]) java.lang.reflect.Array.newInstance(type, 0));
        page.links = links("self", url, "next", made.size() > number * PAGE ? path + "?page=" + (number + 1) : null);
        return page;
    }

    private static TrackDataSet tracks(String url, String eTag, String criterion, JukeException e) {
        Page<Track> page = page(url, eTag, criterion, "track", ShadowPlayFiJukeSDKJNI::track, Track.class, e);
        if (page == null) {
            return null;
        }
        TrackDataSet set = new TrackDataSet();
        set.setTracks(page.items);
        set.setLinks(page.links);
        set.setETag(page.eTag);
        return set;
    }

    private static AlbumDataSet albums(String url, String eTag, String criterion, JukeException e) {
        Page<Album> page = page(url, eTag, criterion, "album", id -> album(id, url.startsWith("/me/")), Album.class, e);
        if (page == null) {
            return null;
        }
        AlbumDataSet set = new AlbumDataSet();
        set.setAlbums(page.items);
        set.setCollectionLength(page.items.length);
        // an artist's albums are named after the artist
        set.setName(url.startsWith("/artists/") ? name("artist", url.split("/")[2]) : null);
        set.setLinks(page.links);
        set.setETag(page.eTag);
        return set;
    }

    private static ArtistDataSet artists(String url, String eTag, String criterion, JukeException e) {
        Page<Artist> page = page(url, eTag, criterion, "artist", ShadowPlayFiJukeSDKJNI::artist, Artist.class, e);
        if (page == null) {
            return null;
        }
        ArtistDataSet set = new ArtistDataSet();
        set.setArtists(page.items);
        set.setLinks(page.links);
        set.setETag(page.eTag);
        return set;
    }

    private static PlaylistDataSet playlists(String url, String eTag, String criterion, JukeException e) {
        Page<Playlist> page = page(url, eTag, criterion, "playlist", ShadowPlayFiJukeSDKJNI::playlist, Playlist.class, e);
        if (page == null) {
            return null;
        }
        PlaylistDataSet set = new PlaylistDataSet();
        set.setPlaylists(page.items);
        set.setLinks(page.links);
        set.setETag(page.eTag);
        return set;
    }

    private static ChartDataSet charts(String url, JukeException e) {
        Page<Chart> page = page(url, "", null, "chart", ShadowPlayFiJukeSDKJNI::chart, Chart.class, e);
        if (page == null) {
            return null;
        }
        ChartDataSet set = new ChartDataSet();
        set.setCharts(page.items);
        set.setCollectionLength(page.items.length);
        set.setLinks(page.links);
        return set;
    }

    /** The entries of a public playlist or of one of the user's, with the playlist's date and track count. */
    private static EntryDataSet entries(String url, String eTag, JukeException e) {
        Page<Entry> page = page(url, eTag, null, "track", track -> {
            Entry entry = new Entry();
            entry.setName(name("track", track));
            entry.setLinks(links("catalog:track", "/tracks/" + track));
            return entry;
        }, Entry.class, e);
        if (page == null) {
            return null;
        }
        String id = idOf(url);
        EntryDataSet set = new EntryDataSet();
        set.setID(id);
        set.setName(name("playlist", id));
        set.setCreatedAt(item("playlist", id).optString("createdAt"));
        set.setNumberOfTracks(item("playlist", id).optJSONArray("tracks").length());
        set.setEntries(page.items);
        set.setEntriesCount(page.items.length);
        set.setLinks(links("self", url, "user:public-playlist", "/playlists/" + id));
        set.setETag(page.eTag);
        return set;
    }

    private static RootJuke root(JukeException e, boolean user, String... relsAndHrefs) {
        if (!allowed(e, user)) {
            return null;
        }
        RootJuke root = new RootJuke();
        root.setLinks(links(relsAndHrefs));
        root.setLinkTemplates(new Link[0]);
        return root;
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
        JSONObject account = catalogue.optJSONObject("accounts").optJSONObject(String.valueOf(email).toLowerCase(Locale.ROOT));
        if (!allowed(e, false)) {
            return null;
        } else if (account == null || !account.optString("password").equals(password)) {
            return fail(e, INVALID_CREDENTIAL);
        }
        signedIn = true;
        signedInAs = String.valueOf(email).toLowerCase(Locale.ROOT);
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
        JSONObject account = catalogue.optJSONObject("accounts").optJSONObject(signedInAs);
        UserInfo info = new UserInfo();
        info.setEmail(signedInAs);
        info.setId(account.optString("id"));
        info.setFirstName(account.optString("first"));
        info.setLastName(account.optString("last"));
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
        subscription.setExpiryDate(subscribed ? "2099-12-31" : "2015-12-31");
        SubscriptionDataSet set = new SubscriptionDataSet();
        set.setSubscriptions(new Subscription[]{subscription});
        set.setSubscriptionCount(1);
        return set;
    }

    // ------------------------------------------------------------------ natives: roots

    @Implementation
    protected static RootJuke getCatalogHomeNative(JukeException e) {
        return root(e, false, "catalog:genres", "/genres", "catalog:radios", "/radios", "catalog:album-charts", "/charts/albums",
                "catalog:track-charts", "/charts/tracks", "catalog:highlights", "/highlights", "catalog:newcomers", "/newcomers",
                "catalog:artist-search", "/search/artists", "catalog:album-search", "/search/albums", "catalog:track-search", "/search/tracks",
                "catalog:playlist-search", "/search/playlists", "catalog:auto-complete", "/search/auto-complete");
    }

    @Implementation
    protected static RootJuke getUserHomeNative(JukeException e) {
        return root(e, true, "user:favorite-tracks", "/me/favorite-tracks", "user:favorite-albums", "/me/favorite-albums",
                "user:favorite-artists", "/me/favorite-artists", "user:favorite-playlists", "/me/favorite-playlists", "user:playlists", "/me/playlists");
    }

    @Implementation
    protected static RootJuke getUserPortalsHomeNative(JukeException e) {
        return root(e, true, "user:promoted-playlists", "/playlists/promoted", "user:popular-public-playlists", "/playlists/popular");
    }

    // ------------------------------------------------------------------ natives: catalog and search

    @Implementation
    protected static GenreDataSet getGenresNative(String eTag, String url, JukeException e) {
        Page<Genre> page = page(url, eTag, null, "genre", ShadowPlayFiJukeSDKJNI::genre, Genre.class, e);
        GenreDataSet set = page == null ? null : new GenreDataSet();
        if (set != null) {
            set.setGenres(page.items);
            set.setCollectionLength(page.items.length);
        }
        return set;
    }

    @Implementation
    protected static GenreDataSet getGenreByUrlNative(String eTag, String url, JukeException e) {
        AlbumDataSet albums = albums(url, eTag, null, e);
        GenreDataSet set = albums == null ? null : new GenreDataSet();
        if (set != null) {
            set.setName(idOf(url));
            set.setCollectionLength(albums.getAlbums().length);
        }
        return set;
    }

    @Implementation
    protected static Artist getArtistNative(String eTag, String url, JukeException e) {
        String id = url == null ? null : url.replaceAll("^/artists/([^/]*).*", "$1");
        return !allowed(e, false) ? null : item("artist", id) == null ? fail(e, NOT_FOUND) : artist(id);
    }

    @Implementation
    protected static Album getAlbumNative(String eTag, String url, JukeException e) {
        TrackDataSet tracks = tracks(url, "", null, e);
        Album album = tracks == null ? null : item("album", idOf(url)) == null ? fail(e, NOT_FOUND) : album(idOf(url), false);
        if (album != null) {
            album.setTracks(tracks.getTracks());
        }
        return album;
    }

    @Implementation
    protected static Track getTrackNative(String eTag, String url, JukeException e) {
        return !allowed(e, false) ? null : item("track", idOf(url)) == null ? fail(e, NOT_FOUND) : track(idOf(url));
    }

    @Implementation
    protected static ChartDataSet getAlbumChartsNative(String eTag, String url, JukeException e) { return charts(url, e); }
    @Implementation
    protected static ChartDataSet getTrackChartsNative(String eTag, String url, JukeException e) { return charts(url, e); }
    @Implementation
    protected static AlbumDataSet getAlbumChartNative(String eTag, String url, JukeException e) { return albums(url, eTag, null, e); }
    @Implementation
    protected static AlbumDataSet getCatalogAlbumsNative(String eTag, String url, JukeException e) { return albums(url, eTag, null, e); }
    @Implementation
    protected static TrackDataSet getCatalogTracksNative(String eTag, String url, JukeException e) { return tracks(url, eTag, null, e); }
    @Implementation
    protected static ArtistDataSet getCatalogArtistsNative(String eTag, String url, JukeException e) { return artists(url, eTag, null, e); }

    @Implementation
    protected static RadioDataSet getRadiosNative(String eTag, String url, JukeException e) {
        Page<Radio> page = page(url, eTag, null, "radio", ShadowPlayFiJukeSDKJNI::radio, Radio.class, e);
        RadioDataSet set = page == null ? null : new RadioDataSet();
        if (set != null) {
            set.setRadios(page.items);
            set.setRadioCount(page.items.length);
            set.setLinks(page.links);
        }
        return set;
    }

    @Implementation
    protected static TrackDataSet getRadioNative(String eTag, String url, JukeException e) { return tracks(url, eTag, null, e); }
    @Implementation
    protected static PlaylistDataSet getUserPublicPlaylistsNative(String eTag, String url, JukeException e) { return playlists(url, eTag, null, e); }
    @Implementation
    protected static EntryDataSet getPlaylistEntriesNative(String eTag, String url, JukeException e) { return entries(url, eTag, e); }
    @Implementation
    protected static ArtistDataSet searchArtistsNative(String eTag, String url, String criterion, JukeException e) { return artists(url, eTag, criterion, e); }
    @Implementation
    protected static AlbumDataSet searchAlbumsNative(String eTag, String url, String criterion, JukeException e) { return albums(url, eTag, criterion, e); }
    @Implementation
    protected static TrackDataSet searchTracksNative(String eTag, String url, String criterion, JukeException e) { return tracks(url, eTag, criterion, e); }
    @Implementation
    protected static PlaylistDataSet searchPlaylistsNative(String eTag, String url, String criterion, JukeException e) { return playlists(url, eTag, criterion, e); }

    /** The first names that match, of any kind, with their kind. */
    @Implementation
    protected static SearchDataSet autoCompleteSearchNative(String eTag, String url, String criterion, JukeException e) {
        List<String> found = allowed(e, false) ? items(String.valueOf(url), criterion) : null;
        if (found == null) {
            return e.getErrorEnum() != null ? null : fail(e, NOT_FOUND);
        }
        List<Search> matches = new ArrayList<>();
        for (String ref : found.subList(0, Math.min(found.size(), PAGE))) {
            Search search = new Search();
            search.setType(ref.substring(0, ref.indexOf(':')));
            search.setName(name(search.getType(), ref.substring(ref.indexOf(':') + 1)));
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
    protected static TrackDataSet getUserFavoritedTracksNative(String eTag, String url, JukeException e) { return tracks(url, eTag, null, e); }
    @Implementation
    protected static TrackDataSet getFavoriteTracksByArtistNative(String eTag, String url, JukeException e) { return tracks(url, eTag, null, e); }
    @Implementation
    protected static AlbumDataSet getUserFavoritedAlbumsNative(String eTag, String url, JukeException e) { return albums(url, eTag, null, e); }
    @Implementation
    protected static ArtistDataSet getUserFavoritedArtistsNative(String eTag, String url, JukeException e) { return artists(url, eTag, null, e); }
    @Implementation
    protected static PlaylistDataSet getUserFavoritedPlaylistsNative(String eTag, String url, JukeException e) { return playlists(url, eTag, null, e); }
    @Implementation
    protected static PlaylistDataSet getUsersPlaylistsNative(String eTag, String url, JukeException e) { return playlists(url, eTag, null, e); }
    @Implementation
    protected static EntryDataSet getUserPlaylistEntriesNative(String eTag, String url, JukeException e) { return entries(url, eTag, e); }

    /** Adds the item that a favourite link names (/me/favorite-tracks/t1) to the user's favourites, or removes it. */
    private static synchronized boolean changeFavorite(String url, boolean add, JukeException e) {
        String[] p = String.valueOf(url).split("/");
        String kind = p.length == 4 && p[2].matches("favorite-(tracks|albums|playlists)") ? p[2].substring(9, p[2].length() - 1) : null;
        if (!allowed(e, true)) {
            return false;
        } else if (kind == null || item(kind, p[3]) == null) {
            e.setErrorEnum(NOT_FOUND);
            return false;
        }
        boolean changed = add ? favorites.get(kind).add(p[3]) : favorites.get(kind).remove(p[3]);
        version++;
        return add || changed;
    }

    @Implementation
    protected static boolean addToFavoritesNative(String url, JukeException e) {
        return changeFavorite(url, true, e);
    }

    @Implementation
    protected static boolean deleteFromFavoritesNative(String url, JukeException e) {
        return changeFavorite(url, false, e);
    }

    /** Creates a playlist of the name at the user's playlists link; its link. */
    @Implementation
    protected static synchronized String createPlaylistNative(String playlistsUrl, String name, JukeException e) {
        if (!allowed(e, true)) {
            return null;
        } else if (!"/me/playlists".equals(playlistsUrl) || name == null || name.trim().isEmpty()) {
            return fail(e, BAD_REQUEST);
        }
        String id = "u" + (userPlaylists.size() + 1);
        Map<String, Object> playlist = new LinkedHashMap<>();
        playlist.put("name", name.trim());
        playlist.put("createdAt", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        playlist.put("tracks", new JSONArray());
        userPlaylists.put(id, new JSONObject(playlist));
        version++;
        return "/me/playlists/" + id;
    }

    /** Appends the tracks of the item (a track, album or playlist link) to the user's playlist whose entries the link names. */
    private static synchronized boolean addEntries(String entriesUrl, String itemUrl, JukeException e) {
        JSONObject playlist = String.valueOf(entriesUrl).matches("/me/playlists/[^/]+/entries") ? userPlaylists.get(idOf(entriesUrl)) : null;
        List<String> items = itemUrl == null ? null : itemUrl.startsWith("/tracks/")
                ? (item("track", idOf(itemUrl)) == null ? null : refs("track", Collections.singletonList(idOf(itemUrl)))) : items(itemUrl, null);
        if (!allowed(e, true)) {
            return false;
        } else if (playlist == null || items == null) {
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
    protected static String addTrackToPlaylistNative(String entriesUrl, String trackUrl, JukeException e) {
        return addEntries(entriesUrl, trackUrl, e) ? entriesUrl + "/" + userPlaylists.get(idOf(entriesUrl)).optJSONArray("tracks").length() : null;
    }

    @Implementation
    protected static boolean addAlbumToPlaylistNative(String entriesUrl, String albumUrl, JukeException e) { return addEntries(entriesUrl, albumUrl, e); }
    @Implementation
    protected static boolean addPlaylistToPlaylistNative(String entriesUrl, String playlistUrl, JukeException e) { return addEntries(entriesUrl, playlistUrl, e); }

    // ------------------------------------------------------------------ natives: playback

    /** The stream of a track's play link, for a subscriber and a track of the subscription. */
    @Implementation
    protected static PlaybackDataSet getPlaybackNative(String eTag, String url, JukeException e) {
        JSONObject track = String.valueOf(url).matches("/tracks/[^/]+/play") ? item("track", idOf(url)) : null;
        if (!allowed(e, true)) {
            return null;
        } else if (track == null) {
            return fail(e, NOT_FOUND);
        } else if (!subscribed || !track.optBoolean("subscription", true)) {
            return fail(e, PAYMENT_REQUIRED);
        }
        HttpOption option = new HttpOption();
        option.setFormat("WAV");
        option.setBitrateInKbps(352);
        option.setLengthInSeconds(track.optInt("seconds", 1));
        option.setLinks(links("self", baseUrl() + "/juke/stream/" + idOf(url) + ".wav"));
        PlaybackDataSet playback = new PlaybackDataSet();
        playback.setHttpOption(new HttpOption[]{option});
        playback.setHttpOptionCount(1);
        return playback;
    }

    /** Starts the loopback server on first use: /juke/stream/<id>.wav is the track's length of a 440 Hz tone, 16-bit mono at 22.05 kHz. */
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
