/*
 * Shows one of several alert dialogs for radio settings and sign-in, choosing the form from a
 * dialog type code passed in the fragment arguments. Moving from one dialog to the next is never
 * done directly: each step broadcasts a local intent carrying the next dialog's type code and the
 * parent fragment name, and a receiver outside this class shows it. The location flow checks the
 * runtime permission, then whether network location is on, then fetches a location. The location
 * or a typed zip code goes to a background market lookup, whose result is saved as the market id
 * preference and broadcast. The alertDialog and progressDialog fields are shared state read by the
 * key, click and dismiss handlers.
 */
package com.solrovia.playfi.iheartradio.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.ui.AccountGate;
import com.solrovia.playfi.sdk.controller.AppPreferences;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.MarketDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.PermissionRequest;
import com.solrovia.pr5utility.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Locale;

/**
 * Displays popups in several forms in the IHeartRadio application, among them:
 * <br>
 * <br>1. Confirm the user's wish to log out.
 * <br>2. Allow the user to pick between entering their zipcode, or using their current location.
 * <br>3. Inform the user that the zipcode was invalid.
 * <br>4. Inform the user that they need to enable location settings.
 * <br>5. Dialog when location retrieval fails
 */
public class SettingsDialogFragment extends DialogFragment {

    /**
     * Determines which form of the dialog is displayed.
     */
    private DialogType dialogType;

    /**
     * The dialog built by onCreateDialog. hideKeyboard, the show listener and submitZipCode look
     * up the zip code field through it, so it is null until onCreateDialog has run.
     */
    private AlertDialog alertDialog;

    /**
     * Spinner shown while a location based market lookup runs. Set only by showProgressDialog and
     * cleared by dismissProgressDialog or onDestroyView, so it may be null on the zip code path.
     */
    private ProgressDialog progressDialog;

    /**
     * AppPreferences instance used to store values.
     */
    private AppPreferences preferences;

    /**
     * InputMethodManager instance used to show and hide keyboard
     */
    private InputMethodManager inputManager;

    /**
     * LocalBroadcastManager instance used to broadcast local events
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The zipcode that the user typed in.
     */
    private String zipCode = "";

    /**
     * Name of the screen that asked for this dialog, read from the arguments. It is copied into
     * every broadcast so the next dialog keeps the same parent, and the value "LiveRadioFragment"
     * adds an extra broadcast after a successful lookup.
     */
    private String parentFragment = "";

    /**
     * Built in onAttach and used by requestLocation and the location settings button to check or
     * ask for coarse location access.
     */
    private PermissionRequest permissionRequest;

    /**
     * Start off by setting up references to an AppPreferences, InputMethodManager and LocalBroadcastManager instance.
     *
     * @param savedInstanceState The saved bundle given by the activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The click and key handlers read these three fields, so they must be set before any of
        // them runs.
        preferences = AppPreferences.getInstance(getActivity().getApplicationContext());
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the permission is granted after the user is prompted, requestLocation is called again
        // so the location flow resumes where it stopped. Denial or cancelling the rationale only
        // shows a toast.
        PermissionCallbacks permissionCallbacks = new PermissionCallbacks() {

            @Override
            public void onPermissionsGranted() {
                AppLogger.debug(getLogTag(), "Permission - onRuntimePermissionsGranted");
                SettingsDialogFragment.this.requestLocation();
            }

            @Override
            public void onPermissionsDenied() {
                AppLogger.debug(getLogTag(), "Permission - onRuntimePermissionsDenied");
                Toast.makeText(SettingsDialogFragment.this.getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRationaleCanceled() {
                AppLogger.debug(getLogTag(), "Permission - onRuntimePermissionsRationaleCanceled");
                Toast.makeText(SettingsDialogFragment.this.getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
            }

        };
        // Asks for coarse location only; the permission callbacks above decide what happens after
        // the user answers.
        permissionRequest = new PermissionRequest(this, Manifest.permission.ACCESS_COARSE_LOCATION, permissionCallbacks, false, "com.solrovia.playfi.iheartradio.SettingsDialogFragment");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is forwarded so the PermissionRequest can call back into the
        // callbacks set up in onAttach.
        permissionRequest.handlePermissionResult(requestCode, permissions, grantResults);
    }

    private String getLogTag() {
        return "SettingsDialogFragment";
    }

    /**
     * Extract dialog type that is to be displayed from the arguments bundle.
     *
     * @param savedInstanceState The saved bundle given by the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The stored int is used as an index into values(), which works because each
            // DialogType code equals its position in the enum, for example 7 gives
            // LOCATION_RETRIEVAL_DIALOG. A code of 10 or more would throw
            // ArrayIndexOutOfBoundsException.
            int dialogTypeCode = getArguments().getInt("com.solrovia.playfi.iheartradio.settings.alert_dialog_type");
            dialogType = DialogType.values()[dialogTypeCode];
            // Defaults to an empty string so later equals checks and broadcasts never see null.
            parentFragment = getArguments().getString("com.solrovia.playfi.iheartradio.extra.parentFragment", "");
        }
    }

    /**
     * Lifecycle method called when fragment is once again resumed. Used to determine if the user
     * returns from the location settings so their location can be retrieved.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getArguments() != null) {
            // True only after the location settings button sent the user to the system settings
            // screen. A missing key reads as false, so a normal resume does nothing.
            boolean isRedirected = getArguments().getBoolean("com.solrovia.playfi.iheartradio.extra.is_redirected");

            // If user was redirected to location settings, upon resuming attempt to retrieve user's location.
            if (isRedirected) {
                // Retries the whole location flow, so if location is still off the location
                // setting dialog is asked for again.
                requestLocation();

                // Set the redirect value back to false.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.extra.set_is_redirected");
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.is_redirected", false);
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
                // Broadcasting false stops the next resume from starting another location request.
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Builds up the form of the dialog that is going to displayed depending on the dialog type
     * specified.
     *
     * @param savedInstanceState The saved bundle given by the activity.
     * @return The alert dialog to be displayed.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.IHeartRadio_AlertDialogStyle);
        // With no arguments dialogType stays null and switching on a null enum throws
        // NullPointerException. No case handles USE_CURRENT_LOCATION_DIALOG, so that type gets a
        // builder with no title, message or buttons.
        switch (dialogType) {
            /*
             * Build the log out dialog and set up it's on click listeners to log out if "log out"
             * is clicked and to dismiss the dialog if "cancel" is clicked.
             */
            case LOGOUT_DIALOG:
                builder.setTitle(getResources().getString(R.string.IHeartRadio_Settings_LogOut));
                builder.setMessage(getResources().getString(R.string.IHeartRadio_Logout_Warning_Message));

                // The log out itself is done by whoever receives the broadcast; this dialog only
                // confirms and closes.
                builder.setPositiveButton(R.string.IHeartRadio_Settings_LogOut, new DialogInterface.OnClickListener() {
                    /**
                     * Broadcast out a LOGOUT event when the positive button is clicked.
                     *
                     * @param dialog The dialog being dismissed
                     * @param which The button clicked.
                     */
                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.iheartradio.log_out");
                        broadcastManager.sendBroadcast(intent);
                        SettingsDialogFragment.this.dismiss();
                    }
                });

                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    /**
                     * Dismiss the dialog when the negative button is clicked.
                     *
                     * @param dialog The dialog being dismissed
                     * @param which The button clicked.
                     */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;

            /*
             * Build the custom location reset dialog which allows the user to pick a button alternative option.
             */
            case RESET_LOCATION_DIALOG:
                builder.setTitle(getResources().getString(R.string.IHeartRadio_Set_Location));
                builder.setMessage(getResources().getString(R.string.IHeartRadio_Set_Location_Message));
                // Uses an inflated layout with its own three buttons instead of the builder's
                // button bar, so the dialog is not closed automatically by a press.
                final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.iheartradio_reset_location_dialog_layout, null);

                final Button useCurrentLocationButton = (Button) dialogView.findViewById(R.id.use_current_location_button);
                Button enterZipButton = (Button) dialogView.findViewById(R.id.enter_zip_button);
                Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);

                // When location is not available the current location option is hidden, leaving
                // only zip entry and cancel.
                if (!AccountGate.isLocationAvailable(getActivity().getApplicationContext())) {
                    useCurrentLocationButton.setVisibility(View.GONE);
                }

                View.OnClickListener onResetClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One listener serves all three buttons and branches on the pressed view's
                        // id. Only cancel dismisses; the other two leave this dialog open while
                        // the next step runs.
                        switch (v.getId()){
                            case R.id.use_current_location_button:
                                requestLocation();
                                break;

                            // Asks for the zip code dialog to be shown, passing the same parent
                            // name along.
                            case R.id.enter_zip_button:
                                Intent intent = new Intent();
                                intent.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                                intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.ZIP_CODE_DIALOG.getCode());
                                intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment",parentFragment);
                                broadcastManager.sendBroadcast(intent);
                                break;

                            case R.id.cancelButton:
                                SettingsDialogFragment.this.dismiss();
                                break;
                        }
                    }
                };

                enterZipButton.setOnClickListener(onResetClickListener);
                useCurrentLocationButton.setOnClickListener(onResetClickListener);
                cancelButton.setOnClickListener(onResetClickListener);
                builder.setView(dialogView);
                break;

            case SIGNIN_OR_SIGNUP_DIALOG:
                builder.setTitle(getResources().getString(R.string.IHeartRadio_Dialog_Sign_Up_Title));
                builder.setMessage(getResources().getString(R.string.IHeartRadio_Dialog_Sign_Up_Message));
                final View dialogSignInView = getActivity().getLayoutInflater().inflate(R.layout.iheartradio_signin_dialog_layout, null);

                // The sign in and sign up buttons are found by the generic ids button1 and button3
                // from the inflated layout.
                final Button signInButton = (Button) dialogSignInView.findViewById(R.id.button1);
                Button signUpButton = (Button) dialogSignInView.findViewById(R.id.button3);
                Button maybeLaterButton = (Button) dialogSignInView.findViewById(R.id.maybe_later_button);

                View.OnClickListener onSignInClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.button1:
                                // Stores a preference flag before asking for the login screen,
                                // then closes this dialog.
                                preferences.setFlag("iheartradio_is_maybe_later");
                                Intent intent = new Intent();
                                intent.setAction("com.solrovia.playfi.iheartradio.login_fragment");
                                broadcastManager.sendBroadcast(intent);
                                SettingsDialogFragment.this.dismiss();
                                break;

                            case R.id.button3:
                                // Opens the browser at the https address built from the manager's
                                // host name.
                                ApplicationSingleton.getInstance().openBrowser(getActivity(), new Uri.Builder().scheme("https").authority(IHeartRadioManager.getInstance().getHostName()).build());
                                SettingsDialogFragment.this.dismiss();
                                break;

                            case R.id.maybe_later_button:
                                SettingsDialogFragment.this.dismiss();
                                break;
                        }
                    }
                };
                signInButton.setOnClickListener(onSignInClickListener);
                signUpButton.setOnClickListener(onSignInClickListener);
                maybeLaterButton.setOnClickListener(onSignInClickListener);
                builder.setView(dialogSignInView);
                break;

            case EXPLICIT_CONTENT_DIALOG:
                builder.setTitle(getResources().getString(R.string.IHeartRadio_Explicit_Content));
                builder.setMessage(getResources().getString(R.string.IHeartRadio_Explicit_Custom_Radio_Message));
                // The positive button closes the dialog first and then asks for the explicit
                // content settings screen.
                builder.setPositiveButton(R.string.Settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.iheartradio.settings_explicit_content_fragment");
                        broadcastManager.sendBroadcast(intent);
                    }
                });
                builder.setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel rather than dismiss, which also fires the cancel listener set
                        // below and hides the keyboard.
                        dialog.cancel();
                    }
                });
                break;

            case ZIP_CODE_DIALOG:
                // The zip code and location retrieval forms share the show listener further down,
                // which replaces their OK button behaviour.
                buildZipCodeDialog(builder);
                break;

            case LOCATION_RETRIEVAL_DIALOG:
                buildLocationRetrievalDialog(builder);
                break;

            case INVALID_ZIPCODE_DIALOG:
                buildInvalidZipDialog(builder);
                break;

            case LOCATION_SETTING_DIALOG:
                buildLocationSettingDialog(builder);
                break;

            case PLAYBACK_ERROR:
                buildPlaybackErrorDialog(builder);
                break;

        }

        // The playback error dialog cannot be closed by back, so the user must press OK. Every
        // other type gets the key listener below.
        if(dialogType == DialogType.PLAYBACK_ERROR){
            setCancelable(false);
        } else {
            // If the user presses the search key, hide the keyboard.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                /**
                 * Handle when a key is pressed. Hide keyboard when search key is pressed.
                 *
                 * @param dialog The dialog being dismissed.
                 * @param keyCode Key code of the button pressed.
                 * @param event The event fired.
                 * @return Whether or not we are consuming the event.
                 */
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // A search key press hides the keyboard only on its first event, ignoring auto
                    // repeat, and is consumed so the system does not react to it.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                        hideKeyboard();
                        return true;
                        // Hide keyboard when back button pressed
                    } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
                        // Back is handled when the key is not a press down, so the dialog closes
                        // once on release instead of on both events.
                        hideKeyboard();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

        // The dialog is kept in the field so later handlers can find the zip code field and the
        // positive button.
        alertDialog = builder.create();
        // Touching outside never closes any form, so only the buttons, back key or code can end
        // it.
        alertDialog.setCanceledOnTouchOutside(false);
        // Only the show listener can reach the positive button, because AlertDialog creates its
        // buttons when it is shown.
        alertDialog.setOnShowListener(onShowListener);
        // Dismiss and cancel both hide the keyboard, which also clears the stored zip code.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideKeyboard();
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                hideKeyboard();
            }
        });
        return alertDialog;
    }

    private void buildPlaybackErrorDialog(AlertDialog.Builder builder){
        builder.setTitle(R.string.Playback_Failed);
        builder.setMessage(R.string.Playback_Failed_Message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks the now playing screen to be closed before this dialog goes away.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.pop_now_playing");
                broadcastManager.sendBroadcast(intent);
                SettingsDialogFragment.this.dismiss();
            }
        });
    }

    private void hideKeyboard() {
        // Clearing zipCode here means every dismiss or cancel forgets typed text before the next
        // zip dialog is built.
        zipCode = "";
        // Only the zip code and location retrieval forms contain this field, so for other types
        // the lookup gives null and nothing is hidden.
        EditText editText = (EditText)alertDialog.findViewById(R.id.edittext);
        if(editText != null && inputManager.isActive()){
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


    /**
     * Requests the users location from their network location information. Runtime permission check and
     * settings check is made before requesting location. This requires the ACCESS_COARSE_LOCATION
     * permission and network location to be enabled.
     * Location gets passed into Location callback where it is queried for market information.
     */
    private void requestLocation() {
        // Returns true only when the permission is already held. Otherwise the user is asked, and
        // the grant callback set up in onAttach calls this method again.
        if (getPermissionRequest().requestPermission(R.string.IHeartRadio_Runtime_Permission_Location_Requirement)) {
            // With location off, no fetch is tried and the user is sent toward the settings dialog
            // instead.
            if (AccountGate.isNetworkLocationEnabled(getActivity().getApplicationContext())) {
                AppLogger.debug("iHRLocation", "Network Location is enabled.");

                // Location is enabled, try to fetch it.

                showProgressDialog();

                // The spinner is shown before the fetch and stays until MarketLookupTask finishes
                // or the location comes back null.
                AccountGate.getInstance().requestLocation(getActivity().getApplicationContext(), new AccountGate.LocationCallback() {
                    @Override
                    public void onLocationReceived(final Location location) {
                        AppLogger.debug("iHRLocation", "onLocationReceived() : " + location);
                        if (location != null) {
                            double longitude = location.getLongitude();
                            double latitude = location.getLatitude();
                            // Coordinates are rounded to three decimals with Locale.US so the
                            // decimal mark is always a dot, for example a latitude of 40.71278
                            // becomes "40.713". The zip code is empty because this lookup is by
                            // position.
                            new MarketLookupTask("", String.format(Locale.US, "%.3f", latitude), String.format(Locale.US, "%.3f", longitude)).execute();
                        } else {
                            // A null location clears any saved market id, then asks for the
                            // retrieval dialog where the user can type a zip code instead.
                            preferences.setString("com.solrovia.playfi.iheartradio.extra.marketId", "");
                            dismissProgressDialog();
                            Intent intent = new Intent();
                            intent.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                            intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.LOCATION_RETRIEVAL_DIALOG.getCode());
                            intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
                            broadcastManager.sendBroadcast(intent);
                        }
                    }
                });
            } else {
                // Location is disabled, show the dialog that sends the user to settings to enable it.
                 Intent intent = new Intent();
                 // Requests the location setting dialog, whose Settings button opens the system
                 // location screen.
                 intent.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                 intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.LOCATION_SETTING_DIALOG.getCode());
                 intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
                 broadcastManager.sendBroadcast(intent);
            }
        }
    }

    private PermissionRequest getPermissionRequest() {
        return permissionRequest;
    }


    private void showProgressDialog() {
        // Each call makes a new spinner and keeps only the newest in the field.
        ProgressDialog newProgress = new ProgressDialog(getActivity());
        newProgress.setMessage(getString(R.string.Please_Wait));
        newProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Although cancelable, the key listener consumes back and search, so in practice the
        // spinner stays until dismissProgressDialog closes it.
        newProgress.setCancelable(true);
        newProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        progressDialog = newProgress;
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Always cleared, so calling this when no spinner was shown, as on the zip code path, is
        // harmless.
        progressDialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a spinner still open when the view goes away, since it was created on the
        // activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
    /**
     * Once this dialog is shown, set up the on click listener the positive button.
     *
     * @param dialogInterface The dialog that was shown.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Only the two zip entry forms need the custom OK handling; every other type keeps the
        // builder's button behaviour.
        if (dialogType == DialogType.ZIP_CODE_DIALOG || dialogType == DialogType.LOCATION_RETRIEVAL_DIALOG) {

            try {
                // The builder gave this button a null listener so that it exists; setting a view
                // listener here replaces the default click handling.
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                final EditText editText = (EditText) alertDialog.findViewById(R.id.edittext);

                // Pressing OK hides the keyboard, closes the dialog, then submits; the flag tells
                // submitZipCode which form sent it.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (inputManager.isActive()) {
                            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                        alertDialog.dismiss();
                        submitZipCode(dialogType == DialogType.ZIP_CODE_DIALOG);
                    }
                });
            } catch (Exception e) {
                // Ignored
            }
        }
    }
};

    private void buildZipCodeDialog(AlertDialog.Builder builder){
        // Digits only, single line and at most 5 characters, so an accepted zip code is always
        // exactly five digits.
        final EditText editText = new EditText(getActivity());
        editText.setPadding(20, 20, 20, 20);
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setId(R.id.edittext);
        editText.setHint(getResources().getString(R.string.IHeartRadio_Settings_Zip_Code));
        editText.setText(zipCode);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                // Showing the keyboard is posted to run after the current focus change, once the
                // field can take input.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

            }
        });
        // Focusing the field before the dialog appears triggers the focus listener, so the
        // keyboard opens on show.
        editText.requestFocus();
        builder.setView(editText);
        // The null listener is replaced in the show listener, which dismisses and submits the
        // entered zip code.
        builder.setPositiveButton(getResources().getString(R.string.OK).toUpperCase(), null);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the text kept for the next zip dialog before hiding the keyboard and
                // closing.
                zipCode = "";
                hideKeyboard();
                dialog.dismiss();
            }
        });
    }

    private void buildLocationSettingDialog(AlertDialog.Builder builder){
        builder.setTitle(getResources().getString(R.string.IHeartRadio_Dialog_Location_Service_Title));
        builder.setMessage(getResources().getString(R.string.IHeartRadio_Dialog_Location_Service_Message));
        builder.setPositiveButton(getResources().getString(R.string.Settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Settings are opened only when the permission is held and network location is
                // off; otherwise pressing the button does nothing.
                if(getPermissionRequest().hasPermission() && !AccountGate.isNetworkLocationEnabled(getActivity().getApplicationContext())) {
                    Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                    // Starting the settings screen pauses this fragment, and onResume uses the
                    // redirect flag sent next to retry the location request.
                    startActivity(locationSettingsIntent);

                    Intent intent = new Intent();

                    // Marks the redirect so the parent can set is_redirected in the arguments read
                    // by onResume.
                    intent.setAction("com.solrovia.playfi.iheartradio.extra.set_is_redirected");
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.is_redirected", true);

                    broadcastManager.sendBroadcast(intent);
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void buildInvalidZipDialog(AlertDialog.Builder builder){
        builder.setTitle(getResources().getString(R.string.IHeartRadio_Settings_Invalid_Zip_Code_Title));
        builder.setMessage(getResources().getString(R.string.IHeartRadio_Settings_Invalid_Zip_Code));
        builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After the error is confirmed, the zip code dialog is asked for again so the user
                // can retry.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.ZIP_CODE_DIALOG.getCode());
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
                broadcastManager.sendBroadcast(intent);
            }
        });
    }

    private void buildLocationRetrievalDialog(AlertDialog.Builder builder){
        // Uses the same digits only, 5 character field as the zip dialog but has no hint, and its
        // OK is also handled by the show listener.
        builder.setMessage(getResources().getString(R.string.IHeartRadio_Location_Retrieval_Fail_Title));

        final EditText editText = new EditText(getActivity());
        editText.setPadding(20, 20, 20, 20);
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setId(R.id.edittext);
        editText.setText(zipCode);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

            }
        });
        editText.requestFocus();
        builder.setView(editText);
        // Null listener here for the same reason as in the zip code dialog: the show listener
        // takes over the button.
        builder.setPositiveButton(getResources().getString(R.string.OK).toUpperCase(), null);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                zipCode = "";
                hideKeyboard();
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads the field from the dialog and sends either a market lookup or a request to show an
     * error form. The flag is true for the zip code dialog and false for the location retrieval
     * dialog.
     */
    private void submitZipCode(boolean isZipCodeDialog) {
        EditText editText = (EditText) alertDialog.findViewById(R.id.edittext);
        String zipCodeText = editText.getText().toString();

        // StringUtils.length counts null as 0. With the 5 character filter, only a full five digit
        // entry passes, for example "9021" is refused and "90210" is looked up.
        if (StringUtils.length(zipCodeText) < 5)
        {
            // Dismiss dialog if it was zip code dialog and entered zip was invalid.
            if(isZipCodeDialog){
                // Short input from the zip dialog closes it and asks for the invalid zip dialog,
                // whose OK reopens zip entry.
                dismiss();
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.INVALID_ZIPCODE_DIALOG.getCode());
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
                broadcastManager.sendBroadcast(intent);
            } else {
                // Short input from the retrieval dialog asks for the retrieval dialog to be shown
                // again, with no error message.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.LOCATION_RETRIEVAL_DIALOG.getCode());
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
                broadcastManager.sendBroadcast(intent);
            }
        }
        else
        {
            // Looks up by zip code only; no spinner is shown on this path.
            new MarketLookupTask(zipCodeText, "", "").execute();
        }
    }

    /**
     * Performs iHeartRadio Market lookup using the latitude and longitude from the phone's Network Location or
     * the zip code the user entered.
     */
    private class MarketLookupTask extends BackgroundTask {
        private String zipCode;
        private final String latitude;
        private final String longitude;

        /**
         * Either the zip code or the latitude and longitude are filled, and the other values are
         * passed as empty strings.
         */
        public MarketLookupTask(String zipCode, String latitude, String longitude){
            this.zipCode = zipCode;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * Runs on the background thread and converts the outcome into a result: SUCCESS, the
         * latitude error for an empty list, or the error from the thrown exception.
         */
        protected IHeartRadioResult lookupMarket(final Void... args) {
            IHeartRadioResult result = IHeartRadioResult.SUCCESS;
            try {
                AppLogger.debug("iHRLocation", "getting market list for received location... : https://api2.iheart.com/api/v2/content/markets?offset=0&limit=20&countryCode=US&lat=" + latitude + "&lng=" + longitude);
                // Asks for up to 20 markets in the US, starting at offset 0, for the given
                // position or zip code.
                MarketDataSet[] marketList = IHeartRadioManager.getInstance().getMarkets(20, 0, "US", "",  "","","",latitude,longitude, false, zipCode);
                if (marketList != null && marketList.length > 0) {
                    // Only the first market returned is used.
                    MarketDataSet marketDataSet = marketList[0];
                    // A null first entry still leaves the result as SUCCESS, but no market id is
                    // stored.
                    if (marketDataSet != null) {
                        AppLogger.debug("iHRLocation", "Market found for lat long." + marketDataSet.getCity() + " - id:" +marketDataSet.getMarketId());
                        preferences.setString("com.solrovia.playfi.iheartradio.extra.marketId", String.valueOf(marketDataSet.getMarketId()));
                    }
                } else {
                    AppLogger.debug("iHRLocation", "No Market found for provided lat long.");
                    // An empty or null list gives the latitude error even when the lookup was by
                    // zip code, so both paths then show the retrieval dialog.
                    result = IHeartRadioResult.IHEARTRADIO_INVALID_LATITUDE;
                }
            } catch (IHeartRadioException e) {
                // Any other failure keeps the error from the exception, which handleResult only
                // answers by closing the spinner.
                result = e.getIHeartRadioErrorEnum();
            }

            return result;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Forwards to lookupMarket so the result type stays IHeartRadioResult for
            // onPostExecute.
            return lookupMarket((Void[])objects);
        }

        protected void handleResult(IHeartRadioResult result) {
            // Runs on the main thread; the spinner is closed first whatever the outcome.
            dismissProgressDialog();

            if (result == IHeartRadioResult.SUCCESS) {
                // Only the live radio parent also gets a request to show its stations near you
                // screen.
                if (parentFragment.equals("LiveRadioFragment")) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.iheartradio.stations_near_you_fragment");
                    broadcastManager.sendBroadcast(intent);
                }

                // On success a broadcast names the parent so it can close the reset location
                // dialog.
                Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
                intent.setAction("com.solrovia.playfi.iheartradio.setting.dismiss_reset_location_dialog");
                broadcastManager.sendBroadcast(intent);

            } else if (result == IHeartRadioResult.IHEARTRADIO_INVALID_LATITUDE){
                // With no market found the retrieval dialog is asked for, letting the user type a
                // zip code.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.LOCATION_RETRIEVAL_DIALOG.getCode());
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
                broadcastManager.sendBroadcast(intent);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast holds because doInBackground only returns the result of lookupMarket.
            handleResult((IHeartRadioResult)result);
        }
    }

    /**
     * Each code equals the constant's position, which onCreate relies on when it indexes values().
     * Reordering constants or giving one a code that does not match its place would show the wrong
     * dialog.
     */
    public enum DialogType {
        LOGOUT_DIALOG(0), //log out confirmation
        RESET_LOCATION_DIALOG(1), //allows the user to pick between inputting a zip code or using their current location.
        ZIP_CODE_DIALOG(2), //allows the user to input a zip code.
        USE_CURRENT_LOCATION_DIALOG(3),
        SIGNIN_OR_SIGNUP_DIALOG(4),
        INVALID_ZIPCODE_DIALOG(5), //lets the user know the entered zip code was invalid.
        LOCATION_SETTING_DIALOG(6), //lets the user know they need to enable location settings.
        LOCATION_RETRIEVAL_DIALOG(7), //lets the user enter a zip code when location retrieval failed.
        EXPLICIT_CONTENT_DIALOG(8),
		PLAYBACK_ERROR(9);

        /**
         * The int sent in broadcasts and arguments to pick a dialog form.
         */
        private int code;

        private DialogType(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }
    }

}
