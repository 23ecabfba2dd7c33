// Stand-in for Login with Amazon's AuthzConstants (vendor sign-in library that no registry serves): the bundle keys the
// app passes and reads.
package com.amazon.identity.auth.device.authorization.api;

public class AuthzConstants {
    public enum BUNDLE_KEY {
        SCOPE_DATA("scope_data"), GET_AUTH_CODE("get_auth_code"), CODE_CHALLENGE("code_challenge"),
        CODE_CHALLENGE_METHOD("code_challenge_method"), AUTHORIZATION_CODE("authorizationCode"),
        TOKEN("com.amazon.identity.auth.device.authorization.token");

        public final String val;

        BUNDLE_KEY(String val) {
            this.val = val;
        }
    }
}
