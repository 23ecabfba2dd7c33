package com.solrovia.playfi.sdk.amazon;

/**
 * A callback without arguments or result.
 */
public interface VoidCallback {
    /**
     * Takes and returns nothing, so the implementation must handle any result or failure itself.
     */
    void execute();
}
