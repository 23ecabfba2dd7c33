// Stand-in for a UPnP/DLNA media server on the home network (a NAS or a PC sharing its music): a loopback HTTP server
// with a device description, a ContentDirectory that answers Browse and GetSystemUpdateID over SOAP from the catalogue
// stubs/dlna/catalogue.txt, and each track as a short WAV file (silence) for the speaker to fetch.
package stubs.dlna;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaServerStandIn implements AutoCloseable {

    public final String name;
    public final String udn;
    /** The catalogue's objects: id, parent id, class, title, artist, album. */
    private final List<String[]> objects = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private volatile int updateId = 1;

    public MediaServerStandIn(String address, String name) throws IOException {
        this.name = name;
        this.udn = "uuid:" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MediaServerStandIn.class.getResourceAsStream("/stubs/dlna/catalogue.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    objects.add(line.split("\\|", -1));
                }
            }
        }
        // Unlike a UPnP device, this server sends no SSDP announcements or search replies, so the
        // device can be reached only through the URL that location() gives.
        server = HttpServer.create(new InetSocketAddress(address, 0), 0);
        server.createContext("/description.xml", exchange -> reply(exchange, 200, "text/xml", description().getBytes(StandardCharsets.UTF_8)));
        server.createContext("/ContentDirectory/control", this::control);
        // Each media URL gets the same half second of silence, whatever its id and even for items
        // listed as image/jpeg: 88200 bytes at 44100 frames of 4 bytes each. A media server would
        // serve the shared file's own content.
        server.createContext("/media/", exchange -> reply(exchange, 200, "audio/wav", wav(88200)));
        server.start();
    }

    /** The device description URL, as an SSDP answer's LOCATION gives it. */
    public String location() {
        return base() + "/description.xml";
    }

    /** Adds a track to a folder, as a server does when a file is copied to its share. */
    public void addTrack(String parentId, String id, String title) {
        objects.add(new String[]{id, parentId, "audio", title, "", ""});
        updateId++;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private String base() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    private String description() {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><URLBase>" + base() + "</URLBase><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType><friendlyName>" + escape(name)
                + "</friendlyName><UDN>" + udn + "</UDN><serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>"
                + "<controlURL>/ContentDirectory/control</controlURL></service></serviceList></device></root>";
    }

    private void control(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        String request = body.toString("UTF-8");
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPACTION"));
        if (action.contains("#GetSystemUpdateID")) {
            reply(exchange, 200, "text/xml", envelope("GetSystemUpdateIDResponse", "<Id>" + updateId + "</Id>"));
            return;
        }
        // Only ObjectID, StartingIndex and RequestedCount are read, and BrowseFlag, Filter and
        // SortCriteria are ignored. A BrowseMetadata request therefore gets the object's children
        // here, not the object's own metadata as the ContentDirectory standard has it.
        String id = argument(request, "ObjectID");
        int start = Integer.parseInt(argument(request, "StartingIndex"));
        int count = Integer.parseInt(argument(request, "RequestedCount"));
        List<String[]> children = new ArrayList<>();
        boolean exists = "0".equals(id);
        for (String[] object : objects) {
            exists |= object[0].equals(id);
            if (object[1].equals(id)) {
                children.add(object);
            }
        }
        if (!exists) {
            reply(exchange, 500, "text/xml", ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                    + "<faultstring>UPnPError</faultstring><detail><UPnPError><errorCode>701</errorCode>"
                    + "<errorDescription>No such object</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        int end = count == 0 ? children.size() : Math.min(children.size(), start + count);
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (String[] object : children.subList(Math.min(start, end), end)) {
            String type = object[2];
            if (type.equals("audio") || type.equals("image")) {
                didl.append("<item id=\"").append(object[0]).append("\" parentID=\"").append(id).append("\"><dc:title>")
                        .append(escape(object[3])).append("</dc:title><upnp:artist>").append(escape(object[4]))
                        .append("</upnp:artist><upnp:album>").append(escape(object[5])).append("</upnp:album><upnp:class>")
                        .append(type.equals("audio") ? "object.item.audioItem.musicTrack" : "object.item.imageItem.photo")
                        .append("</upnp:class><res protocolInfo=\"http-get:*:").append(type.equals("audio") ? "audio/wav" : "image/jpeg")
                        .append(":*\">").append(base()).append("/media/").append(object[0]).append(".wav</res></item>");
            } else {
                int childCount = 0;
                for (String[] other : objects) {
                    childCount += other[1].equals(object[0]) ? 1 : 0;
                }
                String upnpClass = type.equals("storage") ? "object.container.storageFolder" : type.equals("genre")
                        ? "object.container.genre.musicGenre" : type.equals("artist") ? "object.container.person.musicArtist"
                        : "object.container.album.musicAlbum";
                didl.append("<container id=\"").append(object[0]).append("\" parentID=\"").append(id).append("\" childCount=\"")
                        .append(childCount).append("\"><dc:title>").append(escape(object[3])).append("</dc:title><upnp:class>")
                        .append(upnpClass).append("</upnp:class></container>");
            }
        }
        didl.append("</DIDL-Lite>");
        reply(exchange, 200, "text/xml", envelope("BrowseResponse", "<Result>" + escape(didl.toString()) + "</Result><NumberReturned>"
                + (end - Math.min(start, end)) + "</NumberReturned><TotalMatches>" + children.size() + "</TotalMatches><UpdateID>"
                + updateId + "</UpdateID>"));
    }

    private static String argument(String request, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(request);
        return matcher.find() ? matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : "";
    }

    private static byte[] envelope(String response, String content) {
        return ("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + response
                + " xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">" + content + "</u:" + response
                + "></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A WAV file of silence, 44.1 kHz stereo 16 bit, with the given number of sample bytes. */
    private static byte[] wav(int dataBytes) {
        ByteBuffer wav = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
        return wav.array();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
