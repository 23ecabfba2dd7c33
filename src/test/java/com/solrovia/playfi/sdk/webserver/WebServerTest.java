/*
 * Starts WebServerManager's HTTP server and checks that it serves each registered file under its
 * hosted name at the host address. Names never registered, or removed, must answer 404. The server
 * may start without a port yet, so the test polls getHostAddress until it no longer ends in ":0/".
 * fetch turns each request into the body on 200, or else the status code as text.
 */
package com.solrovia.playfi.sdk.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solrovia.playfi.sdk.controller.PlayFiController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WebServerManager webServer = WebServerManager.getInstance();

    @After
    public void stop() {
        webServer.stopWebServer(app);
    }

    /**
     * Writes the text as UTF-8 into a file in the app's files directory, overwriting any file of
     * that name, and returns it.
     */
    private static File file(String name, String content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    /** What a speaker gets for the address: the status and, when found, the file's text. */
    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        return status == 200 ? new String(connection.getInputStream().readAllBytes(), "UTF-8") : "" + status;
    }

    @Test
    public void servesHostedArtAndIconsToSpeakers() throws Exception {
        System.setProperty("playfi.discovery", "127.0.0.1");
        PlayFiController.getInstance().initialize(app, null, true, 0, 0, 0);
        webServer.startWebServer(app);
        // Maps a hosted name to a file path; requests then use the hosted name.
        webServer.putHostedFile("art42.jpg", file("art42.jpg", "album art").getPath());
        webServer.putHostedFile("icon_qobuz.png", file("icon_qobuz.png", "service icon").getPath());
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 seconds while the address still ends in ":0/", before a real port is
        // bound; the address ends with "/", so names are appended directly.
        while (webServer.getHostAddress().endsWith(":0/")) {
            assertTrue("no port", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        String host = webServer.getHostAddress();
        assertTrue(host, host.startsWith("http://127.0.0.1:"));

        assertEquals("album art", fetch(host + "art42.jpg"));
        assertEquals("service icon", fetch(host + "icon_qobuz.png"));
        assertEquals("404", fetch(host + "other.jpg"));
        // Removal takes effect for the very next request.
        webServer.removeHostedFile("art42.jpg");
        assertEquals("404", fetch(host + "art42.jpg"));
    }
}
