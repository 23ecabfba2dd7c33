package com.solrovia.playfi.speaker.ui.group;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.ControllerEventListener;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.PlayFiGroup;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.SpeakerIconProvider;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Fragment associated with the Create/Edit Group screen. This screen allows the user to choose
 * the devices of a new group or of an existing group.
 */
public class GroupSelectDeviceFragment extends BaseListFragment2 implements LoaderManager.LoaderCallbacks<Integer>, ControllerEventListener {

    /**
     * Used to help determine the appearance of every ListItem.
     */
    private static final Map<SpeakerIconProvider.ListItemRule, Boolean> ruleFlags = new HashMap<>();
    static {
        // This one map is passed unchanged to every getIconForRules call in buildListItems; the
        // same flags apply to every device.
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, true);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_LINKED_RULE, false);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_LINE_IN_RULE, false);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, false);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, false);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, false);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_STEREO_RULE, true);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleFlags.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }

    /* Controller Instance */
    private PlayFiController controller;

    /* Local Broadcast Manager to send messages */
    private LocalBroadcastManager broadcastManager;

    /* Component for building the ListItems */
    private SpeakerIconProvider itemBuilder;

    /* List of Devices detected by the controller */
    private ArrayList<PlayFiDevice> devices;

    /* List of Devices the user has selected */
    private ArrayList<PlayFiDevice> checkedDevices;

    /* Number of Total Devices in the selected PlayFiDevices */
    private int checkedDeviceCount;

    /* Name of the Group  */
    private String groupName;

    /* PlayFiGroup to be edited    */
    private PlayFiGroup groupToEdit;

    /* Flag to indicate whether the GroupLoader been initialized */
    private boolean loaderInitialized;

    /* Dialog to indicate the maximum number of speakers in a group has been reached */
    private AlertDialog maxDevicesDialog;

    /* Dialog to indicate the maximum number of groups in a network has been reached */
    private AlertDialog maxGroupsDialog;

    /* Last time the Entire List was Refreshed */
    private long lastRefreshTime;

    /**
     * Gets Tag name for this Fragment.
     */
    @Override
    protected String getTagName() {
        return "PlayFiGroupSelectDeviceFragment";
    }

    /**
     * Handles setting up initial members of Fragment.
     *
     * @param context Context the fragment is attached to
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        controller = PlayFiController.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // Selection state is reset on every attach and then seeded from the arguments;
        // restoreState may replace it later with the saved values.
        checkedDevices = new ArrayList<>();
        checkedDeviceCount = 0;
        loaderInitialized = false;

        Bundle args = getArguments();
        if (args != null) {
            groupName = args.getString("com.solrovia.playfi.speaker.playfi_group_name_string_arg");
            groupToEdit = (PlayFiGroup) args.getSerializable("com.solrovia.playfi.speaker.playfi_group_edit_serializable_arg");
        }

        // An empty name stands in for a missing one, because groupName is used as the toolbar
        // title and handed to the GroupLoader.
        if (groupName == null) {
            groupName = "";
        }
        if (groupToEdit != null) {
            for (PlayFiDevice device : groupToEdit.getDevices()) {
                // checkedDeviceCount is a speaker total, not a device total; it starts from the
                // speakers already in the edited group so the 16-speaker limit in onListItemClick
                // also covers them.
                checkedDeviceCount += device.getSpeakers().size();
                checkedDevices.add(device);
            }
        }
        AppLogger.verbose(logTag, "onAttach" + " - mGroupName: " + groupName + ", mGroupToEdit: " + groupToEdit);
    }

    /**
     * Return the layout file id to inflate for this Fragment.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    /**
     * Creates the content view for fragment and sets up its done button.
     * @param context     Instance of context to be used to create views.
     * @param root        Root view containing all views.
     * @param inflatedView Saved state of the fragment.
     * @return View to be used as fragment view instead of root view.
     */
    @Override
    protected View createContentView(Context context, ViewGroup root, Bundle inflatedView) {
        itemBuilder = new SpeakerIconProvider(context);

        View v = super.createContentView(context, root, inflatedView);

        // Override done button to proceed if valid number of devices
        Button doneButton = (Button) v.findViewById(R.id.button1);
        doneButton.setText(R.string.Done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<PlayFiGroup> groupList = controller.getGroups();
                AppLogger.verbose(logTag, "done button clicked with device count: " + checkedDeviceCount
                        + ", groupList: " + (groupList != null ? groupList.size() : null) + ", mGroupToEdit: " + groupToEdit);
                // The 20-group limit applies only when creating; editing an existing group does
                // not add to the count. A null group list skips the check.
                if (groupToEdit == null && groupList != null && groupList.size() >= 20) {
                    showMaxGroupsDialog();
                } else if(checkedDeviceCount <= 0) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Select_Speakers, Toast.LENGTH_SHORT).show();
                } else {
                    // Recorded before starting the loader so saveState can report it and
                    // restoreState can reattach to the same loader after recreation.
                    loaderInitialized = true;
                    // The id 2001 must match the one in restoreState, or a recreated fragment
                    // would not receive the running load's result. forceLoad starts the work right
                    // away.
                    getLoaderManager().initLoader(2001, null, GroupSelectDeviceFragment.this).forceLoad();
                }
            }
        });

        return v;
    }

    /**
     * Called when the fragment's activity has been created and this fragment's view has been created.
     *
     * @param bundle If the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        AppLogger.debug(logTag, "onActivityCreated" + " this [" + this + "]");
        super.onActivityCreated(bundle);
    }

    /**
     * Cleanup fragment such as dismissing dialogs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each dialog is dismissed and cleared so it cannot outlive the fragment's activity.
        if (maxDevicesDialog != null) {
            maxDevicesDialog.dismiss();
            maxDevicesDialog = null;
        }

        if (maxGroupsDialog != null) {
            maxGroupsDialog.dismiss();
            maxGroupsDialog = null;
        }

        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }

        if (updateRequiredDialog != null) {
            updateRequiredDialog.dismiss();
            updateRequiredDialog = null;
        }
    }

    /**
     * Return title to use for this fragments toolbar.
     */
    @Override
    protected CharSequence getTitle() {
        return groupName;
    }

    /**
     * Return if the navigation button in the toolbar should be visible.
     */
    @Override
    protected boolean isNavigationVisible() {
        return true;
    }

    /**
     * Returns icon for navigation button if shown, tinted with the menu icon color.
     */
    @Override
    protected Drawable getNavigationIcon() {
        Drawable icon = DrawableCompat.wrap(ApplicationSingleton.getInstance().getBrandedDrawable(getResources(),
                R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.ic_settings_speaker_groups).mutate());
        DrawableCompat.setTint(icon, ContextCompat.getColor(getActivity(), R.color.modular_menu_icon_color));
        return icon;
    }

    /**
     * Builds a list of ListItems associated with the PlayFiDevices detected by the controller and saved to
     * this Fragment. These ListItems will be displayed onscreen when the Fragment is shown. The
     * primary text for each ListItem is the device name. The secondary text for each ListItem
     * displays any additional information about the device that is deemed important.
     *
     * @return List of ListItem objects to build view.
     */
    @Override
    protected List<ListItem> buildListItems() {
        List<ListItem> list = new ArrayList<>();
        devices = (ArrayList<PlayFiDevice>)controller.getDevices();
        if(devices != null) {
            int nextColorIndex = 0;
            Context context = getAppContext();
            Iterator<PlayFiDevice> iterator = devices.iterator();
            while (iterator.hasNext()) {
                PlayFiDevice device = iterator.next();
                ListItem item = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);
                // The modulo wraps around the palette: with 4 colors, the fifth device that
                // advances the index gets color 0 again.
                int colorIndex = nextColorIndex % SpeakerIconProvider.iconColors.size();
                int iconColor = SpeakerIconProvider.iconColors.get(colorIndex);

                AtomicBoolean incrementColor = new AtomicBoolean(false);
                AtomicBoolean specialText = new AtomicBoolean(false);
                StringBuilder text = new StringBuilder();
                AtomicBoolean colorEnabled = new AtomicBoolean(false);
                AtomicBoolean colorRed = new AtomicBoolean(false);
                String secondaryText = null;

                // The AtomicBooleans and the StringBuilder are output parameters filled in by
                // getIconForRules; they are read only when it returns an icon.
                Drawable icon = itemBuilder.getIconForRules(device, iconColor, incrementColor, specialText, text, colorEnabled, colorRed, ruleFlags);
                // With no icon, the item keeps no sub text and its default text color.
                if (icon != null) {
                    // The color index advances only when the matched rule asks for it, so devices
                    // that don't use a palette color don't use up one.
                    if (incrementColor.get()) {
                        nextColorIndex++;
                    }
                    // Stays at -666 when colorEnabled is false; in that case the first argument to
                    // setTextColor is true.
                    int textSubTextColor = -666;
                    if (colorEnabled.get()) {
                        textSubTextColor = colorRed.get() ? ContextCompat.getColor(context,
                                android.R.color.holo_red_dark) : ContextCompat.getColor(context, android.R.color.black);
                    }
                    item.setTextColor(!colorEnabled.get(), textSubTextColor);
                    if (specialText.get()) {
                        secondaryText = text.toString();
                    }
                }

                item.setText(device.getName());
                item.setSubText(secondaryText);
                item.setEnabled(true);
                item.setIcon(icon);
                // Check marks are rebuilt from checkedDevices on every refresh, so selections
                // survive the device list being fetched again.
                item.setChecked(checkedDevices.contains(device));
                item.setData(device);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Handles when an item of this list is clicked by toggling its selection, or by showing the
     * update required dialog if the device has to be updated first.
     *
     * @param l        Parent AdapterView
     * @param v        View in view hierarchy that was clicked.
     * @param position Position of view in adapter.
     * @param id       Row ID.
     * @param item     ListItem associated with the particular view.
     */
    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem item) {
        PlayFiDevice playFiD = (PlayFiDevice) item.getData();
        int numberOfRooms = playFiD.getSpeakers().size();
        AppLogger.verbose(logTag, "mNumberOfCheckedDevices: " + checkedDeviceCount + ", numberOfDevicesAttemptingToModify: " + numberOfRooms);

        if (ApplicationSingleton.isUpdateRequired(playFiD)) {
            // A device that needs an update is never toggled in or out of the selection, even if
            // it is already checked; the list is still rebuilt afterwards.
            showUpdateRequiredDialog(playFiD);
        } else {
            if (checkedDevices.contains(playFiD)) {
                // Subtracts the same speaker count that was added on check, so the running total
                // stays equal to the sum over checkedDevices.
                checkedDeviceCount -= numberOfRooms;
                checkedDevices.remove(playFiD);
            } else {
                // The limit counts speakers, not devices: with 14 speakers checked, a device with
                // 3 speakers (17) is refused, while one with 2 speakers (16) is accepted.
                if ((checkedDeviceCount + numberOfRooms) <= 16) {
                    checkedDeviceCount += numberOfRooms;
                    checkedDevices.add(playFiD);
                } else {
                    // Returns before the rebuild below, so a refused selection leaves the list
                    // exactly as it was.
                    showMaxDevicesDialog();
                    return;
                }
            }
        }
        updateListItems(buildListItems());
    }

    /**
     * Creates an "Empty" view for the Fragment when no devices were detected by the controller.
     *
     * @return Empty View.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView textView = (TextView) v;
        textView.setText(R.string.No_PlayFi_Devices_Found);
        return v;
    }

    /**
     * Style of the associated fragment.
     *
     * @return The theme resource id to style the fragment.
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Fragment;
    }

    /**
     * Saves the current state of devices, checked device, and counts.
     */
    @Override
    protected void saveState(Bundle outState, String additionalKey) {
        outState.putSerializable(additionalKey, devices);
        outState.putSerializable("checked_playfi_device_list", checkedDevices);
        outState.putInt("number_of_checked_devices", checkedDeviceCount);
        outState.putBoolean("loader_initialized", loaderInitialized);

        if(pleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }
        if(maxDevicesDialog != null) {
            outState.putBoolean("max_device_dialog", maxDevicesDialog.isShowing());
        }
        if(maxGroupsDialog != null) {
            outState.putBoolean("maximum_groups_dialog", maxGroupsDialog.isShowing());
        }
        if(updateRequiredDialog != null) {
            outState.putBoolean("update_required_dialog", updateRequiredDialog.isShowing());
            // updateDevice is saved only while an update dialog object exists, which is the only
            // case in which it is needed on restore.
            outState.putSerializable("update_required_dialog_device", updateDevice);
        }
    }

    /**
     * Restores the previous state of devices, checked device, and counts.
     */
    @Override
    protected void restoreState(Bundle savedState, String additionalKey) {
        // Only the PlayFiDevice elements of the saved list are kept; anything else in it is
        // skipped.
        copyDevices(savedState.getSerializable(additionalKey), devices = new ArrayList<>());
        checkedDevices = (ArrayList<PlayFiDevice>) savedState.getSerializable("checked_playfi_device_list");
        checkedDeviceCount = savedState.getInt("number_of_checked_devices", 0);
        loaderInitialized = savedState.getBoolean("loader_initialized");
        if (loaderInitialized) {
            // Reattaches without forceLoad so a load already in progress delivers its result here.
            // onCreateLoader runs only if no loader with this id exists, and it opens the
            // please-wait dialog.
            getLoaderManager().initLoader(2001, null, this);
        }

        boolean pleaseWaitShowing = savedState.getBoolean("please_wait_dialog", false);
        boolean maxDeviceShowing = savedState.getBoolean("max_device_dialog", false);
        boolean maxGroupShowing = savedState.getBoolean("maximum_groups_dialog", false);
        boolean updateRequiredShowing = savedState.getBoolean("update_required_dialog", false);
        updateDevice = (PlayFiDevice) savedState.getSerializable("update_required_dialog_device");

        // Only one dialog is reopened, in this order of priority, even if several were flagged as
        // showing.
        if(pleaseWaitShowing) {
            showPleaseWaitDialog();
        } else if (maxDeviceShowing) {
            showMaxDevicesDialog();
        } else if (maxGroupShowing) {
            showMaxGroupsDialog();
        } else if (updateRequiredShowing && updateDevice != null) {
            showUpdateRequiredDialog(updateDevice);
        }
    }

    /**
     * Copy all the PlayFiDevices from bundle to the device list.
     */
    private void copyDevices(Serializable serializable, ArrayList<PlayFiDevice> devices) {
        if (serializable instanceof ArrayList) {
            for (int i = 0; i < ((List) serializable).size(); i++) {
                Object o = ((List) serializable).get(i);
                if (o instanceof PlayFiDevice) {
                    devices.add((PlayFiDevice) o);
                }
            }
        }
    }

    /**
     * @return {@code false}
     */
    @Override
    protected boolean isTitleHidden() {
        return false;
    }

    /**
     * Registers for ControllerEvents.
     */
    @Override
    public void onResume() {
        {
            super.onResume();
            // Paired with the removal in onPause, so controller events never rebuild the list
            // while the fragment is not resumed.
            controller.addControllerEventListener(this);
        }
    }

    /**
     * Unregisters from ControllerEvents.
     */
    @Override
    public void onPause() {
        super.onPause();
        controller.removeControllerEventListener(this);
    }

    /**
     * Handles ControllerEvents associated with this class. Updates the device listview to
     * accurately display devices detected by the controller.
     */
    @Override
    public void onControllerEvent(final ControllerEvent event, String from, final ControllerEnums.ZoneType zoneType) {
        switch (event) {
            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED:
                // lastRefreshTime starts at 0, so the first event always refreshes. Events within
                // 5000 ms of a refresh are dropped, not deferred, so later changes appear only
                // with the next event after that window.
                if ((System.currentTimeMillis() - lastRefreshTime) > 5000L) {
                    lastRefreshTime = System.currentTimeMillis();
                    updateListItems(buildListItems());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dialog displayed to the user if the selected PlayFiDevices exceed the maximum number of
     * devices allowed in a group.
     */
    private void showMaxDevicesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Max_Devices_in_Use);
        // The same limit of 16 used in onListItemClick is inserted into the message, so both must
        // change together.
        builder.setMessage(String.format(getActivity().getApplicationContext().getText(R.string.Max_Devices_in_Use_Verbose).toString(),
                16));
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.cancel, null);
        maxDevicesDialog = builder.create();
        maxDevicesDialog.show();
    }

    /**
     * PlayFiDevice that requires updating.
     */
    private PlayFiDevice updateDevice;

    /**
     * Dialog telling the user that a device requires an update.
     */
    private AlertDialog updateRequiredDialog;

    /**
     * Dialog displayed to the user if the selected PlayFiDevices require an update before they
     * can be added to groups.
     */
    private void showUpdateRequiredDialog(PlayFiDevice playFiDevice) {
        updateDevice = playFiDevice;

        final PlayFiDevice device = playFiDevice;
        final FragmentActivity activity = getActivity();
        // Only one update dialog is held at a time; the previous one is dismissed before being
        // replaced.
        if (updateRequiredDialog != null) {
            updateRequiredDialog.dismiss();
            updateRequiredDialog = null;
        }
        updateRequiredDialog = ApplicationSingleton.getInstance().createUpdateRequiredDialog(activity, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Without a controller connection, the not-connected dialog is shown only when the
                // host is a PlayFiAppCompatActivity; otherwise the click does nothing.
                if (!controller.isConnected()) {
                    if (getActivity() instanceof PlayFiAppCompatActivity) {
                        ((PlayFiAppCompatActivity) getActivity()).showNotConnectedDialog();
                    }
                } else {
                    UpdateStatus status = UpdateManager.getInstance().getUpdateStatus(device);
                    // A device that is no longer supported is sent to the update-available screen
                    // even when an update status exists.
                    if (status == UpdateStatus.NO_LONGER_SUPPORTED || ApplicationSingleton.isUnsupported(device)) {
                        Intent popIntent = new Intent();
                        popIntent.setAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
                        broadcastManager.sendBroadcast(popIntent);
                    } else if (status != UpdateStatus.NO_UPDATE) {
                        Intent popIntent = new Intent();
                        popIntent.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
                        broadcastManager.sendBroadcast(popIntent);
                    }
                }
            }
        }, null);
        updateRequiredDialog.show();
    }

    /**
     * Create and return the loader.
     * @param loaderId   ID of the loader to create.
     * @param bundle     Bundle that supplies info needed to instantiate the loader.
     * @return {@link Loader} to load an op in the background
     */
    @Override
    public Loader<Integer> onCreateLoader(int loaderId, Bundle bundle) {
        AppLogger.verbose(logTag, "onCreateLoader called");
        // The please-wait dialog opens here, so it appears both on a fresh load and when
        // restoreState has to create the loader again.
        showPleaseWaitDialog();
        return new GroupLoader(getActivity(), groupName, checkedDevices, groupToEdit);
    }

    /**
     * Handles when the load has finished.
     * @param loader   The loader that finished.
     * @param result   The data from the loader.
     */
    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer result) {
        AppLogger.verbose(logTag, "onLoadFinished called");
        // The Integer result is not examined; every finished load closes the dialog and pops back
        // to the groups screen.
        dismissPleaseWaitDialog();
        // Send broadcast to pop back to the PlayFiGroupsFragment screen.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "PlayFiGroupsFragment");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Logs that the loader was reset.
     * @param loader   The reset loader.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        AppLogger.verbose(logTag, "onLoaderReset called");
    }

    /**
     * Dialog that is displayed when saving an existing group or creating a new group.
     */
    private ProgressDialog pleaseWaitDialog;
    private void showPleaseWaitDialog() {
        // Any earlier dialog is dismissed first, so calling this twice never leaves a second
        // spinner on screen without a reference.
        dismissPleaseWaitDialog();

        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage(getString(R.string.Please_Wait));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled by back or outside touches; it stays up until the load
        // finishes or the fragment is destroyed.
        progress.setCancelable(false);
        progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 84 is KeyEvent.KEYCODE_SEARCH; the first press is consumed so the search key
                // does nothing while the dialog is up, and every other key passes through.
                if (keyCode == 84 && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        pleaseWaitDialog = progress;
        pleaseWaitDialog.show();
    }

    /**
     * Helper method to dismiss the please wait dialog.
     */
    private void dismissPleaseWaitDialog() {
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    /**
     * Dialog that is displayed when the network already has the maximum of 20 PlayFiGroups defined.
     */
    private void showMaxGroupsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Maximum_Groups);
        builder.setMessage(R.string.Maximum_Groups_Verbose);
        // Not cancelable, so only the OK button closes it; the key listener below also swallows
        // the first search-key press.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 84 && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        builder.setPositiveButton(android.R.string.ok, null);
        maxGroupsDialog = builder.create();
        maxGroupsDialog.show();
    }
}
