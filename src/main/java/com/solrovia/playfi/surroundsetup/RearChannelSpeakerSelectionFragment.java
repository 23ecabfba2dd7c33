/*
 * Shows a list of networked speakers so the user can pick the one that fills a single surround
 * role: front, left, right, or the stereo rear or receiver. The factory methods pack the role,
 * setup type, speakers already chosen and distance into the fragment arguments, and onCreate
 * unpacks them into fields and speakersByType. onCreateView adds a header whose image cross-fades
 * once a second while the fragment is resumed. buildListItems turns the controller's devices into
 * rows marked as blocked, needing updates or labelled with their assigned role, and the list is
 * rebuilt on discovery or network events. A click runs handleDeviceClick, which either explains
 * with a toast or dialog why the speaker cannot be used, or sends a local broadcast toward the
 * distance step.
 */
package com.solrovia.playfi.surroundsetup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.ControllerEventListener;
import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.playfi.sdk.controller.InputType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.SpeakerIconProvider;
import com.solrovia.playfi.surroundsound.BaseListFragment;
import com.solrovia.playfi.sdk.controller.ExtendedDevice.SetupType;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundSetupManager;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.solrovia.playfi.surroundsound.SpeakerType.SPEAKER_TYPE_FRONT_DEVICE;
import static com.solrovia.playfi.surroundsound.SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE;
import static com.solrovia.playfi.surroundsound.SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE;
import static com.solrovia.playfi.surroundsound.SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE;

/**
 * This fragment displays a list of the {@link PlayFiDevice}s on the network to pick a surround speaker from.
 */
public class RearChannelSpeakerSelectionFragment extends BaseListFragment implements ControllerEventListener {
    /**
     * Shared singletons: the controller supplies the devices, rear-channel and setup queries and
     * event registration, and the other two answer the MCU, flag and update-status questions.
     */
    private final PlayFiController speakerController = PlayFiController.getInstance();
    private final ApplicationSingleton deviceCapabilities = ApplicationSingleton.getInstance();
    private final UpdateManager updateManager = UpdateManager.getInstance();

    private SetupType setupType;
    private SpeakerType deviceType;
    private SpeakerIconProvider speakerItemBuilder;
    /**
     * When true and the role is the stereo rear, the title, description, header images and row
     * labels switch to their receiver variants.
     */
    private boolean rearReceiverDevice;
    /**
     * Receiver header image lookups accept only 1 or 2 and throw on any other value; newInstance
     * always passes 2.
     */
    private int rearDeviceCount;

    /**
     * Speakers already assigned, keyed by role, and any value may be null. findSpeakerType uses it
     * to label rows, and buildDistanceIntent uses it to decide whether the stored distance is
     * passed on.
     */
    private Map<SpeakerType, PlayFiDevice> speakersByType = new HashMap<>();

    // flashing header
    private ImageView headerImage;
    /**
     * Second layer of the header drawable, flipped by headerBlinkRunnable and reset in onPause; it
     * is set only once createHeaderDrawable has run.
     */
    private TransitionDrawable headerTransition;
    /**
     * Passed to the distance step only when the picked device is the one already assigned to this
     * fragment's role.
     */
    private String distance;
    private LocalBroadcastManager broadcastManager;

    /**
     * Lookup tables from role to string or drawable resource; only front, left and right have
     * entries, and the receiver case is resolved before these are consulted.
     */
    private static Map<SpeakerType, Integer> setAsLabelIds = new HashMap<>();
    private static Map<SpeakerType, Integer> selectTitleIds = new HashMap<>();
    private static Map<SpeakerType, Integer> baseImageIds = new HashMap<>();
    private static Map<SpeakerType, Integer> selectImageIds = new HashMap<>();

    static {
        setAsLabelIds.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.string.Set_As_Front);
        setAsLabelIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.string.Set_As_Left);
        setAsLabelIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.string.Set_As_Right);

        selectTitleIds.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.string.Select_The_Front_Speaker_From_The_List_Below);
        selectTitleIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.string.Select_The_Left_Surround);
        selectTitleIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.string.Select_The_Right_Surround);

        baseImageIds.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.drawable.surround_sound_front_select_speaker_base_image);
        baseImageIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.drawable.surround_sound_left_base_image);
        baseImageIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.drawable.surround_sound_right_base_image);

        selectImageIds.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.drawable.surround_sound_front_select_speaker);
        selectImageIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.drawable.surround_sound_left_select_speaker);
        selectImageIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.drawable.surround_sound_right_select_speaker);
    }

    /**
     * Puts every value into the argument Bundle so the fragment can be recreated with the same
     * state; onCreate reads back exactly these keys, so a key renamed here must be renamed there
     * too.
     */
    private static RearChannelSpeakerSelectionFragment buildArguments(SpeakerType deviceType, SetupType setupType,
            PlayFiDevice front, PlayFiDevice left, PlayFiDevice right, PlayFiDevice rear,
            boolean rearReceiverDevice, String distance, int rearDeviceCount) {

        RearChannelSpeakerSelectionFragment fragment = new RearChannelSpeakerSelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("SetupType", setupType);
        arguments.putSerializable("DeviceType", deviceType);
        arguments.putSerializable("FrontDevice", front);
        arguments.putSerializable("LeftDevice", left);
        arguments.putSerializable("RightDevice", right);
        arguments.putSerializable("RearDevice", rear);
        arguments.putBoolean("RearReceiverDevice", rearReceiverDevice);
        arguments.putInt("RearDeviceCount", rearDeviceCount);
        arguments.putString("Distance", distance);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Left/right flow: no rear device, not a receiver, and rearDeviceCount fixed at 2.
     */
    public static RearChannelSpeakerSelectionFragment newInstance(SpeakerType deviceType, SetupType setupType,
            PlayFiDevice front, PlayFiDevice left, PlayFiDevice right, String distance) {
        return buildArguments(deviceType, setupType, front, left, right, null, false, distance, 2);
    }

    /**
     * Rear flow: the rear device is kept under the stereo role, while left and right are stored as
     * null.
     */
    public static RearChannelSpeakerSelectionFragment newInstanceWithRear(SpeakerType deviceType, SetupType setupType,
            PlayFiDevice front, PlayFiDevice rear, boolean rearReceiverDevice, String distance, int rearDeviceCount) {
        return buildArguments(deviceType, setupType, front, null, null, rear, rearReceiverDevice, distance, rearDeviceCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are assumed to be present, so the fragment must be built through one of
        // the factory methods; the rear device is filed under the stereo role in speakersByType.
        Bundle arguments = getArguments();
        setupType = (SetupType) arguments.getSerializable("SetupType");
        deviceType = (SpeakerType) arguments.getSerializable("DeviceType");
        speakersByType.put(SPEAKER_TYPE_FRONT_DEVICE, (PlayFiDevice) arguments.getSerializable("FrontDevice"));
        speakersByType.put(SPEAKER_TYPE_SURROUND_LEFT_DEVICE, (PlayFiDevice) arguments.getSerializable("LeftDevice"));
        speakersByType.put(SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, (PlayFiDevice) arguments.getSerializable("RightDevice"));
        speakersByType.put(SPEAKER_TYPE_SURROUND_STEREO_DEVICE, (PlayFiDevice) arguments.getSerializable("RearDevice"));
        rearReceiverDevice = arguments.getBoolean("RearReceiverDevice");
        rearDeviceCount = arguments.getInt("RearDeviceCount");
        this.distance = arguments.getString("Distance");
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        // "Receiver" is used only for the stereo rear role with the receiver flag; every other
        // case uses the role's own name.
        return getString(rearReceiverDevice && deviceType == SPEAKER_TYPE_SURROUND_STEREO_DEVICE
                ? R.string.Receiver
                : SurroundSetupManager.getSpeakerTypeName(deviceType));
    }

    @Override
    protected Drawable getNavigationIcon() {
        final int color = SurroundSetupManager.getSpeakerTypeColor(deviceType);
        // mutate() keeps the tint below from changing other users of the same drawable; the tint
        // then recolours the arrow combined with the role colour.
        Drawable wrappedDrawable = DrawableCompat.wrap(ApplicationSingleton.getInstance()
                .combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, color).mutate());
        DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.modular_menu_icon_color));
        return wrappedDrawable;
    }

    /**
     * Creates the list header with the description text and the flashing speaker {@link ImageView}.
     */
    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Created here because the context first becomes available here, and both the click
        // broadcasts and the list icons depend on them.
        broadcastManager = LocalBroadcastManager.getInstance(context);
        speakerItemBuilder = new SpeakerIconProvider(context);

        View result = super.onCreateView(context, container, savedInstanceState);

        // For a receiver setup with a rear count other than 1 or 2, these lookups throw, so bad
        // arguments fail as soon as the view is built.
        int baseImage = getBaseImageId(deviceType, rearReceiverDevice, rearDeviceCount);
        int selectImage = getSelectImageId(deviceType, rearReceiverDevice, rearDeviceCount);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the list view takes ownership once it is added as a
        // header.
        View headerView = layoutInflater.inflate(R.layout.rearchannel_list_header_layout, null);

        // consume every touch so this header view never reports as clicked
        headerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        TextView deviceDescription = (TextView) headerView.findViewById(R.id.header_text);
        deviceDescription.setText(getDescriptionStringId(deviceType, rearReceiverDevice));
        headerImage = (ImageView) headerView.findViewById(R.id.header_image);
        // createHeaderDrawable also stores headerTransition, which the blink runnable and onPause
        // need.
        headerImage.setImageDrawable(createHeaderDrawable(context, baseImage, selectImage));
        // the tag tracks which way the header transition runs next
        headerImage.setTag(false);

        // The header sits above the device rows in the list.
        getListView().addHeaderView(headerView);

        return result;
    }

    /**
     * Starts the header flashing and listens for controller events.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first flip happens after one second, and the runnable keeps rescheduling itself; the
        // listener registration is undone in onPause.
        headerImage.postDelayed(headerBlinkRunnable, 1000);
        speakerController.addControllerEventListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the blink loop; the tag and transition are reset so the next resume starts again
        // from the base image and plays forward.
        headerImage.removeCallbacks(headerBlinkRunnable);
        //reset flashing
        headerImage.setTag(false);
        headerTransition.resetTransition();
        speakerController.removeControllerEventListener(this);
    }

    /**
     * Loop through the {@link PlayFiDevice}s we've discovered and generate list items with the corresponding text.
     */
    @Override
    protected List<ListItem> buildListItems() {
        List<ListItem> listItems = new ArrayList<>();
        List<PlayFiDevice> items = new ArrayList<>();

        // these variables are filled in by the icon provider for each device
        AtomicBoolean incrementIndex = new AtomicBoolean(false);
        AtomicBoolean multilineLabel = new AtomicBoolean(false);
        AtomicBoolean colorTint = new AtomicBoolean(false);
        AtomicBoolean errorTintBackground = new AtomicBoolean(false);
        StringBuilder label = new StringBuilder();

        // True for the left, right and stereo roles; it selects the rear-only checks further down.
        boolean fromMaster = false;
        switch (deviceType) {
            case SPEAKER_TYPE_FRONT_DEVICE: {
                // For the front role, only devices with a rear-channel input or devices needing an
                // MCU update are listed, the latter so their update prompt can be shown.
                for (PlayFiDevice device : speakerController.getDevices(InputType.PLAY_FI)) {
                    if (device.hasInput(InputType.REAR_CHANNEL)) {
                        // rear channel devices are always listed
                        items.add(device);
                    } else if (deviceCapabilities.needsMcuUpdate(device, true)) {
                        items.add(device);
                    }
                }
                break;
            }
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
            case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                fromMaster = true;
                // For the surround roles, every Play-Fi device is taken here, and the loop below
                // drops those that cannot act as rear devices.
                items = speakerController.getDevices(InputType.PLAY_FI);
                break;
        }

        Resources resources = getResources();
        // Indexes the icon colour list modulo its size, for example 3 colours and 4 devices that
        // each ask to advance give positions 0, 1, 2, 0.
        int colorPosition = 0;
        for (PlayFiDevice device : items) {

            int color = SpeakerIconProvider.iconColors.get(
                    colorPosition % SpeakerIconProvider.iconColors.size());
            ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_AUDIO_CUE);
            String baseName = device.getName();
            listItem.setData(device);

            boolean needsMCU = deviceCapabilities.needsMcuUpdate(device, true);
            boolean needsCapricaUpdate = false;
            boolean needsUpdate = false;
            // Mandatory and recovery updates count as required and UPDATE counts as optional; any
            // other status leaves both flags false.
            switch (updateManager.getUpdateStatus(device)) {
                case MANDATORY_UPDATE:
                case RECOVERY_UPDATE:
                    needsCapricaUpdate = true;
                    break;
                case UPDATE:
                    needsUpdate = true;
                    break;
            }

            // The first matching case wins: stereo pair, then a surround device with no setting
            // change in progress, then a flagged device in a surround role, then a device needing
            // no update; any other device falls through to the update branch.
            if (device.getCategory() == PlayFiDevice.DeviceCategory.STEREO_PAIRED_DEVICES) {
                listItem.setHighlighted(true);
                listItem.setSubtitle(getString(R.string.Break_Stereo_Pair_To_Use_Here));
                listItem.setIcon(getResources().getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));
            } else if (isSurroundDevice(device) && isSurroundSetupDeletable((ExtendedDevice) device)) {
                listItem.setHighlighted(true);
                listItem.setSubtitle(getString(R.string.Delete_Surround_Setup_To_Use));
                listItem.setIcon(getResources().getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));
            } else if (fromMaster && ApplicationSingleton.isDeviceFlagged(device)) {
                listItem.setHighlighted(true);
                listItem.setSubtitle(getString(R.string.Unsupported_Device));
                listItem.setIcon(getResources().getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));
            } else if (!needsMCU && !needsUpdate && !needsCapricaUpdate) {
                if (fromMaster) {
                    boolean canBeRear;
                    try {
                        canBeRear = speakerController.canBeRearDevice(device);
                    } catch (PlayFiDevice.PlayFiDeviceException pfe) {
                        // A failed query keeps the device listed rather than hiding it.
                        canBeRear = true;
                    }
                    if (!canBeRear) {
                        AppLogger.debug(getLogTag(), "Device [" + device.getName() + "] can't be a rear device");
                        // The device gets no row at all, and colorPosition does not advance for
                        // it.
                        continue;
                    }
                }

                Drawable deviceIcon = speakerItemBuilder.getIcon(device, color, incrementIndex, multilineLabel, label, colorTint, errorTintBackground);
                listItem.setIcon(deviceIcon);
                if (incrementIndex.get()) {
                    // move on to the next icon color only when the provider asks for it
                    colorPosition++;
                }

                listItem.setHighlighted(colorTint.get());
                int textColorId = -666;
                // Tinted rows use red when the provider flagged an error background, and black
                // otherwise.
                if (colorTint.get()) {
                    textColorId = errorTintBackground.get()
                            ? resources.getColor(android.R.color.holo_red_dark)
                            : resources.getColor(android.R.color.black);
                }
                listItem.setTextColor(!colorTint.get(), textColorId);

                // is the label shown on its own line?
                if (multilineLabel.get()) {
                    // A multi-line label becomes the subtitle; otherwise a non-empty label is
                    // appended to the name, for example "Kitchen" with label "L" becomes "Kitchen
                    // (L)".
                    listItem.setSubtitle(label.toString());
                } else if (label.length() > 0) {
                    baseName += " (" + label + ")";
                }

                // When the subtitle is free, a device already assigned to a role gets that role's
                // "Set As" label, and the receiver flag replaces it with "Set As Receiver" for
                // every role.
                if (!multilineLabel.get()) {
                    SpeakerType type = findSpeakerType(device);
                    if (type != null) {
                        listItem.setSubtitle(getString(getLabelStringId(type, rearReceiverDevice)));
                    }
                }
            } else {
                // Reached only if at least one update flag is set. MCU plus a required update, or
                // MCU plus an optional update in a surround role, gives 2 required; MCU alone
                // gives 1 required; without MCU, a required update or any surround role gives 1
                // required; an optional update in the front role gives 1 available, not red.
                int resId = 0;
                int quantity = 0;
                boolean showError = false;
                if (needsMCU) {
                    resId = R.drawable.modular_icon_speaker_update_mcu;
                    if (needsCapricaUpdate || fromMaster && needsUpdate) {
                        quantity = 2;
                    } else {
                        quantity = 1;
                    }
                    showError = true;
                } else if (needsCapricaUpdate || fromMaster) {
                    resId = R.drawable.modular_icon_speaker_update;
                    quantity = 1;
                    showError = true;
                } else if (needsUpdate) {
                    resId = R.drawable.modular_icon_speaker_update;
                    quantity = 1;
                    showError = false;
                }
                listItem.setHighlighted(showError);

                // showError picks the "required" or "available" plural, and quantity fills both
                // the plural choice and the number.
                String string = getResources().getQuantityString(showError ? R.plurals.Updates_Required : R.plurals.Updates_Available, quantity, quantity);
                listItem.setSubtitle(string);
                listItem.setIcon(getResources().getDrawable(resId));
                if (showError) {
                    listItem.setTextColor(false, resources.getColor(android.R.color.holo_red_dark));
                } else {
                    listItem.setTextColor(false, resources.getColor(android.R.color.black));
                }
            }
            // The title is set last so it includes any label appended above; blocked rows are
            // enabled too, so a click on them can explain the block with a toast.
            listItem.setTitle(baseName);
            listItem.setEnabled(true);
            listItems.add(listItem);
        }

        return listItems;
    }

    /**
     * Handles a click on the {@link PlayFiDevice} of a {@link ListItem}.
     */
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Nothing happens when no ListItem comes with the click.
        if (item != null) {
            PlayFiDevice device = (PlayFiDevice) item.getData();
            // List clicks pass true so the 2.4 GHz front check applies; onDeviceSelected passes
            // false and skips that check.
            handleDeviceClick(device, true);
        }
    }

    @Override
    protected void onDeviceSelected(PlayFiDevice device) {
        handleDeviceClick(device, false);
    }

    private void handleDeviceClick(PlayFiDevice device, boolean sendDistanceBroadcast) {
        // Same role grouping as in buildListItems: every role except front is a surround pick.
        boolean fromMaster = false;
        switch (deviceType) {
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
            case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                fromMaster = true;
                break;
        }
        // The checks run in order and the first match wins; only a device that passes every check
        // reaches a broadcast or the 2.4 GHz warning.
        if (device.getCategory() == PlayFiDevice.DeviceCategory.STEREO_PAIRED_DEVICES) {
            // speaker is in a stereo pair
            Toast.makeText(getSafeContext(),
                    R.string.Break_Stereo_Pair_To_Use_Here,
                    Toast.LENGTH_SHORT).show();
        } else if (fromMaster && ApplicationSingleton.isDeviceFlagged(device)) {
            Toast.makeText(getSafeContext(), R.string.Device_Is_Not_Powerful_Surround_Speaker, Toast.LENGTH_SHORT).show();
        } else if (isMiniJackConnected(device)) {
            Toast.makeText(getSafeContext(),
                    R.string.Unplug_mini_jack_to_use,
                    Toast.LENGTH_SHORT).show();
        } else if (isSurroundDevice(device)) {
            if (isSurroundSetupDeletable((ExtendedDevice) device)) {
                Toast.makeText(getSafeContext(), R.string.Delete_Surround_Setup_To_Use, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getSafeContext(), R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
            }
        } else if (speakerController.isUpdateInProgress(device)) {
            Toast.makeText(getSafeContext(),
                    R.string.Update_In_Progress,
                    Toast.LENGTH_SHORT).show();
        } else if (deviceCapabilities.needsMcuUpdate(device, true)) {
            showSetupDialog(SurroundSetupManager.SetupDialogType.MCU_UPDATE_DIALOG, device);
        } else if (ApplicationSingleton.isMandatoryUpdate(device)
                || (fromMaster && updateManager.getUpdateStatus(device) != UpdateStatus.NO_UPDATE)) {
            showSetupDialog(SurroundSetupManager.SetupDialogType.MANDATORY_CAPRICA_UPDATE_DIALOG, device);
        } else {
            boolean isAvailable;
            try {
                // A failed query counts the device as available, so the click proceeds.
                isAvailable = !speakerController.isBeingSetup(device);
            } catch (PlayFiDevice.PlayFiDeviceException pnre) {
                isAvailable = true;
            }

            if (isAvailable) {
                boolean canBeRear = true;
                // Applies only to list clicks in the front role.
                if (sendDistanceBroadcast && !fromMaster && (isWireless24G(device))) {
                    PlayFiDevice currentFrontSpeaker = speakersByType.get(SPEAKER_TYPE_FRONT_DEVICE);
                    // a 2.4G device is only fine when it already is the front speaker
                    canBeRear = currentFrontSpeaker != null
                            && currentFrontSpeaker.equals(device);
                }
                if (canBeRear) {
                    // a receiver with more than one rear speaker checks the left speaker first
                    if (isRearReceiverSetup()) {
                        sendCheckLeftSpeakerBroadcast(device);
                    } else {
                        sendSelectDistanceBroadcast(device, deviceType);
                    }
                } else {
                    // unsuitable connection
                    showSetupDialog(SurroundSetupManager.SetupDialogType.MASTER_CONNECTED_24_WARNING_DIALOG, device);
                }
            } else {
                // The device name is formatted into the "being set up" message.
                String message = String.format(getString(R.string.Device_Being_Setup), device.getName());
                Toast.makeText(getSafeContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * These next few methods are helper methods that determine various attributes about a {@link PlayFiDevice}
     */

    private LayerDrawable createHeaderDrawable(Context context, int baseImage, int overlayImage) {
        // The drawable is assumed to have at least two layers, with a TransitionDrawable at index
        // 1; that layer drives the blinking.
        LayerDrawable drawable = SurroundSetupManager.buildHeaderDrawable(context, baseImage, overlayImage, true);
        headerTransition = (TransitionDrawable) drawable.getDrawable(1);
        return drawable;
    }

    private boolean isMiniJackConnected(PlayFiDevice device) {
        // Blocks the device only when aux-in is connected and its role is SPEAKER.
        return speakerController.isAuxInConnected(device) && ControllerEnums.DeviceRole.SPEAKER == device.getRole();
    }

    private SpeakerType findSpeakerType(PlayFiDevice device) {
        // Scans up to four roles; null values never match because equals(null) is false, and null
        // is returned for a device with no assigned role.
        for (Map.Entry<SpeakerType, PlayFiDevice> entry : speakersByType.entrySet()) {
            if (device.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static int getLabelStringId(SpeakerType SpeakerType, boolean rearReceiverDevice) {
        // The receiver flag overrides the role, so every assigned device is labelled "Set As
        // Receiver" in a receiver flow.
        return rearReceiverDevice
                ? R.string.Set_As_Receiver
                : setAsLabelIds.get(SpeakerType);
    }

    private boolean isRearReceiverSetup() {
        // True only for a receiver in the stereo rear role with more than one rear speaker; with a
        // count of 1, selection goes straight to the distance step.
        return deviceType == SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE
                && rearReceiverDevice
                && rearDeviceCount > 1;
    }

    private void sendSelectDistanceBroadcast(PlayFiDevice device, SpeakerType type) {
        // rearRequest true lets the distance step go on to the setup preview.
        Intent intent = buildDistanceIntent(device, type, true);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendCheckLeftSpeakerBroadcast(PlayFiDevice device) {
        // The distance intent is built for the left role with rearRequest false and nested inside
        // the check-left broadcast, so whoever handles that broadcast can start the distance step
        // afterwards.
        Intent distanceIntent = buildDistanceIntent(device, SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, false);
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.surround_sound.check_left_speaker_fragment");
        intent.putExtra("com.solrovia.playfi.surround_sound.device_serializable_arg", device);
        intent.putExtra("com.solrovia.playfi.surround_sound.distance_launch_intent_arg", distanceIntent);
        broadcastManager.sendBroadcast(intent);
    }

    private Intent buildDistanceIntent(PlayFiDevice device, SpeakerType type, boolean rearRequest) {
        Intent result = new Intent();
        // The stored distance goes along only if the device equals the one already assigned to
        // this fragment's role; otherwise null is sent.
        String string = device.equals(speakersByType.get(deviceType)) ? distance: null;
        result.setAction("com.solrovia.playfi.surround_sound.select_distance_setup_fragment");
        result.putExtra("com.solrovia.playfi.surround_sound.device_serializable_arg", device);
        result.putExtra("com.solrovia.playfi.surround_sound.distance_string_arg", string);
        // The role being picked travels separately from the role to display, and the two differ
        // for the left-speaker check, where the display role is left.
        result.putExtra("com.solrovia.playfi.surround_sound.device_type_serializable_arg", deviceType);
        result.putExtra("com.solrovia.playfi.surround_sound.display_device_type_serializable_arg", type);
        result.putExtra("com.solrovia.playfi.surround_sound.setup_type_serializable_arg", setupType);
        result.putExtra("RearProceedToSetupPreview", rearRequest);
        result.putExtra("com.solrovia.playfi.surround_sound.distance_fragment_tag_string_arg", "SurroundSoundSelectDistanceFragment");
        return result;
    }

    private boolean isWireless24G(PlayFiDevice device) {
        // Looks only at the first entry the map's iterator yields; calling next() on an empty map
        // throws NoSuchElementException.
        return device.getNetworkTypes().entrySet().iterator().next().getValue() == ControllerEnums.NetworkType.WIRELESS_2_4_G;
    }

    private boolean isSurroundDevice(PlayFiDevice device) {
        // Any ExtendedDevice counts as part of a surround setup.
        return device instanceof ExtendedDevice;
    }

    private boolean isSurroundSetupDeletable(ExtendedDevice device) {
        try {
            // Deletable means no setting change is in progress; a failed query is also treated as
            // deletable.
            return !speakerController.isSettingChangeInProgress(device);
        } catch (PlayFiDevice.PlayFiDeviceException e) {
            return true;
        }
    }

    private static int getDescriptionStringId(SpeakerType speakerType, boolean rearReceiverDevice) {
        // The receiver description is used only for the stereo rear role with the receiver flag;
        // every other case uses the role's select title.
        return rearReceiverDevice && speakerType == SPEAKER_TYPE_SURROUND_STEREO_DEVICE
                ? R.string.Select_The_Receiver
                : selectTitleIds.get(speakerType);
    }

    private int getBaseImageId(SpeakerType speakerType, boolean rearReceiverDevice, int rearDeviceCount) {
        int result;
        // Receiver setups choose the one- or two-speaker image, for example a count of 2 gives the
        // two-speaker base; every other case reads the role table.
        if (speakerType == SPEAKER_TYPE_SURROUND_STEREO_DEVICE && rearReceiverDevice) {
            switch (rearDeviceCount) {
                case 1:
                    result = R.drawable.surround_sound_receiver_one_speaker_select_receiver_base;
                    break;
                case 2:
                    result = R.drawable.surround_sound_receiver_two_speaker_select_receiver_base;
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported rear devices [" + rearDeviceCount + "]");
            }
        } else {
            result = baseImageIds.get(deviceType);
        }
        return result;
    }

    private int getSelectImageId(SpeakerType speakerType, boolean rearReceiverDevice, int rearDeviceCount) {
        int result;
        // Overlay counterpart of getBaseImageId, with the same branches and the same exception for
        // unsupported counts.
        if (speakerType == SPEAKER_TYPE_SURROUND_STEREO_DEVICE && rearReceiverDevice) {
            switch (rearDeviceCount) {
                case 1:
                    result = R.drawable.surround_sound_receiver_one_speaker_select_receiver;
                    break;
                case 2:
                    result = R.drawable.surround_sound_receiver_two_speaker_select_receiver_device;
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported rear devices [" + rearDeviceCount + "]");
            }
        } else {
            result = selectImageIds.get(deviceType);
        }
        return result;
    }

    // set up the header to blink every 1000 ms
    private Runnable headerBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            // The tag holds the direction: false plays the transition forward and true reverses
            // it; each 1000 ms fade matches the repost delay, so each flip starts as the previous
            // one ends.
            Boolean state = (Boolean) headerImage.getTag();
            if (state) {
                headerTransition.reverseTransition(1000);
            } else {
                headerTransition.startTransition(1000);
            }
            headerImage.setTag(!state);
            headerImage.postDelayed(this, 1000);
        }
    };

    @Override
    protected int getThemeResId() {
        // Theme resource supplied to the base fragment.
        return R.style.Theme_RearChannel;
    }

    @Override
    protected String getLogTag() {
        // Tag used in this fragment's log messages.
        return "RearChannelSpeakerSelectionFragment";
    }

    @Override
    protected boolean onItemLongClick(ListItem listItem, int position) {
        PlayFiDevice device = (PlayFiDevice) listItem.getData();
        if (device != null) {
            // The audio cue plays unless the status is mandatory, recovery or no longer supported;
            // the long click is always consumed.
            UpdateStatus status = updateManager.getUpdateStatus(device);
            if (status != UpdateStatus.MANDATORY_UPDATE
                    && status != UpdateStatus.NO_LONGER_SUPPORTED
                    && status != UpdateStatus.RECOVERY_UPDATE) {
                new AudioCueTask(device).execute();
            } else {
                AppLogger.error(getLogTag(), "audio cue clicked for MANDATORY_UPDATE device!");
            }
        }
        return true;
    }

    @Override
    public void onControllerEvent(ControllerEvent event, String ipAddress, ControllerEnums.ZoneType zoneType) {
        // Events arriving while the fragment is not resumed are ignored, and the whole list is
        // rebuilt on discovery or network changes.
        if (isResumed()) {
            switch (event) {
                case NETWORK_HAS_CHANGED:
                case FOUND_DEVICES:
                    // the devices on the network may have changed, so update our list
                    updateListItems(buildListItems());
                    break;
                default:
                    break;
            }
        }
    }
}
