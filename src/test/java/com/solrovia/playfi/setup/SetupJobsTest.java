/*
 * Tests the flow that sets up new speakers, starting from the main menu's settings screen. A
 * SetupNetworkStandIn offers waiting speaker SSIDs and records what each joined speaker received.
 * A SpeakerStandIn plays the one speaker that is already set up. start builds fresh fixtures and
 * the app, then handOff walks to the connecting screen; each test follows the next activity the
 * app starts from there. stop stops scanning and the app first, then closes both fixtures.
 */
package com.solrovia.playfi.setup;

import static com.solrovia.playfi.speaker.SpeakerTestKit.await;
import static com.solrovia.playfi.speaker.SpeakerTestKit.awaitStarted;
import static com.solrovia.playfi.speaker.SpeakerTestKit.idle;
import static com.solrovia.playfi.speaker.SpeakerTestKit.next;
import static com.solrovia.playfi.speaker.SpeakerTestKit.openSettings;
import static com.solrovia.playfi.speaker.SpeakerTestKit.tapRow;
import static com.solrovia.playfi.speaker.SpeakerTestKit.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.setup.SetupManager;
import com.solrovia.playfi.settings.ui.SettingsActivity;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.setup.SetupNetworkStandIn;
import stubs.speaker.SpeakerStandIn;

/**
 * Setting up new speakers from the settings: speakers and router chosen, the password checked and handed over, the
 * speakers found on the home network and named.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest {

    /**
     * Counts start calls across tests in the same JVM, so SSIDs and the kitchen id differ per
     * test; with run 3 and two speakers the SSIDs end "0A1B30" and "0A1B31".
     */
    private static int run;
    private SetupNetworkStandIn network;
    private SpeakerStandIn kitchen;
    private ActivityController<MainMenuActivity> main;

    /** A home with one speaker set up, the given number of new ones waiting, and the app started. */
    private void start(int newSpeakers) throws Exception {
        run++;
        List<String> ssids = new ArrayList<>();
        for (int i = 0; i < newSpeakers; i++) {
            ssids.add("PlayFi-Speaker-0A1B" + run + i);
        }
        // The network offers the router "HomeNet" with password "secret123", the generated SSIDs,
        // and the two addresses that the app's speaker list below also names.
        network = new SetupNetworkStandIn("127.0.6.9", "HomeNet", "secret123", ssids, Arrays.asList("127.0.6.4", "127.0.6.5"));
        kitchen = new SpeakerStandIn("127.0.6.2", "K" + run, "Kitchen", "140100");
        // The address list is the kitchen speaker's address plus the network's two.
        main = AppStart.mainMenu("127.0.6.2,127.0.6.4,127.0.6.5");
        // Setup starts only once the controller knows the kitchen speaker by its id.
        await("the speaker found", new Callable<Boolean>() {
            public Boolean call() {
                return PlayFiController.getInstance().getDevice(kitchen.id) != null;
            }
        });
    }

    @After
    public void stop() {
        SetupManager.getInstance().stopScanning();
        AppStart.stop();
        network.close();
        kitchen.close();
    }

    /** Settings → Set Up: all new speakers and the home network picked, a too short password, then the right one. */
    private Activity handOff(final int speakers) throws Exception {
        ActivityController<SettingsActivity> settings = openSettings(main.get());
        // Row 0 of the settings list is the Set Up entry this flow needs.
        tapRow(settings.get().getWindow().getDecorView(), 0);
        final SetupPowerOnActivity powerOn = next(settings.get(), SetupPowerOnActivity.class).get();
        final ListView devices = (ListView) powerOn.findViewById(android.R.id.list);
        // The power-on list fills asynchronously, so the test waits until it holds exactly the
        // requested number of speakers before tapping.
        await("speakers waiting for setup", new Callable<Boolean>() {
            public Boolean call() {
                return devices.getCount() == speakers;
            }
        });
        // Tapping every row selects all waiting speakers.
        for (int i = 0; i < speakers; i++) {
            tapRow(devices, i);
        }
        assertEquals("HomeNet", texts(powerOn.findViewById(R.id.list2)).get(0));

        EditText password = (EditText) powerOn.findViewById(R.id.edittext);
        // "secret" is six characters and is refused with the invalid-password toast, so the
        // power-on screen stays and the field can be corrected.
        password.setText("secret");
        powerOn.findViewById(R.id.button1).performClick();
        assertEquals(powerOn.getString(R.string.setup_invalid_password), ShadowToast.getTextOfLatestToast());
        password.setText("secret123");
        powerOn.findViewById(R.id.button1).performClick();

        Activity connecting = next(powerOn, SetupConnectingActivity.class).get();
        awaitStarted(connecting);
        return connecting;
    }

    @Test
    public void newSpeakersJoinTheHomeNetwork() throws Exception {
        start(2);
        Activity connecting = handOff(2);
        // Both speakers joined, and the second one received the home network's SSID.
        assertEquals(2, network.joined.size());
        assertEquals("HomeNet", network.received.get(1).get("ssid"));

        Activity naming = next(connecting, SetupNameDeviceActivity.class).get();
        // Default names take the suffix after "PlayFi-Speaker-" from each SSID, for example
        // "0A1B30" becomes "Play-Fi Speaker (0A1B30)".
        assertEquals(Arrays.asList("Play-Fi Speaker (0A1B" + run + "0)", "Play-Fi Speaker (0A1B" + run + "1)"),
                texts(naming.findViewById(android.R.id.list)));
    }

    @Test
    public void newSpeakerGetsACustomName() throws Exception {
        start(1);
        Activity connecting = handOff(1);
        Activity chooseName = next(connecting, SetupChooseNameActivity.class).get();
        ListView names = (ListView) chooseName.findViewById(android.R.id.list);
        // The last row of the name list leads to the custom name screen.
        tapRow(names, names.getCount() - 1);

        Activity customName = next(chooseName, SetupCustomNameActivity.class).get();
        ((EditText) customName.findViewById(R.id.edittext)).setText("Patio");
        customName.findViewById(R.id.button1).performClick();
        // awaitStarted and idle let the naming request finish before the joined speaker's name is
        // read.
        awaitStarted(customName);
        idle();
        assertEquals("Patio", network.joined.get(0).name);

        Activity success = next(customName, SetupSuccessActivity.class).get();
        success.findViewById(R.id.button1).performClick();
        // The done button ends the success screen with result code 4001.
        assertEquals(4001, shadowOf(success).getResultCode());
        assertTrue(success.isFinishing());
    }
}
