// Stand-in for the KKBOX hardware-API hosts (login, session check, channel, channel song, ticket, audio and search
// servers): a loopback HTTP server (127.0.0.1, free port) over the small catalogue stubs/kkbox/catalogue.json. It
// answers in the servers' XML, gzip-packed as the app's response decoder (com.d.a.a.a.a_2) unpacks it; the login
// checks the account, the MD5 of its password and its region, and hands out a session that names this server as
// every other host; the audio of a ticket is a WAV of silence, sent at twice its playing pace. A user's KKBOX
// playlists are made in the KKBOX app (addPlaylist). Memberships are expired unless a test calls setMembership().
// start() points the app's setting "kkbox.login_server" at it.
package stubs.kkbox;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.LoopbackHttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class KKBoxServer {

    private static final int SONG_BYTES = 30 * 176400;
    private static HttpServer server;
    private static JsonObject catalogue;
    private static final Map<String, Integer> memberships = new HashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, String> tickets = new HashMap<>();
    private static final Map<String, List<JsonObject>> playlists = new HashMap<>();
    /** The paths asked for, in order. */
    public static final List<String> requests = new ArrayList<>();

    /** Starts the server once, resets its state, points the app at it and returns its base address. */
    public static synchronized String start() {
        if (server == null) {
            catalogue = new JsonParser().parse(new InputStreamReader(KKBoxServer.class.getResourceAsStream(
                    "/stubs/kkbox/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            server = LoopbackHttp.start("/", KKBoxServer::handle, "KKBoxServer");
        }
        memberships.clear();
        sessions.clear();
        tickets.clear();
        playlists.clear();
        requests.clear();
        System.setProperty("kkbox.login_server", baseUrl());
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The account's membership as the login tells it: 1 trial, 2 paying, 3 expired (the default). */
    public static synchronized void setMembership(String uid, int status) {
        memberships.put(uid, status);
    }

    /** Ends every session, as the servers do after a while. */
    public static synchronized void endSessions() {
        sessions.clear();
    }

    /** A playlist that the user made in the KKBOX app, of the given songs. */
    public static synchronized void addPlaylist(String uid, String name, String... songIds) {
        List<JsonObject> list = playlists.computeIfAbsent(uid, k -> new ArrayList<>());
        JsonObject playlist = new JsonObject();
        playlist.addProperty("id", String.valueOf(1001 + list.size()));
        playlist.addProperty("name", name);
        JsonArray songs = new JsonArray();
        for (String id : songIds) {
            songs.add(id);
        }
        playlist.add("songs", songs);
        list.add(playlist);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        params.putAll(params(body.toString("UTF-8")));
        String xml;
        synchronized (KKBoxServer.class) {
            requests.add(path);
            String uid = sessions.get(params.get("sid"));
            if (path.startsWith("/vivo/v2/")) {
                String ticket = path.substring(9).replace(".mp3", "");
                if (!tickets.containsKey(ticket) || !("k" + ticket).equals(params.get("mkey"))) {
                    send(exchange, 403, new byte[0]);
                    return;
                }
                xml = null;
            } else if (path.equals("/login.php")) {
                xml = login(params.get("uid"), params.get("passwd"));
            } else if (path.equals("/check.php")) {
                xml = uid == null ? "<status>-3</status><login_msg>session ended</login_msg>" : session(uid, params.get("sid"));
            } else if (uid == null) {
                send(exchange, 403, new byte[0]);
                return;
            } else if (path.equals("/channel.php")) {
                xml = channels(uid);
            } else if (path.equals("/get_channel_song.php")) {
                xml = songs("song_info", "artist_name", songIds(uid, params.get("ch_id")), 100);
            } else if (path.equals("/ticket.php")) {
                xml = ticket(params.get("content_id"));
            } else if (path.equals("/search_music.php")) {
                xml = songs("song", "artist_names", search(params.get("query")), Integer.parseInt(params.get("limit")));
            } else {
                send(exchange, 404, new byte[0]);
                return;
            }
        }
        if (xml == null) {
            // Every valid ticket gets the same 30 s of silence here (a 44-byte header plus
            // 5,292,000 data bytes), whatever song its content_id named, since the ticket map's
            // song id is never read; the KKBOX audio server instead sends the audio of the song
            // that the ticket was issued for.
            streamSilence(exchange);
            return;
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
            gzip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><KKBOX>" + xml + "</KKBOX>").getBytes(StandardCharsets.UTF_8));
        }
        send(exchange, 200, packed.toByteArray());
    }

    private static String login(String uid, String passwd) {
        JsonObject account = null;
        for (JsonElement element : catalogue.getAsJsonArray("accounts")) {
            if (element.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                account = element.getAsJsonObject();
            }
        }
        if (account == null) {
            return "<status>-1</status>";
        }
        if (!md5(account.get("password").getAsString()).equals(passwd)) {
            return "<status>-2</status>";
        }
        if (!catalogue.getAsJsonArray("served_regions").toString().contains("\"" + account.get("region").getAsString() + "\"")) {
            return "<status>-4</status>";
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, uid);
        return session(uid, sid);
    }

    private static String session(String uid, String sid) {
        String host = "127.0.0.1:" + server.getAddress().getPort();
        return "<status>" + memberships.getOrDefault(uid, 3) + "</status><ds>" + host + "</ds><ts>" + host + "</ts><ss>127.0.0.1</ss>"
                + "<ss_port>" + server.getAddress().getPort() + "</ss_port><sid>" + sid + "</sid><ffs>" + host + "</ffs>"
                + "<errormessage></errormessage>";
    }

    /** The categories, the stations and the user's playlists (ids over 1000). */
    private static String channels(String uid) {
        StringBuilder xml = new StringBuilder();
        for (JsonElement element : catalogue.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            xml.append("<cate><cate_name>").append(category.get("name").getAsString()).append("</cate_name><ch_ids>")
                    .append(String.join(",", strings(category.getAsJsonArray("channels")))).append("</ch_ids></cate>");
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement element : catalogue.getAsJsonArray("channels")) {
            all.add(element.getAsJsonObject());
        }
        all.addAll(playlists.getOrDefault(uid, new ArrayList<>()));
        for (JsonObject channel : all) {
            boolean playlist = !channel.has("category");
            xml.append("<channel><channel_name>").append(channel.get("name").getAsString()).append("</channel_name><channel_id>")
                    .append(channel.get("id").getAsString()).append("</channel_id><channel_type>").append(playlist ? "play_list" : "radio")
                    .append("</channel_type><cate_name>").append(playlist ? "" : channel.get("category").getAsString())
                    .append("</cate_name><photo_url></photo_url></channel>");
        }
        return xml.toString();
    }

    private static List<String> songIds(String uid, String channelId) {
        List<JsonObject> all = new ArrayList<>(playlists.getOrDefault(uid, new ArrayList<>()));
        for (JsonElement element : catalogue.getAsJsonArray("channels")) {
            all.add(element.getAsJsonObject());
        }
        for (JsonObject channel : all) {
            if (channel.get("id").getAsString().equals(channelId)) {
                return strings(channel.getAsJsonArray("songs"));
            }
        }
        return new ArrayList<>();
    }

    /** The songs whose name, artist or album holds the query (any case). */
    private static List<String> search(String query) {
        List<String> found = new ArrayList<>();
        String wanted = query.toLowerCase(Locale.ROOT);
        for (JsonElement element : catalogue.getAsJsonArray("songs")) {
            JsonObject song = element.getAsJsonObject();
            String text = (song.get("name").getAsString() + "\n" + song.get("artist").getAsString() + "\n"
                    + song.get("album").getAsString()).toLowerCase(Locale.ROOT);
            if (!wanted.isEmpty() && text.contains(wanted)) {
                found.add(song.get("id").getAsString());
            }
        }
        return found;
    }

    private static String songs(String tag, String artistTag, List<String> ids, int limit) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < ids.size() && i < limit; i++) {
            JsonObject song = song(ids.get(i));
            xml.append("<").append(tag).append("><song_name>").append(song.get("name").getAsString())
                    .append("</song_name><").append(artistTag).append(">").append(song.get("artist").getAsString())
                    .append("</").append(artistTag).append("><album_name>").append(song.get("album").getAsString())
                    .append("</album_name><content_id>").append(ids.get(i)).append("</content_id><index>").append(i)
                    .append("</index></").append(tag).append(">");
        }
        return xml.toString();
    }

    private static JsonObject song(String id) {
        for (JsonElement element : catalogue.getAsJsonArray("songs")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String ticket(String contentId) {
        if (song(contentId) == null) {
            return "<status>0</status>";
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, contentId);
        return "<ticket>" + ticket + "</ticket><mtime>" + System.currentTimeMillis() / 1000 + "</mtime><mkey>k" + ticket + "</mkey>";
    }

    /** A WAV of silence (44.1 kHz stereo 16 bit, 30 s), sent at twice its pace until the reader goes. */
    private static void streamSilence(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 44 + SONG_BYTES);
        try (OutputStream out = exchange.getResponseBody()) {
            java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + SONG_BYTES).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 2).putInt(44100).putInt(176400).putShort((short) 4)
                    .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(SONG_BYTES);
            out.write(header.array());
            byte[] piece = new byte[17640];
            for (int sent = 0; sent < SONG_BYTES; sent += piece.length) {
                out.write(piece);
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            // the player went on or stopped
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsString());
        }
        return list;
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
