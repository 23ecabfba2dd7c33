package com.solrovia.playfi.sdk.controller;

/**
 * Holder class for various enum's used by our Controller classes.
 */
public class ControllerEnums {

    /**
     * Brands of speaker devices.
     * <br>
     * <b>Note:</b> This field is deprecated and its use should be avoided.
     */
    @Deprecated
    public enum SpeakerBrand {
        SOLROVIA, WREN, DTS, POLK_OMNI, DEFINITIVE, MARTIN_LOGAN, PARADIGM,
        ANTHEM, MCINTOSH, KLIPSCH, DISH, ONKYO, PIONEER, SOLROVIA_TEST, UNKNOWN
    }

    @Deprecated
    public enum NetworkType {

        /**
         * Each constant carries a mutable raw value. The constants are single shared instances, so
         * setValue changes the value for every device using that constant.
         */
        WIRED, WIRELESS_2_4_G, WIRELESS_5_G, OTHER_NETWORK_TYPE;
        private String value;

        /**
         * @return The raw network type string reported for the device.
         */
        public String getValue() {
            return this.value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Define the Error state of the last play command sent to the
     * player.
     */
    public enum PlaybackError {
        /**
         * No playback error
         */
        NO_ERROR,
        /**
         * The user does not have internet connectivity.
         */
        NO_INTERNET_CONNECTION,
        /**
         * An error occurred on the PlayFi Device. This is a catch-all for all
         * failure scenarios in which the device starts to play, but cannot continue.
         */
        PLAYFI_PLAYBACK_ERROR
    }

    public enum StereoMode {
        /**
         * DeviceInfo selects STEREO_LEFT for "l", STEREO_RIGHT for "r", and STEREO for any other
         * channel string.
         */
        STEREO, STEREO_LEFT, STEREO_RIGHT
    }

    /**
     * The type of a Zone.
     */
    public enum ZoneType {
        ZONE_0, ZONE_1, ZONE_2, ZONE_3, REDISTRIBUTION_ZONE, REAR_CHANNEL_ZONE
    }

    /**
     * The role of a {@link DeviceInfo} object: speaker or receiver.
     */
    public enum DeviceRole {SPEAKER, RECEIVER}

    /**
     * Represents the various Pairing Status settings for a {@link DeviceInfo} object.
     */
    public enum PairingStatus {
        /**
         * DeviceInfo.getPairingStatus chooses between these by a fixed order of checks, not by
         * declaration order.
         */
        AVAILABLE_TO_PAIR_OR_LINK,
        LINKED_TO_OTHER_DEVICE,
        PAIRED_TO_OTHER_DEVICE,
        CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE,
        CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE,
        AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER
    }

}
