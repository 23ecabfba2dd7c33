/*
 * Gathers the outcome of creating a user: success and new-user flags, a session id, a country
 * code, an account type, a numeric profile id, a single Error and an OAuth object. Values are set
 * one by one through setters and read back through getters. Unlike the other classes here, it does
 * not implement Serializable, so it cannot be written through Java serialization directly.
 */
package com.solrovia.playfi.sdk.iheartradio;

public class CreateUser {

    private String mAccountType;
    /**
     * Holds one Error, not an array. The getter is named getErrors but the setter is named
     * setError.
     */
    private Error mErrors;
    private String mSessionId;
    private String mCountryCode;
    private boolean mbSuccess;
    private boolean mbNewUser;
    private long mProfileId;
    private OAuth mOAuth;


    public Error getErrors(){
        return mErrors;
    }

    public String getSessionId(){
        return mSessionId;
    }

    public String getCountryCode(){
        return mCountryCode;
    }

    public String getAccountType(){
        return mAccountType;
    }

    public boolean isSuccess(){
        return mbSuccess;
    }

    public boolean isNewUser(){
        return mbNewUser;
    }

    public long getProfileId(){
        return mProfileId;
    }

    public OAuth getOAuth(){
        return mOAuth;
    }

    public void setAccountType(String accountType){
        this.mAccountType = accountType;
    }

    public void setCountryCode(String countryCode){
        this.mCountryCode = countryCode;
    }

    public void setError(Error error){
        this.mErrors = error;
    }

    public void setNewUser(boolean newUser){
        this.mbNewUser = newUser;
    }

    public void setOAuth(OAuth oAuth){
        this.mOAuth = oAuth;
    }

    /**
     * Takes an int while the field is a long, so the value is widened and ids above 2147483647
     * cannot be passed through this setter.
     */
    public void setProfileId(int profileId){
        this.mProfileId = profileId;
    }

    public void setSessionId(String sessionId){
        this.mSessionId = sessionId;
    }

    public void setSuccess(boolean success){
        this.mbSuccess = success;
    }

    @Override
    public String toString() {
        return "CreateUser{" +
                "mAccountType='" + mAccountType + '\'' +
                ", mErrors=" + mErrors +
                ", mSessionId='" + mSessionId + '\'' +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", mbSuccess=" + mbSuccess +
                ", mbNewUser=" + mbNewUser +
                ", mProfileId=" + mProfileId +
                ", mOAuth=" + mOAuth +
                '}';
    }
}
