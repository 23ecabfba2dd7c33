/*
 * Checks how the iHeartRadio SDK plays to a SpeakerStandIn in zone 0. Before each test a new
 * speaker on its own loopback address is discovered and paired, then the JNI shadow is reset and
 * iHeartRadio is initialised and signed in, so every test starts from an empty service and a
 * playing-ready zone. The tests cover a live station's stream fallback, the hourly and daily skip
 * limits of custom radio, and a service outage surfacing as a playback error. After each test the
 * outage flag and any SDK error are cleared and the zone, controller and speaker are shut down in
 * that order. The await helper drives asynchronous steps by idling the main looper between checks.
 */
package com.solrovia.playfi.iheartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.iheartradio.CustomRadio;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubs.iheartradio.IHeartRadioServer;
import stubs.iheartradio.ShadowPlayFiIHeartRadioSDKJNI;
import stubs.speaker.SpeakerStandIn;

/** Playback rules of the iHeartRadio SDK, streaming to the stand-in speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IHeartRadioPlaybackRulesTest {

    /**
     * Counts setups so each test gets a distinct speaker address and id; it is static because each
     * test runs on a new instance of this class.
     */
    private static int run;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayFiController controller = PlayFiController.getInstance();
    private final PlayerManager player = PlayerManager.getInstance();
    private final IHeartRadioManager iHeartRadio = IHeartRadioManager.getInstance();
    private SpeakerStandIn kitchen;

    @Before
    public void pairTheKitchenAndSignIn() throws Exception {
        String address = "127.0.0." + (60 + ++run);
        kitchen = new SpeakerStandIn(address, "ihr" + run, "Kitchen", "140100");
        // Set before discovery starts so the search looks at this test's speaker address.
        System.setProperty("playfi.discovery", address);
        // The player must know iHeartRadio's sources before the controller is wired to the
        // player's callback on the next line.
        player.initialize(app, new ArrayList<MediaSource>(iHeartRadio.getSources()));
        controller.initialize(app, player.getControllerCallback(), true, 0, 0, 0);
        controller.startSearchingForPlayFiDevices();
        // Pairing needs the discovered device object, so the test waits until the controller has
        // found the speaker.
        await(() -> controller.getDevice(kitchen.id) != null);
        controller.pair(controller.getDevice(kitchen.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        // Clears favourites, ratings and skip history left in the shadow by earlier tests before
        // init and login.
        ShadowPlayFiIHeartRadioSDKJNI.reset();
        iHeartRadio.init(app, "device-1", "Play-Fi", "secret", "playfi.appliance.us");
        iHeartRadio.login("listener@example.com", "radio123");
    }

    @After
    public void stop() {
        // The outage flag is static, so leaving it set would break streams in every later test.
        IHeartRadioServer.outage = false;
        com.solrovia.playfi.sdk.iheartradio.ErrorHandler.getInstance().clearError(); // else the next start opens its error screen
        // Playback is stopped before the zone is released, and the controller is shut down before
        // the speaker it talks to is closed.
        player.stop(ZoneType.ZONE_0);
        player.release(ZoneType.ZONE_0);
        controller.shutdown();
        kitchen.close();
    }

    /**
     * Polls the condition for up to 15 seconds, running the main looper's queued tasks before each
     * check so callbacks posted there can change the state; it fails with "timed out" once the
     * deadline passes and sleeps 20 ms between rounds.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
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

    @Test
    public void aLiveStationFallsBackToTheNextStreamKindAndKeepsTheOneThatPlays() throws Exception {
        // The second entry of the first 100 filtered stations; the name check below pins which
        // station the rest of the test uses.
        LiveStation station = iHeartRadio.getLiveStationsFiltered(100, 0, "US", "200", "", "", "", "", "", false, "").getLivestations()[1];
        assertEquals("Sports 570", station.getName());

        assertEquals(PlayerResult.NO_ERROR, iHeartRadio.loadLiveStation(station, ZoneType.ZONE_0));

        // The URL kept as now playing must be the station's .wav stream, the one that plays after
        // the fallback.
        assertTrue(iHeartRadio.getCurrentLiveStation().getNowPlayingUrl().endsWith("/live/1006.wav"));
        await(() -> kitchen.audioBytes() > 0);
        // Audio reaching the speaker alone is not enough; the player must also report the zone as
        // live radio.
        assertEquals(MediaType.IHEARTRADIO_LIVE_RADIO, player.getMediaType(ZoneType.ZONE_0));
    }

    @Test
    public void skipsStopAtTheHourlyLimit() throws Exception {
        CustomRadio radio = iHeartRadio.createCustomRadio(11, 0, 0, "Aurora Lane").getCustomRadio()[0];
        assertEquals(PlayerResult.NO_ERROR, iHeartRadio.loadCustomRadio(radio, ZoneType.ZONE_0));
        // Six skips each move to a new track and none of them hits the hourly limit beforehand;
        // the limit is set only after the sixth.
        for (int skip = 1; skip <= 6; skip++) {
            assertFalse(iHeartRadio.isSkipHourLimitReached());
            int track = iHeartRadio.getCurrentCustomTrack().getTrackId();
            player.skipForward(ZoneType.ZONE_0);
            assertTrue(track != iHeartRadio.getCurrentCustomTrack().getTrackId());
        }
        assertTrue(iHeartRadio.isSkipHourLimitReached());
        int track = iHeartRadio.getCurrentCustomTrack().getTrackId();
        // A seventh skip past the hourly limit leaves the current track unchanged.
        player.skipForward(ZoneType.ZONE_0);
        assertEquals(track, iHeartRadio.getCurrentCustomTrack().getTrackId());
    }

    @Test
    public void skipsStopAtTheDailyLimitOnceTheDaysSkipsAreUsed() throws Exception {
        // Six skips recorded 3 × 3600000 ms, that is three hours, before now, so they count toward
        // the day but lie outside the last hour.
        ShadowPlayFiIHeartRadioSDKJNI.skippedEarlier(6, 3 * 3600000L);
        CustomRadio radio = iHeartRadio.createCustomRadio(12, 0, 0, "Beacon Street").getCustomRadio()[0];
        assertEquals(PlayerResult.NO_ERROR, iHeartRadio.loadCustomRadio(radio, ZoneType.ZONE_0));
        // Six more skips here make twelve for the day, and the day limit is reached only after the
        // last of them.
        for (int skip = 1; skip <= 6; skip++) {
            assertFalse(iHeartRadio.isSkipDayLimitReached());
            player.skipForward(ZoneType.ZONE_0);
        }
        assertTrue(iHeartRadio.isSkipDayLimitReached());
        int track = iHeartRadio.getCurrentCustomTrack().getTrackId();
        player.skipForward(ZoneType.ZONE_0);
        assertEquals(track, iHeartRadio.getCurrentCustomTrack().getTrackId());
    }

    @Test
    public void aStreamThatBreaksOffIsReportedAsAPlaybackError() throws Exception {
        CustomRadio radio = iHeartRadio.createCustomRadio(13, 0, 0, "Copper Hollow").getCustomRadio()[0];
        // Raised after the radio is created, so creation still succeeds and only the stream
        // breaks.
        IHeartRadioServer.outage = true;
        // Loading still reports no error; the failure arrives later, which is why the test waits
        // on getError.
        assertEquals(PlayerResult.NO_ERROR, iHeartRadio.loadCustomRadio(radio, ZoneType.ZONE_0));

        await(() -> iHeartRadio.getError() != null);
        assertEquals(IHeartRadioResult.IHEARTRADIO_PLAYBACK_ERROR, iHeartRadio.getError());
    }
}
