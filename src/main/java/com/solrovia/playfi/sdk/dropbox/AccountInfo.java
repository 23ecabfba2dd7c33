/*
 * Holds one account's details as a read-only value: every field is set once by the constructor and
 * is only read back through getters, since there are no setters. The three quota values are stored
 * as given, with no check that they add up or are non-negative.
 */
package com.solrovia.playfi.sdk.dropbox;

public class AccountInfo {
	private String mReferralLink;
	private String mDisplayName;
	private long   mUId;
	private String mCountry;
	private long   mQuotaInfoShared;
	private long   mQuotaInfoQuota;
	private long   mQuotaInfoNormal;

	public AccountInfo(String mReferralLink, String mDisplayName, long mUId, String mCountry, long mQuotaInfoShared, long mQuotaInfoQuota, long mQuotaInfoNormal) {
		super();
		this.mReferralLink = mReferralLink;
		this.mDisplayName = mDisplayName;
		this.mUId = mUId;
		this.mCountry = mCountry;
		this.mQuotaInfoShared = mQuotaInfoShared;
		this.mQuotaInfoQuota = mQuotaInfoQuota;
		this.mQuotaInfoNormal = mQuotaInfoNormal;
	}

	public String getReferralLink() {
		return mReferralLink;
	}
	public String getDisplayName() {
		return mDisplayName;
	}
	public long getUId() {
		return mUId;
	}
	public String getCountry() {
		return mCountry;
	}
	public long getQuotaInfoShared() {
		return mQuotaInfoShared;
	}
	public long getQuotaInfoQuota() {
		return mQuotaInfoQuota;
	}
	public long getQuotaInfoNormal() {
		return mQuotaInfoNormal;
	}
}
