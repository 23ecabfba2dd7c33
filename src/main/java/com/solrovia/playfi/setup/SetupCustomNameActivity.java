package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import org.apache.commons.lang3.StringUtils;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.speaker.ui.rename.RenameDeviceLoader;
import com.solrovia.pr5utility.R;

import java.util.List;

/**
 * A class allowing the user to manually enter a device name if none of the preset options
 * work
 */
public class SetupCustomNameActivity extends PlayFiAppCompatActivityWithOptions implements
        LoaderManager.LoaderCallbacks {
    // a variable to keep track if we are comming from the volume page
    private boolean renameFromVolumePage;

    /**
     * Static, so it outlives this activity and is shared by every instance. The static
     * RenameLoader reads it when checking the new name.
     */
    private static String deviceIdToRename;

    private boolean useRemoteRename;
    private final PlayFiController playFiController = PlayFiController.getInstance();
    private PlayFiDevice targetDevice;
    private ApplicationSingleton appState;
    private String pendingName;

    private ProgressDialog waitDialog;

    private ProgressDialog renameDialog;

    @Override
    public void onLoadFinished(Loader loader, Object b) {
        Boolean success = (Boolean) b;
        onRenameResult(loader, success);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.debug("SetupCustomNameActivity", "onCreate()");

        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException npe) {
            AppLogger.error("SetupCustomNameActivity", npe.getMessage());
        }

        setContentView(R.layout.generic_fragment_edittext_button);

        setupActionBar();

        // get the extras from the intent
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null) {
            // see if we need to go back to the volume page instead of another setup activity if the rename was successful
            renameFromVolumePage = intentBundle.getBoolean("renameSpeakersFromVolumePage");
            // This extra has to be present: contentEquals below throws on a null argument.
            deviceIdToRename = intentBundle.getString("theIDOfTheDeviceToRename");

            List<PlayFiDevice> connectedDevices = playFiController.getConnectedDevices();
            if (connectedDevices != null) {
                // find the device we are trying to rename
                for (int i = 0; i < connectedDevices.size(); i++) {
                    PlayFiDevice device = connectedDevices.get(i);

                    // check the IDs against the one to rename
                    List<String> deviceIDs = device.getDeviceIds();

                    // A device matches on either its first or second ID, and the first match wins.
                    // With no match, targetDevice stays null.
                    if ((deviceIDs.size() > 0) && (deviceIDs.get(0).contentEquals(deviceIdToRename))) {

                        // we found the speaker
                        targetDevice = connectedDevices.get(i);
                        break;
                    } else if ((deviceIDs.size() > 1) && (deviceIDs.get(1).contentEquals(deviceIdToRename))) {

                        // we found the speaker
                        targetDevice = connectedDevices.get(i);
                        break;
                    }
                }
            }
        } else {
            renameFromVolumePage = false;
        }

        // initialize the app state
        appState = ApplicationSingleton.getInstance();

        // Cache if we use remote rename
        useRemoteRename = (Boolean) playFiController.sendCommand(4000013,
                "YOUR_PLAYFI_SDK_KEY",
                targetDevice);

        // init the edit text and style it
        final EditText editText = (EditText) findViewById(R.id.edittext);
        assert editText != null;

        editText.setHint(R.string.Enter_Name);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setMaxLines(1);
        editText.setFilters(playFiController.getNameInputFilters());
        // This replaces the input type set above and adds the no-suggestions flag.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter key-down submits and is consumed; the key-up event and other keys
                // pass through.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String s = editText.getText().toString();

                    // see if we should continue
                    if (StringUtils.isNotBlank(s)) {

                        submitName(s);
                    }

                    return true;
                }

                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The keyboard is forced visible each time the field gains focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        editText.requestFocus();

        Button nextButton = (Button) findViewById(R.id.button1);

        assert nextButton != null;
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // verify that the name is ok
                String s = editText.getText().toString();

                // see if we should continue
                if (StringUtils.isNotBlank(s)) {

                    submitName(s);
                }
            }
        });

        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(getResources().getText(R.string.Please_Wait));
        waitDialog.setIndeterminate(true);
        waitDialog.setCancelable(false);

        // After recreation, initLoader with the same id reattaches this activity to a running
        // rename check, so its result still arrives here. The wait dialog is shown again to match.
        if (savedInstanceState != null) {
            Loader loader = getSupportLoaderManager().getLoader(123);

            if (loader != null && loader.isStarted()) {
                getSupportLoaderManager().initLoader(123, null, this);
                waitDialog.show();
            }

            if (getSupportLoaderManager().getLoader(2022) != null) {
                showRenameProgress();
                startRemoteRename(false, pendingName, targetDevice);
            }
        }
    }

    /**
     * Configures the action bar for this activity
     */
    private void setupActionBar() {
        // show the Up nav-arrow
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Handles results returned from activities startActivityForResult
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        AppLogger.debug("SetupCustomNameActivity", "onActivityResult called " + resultCode);

        // super first
        super.onActivityResult(requestCode, resultCode, data);

        // process the result
        switch (resultCode) {
            // 4002 and 4001 are both passed to the caller unchanged, and this screen closes.
            case 4002: {
                // return what we have done to our caller
                setResult(4002);

                // close this activity
                finish();
                break;
            }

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
    public void onDestroy() {
        AppLogger.debug("SetupCustomNameActivity", "onDestroy()");

        // call the super
        super.onDestroy();

        // Dismissed here so the dialog window does not outlive the activity.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        hideRenameProgress();
    }

    /**
     * Submit the devices new name to be updated and start the wait dialog
     *
     * @param name name for the device
     */
    private void submitName(String name) {

        // The remote path does not check renameFromVolumePage here; finishRename does that once
        // the loader finishes.
        if (useRemoteRename) {
            renameDeviceRemote(name, targetDevice);
        } else {
            // Must be set before initLoader, because onCreateLoader reads it to build the loader.
            pendingName = name;

            // start the rename of the device
            playFiController.sendCommand(4000001
                    , "YOUR_PLAYFI_SDK_KEY", targetDevice, name, deviceIdToRename);

            // see if we need to go back to the volume page instead of another setup activity if the rename was successful
            if (!renameFromVolumePage) {
                // If loader 123 already exists, restartLoader replaces it so the current name is
                // checked.
                getSupportLoaderManager().restartLoader(123, null, this);
                waitDialog.show();
            } else {
                // From the volume page, the screen returns right away and does not wait for the
                // name to be confirmed.
                setResult(4002);
                finish();
            }
        }
    }

    /**
     * Displays the rename failed dialog
     */
    private void showRenameFailedDialog() {
        // add a dialog for failure
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        // Not cancelable, so only OK leaves the dialog; OK continues the flow exactly as a
        // successful rename would.
        adb.setCancelable(false);
        adb.setIcon(R.drawable.warning_icon_yellow);
        adb.setTitle(R.string.Name_Change_Failed);

        // handle cancel button
        adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Tell the caller that the rename fired.
                if (appState.shouldShowSetupSuccess()) {
                    Intent intent = new Intent(getApplicationContext(), SetupSuccessActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    setResult(4002); // restart setup process
                    finish();
                }
            }
        });

        // show the warning
        adb.show();
    }

    /**
     * Call this method to tell the caller that the rename fired
     */
    private void finishRename() {
        // see if we need to go back to the volume page instead of another setup
        // activity if the rename was successful
        if (renameFromVolumePage) {
            setResult(4002);
            finish();
        } else {
            // Tell the caller that the rename fired.
            if (appState.shouldShowSetupSuccess()) {
                Intent intent = new Intent(getApplicationContext(), SetupSuccessActivity.class);
                startActivityForResult(intent, 0);
            } else {
                setResult(4002); // restart setup process
                finish();
            }
        }
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return new RenameLoader(this, pendingName, playFiController);
    }

    public void onRenameResult(Loader loader, Boolean result) {

        if (result) {
            // Hidden, not dismissed; onDestroy dismisses it.
            waitDialog.hide();
            finishRename();
        } else {
            waitDialog.hide();
            showRenameFailedDialog();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    private static class RenameLoader extends AsyncTaskLoader {

        private final String deviceName;
        private final PlayFiController deviceController;

        RenameLoader(Context context, String name, PlayFiController controller) {
            super(context);

            deviceName = name;
            deviceController = controller;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            forceLoad();
        }

        @Override
        public Object loadInBackground() {
            return verifyName();
        }

        /**
         * Polls up to 10 times, one second apart, so about 10 seconds at most. Every connected
         * device is checked, using the static ID. An interrupted sleep still uses up a
         * retry. Returns false if the name never matches.
         */
        public Boolean verifyName() {
            int retries = 0;
            Boolean found = false;

            // loop up to 10 times waiting for the speaker to establish
            while ((retries < 10) && (!found)) {
                // delay 1 second
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    AppLogger.error("SetupCustomNameActivity", "Thread Interrupted");
                }

                List<PlayFiDevice> playfiDeviceList = deviceController.getConnectedDevices();

                if (playfiDeviceList != null) {
                    for (PlayFiDevice device : playfiDeviceList) {
                        if (device != null) {
                            String name = device.getNameForId(deviceIdToRename);
                            if (name != null && name.contentEquals(deviceName)) {
                                found = true;
                                break;
                            }
                        }
                    }
                }

                retries++;
            }
            return found;
        }
    }

    /**
     * Run remote rename from {@link RenameDeviceLoader}
     */
    private void renameDeviceRemote(final String name, final PlayFiDevice device) {
        AppLogger.debug("SetupCustomNameActivity", "renameDeviceRemote - name: " + name + ", device: " + device.getDeviceName());
        // Always true, so the loader starts loading as soon as it is set up.
        final boolean force = true;
        startRemoteRename(force, name, device);
    }

    /**
     * Start the remote rename process via {@link RenameDeviceLoader}
     *
     * @param shouldForce en/disables {@link Loader#forceLoad()}
     * @param name        of the device to rename
     * @param device      that needs an updated name
     */
    private void startRemoteRename(final boolean shouldForce, @SuppressWarnings("SameParameterValue") final String name, final PlayFiDevice device) {
        // A different id from 123, so the remote and local rename paths never share a loader.
        final int LoaderId = 2022;
        LoaderManager loaderManager = getSupportLoaderManager();
        // onCreateLoader runs only when no loader exists for this id, so the progress dialog opens
        // once per new loader.
        Loader restoreLoader = loaderManager.initLoader(LoaderId, null, new LoaderManager.LoaderCallbacks() {
            @Override
            public void onLoadFinished(Loader loader, Object b) {
                handleLoadResult(loader, (Boolean) b);
            }

            @Override
            public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                AppLogger.verbose("SetupCustomNameActivity", "onCreateLoader called - name: " + name + ", device: " + device.getDeviceName());
                showRenameProgress();
                return new RenameDeviceLoader(SetupCustomNameActivity.this, name, device);
            }

            /**
             * Once the rename process is complete {@link RenameDeviceLoader} will initiate removeLoader
             * and go to the next screen, or show the failure dialog when it failed
             *
             * @param loader {@link Loader} the rename process initiated
             * @param result {@link Boolean} from the rename process
             */
            public void handleLoadResult(Loader<Boolean> loader, Boolean result) {
                AppLogger.verbose("SetupCustomNameActivity", "onLoadFinished called");
                hideRenameProgress();
                getSupportLoaderManager().destroyLoader(LoaderId);
                if (Boolean.TRUE.equals(result)) {
                    finishRename();
                } else {
                    showRenameFailedDialog();
                }
            }

            @Override
            public void onLoaderReset(Loader loader) {
                AppLogger.verbose("SetupCustomNameActivity", "onLoaderReset called");
            }
        });

        if (shouldForce) {
            restoreLoader.forceLoad();
        }
    }

    private void showRenameProgress() {
        // Built once and reused until hideRenameProgress clears it.
        if (renameDialog == null) {
            renameDialog = new ProgressDialog(SetupCustomNameActivity.this);
            renameDialog.setIndeterminate(true);
            renameDialog.setCancelable(false);
            renameDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dlg, int code, KeyEvent event) {
                    // Disable search key
                    return code == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
                }
            });
            renameDialog.setMessage(getString(R.string.Please_Wait));
        }
        renameDialog.show();
    }

    private void hideRenameProgress() {
        if (renameDialog != null) {
            renameDialog.dismiss();
            // Cleared so the next show builds a new dialog.
            renameDialog = null;
        }
    }
}
