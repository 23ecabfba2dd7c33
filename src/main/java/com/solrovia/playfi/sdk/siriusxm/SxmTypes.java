/*
 * Holds ten enums used across the session, playback and browse code. All but ConfigEnvironment are
 * plain constant lists; ConfigEnvironment also carries a string value.
 */
package com.solrovia.playfi.sdk.siriusxm;

/**
 * Enumerations used by the SiriusXM classes.
 * <p/>
 */
public class SxmTypes {

    // Stages for the login and authentication process
    public enum AuthStage {
        Checking_Credentials,
        Performing_Initial_Authentication,
        Performing_Complete_Authentication,
        Performing_Registration_Authentication,
        Starting_SiriusXM
    }

    /**
     * AuthStep
     * Enumeration used for stepping through the authentication process
     */
    public enum AuthStep {
        INITIATE,
        COMPLETE
    }

    // Modes for seek operation
    public enum SeekMode {
        PLAY,
        REWIND,
        FORWARD,
        SMOOTHREWIND,
        SMOOTHFORWARD,
        DOWNLOAD
    }

    /**
     * Read and written through SxmManager's getContentType and setContentType.
     */
    public enum ContentType {
        NON_LIVE,
        LIVE
    }

    /**
     * SxmManager.getShowsPage treats FEATURED_SHOW specially, keeping episodes that are not
     * playing, while every other value keeps the playing ones.
     */
    public enum ShowBrowseType {
        FEATURED_SHOW,
        FEATURED_SHOW_NOW_PLAYING,
        SHOWS_BY_CHANNEL,
        SHOWS_BY_CATEGORY,
        SHOWS_BY_SHOW_NAME
    }

    public enum ControlAction {
        START,
        STOP
    }

    public enum PresetAction {
        RETRIEVE_USER_PRESETS,
        ADD_USER_PRESETS,
        DELETE_USER_PRESETS
    }

    /**
     * Each constant's value equals its name, so getValue returns the same text as name(), for
     * example "CONFIG_PROD".
     */
    public enum ConfigEnvironment {
        CONFIG_PROD("CONFIG_PROD"),
        CONFIG_PPROD("CONFIG_PPROD");

        ConfigEnvironment(String value){
            this.value = value;
        }

        /**
         * Package-private and not final, so code in this package can change it after construction.
         */
        String value;

        public String getValue() {
            return value;
        }

    }

    public enum RemainingTimeState {
        REMAINING_TIME_IN_RANGE,
        REMAINING_TIME_IS_NEGATIVE,
        REMAINING_TIME_IS_POSITIVE
    }

    public enum PlayedState {
        NEVER_PLAYED,
        PARTIALLY_PLAYED,
        FULLY_PLAYED
    }

}
