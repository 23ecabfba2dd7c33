// Stand-in for the native library "playfiamazon" and the Amazon Music service behind it: a Robolectric shadow of the
// natives of PlayFiAmazonSDKJNI working on the small catalogue stubs/amazon/catalogue.json (a root menu, folders,
// paged lists, playlists, stations and tracks), with the session, track ratings and play reports kept for the run,
// and a loopback HTTP server on 127.0.0.1 (port 0) that serves the stream URLs (a short WAV tone).
// Nobody is signed in (no token: "authentication required") and the account has no subscription (tracks carry a
// "subscription required" error instead of a stream) unless a test calls setSubscribed(true).
package stubs.amazon;

import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;
import com.solrovia.playfi.sdk.amazon.Error;
import com.solrovia.playfi.sdk.amazon.ErrorOption;
import com.solrovia.playfi.sdk.amazon.ItemDescription;
import com.solrovia.playfi.sdk.amazon.ItemDescriptions;
import com.solrovia.playfi.sdk.amazon.NavigationNodeDescription;
import com.solrovia.playfi.sdk.amazon.NavigationNodeSummary;
import com.solrovia.playfi.sdk.amazon.Playable;
import com.solrovia.playfi.sdk.amazon.PlaybackEventReport;
import com.solrovia.playfi.sdk.amazon.TrackContainerChunkDescription;
import com.solrovia.playfi.sdk.amazon.TrackDefinition;
import com.solrovia.playfi.sdk.amazon.TrackInstance;
import com.solrovia.playfi.sdk.amazon.TrackInstances;
import com.solrovia.playfi.sdk.amazon.TrackPointer;
import com.solrovia.playfi.sdk.amazon.TrackRatingResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

@Implements(className = "com.solrovia.playfi.sdk.amazon.PlayFiAmazonSDKJNI")
public class ShadowPlayFiAmazonSDKJNI {
    /** Items on one page of a list: the service pages long lists. */
    static final int PAGE_SIZE = 3;
    private static final String[] RATINGS = {"THUMBS_UP", "THUMBS_DOWN", "NEUTRAL"};

    private static JSONObject catalogue;
    private static String token;
    private static final Set<String> expiredTokens = new HashSet<>();
    private static boolean subscribed;
    private static int failure;
    private static final Map<String, String> ratings = new HashMap<>();
    private static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    /** For a test's start: signed out, no subscription, no failure, no ratings or reports. */
    public static synchronized void reset() {
        token = null;
        expiredTokens.clear();
        subscribed = false;
        failure = 0;
        ratings.clear();
        reports.clear();
    }

    /** For a test's end: the loopback server stops. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** A test's own call: the account has an Amazon Music subscription. */
    public static synchronized void setSubscribed(boolean value) {
        subscribed = value;
    }

    /** A test's own call: from now on the requests fail with this code (e.g. 7 no connection, 500 server error; 0 none). */
    public static synchronized void setFailure(int code) {
        failure = code;
    }

    /** A test's own call: the token the app holds has expired. */
    public static synchronized void expireToken() {
        expiredTokens.add(token);
    }

    public static synchronized String getToken() {
        return token;
    }

    /** The play reports received, as "event reason track position". */
    public static List<String> getReports() {
        return new ArrayList<>(reports);
    }

    /**
     * An empty __staticInitializer__ implementation makes Robolectric skip the shadowed class's
     * own static initializer, so none of that class's static setup runs under this shadow.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void cleanupNative() {
    }

    @Implementation
    protected static void initNative(String clientId, String useragentToken, String clientVersion, String appName, String appLocale,
                                     ClassLoader classLoader, AmazonException exception) {
        load();
    }

    @Implementation
    protected static boolean checkServerAvailabilityNative(AmazonException exception) {
        return ok(exception);
    }

    @Implementation
    protected static boolean setMacAddressStringNative(String macAddress, AmazonException exception) {
        return true;
    }

    @Implementation
    protected static synchronized boolean setAccessTokenNative(String accessToken, AmazonException exception) {
        token = accessToken;
        return true;
    }

    @Implementation
    protected static boolean setAcceptLanguageNative(String language, AmazonException exception) {
        return true;
    }

    @Implementation
    protected static synchronized void logoutNative(AmazonException exception) {
        token = null;
    }

    @Implementation
    protected static void postErrorNative(String error, AmazonException exception) {
        reports.add("error " + error);
    }

    /**
     * The root menu (empty path), a node's page (pagination: the offset), the tracks of a playlist (path ".../tracks")
     * or of a station (context: the station).
     */
    @Implementation
    protected static synchronized BrowseSuperSet browseNative(String path, String pagination, String context, AmazonException exception) {
        try {
            return browse(path, pagination, context, exception);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BrowseSuperSet browse(String path, String pagination, String context, AmazonException exception) throws JSONException {
        if (!ok(exception)) {
            return null;
        }
        BrowseSuperSet set = new BrowseSuperSet();
        if (!context.isEmpty()) {
            JSONObject station = catalogue.getJSONObject("stations").optJSONObject(context);
            if (station == null) {
                exception.setErrorEnum(404);
                return null;
            }
            List<String> tracks = new ArrayList<>();
            for (String id : strings(station, "tracks")) {
                if (!"THUMBS_DOWN".equals(ratings.get(id))) {
                    tracks.add(id);
                }
            }
            set.setTrackChunkDesc(chunk(station.getString("title"), tracks, pointer(path, 0)));
            return set;
        }
        if (path.endsWith("/tracks")) {
            JSONObject node = catalogue.getJSONObject("nodes").optJSONObject(path.substring(0, path.length() - "/tracks".length()));
            if (node == null) {
                exception.setErrorEnum(404);
                return null;
            }
            set.setTrackChunkDesc(chunk(node.getString("title"), strings(node, "tracks"), null));
            return set;
        }
        JSONObject node = path.isEmpty() ? new JSONObject().put("title", "Amazon Music").put("items", catalogue.getJSONArray("root"))
                : catalogue.getJSONObject("nodes").optJSONObject(path);
        if (node == null) {
            exception.setErrorEnum(404);
            return null;
        }
        List<ItemDescription> items = new ArrayList<>();
        for (String child : strings(node, "items")) {
            items.add(nodeItem(child, catalogue.getJSONObject("nodes").getJSONObject(child)));
        }
        for (String self : strings(node, "stations")) {
            ItemDescription item = new ItemDescription();
            item.setItemLabel(catalogue.getJSONObject("stations").getJSONObject(self).getString("title"));
            Playable playable = new Playable();
            playable.setSelf(self);
            playable.setNaturalTrackPointer(pointer(self + "/chunk", 0));
            item.setPlayable(playable);
            items.add(item);
        }
        for (String id : strings(node, "tracks")) {
            ItemDescription item = new ItemDescription();
            TrackInstance track = track(id);
            item.setItemLabel(track.getTrackDefinition().getTitle());
            Playable playable = new Playable();
            playable.setSelf(track.getSelf());
            playable.setTrackDefinition(track.getTrackDefinition());
            item.setPlayable(playable);
            items.add(item);
        }
        int from = pagination.isEmpty() ? 0 : Integer.parseInt(pagination);
        int to = Math.min(items.size(), from + PAGE_SIZE);
        NavigationNodeDescription description = new NavigationNodeDescription();
        description.setSelfSummary(summary(path, node));
        ItemDescriptions page = new ItemDescriptions();
        page.setItemsList(items.subList(Math.min(from, to), to).toArray(new ItemDescription[0]));
        page.setItemDescCount(to - Math.min(from, to));
        description.setItems(page);
        description.setNextPage(to < items.size() ? to + "#" + path : null);
        set.setNodeDescripiotn(description);
        return set;
    }

    @Implementation
    protected static synchronized TrackRatingResponse doTrackRatingNative(int reqType, String trackId, String context, String ratingUri, AmazonException exception) {
        if (!ok(exception)) {
            return null;
        }
        if (ratingUri == null || reqType < 0 || reqType >= RATINGS.length) {
            exception.setErrorEnum(400);
            return null;
        }
        ratings.put(trackId, RATINGS[reqType]);
        TrackRatingResponse response = new TrackRatingResponse();
        response.setMessage(reqType == 2 ? "Rating removed" : reqType == 0 ? "Thumbs up saved" : "Thumbs down saved");
        response.setShouldSkip(reqType == 1);
        return response;
    }

    @Implementation
    protected static PlaybackEventReport playbackEventReportingNative(int reqType, String trackId, String reason, int position, String wallClock,
                                                                     String collector, String eventId, AmazonException exception) {
        if (!ok(exception)) {
            return null;
        }
        reports.add((reqType == 0 ? "START" : "STOP") + " " + reason + " " + trackId + " " + position);
        PlaybackEventReport report = new PlaybackEventReport();
        report.setResponse(true);
        return report;
    }

    /** The checks of every request: a failure set by the test, sign-in, and a fresh token (an expired one is refreshed once). */
    private static boolean ok(AmazonException exception) {
        if (failure != 0) {
            exception.setErrorEnum(failure);
            return false;
        }
        if (token == null) {
            exception.setErrorEnum(-111);
            return false;
        }
        if (expiredTokens.contains(token)) {
            ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(ShadowPlayFiAmazonSDKJNI.class.getClassLoader(),
                    "com.solrovia.playfi.sdk.amazon.PlayFiAmazonSDKJNI"), "getFreshAccessToken");
            if (token == null || expiredTokens.contains(token)) {
                exception.setErrorEnum(401);
                return false;
            }
        }
        return true;
    }

    private static ItemDescription nodeItem(String path, JSONObject node) throws JSONException {
        ItemDescription item = new ItemDescription();
        item.setItemLabel(node.getString("title"));
        item.setSubTitle(node.optString("subtitle", null));
        item.setDeEmphasize(node.optBoolean("deEmphasize"));
        NavigationNodeSummary summary = summary(path, node);
        item.setNavigationNodeSummary(summary);
        item.setPlayable(summary.getPlayable());
        return item;
    }

    private static NavigationNodeSummary summary(String path, JSONObject node) throws JSONException {
        NavigationNodeSummary summary = new NavigationNodeSummary();
        summary.setTitle(node.getString("title"));
        summary.setDescription(node.optString("container", ""));
        summary.setBrowsePath(path);
        if (node.has("playable")) {
            Playable playable = new Playable();
            playable.setSelf(node.getString("playable"));
            playable.setNaturalTrackPointer(pointer(path + "/tracks", 0));
            summary.setPlayable(playable);
        }
        return summary;
    }

    private static TrackContainerChunkDescription chunk(String title, List<String> ids, TrackPointer next) throws JSONException {
        TrackContainerChunkDescription chunk = new TrackContainerChunkDescription();
        chunk.setTitle(title);
        List<TrackInstance> list = new ArrayList<>();
        for (String id : ids) {
            list.add(track(id));
        }
        TrackInstances instances = new TrackInstances();
        instances.setInstanceList(list.toArray(new TrackInstance[0]));
        instances.setInstanceCount(list.size());
        chunk.setTrackInstances(instances);
        chunk.setNextTrackPointer(next);
        chunk.setPermitsTrackRatings(true);
        return chunk;
    }

    /** A track: its stream on the loopback server when the account is subscribed, else a "subscription required" error. */
    private static TrackInstance track(String id) throws JSONException {
        JSONObject json = catalogue.getJSONObject("tracks").getJSONObject(id);
        TrackDefinition definition = new TrackDefinition();
        definition.setTrackTag(id);
        definition.setTitle(json.getString("title"));
        definition.setArtistName(json.optString("artist", null));
        definition.setAlbumName(json.optString("album", null));
        definition.setDuration(json.optInt("duration"));
        definition.setRatingUri("/ratings/" + id);
        definition.setThumbRating(ratings.get(id));
        definition.setPath("/tracks/" + id);
        if (subscribed) {
            definition.setAudioUri(baseUrl() + "/amazon/stream/" + id + ".wav");
            // the app's clock (Robolectric's)
            definition.setAudioExpires(String.valueOf(ShadowSystem.currentTimeMillis() + (json.optBoolean("expired") ? -60000 : 3600000)));
            definition.setStatusForPlayableEvent(true);
        } else {
            Error error = new Error();
            error.setErrorCode(403);
            error.setTerse("Subscription required");
            error.setBrief("Amazon Music Unlimited is needed to play this track.");
            ErrorOption ok = new ErrorOption();
            ok.setLabel("Not now");
            ErrorOption learn = new ErrorOption();
            learn.setLabel("Learn more");
            learn.setUri("https://music.example/unlimited");
            error.setOptions(new ErrorOption[]{ok, learn});
            definition.setError(error);
        }
        TrackInstance track = new TrackInstance();
        track.setSelf("/tracks/" + id);
        track.setTrackDefinition(definition);
        track.setPlaybackEventCollector("collector-" + id);
        return track;
    }

    private static TrackPointer pointer(String chunk, int index) {
        TrackPointer pointer = new TrackPointer();
        pointer.setChunk(chunk);
        pointer.setIndexWithinChunk(index);
        return pointer;
    }

    private static List<String> strings(JSONObject json, String key) throws JSONException {
        List<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static synchronized void load() {
        if (catalogue == null) {
            try (InputStream in = ShadowPlayFiAmazonSDKJNI.class.getResourceAsStream("/stubs/amazon/catalogue.json")) {
                catalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the loopback server on first use: /amazon/stream/<id>.wav is one second of a 440 Hz tone (16-bit mono WAV). */
    private static synchronized String baseUrl() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/amazon/stream/", exchange -> {
                    int rate = 8000, samples = rate;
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
