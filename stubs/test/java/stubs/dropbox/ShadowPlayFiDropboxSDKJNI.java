// Stand-in for the native library "playfidropbox" and the Dropbox service behind it: a Robolectric shadow of the natives
// of PlayFiDropboxSDKJNI over the small file tree stubs/dropbox/files.json, and a loopback HTTP server on 127.0.0.1 with
// the sign-in page (it redirects to the app's callback once the account's password is given) and the files (short WAVs
// made from the tree, served with Range support).
package stubs.dropbox;

import com.solrovia.playfi.sdk.dropbox.Content;
import com.solrovia.playfi.sdk.dropbox.DropboxException;
import com.solrovia.playfi.sdk.dropbox.Metadata;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeSet;

@Implements(className = "com.solrovia.playfi.sdk.dropbox.PlayFiDropboxSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiDropboxSDKJNI {

    private static final int INVALID_PARAMS = -2, ROOT_NOTSET = -6, ACCESS_DENIED = -7, INVALID_CREDENTIAL = -101,
            EXPIRED_TOKEN = 401, NOT_FOUND = 404;
    /** The folder that the app-folder root ("sandbox") shows. */
    private static final String APP_FOLDER = "/Apps/PlayFi";

    private static JSONObject data;
    private static String appKey;
    private static String requestToken;
    private static boolean approved;
    private static String accessToken;
    private static String root;
    private static int nextToken = 1;
    /** The paths of the files the server was asked for, with their Range headers. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    static {
        reset();
    }

    /** Back to the start: no app key, signed out, no root. */
    public static synchronized void reset() {
        try (InputStream in = ShadowPlayFiDropboxSDKJNI.class.getClassLoader().getResourceAsStream("stubs/dropbox/files.json")) {
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException("stubs/dropbox/files.json", e);
        }
        appKey = null;
        requestToken = null;
        approved = false;
        accessToken = null;
        root = null;
        requests.clear();
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Robolectric runs this empty body in place of the real class's static initializer, so none of
     * that initializer's work happens under this shadow, whereas the real class runs its own
     * static initializer when it is first loaded.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static synchronized void initNative(String key, String secret, ClassLoader classLoader) {
        appKey = key;
    }

    @Implementation
    public static synchronized void cleanupNative() {
        requestToken = null;
        accessToken = null;
        root = null;
    }

    /** A new request token and the page where the user allows it. */
    @Implementation
    public static synchronized String loginNative(DropboxException exception) {
        if (appKey == null) {
            exception.setErrorEnum(INVALID_PARAMS);
            return null;
        }
        requestToken = "rt" + nextToken++;
        approved = false;
        return base() + "/1/oauth/authorize?oauth_token=" + requestToken;
    }

    /** The callback the sign-in page redirected to: its token, once allowed, gives the access token. */
    @Implementation
    public static synchronized int returnUserRespAndGetAccessTokenNative(String callbackUrl, DropboxException exception) {
        Map<String, String> query = query(callbackUrl.contains("?") ? callbackUrl.substring(callbackUrl.indexOf('?') + 1) : "");
        if (query.containsKey("not_approved")) {
            exception.setErrorEnum(ACCESS_DENIED);
            return ACCESS_DENIED;
        }
        if (requestToken == null || !requestToken.equals(query.get("oauth_token")) || !approved) {
            exception.setErrorEnum(INVALID_CREDENTIAL);
            return INVALID_CREDENTIAL;
        }
        accessToken = "at" + nextToken++;
        requestToken = null;
        return 0;
    }

    /** "dropbox" (the whole Dropbox) or "sandbox" (the app folder). */
    @Implementation
    public static synchronized void setRootNative(String newRoot) {
        root = newRoot;
    }

    @Implementation
    public static synchronized Metadata browseNative(String path, DropboxException exception) {
        if (accessToken == null) {
            exception.setErrorEnum(EXPIRED_TOKEN);
            return null;
        }
        if (root == null) {
            exception.setErrorEnum(ROOT_NOTSET);
            return null;
        }
        String folder = stored(path);
        JSONObject file = file(folder);
        if (file != null) {
            return new Metadata(null, false, bytes(file), false, "page_white_sound", root, path, 0, size(bytes(file)));
        }
        TreeSet<String> children = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        String prefix = folder.endsWith("/") ? folder : folder + "/";
        JSONArray files = data.optJSONArray("files");
        for (int i = 0; i < files.length(); i++) {
            String stored = files.optJSONObject(i).optString("path");
            if (stored.startsWith(prefix)) {
                int slash = stored.indexOf('/', prefix.length());
                children.add(slash < 0 ? stored : stored.substring(0, slash));
            }
        }
        if (children.isEmpty()) {
            exception.setErrorEnum(NOT_FOUND);
            return null;
        }
        List<Content> contents = new ArrayList<>();
        for (String child : children) {
            JSONObject childFile = file(child);
            long bytes = childFile == null ? 0 : bytes(childFile);
            contents.add(new Content(shown(child), Integer.toHexString(child.hashCode()), "Tue, 01 Dec 2026 10:00:00 +0000",
                    childFile == null ? "folder" : "page_white_sound", root, size(bytes), childFile == null ? null : mimeType(child),
                    "Tue, 01 Dec 2026 10:00:00 +0000", Math.abs(child.hashCode()), bytes, childFile == null, false));
        }
        Metadata metadata = new Metadata(Integer.toHexString(children.hashCode()), false, 0, true, "folder", root, path,
                contents.size(), "0 bytes");
        metadata.setContent(contents.toArray(new Content[0]));
        return metadata;
    }

    @Implementation
    public static synchronized String getFileUrlNative(String path, DropboxException exception) {
        if (accessToken == null) {
            exception.setErrorEnum(EXPIRED_TOKEN);
            return null;
        }
        if (root == null) {
            exception.setErrorEnum(ROOT_NOTSET);
            return null;
        }
        if (file(stored(path)) == null) {
            exception.setErrorEnum(NOT_FOUND);
            return null;
        }
        try {
            return base() + "/files" + URLEncoder.encode(stored(path), "UTF-8").replace("%2F", "/").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- the file tree

    /** The tree's path of a path under the current root. */
    private static String stored(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        return "sandbox".equals(root) ? (p.equals("/") ? APP_FOLDER : APP_FOLDER + p) : p;
    }

    /** The path under the current root of a path of the tree. */
    private static String shown(String stored) {
        return "sandbox".equals(root) ? stored.substring(APP_FOLDER.length()) : stored;
    }

    private static JSONObject file(String stored) {
        JSONArray files = data.optJSONArray("files");
        for (int i = 0; i < files.length(); i++) {
            if (files.optJSONObject(i).optString("path").equals(stored)) {
                return files.optJSONObject(i);
            }
        }
        return null;
    }

    private static long bytes(JSONObject file) {
        return file.has("seconds") ? 44 + file.optInt("seconds") * 176400L : file.optLong("bytes");
    }

    private static String size(long bytes) {
        return bytes < 1024 ? bytes + " bytes" : String.format(java.util.Locale.ROOT, "%.1f KB", bytes / 1024.0);
    }

    private static String mimeType(String path) {
        String lower = path.toLowerCase(java.util.Locale.ROOT);
        return lower.endsWith(".wav") ? "audio/wav" : lower.endsWith(".jpg") ? "image/jpeg" : "text/plain";
    }

    /** A file's bytes: a WAV of silence for an audio file, spaces for others. */
    private static byte[] content(JSONObject file) {
        byte[] bytes = new byte[(int) bytes(file)];
        if (file.has("seconds")) {
            int dataSize = bytes.length - 44;
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + dataSize)
                    .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(44100)
                    .putInt(176400).putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
        } else {
            java.util.Arrays.fill(bytes, (byte) ' ');
        }
        return bytes;
    }

    private static Map<String, String> query(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                try {
                    map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        } catch (java.io.IOException e) {
            // the reader stopped reading
        }
    }

    /**
     * Starts the loopback server on first use. /1/oauth/authorize shows the sign-in form; given the account's
     * password it redirects to oauth_callback with the token, and "deny" redirects with not_approved. /files/PATH
     * serves a file of the tree, with Range support.
     */
    private static synchronized String base() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/1/oauth/authorize", exchange -> {
                    Map<String, String> query = query(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
                    String callback = query.get("oauth_callback");
                    String token = query.get("oauth_token");
                    JSONObject account = data.optJSONObject("account");
                    synchronized (ShadowPlayFiDropboxSDKJNI.class) {
                        if (callback != null && query.containsKey("deny")) {
                            exchange.getResponseHeaders().add("Location", callback + "?not_approved=true");
                            send(exchange, 302, "text/html", new byte[0]);
                            return;
                        }
                        if (callback != null && token != null && token.equals(requestToken)
                                && account.optString("user").equals(query.get("user"))
                                && account.optString("password").equals(query.get("password"))) {
                            approved = true;
                            exchange.getResponseHeaders().add("Location", callback + "?oauth_token=" + token + "&uid=" + account.optInt("uid"));
                            send(exchange, 302, "text/html", new byte[0]);
                            return;
                        }
                    }
                    String page = "<html><body><form method=\"get\" action=\"/1/oauth/authorize\">"
                            + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\"/>"
                            + "<input type=\"hidden\" name=\"oauth_callback\" value=\"" + callback + "\"/>"
                            + (query.containsKey("password") ? "<p>Wrong email or password.</p>" : "")
                            + "<input name=\"user\"/><input name=\"password\" type=\"password\"/>"
                            + "<button type=\"submit\">Allow</button><button name=\"deny\" type=\"submit\">Deny</button>"
                            + "</form></body></html>";
                    send(exchange, 200, "text/html", page.getBytes("UTF-8"));
                });
                server.createContext("/files/", exchange -> {
                    String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/files".length()).replace("+", "%2B"), "UTF-8");
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    requests.add(path + (range == null ? "" : " " + range));
                    JSONObject file;
                    synchronized (ShadowPlayFiDropboxSDKJNI.class) {
                        file = file(path);
                    }
                    if (file == null) {
                        send(exchange, 404, "text/plain", "not found".getBytes());
                        return;
                    }
                    byte[] bytes = content(file);
                    exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
                    if (range != null && range.startsWith("bytes=")) {
                        String[] bounds = range.substring(6).split("-", -1);
                        int from = bounds[0].isEmpty() ? Math.max(0, bytes.length - Integer.parseInt(bounds[1])) : Integer.parseInt(bounds[0]);
                        int to = bounds[0].isEmpty() || bounds[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(bounds[1]), bytes.length - 1);
                        if (from >= bytes.length || from > to) {
                            exchange.getResponseHeaders().add("Content-Range", "bytes */" + bytes.length);
                            send(exchange, 416, mimeType(path), new byte[0]);
                            return;
                        }
                        exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                        send(exchange, 206, mimeType(path), java.util.Arrays.copyOfRange(bytes, from, to + 1));
                    } else {
                        send(exchange, 200, mimeType(path), bytes);
                    }
                });
                server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable);
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
