/*
 * Holds one user profile record as plain mutable state: each private field has a getter that
 * returns it and a setter that overwrites it. There is no validation, conversion or cross-field
 * check, so setters can be called in any order and the last call wins. Unset fields keep Java
 * defaults: null for the strings, mPreferences and mErrors, and 0 for the int and long fields. The
 * class defines no toString, equals or hashCode. Two profiles with the same values therefore
 * compare unequal and print as the class name plus a hash.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so the stream id is computed from the class
 * structure. Adding, removing or retyping a field changes that id, and instances written before
 * the change then fail to deserialize. Serializing a populated instance also needs mPreferences
 * and every element of mErrors to be serializable, or null.
 */
public class Profile implements Serializable {

    /**
     * mAccountCreationDate, mBirthDate and mTermsAcceptanceDate are long values stored exactly as
     * given; this class never interprets their unit or starting point.
     */
    private long mAccountCreationDate;
    private String mAccountType;
    private String mAmazonId;
    /**
     * The birth date lives in four independent fields: mBirthDate, mBirthDay, mBirthMonth (a
     * String) and mBirthYear. Nothing keeps them consistent, so setting one leaves the others as
     * they were.
     */
    private long mBirthDate;
    private int mBirthDay;
    private String mBirthMonth;
    private int mBirthYear;
    private String mCity;
    private String mCustomNews;
    private String mCustomTraffic;
    private String mCustomWeather;
    private String mEmail;
    private String mFacebookId;
    private String mFbLocation;
    private String mGender;
    private String mGooglePlusId;
    private String mHomeTown;
    private String mIheartId;
    private String mMarketName;
    private String mMicrosoftId;
    private String mMixinSwitch;
    private String mMixinZipcode;
    /**
     * mDuration is read through getMDuration but written through setDuration, so searching for
     * getDuration will not find its reader.
     */
    private int mDuration;
    private int mProfileId;
    private int mShareProfile;
    private String mName;
    /**
     * mPhoneNumber is an int, so any value passed to setPhoneNumber must fit the int range, at
     * most 2147483647.
     */
    private int mPhoneNumber;
    /**
     * mPreferences is held by reference, so changes made to that object after setPreferences are
     * visible through getPreferences.
     */
    private Preferences mPreferences;
    private String mRoaming;
    private String mState;
    private String mStreetAddress;
    private String mStreetAddress2;
    private String mTalkNews;
    private String mTalkTraffic;
    private String mTalkWeather;
    private long mTermsAcceptanceDate;
    private String mTwitterId;
    private String mUserImage;
    private String mZipCode;
    /**
     * mErrors holds whatever array the last setErrors call passed. Null means it was never set,
     * which differs from an empty array of length 0.
     */
    private Error[] mErrors;

    public long getAccountCreationDate() {
        return mAccountCreationDate;
    }

    public void setAccountCreationDate(long accountCreationDate) {
        this.mAccountCreationDate = accountCreationDate;
    }

    public String getAccountType() {
        return mAccountType;
    }

    public void setAccountType(String accountType) {
        this.mAccountType = accountType;
    }

    public String getAmazonId() {
        return mAmazonId;
    }

    public void setAmazonId(String amazonId) {
        this.mAmazonId = amazonId;
    }

    public long getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(long birthDate) {
        this.mBirthDate = birthDate;
    }

    public int getBirthDay() {
        return mBirthDay;
    }

    public void setBirthDay(int birthDay) {
        this.mBirthDay = birthDay;
    }

    public String getBirthMonth() {
        return mBirthMonth;
    }

    public void setBirthMonth(String birthMonth) {
        this.mBirthMonth = birthMonth;
    }

    public int getBirthYear() {
        return mBirthYear;
    }

    public void setBirthYear(int birthYear) {
        this.mBirthYear = birthYear;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getCustomNews() {
        return mCustomNews;
    }

    public void setCustomNews(String customNews) {
        this.mCustomNews = customNews;
    }

    public String getCustomTraffic() {
        return mCustomTraffic;
    }

    public void setCustomTraffic(String customTraffic) {
        this.mCustomTraffic = customTraffic;
    }

    public String getCustomWeather() {
        return mCustomWeather;
    }

    public void setCustomWeather(String customWeather) {
        this.mCustomWeather = customWeather;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this profile's
     * errors as well.
     */
    public Error[] getErrors() {
        return mErrors;
    }

    /**
     * Keeps the caller's array reference, so later edits the caller makes to that array show up
     * here too.
     */
    public void setErrors(Error[] error) {
        this.mErrors = error;
    }

    public String getFacebookId() {
        return mFacebookId;
    }

    public void setFacebookId(String facebookId) {
        this.mFacebookId = facebookId;
    }

    public String getFbLocation() {
        return mFbLocation;
    }

    public void setFbLocation(String fbLocation) {
        this.mFbLocation = fbLocation;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    public String getGooglePlusId() {
        return mGooglePlusId;
    }

    public void setGooglePlusId(String googlePlusId) {
        this.mGooglePlusId = googlePlusId;
    }

    public String getHomeTown() {
        return mHomeTown;
    }

    public void setHomeTown(String homeTown) {
        this.mHomeTown = homeTown;
    }

    public String getIheartId() {
        return mIheartId;
    }

    public void setIheartId(String iheartId) {
        this.mIheartId = iheartId;
    }

    public String getMarketName() {
        return mMarketName;
    }

    public void setMarketName(String marketName) {
        this.mMarketName = marketName;
    }

    /**
     * Reads mDuration; its matching writer is setDuration, not setMDuration.
     */
    public int getMDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public String getMicrosoftId() {
        return mMicrosoftId;
    }

    public void setMicrosoftId(String microsoftId) {
        this.mMicrosoftId = microsoftId;
    }

    public String getMixinSwitch() {
        return mMixinSwitch;
    }

    public void setMixinSwitch(String mixinSwitch) {
        this.mMixinSwitch = mixinSwitch;
    }

    public String getMixinZipcode() {
        return mMixinZipcode;
    }

    public void setMixinZipcode(String mixinZipcode) {
        this.mMixinZipcode = mixinZipcode;
    }

    /**
     * The profile id is a plain int that defaults to 0, so a 0 here cannot be told apart from an
     * id that was never set.
     */
    public int getProfileId() {
        return mProfileId;
    }

    public void setProfileId(int profileId) {
        this.mProfileId = profileId;
    }

    public int getShareProfile() {
        return mShareProfile;
    }

    public void setShareProfile(int shareProfile) {
        this.mShareProfile = shareProfile;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(int phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public Preferences getPreferences() {
        return mPreferences;
    }

    public void setPreferences(Preferences preferences) {
        this.mPreferences = preferences;
    }

    public String getRoaming() {
        return mRoaming;
    }

    public void setRoaming(String roaming) {
        this.mRoaming = roaming;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        this.mState = state;
    }

    public String getStreetAddress2() {
        return mStreetAddress2;
    }

    public void setStreetAddress2(String streetAddress2) {
        this.mStreetAddress2 = streetAddress2;
    }

    public String getStreetAddress() {
        return mStreetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.mStreetAddress = streetAddress;
    }

    public String getTalkNews() {
        return mTalkNews;
    }

    public void setTalkNews(String talkNews) {
        this.mTalkNews = talkNews;
    }

    public String getTalkTraffic() {
        return mTalkTraffic;
    }

    public void setTalkTraffic(String talkTraffic) {
        this.mTalkTraffic = talkTraffic;
    }

    public String getTalkWeather() {
        return mTalkWeather;
    }

    public void setTalkWeather(String talkWeather) {
        this.mTalkWeather = talkWeather;
    }

    public long getTermsAcceptanceDate() {
        return mTermsAcceptanceDate;
    }

    public void setTermsAcceptanceDate(long termsAcceptanceDate) {
        this.mTermsAcceptanceDate = termsAcceptanceDate;
    }

    public String getTwitterId() {
        return mTwitterId;
    }

    public void setTwitterId(String twitterId) {
        this.mTwitterId = twitterId;
    }

    public String getUserImage() {
        return mUserImage;
    }

    public void setUserImage(String userImage) {
        this.mUserImage = userImage;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String zipCode) {
        this.mZipCode = zipCode;
    }
}
