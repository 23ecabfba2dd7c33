package com.solrovia.playfi.sdk.amazon;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

/**
 * Interface to be used in listening to authentication results in the SDK.
 */
public interface AuthCallback {
    /**
     * Receives an Authentication Result Bundle on success.
     *
     * @param bundle Bundle containing values for the Authentication result
     */
    void onSuccess(Bundle bundle);

    /**
     * Receives an Authentication Token Result Bundle.
     *
     * @param bundle Bundle containing values for the Authentication result
     */
    void onTokenResult(Bundle bundle);

    /**
     * Method receiving authentication errors
     *
     * @param authError {@link AuthError}
     */
    void onError(AuthError authError);
}
