/*
 * Checks the account and playback rules of RhapsodyService against a speaker paired in zone 0:
 * sign-in with matching tokens, refusal to list or play without a login or subscription, a session
 * taken over elsewhere, and a station's skip limit. Each test starts from signIn, which discovers
 * and pairs the speaker, resets the JNI shadow and the shared status holder, then initialises the
 * service and logs in. stop undoes this so the singleton controller, player and status holder
 * start clean for the next test. Tests enable a subscription through the shadow before playing,
 * and await polls the main looper until the asynchronous results appear.
 */
package com.solrovia.playfi.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStateHolder;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.rhapsody.ShadowPlayFiRhapsodySDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * The account and playback rules of the Rhapsody SDK, with a stand-in speaker paired in zone 0
 * and the stand-in service signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyRulesTest {

    /**
     * Counts setups across tests in this JVM so each one gets its own loopback address and
     * speaker.
     */
    private static int run;
    private final RhapsodyService service = RhapsodyService.getInstance();
    private final PlayFiController controller = PlayFiController.getInstance();
    private SpeakerStandIn speaker;

    @Before
    public void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String address = "127.0.0." + (194 + run++ % 6);
        speaker = new SpeakerStandIn(address, "rr" + run, "Study", "140100");
        // Set before the search starts, which then finds the speaker at this address.
        System.setProperty("playfi.discovery", address);
        // The player is initialised first because the controller below is given the player's
        // callback.
        PlayerManager.getInstance().initialize(app, new ArrayList<MediaSource>(service.getSources()));
        controller.initialize(app, PlayerManager.getInstance().getControllerCallback(), true, 0, 0, 0);
        controller.startSearchingForPlayFiDevices();
        // Discovery and pairing finish asynchronously, so each step waits for its result before
        // the next call uses it.
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        // Shadow and status are reset before init and login so a subscription flag or error status
        // from an earlier test cannot carry over.
        ShadowPlayFiRhapsodySDKJNI.reset();
        RhapsodyStateHolder.getInstance().clearStatus();
        service.init(app);
        service.login("token-alice", "refresh-alice");
    }

    @After
    public void stop() {
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        controller.shutdown();
        RhapsodyStateHolder.getInstance().clearStatus(); // no error left for the next test
        speaker.close();
    }

    /**
     * Polls the condition every 20 ms for up to 15 seconds, idling the main looper between checks
     * so callbacks posted there run; the condition is checked before the first idle, and a timeout
     * fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private List<RhapsodyTrack> libraryTracks() throws RhapsodyException {
        // Arrays.asList wraps the returned array as a fixed-size list, the form playTracks takes.
        return Arrays.asList(service.getTrackList(0, 20).getTracks());
    }

    @Test
    public void signInNeedsTheAccountsTokensAndAnAccountWithoutSubscriptionPlaysNothing() throws Exception {
        // Logging out first means the failed login below leaves no session, which is why the track
        // list request after it reports NOT_LOGGEDIN.
        service.logout();
        try {
            // The refresh token does not match the access token, so login throws
            // INVALID_CREDENTIAL.
            service.login("token-alice", "refresh-bob");
            fail();
        } catch (RhapsodyException e) {
            assertEquals(RhapsodyStatus.PLAYFI_RHAPSODY_INVALID_CREDENTIAL, e.getErrorEnum());
        }
        try {
            service.getTrackList(0, 20);
            fail();
        } catch (RhapsodyException e) {
            assertEquals(RhapsodyStatus.PLAYFI_RHAPSODY_NOT_LOGGEDIN, e.getErrorEnum());
        }
        // Logged in again, but no subscription is enabled on the shadow, so playTracks fails with
        // RHAPSODY_REQ_ERROR_FAILED and the zone has no current track.
        service.login("token-alice", "refresh-alice");
        try {
            service.playTracks(libraryTracks(), 0, ZoneType.ZONE_0, false);
            fail();
        } catch (RhapsodyException e) {
            assertEquals(RhapsodyStatus.RHAPSODY_REQ_ERROR_FAILED, e.getErrorEnum());
        }
        assertNull(PlayerManager.getInstance().getCurrentTrack(ZoneType.ZONE_0));
    }

    @Test
    public void aSessionTakenOverElsewhereEndsPlaybackAtTheNextTrack() throws Exception {
        // The subscription is enabled before playing; without it playTracks throws, as in the
        // first test.
        ShadowPlayFiRhapsodySDKJNI.subscribe(true);
        service.playTracks(libraryTracks(), 0, ZoneType.ZONE_0, false);
        // Waiting for over 1000 audio bytes at the speaker makes sure streaming has begun before
        // the session is taken over.
        await(() -> speaker.audio.size() > 1000);
        ShadowPlayFiRhapsodySDKJNI.takeOverSession();
        // The takeover shows only after the skip: the status holder reaches MULTI_LOGIN_ERROR, and
        // the player still reports a current track by name.
        PlayerManager.getInstance().skipForward(ZoneType.ZONE_0);
        await(() -> RhapsodyStateHolder.getInstance().getStatus() == RhapsodyStatus.MULTI_LOGIN_ERROR);
        assertEquals("Neon Rain", PlayerManager.getInstance().getCurrentTrack(ZoneType.ZONE_0).getSongName());
    }

    @Test
    public void aStationPlaysFromItsFirstTrackAndSkipsOnlyWithinItsLimit() throws Exception {
        ShadowPlayFiRhapsodySDKJNI.subscribe(true);
        RhapsodyStation station = new RhapsodyStation();
        station.setId("ps.1");
        station.setName("Night Drive Radio");
        service.playStation(station, ZoneType.ZONE_0);
        assertEquals("Tra.1", service.getCurrentTrack().getId());
        // Two skips from Tra.1 leave Tra.2 current; the third skip sets SKIP_LIMIT_REACHED in the
        // status holder and the current track stays Tra.2.
        PlayerManager.getInstance().skipForward(ZoneType.ZONE_0);
        PlayerManager.getInstance().skipForward(ZoneType.ZONE_0);
        assertEquals("Tra.2", service.getCurrentTrack().getId());
        PlayerManager.getInstance().skipForward(ZoneType.ZONE_0);
        await(() -> RhapsodyStateHolder.getInstance().getStatus() == RhapsodyStatus.SKIP_LIMIT_REACHED);
        assertEquals("Tra.2", service.getCurrentTrack().getId());
    }
}
