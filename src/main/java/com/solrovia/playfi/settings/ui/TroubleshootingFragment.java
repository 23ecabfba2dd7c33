/*
 * Shows a two-row troubleshooting menu. One row requests the FAQ screen by local broadcast; the
 * other reboots every device the controller reports, through a RebootLoader run by the loader
 * manager. The loader returns 0 when the reboot was sent, 1 when pairing for the reboot failed,
 * and 2 when the controller is not ready or there is nothing to reboot. onLoadFinished turns these
 * codes into an exit-application broadcast or a toast. A spinner dialog covers the run, and
 * loaderInitialized plus the dialog state are saved, so a recreated fragment reattaches to the
 * loader and shows the dialog again.
 */
package com.solrovia.playfi.settings.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.webserver.WebServerManager;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This fragment displays the Troubleshooting page for the application.
 */
public class TroubleshootingFragment extends BaseListFragment2 implements
        LoaderManager.LoaderCallbacks<Integer> {

    private LocalBroadcastManager broadcastManager;

    /**
     * True from the reboot click until onLoadFinished; saved so restoreState knows whether to
     * reattach to the loader.
     */
    private boolean loaderInitialized;

    /**
     * At most one exists at a time: showPleaseWait dismisses the previous dialog before creating a
     * new one.
     */
    private ProgressDialog progressDialog;

    /**
     * The same id is used for creation, lookup and destruction of the reboot loader.
     */
    private static final int REBOOT_LOADER_ID = 1001;

    /**
     * Being static, it holds no implicit reference to the fragment across recreation and works
     * only through the controller singleton.
     */
    private static class RebootLoader extends AsyncTaskLoader<Integer> {

        private PlayFiController controller = PlayFiController.getInstance();

        RebootLoader(Context context) {
            super(context);
        }

        @Override
        public Integer loadInBackground() {
            AppLogger.verbose("RebootAsyncTaskLoader", "loadInBackground called");
            // 2 is the default result, which is also what is returned when the controller is not
            // ready.
            int returnValue = 2;

            boolean weArePaired;

            // When paired, all devices are rebooted directly. When not paired, the loader first
            // pairs with a suitable device and then reboots.
            if (controller.isReady()) {

                weArePaired = controller.isPaired();
                if (weArePaired) {
                    List<PlayFiDevice> devices = controller.getDevices();
                    if (devices != null && devices.size() > 0) {
                        AppLogger.verbose("RebootAsyncTaskLoader", "Restarting " + devices.size() + " devices");
                        controller.rebootDevices(devices);

                        try {
                            // The result is delivered only after this pause, so the exit broadcast
                            // in onLoadFinished follows the reboot request by at least two
                            // seconds. An interrupt only shortens the wait.
                            Thread.sleep(2000);
                        } catch (InterruptedException ignored) {
                            AppLogger.error("RebootAsyncTaskLoader", "Thread Interrupted");
                        }
                        returnValue = 0;
                    } else {
                        returnValue = 2;
                    }
                } else {
                    List<PlayFiDevice> devices = controller.getDevices();
                    if (devices != null && devices.size() > 0) {
                        AppLogger.verbose("RebootAsyncTaskLoader", "Restarting " + devices.size() + " devices");

                        // Pair with the first device that is not a speaker excluded from pairing
                        PlayFiDevice pairTo = null;
                        for (PlayFiDevice device : devices) {
                            // A device qualifies unless it is a speaker the controller reports as
                            // unpairable. For example, with [unpairable speaker, non-speaker], the
                            // second device is chosen.
                            if (device.getRole() != ControllerEnums.DeviceRole.SPEAKER
                                    || !controller.isUnpairable(device)) {
                                pairTo = device;
                                break;
                            }
                        }

                        if (pairTo != null) {
                            AppLogger.verbose("RebootAsyncTaskLoader", "Pairing for reboot to " + pairTo.getName());
                            // The call's outcome is not read here; pairing is confirmed by polling
                            // isPaired below.
                            controller.pairWithDevice(4000000, "PAIRING_KEY_PLACEHOLDER", pairTo);

                            // Polls once a second for at most 20 tries, so pairing gets about 20
                            // seconds; the loop exits at the first check that reports paired.
                            for (int i = 0; i < 20; i++) {
                                try {
                                    AppLogger.verbose("RebootAsyncTaskLoader", "i - " + i);
                                    Thread.sleep(1000);
                                } catch (InterruptedException ignored) {
                                    AppLogger.error("RebootAsyncTaskLoader", "Thread Interrupted");
                                }

                                if (controller.isPaired()) {
                                    AppLogger.verbose("RebootAsyncTaskLoader", "weArePaired for reboot - " + i);
                                    break;
                                }
                            }

                            // Checked again because the loop can run out its last try without
                            // pairing; that case returns 1.
                            if (controller.isPaired()) {
                                controller.rebootDevices(devices);

                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException ignored) {
                                    AppLogger.error("RebootAsyncTaskLoader", "Thread Interrupted");
                                }
                                returnValue = 0;
                            } else {
                                returnValue = 1;
                            }
                        } else {
                            returnValue = 2;
                        }
                    } else {
                        returnValue = 2;
                    }
                }

            }

            return returnValue;
        }

    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // Reset on each attach; restoreState may set it back from saved state.
        loaderInitialized = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissed so the dialog's window does not outlive the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void saveState(Bundle outState, String logTag) {
        if (progressDialog != null) {
            // Recorded only when a dialog exists; otherwise the key is absent and restoreState
            // reads false.
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
        outState.putBoolean("loader_initialized", loaderInitialized);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String savedLogTag) {
        if (savedInstanceState.getBoolean("please_wait_dialog", false)) {
            this.showPleaseWait();
        }

        // Reattach to the reboot loader if it was running
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");

        if (loaderInitialized) {
            // If the loader manager still holds the loader, initLoader reconnects these callbacks
            // to it. If not, initLoader creates a fresh one that must be started with forceLoad,
            // which begins the reboot sequence again from the start.
            boolean created = getLoaderManager().getLoader(REBOOT_LOADER_ID) == null;
            Loader<Integer> loader = getLoaderManager().initLoader(REBOOT_LOADER_ID, null, this);
            if (created) {
                loader.forceLoad();
            }
        }
    }

    @Override
    protected List<ListItem> createListItems() {

        List<ListItem> listItems = new ArrayList<>();

        // Build the list of troubleshooting entries
        ListItem faqItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
        faqItem.setText((CharSequence)getString(R.string.FAQ));
        // Tags drive onItemClick: 0 requests the FAQ and 1 starts the reboot.
        faqItem.setTag(0);
        listItems.add(faqItem);

        ListItem rebootItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
        rebootItem.setText((CharSequence)getString(R.string.Reboot_All));
        rebootItem.setTag(1);
        listItems.add(rebootItem);

        return listItems;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        Intent i;
        int tag = (Integer)listItem.getTag();

        if (tag == 0) {
            i = new Intent();
            i.setAction("com.solrovia.playfi.settings.faq");
            broadcastManager.sendBroadcast(i);
        } else if (tag == 1) {
            // Reboot All
            loaderInitialized = true;
            // forceLoad is needed because initLoader alone does not start this AsyncTaskLoader's
            // work.
            getLoaderManager().initLoader(REBOOT_LOADER_ID, null, this).forceLoad();
        } else if (tag == 100) {
            //WebServer logging
            ApplicationSingleton app = ApplicationSingleton.getInstance();
            WebServerManager webServerManager = WebServerManager.getInstance();

            webServerManager.logHostedFiles();

            for (ApplicationSingleton.MusicService service : ApplicationSingleton.MusicService.values()) {
                AppLogger.verbose(logTag, "WebServerApp - " + app.getHostedServiceIconUrl(service));
            }
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    protected String getFragmentTag() {
        return "TroubleshootingFragment";
    }

    @Override
    protected CharSequence getTitleText() {
        return getResources().getString(R.string.Troubleshooting);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected Drawable getBackIcon() {
        Drawable stackedIcon = ApplicationSingleton.getInstance().combineImages(
                getResources(),
                R.drawable.generic_noskin_ic_arrow_back_small,
                R.drawable.ic_settings_troubleshooting).mutate();

        Drawable compatIcon = DrawableCompat.wrap(stackedIcon);
        DrawableCompat.setTint(compatIcon, ContextCompat.getColor(getActivity(), R.color.modular_menu_icon_color));

        return compatIcon;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        AppLogger.verbose(logTag, "onCreateLoader called");

        // The dialog is shown when the loader is created. A reattached loader is not recreated, so
        // in that case restoreState brings the dialog back from the saved flag.
        showPleaseWait();

        return new RebootLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer returnVal) {
        AppLogger.verbose(logTag, "onLoadFinished called");

        dismissPleaseWait();

        loaderInitialized = false;
        // Destroying the loader drops its cached result; otherwise a later initLoader with this id
        // would hand back the old result instead of starting a new reboot.
        getLoaderManager().destroyLoader(REBOOT_LOADER_ID);

        // Codes are as set in loadInBackground; any other value shows nothing.
        switch (returnVal) {
            case 0:
                // Reboot sent, exit the application
                Intent i = new Intent();
                // Code 0: the reboot was sent, so the application is asked to exit through a local
                // broadcast.
                i.setAction("com.solrovia.playfi.settings.exit_application");
                broadcastManager.sendBroadcast(i);
                break;
            case 1:
                // Pairing failed
                Activity activity = getActivity();
                // Code 1: pairing did not complete within the polling window.
                Toast.makeText(activity.getApplicationContext(), R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // No devices detected
                activity = getActivity();
                Toast.makeText(activity.getApplicationContext(), R.string.No_Devices_Detected, Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        AppLogger.verbose(logTag, "onLoaderReset called");
    }

    private void showPleaseWait() {
        // Dismissing first keeps a repeated call from leaving an earlier dialog on screen with no
        // reference to it.
        dismissPleaseWait();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                // Consumes the first press of the search key so it cannot act behind the dialog;
                // back is already blocked by setCancelable(false).
                return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
            }
        });
        progressDialog.show();
    }

    private void dismissPleaseWait() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
