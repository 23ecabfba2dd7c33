// Stand-in for the Pandora service's JSON API: a loopback HTTP server (127.0.0.1, free port) over the small catalogue
// stubs/pandora/catalogue.json. It signs the partner in (else PARTNER_NOT_AUTHORIZED) and one user (wrong password:
// INVALID_LOGIN; an account made inactive: USER_NOT_ACTIVE on every call), keeps the user's stations (created from
// music or a genre station, renamed, deleted, given variety: they really change), finds artists, songs and genre
// stations by search, hands out playlists of a station's genres without the tracks given a thumbs down, and streams
// each track as a few seconds of WAV silence. start() points the app's settings (pandora.server, the partner's
// credentials) at it.
package stubs.pandora;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.LoopbackHttp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PandoraServer {

    private static HttpServer server;
    private static JsonObject catalogue;
    private static final List<JsonObject> stations = new ArrayList<>();
    private static final Set<String> partnerTokens = new HashSet<>();
    private static final Set<String> userTokens = new HashSet<>();
    /** trackToken handed out → [stationToken, track index] */
    private static final Map<String, String[]> handedOut = new HashMap<>();
    private static final Map<String, Integer> feedback = new HashMap<>(); // stationToken/track → +1 / -1
    private static final Map<String, Integer> rotation = new HashMap<>();
    private static int nextId;
    private static int trackSeconds;
    private static double listeningTimeoutMinutes;
    private static boolean userActive;

    /** Starts the server once, resets its state to the catalogue's, points the app at it and returns its base address. */
    public static synchronized String start() {
        if (server == null) {
            catalogue = new JsonParser().parse(new InputStreamReader(PandoraServer.class.getResourceAsStream(
                    "/stubs/pandora/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            server = LoopbackHttp.start("/", PandoraServer::handle, "PandoraServer");
        }
        stations.clear();
        partnerTokens.clear();
        userTokens.clear();
        handedOut.clear();
        feedback.clear();
        rotation.clear();
        nextId = 0;
        trackSeconds = 30;
        listeningTimeoutMinutes = 480;
        userActive = true;
        for (JsonElement station : catalogue.getAsJsonArray("stations")) {
            stations.add(newStation(station.getAsJsonObject().deepCopy()));
        }
        System.setProperty("pandora.server", baseUrl());
        System.setProperty("pandora.partner_user", partner().get("username").getAsString());
        System.setProperty("pandora.partner_password", partner().get("password").getAsString());
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The user's account as active (it is) or no longer active. */
    public static synchronized void setUserActive(boolean active) {
        userActive = active;
    }

    /** How long a track lasts, and after how many minutes without the user the service asks whether anybody listens. */
    public static synchronized void setTiming(int seconds, double timeoutMinutes) {
        trackSeconds = seconds;
        listeningTimeoutMinutes = timeoutMinutes;
    }

    /** The names of the user's stations, in the service's order. */
    public static synchronized List<String> stationNames() {
        List<String> names = new ArrayList<>();
        for (JsonObject station : stations) {
            names.add(station.get("stationName").getAsString());
        }
        return names;
    }

    /** The genres of the user's station of that name. */
    public static synchronized String genres(String stationName) {
        return find(stationName).get("genre").toString();
    }

    private static JsonObject partner() {
        return catalogue.getAsJsonObject("partner");
    }

    private static JsonObject newStation(JsonObject station) {
        String id = String.valueOf(++nextId);
        station.addProperty("stationId", id);
        station.addProperty("stationToken", "ST" + id);
        return station;
    }

    private static JsonObject find(String name) {
        for (JsonObject station : stations) {
            if (station.get("stationName").getAsString().equals(name) || station.get("stationToken").getAsString().equals(name)) {
                return station;
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        if (exchange.getRequestURI().getPath().equals("/audio")) {
            stream(exchange, Integer.parseInt(query.get("seconds")));
            return;
        }
        // Bodies are read as plain JSON. The service expects the bodies of calls after partner
        // login to be Blowfish-encrypted with the partner's key and hex-encoded.
        JsonObject body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject response = new JsonObject();
        synchronized (PandoraServer.class) {
            String method = query.get("method");
            try {
                JsonObject result = answer(method, query, body);
                response.addProperty("stat", "ok");
                response.add("result", result);
            } catch (Failure failure) {
                response.addProperty("stat", "fail");
                response.addProperty("code", failure.code);
                response.addProperty("message", failure.getMessage());
            }
        }
        byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static JsonObject answer(String method, Map<String, String> query, JsonObject body) throws Failure {
        JsonObject result = new JsonObject();
        if ("auth.partnerLogin".equals(method)) {
            if (!partner().get("username").getAsString().equals(string(body, "username"))
                    || !partner().get("password").getAsString().equals(string(body, "password"))) {
                throw new Failure(1010, "Partner not authorized");
            }
            String token = UUID.randomUUID().toString();
            partnerTokens.add(token);
            // Only partnerId and partnerAuthToken come back here. The service's partner login also
            // returns an encrypted syncTime that later calls must send, and this stub never asks
            // for it.
            result.addProperty("partnerId", "42");
            result.addProperty("partnerAuthToken", token);
            return result;
        }
        if (!"42".equals(query.get("partner_id"))) {
            throw new Failure(4, "Missing partner id");
        }
        if ("auth.userLogin".equals(method)) {
            JsonObject user = catalogue.getAsJsonObject("user");
            if (!partnerTokens.contains(query.get("auth_token"))) {
                throw new Failure(1001, "Invalid auth token");
            }
            if (!user.get("username").getAsString().equals(string(body, "username"))
                    || !user.get("password").getAsString().equals(string(body, "password"))) {
                throw new Failure(1002, "Invalid login");
            }
            if (!userActive) {
                throw new Failure(1003, "User not active");
            }
            String token = UUID.randomUUID().toString();
            userTokens.add(token);
            result.addProperty("userId", "7");
            result.addProperty("userAuthToken", token);
            result.addProperty("stationSkipLimit", catalogue.get("stationSkipLimit").getAsInt());
            result.addProperty("listeningTimeoutMinutes", listeningTimeoutMinutes);
            return result;
        }
        if (!userTokens.contains(query.get("auth_token")) || !"7".equals(query.get("user_id"))) {
            throw new Failure(1001, "Invalid auth token");
        }
        if (!userActive) {
            throw new Failure(1003, "User not active");
        }
        JsonObject station = body.has("stationToken") ? find(string(body, "stationToken")) : null;
        if (body.has("stationToken") && station == null) {
            throw new Failure(1006, "Station does not exist");
        }
        switch (method) {
            case "user.getStationList":
                JsonArray list = new JsonArray();
                for (JsonObject one : stations) {
                    list.add(one);
                }
                result.add("stations", list);
                return result;
            case "music.search":
                String text = string(body, "searchText").toLowerCase(Locale.US);
                for (String section : new String[]{"artists", "songs"}) {
                    JsonArray found = new JsonArray();
                    for (JsonElement music : catalogue.getAsJsonArray(section)) {
                        JsonObject named = music.getAsJsonObject();
                        if ((named.get("artistName").getAsString() + " " + (named.has("songName") ? named.get("songName").getAsString() : ""))
                                .toLowerCase(Locale.US).contains(text)) {
                            found.add(music);
                        }
                    }
                    result.add(section, found);
                }
                JsonArray genreStations = new JsonArray();
                for (JsonObject music : genreStations()) {
                    if (music.get("stationName").getAsString().toLowerCase(Locale.US).contains(text)) {
                        genreStations.add(music);
                    }
                }
                result.add("genreStations", genreStations);
                return result;
            case "station.getGenreStations":
                result.add("categories", catalogue.getAsJsonArray("genreStations"));
                return result;
            case "station.createStation":
                JsonObject music = music(string(body, "musicToken"));
                JsonObject created = new JsonObject();
                created.addProperty("stationName", music.has("stationName") ? music.get("stationName").getAsString()
                        : (music.has("songName") ? music.get("songName") : music.get("artistName")).getAsString() + " Radio");
                JsonArray genre = new JsonArray();
                genre.add(music.get("genre").getAsString());
                created.add("genre", genre);
                created.addProperty("allowDelete", true);
                created.addProperty("allowRename", true);
                created.addProperty("allowAddMusic", true);
                newStation(created);
                int at = 0;
                while (at < stations.size() && stations.get(at).has("isQuickMix")) {
                    at++;
                }
                stations.add(at, created);
                return created;
            case "station.deleteStation":
                stations.remove(station);
                return result;
            case "station.renameStation":
                if (string(body, "stationName").length() > 64) {
                    throw new Failure(1017, "Station name too long");
                }
                station.addProperty("stationName", string(body, "stationName"));
                return result;
            case "station.addMusic":
                String added = music(string(body, "musicToken")).get("genre").getAsString();
                if (!station.getAsJsonArray("genre").contains(new com.google.gson.JsonPrimitive(added))) {
                    station.getAsJsonArray("genre").add(added);
                }
                return result;
            case "station.getPlaylist":
                result.add("items", playlist(station));
                return result;
            case "station.addFeedback":
                String[] track = handedOut.get(string(body, "trackToken"));
                if (track == null) {
                    throw new Failure(10, "Invalid track token");
                }
                feedback.put(track[0] + "/" + track[1], body.get("isPositive").getAsBoolean() ? 1 : -1);
                return result;
            default:
                throw new Failure(2, "Unknown method " + method);
        }
    }

    private static String string(JsonObject body, String name) throws Failure {
        if (!body.has(name)) {
            throw new Failure(9, "Parameter missing: " + name);
        }
        return body.get(name).getAsString();
    }

    private static List<JsonObject> genreStations() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement category : catalogue.getAsJsonArray("genreStations")) {
            for (JsonElement station : category.getAsJsonObject().getAsJsonArray("stations")) {
                all.add(station.getAsJsonObject());
            }
        }
        return all;
    }

    private static JsonObject music(String token) throws Failure {
        List<JsonObject> all = genreStations();
        for (String section : new String[]{"artists", "songs"}) {
            for (JsonElement music : catalogue.getAsJsonArray(section)) {
                all.add(music.getAsJsonObject());
            }
        }
        for (JsonObject music : all) {
            if (music.get("musicToken").getAsString().equals(token)) {
                return music;
            }
        }
        throw new Failure(10, "Invalid music token");
    }

    /** Up to four tracks of the station's genres (the QuickMix: of all the user's stations), in turn, none banned. */
    private static JsonArray playlist(JsonObject station) {
        Set<String> genres = new HashSet<>();
        for (JsonObject one : station.has("isQuickMix") ? stations : java.util.Collections.singletonList(station)) {
            for (JsonElement genre : one.getAsJsonArray("genre")) {
                genres.add(genre.getAsString());
            }
        }
        String token = station.get("stationToken").getAsString();
        JsonArray tracks = catalogue.getAsJsonArray("tracks");
        List<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            if (genres.contains(tracks.get(i).getAsJsonObject().get("genre").getAsString())
                    && feedback.getOrDefault(token + "/" + i, 0) >= 0) {
                candidates.add(i);
            }
        }
        JsonArray items = new JsonArray();
        int start = rotation.getOrDefault(token, 0);
        for (int n = 0; n < Math.min(4, candidates.size()); n++) {
            int index = candidates.get((start + n) % candidates.size());
            JsonObject item = tracks.get(index).getAsJsonObject().deepCopy();
            String trackToken = "T" + handedOut.size();
            handedOut.put(trackToken, new String[]{token, String.valueOf(index)});
            item.addProperty("trackToken", trackToken);
            item.addProperty("songIdentity", "song" + index);
            item.addProperty("songRating", Math.max(0, feedback.getOrDefault(token + "/" + index, 0)));
            item.addProperty("audioUrl", baseUrl() + "/audio?track=" + trackToken + "&seconds=" + trackSeconds);
            items.add(item);
        }
        rotation.put(token, start + items.size());
        return items;
    }

    /** A WAV of silence (44.1 kHz stereo 16 bit) of the given seconds. */
    private static void stream(HttpExchange exchange, int seconds) throws IOException {
        int dataBytes = seconds * 176400;
        exchange.getResponseHeaders().add("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 44 + dataBytes);
        try (DataOutputStream out = new DataOutputStream(exchange.getResponseBody())) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataBytes));
            out.writeBytes("WAVEfmt ");
            out.write(new byte[]{16, 0, 0, 0, 1, 0, 2, 0, 0x44, (byte) 0xac, 0, 0, 0x10, (byte) 0xb1, 2, 0, 4, 0, 16, 0});
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataBytes));
            byte[] silence = new byte[8820];
            for (int sent = 0; sent < dataBytes; sent += silence.length) {
                out.write(silence, 0, Math.min(silence.length, dataBytes - sent));
            }
        } catch (IOException e) {
            // the player closed the stream
        } finally {
            exchange.close();
        }
    }
}
