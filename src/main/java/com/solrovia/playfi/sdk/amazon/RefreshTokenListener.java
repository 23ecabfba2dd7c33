package com.solrovia.playfi.sdk.amazon;

/**
 * Called whenever the Amazon SDK needs to refresh its access token.
 */
interface RefreshTokenListener {
    /**
     * Carries no token in or out, so the listener has to obtain and apply the new token itself.
     */
    void onAccessTokenRefresh();
}
