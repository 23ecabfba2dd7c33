/*
 * Shows the login page in a WebView and reports the outcome to DropboxManager. It takes the auth
 * URL from the intent extras and appends a callback parameter. A navigation to that callback URL
 * is treated as success; any other way of finishing is reported as failure from onDestroy. The
 * callbackReceived flag makes sure only one of the two reports is sent.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.solrovia.pr5utility.R;

public class DropboxAuthActivity extends Activity {
	private WebView webView;
	private boolean callbackReceived;
	private static final String logTag = DropboxAuthActivity.class.getName();
	private DropboxManager callbackHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);           

		String authUrl = null;
		String str = null;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			authUrl = extras.getString("AuthUrl");
			str = extras.getString("CallbackInterface");
		}
		// Without an auth URL there is nothing to load, so the screen closes at once. onDestroy
		// still reports a failure with a null URL, because no callback arrived and the WebView was
		// never set.
		if (authUrl == null) {
			finish();
			return;
		}
		DropboxLog.logInfo("", "======= dropbox== GETIING STR ========= = "+str);

		Gson gson = new Gson();
		callbackHandler = gson.fromJson(str, DropboxManager.class);

		DropboxLog.logInfo("", "========= dropbox========== AUTH URL FROM NATIVE = "+authUrl);

		final String CALLBACK_URL = "db-your-app-key://callback";
		// Joined with '&', so the URL is expected to already carry a query string.
		authUrl += "&oauth_callback="
				+ CALLBACK_URL;

		DropboxLog.logInfo("", "========dropbox=========== FINAL URL = "+authUrl);
		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);		

		callbackReceived = false;

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CALLBACK_URL)) {
					Log.d("Dropbox Callback called", "====== dropbox ========== "+url);

					Log.d("Dropbox Callback called", "====== dropbox ====="+url.substring(url.indexOf("?")+1));

					DropboxManager.getInstance().notifyLoginCompleted(url, true);
					// Set before finish so that onDestroy does not also report a failure.
					callbackReceived = true;
					finish();
					return true;
				} else {
					DropboxLog.logInfo(logTag,"DROPBOX --> no CALLBAC_URL match found .... return " + url);
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});
		webView.loadUrl(authUrl);     
	}

	@Override
	public void onDestroy() {
		if(this.isFinishing() && !callbackReceived) {
			Log.i(logTag, "========= dropbox === onDestroy() ");
			DropboxManager.getInstance().notifyLoginCompleted(webView == null ? null : webView.getUrl(), false);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {		
		super.onBackPressed();     
	}
}
