package scratch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.local.LocalMediaFacade;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.mediabrowser.MediaStoreStandIn;
import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MbPlayScratchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayFiController controller = PlayFiController.getInstance();
    private final PlayerManager player = PlayerManager.getInstance();
    private SpeakerStandIn kitchen;

    @Before
    public void pair() throws Exception {
        MediaStoreStandIn.install();
        kitchen = new SpeakerStandIn("127.0.0.2", "m1", "Kitchen", "140100");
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
        LocalMediaFacade f = LocalMediaFacade.getInstance();
        f.initialize(app);
        List<TrackInfo> songs = f.getSongs(true);
        System.out.println("songs " + songs);
        System.out.println("result " + f.playList(songs, 1, ZoneType.ZONE_0) + " current " + player.getCurrentTrack(ZoneType.ZONE_0));
        await(() -> kitchen.audio.size() > 1000);
        System.out.println("metadata " + kitchen.metadata + " playing " + player.isPlaying(ZoneType.ZONE_0));
        await(() -> !player.getCurrentTrack(ZoneType.ZONE_0).getSongName().equals(songs.get(1).getSongName()));
        System.out.println("after end " + player.getCurrentTrack(ZoneType.ZONE_0).getSongName());
        player.skipForward(ZoneType.ZONE_0);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after skip " + player.getCurrentTrack(ZoneType.ZONE_0).getSongName());
        System.out.println("demo " + f.playList(songs, 0, ZoneType.ZONE_0));
    }
}
