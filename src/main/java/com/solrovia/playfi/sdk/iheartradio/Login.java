/*
 * Holds account and session details: account type, profile and session ids, country code, the name
 * of a deauthorized device, a time value, OAuth entries, a subscription object, a duration and
 * error entries. Each field is set and read through its own accessor with no checks. toString
 * joins them all into one line, printing the arrays element by element through Arrays.toString and
 * the subscription through its own toString.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class Login implements Serializable {

    private String mAccountType;
    private long mProfileId;
    /**
     * Arrays here are kept by reference and are null until set; Arrays.toString prints a null
     * array as the text null rather than failing.
     */
    private Error[] mErrors;
    private String mSessionId;
    private String mCountryCode;
    private String mDeauthorizedDeviceName;
    /**
     * A long set only by setCurrentTime; the class does not fill it from the clock or compare it
     * with anything.
     */
    private long mCurrentTime;
    private OAuth[] mOAuth;
    private int mDuration;
    /**
     * Shared with whoever passed it in, so changes made through that reference elsewhere are
     * visible from getUserSubscription.
     */
    private UserSubscription mUserSubscription;

    public long getProfileId() {return mProfileId;}
    public Error[] getErrors() {return mErrors;}
    public String getSessionId() {return mSessionId;}
    public String getCountryCode() {return mCountryCode;}
    public String getDeauthorizedDeviceName() {return mDeauthorizedDeviceName;}
    public String getAccountType() {return mAccountType;}
    public long getCurrentTime() {return mCurrentTime;}
    public OAuth[] getOAuth() {return mOAuth;}
    public UserSubscription getUserSubscription() {return mUserSubscription;}
    public int getDuration() {return mDuration;}

    public void setAccountType(String accountType) {this.mAccountType = accountType;}

    public void setCountryCode(String countryCode) {mCountryCode = countryCode;}

    public void setCurrentTime(long currentTime) {this.mCurrentTime = currentTime;}

    public void setDeauthorizedDeviceName(String deauthorizedDeviceName) {this.mDeauthorizedDeviceName = deauthorizedDeviceName;}

    public void setDuration(int duration) {this.mDuration = duration;}

    public void setErrors(Error[] errors) {this.mErrors = errors;}

    public void setOAuth(OAuth[] oAuth) {this.mOAuth = oAuth;}

    public void setProfileId(long profileId) {this.mProfileId = profileId;}

    public void setSessionId(String sessionId) {this.mSessionId = sessionId;}

    public void setUserSubscription(UserSubscription userSubscription) {this.mUserSubscription = userSubscription;}

    @Override
    public String toString() {
        return "Login{" +
                "mAccountType='" + mAccountType + '\'' +
                ", mProfileId=" + mProfileId +
                ", mErrors=" + Arrays.toString(mErrors) +
                ", mSessionId='" + mSessionId + '\'' +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", mDeauthorizedDeviceName='" + mDeauthorizedDeviceName + '\'' +
                ", mCurrentTime=" + mCurrentTime +
                ", mOAuth=" + Arrays.toString(mOAuth) +
                ", mDuration=" + mDuration +
                ", mUserSubscription=" + mUserSubscription +
                '}';
    }
}
