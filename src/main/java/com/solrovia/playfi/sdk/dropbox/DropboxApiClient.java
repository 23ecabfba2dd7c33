/*
 * Wraps the native calls with one error pattern: each method creates a fresh DropboxException and
 * passes it in for the native side to fill. If an error category was set, the method throws that
 * exception; otherwise it returns the native result. Lombok's SneakyThrows lets the checked
 * exception escape without a throws clause.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.content.Context;

import lombok.SneakyThrows;

class DropboxApiClient {

	@SneakyThrows
	protected String login(Context context) {
		DropboxException exp = new DropboxException();
		// The context goes on to PlayFiDropboxSDKJNI.login, which keeps it in a static field.
		String authURl = PlayFiDropboxSDKJNI.login(context, exp);
		if (exp.getErrorEnum() != null) {
			throw exp;
		}
		return authURl;
	}

	@SneakyThrows
	public int handleUserResponse(String aCallBackUrl) {
		DropboxException exp = new DropboxException();
		int errorCode = PlayFiDropboxSDKJNI.handleUserResponse(aCallBackUrl, exp);
		if (exp.getErrorEnum() != null) {
			throw exp;
		}
		return errorCode;
	}

	@SneakyThrows
	public Metadata browse(String aPath) {
		DropboxException exp = new DropboxException();
		Metadata metaData = PlayFiDropboxSDKJNI.browse(aPath, exp);
		if (exp.getErrorEnum() != null) {
			System.out.println("===================== EXCEPTION = " + exp.getErrorEnum());
			throw exp;
		}
		return metaData;
	}

	@SneakyThrows
	public String getFileUrl(String aPath) {
		DropboxException exp = new DropboxException();
		String mediaUrl = PlayFiDropboxSDKJNI.getFileUrl(aPath, exp);

		if (exp.getErrorEnum() != null) {
			throw exp;
		}
		return mediaUrl;
	}

	public void setRoot(String root) {
		PlayFiDropboxSDKJNI.setRoot(root);
	}

	public void cleanup() {		
		PlayFiDropboxSDKJNI.cleanup();
	}
}
