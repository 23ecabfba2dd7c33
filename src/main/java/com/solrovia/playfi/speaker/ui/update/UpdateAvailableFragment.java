/*
 * Shows the update screen for a speaker and uses the update manager's status to choose which of
 * three flows the button drives: surround-sound settings, an external instruction page for
 * unsupported devices, or the normal update path. onAttach must run first, because it fetches the
 * controller and local broadcast manager that the click handlers use. onCreateView then builds and
 * binds the view and sets the text, listeners and action-bar title, and onDestroyView releases the
 * bindings. Navigation happens through local broadcasts, mostly a pop back to the screen tagged as
 * the module fragment, rather than through direct fragment transactions.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.update.ExpansionFiles;
import com.solrovia.pr5utility.R;

/**
 * Fragment class to display update available pages and to initiate update when the {@link Button} is clicked.
 */
public class UpdateAvailableFragment extends Fragment {

    private static String TAG = "UpdateAvailableFragment";

    /**
     * Filled in by the generated binder during onCreateView and nulled again in onDestroyView, so
     * these three fields can be used only between those two calls.
     */
    @BindView(R.id.image)
    ImageView mDownloadIconView;

    @BindView(R.id.text1)
    TextView mDescriptionView;

    @BindView(R.id.button1)
    Button mUpdateButton;

    private LocalBroadcastManager broadcastManager;
    private PlayFiController deviceController;
    private int clickCounter; // Counts how many times mDownloadIconView has been clicked

    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(TAG, "onAttach called");
        super.onAttach(context);

        // Both are cached here because onAttach runs before onCreateView, and the click listeners
        // created there read these fields.
        deviceController = PlayFiController.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug(TAG, "onCreateView called");

        Context context = inflater.getContext();
        // Wrapping the inflater's context in the update theme styles this layout without changing
        // the host activity's theme. Inflating with attachToRoot false leaves it to the fragment
        // system to add the view.
        Context themedContext = new ContextThemeWrapper(context, R.style.Theme_Update);
        LayoutInflater themedInflater = LayoutInflater.from(themedContext);
        View view = themedInflater.inflate(R.layout.update_fragment_download, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Reset on each view creation, so the debug tap count starts over whenever the view is
        // rebuilt.
        clickCounter = 0;

        final UpdateManager updateManager = UpdateManager.getInstance();
        // The cast selects the device-typed overload of getUpdateStatus, called with a null
        // device. The result is read once here to pick the text and listeners, and read again when
        // the button is clicked.
        UpdateStatus updateType = updateManager.getUpdateStatus((PlayFiDevice) null);
        // Recovery updates are handled exactly like mandatory ones, for both the description and
        // the title.
        boolean bMandatoryUpdate = updateType == UpdateStatus.MANDATORY_UPDATE || updateType == UpdateStatus.RECOVERY_UPDATE;
        boolean bObsoleteUpdate = updateType == UpdateStatus.NO_LONGER_SUPPORTED;
        boolean bSurroundUpdate = isSurroundUpdate();

        AppLogger.verbose(TAG, "updateType: " + updateType + ", bMandatoryUpdate: " + bMandatoryUpdate + ", bObsoleteUpdate: " + bObsoleteUpdate + ", bSurroundUpdate: " + bSurroundUpdate);

        // Set View
        mDescriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Surround takes priority over obsolete, and obsolete over mandatory. For example, a
        // surround update whose status is MANDATORY_UPDATE shows the surround text and the
        // surround button. When none of the three applies, the description keeps whatever text the
        // layout defines.
        if (bSurroundUpdate) {
            mDescriptionView.setText(R.string.Surround_Sound_Disband_Explain);
        } else if (bObsoleteUpdate) {
            // Only the obsolete case hides the icon, which also puts the debug tap counter out of
            // reach there.
            mDownloadIconView.setVisibility(View.GONE);
            mDescriptionView.setText(getResources().getString(R.string.Update_PlayFi_Obsolete_Message));
        } else if (bMandatoryUpdate) {
            mDescriptionView.setText(getResources().getString(R.string.A_Special_Solrovia_PR5_Update_Is_Needed));
        }

        // Set Listener
        if ( bSurroundUpdate ) {
            // Update button for Surround Sound update
            mUpdateButton.setText(R.string.Surround_Settings);
            // The debouncing listener ignores a click that arrives while a previous click is still
            // being handled, so a quick double tap sends these broadcasts only once.
            mUpdateButton.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // LocalBroadcastManager delivers in the order sent, so receivers get the pop
                    // to the module screen before the request to open the surround list. That
                    // request carries UpdateEntry set to true.
                    Intent popBackIntent = new Intent();
                    popBackIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
                    popBackIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
                    broadcastManager.sendBroadcast(popBackIntent);

                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.surround_sound.list_fragment");
                    intent.putExtra("UpdateEntry", true);
                    broadcastManager.sendBroadcast(intent);
                }
            });
        } else if (bObsoleteUpdate) {
            mUpdateButton.setText(getResources().getString(R.string.Update_Instructions));
            mUpdateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a fixed external page through the application singleton's browser
                    // helper; nothing is broadcast, so the fragment back stack is untouched.
                    ApplicationSingleton.getInstance().openBrowser(getActivity(), Uri.parse("https://vendor.example/update-991"));
                }
            });
        } else {
            mUpdateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When the controller is not searching for devices that still need setup, the
                    // button only returns to the module screen. The expansion-file and update
                    // checks below run only while that search is on.
                    if (!deviceController.getSearchForNotSetupDevices()) {
                        // Pop back to ModuleFragment
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
                        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
                        // broadcastManager is set in onAttach, so it is normally non-null here;
                        // this is the only branch that checks it.
                        if (broadcastManager != null) {
                            broadcastManager.sendBroadcast(intent);
                        }
                    } else {
                        // A boolean resource decides per build whether expansion files are
                        // involved at all. When it is false, the delivery check is skipped.
                        boolean bIsUsingExpansionFile = getResources().getBoolean(R.bool.isPlayFiUsingExpansion);
                        AppLogger.debug(TAG, "bIsUsingExpansionFile: " + bIsUsingExpansionFile);

                        if (bIsUsingExpansionFile) {
                            // Check to see if the expansion files need to be delivered and if so then tell them.
                            boolean bExpansionFilesDelivered = ExpansionFiles.areFilesDelivered(getActivity());
                            AppLogger.debug(TAG, "expansionFilesDelivered: " + bExpansionFilesDelivered);

                            // Missing expansion files stop the flow: the dialog is shown and the
                            // software update screen is not opened.
                            if (!bExpansionFilesDelivered) {
                                showExpansionFileMissingDialog();
                                return;
                            }
                        }

                        // The status is read again at click time instead of reusing the value from
                        // view creation, because the device that needed an update may have left
                        // the network in between. Any value other than NO_UPDATE opens the
                        // software update screen.
                        UpdateStatus updateData = updateManager.getUpdateStatus((PlayFiDevice) null);
                        if ( updateData != UpdateStatus.NO_UPDATE) {
                            // Player requiring an update exists
                            Intent intent = new Intent();
                            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
                            broadcastManager.sendBroadcast(intent);
                        } else {
                            // Player requiring an update doesn't exist
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            // With no device left to update, the user is told so, and pressing OK
                            // returns to the module screen. Dismissing the dialog any other way
                            // leaves this screen showing.
                            alert.setIcon(R.drawable.warning_icon_yellow);
                            alert.setTitle(R.string.No_Devices_Detected);
                            alert.setMessage(R.string.The_device_needing_an_update_no_longer_on_network);
                            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pop back to ModuleFragment
                                    Intent intent = new Intent();
                                    intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
                                    intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
                                    broadcastManager.sendBroadcast(intent);
                                }
                            });
                            alert.show();
                        }
                    }

                }

            });
        }

        // Set click listener for the download icon (debuggable builds only)
        try {
            // The &= writes the masked value back into the returned ApplicationInfo's flags, and
            // the result is non-zero exactly when the debuggable bit is set. A failed lookup or a
            // detached activity lands in the catch and leaves the icon without a listener.
            final boolean isDebugging = (getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), 0).flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if ( isDebugging ) {

                mDownloadIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLogger.verbose(TAG, "mClickCounter: " + clickCounter);

                        // Counting continues past ten. From the tenth tap on, each tap installs a
                        // fresh long-press listener on the update button, which consumes the long
                        // press by returning true and does nothing else.
                        clickCounter++;
                        if ( clickCounter >= 10 ) {

                            mUpdateButton.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    return true;
                                }
                            });

                        }

                    }
                });

            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Error: " + e);
        }


        // Set label and icon in the toolbar
        FragmentActivity activity = getActivity();
        // The title is set only when the host is an AppCompat activity that has a support action
        // bar; otherwise the toolbar is left as it is.
        if ( activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if ( actionBar != null ) {
                // Any of the three forced cases shows the required title, so a surround update
                // counts as required even when the status is an optional update.
                if ( bMandatoryUpdate || bObsoleteUpdate || bSurroundUpdate ) {
                    actionBar.setTitle(R.string.Update_Required);
                } else {
                    actionBar.setTitle(R.string.Update_Available);
                }
                // A transparent color drawable fills the icon slot, so no icon is visible.
                actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls the three view fields. The unbinder throws if it is unbound twice, and the
        // next onCreateView replaces it with a fresh one.
        unbinder.unbind();
    }

    // ------------------------------------------------------------------------------------------------------------------------------------
    // Helper methods
    // ------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Show a pop up dialog to user explaining that the expansion file is missing.
     */
    private void showExpansionFileMissingDialog() {
        // Shown only from the normal update path, when expansion files are required but have not
        // been delivered.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setIcon(R.drawable.warning_icon_yellow);
        alert.setTitle(R.string.Expansion_File_Missing);
        alert.setMessage(R.string.Expansion_File_Missing_Verbose);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The searching flag is cleared before the pop broadcast is sent. The other pop
                // paths on this screen leave it unchanged.
                ApplicationSingleton.getInstance().setSearching(false);

                // Pop back to ModuleFragment
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
                intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
                broadcastManager.sendBroadcast(intent);
            }
        });
        alert.show();
    }

    /**
     * Reads the surround flag from the shared update manager each time it is called; onCreateView
     * calls it once per view creation.
     */
    private boolean isSurroundUpdate() {
        UpdateManager updateManager = UpdateManager.getInstance();
        return updateManager.isSurroundUpdate();
    }

}
