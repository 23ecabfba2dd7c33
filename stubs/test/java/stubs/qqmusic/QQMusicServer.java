// Stand-in for the QQ Music service's server: a loopback HTTP server (127.0.0.1, free port) over the small catalogue
// stubs/qqmusic/catalogue.json. It answers the JSON requests of sdk.qqmusic.PlayerManager: singers by region, gender
// and initial letter, a singer's songs, the recommended songs, search (song or singer names containing the words)
// and its hints (names beginning with them), the stations and their songs, a song's details, sign-in and the
// favourites of the signed-in user (which really change), paged by begin/num. Streams are a short WAV tone, album
// art a small PNG. Nobody can sign in unless a test adds the account; setAvailable(false) makes every answer ret 1011.
// start() points the app's setting "qqmusic.server" at it.
package stubs.qqmusic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class QQMusicServer {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private static HttpServer server;
    private static JsonObject catalogue;
    private static final Map<String, String> accounts = new HashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, Set<String>> favorites = new HashMap<>();
    /** The ids of the songs streamed, in order. */
    public static final List<String> streams = new CopyOnWriteArrayList<>();
    private static volatile boolean available;

    /** Starts the server once, resets its state, points the app at it and returns its base address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            catalogue = new JsonParser().parse(new InputStreamReader(QQMusicServer.class.getResourceAsStream(
                    "/stubs/qqmusic/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", QQMusicServer::handle);
            server.start();
        }
        accounts.clear();
        sessions.clear();
        favorites.clear();
        streams.clear();
        available = true;
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("qqmusic.server", base);
        return base;
    }

    public static synchronized void addAccount(String user, String password) {
        accounts.put(user, password);
    }

    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public static synchronized Set<String> favorites(String user) {
        return new HashSet<>(favorites.getOrDefault(user, new HashSet<>()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        if (path.equals("/song/stream")) {
            // The id is only recorded. Every id and quality gets the same tone, and an id that is
            // not in the catalogue is not refused, whereas the real service streams the requested
            // song's own audio.
            streams.add(query.get("id"));
            send(exchange, "audio/wav", wav());
        } else if (path.equals("/pic")) {
            // Every picture request gets the same PNG, whatever singer, station or album it names,
            // because the query is ignored; the real service serves each item's own picture.
            send(exchange, "image/png", PNG);
        } else {
            JsonObject answer = new JsonObject();
            synchronized (QQMusicServer.class) {
                answer.addProperty("ret", available ? "0" : "1011");
                if (available) {
                    answer(path, query, answer);
                }
            }
            send(exchange, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answer(String path, Map<String, String> query, JsonObject answer) {
        String user = sessions.get(query.get("token"));
        int begin = query.containsKey("begin") ? Integer.parseInt(query.get("begin")) : 0;
        int num = query.containsKey("num") ? Integer.parseInt(query.get("num")) : 20;
        switch (path) {
            case "/singer/list": {
                JsonArray singers = new JsonArray();
                for (JsonElement e : catalogue.getAsJsonArray("singers")) {
                    JsonObject singer = e.getAsJsonObject();
                    String letter = query.get("letter");
                    if (singer.get("region").getAsString().equals(query.get("region")) && singer.get("gender").getAsString().equals(query.get("gender"))
                            && (letter == null || name(singer).startsWith(letter))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("singer_index", name(singer).substring(0, 1));
                        row.addProperty("singer_id", singer.get("id").getAsString());
                        row.addProperty("singer_name", name(singer));
                        singers.add(row);
                    }
                }
                answer.addProperty("singer_num", String.valueOf(singers.size()));
                answer.add("singer_list", page(singers, begin, num));
                break;
            }
            case "/singer/songs": {
                JsonObject singer = find("singers", query.get("id"));
                JsonArray songs = new JsonArray();
                for (JsonObject song : songs(null)) {
                    if (song.get("singer").getAsString().equals(query.get("id"))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("song_id", song.get("id").getAsString());
                        row.addProperty("song_name", name(song));
                        row.addProperty("song_play_time", song.get("time").getAsString());
                        row.addProperty("disk_name", song.get("album").getAsString());
                        row.addProperty("disk_id", song.get("album_id").getAsString());
                        songs.add(row);
                    }
                }
                answer.addProperty("singer_pic", base() + "/pic?singer=" + query.get("id"));
                answer.addProperty("song_sum", String.valueOf(songs.size()));
                answer.addProperty("singer_name", singer != null ? name(singer) : "");
                answer.add("data", page(songs, begin, num));
                break;
            }
            case "/song/recommend": {
                JsonArray songs = rows(songs(catalogue.getAsJsonArray("recommended")), null);
                answer.addProperty("song_sum", String.valueOf(songs.size()));
                answer.add("song_list", page(songs, begin, num));
                answer.addProperty("song_num", String.valueOf(answer.getAsJsonArray("song_list").size()));
                break;
            }
            case "/search": {
                String words = query.get("key").toLowerCase(Locale.ROOT);
                JsonArray found = new JsonArray();
                for (JsonObject song : songs(null)) {
                    JsonObject singer = find("singers", song.get("singer").getAsString());
                    if (name(song).toLowerCase(Locale.ROOT).contains(words) || name(singer).toLowerCase(Locale.ROOT).contains(words)) {
                        JsonObject row = new JsonObject();
                        row.addProperty("data", String.join("|", song.get("id").getAsString(), name(song), singer.get("id").getAsString(),
                                name(singer), song.get("album_id").getAsString(), song.get("album").getAsString(), song.get("time").getAsString()));
                        found.add(row);
                    }
                }
                answer.addProperty("total_num", String.valueOf(found.size()));
                answer.add("list", page(found, begin, num));
                answer.addProperty("cur_num", String.valueOf(answer.getAsJsonArray("list").size()));
                break;
            }
            case "/search/hint": {
                String words = query.get("key").toLowerCase(Locale.ROOT);
                JsonArray hints = new JsonArray();
                for (String group : new String[]{"songs", "singers"}) {
                    for (JsonElement e : catalogue.getAsJsonArray(group)) {
                        if (name(e.getAsJsonObject()).toLowerCase(Locale.ROOT).startsWith(words)) {
                            JsonObject hint = new JsonObject();
                            hint.addProperty("w", name(e.getAsJsonObject()));
                            hints.add(hint);
                        }
                    }
                }
                answer.add("item", hints);
                break;
            }
            case "/station/list": {
                JsonArray stations = new JsonArray();
                for (JsonElement e : catalogue.getAsJsonArray("stations")) {
                    JsonObject station = e.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("dir_id", station.get("id").getAsString());
                    row.addProperty("dir_name", name(station));
                    row.addProperty("dir_pic", base() + "/pic?station=" + station.get("id").getAsString());
                    row.addProperty("song_num", String.valueOf(station.getAsJsonArray("songs").size()));
                    stations.add(row);
                }
                answer.add("data", stations);
                break;
            }
            case "/station/songs": {
                JsonObject station = find("stations", query.get("id"));
                JsonArray songs = rows(songs(station.getAsJsonArray("songs")), user);
                answer.addProperty("dir_id", station.get("id").getAsString());
                answer.addProperty("song_num", String.valueOf(songs.size()));
                answer.add("data", page(songs, begin, num));
                break;
            }
            case "/song/info": {
                JsonObject song = find("songs", query.get("id"));
                if (song == null) {
                    answer.addProperty("ret", "1");
                    break;
                }
                JsonObject row = rows(java.util.Collections.singletonList(song), user).get(0).getAsJsonObject();
                for (Map.Entry<String, JsonElement> field : row.entrySet()) {
                    answer.add(field.getKey(), field.getValue());
                }
                answer.addProperty("song_play_url_ws", base() + "/song/stream?id=" + song.get("id").getAsString() + "&quality=4");
                answer.addProperty("album_pic", base() + "/pic?album=" + song.get("album_id").getAsString());
                break;
            }
            case "/login": {
                boolean valid = query.get("password") != null && query.get("password").equals(accounts.get(query.get("user")));
                String token = UUID.randomUUID().toString();
                if (valid) {
                    sessions.put(token, query.get("user"));
                }
                answer.addProperty("ret", valid ? "0" : "1");
                answer.addProperty("msg", valid ? token : "wrong QQ number or password");
                break;
            }
            case "/favorite/add":
            case "/favorite/remove": {
                if (user == null || find("songs", query.get("id")) == null) {
                    answer.addProperty("ret", "1");
                    answer.addProperty("msg", user == null ? "not signed in" : "no such song");
                    break;
                }
                Set<String> mine = favorites.computeIfAbsent(user, u -> new HashSet<>());
                if (path.endsWith("add")) {
                    mine.add(query.get("id"));
                } else {
                    mine.remove(query.get("id"));
                }
                answer.addProperty("msg", "ok");
                break;
            }
            default:
                answer.addProperty("ret", "1");
                answer.addProperty("msg", "unknown request " + path);
        }
    }

    private static String base() {
        return System.getProperty("qqmusic.server");
    }

    private static String name(JsonObject item) {
        return item.get("name").getAsString();
    }

    private static JsonObject find(String group, String id) {
        for (JsonElement e : catalogue.getAsJsonArray(group)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The songs of the ids, in their order; all songs for null. */
    private static List<JsonObject> songs(JsonArray ids) {
        List<JsonObject> songs = new ArrayList<>();
        for (JsonElement e : ids != null ? ids : catalogue.getAsJsonArray("songs")) {
            songs.add(ids != null ? find("songs", e.getAsString()) : e.getAsJsonObject());
        }
        return songs;
    }

    /** The songs with all their fields, and whether the user (if any) has each among the favourites. */
    private static JsonArray rows(List<JsonObject> songs, String user) {
        JsonArray rows = new JsonArray();
        for (JsonObject song : songs) {
            JsonObject singer = find("singers", song.get("singer").getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("song_id", song.get("id").getAsString());
            row.addProperty("song_name", name(song));
            row.addProperty("singer_id", singer.get("id").getAsString());
            row.addProperty("singer_name", name(singer));
            row.addProperty("album_id", song.get("album_id").getAsString());
            row.addProperty("album_name", song.get("album").getAsString());
            row.addProperty("song_play_time", song.get("time").getAsString());
            row.addProperty("myhot", favorites.getOrDefault(user, new HashSet<>()).contains(song.get("id").getAsString()) ? "1" : "0");
            rows.add(row);
        }
        return rows;
    }

    private static JsonArray page(JsonArray all, int begin, int num) {
        JsonArray page = new JsonArray();
        for (int i = begin; i < Math.min(all.size(), begin + num); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** One second of a 440 Hz tone, 16-bit mono WAV. */
    private static byte[] wav() {
        int rate = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + rate * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(rate * 2);
        for (int i = 0; i < rate; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return wav.array();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
