/*
 * Chooses the drawable and status text shown for a speaker in a list. Every public entry point
 * ends in getIconForGroupRules, which clears the caller's result holders and builds a full rule
 * map: the caller's overrides are laid over allRules, or over defaultRules when the device is in
 * the given zone. It then reads the speaker state from the controller and calls resolveStatusIcon.
 * That method tries, in priority order, the aux-in-use block, available updates, mandatory updates
 * and the speaker state, then falls back to resolveDefaultIcon for custom-name, room-name and
 * stereo-pair icons. Results come back through AtomicBoolean and StringBuilder holders, and only
 * static icons are tinted.
 */
package com.solrovia.playfi.speaker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.SpeakerState;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each instance holds a context, the two singletons and room names read from that context's
 * resources, so it resolves icons only through those resources.
 */
public class SpeakerIconProvider {

    /**
     * Each constant switches one check in resolveStatusIcon or resolveDefaultIcon on or off. The
     * maps are read with rules.get(...) and unboxed, so each key needs a value. The rule map built
     * in getIconForGroupRules always starts from a map holding every constant.
     */
    public enum ListItemRule {
        LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE,
        LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE,
        LIST_ITEM_MCU_UPDATE_RULE,
        LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE,
        LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE,
        LIST_ITEM_SPOTIFY_RULE,
        LIST_ITEM_BLUETOOTH_RULE,
        LIST_ITEM_PAIRED_RULE,
        LIST_ITEM_LINKED_RULE,
        LIST_ITEM_LINE_IN_RULE,
        LIST_ITEM_EXTERNAL_SOURCE_RULE,
        LIST_ITEM_NAME_BASED_RULE,
        LIST_ITEM_STEREO_RULE,
        LIST_ITEM_STEREO_MISSING_SPEAKER_RULE,
        LIST_ITEM_DEFAULT_RULE,
        LIST_ITEM_REAR_CHANNEL_RULE,
        LIST_ITEM_IN_UPDATE_RULE,
        LIST_ITEM_TV_MULTIROOM_RULE
    }

    /**
     * Six tint colour resource ids in index order 0 to 5. Callers read them only through the
     * read-only iconColors view.
     */
    private static final List<Integer> colorResIds = new ArrayList<>();

    static {
        colorResIds.add(R.color.modular_icon_color_0);
        colorResIds.add(R.color.modular_icon_color_1);
        colorResIds.add(R.color.modular_icon_color_2);
        colorResIds.add(R.color.modular_icon_color_3);
        colorResIds.add(R.color.modular_icon_color_4);
        colorResIds.add(R.color.modular_icon_color_5);
    }

    public static final List<Integer> iconColors = Collections.unmodifiableList(colorResIds);

    /**
     * allRuleStates turns every check on. defaultRuleStates turns on only the name-based, stereo,
     * stereo-missing-speaker and default checks, which suits zone members, where status-driven
     * icons are skipped.
     */
    private static final Map<ListItemRule, Boolean> allRuleStates = new HashMap<>();
    private static final Map<ListItemRule, Boolean> defaultRuleStates = new HashMap<>();

    static {
        // Set a default state for each rule
        for (ListItemRule rule : ListItemRule.values()) {
            allRuleStates.put(rule, true);   // Set every rule to true
            defaultRuleStates.put(rule, false);   // Set every rule to false for the default case
        }

        // Turn on a few of the default rules
        defaultRuleStates.put(ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_STEREO_RULE, true);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }

    /**
     * Read-only views of the maps above. getIconForGroupRules compares them by identity to skip
     * copying an override map that is the same object.
     */
    public static final Map<ListItemRule, Boolean> allRules
            = Collections.unmodifiableMap(allRuleStates);

    public static final Map<ListItemRule, Boolean> defaultRules
            = Collections.unmodifiableMap(defaultRuleStates);

    /**
     * Used for resources, drawables and colours. The constructor takes it without copying it.
     */
    private final Context context;
    private final PlayFiController controller;
    private final ApplicationSingleton stateHelper;

    /**
     * Localized room names read once in the constructor. getNameBasedIcon matches against these
     * strings as they were at construction time.
     */
    private final String bathroomName;
    private final String bedroomName;
    private final String kitchenName;
    private final String livingRoomName;
    private final String masterBedroomName;
    private final String officeName;

    public SpeakerIconProvider(Context context) {
        final Resources resources = context.getResources();

        this.bathroomName = resources.getString(R.string.Bathroom);
        this.bedroomName = resources.getString(R.string.Bedroom);
        this.kitchenName = resources.getString(R.string.Kitchen);
        this.livingRoomName = resources.getString(R.string.Living_Room);
        this.masterBedroomName = resources.getString(R.string.Master_Bedroom);
        this.officeName = resources.getString(R.string.Office);

        // Both collaborators come from process-wide singletons, not from the caller.
        this.controller = PlayFiController.getInstance();
        this.context = context;
        this.stateHelper = ApplicationSingleton.getInstance();
    }

    // Determines the appropriate icon based on mandatory updates and device status
    private int resolveStatusIcon(PlayFiDevice device, SpeakerState status,
                                  AtomicBoolean isStaticIcon, AtomicBoolean hasStatusText, StringBuilder statusTextBuilder,
                                  AtomicBoolean warning, AtomicBoolean alertUser,
                                  Map<ListItemRule, Boolean> rules) {

        // -1 means "no icon chosen yet". Each later stage runs only while icon is still -1, so
        // earlier stages take priority over later ones. The text stages near the end are the
        // exception, because they run whenever no text has been set.
        final Resources resources = context.getResources();

        // Default return value
        int icon = -1;
        // Results stay in locals until the end, where they are copied into whichever holders are
        // non-null.
        boolean iconIsStatic = false;
        boolean hasMainText = false;
        boolean iconHasWarning = false;
        boolean iconHasAlert = false;

        String mainText = "";

        // A speaker busy on the mini-jack input gets a blocking icon with both the warning and
        // alert flags set, plus instructions to unplug.
        if (rules.get(ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE) && ApplicationSingleton.isAuxInUse(device)) {
            icon = R.drawable.modular_icon_speaker_in_use_blocking;
            iconHasAlert = true;
            iconHasWarning = true;
            hasMainText = true;
            mainText = resources.getString(R.string.Unplug_mini_jack_to_use);
        }

        // If no aux warning applies, look for available updates
        if (icon == -1) {
            // Each update source is queried only when its rule is on. A disabled rule counts as
            // "no update".
            boolean mcuUpdateAvailable = false;
            boolean capricaUpdateAvailable = false;
            if (rules.get(ListItemRule.LIST_ITEM_MCU_UPDATE_RULE)) {
                mcuUpdateAvailable = stateHelper.isUpdateAvailable(device);
            }
            if (rules.get(ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE)) {
                // Only the UpdateStatus.UPDATE state counts here. Mandatory and recovery states
                // are handled in the next block.
                capricaUpdateAvailable = UpdateManager.getInstance().getUpdateStatus(device) == UpdateStatus.UPDATE;
            }

            if (mcuUpdateAvailable) {
                icon = R.drawable.modular_icon_speaker_update_mcu;
                hasMainText = true;
                // The plural count reflects how many update kinds are pending. With both an MCU
                // and an optional update, count is 2 and the plural form for 2 is used. With only
                // the MCU update, count is 1. The MCU icon wins in both cases.
                int count = capricaUpdateAvailable ? 2 : 1;
                mainText = resources.getQuantityString(R.plurals.Updates_Available, count, count);
            } else if (capricaUpdateAvailable) {
                icon = R.drawable.modular_icon_speaker_update;
                hasMainText = true;
                mainText = resources.getQuantityString(R.plurals.Updates_Available, 1, 1);
            }
        }

        // Look for mandatory updates
        if (icon == -1 && rules.get(ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE)) {
            // Reached only when neither the aux block nor an optional update picked an icon.
            boolean offlineCallRequired = false;
            boolean showMandatoryWarning = false;

            UpdateManager updateManager = UpdateManager.getInstance();

            UpdateStatus updateStatus = updateManager.getUpdateStatus(device);
            // With surround active, a mandatory or recovery update gets the disband-surround text.
            // offlineCallRequired is set so the switch below is skipped, which keeps that text
            // from being replaced by the generic "required" text.
            if (ApplicationSingleton.isSurroundActive(device)
                    && (updateStatus == UpdateStatus.MANDATORY_UPDATE || updateStatus == UpdateStatus.RECOVERY_UPDATE)) {
                offlineCallRequired = true;
                mainText = resources.getString(R.string.Disband_Surround_To_Update);
            }

            if (!offlineCallRequired) {
                // Without surround, mandatory and recovery updates share the "Updates required"
                // plural text with count 1.
                switch (updateManager.getUpdateStatus(device)) {
                    case MANDATORY_UPDATE:  // Fall through
                    case RECOVERY_UPDATE:
                        offlineCallRequired = true;
                        mainText = resources.getQuantityString(R.plurals.Updates_Required, 1, 1);
                        break;
                    default:
                        break;
                }
            }

            // Both mandatory paths use the same update drawable and raise both warning and alert.
            // showMandatoryWarning is set exactly when offlineCallRequired is.
            if (offlineCallRequired) {
                icon = R.drawable.modular_icon_speaker_update;
                showMandatoryWarning = true;
                hasMainText = true;
            }

            if (showMandatoryWarning) {
                iconHasWarning = true;
                iconHasAlert = true;
            }
        }

        // If not covered by the above, look for current states or playing music sources
        if (icon == -1) {
            // States not listed here leave icon at -1 and fall through to the default icon. For
            // REAR_CHANNEL_ACTIVE and EXTERNAL_SOURCE the description is stored in mainText but
            // hasMainText stays false. That text still reaches the builder unless a later stage
            // replaces it.
            switch (status) {
                // Active rear channel is the one state-based icon marked static, so it is tinted.
                case REAR_CHANNEL_ACTIVE:
                    if (rules.get(ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE)) {
                        iconIsStatic = true;
                        icon = R.drawable.modular_icon_surround_sound;
                        mainText = status.getDescription();
                    }
                    break;
                // While rear-channel pairing is in progress, the icon is untinted and carries a
                // warning but no alert.
                case REAR_CHANNEL_PAIRED:
                    if (rules.get(ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE)) {
                        iconIsStatic = false;
                        icon = R.drawable.modular_icon_surround_sound;
                        mainText = resources.getString(R.string.Setting_Change_In_Progress);

                        hasMainText = true;
                        iconHasAlert = false;
                        iconHasWarning = true;
                    }
                    break;
                // Sets text only. icon stays -1, so resolveDefaultIcon still chooses the drawable.
                case EXTERNAL_SOURCE:
                    if (rules.get(ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE)) {
                        mainText = status.getDescription();
                    }
                    break;
                case TV_MULTIROOM_ACTIVE:
                    if (rules.get(ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE)) {
                        icon = R.drawable.modular_icon_tv_multiroom;
                        mainText = status.getDescription();
                    }
                    break;
                // A running update shows a warning without an alert, unlike the mandatory-update
                // case above.
                case IN_UPDATE:
                    if (rules.get(ListItemRule.LIST_ITEM_IN_UPDATE_RULE)) {
                        icon = R.drawable.modular_icon_speaker_update_in_progress;

                        hasMainText = true;
                        mainText = resources.getString(R.string.Update_In_Progress);

                        iconHasAlert = false;
                        iconHasWarning = true;
                    }
                    break;
                case SPOTIFY:
                    if (rules.get(ListItemRule.LIST_ITEM_SPOTIFY_RULE)) {
                        icon = R.drawable.modular_icon_speaker_in_use_spotify;
                    }
                    break;
                case BLUETOOTH:
                    if (rules.get(ListItemRule.LIST_ITEM_BLUETOOTH_RULE)) {
                        icon = R.drawable.modular_icon_speaker_in_use_bluetooth;
                    }
                    break;
                // PAIRED and LINKED states share the same "available" drawable.
                case PAIRED:
                    if (rules.get(ListItemRule.LIST_ITEM_PAIRED_RULE)) {
                        icon = R.drawable.modular_icon_speaker_in_use_available;
                    }
                    break;
                case LINKED:
                    if (rules.get(ListItemRule.LIST_ITEM_LINKED_RULE)) {
                        icon = R.drawable.modular_icon_speaker_in_use_available;
                    }
                    break;
                case LINE_IN_ACTIVE:
                    if (rules.get(ListItemRule.LIST_ITEM_LINE_IN_RULE)) {
                        icon = R.drawable.modular_icon_speaker_in_use_line_in;
                    }
                    break;
            }
        }

        // If still not found, resort to looking at device settings
        if (icon == -1) {
            // Fresh holders keep the fallback's results apart from this method's own. Its text is
            // taken only when it reports text. resolveDefaultIcon can still return -1, for example
            // when DEFAULT_RULE is off, no room name matches and the device is not a stereo pair.
            AtomicBoolean defaultStatic = new AtomicBoolean(false);
            AtomicBoolean defaultNameBased = new AtomicBoolean(false);
            StringBuilder tempBuilder = new StringBuilder();
            icon = resolveDefaultIcon(device, defaultStatic, defaultNameBased, tempBuilder, rules);
            iconIsStatic = defaultStatic.get();
            hasMainText = defaultNameBased.get();
            if (hasMainText) {
                mainText = tempBuilder.toString();
            }
        }

        // Overwrite any status text with an aux request if text is not currently present
        if (rules.get(ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE) && !hasMainText && !status.isActive()
                && device.getRole() == ControllerEnums.DeviceRole.RECEIVER) {

            // An idle receiver with no other text is prompted to connect line out. iconIsStatic is
            // cleared, so the drawable is shown untinted.
            hasMainText = true;
            mainText = resources.getString(R.string.Connect_line_out);
            iconIsStatic = false;
        }

        // See if it's possible to get text for a missing stereo speaker
        if (!hasMainText && rules.get(ListItemRule.LIST_ITEM_STEREO_RULE) && rules.get(ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE)) {
            // Text-only check for a stereo pair that has lost a speaker. It runs even when an
            // earlier stage chose the icon, as long as no text was set. With a single member left,
            // that member's channel names the present side: a STEREO_RIGHT member means the left
            // speaker is missing.
            List<String> speakerUuids = device.getMemberIds();
            if (speakerUuids.size() == 1) {
                final String stereoNeighborUUID = speakerUuids.get(0);

                switch (device.getStereoChannel(stereoNeighborUUID)) {
                    case STEREO_RIGHT:
                        hasMainText = true;
                        mainText = resources.getString(R.string.Missing_Left);
                        break;
                    case STEREO_LEFT:
                        hasMainText = true;
                        mainText = resources.getString(R.string.Missing_Right);
                        break;
                    default:
                        break;
                }

            }
        }

        // Update the passed in parameters if non-null
        if (isStaticIcon != null) {
            // Holders are optional here. getIconForGroupRules still reads isStatic whenever an
            // icon is found, so callers of the public methods must pass a non-null isStatic.
            isStaticIcon.set(iconIsStatic);
        }
        if (hasStatusText != null) {
            hasStatusText.set(hasMainText);
        }
        if (warning != null) {
            warning.set(iconHasWarning);
        }
        if (alertUser != null) {
            alertUser.set(iconHasAlert);
        }
        if (statusTextBuilder != null) {
            // Appends rather than replaces. getIconForGroupRules has already emptied the builder,
            // so it ends up holding only this text.
            statusTextBuilder.append(mainText);
        }

        // Return the icon
        return icon;
    }

    /**
     * The baseline icon used when DEFAULT_RULE is on and nothing more specific applies.
     */
    private int getCustomNameIcon() {
        return R.drawable.modular_icon_speaker_custom_name;
    }

    /**
     * Uses case-sensitive substring matching against the localized room names and returns -1 for a
     * null or unmatched name. Master bedroom is checked before bedroom, so if the master bedroom
     * string contains the bedroom string, such names still get the master bedroom icon. For
     * example, "Kitchen Speaker" yields the kitchen icon.
     */
    private int getNameBasedIcon(final PlayFiDevice device) {
        int icon = -1;
        String deviceName = device.getName();
        if (deviceName != null) {
            if (deviceName.contains(bathroomName)) {
                icon = R.drawable.modular_icon_speaker_bathroom;
            } else if (deviceName.contains(masterBedroomName)) {
                icon = R.drawable.modular_icon_speaker_master_bedroom;
            } else if (deviceName.contains(bedroomName)) {
                icon = R.drawable.modular_icon_speaker_bedroom;
            } else if (deviceName.contains(kitchenName)) {
                icon = R.drawable.modular_icon_speaker_kitchen;
            } else if (deviceName.contains(livingRoomName)) {
                icon = R.drawable.modular_icon_speaker_living_room;
            } else if (deviceName.contains(officeName)) {
                icon = R.drawable.modular_icon_speaker_office;
            }
        }
        return icon;
    }

    // Determines the appropriate device icon based solely on user set/available settings
    private int resolveDefaultIcon(PlayFiDevice device, AtomicBoolean isStaticIcon, AtomicBoolean hasStatusText, StringBuilder statusTextBuilder, Map<ListItemRule, Boolean> rules) {

        // Applies three layers in order, and each later one overrides the one before: custom-name
        // baseline, then room name, then stereo pair. Every icon chosen here is static, except the
        // missing-speaker variants.
        final Resources resources = context.getResources();

        int icon = -1;
        boolean iconIsStatic = false;
        boolean hasMainText = false;

        String mainText = "";

        // resolveStatusIcon always passes a fresh non-null holder, so this early set does not
        // throw.
        isStaticIcon.set(iconIsStatic);

        // The custom-name icon is only the baseline. The name and stereo checks below may replace
        // it.
        if (rules.get(ListItemRule.LIST_ITEM_DEFAULT_RULE)) {
            icon = getCustomNameIcon();
            iconIsStatic = true;
        }

        // Replaces the baseline only when a room name matches. Otherwise the custom-name icon, or
        // -1, is kept.
        if (rules.get(ListItemRule.LIST_ITEM_NAME_BASED_RULE)) {
            int nameBasedIcon = getNameBasedIcon(device);
            if (nameBasedIcon != -1) {
                icon = nameBasedIcon;
                iconIsStatic = true;
            }
        }

        if (rules.get(ListItemRule.LIST_ITEM_STEREO_RULE)) {
                // Only STEREO_PAIRED_DEVICES is handled. Other group types keep whatever icon was
                // chosen above, since the switch has no default branch.
                switch (device.getGroupType()) {
                    case STEREO_PAIRED_DEVICES:
                        icon = R.drawable.modular_icon_speaker_stereo_pair;
                        iconIsStatic = true;

                        if (rules.get(ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE)) {
                            List<String> speakerUuids = device.getMemberIds();
                            // With only one member id, the pair is incomplete. A STEREO_LEFT
                            // member gets "Missing right" and the missing-right drawable, and the
                            // reverse case gets the mirror image. Both are non-static, so they are
                            // drawn untinted.
                            if (speakerUuids.size() == 1) {
                                final String stereoNeighborUUID = speakerUuids.get(0);

                                switch (device.getStereoChannel(stereoNeighborUUID)) {
                                    case STEREO_LEFT:
                                        hasMainText = true;
                                        mainText = resources.getString(R.string.Missing_Right);
                                        iconIsStatic = false;
                                        icon = R.drawable.modular_icon_speaker_stereo_pair_missing_right;
                                        break;
                                    case STEREO_RIGHT:
                                        hasMainText = true;
                                        mainText = resources.getString(R.string.Missing_Left);
                                        iconIsStatic = false;
                                        icon = R.drawable.modular_icon_speaker_stereo_pair_missing_left;
                                        break;

                                }
                            }
                        }
                        break;
                }
        }

        // Update the passed in parameters if non-null
        if (isStaticIcon != null) {
            isStaticIcon.set(iconIsStatic);
        }
        if (hasStatusText != null) {
            hasStatusText.set(hasMainText);
        }
        if (statusTextBuilder != null) {
            statusTextBuilder.append(mainText);
        }

        // Return the icon
        return icon;
    }

    public Drawable getIcon(
            PlayFiDevice device,
            int iconTintColor,
            AtomicBoolean isStatic,
            AtomicBoolean hasStatusText,
            StringBuilder statusTextBuilder,
            AtomicBoolean warning,
            AtomicBoolean alertUser) {
        // Applies every rule, with no zone handling.
        return this.getIconForRules(
                device,
                iconTintColor,
                isStatic,
                hasStatusText,
                statusTextBuilder,
                warning,
                alertUser,
                allRules);
    }

    /**
     * The surround list's form of {@link #getIconForRules}.
     */
    public Drawable getIcon(PlayFiDevice device, int iconTintColor, AtomicBoolean isStatic, AtomicBoolean hasStatusText,
                            StringBuilder statusTextBuilder, AtomicBoolean warning, AtomicBoolean alertUser,
                            Map<ListItemRule, Boolean> rules) {
        // Like the overload above, but the given rules are laid over allRules.
        return getIconForRules(device, iconTintColor, isStatic, hasStatusText, statusTextBuilder, warning, alertUser, rules);
    }

    public Drawable getIconForRules(
            PlayFiDevice device,
            int iconTintColor,
            AtomicBoolean isStatic,
            AtomicBoolean hasStatusText,
            StringBuilder statusTextBuilder,
            AtomicBoolean warning,
            AtomicBoolean alertUser,
            Map<ListItemRule, Boolean> rules) {

        // Passing a null zoneType means the zone branch never runs, so the defaultRules argument
        // here is not consulted.
        return getIconForGroupRules(
                device,
                iconTintColor,
                isStatic,
                hasStatusText,
                statusTextBuilder,
                warning,
                alertUser,
                null,
                rules,
                defaultRules);
    }


    public Drawable getIconForGroup(
            PlayFiDevice device,
            int iconTintColor,
            AtomicBoolean isStatic,
            AtomicBoolean hasStatusText,
            StringBuilder statusTextBuilder,
            AtomicBoolean warning,
            AtomicBoolean alertUser,
            ControllerEnums.ZoneType zoneType) {

        // Applies every rule unless the device is in zoneType, in which case getIconForGroupRules
        // uses the reduced defaultRules set.
        return getIconForGroupRules(
                device,
                iconTintColor,
                isStatic,
                hasStatusText,
                statusTextBuilder,
                warning,
                alertUser,
                zoneType,
                allRules,
                defaultRules);
    }

    public Drawable getIconForGroupRules(
            PlayFiDevice device,
            int iconTintColor,
            AtomicBoolean isStatic,
            AtomicBoolean hasStatusText,
            StringBuilder statusTextBuilder,
            AtomicBoolean warning,
            AtomicBoolean alertUser,
            ControllerEnums.ZoneType zoneType,
            Map<ListItemRule, Boolean> rules,
            Map<ListItemRule, Boolean> groupRules) {

        // Clear data before use
        if (statusTextBuilder != null) {
            // Reset so reused holders don't carry a previous row's text or flags. isStatic is not
            // reset here, but resolveStatusIcon always writes it when it is non-null.
            statusTextBuilder.setLength(0);
        }
        if (warning != null) {
            warning.set(false);
        }
        if (alertUser != null) {
            alertUser.set(false);
        }
        if (hasStatusText != null) {
            hasStatusText.set(false);
        }

        // A fresh copy, so overrides never touch the shared rule maps; their read-only views would
        // reject put anyway.
        Map<ListItemRule, Boolean> actualRules = new HashMap<>();

        // For a zone member, groupRules is laid over defaultRules. Otherwise, rules is laid over
        // allRules. Override entries replace the base entries key by key. For example, passing
        // {SPOTIFY_RULE: false} outside a zone keeps every other rule on.
        if (zoneType != null && controller.isInZone(device, zoneType)) {
            actualRules.putAll(defaultRules);
            if (groupRules != defaultRules) {
                for (Map.Entry<ListItemRule, Boolean> rule : groupRules.entrySet()) {
                    actualRules.put(rule.getKey(), rule.getValue());
                }
            }
        } else {
            actualRules.putAll(allRules);
            if (rules != allRules) {
                for (Map.Entry<ListItemRule, Boolean> rule : rules.entrySet()) {
                    actualRules.put(rule.getKey(), rule.getValue());
                }
            }
        }

        // The state read here selects the state-based icon in resolveStatusIcon and decides the
        // aux-receiver prompt.
        SpeakerState status = controller.getSpeakerState(device);
        int iconInt = resolveStatusIcon(device, status, isStatic, hasStatusText, statusTextBuilder, warning, alertUser, actualRules);

        if (iconInt != -1) {
            Drawable iconDrawable;
            // iconTintColor is a colour resource id resolved through ContextCompat.getColor. Only
            // static icons are tinted; non-static ones keep the drawable's own colours.
            if (isStatic.get()) {
                final int iconTint = ContextCompat.getColor(context, iconTintColor);
                iconDrawable = SpeakerIconTinter.tint(ContextCompat.getDrawable(context, iconInt), iconTint);
            } else {
                iconDrawable = ContextCompat.getDrawable(context, iconInt);
            }
            return iconDrawable;
        }

        // Returned when no stage chose an icon. The holders still contain whatever text and flags
        // resolveStatusIcon wrote.
        return null;
    }
}
