package com.solrovia.playfi.sdk.webserver;

import static org.junit.Assert.*;
import android.app.Application;
import java.io.*;
import java.net.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchWebTest {
    @Test
    public void serves() throws Exception {
        System.setProperty("playfi.discovery", "127.0.0.77");
        Application app = RuntimeEnvironment.getApplication();
        com.solrovia.playfi.sdk.controller.PlayFiController.getInstance().initialize(app, null, true, 0, 0, 0);
        WebServerManager web = WebServerManager.getInstance();
        web.startWebServer(app);
        File f = File.createTempFile("art", ".png");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write("PNGDATA".getBytes()); }
        web.putHostedFile("art.png", f.getPath());
        long end = System.currentTimeMillis() + 5000;
        while (web.getHostAddress().endsWith(":0/") && System.currentTimeMillis() < end) Thread.sleep(20);
        String url = web.getHostAddress() + "art.png";
        System.out.println(url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("PNGDATA", new String(c.getInputStream().readAllBytes()));
        c = (HttpURLConnection) new URL(web.getHostAddress() + "none.png").openConnection();
        assertEquals(404, c.getResponseCode());
    }
}
