package com.solrovia.playfi.sdk.vtuner;

/**
 * Outcome of a vTuner call: SUCCESS or the reason it failed (the error a VtunerException carries).
 */
public enum VtunerResult {
    SUCCESS, UNKNOWN_ERROR, CONNECTION_TIMEOUT, UNKNOWN_NETWORK_EXCEPTION, VTUNER_SERVER_NOT_REACHABLE, NO_DATA_RETURNED,
    LOGIN_FAILED, PLAYBACK_FAILED
}
