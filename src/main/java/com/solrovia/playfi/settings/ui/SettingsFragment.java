/*
 * Builds the settings menu as a fixed list of icon rows whose integer tags select an action in
 * onItemClick. Each action requests navigation by sending a local broadcast with a screen-specific
 * action string. The exception is add-device, which on Android 6.0 first routes to
 * PermissionsActivity when the app cannot write system settings. Actions that need the speaker
 * network first pass isWifiOff and noDevicesFound. These show a toast and stop the broadcast when
 * Wi-Fi is off or the controller reports no devices. The controller and broadcast manager are set
 * in onAttach, so every action depends on the fragment being attached.
 */
package com.solrovia.playfi.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solrovia.playfi.ActivityNavigator;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.settings.ui.permissions.PermissionsActivity;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This fragment displays the All Settings page for the application.
 */
public class SettingsFragment extends BaseListFragment2 {

    /**
     * Set in onAttach and read only by the Wi-Fi and device checks.
     */
    private PlayFiController controller;
    /**
     * Carries every navigation request made from this menu.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        controller = PlayFiController.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected List<ListItem> createListItems() {

        List<ListItem> listItems = new ArrayList<>();

        // Build the list of settings entries
        ListItem setupDeviceItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        setupDeviceItem.setText((CharSequence)getResources().getString(R.string.Set_Up_PlayFi_Device));
        setupDeviceItem.setIconResId(R.drawable.ic_settings_add_device);
        // The tag, not the row position, identifies the action: onItemClick switches on it. Rows
        // can be reordered freely, but each tag must match a case there.
        setupDeviceItem.setTag(0);
        listItems.add(setupDeviceItem);

        ListItem renameDeviceItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        renameDeviceItem.setText((CharSequence)getString(R.string.Rename));
        renameDeviceItem.setIconResId(R.drawable.ic_settings_rename);
        renameDeviceItem.setTag(1);
        listItems.add(renameDeviceItem);

        ListItem musicServicesItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        musicServicesItem.setText((CharSequence)getString(R.string.Music_Services));
        musicServicesItem.setIconResId(R.drawable.ic_settings_music_services);
        // Tags need not be consecutive; only the values onItemClick handles matter.
        musicServicesItem.setTag(5);
        listItems.add(musicServicesItem);

        ListItem speakerGroupItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        speakerGroupItem.setText((CharSequence)getString(R.string.Speaker_Groups));
        speakerGroupItem.setIconResId(R.drawable.ic_settings_speaker_groups);
        speakerGroupItem.setTag(6);
        listItems.add(speakerGroupItem);

        ListItem stereoPairItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        stereoPairItem.setText((CharSequence)getString(R.string.Stereo_Pairs));
        stereoPairItem.setIconResId(R.drawable.ic_settings_stereo_pair);
        stereoPairItem.setTag(8);
        listItems.add(stereoPairItem);

        ListItem systemUpdateItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        systemUpdateItem.setText((CharSequence)getString(R.string.Update_System));
        systemUpdateItem.setIconResId(R.drawable.ic_settings_update_system);
        systemUpdateItem.setTag(10);
        listItems.add(systemUpdateItem);

        ListItem troubleshootingItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        troubleshootingItem.setText((CharSequence)getString(R.string.Troubleshooting));
        troubleshootingItem.setIconResId(R.drawable.ic_settings_troubleshooting);
        troubleshootingItem.setTag(11);
        listItems.add(troubleshootingItem);

        ListItem aboutItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        aboutItem.setText((CharSequence)getString(R.string.About));
        aboutItem.setIconResId(R.drawable.ic_settings_about);
        aboutItem.setTag(12);
        listItems.add(aboutItem);

        ListItem advancedSettingsItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        advancedSettingsItem.setText((CharSequence)getString(R.string.Advanced_Settings));
        advancedSettingsItem.setIconResId(R.drawable.ic_settings_advanced_settings);
        advancedSettingsItem.setTag(13);
        listItems.add(advancedSettingsItem);

        return listItems;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Relies on every row carrying an Integer tag, which createListItems sets for each item.
        int tag = (Integer)listItem.getTag();

        // A tag without a matching case does nothing.
        switch (tag) {
        case 0:
            openAddDevice();
            break;
        case 1:
            openRenameDevice();
            break;
        case 2:
            noOp();
            break;
        case 3:
            openPartnerServiceDefinitive();
            break;
        case 4:
            openPartnerServicePolkOmni();
            break;
        case 5:
            openMusicServices();
            break;
        case 6:
            openSpeakerGroups();
            break;
        case 7:
            openSpotifyGroups();
            break;
        case 8:
            openStereoPairs();
            break;
        case 9:
            openSurroundSound();
            break;
        case 10:
            openUpdateSystem();
            break;
        case 11:
            openTroubleshooting();
            break;
        case 12:
            openAbout();
            break;
        case 13:
            openAdvancedSettings();
            break;
        case 14:
            openSetupAlexa();
            break;
        }

    }

    private void openAddDevice() {
        boolean hasPermissionToWriteSystemSettings;

        // For Android 6, make sure the app has permission to write system settings.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && "6.0".equalsIgnoreCase(
                android.os.Build.VERSION.RELEASE)) {
            // canWrite reports whether the user has granted this app permission to modify system
            // settings.
            hasPermissionToWriteSystemSettings = Settings.System.canWrite(getActivity().getApplicationContext());
        } else {
            hasPermissionToWriteSystemSettings = true;
        }

        if (!hasPermissionToWriteSystemSettings) {
            Bundle extras = new Bundle();
            // The permissions screen is started with this flag set to false and without a
            // transition animation.
            extras.putBoolean("com.solrovia.playfi.settings.ui.permissions.extra_add_flag_to_back", false);
            ActivityNavigator.startActivity(getActivity(), PermissionsActivity.class,
                    ActivityNavigator.TransitionType.NO_ANIMATION, extras);
        } else {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.settings.add_device_activity");
            // Navigation is only requested here; whatever is registered for this action on the
            // local broadcast manager opens the add-device flow.
            broadcastManager.sendBroadcast(i);
        }

    }

    private void openRenameDevice() {
        // The order matters for the user: when Wi-Fi is off, the && short-circuits, so only the
        // Wi-Fi toast shows and the device list is not queried.
        if (!isWifiOff() && !noDevicesFound()) {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.speaker.rename_activity");
            broadcastManager.sendBroadcast(i);
        }
    }

    private void noOp() {
        //no-op
    }

    private void openPartnerServiceDefinitive() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.speaker.partner_service");
        // Both partner-service entries share one action and differ only in the SpeakerBrand extra.
        i.putExtra("com.solrovia.playfi.speaker.partner_service_extra", ControllerEnums.SpeakerBrand.DEFINITIVE);
        broadcastManager.sendBroadcast(i);
    }

    private void openPartnerServicePolkOmni() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.speaker.partner_service");
        i.putExtra("com.solrovia.playfi.speaker.partner_service_extra", ControllerEnums.SpeakerBrand.POLK_OMNI);
        broadcastManager.sendBroadcast(i);
    }

    private void openMusicServices() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.speaker.music_service_fragment");
        broadcastManager.sendBroadcast(i);
    }

    private void openSpeakerGroups() {
        // Same gate as renaming: the request is sent only with Wi-Fi on and at least one device
        // known.
        if (!isWifiOff() && !noDevicesFound()) {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.speaker.playfi_groups_fragment");
            broadcastManager.sendBroadcast(i);
        }
    }

    private void openSpotifyGroups() {
        if (!isWifiOff() && !noDevicesFound()) {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.speaker.spotify_activity");
            i.putExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", true);
            broadcastManager.sendBroadcast(i);
        }
    }

    private void openStereoPairs() {
        if (!isWifiOff() && !noDevicesFound()) {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.speaker.stereo_setup_activity");
            broadcastManager.sendBroadcast(i);
        }
    }

    private void openSurroundSound() {
        if (!isWifiOff() && !noDevicesFound()) {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.surround_sound.list_fragment");
            // The surround-sound request carries UpdateEntry set to false.
            i.putExtra("UpdateEntry", false);
            broadcastManager.sendBroadcast(i);
        }
    }

    private void openUpdateSystem() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.settings.update_system");
        broadcastManager.sendBroadcast(i);
    }

    private void openTroubleshooting() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.settings.troubleshooting_fragment");
        broadcastManager.sendBroadcast(i);
    }

    private void openAbout() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.settings.about_fragment");
        broadcastManager.sendBroadcast(i);
    }

    private void openAdvancedSettings() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.settings.advanced_settings_fragment");
        broadcastManager.sendBroadcast(i);
    }

    private void openSetupAlexa() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.settings.setup_alexa");
        broadcastManager.sendBroadcast(i);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    protected String getFragmentTag() {
        return "SettingsFragment";
    }

    @Override
    protected CharSequence getTitleText() {
        return getResources().getString(R.string.Settings);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected Drawable getBackIcon() {
        // combineImages stacks the back arrow with the section icon. mutate gives the result its
        // own state, so tinting it does not change other drawables loaded from the same resources.
        Drawable stackedIcon = ApplicationSingleton.getInstance().combineImages(
                getResources(),
                R.drawable.generic_noskin_ic_arrow_back_small,
                R.drawable.ic_settings_advanced_settings).mutate();

        Drawable compatIcon = DrawableCompat.wrap(stackedIcon);
        // Wrapping lets DrawableCompat apply the tint on every API level; the color lookup needs
        // the fragment to be attached to an activity.
        DrawableCompat.setTint(compatIcon, ContextCompat.getColor(getActivity(), R.color.modular_menu_icon_color));

        return compatIcon;
    }

    /**
     * Checks to see if the Wi-Fi radio is off.
     *
     * @return true if the Wi-Fi is off, false if it's on.
     */
    private boolean isWifiOff() {
        // Besides answering, this shows a short toast when Wi-Fi is off, if still attached;
        // callers rely on it for the user message.
        boolean isWifiOff = false;
        if (!controller.isWifiEnabled()) {
            isWifiOff = true;
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            }
        }

        return isWifiOff;
    }

    /**
     * Checks to see if there are no devices found.
     *
     * @return true if there are no devices found, false if a device is found.
     */
    private boolean noDevicesFound() {
        boolean noDevicesFound = false;
        List<PlayFiDevice> devices = controller.getDevices();
        // A null list and an empty list both count as no devices and trigger the toast.
        if (devices == null || devices.size() == 0) {
            noDevicesFound = true;
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), R.string.No_PlayFi_Devices, Toast.LENGTH_SHORT).show();
            }
        }

        return noDevicesFound;
    }
}
