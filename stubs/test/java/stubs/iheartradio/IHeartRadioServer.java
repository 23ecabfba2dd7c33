// Stand-in for the iHeartRadio stream hosts: a loopback HTTP server (127.0.0.1, free port) that serves
// what the app and the speaker fetch by URL: live streams (HLS playlists, PLS playlists, audio),
// track and episode audio, and catalogue art. Audio is a generated WAV tone sent at its playing
// speed: live streams go on for a day, songs and episodes last 30 seconds. During an outage (set by a
// test) every audio stream breaks off shortly after it starts.
package stubs.iheartradio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.LoopbackHttp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static stubs.LoopbackHttp.PNG;
import static stubs.LoopbackHttp.send;
import static stubs.LoopbackHttp.streamTone;

public class IHeartRadioServer {

    private static HttpServer server;

    /** While true, audio streams break off (a test's stream outage). */
    public static volatile boolean outage;

    /** Base address of the server, started on first use. */
    public static synchronized String baseUrl() {
        if (server == null) {
            server = LoopbackHttp.start("/", IHeartRadioServer::handle, "iheartradio-stand-in-server");
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        byte[] body;
        String type;
        if (path.startsWith("/live/offline/")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } else if (path.startsWith("/live/") && name.endsWith(".pls")) {
            type = "audio/x-scpls; charset=UTF-8";
            body = ("[playlist]\nNumberOfEntries=1\nFile1=" + baseUrl() + "/live/" + id + ".wav\nTitle1=" + id + "\n")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/live/") && name.endsWith(".m3u8")) {
            type = "application/vnd.apple.mpegurl";
            body = ("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\n" + baseUrl() + "/live/" + id + ".wav\n")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (name.endsWith(".wav")) {
            streamTone(exchange, Math.abs(id.hashCode()) % 400 + 220, path.startsWith("/live/") ? 86400 : 30, () -> outage);
            return;
        } else if (path.startsWith("/catalog/")) {
            type = "image/png";
            body = PNG;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, 200, type, body);
    }
}
