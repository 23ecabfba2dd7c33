/*
 * Shows advanced settings as a list of checkbox toggles plus a reset-tips row, each tagged with an
 * integer data value that onItemClick switches on. onAttach caches the application-wide singletons
 * and a local broadcast manager, which both later methods use. buildItemList reads each current
 * setting from its owner: the player manager, the group connection manager, the controller or
 * stored boolean preferences. A click flips the matching setting, writes it back to that same
 * owner and rebuilds the whole list, so each checkbox shows the stored value.
 */
package com.solrovia.playfi.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.pushnotification.PushNotificationRegisterService;
import com.solrovia.playfi.pushnotification.PushNotificationUnregisterService;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.GroupConnectionManager;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSettingsFragment extends BaseListFragment2 {
    /**
     * The application singleton, used here to store boolean preferences, tooltips and the device
     * search setting.
     */
    private ApplicationSingleton preferences;
    private PlayFiController controller;

    /**
     * Owns the pause-during-call and keep-screen-on settings that tags 1 and 2 show and toggle.
     */
    private PlayerManager playerController;

    private LocalBroadcastManager broadcastManager;

    /**
     * @see android.support.v4.app.Fragment#onAttach(Context)
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        preferences = ApplicationSingleton.getInstance();
        controller = PlayFiController.getInstance();
        playerController = PlayerManager.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Returns model data used to display the list
     */
    @Override
    protected List<ListItem> buildItemList() {
        // Tags are not sequential: the rows carry 1, 2, 3, 5, 6 and 7, and each must match a case
        // in onItemClick.
        List<ListItem> items = new ArrayList<ListItem>();

        // Disable Pause During Phone Call Option
        ListItem pauseDuringPhoneCallOption = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        pauseDuringPhoneCallOption.setText(getString(R.string.Pause_During_Call));
        pauseDuringPhoneCallOption.setSubtext(getString(R.string.Pause_During_Call_Verbose));
        pauseDuringPhoneCallOption.setChecked(playerController.isPauseDuringCall());
        pauseDuringPhoneCallOption.setData(1);
        items.add(pauseDuringPhoneCallOption);

        // Keep device screen on while playing, Option
        ListItem keepScreenOnWhilePlayingOption = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        keepScreenOnWhilePlayingOption.setText(getString(R.string.Keep_Screen_On));
        keepScreenOnWhilePlayingOption.setSubtext(getString(R.string.Keep_Screen_On_Verbose));
        keepScreenOnWhilePlayingOption.setChecked(playerController.isKeepScreenOn());
        keepScreenOnWhilePlayingOption.setData(2);
        items.add(keepScreenOnWhilePlayingOption);

        // Expand/collapse in room view speaker groups option
        ListItem expandCollapseGroupOption = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        // Read on every rebuild, so the checkbox follows the manager's current flag.
        boolean expandCollapseGroup = GroupConnectionManager.getInstance().isExpandCollapseEnabled();
        expandCollapseGroupOption.setText(getString(R.string.Settings_Module_Expand_Collapse));
        expandCollapseGroupOption.setSubtext(getString(R.string.Settings_Module_Expand_Collapse_Verbose));
        expandCollapseGroupOption.setChecked(expandCollapseGroup);
        expandCollapseGroupOption.setData(3);
        items.add(expandCollapseGroupOption);

        // Enhanced Data Service option
        ListItem enhancedDataServiceItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        enhancedDataServiceItem.setText(getString(R.string.Enhanced_Data_Service));
        enhancedDataServiceItem.setSubtext(getString(R.string.Disable_Only_In_Specific_Instances_When_This_App_Is_Unable));
        // Read from the controller rather than from a stored preference, so the checkbox follows
        // the controller's own state.
        boolean enhancedDataService = controller.isEnhancedDataServiceEnabled();
        enhancedDataServiceItem.setChecked(enhancedDataService);
        enhancedDataServiceItem.setData(5);
        items.add(enhancedDataServiceItem);

        // MCU update notifications, Option
        ListItem mcuNotification = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        // A stored preference that reads as false when it has never been set; onItemClick reads it
        // with the same key and default.
        boolean mcuUpdateNotification = preferences
            .getBooleanPreference("com.solrovia.playfi.preference.mcu_updater_notification_preference", false);
        mcuNotification.setText(getString(R.string.MCU_Update_Notification));
        mcuNotification.setSubtext(getString(R.string.MCU_Update_Notification_Verbose));
        mcuNotification.setChecked(mcuUpdateNotification);
        mcuNotification.setData(6);
        items.add(mcuNotification);

        // A plain row without a checkbox; tag 7 resets tips instead of toggling a setting.
        ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        listItem.setText(getString(R.string.Settings_Reset_All_Tips_and_Warnings));
        listItem.setSubtext(getString(R.string.Settings_Reset_All_Tips_and_Warnings_Verbose));
        listItem.setData(7);
        items.add(listItem);

        return items;
    }

    /**
     * @see com.solrovia.playfi.widget.BaseListFragment2#onItemClick(android.widget.AdapterView, android.view.View, int,
     *     long, com.solrovia.playfi.widget.ListItem)
     */
    @Override
    protected void onItemClick(AdapterView<?> parent, View v, int position, long id, ListItem item) {
        // The cast requires every row's data to be an Integer. Each toggle reads the current
        // value, stores its negation and calls refreshList so the checkbox redraws from the stored
        // value; tags without a case do nothing.
        switch ((Integer) item.getData()) {
            case 0:
                // Tag 0 flips the setting for searching for devices that are not set up.
                preferences.setSearchForNotSetupDevices(!preferences.getSearchForNotSetupDevices());
                refreshList();
                break;
            case 1:
                boolean pauseDuringPhoneCall = !(playerController.isPauseDuringCall());
                playerController.setPauseDuringCall(pauseDuringPhoneCall);
                refreshList();
                break;
            case 2:
                boolean keepScreenOnWhilePlaying = !(playerController.isKeepScreenOn());
                playerController.setKeepScreenOn(keepScreenOnWhilePlaying);
                refreshList();
                break;
            case 3:
                GroupConnectionManager groupConnectionManager = GroupConnectionManager.getInstance();
                // When the feature is being turned off, the saved expand/collapse state is cleared
                // before the flag is written; turning it on leaves existing state alone.
                boolean shouldExpand = !groupConnectionManager.isExpandCollapseEnabled();
                if (!shouldExpand) {
                    AppLogger.debug(TAG, "clearExpandCollapseState() called");
                    groupConnectionManager.clearExpandCollapseState();
                }
                groupConnectionManager.setExpandCollapseEnabled(shouldExpand);
                refreshList();
                break;
            case 4:
                boolean volumeNormalizationEnabled = preferences
                    .getBooleanPreference("com.solrovia.playfi.preference.volume_normalization_preference", false);
                // Writes the negated value to the stored preference and passes the same value to
                // the controller, so both hold the new setting.
                preferences.setBooleanPreference("com.solrovia.playfi.preference.volume_normalization_preference",
                    !volumeNormalizationEnabled);
                controller.setVolumeNormalization(!volumeNormalizationEnabled);
                refreshList();
                break;
            case 5:
                boolean enhancedDataService = controller.isEnhancedDataServiceEnabled();
                controller.setEnhancedDataServiceEnabled(!enhancedDataService);
                refreshList();
                break;
            case 6:
                boolean mcuUpdateNotificationIsEnabled = preferences
                    .getBooleanPreference("com.solrovia.playfi.preference.mcu_updater_notification_preference", false);
                preferences
                    .setBooleanPreference("com.solrovia.playfi.preference.mcu_updater_notification_preference",
                        !mcuUpdateNotificationIsEnabled);
                refreshList();
                break;
            case 7:
                // Reset All Tips and Warnings
                preferences.resetToolTips();
                Toast.makeText(getActivity().getApplicationContext(), R.string.Warnings_and_tips_reset, Toast.LENGTH_SHORT)
                    .show();
                break;
            case 8:
                // Push notifications count as enabled when the preference is unset. The new value
                // picks the service to start: register when turning on, unregister when turning
                // off.
                boolean pushNotificationEnabled = preferences
                    .getBooleanPreference("com.solrovia.playfi.preference.push_notification_preference", true);
                boolean push = !pushNotificationEnabled;
                preferences.setBooleanPreference("com.solrovia.playfi.preference.push_notification_preference", push);
                getActivity().startService(new Intent(getActivity(), push ? PushNotificationRegisterService.class
                    : PushNotificationUnregisterService.class));
                refreshList();
                break;
            case 9:
                // Opens the DSP delay screen through a local broadcast; the screen change is left
                // to a receiver registered for this action.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.settings.dsp_delay_fragment");
                broadcastManager.sendBroadcast(intent);
                break;
        }
    }

    /**
     * Rebuilds every row from the current settings; each toggle case calls it after writing its
     * value.
     */
    private void refreshList() {
        setListItems(buildItemList());
    }

    /**
     * Returns the style for this fragment.
     */
    @Override
    protected int getTheme() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    protected String getFragmentName() {
        return "AdvancedSettingsFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Advanced_Settings);
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    @Override
    protected Drawable getNavigationIcon() {
        ApplicationSingleton appSingleton = ApplicationSingleton.getInstance();

        // Menu icon
        Drawable drawable = appSingleton.combineImages(getResources(),
            R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.ic_settings_advanced_settings);

        // Tint the icon to match the theme
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.modular_menu_icon_color));
        return drawable;
    }
}
