// Stand-in for Login with Amazon's AmazonAuthorizationManager (vendor sign-in service, not rebuilt): nobody is signed in,
// so authorize reports an error, unless a test's own call to setSignedIn says otherwise; then it hands back a one-time
// authorization code for the requested code challenge, and getToken a new access token each time.
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

import java.util.UUID;

public class AmazonAuthorizationManager {
    private static boolean signedIn;
    private final String packageName;

    public AmazonAuthorizationManager(Context context, Bundle options) {
        packageName = context.getPackageName();
    }

    public static void setSignedIn(boolean value) {
        signedIn = value;
    }

    public void authorize(String[] scopes, Bundle options, AuthorizationListener listener) {
        if (!signedIn) {
            listener.onError(new AuthError("No signed-in account"));
        } else if (options.getString(AuthzConstants.BUNDLE_KEY.CODE_CHALLENGE.val) == null) {
            listener.onError(new AuthError("Missing code challenge"));
        } else {
            Bundle response = new Bundle();
            response.putString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val, UUID.randomUUID().toString());
            listener.onSuccess(response);
        }
    }

    public void getToken(String[] scopes, AuthorizationListener listener) {
        if (!signedIn) {
            listener.onError(new AuthError("No signed-in account"));
        } else {
            Bundle response = new Bundle();
            response.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, "Atza|" + UUID.randomUUID());
            listener.onSuccess(response);
        }
    }

    public String getClientId() throws AuthError {
        return "amzn1.application-oa2-client." + packageName;
    }

    public String getRedirectUri() throws AuthError {
        return "amzn://" + packageName;
    }
}
