package com.solrovia.playfi.sdk.update;

/**
 * Whether a speaker (or the household) needs the bundled firmware.
 */
public enum UpdateStatus {
    NO_UPDATE, UPDATE, MANDATORY_UPDATE, RECOVERY_UPDATE, NO_LONGER_SUPPORTED
}
