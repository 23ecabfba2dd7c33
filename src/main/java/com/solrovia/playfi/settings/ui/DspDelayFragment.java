/*
 * Lists each device the controller reports and lets the user pick an extra DSP delay for one of
 * them, from -50 to 50, in a dialog. createListItems tags each row with its PlayFiDevice.
 * onItemClick reads that tag back and shows a NumberPicker over the prebuilt delayValues strings.
 * On OK it hands the parsed value to playDspDelay, which starts a DspDelayTask that calls the
 * controller and reports the outcome in a toast. Controller events are received only between
 * onResume and onPause, and network or discovery events rebuild the list at most once every five
 * seconds.
 */
package com.solrovia.playfi.settings.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.ControllerEventListener;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This fragment displays a list of PlayFi devices that the user can use to alter the additional DSP delay for
 * specific units.
 */
public class DspDelayFragment extends BaseListFragment2 implements ControllerEventListener {

    private PlayFiController controller;
    private LocalBroadcastManager broadcastManager;

    /**
     * Inclusive bounds of the selectable delay; they also fill in the range shown in the dialog
     * message.
     */
    private final int minDelay = -50;
    private final int maxDelay = 50;

    /**
     * One label per whole delay value: 50 - (-50) + 1 = 101 entries, where index i holds the text
     * of i - 50.
     */
    private final String[] delayValues = new String[maxDelay - minDelay + 1];

    /**
     * Time in milliseconds of the last event-driven list rebuild; because it starts at 0, the
     * first qualifying event always refreshes.
     */
    private long lastRefreshTime;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        controller = PlayFiController.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so the filled delayValues and the
        // refresh timestamp survive.
        setRetainInstance(true);

        int listIndex = 0;
        // Index 0 gets "-50", index 50 gets "0" and index 100 gets "50".
        for (int minutesIndex = minDelay; minutesIndex <= maxDelay; minutesIndex++) {
            delayValues[listIndex] = Integer.toString(minutesIndex);
            listIndex++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only while the fragment is resumed and is undone in onPause, so
        // events never rebuild a list that is off screen.
        controller.addControllerEventListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.removeControllerEventListener(this);
    }

    @Override
    protected List<ListItem> createListItems() {
        List<ListItem> listItems = new ArrayList<>();
        // A null result from the controller leaves the list empty, and the empty view below is
        // shown.
        final List<PlayFiDevice> pairedDevices = controller.getDevices();

        if (pairedDevices != null) {

                ListItem listItem;
                for (PlayFiDevice device : pairedDevices) {
                    listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    listItem.setText(device.getName());
                    // The device is kept as the row's tag; onItemClick casts it back to choose
                    // which device gets the delay.
                    listItem.setTag(device);
                    listItems.add(listItem);
                }
        }

        return listItems;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        final PlayFiDevice device = (PlayFiDevice)listItem.getTag();

        if (device != null) {

            FragmentActivity parentActivity = getActivity();

            if (parentActivity != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                // Non-cancelable turns off the default back and outside-touch dismissal; the key
                // listener below restores back as a plain dismiss.
                builder.setCancelable(false);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean result = false;

                        switch (keyCode) {
                            // The search key is consumed, so it does nothing while the dialog is
                            // open.
                            case KeyEvent.KEYCODE_SEARCH:
                                result = true;
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                // Back closes the dialog without sending anything, the same as
                                // Cancel.
                                dialog.dismiss();
                                result = true;
                                break;
                        }

                        return result;
                    }
                });

                builder.setTitle(String.format(getString(R.string.Audio_Sync_for_Device), device.getName()));
                builder.setMessage(String.format(getString(R.string.Audio_Sync_Range), minDelay, maxDelay));

                final NumberPicker picker = new NumberPicker(parentActivity);
                // The picker works on indexes 0..100 and shows delayValues as labels. Starting at
                // length / 2 = 101 / 2 = 50 selects the label "0", so no extra delay is the
                // default.
                picker.setMinValue(0);
                picker.setMaxValue(delayValues.length - 1);
                picker.setValue(delayValues.length / 2);
                picker.setDisplayedValues(delayValues);
                // With wrapping off, scrolling stops at -50 and 50 instead of jumping from one end
                // to the other.
                picker.setWrapSelectorWheel(false);
                // Keeps the picker's inner text field from taking focus, so no keyboard opens and
                // the value can only be changed by scrolling.
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                builder.setView(picker);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // no-op
                    }
                });
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The picker returns an index, not the delay. It is mapped back through
                        // delayValues; for example, index 53 gives "3" and then 3.
                        int stringToIntegerConversionIndex = picker.getValue();

                        // If parsing fails, the delay sent is 0.
                        int deviceDelay = 0;
                        try {
                            deviceDelay = Integer.parseInt(delayValues[stringToIntegerConversionIndex]);
                        } catch (NumberFormatException exception) {
                            exception.printStackTrace();
                        }

                        AppLogger.debug(logTag, "onItemClick - value: " + stringToIntegerConversionIndex
                                + ", actualValue: " + deviceDelay);

                        DspDelayFragment.this.playDspDelay(device, deviceDelay);
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    protected String getFragmentTag() {
        return "DSPDelayFragment";
    }

    @Override
    protected CharSequence getTitleText() {
        return getText(R.string.Audio_Sync_Title);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent; the layout's root is cast to TextView, so it has to be one.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(R.string.No_PlayFi_Devices);

        return emptyView;
    }

    @Override
    public void onControllerEvent(final ControllerEvent event, String id, ControllerEnums.ZoneType zoneType) {
        // Only network changes and newly found devices rebuild the list; every other event is
        // ignored.
        switch (event) {
            case NETWORK_HAS_CHANGED:
            case FOUND_DEVICES:

                // Don't spam the UI with constant updates, refresh at most once every five seconds.
                if ((System.currentTimeMillis() - lastRefreshTime) > 5000) {
                    // Example: with the last refresh at 10000 ms, an event at 14000 ms is dropped
                    // and one at 15001 ms refreshes. Dropped events are not replayed, so the list
                    // can lag until the next qualifying event.
                    lastRefreshTime = System.currentTimeMillis();
                    this.setListItems(createListItems());
                }
                break;
        }
    }

    /**
     * Sends the given additional DSP delay to the given device in the background.
     *
     * @param device The device to apply the DSP delay to.
     * @param dspDelay The DSP delay to be applied to the device, from -50 to 50.
     */
    private void playDspDelay(PlayFiDevice device, int dspDelay) {
        AppLogger.debug(logTag, "playbackAdditionalDSPDelay - " + device.getName() + ", dspDelay: " + dspDelay);
        // A fresh task is created for each send, because each one carries its own device and
        // delay.
        new DspDelayTask(device, dspDelay).execute();
    }

    /**
     * This task sends a DSP delay to a specified PlayFi device.  It will
     * also handle showing a toast after the background work has completed.
     */
    private class DspDelayTask extends BackgroundTask < Void, Void, Boolean > {

        /**
         * Device and delay are fixed at construction, so the background call and the toast both
         * use the values chosen when OK was pressed.
         */
        private final PlayFiDevice device;
        private final int dspDelay;

        DspDelayTask(PlayFiDevice device, int dspDelay) {
            super();

            this.device = device;
            this.dspDelay = dspDelay;
        }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean success = false;

                AppLogger.debug(logTag, "DSPDelayTask - mDevice: " + device.getName() + ", mDSPDelay: " + dspDelay);

                try {
                    // The controller's boolean is the result; a PlayFiDeviceException is treated
                    // the same as a false return.
                    success = controller.setDspDelay(device, dspDelay);
                } catch (PlayFiDevice.PlayFiDeviceException e) {
                    // success stays false
                }

                AppLogger.debug(logTag, "DSPDelayTask - mDevice: " + device.getName() + ", success: " + success);

                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                // The fragment may be detached by the time the work completes; in that case no
                // toast is shown.
                if (DspDelayFragment.this.getActivity() != null) {

                    int messageId;
                    if (success) {
                        messageId = R.string.Audio_Sync_Sent_Successfully;
                    } else {
                        messageId = R.string.Audio_Sync_Sent_Unsuccessfully;
                    }

                    // The toast uses the application context, and the message string takes the
                    // device name as its format argument.
                    Toast.makeText(DspDelayFragment.this.getActivity().getApplicationContext(), String.format(
                            DspDelayFragment.this.getString(messageId), device.getName()), Toast.LENGTH_LONG).show();
                }
            }
        }


}
