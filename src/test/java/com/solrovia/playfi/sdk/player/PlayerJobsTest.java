/*
 * Runs PlayerManager jobs end to end against a speaker paired in zone 0: streaming a generated WAV
 * file, rejecting missing or empty files, closing the app from the playback notification, and
 * passing Icecast stream titles to a handler. Setup initialises the player with no media sources
 * and with notification resources, and registers a listener that records each PlaybackEvent for
 * zone 0. It then initialises the controller with the player's callback and pairs the speaker, and
 * stop undoes this in reverse order. wav builds the input files, and notification reads what the
 * player posted.
 */
package com.solrovia.playfi.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerJobsTest {

    private static int run;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayFiController controller = PlayFiController.getInstance();
    private final PlayerManager player = PlayerManager.getInstance();
    private final List<PlaybackEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Records each playback event for zone 0 in arrival order, so a test can check which event
     * came first.
     */
    private final PlayerStateListener listener = new PlayerStateListener() {
        @Override
        public void onPlaybackEvent(ZoneType zone, MediaType mediaType, PlaybackEvent event) {
            events.add(event);
        }
    };
    private SpeakerStandIn kitchen;

    @Before
    public void pairTheKitchen() throws Exception {
        String address = "127.0.0." + (30 + ++run);
        kitchen = new SpeakerStandIn(address, "k" + run, "Kitchen", "140100");
        System.setProperty("playfi.discovery", address);
        player.initialize(app, new ArrayList<MediaSource>());
        // The close button id given here is the one the notification test clicks; zeros are passed
        // for the other resources.
        player.setNotificationResources(R.layout.generic_layout_notification, 0, 0, 0, 0, R.id.trackNameTextView,
                R.id.subTextView, R.id.subTextView2, R.drawable.header_icon, R.id.albumArtImageView,
                R.drawable.generic_now_playing_art, 0, 0, 0, R.id.notificationNextButton, R.id.notificationPrevButton,
                R.id.notificationPausePlayButton, R.id.notificationCloseButton, R.drawable.window_shade_button_play, 0,
                R.drawable.window_shade_button_pause, 0, R.drawable.window_shade_button_next, 0,
                R.drawable.window_shade_button_next_unavailable, 0, 0, 0, Application.class);
        player.addListener(listener, ZoneType.ZONE_0);
        // The controller takes the player's callback so speaker events reach this player.
        controller.initialize(app, player.getControllerCallback(), true, 0, 0, 0);
        controller.startSearchingForPlayFiDevices();
        await(() -> controller.getDevice(kitchen.id) != null);
        controller.pair(controller.getDevice(kitchen.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
    }

    @After
    public void stop() {
        player.removeListener(listener, ZoneType.ZONE_0);
        player.release(ZoneType.ZONE_0);
        controller.shutdown();
        kitchen.close();
    }

    /**
     * Idles the main looper, checks the condition, and retries every 20 ms until 15 seconds pass,
     * then fails.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A WAV file of silence with the given number of sample bytes. */
    static File wav(int dataBytes) throws IOException {
        // The RIFF size is 36 plus the data, counting every header byte after the first eight: 4
        // for WAVE, 24 for the fmt chunk and 8 for the data header, so wav(100000) gives a
        // 100044-byte file.
        File file = File.createTempFile("track", ".wav");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, and reverseBytes puts the sizes into the
            // little-endian order WAV uses.
            out.writeInt(Integer.reverseBytes(36 + dataBytes));
            out.writeBytes("WAVEfmt ");
            out.write(new byte[]{16, 0, 0, 0, 1, 0, 2, 0, 0x44, (byte) 0xac, 0, 0, 0x10, (byte) 0xb1, 2, 0, 4, 0, 16, 0});
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataBytes));
            // The sample bytes are all zero, so the track is silence of exactly dataBytes bytes.
            out.write(new byte[dataBytes]);
        }
        return file;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first notification the manager holds, or null if none has been posted.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void streamsATrackToTheSpeakerUntilItsEnd() throws Exception {
        assertEquals(PlayerResult.NO_ERROR, player.play(wav(100000).getPath(), "Blue", "Ana", "Songs", null,
                MediaType.LOCAL_MEDIA, ZoneType.ZONE_0));

        // END_OF_TRACK is awaited so the checks below see a finished track: the speaker got all
        // 100000 sample bytes but none of the 44 header bytes, the metadata joins the first two
        // text arguments with a dash, and the zone is idle.
        await(() -> events.contains(PlaybackEvent.END_OF_TRACK));
        assertEquals("Blue - Ana", kitchen.metadata);
        assertEquals(100000, kitchen.audio.size());
        assertEquals(PlaybackEvent.PLAY_STARTED, events.get(0));
        assertEquals("Blue", notification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(player.isIdle(ZoneType.ZONE_0));
    }

    @Test
    public void refusesWhatTheRecorderCannotPlay() throws Exception {
        // validateTrack rejects a path with no file as INVALID_URL; a newly created temp file is
        // empty, so play rejects it as FILE_SIZE_TOO_SMALL.
        assertEquals(PlayerResult.INVALID_URL, player.validateTrack("/no/such/track.wav", ZoneType.ZONE_0));
        File empty = File.createTempFile("track", ".wav");
        assertEquals(PlayerResult.FILE_SIZE_TOO_SMALL, player.play(empty.getPath(), "", "", "", null,
                MediaType.LOCAL_MEDIA, ZoneType.ZONE_0));
        // Neither rejection starts playback: the zone stays idle and no metadata reaches the
        // speaker.
        assertTrue(player.isIdle(ZoneType.ZONE_0));
        assertTrue(kitchen.metadata == null);
    }

    @Test
    public void closesTheAppFromTheNotification() throws Exception {
        // The activity is built and set up first because the close action is checked through its
        // finishing state.
        ActivityController<PlayFiPlayerAppCompatActivity> screen =
                Robolectric.buildActivity(PlayFiPlayerAppCompatActivity.class).setup();
        // A 40000000-byte file keeps playback running while the notification is clicked.
        player.play(wav(40000000).getPath(), "Long", "Ana", "Songs", null, MediaType.LOCAL_MEDIA, ZoneType.ZONE_0);
        await(() -> events.contains(PlaybackEvent.PLAY_STARTED) && notification() != null);

        FrameLayout parent = new FrameLayout(app);
        // The notification's RemoteViews are inflated into a throwaway parent so the close button
        // can be clicked as a real view.
        notification().contentView.apply(app, parent).findViewById(R.id.notificationCloseButton).performClick();
        await(() -> screen.get().isFinishing());

        // Closing removes the notification, stops playback and unpairs zone 0.
        assertTrue(notification() == null);
        assertFalse(player.isPlaying(ZoneType.ZONE_0));
        assertFalse(controller.weArePaired(ZoneType.ZONE_0));
    }

    @Test
    public void theTitlesOfAnIcecastStreamReachItsService() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        // Re-initialising with a single VTUNER_RADIO source replaces setup's empty source list.
        player.initialize(app, Arrays.<MediaSource>asList(new MediaSource() {
            @Override
            public MediaType getMediaType() {
                return MediaType.VTUNER_RADIO;
            }
        }));
        // Call code 391747 is given a PlaybackHandler that records each now-playing name and title
        // as one string.
        player.invoke(391747, new Object[]{new PlaybackHandler() {
            @Override
            public void updateNowPlaying(ZoneType zone, String name, String genre, String url, String title, String description) {
                heard.add(name + ": " + title);
            }
        }});
        // an Icecast server: a metadata block (length in 16-byte units, then the text) after every 8000 bytes
        byte[] audio = Files.readAllBytes(wav(100000).toPath());
        // The 100044-byte WAV yields 13 blocks, twelve of 8000 bytes and a last one of 4044, each
        // followed by the length byte 2, meaning 32 bytes of text; the five blocks starting below
        // 40000 carry Song 1.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int at = 0; at < audio.length; at += 8000) {
            body.write(audio, at, Math.min(8000, audio.length - at));
            body.write(2);
            // Arrays.copyOf pads the title with zero bytes to the 32 bytes that the length byte
            // announces.
            body.write(Arrays.copyOf(("StreamTitle='Song " + (at < 40000 ? 1 : 2) + "';").getBytes("UTF-8"), 32));
        }
        // Port 0 lets the system pick a free port, which is read back to build the URL below.
        HttpServer icecast = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        icecast.createContext("/live", exchange -> {
            // icy-metaint gives the client the 8000-byte interval, and icy-name supplies the
            // station name reported with each title.
            exchange.getResponseHeaders().add("icy-metaint", "8000");
            exchange.getResponseHeaders().add("icy-name", "Radio Ana");
            exchange.sendResponseHeaders(200, body.size());
            exchange.getResponseBody().write(body.toByteArray());
            exchange.close();
        });
        icecast.start();
        try {
            assertEquals(PlayerResult.NO_ERROR, player.play("http://127.0.0.1:" + icecast.getAddress().getPort() + "/live",
                    "Radio Ana", null, null, null, MediaType.VTUNER_RADIO, ZoneType.ZONE_0));
            // Song 2 arrives only after the first five blocks, so the first recorded title has to
            // be Song 1.
            await(() -> heard.contains("Radio Ana: Song 2"));
            assertEquals("Radio Ana: Song 1", heard.get(0));
        } finally {
            // Stopped in finally so the server's port is freed even when an assertion fails.
            icecast.stop(0);
        }
    }
}
