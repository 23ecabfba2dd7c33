package com.solrovia.playfi.sdk.rhapsody;

/**
 * This contains the constants used by the Rhapsody SDK.
 *
 */
public class RhapsodyConstants {

    /**
     * It defines the different types of {@link RhapsodyStation}.
     *
     */
    public enum StationType {
        ON_DEMAND,

        BASICRADIO,

        PREM_RADIO
    }

    /**
     * It defines the play events.
     *
     */
    protected enum PlayEvent {
        PLAY_START,
        PLAY_STOP;

        /**
         * Maps by declaration order, so 0 is PLAY_START and 1 is PLAY_STOP. Reordering the
         * constants changes the mapping, and an index outside 0 to 1 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static PlayEvent fromIndex(int index) {
            return values()[index];
        }
    }

    /**
     * Item ID prefixes.
     */
    protected static String[] idPrefixes = {"mp.", "pp.", "alb."};
    /**
     * Station ID prefixes.
     */
    static final String[] stationPrefixes = {"ps."};
    /**
     * Further station ID prefixes.
     */
    static final String[] stationIdPrefixes = {"sas.", "sts.", "mas.", "smas.", "mts.", "smts."};
}
