/*
 * Membership levels that login returns for server statuses 1, 2 and 3.
 */
package com.solrovia.playfi.sdk.kkbox;

public enum MembershipType {

	TRIAL_MEMBERSHIP,
	PAYING_MEMBERSHIP,
	EXPIRED_MEMBERSHIP
}
