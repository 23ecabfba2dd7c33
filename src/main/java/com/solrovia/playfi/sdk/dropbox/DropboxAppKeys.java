/*
 * Returns the app key and app secret as fixed strings.
 */
package com.solrovia.playfi.sdk.dropbox;

public class DropboxAppKeys {
	
	protected String getAppKey() {
		return "your-app-key";
	}

	protected String getAppSecret() {
		return "your-app-secret";
	}
}
