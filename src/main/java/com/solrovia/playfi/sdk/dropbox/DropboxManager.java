/*
 * Process-wide singleton that holds one login listener and relays the login result from the auth
 * screen to it.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.util.Log;

public class DropboxManager {

	/**
	 * Typed as Object; only a LoginListener receives results, and any other object is ignored
	 * without an error.
	 */
	private Object listener;

	private DropboxManager(){ }
	
	//Lazy initializing
	private static class InstanceHolder{
		private static final DropboxManager instance = new DropboxManager();
	}

	public static DropboxManager getInstance(){
		return InstanceHolder.instance;
	}
	
	/**
	 * This method is to init listener object.
	 * 
	 * @param listener
	 *            the callback interface
	 */
	public void setListener(Object listener) {
		Log.d("Dropbox intialize ", "====== dropbox ========== ");
        // Replaces any earlier listener, so only the most recent caller is notified.
        this.listener = listener;        
    }
	
	/**
	 * Calls onLoginSucceeded or onLoginFailed according to the success flag; if no listener is
	 * set, the result is dropped.
	 */
	public void notifyLoginCompleted(String url, boolean success){
		Log.d("Dropbox notifyOnCompletionOfLoginProcess called ", "====== dropbox ========== success = "+success);
        if(success) {
            if (listener != null && listener instanceof LoginListener){
                ((LoginListener)listener).onLoginSucceeded(url);
            }
        } else {
            if (listener != null && listener instanceof LoginListener){
                ((LoginListener)listener).onLoginFailed(url);
            }
        }

        Log.d("Dropbox notifyOnCompletionOfLoginProcess outside ", "====== dropbox ========== ");
    }
}
