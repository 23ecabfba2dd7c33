package com.solrovia.playfi.settings.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.alexa.ui.AlexaActivity;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.setup.SetupPowerOnActivity;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * Shows the settings screens as fragments and switches between them on local broadcasts.
 * Broadcasts that arrive while the activity is not resumed are queued and replayed in onResume.
 */
@Deprecated
public class SettingsActivity extends PlayFiAppCompatActivityWithMasterVolume {

  /*INSTANCE VARIABLES*/
    // Fragment Manager
    private FragmentManager fragmentManager;
    /**
     * True only between onResume and onPause. Decides whether a navigation broadcast is handled
     * now or queued.
     */
    private boolean resumed;
    /**
     * Intents received while not resumed, kept in arrival order. They are replayed and then
     * cleared in onResume.
     */
    private ArrayList<Intent> pendingIntents = new ArrayList<>();

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver navigationReceiver;

  /*GENERAL LIFECYCLE METHODS*/
    /*
     * Method that is called when the activity is initially created
     *
     * PARAMETERS::
     * savedInstanceState - a Bundle with a saved state if the Activity is being re-constructed, null otherwise
     *
     * RETURNS::
     * void
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);

        fragmentManager = getSupportFragmentManager();
        // Only on a fresh start. After recreation the fragment manager restores the back stack
        // itself, and pushing SettingsFragment again would duplicate it.
        if (savedInstanceState == null) {
            startSpeakerSearch();
        }

        // Each action here matches one case in the receiver below. An action added without a case
        // is ignored.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.settings.settings_fragment");
        intentFilter.addAction("com.solrovia.playfi.settings.about_fragment");
        intentFilter.addAction("com.solrovia.playfi.settings.troubleshooting_fragment");
        intentFilter.addAction("com.solrovia.playfi.settings.licenses_fragment");
        intentFilter.addAction("com.solrovia.playfi.settings.advanced_settings_fragment");
        intentFilter.addAction("com.solrovia.playfi.settings.add_device_activity");
        intentFilter.addAction("com.solrovia.playfi.settings.update_system");
        intentFilter.addAction("com.solrovia.playfi.settings.end_user_license_agreement");
        intentFilter.addAction("com.solrovia.playfi.settings.faq");
        intentFilter.addAction("com.solrovia.playfi.settings.exit_application");
        intentFilter.addAction("com.solrovia.playfi.settings.setup_alexa");
        intentFilter.addAction("com.solrovia.playfi.settings.dsp_delay_fragment");

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        navigationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Committing a fragment transaction after state is saved throws
                // IllegalStateException, so navigation waits until the activity is resumed.
                if (!resumed)
                    pendingIntents.add(intent);
                else {
                    String action = intent.getAction();
                    // Only the filtered actions reach this receiver, so the action is never null
                    // here.
                    switch (action) {
                        // Each case opens the screen that its method's body creates. For example,
                        // about_fragment reaches AboutFragment through updatePlayControls.
                        case "com.solrovia.playfi.settings.settings_fragment":
                            startSpeakerSearch();
                            break;
                        case "com.solrovia.playfi.settings.about_fragment":
                            updatePlayControls();
                            break;
                        case "com.solrovia.playfi.settings.troubleshooting_fragment":
                            transitionToPrimarySelection();
                            break;
                        case "com.solrovia.playfi.settings.licenses_fragment":
                            onPollingTick();
                            break;
                        case "com.solrovia.playfi.settings.advanced_settings_fragment":
                            showAdvancedSettingsFragment();
                            break;
                        case "com.solrovia.playfi.settings.add_device_activity":
                            openAddDevice();
                            break;
                        case "com.solrovia.playfi.settings.update_system":
                            checkForUpdates();
                            break;
                        case "com.solrovia.playfi.settings.end_user_license_agreement":
                            openEula();
                            break;
                        case "com.solrovia.playfi.settings.faq":
                            openTroubleshootingPage();
                            break;
                        case "com.solrovia.playfi.settings.exit_application":
                            exitApplication();
                            break;
                        case "com.solrovia.playfi.settings.setup_alexa":
                            startActivity(new Intent(SettingsActivity.this, AlexaActivity.class));
                            break;
                        case "com.solrovia.playfi.settings.dsp_delay_fragment":
                            replaceFragment(new DspDelayFragment(), "DspDelayFragment");
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        localBroadcastManager.registerReceiver(navigationReceiver, intentFilter);
    }

    /**
     * Every screen is pushed onto the back stack under its tag, including the first
     * SettingsFragment. onBackPressed relies on this when it counts entries.
     */
    private void replaceFragment(Fragment fragment, String fragmentTag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace the container fragment with our new fragment
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
        // Allows for Navigation between fragments
        fragmentTransaction.addToBackStack(fragmentTag);
        // Gets rid of transition animation
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Save our fragment change
        fragmentTransaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored only so getIntent returns the latest intent. The new intent triggers no
        // navigation.
        setIntent(intent);
    }

    private void startSpeakerSearch() {
        replaceFragment(new SettingsFragment(), "SettingsFragment");
    }

    private void updatePlayControls() {
        replaceFragment(new AboutFragment(), "AboutFragment");
    }

    private void transitionToPrimarySelection() {
        replaceFragment(new TroubleshootingFragment(), "TroubleshootingFragment");
    }

    private void onPollingTick() {
        replaceFragment(new LicensesFragment(), "LicensesFragment");
    }

    private void showAdvancedSettingsFragment() {
        replaceFragment(new AdvancedSettingsFragment(), "AdvancedSettingsFragment");
    }

    // Section below handles the navigation actions
    // Add Device
    private void openAddDevice() {
        // Check if there are any set up speakers before continuing.
        if (!DeviceSessionManager.hasDevices()) {
            // No Speakers so dialog appears and informs user to correct wifi settings.
            showNoSpeakersDialog();
        } else if (DeviceSessionManager.getSetupState() != 0) {
            // a device setup is already in progress
            Toast.makeText(getApplicationContext(), R.string.Please_Wait, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getApplicationContext(),SetupPowerOnActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    // System Updates
    private void checkForUpdates() {
        // Checks run in order and the first match wins: no set-up speakers, then a null or empty
        // device list, then any update status other than NO_UPDATE.
        UpdateManager updateManager = UpdateManager.getInstance();
        // Check if there are any set up speakers before continuing.
        if (!DeviceSessionManager.hasDevices()) {
            // No Speakers so dialog appears and informs user to correct wifi settings.
            showNoSpeakersDialog();
        } else if (DeviceSessionManager.getDevices() == null || DeviceSessionManager.getDevices().size() < 1) {
            // No speakers available so a dialog informs the user to correct wifi settings.
            showWifiDialog();
        } else if (updateManager.getUpdateStatus((PlayFiDevice) null) != UpdateStatus.NO_UPDATE) {
            // Is there a new update available?
            // A warning dialog is displayed.
            Bundle vBundle = new Bundle ();
            // Flag handed to showUpdateDialog to mark that an update is available.
            vBundle.putBoolean("com.solrovia.playfi.UpdateAvailable", true);
            showUpdateDialog(vBundle);
        } else {
            // There are no new updates so a toast lets the user know that they are
            // up to date.
            Toast.makeText(getApplicationContext(), R.string.Software_Up_To_Date_Verbose, Toast.LENGTH_SHORT).show();
        }
    }

    // EULA
    private void openEula() {
        Uri uri = Uri.parse("http://www.audiovendor.example/legal/play-fi-eula/");

        ApplicationSingleton.getInstance().openBrowser(this, uri);
    }

    // F.A.Q.
    private void openTroubleshootingPage() {
        Uri uri = Uri.parse("http://www.audiovendor.example/support/trouble_shooting.html");

        ApplicationSingleton.getInstance().openBrowser(this, uri);
    }

    /*BUTTON LISTENERS AND NAVIGATION REGION*/
    /*
     * PUBLIC_METHOD::
     * Handles the hardware back button press event
     *
     * If the user presses the hardware back button, then we can simply move to our previous fragment state
     * (each time a new fragment state was initiated, we added the fragment state to the "back stack").
     * We call popBackStackImmediate() to remove the current state from the back stack,
     * and move the state to the previous one.
     *
     * If the user presses the hardware back button with one or no fragments in the back stack,
     * the activity itself will finish, bringing the user back to whatever activity came before this one.
     *
     * PARAMETERS::
     * none
     *
     * RETURNS::
     * void
     */
    @Override
    public void onBackPressed() {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // With one entry left, the only screen is the initial SettingsFragment. Popping it would
        // leave an empty container, so the activity finishes instead.
        if (backStackEntryCount > 1) {
            String topOfStackName = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            // With only a default branch, every tag is popped the same way. A screen that needs
            // different back handling needs its own case.
            switch (topOfStackName) {
                default:
                    // These are all part of the SettingsActivity, so we can pop them here
                    fragmentManager.popBackStackImmediate();
            }
        } else {
            finish();
        }
    }

    /*
     * PROTECTED_METHOD::
     * We override this method in order to handle any configuration changes (i.e. screen rotations) that occur WHILE the activity is in the foreground
     *
     * In our case, we are currently not doing anything on a screen rotation event while active,
     * so we do not have to do anything to handle the event.
     *
     * PARAMETERS::
     * newConfig - Provides information about the current configuration of the application. Not making use of this information.
     *
     * RETURNS::
     * void
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before replaying so the re-sent intents are handled rather than queued again.
        resumed = true;
        // LocalBroadcastManager.sendBroadcast only posts delivery to the main thread. The receiver
        // therefore cannot add to pendingIntents while this loop runs, and clearing afterwards
        // loses nothing.
        for (Intent intent: pendingIntents)
            localBroadcastManager.sendBroadcast(intent);
        pendingIntents.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, navigation broadcasts are queued until the next onResume.
        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /*
     * PROTECTED_METHOD::
     * Handles the activity destruction process
     *
     * Make sure to unregister the navigation receiver when it is destroyed so that we do not continue to listen
     * for events.
     *
     * PARAMETERS::
     * none
     *
     * RETURNS::
     * void
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with the registration in onCreate. Without it, the receiver would keep this
        // activity reachable and could attempt navigation after destruction.
        localBroadcastManager.unregisterReceiver(navigationReceiver);
    }
}
