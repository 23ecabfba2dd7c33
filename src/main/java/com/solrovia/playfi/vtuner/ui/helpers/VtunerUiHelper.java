/*
 * Maps vTuner result codes to message strings and shows them in a simple OK dialog.
 */
package com.solrovia.playfi.vtuner.ui.helpers;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.solrovia.playfi.sdk.vtuner.VtunerResult;
import com.solrovia.pr5utility.R;

/**
 * Shows the vTuner errors to the user.
 */
public class VtunerUiHelper {

    /**
     * Connection timeouts and unknown network errors share the "no network" message. Every value
     * not listed, for example any other failure code, falls back to the generic load failure
     * message.
     */
    public static int getErrorMessageId(VtunerResult result) {
        switch (result) {
            case LOGIN_FAILED:
                return R.string.Vtuner_Login_Failed;
            case CONNECTION_TIMEOUT:
            case UNKNOWN_NETWORK_EXCEPTION:
                return R.string.Vtuner_No_Network;
            case VTUNER_SERVER_NOT_REACHABLE:
                return R.string.Vtuner_Server_Not_Reachable;
            case PLAYBACK_FAILED:
                return R.string.Vtuner_Playback_Failed;
            default:
                return R.string.Load_Failure;
        }
    }

    /** A dialog with the error's message, unless the screen is closing. */
    public void showError(Activity activity, VtunerResult result) {
        // No dialog is shown once the activity is finishing; the OK button has no listener and
        // only closes the dialog.
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage(getErrorMessageId(result))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
