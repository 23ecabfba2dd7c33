/*
 * Runs the setup engine against a SetupNetworkStandIn that holds three network names and two
 * discovery addresses. The tests check three things: how a scan splits speakers awaiting setup
 * from routers, how selection gates the credential hand-off, and what outcome each selected
 * speaker reaches. Before each test, startNetwork bumps the shared run counter, points discovery
 * at the two addresses and starts SetupManager and PlayFiController. It then blocks until the scan
 * listener has delivered a list. After each test, stop undoes this and closes the network.
 */
package com.solrovia.playfi.sdk.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrovia.playfi.sdk.controller.PlayFiController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.setup.SetupNetworkStandIn;

/**
 * The setup engine's rules: which networks are speakers waiting for setup, selection, and the hand-off of the
 * router's credentials with its outcome per speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SetupRulesTest {

    /**
     * Static, so it keeps counting across test instances; each startNetwork increments it and
     * splices it into two scanned names and the expected names and ids, so run 1 gives
     * "PlayFi-Speaker-0a1b1c".
     */
    private static int run;
    /**
     * SetupManager and PlayFiController are singletons whose state outlives a test, so tests that
     * need an empty selection clear it themselves first.
     */
    private final SetupManager setupManager = SetupManager.getInstance();
    private final PlayFiController controller = PlayFiController.getInstance();
    private SetupNetworkStandIn network;
    /**
     * Null on each new test instance until the first onScanResults call; startNetwork waits for
     * that, and tests read the latest list delivered.
     */
    private List<SetupDevice> scanned;
    private final ScanListener scanListener = new ScanListener() {
        @Override
        public void onScanResults(List<SetupDevice> devices) {
            scanned = devices;
        }
    };

    @Before
    public void startNetwork() throws Exception {
        run++;
        // Same two addresses as the network's last argument, as one comma-separated property.
        System.setProperty("playfi.discovery", "127.0.7.4,127.0.7.5");
        // Three names go in, but the scan is expected to yield only two devices, in the order the
        // speaker names appear here.
        network = new SetupNetworkStandIn("127.0.7.9", "HomeNet", "secret123",
                Arrays.asList("PlayFi-Speaker-0a1b" + run + "c", "PlayFi-Receiver-0A1B" + run + "D", "PlayFi-Oven-0A1B2E"),
                Arrays.asList("127.0.7.4", "127.0.7.5"));
        setupManager.init(RuntimeEnvironment.getApplication());
        controller.initialize(RuntimeEnvironment.getApplication(), null, true, 0, android.R.string.cancel, 0);
        controller.startSearchingForPlayFiDevices();
        setupManager.addScanListener(scanListener);
        setupManager.startScanning();
        // Blocks until the first scan result arrives; fails after about 15 seconds.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return scanned != null;
            }
        });
    }

    @After
    public void stop() {
        setupManager.removeScanListener(scanListener);
        setupManager.stopSetup();
        setupManager.stopScanning();
        controller.shutdown();
        network.close();
    }

    /**
     * Polls every 20 ms: when the condition is false it idles the Robolectric main looper so
     * posted callbacks run, then checks the deadline, so a condition that never holds fails with
     * "timed out" instead of hanging.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Rereads getState on the same device objects each poll; done once every one is COMPLETED or
     * FAILURE, and an empty list passes at once.
     */
    private void awaitFinished(final List<SetupDevice> devices) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (SetupDevice device : devices) {
                    if (device.getState() != SetupState.COMPLETED && device.getState() != SetupState.FAILURE) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void scanSplitsSpeakersWaitingForSetupFromRouters() {
        // Ids are the hex suffix in uppercase: in run 1, "0a1b1c" gives id "0A1B1C" and name
        // "Play-Fi Speaker (0A1B1C)".
        assertEquals(2, scanned.size());
        SetupDevice speaker = scanned.get(0);
        assertEquals("Play-Fi Speaker (0A1B" + run + "C)", speaker.getName());
        assertEquals("0A1B" + run + "C", speaker.getId());
        assertEquals("Play-Fi Receiver (0A1B" + run + "D)", scanned.get(1).getName());
        assertTrue(speaker.isBand24GHzSupported());
        assertFalse(speaker.isBand5GHzSupported());

        List<RouterInfo> routers = setupManager.getRouters();
        assertEquals(3, routers.size());
        RouterInfo home = routers.get(0);
        assertEquals("HomeNet", home.getName());
        assertEquals("WPA2", home.getSecurityType());
        assertTrue(home.isCurrentNetwork());
        assertFalse(routers.get(1).isCurrentNetwork());
        assertEquals("WEP", routers.get(1).getSecurityType());
        assertEquals(WifiBand.GHZ_5, routers.get(1).getBand());
        // The phone is on its router, not on a speaker's set-up network.
        assertFalse(setupManager.isSetupComplete());
    }

    @Test
    public void handOffWithoutSelectedSpeakerDoesNotStart() {
        // Clears whatever the shared manager still has selected; with nothing selected,
        // configureRouter must return false.
        for (SetupDevice device : setupManager.getSelectedDevices()) {
            setupManager.selectDevice(device, false);
        }
        assertFalse(setupManager.configureRouter("HomeNet", SetupNetworkStandIn.ROUTER_BSSID, "secret123"));
        // A device built from a non-speaker scan result cannot be selected: selectDevice returns
        // null for it.
        assertNull(setupManager.selectDevice(scannedRouterLikeDevice(), true));
    }

    private SetupDevice scannedRouterLikeDevice() {
        // Open network, -50 dBm, 2412 MHz (a 2.4 GHz channel), with an SSID outside the speaker
        // naming.
        return new SetupDevice(org.robolectric.shadows.ShadowScanResult.newInstance("Elsewhere", "11:22:33:44:55:66", "[ESS]", -50, 2412));
    }

    @Test
    public void selectedSpeakersJoinTheRouterAndShowUpOnTheHomeNetwork() throws Exception {
        setupManager.selectDevice(scanned.get(0), true);
        setupManager.selectDevice(scanned.get(1), true);
        RouterInfo home = setupManager.getRouters().get(0);
        // Once connectToRouter returns true the router reads as selected and the speakers are no
        // longer selectable while setup runs.
        assertTrue(setupManager.connectToRouter(home, "secret123"));
        assertTrue(home.isSelected());
        assertFalse(setupManager.isSelectable(scanned.get(0)));

        List<SetupDevice> selected = setupManager.getSelectedDevices();
        awaitFinished(selected);
        assertEquals(SetupState.COMPLETED, selected.get(0).getState());
        // The network records what each speaker was sent; the first record's ssid must be the
        // router's name.
        assertEquals("HomeNet", network.received.get(0).get("ssid"));
        // Polled, since the count of setup steps may lag the devices reaching COMPLETED.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return setupManager.getSetupSteps().size() == 2;
            }
        });
    }

    @Test
    public void speakerGivenTheWrongPasswordNeverShowsUp() throws Exception {
        for (SetupDevice device : setupManager.getSelectedDevices()) {
            setupManager.selectDevice(device, false);
        }
        setupManager.selectDevice(scanned.get(0), true);
        // The wrong password is still accepted here (true); the failure only shows in each
        // speaker's later state.
        assertTrue(setupManager.configureRouter("HomeNet", SetupNetworkStandIn.ROUTER_BSSID, "wrong-pass"));
        awaitFinished(setupManager.getSelectedDevices());
        // Extra wait after the states settle, so a speaker that did join would have had time to
        // appear before asserting that none joined and no step was made.
        Thread.sleep(1500);
        assertTrue(network.joined.isEmpty());
        assertEquals(0, setupManager.getSetupSteps().size());
    }
}
