/*
 * Holds a user account's detail record as plain serializable fields. Strings cover identity,
 * locale, tier and product; ints hold counters and limits; longs hold dates; and booleans hold
 * trial state, streaming targets and play-based tiers. Every accessor reads or writes one field
 * with no checks, and no field depends on another, so whoever fills the record must keep the flags
 * consistent. toString prints all the fields for logging.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 *
 * Java representation of the Rhapsody User Details API response object.
 *
 */
public class RhapsodyUserDetials implements Serializable {

	/**
	 * Set explicitly so that serialized instances still load after the class is recompiled.
	 * Changing it makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1825810784708608473L;

	/**
	 * The string fields are null until they are set, and none of them is trimmed or checked when
	 * stored.
	 */
	private String mCobrand;

	private String mCocat;

	/**
	 * Email and logon sit alongside the name fields, and toString prints all of them.
	 */
	private String mEmail;

	private String mLogon;

	private String mFirstName;
	
	private String mId;
	
	private String mLastName;
	
	private String mLocale;

	private String mCountry;
	
	/**
	 * Billing, catalog, tier and product values are held as opaque strings. Nothing here maps a
	 * code to its name, so mTierCode and mTierName can disagree if they are set that way.
	 */
	private String mBillingPartnerCode;
	
	private String mCatalog;
	
	private String mTierCode;

	private String mTierName;

	private String mProductCode;
	
	private String mProductName;
	
	private String mState;
	
	/**
	 * The int counters and limits start at 0, so a record that was never filled in reads as zero
	 * plays and zero limits rather than as missing data.
	 */
	private int mTotalPlays;
	
	/**
	 * Nothing ties mPlaysRemaining to mTotalPlays; each is stored exactly as set, negative values
	 * included.
	 */
	private int mPlaysRemaining;
	
	private int mSkipLimit;
	
	/**
	 * mSkipLimitMinutes is kept apart from mSkipLimit, and this class neither counts skips nor
	 * enforces either value.
	 */
	private int mSkipLimitMinutes;
	
	private int mMaxStreamCount;
	
	private int mTrialLengthDays;
	
	/**
	 * Both dates are raw long values with no unit conversion here, and they default to 0 when
	 * never set.
	 */
	private long mCreateDate;
	
	private long mExpirationDate;
	
	/**
	 * Every boolean starts as false, so an unfilled record reports no trial, no streaming rights
	 * and no play-based tier.
	 */
	private boolean mbIsTrial;
	
	private boolean mbIsPublic;
	
	private boolean mbIsSuspended;
	
	private boolean mbCanStreamOnWeb;

	private boolean mbCanStreamOnMobile;

	private boolean mbCanStreamOnHomeDevice;

	private boolean mbCanStreamOnPC;

	private boolean mbCanUpgradeStreams;

	private boolean mbCanPlayPremiumRadio;

	/**
	 * The three play-based tier flags are set independently, so nothing stops the monthly and the
	 * one-time flag from both being true.
	 */
	private boolean mbIsPlayBasedTier;

	private boolean mbIsMonthlyPlayBasedTier;

	private boolean mbIsOneTimePlayBasedTier;

	public String getCobrand() {
	
		return mCobrand;
	}

	
	public void setCobrand(String cobrand) {
	
		this.mCobrand = cobrand;
	}

	
	public String getCocat() {
	
		return mCocat;
	}

	
	public void setCocat(String cocat) {
	
		this.mCocat = cocat;
	}

	
	public String getEmail() {
	
		return mEmail;
	}

	
	public void setEmail(String email) {
	
		this.mEmail = email;
	}

	
	public String  getLogon() {
	
		return mLogon;
	}

	
	public void setLogon(String logon) {
	
		this.mLogon = logon;
	}

	
	public String getFirstName() {
	
		return mFirstName;
	}

	
	public void setFirstName(String firstName) {
	
		this.mFirstName = firstName;
	}

	
	/**
	 * mId is this class's own field. The class does not extend RhapsodyItem, so it holds no other
	 * id.
	 */
	public String getId() {
	
		return mId;
	}

	
	public void setId(String id) {
	
		this.mId = id;
	}

	
	public String getLastName() {
	
		return mLastName;
	}

	
	public void setLastName(String lastName) {
	
		this.mLastName = lastName;
	}

	
	public String getLocale() {
	
		return mLocale;
	}

	
	public void setLocale(String locale) {
	
		this.mLocale = locale;
	}

	
	public String getCountry() {
	
		return mCountry;
	}

	
	public void setCountry(String country) {
	
		this.mCountry = country;
	}

	
	public String getBillingPartnerCode() {
	
		return mBillingPartnerCode;
	}

	
	public void setBillingPartnerCode(String billingPartnerCode) {
	
		this.mBillingPartnerCode = billingPartnerCode;
	}

	
	public String getCatalog() {
	
		return mCatalog;
	}

	
	public void setCatalog(String catalog) {
	
		this.mCatalog = catalog;
	}

	
	public String getTierCode() {
	
		return mTierCode;
	}

	
	public void setTierCode(String tierCode) {
	
		this.mTierCode = tierCode;
	}

	
	public String getTierName() {
	
		return mTierName;
	}

	
	public void setTierName(String tierName) {
	
		this.mTierName = tierName;
	}

	
	public String getProductCode() {
	
		return mProductCode;
	}

	
	public void setProductCode(String productCode) {
	
		this.mProductCode = productCode;
	}

	
	public String getProductName() {
	
		return mProductName;
	}

	
	public void setProductName(String productName) {
	
		this.mProductName = productName;
	}

	
	public String getState() {
	
		return mState;
	}

	
	public void setState(String state) {
	
		this.mState = state;
	}

	
	public int getTotalPlays() {
	
		return mTotalPlays;
	}

	
	/**
	 * Stores the count as given; no check keeps it at or above mPlaysRemaining.
	 */
	public void setTotalPlays(int totalPlays) {
	
		this.mTotalPlays = totalPlays;
	}

	
	public int getPlaysRemaining() {
	
		return mPlaysRemaining;
	}

	
	/**
	 * A negative value, or one larger than the total, is accepted unchanged.
	 */
	public void setPlaysRemaining(int playsRemaining) {
	
		this.mPlaysRemaining = playsRemaining;
	}

	
	public int getSkipLimit() {
	
		return mSkipLimit;
	}

	
	public void setSkipLimit(int skipLimit) {
	
		this.mSkipLimit = skipLimit;
	}

	
	public int getSkipLimitMinutes() {
	
		return mSkipLimitMinutes;
	}

	
	public void setSkipLimitMinutes(int skipLimitMinutes) {
	
		this.mSkipLimitMinutes = skipLimitMinutes;
	}

	
	public int getMaxStreamCount() {
	
		return mMaxStreamCount;
	}

	
	public void setMaxStreamCount(int maxStreamCount) {
	
		this.mMaxStreamCount = maxStreamCount;
	}

	
	public int getTrialLengthDays() {
	
		return mTrialLengthDays;
	}

	
	/**
	 * The trial length is independent of mbIsTrial, so a non-trial record can still carry a
	 * nonzero length.
	 */
	public void setTrialLengthDays(int trialLengthDays) {
	
		this.mTrialLengthDays = trialLengthDays;
	}

	
	public long getCreateDate() {
	
		return mCreateDate;
	}

	
	public void setCreateDate(long createDate) {
	
		this.mCreateDate = createDate;
	}

	
	public long getExpirationDate() {
	
		return mExpirationDate;
	}

	
	/**
	 * No comparison with mCreateDate is made, so an expiration date earlier than the creation date
	 * is stored as given.
	 */
	public void setExpirationDate(long expirationDate) {
	
		this.mExpirationDate = expirationDate;
	}

	
	public boolean isTrial() {
	
		return mbIsTrial;
	}

	
	/**
	 * Setting this flag does not touch mTrialLengthDays or mExpirationDate.
	 */
	public void setTrial(boolean isTrial) {
	
		this.mbIsTrial = isTrial;
	}

	
	public boolean isPublic() {
	
		return mbIsPublic;
	}

	
	public void setPublic(boolean isPublic) {
	
		this.mbIsPublic = isPublic;
	}

	
	public boolean isSuspended() {
	
		return mbIsSuspended;
	}

	
	public void setSuspended(boolean isSuspended) {
	
		this.mbIsSuspended = isSuspended;
	}

	
	/**
	 * The four streaming-target flags are read through their isCanStream getters, and each getter
	 * reflects only its own field.
	 */
	public boolean isCanStreamOnWeb() {
	
		return mbCanStreamOnWeb;
	}

	
	public void setCanStreamOnWeb(boolean canStreamOnWeb) {
	
		this.mbCanStreamOnWeb = canStreamOnWeb;
	}

	
	public boolean isCanStreamOnMobile() {
	
		return mbCanStreamOnMobile;
	}

	
	public void setCanStreamOnMobile(boolean canStreamOnMobile) {
	
		this.mbCanStreamOnMobile = canStreamOnMobile;
	}

    
    public boolean isCanStreamOnHomeDevice() {
    
		return mbCanStreamOnHomeDevice;
	}

    
    public void setCanStreamOnHomeDevice(boolean canStreamOnHomeDevice) {
    
		this.mbCanStreamOnHomeDevice = canStreamOnHomeDevice;
	}

    
    public boolean isCanStreamOnPC() {
    
		return mbCanStreamOnPC;
	}

    
    public void setCanStreamOnPC(boolean canStreamOnPC) {
    
		this.mbCanStreamOnPC = canStreamOnPC;
	}

    
    public boolean isCanUpgradeStreams() {
    
		return mbCanUpgradeStreams;
	}

    
    public void setCanUpgradeStreams(boolean canUpgradeStreams) {
    
		this.mbCanUpgradeStreams = canUpgradeStreams;
	}

    
    /**
     * Premium radio permission is stored on its own; nothing in this class checks it before a
     * premium station plays.
     */
    public boolean isCanPlayPremiumRadio() {
    
		return mbCanPlayPremiumRadio;
	}

    
    public void setCanPlayPremiumRadio(boolean canPlayPremiumRadio) {
    
		this.mbCanPlayPremiumRadio = canPlayPremiumRadio;
	}

    
    public boolean isPlayBasedTier() {
    
		return mbIsPlayBasedTier;
	}

    
    /**
     * Setting the general play-based flag leaves the monthly and one-time flags unchanged.
     */
    public void setPlayBasedTier(boolean isPlayBasedTier) {
    
		this.mbIsPlayBasedTier = isPlayBasedTier;
	}

    
    public boolean isMonthlyPlayBasedTier() {
    
		return mbIsMonthlyPlayBasedTier;
	}

    
    public void setMonthlyPlayBasedTier(boolean isMonthlyPlayBasedTier) {
    
		this.mbIsMonthlyPlayBasedTier = isMonthlyPlayBasedTier;
	}

    
    public boolean isOneTimePlayBasedTier() {
    
		return mbIsOneTimePlayBasedTier;
	}

    
    /**
     * This is the last of the flags; toString prints all the fields in the order they are
     * declared.
     */
    public void setOneTimePlayBasedTier(boolean isOneTimePlayBasedTier) {
    
		this.mbIsOneTimePlayBasedTier = isOneTimePlayBasedTier;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order, email and names included. A string field that
		// was never set shows as 'null' inside its quotes.
		return "RhapsodyUserDetials{" +
				"mCobrand='" + mCobrand + '\'' +
				", mCocat='" + mCocat + '\'' +
				", mEmail='" + mEmail + '\'' +
				", mLogon='" + mLogon + '\'' +
				", mFirstName='" + mFirstName + '\'' +
				", mId='" + mId + '\'' +
				", mLastName='" + mLastName + '\'' +
				", mLocale='" + mLocale + '\'' +
				", mCountry='" + mCountry + '\'' +
				", mBillingPartnerCode='" + mBillingPartnerCode + '\'' +
				", mCatalog='" + mCatalog + '\'' +
				", mTierCode='" + mTierCode + '\'' +
				", mTierName='" + mTierName + '\'' +
				", mProductCode='" + mProductCode + '\'' +
				", mProductName='" + mProductName + '\'' +
				", mState='" + mState + '\'' +
				", mTotalPlays=" + mTotalPlays +
				", mPlaysRemaining=" + mPlaysRemaining +
				", mSkipLimit=" + mSkipLimit +
				", mSkipLimitMinutes=" + mSkipLimitMinutes +
				", mMaxStreamCount=" + mMaxStreamCount +
				", mTrialLengthDays=" + mTrialLengthDays +
				", mCreateDate=" + mCreateDate +
				", mExpirationDate=" + mExpirationDate +
				", mbIsTrial=" + mbIsTrial +
				", mbIsPublic=" + mbIsPublic +
				", mbIsSuspended=" + mbIsSuspended +
				", mbCanStreamOnWeb=" + mbCanStreamOnWeb +
				", mbCanStreamOnMobile=" + mbCanStreamOnMobile +
				", mbCanStreamOnHomeDevice=" + mbCanStreamOnHomeDevice +
				", mbCanStreamOnPC=" + mbCanStreamOnPC +
				", mbCanUpgradeStreams=" + mbCanUpgradeStreams +
				", mbCanPlayPremiumRadio=" + mbCanPlayPremiumRadio +
				", mbIsPlayBasedTier=" + mbIsPlayBasedTier +
				", mbIsMonthlyPlayBasedTier=" + mbIsMonthlyPlayBasedTier +
				", mbIsOneTimePlayBasedTier=" + mbIsOneTimePlayBasedTier +
				'}';
	}
}
