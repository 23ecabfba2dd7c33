/*
 * Keeps one process-wide Pandora session and drives playback from it. Every request goes through
 * call, which attaches the partner or user token and turns each failure into a PandoraException,
 * while partnerLogin, login and ensureSession fetch those tokens when first needed. Station lists,
 * searches and genre pages are mapped from JSON into PandoraStation rows, with header rows between
 * sections. Playback flows from play through selectStation and fetchPlaylist to playNext and
 * PlayerManager.play, and later tracks come through next and skip on a single worker thread. The
 * skip count, last interaction time, station, track and zone are shared by the player callbacks
 * and the rating methods, and initialize must run before anything that uses preferences or the
 * context.
 */
package com.solrovia.playfi.sdk.pandora;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PandoraLib's core: the client of the Pandora service's JSON API (partner and user login, stations, music search,
 * genre stations, playlists, feedback) and the playback of a station's tracks in a zone under the service's rules:
 * the skip limit of a station and the listening timeout ("still listening?"). The setting "pandora.server" (scheme and
 * host) names the service, "pandora.partner_user" and "pandora.partner_password" the partner's credentials.
 */
class PandoraCore implements PlayerStateListener {

    /** Station types: one of the user's stations, or music (a search result, a genre station) to create one from. */
    static final int TYPE_STATION = 0;
    static final int TYPE_MUSIC = 1;

    /**
     * Created eagerly, so every caller shares one session, one playlist and one set of tokens.
     */
    private static final PandoraCore instance = new PandoraCore();

    /**
     * A single thread, so track changes and feedback queued by next and sendFeedback run one at a
     * time, in the order they were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Stream address of each fetched track, keyed by its track token; filled by fetchPlaylist,
     * read by playNext and emptied only by release.
     */
    private final Map<String, String> audioUrls = new HashMap<>();
    /**
     * Tracks of the current station not yet played; playNext takes them from the head.
     */
    private final List<PandoraTrack> playlist = new ArrayList<>();
    private PandoraHistory history = new PandoraHistory();
    /**
     * The last list fetched by getStationList; selectStation looks tokens up here.
     */
    private PandoraStation[] stations = new PandoraStation[0];
    private Context context;
    private SharedPreferences preferences;
    private boolean enabled = true;
    private String partnerId;
    private String partnerAuthToken;
    private String userId;
    private String userAuthToken;
    /**
     * Skips allowed per station start; login replaces it with the service's stationSkipLimit when
     * one is present.
     */
    private int skipLimit = 6;
    /**
     * In milliseconds: 8 × 60 × 60 × 1000 = 28,800,000, eight hours, until login supplies
     * listeningTimeoutMinutes.
     */
    private long listeningTimeout = 8 * 60 * 60 * 1000L;
    private PandoraStation currentStation;
    private PandoraTrack currentTrack;
    private ZoneType zone;
    /**
     * Skips used on the current station; only play resets it.
     */
    private int skips;
    /**
     * Compared with listeningTimeout in next and refreshed by interaction.
     */
    private long lastInteraction = System.currentTimeMillis();
    private boolean timedOut;
    private boolean muted;
    /**
     * Last position reported for Pandora media, zeroed whenever a new track starts.
     */
    private long position;
    private PandoraListener listener;

    static PandoraCore getInstance() {
        return instance;
    }

    boolean initialize(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("pandora", Context.MODE_PRIVATE);
        // Hands the Pandora player controller to the player manager as the argument of event
        // 391747; nothing is checked, so initialize always returns true.
        PlayerManager.getInstance().sendEvent(391747, new Object[]{PandoraPlayerController.getInstance()});
        return true;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isLoggedIn() {
        // Login state rests on the stored user name, not on a live token, so it survives
        // disconnect and restarts, and only logout or reset clear it; it is false before
        // initialize.
        return preferences != null && preferences.getString("UserName", null) != null;
    }

    boolean isOnline() {
        // Needs initialize to have set the context first.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // ---------------------------------------------------------------- the service

    /** One API call: the method's result, or the service's error code as a PandoraException. */
    private JSONObject call(String method, JSONObject body) throws PandoraException {
        try {
            // The server comes from a system property and falls back to the public service host.
            StringBuilder url = new StringBuilder(System.getProperty("pandora.server", "https://tuner.pandora.com"))
                    .append("/services/json/?method=").append(method);
            // The user token wins over the partner token once login has succeeded; the same choice
            // decides which body key carries it below.
            String token = userAuthToken != null ? userAuthToken : partnerAuthToken;
            if (partnerId != null) {
                url.append("&partner_id=").append(partnerId);
            }
            if (userId != null) {
                url.append("&user_id=").append(userId);
            }
            if (token != null) {
                // Only the token is URL-encoded; the partner and user ids are appended as the
                // service returned them.
                url.append("&auth_token=").append(URLEncoder.encode(token, "UTF-8"));
                body.put(userAuthToken != null ? "userAuthToken" : "partnerAuthToken", token);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            // Both connecting and reading give up after 30 s, which surfaces as SOCKET_TIMEOUT.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // With output enabled the request is a POST whose body is the JSON text.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // HttpURLConnection throws an IOException here for error HTTP statuses, so those map
            // to UNKNOWN_NETWORK_EXCEPTION and not to a service code.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, read);
                }
            }
            JSONObject response = new JSONObject(text.toString("UTF-8"));
            // The service marks success with stat "ok"; any other reply carries a numeric code.
            if (!"ok".equals(response.optString("stat"))) {
                if (response.optInt("code") == ErrorCode.INVALID_AUTH_TOKEN.getValue()) {
                    // Dropping the user token makes the next ensureSession sign in again with the
                    // stored credentials; the partner token is kept.
                    userAuthToken = null;
                }
                throw new PandoraException(response.optInt("code"));
            }
            // A reply without a result still yields a non-null object for the caller.
            return response.has("result") ? response.getJSONObject("result") : new JSONObject();
        } catch (SocketTimeoutException e) {
            throw new PandoraException(ErrorCode.SOCKET_TIMEOUT);
        } catch (UnknownHostException e) {
            throw new PandoraException(ErrorCode.UNKNOWN_HOST);
        } catch (SocketException e) {
            throw new PandoraException(ErrorCode.CONNECTION_FAILED);
        } catch (IOException e) {
            throw new PandoraException(ErrorCode.UNKNOWN_NETWORK_EXCEPTION);
        } catch (JSONException e) {
            // Covers response text that is not valid JSON as well as failed puts into the body.
            throw new PandoraException(ErrorCode.INTERNAL_ERROR);
        }
    }

    private void partnerLogin() throws PandoraException {
        // The partner token is fetched once and reused until disconnect clears it.
        if (partnerAuthToken == null) {
            try {
                // Unset partner properties are sent as empty strings.
                JSONObject result = call("auth.partnerLogin", new JSONObject()
                        .put("username", System.getProperty("pandora.partner_user", ""))
                        .put("password", System.getProperty("pandora.partner_password", ""))
                        .put("deviceModel", Build.MODEL).put("version", "5"));
                partnerId = result.getString("partnerId");
                partnerAuthToken = result.getString("partnerAuthToken");
            } catch (JSONException e) {
                throw new PandoraException(ErrorCode.INTERNAL_ERROR);
            }
        }
    }

    /** Whether the service takes this partner (the partner gate). */
    boolean isSupported() {
        try {
            // Any failure other than PARTNER_NOT_AUTHORIZED, a network error for instance, still
            // counts as supported, so only an explicit refusal closes the gate.
            partnerLogin();
            return true;
        } catch (PandoraException e) {
            return e.getErrorCode() != ErrorCode.PARTNER_NOT_AUTHORIZED;
        }
    }

    /** The device gate: Pandora plays to a speaker that is there. */
    boolean isDeviceSupported(PlayFiDevice device, ZoneType zone) {
        // Only the device's online state is checked; a null device, as for a zone with no paired
        // speaker, fails.
        return device != null && device.isDeviceOnline(device.getId());
    }

    void login(String username, String password) throws PandoraException {
        // The partner step must come first: the user call needs partnerId and the partner token in
        // its URL.
        partnerLogin();
        try {
            JSONObject result = call("auth.userLogin", new JSONObject().put("loginType", "user")
                    .put("username", username).put("password", password));
            userId = result.getString("userId");
            userAuthToken = result.getString("userAuthToken");
            // A missing field keeps the current value.
            skipLimit = result.optInt("stationSkipLimit", skipLimit);
            // The timeout arrives in minutes and is stored in milliseconds; the fallback converts
            // the current value out and back, e.g. 28,800,000 / 60000.0 = 480.0, times 60000 =
            // 28,800,000, so an absent field changes nothing, while 60 minutes gives 3,600,000.
            listeningTimeout = (long) (result.optDouble("listeningTimeoutMinutes", listeningTimeout / 60000.0) * 60000);
        } catch (JSONException e) {
            throw new PandoraException(ErrorCode.INTERNAL_ERROR);
        }
        // Credentials are stored only after the service accepted them, so a failed login keeps the
        // previous ones; authenticate reads them later.
        preferences.edit().putString("UserName", username).putString("Password", password).apply();
        // A fresh login counts as activity and clears any pending timeout.
        interaction();
    }

    /** Signs in again with the stored credentials (a new session). */
    void authenticate() throws PandoraException {
        // Without stored credentials there is nothing to sign in with.
        if (!isLoggedIn()) {
            throw new PandoraException(ErrorCode.INVALID_LOGIN);
        }
        login(preferences.getString("UserName", null), preferences.getString("Password", null));
    }

    private void ensureSession() throws PandoraException {
        // Only the user token is checked; call clears it on INVALID_AUTH_TOKEN, and logout and
        // disconnect clear it, so each of these leads to one fresh login on the next request.
        if (userAuthToken == null) {
            authenticate();
        }
    }

    void logout() throws PandoraException {
        // Playback stops and the station and tracks are dropped before the session is cleared.
        release();
        userId = null;
        userAuthToken = null;
        stations = new PandoraStation[0];
        history = new PandoraHistory();
        // The partner token and id remain, so a later login skips the partner request; the stored
        // sort order stays.
        preferences.edit().remove("UserName").remove("Password").apply();
    }

    void reset() throws PandoraException {
        logout();
        // Clearing the whole preference file also drops the sort order, which then falls back to
        // recently played.
        preferences.edit().clear().apply();
    }

    String getAuthToken() {
        return userAuthToken;
    }

    String getUserId() throws PandoraException {
        // Thrown before login and after logout or disconnect.
        if (userId == null) {
            throw new PandoraException(ErrorCode.USER_NOT_FOUND);
        }
        return userId;
    }

    String getPartnerId() {
        return partnerId;
    }

    // ---------------------------------------------------------------- stations

    private static PandoraStation toStation(JSONObject json, int type) throws JSONException {
        // Serves both stations and search results: a missing stationId or stationToken falls back
        // to musicToken, so music rows use their music token as both id and token.
        PandoraStation station = new PandoraStation();
        station.setType(type);
        station.setId(json.optString("stationId", json.optString("musicToken")));
        station.setToken(json.optString("stationToken", json.optString("musicToken")));
        // The name comes from stationName, else "songName - artistName" for a song, e.g. "Song -
        // Artist", else artistName alone; a row with none of these throws JSONException, which
        // callers turn into INTERNAL_ERROR.
        station.setName(json.has("stationName") ? json.getString("stationName")
                : json.has("songName") ? json.getString("songName") + " - " + json.getString("artistName") : json.getString("artistName"));
        station.setArtUrl(json.has("artUrl") ? json.getString("artUrl") : null);
        station.setLoaded(json.optBoolean("isQuickMix"));
        station.setQuickMix(json.optBoolean("isShared"));
        station.setAllowDelete(json.optBoolean("allowDelete"));
        station.setAllowRename(json.optBoolean("allowRename"));
        station.setAllowAddMusic(json.optBoolean("allowAddMusic"));
        // Genres are optional; without them setGenres is not called.
        JSONArray genres = json.optJSONArray("genre");
        if (genres != null) {
            String[] names = new String[genres.length()];
            for (int i = 0; i < names.length; i++) {
                names[i] = genres.getString(i);
            }
            station.setGenres(names);
        }
        return station;
    }

    /** A header row of a list of stations: a selected station named by its section. */
    private static PandoraStation header(String name) {
        PandoraStation header = new PandoraStation();
        header.setName(name);
        // The header carries only a name and the selected mark; no id, token or type is set.
        header.select();
        return header;
    }

    private static PandoraStationResultSet resultSet(List<PandoraStation> stations) {
        PandoraStationResultSet resultSet = new PandoraStationResultSet();
        resultSet.setStations(stations.toArray(new PandoraStation[0]));
        return resultSet;
    }

    /** The user's stations, the shuffle station first, in the sort order chosen. */
    PandoraStationResultSet getStationList() throws PandoraException {
        // Every station call first ensures a user session, signing in from stored credentials when
        // needed.
        ensureSession();
        List<PandoraStation> list = new ArrayList<>();
        try {
            JSONArray array = call("user.getStationList", new JSONObject()).getJSONArray("stations");
            for (int i = 0; i < array.length(); i++) {
                list.add(toStation(array.getJSONObject(i), TYPE_STATION));
            }
        } catch (JSONException e) {
            throw new PandoraException(ErrorCode.INTERNAL_ERROR);
        }
        // Recently played keeps the order the service returned.
        if (getSortOrder() == SortOrder.SORT_ALPHABETICALLY) {
            Collections.sort(list, new Comparator<PandoraStation>() {
                @Override
                public int compare(PandoraStation a, PandoraStation b) {
                    // Loaded stations sort before the rest; within each group names compare
                    // case-insensitively, so "abc" and "ABC" tie.
                    return a.isLoaded() != b.isLoaded() ? (a.isLoaded() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName());
                }
            });
        }
        // The cached copy keeps the same order as the returned set.
        stations = list.toArray(new PandoraStation[0]);
        return resultSet(list);
    }

    PandoraStationResultSet getStationList(String stationToken) {
        // Any PandoraException is swallowed and the caller gets null.
        try {
            return getStationList();
        } catch (PandoraException e) {
            return null;
        }
    }

    /**
     * The music that a search finds (musicToken: the search text), as stations to create, under the headers
     * "artists", "songs" and "genreStations"; for a station to add variety to (stationId), only artists and songs.
     */
    PandoraStationResultSet fetchStations(String stationId, boolean sortAlphabetically, String musicToken) throws PandoraException {
        ensureSession();
        List<PandoraStation> list = new ArrayList<>();
        try {
            JSONObject result = call("music.search", new JSONObject().put("searchText", musicToken));
            // With a stationId the genre stations are left out; otherwise up to three sections,
            // each with its own header.
            for (String section : stationId != null ? new String[]{"artists", "songs"} : new String[]{"artists", "songs", "genreStations"}) {
                JSONArray array = result.optJSONArray(section);
                List<PandoraStation> found = new ArrayList<>();
                // A missing section yields an empty list, not an error.
                for (int i = 0; array != null && i < array.length(); i++) {
                    found.add(toStation(array.getJSONObject(i), TYPE_MUSIC));
                }
                // Sorting applies within each section only; sections keep their fixed order.
                if (sortAlphabetically) {
                    Collections.sort(found, new Comparator<PandoraStation>() {
                        @Override
                        public int compare(PandoraStation a, PandoraStation b) {
                            return a.getName().compareToIgnoreCase(b.getName());
                        }
                    });
                }
                // Empty sections get no header, so a search that finds only songs yields the songs
                // header followed by the songs.
                if (!found.isEmpty()) {
                    list.add(header(section));
                    list.addAll(found);
                }
            }
        } catch (JSONException e) {
            throw new PandoraException(ErrorCode.INTERNAL_ERROR);
        }
        return resultSet(list);
    }

    /** The genre stations, under a header for each genre category. */
    PandoraStationResultSet getStationPage(String url, int musicToken) throws PandoraException {
        ensureSession();
        List<PandoraStation> list = new ArrayList<>();
        try {
            // The categories, names and station arrays are required; a missing one becomes
            // INTERNAL_ERROR, and every category gets a header even when it holds no stations.
            JSONArray categories = call("station.getGenreStations", new JSONObject()).getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                list.add(header(category.getString("categoryName")));
                JSONArray array = category.getJSONArray("stations");
                for (int j = 0; j < array.length(); j++) {
                    list.add(toStation(array.getJSONObject(j), TYPE_MUSIC));
                }
            }
        } catch (JSONException e) {
            throw new PandoraException(ErrorCode.INTERNAL_ERROR);
        }
        return resultSet(list);
    }

    void deleteStation(PandoraStation station) throws PandoraException {
        ensureSession();
        try {
            call("station.deleteStation", new JSONObject().put("stationToken", station.getToken()));
        } catch (JSONException e) {
            throw new PandoraException(ErrorCode.INTERNAL_ERROR);
        }
        // Matched by id; deleting the playing station stops playback and clears the playlist.
        if (currentStation != null && currentStation.getId().equals(station.getId())) {
            release();
        }
    }

    void renameStation(PandoraStation station, String name) throws PandoraException {
        ensureSession();
        try {
            call("station.renameStation", new JSONObject().put("stationToken", station.getToken()).put("stationName", name));
        } catch (JSONException e) {
            throw new PandoraException(ErrorCode.INTERNAL_ERROR);
        }
        // The local name changes only after the service accepted the rename.
        station.setName(name);
    }

    void addMusic(String stationToken, String musicToken) throws PandoraException {
        ensureSession();
        try {
            call("station.addMusic", new JSONObject().put("stationToken", stationToken).put("musicToken", musicToken));
        } catch (JSONException e) {
            throw new PandoraException(ErrorCode.INTERNAL_ERROR);
        }
    }

    SortOrder getSortOrder() {
        // An unset preference means recently played.
        return SortOrder.valueOf(preferences.getString("sortOrder", SortOrder.SORT_RECENTLY_PLAYED.name()));
    }

    void setSortOrder(SortOrder sortOrder) {
        preferences.edit().putString("sortOrder", sortOrder.name()).apply();
    }

    // ---------------------------------------------------------------- playback

    /**
     * Plays the station (one created first from music) in the zone; UNSUPPORTED when the partner or the zone's
     * speaker may not play Pandora.
     */
    PlayerResult play(PandoraStation station, ZoneType zone) throws PandoraException {
        // Both gates run before any network call; isDeviceSupported gets the device paired with
        // the zone.
        if (!PandoraPlayerController.getInstance().checkSupported(zone)
                || !isDeviceSupported(PlayFiController.getInstance().getPairedDevice(zone), zone)) {
            return PlayerResult.UNSUPPORTED;
        }
        ensureSession();
        PandoraStation target = station;
        // A music row is first turned into a new station on the service, and that created station
        // is what plays.
        if (station.getType() == TYPE_MUSIC) {
            try {
                target = toStation(call("station.createStation", new JSONObject().put("musicToken", station.getToken())), TYPE_STATION);
            } catch (JSONException e) {
                throw new PandoraException(ErrorCode.INTERNAL_ERROR);
            }
        }
        // Zone and listener are set before playNext, which passes the zone to PlayerManager; the
        // listener then receives position and resume events for this zone.
        this.zone = zone;
        PlayerManager.getInstance().addListener(this, zone);
        currentStation = target;
        // selectStation may swap currentStation for the cached entry with the same token, and it
        // reloads the playlist.
        selectStation(target.getToken());
        // Each play grants a fresh skip budget.
        skips = 0;
        interaction();
        return playNext();
    }

    PlayerResult queue(PandoraStation station, ZoneType zone) {
        try {
            return play(station, zone);
        } catch (PandoraException e) {
            return PlayerResult.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
        }
    }

    /** Makes the station the session's one: its playlist is fetched anew. */
    synchronized void selectStation(String stationToken) throws PandoraException {
        ensureSession();
        // There is no break, so when several cached stations share a token the last one wins; a
        // token not in the cache leaves currentStation as the caller set it.
        for (PandoraStation station : stations) {
            if (stationToken.equals(station.getToken())) {
                currentStation = station;
            }
        }
        // Cleared first so tracks left from the previous station do not play.
        playlist.clear();
        fetchPlaylist(stationToken);
    }

    private void fetchPlaylist(String stationToken) throws PandoraException {
        try {
            // Appends to playlist without replacing it; callers clear it first where needed.
            JSONArray items = call("station.getPlaylist", new JSONObject().put("stationToken", stationToken)).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                PandoraTrack track = new PandoraTrack();
                track.setTitle(item.getString("songName"));
                track.setArtist(item.getString("artistName"));
                track.setAlbum(item.optString("albumName"));
                track.setArtUrl(item.optString("albumArtUrl"));
                track.setTrackToken(item.getString("trackToken"));
                track.setSongToken(item.optString("songIdentity"));
                track.setStationToken(stationToken);
                // Only a positive rating is carried over; every other track starts neutral.
                track.setRating(item.optInt("songRating") > 0 ? Rating.THUMBS_UP : Rating.NEUTRAL);
                // A track without an audioUrl stays unplayable, and playNext drops such tracks
                // from the head.
                if (item.has("audioUrl")) {
                    track.setPlayable();
                    audioUrls.put(track.getTrackToken(), item.getString("audioUrl"));
                }
                playlist.add(track);
            }
        } catch (JSONException e) {
            throw new PandoraException(ErrorCode.INTERNAL_ERROR);
        }
    }

    /** Plays the station's next track (a new playlist when this one is used up). */
    private synchronized PlayerResult playNext() throws PandoraException {
        // Unplayable tracks at the head are dropped, e.g. an unplayable item followed by two songs
        // leaves the two songs.
        while (!playlist.isEmpty() && !playlist.get(0).isPlayable()) {
            playlist.remove(0);
        }
        if (playlist.isEmpty()) {
            // One refetch when the list is used up; if the service then returns no items,
            // PLAYBACK_ERROR follows.
            fetchPlaylist(currentStation.getToken());
        }
        if (playlist.isEmpty()) {
            throw new PandoraException(ErrorCode.PLAYBACK_ERROR);
        }
        // The track leaves the playlist and joins the history before playback starts, whatever
        // PlayerManager then reports.
        currentTrack = playlist.remove(0);
        history.add(currentTrack);
        position = 0;
        // The stream address is looked up by track token in audioUrls.
        PlayerResult result = PlayerManager.getInstance().play(audioUrls.get(currentTrack.getTrackToken()), currentTrack.getTitle(),
                currentTrack.getArtist(), currentTrack.getAlbum(), currentTrack.getArtUrl(), MediaType.PANDORA_MEDIA, zone);
        // The listener hears of each new track, whatever result PlayerManager returned.
        if (listener != null) {
            listener.onTrackChanged(currentTrack);
        }
        return result;
    }

    /**
     * The track ended: the next one plays; when nobody used Pandora for the listening timeout it waits paused
     * for the user ("still listening?").
     */
    boolean next(final ZoneType zone) {
        // No station means nothing to advance, so false is returned and no work is queued.
        if (currentStation == null) {
            return false;
        }
        // The track change runs later on the worker, so true means queued, not played.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    playNext();
                    // Checked after the next track starts: once more than the timeout (eight hours
                    // by default) has passed since the last interaction, the new track is paused
                    // at once and timedOut stays set until an interaction clears it.
                    if (System.currentTimeMillis() - lastInteraction > listeningTimeout) {
                        timedOut = true;
                        PlayerManager.getInstance().pausePlayback(zone);
                    }
                } catch (PandoraException e) {
                    // Errors go to ErrorManager for the zone, since the caller has already
                    // returned.
                    ErrorManager.getInstance().setError(e.getErrorCode(), zone);
                }
            }
        });
        return true;
    }

    /** Skips the track; false (nothing skipped) once the station's skip limit is reached. */
    boolean skip(boolean showingFeedback, final ZoneType zone) {
        // With skipLimit 6, skips 0 to 5 pass, the sixth skip raises the count to 6 and a seventh
        // is refused.
        if (!canSkip()) {
            return false;
        }
        // A skip also counts as activity for the listening timeout.
        skips++;
        interaction();
        return next(zone);
    }

    boolean canSkip() {
        // Also false without a current track, as before play or after release.
        return currentTrack != null && skips < skipLimit;
    }

    boolean isPlaybackTimedOut() {
        return timedOut;
    }

    private void interaction() {
        // Called from login, play, skip, setRating and the RESUMED callback.
        lastInteraction = System.currentTimeMillis();
        timedOut = false;
    }

    Rating getRating() {
        return currentTrack != null ? currentTrack.getRating() : null;
    }

    /** Rates the track; thumbs down also skips it while skips are left. */
    void setRating(Rating rating) throws PandoraException {
        // Neutral ratings and calls without a current track send nothing.
        if (currentTrack == null || rating == Rating.NEUTRAL) {
            return;
        }
        try {
            call("station.addFeedback", new JSONObject().put("trackToken", currentTrack.getTrackToken())
                    .put("isPositive", rating == Rating.THUMBS_UP));
        } catch (JSONException e) {
            throw new PandoraException(ErrorCode.INTERNAL_ERROR);
        }
        // The local rating changes only after the service accepted the feedback.
        currentTrack.setRating(rating);
        interaction();
        if (rating == Rating.THUMBS_DOWN) {
            // This counts against the skip limit; once the budget is spent, the disliked track
            // keeps playing.
            skip(true, zone);
        }
    }

    boolean sendFeedback(final boolean negative) {
        if (currentTrack == null) {
            return false;
        }
        // Runs setRating on the worker so the network call leaves the caller's thread; true means
        // queued.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    setRating(negative ? Rating.THUMBS_DOWN : Rating.THUMBS_UP);
                } catch (PandoraException e) {
                    // Uses the zone field as it is when the task runs.
                    ErrorManager.getInstance().setError(e.getErrorCode(), zone);
                }
            }
        });
        return true;
    }

    /**
     * Only a resume of Pandora media counts as activity, so resuming after the timeout pause
     * clears timedOut.
     */
    @Override
    public void onPlaybackEvent(ZoneType zone, MediaType mediaType, PlaybackEvent event) {
        if (mediaType == MediaType.PANDORA_MEDIA && (event == PlaybackEvent.RESUMED)) {
            interaction();
        }
    }

    /**
     * Positions of other media types are ignored.
     */
    @Override
    public void onPlaybackPosition(ZoneType zone, MediaType mediaType, long duration, long position) {
        if (mediaType == MediaType.PANDORA_MEDIA) {
            this.position = position;
        }
    }

    void pause() {
        // This and the other zone-based controls do nothing until play has set a zone.
        if (zone != null) {
            PlayerManager.getInstance().pause(zone);
        }
    }

    void resume() {
        if (zone != null) {
            PlayerManager.getInstance().resume(zone);
        }
    }

    void setMuted(boolean muted) {
        // Only the flag changes; no player call is made.
        this.muted = muted;
    }

    void stop() {
        if (zone != null) {
            PlayerManager.getInstance().stop(zone);
        }
    }

    /** Stops the station and lets its tracks go. */
    synchronized void release() {
        // Stops the last zone through PlayerManager; the zone and the listener registration
        // remain, and disconnect removes the latter.
        stop();
        currentStation = null;
        currentTrack = null;
        playlist.clear();
        // Drops every stored stream address, so tracks fetched before cannot be played again.
        audioUrls.clear();
    }

    void disconnect() {
        release();
        // The listener stays registered for the zone until this point.
        if (zone != null) {
            PlayerManager.getInstance().removeListener(this, zone);
        }
        // Clearing the partner token as well forces a full partner-then-user login on the next
        // request; stored credentials remain, so isLoggedIn stays true.
        partnerAuthToken = null;
        partnerId = null;
        userAuthToken = null;
        userId = null;
    }

    void destroy() {
        disconnect();
    }

    boolean isPlaying() {
        // True only while the zone plays Pandora media, not another source.
        return zone != null && PlayerManager.getInstance().isPlaying(zone)
                && PlayerManager.getInstance().getMediaType(zone) == MediaType.PANDORA_MEDIA;
    }

    long getPosition() {
        return position;
    }

    PandoraTrack getCurrentTrack() {
        return currentTrack;
    }

    PandoraStation getCurrentStation() {
        return currentStation;
    }

    String getStationToken() {
        return currentStation != null ? currentStation.getToken() : null;
    }

    PandoraHistory getHistory() throws PandoraException {
        // The same object until logout replaces it.
        return history;
    }

    ZoneType getZone() {
        return zone;
    }

    void setListener(PandoraListener listener) {
        this.listener = listener;
    }
}
