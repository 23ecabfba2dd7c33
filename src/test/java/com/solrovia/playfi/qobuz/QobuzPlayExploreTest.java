package com.solrovia.playfi.qobuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.Track;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.qobuz.ShadowPlayFiQobuzSDKJNI;
import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QobuzPlayExploreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayFiController controller = PlayFiController.getInstance();
    private final PlayerManager player = PlayerManager.getInstance();
    private SpeakerStandIn kitchen;

    @Before
    public void pair() throws Exception {
        ShadowPlayFiQobuzSDKJNI.reset();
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
    }

    @After
    public void stop() {
        player.release(ZoneType.ZONE_0);
        controller.shutdown();
        kitchen.close();
    }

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
        QobuzManager q = QobuzManager.getInstance();
        q.initialize(app);
        q.login("alice", "alice", "secret");
        Track[] tracks = q.getAlbumDetails("a100", 50, 0).getTracks().getItems();
        PlayerTypes.PlayerResult r = q.playTracks(new ArrayList<>(Arrays.asList(tracks)), 1, false, ZoneType.ZONE_0);
        System.out.println("result " + r + " current " + q.getCurrentTrack());
        await(() -> kitchen.audio.size() > 1000);
        System.out.println("stream requests " + ShadowPlayFiQobuzSDKJNI.getStreamRequests() + " metadata " + kitchen.metadata);
        await(() -> ShadowPlayFiQobuzSDKJNI.getReports().contains("START 1002"));
        PlayerManager.getInstance().skipForward(ZoneType.ZONE_0);
        await(() -> ShadowPlayFiQobuzSDKJNI.getStreamRequests().size() >= 2);
        System.out.println("after next " + q.getCurrentTrack().getTitle() + " " + ShadowPlayFiQobuzSDKJNI.getReports());
        q.stopSession();
    }
}
