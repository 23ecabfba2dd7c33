// Stand-in for the Wi-Fi around the phone during speaker setup: the home router, a neighbour's network, and the
// set-up networks of new speakers with the set-up server each runs on its network's gateway (the hand-off that
// com.solrovia.playfi.sdk.setup.SetupEngine defines: POST http://<gateway>:10110/setup with id, ssid, bssid, key).
// The networks are put in Robolectric's WifiManager shadow; a speaker that gets the router's right name and password
// joins the home network as a stubs.speaker.SpeakerStandIn under its factory name.
package stubs.setup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.speaker.SpeakerStandIn;

public class SetupNetworkStandIn implements AutoCloseable {

    public static final String ROUTER_BSSID = "AA:BB:CC:00:00:01";

    private final String routerSsid;
    private final String routerPassword;
    /** The home addresses still free, each held until a speaker takes it: the app's announce listener, if it
     * starts meanwhile, must not take port 10109 on every address (all of them are one machine here). */
    private final LinkedList<ServerSocket> freeAddresses = new LinkedList<>();
    private final HttpServer server;
    /** The speakers that joined the home network. */
    public final List<SpeakerStandIn> joined = new CopyOnWriteArrayList<>();
    /** The hand-offs received, as form fields. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    /**
     * @param gateway        Loopback address of the set-up networks' gateway (their set-up server).
     * @param speakerSsids   Set-up networks of new speakers, e.g. "PlayFi-Speaker-0A1B2C".
     * @param homeAddresses  Loopback addresses the speakers take on the home network, in turn.
     */
    public SetupNetworkStandIn(String gateway, String routerSsid, String routerPassword, List<String> speakerSsids,
                               List<String> homeAddresses) throws IOException {
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        for (String address : homeAddresses) {
            ServerSocket reservation = new ServerSocket();
            reservation.setReuseAddress(true);
            reservation.bind(new InetSocketAddress(address, 10109));
            freeAddresses.add(reservation);
        }

        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        results.add(ShadowScanResult.newInstance(routerSsid, ROUTER_BSSID, "[WPA2-PSK-CCMP][ESS]", -40, 2437));
        results.add(ShadowScanResult.newInstance("Neighbour", "AA:BB:CC:00:00:02", "[WEP][ESS]", -80, 5180));
        for (String ssid : speakerSsids) {
            String hex = ssid.substring(ssid.length() - 6);
            String bssid = "AA:BB:CC:" + hex.substring(0, 2) + ":" + hex.substring(2, 4) + ":" + hex.substring(4);
            results.add(ShadowScanResult.newInstance(ssid, bssid, "[ESS]", -50, 2412));
        }
        shadowOf(wifiManager).setScanResults(results);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(routerSsid);
        shadowOf(info).setBSSID(ROUTER_BSSID);
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcpInfo = new DhcpInfo();
        byte[] octets = InetAddress.getByName(gateway).getAddress();
        dhcpInfo.gateway = (octets[0] & 0xff) | (octets[1] & 0xff) << 8 | (octets[2] & 0xff) << 16 | (octets[3] & 0xff) << 24;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);

        server = HttpServer.create(new InetSocketAddress(gateway, 10110), 0);
        server.createContext("/setup", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange.getRequestBody());
                received.add(form);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                join(form);
            }
        });
        server.start();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        StringBuilder body = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            body.append((char) c);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString().split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return form;
    }

    /** The speaker joins the router when it was given the router's name and password, and announces itself. */
    private synchronized void join(Map<String, String> form) throws IOException {
        if (routerSsid.equals(form.get("ssid")) && routerPassword.equals(form.get("key")) && !freeAddresses.isEmpty()) {
            String hex = form.get("id");
            ServerSocket reservation = freeAddresses.removeFirst();
            reservation.close();
            joined.add(new SpeakerStandIn(reservation.getInetAddress().getHostAddress(), "PF0000" + hex,
                    "Play-Fi Speaker (" + hex + ")", "140100"));
        }
    }

    @Override
    public void close() {
        server.stop(0);
        for (ServerSocket reservation : freeAddresses) {
            try {
                reservation.close();
            } catch (IOException ignored) {
            }
        }
        for (SpeakerStandIn speaker : joined) {
            speaker.close();
        }
    }
}
