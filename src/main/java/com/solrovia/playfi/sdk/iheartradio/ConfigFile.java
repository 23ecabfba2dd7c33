/*
 * Stores a flat set of configuration values, almost all of them strings such as URLs, a host name,
 * an image server and text flags, plus an array of Error values. Each field has one getter and one
 * setter that copy the reference without checking, so any field never set stays null. Nothing here
 * parses or combines values. toString renders every field for logging, each string in single
 * quotes and the error array through Arrays.toString. Being Serializable with no declared
 * serialVersionUID, its stream form depends on the exact field list.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class ConfigFile implements Serializable {

    private String mAmpVersion;
    private String mBillingDetailUri;
    private String mCreateAccountUrl;
    private String mCurrentUrl;
    private String mDownloadUrl;
    /**
     * The only non-string field. It is held by reference, so the caller that passes or receives it
     * shares the same array.
     */
    private Error mErrors[];
    private String mFaqUrl;
    private String mGenreUrl;
    private String mHostName;
    private String mImageServer;
    /**
     * Flag-like values (this one, mSubscribeUpgrade, mUseCdn and mUseCreateAccountUrl) are kept as
     * raw text, not booleans. Callers must compare or parse the string themselves, and a missing
     * value is null rather than false.
     */
    private String mNeedUpgrade;
    private String mPrivacyPolicyUrl;
    /**
     * Stored as a string, so no time unit or format is checked or converted here.
     */
    private String mRoyaltyReportTime;
    private String mSubscribeUpgrade;
    private String mTcUrl;
    private String mTosUrl;
    private String mTourUrl;
    private String mTransformPrefix;
    /**
     * There are three fixed tutorial slots, each with its own getter and setter, and no list.
     * Adding a fourth slot means a new field, a new accessor pair and a new toString entry.
     */
    private String mTutorial1Url;
    private String mTutorial2Url;
    private String mTutorial3Url;
    private String mUseCdn;
    private String mUseCreateAccountUrl;

    /**
     * Getters are grouped apart from the setters and in a different order than the fields. Each
     * one simply hands back the stored reference, which may be null.
     */
    public String getAmpVersion() {
        return mAmpVersion;
    }

    public String getBillingDetailUri() {
        return mBillingDetailUri;
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getGenreUrl() {
        return mGenreUrl;
    }

    public String getHostName() {
        return mHostName;
    }

    public String getImageServer() {
        return mImageServer;
    }

    public String getNeedUpgrade() {
        return mNeedUpgrade;
    }

    public String getSubscribeUpgrade() {
        return mSubscribeUpgrade;
    }

    public String getTcUrl() {
        return mTcUrl;
    }

    public String getTosUrl() {
        return mTosUrl;
    }

    public String getTourUrl() {
        return mTourUrl;
    }

    public String getTransformPrefix() {
        return mTransformPrefix;
    }

    public String getTutorial1Url() {
        return mTutorial1Url;
    }

    public String getTutorial2Url() {
        return mTutorial2Url;
    }

    public String getTutorial3Url() {
        return mTutorial3Url;
    }

    public String getUseCdn() {
        return mUseCdn;
    }

    public String getRoyaltyReportTime() {
        return mRoyaltyReportTime;
    }

    public String getCreateAccountUrl() {
        return mCreateAccountUrl;
    }

    public String getUseCreateAccountUrl() {
        return mUseCreateAccountUrl;
    }

    public String getFaqUrl() {
        return mFaqUrl;
    }

    public String getPrivacyPolicyUrl() {
        return mPrivacyPolicyUrl;
    }

    /**
     * Returns the same array instance that setErrors received, not a copy.
     */
    public Error[] getErrors() {
        return mErrors;
    }

    /**
     * Setters accept any value, including null or empty strings, and overwrite the previous value
     * without notice.
     */
    public void setAmpVersion(String ampVersion) {
        this.mAmpVersion = ampVersion;
    }

    public void setBillingDetailUri(String billingDetailUri) {
        this.mBillingDetailUri = billingDetailUri;
    }

    /**
     * Set independently of mUseCreateAccountUrl; nothing here ties the two values together.
     */
    public void  setCreateAccountUrl(String createAccountUrl){
        this.mCreateAccountUrl = createAccountUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.mCurrentUrl = currentUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public void setErrors(Error[] errors) {
        this.mErrors = errors;
    }

    public void setFaqUrl(String faqUrl) {
        this.mFaqUrl = faqUrl;
    }

    public void setGenreUrl(String genreUrl) {
        this.mGenreUrl = genreUrl;
    }

    public void setHostName(String hostName) {
        this.mHostName = hostName;
    }

    public void setImageServer(String imageServer) {
        this.mImageServer = imageServer;
    }

    public void setNeedUpgrade(String needUpgrade) {
        this.mNeedUpgrade = needUpgrade;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.mPrivacyPolicyUrl = privacyPolicyUrl;
    }

    public void setRoyaltyReportTime(String royaltyReportTime) {
        this.mRoyaltyReportTime = royaltyReportTime;
    }

    public void setSubscribeUpgrade(String subscribeUpgrade) {
        this.mSubscribeUpgrade = subscribeUpgrade;
    }

    public void setTcUrl(String tcUrl) {
        this.mTcUrl = tcUrl;
    }

    public void setTosUrl(String tosUrl) {
        this.mTosUrl = tosUrl;
    }

    public void setTourUrl(String tourUrl) {
        this.mTourUrl = tourUrl;
    }

    public void setTransformPrefix(String transformPrefix) {
        this.mTransformPrefix = transformPrefix;
    }

    public void setTutorial1Url(String tutorial1Url) {
        this.mTutorial1Url = tutorial1Url;
    }

    public void setTutorial2Url(String tutorial2Url) {
        this.mTutorial2Url = tutorial2Url;
    }

    public void setTutorial3Url(String tutorial3Url) {
        this.mTutorial3Url = tutorial3Url;
    }

    public void setUseCdn(String useCdn){
        this.mUseCdn = useCdn;
    }

    public void setUseCreateAccountUrl(String useCreateAccountUrl){
        this.mUseCreateAccountUrl = useCreateAccountUrl;
    }

    @Override
    public String toString() {
        // Builds the text in its own field order. For example, a config with only mHostName set to
        // "h" yields "mAmpVersion='null'", and so on through "mHostName='h'", and ends with ",
        // mErrors=null" when no array was set.
        return "ConfigFile{" +
                "mAmpVersion='" + mAmpVersion + '\'' +
                ", mBillingDetailUri='" + mBillingDetailUri + '\'' +
                ", mCurrentUrl='" + mCurrentUrl + '\'' +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mGenreUrl='" + mGenreUrl + '\'' +
                ", mHostName='" + mHostName + '\'' +
                ", mImageServer='" + mImageServer + '\'' +
                ", mNeedUpgrade='" + mNeedUpgrade + '\'' +
                ", mSubscribeUpgrade='" + mSubscribeUpgrade + '\'' +
                ", mTcUrl='" + mTcUrl + '\'' +
                ", mTosUrl='" + mTosUrl + '\'' +
                ", mTourUrl='" + mTourUrl + '\'' +
                ", mTransformPrefix='" + mTransformPrefix + '\'' +
                ", mTutorial1Url='" + mTutorial1Url + '\'' +
                ", mTutorial2Url='" + mTutorial2Url + '\'' +
                ", mTutorial3Url='" + mTutorial3Url + '\'' +
                ", mUseCdn='" + mUseCdn + '\'' +
                ", mRoyaltyReportTime='" + mRoyaltyReportTime + '\'' +
                ", mCreateAccountUrl='" + mCreateAccountUrl + '\'' +
                ", mUseCreateAccountUrl='" + mUseCreateAccountUrl + '\'' +
                ", mFaqUrl='" + mFaqUrl + '\'' +
                ", mPrivacyPolicyUrl='" + mPrivacyPolicyUrl + '\'' +
                ", mErrors=" + Arrays.toString(mErrors) +
                '}';
    }
}
