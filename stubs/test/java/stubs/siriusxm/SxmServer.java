// Stand-in for the SiriusXM service hosts: a loopback HTTP server (127.0.0.1, free port) over the small catalogue
// stubs/siriusxm/catalogue.json. It answers the configuration, sign-in (challenge and PBKDF2 proof, the session token
// sent back AES-encrypted with the password key, as ShadowCryptoUtils does), the channel line-up, now-playing
// metadata, favourite channels, on-demand shows (search filters them) and episode plays, stream URLs with a short WAV
// tone for the speaker, and royalty reports. Accounts have no active subscription unless a test calls subscribe().
// start() points the app's setting "siriusxm.server" at it.
package stubs.siriusxm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.LoopbackHttp;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

public class SxmServer {

    private static HttpServer server;
    private static JsonObject catalogue;
    private static final long START = System.currentTimeMillis();

    private static final Set<String> subscribed = new HashSet<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, byte[]> challenges = new HashMap<>();
    private static final Map<String, List<String>> presets = new HashMap<>();
    private static final List<JsonObject> reports = new ArrayList<>();
    private static boolean partnerSupported;
    private static boolean configLocked;
    private static long maxIdleTime;

    /** Starts the server once, resets its state, points the app at it and returns its base address. */
    public static synchronized String start() {
        if (server == null) {
            catalogue = new JsonParser().parse(new InputStreamReader(SxmServer.class.getResourceAsStream(
                    "/stubs/siriusxm/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            server = LoopbackHttp.start("/", SxmServer::handle, "SxmServer");
        }
        subscribed.clear();
        sessions.clear();
        presets.clear();
        reports.clear();
        partnerSupported = true;
        configLocked = false;
        maxIdleTime = 6 * 60 * 60 * 1000L;
        System.setProperty("siriusxm.server", baseUrl());
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Gives the account an active subscription (or takes it away). */
    public static synchronized void subscribe(String username, boolean active) {
        if (active) subscribed.add(username); else subscribed.remove(username);
    }

    /** Ends every session, as a sign-in elsewhere does. */
    public static synchronized void endSessions() {
        sessions.clear();
    }

    public static synchronized void setPartnerSupported(boolean supported) {
        partnerSupported = supported;
    }

    public static synchronized void setConfigLocked(boolean locked) {
        configLocked = locked;
    }

    public static synchronized void setMaxIdleTime(long millis) {
        maxIdleTime = millis;
    }

    public static synchronized List<String> favoriteChannels(String username) {
        return new ArrayList<>(presetsOf(username));
    }

    public static synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonElement element = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            body = element.isJsonObject() ? element.getAsJsonObject() : wrap("items", element);
        }
        if (path.startsWith("/audio/live/")) {
            live(exchange);
            return;
        }
        if (path.startsWith("/audio/")) {
            send(exchange, 200, "audio/wav", tone(2));
            return;
        }
        Object reply;
        int status = 200;
        synchronized (SxmServer.class) {
            String user = sessions.get(exchange.getRequestHeaders().getFirst("X-SiriusXM-EIPSC"));
            if (path.endsWith("/json/solrovia/config")) {
                reply = partnerSupported ? config(path.startsWith("/configuration")) : error("UNSUPPORTED_PARTNER");
            } else if (path.matches("/(bypass/)?auth/.*")) {
                reply = auth(path.substring(path.indexOf("auth/") + 5), body, path.startsWith("/bypass"));
            } else if (user == null) {
                reply = error("INVALID_SESSION");
            } else {
                reply = service(path, query(exchange), body, user);
            }
            if (reply instanceof JsonObject && ((JsonObject) reply).has("error")) {
                status = ((JsonObject) reply).get("error").getAsString().equals("INVALID_SESSION") ? 401 : 400;
            }
        }
        send(exchange, status, "application/json", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject config(boolean preProduction) {
        String base = baseUrl();
        JsonObject config = new JsonObject();
        config.addProperty("authenticationBaseUrl", base + (preProduction ? "/bypass/auth" : "/auth"));
        config.addProperty("channelLineUpBaseUrl", base + "/lineup");
        config.addProperty("metadataBaseUrl", base + "/metadata");
        config.addProperty("presetsBaseUrl", base + "/presets");
        config.addProperty("onDemandBaseUrl", base + "/ondemand");
        config.addProperty("mountainServerUrl", base + "/stream");
        config.addProperty("streamingRoyaltyReportingBaseUrl", base + "/royalty");
        config.addProperty("forgotPasswordUrl", base + "/forgot-password");
        config.addProperty("manageAccount", base + "/account");
        config.addProperty("configMaxIdleTime", maxIdleTime);
        config.addProperty("campaignCode", "SPRING");
        config.addProperty("configLocked", configLocked);
        return config;
    }

    private static JsonObject auth(String step, JsonObject body, boolean bypass) {
        String username = body.get("username").getAsString();
        JsonObject account = null;
        for (JsonElement element : catalogue.getAsJsonArray("accounts")) {
            if (element.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(username)) {
                account = element.getAsJsonObject();
            }
        }
        if (account == null) {
            return error("INVALID_USERNAME");
        }
        byte[] salt = ("salt:" + username).getBytes(StandardCharsets.UTF_8);
        byte[] key = ShadowCryptoUtils.generatePWKey(account.get("password").getAsString().getBytes(StandardCharsets.UTF_8), salt, 1000, 32);
        if (step.equals("initiate")) {
            byte[] challenge = new byte[16];
            new SecureRandom().nextBytes(challenge);
            challenges.put(username, challenge);
            JsonObject reply = new JsonObject();
            reply.addProperty("authenticationChallenge", hex(challenge));
            reply.addProperty("hashMethod", "SHA256");
            reply.addProperty("iterationsCount", "1000");
            reply.addProperty("passwordHashType", "PBKDF2");
            reply.addProperty("salt", hex(salt));
            return reply;
        }
        if (step.equals("logout")) {
            sessions.values().remove(username);
            return new JsonObject();
        }
        byte[] challenge = challenges.remove(username);
        byte[] expected;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(key);
            expected = digest.digest(challenge == null ? new byte[0] : challenge);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (challenge == null || !hex(expected).equalsIgnoreCase(body.get("proof").getAsString())) {
            return error("INVALID_PASSWORD");
        }
        byte[] token = new byte[12];
        new SecureRandom().nextBytes(token);
        sessions.put(hex(token), username);
        boolean active = subscribed.contains(username);
        JsonObject reply = new JsonObject();
        reply.addProperty("sessionKey", hex(ShadowCryptoUtils.cipher(Cipher.ENCRYPT_MODE, key, hex(token).getBytes(StandardCharsets.UTF_8))));
        reply.addProperty("userId", "u-" + username.hashCode());
        reply.addProperty("expiry", String.valueOf(System.currentTimeMillis() + 60 * 60 * 1000L));
        reply.addProperty("subscribed", active);
        reply.addProperty("bypass", bypass);
        reply.addProperty("message", active ? "Welcome" : "No active subscription for " + username);
        return reply;
    }

    private static Object service(String path, Map<String, String> query, JsonObject body, String user) {
        String[] parts = path.substring(1).split("/");
        switch (parts[0]) {
            case "lineup":
                JsonObject lineup = new JsonObject();
                lineup.add("groups", catalogue.get("groups"));
                JsonArray channels = new JsonArray();
                for (JsonElement element : catalogue.getAsJsonArray("channels")) {
                    JsonObject channel = element.getAsJsonObject().deepCopy();
                    channel.remove("songs");
                    JsonArray logos = new JsonArray();
                    for (String size : Arrays.asList("small", "medium", "large")) {
                        logos.add(baseUrl() + "/logo/" + channel.get("id").getAsString() + "-" + size + ".png");
                    }
                    channel.add("logos", logos);
                    channels.add(channel);
                }
                lineup.add("channels", channels);
                return lineup;
            case "metadata":
                JsonArray songs = channel(parts[1]).getAsJsonArray("songs");
                JsonArray song = songs.get((int) ((System.currentTimeMillis() / 180000) % songs.size())).getAsJsonArray();
                JsonObject metadata = new JsonObject();
                metadata.addProperty("title", song.get(0).getAsString());
                metadata.addProperty("artist", song.get(1).getAsString());
                return metadata;
            case "presets":
                List<String> favorites = presetsOf(user);
                if (body != null && body.has("add") && !favorites.contains(body.get("add").getAsString())) {
                    favorites.add(body.get("add").getAsString());
                } else if (body != null && body.has("remove")) {
                    favorites.remove(body.get("remove").getAsString());
                }
                return favorites;
            case "ondemand":
                return parts[1].equals("play") ? play(parts[2]) : shows(query.get("q"));
            case "stream":
                JsonObject stream = new JsonObject();
                stream.addProperty("url", baseUrl() + "/audio/live/" + parts[2] + ".wav");
                return stream;
            case "royalty":
                for (JsonElement element : body.getAsJsonArray("items")) {
                    reports.add(element.getAsJsonObject());
                }
                return new JsonObject();
            default:
                return error("CONTENT_UNAVAILABLE");
        }
    }

    /** Every show whose name, channel or category contains the search text (all shows without one). */
    private static JsonArray shows(String search) {
        JsonArray shows = new JsonArray();
        long minutesSinceStart = (System.currentTimeMillis() - START) / 60000;
        for (JsonElement element : catalogue.getAsJsonArray("shows")) {
            JsonObject show = element.getAsJsonObject().deepCopy();
            JsonObject channel = channel(show.get("channel").getAsString());
            String text = (show.get("name").getAsString() + " " + channel.get("name").getAsString() + " "
                    + show.get("category").getAsString()).toLowerCase(Locale.ROOT);
            if (search != null && !text.contains(search.toLowerCase(Locale.ROOT))) {
                continue;
            }
            show.addProperty("channelName", channel.get("name").getAsString());
            show.addProperty("channelDescription", channel.get("description").getAsString());
            for (JsonElement episode : show.getAsJsonArray("episodes")) {
                long left = Math.max(0, episode.getAsJsonObject().get("expiresInMinutes").getAsLong() - minutesSinceStart);
                episode.getAsJsonObject().addProperty("expiresInMinutes", left);
            }
            shows.add(show);
        }
        return shows;
    }

    private static JsonObject play(String episodeId) {
        for (JsonElement show : shows(null)) {
            for (JsonElement element : show.getAsJsonObject().getAsJsonArray("episodes")) {
                JsonObject episode = element.getAsJsonObject();
                if (episode.get("id").getAsString().equals(episodeId)) {
                    if (episode.get("expiresInMinutes").getAsLong() <= 0) {
                        return error("EPISODE_EXPIRED");
                    }
                    JsonObject stream = new JsonObject();
                    stream.addProperty("url", baseUrl() + "/audio/" + episodeId + ".wav");
                    stream.addProperty("length", episode.get("lengthSeconds").getAsInt());
                    return stream;
                }
            }
        }
        return error("CONTENT_UNAVAILABLE");
    }

    private static JsonObject channel(String id) {
        for (JsonElement element : catalogue.getAsJsonArray("channels")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException(id);
    }

    private static List<String> presetsOf(String username) {
        return presets.computeIfAbsent(username, u -> new ArrayList<>());
    }

    private static Map<String, String> query(HttpExchange exchange) throws IllegalArgumentException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            try {
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return query;
    }

    private static JsonObject error(String code) {
        return wrap("error", new com.google.gson.JsonPrimitive(code));
    }

    private static JsonObject wrap(String name, JsonElement element) {
        JsonObject object = new JsonObject();
        object.add(name, element);
        return object;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    /** A 16-bit mono 8 kHz 440 Hz tone of the given seconds as a WAV file. */
    private static byte[] tone(int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return wav.array();
    }

    /** A live channel: the tone without end, sent as fast as it plays, until the listener goes. */
    private static void live(HttpExchange exchange) throws IOException {
        byte[] second = tone(1);
        ByteBuffer.wrap(second).order(ByteOrder.LITTLE_ENDIAN).putInt(4, Integer.MAX_VALUE - 8).putInt(40, Integer.MAX_VALUE - 44);
        exchange.getResponseHeaders().add("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(second);
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                out.write(second, 44, second.length - 44);
                out.flush();
            }
        } catch (IOException gone) {
            // the speaker stopped listening
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
