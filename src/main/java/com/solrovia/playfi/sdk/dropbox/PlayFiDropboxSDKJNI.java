/*
 * Static bridge to the native Dropbox library; loading this class loads the library. Each wrapper
 * logs to standard output and then calls its native method. It passes a DropboxException that the
 * native code fills in on failure instead of throwing. Results such as Metadata objects are built
 * on the native side.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.content.Context;

public class PlayFiDropboxSDKJNI {

	/**
	 * Set on each login call, replacing the previous context.
	 */
	private static Context appContext;

	static {
		// Runs once at class initialization. If the library cannot be loaded, the first use of
		// this class fails with an error.
		System.loadLibrary("playfidropbox"); // loading the native library
	}

	/**
	 * 
	 *  initialization of the native SDK
	 */
	public static void init(String appKey, String appSecret, ClassLoader classLoad){
		System.out.println("======================= NATIVE INIT CALLED ====================");
		initNative(appKey, appSecret, classLoad);
	}

	/**
      * cleanup native SDK
      * 
     */
	public static void cleanup(){        
        cleanupNative();
	}

	/**
	 * @param context
	 * @return
	 */
	public static String login(Context context, DropboxException exception) {
		System.out.println("===================== LOGIN NATIVE CALLED =================");

		appContext = context;

		// calling native method to get the authUrl
		String authUrl = loginNative(exception);
		return authUrl;
	}

	public static native String loginNative(DropboxException exception);

	protected static int handleUserResponse(String callBackUrl, DropboxException exception) {
		System.out.println("===============DROPBOX calling returnUserRespAndGetAccessToken ========");		
		// Returns the native status code as it is; failures also arrive through the exception
		// argument.
		int native_return = returnUserRespAndGetAccessTokenNative(callBackUrl, exception);
		System.out.println("===============DROPBOX ========native return = "+native_return);
		return native_return;
	}

	public static native String getFileUrlNative(String path, DropboxException exception);

	public static String getFileUrl(String path, DropboxException exception) {
		return getFileUrlNative(path, exception);
	}

	/**
	 * 
	 * It returns Metadata
	 * @param path
	 * @return
	 */
	public static Metadata browse(String path, DropboxException exception) {
		return browseNative(path, exception);
	}

	/**
	 * Passes the root straight to native code, with no null or format check.
	 */
	public static void setRoot(String root) {
		System.out.println("===================setRoot=========setRoot============setRoot=========================");
		setRootNative(root);
		System.out.println("=============After ======setRoot=========setRoot============setRoot=========================");
	}

	public static native int returnUserRespAndGetAccessTokenNative(String callbackUrl, DropboxException exception);    

	public static native void cleanupNative();

	public static native void initNative(String appKey, String appSecret, ClassLoader classLoad); // function to be implemented on C side

	public static native void setRootNative(String root);

	public static native Metadata browseNative(String param, DropboxException exception);
}
