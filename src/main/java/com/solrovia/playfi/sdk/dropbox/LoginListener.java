/*
 * Gets the login result from DropboxManager; on failure the URL may be null.
 */
package com.solrovia.playfi.sdk.dropbox;

public interface LoginListener  {
	void onLoginSucceeded(String callbackUrl);
	void onLoginFailed(String callbackUrl);
}
