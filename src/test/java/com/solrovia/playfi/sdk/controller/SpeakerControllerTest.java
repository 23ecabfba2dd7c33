/*
 * Drives PlayFiController against two local speakers, checking discovery, pairing, linking,
 * volume, transport, renaming, stereo pairs, input redistribution, rear channels and the loss of a
 * speaker. Setup starts both speakers, points discovery at their addresses, initialises the
 * controller, registers a listener that records every ControllerEvent, and waits until both
 * devices are known. stop removes the listener and shuts everything down, since the controller is
 * a singleton shared by all tests. Each test acts through the controller and then polls either the
 * recorded events or the fields the speaker objects expose, with await running main-looper
 * callbacks between checks.
 */
package com.solrovia.playfi.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpeakerControllerTest {

    /**
     * Bumped in each setup so each test's speakers carry fresh ids: k1 and d1, then k2 and d2, and
     * so on.
     */
    private static int run;
    private final PlayFiController controller = PlayFiController.getInstance();
    /**
     * Appended to by the listener and scanned by await; CopyOnWriteArrayList lets contains iterate
     * while appends happen.
     */
    private final List<ControllerEvent> events = new CopyOnWriteArrayList<>();
    private SpeakerStandIn kitchen;
    private SpeakerStandIn den;
    private PlayFiDevice kitchenDevice;
    private PlayFiDevice denDevice;

    private final ControllerEventListener listener = new ControllerEventListener() {
        @Override
        public void onControllerEvent(ControllerEvent event, String id, ZoneType zoneType) {
            events.add(event);
        }
    };

    @Before
    public void startSpeakersAndSearch() throws Exception {
        run++;
        kitchen = new SpeakerStandIn("127.0.0.2", "k" + run, "Kitchen", "140100");
        den = new SpeakerStandIn("127.0.0.3", "d" + run, "Den", "140100");
        System.setProperty("playfi.discovery", "127.0.0.2,127.0.0.3");
        // No player callback is given here, and the transport test initialises again with a
        // RecordingPlayer; the fifth argument, android.R.string.cancel, matches the toast text
        // Cancel that the takeover test expects.
        controller.initialize(RuntimeEnvironment.getApplication(), null, true, 0, android.R.string.cancel, 0);
        controller.addControllerEventListener(listener);
        controller.startSearchingForPlayFiDevices();
        // Both devices must be known before the fields below are filled, because getDevice returns
        // null until discovery reaches them.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return controller.getDevice(kitchen.id) != null && controller.getDevice(den.id) != null;
            }
        });
        kitchenDevice = controller.getDevice(kitchen.id);
        denDevice = controller.getDevice(den.id);
    }

    @After
    public void stop() {
        controller.removeControllerEventListener(listener);
        controller.shutdown();
        kitchen.close();
        den.close();
    }

    /**
     * Idles the main looper before each check so callbacks posted there can satisfy the condition,
     * retries every 20 ms, and fails after 10 seconds.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Passes once the event has been recorded at any time since setup, so a test that expects the
     * same event twice must clear the list in between, as the takeover test does.
     */
    private void awaitEvent(final ControllerEvent event) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    /**
     * Pairs Kitchen into zone 0 and returns only after STATE_PAIRED has been recorded.
     */
    private void pairKitchen() throws Exception {
        controller.pair(kitchenDevice);
        awaitEvent(ControllerEvent.STATE_PAIRED);
    }

    @Test
    public void discoversTheSpeakersOnTheNetwork() throws Exception {
        // With nothing paired, Kitchen is still available to pair and the controller stays in the
        // devices-found-not-paired state.
        awaitEvent(ControllerEvent.FOUND_DEVICES);
        assertEquals("Kitchen", kitchenDevice.getName());
        assertEquals("Den", denDevice.getName());
        assertEquals(ControllerEnums.PairingStatus.AVAILABLE_TO_PAIR_OR_LINK, controller.getPairingStatus(kitchenDevice));
        assertEquals(ControllerConstants.ConnectionState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, controller.getCurrentState());
    }

    @Test
    public void pairsAZoneLinksAndUnlinksASpeaker() throws Exception {
        pairKitchen();
        assertTrue(controller.weArePaired(ZoneType.ZONE_0));
        // The speaker records the host that paired it; the controller runs on loopback here, so
        // that host is 127.0.0.1.
        assertEquals("127.0.0.1", kitchen.pairedHost);
        await(new Callable<Boolean>() { // sent once paired
            public Boolean call() {
                return "SWITCH_TO_WIFI_AUDIO_TO_GATEWAY".equals(kitchen.output);
            }
        });

        // Linking Den into zone 0 makes it follow Kitchen's id, and the zone then lists two
        // devices: the paired one and the linked one.
        controller.linkDevice(denDevice, ZoneType.ZONE_0);
        awaitEvent(ControllerEvent.LINK_ATTEMPT_COMPLETE);
        assertEquals(kitchen.id, den.linkedTo);
        assertEquals(2, controller.getLinkedDevices(ZoneType.ZONE_0).size());

        // After unlinking, Den reports the string null as its link and the zone lists only
        // Kitchen.
        controller.unlinkDevice(denDevice, ZoneType.ZONE_0);
        awaitEvent(ControllerEvent.UNLINK_ATTEMPT_COMPLETE);
        assertEquals("null", den.linkedTo);
        assertEquals(1, controller.getLinkedDevices(ZoneType.ZONE_0).size());

        // Unpairing is seen at the speaker first, so the test waits for its pairedHost to read
        // null before checking the controller.
        controller.unpair(ZoneType.ZONE_0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "null".equals(kitchen.pairedHost);
            }
        });
        assertFalse(controller.weArePaired(ZoneType.ZONE_0));
    }

    @Test
    public void setsZoneAndSpeakerVolumeMutesAndFollowsTheKnob() throws Exception {
        pairKitchen();
        controller.linkDevice(denDevice, ZoneType.ZONE_0);
        awaitEvent(ControllerEvent.LINK_ATTEMPT_COMPLETE);

        // A zone volume reaches every speaker in the zone, here 20 on both Kitchen and Den.
        controller.setVolume(20, ZoneType.ZONE_0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return kitchen.volume == 20 && den.volume == 20;
            }
        });
        // Setting only Den to 35 is enough for the zone to report 35, even though Kitchen is still
        // at 20.
        controller.setDeviceVolume(denDevice, 35);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return den.volume == 35;
            }
        });
        assertEquals(35, controller.getVolume(ZoneType.ZONE_0));

        // After setVolume(255), unmute puts both speakers at 35, the zone volume reported before,
        // rather than back to Kitchen's own 20.
        controller.setVolume(255, ZoneType.ZONE_0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return kitchen.volume == 255;
            }
        });
        assertEquals(255, controller.getVolume(ZoneType.ZONE_0));
        controller.unmute(ZoneType.ZONE_0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return kitchen.volume == 35 && den.volume == 35;
            }
        });

        // Turning the knob on the speaker raises MANUAL_VOLUME_CHANGE, and the zone volume follows
        // to 70.
        kitchen.turnVolume(70);
        awaitEvent(ControllerEvent.MANUAL_VOLUME_CHANGE);
        assertEquals(70, controller.getVolume(ZoneType.ZONE_0));
    }

    @Test
    public void aMutedPrimaryLeavesTheZoneVolumeOfItsLinkedSpeaker() throws Exception {
        pairKitchen();
        controller.linkDevice(denDevice, ZoneType.ZONE_0);
        awaitEvent(ControllerEvent.LINK_ATTEMPT_COMPLETE);
        controller.setVolume(30, ZoneType.ZONE_0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return kitchen.volume == 30 && den.volume == 30;
            }
        });

        // Setting only the primary Kitchen to 255 changes that speaker, yet the zone still reports
        // 30, Den's volume; compare the earlier test, where setVolume(255) on the zone made it
        // report 255.
        controller.setDeviceVolume(kitchenDevice, 255);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return kitchen.volume == 255;
            }
        });
        assertEquals(30, controller.getVolume(ZoneType.ZONE_0));
    }

    @Test
    public void sendsTransportFromTheAppAndFollowsTheSpeakerButtons() throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<>();
        // Initialising again replaces setup's null callback with a RecordingPlayer, so the
        // player-side requests land in calls.
        controller.initialize(RuntimeEnvironment.getApplication(), new RecordingPlayer(calls), true, 0, 0, 0);
        pairKitchen();

        // pause(0) returns true, pauses the speaker, and the controller reports back through
        // notifyPaused; resume works the same way with notifyResumed.
        assertTrue(PlayerSingleton.getInstance().pause(0));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return kitchen.paused && calls.contains("notifyPaused");
            }
        });
        assertTrue(PlayerSingleton.getInstance().resume(0));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !kitchen.paused && calls.contains("notifyResumed");
            }
        });

        // Each button press on the speaker reaches the player as the matching call, and the pause
        // button also leaves the speaker paused.
        kitchen.press("next");
        kitchen.press("previous");
        kitchen.press("shuffle");
        kitchen.press("pause");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return calls.containsAll(java.util.Arrays.asList("next", "previous", "shuffle", "pause")) && kitchen.paused;
            }
        });
        // After the button pause, mcu(false) alone unpauses the speaker; no player call is checked
        // for it.
        kitchen.mcu(false);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !kitchen.paused;
            }
        });
    }

    @Test
    public void renamesASpeakerAndPlaysItsIdentifyTone() throws Exception {
        // Here sendCommand returns Boolean.TRUE and renames Den to Library, which raises
        // SET_DEVICE_NAME.
        assertEquals(Boolean.TRUE, controller.sendCommand(4000011, "key", denDevice, "Library"));
        awaitEvent(ControllerEvent.SET_DEVICE_NAME);
        assertEquals("Library", den.name);
        // The controller's copy of the name can change later than the speaker's, so it is polled
        // rather than asserted at once.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Library".equals(controller.getDevice(den.id).getName());
            }
        });

        // playAudioCue returns true, and the speaker counts exactly one cue.
        assertTrue(controller.playAudioCue(kitchenDevice, 50));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return kitchen.audioCues == 1;
            }
        });
    }

    @Test
    public void makesAStereoPairAsksTheMcuAndRunsRedistributionAndRearChannels() throws Exception {
        // Once the pair exists, Kitchen's id gives a device of category STEREO_PAIRED_DEVICES that
        // holds two ids, and Den's id gives a device named Living Room.
        assertTrue(controller.createStereoPair(kitchenDevice, denDevice, "Living Room"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                PlayFiDevice pair = controller.getDevice(kitchen.id);
                return pair.getCategory() == PlayFiDevice.DeviceCategory.STEREO_PAIRED_DEVICES && pair.getDeviceIds().size() == 2;
            }
        });
        assertEquals("Living Room", controller.getDevice(den.id).getName());

        // getMcuVersion returns the version as an int array; this speaker reports 2, then 3.
        int[] mcu = controller.getMcuVersion(kitchen.id);
        assertEquals(2, mcu[0]);
        assertEquals(3, mcu[1]);

        // Command 4000007 is sent to the pair with the name Living Room before the pair is paired
        // with line-in input.
        controller.executeCommand(4000007, "key", controller.getDevice(kitchen.id), "", "Living Room");
        controller.pairWithInput(controller.getDevice(kitchen.id), InputType.LINE_IN);
        awaitEvent(ControllerEvent.STATE_PAIRED);
        // Pairing with LINE_IN exposes the available inputs as one comma-separated string.
        assertEquals("Analog In,Optical In", controller.getInputChannels());
        controller.switchInputChannel("Optical In");
        awaitEvent(ControllerEvent.STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED);
        // Phono is not among the listed channels, so switching to it fails and leaves Optical In
        // selected; redistribution then starts with Optical In as the speaker's source.
        controller.switchInputChannel("Phono");
        awaitEvent(ControllerEvent.STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED);
        controller.startRedistribution(false);
        awaitEvent(ControllerEvent.STATE_REDISTRIBUTION_START_SUCCEED);
        assertEquals("Optical In", kitchen.sourceName);

        // Den is paired into the rear channel zone, and unlike the zone-0 pairing, which sent
        // SWITCH_TO_WIFI_AUDIO_TO_GATEWAY, no output command reaches it.
        controller.pair(controller.getDevice(den.id), ZoneType.REAR_CHANNEL_ZONE, InputType.REAR_CHANNEL);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return controller.weArePaired(ZoneType.REAR_CHANNEL_ZONE);
            }
        });
        assertEquals("", den.output);
        // connectRearChannels takes the rear speaker first and the front device second; after it
        // succeeds the setup count reads 1, and a delete request then succeeds.
        assertTrue(controller.connectRearChannels(controller.getDevice(den.id), controller.getDevice(kitchen.id), null));
        awaitEvent(ControllerEvent.STATE_REAR_CHANNEL_CONNECT_SUCCEED);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return controller.getSetupCount() == 1;
            }
        });
        assertTrue(controller.sendRearChannelDeleteRequest());
        awaitEvent(ControllerEvent.STATE_REAR_CHANNEL_DELETE_SUCCEED);
    }

    @Test
    public void noticesALostSpeakerATakeoverAndAPowerOff() throws Exception {
        pairKitchen();
        // A takeover message from the speaker raises TAKEN_OVER, shows a toast with the text given
        // in setup, and leaves zone 0 unpaired.
        kitchen.takeOver("takeover");
        awaitEvent(ControllerEvent.TAKEN_OVER);
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.weArePaired(ZoneType.ZONE_0));

        // Cleared because STATE_PAIRED from the Kitchen pairing is still recorded and would
        // satisfy the next wait at once.
        events.clear();
        controller.pair(denDevice);
        awaitEvent(ControllerEvent.STATE_PAIRED);
        // Powering Den off raises both POWER_OFF and COMMUNICATION_LOST, removes Den from the
        // device list, and leaves zone 0 unpaired after a while.
        den.powerOff();
        awaitEvent(ControllerEvent.POWER_OFF);
        awaitEvent(ControllerEvent.COMMUNICATION_LOST);
        assertEquals(null, controller.getDevice(den.id));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !controller.weArePaired(ZoneType.ZONE_0);
            }
        });
    }

    /** The player side, recording what the controller asks of it. */
    private static class RecordingPlayer extends PublicPlayer {
        /**
         * Each player-side call adds its name here, the list the test polls.
         */
        private final List<String> calls;

        RecordingPlayer(List<String> calls) {
            this.calls = calls;
        }

        /**
         * Chunk requests are ignored, since these tests check transport calls and not audio.
         */
        public void sendFirstChunk(int zone) {
        }

        public void sendNextChunk(int zone) {
        }

        /**
         * Returns the result of List.add, which is always true for a CopyOnWriteArrayList, so
         * every skip reports true.
         */
        public boolean playNextTrack(int zone, boolean userSkip, boolean endOfTrack, boolean fromSpeaker) {
            return calls.add("next");
        }

        public boolean playPreviousTrack(int zone, boolean rewind) {
            return calls.add("previous");
        }

        public void toggleShuffle(int zone) {
            calls.add("shuffle");
        }

        public void toggleRepeat(int zone) {
            calls.add("repeat");
        }

        public void pause(int zone) {
            calls.add("pause");
        }

        public void resumeRemotePlayback(int zone, boolean fromSpeaker) {
            calls.add("resumeRemote");
        }

        /**
         * Fixed answers for every zone: local playback that can skip and has no current track.
         */
        public boolean isLocalPlayback(int zone) {
            return true;
        }

        public boolean isRemotePlayback(int zone) {
            return false;
        }

        public boolean canSkipTrack(int zone) {
            return true;
        }

        public TrackInfo getCurrentTrack(int zone) {
            return null;
        }

        @Override
        public void notifyPaused(int zone) {
            calls.add("notifyPaused");
        }

        @Override
        public void notifyResumed(int zone) {
            calls.add("notifyResumed");
        }
    }
}
