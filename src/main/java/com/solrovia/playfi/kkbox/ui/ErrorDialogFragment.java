package com.solrovia.playfi.kkbox.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.pr5utility.R;

/**
 * The ErrorDialogFragment allows for display of error messages to the user from
 * any of various Error types that are defined in the {@link ResultCode} enum.
 * The dialogs built here are non-cancelable.
 */
public class ErrorDialogFragment extends DialogFragment {

    // Holds the error code and a broadcast manager for handling button click
    // actions.
    private ResultCode errorCode;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read in onCreate, which runs before onCreateDialog. They are kept across
        // recreation, so the error code survives a rotation.
        if (getArguments() != null) {
            // Get the error code from the arguments.
            errorCode = (ResultCode) getArguments().getSerializable("error_code");
        }

        // Create the broadcastManager for activity by retrieving
        // the LocalBroadcastManager from the activity for local broadcasts.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        // Get the title and description for Dialog from error mapping.
        // Register the positive button click.
        int title = -1;
        int message = -1;
        int button = android.R.string.ok;
        switch (errorCode) {
            case ACCOUNT_DOES_NOT_EXIST:
                title = R.string.Login_Failed;
                message = R.string.Invalid_User_Account;
                break;
            case WRONG_PASSWORD:
                title = R.string.Login_Failed;
                message = R.string.User_Name_Or_Password_Is_Not_Valid;
                break;
                case NON_SERVICE_AREA:
                title = R.string.Login_Failed;
                message = R.string.KKBOX_is_not_available_in_this_region;
                break;
            case CONNECTION_TIMEOUT:
            case UNKNOWN_NETWORK_EXCEPTION:
                title = R.string.Network_Connection_Failure;
                message = R.string.Please_Try_Again_Later;
                break;
            case SERVER_BUSY:
                title = R.string.Server_Busy;
                message = R.string.Please_Try_Again_Later;
                break;
            case EXCEPTION_HANDLING_LOGIN_FAILED:
                title = R.string.KKBOX;
                message = R.string.Relogin_Failed;
                break;
            case ERROR_IN_CHECK_TYPE:
                title = R.string.Login_Failed;
                message = R.string.KKBOX_Membership_Expired;
                break;

            default:
                title = R.string.KKBOX;
                message = R.string.Server_Error_Please_Try_Again_Later;
                break;
        }

        // Set the title and description for Dialog.
        builder.setTitle(title);
        builder.setMessage(message);

        // Register the positive button click.

        builder.setPositiveButton(button,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String intentAction = null;
                        // Only network failures and a failed relogin broadcast an action. For the
                        // other codes the click sends nothing, and the dialog closes through the
                        // AlertDialog button's own dismissal.
                        switch (errorCode) {
                            case CONNECTION_TIMEOUT:
                            case UNKNOWN_NETWORK_EXCEPTION:
                                // KKBoxActivity handles this action with prepareForFinish and
                                // finish, so network errors leave the Activity.
                                intentAction = "com.solrovia.kkbox.pandora.navigate_back_to_main_menu";
                                break;

                            case EXCEPTION_HANDLING_LOGIN_FAILED:
                                // A failed relogin returns to a cleared back stack holding only
                                // the login screen.
                                intentAction = "com.solrovia.playfi.kkbox.login_fragment";
                                break;
                        }

                        // Send broadcast message for the Action.
                        if (intentAction != null) {
                            Intent intent = new Intent(intentAction);
                            broadcastManager.sendBroadcast(intent);
                            dismiss();
                        }
                    }
                });

        // Disable SEARCH and BACK keys while the DialogFragment is showing. This key
        // handler returns true for these keys to force this behavior.
        builder.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean result = false;

                // SEARCH , BACK button clicked.
                if (keyCode == KeyEvent.KEYCODE_SEARCH
                        || keyCode == KeyEvent.KEYCODE_BACK) {
                    // Set result to true so the key is consumed.
                    result = true;
                }
                // Pass all other keypresses along for further processing.
                return result;
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
