/*
 * Holds a user's account strings as plain serializable fields, each set and read without checks.
 * toString prints every field for logging.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 *
 * Java representation of the Rhapsody User API response object.
 *
 */

public class RhapsodyUser implements Serializable {

	private static final long serialVersionUID = 5667789732440540920L;

	private String mUsername;

	private String mFirstName;
	
	private String mLastName;
	
	private String mTokenType;
	
	/**
	 * Kept as a String, so no date parsing or validation happens here.
	 */
	private String mIssuedAt;
	
	private String mGuid;
	
	private String mCatalog;

	
	public String getUsername() {
	
		return mUsername;
	}

	
	public void setUsername(String username) {
	
		this.mUsername = username;
	}

	
	public String getFirstName() {
	
		return mFirstName;
	}

	
	public void setFirstName(String firstName) {
	
		this.mFirstName = firstName;
	}

	
	public String getLastName() {
	
		return mLastName;
	}

	
	public void setLastName(String lastName) {
	
		this.mLastName = lastName;
	}

	
	public String getTokenType() {
	
		return mTokenType;
	}

	
	public void setTokenType(String tokenType) {
	
		this.mTokenType = tokenType;
	}

	
	public String getIssuedAt() {
	
		return mIssuedAt;
	}

	
	public void setIssuedAt(String issuedAt) {
	
		this.mIssuedAt = issuedAt;
	}

	
	/**
	 * Reads mGuid under the name getGuide, so callers must use this accessor rather than a
	 * getGuid.
	 */
	public String getGuide() {
		
		return mGuid;
	}

	
	/**
	 * Writes mGuid. The getGuide and setGuide pair is the only way to reach that field.
	 */
	public void setGuide(String guid) {
	
		this.mGuid = guid;
	}

	
	public String getCatalog() {
	
		return mCatalog;
	}

	
	public void setCatalog(String catalog) {
	
		this.mCatalog = catalog;
	}

	@Override
	public String toString() {
		// Includes every field, the names and the token type among them, so logging a user prints
		// all of its stored values.
		return "RhapsodyUser{" +
				"mUsername='" + mUsername + '\'' +
				", mFirstName='" + mFirstName + '\'' +
				", mLastName='" + mLastName + '\'' +
				", mTokenType='" + mTokenType + '\'' +
				", mIssuedAt='" + mIssuedAt + '\'' +
				", mGuid='" + mGuid + '\'' +
				", mCatalog='" + mCatalog + '\'' +
				'}';
	}
}
