// Stand-in for the iHeartRadio stream hosts: a loopback HTTP server (127.0.0.1, free port) that serves
// what the app and the speaker fetch by URL: live streams (HLS playlists, PLS playlists, audio),
// track and episode audio, and catalogue art. Audio is a generated WAV tone sent at its playing
// speed: live streams go on for a day, songs and episodes last 30 seconds. During an outage (set by a
// test) every audio stream breaks off shortly after it starts.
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

    private static final int RATE = 8000;
    private static HttpServer server;

    /** While true, audio streams break off (a test's stream outage). */
    public static volatile boolean outage;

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
            streamTone(exchange, Math.abs(id.hashCode()) % 400 + 220, path.startsWith("/live/") ? 86400 : 30);
            return;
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

    /** Sends the given seconds of a 16-bit mono 8 kHz sine tone as a WAV file, a tenth of a second at a time. */
    private static void streamTone(HttpExchange exchange, int hz, int seconds) throws IOException {
        int samples = RATE * seconds;
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeAscii(header, "RIFF"); writeInt(header, 36 + samples * 2, 4); writeAscii(header, "WAVE");
        writeAscii(header, "fmt "); writeInt(header, 16, 4); writeInt(header, 1, 2); writeInt(header, 1, 2);
        writeInt(header, RATE, 4); writeInt(header, RATE * 2, 4); writeInt(header, 2, 2); writeInt(header, 16, 2);
        writeAscii(header, "data"); writeInt(header, samples * 2, 4);
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        out.write(header.toByteArray());
        for (int block = 0; block < seconds * 10; block++) {
            if (outage && block == 3) {
                throw new IOException("the stream host went off the air");
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int i = block * RATE / 10; i < (block + 1) * RATE / 10; i++) {
                writeInt(data, (int) (8000 * Math.sin(2 * Math.PI * hz * i / RATE)), 2);
            }
            out.write(data.toByteArray());
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        out.close();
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
