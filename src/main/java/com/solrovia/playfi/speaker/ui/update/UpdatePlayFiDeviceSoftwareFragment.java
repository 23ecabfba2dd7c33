package com.solrovia.playfi.speaker.ui.update;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.PeriodicHandlerThread;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.update.DeviceUpdateStatus;
import com.solrovia.playfi.sdk.update.DeviceUpdateType;
import com.solrovia.playfi.sdk.update.UpdateDevice;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.PermissionRequest;
import com.solrovia.pr5utility.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the software update for all updating devices. It polls UpdateManager through
 * PeriodicHandlerThread, turns each device status into a list row with a progress value, and shows
 * at most one outcome dialog at a time.
 */
public class UpdatePlayFiDeviceSoftwareFragment extends BaseListFragment2 {
    private PeriodicHandlerThread pollingThread;
    private UpdatePollHandler pollHandler;
    private UpdateManager updateManager;
    private List<UpdateDevice> updatingDevices;
    private PlayFiController controller;
    private int[] progressPercentages;
    private int numberOfUpdatingDevices;
    private boolean[] recoveryCreated;
    private boolean needsExitDialog;
    private boolean needsDeviceNotFoundDialog;
    private boolean needsUpdateFailedDialog;
    private boolean updateComplete;
    /**
     * Once true, no further dialog is shown and the completion broadcast is not sent again.
     * checkForUpdates never resets it.
     */
    private boolean userDismissed;
    /**
     * Set while an outcome dialog is up, so later polls do not stack another one. Every button
     * that leaves the flow or retries clears it first.
     */
    private boolean updateDialogShown;
    /**
     * This is taken once in onCreate from the overall update status (null device). When it is
     * true, every Cancel button exits the application instead of popping back, because the update
     * is mandatory.
     */
    private boolean launchedFromMainMenu;
    private int timeoutCountdownPosition;
    private AlertDialog exitUpdateDialog;
    private AlertDialog pairingFailureDialog;
    private AlertDialog updateTimeoutDialog;
    private AlertDialog updateFailureDialog;
    private Bundle savedDialogState;
    private Context context;
    private PermissionRequest permissionHelper;
    private LocalBroadcastManager broadcastManager;

    /**
     * Implement this method to perform tasks perform on fragment attach
     *
     * @param context current activity context
     */
    @Override
    public void onAttach(Context context) {
        AppLogger.debug(getFragmentTag(), "onAttach()");
        super.onAttach(context);
        // The context must be set before restoreDialogState runs, because every show method
        // returns early while the context is null.
        this.context = context;

        // Get local broadcast manager instance
        broadcastManager = LocalBroadcastManager.getInstance(context);

        // savedDialogState is only non-null after a detach, so the first attach shows nothing
        // here.
        if (savedDialogState != null) {
            restoreDialogState();
        }
    }

    /**
     * Implement this method to perform tasks applicable on fragment create
     *
     * @param savedInstanceState Existing saved instance passed in from Fragment life-cycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.debug(getFragmentTag(), "onCreate()");
        super.onCreate(savedInstanceState);
        // Fields survive a configuration change: the polling thread, the device list, the progress
        // arrays and the dialog flags are kept. Only the context, the broadcast manager and the
        // dialogs, which belong to an activity, are dropped in onDetach and rebuilt in onAttach.
        setRetainInstance(true);
        controller = PlayFiController.getInstance();
        updateManager = UpdateManager.getInstance();
        PermissionCallbacks permissionCallbacks = new PermissionCallbacks() {
            @Override
            public void onRuntimePermissionsGranted() {
                AppLogger.debug(getFragmentTag(), "Permission - onRuntimePermissionsGranted");
                checkForUpdates();
            }

            @Override
            public void onRuntimePermissionsDenied() {
                AppLogger.debug(getFragmentTag(), "Permission - onRuntimePermissionsDenied");
                Toast.makeText(getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
                popToModuleFragment();
            }

            @Override
            public void onRuntimePermissionsRationaleCanceled() {
                AppLogger.debug(getFragmentTag(), "Permission - onRuntimePermissionsRationaleCanceled");
                Toast.makeText(getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
                popToModuleFragment();
            }
        };
        permissionHelper = new PermissionRequest(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallbacks, true,
                "com.solrovia.playfi.update.UpdatePlayFiDeviceSoftwareFragment");

        updateDialogShown = false;
        updateComplete = false;
        needsExitDialog = false;
        needsDeviceNotFoundDialog = false;
        needsUpdateFailedDialog = false;

        // check if our current update status is mandatory. We only care now, since this check will not occur again
        launchedFromMainMenu = (updateManager.getUpdateStatus((PlayFiDevice) null) == UpdateStatus.MANDATORY_UPDATE);

        timeoutCountdownPosition = -1;

        checkForUpdates();
    }

    /**
     * Callback received when a permissions request has been completed
     *
     * @param requestCode  request code passed in while making permission request
     * @param permissions  permissions which were part of the request
     * @param grantResults permission request results for each individual permission part of the request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected PermissionRequest getPermissionHelper() {
        return permissionHelper;
    }

    /**
     * Implement this method to perform tasks on fragment destroy
     */
    @Override
    public void onDestroy() {
        AppLogger.debug(getFragmentTag(), "onDestroy()");
        super.onDestroy();

        // Polling stops before the manager is released below, so no further poll reads from a
        // released manager.
        if (pollingThread != null) {
            pollingThread.stopPolling();
            pollingThread = null;
        }

        if (exitUpdateDialog != null) {
            exitUpdateDialog.dismiss();
            exitUpdateDialog = null;
        }
        if (pairingFailureDialog != null) {
            pairingFailureDialog.dismiss();
            pairingFailureDialog = null;
        }
        if (updateTimeoutDialog != null) {
            updateTimeoutDialog.dismiss();
            updateTimeoutDialog = null;
        }
        if (updateFailureDialog != null) {
            updateFailureDialog.dismiss();
            updateFailureDialog = null;
        }

        updateManager.release();
    }

    /**
     * Implement this method to perform tasks when the fragment is moved out of context
     */
    @Override
    public void onDetach() {
        AppLogger.debug(getFragmentTag(), "onDetach()");
        super.onDetach();
        context = null;
        broadcastManager = null;
        saveDialogState();
    }

    /**
     * Save dialog instance state when the fragment is being detached from the foreground.
     */
    private void saveDialogState() {
        // Each dialog records only whether it was showing and is then dismissed. Its window
        // belongs to the activity being detached, and it is rebuilt with the new context on the
        // next attach.
        savedDialogState = new Bundle();

        if (exitUpdateDialog != null) {
            savedDialogState.putBoolean("com.solrovia.playfi.speaker.ui.update.exit_update_dialog", exitUpdateDialog.isShowing());

            exitUpdateDialog.dismiss();
            exitUpdateDialog = null;
        }
        if (pairingFailureDialog != null) {
            savedDialogState.putBoolean("com.solrovia.playfi.speaker.ui.update.pairing_failure_dialog", pairingFailureDialog.isShowing());

            pairingFailureDialog.dismiss();
            pairingFailureDialog = null;
        }
        if (updateTimeoutDialog != null) {
            savedDialogState.putBoolean("com.solrovia.playfi.speaker.ui.update.update_timeout_dialog", updateTimeoutDialog.isShowing());

            updateTimeoutDialog.dismiss();
            updateTimeoutDialog = null;
        }
        if (updateFailureDialog != null) {
            savedDialogState.putBoolean("com.solrovia.playfi.speaker.ui.update.update_failure_dialog", updateFailureDialog.isShowing());

            updateFailureDialog.dismiss();
            updateFailureDialog = null;
        }
    }

    /**
     * Restore instance state of dialogs when the fragment is being attached to the foreground.
     */
    private void restoreDialogState() {
        boolean isExitUpdateDialogShown = savedDialogState.getBoolean("com.solrovia.playfi.speaker.ui.update.exit_update_dialog", false);
        boolean isPairingFailureDialogShown = savedDialogState.getBoolean("com.solrovia.playfi.speaker.ui.update.pairing_failure_dialog", false);
        boolean isUpdateTimeoutDialogShown = savedDialogState.getBoolean("com.solrovia.playfi.speaker.ui.update.update_timeout_dialog", false);
        boolean isUpdateFailureDialogShown = savedDialogState.getBoolean("com.solrovia.playfi.speaker.ui.update.update_failure_dialog", false);
        savedDialogState.clear();
        savedDialogState = null;


        // At most one dialog is restored, in the order exit, pairing failure, timeout and update
        // failure.
        if (isExitUpdateDialogShown) {
            showExitUpdateDialog();
        } else if (isPairingFailureDialogShown) {
            showPairingFailureDialog();
        } else if (isUpdateTimeoutDialogShown) {
            showDeviceNotFoundDialog();
        } else if (isUpdateFailureDialogShown) {
            showUpdateFailedDialog();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_list_with_header_text;
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = super.createContentView(context, parent, savedInstanceState);

        TextView headerTextView = (TextView) rootView.findViewById(R.id.text1);

        String headerText = getString(R.string.Update_Message_1) + " ";
        headerText += getString(R.string.Update_Message_2);
        headerText += "\n\n";
        headerText += getString(R.string.Update_Message_3);
        headerTextView.setText(headerText);

        return rootView;
    }

    /**
     * Returns an empty list until devices are known and an activity is attached; getString needs
     * the attachment. Rows are disabled and one row is built per updating device, in list order.
     */
    @Override
    protected List<ListItem> buildListItems() {
        ArrayList<ListItem> theList = new ArrayList<>();

        if (updatingDevices != null && getActivity() != null) {
            for (int position = 0; position < updatingDevices.size(); ++position) {
                UpdateDevice device = updatingDevices.get(position);
                ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PROGRESSBAR_ICON);

                item.setTitle(device.getName());
                item.setEnabled(false);

                // make sure device is in a state to show onscreen
                int progressValue = 0;
                // we should have a copy of our latest progress around too...
                if (progressPercentages != null && position < progressPercentages.length) {
                    try {
                        progressValue = progressPercentages[position];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        AppLogger.error(logTag, "caught exception in getting mProgress[ position ]", e);
                    }
                }

                // Rows without a percentage, such as failures, in-use, waiting and finished
                // devices, all pass the same -333 to setProgress.
                DeviceUpdateStatus status = device.getStatus();
                switch (status) {
                    case CONNECTING_DEVICE_FOR_UPDATE: {
                        item.setSubtitle(getString(R.string.Empty_String));
                        item.setIcon(0);

                        // check our downloaded and creating recovery values
                        boolean isRecoveryCreated = false;
                        if (recoveryCreated != null && position < recoveryCreated.length) {
                            isRecoveryCreated = recoveryCreated[position];
                        }
                        // A prerequisite update is set to exactly 10, even when the stored value
                        // is higher. The other types only raise the value to their floor: 33, or
                        // 50 once recovery was created, for a final update, and 10, or 30,
                        // otherwise.
                        if (device.getUpdateType() == DeviceUpdateType.PREREQUISITE_UPDATE) {
                            // prerequisite update starts at 10
                            progressValue = 10;
                        } else if (device.getUpdateType() == DeviceUpdateType.FINAL_UPDATE) {
                            if (isRecoveryCreated) {
                                // final update - check progress and possibly bump to lowest start value 50
                                if (progressValue < 50) {
                                    progressValue = 50;
                                }
                            } else {
                                // final update starting to get connected - check progress and possibly bump to
                                // lowest start value 33
                                if (progressValue < 33) {
                                    progressValue = 33;
                                }
                            }
                        } else {
                            if (isRecoveryCreated) {
                                // check progress and possibly bump to last valid start value 30
                                if (progressValue < 30) {
                                    progressValue = 30;
                                }
                            } else {
                                // check progress and possibly bump to lowest valid start value 10
                                if (progressValue < 10) {
                                    progressValue = 10;
                                }
                            }
                        }

                        // set progress based on updated value
                        item.setProgress(progressValue);

                        break;
                    }
                    case DOWNLOADING: {
                        item.setSubtitle(getString(R.string.Empty_String));
                        item.setIcon(0);

                        int downloadPercentage = device.getDownloadPercentage();
                        // a prerequisite update keeps its last progress value
                        if (device.getUpdateType() != DeviceUpdateType.PREREQUISITE_UPDATE) {
                            // Download progress maps into a band of the bar. For a final update,
                            // 50 + pct / 4 uses integer division: 0 gives 50, 99 gives 74 and 100
                            // gives 75. Otherwise 30 + pct / 2.5 is truncated: 1 gives 30, 50
                            // gives 50 and 100 gives 70. A prerequisite update skips both and
                            // keeps its stored value.
                            if (device.getUpdateType() == DeviceUpdateType.FINAL_UPDATE) {
                                // final update, range is 50 - up to including 75
                                progressValue = 50 + (downloadPercentage / 4);

                            } else {
                                // if no prereq update, range is 30 - up to including 70
                                progressValue = (int) ((double) 30 + ((double) downloadPercentage / 2.5));
                            }
                        }

                        // set progress based on updated value
                        item.setProgress(progressValue);

                        break;
                    }
                    // Installing has no floor of its own and shows the last stored value.
                    case INSTALLING:
                        item.setSubtitle(getString(R.string.Empty_String));
                        item.setIcon(0);

                        // set progress based on updated value
                        item.setProgress(progressValue);

                        break;
                    case CREATING_RECOVERY: {
                        item.setSubtitle(getString(R.string.Empty_String));
                        item.setIcon(0);

                        if (device.getUpdateType() == DeviceUpdateType.FINAL_UPDATE) {
                            // final update - check progress and possibly bump to lowest start value 40
                            if (progressValue < 40) {
                                progressValue = 40;
                            }
                        } else {
                            // Creating recovery - check progress and possibly bump to lowest valid start value 20
                            if (progressValue < 20) {
                                progressValue = 20;
                            }
                        }

                        // set progress based on updated value
                        item.setProgress(progressValue);

                        break;
                    }
                    case RECOVERY_CREATED: {
                        item.setSubtitle(getString(R.string.Empty_String));
                        item.setIcon(0);

                        if (device.getUpdateType() == DeviceUpdateType.FINAL_UPDATE) {
                            // final update - check progress and possibly bump to lowest start value 50
                            if (progressValue < 50) {
                                progressValue = 50;
                            }
                        } else {
                            // Recovery created - check progress and possibly bump to lowest valid start value 30
                            if (progressValue < 30) {
                                progressValue = 30;
                            }
                        }

                        // set progress based on updated value
                        item.setProgress(progressValue);

                        break;
                    }
                    case REBOOTING_FOR_PREREQUISITE:
                    case REBOOTING: {
                        item.setSubtitle(getString(R.string.Empty_String));
                        item.setIcon(0);

                        // check our downloaded and creating recovery values
                        boolean isRecoveryCreated = false;
                        if (recoveryCreated != null && position < recoveryCreated.length) {
                            isRecoveryCreated = recoveryCreated[position];
                        }
                        // Rebooting floors: 33 for a prerequisite update. A final update gets 80
                        // if recovery was created, else 50. Other types get 80 if recovery was
                        // created, else 30.
                        if (device.getUpdateType() == DeviceUpdateType.PREREQUISITE_UPDATE) {
                            // prerequisite update - check progress and possibly bump to lowest start value 33
                            if (progressValue < 33) {
                                progressValue = 33;
                            }
                        } else if (device.getUpdateType() == DeviceUpdateType.FINAL_UPDATE) {
                            // final update
                            if (isRecoveryCreated) {
                                // final update - check progress and possibly bump to lowest start value 80
                                if (progressValue < 80) {
                                    progressValue = 80;
                                }
                            } else {
                                // check progress and possibly bump to lowest valid start value 50
                                if (progressValue < 50) {
                                    progressValue = 50;
                                }
                            }
                        } else {
                            if (isRecoveryCreated) {
                                // check progress and possibly bump to lowest valid start value 80
                                if (progressValue < 80) {
                                    progressValue = 80;
                                }
                            } else {
                                // check progress and possibly bump to lowest valid start value 30
                                if (progressValue < 30) {
                                    progressValue = 30;
                                }
                            }
                        }

                        // set progress based on updated value
                        item.setProgress(progressValue);

                        break;
                    }
                    case PLEASE_WAIT_FOR_FINAL: {
                        item.setSubtitle(getString(R.string.Empty_String));
                        item.setIcon(0);

                        // check our downloaded and creating recovery values
                        boolean isRecoveryCreated = false;
                        if (recoveryCreated != null && position < recoveryCreated.length) {
                            isRecoveryCreated = recoveryCreated[position];
                        }
                        if (device.getUpdateType() == DeviceUpdateType.FINAL_UPDATE) {
                            if (isRecoveryCreated) {
                                // final update - check progress and possibly bump to lowest start value 50
                                if (progressValue < 50) {
                                    progressValue = 50;
                                }
                            } else {
                                // final update - check progress and possibly bump to lowest start value 33
                                if (progressValue < 33) {
                                    progressValue = 33;
                                }
                            }
                        } else {
                            if (isRecoveryCreated) {
                                // check progress and possibly bump to lowest valid start value 30
                                if (progressValue < 30) {
                                    progressValue = 30;
                                }
                            } else {
                                // check progress and possibly bump to lowest valid start value 10
                                if (progressValue < 10) {
                                    progressValue = 10;
                                }
                            }
                        }

                        // set progress based on updated value
                        item.setProgress(progressValue);
                        break;
                    }
                    case PLEASE_WAIT: {
                        item.setSubtitle(getString(R.string.Please_Wait));
                        item.setIcon(0);
                        item.setProgress(-333);
                        break;
                    }
                    case UPDATE_FAILED_TO_INITIALIZE: {
                        item.setSubtitle(getString(R.string.Pairing_Failed));
                        item.setIcon(R.drawable.setup_list_icon_failed_error);
                        item.setProgress(-333);
                        break;
                    }
                    case DEVICE_UNAVAILABLE: {
                        item.setSubtitle(getString(R.string.In_Use));
                        item.setIcon(R.drawable.setup_list_icon_failed_unavailable);
                        item.setProgress(-333);
                        break;
                    }
                    case NOT_UPDATING: {
                        item.setSubtitle(getString(R.string.Please_Wait));
                        item.setIcon(0);
                        item.setProgress(-333);
                        break;
                    }
                    case COMPLETE: {
                        // A prerequisite COMPLETE keeps its last progress, because a final stage
                        // follows.
                        if (device.getUpdateType() != DeviceUpdateType.PREREQUISITE_UPDATE) {
                            item.setSubtitle(getString(R.string.Update_Complete));
                            item.setIcon(R.drawable.setup_list_icon_check_mark);
                            item.setProgress(-333);
                        } else {
                            // Prevent a premature 'complete' from showing up for a pre-req update
                            // Instead of having the set-up completed icon show up, just keep our progress at the same value
                            item.setSubtitle(getString(R.string.Empty_String));
                            item.setIcon(0);

                            // set progress based on updated value
                            item.setProgress(progressValue);
                        }
                        break;
                    }
                    case FAILURE: {
                        item.setSubtitle(getString(R.string.Update_Failed) + " - " + getString(R.string.Try_Again));
                        item.setIcon(R.drawable.setup_list_icon_failed_error);
                        item.setProgress(-333);
                        break;
                    }
                    case TIMEOUT: {
                        // Only log the timeout here
                        AppLogger.error(logTag, "Received Timeout!! Device: " + device.getDeviceId() + ", Status: " + device
                                .getStatus() + ", Download Percentage: " + device.getDownloadPercentage());
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // set our progress as we continue
                if (progressPercentages != null && position < progressPercentages.length) {
                    // Progress is stored back by list position, so the next rebuild starts from
                    // the last shown value and the per-status floors only ever raise it. Rows that
                    // display -333 leave progressValue untouched, so -333 never reaches the array.
                    try {
                        progressPercentages[position] = progressValue;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        AppLogger.error(logTag, "caught exception in setting mProgress[ position ]", e);
                    }
                }

                theList.add(item);
            }
        }

        return theList;
    }

    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem tag) {
        // No follow on based on item clicks
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Fragment;
    }

    @Override
    protected String getFragmentTag() {
        return "UpdatePlayFiDeviceSoftwareFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Updating_PlayFi_Software);
    }

    @Override
    protected boolean isTitleShown() {
        return true;
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    private void refreshList() {
        setListItems(buildListItems());
    }

    /**
     * Extends android.os.Handler to allow for UpdatePlayFiDeviceSoftwareFragment messages while avoiding a possible
     * memory leak.
     */
    private static class UpdatePollHandler extends android.os.Handler {
        /**
         * A weak reference lets a queued poll message outlive the fragment. If the fragment has
         * been collected, the message is simply dropped.
         */
        private final WeakReference<UpdatePlayFiDeviceSoftwareFragment> fragmentRef;

        private UpdatePollHandler(UpdatePlayFiDeviceSoftwareFragment rootFragment) {
            fragmentRef = new WeakReference<>(rootFragment);
        }

        @Override
        public void handleMessage(Message message) {
            UpdatePlayFiDeviceSoftwareFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onPoll();
            }
        }
    }

    /**
     * Broadcast a request to pop back to ModuleFragment.
     */
    private void popToModuleFragment() {
        // Does nothing after onDetach has cleared the broadcast manager.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
        if (broadcastManager != null) {
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Check for and begin any device software updates with updatable status
     */
    private void checkForUpdates() {
        // Retrying always restarts from a clean state: the outcome flags are cleared and the
        // progress and recovery arrays are reallocated, so the bars restart from zero.
        updateComplete = false;
        needsExitDialog = false;
        needsDeviceNotFoundDialog = false;
        needsUpdateFailedDialog = false;
        numberOfUpdatingDevices = 0;

        // Without the permission nothing starts here. The permission callbacks call this method
        // again on grant, or pop back on denial.
        if (getPermissionHelper().hasPermission(R.string.Runtime_Permission_Update_Requirement)) {
            // First make sure we have the updating list
            if (updateManager.initializeUpdate()) {
                updatingDevices = updateManager.getUpdatingDevices();

                int magnitude = updatingDevices.size();
                AppLogger.verbose(logTag, "numberOfUpdatingDevices: " + magnitude);
                // Log the start of a PlayFi update
                controller.logAnalyticsEvent("CapricaUpdateStart", "com.solrovia.pr5utility", "1.2 (20180309) (App Store)", magnitude);

                // flag to track if recovery is created for each device
                recoveryCreated = new boolean[magnitude];

                // We want to ignore any devices that are not available here
                progressPercentages = new int[magnitude];
                // Devices that are in use are not waited for. This count is what onPoll compares
                // the number of finished devices against.
                numberOfUpdatingDevices = 0;
                for (int iter = 0; iter < updatingDevices.size(); iter++) {
                    if (updatingDevices.get(iter).getStatus() == DeviceUpdateStatus.DEVICE_UNAVAILABLE) {
                        continue;
                    }
                    numberOfUpdatingDevices += 1;
                }
                AppLogger.info(logTag, "Number of Devices to Update: " + numberOfUpdatingDevices);

                refreshList();

                // If a polling thread is started, clear it for subsequent update attempts
                if (pollingThread != null) {
                    // Stopping any earlier thread before starting a new one keeps retries from
                    // running two pollers against the same handler.
                    pollingThread.stopPolling();
                    pollingThread = null;
                }

                // Start polling to check for status
                if (pollHandler == null) {
                    // The handler is created on the thread running this method. That is the main
                    // thread from onCreate or a dialog button, so onPoll and the dialog and list
                    // work it triggers run there.
                    pollHandler = new UpdatePollHandler(UpdatePlayFiDeviceSoftwareFragment.this);
                }
                if (pollingThread == null) {
                    // The period value 1000 sets how often onPoll is triggered.
                    pollingThread = new PeriodicHandlerThread(pollHandler, 1000, "UpdatePlayFiDeviceSoftwareFragment PollingThread");
                    pollingThread.start();
                }
            } else {
                // If we failed to initialize to begin the update, show a dialog alert and allow the user to continue
                showPairingFailureDialog();
            }
        }
    }

    /**
     * Polls the updateManager to get the most up-to-date status of any updating devices and updates the list when there
     * are changes to ensure the progress bar reflects the current update percentages.
     */
    private void onPoll() {
        AppLogger.debug(logTag, "onPoll()");

        // The list is fetched again on every poll and can differ in length from the arrays sized
        // in checkForUpdates. Hence the bounds checks on every array access.
        updatingDevices = updateManager.getUpdatingDevices();

        // Some verbose logging on the outputs of the new list
        AppLogger.verbose(logTag, "3 - mListOfUpdatingDevices.size(): " + updatingDevices.size());
        for (int iter = 0; iter < updatingDevices.size(); iter++) {
            boolean isRecoveryCreated = false;
            if (recoveryCreated != null && iter < recoveryCreated.length) {
                isRecoveryCreated = recoveryCreated[iter];
            }
            try {
                if (updatingDevices.get(iter) != null) {
                    AppLogger.warn("temp4", "Update::ProgressThread check print - " + updatingDevices
                            .get(iter).getDeviceId() + ", type: " + updatingDevices.get(iter).getUpdateType() + ", status: " + updatingDevices
                            .get(iter).getStatus() + ", download: " + updatingDevices.get(iter).getDownloadPercentage() + ", recovery " +
                            "complete: " + isRecoveryCreated);
                }
            } catch (IndexOutOfBoundsException e) {
                AppLogger.error(logTag, "IndexOutOfBoundsException on mListOfUpdatingDevices", e);
            }
        }

        // countCompletedDevices also resets numberOfUpdatingDevices to the number of devices whose
        // status is not DEVICE_UNAVAILABLE. It must run before the comparison below, which reads
        // that field. For example, three devices with one DEVICE_UNAVAILABLE and two COMPLETE give
        // 2 == 2, so the update is treated as finished.
        int numberOfUpdatesFound = countCompletedDevices(updatingDevices);

        // Both counts exclude DEVICE_UNAVAILABLE devices. When no device is available, 0 == 0 and
        // the zero branch below asks for the exit dialog.
        if (numberOfUpdatesFound == numberOfUpdatingDevices) {
            AppLogger.info("temp4", "Update ProgressThread - found: " + numberOfUpdatesFound + ", total: " +
                    numberOfUpdatingDevices);
            // if failed, show a retry dialog as needed
            boolean timeoutDevicesFound = allIncompleteDevicesTimedOut(updatingDevices);
            boolean failedDevicesFound = hasFailedDevice(updatingDevices);

            // Send an analytics for each updated device, once the outcome no longer waits on a
            // pending prerequisite stage
            if (numberOfUpdatesFound == 0 || timeoutDevicesFound || failedDevicesFound
                    || !hasPendingPrerequisite(updatingDevices)) {
                sendUpdateAnalytics(updatingDevices);
            }

            // The outcomes are checked in a fixed order: nothing finished, then every unfinished
            // device timed out, then any failure, then success. Only the first match sets a flag,
            // and each of the dialog branches stops polling.
            if (numberOfUpdatesFound == 0) {
                needsExitDialog = true;
                // If a polling thread is started and we are showing this exit dialog, clear it
                if (pollingThread != null) {
                    pollingThread.stopPolling();
                    pollingThread = null;
                }
            } else if (timeoutDevicesFound) {
                needsDeviceNotFoundDialog = true;
                // If a polling thread is started and we are showing this dialog, clear it
                if (pollingThread != null) {
                    pollingThread.stopPolling();
                    pollingThread = null;
                }
            } else if (failedDevicesFound) {
                needsUpdateFailedDialog = true;
                // If a polling thread is started and we are showing this dialog, clear it
                if (pollingThread != null) {
                    pollingThread.stopPolling();
                    pollingThread = null;
                }
            } else {
                // If there are no pending prerequisite updates, we are complete, otherwise, we continue on
                if (!hasPendingPrerequisite(updatingDevices)) {
                    // A prerequisite device that reports COMPLETE still has its final stage ahead.
                    // In that case polling keeps running and no completion is signalled.
                    updateComplete = true;
                }
            }

            handlePollResult();
        } else {
            // This stays true only when every device failed to initialize. An empty list also
            // leaves it true, which requests the exit dialog.
            boolean failedToInitializeFound = true;
            for (int index = 0; index < updatingDevices.size(); ++index) {
                DeviceUpdateStatus updateDeviceStatus = updatingDevices.get(index).getStatus();

                if (updateDeviceStatus != DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE) {
                    failedToInitializeFound = false;
                }
            }

            // only check if we haven't been set
            try {
                if (!needsExitDialog && failedToInitializeFound) {
                    needsExitDialog = true;
                }
            } catch (IndexOutOfBoundsException e) {
                AppLogger.error(logTag, "IndexOutOfBoundsException", e);
            }

            handlePollResult();
        }
    }

    /**
     * Called when it is appropriate to take action on the information gathered by #onPoll.
     */
    private synchronized void handlePollResult() {
        // Synchronized because it can also be reached while dialog buttons change the same flags.
        // When the controller is disconnected, it pops back without showing dialogs or refreshing
        // the list.
        if (!controller.isConnected()) {
            // pop back if we go away, don't get locked in here
            popToModuleFragment();
        }
        // updateDialogShown is used to indicate if an update dialog has been launched..no point showing more than one
        else {
            if (!userDismissed && updateComplete) {
                // If a polling thread is started and we advance out, clear it
                userDismissed = true;
                // userDismissed is set just above, so this branch runs at most once. Polling stops
                // before the completion broadcast hands off to the next screen.
                updateComplete = false;
                if (pollingThread != null) {
                    pollingThread.stopPolling();
                    pollingThread = null;
                }
                Intent jumpToJukebox = new Intent();
                jumpToJukebox.setAction("com.solrovia.playfi.speaker.ui.update.update_complete_fragment");
                assert broadcastManager != null;
                broadcastManager.sendBroadcast(jumpToJukebox);

            } else if (!updateDialogShown && needsExitDialog) {
                // The need flag is cleared together with setting updateDialogShown, so the same
                // dialog is not shown again by the next poll.
                updateDialogShown = true;
                needsExitDialog = false;
                showExitUpdateDialog();

            } else if (!updateDialogShown && needsDeviceNotFoundDialog) {
                updateDialogShown = true;
                needsDeviceNotFoundDialog = false;
                showDeviceNotFoundDialog();

            } else if (!updateDialogShown && needsUpdateFailedDialog) {
                updateDialogShown = true;
                needsUpdateFailedDialog = false;
                showUpdateFailedDialog();
            }

            // Check for recovery creation for each device
            if (recoveryCreated != null) {
                // The flag is a latch: once a device has been seen in RECOVERY_CREATED it stays
                // true after the status moves on. buildListItems relies on this to raise a later
                // REBOOTING row to at least 80 instead of 30.
                for (int iter = 0; iter < recoveryCreated.length; ++iter) {
                    if (iter < updatingDevices.size()) {
                        if (updatingDevices.get(iter).getStatus() == DeviceUpdateStatus.RECOVERY_CREATED) {
                            recoveryCreated[iter] = true;
                        }
                    }
                }
            }

            // Computed from the same list that the next refreshList renders.
            timeoutCountdownPosition = findRebootingDevicePosition(updatingDevices);

            refreshList();
        }
    }

    /**
     * Extracts and sends the analytics for provided updating device.
     *
     * @param listOfDevices The list of updating devices
     */
    private void sendUpdateAnalytics(List<UpdateDevice> listOfDevices) {
        for (int i = 0; i < listOfDevices.size(); ++i) {
            UpdateDevice updateDevice = listOfDevices.get(i);
            DeviceUpdateStatus status = updateDevice.getStatus();
            String deviceId = updateDevice.getDeviceId();
            String capricaUpdateOldToNew = updateManager.getVersionName(updateDevice.getFirmwareVersion()) + " - " + updateManager.getTargetVersionName();
            // errorStatus codes: 0 means complete, 1 failure, 2 failed to initialize and 3
            // timeout. Any other status is sent as -1.
            int errorStatus = -1;

            switch (status) {
                case UPDATE_FAILED_TO_INITIALIZE: {
                    errorStatus = 2;
                    break;
                }
                case TIMEOUT: {
                    errorStatus = 3;
                    break;
                }
                case FAILURE: {
                    errorStatus = 1;
                    break;
                }
                case COMPLETE: {
                    errorStatus = 0;
                    break;
                }
                default:
                    break;
            }

            AppLogger.verbose(logTag, "sendAnalyticsForCapricaUpdateStatus - deviceId: " + deviceId + ", " +
                    "capricaUpdateOldToNew: " + capricaUpdateOldToNew + ", errorStatus: " + errorStatus);
            controller.logAnalyticsEvent("CapricaUpdateStatus", deviceId, capricaUpdateOldToNew, errorStatus);
        }
    }

    /**
     * Counts the devices that are complete, failed, failed to initialize or timed out, and updates the number of
     * devices to update from the devices that are not in use.
     *
     * @param listOfDevices The list of updating devices
     * @return the number of devices that are done updating
     */
    private int countCompletedDevices(List<UpdateDevice> listOfDevices) {
        // numberOfNotInuse counts devices whose status is anything but DEVICE_UNAVAILABLE. The
        // other counter adds up COMPLETE, FAILURE, UPDATE_FAILED_TO_INITIALIZE and TIMEOUT.
        int numberOfNotInuse = 0;
        int numberOfCompletedTimeoutInuseOrFailed = 0;

        for (int i = 0; i < listOfDevices.size(); i++) {
            // We need to take into account a device that will not be completing
            if (listOfDevices.get(i).getStatus() == DeviceUpdateStatus.COMPLETE) {
                numberOfCompletedTimeoutInuseOrFailed += 1;
            } else if (listOfDevices.get(i).getStatus() == DeviceUpdateStatus.FAILURE) {
                numberOfCompletedTimeoutInuseOrFailed += 1;
            } else if (listOfDevices.get(i).getStatus() == DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE) {
                numberOfCompletedTimeoutInuseOrFailed += 1;
            } else if (listOfDevices.get(i).getStatus() == DeviceUpdateStatus.TIMEOUT) {
                numberOfCompletedTimeoutInuseOrFailed += 1;
            }
            if (listOfDevices.get(i).getStatus() != DeviceUpdateStatus.DEVICE_UNAVAILABLE) {
                numberOfNotInuse += 1;
            }
        }

        // A device becoming unavailable or returning during the update changes the target. The
        // last poll's count overwrites the first one.
        if (numberOfNotInuse != numberOfUpdatingDevices) {
            AppLogger.warn(logTag, "Number of Devices to Update was not the same!!! New: " + numberOfNotInuse + " != Old: " +
                    numberOfUpdatingDevices);
            numberOfUpdatingDevices = numberOfNotInuse;
        }

        return numberOfCompletedTimeoutInuseOrFailed;
    }

    /**
     * @param devices The list of devices to check
     * @return whether an available device still has a prerequisite update
     */
    private boolean hasPendingPrerequisite(List<UpdateDevice> devices) {
        // Devices that are in use are ignored, so an unavailable prerequisite device does not hold
        // back completion.
        for (UpdateDevice device : devices) {
            if (device.getUpdateType() == DeviceUpdateType.PREREQUISITE_UPDATE && device.getStatus() != DeviceUpdateStatus.DEVICE_UNAVAILABLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param listOfDevices The list of updating devices
     * @return whether at least one device timed out and every other device is complete, in use or failed
     */
    private boolean allIncompleteDevicesTimedOut(List<UpdateDevice> listOfDevices) {
        // Returns true only when at least one device has TIMEOUT and every device is COMPLETE,
        // FAILURE, UPDATE_FAILED_TO_INITIALIZE, DEVICE_UNAVAILABLE or TIMEOUT. For example,
        // COMPLETE, TIMEOUT and DEVICE_UNAVAILABLE give 2 + 1 == 3, which is true. An empty list
        // gives false.
        int numberOfCompletedInuseOrFailed = 0;
        int numberOfTimeoutDevices = 0;

        for (int i = 0; i < listOfDevices.size(); i++) {
            UpdateDevice device = listOfDevices.get(i);
            if (device.getStatus() == DeviceUpdateStatus.COMPLETE) {
                numberOfCompletedInuseOrFailed += 1;
            } else if (device.getStatus() == DeviceUpdateStatus.FAILURE) {
                numberOfCompletedInuseOrFailed += 1;
            } else if (device.getStatus() == DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE) {
                numberOfCompletedInuseOrFailed += 1;
            } else if (device.getStatus() == DeviceUpdateStatus.DEVICE_UNAVAILABLE) {
                numberOfCompletedInuseOrFailed += 1;
            } else if (device.getStatus() == DeviceUpdateStatus.TIMEOUT) {
                // just use the timeout case
                numberOfTimeoutDevices += 1;
            }
        }

        if (numberOfTimeoutDevices != 0 && numberOfCompletedInuseOrFailed + numberOfTimeoutDevices == listOfDevices.size
                ()) {
            AppLogger.warn(logTag, "allIncompleteDevicesTimedOut -- numberOfCompletedInuseOrFailed: " + numberOfCompletedInuseOrFailed
                    + ", numberOfTimeoutDevices: " + numberOfTimeoutDevices + ", total: " + listOfDevices.size());
            return true;
        }

        return false;
    }

    /**
     * @param listOfDevices The list of updating devices
     * @return whether a device failed or failed to initialize
     */
    private boolean hasFailedDevice(List<UpdateDevice> listOfDevices) {
        // Stops at the first FAILURE or UPDATE_FAILED_TO_INITIALIZE. TIMEOUT does not count as a
        // failure here.
        boolean errorOccurred = false;

        for (int i = 0; i < listOfDevices.size(); i++) {
            if (listOfDevices.get(i).getStatus() == DeviceUpdateStatus.FAILURE) {
                errorOccurred = true;
                break;
            }
            if (listOfDevices.get(i).getStatus() == DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE) {
                errorOccurred = true;
                break;
            }
        }

        return errorOccurred;
    }

    /**
     * @param listOfDevices The list of updating devices
     * @return the position of the rebooting device, or -1 if no device is rebooting or a device is neither rebooting
     * nor finished
     */
    private int findRebootingDevicePosition(final List<UpdateDevice> listOfDevices) {
        // Locks the list object while it is scanned. The result is the index of the last REBOOTING
        // device, but only if every other device is finished or unavailable.
        synchronized (listOfDevices) {
            int position = -1;
            for (int iii = 0; iii < listOfDevices.size(); ++iii) {
                try {
                    AppLogger.info(logTag, "determinePositionToShowTimeoutCountdown - Device(" + iii + "): " + listOfDevices
                            .get(iii).getStatus());
                    if (listOfDevices.get(iii).getStatus() == DeviceUpdateStatus.COMPLETE) {
                        continue;
                    } else if (listOfDevices.get(iii).getStatus() == DeviceUpdateStatus.FAILURE) {
                        continue;
                    } else if (listOfDevices.get(iii).getStatus() == DeviceUpdateStatus.DEVICE_UNAVAILABLE) {
                        continue;
                    } else if (listOfDevices.get(iii).getStatus() == DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE) {
                        continue;
                    } else {
                        if (listOfDevices.get(iii).getStatus() == DeviceUpdateStatus.REBOOTING) {
                            position = iii;
                        } else {
                            AppLogger.info(logTag, "determinePositionToShowTimeoutCountdown - Device(" + iii + "): is not " +
                                    "rebooting " + "and not finished/failed!");
                            // Any device still active in a state other than REBOOTING, including
                            // TIMEOUT, cancels the position.
                            position = -1;
                            break;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    // The loop stops on a concurrent change and returns whatever position it had
                    // found so far.
                    AppLogger.error(logTag, "Caught IndexOutOfBoundsException", e);
                    /*
                     *  The list may change while it is being read
                     */
                    break;
                }
            }
            return position;
        }
    }

    private void showExitUpdateDialog() {
        if (!controller.isConnected()) {
            // pop back if we go away, don't get locked in here
            popToModuleFragment();
        } else {
            if (context == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Back cannot dismiss the dialog. The key listener consumes the first press of key
            // code 84 (KeyEvent.KEYCODE_SEARCH) and passes other keys and repeats through.
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return (keyCode == 84 && event.getRepeatCount() == 0);
                }
            });

            builder.setIcon(R.drawable.warning_icon_yellow);
            builder.setTitle(R.string.Unable_To_Connect_For_Update);
            builder.setMessage(R.string.Unable_To_Connect_For_Update_Verbose);
            builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // remember if we handled this from MainMenuActivity
                    if (launchedFromMainMenu) {
                        // pop the user out of MainMenu - needs to do this as the update is mandatory
                        if (context != null && context instanceof MainMenuActivity) {
                            ((MainMenuActivity) context).exitApplication();
                        }
                    } else {
                        // Outside the mandatory case, Cancel sets userDismissed, which blocks
                        // every later dialog and the completion broadcast before popping back.
                        updateDialogShown = false;
                        userDismissed = true;
                        popToModuleFragment();
                    }
                }
            });
            builder.setNegativeButton(R.string.Try_Again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the flag before retrying lets the outcome of the new attempt show
                    // its own dialog.
                    updateDialogShown = false;
                    checkForUpdates();
                }
            });

            exitUpdateDialog = builder.create();
            // The dialog is built but not shown once the user has left or the activity is
            // finishing. A failure to show pops back rather than leaving the screen without a way
            // out.
            if (!userDismissed && !getActivity().isFinishing()) {
                try {
                    exitUpdateDialog.show();
                } catch (Exception e) {
                    AppLogger.error(logTag, "An issue occurred with the exit dialog!", e);
                    popToModuleFragment();
                }
            }
        }
    }

    private void showPairingFailureDialog() {
        if (!controller.isConnected()) {
            // pop back if we go away, don't get locked in here
            popToModuleFragment();
        } else {
            if (context == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return (keyCode == 84 && event.getRepeatCount() == 0);
                }
            });

            builder.setIcon(R.drawable.warning_icon_yellow);
            builder.setTitle(R.string.Unable_To_Pair_For_Update);
            builder.setMessage(R.string.Unable_To_Pair_For_Update_Verbose);
            builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // remember if we handled this from MainMenuActivity
                    if (launchedFromMainMenu) {
                        // pop the user out of MainMenu - needs to do this as the update is mandatory
                        if (context != null && context instanceof MainMenuActivity) {
                            ((MainMenuActivity) context).exitApplication();
                        }
                    } else {
                        updateDialogShown = false;
                        userDismissed = true;
                        popToModuleFragment();
                    }
                }
            });
            builder.setNegativeButton(R.string.Try_Again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateDialogShown = false;
                    checkForUpdates();
                }
            });

            pairingFailureDialog = builder.create();
            if (!userDismissed && !getActivity().isFinishing()) {
                try {
                    pairingFailureDialog.show();
                } catch (Exception e) {
                    AppLogger.error(logTag, "An issue occurred with the exit dialog!", e);
                    popToModuleFragment();
                }
            }
        }
    }

    private void showDeviceNotFoundDialog() {
        if (!controller.isConnected()) {
            // pop back if we go away, don't get locked in here
            popToModuleFragment();
        } else {
            if (context == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return (keyCode == 84 && event.getRepeatCount() == 0);
                }
            });

            builder.setIcon(R.drawable.warning_icon_yellow);
            builder.setTitle(R.string.Device_Not_Found);
            builder.setMessage(R.string.Updated_Device_Not_Found);
            builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateDialogShown = false;

                    // remember if we handled this from MainMenuActivity
                    if (launchedFromMainMenu) {
                        // pop the user out of MainMenu - needs to do this as the update is mandatory
                        if (context != null && context instanceof MainMenuActivity) {
                            ((MainMenuActivity) context).exitApplication();
                        }
                    } else if (hasFailedDevice(updatingDevices)) {
                        // Show failed message as needed
                        updateDialogShown = true;
                        showUpdateFailedDialog();
                    } else {
                        // pop the user out to MS page
                        userDismissed = true;
                        popToModuleFragment();
                    }
                }
            });
            builder.setNegativeButton(R.string.Search_Again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Check if we need to re-find some devices
                    updateDialogShown = false;
                    // Search Again does not restart polling. It checks the refreshed list once:
                    // another timeout shows this dialog again, a failure shows the failure dialog,
                    // and otherwise the flow pops back.
                    updatingDevices = updateManager.refreshDevices(updatingDevices);

                    // See if all devices have timed out
                    if (allIncompleteDevicesTimedOut(updatingDevices)) {
                        // Show timed out message as needed
                        updateDialogShown = true;
                        showDeviceNotFoundDialog();
                    }
                    // See if other devices have failed
                    else if (hasFailedDevice(updatingDevices)) {
                        // Show failed message as needed
                        updateDialogShown = true;
                        showUpdateFailedDialog();
                    } else {
                        // pop the user out to MS page
                        userDismissed = true;
                        popToModuleFragment();
                    }
                }
            });

            updateTimeoutDialog = builder.create();
            if (!userDismissed && !getActivity().isFinishing()) {
                try {
                    updateTimeoutDialog.show();
                } catch (Exception e) {
                    AppLogger.error(logTag, "An issue occurred with the exit dialog!", e);
                    popToModuleFragment();
                }
            }
        }
    }

    private void showUpdateFailedDialog() {
        if (!controller.isConnected()) {
            // pop back if we go away, don't get locked in here
            popToModuleFragment();
        } else {
            if (context == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return (keyCode == 84 && event.getRepeatCount() == 0);
                }
            });

            builder.setTitle(R.string.Update_Failed);
            builder.setMessage(R.string.Update_Failed_Verbose);
            builder.setNegativeButton(R.string.Try_Again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateDialogShown = false;
                    checkForUpdates();
                }
            });
            builder.setPositiveButton(R.string.Usb_Update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // AlertDialog buttons dismiss the dialog on click. The failure dialog is
                    // therefore built and shown again after the browser opens, so the user can
                    // still retry or cancel.
                    updateDialogShown = false;
                    ApplicationSingleton.getInstance().openBrowser(context, Uri.parse(ApplicationSingleton.getInstance()
                            .getTroubleShootingUrl(2)));

                    // make sure to keep showing failed dialog
                    updateDialogShown = true;
                    showUpdateFailedDialog();
                }
            });
            builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // remember if we handled this from MainMenuActivity
                    if (launchedFromMainMenu) {
                        // pop the user out of MainMenu - needs to do this as the update is mandatory
                        if (context != null && context instanceof MainMenuActivity) {
                            ((MainMenuActivity) context).exitApplication();
                        }
                    } else {
                        updateDialogShown = false;
                        userDismissed = true;
                        popToModuleFragment();
                    }
                }
            });

            updateFailureDialog = builder.create();
            if (!userDismissed && !getActivity().isFinishing()) {
                try {
                    updateFailureDialog.show();
                } catch (Exception e) {
                    AppLogger.error(logTag, "An issue occurred with the exit dialog!", e);
                    popToModuleFragment();
                }
            }
        }
    }

}
