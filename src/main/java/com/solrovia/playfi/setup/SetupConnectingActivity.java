package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.setup.SetupDevice;
import com.solrovia.playfi.sdk.setup.SetupManager;
import com.solrovia.playfi.sdk.setup.SetupState;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A class used for showing which speakers are being setup. displays a list of speakers to the user and shows which ones
 * are finished
 */
public class SetupConnectingActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * Backs the list adapter by reference: one entry per device discovered at start, each with a
     * 1-based suffix when there is more than one.
     */
    private ArrayList<String> deviceNames;
    private SetupStatusAdapter statusAdapter;
    private SetupStatusThread statusThread;
    private ListView listView;

    private ApplicationSingleton appState;
    private boolean setupFinished;

    private SetupManager setupManager;
    private List<SetupDevice> setupDevices;
    /**
     * Holds a color resource id from the theme, not a color value, so it has to go through
     * getColor before use.
     */
    private int highlightColor;

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SpeakerConnectingActivity - ";

    private int devicesFound;
    private List<PlayFiDevice> foundDevices;
    private int successfulDeviceCount;
    private int initialDeviceCount;

    /*
     * A handler used to update this UI from another thread
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the list refresh and the search dialog always happen on the
        // UI thread, whichever thread sent the message.
        @Override
        public void handleMessage(Message msg) {
            // the status thread reported that every device has finished
            if (setupFinished) {
                // Cleared before the dialog opens so that the completion signal opens the search
                // dialog once.
                setupFinished = false;

                // we are finished setting up the speakers
                successfulDeviceCount = countCompleted(setupDevices);

                showSearchDialog();
            }

            refreshList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.debug(logTag, logPrefix + "onCreate()");

        // always call super.onCreate() first
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.setup_activity_connecting_device);
        } catch (NullPointerException npe) {
            AppLogger.error(logTag, logPrefix + npe.getMessage());
        }

        configureActionBar();

        resolveHighlightColor();

        // init the application state
        appState = ApplicationSingleton.getInstance();
        setupManager = SetupManager.getInstance();

        // Counts devices discovered on entry. This count picks the singular or plural wording,
        // sets how many names are read from the selected devices list below, and is the finish
        // threshold for the status thread.
        initialDeviceCount = countDiscovered(setupManager.getDevices());

        // get the name of what we are trying to connect to
        String pendingSetupConfigName;
        // Index 1 of the pending pair is the name shown here and the second argument to
        // configureRouter; index 0 is the first argument.
        if (appState.isPendingSetup()) {
            pendingSetupConfigName = appState.getPendingSetupPair().get(1);
        } else {
            pendingSetupConfigName = appState.getPendingSetupConfig().getName();
        }

        // set the "connecting" text to be plural or singular
        TextView pluralityText = findViewById(R.id.text1);
        try {
            // A NullPointerException anywhere in this block leaves the directions text unset and
            // does not stop the activity.
            String directionsFollowBy = " <font color=\"" + getResources().getColor(highlightColor) + "\"> "
                    + pendingSetupConfigName + "</font>.";
            // Exactly 1 gets the singular wording; 0 or more than 1 gets the plural.
            String directions = (initialDeviceCount == 1) ? getResources().getString(R.string.The_PlayFi_device_is_now_attempting_to_connect_to)
                    : getResources().getString(R.string.Each_device_is_now_attempting_to_connect_to);
            pluralityText.setText(Html.fromHtml(directions + directionsFollowBy));
        } catch (NullPointerException npe) {
            AppLogger.debug(logTag, logPrefix + "NullPointerException when getting ");
        }

        deviceNames = new ArrayList<>();

        // start setup. If it did not fail, then setup the list view.
        boolean setupStarted;
        if (appState.isPendingSetup()) {
            setupStarted = setupManager.configureRouter(appState.getPendingSetupPair().get(0), appState.getPendingSetupPair().get(1), appState.getSelectedDeviceId());
        } else {
            setupStarted = setupManager.connectToRouter(appState.getPendingSetupConfig(), appState.getSelectedDeviceId());
        }
        if (setupStarted) {
            setupDevices = setupManager.getSelectedDevices();

            // Setup the array of device names
            if (initialDeviceCount > 1) {
                for (int i = 0; i < initialDeviceCount; i++) {
                    deviceNames.add(setupDevices.get(i).getName() + " (" + (i + 1) + ")");
                }
            } else if (initialDeviceCount == 1) {
                deviceNames.add(setupDevices.get(0).getName());
            }
            setupListView();
            // start the status thread
            statusThread = new SetupStatusThread(handler);
            statusThread.start();
        } else {
            // No status thread is created on this path, so the null check in onDestroy skips
            // stopping it.
            AppLogger.error(logTag, logPrefix + "ERROR! Setup did not start correctly");
            AppLogger.warn(logTag, logPrefix + "ERROR! Setup did not start correctly");
            AppLogger.info(logTag, logPrefix + "ERROR! Setup did not start correctly");
            String error = getResources().getString(R.string.Device_Lost) + ", " + getResources().getString(R.string.Rescan);
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Configures the action bar for this activity
     */
    private void configureActionBar() {
        // show the up nav-arrow
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Resolves the highlight text color from the current theme and stores it for future use in this activity's lifecycle
     */
    private void resolveHighlightColor() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.highlight_text_color, typedValue, true);
        // Stores the resource id, not the resolved color.
        highlightColor = typedValue.resourceId;
    }

    @Override
    protected void onResume() {
        AppLogger.debug(logTag, logPrefix + "onResume() called");

        // Call super
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Call super
        super.onStop();
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(logTag, logPrefix + "onDestroy()");

        // call super
        super.onDestroy();

        // stopRunning only clears a flag. The thread ends at its next loop check, after at most
        // one more sleep and message, and that message can still arrive on the main looper after
        // destroy.
        if (statusThread != null) {
            statusThread.stopRunning();
        }
    }

    /**
     * Handles the back button press, not regular action of finish
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setIcon(R.drawable.warning_icon_blue);
        adb.setTitle(R.string.Stop_PlayFi_Setup);

        // disable the search key
        adb.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dlg, int code, KeyEvent event) {
                // Disable search key
                return code == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
            }
        });

        // handle cancel button
        adb.setNegativeButton(R.string.Home, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // stop searching for devices
                setupManager.stopScanning();

                // Go back to the main menu
                Bundle activityBundle = new Bundle();
                activityBundle.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
                setResultBundle(activityBundle);

                finish();
            }
        });

        // The positive button, labelled cancel, only dismisses the dialog; setup keeps running.
        adb.setPositiveButton(android.R.string.cancel, null);

        // show the warning
        adb.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        AppLogger.debug(logTag, logPrefix + "onActivityResult called " + resultCode);

        // super first
        super.onActivityResult(requestCode, resultCode, data);

        // process the result
        switch (resultCode) {
            // A 4001 result is passed on unchanged to this activity's caller, and this screen
            // closes.
            case 4001: {
                // pass the result back to our caller
                setResult(4001);

                // close this activity
                finish();
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Process new configuration
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up the list view to display the speakers
     */
    @SuppressWarnings("unchecked")
    private void setupListView() {
        // create the list adapter
        if (statusAdapter == null) {
            // Built once. ArrayAdapter keeps the given list, so later changes to deviceNames show
            // after notifyDataSetChanged.
            statusAdapter = new SetupStatusAdapter(SetupConnectingActivity.this,
                    R.layout.setup_list_item_status, deviceNames);
        }

        // setup the list view adapter
        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(statusAdapter);
    }

    /**
     * Tells the list adapter to refresh its view based on the speakers
     */
    private void refreshList() {
        if (statusAdapter != null) {
            statusAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a thread to search for real devices
     */
    private void showSearchDialog() {
        // Reached from the handler after completion; no dialog is shown once the activity is
        // finishing, for example after Home was chosen.
        if (isFinishing()) {
            AppLogger.warn(logTag, logPrefix + "Activity isFinishing() - return from searchForSetupSpeakers()");
            return;
        }

        // show a progress dialog for this search
        final ProgressDialog dlg = ProgressDialog.show(this, "", getString(R.string.Search_For_Devices) + ". "
                + getString(R.string.This_may_take_up_to_a_minute), true, false);

        // keep track of whether or not we've found enough speakers
        final Thread waitThread = new Thread(new Runnable() {
            boolean found = false;
            int seconds = 0;

            @Override
            public void run() {
                // count the number of devices in our set that have been discovered
                devicesFound = 0;
                int desiredSeconds = 90;

                // wait until we have every setup device (or the timeout has exceeded)
                while (seconds < desiredSeconds) {
                    try {
                        // An interrupted sleep skips the increment, so it does not count toward
                        // the 90 seconds.
                        Thread.sleep(1000);
                        seconds++;
                        AppLogger.warn("temp3", "searchForSetupSpeakers - seconds: " + seconds);
                    } catch (InterruptedException e) {
                        AppLogger.error(logTag, logPrefix + " InterruptedException when trying to Thread.sleep in SetupConnectingActivity ", e);
                    }

                    foundDevices = setupManager.getSetupSteps();
                    if (foundDevices != null) {
                        devicesFound = foundDevices.size();
                    }

                    AppLogger.info("temp3", "mNumberSetupDevicesFound: " + devicesFound + ", mNumberOfSuccessfulDevices: " + successfulDeviceCount);
                    // check if we've found everything we were looking for
                    if (devicesFound >= successfulDeviceCount) {
                        found = true;
                    }

                    // see if we've found enough speakers
                    if (found) {
                        dlg.dismiss();
                        navigateToNextScreen();

                        return;
                    }
                }

                // close the search dialog
                dlg.dismiss();
                navigateToNextScreen();
            }
        });

        // start the wait thread
        waitThread.start();
    }

    /**
     * Based on the number of speakers found on the channel, the next screen is chosen.
     */
    private void navigateToNextScreen() {

        // 0 found goes to the not-found screen, a match goes to naming, and fewer than succeeded
        // goes to the partial screen.
        if (devicesFound == 0) {
            Intent intent = new Intent(getApplicationContext(), SetupDevicesNotFoundActivity.class);
            // Because this activity finishes, the next screen's result goes straight to this
            // activity's caller.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

            // go to the next activity
            startActivity(intent);

            // close this activity
            finish();
        } else if (devicesFound >= successfulDeviceCount) {
            // if only one found then go to the "Choose Name" page
            if (devicesFound == 1) {
                appState.setUpdateInProgress(true);

                Intent intent = new Intent(getApplicationContext(), SetupChooseNameActivity.class);
                // false sends the name screen down its setup path, not the volume-page path.
                intent.putExtra("renameSpeakersFromVolumePage", false);

                // get the devices identifier
                if ((foundDevices != null) && (foundDevices.size() > 0)) {

                    PlayFiDevice device = foundDevices.get(0);
                    List<String> deviceIDs = device.getDeviceIds();

                    String theDevicesIDAsAString;
                    // A device with no IDs is passed an empty string as the ID to rename.
                    if (deviceIDs.size() > 0) {
                        theDevicesIDAsAString = deviceIDs.get(0);
                    } else {
                        theDevicesIDAsAString = "";
                    }
                    intent.putExtra("theIDOfTheDeviceToRename", theDevicesIDAsAString);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                // go to the next activity
                startActivity(intent);

                // close this activity
                finish();
            } else {
                // otherwise go to choose zone name activity
                Intent intent = new Intent(getApplicationContext(), SetupNameDeviceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                // go to the next activity
                startActivity(intent);

                // close this activity
                finish();
            }
        } else if (devicesFound < successfulDeviceCount) {
            Intent intent = new Intent(getApplicationContext(), SetupSomeDetectedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

            // go to the next activity
            startActivity(intent);

            // close this activity
            finish();
        }
    }

    /**
     * Returns the number of discovered devices from a list of SetupDevices
     */
    private int countDiscovered(List<SetupDevice> list) {
        // The list must not be null; an empty list gives 0.
        int discovered = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isDiscovered()) {
                discovered++;
            }
        }
        return discovered;
    }

    /**
     * Returns the number of completed devices from a list of SetupDevices
     */
    private int countCompleted(List<SetupDevice> list) {
        int completed = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getState() == SetupState.COMPLETED) {
                completed++;
            }
        }

        return completed;
    }

    /**
     * Returns the number of completed / failed devices from a list of SetupDevices
     */
    private int countFinished(List<SetupDevice> list) {
        // COMPLETED and FAILURE both count as finished; any other state is still in progress.
        int finished = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getState() == SetupState.COMPLETED) {
                finished++;
            } else if (list.get(i).getState() == SetupState.FAILURE) {
                finished++;
            }
        }

        return finished;
    }

    /*
     * A simple thread whose only job is to try and validate the attempts
     */
    private class SetupStatusThread extends Thread {
        /**
         * 1 while polling; stopRunning sets 0 and the loop ends after the current pass.
         */
        Handler handler;
        volatile int running = 0;

        SetupStatusThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // indicate we are running
            running = 1;

            // Reset on start so a true left over from an earlier run is not read by the handler.
            setupFinished = false;

            // update status
            while (running == 1) {
                try {
                    // delay 1 second
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    AppLogger.error(logTag, logPrefix + "InterruptedException when trying to Thread.sleep.");
                }

                // Replaces the list the adapter reads, so rows show the latest states.
                setupDevices = setupManager.getSelectedDevices();

                // figure out how many devices have finished setting up
                int finished = countFinished(setupDevices);

                // if every device has finished setting up indicate that we are done
                if (finished == initialDeviceCount) {
                    // set the finished flag
                    setupFinished = true;

                    // kill the thread
                    stopRunning();
                }

                // send a message to the main UI thread
                Message msg = handler.obtainMessage();
                handler.sendMessage(msg);
            }
        }

        public void stopRunning() {
            running = 0;
        }
    }

    /*
     * An adapter used to keep the list updated
     */
    private class SetupStatusAdapter extends ArrayAdapter<String> {
        private ArrayList<String> speakerNames;
        private int id;

        @SuppressWarnings("SameParameterValue")
        public SetupStatusAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);

            // intialize the variables
            speakerNames = objects;
            id = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // inflate the view
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not used, so icons and the
            // spinner start from the layout defaults each time.
            View v = inflater.inflate(id, null);

            final TextView textName = (TextView) v.findViewById(R.id.text1);
            final TextView textStatus = (TextView) v.findViewById(R.id.text2);
            final ImageView completeImage = (ImageView) v.findViewById(R.id.image1);
            final ProgressBar connectingProgress = (ProgressBar) v.findViewById(R.id.progress1);

            // set the name
            String speakerName = speakerNames.get(position);
            textName.setText(speakerName);

            // if the current position is less than the number of speakers we should display
            if (position <= initialDeviceCount) {
                connectingProgress.setVisibility(View.VISIBLE);
            } else {
                connectingProgress.setVisibility(View.INVISIBLE);
            }

            // set the discovered status
            if (position <= initialDeviceCount) {
                // setupDevices is replaced every second by the status thread and can be shorter
                // than the name list, so out-of-range rows show only a name.
                if (position < setupDevices.size()) {
                    SetupDevice device = setupDevices.get(position);

                    // get the current step
                    SetupState state = device.getState();

                    // based on state set the message
                    switch (state) {
                        // States not listed here leave the status text as the layout set it.
                        case WAITING_TO_CONNECT: {
                            textStatus.setTextColor(getResources().getColor(R.color.generic_textview_list_item_primary_grayed_color));
                            textStatus.setText("");
                            break;
                        }
                        case CONNECTING_TO_DEVICE: {
                            textStatus.setTextColor(getResources().getColor(R.color.setup_progress_color));
                            textStatus.setText(R.string.Connecting_to_Device);
                            break;
                        }
                        case CONNECTED_TO_DEVICE: {
                            textStatus.setTextColor(getResources().getColor(R.color.setup_progress_color));
                            textStatus.setText(R.string.Connected_to_Device);
                            break;
                        }
                        case SENDING_WIFI_DATA: {
                            textStatus.setTextColor(getResources().getColor(R.color.setup_progress_color));
                            textStatus.setText(R.string.Sending_Password);
                            break;
                        }
                        // Terminal states hide the spinner and show a result icon in its place.
                        case COMPLETED: {
                            textStatus.setTextColor(getResources().getColor(R.color.generic_textview_list_item_primary_color));
                            textStatus.setText(R.string.Completed_Setup);
                            completeImage.setImageResource(R.drawable.setup_list_icon_check_mark);
                            completeImage.setVisibility(View.VISIBLE);
                            connectingProgress.setVisibility(View.INVISIBLE);
                            break;
                        }
                        case FAILURE: {
                            textStatus.setTextColor(getResources().getColor(R.color.setup_failure_color));
                            textStatus.setText(R.string.Failed_To_Setup);
                            completeImage.setImageResource(R.drawable.setup_list_icon_failed_error);
                            completeImage.setVisibility(View.VISIBLE);
                            connectingProgress.setVisibility(View.INVISIBLE);
                            break;
                        }
                    }
                }
            }

            return v;
        }
    }
}
