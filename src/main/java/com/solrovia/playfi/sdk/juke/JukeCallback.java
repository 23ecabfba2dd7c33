package com.solrovia.playfi.sdk.juke;

/**
 * Told by the Juke session when the user's session ends (sign-out), so the UI lets go of what it holds for that user.
 */
public interface JukeCallback {
    void releaseAll();
}
