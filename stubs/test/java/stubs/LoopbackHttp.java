// What the loopback stand-in servers under stubs/ share (no stand-in itself): an HTTP server started on
// 127.0.0.1 at a free port, an answer with its body, a WAV tone streamed at its playing speed, and a 1x1 PNG.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

public final class LoopbackHttp {

    private static final int RATE = 8000;

    /** A 1x1 PNG. */
    public static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private LoopbackHttp() {
    }

    /** A server on 127.0.0.1 at a free port, started, that hands the path's requests to the handler on daemon threads of the name. */
    public static HttpServer start(String path, HttpHandler handler, String threadName) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext(path, handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, threadName);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    /** Answers with the status and the body of the type (no body when it is empty). */
    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Sends the given seconds of a 16-bit mono 8 kHz sine tone as a WAV file, a tenth of a second at a time; while the
     * outage says so, the stream breaks off after three tenths.
     */
    public static void streamTone(HttpExchange exchange, int hz, int seconds, BooleanSupplier outage) throws IOException {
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
            if (outage.getAsBoolean() && block == 3) {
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
}
