package com.solrovia.playfi.speaker.ui.startup;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solrovia.playfi.ActivityNavigator;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.ControllerEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.setup.ScanListener;
import com.solrovia.playfi.sdk.setup.SetupDevice;
import com.solrovia.playfi.sdk.setup.SetupManager;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.settings.ui.permissions.PermissionsActivity;
import com.solrovia.playfi.widget.ActionBarFragment;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.PermissionRequest;
import com.solrovia.pr5utility.R;
import com.transitionseverywhere.TransitionManager;

import java.util.List;

/**
 * This is the fragment that handles searching. It will always try to proceed to the next step if it finds a speaker.
 * There might be multiple speakers found while searching, but we don't care at this point beyond that.
 */
public class SearchFragment extends ActionBarFragment implements ControllerEventListener, ScanListener {

    // Constants

    private final static String SEARCH_STATE_KEY = "search_state_enum";
    /**
     * Wait of 3000 ms (3 s) in searching-only mode before the search message is shown.
     */
    private final static int DELAY_TO_SHOW_SEARCH_TEXT = 3000;
    private final static String BROADCAST_SEARCH_FRAGMENT_COMPLETE = "com.solrovia.playfi.speaker.startup.search_fragment_complete";
    public static final String BROADCAST_SEARCH_FRAGMENT_COMPLETE_EXTRA = "com.solrovia.playfi.speaker.startup.search_fragment_complete.extra";
    public static final String BROADCAST_SEARCH_FRAGMENT_CLEAR_UPDATE_REQUIRED = "com.solrovia.playfi.speaker.startup.search_fragment_clear_update_required";

    // Enums

    private enum SearchState {
        /**
         * Saved across recreation under SEARCH_STATE_KEY. PROCEED_TO_SETUP means a speaker was
         * reported, and onPause then leaves scanning running.
         */
        SEARCH_PROGRESS_ONLY, SEARCH_MESSAGE, SEARCH_AND_SETUP_MESSAGE, PROCEED_TO_SETUP
    }

    // Variables/Objects

    private SearchState searchState;
    private Handler handler;
    private SetupManager discoveryManager;
    private PlayFiController setupController;
    private UpdateManager updateManager;
    private LocalBroadcastManager broadcastManager;
    private PermissionRequest permissionHelper;

    // Views

    @BindView(R.id.rootLayout) ViewGroup mRootLayout;
    @BindView(R.id.text1) TextView mTextView1;
    @BindView(R.id.button1) Button mButton1;

    // Butterknife
    private Unbinder unbinder;

    @Override
    public void onControllerEvent(ControllerEvent event, String deviceId, ControllerEnums.ZoneType zoneType) {
        // Only these two events matter here; all others are ignored.
        switch (event) {
            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED:
                List<PlayFiDevice> devices = setupController.getDevices();
                // Once a device is known and the update status is anything but NO_UPDATE, the
                // listener removes itself. The clear broadcast is then sent at most once until
                // onResume registers it again.
                if (devices != null && devices.size() > 0 && updateManager.getUpdateStatus((PlayFiDevice) null) != UpdateStatus.NO_UPDATE) {
                    // Device need update is found
                    setupController.removeControllerEventListener(this);
                    // Ask for the update-required flag to be cleared
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_SEARCH_FRAGMENT_CLEAR_UPDATE_REQUIRED);
                    broadcastManager.sendBroadcast(intent);
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        discoveryManager = SetupManager.getInstance();
        setupController = PlayFiController.getInstance();
        updateManager = UpdateManager.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);

        // Setup our handler
        handler = new Handler(Looper.getMainLooper());

        PermissionCallbacks permissionCallbacks = new PermissionCallbacks() {
            @Override
            public void onRuntimePermissionsGranted() {
                AppLogger.debug(logTag, "Permission - onRuntimePermissionsGranted");
                // When the permission is granted, the location check runs again and starts the scan.
                // A result that arrives before onResume is left to its check.
                if (isResumed()) {
                    ensureLocationEnabled();
                }
            }

            @Override
            public void onRuntimePermissionsDenied() {
                AppLogger.debug(logTag, "Permission - onRuntimePermissionsDenied");
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.Runtime_Permission_Denied_Location,
                        Toast.LENGTH_SHORT).show();
                stopDiscovery();
            }

            @Override
            public void onRuntimePermissionsRationaleCanceled() {
                AppLogger.debug(logTag, "Permission - onRuntimePermissionsRationaleCanceled");
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.Runtime_Permission_Denied_Location,
                        Toast.LENGTH_SHORT).show();
                stopDiscovery();
            }
        };

        // Built in onAttach so it exists before onResume calls ensureLocationEnabled and before
        // any permission result arrives.
        permissionHelper = new PermissionRequest(this,
                Manifest.permission.ACCESS_COARSE_LOCATION, permissionCallbacks, false,
                SearchFragment.class.getName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are passed to the helper, which calls one of the callbacks built in onAttach.
        permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns the permission helper for this module.
     * @return The permission helper.
     */
    public PermissionRequest getPermissionHelper() {
        return permissionHelper;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Update;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Inflate our layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.startup_fragment_search, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Restoring here keeps the searching stage across rotation instead of restarting the 3 s
        // timer.
        if (savedInstanceState != null) {
            // Retrieve state from savedInstanceState
            searchState = (SearchState) savedInstanceState.getSerializable(SEARCH_STATE_KEY);
        }

        if (searchState == null) {
            searchState = SearchState.SEARCH_PROGRESS_ONLY;

        }
        AppLogger.debug(getLogTag(), "mSearchStateEnum: " + searchState);
        switch(searchState) {
            case SEARCH_MESSAGE:
                // Restore state for display initialization
                setSearchMessageState(false);
                // The widening step was removed with the old view, so it is posted again.
                handler.postDelayed(showSearchMessageTask, DELAY_TO_SHOW_SEARCH_TEXT);
                break;
            case SEARCH_AND_SETUP_MESSAGE:
                // Restore state for display initialization
                setSearchAndSetupMessageState(false);
                break;
            case SEARCH_PROGRESS_ONLY:
            // PROCEED_TO_SETUP also ends up here, so the message timer is posted again and will
            // set the state to SEARCH_MESSAGE.
            default:
                // Setup time-out for the search message
                handler.postDelayed(showSearchMessageTask, DELAY_TO_SHOW_SEARCH_TEXT);
                break;
        }

        mTextView1.setMovementMethod(ScrollingMovementMethod.getInstance());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listen before a scan can start, so no result is missed.
        discoveryManager.addScanListener(this);
        // Scanning is started only in this state. Coming back from the location settings screen
        // checks again.
        if (searchState == SearchState.SEARCH_AND_SETUP_MESSAGE) {
            ensureLocationEnabled();
        }

        // Register event listener to listen to need update scenarios
        setupController.addControllerEventListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Results are received only while resumed.
        discoveryManager.removeScanListener(this);

        // After a speaker was reported, scanning is left running for the next step.
        if (searchState != SearchState.PROCEED_TO_SETUP) {
            stopDiscovery();
        }

        // Unregister event listener
        setupController.removeControllerEventListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(showSearchMessageTask);
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The handler lives on the main looper and outlives the fragment, so the pending task must
        // be removed.
        handler.removeCallbacks(showSearchMessageTask);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in createView.
        outState.putSerializable(SEARCH_STATE_KEY, searchState);
    }

    @Override
    protected String getLogTag() {
        return "SearchFragment";
    }

    @Override
    protected boolean showsActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Solrovia_PR5_Utility);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected boolean isShowHomeEnabled() {
        return true;
    }

    /**
     * Action taken when <i>troubleshoot</i> button is clicked
     */
    @OnClick(R.id.button1)
    public void troubleshoot() {
        AppLogger.debug(getLogTag(), "troubleshoot()");

        ApplicationSingleton.getInstance()
                .openBrowser(getActivity(), Uri.parse(ApplicationSingleton.getInstance()
                        .getTroubleShootingUrl(1)));
    }

    /**
     * Action taken when <i>proceed</i> button is clicked
     */
    @OnClick(R.id.button2)
    public void proceedToCloseApp() {
        AppLogger.debug(getLogTag(), "proceedToCloseApp()");

        getActivity().onBackPressed();
    }

    /**
     * Sets the the state of this fragment. Shows searching message. Call this method if you want the searching
     * message to be shown without any time-out.
     * @param animate Whether or not to animate the layout change.
     */
    private synchronized void setSearchMessageState(boolean animate) {
        // Only the state changes here. The layout is expected to show the message already.
        searchState = SearchState.SEARCH_MESSAGE;

        if (animate) {
            animateLayoutChange();
        }
    }

    /**
     * Sets the state of this fragment to show the searching message for both set up and not set up speakers.
     * @param animate Whether or not to animate the layout change.
     */
    private synchronized void setSearchAndSetupMessageState(boolean animate) {
        searchState = SearchState.SEARCH_AND_SETUP_MESSAGE;

        if (animate) {
            animateLayoutChange();
        }

        mTextView1.setText(R.string.Searching_both_setup_and_not);
        mButton1.setVisibility(View.GONE);
    }

    /**
     * Animates the layout change.
     */
    private void animateLayoutChange() {
        // Animates whatever view changes follow within the same frame.
        TransitionManager.beginDelayedTransition(mRootLayout);
    }

    /**
     * Ensures that location is enabled and starts discovery if so.
     * @return True if the permission is granted and location is enabled, False if not.
     */
    private boolean ensureLocationEnabled() {
        // True only when scanning was actually started. If the permission is missing, nothing
        // starts and the permission callbacks take over.
        boolean stopSearch = false;
        if (getPermissionHelper().checkPermission(R.string.Runtime_Permission_Setup_Main_Menu_Explanation)) {
            // On M and later, scanning waits until location services are on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !ApplicationSingleton.getInstance().isLocationEnabled()) {
                AppLogger.info(logTag, "!isLocationEnabled()");
                showLocationDialog();
            } else {
                discoveryManager.startScanning();
                stopSearch = true;
            }
        }
        return stopSearch;
    }

    /**
     * Convenience method to stop the discovery manager.
     */
    private void stopDiscovery() {
        discoveryManager.stopScanning();
    }

    /**
     * Shows the location dialog so the user can turn it on.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Location);
        builder.setMessage(R.string.Runtime_Permission_Setup_Requirement);
        // Not cancelable, so the user must choose Enable or Cancel. Cancel only closes the dialog,
        // and scanning stays off until the next onResume check.
        builder.setCancelable(false);

        // Disable the search button.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first search-key press so it cannot act on the dialog. Repeats are
                // passed on.
                return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
            }
        });

        builder.setPositiveButton(R.string.Enable,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
    
    /**
     * Setup has finished. Either proceed to the permissions page if permissions are needed, or notify the startup 
     * activity that this step is finished.
     *
     * @param multipleSpeakersInRange True if there are multiple speakers in range, false if not.
     */
    private void notifySetupComplete(boolean multipleSpeakersInRange) {
        // When the permissions page is shown, the state stays the same and no broadcast is sent. A
        // later scan result tries again.
        if (!showPermissionsIfNeeded()) {
            // Broadcast that discovery is complete
            searchState = SearchState.PROCEED_TO_SETUP;
            Intent intent = new Intent();
            intent.setAction(BROADCAST_SEARCH_FRAGMENT_COMPLETE);
            intent.putExtra(BROADCAST_SEARCH_FRAGMENT_COMPLETE_EXTRA, multipleSpeakersInRange);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Shows the permissions activity if permissions are needed.
     * @return True if permissions needed to be shown, false if permissions aren't needed.
     */
    private boolean showPermissionsIfNeeded() {
        boolean showedPermissions = false;
        // Only for the exact release string "6.0", and only while the write-settings permission is
        // not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && "6.0".equalsIgnoreCase(Build.VERSION.RELEASE) 
                && !Settings.System.canWrite(getActivity().getApplicationContext())) {
            showedPermissions = true;
            Bundle args = new Bundle();
            args.putBoolean("com.solrovia.playfi.settings.ui.permissions.extra_add_flag_to_back", false);
            // Show the permissions page on the next step.
            ActivityNavigator.startActivity(getActivity(), PermissionsActivity.class,
                    ActivityNavigator.TransitionType.NO_ANIMATION, args);
        }
        return showedPermissions;
    }

    /////////////////////////////////////////////////////////////
    // Discovery Listeners
    /////////////////////////////////////////////////////////////

    @Override
    public void onScanResults(List<SetupDevice> devices) {
        int count = devices.size();
        AppLogger.debug(getLogTag(), "setupDevicesDiscovered: " + count);

        // An empty result list is ignored. Two or more devices set the multiple-speakers flag; for
        // example, 3 devices gives true.
        if (count > 0) {
            notifySetupComplete(count > 1);
        }
    }

    /////////////////////////////////////////////////////////////
    // Runnables
    /////////////////////////////////////////////////////////////

    private final Runnable showSearchMessageTask = new Runnable() {
        public void run() {
            // The search message comes first. After the same delay again the search widens to
            // speakers waiting for setup, whose Wi-Fi scan needs location.
            if (searchState == SearchState.SEARCH_MESSAGE) {
                setSearchAndSetupMessageState(true);
                ensureLocationEnabled();
            } else {
                setSearchMessageState(true);
                handler.postDelayed(this, DELAY_TO_SHOW_SEARCH_TEXT);
            }
        }
    };
}
