/*
 * Holds a user's account profile as a serializable value object: ids, names, country and language
 * codes, zone, store, avatar, and four nested objects for player settings, credential, externals
 * and device. Every member is a direct field accessor with no validation. A field stays null, or 0
 * for the id, until its setter is called.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

/**
 * Default serialization also writes PlayerSettings, Credential, Externals and Device, so each must
 * be serializable for a UserDetails to be written.
 */
public class UserDetails implements Serializable {
    /**
     * Defaults to 0 until setUserId is called, so 0 cannot be told apart from an unset id.
     */
    private int mUserId;
    private String mEmail;
    private String mLogin;
    private String mFirstName;
    private String mLastName;
    /**
     * Stored separately from mCountry, and nothing keeps the code and the country string
     * consistent; each setter changes only its own field.
     */
    private String mCountryCode;
    /**
     * Holds any string given to the setter; no format or length check happens here.
     */
    private String mLanguageCode;
    private String mZone;
    private String mStore;
    private String mCountry;
    private String mAvatar;
    /**
     * The four nested objects are held by reference from their setters, so changes made through
     * another reference show up here too.
     */
    private PlayerSettings mPlayerSettings;
    private Credential mCredential;
    private Externals mExternals;
    private Device mDevice;

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public void setLanguageCode(String languageCode) {
        mLanguageCode = languageCode;
    }

    public String getZone() {
        return mZone;
    }

    public void setZone(String zone) {
        mZone = zone;
    }

    public String getStore() {
        return mStore;
    }

    public void setStore(String store) {
        mStore = store;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public PlayerSettings getPlayerSettings() {
        return mPlayerSettings;
    }

    public void setPlayerSettings(PlayerSettings playerSettings) {
        mPlayerSettings = playerSettings;
    }

    public Credential getCredential() {
        return mCredential;
    }

    public void setCredential(Credential credential) {
        mCredential = credential;
    }

    public Externals getExternals() {
        return mExternals;
    }

    public void setExternals(Externals externals) {
        mExternals = externals;
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null field prints as 'null' and an
        // empty one as ''. The nested objects print through their own toString and show as null
        // when unset.
        return "UserDetails{" +
                "mUserId=" + mUserId +
                ", mEmail='" + mEmail + '\'' +
                ", mLogin='" + mLogin + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", mLanguageCode='" + mLanguageCode + '\'' +
                ", mZone='" + mZone + '\'' +
                ", mStore='" + mStore + '\'' +
                ", mCountry='" + mCountry + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                ", mPlayerSettings=" + mPlayerSettings +
                ", mCredential=" + mCredential +
                ", mExternals=" + mExternals +
                ", mDevice=" + mDevice +
                '}';
    }
}
