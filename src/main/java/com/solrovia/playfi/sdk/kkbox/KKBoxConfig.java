/*
 * Holds the fixed client and device values sent with every request, plus the session state that
 * KKBoxApi.login and reLogin fill from server replies: the API, ticket and song hosts, the stream
 * server and port, the session id and the error message. The fixed getters return the same
 * constants on each call. Only the session fields and the auth token change, and they stay null
 * until a login succeeds.
 */
package com.solrovia.playfi.sdk.kkbox;

class KKBoxConfig {

	/**
	 * hwId has no setter, so it keeps this initial value for the life of the instance.
	 */
	private String hwId = "YOUR_HW_ID";
	/**
	 * login sets this to the account id used to sign in.
	 */
	private String authToken = null;

	private String serverHost = null;
	private String songHost = null;
	private String ticketHost = null;
	private String serverPort = null;
	private String sessionId = null;
	private String streamServer = null;
	
	private String errorMessage = null;

	String getAppId() {
		return "com.skysoft.kkbox.android";
	}

	String getEnc() {
		return "u";
	}

	String getAuthToken() {
		return this.authToken;
	}

	void setAuthToken(String value) {
		this.authToken = value;
	}

	String getVersion() {
		return "1.0.0.36";
	}

	String getHwVendor() {
		return "ExampleVendor";
	}

	String getHwModel() {
		return "Play-Fi";
	}

	String getHwId() {
		return this.hwId;
	}

	String getHwVersion() {
		return "1.0.0.36";
	}

	String getOs() {
		return "android";
	}

	String getOsVersion() {
		return "4.1";
	}

	String getDist() {
		return "0202";
	}

	String getDist2() {
		return "0202";
	}

	// The setting "kkbox.login_server" (scheme and host) replaces both login hosts, e.g. for a local stand-in.
	String getLoginUrl1() {
		// With the property unset, the two getters return different default hosts. With it set,
		// both return the same address.
		return System.getProperty("kkbox.login_server", "http://hwlogin1.kkbox.com.tw") + "/login.php?";
	}

	String getLoginUrl2() {
		return System.getProperty("kkbox.login_server", "http://hwlogin2.kkbox.com.tw") + "/login.php?";
	}
	
	String getServerHost() {
		return this.serverHost;
	}

	void setServerHost(String value) {
		this.serverHost = value;
	}
	
	String getSessionId() {
		return this.sessionId;
	}
	
	void setSessionId(String value) {
		this.sessionId = value;
	}
	
	String getTicketHost() {
		return this.ticketHost;
	}
	
	void setTicketHost(String value) {
		this.ticketHost = value;
	}
	
	String getServerPort() {
		return this.serverPort;
	}
	
	public void setServerPort(String value) {
		this.serverPort = value;
	}
	
	void setErrorMessage(String value) {
		this.errorMessage = value;
	}
	
	String getStreamServer() {
		return this.streamServer;
	}
	
	void setStreamServer(String value) {
		this.streamServer = value;
	}
	
	String getSongHost() {
		return this.songHost;
	}
	
	void setSongHost(String value) {
		this.songHost = value;
	}
	
	String getOutputEncoding() {
		return "cht";
	}
	
	/**
	 * buildSearchUrl sends this as the limit value on each search.
	 */
	String getLimit() {
		return "45";
	}
	
	public String getRegisterUrl() {
		return "http://tw.kkbox.com/client/android_reg.php";
	}

	public String getForgetPasswordUrl() {
		return "http://tw.kkbox.com/client/pw_forget.php";
	}

}
