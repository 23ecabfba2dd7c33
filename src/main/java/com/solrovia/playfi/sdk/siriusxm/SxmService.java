/*
 * Runs the SiriusXM side of the player as one shared instance: `initialize` stores the
 * environment, loads the partner configuration into the shared `ConfigurationResponse`, opens the
 * favourites and reporting databases, and flushes reports left from earlier runs. `initialize`
 * must come first, because `preferences`, `favorites` and `reports` stay null until it has run.
 * Every network call goes through `request`, which adds the session token header once `login` has
 * set an account id. The line-up is cached in `guide` and `channels` until `clearCache`, while
 * show lists are reloaded on demand and refreshed on background threads. Playback calls hand a
 * stream URL to `PlayerManager`, then `tick` and `saveProgress` track time played and write
 * episode consumption.
 */
package com.solrovia.playfi.sdk.siriusxm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

/**
 * The SiriusXM service engine behind SxmManager and the player bridge. It reads the partner's
 * configuration, signs in (password key and challenge proof through CryptoUtils), and loads the
 * channel line-up, now-playing metadata, favourite channels and on-demand shows from the JSON/HTTP
 * hosts that the configuration names. Stream URLs go to the player. Favourite shows and episodes,
 * episode consumption and royalty reports are kept in siriusxm.db; reports are sent in the
 * background.
 */
class SxmService {

    private static final String TAG = "SxmService";
    /**
     * Applied to both the connect and the read timeout in `request`, so a stalled call can wait up
     * to 15 seconds in each phase.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Shared singletons; `loadConfiguration` fills `configuration` in place, and `login` writes
     * the challenge and token fields into `session`.
     */
    private final SiriusXmConfig config = SiriusXmConfig.getInstance();
    private final ConfigurationResponse configuration = ConfigurationResponse.getInstance();
    private final AuthenticationSession session = AuthenticationSession.getInstance();
    private final Gson gson = new Gson();
    /**
     * Lets only one background send run at a time, so a second thread reads the report table only
     * after the first has finished removing what it sent.
     */
    private final Object reportLock = new Object();

    /**
     * Null until `initialize`; only `getConfigEnvironment`, `getSavedLoginDetails` and
     * `getServerUrl` check for that, and other users assume `initialize` has run.
     */
    private SharedPreferences preferences;
    private SiriusXmFavoriteDataSource favorites;
    private SiriusXmReportingDataSource reports;
    /**
     * Raw configuration reply, kept so `getPropertyValue` can look up keys that
     * `ConfigurationResponse` does not map.
     */
    private JsonObject configJson;
    /**
     * Set only after the configuration loaded and both databases opened.
     */
    private boolean initialized;
    private boolean partnerRejected;
    /**
     * `subscribed`, `bypass` and `message` come from the last /complete reply of `login`.
     */
    private boolean subscribed;
    private boolean bypass;
    private String message;

    private CategoryResultSet guide;
    private List<TrackInfo> channels;
    /**
     * Volatile because `refreshInBackground` threads write these while caller threads read them.
     */
    private volatile ShowByTypeResultSet showsByChannel;
    private volatile ShowByTypeResultSet showsByName;
    private ChannelsListener channelsListener;
    private ResultsListener resultsListener;

    private ZoneType zone;
    /**
     * A `TrackInfo` while a live channel plays, a `NowPlaying` while an episode plays, null when
     * nothing does; `tick` and `saveProgress` branch on this type.
     */
    private Object metadata;
    private String title;
    private String artist;
    private SxmTypes.ContentType contentType = SxmTypes.ContentType.LIVE;
    /**
     * All three counters are in milliseconds; `length` stays 0 for live channels.
     */
    private long behindLive;
    private long position;
    private long length;
    /**
     * `SystemClock.elapsedRealtime` of the last `tick`; each tick credits the time since then to
     * one counter.
     */
    private long lastTick;
    /**
     * Set at construction so `getDuration` has a base before any playback or sign-in.
     */
    private long lastInteraction = SystemClock.elapsedRealtime();
    private boolean timedOut;

    private SxmService() {
    }

    static SxmService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM creates the holder class, and so the instance, on the first `getInstance` call, and
     * class initialisation is thread-safe.
     */
    private static class InstanceHolder {
        private static final SxmService instance = new SxmService();
    }

    // ---------------------------------------------------------------- configuration and session

    boolean initialize(Context context, boolean isProduction) throws SiriusXmException {
        Context appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences("siriusxm", Context.MODE_PRIVATE);
        config.setBrand(SiriusXmConfig.Brand.SOLROVIA);
        config.setContext(session);
        // The environment is written only when none is stored, so `isProduction` has no effect
        // after the first run; a later `setConfigEnvironment` choice is kept.
        if (!preferences.contains("environment")) {
            setConfigEnvironment(isProduction ? SxmTypes.ConfigEnvironment.CONFIG_PROD : SxmTypes.ConfigEnvironment.CONFIG_PPROD);
        }
        // A refused partner returns false before the databases open, leaving `initialized` false
        // and `favorites` and `reports` null.
        if (!loadConfiguration()) {
            return false;
        }
        favorites = new SiriusXmFavoriteDataSource(appContext);
        favorites.openDatabase();
        reports = new SiriusXmReportingDataSource(appContext);
        reports.openDatabase();
        initialized = true;
        // Flushes reports stored by earlier sessions as soon as the reporting database is open.
        sendReports();
        return true;
    }

    /**
     * Loads the configuration of the chosen environment into ConfigurationResponse. Returns false
     * when the service refuses this partner.
     */
    private boolean loadConfiguration() throws SiriusXmException {
        // Looks up the config URL for the stored environment, resolves it, then appends app,
        // locale, format and apikey as query parameters.
        Uri.Builder url = Uri.parse(config.resolveConfigUrl(config.getConfigUrls().get(getConfigEnvironment()))).buildUpon();
        for (Map.Entry<String, String> param : getQueryParams().entrySet()) {
            url.appendQueryParameter(param.getKey(), param.getValue());
        }
        try {
            configJson = request(url.build().toString(), null).getAsJsonObject();
        } catch (SiriusXmException e) {
            // The assignment yields false for every other error, so `partnerRejected` is cleared
            // before those are rethrown; only UNSUPPORTED_PARTNER turns into a false return.
            partnerRejected = e.getError() == SiriusXmError.UNSUPPORTED_PARTNER;
            if (partnerRejected) {
                return false;
            }
            throw e;
        }
        partnerRejected = false;
        // The `InstanceCreator` hands Gson the existing singleton, so the reply's fields are
        // written into the shared `configuration`, and the value `fromJson` returns is not needed.
        new GsonBuilder().registerTypeAdapter(ConfigurationResponse.class, new InstanceCreator<ConfigurationResponse>() {
            @Override
            public ConfigurationResponse createInstance(java.lang.reflect.Type type) {
                return configuration;
            }
        }).create().fromJson(configJson, ConfigurationResponse.class);
        return true;
    }

    boolean isSupportedPartner() {
        return config.isEnabled() && !partnerRejected;
    }

    boolean isAuthenticated() {
        return initialized;
    }

    boolean isLoggedIn() {
        return session.isLoggedIn();
    }

    boolean isSessionValid() {
        // `expiry` is read as epoch milliseconds; for example, "1000" means the session is valid
        // only while `System.currentTimeMillis()` is below 1000.
        return session.isLoggedIn() && session.getAccountId() != null
                && System.currentTimeMillis() < Long.parseLong(session.getExpiry());
    }

    boolean hasActiveSubscription() {
        return isSessionValid() && subscribed;
    }

    boolean isConfigLocked() {
        // A missing property gives null, which `parseBoolean` treats as false, so the config
        // counts as unlocked.
        return Boolean.parseBoolean(getPropertyValue("configLocked"));
    }

    SxmTypes.ConfigEnvironment getConfigEnvironment() {
        // Falls back to CONFIG_PROD before `initialize` or when nothing is stored.
        return SxmTypes.ConfigEnvironment.valueOf(preferences == null ? "CONFIG_PROD"
                : preferences.getString("environment", "CONFIG_PROD"));
    }

    void setConfigEnvironment(SxmTypes.ConfigEnvironment value) {
        preferences.edit().putString("environment", value.getValue()).apply();
    }

    String getPropertyValue(String propertyName) {
        return configJson != null && configJson.has(propertyName) ? configJson.get(propertyName).getAsString() : null;
    }

    HashMap<String, String> getQueryParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("app", config.getAppName());
        params.put("locale", config.getLocale());
        params.put("format", config.getFormat());
        params.put("apikey", config.getApiKey());
        return params;
    }

    /**
     * Signs in: the service sends a challenge and the password parameters, the proof is the check
     * value of the password key and the challenge, and the session token comes back encrypted with
     * that key. An account without an active subscription is refused with INVALID_ACCOUNT.
     */
    boolean login(String username, String password, boolean force, SiriusXmCallback callback) throws SiriusXmException {
        // With force, the configuration is fetched again first, and a refusal is raised as
        // UNSUPPORTED_PARTNER instead of returning false.
        if (force && !loadConfiguration()) {
            throw new SiriusXmException(SiriusXmError.UNSUPPORTED_PARTNER);
        }
        // The callback sees the stages in order: Checking_Credentials,
        // Performing_Initial_Authentication, Performing_Complete_Authentication,
        // Starting_SiriusXM. An exception stops the sequence at the stage reached.
        callback.onResponse(SxmTypes.AuthStage.Checking_Credentials, null);
        // Saved before the service answers, so `getServerUrl` returns this name even when sign-in
        // then fails.
        preferences.edit().putString("user", username).apply();
        // The same body object is reused: /initiate receives only the username, and /complete
        // receives it again with the proof added at step two.
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        JsonObject challenge = request(configuration.getAuthenticationBaseUrl() + "/initiate", body).getAsJsonObject();
        session.setAuthenticationChallenge(challenge.get("authenticationChallenge").getAsString());
        session.setHashMethod(challenge.get("hashMethod").getAsString());
        session.setIterationsCount(challenge.get("iterationsCount").getAsString());
        session.setPasswordHashType(challenge.get("passwordHashType").getAsString());
        session.setSalt(challenge.get("salt").getAsString());
        callback.onResponse(SxmTypes.AuthStage.Performing_Initial_Authentication, null);

        // Derives a 32-byte key from the UTF-8 password, the salt and the iteration count sent in
        // the challenge; `config` keeps it until `release`.
        byte[] key = CryptoUtils.deriveKey(password.getBytes(StandardCharsets.UTF_8), session.getSalt(),
                Integer.parseInt(session.getIterationsCount()), 32);
        config.setKey(key);
        // The challenge arrives as hex, is decoded to bytes for the check value, and the proof
        // goes back as hex.
        byte[] proof = CryptoUtils.createCheckValue(256, key, CryptoUtils.hexToBytes(session.getAuthenticationChallenge()));
        body.addProperty("proof", CryptoUtils.bytesToHex(proof));
        JsonObject reply = request(configuration.getAuthenticationBaseUrl() + "/complete", body).getAsJsonObject();
        callback.onResponse(SxmTypes.AuthStage.Performing_Complete_Authentication, null);

        // The hex session key is decrypted (mode 1) with the password key, and its UTF-8 text
        // becomes the account id that `request` sends as the header value on every later call.
        session.setAccountId(new String(cipher(1, key, CryptoUtils.hexToBytes(reply.get("sessionKey").getAsString())), StandardCharsets.UTF_8));
        session.setUserId(reply.get("userId").getAsString());
        session.setExpiry(reply.get("expiry").getAsString());
        message = reply.get("message").getAsString();
        bypass = reply.get("bypass").getAsBoolean();
        subscribed = reply.get("subscribed").getAsBoolean();
        // An unsubscribed account still gets its account id and expiry set, but it is not marked
        // logged in and its password is not saved.
        if (!subscribed) {
            config.logout(zone);
            throw new SiriusXmException(SiriusXmError.INVALID_ACCOUNT);
        }
        session.setLoggedIn(true);
        // The password is kept encrypted (mode 0) with the default key and stored as hex, together
        // with the environment, so `getSavedLoginDetails` can tell whether it belongs to the
        // current one.
        preferences.edit()
                .putString("password", CryptoUtils.bytesToHex(cipher(0, CryptoUtils.getDefaultKey(), password.getBytes(StandardCharsets.UTF_8))))
                .putString("password_environment", getConfigEnvironment().getValue())
                .apply();
        callback.onResponse(SxmTypes.AuthStage.Starting_SiriusXM, null);
        // Restarts the idle timer that `getDuration` measures.
        clearPlaybackState();
        return true;
    }

    /**
     * The saved sign-in, or null when there is none. sameConfigUrl tells whether it was made in the
     * environment chosen now.
     */
    HashMap<String, String> getSavedLoginDetails() {
        // Null before `initialize`, and after a `logOut` that was asked to forget the password.
        String saved = preferences == null ? null : preferences.getString("password", null);
        if (saved == null) {
            return null;
        }
        HashMap<String, String> details = new HashMap<>();
        details.put("UserName", preferences.getString("user", null));
        // Reverses the storage in `login`: hex-decode, then decrypt (mode 1) with the default key.
        details.put("Password", new String(cipher(1, CryptoUtils.getDefaultKey(), CryptoUtils.hexToBytes(saved)), StandardCharsets.UTF_8));
        // "false" also covers a password saved without a stored environment.
        details.put("sameConfigUrl", String.valueOf(getConfigEnvironment().getValue().equals(preferences.getString("password_environment", null))));
        return details;
    }

    /**
     * Signs out: tells the service, forgets the saved password when asked, and clears the session.
     */
    boolean logOut(boolean forgetPassword, boolean notifyServer) throws SiriusXmException {
        // The finally block clears local state even when the server call fails, but the exception
        // then propagates and `config.logout` is not reached.
        try {
            if (notifyServer && session.getAccountId() != null) {
                JsonObject body = new JsonObject();
                // `getServerUrl` returns the saved user name, so the logout body carries that
                // name.
                body.addProperty("username", getServerUrl());
                request(configuration.getAuthenticationBaseUrl() + "/logout", body);
            }
        } finally {
            if (forgetPassword) {
                preferences.edit().remove("password").apply();
            }
            subscribed = false;
            clearCache();
        }
        return config.logout(zone);
    }

    void resetSession() {
        // Drops cached lists and the current item, but leaves the zone and the playback counters
        // as they are.
        clearCache();
        metadata = null;
    }

    /** Drops the derived password key once a sign-in attempt is over. */
    void release() {
        config.setKey(null);
    }

    /** Last user name signed in with. */
    String getServerUrl() {
        return preferences == null ? null : preferences.getString("user", null);
    }

    /** Manage-account page. */
    String getManageAccountUrl() {
        return configuration.getManageAccount();
    }

    /** Forgot-password page. */
    String getForgotPasswordUrl() {
        return configuration.getForgotPasswordUrl();
    }

    /** The service's last message about the account. */
    String getSessionId() {
        return message;
    }

    /** Phone number to sign up by. */
    String getSupportPhone() {
        return config.getSupportPhone();
    }

    /** True when the service signed in in bypass (failover) mode. */
    boolean isLive() {
        return bypass;
    }

    // ---------------------------------------------------------------- channels

    CategoryResultSet getChannelGuide() throws SiriusXmException {
        // `loadLineup` fills `guide` and `channels` together, so either getter loads both.
        if (guide == null) {
            loadLineup();
        }
        return guide;
    }

    /** The channel line-up, with the now-playing song of the current channel refreshed; null when it can't load. */
    List<TrackInfo> getChannels() {
        try {
            if (channels == null) {
                // A line-up failure is logged and returned as null here, while `getChannelGuide`
                // propagates it.
                loadLineup();
            }
        } catch (SiriusXmException e) {
            SxmLog.logWarning(TAG, "Line-up not loaded: " + e.getError());
            return null;
        }
        // Runs on every call, even with the line-up cached, and makes a metadata request whenever
        // a live channel is current.
        refreshMetadata();
        return channels;
    }

    /**
     * Builds the guide: category 0 holds every channel, each later category is a group of genres.
     * Each item names its channel by id and carries the channel logos (small, medium, large).
     */
    private void loadLineup() throws SiriusXmException {
        // The reply must hold "channels" (id, name, description, number, logos) and "groups"
        // (name, then genres with name and channel ids); a missing key fails with a runtime
        // exception outside `request`.
        JsonObject lineup = request(configuration.getChannelLineUpBaseUrl(), null).getAsJsonObject();
        // A `LinkedHashMap` keeps channels in reply order; a repeated id replaces the item but
        // keeps the first position.
        Map<String, ShowDetails2> items = new LinkedHashMap<>();
        List<TrackInfo> list = new ArrayList<>();
        for (JsonElement element : lineup.getAsJsonArray("channels")) {
            JsonObject json = element.getAsJsonObject();
            String id = json.get("id").getAsString();
            ShowDetails2 item = new ShowDetails2();
            // The channel id is kept in the image URL field; `getPlaylist` reads it back from
            // there to find channels.
            item.setImageUrl(id);
            item.setTitle(json.get("name").getAsString());
            item.setChannelName(json.get("name").getAsString());
            item.setLive(true);
            // Logos are appended to the episode list in reply order.
            for (JsonElement logo : json.getAsJsonArray("logos")) {
                TextValue value = new TextValue();
                value.setValue(logo.getAsString());
                item.getEpisodes().add(value);
            }
            items.put(id, item);

            // Each channel also becomes a `TrackInfo` whose playback state carries id, name and
            // description in the envelope, the name as identifier, and the channel number as
            // token.
            SxmChannel body = new SxmChannel();
            body.setChannelId(id);
            body.setChannelName(item.getChannelName());
            body.setDescription(json.get("description").getAsString());
            ResponseEnvelope envelope = new ResponseEnvelope();
            envelope.setBody(body);
            SiriusXmIdentifier name = new SiriusXmIdentifier();
            name.setIdentifier(item.getChannelName());
            ServiceToken number = new ServiceToken();
            number.setToken(json.get("number").getAsString());
            SxmPlaybackState state = new SxmPlaybackState();
            state.setChannel(envelope);
            state.setConfig(name);
            state.setTrackInfo(number);
            // The state token is the last logo in the list.
            state.setToken(item.getEpisodes().get(item.getEpisodes().size() - 1).getValue());
            TrackInfo channel = new TrackInfo();
            channel.setTrackId(id);
            channel.setTitle(item.getChannelName());
            channel.setServiceInfo(state);
            list.add(channel);
        }
        List<TrackList> categories = new ArrayList<>();
        ChannelList all = new ChannelList();
        all.setName("All");
        all.setItems(new ArrayList<>(items.values()));
        // Category 0 holds one `ChannelList` named "All" with every channel, so group categories
        // start at index 1, each named by its cursor.
        categories.add(new TrackList());
        categories.get(0).getTracks().add(all);
        for (JsonElement groupElement : lineup.getAsJsonArray("groups")) {
            JsonObject group = groupElement.getAsJsonObject();
            TrackList category = new TrackList();
            category.setCursor(group.get("name").getAsString());
            for (JsonElement genreElement : group.getAsJsonArray("genres")) {
                ChannelList genre = new ChannelList();
                genre.setName(genreElement.getAsJsonObject().get("name").getAsString());
                for (JsonElement id : genreElement.getAsJsonObject().getAsJsonArray("channels")) {
                    // An id that is not in the channel list adds a null entry to the genre.
                    genre.getItems().add(items.get(id.getAsString()));
                }
                category.getTracks().add(genre);
            }
            categories.add(category);
        }
        CategoryResultSet result = new CategoryResultSet();
        result.setCategories(categories.toArray(new TrackList[categories.size()]));
        // Both caches are replaced only after the whole reply has been read, so a failure part-way
        // leaves the earlier line-up in place.
        channels = list;
        guide = result;
    }

    /** The channels of one genre, in line-up order. */
    TrackInfoArray getPlaylist(ChannelList track) {
        List<String> ids = new ArrayList<>();
        for (ShowDetails2 item : track.getItems()) {
            ids.add(item.getImageUrl());
        }
        return channelsById(ids);
    }

    /**
     * Results follow line-up order, not the order of ids; ids not in the line-up are dropped, and
     * a repeated id still gives one entry. If the line-up can't load, the array is empty.
     */
    private TrackInfoArray channelsById(List<String> ids) {
        List<TrackInfo> found = new ArrayList<>();
        List<TrackInfo> all = getChannels();
        for (int i = 0; all != null && i < all.size(); i++) {
            if (ids.contains(all.get(i).getTrackId())) {
                found.add(all.get(i));
            }
        }
        TrackInfoArray result = new TrackInfoArray();
        result.setTrackInfos(found.toArray(new TrackInfo[found.size()]));
        return result;
    }

    private void refreshMetadata() {
        // Only live channels are looked up here; `playTrack` sets title and artist for episodes
        // itself. On failure the previous title and artist stay.
        if (metadata instanceof TrackInfo) {
            try {
                JsonObject song = request(configuration.getMetadataBaseUrl() + "/" + ((TrackInfo) metadata).getTrackId(), null).getAsJsonObject();
                title = song.get("title").getAsString();
                artist = song.get("artist").getAsString();
            } catch (SiriusXmException e) {
                SxmLog.logWarning(TAG, "Now-playing metadata not loaded: " + e.getError());
            }
        }
    }

    Object getCurrentMetadata() {
        return metadata;
    }

    /** Song title (live) or episode name now playing. */
    String getNowPlayingTitle() {
        return title;
    }

    /** Artist (live) or episode description now playing. */
    String getNowPlayingArtist() {
        return artist;
    }

    // ---------------------------------------------------------------- favourites

    /** Favourite channels, kept by the service. */
    TrackInfoArray fetchNextPlaylist() throws SiriusXmException {
        List<String> ids = new ArrayList<>();
        // The presets endpoint answers a GET with a JSON array of channel ids.
        for (JsonElement id : request(configuration.getPresetsBaseUrl(), null).getAsJsonArray()) {
            ids.add(id.getAsString());
        }
        return channelsById(ids);
    }

    /** The given channels again, with the current channel's now-playing song refreshed. */
    TrackInfoArray fetchPlaylist(TrackInfo[] track) {
        refreshMetadata();
        TrackInfoArray result = new TrackInfoArray();
        // The caller's array is used as given, without copying.
        result.setTrackInfos(track);
        return result;
    }

    /** Favourite shows (records) and favourite episodes (categories), kept on the phone. */
    BrowseResponse2 getNowPlaying() {
        BrowseResponse2 result = new BrowseResponse2();
        // Both lists are read for the last saved user name.
        result.setRecords(favorites.getFavoriteShows(getServerUrl()));
        result.setCategories(favorites.getFavoriteEpisodes(getServerUrl()));
        return result;
    }

    boolean addFavorite(Object target) {
        return changeFavorite(target, "add");
    }

    boolean removeFavorite(Object target) {
        return changeFavorite(target, "remove");
    }

    private boolean changeFavorite(Object target, String change) {
        // Channel favourites live on the service: for example, adding channel "c1" POSTs
        // {"add":"c1"} to the presets URL, and any service error gives false. Shows and episodes
        // go to the local database under the user name.
        if (target instanceof TrackInfo) {
            JsonObject body = new JsonObject();
            body.addProperty(change, ((TrackInfo) target).getTrackId());
            try {
                request(configuration.getPresetsBaseUrl(), body);
                return true;
            } catch (SiriusXmException e) {
                return false;
            }
        }
        return change.equals("add") ? favorites.saveFavorite(getServerUrl(), target) : favorites.removeFavorite(getServerUrl(), target);
    }

    boolean isValidObject(Object obj) throws SiriusXmException {
        // Never throws, despite its signature; it is true for the three types that
        // `changeFavorite` and playback handle.
        return obj instanceof TrackInfo || obj instanceof ShowDetails || obj instanceof NowPlaying;
    }

    void clearCache() {
        // Playback state is not touched; only the cached lists are dropped.
        guide = null;
        channels = null;
        showsByChannel = null;
        showsByName = null;
    }

    // ---------------------------------------------------------------- on-demand shows

    /**
     * On-demand shows, optionally only those the search text matches, grouped by the given field
     * of the service's reply (all in one group for null).
     */
    private Map<String, List<ShowDetails>> loadShows(String search, String groupBy, String query) throws SiriusXmException {
        // Paged callers pass a query that starts with "?", so getShows(2, 20) requests
        // ".../shows?page=2&offset=20", and a search adds "&q=…" after it.
        Uri.Builder url = Uri.parse(configuration.getOnDemandBaseUrl() + "/shows" + query).buildUpon();
        if (search != null) {
            url.appendQueryParameter("q", search);
        }
        Map<String, List<ShowDetails>> groups = new LinkedHashMap<>();
        for (JsonElement element : request(url.build().toString(), null).getAsJsonArray()) {
            JsonObject json = element.getAsJsonObject();
            ShowDetails show = new ShowDetails();
            // Show fields map as: id to showId, name to genre (what `getPreviousStation` sorts
            // by), channel id to imageUrl, channel name to subtitle, and channel description to
            // description.
            show.setShowId(json.get("id").getAsString());
            show.setGenre(json.get("name").getAsString());
            show.setImageUrl(json.get("channel").getAsString());
            show.setSubtitle(json.get("channelName").getAsString());
            show.setDescription(json.get("channelDescription").getAsString());
            List<NowPlaying> episodes = new ArrayList<>();
            for (JsonElement episodeElement : json.getAsJsonArray("episodes")) {
                JsonObject episodeJson = episodeElement.getAsJsonObject();
                NowPlaying episode = new NowPlaying();
                episode.setArtist(episodeJson.get("id").getAsString());
                episode.setUrl(episodeJson.get("name").getAsString());
                episode.setTitle(episodeJson.get("description").getAsString());
                episode.setStreamUrl(episodeJson.get("aired").getAsString());
                episode.setPlaying(episodeJson.get("live").getAsBoolean());
                episode.setFavorite(false);
                episode.setGenre(show.getShowId());
                episode.setAlbum(show.getImageUrl());
                episode.setSubtitle(episode.getArtist());
                episode.setDescription(show.getShowId());
                episode.setImage(configuration.getOnDemandBaseUrl());
                episode.setCopyright(show.getImageUrl());
                // Splits the time left into days, hours and minutes, stored in duration, position
                // and timestamp; for example, 1561 minutes gives 1 day, 2 hours, 1 minute.
                long minutes = episodeJson.get("expiresInMinutes").getAsLong();
                episode.setDuration(minutes / (24 * 60));
                episode.setPosition(minutes % (24 * 60) / 60);
                episode.setTimestamp(minutes % 60);
                episodes.add(episode);
            }
            show.setEpisodes(episodes);
            // The show title holds its episode count as text.
            show.setTitle(String.valueOf(episodes.size()));
            // With no grouping field every show goes under "", so callers read `get("")`; an empty
            // reply has no such key and returns null, which callers replace with an empty list.
            // Groups keep first-seen order.
            String group = groupBy == null ? "" : json.get(groupBy).getAsString();
            if (!groups.containsKey(group)) {
                groups.put(group, new ArrayList<ShowDetails>());
            }
            groups.get(group).add(show);
        }
        return groups;
    }

    /**
     * One entry per group, in map order, with its show count as text.
     */
    private static List<TypeAndRecords> typeAndRecords(Map<String, List<ShowDetails>> groups) {
        List<TypeAndRecords> result = new ArrayList<>();
        for (Map.Entry<String, List<ShowDetails>> group : groups.entrySet()) {
            TypeAndRecords entry = new TypeAndRecords();
            entry.setName(group.getKey());
            entry.setTotalRecords(String.valueOf(group.getValue().size()));
            entry.setRecords(group.getValue());
            result.add(entry);
        }
        return result;
    }

    private static ShowByTypeResultSet shows(List<ShowDetails> shows) {
        ShowByTypeResultSet result = new ShowByTypeResultSet();
        result.setShows(shows.toArray(new ShowDetails[shows.size()]));
        return result;
    }

    private static ShowByTypeResultSet groups(List<TypeAndRecords> groups) {
        ShowByTypeResultSet result = new ShowByTypeResultSet();
        result.setTypeAndRecords(groups.toArray(new TypeAndRecords[groups.size()]));
        return result;
    }

    /** Shows grouped by category. */
    List<TypeAndRecords> getShows(int page, int offset) throws SiriusXmException {
        return typeAndRecords(loadShows(null, "category", "?page=" + page + "&offset=" + offset));
    }

    /** Shows grouped by channel, loaded now (and kept); null when they can't load. */
    ShowByTypeResultSet getCurrentStation() {
        try {
            // `showsByChannel` is replaced only on success; a failure returns null and keeps the
            // previous set.
            showsByChannel = groups(typeAndRecords(loadShows(null, "channelName", "")));
        } catch (SiriusXmException e) {
            SxmLog.logWarning(TAG, "Shows by channel not loaded: " + e.getError());
            return null;
        }
        // Callers receive a clone rather than the kept object.
        return (ShowByTypeResultSet) showsByChannel.clone();
    }

    /** Shows by name, loaded now (and kept). */
    ShowByTypeResultSet getPreviousStation() throws SiriusXmException {
        // All shows are loaded in one group and sorted case-insensitively by name, which is stored
        // in the genre field; `getStationById` then searches this kept list.
        List<ShowDetails> all = loadShows(null, null, "").get("");
        all = all == null ? new ArrayList<ShowDetails>() : all;
        Collections.sort(all, new Comparator<ShowDetails>() {
            @Override
            public int compare(ShowDetails first, ShowDetails second) {
                return first.getGenre().compareToIgnoreCase(second.getGenre());
            }
        });
        showsByName = shows(all);
        return (ShowByTypeResultSet) showsByName.clone();
    }

    /** Shows grouped by category. */
    ShowByTypeResultSet getNextStation() throws SiriusXmException {
        // Loads the first page with offset 0.
        return groups(getShows(0, 0));
    }

    /** Shows whose name, channel or category the criteria match. */
    ShowByTypeResultSet searchStations(String criteria, int page, int offsets) throws SiriusXmException {
        List<ShowDetails> found = loadShows(criteria, null, "?page=" + page + "&offset=" + offsets).get("");
        return shows(found == null ? new ArrayList<ShowDetails>() : found);
    }

    /**
     * Searches only the last by-name list without any network call; it is empty until
     * `getPreviousStation` has run.
     */
    ShowByTypeResultSet getStationById(String id) {
        List<ShowDetails> found = new ArrayList<>();
        for (ShowDetails show : showsByName != null ? showsByName.getShows() : new ShowDetails[0]) {
            if (show.getShowId().equals(id)) {
                found.add(show);
            }
        }
        return shows(found);
    }

    /**
     * The shows by channel loaded last, or null. When there are some, a fresh copy is loaded in the
     * background and handed to the channels listener.
     */
    ShowByTypeResultSet getLastStation() {
        // The kept copy is returned at once, and the listener receives the reloaded list later
        // from another thread; nothing is refreshed until a first load has succeeded.
        if (showsByChannel == null) {
            return null;
        }
        refreshInBackground(true);
        return (ShowByTypeResultSet) showsByChannel.clone();
    }

    /** Like getLastStation, for the shows by name and the results listener. */
    ShowByTypeResultSet getFirstStation() {
        if (showsByName == null) {
            return null;
        }
        refreshInBackground(false);
        return (ShowByTypeResultSet) showsByName.clone();
    }

    /**
     * Each call starts a new thread, and listeners are called on it. `getCurrentStation` turns
     * failures into null, so the channels listener hears only about successes, while
     * `getPreviousStation` failures reach the catch. The listener fields are read when the load
     * finishes.
     */
    private void refreshInBackground(final boolean byChannel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (byChannel) {
                        ShowByTypeResultSet fresh = getCurrentStation();
                        if (fresh != null && channelsListener != null) {
                            channelsListener.onChannelsLoaded(Arrays.asList(fresh.getTypeAndRecords()));
                        }
                    } else {
                        ShowByTypeResultSet fresh = getPreviousStation();
                        if (resultsListener != null) {
                            resultsListener.onResultsLoaded(Arrays.asList(fresh.getShows()), null);
                        }
                    }
                } catch (SiriusXmException e) {
                    SxmLog.logWarning(TAG, "Shows not refreshed: " + e.getError());
                }
            }
        }).start();
    }

    /**
     * This setter feeds the by-name refresh in `refreshInBackground`.
     */
    void setMetadataListener(ResultsListener listener) {
        resultsListener = listener;
    }

    /**
     * This setter feeds the by-channel refresh in `refreshInBackground`.
     */
    void setPlaybackListener(ChannelsListener listener) {
        channelsListener = listener;
    }

    // ---------------------------------------------------------------- playback

    PlayerResult playChannel(TrackInfo trackInfo, ZoneType zone) throws SiriusXmException {
        // The stream URL is fetched before any state changes, so a failed request leaves the
        // current playback untouched.
        String url = request(configuration.getMountainServerUrl() + "/live/" + trackInfo.getTrackId(), null)
                .getAsJsonObject().get("url").getAsString();
        // Writes the previous episode's progress before `metadata` is replaced.
        saveProgress();
        Object previous = metadata;
        // Set before `refreshMetadata`, which reads the track id from it.
        metadata = trackInfo;
        refreshMetadata();
        PlayerResult result = PlayerManager.getInstance().play(url, title, artist, trackInfo.getTitle(),
                trackInfo.getServiceName(), MediaType.SIRIUSXM_RADIO, zone);
        if (result != PlayerResult.NO_ERROR) {
            // Only `metadata` is restored on a player error; title and artist keep the new
            // channel's values.
            metadata = previous;
            return result;
        }
        startPlayback(zone, SxmTypes.ContentType.LIVE, 0);
        // For live play the content and channel ids are both the channel id, and there is no show
        // id.
        report(trackInfo.getTrackId(), trackInfo.getTrackId(), trackInfo.getTitle(), "", "LIVE");
        return result;
    }

    /** Plays an on-demand episode; the service refuses expired ones with EPISODE_EXPIRED. */
    PlayerResult playTrack(NowPlaying epg, ZoneType zone) throws SiriusXmException {
        // The episode id is kept in the artist field; the reply gives the URL and the length in
        // seconds, for example 1800 seconds becoming 1,800,000 ms below.
        JsonObject stream = request(configuration.getOnDemandBaseUrl() + "/play/" + epg.getArtist(), null).getAsJsonObject();
        PlayerResult result = PlayerManager.getInstance().play(stream.get("url").getAsString(), epg.getUrl(),
                epg.getTitle(), epg.getUrl(), null, MediaType.SIRIUSXM_EPISODE, zone);
        if (result == PlayerResult.NO_ERROR) {
            // Runs before `metadata` changes, so the previous episode's progress is saved under
            // its own id.
            saveProgress();
            metadata = epg;
            title = epg.getUrl();
            artist = epg.getTitle();
            startPlayback(zone, SxmTypes.ContentType.NON_LIVE, stream.get("length").getAsLong() * 1000);
            // Records the new episode as started but not fully played, so `getPlayedState` reports
            // it as PARTIALLY_PLAYED from now on.
            favorites.saveConsumption(epg.getArtist(), 0, "0", 0);
            report(epg.getArtist(), epg.getAlbum(), epg.getUrl(), epg.getGenre(), "AOD");
        }
        return result;
    }

    /**
     * Also resets the idle timer, since starting playback counts as listener activity.
     */
    private void startPlayback(ZoneType zone, SxmTypes.ContentType type, long length) {
        this.zone = zone;
        this.length = length;
        contentType = type;
        behindLive = 0;
        position = 0;
        lastTick = SystemClock.elapsedRealtime();
        lastInteraction = lastTick;
    }

    /** Counts time paused behind live (radio) or time played (episode) since the last call. */
    private void tick() {
        long now = SystemClock.elapsedRealtime();
        // The state at the moment of the call decides where the whole interval goes; for example,
        // 10 s played and then 20 s paused, ticked while paused, adds nothing to an episode's
        // position.
        if (zone != null && metadata instanceof TrackInfo && PlayerManager.getInstance().isPaused(zone)) {
            behindLive += now - lastTick;
        } else if (zone != null && metadata instanceof NowPlaying && PlayerManager.getInstance().isPlaying(zone)) {
            // Position is capped at the length; with a length of 60000, a position of 59000 and
            // 2000 ms elapsed, it becomes 60000.
            position = Math.min(length, position + now - lastTick);
        }
        // Moves forward in every case, so time in other states is dropped rather than counted
        // later.
        lastTick = now;
    }

    /** Writes how far the current episode has been played; it counts as fully played at its end. */
    private void saveProgress() {
        if (metadata instanceof NowPlaying) {
            tick();
            // Truncates to whole seconds: 125400 ms is saved as 125.
            int seconds = (int) (position / 1000);
            favorites.saveConsumption(((NowPlaying) metadata).getArtist(), position >= length ? 1 : 0, String.valueOf(seconds), seconds);
        }
    }

    /** Milliseconds played of the current episode. */
    int getPlaybackPosition() {
        tick();
        // Once the end is reached, every call rewrites the consumption as fully played.
        if (position >= length) {
            saveProgress();
        }
        return (int) position;
    }

    /** Seconds behind live (the pause buffer in use). */
    int getSecondsBehindLive() {
        tick();
        return (int) (behindLive / 1000);
    }

    SxmTypes.PlayedState getPlayedState(String streamId) {
        // The map is keyed by episode id; a missing entry means never played, 1 means fully
        // played, and any other value means partly played.
        Integer fullyPlayed = favorites.getFullyPlayedMap().get(streamId);
        if (fullyPlayed == null) {
            return SxmTypes.PlayedState.NEVER_PLAYED;
        }
        return fullyPlayed == 1 ? SxmTypes.PlayedState.FULLY_PLAYED : SxmTypes.PlayedState.PARTIALLY_PLAYED;
    }

    SxmTypes.ContentType getContentType() {
        return contentType;
    }

    void setContentType(SxmTypes.ContentType value) {
        // Brings the counters up to now before the type changes.
        tick();
        contentType = value;
    }

    ZoneType getCurrentSource() {
        return zone;
    }

    boolean isPlaying() {
        return zone != null && metadata != null && PlayerManager.getInstance().isPlaying(zone);
    }

    boolean isSeeking() {
        return false;
    }

    PlayerResult getPlayerState() throws SiriusXmException {
        // Reports INVALID_METADATA whenever nothing is loaded; it never contacts the service.
        return metadata == null ? PlayerResult.INVALID_METADATA : PlayerResult.NO_ERROR;
    }

    /** Milliseconds since the listener last acted. */
    long getDuration() {
        return SystemClock.elapsedRealtime() - lastInteraction;
    }

    /** The longest idle time before playback pauses, in milliseconds. */
    long getTimestamp() {
        return configuration.getConfigMaxIdleTime();
    }

    boolean isPlaybackTimedOut() {
        return timedOut;
    }

    void setAutoPlay(boolean autoPlay) {
        // Stores the flag that `isPlaybackTimedOut` returns.
        timedOut = autoPlay;
    }

    /** The listener is there: the idle time starts again. */
    void clearPlaybackState() {
        lastInteraction = SystemClock.elapsedRealtime();
    }

    // ---------------------------------------------------------------- player source

    void reset() {
        // Saves episode progress before clearing; the counters stay until the next
        // `startPlayback`.
        saveProgress();
        metadata = null;
        zone = null;
    }

    void stop(ZoneType zone) {
        // Only the zone this service is playing in is reset; a stop for any other zone is ignored.
        if (zone == this.zone) {
            reset();
        }
    }

    /** 1 while this zone plays SiriusXM, else 0. */
    int getState(ZoneType zone) {
        return zone == this.zone && metadata != null ? 1 : 0;
    }

    boolean isDeviceSupported(PlayFiDevice player, ZoneType zone) {
        // Accepts any non-null device; the zone is not checked.
        return player != null;
    }

    // ---------------------------------------------------------------- royalty reporting

    private void report(String contentId, String channelId, String streamName, String showId, String consumptionType) {
        SessionInfo report = new SessionInfo();
        // The report fields are filled by position: the user name, the content id, the current
        // time in ms as text, the device model, and the service user id.
        report.setSessionId(getServerUrl());
        report.setUserId(contentId);
        report.setAccountId(String.valueOf(System.currentTimeMillis()));
        report.setRegion("subscriber");
        report.setChannelId(channelId);
        report.setChannelName(streamName);
        report.setArtistName("0");
        report.setTitle(Build.MODEL);
        report.setImageUrl(session.getUserId());
        report.setDescription("1");
        report.setGenre(session.getUserId());
        report.setDuration(consumptionType);
        report.setStartTime("play");
        report.setEndTime("N");
        report.setStationId(config.getAppName());
        report.setStationName("1");
        report.setEpisodeId("consumption");
        report.setAlbumTitle(showId);
        report.setSubtitle(showId);
        // A random UUID makes each track id unique; `sendReports` uses it as the key to remove the
        // report once sent.
        report.setTrackId(contentId + ":" + UUID.randomUUID());
        report.setContentType("");
        report.setCategoryName("");
        report.setProgramName("");
        // Stored before sending, so a failed send leaves the report for the next attempt.
        reports.saveReport(report);
        sendReports();
    }

    /** Sends the stored reports in the background; those the service accepted are removed. */
    private void sendReports() {
        // Read on the calling thread; with no reporting URL nothing is sent and the stored reports
        // stay.
        final String url = configuration.getStreamingRoyaltyReportingBaseUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (reportLock) {
                    List<SessionInfo> pending = reports.getAllReports();
                    if (url == null || pending.isEmpty()) {
                        return;
                    }
                    try {
                        // Sends every stored report in one POST as a JSON array.
                        request(url, gson.toJsonTree(pending));
                        // Each report is removed by a key whose artist is its track id. On failure
                        // none are removed, and they are retried on the next report or the next
                        // `initialize`.
                        for (SessionInfo sent : pending) {
                            NowPlaying key = new NowPlaying();
                            key.setArtist(sent.getTrackId());
                            reports.removeReport(key);
                        }
                    } catch (SiriusXmException e) {
                        SxmLog.logWarning(TAG, "Reports kept for later: " + e.getError());
                    }
                }
            }
        }).start();
    }

    // ---------------------------------------------------------------- HTTP

    /**
     * GET (no body) or POST of JSON, with the session token in the service's header. An error
     * reply names its SiriusXmError.
     */
    private JsonElement request(String url, JsonElement body) throws SiriusXmException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // The header is added whenever an account id exists, including during a later sign-in.
            if (session.getAccountId() != null) {
                connection.setRequestProperty(config.getHeaderName(), session.getAccountId());
            }
            // Writing a body makes `HttpURLConnection` send a POST; without one it stays a GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            // Status codes below 400 count as success; others are read from the error stream.
            boolean ok = connection.getResponseCode() < 400;
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            JsonElement reply = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (!ok) {
                // An error name unknown to `SiriusXmError` makes `valueOf` throw, which the
                // RuntimeException catch turns into JSONPARSER_EXCEPTION.
                SiriusXmError error = SiriusXmError.valueOf(reply.getAsJsonObject().get("error").getAsString());
                if (error == SiriusXmError.INVALID_SESSION) {
                    // Marks the session logged out, so `isLoggedIn` and `isSessionValid` return
                    // false until the next sign-in.
                    session.setLoggedIn(false);
                }
                throw new SiriusXmException(error);
            }
            return reply;
        } catch (SocketTimeoutException e) {
            throw new SiriusXmException(SiriusXmError.SOCKET_TIMEOUT);
        } catch (UnknownHostException e) {
            throw new SiriusXmException(SiriusXmError.UNKNOWN_HOST);
        } catch (SSLPeerUnverifiedException e) {
            throw new SiriusXmException(SiriusXmError.SSL_PEER_UNVERIFIED);
        } catch (SSLProtocolException e) {
            throw new SiriusXmException(SiriusXmError.SSL_PROTOCOL_EXCEPTOION);
        } catch (IOException e) {
            throw new SiriusXmException(SiriusXmError.CONNECTION_FAILED);
        } catch (RuntimeException e) {
            throw new SiriusXmException(SiriusXmError.JSONPARSER_EXCEPTION);
        } finally {
            // Disconnects on every path, including errors.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Encrypts (mode 0) or decrypts data with the given key. */
    private static byte[] cipher(int mode, byte[] key, byte[] data) {
        // Uses a new `CryptoUtils` for each call, so no cipher state carries over between calls.
        CryptoUtils crypto = new CryptoUtils();
        crypto.initialize(key, mode);
        crypto.write(data);
        return crypto.finish();
    }
}
