/*
 * Checks the Google Play Music rules through the GooglePlayMusicManager and AppResources
 * singletons, run under Robolectric with ShadowGooglePlayMusicJNI answering for the native layer.
 * Both singletons live across tests, so setUp resets the shadow and initializes the manager each
 * time, and tearDown logs out so no session carries into the next test. Sign-in results are turned
 * into GooglePlayMusicStatus values so a refusal and a success can be compared the same way. The
 * thumbnail test serves album art from a local HttpServer and counts how many requests reach it.
 */
package com.solrovia.playfi.googleplaymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solrovia.playfi.sdk.googleplaymusic.AppResources;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicStatus;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbnailFetcher;
import com.sun.net.httpserver.HttpServer;

import stubs.googleplaymusic.ShadowGooglePlayMusicJNI;

/** The rules of the Google Play Music module: sign-in answers, the library-first and device checks, the queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GooglePlayMusicRulesTest {

    /**
     * Shared singletons: whatever one test leaves in them, such as a session or playlist edits,
     * the next test sees unless setUp and tearDown clear it.
     */
    private final AppResources resources = AppResources.getInstance();
    private final GooglePlayMusicManager manager = GooglePlayMusicManager.getInstance();

    @Before
    public void setUp() {
        ShadowGooglePlayMusicJNI.reset();
        // Must run after the shadow reset so the manager starts against fresh native state.
        manager.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Ends the session so the next test starts signed out.
        resources.logout();
    }

    /**
     * Turns login into a status, so a refusal and a success fit one assertEquals; any exception
     * thrown is read as a GooglePlayMusicException and its error enum is returned.
     */
    private static GooglePlayMusicStatus loginStatus(String user, String password) {
        try {
            AppResources.getInstance().login(user, password);
            return GooglePlayMusicStatus.SUCCESS;
        } catch (Exception e) {
            return ((GooglePlayMusicException) e).getErrorEnum();
        }
    }

    @Test
    public void signInAnswers() {
        // A wrong password is refused as LOGIN_FAILED and leaves no session behind.
        assertEquals(GooglePlayMusicStatus.LOGIN_FAILED, loginStatus("ann@example.com", "wrong"));
        assertFalse(manager.isSignedIn());
        // For the same user, "secret" is refused with INVALID_SECOND_FACTOR while the 16-letter
        // password signs in.
        assertEquals(GooglePlayMusicStatus.INVALID_SECOND_FACTOR, loginStatus("tom@example.com", "secret"));
        assertEquals(GooglePlayMusicStatus.SUCCESS, loginStatus("tom@example.com", "abcdefghijklmnop"));
        assertTrue(manager.isSignedIn());
        assertTrue(manager.isReady());
    }

    @Test
    public void streamNeedsLibraryAndRegisteredDevice() {
        GooglePlayTrack track = new GooglePlayTrack();
        track.setTrackID("t1");
        try {
            // With no one signed in, the library check fails first and asks for a new login.
            manager.resolveStreamUrl("t1");
            fail();
        } catch (Exception e) {
            assertEquals(GooglePlayMusicStatus.AUTHERROR_RELOGIN, ((GooglePlayMusicException) e).getErrorEnum());
        }
        // This account signs in but has no registered device, so resolving a stream is refused
        // with NO_REGISTERED_DEVICES_ID.
        assertEquals(GooglePlayMusicStatus.SUCCESS, loginStatus("eve@example.com", "secret"));
        try {
            manager.resolveStreamUrl("t1");
            fail();
        } catch (Exception e) {
            assertEquals(GooglePlayMusicStatus.NO_REGISTERED_DEVICES_ID, ((GooglePlayMusicException) e).getErrorEnum());
        }
        assertEquals(GooglePlayMusicStatus.SUCCESS, loginStatus("ann@example.com", "secret"));
        // The resolved stream address points at the loopback host.
        assertTrue(manager.resolveStreamUrl("t1").startsWith("http://127.0.0.1:"));
    }

    @Test
    public void playlistEdits() {
        loginStatus("ann@example.com", "secret");
        // The first playlist of this account holds two tracks, with "Harbour" first; adding one
        // makes three.
        GooglePlayPlaylist evening = manager.getPlaylists().get(0);
        List<GooglePlayTrack> tracks = manager.getPlaylistTracks(evening);
        assertEquals("Harbour", tracks.get(0).getTrackName());
        assertTrue(manager.addTrackToPlaylist(evening, manager.getTracks().get(0)));
        assertEquals(3, manager.getPlaylistTracks(evening).size());
        // Removing "Harbour" moves "Neon Rain" to the front, so the earlier track object still
        // identifies its playlist entry.
        assertTrue(resources.removeFromPlaylist(tracks.get(0)));
        assertEquals("Neon Rain", manager.getPlaylistTracks(evening).get(0).getTrackName());
        resources.createPlaylist("Road");
        assertEquals(2, manager.getPlaylists().size());
        // With the first playlist gone, "Road" is the only one left, at index 0.
        assertTrue(manager.removePlaylist(evening));
        assertEquals("Road", manager.getPlaylists().get(0).getPlaylistName());
    }

    @Test
    public void queueKeepsThePlayingTrack() {
        loginStatus("ann@example.com", "secret");
        List<GooglePlayTrack> tracks = manager.getTracks();
        // Plays the third library track with the whole library as its queue, so the playing track
        // is at queue index 2.
        manager.playTrack(tracks.get(2), tracks, ZoneType.ZONE_0);
        assertEquals("Neon Rain", manager.getCurrentTrack().getTrackName());
        // The playing track cannot be removed from the queue, and a move to index 5 is refused.
        assertFalse(manager.removeFromQueue(2));
        assertFalse(manager.moveInQueue(0, 5));
        // After the first entry goes, the playing track sits at index 1; moving it to 0 must keep
        // it current.
        assertTrue(manager.removeFromQueue(0));
        assertTrue(manager.moveInQueue(1, 0));
        assertEquals("Neon Rain", manager.getCurrentTrack().getTrackName());
        assertEquals("Neon Rain", manager.getQueue().get(0).getTrackName());
        // While offline, starting playback is answered UNSUPPORTED; offline is switched back
        // because the manager outlives the test.
        manager.setOffline(true);
        assertEquals(com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult.UNSUPPORTED,
                manager.playTracks(tracks, false, ZoneType.ZONE_0));
        manager.setOffline(false);
    }

    /** A thumbnail whose download failed is fetched again, and no empty file stands in the cache for it. */
    @Test
    public void failedThumbnailIsFetchedAgain() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back from getAddress when the art URL is
        // built.
        HttpServer art = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        art.createContext("/", exchange -> {
            // Only the first request fails with a 404 and no body; every later one gets a 4x4 PNG
            // sent as generic octet-stream.
            if (requests.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        art.start();
        try {
            GooglePlayTrack track = new GooglePlayTrack();
            track.setAlbumArtUrl("http://127.0.0.1:" + art.getAddress().getPort() + "/cover.png");
            ThumbnailFetcher fetcher = new ThumbnailFetcher(RuntimeEnvironment.getApplication());
            fetcher.fetchThumbnail(track, thumbnailed -> { });
            // Waits for the failed download before checking the cache.
            assertTrue(AppStart.await(() -> requests.get() == 1));
            File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cache");
            assertTrue(AppStart.await(() -> cache.list().length == 1)); // .nomedia only
            // Fetches again on each poll until a cached thumbnail appears, so the test does not
            // depend on when the first fetch ends.
            assertTrue(AppStart.await(() -> {
                fetcher.fetchThumbnail(track, thumbnailed -> { });
                return fetcher.getCachedThumbnail(track) != null;
            }));
            // Exactly two requests: the 404 left nothing in the cache, so the second fetch
            // downloaded again, and the cached result stopped any third one.
            assertEquals(2, requests.get());
        } finally {
            // Stops the server even when an assertion fails.
            art.stop(0);
        }
    }
}
