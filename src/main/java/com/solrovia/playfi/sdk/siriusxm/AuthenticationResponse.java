/*
 * Holds the password challenge and hashing parameters (hash method, iteration count, hash type,
 * salt) as plain strings. Protected accessors limit reads and writes to this package and
 * subclasses. AuthenticationSession extends it, and its logout clears these five values through
 * the setters here.
 */
package com.solrovia.playfi.sdk.siriusxm;

/**
 * <p>
 * Holds the authentication challenge and password hashing parameters.
 */
public class AuthenticationResponse {

    private String authenticationChallenge;
    private String hashMethod;
    /**
     * Kept as text, so a caller that needs a number must parse it itself; nothing here checks the
     * format.
     */
    private String iterationsCount;
    private String passwordHashType;
    private String salt;

    protected String getAuthenticationChallenge() {
        return authenticationChallenge;
    }

    protected void setAuthenticationChallenge(String token) {
        this.authenticationChallenge = token;
    }

    /**
     * Write-only in this class: there is no getter for hashMethod, so its value shows up only
     * through toString.
     */
    protected void setHashMethod(String hashMethod) {
        this.hashMethod = hashMethod;
    }

    protected String getIterationsCount() {
        return iterationsCount;
    }

    protected void setIterationsCount(String iterationsCount) {
        this.iterationsCount = iterationsCount;
    }

    protected String getPasswordHashType() {
        return passwordHashType;
    }

    protected void setPasswordHashType(String passwordHashType) {
        this.passwordHashType = passwordHashType;
    }

    protected String getSalt() {
        return salt;
    }

    protected void setSalt(String salt) {
        this.salt = salt;
    }

    @Override
    public String toString() {
        // Labels carry an m prefix that differs from the field names; any null field prints as the
        // text null.
        return "AuthenticationResponse{" +
                "mAuthenticationChallenge='" + authenticationChallenge + '\'' +
                ", mHashMethod='" + hashMethod + '\'' +
                ", mIterationsCount='" + iterationsCount + '\'' +
                ", mPasswordHashType='" + passwordHashType + '\'' +
                ", mSalt='" + salt + '\'' +
                '}';
    }

}
