package com.solrovia.playfi.siriusxm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.*;
import com.solrovia.pr5utility.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubs.siriusxm.SxmServer;
import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SxmScratchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayFiController controller = PlayFiController.getInstance();
    private final PlayerManager player = PlayerManager.getInstance();
    private SpeakerStandIn kitchen;

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void plays() throws Exception {
        kitchen = new SpeakerStandIn("127.0.0.2", "q1", "Kitchen", "140100");
        System.setProperty("playfi.discovery", "127.0.0.2");
        player.initialize(app, new ArrayList<MediaSource>());
        player.setNotificationResources(R.layout.generic_layout_notification, 0, 0, 0, 0, R.id.trackNameTextView,
                R.id.subTextView, R.id.subTextView2, R.drawable.header_icon, R.id.albumArtImageView,
                R.drawable.generic_now_playing_art, 0, 0, 0, R.id.notificationNextButton, R.id.notificationPrevButton,
                R.id.notificationPausePlayButton, R.id.notificationCloseButton, R.drawable.window_shade_button_play, 0,
                R.drawable.window_shade_button_pause, 0, R.drawable.window_shade_button_next, 0,
                R.drawable.window_shade_button_next_unavailable, 0, 0, 0, Application.class);
        controller.initialize(app, player.getControllerCallback(), true, 0, 0, 0);
        controller.startSearchingForPlayFiDevices();
        await(() -> controller.getDevice(kitchen.id) != null);
        controller.pair(controller.getDevice(kitchen.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));

        SxmServer.start();
        SiriusXmTests.resetEngine();
        SxmManager sxm = SxmManager.getInstance();
        assertTrue(sxm.initialize(app, true));
        SxmServer.subscribe("listener@example.com", true);
        sxm.login("listener@example.com", "Radio-2024", false, (s, e) -> {});
        TrackInfo ch = sxm.getAllChannels().getTrackInfos()[0];
        System.out.println("play " + sxm.playChannel(ch, ZoneType.ZONE_0) + " title " + sxm.getDeviceId() + " / " + sxm.getAuthToken());
        await(() -> kitchen.audio.size() > 1000);
        System.out.println("metadata " + kitchen.metadata + " playing " + player.isPlaying(ZoneType.ZONE_0) + " type " + player.getMediaType(ZoneType.ZONE_0));
        await(() -> !SxmServer.reports().isEmpty());
        System.out.println("report " + SxmServer.reports());
        sxm.setContentType(SxmTypes.ContentType.NON_LIVE);
        player.pausePlayback(ZoneType.ZONE_0);
        await(() -> player.isPaused(ZoneType.ZONE_0));
        sxm.getVolumeLevel();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(120));
        System.out.println("behind " + sxm.getVolumeLevel());
        NowPlaying ep = sxm.searchStations("mashup", 0, 0).getShows()[0].getEpisodes().get(1);
        System.out.println("before " + sxm.getPlayedState(ep.getArtist()));
        System.out.println("ep " + sxm.playTrack(ep, ZoneType.ZONE_0));
        System.out.println("after " + sxm.getPlayedState(ep.getArtist()));
        await(() -> player.isPlaying(ZoneType.ZONE_0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        System.out.println("pos " + sxm.getPlaybackPosition());
        player.release(ZoneType.ZONE_0);
        controller.shutdown();
        kitchen.close();
    }
}
