/*
 * Builds HTTP request URLs from a KKBoxConfig and hands each one to KKBoxParser, which fetches and
 * parses the reply. login must run first, because it copies the hosts, port, stream server and
 * session id from the reply into the same config. Every later builder reads those fields, so
 * before a successful login they are null and appear in URLs as the text null. reLogin refreshes
 * the same fields through the check URL. The listing, channel-song, ticket and search calls each
 * build one request and return the parsed result. buildSongUrl is the only builder that is not
 * private.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class KKBoxApi {

	/**
	 * One parser is shared by every request this instance makes.
	 */
	private final KKBoxParser client = new KKBoxParser();

	public KKBoxApi() {

	}

	/**
	 * The login URLs carry only client and device parameters and no session id, since none exists
	 * yet. The account id and password go to client.login as separate arguments.
	 */
	private String buildPrimaryLoginUrl(KKBoxConfig config) {

		return config.getLoginUrl1() + "ver=" + config.getVersion() + "&os=" + config.getOs() + "&osver="
				+ config.getOsVersion() + "&enc=" + config.getEnc() + "&oenc=" + config.getOutputEncoding()
				+ "&hw_vendor=" + config.getHwVendor() + "&hw_model=" + config.getHwModel() + "&hw_id="
				+ config.getHwId() + "&hw_version=" + config.getHwVersion() + "&dist=" + config.getDist() + "&dist2="
				+ config.getDist2();
	}

	/**
	 * Sends the same query as the primary URL to the second login host. client.login receives both
	 * URLs together.
	 */
	private String buildSecondaryLoginUrl(KKBoxConfig config) {
		return config.getLoginUrl2() + "ver=" + config.getVersion() + "&os=" + config.getOs() + "&osver="
				+ config.getOsVersion() + "&enc=" + config.getEnc() + "&oenc=" + config.getOutputEncoding()
				+ "&hw_vendor=" + config.getHwVendor() + "&hw_model=" + config.getHwModel() + "&hw_id="
				+ config.getHwId() + "&hw_version=" + config.getHwVersion() + "&dist=" + config.getDist() + "&dist2="
				+ config.getDist2();
	}

	/**
	 * Targets the stream server and port stored by the last login or reLogin. It carries the
	 * current session id so the server can check it.
	 */
	private String buildCheckUrl(KKBoxConfig config) {

		return "http://" + config.getStreamServer() + ":" + config.getServerPort() + "/check.php?" + "ver="
				+ config.getVersion() + "&os=" + config.getOs() + "&osver=" + config.getOsVersion() + "&enc="
				+ config.getEnc() + "&oenc=" + config.getOutputEncoding() + "&hw_vendor=" + config.getHwVendor()
				+ "&hw_model=" + config.getHwModel() + "&hw_id=" + config.getHwId() + "&hw_version="
				+ config.getHwVersion() + "&sid=" + config.getSessionId() + "&dist=" + config.getDist() + "&dist2=" + config.getDist2();

	}

	private String buildChannelListUrl(KKBoxConfig config) {
		String channelListUrl = "http://" + config.getServerHost() + "/channel.php?" + "ver=" + config.getVersion()
				+ "&sid=" + config.getSessionId() + "&hw_vendor=" + config.getHwVendor() + "&hw_model="
				+ config.getHwModel() + "&hw_id=" + config.getHwId() + "&hw_version=" + config.getHwVersion() + "&enc="
				+ config.getEnc() + "&oenc=" + config.getOutputEncoding() + "&dist=" + config.getDist() + "&dist2="
				+ config.getDist2() + "&os=" + config.getOs() + "&osver=" + config.getOsVersion();

		SdkLog.debug("sdk.kkbox",  " KKBoxAPI - channelListUrl " + channelListUrl);
		return channelListUrl;
	}

	/**
	 * channelId is appended without URL encoding, so it must already be URL-safe, such as a
	 * numeric id.
	 */
	private String buildChannelSongUrl(KKBoxConfig config, String channelId) {

		return "http://" + config.getServerHost() + "/get_channel_song.php?" + "ver=" + config.getVersion() + "&sid="
				+ config.getSessionId() + "&hw_vendor=" + config.getHwVendor() + "&hw_model=" + config.getHwModel()
				+ "&hw_id=" + config.getHwId() + "&hw_version=" + config.getHwVersion() + "&ch_id=" + channelId
				+ "&enc=" + config.getEnc() + "&os=" + config.getOs() + "&osver=" + config.getOsVersion() + "&oenc="
				+ config.getOutputEncoding() + "&dist=" + config.getDist() + "&dist2=" + config.getDist2();

	}

	private String buildTicketUrl(KKBoxConfig config) {

		// Returns only the host and path, ending in ?. requestSongTicket supplies the query as a
		// parameter map instead.
		return "http://" + config.getTicketHost() + "/ticket.php?";
	}

	/**
	 * For ticket abc this builds the path /vivo/v2/abc.mp3 on the song host. The session id and
	 * the given mtime and mkey follow as query values.
	 */
	String buildSongUrl(KKBoxConfig config, String ticket, String mtime, String mkey) {

		return "http://" + config.getSongHost() + "/vivo/v2/" + ticket + ".mp3?" + "ver=" + config.getVersion()
				+ "&sid=" + config.getSessionId() + "&mtime=" + mtime + "&hw_vendor=" + config.getHwVendor()
				+ "&hw_model=" + config.getHwModel() + "&hw_id=" + config.getHwId() + "&hw_version="
				+ config.getHwVersion() + "&mkey=" + mkey + "&os=" + config.getOs() + "&osver=" + config.getOsVersion();

	}

	private String buildSearchUrl(KKBoxConfig config, String keyword) throws UnsupportedEncodingException {
		// The keyword is XML-unescaped and then URL-encoded as UTF-8. For example, rock &amp; roll
		// becomes rock & roll and is sent as rock+%26+roll.
		return "http://" + config.getServerHost() + "/search_music.php?" + "ver=" + config.getVersion() + "&os="
				+ config.getOs() + "&osver=" + config.getOsVersion() + "&enc=" + config.getEnc() + "&oenc="
				+ config.getOutputEncoding() + "&hw_vendor=" + config.getHwVendor() + "&hw_model=" + config.getHwModel()
				+ "&hw_id=" + config.getHwId() + "&hw_version=" + config.getHwVersion()

				+ "&sid=" + config.getSessionId() + "&limit=" + config.getLimit() + "&query="
				+ URLEncoder.encode(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(keyword), "UTF-8") 
				+ "&dist=" + config.getDist() + "&dist2=" + config.getDist2();

	}


	MembershipType login(KKBoxConfig config, String id, String password) throws KKBoxException {
		String loginUrl1 = buildPrimaryLoginUrl(config);
		String loginUrl2 = buildSecondaryLoginUrl(config);

		// The parser returns the reply as a key-value map. The keys read below (status, ds, ts,
		// ss, ss_port, sid, ffs) come straight from that reply.
		HashMap<String, String> loginDetails = client.login(loginUrl1, loginUrl2, id, password);

		SdkLog.debug("sdk.kkbox",  " KKBoxAPI - - DS : "+loginDetails.get("ds"));
		SdkLog.debug("sdk.kkbox",  " KKBoxAPI - - TS : "+loginDetails.get("ts"));
		SdkLog.debug("sdk.kkbox",  " KKBoxAPI - - CS : "+loginDetails.get("cs"));
		SdkLog.debug("sdk.kkbox",  " KKBoxAPI - - SS_PORT : "+loginDetails.get("ss_port"));
		SdkLog.debug("sdk.kkbox", " KKBoxAPI - - SS : "+loginDetails.get("ss"));
		// the session id is a credential, so only its presence is logged
		SdkLog.debug("sdk.kkbox", " KKBoxAPI - - SID : "+(loginDetails.get("sid") != null ? "****" : null));

		SdkLog.debug("sdk.kkbox", " KKBoxAPI - KKBoxAPI-getLoginDetails-status- " + loginDetails.get("status"));

		MembershipType result = null;
		String status = loginDetails.get("status");

		// Statuses are tested in this order: empty or null, then each negative code, then 0, then
		// an exact 1, 2 or 3. For example, status 2 contains none of -1 to -4 or 0, so it reaches
		// the PAYING_MEMBERSHIP branch. Every failure throws before config is touched, so a failed
		// login keeps the earlier hosts and session.
		if (TextUtils.isEmpty(status)) {
			throw new KKBoxException(ResultCode.SERVER_BUSY);
		} else if (status.contains("-1")) {
			throw new KKBoxException(ResultCode.ACCOUNT_DOES_NOT_EXIST);
		} else if (status.contains("-2")) {
			throw new KKBoxException(ResultCode.WRONG_PASSWORD);
		} else if (status.contains("-3")) {
			throw new KKBoxException(ResultCode.EXCEPTION_HANDLING_LOGIN_FAILED);
		} else if (status.contains("-4")) {
			throw new KKBoxException(ResultCode.NON_SERVICE_AREA);
		} else if (status.contains("0")) {
			throw new KKBoxException(ResultCode.UNKNOWN_ERROR);
		} else if (status.equalsIgnoreCase("1")) {
			result = MembershipType.TRIAL_MEMBERSHIP;
		} else if (status.equalsIgnoreCase("2")) {
			result = MembershipType.PAYING_MEMBERSHIP;
		} else if (status.equalsIgnoreCase("3")) {
			result = MembershipType.EXPIRED_MEMBERSHIP;
		}

		// Any other status leaves result null, but the reply's details are still stored. A key
		// missing from the reply stores null.
		config.setServerHost(loginDetails.get("ds"));
		config.setTicketHost(loginDetails.get("ts"));
		config.setServerPort(loginDetails.get("ss_port"));
		config.setSessionId(loginDetails.get("sid"));
		config.setErrorMessage(loginDetails.get("errormessage"));
		config.setStreamServer(loginDetails.get("ss"));
		config.setSongHost(loginDetails.get("ffs"));

		// The account id passed in, not a token from the reply, is kept as the auth token.
		config.setAuthToken(id);
		
		SdkLog.debug("sdk.kkbox",  " KKBoxAPI -  from credential:   SS = "+config.getStreamServer());
		
		return result;
	}

	/**
	 * Re-validates the session through the check URL and refreshes the server details.
	 * @param config
	 * @return
	 */
	ResultCode reLogin(KKBoxConfig config){

		// Only status -3 returns EXCEPTION_HANDLING_LOGIN_FAILED. In that case, and also with a
		// null status or when the parser throws, config is left unchanged. Every other path
		// returns SUCCESS.
		String checkUrl = buildCheckUrl(config);

		SdkLog.debug("ReLogin URL ============================ :", "" + checkUrl);

		try {
			HashMap<String, String> checkDetails = client.parseKkboxResponse(checkUrl);
			SdkLog.debug(" STATUS ============================ :", "" + checkDetails.get("status"));
			String status = checkDetails.get("status");

			if (status != null) {
				
				if(status.equalsIgnoreCase("-3")){
					SdkLog.debug(" LoginMessage ============================ :", "" + checkDetails.get("login_msg"));
					return ResultCode.EXCEPTION_HANDLING_LOGIN_FAILED;
				}else{
				// Any non-null status other than -3 counts as valid and replaces all server
				// fields. A key absent from the reply becomes null.
				config.setServerHost(checkDetails.get("ds"));
				config.setTicketHost(checkDetails.get("ts"));
				config.setServerPort(checkDetails.get("ss_port"));
				config.setSessionId(checkDetails.get("sid"));
				config.setErrorMessage(checkDetails.get("errormessage"));
				config.setStreamServer(checkDetails.get("ss"));
				config.setSongHost(checkDetails.get("ffs"));
				}
			}
		} catch (KKBoxException e) {
			e.printStackTrace();
		}

		return ResultCode.SUCCESS;
	}

	HashMap<String, List<Object>> getCategoriesAndChannels(KKBoxConfig config) throws KKBoxException {

		String channelListUrl = buildChannelListUrl(config);
		// The parser returns a mixed list of Category2 and Channel objects. The loop below drops
		// objects of any other type.
		List<Object> channelResults = client.parseCategoriesAndChannels(channelListUrl);


		List<Object> categories_list = new ArrayList<Object>();
		List<Object> channels_list = new ArrayList<Object>();
		List<Object> song_list = new ArrayList<Object>();


		HashMap<String, List<Object>> channelDetails = new HashMap<String, List<Object>>();

		// An empty reply yields a map with no keys, so a lookup of category_list, channel_list or
		// play_list returns null rather than an empty list.
		if (channelResults.size() != 0) {

			for (Object object : channelResults) {
				if (object instanceof Category2) {
					categories_list.add((Category2) object);
				} else if (object instanceof Channel) {
					// Ids above 1000 are filed under play_list and the rest under channel_list.
					// For example, id 1005 goes to play_list and 12 to channel_list. A non-numeric
					// id throws NumberFormatException out of this method.
					int cid = Integer.parseInt(((Channel) object).getId());
					if (cid > 1000) {
						song_list.add((Channel) object);
					} else {
						channels_list.add((Channel) object);
					}
				}
			}
			channelDetails.put("category_list", categories_list);
			channelDetails.put("channel_list", channels_list);
			channelDetails.put("play_list", song_list);
		}

		return channelDetails;
	}

	List<Song> getChannelSongs(KKBoxConfig config, String channelId) throws KKBoxException {

		String url = buildChannelSongUrl(config, channelId);
		// The channel id goes into the URL unencoded, and the parser turns the reply into Song
		// objects.
		return client.parseSongInfo(url);
	}

	HashMap<String, String> requestSongTicket(KKBoxConfig config, String contentId) throws KKBoxException {

		String ticketUrl = buildTicketUrl(config);

		// The ticket request repeats the device parameters as a map and adds content_id for the
		// requested item. The session id in it comes from the last login or reLogin.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ver", config.getVersion());
		params.put("sid", config.getSessionId());
		params.put("hw_vendor", config.getHwVendor());
		params.put("hw_model", config.getHwModel());
		params.put("hw_id", config.getHwId());
		params.put("hw_version", config.getHwVersion());
		params.put("content_id", contentId);
		params.put("enc", config.getEnc());
		params.put("oenc", config.getOutputEncoding());
		params.put("os", config.getOs());
		params.put("osver", config.getOsVersion());
		params.put("dist",  config.getDist());
		params.put("dist2",  config.getDist2());
		HashMap<String, String> ticketResponse = client.executeAndParse(ticketUrl, params);

		// the song url carries the session id and song key, so only the ticket's presence is logged
		SdkLog.debug("sdk.kkbox", " KKBoxAPI - ticket : "
				+ (ticketResponse.get("ticket") != null ? "****" : null));

		// The whole reply map is returned, and the caller reads the ticket and any other keys from
		// it.
		return ticketResponse;

	}

	List<Song> searchMusic(KKBoxConfig config, String keyword) throws KKBoxException {
		String searchUrl;
		try {
			searchUrl = buildSearchUrl(config, keyword);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			// An encoding failure is rethrown as UNKNOWN_ERROR, so callers only ever handle
			// KKBoxException.
			throw new KKBoxException(ResultCode.UNKNOWN_ERROR );
		}
		List<Song> searchResults = client.parseSongs(searchUrl);
		
		return searchResults;
	}

}
