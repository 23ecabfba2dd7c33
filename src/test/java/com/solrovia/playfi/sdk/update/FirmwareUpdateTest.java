/*
 * Brings the SDK up the way the app does, with SpeakerStandIn speakers reporting chosen firmware
 * numbers. The tests check UpdateManager's verdict for each speaker and a full update served from
 * the phone. start creates the speakers and the discovery list, wires the controller's update
 * callback to UpdateManager, starts searching, then waits until the controller knows every
 * speaker. stop releases UpdateManager, shuts down the controller and closes the speakers. await
 * also runs, by hand, any UpdateServerService that was asked to start, which the full update
 * relies on.
 */
package com.solrovia.playfi.sdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayFiPlayerAppCompatActivity;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirmwareUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayFiController controller = PlayFiController.getInstance();
    private final UpdateManager updates = UpdateManager.getInstance();
    /**
     * Speakers made so far in this test; start numbers new addresses from its size, so a second
     * call would not reuse addresses.
     */
    private final List<SpeakerStandIn> speakers = new ArrayList<>();

    /** Starts the SDK the way the app does, with stand-in speakers of the given firmware versions. */
    private void start(String... firmware) throws Exception {
        String targets = "";
        for (int i = 0; i < firmware.length; i++) {
            String address = "127.0.0." + (50 + speakers.size() + i);
            speakers.add(new SpeakerStandIn(address, "u" + address, "Speaker " + i, firmware[i]));
            targets += address + ",";
        }
        System.setProperty("playfi.discovery", targets);
        controller.initialize(app, PlayerManager.getInstance().getControllerCallback(), true, 0, 0, 0);
        // Wired before searching begins, so no speaker is found before UpdateManager is attached.
        controller.setUpdateCallback(updates.getUpdateCallback());
        updates.initialize(app, app.getPackageName(), R.layout.generic_layout_notification_timeout,
                R.layout.generic_layout_notification_kindle_timeout, R.id.timeoutTextView, R.string.Update_In_Progress,
                R.drawable.header_icon, PlayFiPlayerAppCompatActivity.class);
        controller.startSearchingForPlayFiDevices();
        // Done once the controller returns a device for every speaker id, within 15 seconds.
        await(() -> {
            for (SpeakerStandIn speaker : speakers) {
                if (controller.getDevice(speaker.id) == null) {
                    return false;
                }
            }
            return true;
        }, 15);
    }

    @After
    public void stop() {
        updates.release();
        controller.shutdown();
        for (SpeakerStandIn speaker : speakers) {
            speaker.close();
        }
    }

    /** Waits, running the services that the app starts (Android's part). */
    private void await(Callable<Boolean> condition, int seconds) throws Exception {
        // 1000L makes the multiplication long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric only records started services: each poll takes the next recorded start,
            // and if it names UpdateServerService the service is built, created and started with
            // start id 1; any other recorded start is taken off the queue and dropped.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent().getClassName().equals(UpdateServerService.class.getName())) {
                Robolectric.buildService(UpdateServerService.class, service).create().startCommand(0, 1);
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void tellsWhichSpeakersNeedTheBundledFirmware() throws Exception {
        start("100098", "120000", "140076", "140080");
        assertEquals(UpdateStatus.NO_LONGER_SUPPORTED, updates.getUpdateStatus(controller.getDevice(speakers.get(0).id)));
        assertEquals(UpdateStatus.MANDATORY_UPDATE, updates.getUpdateStatus(controller.getDevice(speakers.get(1).id)));
        assertEquals(UpdateStatus.UPDATE, updates.getUpdateStatus(controller.getDevice(speakers.get(2).id)));
        assertEquals(UpdateStatus.NO_UPDATE, updates.getUpdateStatus(controller.getDevice(speakers.get(3).id)));
        assertEquals("1.4.0.080", updates.getTargetVersionName());
    }

    @Test
    public void updatesASpeakerFromThePhonesUpdateServer() throws Exception {
        start("104000");
        SpeakerStandIn den = speakers.get(0);
        assertEquals(UpdateStatus.MANDATORY_UPDATE, updates.getUpdateStatus(controller.getDevice(den.id)));

        // True means the update began; the first updating device then has up to 90 seconds to
        // report COMPLETE.
        assertTrue(updates.initializeUpdate());
        await(() -> !updates.getUpdatingDevices().isEmpty()
                && updates.getUpdatingDevices().get(0).getStatus() == DeviceUpdateStatus.COMPLETE, 90);

        // The speaker now holds the bundled version, so its status reads as NO_UPDATE.
        assertEquals("140080", den.firmware);
        assertEquals(UpdateStatus.NO_UPDATE, updates.getUpdateStatus(controller.getDevice(den.id)));
    }
}
