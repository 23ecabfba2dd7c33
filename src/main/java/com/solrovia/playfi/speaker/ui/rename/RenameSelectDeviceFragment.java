/*
 * Lists the devices of the current zone so one can be picked for renaming, and routes the pick
 * onward by local broadcast. createListItems asks the controller for the zone's devices in
 * alphabetical order and turns each into a list item; items for blocked devices are disabled and
 * drawn with a fixed icon. onItemClick either shows a toast explaining why a device cannot be
 * renamed or broadcasts a rename action, with one action for a stereo pair and another for any
 * other device. onAttach and onCreateView set the controller, manager and icon renderer that
 * createListItems needs, so both must run before the list is built. Between onResume and onPause a
 * background thread drives RefreshHandler, which rebuilds the whole list on the main thread.
 */
package com.solrovia.playfi.speaker.ui.rename;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.PeriodicHandlerThread;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.ControllerEnums.DeviceRole;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.PlayFiDevice.PlayFiDeviceException;
import com.solrovia.playfi.sdk.controller.ZoneSortOrder;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.SpeakerIconProvider;
import com.solrovia.playfi.speaker.SpeakerIconProvider.ListItemRule;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link BaseListFragment2} subclass that displays a list of devices that can be selected for a name change. Upon
 * selection, the fragment will send a broadcast with an intent with an action indicating to change
 * fragments.
 */
public class RenameSelectDeviceFragment extends BaseListFragment2 {

    /**
     * Cached in onAttach; used by createListItems, the in-use checks and the audio cue task.
     */
    private PlayFiController speakerController;
    private ApplicationSingleton playFiManager;
    /**
     * Created in onCreateView from that call's context; createListItems needs it for every icon.
     */
    private SpeakerIconProvider listItemRenderer;

    /**
     * Non-null only from onResume until onPause or onDestroy clears it, so at most one refresh
     * thread runs per fragment.
     */
    private PeriodicHandlerThread refreshThread;
    /**
     * Created in onAttach; it holds the fragment only weakly.
     */
    private RefreshHandler refreshHandler;

    @Override
    protected String getFragmentTag() {
        return "RenameSelectDeviceFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Rename);
    }

    @Override
    protected boolean hasNavigationIcon() {
        return true;
    }

    @Override
    protected Drawable getNavigationIcon() {
        // The back arrow is combined with the rename icon, and mutate() gives the result its own
        // state so the tint below does not spread to other drawables sharing it.
        Drawable drawable = DrawableCompat.wrap(ApplicationSingleton.getInstance().combineImages(getResources(),
                R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.ic_settings_rename).mutate());

        DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.modular_menu_icon_color));

        return drawable;
    }

    @Override
    protected ApplicationSingleton.PaddingSide getNavigationSide() {
        return ApplicationSingleton.PaddingSide.LEFT;
    }

    @Override
    protected List<ListItem> createListItems() {
        List<ListItem> list = new ArrayList<>();

        // A null result from the controller leaves the list empty rather than failing.
        List<PlayFiDevice> devicesInZone = speakerController.getDevicesInZone(playFiManager.getCurrentZone(),
                ZoneSortOrder.ALPHABETICAL);
        if (devicesInZone != null) {
            // Hold a separate second counter for the list items so we don't increment when we go to the icon for a
            // better order
            int itemCounter = 0;
            for (PlayFiDevice device : devicesInZone) {
                // Null entries are skipped without touching itemCounter, so they do not shift the
                // colors of later items.
                if (device == null) {
                    continue;
                }

                String deviceName = device.getName();

                boolean isDisabledListItem;
                ListItem listItem;

                // A device is blocked when its mini jack is in use, or when it is in use and
                // getZoneIndexForDevice returns -1; blocked devices get the item type without the
                // audio cue control.
                if (isMiniJackInUse(device) || (isInUse(device) && playFiManager.getZoneIndexForDevice(device) == -1)) {
                    listItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT);
                    isDisabledListItem = true;
                } else {
                    listItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_AUDIO_CUE);
                    isDisabledListItem = false;
                }

                // The counter cycles through the palette, so if it held 4 colors a counter of 5
                // would pick index 1.
                int currentCounter = itemCounter % SpeakerIconProvider.iconColors.size();
                int defaultColor = SpeakerIconProvider.iconColors.get(currentCounter);

                // These holders are out-parameters that getIconForRules fills in along with the
                // icon; audioCueRules is passed alongside them.
                AtomicBoolean incrementCounter = new AtomicBoolean(false);
                AtomicBoolean addSubText = new AtomicBoolean(false);
                StringBuilder modularMessage = new StringBuilder();
                AtomicBoolean isSubTextColor = new AtomicBoolean(false);
                AtomicBoolean addRedText = new AtomicBoolean(false);
                Drawable icon = listItemRenderer.getIconForRules(device, defaultColor, incrementCounter, addSubText,
                        modularMessage, isSubTextColor, addRedText, audioCueRules);

                String subText = null;
                if (icon != null) {
                    // The counter advances for every enabled item, but for a disabled one only
                    // when the renderer asked. For example, enabled A takes color 0 and moves the
                    // counter to 1; disabled B then reads color 1 without advancing, so the next
                    // enabled item C also gets color 1.
                    if (incrementCounter.get() || !isDisabledListItem) {
                        itemCounter++;
                    }

                    // update text color
                    int textColor = -666;
                    // Red or black is chosen only when the renderer flagged a subtitle color;
                    // otherwise textColor keeps its starting value.
                    if (isSubTextColor.get()) {
                        if (addRedText.get()) {
                            textColor = ContextCompat.getColor(getContext(), android.R.color.holo_red_dark);
                        } else {
                            textColor = ContextCompat.getColor(getContext(), android.R.color.black);
                        }
                    }
                    // The first argument is the inverse of the renderer's flag, so textColor is
                    // read as a color only when the flag was set.
                    listItem.setSubtitleColor(!isSubTextColor.get(), textColor);

                    // The subtitle stays null when the renderer gave no message or returned no
                    // icon.
                    if (addSubText.get()) {
                        subText = modularMessage.toString();
                    }
                }
                listItem.setTitle(deviceName);
                listItem.setSubtitle(subText);
                listItem.setIconVisible(true);

                listItem.setDisabled(isDisabledListItem);
                // The renderer still ran for disabled items, which is how they can move the color
                // counter, but its icon is replaced by the blocking icon.
                if (isDisabledListItem) {
                    listItem.setIconResource(R.drawable.modular_icon_speaker_in_use_blocking);
                } else {
                    listItem.setIcon(icon);
                }

                // The device is kept as the item's data; onItemClick and onAudioCueClick read it
                // back from there.
                listItem.setData(device);

                list.add(listItem);
            }
        }

        return list;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long rowId, ListItem mListItem) {
        // The checks run in a fixed order, and the first match wins. A device that needs an update
        // shows that toast even if it is also in use, and only a device that passes every check
        // reaches a rename broadcast.
        PlayFiDevice device = (PlayFiDevice) mListItem.getData();

        if (ApplicationSingleton.requiresUpdate(device)) {
            // Warn device requires update
            Toast.makeText(getActivity().getApplicationContext(), R.string.Update_Required, Toast.LENGTH_SHORT).show();
        } else if (isMiniJackInUse(device)) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
        } else if (isInUse(device) && playFiManager.getZoneIndexForDevice(device) == -1) {
            // Warn device in use
            Toast.makeText(getActivity().getApplicationContext(), R.string.In_Use, Toast.LENGTH_SHORT).show();
        } else if (device.getDeviceCategory() == PlayFiDevice.DeviceCategory.STEREO_PAIRED_DEVICES) {
            // Rename Stereo Pair
            if (device.getChildDevices().size() == 2) {
                // Only a pair with exactly two child devices is sent to stereo rename; any other
                // count shows Device_Missing instead.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.ui.rename.stereo_device_rename_fragment");
                intent.putExtra("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra", device);
                // The return tag is the same string that getFragmentTag returns.
                intent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", "RenameSelectDeviceFragment");
                getLocalBroadcastManager().sendBroadcast(intent);
            } else {
                // Warn unable to edit missing stereo pair
                Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any device other than a stereo pair goes to the single-device name screen, with the
            // same two extras.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.rename.rename_choose_name_fragment");
            intent.putExtra("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra", device);
            intent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", "RenameSelectDeviceFragment");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    /* Listeners */
    @Override
    protected boolean onAudioCueClick(ListItem listItem, int position) {
        PlayFiDevice device = (PlayFiDevice) listItem.getData();
        if (device != null) {
            // The zone volume is read only for the log line.
            int volumeLevel = speakerController.getVolume(playFiManager.getCurrentZone());
            AppLogger.debug(logTag, "audio cue clicked " + position + ", volume: "
                    + volumeLevel);

            // display an error message rather than playing the test tone when the user tries to play tone for a
            // MANDATORY_UPDATE device
            UpdateStatus currentUpdateStatus = UpdateManager.getInstance().getUpdateStatus(device);
            // Devices in any of these three update states get the Update_Required toast instead of
            // a tone.
            if (currentUpdateStatus == UpdateStatus.MANDATORY_UPDATE
                    || currentUpdateStatus == UpdateStatus.NO_LONGER_SUPPORTED
                    || currentUpdateStatus == UpdateStatus.RECOVERY_UPDATE) {
                AppLogger.error(logTag, "audio cue clicked for MANDATORY_UPDATE device!");
                Toast.makeText(getActivity().getApplicationContext(), R.string.Update_Required,
                        Toast.LENGTH_SHORT).show();
            } else {
                // The tone is played on an AsyncTask so the controller call does not block the UI
                // thread.
                new AudioCueTask().execute(device);
            }
        }
        // Returns true whether or not a tone was started, including when the item has no device.
        return true;
    }

    /**
     * Task which handles playing a audio tone for a device in the background.
     */
    private class AudioCueTask extends AsyncTask<PlayFiDevice, Void, Boolean> {
        /**
         * Runs on the AsyncTask's background thread.
         */
        @Override
        protected Boolean doInBackground(PlayFiDevice... devices) {
            return playAudioCue(devices);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // onPostExecute runs on the main thread once the background call returns.
            logResult(success);
        }

        protected Boolean playAudioCue(PlayFiDevice... devices) {
            boolean success = false;
            // Only the first device passed in is used.
            PlayFiDevice mDevice = devices[0];
            if (mDevice != null) {
                int audioCueDuration = 50;
                AppLogger.debug(logTag, "AudioCueTask entered with " + mDevice.getName());
                try {
                    // If playAudioCue throws, success keeps its false value.
                    success = speakerController.playAudioCue(mDevice, audioCueDuration);
                } catch (PlayFiDeviceException e) {
                    // A failed audio cue is reported as false
                }
            }
            return success;
        }

        protected void logResult(Boolean success) {
            AppLogger.debug(logTag, "AudioCueTask - onPostExecute: " + success);
        }
    }

    /**
     * Each ListItemRule listed is mapped to a flag that is handed to getIconForRules. The map is
     * static and filled once when the class loads, so every instance shares it.
     */
    private static final Map<ListItemRule, Boolean> audioCueRules = new HashMap<>();
    static {
        audioCueRules.put(ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        audioCueRules.put(ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
        audioCueRules.put(ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        audioCueRules.put(ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, true);
        audioCueRules.put(ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        audioCueRules.put(ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        audioCueRules.put(ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        audioCueRules.put(ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        audioCueRules.put(ListItemRule.LIST_ITEM_LINKED_RULE, false);
        audioCueRules.put(ListItemRule.LIST_ITEM_LINE_IN_RULE, false);
        audioCueRules.put(ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, false);
        audioCueRules.put(ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, false);
        audioCueRules.put(ListItemRule.LIST_ITEM_IN_UPDATE_RULE, false);
        audioCueRules.put(ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        audioCueRules.put(ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        audioCueRules.put(ListItemRule.LIST_ITEM_STEREO_RULE, true);
        audioCueRules.put(ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        audioCueRules.put(ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Cache the process singleton for later use
        speakerController = PlayFiController.getInstance();
        playFiManager = ApplicationSingleton.getInstance();
        // A Handler built with no Looper argument binds to the calling thread's Looper; onAttach
        // runs on the main thread, so refreshList runs there too.
        refreshHandler = new RefreshHandler(this);
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // A new renderer is made each time the view is created, from the context passed to this
        // call.
        listItemRenderer = new SpeakerIconProvider(context);

        return super.onCreateView(context, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        AppLogger.debug(logTag, "onResume()");
        super.onResume();

        // The null check keeps repeated onResume calls from starting a second thread.
        if (refreshThread == null) {
            refreshThread = new PeriodicHandlerThread(refreshHandler, 2000, "RenameSelectDeviceFragment Thread");

            refreshThread.start();
        }
    }

    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause()");

        if (refreshThread != null) {
            // Cancelling on pause stops list rebuilds while the fragment is not in front, and
            // nulling the field lets the next onResume start a new thread.
            refreshThread.cancel();
            refreshThread = null;
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(logTag, "onDestroy()");

        // The thread is normally cleared already by onPause; this covers a destroy that comes
        // while it is still set.
        if (refreshThread != null) {
            refreshThread.cancel();
            refreshThread = null;
        }

        super.onDestroy();
    }

    /**
     * Static, holding only a weak reference, so messages still queued do not keep a destroyed
     * fragment from being collected.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference<RenameSelectDeviceFragment> fragmentRef;

        private RefreshHandler(RenameSelectDeviceFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RenameSelectDeviceFragment fragment = fragmentRef.get();
            // Once the fragment has been collected, messages are dropped; every other message
            // rebuilds the list, whatever its content.
            if (fragment != null) {
                // Redraw the fragment with the new configuration.
                fragment.refreshList();
            }
        }
    }

    /**
     * True only when both hold: the pairing status is not AVAILABLE_TO_PAIR_OR_LINK, and the
     * device is not in the current zone.
     */
    private boolean isInUse(final PlayFiDevice connectedDevice) {
        boolean isInUse = false;

        if ((speakerController.getPairingStatus(connectedDevice, playFiManager.getCurrentZone()) !=
                ControllerEnums.PairingStatus.AVAILABLE_TO_PAIR_OR_LINK) &&
                !speakerController.isDeviceInZone(connectedDevice, playFiManager.getCurrentZone())) {
            isInUse = true;
        }
        return isInUse;
    }

    private boolean isMiniJackInUse(final PlayFiDevice device) {
        boolean isMiniJackInUse = false;
        // The jack is queried only for devices with the SPEAKER role whose pairing status is not
        // AVAILABLE_TO_PAIR_OR_LINK; every other device reports false without asking.
        if ((speakerController.getPairingStatus(device, playFiManager.getCurrentZone()) !=
                ControllerEnums.PairingStatus.AVAILABLE_TO_PAIR_OR_LINK) &&
                (DeviceRole.SPEAKER == device.getDeviceRole())) {
            isMiniJackInUse = speakerController.isMiniJackInserted(device);
        }
        return isMiniJackInUse;
    }

    private void refreshList() {
        // The whole list is rebuilt from fresh controller data rather than patched item by item.
        setListItems(createListItems());
    }
}
