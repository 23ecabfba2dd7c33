/*
 * Shows a one-button alert with a fixed title and a message about either the daily or the hourly
 * skip limit.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.pr5utility.R;

/**
 * Tells the user that no more songs can be skipped on custom stations this hour, or today.
 */
public class SkipLimitDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the daily flag is checked. Whenever it is false, the hourly message is shown, so
        // the message assumes one of the two limits holds when the dialog appears.
        boolean daily = IHeartRadioManager.getInstance().isSkipDayLimitReached();
        return new AlertDialog.Builder(getActivity(), R.style.IHeartRadio_AlertDialogStyle)
                .setTitle(R.string.IHeartRadio_Skip_Limit_Title)
                .setMessage(daily ? R.string.IHeartRadio_Skip_Limit_Day_Message : R.string.IHeartRadio_Skip_Limit_Hour_Message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
