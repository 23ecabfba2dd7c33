// Stand-in for Login with Amazon's AuthError (vendor sign-in library that no registry serves).
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
