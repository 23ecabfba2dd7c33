package com.solrovia.playfi.speaker.ui.startup;

import static com.solrovia.playfi.speaker.SpeakerTestKit.await;
import static com.solrovia.playfi.speaker.SpeakerTestKit.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.setup.SetupManager;
import com.solrovia.playfi.setup.SetupPowerOnActivity;
import com.solrovia.playfi.speaker.SpeakerTestKit;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.setup.SetupNetworkStandIn;
import stubs.speaker.SpeakerStandIn;

/**
 * The first start without Wi-Fi nor speakers: Wi-Fi settings, then by itself the search, which widens to speakers waiting for setup and leads to their
 * setup.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSearchTest {

    /**
     * Only the setup tests create it, hence the null check in stop.
     */
    private SetupNetworkStandIn network;
    private final List<SpeakerStandIn> speakers = new ArrayList<>();

    @After
    public void stop() {
        // Scanning is stopped before the app so the setup manager stops scanning once its test is
        // over.
        SetupManager.getInstance().stopScanning();
        AppStart.stop();
        if (network != null) {
            network.close();
        }
        for (SpeakerStandIn speaker : speakers) {
            speaker.close();
        }
    }

    @Test
    public void speakersFoundOnceOnWifiLeadOnToTheMainMenu() throws Exception {
        // Both speakers are ready before prepare, so discovery can find them as soon as Wi-Fi
        // comes on.
        speakers.add(new SpeakerStandIn("127.0.13.2", "0000H1", "Hall", "140100"));
        speakers.add(new SpeakerStandIn("127.0.13.3", "0000H2", "Loft", "140100"));
        AppStart.prepare("127.0.13.2,127.0.13.3");
        // Wi-Fi is off before start, so the first screen must be WifiFragment.
        AppStart.wifi(false);
        final ActivityController<MainMenuActivity> main = AppStart.start();
        assertTrue(current(main) instanceof WifiFragment);
        AppStart.wifi(true);
        await("the main menu with both speakers", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                // Done when no fragment is left in the container, meaning the plain main menu
                // shows, and the controller holds exactly the two devices.
                return current(main) == null && PlayFiController.getInstance().getDevices().size() == 2;
            }
        });
    }

    @Test
    public void searchFindsSpeakersWaitingForSetupAndLeadsToTheirSetup() throws Exception {
        network = new SetupNetworkStandIn("127.0.8.9", "HomeNet", "secret123",
                Arrays.asList("PlayFi-Speaker-0A1B81", "PlayFi-Speaker-0A1B82"), Collections.<String>emptyList());
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted but both providers are off, so the widened search must take
        // the location-off dialog path rather than ask for permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AppStart.prepare("127.0.8.99");
        AppStart.wifi(false);
        final ActivityController<MainMenuActivity> main = AppStart.start();
        current(main).getView().findViewById(R.id.button1).performClick(); // no Wi-Fi: its settings open
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main.get()).getNextStartedActivity().getAction());
        AppStart.wifi(true);
        await("the search", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                return current(main) instanceof SearchFragment;
            }
        });

        // The search widens to speakers waiting for setup, which needs location: it is off, and turned on.
        idleFor(6000);
        // The latest dialog must mention location, and its positive button must open the system
        // location settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(SpeakerTestKit.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.Location)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SpeakerTestKit.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main.get()).getNextStartedActivity().getAction());
        // Enabling the network provider and then pausing and resuming the activity stands for
        // coming back from the location settings.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        main.pause().resume();

        await("the setup", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(500);
                Intent next = shadowOf(main.get()).peekNextStartedActivity();
                // A start of MainMenuActivity is handed to the main controller through followRoute
                // before looking again for the setup activity.
                if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MainMenuActivity.class.getName())) {
                    SpeakerTestKit.followRoute(main);
                }
                next = shadowOf(main.get()).peekNextStartedActivity();
                return next != null && SetupPowerOnActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
    }

    @Test
    public void theLocationPermissionGrantedWhenAskedStartsTheScan() throws Exception {
        // Here the network provider is on but the permission is not granted, so the widened search
        // must request it.
        network = new SetupNetworkStandIn("127.0.8.9", "HomeNet", "secret123",
                Arrays.asList("PlayFi-Speaker-0A1B81"), Collections.<String>emptyList());
        Application app = RuntimeEnvironment.getApplication();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AppStart.prepare("127.0.8.99");
        AppStart.wifi(false);
        final ActivityController<MainMenuActivity> main = AppStart.start();
        AppStart.wifi(true);
        await("the search", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                return current(main) instanceof SearchFragment;
            }
        });
        idleFor(6000); // the search widens to speakers waiting for setup, which asks for location
        // The request is read from the shadow activity; the permission is granted in the shadow
        // and the result is delivered by hand as granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        await("the speaker waiting for setup", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(500);
                // A device in the setup manager's list shows that the scan started after the grant
                // and found the waiting speaker.
                return !SetupManager.getInstance().getDevices().isEmpty();
            }
        });
        // The grant must not finish the activity.
        assertFalse(main.get().isFinishing());
    }

    /**
     * Returns the fragment in the main menu's container, or null when none is shown.
     */
    private static Fragment current(ActivityController<MainMenuActivity> main) {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
