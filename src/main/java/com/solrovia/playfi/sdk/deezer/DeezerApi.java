/*
 * Fetches catalog pages and account data from the service's JSON web API and drives a play queue
 * on PlayerManager. Every web request goes through call, which adds the access token once login
 * has set it. page and pageOrEmpty turn list answers into Page objects, which trackSet, albumSet
 * and artistSet copy into data sets. init must run before authorize or saveCredentials, since
 * preferences needs the context. playTracks, playRadio, playArtist and playFavorites fill the
 * queue through load and start it with playCurrent under this object's lock; onPlaybackEnded then
 * runs next on a single worker thread.
 */
package com.solrovia.playfi.sdk.deezer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solrovia.playfi.sdk.controller.ControllerEnums.SpeakerBrand;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.deezer.DeezerFavorites.ItemType;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEndInfo;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Deezer engine behind {@link DeezerManager} and {@link DeezerPlaybackDelegate}. It speaks the service's JSON web
 * API (base address: the setting "deezer.api"), signs the user in (the web API's token, then the native library's
 * login) and plays a queue: tracks, a radio channel, an artist's radio or the user's flow. It hands the player one
 * track at a time and, as the player's listener, goes on to the next one when a track ends or the user skips; a radio
 * or flow fetches more tracks at its end. A call whose DeezerManager counterpart declares no DeezerException answers an
 * empty data set (false, null) when it fails.
 */
public class DeezerApi implements PlaybackController, PlayerStateListener {

    /**
     * The number of items asked for in each request; every data set built here reports it as its
     * limit.
     */
    private static final int PAGE_SIZE = 20;
    private static final DeezerApi instance = new DeezerApi();

    /** A page of a list of the web API: {"data": [...], "total": n}. */
    private static class Page<T> {
        /**
         * Gson fills these fields by name from the JSON keys data, total and checksum. A key
         * missing from the answer keeps the default here: an empty list, 0 or null.
         */
        List<T> data = new ArrayList<>();
        int total;
        String checksum;
    }

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so track advances started by onPlaybackEnded run one at a time and off the
     * caller's thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Guarded by its own lock, not this object's, so a search can be recorded while the queue is
     * busy.
     */
    private final List<DeezerSearchTerm> searchTerms = new ArrayList<>();

    private Context context;
    private String appId;
    private String accessToken;
    /**
     * Expiry in seconds since the epoch, taken from the native login; isAuthenticated compares it
     * with the clock.
     */
    private long expire;
    private User user;

    /** The play queue: its tracks, the current one (an unreadable track's alternative plays in its place) and its kind. */
    private final List<Track> queue = new ArrayList<>();
    /**
     * Index in queue of the track being played; playCurrent moves it past tracks that cannot play.
     */
    private int position;
    private Track current;
    private MediaType mediaType = MediaType.NO_MEDIA;
    private ZoneType zone = ZoneType.ZONE_0;
    /**
     * radio and artist are set only by playRadio and playArtist and cleared by load; next uses
     * whichever is set to choose where to fetch more tracks.
     */
    private Radio radio;
    private Artist artist;
    /** Whether the queue plays shuffled: DeezerManager.setShuffle and the shuffle controls set it, setShuffle/isShuffle here. */
    private boolean shuffle;
    /**
     * Told on the main thread each time playCurrent starts a track without error.
     */
    private DeezerCallback listener;

    static DeezerApi getInstance() {
        return instance;
    }

    private static String baseUrl() {
        // Read on every call, so changing the system property redirects later requests; without it
        // a built-in default address is used.
        return System.getProperty("deezer.api", "https://api.deezer.com");
    }

    // ---------------------------------------------------------------- session

    void init(Context context, SpeakerBrand speakerBrand) {
        // The application context is kept so the singleton holds no Activity.
        this.context = context.getApplicationContext();
        // The app id is the speaker brand's enum name in lower case; a constant named FOO gives
        // "foo".
        appId = speakerBrand.name().toLowerCase(Locale.US);
        // The native init reports failure by filling this exception, not by throwing it; a
        // filled-in error code goes to DeezerSession for the current zone.
        DeezerException error = new DeezerException();
        PlayFiDeezerSDKJNI.init(Locale.getDefault().getLanguage(), appId, error);
        if (error.getErrorEnum() != null) {
            DeezerSession.getInstance().setError(error.getErrorEnum(), zone);
        }
        // Passes DeezerPlaybackDelegate to PlayerManager as the argument of an event for the
        // controller's default zone.
        PlayerManager.getInstance().sendEvent(PlayFiController.getInstance().getDefaultZone(), 391747,
                new Object[]{DeezerPlaybackDelegate.getInstance()});
    }

    /**
     * Signs in with the account's name and password: the web API gives a token, the native library opens the session
     * with it and the user's id.
     */
    synchronized LoginInfo login(String username, String password) throws DeezerException {
        // The token is cleared first so call does not send an old token with the /auth request.
        accessToken = null;
        // The account name and password travel as query parameters of a GET.
        JsonObject auth = call("GET", "/auth", "app_id", appId, "username", username, "password", password).getAsJsonObject();
        accessToken = auth.get("access_token").getAsString();
        try {
            // /user/me already runs with the new token, which is how it resolves to the signed-in
            // user.
            User me = gson.fromJson(call("GET", "/user/me"), User.class);
            DeezerException error = new DeezerException();
            LoginInfo info = PlayFiDeezerSDKJNI.login(accessToken, String.valueOf(me.getUserId()), error);
            // The native login signals failure by answering null and filling error, which is
            // thrown as it is.
            if (info == null) {
                throw error;
            }
            // expire and user are set only after both the web and the native step succeed.
            expire = info.getExpire();
            user = me;
            return info;
        } catch (DeezerException e) {
            // Any DeezerException after the token arrives drops the token again, so
            // isAuthenticated stays false.
            accessToken = null;
            throw e;
        }
    }

    /**
     * Signs in again with the saved account, when there is one.
     */
    boolean authorize(Activity activity) {
        // Answers the current state without any network call when already signed in or when
        // nothing was saved. Otherwise it logs in with blocking network calls on the calling
        // thread and answers whether that worked.
        SharedPreferences saved = preferences();
        String username = saved.getString("username", null);
        if (isAuthenticated() || username == null) {
            return isAuthenticated();
        }
        try {
            login(username, saved.getString("password", null));
            return true;
        } catch (DeezerException e) {
            return false;
        }
    }

    boolean isAuthenticated() {
        // Needs both a token and an unexpired session; expire is in seconds, so the clock is
        // divided by 1000.
        return accessToken != null && System.currentTimeMillis() / 1000 < expire;
    }

    void saveCredentials(String username, String password) {
        // Stored under the keys that authorize reads back, in the private "deezer" preferences.
        preferences().edit().putString("username", username).putString("password", password).apply();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("deezer", Context.MODE_PRIVATE);
    }

    User getCurrentUser() throws DeezerException {
        if (user == null) {
            throw new DeezerException(DeezerErrorCode.PLAYFI_DEEZER_NOT_LOGGED_IN);
        }
        return user;
    }

    String getAccessToken() {
        return accessToken;
    }

    /**
     * The account's status as the service tells it (2: premium), 0 when nobody is signed in.
     */
    int getLoginState() {
        return user != null ? user.getStatus() : 0;
    }

    String getAppId() {
        return appId;
    }

    String getLogoutUrl() {
        return baseUrl() + "/logout";
    }

    /**
     * Ends the session and drops what it cached: the user, the token and the queue.
     */
    synchronized void clearCache() {
        // Stops playback first, and only if the player is still on this engine's media type, then
        // cleans up the native session. expire is left as it is, but with the token null
        // isAuthenticated answers false.
        stop();
        PlayFiDeezerSDKJNI.cleanup();
        accessToken = null;
        user = null;
        queue.clear();
        current = null;
        radio = null;
        artist = null;
        searchTerms.clear();
    }

    // ---------------------------------------------------------------- web API

    /**
     * Calls the web API and answers its JSON; an "error" answer or a failed call throws DeezerException with its code.
     */
    private JsonElement call(String method, String path, String... params) throws DeezerException {
        try {
            // output=json comes first, then the token, then the params in order. Signed out,
            // call("GET", "/search/track", "q", "a b") requests the base address +
            // "/search/track?output=json&q=a+b". Parameter names are not encoded.
            StringBuilder url = new StringBuilder(baseUrl()).append(path).append("?output=json");
            if (accessToken != null) {
                url.append("&access_token=").append(URLEncoder.encode(accessToken, "UTF-8"));
            }
            // Params are read as name/value pairs; an odd last name with no value is skipped
            // because the loop needs i + 1 in range.
            for (int i = 0; i + 1 < params.length; i += 2) {
                url.append('&').append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                JsonElement json = new JsonParser().parse(reader);
                // The service can report an error inside a normal answer body, so the body is
                // checked; its error.code maps to a DeezerErrorCode.
                if (json.isJsonObject() && json.getAsJsonObject().has("error")) {
                    throw new DeezerException(DeezerErrorCode.fromCode(
                            json.getAsJsonObject().getAsJsonObject("error").get("code").getAsInt()));
                }
                return json;
            } finally {
                // Runs on every path out of the try, thrown errors included.
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            // An IOException, for example from getInputStream on an HTTP error status, or a
            // runtime failure while parsing, becomes PLAYFI_DEEZER_NETWORK_ERROR.
            throw new DeezerException(DeezerErrorCode.PLAYFI_DEEZER_NETWORK_ERROR);
        }
    }

    /** A page from the index; query is the search text, if any. */
    private <T> Page<T> page(Class<T> type, String path, int index, String... query) throws DeezerException {
        // index is an item offset, not a page number, so the second page of 20 starts at index 20.
        // A search query goes first as q.
        JsonElement json = query.length > 0
                ? call("GET", path, "q", query[0], "index", String.valueOf(index), "limit", String.valueOf(PAGE_SIZE))
                : call("GET", path, "index", String.valueOf(index), "limit", String.valueOf(PAGE_SIZE));
        // TypeToken builds the full Page<T> type so Gson knows which class to make each element of
        // data.
        return gson.fromJson(json, TypeToken.getParameterized(Page.class, type).getType());
    }

    /** The page, or an empty one when the call fails. */
    private <T> Page<T> pageOrEmpty(Class<T> type, String path, int index, String... query) {
        // Any DeezerException becomes an empty page with total 0, so callers cannot tell a failure
        // from an empty list.
        try {
            return page(type, path, index, query);
        } catch (DeezerException e) {
            return new Page<>();
        }
    }

    /**
     * offset is the index that was asked for and limit is always PAGE_SIZE, even when fewer items
     * came back. Example: the last 5 of 45 tracks give offset 40, limit 20, total 45.
     */
    private static TrackDataSet2 trackSet(Page<Track> page, int index) {
        TrackDataSet2 set = new TrackDataSet2();
        set.setTracks(page.data);
        set.setTotal(page.total);
        set.setOffset(index);
        set.setLimit(PAGE_SIZE);
        set.setChecksum(page.checksum);
        return set;
    }

    private static AlbumDataSet2 albumSet(Page<Album> page, int index) {
        AlbumDataSet2 set = new AlbumDataSet2();
        set.setAlbums(page.data);
        set.setTotal(page.total);
        set.setOffset(index);
        set.setLimit(PAGE_SIZE);
        set.setChecksum(page.checksum);
        return set;
    }

    private static ArtistDataSet2 artistSet(Page<Artist> page, int index) {
        ArtistDataSet2 set = new ArtistDataSet2();
        set.setArtists(page.data);
        set.setTotal(page.total);
        set.setOffset(index);
        set.setLimit(PAGE_SIZE);
        set.setChecksum(page.checksum);
        return set;
    }

    private TrackDataSet2 tracks(String path, int index, String... query) {
        return trackSet(pageOrEmpty(Track.class, path, index, query), index);
    }

    private AlbumDataSet2 albums(String path, int index, String... query) {
        return albumSet(pageOrEmpty(Album.class, path, index, query), index);
    }

    private ArtistDataSet2 artists(String path, int index, String... query) {
        return artistSet(pageOrEmpty(Artist.class, path, index, query), index);
    }

    /**
     * Records every search text, duplicates included, and hands it back so a search call can wrap
     * its query argument in it.
     */
    private String remember(String query) {
        synchronized (searchTerms) {
            searchTerms.add(new DeezerSearchTerm(query));
        }
        return query;
    }

    /** The texts searched for in this session, the latest last. */
    List<DeezerSearchTerm> getSearchTerms() {
        synchronized (searchTerms) {
            // Answers a copy taken under the lock, so callers can iterate while new searches are
            // recorded.
            return new ArrayList<>(searchTerms);
        }
    }

    TrackDataSet2 searchTracks(String query) {
        return searchTracksPage(query, 0);
    }

    TrackDataSet2 searchTracksPage(String query, int index) {
        return tracks("/search/track", index, remember(query));
    }

    AlbumDataSet2 searchAlbums(String query, int index) {
        return albums("/search/album", index, remember(query));
    }

    ArtistDataSet2 searchArtists(String query, int index) {
        return artists("/search/artist", index, remember(query));
    }

    /** The tracks of a chart: 0 for all, else an editorial's. */
    TrackDataSet2 getChartTracks(long id, int index) {
        return tracks("/chart/" + id + "/tracks", index);
    }

    TrackDataSet2 getAlbumTracks(long albumId, int index) {
        return tracks("/album/" + albumId + "/tracks", index);
    }

    /** The artist's top tracks. */
    TrackDataSet2 getArtistTracks(long artistId, int index) {
        return tracks("/artist/" + artistId + "/top", index);
    }

    TrackDataSet2 getPlaylistTracks(long playlistId, int index) {
        return tracks("/playlist/" + playlistId + "/tracks", index);
    }

    TrackDataSet2 getTrackById(int trackId) {
        // Starts from an empty set with total 0, which is what the caller gets when the lookup
        // fails.
        TrackDataSet2 set = trackSet(new Page<Track>(), 0);
        try {
            set.getTracks().add(gson.fromJson(call("GET", "/track/" + trackId), Track.class));
            set.setTotal(1);
        } catch (DeezerException e) {
            // an empty set
        }
        return set;
    }

    TrackDataSet2 getTrackDataSetById(int id) {
        return getTrackById(id);
    }

    /**
     * Throws on failure, unlike most lookups here; the set holds the one album at offset 0.
     */
    AlbumDataSet2 getAlbumById(int albumId) throws DeezerException {
        Page<Album> page = new Page<>();
        page.data.add(gson.fromJson(call("GET", "/album/" + albumId), Album.class));
        page.total = 1;
        return albumSet(page, 0);
    }

    AlbumDataSet2 getArtistAlbums(long artistId, int index) {
        return albums("/artist/" + artistId + "/albums", index);
    }

    AlbumDataSet2 getArtistById(int artistId) {
        // Answers the artist's first page of albums, not the artist's own record.
        return getArtistAlbums(artistId, 0);
    }

    /** A user's favourite albums. */
    AlbumDataSet2 getUserAlbums(long userId, int index) {
        return albums("/user/" + userId + "/albums", index);
    }

    Artist getArtist(long artistId) throws DeezerException {
        return gson.fromJson(call("GET", "/artist/" + artistId), Artist.class);
    }

    /** A user's favourite artists. */
    ArtistDataSet2 getUserArtists(int userId, int index) throws DeezerException {
        return artistSet(page(Artist.class, "/user/" + userId + "/artists", index), index);
    }

    /** The artists that the artist's radio mixes in: its similar artists. */
    ArtistDataSet2 getRelatedArtists(int artistId, int index) {
        return artists("/artist/" + artistId + "/related", index);
    }

    /** A user's favourite radio channels. */
    RadioDataSet2 getUserRadios(int userId, int index) throws DeezerException {
        // Failures throw here; the set carries the items, the total and PAGE_SIZE as its limit.
        Page<Radio> page = page(Radio.class, "/user/" + userId + "/radios", index);
        RadioDataSet2 set = new RadioDataSet2();
        set.setRadios(page.data);
        set.setTotal(page.total);
        set.setLimit(PAGE_SIZE);
        return set;
    }

    List<RadioCategory> getRadioCategories() {
        // Only the first page of categories is fetched, and a failure gives an empty list.
        return pageOrEmpty(RadioCategory.class, "/radio/genres", 0).data;
    }

    List<Editorial> getEditorials() {
        return pageOrEmpty(Editorial.class, "/editorial", 0).data;
    }

    int getEditorialCount() {
        // Fetches the editorial list again on every call.
        return getEditorials().size();
    }

    /** The signed-in user's playlists: the favourite tracks, the user's own and those of friends. */
    FavoritePlaylistDataSet getFavoritePlaylists() throws DeezerException {
        // Only the first page of up to 20 playlists is sorted, and a failed call throws.
        Page<Playlist> page = page(Playlist.class, "/user/me/playlists", 0);
        FavoritePlaylistDataSet set = new FavoritePlaylistDataSet();
        List<Playlist> mine = new ArrayList<>();
        List<Playlist> friends = new ArrayList<>();
        // The loved playlist becomes the favourite one. A playlist whose creator id equals the
        // signed-in user's id is the user's own; every other playlist, including one without a
        // creator, counts as a friend's. getCurrentUser throws NOT_LOGGED_IN here when no user is
        // cached, but only when it reaches a playlist that is not loved and has a creator.
        for (Playlist playlist : page.data) {
            if (playlist.isPlaylistLoved()) {
                set.setFavoritePlaylist(playlist);
            } else if (playlist.getPlaylistCreator() != null && playlist.getPlaylistCreator().getCreatorId() == getCurrentUser().getUserId()) {
                mine.add(playlist);
            } else {
                friends.add(playlist);
            }
        }
        set.setMyPlaylists(mine);
        set.setFriendsPlaylists(friends);
        set.setPlaylists(page.data);
        set.setTotal(page.total);
        return set;
    }

    PlaylistDataSet getPlaylistDataSet(int userId) {
        Page<Playlist> page = pageOrEmpty(Playlist.class, "/user/" + userId + "/playlists", 0);
        PlaylistDataSet set = new PlaylistDataSet();
        set.setPlaylists(page.data);
        set.setTotal(page.total);
        return set;
    }

    // ---------------------------------------------------------------- favourites and playlists

    boolean addFavorite(long id, ItemType itemType) throws DeezerException {
        // The item type's lower-case name picks both the list and the id parameter: a constant
        // named ALBUM would post album_id to /user/me/albums.
        String kind = itemType.name().toLowerCase(Locale.US);
        return call("POST", "/user/me/" + kind + "s", kind + "_id", String.valueOf(id)).getAsBoolean();
    }

    boolean removeFavorite(long id, ItemType itemType) throws DeezerException {
        String kind = itemType.name().toLowerCase(Locale.US);
        return call("DELETE", "/user/me/" + kind + "s", kind + "_id", String.valueOf(id)).getAsBoolean();
    }

    /** Moves a favourite to the top of its list. */
    boolean moveFavorite(long id, ItemType itemType) throws DeezerException {
        // add runs only if remove answered true, so a failed remove leaves the list as it was; a
        // failed add after a successful remove leaves the item out of the list.
        return removeFavorite(id, itemType) && addFavorite(id, itemType);
    }

    boolean addTrackToPlaylist(long playlistId, long trackId) {
        return changePlaylist("POST", playlistId, trackId);
    }

    boolean removeTrackFromPlaylist(long playlistId, long trackId) {
        return changePlaylist("DELETE", playlistId, trackId);
    }

    private boolean changePlaylist(String method, long playlistId, long trackId) {
        try {
            return call(method, "/playlist/" + playlistId + "/tracks", "songs", String.valueOf(trackId)).getAsBoolean();
        } catch (DeezerException e) {
            return false;
        }
    }

    Playlist createPlaylist(String name) {
        try {
            // The given title is written into the answer so the Playlist built from it carries its
            // name.
            JsonObject created = call("POST", "/user/me/playlists", "title", name).getAsJsonObject();
            created.addProperty("title", name);
            return gson.fromJson(created, Playlist.class);
        } catch (DeezerException e) {
            return null;
        }
    }

    boolean deletePlaylist(Playlist playlist) {
        try {
            return call("DELETE", "/playlist/" + playlist.getPlaylistId()).getAsBoolean();
        } catch (DeezerException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- playing

    PlayerResult playTracks(List<Track> tracks, int position, ZoneType zone, boolean playImmediately) {
        // load and playCurrent run under one lock so the queue cannot change between being filled
        // and being started; without playImmediately the queue is only loaded and NO_ERROR is
        // answered.
        synchronized (this) {
            load(MediaType.DEEZER_TRACK, tracks, position, zone);
            return playImmediately ? playCurrent() : PlayerResult.NO_ERROR;
        }
    }

    PlayerResult playRadio(Radio radio, ZoneType zone) throws DeezerException {
        // The first tracks are fetched before the lock is taken, so the network call does not hold
        // up next or the queue getters.
        List<Track> tracks = page(Track.class, "/radio/" + radio.getRadioId() + "/tracks", 0).data;
        synchronized (this) {
            load(MediaType.DEEZER_RADIO, tracks, 0, zone);
            // Set after load, which clears radio and artist; next reads it to fetch more tracks of
            // the same channel.
            this.radio = radio;
            return playCurrent();
        }
    }

    PlayerResult playArtist(Artist artist, ZoneType zone) throws DeezerException {
        // Checked before any request, so an artist without a radio throws
        // PLAYFI_DEEZER_ARTIST_NO_RADIO without touching the queue.
        if (!artist.isArtistRadioAvailable()) {
            throw new DeezerException(DeezerErrorCode.PLAYFI_DEEZER_ARTIST_NO_RADIO);
        }
        List<Track> tracks = page(Track.class, "/artist/" + artist.getArtistId() + "/radio", 0).data;
        synchronized (this) {
            load(MediaType.DEEZER_ARTIST, tracks, 0, zone);
            this.artist = artist;
            return playCurrent();
        }
    }

    /** Plays the user's flow. */
    PlayerResult playFavorites(ZoneType zone) throws DeezerException {
        List<Track> tracks = page(Track.class, "/user/me/flow", 0).data;
        synchronized (this) {
            load(MediaType.DEEZER_USER, tracks, 0, zone);
            return playCurrent();
        }
    }

    /**
     * Takes no lock of its own; every caller already holds this object's lock. It does not apply
     * shuffle.
     */
    private void load(MediaType mediaType, List<Track> tracks, int position, ZoneType zone) {
        queue.clear();
        queue.addAll(tracks);
        this.position = position;
        this.mediaType = mediaType;
        this.zone = zone;
        radio = null;
        artist = null;
    }

    /**
     * Hands the player the queue's current track, or the first playable one after it: an unreadable track plays its
     * alternative, one without an alternative is passed over.
     */
    private synchronized PlayerResult playCurrent() {
        // position advances past unplayable tracks and stays on the track that plays. Example:
        // with queue [A unreadable and without alternative, B] and position 0, A is skipped, B
        // plays and position becomes 1.
        for (; position < queue.size(); position++) {
            Track track = queue.get(position);
            Track playable = track.isReadable() ? track : track.getAlternative();
            if (playable == null) {
                continue;
            }
            // The encrypted URL is preferred; without it the preview URL plays.
            playable.setPlaybackURL(playable.getEncryptedTrackURL() != null ? playable.getEncryptedTrackURL() : playable.getPreview());
            current = playable;
            if (context != null) {
                context.sendBroadcast(new Intent("com.solrovia.playfi.sdk.deezer.now_playing_queue_tracks_loaded"));
            }
            PlayerManager player = PlayerManager.getInstance();
            // Registers this object for the zone so onPlaybackEnded and onMediaError reach it.
            player.addListener(this, zone);
            PlayerResult result = player.play(playable.getPlaybackURL(), playable.getTitle(),
                    playable.getArtist() != null ? playable.getArtist().getArtistName() : "",
                    playable.getAlbum() != null ? playable.getAlbum().getAlbumTitle() : "",
                    playable.getAlbum() != null ? playable.getAlbum().getCoverBig() : null, mediaType, zone);
            // The listener is copied to a local so the posted task uses the one set when the track
            // started; onComplete runs only on NO_ERROR.
            final DeezerCallback callback = listener;
            if (callback != null && result == PlayerResult.NO_ERROR) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
            return result;
        }
        // Reached when nothing from position onward can play, an empty queue included; position
        // then equals the queue size.
        return PlayerResult.INVALID_URL;
    }

    /**
     * Goes on to the next track; a radio, an artist's radio or the flow fetch more at their end. A track that cannot
     * play is reported to the app (DeezerSession).
     */
    private synchronized boolean next() {
        // For anything but a plain track list, reaching the last track fetches the source's first
        // page again and appends it. The order radio, then artist, then flow decides the source,
        // so with neither radio nor artist set the flow is fetched.
        if (position + 1 >= queue.size() && mediaType != MediaType.DEEZER_TRACK) {
            String path = radio != null ? "/radio/" + radio.getRadioId() + "/tracks"
                    : artist != null ? "/artist/" + artist.getArtistId() + "/radio" : "/user/me/flow";
            queue.addAll(pageOrEmpty(Track.class, path, 0).data);
        }
        // Still at the end, as with a finished track list or an empty fetch: answers false and
        // nothing more plays.
        if (position + 1 >= queue.size()) {
            return false;
        }
        position++;
        // playCurrent may skip further ahead; a failure is reported to DeezerSession on the main
        // thread.
        final PlayerResult result = playCurrent();
        if (result != PlayerResult.NO_ERROR) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DeezerSession.getInstance().setError(DeezerErrorCode.PLAYFI_DEEZER_PLAYBACK_FAILED, zone);
                }
            });
        }
        return result == PlayerResult.NO_ERROR;
    }

    @Override
    public void onPlaybackEnded(ZoneType zone, MediaType mediaType, PlaybackEndInfo info) {
        // Only the end of this queue's own media type in its own zone advances it. next runs on
        // the worker because it may fetch tracks over the network.
        if (zone == this.zone && mediaType == this.mediaType) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    next();
                }
            });
        }
    }

    @Override
    public void onMediaError(ZoneType zone, MediaType mediaType, PlaybackEndInfo info) {
        if (zone == this.zone && mediaType == this.mediaType) {
            // A media error is only reported; the queue does not advance.
            DeezerSession.getInstance().setError(DeezerErrorCode.PLAYFI_DEEZER_PLAYBACK_FAILED, zone);
        }
    }

    synchronized void addTracks(List<Track> tracks, boolean playImmediately, boolean manualTrack) {
        // New tracks go at the end. With playImmediately the first of them starts; otherwise the
        // current track keeps playing.
        int first = queue.size();
        queue.addAll(tracks);
        if (playImmediately) {
            position = first;
            playCurrent();
        }
    }

    /** Sets whether the queue plays shuffled; turned on, the tracks after the current one are shuffled. */
    synchronized void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
        // Only the tracks after the current one move, so the playing track and those before it
        // keep their places; turning shuffle off leaves the shuffled order as it is. Example: with
        // five tracks at position 1, indices 2 to 4 are shuffled.
        if (shuffle && position + 1 < queue.size()) {
            // subList is a view, so shuffling it reorders queue itself.
            Collections.shuffle(queue.subList(position + 1, queue.size()));
        }
    }

    boolean isShuffle() {
        return shuffle;
    }

    boolean isPlayable(MediaType mediaType) {
        // True when the queue holds tracks and was loaded for the media type asked about.
        return mediaType == this.mediaType && !queue.isEmpty();
    }

    boolean load(MediaType mediaType, boolean shuffle) {
        // Applies shuffle and then only checks; no tracks are loaded.
        setShuffle(shuffle);
        return isPlayable(mediaType);
    }

    boolean enqueue(MediaType mediaType, boolean shuffle, ZoneType zone) {
        this.zone = zone;
        return load(mediaType, shuffle);
    }

    boolean start(MediaType mediaType, ZoneType zone, boolean shuffle) {
        // Starts playback only when the queue already holds this media type.
        return enqueue(mediaType, shuffle, zone) && playCurrent() == PlayerResult.NO_ERROR;
    }

    boolean playNext(MediaType mediaType, boolean shuffle, ZoneType zone) {
        // Advances only when the queue already holds this media type.
        return isPlayable(mediaType) && next();
    }

    void pause() {
        PlayerManager.getInstance().pause(zone);
    }

    void resume() {
        PlayerManager.getInstance().resume(zone);
    }

    void stop() {
        // Stops only when the zone is playing this engine's media type, so another source in the
        // zone keeps playing.
        if (PlayerManager.getInstance().getMediaType(zone) == mediaType) {
            PlayerManager.getInstance().stop(zone);
        }
    }

    PlaybackController getController() {
        return this;
    }

    Track getCurrentTrack() {
        // May be the alternative that plays in place of an unreadable queue track.
        return current;
    }

    Radio getCurrentRadio() {
        return radio;
    }

    Artist getCurrentArtist() {
        return artist;
    }

    /** The position of the current track in the queue. */
    int getPosition() {
        return position;
    }

    /** The queue, or null when it is empty. */
    synchronized TrackDataSet2 getTrackDataSet() {
        // A copy of the whole queue at offset 0, with limit PAGE_SIZE even when the queue holds
        // more tracks.
        if (queue.isEmpty()) {
            return null;
        }
        Page<Track> page = new Page<>();
        page.data.addAll(queue);
        page.total = queue.size();
        return trackSet(page, 0);
    }

    void setListener(DeezerCallback listener) {
        this.listener = listener;
    }
}
