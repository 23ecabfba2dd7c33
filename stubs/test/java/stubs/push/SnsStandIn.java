// Stand-in for the push service's cloud side (Amazon Cognito identity, STS and SNS), which can't be had here: a loopback
// HTTP server that keeps platform endpoints (token, enabled) in memory. The served AWS client library reaches it because
// start() routes this JVM's https requests for *.amazonaws.com to it (the library has no endpoint setting of its own).
// installPlayServices() stands in for the phone's Google Play Store and Play services apps, which Robolectric's package
// manager lacks: both installed, current, and signed with the certificate that play-services-basement itself trusts.
package stubs.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SnsStandIn {
    public static void installPlayServices() throws Exception {
        java.lang.reflect.Field certificates = Class.forName("com.google.android.gms.common.zzd").getDeclaredField("zzbg");
        certificates.setAccessible(true);
        byte[] google = (byte[]) com.google.android.gms.dynamic.ObjectWrapper.unwrap(
                ((com.google.android.gms.common.internal.ICertData[]) certificates.get(null))[0].getBytesWrapped());
        for (String name : new String[]{"com.android.vending", "com.google.android.gms"}) {
            android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
            app.packageName = name;
            app.versionCode = com.google.android.gms.common.GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            app.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature(google)};
            app.applicationInfo = new android.content.pm.ApplicationInfo();
            app.applicationInfo.packageName = name;
            app.applicationInfo.enabled = true;
            org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
    }

    /** endpoint ARN -> attributes (Token, Enabled) */
    public final Map<String, Map<String, String>> endpoints = new LinkedHashMap<>();
    private static volatile SnsStandIn current;
    private final HttpServer server;
    private int nextId = 1;

    private SnsStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized SnsStandIn start() throws IOException {
        if (current == null) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (current == null || !url.getHost().endsWith(".amazonaws.com")) {
                        throw new IOException("No network: " + url.getHost());
                    }
                    return new URL("http", "127.0.0.1", current.server.getAddress().getPort(), url.getFile()).openConnection();
                }
            });
        }
        if (current != null) {
            current.server.stop(0);
        }
        current = new SnsStandIn();
        return current;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        int status = 200;
        String response;
        // Both Cognito calls get one fixed identity id (and token) whatever pool or logins the
        // request names, while Cognito checks the pool and the logins and gives each identity its
        // own id.
        if (target != null) {   // Cognito identity, JSON protocol
            response = target.endsWith(".GetId") ? "{\"IdentityId\":\"us-east-1:identity-1\"}"
                    : "{\"IdentityId\":\"us-east-1:identity-1\",\"Token\":\"open-id-token\"}";
            send(exchange, status, "application/x-amz-json-1.1", response);
            return;
        }
        Map<String, String> form = parse(body);
        String action = form.get("Action");
        String arn = form.get("EndpointArn");
        // Credentials come back for any web identity token and role, unlike STS, which refuses a
        // token that the role's trust policy does not accept.
        if ("AssumeRoleWithWebIdentity".equals(action)) {
            response = "<AssumeRoleWithWebIdentityResponse><AssumeRoleWithWebIdentityResult><Credentials>"
                    + "<SessionToken>session</SessionToken><SecretAccessKey>secret</SecretAccessKey>"
                    + "<Expiration>2099-01-01T00:00:00Z</Expiration><AccessKeyId>access</AccessKeyId></Credentials>"
                    + "</AssumeRoleWithWebIdentityResult></AssumeRoleWithWebIdentityResponse>";
        } else if ("CreatePlatformEndpoint".equals(action)) {
            String token = form.get("Token");
            String found = null;
            for (Map.Entry<String, Map<String, String>> e : endpoints.entrySet()) {
                // A token that is already registered gives back its endpoint whatever other
                // attributes were sent; SNS does this only when the attributes match and otherwise
                // answers with an error.
                if (e.getValue().get("Token").equals(token)) {
                    found = e.getKey();
                }
            }
            if (found == null) {
                found = "arn:aws:sns:us-west-2:000000000000:endpoint/" + form.get("PlatformApplicationArn") + "/" + nextId++;
                Map<String, String> attributes = new HashMap<>();
                attributes.put("Token", token);
                attributes.put("Enabled", "true");
                endpoints.put(found, attributes);
            }
            response = "<CreatePlatformEndpointResponse><CreatePlatformEndpointResult><EndpointArn>" + found
                    + "</EndpointArn></CreatePlatformEndpointResult></CreatePlatformEndpointResponse>";
        } else if (arn != null && !endpoints.containsKey(arn)) {
            status = 404;
            response = "<ErrorResponse><Error><Type>Sender</Type><Code>NotFound</Code><Message>Endpoint does not exist"
                    + "</Message></Error><RequestId>1</RequestId></ErrorResponse>";
        } else if ("GetEndpointAttributes".equals(action)) {
            StringBuilder entries = new StringBuilder();
            for (Map.Entry<String, String> e : endpoints.get(arn).entrySet()) {
                entries.append("<entry><key>").append(e.getKey()).append("</key><value>").append(e.getValue()).append("</value></entry>");
            }
            response = "<GetEndpointAttributesResponse><GetEndpointAttributesResult><Attributes>" + entries
                    + "</Attributes></GetEndpointAttributesResult></GetEndpointAttributesResponse>";
        } else if ("SetEndpointAttributes".equals(action)) {
            for (int i = 1; form.containsKey("Attributes.entry." + i + ".key"); i++) {
                endpoints.get(arn).put(form.get("Attributes.entry." + i + ".key"), form.get("Attributes.entry." + i + ".value"));
            }
            response = "<SetEndpointAttributesResponse/>";
        } else if ("DeleteEndpoint".equals(action)) {
            endpoints.remove(arn);
            response = "<DeleteEndpointResponse/>";
        } else {
            // Any other action gets an empty success element, where SNS answers an action it does
            // not know with an error.
            response = "<" + action + "Response/>";
        }
        send(exchange, status, "text/xml", response);
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
