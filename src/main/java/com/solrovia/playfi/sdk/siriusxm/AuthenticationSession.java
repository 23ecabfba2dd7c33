/*
 * Keeps one process-wide session record: the inherited challenge and hashing fields plus session
 * tokens, ids, login state and expiry. Package code gets it through getInstance, fills it through
 * the setters once authentication succeeds, and reads it back elsewhere. logout returns it to a
 * logged-out state. Because there is only one instance, a change made through any setter is seen
 * by every caller.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

/**
 * <p>
 * The singleton that holds the authenticated session state.
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public class AuthenticationSession extends AuthenticationResponse {

    // Private, so the holder class below is the only place an instance is made.
    private AuthenticationSession() {

    }

    // The JVM initializes this nested class, and so builds the instance, on the first getInstance
    // call. Class initialization guarantees that happens once, even across threads.
    private static class InstanceHolder{
        private static final AuthenticationSession instance = new AuthenticationSession();
    }

    static AuthenticationSession getInstance() {
        return InstanceHolder.instance;
    }

    // This field also backs getAccountId and setAccountId below.
    private String sessionToken;
    private String profileId;
    private String sessionKey;
    private String userId;
    private String serviceKey;
    private String lastLogin;
    private boolean loggedIn;
    private String refreshToken;
    private String deviceId;
    private String accountId;
    private String regionCode;
    private String expiry;
    private String username;
    private String loginName;
    private String tokenType;
    private String clientId;

    // Reads sessionToken; the accountId field is not consulted here.
    public String getAccountId() {
        return sessionToken;
    }

    public void setAccountId(String accountId){
        this.sessionToken = accountId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    /**
     * <p>
     * Clears the session values and the authentication response fields.
     * @return true if the values were cleared, false otherwise.
     */
    public boolean logout(ZoneType zoneType){
        // Stays false unless every step in the try block finishes. On an exception the stack trace
        // is printed, false is returned, and only the fields already cleared stay cleared.
        boolean isSuccessful = false;
        try{
             SxmLog.logInfo("=========================== COMPLETE AUTH LOGOUT ", " ============ PROCESS" );
            sessionToken = null;
            refreshToken = null;
            userId = null;
            deviceId = null;
            username = null;
            accountId = null;
            profileId = null;
            sessionKey = null;
            loginName = null;
            tokenType = null;
            clientId = null;
            lastLogin = null;
            expiry = null;
            // Reset so isLoggedIn reports false as soon as logout returns.
            loggedIn = false;

            // Protected setters inherited from AuthenticationResponse clear the challenge and
            // hashing values, so a later login does not see the previous parameters.
            setAuthenticationChallenge(null);
            setHashMethod(null);
            setIterationsCount(null);
            setPasswordHashType(null);
            setSalt(null);
            isSuccessful = true;

        }catch(Exception e){
            e.printStackTrace();
        }
        return isSuccessful;
    }

}
