package com.solrovia.playfi.speaker.ui;

import static com.solrovia.playfi.speaker.SpeakerTestKit.await;
import static com.solrovia.playfi.speaker.SpeakerTestKit.followRoute;
import static com.solrovia.playfi.speaker.SpeakerTestKit.idle;
import static com.solrovia.playfi.speaker.SpeakerTestKit.openSettings;
import static com.solrovia.playfi.speaker.SpeakerTestKit.tapRow;
import static com.solrovia.playfi.speaker.SpeakerTestKit.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.update.UpdateNotificationService;
import com.solrovia.playfi.sdk.update.UpdateServerService;
import com.solrovia.playfi.settings.ui.SettingsActivity;
import com.solrovia.playfi.speaker.SpeakerTestKit;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.speaker.SpeakerStandIn;

/**
 * The speaker screens reached from the settings: groups, rename and tone, stereo pairs, music services, updates.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingsTest {

    private static int run;
    private SpeakerStandIn den;
    private SpeakerStandIn kitchen;
    private ActivityController<MainMenuActivity> main;
    private ActivityController<SettingsActivity> settings;
    private ServiceController<UpdateServerService> updateServer;

    /**
     * Must be called first by each test that uses the settings screens; it fills den, kitchen,
     * main and settings, which later helpers read.
     */
    private void start() throws Exception {
        run++;
        den = new SpeakerStandIn("127.0.5.2", "00000D" + run, "Den", "140100");
        kitchen = new SpeakerStandIn("127.0.5.3", "00000K" + run, "Kitchen", "140100");
        main = AppStart.mainMenu("127.0.5.2,127.0.5.3");
        // Discovery is asynchronous, and settings open only once the controller holds both
        // devices, so the speaker rows are filled when a test taps them.
        await("the speakers found", new Callable<Boolean>() {
            public Boolean call() {
                return PlayFiController.getInstance().getDevice(den.id) != null
                        && PlayFiController.getInstance().getDevice(kitchen.id) != null;
            }
        });
        settings = openSettings(main.get());
    }

    @After
    public void stop() {
        // updateServer is set only by runServices, so it is null unless the firmware test ran.
        if (updateServer != null) {
            updateServer.destroy();
        }
        AppStart.stop();
        den.close();
        kitchen.close();
    }

    /** Taps the settings row and follows it to the speaker screen that the main menu opens. */
    private View openFromSettings(int row, String tag) throws Exception {
        // The row index picks the screen: 1 rename, 2 music services, 3 groups, 4 stereo pairs, as
        // the tests use them. The tap happens in the settings activity, but the screen is looked
        // up in the main menu.
        tapRow(settings.get().getWindow().getDecorView(), row);
        return screen(tag);
    }

    @Test
    public void musicServiceChoiceIsSaved() throws Exception {
        start();
        View screen = openFromSettings(2, "MusicServiceFragment");
        // Tapping Internet Radio twice must leave, as the latest toast, the one refusing to have
        // no music service selected.
        tapRow(screen, "Internet Radio");
        tapRow(screen, "Internet Radio");
        assertEquals(main.get().getString(R.string.At_least_one_music_service_must_be_selected), ShadowToast.getTextOfLatestToast());
        SpeakerTestKit.tapText(screen, main.get().getString(R.string.Save));
        // After Save, following the route to the main menu must leave no fragment with the tag, so
        // the screen has closed.
        followRoute(main);
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("MusicServiceFragment"));
    }

    /** Kitchen paired as the zone's primary and Den linked to it, as the speaker selection leaves them. */
    private void connectZone() throws Exception {
        // Pairing and linking go through the controller directly rather than the UI, so the rename
        // screen starts with both speakers in zone 0.
        final PlayFiController controller = PlayFiController.getInstance();
        controller.pair(controller.getDevice(kitchen.id));
        // Den is linked only once pairing is observed, since linking targets zone 0, which
        // Kitchen's pairing sets up.
        await("the zone paired", new Callable<Boolean>() {
            public Boolean call() {
                return controller.weArePaired(ZoneType.ZONE_0);
            }
        });
        controller.linkDevice(controller.getDevice(den.id), ZoneType.ZONE_0);
        await("the speaker linked", new Callable<Boolean>() {
            public Boolean call() {
                // The count is 2 because the primary, Kitchen, counts as well as the linked Den.
                return controller.getLinkedDevices(ZoneType.ZONE_0).size() == 2;
            }
        });
    }

    @Test
    public void speakerIsIdentifiedByToneAndRenamed() throws Exception {
        start();
        connectZone();
        View screen = openFromSettings(1, "RenameSelectDeviceFragment");
        SpeakerTestKit.row(screen, "Kitchen").findViewById(R.id.button1).performClick();
        await("the tone played", new Callable<Boolean>() {
            public Boolean call() {
                return kitchen.audioCues == 1;
            }
        });

        // Tapping the row, not its button, moves on to the name choice, reached through the main
        // menu's route.
        tapRow(screen, "Kitchen");
        followRoute(main);
        View names = main.get().getSupportFragmentManager().findFragmentByTag("RenameChooseNameFragment").getView();
        tapRow(names, main.get().getString(R.string.Office));
        await("the preset name taken", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return kitchen.name.equals("Office");
            }
        });

        // Following the route brings back the device list for the second rename.
        followRoute(main);
        screen = main.get().getSupportFragmentManager().findFragmentByTag("RenameSelectDeviceFragment").getView();
        tapRow(screen, "Den");
        followRoute(main);
        names = main.get().getSupportFragmentManager().findFragmentByTag("RenameChooseNameFragment").getView();
        // The custom-name row's label is the string followed by a single ellipsis character.
        tapRow(names, main.get().getString(R.string.Custom_Name) + "\u2026");
        followRoute(main);
        View custom = main.get().getSupportFragmentManager().findFragmentByTag("RenameCustomNameFragment").getView();
        // typeAndEnter submits the name, so no separate button press is needed before polling
        // Den's name.
        SpeakerTestKit.typeAndEnter((EditText) custom.findViewById(R.id.edittext), "Studio");
        await("the custom name taken", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return den.name.equals("Studio");
            }
        });
    }

    /** The view of the speaker screen with the tag, once the main menu shows it (null before). */
    private View shown(String tag) {
        // Any pending route to the main menu is followed first. A fragment that exists but is not
        // resumed counts as absent, so a screen still opening or being replaced gives null.
        followRoute(main);
        Fragment fragment = main.get().getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isResumed() ? fragment.getView() : null;
    }

    /** The view of the speaker screen with the tag, waited for. */
    private View screen(final String tag) throws Exception {
        // Polls shown until the screen is resumed, then calls it once more to return the view,
        // which follows the route again.
        await(tag, new Callable<Boolean>() {
            public Boolean call() {
                return shown(tag) != null;
            }
        });
        return shown(tag);
    }

    @Test
    public void stereoPairIsCreatedSwappedRenamedAndRemoved() throws Exception {
        start();
        View pairs = openFromSettings(4, "StereoSetupFragment");
        // The floating button starts a new pair, which leads to the speaker selection.
        pairs.findViewById(R.id.floating_button).performClick();
        View select = screen("StereoSelectDeviceFragment");
        // Den is tapped first and Kitchen second, and the test expects Den on the "l" channel and
        // Kitchen on "r".
        tapRow(select, "Den");
        tapRow(select, "Kitchen");
        View name = screen("StereoNameFragment");
        SpeakerTestKit.typeAndEnter((EditText) name.findViewById(R.id.edittext), "Living");
        await("the pair made", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return den.channel.equals("l") && kitchen.channel.equals("r");
            }
        });
        // A one-element array lets the anonymous Callables replace the list view, since captured
        // locals must be effectively final.
        final View[] list = {screen("StereoSetupFragment")};
        await("the pair listed with both speakers", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll idles for a while so the pair list can refresh. pairListsBoth requires
                // both members named in the row, because with one missing, Switch and Rename fail.
                SpeakerTestKit.idleFor(2000);
                return texts(list[0]).contains("Living") && pairListsBoth(list[0]);
            }
        });
        tapRow(list[0], "Living");
        View edit = screen("StereoEditFragment");
        tapRow(edit, main.get().getString(R.string.Switch_Left_and_Right));
        // Confirms the swap dialog; only Den's channel is polled, as turning to "r" shows the
        // sides moved.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        await("the sides swapped", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return den.channel.equals("r");
            }
        });
        // The setup screen is fetched again inside the poll because it may be rebuilt after the
        // edit screen closes.
        await("the pair listed again with both speakers", new Callable<Boolean>() {
            public Boolean call() {
                SpeakerTestKit.idleFor(500);
                list[0] = shown("StereoSetupFragment");
                return list[0] != null && texts(list[0]).contains("Living") && pairListsBoth(list[0]);
            }
        });
        // The row's context_menu view opens the pop-up menu, from which Rename is chosen by its
        // label.
        SpeakerTestKit.row(list[0], "Living").findViewById(R.id.context_menu).performClick();
        SpeakerTestKit.tapMenuItem(main.get(), main.get().getString(R.string.Rename));
        name = screen("StereoNameFragment");
        SpeakerTestKit.typeAndEnter((EditText) name.findViewById(R.id.edittext), "Lounge");
        await("the pair renamed", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return den.groupName.equals("Lounge");
            }
        });
        list[0] = screen("StereoSetupFragment");
        await("the new name listed", new Callable<Boolean>() {
            public Boolean call() {
                SpeakerTestKit.idleFor(2000);
                return texts(list[0]).contains("Lounge");
            }
        });
        tapRow(list[0], "Lounge");
        edit = screen("StereoEditFragment");
        tapRow(edit, main.get().getString(R.string.Remove_Pairing));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        await("the pair removed", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return den.channel.isEmpty() && kitchen.channel.isEmpty();
            }
        });
    }

    @Test
    public void speakerGroupIsCreatedEditedRenamedAndDeleted() throws Exception {
        start();
        final PlayFiController controller = PlayFiController.getInstance();
        View groups = openFromSettings(3, "PlayFiGroupsFragment");
        // Creating a group asks for the name first, then the speakers.
        groups.findViewById(R.id.floating_button).performClick();
        View name = screen("GroupNameFragment");
        SpeakerTestKit.typeAndEnter((EditText) name.findViewById(R.id.edittext), "Upstairs");
        View select = screen("GroupSelectDeviceFragment");
        // Pressing button1 with nothing selected must refuse with the Select_Speakers toast and
        // stay on the selection.
        select.findViewById(R.id.button1).performClick();
        assertEquals(main.get().getString(R.string.Select_Speakers), ShadowToast.getTextOfLatestToast());
        tapRow(select, "Den");
        tapRow(select, "Kitchen");
        select.findViewById(R.id.button1).performClick();
        final View[] list = {null};
        await("the group listed", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                list[0] = shown("PlayFiGroupsFragment");
                // The group's row shows its name and its members joined as "Den, Kitchen".
                return list[0] != null && texts(list[0]).containsAll(Arrays.asList("Upstairs", "Den, Kitchen"));
            }
        });

        tapRow(list[0], "Upstairs");
        select = screen("GroupSelectDeviceFragment");
        // Kitchen is already selected in the existing group, so tapping it removes it, leaving
        // Den. The controller's first group must then hold exactly one device.
        tapRow(select, "Kitchen");
        select.findViewById(R.id.button1).performClick();
        await("the group edited", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                list[0] = shown("PlayFiGroupsFragment");
                return list[0] != null && texts(list[0]).containsAll(Arrays.asList("Upstairs", "Den"))
                        && controller.getGroups().get(0).getDevices().size() == 1;
            }
        });

        // a second group beside the first is renamed, then deleted
        list[0].findViewById(R.id.floating_button).performClick();
        SpeakerTestKit.typeAndEnter((EditText) screen("GroupNameFragment").findViewById(R.id.edittext), "Outside");
        select = screen("GroupSelectDeviceFragment");
        tapRow(select, "Kitchen");
        select.findViewById(R.id.button1).performClick();
        // Waits for the groups screen to return before the activity is recreated.
        screen("PlayFiGroupsFragment");
        main.recreate(); // the phone turned: the groups screen comes back with the main menu
        list[0] = screen("PlayFiGroupsFragment");
        SpeakerTestKit.row(list[0], "Outside").findViewById(R.id.context_menu).performClick();
        SpeakerTestKit.tapMenuItem(main.get(), "Rename");
        name = screen("GroupNameFragment");
        SpeakerTestKit.typeAndEnter((EditText) name.findViewById(R.id.edittext), "Backyard");
        await("the group renamed", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                list[0] = shown("PlayFiGroupsFragment");
                // The rename counts as done only when both names are listed and the latest dialog
                // is no longer showing.
                return list[0] != null && texts(list[0]).containsAll(Arrays.asList("Upstairs", "Backyard"))
                        && !ShadowDialog.getLatestDialog().isShowing();
            }
        });

        SpeakerTestKit.row(list[0], "Backyard").findViewById(R.id.context_menu).performClick();
        SpeakerTestKit.tapMenuItem(main.get(), "Delete");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        await("the group deleted", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                // Deleting must leave exactly one group, the first, Upstairs, at index 0.
                return controller.getGroups().size() == 1 && controller.getGroups().get(0).getName().equals("Upstairs");
            }
        });
    }

    /**
     * Set by runServices when the update notification service is started; the firmware test reads
     * it at the end.
     */
    private Notification updateNotification;

    /** Runs the main looper and the services that the app starts as Android does (Android's part of the update): the
     * update server stopped, then started again for each step. */
    private void runServices() {
        // Idles first so that service starts and stops queued by the app are recorded.
        SpeakerTestKit.idleFor(1000);
        Intent service;
        // Stops are drained before starts. A stop followed by a start within one pass therefore
        // destroys the old server and builds a fresh one, rather than destroying the one just
        // started.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            if (updateServer != null && service.getComponent().getClassName().equals(UpdateServerService.class.getName())) {
                updateServer.destroy();
                updateServer = null;
            }
        }
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(UpdateServerService.class.getName())) {
                if (updateServer == null) {
                    // The update server is created once, and each start intent is then delivered
                    // to it with flags 0 and start id 1.
                    updateServer = Robolectric.buildService(UpdateServerService.class, service).create();
                }
                updateServer.withIntent(service).startCommand(0, 1);
            } else if (service.getComponent().getClassName().equals(UpdateNotificationService.class.getName())) {
                // Each notification-service start builds a new service, and only the foreground
                // notification it posts is kept.
                updateNotification = shadowOf(Robolectric.buildService(UpdateNotificationService.class, service).create()
                        .startCommand(0, 1).get()).getLastForegroundNotification();
            }
        }
    }

    /** Both speakers need the update: Kitchen's goes through the recovery step first, Den's straight to the update. */
    @Test
    public void speakerFirmwareIsUpdated() throws Exception {
        run++;
        den = new SpeakerStandIn("127.0.5.2", "00000D" + run, "Den", "104000");
        kitchen = new SpeakerStandIn("127.0.5.3", "00000K" + run, "Kitchen", "120500");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = AppStart.mainMenu("127.0.5.2,127.0.5.3");
        // The offer arrives as a dialog, and the first dialog seen is taken as the update prompt
        // checked below.
        await("the update offered", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.get().getString(R.string.Update_Required)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // button1 on the available-update screen begins the update, whose progress screen must
        // name Den.
        screen("UpdateAvailableFragment").findViewById(R.id.button1).performClick();
        final View progress = screen("UpdatePlayFiDeviceSoftwareFragment");
        assertTrue(texts(progress).contains("Den"));
        // Each poll runs the Android-side services, then sleeps in real time so work off the main
        // thread can advance. The third argument gives this wait a longer limit than the default.
        await("the update complete", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                runServices();
                Thread.sleep(200);
                return shown("UpdateCompleteFragment") != null;
            }
        }, 240);
        assertEquals("140080", den.firmware);
        assertEquals("140080", kitchen.firmware);
        // The notification's RemoteViews are inflated against the application context to read the
        // text the user would see.
        View shown = updateNotification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals(main.get().getString(R.string.Update_In_Progress), ((TextView) shown.findViewById(R.id.timeoutTextView)).getText().toString());
    }

    /** The pair's row names both speakers: with one missing, Switch and Rename answer "Device missing". */
    private static boolean pairListsBoth(View list) {
        // Either order of the members is accepted.
        return texts(list).contains("Den, Kitchen") || texts(list).contains("Kitchen, Den");
    }

    /**
     * The latest dialog is cast to the support AlertDialog to reach its buttons, and the looper is
     * idled so the click's effects run before the caller polls.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }
}
