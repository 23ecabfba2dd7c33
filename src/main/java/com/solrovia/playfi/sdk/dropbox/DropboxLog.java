/*
 * Routes info and error messages through the shared controller logger, tagging each kind with its
 * own fixed code.
 */
package com.solrovia.playfi.sdk.dropbox;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class DropboxLog {

	private static PlayFiController logger = PlayFiController.getInstance();

	static void logInfo(String TAG, String message) {
		logger.log(0, 3917392, TAG, message);
	}

	static void logError(String TAG, String message) {
		logger.log(0, 3917394, TAG, message);
	}
}
