// Stand-in for the Deezer web API and its stream hosts: a loopback HTTP server (127.0.0.1, free port) over the small
// catalogue stubs/deezer/catalogue.json. It signs users in (/auth gives a token), searches the catalogue, serves
// charts, editorials, albums, artists (top tracks, albums, similar artists, radio), radio channels and each user's
// favourites, playlists and flow, keeps the changes to favourites and playlists for the run, and streams each track as a
// WAV tone at its playing speed. Accounts are free (status 0): their tracks carry only a preview; a test makes one
// premium with setStatus. start() points the app's setting "deezer.api" at the server. During an outage (set by a test)
// every stream breaks off shortly after it starts.
package stubs.deezer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.LoopbackHttp;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static stubs.LoopbackHttp.PNG;
import static stubs.LoopbackHttp.send;
import static stubs.LoopbackHttp.streamTone;

public class DeezerServer {

    private static HttpServer server;
    private static JsonObject catalogue;
    /** The signed-in users by token. */
    private static final Map<String, JsonObject> tokens = new HashMap<>();
    private static int nextId = 900;

    /** While true, streams break off (a test's outage). */
    public static volatile boolean outage;

    /** Starts the server (once) and points the app at it. */
    public static synchronized String start() {
        if (server == null) {
            server = LoopbackHttp.start("/", DeezerServer::handle, "deezer-stand-in-server");
            reset();
        }
        System.setProperty("deezer.api", baseUrl());
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The catalogue, accounts and their changes as the data file has them. */
    public static synchronized void reset() {
        catalogue = new JsonParser().parse(new InputStreamReader(DeezerServer.class.getResourceAsStream(
                "/stubs/deezer/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens.clear();
        outage = false;
    }

    /** Sets an account's status (2: premium). */
    public static synchronized void setStatus(String login, int status) {
        for (JsonElement user : catalogue.getAsJsonArray("users")) {
            if (login.equals(user.getAsJsonObject().get("login").getAsString())) {
                user.getAsJsonObject().addProperty("status", status);
            }
        }
    }

    /** The ids of a user's favourites ("albums", "artists", "radios") or playlists, or of a playlist's tracks. */
    public static synchronized JsonArray ids(int id, String list) {
        JsonObject owner = find(list.equals("tracks") ? "playlists" : "users", id);
        return owner.getAsJsonArray(list).deepCopy();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/stream/") || path.startsWith("/preview/")) {
            String id = path.substring(path.lastIndexOf('/') + 1).replace(".wav", "");
            JsonObject track;
            synchronized (DeezerServer.class) {
                track = find("tracks", Integer.parseInt(id));
            }
            if (track == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                int seconds = track.get("duration").getAsInt();
                streamTone(exchange, 220 + Integer.parseInt(id) % 400, path.startsWith("/preview/") ? Math.min(seconds, 30) : seconds, () -> outage);
            }
            return;
        }
        if (path.startsWith("/img/")) {
            send(exchange, 200, "image/png", PNG);
            return;
        }
        if (path.equals("/logout")) {
            send(exchange, 200, "text/html", "<html><body>Signed out</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JsonElement answer;
        synchronized (DeezerServer.class) {
            answer = answer(exchange.getRequestMethod(), path.split("/"), query);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonElement answer(String method, String[] p, Map<String, String> q) {
        if (p[1].equals("auth")) {
            for (JsonElement user : catalogue.getAsJsonArray("users")) {
                JsonObject u = user.getAsJsonObject();
                if (u.get("login").getAsString().equals(q.get("username")) && u.get("password").getAsString().equals(q.get("password"))) {
                    String token = "token-" + u.get("id").getAsInt() + "-" + (nextId++);
                    tokens.put(token, u);
                    JsonObject auth = new JsonObject();
                    auth.addProperty("access_token", token);
                    auth.addProperty("expires", 3600);
                    return auth;
                }
            }
            return error(3, "OAuthException", "Wrong login or password");
        }
        JsonObject me = tokens.get(q.get("access_token"));
        int index = q.containsKey("index") ? Integer.parseInt(q.get("index")) : 0;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 25;
        String search = q.containsKey("q") ? q.get("q").toLowerCase(Locale.ROOT) : null;
        if (p[1].equals("search")) {
            String kind = p[2] + "s";
            JsonArray found = new JsonArray();
            for (JsonElement item : catalogue.getAsJsonArray(kind)) {
                JsonObject o = item.getAsJsonObject();
                // Only the item's title or name is matched, as a lower-cased substring, unlike the
                // Deezer search API, which also matches on related fields, so a track is not found
                // here by its artist's or album's name.
                if ((o.has("title") ? o.get("title") : o.get("name")).getAsString().toLowerCase(Locale.ROOT).contains(search)) {
                    found.add(o.get("id"));
                }
            }
            return list(kind, found, index, limit, me);
        }
        if (p[1].equals("user")) {
            if (me == null) {
                return error(300, "OAuthException", "An active access token must be used");
            }
            JsonObject user = p[2].equals("me") ? me : find("users", Integer.parseInt(p[2]));
            if (p.length == 3) {
                return user(user);
            }
            String list = p[3];
            if (method.equals("GET")) {
                return list(list.equals("flow") ? "tracks" : list, user.getAsJsonArray(list), index, limit, me);
            }
            if (list.equals("playlists")) {
                JsonObject playlist = new JsonObject();
                playlist.addProperty("id", nextId++);
                playlist.addProperty("title", q.get("title"));
                playlist.addProperty("creator", me.get("id").getAsInt());
                playlist.add("tracks", new JsonArray());
                catalogue.getAsJsonArray("playlists").add(playlist);
                me.getAsJsonArray("playlists").add(playlist.get("id"));
                JsonObject created = new JsonObject();
                created.add("id", playlist.get("id"));
                return created;
            }
            String kind = list.substring(0, list.length() - 1);
            JsonPrimitive id = new JsonPrimitive(Integer.parseInt(q.get(kind + "_id")));
            // favourite tracks are the tracks of the user's loved playlist
            JsonArray ids = kind.equals("track") ? lovedPlaylist(me).getAsJsonArray("tracks") : me.getAsJsonArray(list);
            return change(method, ids, id, find(list, id.getAsInt()) != null);
        }
        if (p.length == 2 || p[2].equals("genres")) {
            String kind = p.length == 2 ? "editorials" : "genres";
            return list(kind, where(kind, "id", null), index, limit, me);
        }
        JsonObject item = find(p[1].equals("chart") ? "editorials" : p[1] + "s", Integer.parseInt(p[2]));
        if (item == null) {
            return error(800, "DataException", "no data");
        }
        if (p.length == 3) {
            if (method.equals("DELETE")) {
                if (me == null || item.get("creator").getAsInt() != me.get("id").getAsInt()) {
                    return error(300, "OAuthException", "Not the owner");
                }
                catalogue.getAsJsonArray("playlists").remove(item);
                me.getAsJsonArray("playlists").remove(item.get("id"));
                return new JsonPrimitive(true);
            }
            return json(p[1] + "s", item, me);
        }
        switch (p[1] + "/" + p[3]) {
            case "chart/tracks":
                return list("tracks", item.getAsJsonArray("charts"), index, limit, me);
            case "album/tracks":
                return list("tracks", where("tracks", "album", item.get("id")), index, limit, me);
            case "playlist/tracks":
                if (method.equals("GET")) {
                    return list("tracks", item.getAsJsonArray("tracks"), index, limit, me);
                }
                if (me == null || item.get("creator").getAsInt() != me.get("id").getAsInt()) {
                    return error(300, "OAuthException", "Not the owner");
                }
                // The songs parameter is read as a single track id, whereas the Deezer API takes a
                // comma-separated list of ids; such a list fails in parseInt here instead of
                // adding each track.
                JsonPrimitive song = new JsonPrimitive(Integer.parseInt(q.get("songs")));
                return change(method, item.getAsJsonArray("tracks"), song, find("tracks", song.getAsInt()) != null);
            case "artist/albums":
                return list("albums", where("albums", "artist", item.get("id")), index, limit, me);
            case "artist/related":
                return list("artists", item.getAsJsonArray("related"), index, limit, me);
            case "artist/top":
            case "artist/radio":
                JsonArray tracks = new JsonArray();
                JsonArray artists = new JsonArray();
                artists.add(item.get("id"));
                if (p[3].equals("radio")) {
                    artists.addAll(item.getAsJsonArray("related"));
                }
                for (JsonElement album : catalogue.getAsJsonArray("albums")) {
                    if (artists.contains(album.getAsJsonObject().get("artist"))) {
                        tracks.addAll(where("tracks", "album", album.getAsJsonObject().get("id")));
                    }
                }
                return list("tracks", tracks, index, limit, me);
            case "radio/tracks":
                return list("tracks", item.getAsJsonArray("tracks"), index, limit, me);
            default:
                return error(800, "DataException", "no data");
        }
    }

    private static JsonElement change(String method, JsonArray ids, JsonPrimitive id, boolean known) {
        if (!known) {
            return error(800, "DataException", "no data");
        }
        if (method.equals("DELETE")) {
            ids.remove(id);
        } else if (!ids.contains(id)) {
            ids.add(id);
        }
        return new JsonPrimitive(true);
    }

    private static JsonObject lovedPlaylist(JsonObject user) {
        for (JsonElement id : user.getAsJsonArray("playlists")) {
            JsonObject playlist = find("playlists", id.getAsInt());
            if (playlist.has("is_loved_track")) {
                return playlist;
            }
        }
        throw new IllegalStateException("no loved tracks");
    }

    private static JsonObject find(String kind, int id) {
        for (JsonElement item : catalogue.getAsJsonArray(kind)) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The ids of the items whose field has the value (all items for a null value). */
    private static JsonArray where(String kind, String field, JsonElement value) {
        JsonArray ids = new JsonArray();
        for (JsonElement item : catalogue.getAsJsonArray(kind)) {
            if (value == null || item.getAsJsonObject().get(field).equals(value)) {
                ids.add(item.getAsJsonObject().get("id"));
            }
        }
        return ids;
    }

    /** A page of a list of ids as the web API gives it: {"data": [...], "total": n}. */
    private static JsonObject list(String kind, JsonArray ids, int index, int limit, JsonObject me) {
        JsonArray data = new JsonArray();
        for (int i = index; i < ids.size() && i < index + limit; i++) {
            data.add(json(kind, find(kind, ids.get(i).getAsInt()), me));
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.addProperty("total", ids.size());
        return page;
    }

    /** An item as the web API gives it, with the objects it refers to in full. */
    private static JsonObject json(String kind, JsonObject item, JsonObject me) {
        JsonObject o = new JsonObject();
        o.add("id", item.get("id"));
        int id = item.get("id").getAsInt();
        // Every picture field of an item gets this one URL, and it always serves the same PNG,
        // whereas the Deezer API gives a differently sized image for fields such as cover_small
        // and cover_big.
        String picture = baseUrl() + "/img/" + kind + "/" + id + ".png";
        switch (kind) {
            case "artists":
                o.add("name", item.get("name"));
                o.addProperty("picture", picture);
                o.addProperty("nb_album", where("albums", "artist", item.get("id")).size());
                o.add("nb_fan", item.get("nb_fan"));
                o.add("radio", item.get("radio"));
                break;
            case "albums":
                o.add("title", item.get("title"));
                o.addProperty("cover", picture);
                o.addProperty("cover_small", picture);
                o.addProperty("cover_big", picture);
                o.add("artist", json("artists", find("artists", item.get("artist").getAsInt()), me));
                break;
            case "tracks":
                o.add("title", item.get("title"));
                o.add("duration", item.get("duration"));
                o.add("rank", item.get("rank"));
                o.addProperty("readable", !item.has("readable") || item.get("readable").getAsBoolean());
                o.addProperty("preview", baseUrl() + "/preview/" + id + ".wav");
                if (me != null && me.get("status").getAsInt() == 2) {
                    o.addProperty("url", baseUrl() + "/stream/" + id + ".wav");
                }
                JsonObject album = json("albums", find("albums", item.get("album").getAsInt()), me);
                o.add("artist", album.get("artist"));
                o.add("album", album);
                if (item.has("alternative")) {
                    o.add("alternative", json("tracks", find("tracks", item.get("alternative").getAsInt()), me));
                }
                break;
            case "playlists":
                o.add("title", item.get("title"));
                o.addProperty("is_loved_track", item.has("is_loved_track"));
                o.addProperty("picture", picture);
                o.addProperty("picture_big", picture);
                o.addProperty("nb_tracks", item.getAsJsonArray("tracks").size());
                JsonObject creator = user(find("users", item.get("creator").getAsInt()));
                creator.remove("status");
                o.add("creator", creator);
                break;
            case "radios":
                o.add("title", item.get("title"));
                o.add("description", item.get("description"));
                o.addProperty("picture", picture);
                break;
            case "genres":
                o.add("title", item.get("title"));
                o.add("radios", list("radios", item.getAsJsonArray("radios"), 0, 100, me).get("data"));
                break;
            default:
                o.add("name", item.get("name"));
                break;
        }
        return o;
    }

    private static JsonObject user(JsonObject user) {
        JsonObject o = new JsonObject();
        o.add("id", user.get("id"));
        o.add("name", user.get("name"));
        o.add("status", user.get("status"));
        return o;
    }

    private static JsonObject error(int code, String type, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("type", type);
        error.addProperty("message", message);
        error.addProperty("code", code);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }
}
