// Stand-in for the vTuner Internet Radio service: a loopback HTTP server (127.0.0.1, free port) that answers in the
// service's XML listings over the small catalogue stubs/vtuner/catalogue.json. It hands out a Blowfish-encrypted token
// and signs a device in only with that token bound to its MAC address (else "Login Error"), lists the directory
// (categories, stations, podcasts; the Genres listing has moved, an absolute redirect), the device's favourites
// (bookmarks that really change), podcast episodes and what a search finds, and streams WAV audio whose samples tell
// their time: endless for a station, a few seconds for an episode. start() points the app's settings (vtuner.server,
// the token key) at it.
package stubs.vtuner;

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
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class VtunerServer {

    private static final String KEY = "stand-in vTuner key";
    private static final String IV = "vtunerIV";

    private static HttpServer server;
    private static JsonObject catalogue;
    private static final Set<String> tokens = new LinkedHashSet<>();
    private static final Set<String> favorites = new LinkedHashSet<>();
    private static boolean accepting;
    private static volatile boolean breakingOff;

    /** Starts the server once, resets its state, points the app at it and returns its base address. */
    public static synchronized String start() {
        if (server == null) {
            catalogue = new JsonParser().parse(new InputStreamReader(VtunerServer.class.getResourceAsStream(
                    "/stubs/vtuner/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            server = LoopbackHttp.start("/vtuner/", VtunerServer::handle, "VtunerServer");
        }
        tokens.clear();
        favorites.clear();
        for (JsonElement id : catalogue.getAsJsonArray("favorites")) {
            favorites.add(id.getAsString());
        }
        accepting = true;
        breakingOff = false;
        System.setProperty("vtuner.server", baseUrl());
        System.setProperty("vtuner.backup_server", baseUrl());
        System.setProperty("vtuner.blowfish_key", KEY);
        System.setProperty("vtuner.blowfish_iv", IV);
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Whether the service signs devices in at all. */
    public static synchronized void setAccepting(boolean accept) {
        accepting = accept;
    }

    /** Makes the streams that are being sent break off (the connection is lost mid-stream). */
    public static void breakStreams() {
        breakingOff = true;
    }

    /** Adds a station or podcast to the favourites, or removes it (as the user does on the service's site). */
    public static synchronized void bookmark(String id, boolean add) {
        if (add) {
            favorites.add(id);
        } else {
            favorites.remove(id);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath().substring("/vtuner/".length());
        String id = query.get("id");
        if ("stream".equals(path)) {
            stream(exchange, query.containsKey("seconds") ? Integer.parseInt(query.get("seconds")) : -1);
            return;
        }
        StringBuilder xml = new StringBuilder();
        synchronized (VtunerServer.class) {
            switch (path) {
                case "token":
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.add(token);
                    send(exchange, "<EncryptedToken>" + crypt(Cipher.ENCRYPT_MODE, token) + "</EncryptedToken>");
                    return;
                case "login":
                    if (signsIn(query.get("token"), query.get("mac"))) {
                        for (JsonElement dir : catalogue.getAsJsonArray("root")) {
                            dir(xml, dir.getAsString());
                        }
                        xml.append("<Item><ItemType>Search</ItemType><SearchURL>").append(baseUrl()).append("/vtuner/search?q=</SearchURL><SearchURLBackUp>")
                                .append(baseUrl()).append("/vtuner/search?q=</SearchURLBackUp><SearchCaption>Search</SearchCaption></Item>");
                    } else {
                        display(xml, "Login Error");
                    }
                    break;
                case "moved":
                    exchange.getResponseHeaders().add("Location", baseUrl() + "/vtuner/dir?id=" + id);
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                    return;
                case "dir":
                    JsonObject dir = catalogue.getAsJsonObject("dirs").getAsJsonObject(id);
                    for (String item : "favorites".equals(id) ? favorites : ids(dir.getAsJsonArray("items"))) {
                        item(xml, item);
                    }
                    break;
                case "search":
                    String q = query.get("q").toLowerCase(Locale.US);
                    for (String kind : new String[]{"stations", "shows"}) {
                        for (Map.Entry<String, JsonElement> entry : catalogue.getAsJsonObject(kind).entrySet()) {
                            JsonObject found = entry.getValue().getAsJsonObject();
                            if ((found.get("name").getAsString() + " " + found.get("desc").getAsString()).toLowerCase(Locale.US).contains(q)) {
                                item(xml, entry.getKey());
                            }
                        }
                    }
                    break;
                case "show":
                    for (JsonElement element : catalogue.getAsJsonObject("shows").getAsJsonObject(id).getAsJsonArray("episodes")) {
                        JsonObject episode = element.getAsJsonObject();
                        xml.append("<Item><ItemType>ShowEpisode</ItemType>");
                        tag(xml, "ShowEpisodeID", episode.get("id").getAsString());
                        tag(xml, "ShowEpisodeName", episode.get("name").getAsString());
                        tag(xml, "ShowEpisodeDesc", episode.get("desc").getAsString());
                        tag(xml, "ShowEpisodeURL", baseUrl() + "/vtuner/stream?id=" + episode.get("id").getAsString()
                                + "&seconds=" + episode.get("seconds").getAsInt());
                        xml.append("<ShowMime>audio/wav</ShowMime></Item>");
                    }
                    break;
                case "bookmark":
                    bookmark(id, !"del".equals(query.get("mode")));
                    display(xml, "OK");
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        }
        send(exchange, "<ListOfItems>" + xml + "</ListOfItems>");
    }

    /** The token must be MAC address and issued token, encrypted with the service's key. */
    private static boolean signsIn(String token, String mac) {
        try {
            String plain = crypt(Cipher.DECRYPT_MODE, token);
            return accepting && mac != null && !mac.isEmpty() && plain.startsWith(mac) && tokens.contains(plain.substring(mac.length()));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Iterable<String> ids(JsonArray array) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement element : array) {
            ids.add(element.getAsString());
        }
        return ids;
    }

    private static void dir(StringBuilder xml, String id) {
        JsonObject dir = catalogue.getAsJsonObject("dirs").getAsJsonObject(id);
        String url = baseUrl() + "/vtuner/" + (dir.has("moved") ? "moved" : "dir") + "?id=" + id;
        xml.append("<Item><ItemType>Dir</ItemType>");
        tag(xml, "Title", dir.get("title").getAsString());
        if (dir.has("type")) {
            tag(xml, "IconTitle", dir.get("type").getAsString());
        }
        tag(xml, "UrlDir", url);
        tag(xml, "UrlDirBackUp", url);
        xml.append("</Item>");
    }

    private static void item(StringBuilder xml, String id) {
        JsonObject station = catalogue.getAsJsonObject("stations").getAsJsonObject(id);
        JsonObject show = catalogue.getAsJsonObject("shows").getAsJsonObject(id);
        if (catalogue.getAsJsonObject("dirs").has(id)) {
            dir(xml, id);
        } else if (station != null) {
            xml.append("<Item><ItemType>Station</ItemType>");
            tag(xml, "StationId", id);
            tag(xml, "StationName", station.get("name").getAsString());
            tag(xml, "StationUrl", baseUrl() + "/vtuner/stream?id=" + id);
            tag(xml, "StationDesc", station.get("desc").getAsString());
            tag(xml, "StationLocation", station.get("location").getAsString());
            if (!station.has("mime")) {
                tag(xml, "StationMime", "audio/wav");
            }
            tag(xml, "Bookmark", baseUrl() + "/vtuner/bookmark?id=" + id);
            if (station.has("band")) {
                tag(xml, "Band", station.get("band").getAsString());
                tag(xml, "Freq", station.get("freq").getAsString());
            }
            xml.append("</Item>");
        } else {
            String url = baseUrl() + "/vtuner/show?id=" + id;
            xml.append("<Item><ItemType>ShowOnDemand</ItemType>");
            tag(xml, "ShowOnDemandID", id);
            tag(xml, "ShowOnDemandName", show.get("name").getAsString());
            tag(xml, "ShowOnDemandURL", url);
            tag(xml, "ShowOnDemandURLBackUp", url);
            tag(xml, "BookmarkShow", baseUrl() + "/vtuner/bookmark?id=" + id);
            xml.append("</Item>");
        }
    }

    private static void display(StringBuilder xml, String text) {
        xml.append("<Item><ItemType>Display</ItemType>");
        tag(xml, "Display", text);
        xml.append("</Item>");
    }

    private static void tag(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>').append(text.replace("&", "&amp;").replace("<", "&lt;"))
                .append("</").append(name).append('>');
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A WAV (44.1 kHz stereo 16 bit) of the given seconds, endless (a live station) for -1; each sample holds its
     * time in hundredths of a second (a speaker's audio tells where it goes on).
     */
    private static void stream(HttpExchange exchange, int seconds) throws IOException {
        int dataBytes = seconds < 0 ? Integer.MAX_VALUE - 36 : seconds * 176400;
        exchange.getResponseHeaders().add("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, seconds < 0 ? 0 : 44 + dataBytes);
        DataOutputStream out = new DataOutputStream(exchange.getResponseBody()); // not closed when the stream breaks off
        try {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataBytes));
            out.writeBytes("WAVEfmt ");
            out.write(new byte[]{16, 0, 0, 0, 1, 0, 2, 0, 0x44, (byte) 0xac, 0, 0, 0x10, (byte) 0xb1, 2, 0, 4, 0, 16, 0});
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataBytes));
            byte[] block = new byte[8820];
            for (long sent = 0; sent < dataBytes; sent += block.length) {
                if (breakingOff) {
                    throw new IllegalStateException("stream broken off"); // the server drops the connection
                }
                for (int i = 0; i < block.length; i += 2) {
                    int hundredths = (int) ((sent + i) / 1764) & 0x7fff;
                    block[i] = (byte) hundredths;
                    block[i + 1] = (byte) (hundredths >> 8);
                }
                out.write(block, 0, (int) Math.min(block.length, dataBytes - sent));
            }
        } catch (IOException e) {
            // the player closed the stream
        }
        exchange.close();
    }

    /** Blowfish (CBC, PKCS5 padding) with the service's key; cipher texts as hex. */
    private static String crypt(int mode, String text) {
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "Blowfish"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            if (mode == Cipher.ENCRYPT_MODE) {
                StringBuilder hex = new StringBuilder();
                for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02X", b));
                }
                return hex.toString();
            }
            byte[] data = new byte[text.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
