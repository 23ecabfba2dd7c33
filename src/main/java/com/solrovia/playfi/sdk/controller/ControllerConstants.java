/*
 * Holds package-private constants for the controller: the connection-state and aggregation-mode
 * enums, a fixed list of ten consecutive probe ids, and the aggregation mode used by default.
 */
package com.solrovia.playfi.sdk.controller;

@SuppressWarnings("SpellCheckingInspection") class ControllerConstants {

    enum ConnectionState {
        SEARCHING_FOR_PLAYFI_DEVICES_STATE,
        PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE,
        ATTEMPTING_TO_PAIR_STATE,
        PAIRED_NOT_STREAMING_STATE,
        PAIRED_CURRENTLY_STREAMING_STATE,
        PAIRED_STREAMING_PAUSED_STATE,
        ZONE_NOT_PAIRED
    }

    enum AggregationMode {
        AVERAGE, MAXIMUM
    }

    /**
     * The array reference is final, but any code in this package can still overwrite its elements.
     */
    static final int[] probeIds = {
            8675300,
            8675301,
            8675302,
            8675303,
            8675304,
            8675305,
            8675306,
            8675307,
            8675308,
            8675309
    };

    static final AggregationMode defaultAggregation = AggregationMode.MAXIMUM;
}
