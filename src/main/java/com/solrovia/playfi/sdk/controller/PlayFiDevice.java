/*
 * Wraps one or more announced DeviceInfo records as a single speaker and answers the app's
 * questions about it. The first member is the primary. Whole-device getters such as the id, name,
 * role, version and volume mode read that member. Getters that take an id look the member up
 * without regard to case and fall back to the primary when none matches. Many public methods are
 * aliases that forward to one another. Online status and some input checks ask the PlayerSingleton
 * instance, and equality and hashing use the primary's id, ignoring case.
 */
package com.solrovia.playfi.sdk.controller;

import com.solrovia.playfi.sdk.controller.ControllerEnums.DeviceRole;
import com.solrovia.playfi.sdk.controller.ControllerEnums.NetworkType;
import com.solrovia.playfi.sdk.controller.ControllerEnums.StereoMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A speaker as the app shows it: one device, or the two devices of a stereo pair (left first). Its members are the
 * announced DeviceInfo objects; the member getters take a member's id.
 */
public class PlayFiDevice implements Serializable {

    /**
     * getCategory below produces only SINGLE_DEVICES or STEREO_PAIRED_DEVICES.
     */
    public enum DeviceCategory {
        SINGLE_DEVICES, STEREO_PAIRED_DEVICES, SURROUND_DEVICES
    }

    /**
     * getVolumeMode gives NONE for a fixed-volume primary and ABSOLUTE otherwise; STEP is not
     * produced in this class.
     */
    public enum VolumeMode {
        NONE, STEP, ABSOLUTE
    }

    /** Whether the device and this app can work together. */
    public enum DeviceCompatibility {
        COMPATIBLE, INCOMPATIBLE_SDK_NEEDS_UPDATE, INCOMPATIBLE_DEVICE_NO_LONGER_SUPPORTED
    }

    public static class PlayFiDeviceException extends Exception {
        public PlayFiDeviceException(String message) {
            super(message);
        }
    }

    /**
     * The constructor keeps the caller's list reference as is. It must hold at least one element,
     * because getPrimary reads index 0 and every whole-device getter goes through it.
     */
    final List<DeviceInfo> members;

    PlayFiDevice(List<DeviceInfo> members) {
        this.members = members;
    }

    /**
     * An empty member list makes this throw IndexOutOfBoundsException.
     */
    DeviceInfo getPrimary() {
        return members.get(0);
    }

    /**
     * Linear, case-insensitive search over the members. An unknown id, or a null id
     * (equalsIgnoreCase gives false), falls back to the primary, so per-member getters always
     * answer for some member.
     */
    DeviceInfo getMember(String id) {
        for (DeviceInfo member : members) {
            if (member.getPrimaryId().equalsIgnoreCase(id)) {
                return member;
            }
        }
        return getPrimary();
    }

    public String getId() {
        return getPrimary().getPrimaryId();
    }

    /**
     * Builds a fresh list in member order, left first for a pair, so callers may change it without
     * touching the device.
     */
    public List<String> getDeviceIds() {
        List<String> ids = new ArrayList<>();
        for (DeviceInfo member : members) {
            ids.add(member.getPrimaryId());
        }
        return ids;
    }

    /**
     * Alias of getDeviceIds, as are getMemberIds and getPlayerIds.
     */
    public List<String> getIds() {
        return getDeviceIds();
    }

    public List<String> getMemberIds() {
        return getDeviceIds();
    }

    public List<String> getPlayerIds() {
        return getDeviceIds();
    }

    /** Each member as a device of its own. */
    public List<PlayFiDevice> getChildDevices() {
        // Each child wraps a one-element list, so that member becomes the child's primary. A child
        // made from one half of a pair still reports STEREO_PAIRED_DEVICES when that member is
        // flagged stereo-paired.
        List<PlayFiDevice> children = new ArrayList<>();
        for (DeviceInfo member : members) {
            children.add(new PlayFiDevice(Collections.singletonList(member)));
        }
        return children;
    }

    public List<PlayFiDevice> getSpeakers() {
        return getChildDevices();
    }

    /** The pair's name for a stereo pair, else the device's name. */
    public String getName() {
        // The group name wins only for a pair whose name is non-null and non-empty. For example, a
        // pair with group name "" falls back to the primary's base name.
        if (getCategory() == DeviceCategory.STEREO_PAIRED_DEVICES && getPrimary().getGroupName() != null
                && !getPrimary().getGroupName().isEmpty()) {
            return getPrimary().getGroupName();
        }
        return getPrimary().getDeviceNameBase();
    }

    public String getDeviceName() {
        return getName();
    }

    public String getName(String id) {
        // Always the member's own base name, never the pair name; an unknown id gives the
        // primary's base name.
        return getMember(id).getDeviceNameBase();
    }

    public String getNameForId(String id) {
        return getName(id);
    }

    public CharSequence getMemberName(String id) {
        return getName(id);
    }

    public DeviceCategory getCategory() {
        // More than one member, or a single member that announces itself as stereo-paired, counts
        // as a pair.
        return members.size() > 1 || getPrimary().isStereoPaired() ? DeviceCategory.STEREO_PAIRED_DEVICES
                : DeviceCategory.SINGLE_DEVICES;
    }

    public DeviceCategory getDeviceCategory() {
        return getCategory();
    }

    public DeviceCategory getGroupType() {
        return getCategory();
    }

    public DeviceRole getRole() {
        return getPrimary().getDeviceRole();
    }

    public DeviceRole getDeviceRole() {
        return getRole();
    }

    public DeviceRole getRole(String id) {
        return getMember(id).getDeviceRole();
    }

    public StereoMode getStereoChannel(String id) {
        return getMember(id).getStereoMode();
    }

    public VolumeMode getVolumeMode() {
        return getPrimary().isFixedVolume() ? VolumeMode.NONE : VolumeMode.ABSOLUTE;
    }

    public String getModel(String id) {
        return getMember(id).getModelNumber();
    }

    public String getManufacturer(String id) {
        // getManufacturer and getPartnerName both read the member's product name.
        return getMember(id).getProductName();
    }

    public String getPartnerName(String id) {
        return getMember(id).getProductName();
    }

    public String getPartner() {
        return getPrimary().getProductName();
    }

    public String getProduct() {
        return getPrimary().getSpeakerModel();
    }

    public String getProductId(String id) {
        return getMember(id).getProductCode();
    }

    public String getModule() {
        return getPrimary().getDeviceType();
    }

    public String getModule(String id) {
        return getMember(id).getDeviceType();
    }

    public String getFirmwareVersion(String id) {
        return getMember(id).getFirmwareVersion();
    }

    public String getVersion() {
        return getPrimary().getFirmwareVersion();
    }

    public String getCapricaVersion() {
        return getPrimary().getSoftwareVersion();
    }

    /** "1" when the device announces the limited-hardware capability flag (0x8): it can't be an output speaker. */
    public String getCompromisedFlag() {
        return getPrimary().hasEightFlag() ? "1" : "0";
    }

    public boolean isUpdatable() {
        return getPrimary().isAvailableForStreaming();
    }

    /** Whether the member still announces itself. */
    public boolean isDeviceOnline(String id) {
        // Asks the engine's merged network information whether the id is announced now; it does
        // not check that the id is one of this device's members.
        return PlayerSingleton.getInstance().getNetworkInformation().containsDevice(id);
    }

    public boolean hasInput(InputType input) {
        DeviceInfo device = getPrimary();
        // Only the primary is consulted. LINE_IN and CRITICAL_LISTENING need "in1" in its aux
        // config. REAR_CHANNEL needs the SPEAKER role and TV_MULTIROOM the RECEIVER role, each
        // also gated by the engine's support flag. Any other input falls back to the primary's
        // streaming availability.
        switch (input) {
            case LINE_IN:
            case CRITICAL_LISTENING:
                return device.getAuxConfig().contains("in1");
            case REAR_CHANNEL:
                return device.getDeviceRole() == DeviceRole.SPEAKER && PlayerSingleton.getInstance().isRearChannelSupported();
            case TV_MULTIROOM:
                return PlayerSingleton.getInstance().isTvMultiroomSupported() && device.getDeviceRole() == DeviceRole.RECEIVER;
            default:
                return device.isAvailableForStreaming();
        }
    }

    public Map<String, NetworkType> getNetworkTypes() {
        // Keyed by member id in member order; the insertion-ordered map keeps the order stable for
        // display.
        Map<String, NetworkType> types = new LinkedHashMap<>();
        for (DeviceInfo member : members) {
            types.put(member.getPrimaryId(), member.getNetworkType());
        }
        return types;
    }

    public Map<String, String> getSsids() {
        Map<String, String> ssids = new LinkedHashMap<>();
        for (DeviceInfo member : members) {
            ssids.put(member.getPrimaryId(), member.getNetworkName());
        }
        return ssids;
    }

    @Override
    public boolean equals(Object other) {
        // Equality ignores case and member count, so a pair and the single-device view of its left
        // member compare equal.
        return other instanceof PlayFiDevice && ((PlayFiDevice) other).getId().equalsIgnoreCase(getId());
    }

    @Override
    public int hashCode() {
        // Lowercasing matches the case-insensitive equals, so devices that are equal also hash
        // alike.
        return getId().toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
