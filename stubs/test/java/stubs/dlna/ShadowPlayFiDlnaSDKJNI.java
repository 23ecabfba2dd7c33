// Stand-in for the native library "playfidlna" (a UPnP control point): a Robolectric shadow of the natives of
// PlayFiDlnaSDKJNI. In place of the SSDP search on the Wi-Fi it looks at the device description URLs that the system
// property playfi.dlna.discovery lists (comma-separated), and it browses the selected server's ContentDirectory over
// SOAP, turning the DIDL-Lite it answers into a BrowseContentSuperSet. Errors fill the passed DlnaException.
package stubs.dlna;

import com.solrovia.playfi.sdk.dlna.BrowseContentId;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.BrowseResponse;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.dlna.MediaServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Calls depend on order through static state: initNative sets the flag that searchServer needs
 * (else error -94); searchServer refills the found list, skipping a location whose request or XML
 * parse fails; getMediaServerList reports -93 while that list is empty; setSelectedMediaServer
 * keeps the passed device URL as the SOAP control URL only after its first GetSystemUpdateID
 * succeeds, and getMediaContent answers -87 until then. isContentModified compares each new update
 * id with the last one kept, and cleanupNative resets all of this state.
 */
@Implements(className = "com.solrovia.playfi.sdk.dlna.PlayFiDlnaSDKJNI")
public class ShadowPlayFiDlnaSDKJNI {

    private static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
    private static boolean initialized;
    private static final List<MediaServer> found = new ArrayList<>();
    private static String controlUrl;
    private static String updateId;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized void initNative(ClassLoader classLoader, String configDir, DlnaException exception) {
        initialized = true;
    }

    @Implementation
    protected static synchronized void cleanupNative() {
        initialized = false;
        found.clear();
        controlUrl = null;
        updateId = null;
    }

    @Implementation
    protected static synchronized void searchServer(DlnaException exception) {
        if (!initialized) {
            exception.setErrorEnum(-94);
            return;
        }
        found.clear();
        for (String location : System.getProperty("playfi.dlna.discovery", "").split(",")) {
            try {
                Element device = (Element) parse(request(location, null, null)).getElementsByTagName("device").item(0);
                URL url = new URL(location);
                MediaServer server = new MediaServer();
                server.setDeviceName(text(device, "friendlyName"));
                server.setDeviceUdn(text(device, "UDN"));
                server.setDeviceSid("");
                server.setDeviceType(text(device, "deviceType"));
                server.setDeviceUrl(new String[]{location, url.getProtocol() + "://" + url.getAuthority(),
                        new URL(url, text(device, "controlURL")).toString()});
                server.setContentServiceType(CONTENT_DIRECTORY);
                server.setSinFamily((short) 2);
                server.setSinPort((short) url.getPort());
                byte[] address = InetAddress.getByName(url.getHost()).getAddress();
                server.setSAddress(((address[0] & 0xffL) << 24) | ((address[1] & 0xff) << 16) | ((address[2] & 0xff) << 8) | (address[3] & 0xff));
                found.add(server);
            } catch (IOException e) {
                // a server that does not answer is not on the network
            }
        }
    }

    @Implementation
    protected static synchronized MediaServer[] getMediaServerList(DlnaException exception) {
        if (found.isEmpty()) {
            exception.setErrorEnum(-93);
            return null;
        }
        return found.toArray(new MediaServer[0]);
    }

    @Implementation
    protected static synchronized void setSelectedMediaServer(String deviceName, String deviceUdn, String deviceSid, String deviceType,
            String deviceUrl, String contentServiceType, String urlBase, String location, short sinFamily, short sinPort,
            long sAddress, DlnaException exception) {
        controlUrl = null;
        if (deviceUrl == null || !CONTENT_DIRECTORY.equals(contentServiceType)) {
            exception.setErrorEnum(-87);
            return;
        }
        try {
            updateId = systemUpdateId(deviceUrl);
            controlUrl = deviceUrl;
        } catch (IOException e) {
            exception.setErrorEnum(-88);
        }
    }

    @Implementation
    protected static BrowseContentSuperSet getMediaContent(String contentId, int startIndex, int listCount, DlnaException exception) {
        String control;
        synchronized (ShadowPlayFiDlnaSDKJNI.class) {
            control = controlUrl;
        }
        if (control == null) {
            exception.setErrorEnum(-87);
            return null;
        }
        BrowseContentSuperSet result = new BrowseContentSuperSet();
        Document answer;
        try {
            // the root comes whole, in one answer
            answer = parse(soap(control, "Browse", "<ObjectID>" + contentId + "</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag>"
                    + "<Filter>*</Filter><StartingIndex>" + startIndex + "</StartingIndex><RequestedCount>"
                    + ("0".equals(contentId) ? 0 : listCount) + "</RequestedCount><SortCriteria></SortCriteria>"));
        } catch (SocketTimeoutException e) {
            result.setResponseError(15);
            return result;
        } catch (ConnectException e) {
            result.setResponseError(16);
            return result;
        } catch (IOException e) {
            exception.setErrorEnum(-91);
            return null;
        }
        List<BrowseContentId> containers = new ArrayList<>();
        List<ItemId> items = new ArrayList<>();
        int others = 0;
        try {
            Document didl = parse(new ByteArrayInputStream(text(answer.getDocumentElement(), "Result").getBytes(StandardCharsets.UTF_8)));
            NodeList nodes = didl.getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (!(nodes.item(i) instanceof Element)) {
                    continue;
                }
                Element node = (Element) nodes.item(i);
                String upnpClass = text(node, "upnp:class");
                if (node.getTagName().equals("container")) {
                    BrowseContentId container = new BrowseContentId();
                    container.setContentId(node.getAttribute("id"));
                    container.setTitleName(text(node, "dc:title"));
                    container.setChildcount(node.getAttribute("childCount"));
                    container.setAlbumArtUri(text(node, "upnp:albumArtURI"));
                    container.setClassType(upnpClass.endsWith("musicGenre") ? 1 : upnpClass.endsWith("musicArtist") ? 2
                            : upnpClass.endsWith("musicAlbum") ? 3 : 0);
                    containers.add(container);
                } else if (upnpClass.startsWith("object.item.audioItem")) {
                    ItemId item = new ItemId();
                    item.setItemId(node.getAttribute("id"));
                    item.setTitleName(text(node, "dc:title"));
                    Element res = (Element) node.getElementsByTagName("res").item(0);
                    item.setProtocolInfo(res.getAttribute("protocolInfo"));
                    item.setStreamUrl(res.getTextContent());
                    item.setAlbumArtUri(text(node, "upnp:albumArtURI"));
                    item.setArtist(text(node, "upnp:artist"));
                    item.setAlbum(text(node, "upnp:album"));
                    items.add(item);
                } else {
                    others++;
                }
            }
        } catch (IOException e) {
            exception.setErrorEnum(-89);
            return null;
        }
        int returned = Integer.parseInt(text(answer.getDocumentElement(), "NumberReturned"));
        int total = Integer.parseInt(text(answer.getDocumentElement(), "TotalMatches"));
        BrowseResponse response = new BrowseResponse();
        response.setContentIds(containers.toArray(new BrowseContentId[0]));
        response.setItemIds(items.toArray(new ItemId[0]));
        response.setMaxContentIds(containers.size());
        response.setMaxItemIds(items.size());
        response.setMaxNumberIds(containers.size() + items.size());
        response.setTotalMatch(total);
        response.setNumberReturn(returned);
        response.setBrowseCount(listCount);
        response.setWhichContentId(contentId);
        response.setIsContentId(!containers.isEmpty());
        result.setBrowseResponse(response);
        if (containers.isEmpty() && items.isEmpty()) {
            // a page of pictures only: the next page may hold music; nothing at all: no music here
            result.setResponseError(others > 0 && startIndex + returned < total ? 13 : 12);
        } else {
            result.setResponseError(0);
        }
        return result;
    }

    @Implementation
    protected static boolean isContentModified() {
        String control;
        synchronized (ShadowPlayFiDlnaSDKJNI.class) {
            control = controlUrl;
        }
        try {
            String id = control == null ? null : systemUpdateId(control);
            synchronized (ShadowPlayFiDlnaSDKJNI.class) {
                boolean modified = id != null && !id.equals(updateId);
                updateId = id != null ? id : updateId;
                return modified;
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static String systemUpdateId(String control) throws IOException {
        return text(parse(soap(control, "GetSystemUpdateID", "")).getDocumentElement(), "Id");
    }

    private static InputStream soap(String control, String action, String arguments) throws IOException {
        String body = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + action
                + " xmlns:u=\"" + CONTENT_DIRECTORY + "\">" + arguments + "</u:" + action + "></s:Body></s:Envelope>";
        return request(control, "\"" + CONTENT_DIRECTORY + "#" + action + "\"", body);
    }

    private static InputStream request(String url, String soapAction, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(5000);
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", soapAction);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (connection.getResponseCode() != 200) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new ByteArrayInputStream(in.readAllBytes());
        }
    }

    private static Document parse(InputStream in) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String text(Element parent, String tag) {
        Node node = parent.getElementsByTagName(tag).item(0);
        return node == null || node.getTextContent().isEmpty() ? null : node.getTextContent();
    }
}
