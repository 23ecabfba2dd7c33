package com.solrovia.playfi.sdk.controller;

import com.solrovia.playfi.sdk.controller.ControllerEnums.DeviceRole;
import com.solrovia.playfi.sdk.controller.ControllerEnums.NetworkType;
import com.solrovia.playfi.sdk.controller.ControllerEnums.PairingStatus;
import com.solrovia.playfi.sdk.controller.ControllerEnums.StereoMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A DeviceInfo object represents a Speaker Device.
 */
class DeviceInfo implements Serializable {

    private final List<String> linkedDeviceIds = new ArrayList<>();
    private final String secondaryId;
    private final String ipAddress;
    private final String serialNumber;
    private final String modelNumber;
    private final String firmwareVersion;
    private String sourceLabel;
    private final int capabilityBits;
    private final String capabilityString;
    private final String updateFlag;
    private final String softwareVersion;
    private final String deviceType;
    private final String productName;
    private final String groupId;
    private final String timeZone;
    private final String language;
    private final String networkInfo;
    private final String networkName;
    private final boolean tvMultiroomSupported;
    private final boolean rearChannelSupported;
    private String primaryId;
    private String compositeId;
    private String pairedHostAddress;
    private float volume;
    private float defaultVolume;
    private boolean fixedVolume;
    private boolean volumeMuted;
    private int sourceIndex;
    private String channelMapString;
    private String groupName;
    private String zoneName;
    private String speakerModel;
    private boolean bluetoothConnected;
    private String bluetoothAddress;
    private String auxConfig;
    private boolean auxiliaryToSpeaker;
    private int hardwareIndex;
    private String productCode;
    private String audioFormat;
    private String mediaSource;
    private NetworkType networkType;
    private String sourceName;
    private String deviceNameBase;
    private String deviceNameSuffix;
    private String stereoChannel;
    private StereoMode stereoMode;
    private DeviceRole deviceRole;

    /**
     * Creates a DeviceInfo object from the given values.
     */
    DeviceInfo(String deviceId, String secondaryId, String ipAddress, String pairedHostAddress,
               String serialNumber, String modelNumber, String firmwareVersion, String linkedDeviceIds,
               String volume, float defaultVolume, boolean fixedVolume, int sourceIndex, String unusedValue,
               String groupName, String zoneName, String channelMapString, String speakerModel, String bluetoothConnected,
               String bluetoothAddress, String auxConfig, int hardwareIndex, String productCode,
               String audioFormat, String mediaSource, String networkInfo, String sourceName,
               String sourceLabel, String deviceName, String stereoChannel, String capabilityString, String updateFlag, String deviceType, String productName, String groupId, String language, String timeZone, String softwareVersion) {

        // Several string arguments are dereferenced below (volume, networkInfo, capabilityString,
        // deviceName, stereoChannel, auxConfig), so a null in any of them throws.
        this.primaryId = deviceId;
        this.secondaryId = secondaryId;
        // The composite id joins the two ids with ';', so a null part appears as "null", for
        // example "abc;null". setPrimaryId rebuilds it.
        this.compositeId = primaryId + ";" + this.secondaryId;

        this.ipAddress = ipAddress;
        this.pairedHostAddress = pairedHostAddress;
        this.serialNumber = serialNumber;
        this.modelNumber = modelNumber;
        this.firmwareVersion = firmwareVersion;
        // The whole argument is stored as a single entry. The copy constructor passes "null",
        // which hasLinkedDevices treats as no link.
        this.linkedDeviceIds.add(linkedDeviceIds);

        // Throws NumberFormatException for text that is not a number.
        this.volume = Float.parseFloat(volume);

        // Anything outside 0 to 100 inclusive is stored as 255 and marked muted. For example,
        // "120" becomes 255 and muted, and "NaN" fails both comparisons, so it also becomes 255.
        if (this.volume < 101 && this.volume >= 0) {
            this.volumeMuted = false;
        } else {
            this.volume = 255f;
            this.volumeMuted = true;
        }

        this.fixedVolume = fixedVolume;
        // A default of -1 means none was supplied. The current volume is used instead, unless it
        // is the muted 255, in which case the player's default for index 0 is used.
        if (defaultVolume == -1f) {
            if (this.volume != 255) {
                this.defaultVolume = this.volume;
            } else {
                this.defaultVolume = PlayerSingleton.getInstance().getDefaultVolume(0);
            }
        } else {
            this.defaultVolume = defaultVolume;
        }

        this.sourceIndex = sourceIndex;
        this.groupName = groupName;
        this.zoneName = zoneName;
        this.channelMapString = channelMapString;
        this.speakerModel = speakerModel;

        if (bluetoothConnected != null) {
            // Only "connected", in any case, counts; a null argument leaves the flag false.
            this.bluetoothConnected = bluetoothConnected.equalsIgnoreCase("connected");
        }

        this.bluetoothAddress = bluetoothAddress;
        this.auxConfig = auxConfig;

        this.hardwareIndex = hardwareIndex;
        this.productCode = productCode;
        this.audioFormat = audioFormat;
        this.mediaSource = mediaSource;
        this.networkInfo = networkInfo;

        // Throws if networkInfo is null. Empty tokens are skipped, so "$$a" yields "a" as the
        // type.
        StringTokenizer tokenizer = new StringTokenizer(networkInfo, "$");
        int index = 0;

        String networkType = null;
        String networkName = null;

        // Only the first two '$'-separated tokens are kept. For example, "wireless-5g$Home$x"
        // gives type WIRELESS_5_G and name "Home"; "x" is discarded.
        while (tokenizer.hasMoreTokens()) {
            switch (index) {
                case 0:
                    networkType = tokenizer.nextToken();
                    break;
                case 1:
                    networkName = tokenizer.nextToken();
                    break;
                default:
                    tokenizer.nextToken();
                    break;
            }
            index++;
        }

        if (networkType != null) {
            if (networkType.equalsIgnoreCase("wired")) {
                this.networkType = NetworkType.WIRED;
            } else if (networkType.equalsIgnoreCase("wireless-2.4g")) {
                this.networkType = NetworkType.WIRELESS_2_4_G;
            } else if (networkType.equalsIgnoreCase("wireless-5g")) {
                this.networkType = NetworkType.WIRELESS_5_G;
            } else {
                this.networkType = NetworkType.OTHER_NETWORK_TYPE;
            }

            // Enum constants are shared, so this raw value is visible through every DeviceInfo
            // that has the same NetworkType, and the most recent constructor to run sets it.
            this.networkType.setValue(networkType);
        } else {
            this.networkType = NetworkType.OTHER_NETWORK_TYPE;
            this.networkType.setValue("");
        }

        this.networkName = networkName == null ? "" : networkName;

        this.sourceName = sourceName;
        this.sourceLabel = sourceLabel;

        this.capabilityString = capabilityString;
        this.updateFlag = updateFlag;

        this.softwareVersion = softwareVersion;
        // Parses a decimal string and throws on null, non-digits, or values above
        // Integer.MAX_VALUE. For example, "263" is 0x107: bits 0x1, 0x2, 0x4 and 0x100.
        this.capabilityBits = Integer.parseInt(this.capabilityString);
        this.productName = productName;
        this.deviceType = deviceType;
        this.groupId = groupId;
        this.language = language;
        this.timeZone = timeZone;

        // Splits at the first '$', and the suffix keeps the '$'. For example, "Kitchen$2" gives
        // "Kitchen" and "$2". The copy constructor concatenates the two parts to rebuild the
        // original name.
        int suffixIndex = deviceName.indexOf("$");

        if (suffixIndex != -1) {
            this.deviceNameBase = deviceName.substring(0, suffixIndex);
            this.deviceNameSuffix = deviceName.substring(suffixIndex, deviceName.length());
        } else {
            this.deviceNameBase = deviceName;
            this.deviceNameSuffix = "";
        }

        this.stereoChannel = stereoChannel;
        // The comparison is exact and case-sensitive; only "l" and "r" select one side, and every
        // other value means STEREO.
        if (stereoChannel.contentEquals("l")) {
            this.stereoMode = StereoMode.STEREO_LEFT;
        } else if (stereoChannel.contentEquals("r")) {
            this.stereoMode = StereoMode.STEREO_RIGHT;
        } else {
            this.stereoMode = StereoMode.STEREO;
        }

        // Setting the device role for the device (speaker/receiver).
        if (auxConfig.startsWith("receiver")) {
            this.deviceRole = DeviceRole.RECEIVER;
        } else {
            this.deviceRole = DeviceRole.SPEAKER;
        }

        // Line Out Status
        refreshAuxiliaryState();

        // Both flags are read once here and do not follow later changes in the player.
        this.rearChannelSupported = PlayerSingleton.getInstance().isRearChannelSupported();
        this.tvMultiroomSupported = PlayerSingleton.getInstance().isTvMultiroomSupported();
    }

    /**
     * Copy Constructor
     */
    DeviceInfo(DeviceInfo deviceInfo) {
        // Everything is rebuilt through the parsing constructor. Linked devices are not copied;
        // the "null" placeholder makes hasLinkedDevices return false. The volume round-trips
        // through its string form.
        this(deviceInfo.getPrimaryId(),
             deviceInfo.getSecondaryId(),
             deviceInfo.getIpAddress(),
             deviceInfo.getPairedHostAddress(),
             deviceInfo.getSerialNumber(),
             deviceInfo.getModelNumber(),
             deviceInfo.getFirmwareVersion(),
             "null",
             Float.toString(deviceInfo.getVolume()),
             deviceInfo.getDefaultVolume(),
             deviceInfo.isFixedVolume(),
             deviceInfo.getSourceIndex(),
             "",
             deviceInfo.getGroupName(),
             deviceInfo.getZoneName(),
             deviceInfo.getChannelMapString(),
             deviceInfo.getSpeakerModel(),
             deviceInfo.isBluetoothConnected() ? "connected" : null,
             deviceInfo.getBluetoothAddress(),
             deviceInfo.getAuxConfig(),
             deviceInfo.getHardwareIndex(),
             deviceInfo.getProductCode(),
             deviceInfo.getAudioFormat(),
             deviceInfo.getMediaSource(),
             deviceInfo.getNetworkInfo(),
             deviceInfo.getSourceName(),
             deviceInfo.getSourceLabel(),
             deviceInfo.getDeviceNameBase() + deviceInfo.getDeviceNameSuffix(),
             deviceInfo.getStereoChannel(),
             deviceInfo.getCapabilityString(),
             deviceInfo.getUpdateFlag(),
             deviceInfo.getDeviceType(),
             deviceInfo.getProductName(),
             deviceInfo.getGroupId(),
             deviceInfo.getLanguage(),
             deviceInfo.getTimeZone(),
             deviceInfo.getSoftwareVersion());
    }

    /**
     * Recomputes the auxiliary state from the aux config and the device role.
     */
    void refreshAuxiliaryState() {
        // For a receiver, aux is to the speaker only when the config ends in "in1offout1on". For
        // any other role, it must end in "in1onout1off". Throws if auxConfig is null.
        this.auxiliaryToSpeaker = false;
        if (DeviceRole.RECEIVER == deviceRole) {
            if (this.auxConfig.endsWith("in1offout1on")) {
                this.auxiliaryToSpeaker = true;
            }
        } else {
            if (this.auxConfig.endsWith("in1onout1off")) {
                this.auxiliaryToSpeaker = true;
            }
        }
    }

    /**
     * Gets the cuurent Primary Id
     *
     * @return A {@code String} representing the primary id
     */
    String getPrimaryId() {
        return primaryId;
    }

    /**
     * Sets the Primary Id of the {@link DeviceInfo} object
     */
    synchronized void setPrimaryId(String primaryId) {
        // Synchronized so the primary id and the composite id change together.
        this.primaryId = primaryId;
        this.compositeId = primaryId + ";" + secondaryId;
    }

    /**
     * Gets the Secondary Id of the {@link DeviceInfo} object.
     *
     * @return A {@code String} representing the secondary id
     */
    String getSecondaryId() {
        return secondaryId;
    }

    /**
     * Gets the {@link DeviceInfo}'s composite Id.
     *
     * @return A {@code String} representing the composite id.
     */
    String getCompositeId() {
        return compositeId;
    }

    /**
     * Gets the {@link DeviceInfo}'s IP address.
     *
     * @return A {@code String} representing the IP address
     */
    String getIpAddress() {
        return ipAddress;
    }

    /**
     * Sets the Host that is paired with the {@link DeviceInfo}
     */
    synchronized void setPairedHostAddress(String pairedHostAddress) {
        this.pairedHostAddress = pairedHostAddress;
    }

    /**
     * Gets the host that is paired with the {@link DeviceInfo}, if any.
     *
     * @return A {@code String} representing the host that is paired with this {@link DeviceInfo}.
     */
    String getPairedHostAddress() {
        return pairedHostAddress;
    }

    /**
     * Gets the serial number of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the serial number
     */
    String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Gets the model number of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the model number
     */
    String getModelNumber() {
        return modelNumber;
    }

    /**
     * Gets the firmware version of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the firmware version
     */
    String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Gets the Linked Devices for this {@link DeviceInfo}
     *
     * @return A {@code List} of {@code String}s corresponding to the
     * {@link DeviceInfo} Ids this DeviceInfo may be linked to.
     */
    List<String> getLinkedDeviceIds() {
        // Returns the live list, so changes made by the caller affect this device.
        return linkedDeviceIds;
    }

    /**
     * Entries equal to "null", in any case, are placeholders and do not count as links.
     */
    private boolean hasLinkedDevices() {
        for (String linkedDevice : linkedDeviceIds) {
            if (!linkedDevice.equalsIgnoreCase("null")) {
                return true;
            }
        }
        return false;
    }

    boolean isLineInActive() {
        return (capabilityBits & 0x4) == 0x4;
    }

    boolean hasEightFlag() {
        return (capabilityBits & 0x8) == 0x8;
    }

    boolean isRemoteControllable() {
        return (capabilityBits & 0x2) == 0x2;
    }

    boolean isAvailableForStreaming() {
        return (capabilityBits & 0x1) == 0x1;
    }

    boolean isMultiroomLeader() {
        return (capabilityBits & 0x10000) == 0x10000;
    }

    boolean isStereoPaired() {
        return (capabilityBits & 0x100) == 0x100;
    }

    boolean isRearChannelPaired() {
        return (capabilityBits & 0x200) == 0x200;
    }

    boolean isRearChannelActive() {
        return (capabilityBits & 0x400) == 0x400;
    }

    boolean isSubwooferPaired() {
        return (capabilityBits & 0x800) == 0x800;
    }

    boolean hasOverheadFlag() {
        return (capabilityBits & 0x40000) != 0x40000;
    }

    boolean isHeightChannel() {
        return (capabilityBits & 0x80000) == 0x80000;
    }

    boolean hasLowLatencyFlag() {
        return (capabilityBits & 0x100000) != 0x100000;
    }

    boolean hasWideBandFlag() {
        return (capabilityBits & 0x200000) == 0x200000;
    }

    boolean hasCapabilityBit23() {
        return (capabilityBits & 0x800000) == 0x800000;
    }

    boolean hasCapabilityBit24() {
        return (capabilityBits & 0x1000000) == 0x1000000;
    }

    boolean hasCapabilityBit25() {
        return (capabilityBits & 0x2000000) == 0x2000000;
    }

    boolean isTvMultiroomActive() {
        return (capabilityBits & 0x4000000) == 0x4000000;
    }

    boolean hasCapabilityBit27() {
        return (capabilityBits & 0x8000000) == 0x8000000;
    }

    boolean hasCapabilityBit28() {
        return (capabilityBits & 0x10000000) == 0x10000000;
    }

    /**
     * Gets the associated {@link PairingStatus} for the {@link DeviceInfo}.
     */
    PairingStatus getPairingStatus(String currentHostAddress, String currentPlayerInfoId, int currentZoneIndex) {
        // Status checks are ordered: aux to speaker, Bluetooth to another device, Bluetooth to
        // this host, linked, line-in, then host pairing.
        boolean bluetoothConnectedToOtherDevice = false;
        boolean bluetoothConnectedToThisDevice = false;
        boolean linked = hasLinkedDevices();

        boolean bluetoothConnected = isBluetoothConnected();

        // When Bluetooth is connected and no current host address is given, the connection is
        // treated as being to another device.
        if (currentHostAddress != null || !bluetoothConnected) {
            if (bluetoothConnected) {
                String btAddr = getBluetoothAddress();
                // A connected device with no known Bluetooth address sets neither flag, so the
                // decision falls through to the later checks.
                if (btAddr == null) {
                    // Connected, but the address of the connected device is not known
                } else if (!btAddr.equalsIgnoreCase(currentHostAddress)) {
                    bluetoothConnectedToOtherDevice = true;
                } else if (btAddr.equalsIgnoreCase(currentHostAddress)) {
                    bluetoothConnectedToThisDevice = true;
                }
            }
        } else {
            // Connected over Bluetooth while no current host address is given
            bluetoothConnectedToOtherDevice = true;
        }

        // Updating the Auxiliary state for the Device.
        this.refreshAuxiliaryState();

        if (auxiliaryToSpeaker && DeviceRole.RECEIVER != deviceRole) {
            return PairingStatus.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER;
        } else if (bluetoothConnectedToOtherDevice) {
            return PairingStatus.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE;
        } else if (bluetoothConnectedToThisDevice) {
            return PairingStatus.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE;
        } else if (linked) {
            return PairingStatus.LINKED_TO_OTHER_DEVICE;
        } else if (isLineInActive()) {
            return PairingStatus.PAIRED_TO_OTHER_DEVICE;
        } else if (pairedHostAddress != null && !pairedHostAddress.equalsIgnoreCase("null")) {

            boolean pairedToSameDevice = false;

            if (pairedHostAddress.equalsIgnoreCase(PlayerSingleton.getInstance().getLocalAddress().getHostAddress())) {

                // A hardware index of -1 matches any hardware index on the local host; any other
                // value must equal the index for the current zone.
                if (hardwareIndex == -1 || hardwareIndex == PlayerSingleton.getInstance().getHardwareIndex(currentZoneIndex)) {
                    pairedToSameDevice = true;
                }
            }

            return pairedToSameDevice ? PairingStatus.AVAILABLE_TO_PAIR_OR_LINK : PairingStatus.PAIRED_TO_OTHER_DEVICE;
        }

        return PairingStatus.AVAILABLE_TO_PAIR_OR_LINK;
    }

    /**
     * Clears the linked devices for the {@link DeviceInfo}
     */
    void clearLinkedDevices() {
        // After clearing, hasLinkedDevices returns false until an entry is added.
        linkedDeviceIds.clear();
    }

    /**
     * Checks to see if the {@link DeviceInfo} contains the provided {@code linkedDeviceId}
     *
     * @param linkedDeviceId The linked device Id to search for
     * @return {@code true} if the {@link DeviceInfo} contains the provided
     * linked device Id
     */
    boolean containsLinkedDevice(String linkedDeviceId) {
        for (String linkedDevice : linkedDeviceIds) {
            // Matching here ignores case, but updateLinkedDevice matches case-sensitively.
            if (linkedDevice.equalsIgnoreCase(linkedDeviceId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the volume of the {@link DeviceInfo}
     *
     * @return A {@code float} representing the volume
     */
    float getVolume() {
        return this.volume;
    }

    /**
     * Sets the volume of the {@link DeviceInfo}
     */
    synchronized void setVolume(float volume) {
        // The value is stored as given, with no clamping to 255. The muted flag is derived using
        // the same 0 to 100 range as the constructor.
        this.volume = volume;
        if (volume < 101 && volume >= 0) {
            volumeMuted = false;
        } else {
            volumeMuted = true;
        }
    }

    /**
     * Gets the default volume of the {@link DeviceInfo}
     *
     * @return A {@code float} representing the default volume
     */
    float getDefaultVolume() {
        return defaultVolume;
    }

    /**
     * Sets the default volume of the {@link DeviceInfo}
     */
    void setDefaultVolume(float defaultVolume) {
        // 255 is the muted marker, so it never replaces the default volume.
        if (defaultVolume != 255) {
            this.defaultVolume = defaultVolume;
        } else {
            // A volume of 255 is ignored
        }
    }

    /**
     * Gets the fixed volume setting of the {@link DeviceInfo}
     *
     * @return A {@code boolean} representing if the volume of this device is fixed or not.
     */
    boolean isFixedVolume() {
        return fixedVolume;
    }

    /**
     * Sets the fixed volume setting of the {@link DeviceInfo}
     */
    void setFixedVolume(boolean fixedVolume) {
        this.fixedVolume = fixedVolume;
    }

    /**
     * Sets the volume muted of the {@link DeviceInfo}
     */
    synchronized void setVolumeMuted(boolean volumeMuted) {
        this.volumeMuted = volumeMuted;
    }

    boolean isVolumeMuted() {
        return volumeMuted;
    }

    /**
     * Sets the source index of the {@link DeviceInfo}
     */
    synchronized void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    /**
     * Gets the source index of the {@link DeviceInfo}
     *
     * @return An {@code int} representing the source index
     */
    int getSourceIndex() {
        return sourceIndex;
    }

    /**
     * Gets the user defined group name of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the group name
     */
    String getGroupName() {
        return groupName;
    }

    /**
     * Gets the user defined Zone name of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the zone name
     */
    String getZoneName() {
        return zoneName;
    }

    /**
     * Gets the channel map string of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the channel map
     */
    String getChannelMapString() {
        return channelMapString;
    }

    /**
     * Gets the channels of the {@link DeviceInfo}
     *
     * @return An {@code int[]} representing the channels
     */
    int[] getChannels() {
        // The channel map is parsed again on every call.
        return DeviceIdentity.parseChannels(channelMapString);
    }

    /**
     * Gets the speaker model of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the speaker model
     */
    String getSpeakerModel() {
        return speakerModel;
    }

    /**
     * Gets the bluetooth connected setting of the {@link DeviceInfo}
     *
     * @return {@code true} if bluetooth is connected
     */
    boolean isBluetoothConnected() {
        return bluetoothConnected;
    }

    /**
     * Gets the bluetooth address setting of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the bluetooth address
     */
    String getBluetoothAddress() {
        return bluetoothAddress;
    }

    /**
     * Gets the AuxConfig of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the AuxConfig
     */
    String getAuxConfig() {
        return auxConfig;
    }

    /**
     * Gets if there is Auxiliary audio coming from the Speaker
     *
     * @return A {@code boolean} value if the DeviceInfo is using the speaker as an output.
     */
    boolean isAuxiliaryToSpeaker() {
        return this.auxiliaryToSpeaker;
    }

    /**
     * Gets the hardware index of the {@link DeviceInfo}
     *
     * @return An {@code int} representing the hardware index
     */
    int getHardwareIndex() {
        return hardwareIndex;
    }

    /**
     * Gets the product code of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the product code
     */
    String getProductCode() {
        return productCode;
    }

    /**
     * Gets the audio format of the the {@link DeviceInfo}
     *
     * @return A {@code String} representing the audio format
     */
    String getAudioFormat() {
        return audioFormat;
    }

    /**
     * Gets the user-defined media source that the {@link DeviceInfo} is on
     *
     * @return A {@code String} representing the media source
     */
    String getMediaSource() {
        return mediaSource;
    }

    /**
     * Gets the network information
     *
     * @return A {@code String} that contains network information based on connection type.
     */
    String getNetworkInfo() {
        return this.networkInfo;
    }

    /**
     * Gets the network type of the {@link DeviceInfo}
     *
     * @return A {@link NetworkType} representing the network type
     */
    NetworkType getNetworkType() {
        return networkType;
    }

    /**
     * The name of the network your device is connected to.
     *
     * @return The network name.
     */
    String getNetworkName() {
        return networkName;
    }

    /**
     * Gets the user-defined source name of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the source name
     */
    String getSourceName() {
        return sourceName;
    }

    /**
     * Gets the AudioSource of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the AudioSource
     */
    String getSourceLabel() {
        return sourceLabel;
    }

    /**
     * Gets the user-defined name of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the device name
     */
    String getDeviceNameBase() {
        return deviceNameBase;
    }

    String getDeviceNameSuffix() {
        return deviceNameSuffix;
    }

    /**
     * Gets the stereo channel setting of this speaker. Use this value to create a unique device
     * Id for the speaker.
     *
     * @return The stereo channel marker, can be "l", "r", or ""
     */
    String getStereoChannel() {
        return stereoChannel;
    }

    /**
     * Gets the Capability String. This is a decimal string of capability bits.
     *
     * @return The Capability String
     */
    String getCapabilityString() {
        return capabilityString;
    }

    private String getUpdateFlag() {
        return updateFlag;
    }

    boolean isUpdating() {
        // Only "1" means updating. Throws if updateFlag is null.
        return updateFlag.equalsIgnoreCase("1");
    }

    /**
     * Gets the user-defined version of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the version
     */
    String getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * Gets the user-defined product name of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the product name
     */
    String getProductName() {
        return productName;
    }

    /**
     * Gets the user-defined group id of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the group id
     */
    String getGroupId() {
        return groupId;
    }

    /**
     * Gets the user-defined device Type of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the device type
     */
    String getDeviceType() {
        return deviceType;
    }

    /**
     * Gets the user-defined language of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the language
     */
    String getLanguage() {
        return language;
    }

    /**
     * Gets the user-defined time zone of the {@link DeviceInfo}
     *
     * @return A {@code String} representing the time zone
     */
    String getTimeZone() {
        return timeZone;
    }

    StereoMode getStereoMode() {
        return stereoMode;
    }

    DeviceRole getDeviceRole() {
        return deviceRole;
    }

    /**
     * Updates the linked devices for the {@link DeviceInfo}
     *
     * @param linkedDeviceId A linked device Id to add or remove from the {@link DeviceInfo} linked
     *                       device list.
     * @param add            {@code true} to add the {@code linkedDeviceId},
     *                       {@code false} to remove
     */
    boolean updateLinkedDevice(String linkedDeviceId, boolean add) {
        if (add) {
            if (!linkedDeviceIds.contains(linkedDeviceId)) {
                // The list is left unchanged when an identical id is already present; this check
                // is case-sensitive.
                return linkedDeviceIds.add(linkedDeviceId);
            }
        } else {
            // Only the first equal entry is removed. Returns whether the list changed.
            return linkedDeviceIds.remove(linkedDeviceId);
        }
        return false;
    }

    SpeakerState getDisplayState() {

        // Determining how we display the speaker device.
        SpeakerState state = SpeakerState.IDLE;
        // The first matching condition wins: update, line-in, Bluetooth, rear channel, TV
        // multiroom, external source, paired, linked, and otherwise idle.
        if (this.isUpdating()) {
            state = SpeakerState.IN_UPDATE;
        } else if (this.isLineInActive()) {
            state = SpeakerState.LINE_IN_ACTIVE;
        } else if (this.isBluetoothConnected()) {
            state = SpeakerState.BLUETOOTH;
        } else if (rearChannelSupported && this.isRearChannelPaired()) {
            state = SpeakerState.REAR_CHANNEL_PAIRED;
        } else if (rearChannelSupported && this.isRearChannelActive()) {
            state = SpeakerState.REAR_CHANNEL_ACTIVE;
            state.setSourceName(this.sourceName == null || this.sourceName.equalsIgnoreCase("off") ? "" : this.sourceName);
        } else if (tvMultiroomSupported && this.isTvMultiroomActive()) {
            state = SpeakerState.TV_MULTIROOM_ACTIVE;
            state.setSourceName(this.sourceName == null || this.sourceName.equalsIgnoreCase("off") ? "" : this.sourceName);
        } else if (this.sourceName != null && !this.isRearChannelActive() && !this.isLineInActive() && !this.isTvMultiroomActive() && !this.sourceName.equalsIgnoreCase("off")) {
            if (this.sourceName.equalsIgnoreCase("Spotify")) {
                state = SpeakerState.SPOTIFY;
            } else {
                state = SpeakerState.EXTERNAL_SOURCE;
                state.setSourceName(this.sourceName);
            }
        } else if (this.pairedHostAddress != null && !this.pairedHostAddress.equalsIgnoreCase("null")) {
            state = SpeakerState.PAIRED;
        } else if (this.hasLinkedDevices()) {
            state = SpeakerState.LINKED;
        }

        // Applied to every state, including IDLE.
        state.setAuxiliaryToSpeaker(this.isAuxiliaryToSpeaker());
        return state;
    }
}
