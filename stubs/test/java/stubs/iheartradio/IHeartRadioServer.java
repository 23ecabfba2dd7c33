// Stand-in for the iHeartRadio stream hosts: a loopback HTTP server (127.0.0.1, free port) that serves
// what the app and the speaker fetch by URL: live streams (HLS playlists, PLS playlists, audio),
// track and episode audio, and station art. Audio is a short generated WAV tone.
package stubs.iheartradio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class IHeartRadioServer {

    private static HttpServer server;

    /** Base address of the server, started on first use. */
    public static synchronized String baseUrl() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", IHeartRadioServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "iheartradio-stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        byte[] body;
        String type;
        if (path.startsWith("/live/") && name.endsWith(".pls")) {
            type = "audio/x-scpls; charset=UTF-8";
            body = ("[playlist]\nNumberOfEntries=1\nFile1=" + baseUrl() + "/live/" + id + ".wav\nTitle1=" + id + "\n")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/live/") && name.endsWith(".m3u8")) {
            type = "application/vnd.apple.mpegurl";
            body = ("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\n" + baseUrl() + "/live/" + id + ".wav\n")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (name.endsWith(".wav")) {
            type = "audio/wav";
            body = tone(Math.abs(id.hashCode()) % 400 + 220);
        } else if (path.startsWith("/catalog/")) {
            type = "image/png";
            body = PNG;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Two seconds of a 16-bit mono 8 kHz sine tone as a WAV file. */
    private static byte[] tone(int hz) {
        int rate = 8000, samples = rate * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF"); writeInt(out, 36 + samples * 2, 4); writeAscii(out, "WAVE");
        writeAscii(out, "fmt "); writeInt(out, 16, 4); writeInt(out, 1, 2); writeInt(out, 1, 2);
        writeInt(out, rate, 4); writeInt(out, rate * 2, 4); writeInt(out, 2, 2); writeInt(out, 16, 2);
        writeAscii(out, "data"); writeInt(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            writeInt(out, (int) (8000 * Math.sin(2 * Math.PI * hz * i / rate)), 2);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(StandardCharsets.US_ASCII), 0, s.length());
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xFF);
        }
    }

    /** A 1x1 red PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
}
