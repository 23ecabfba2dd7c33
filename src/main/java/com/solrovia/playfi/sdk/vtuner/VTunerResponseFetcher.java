/*
 * Downloads XML listings over HttpURLConnection and turns them into item objects or plain strings
 * for callers in the same package. openInputStream opens every stream the other methods read. It
 * follows one redirect by hand and turns failures into a VtunerException result. Most callers try
 * a primary URL first and a backup URL after a CONNECTION_TIMEOUT or UNKNOWN_NETWORK_EXCEPTION.
 * The readers walk the response with an XmlPullParser, treat the first child of each Item element
 * as its type, and gather the remaining children into a name-to-text map that fills the matching
 * item class. generateToken builds an encrypted string from a server token and the device MAC
 * address; login and fetch2 append results to a caller-supplied Vector, and fetchDisplayMessage
 * returns one Display text. The loginRetried field is shared by login and parseLoginResponse2 so
 * that a Login Error answer leads to at most one backup retry.
 */
package com.solrovia.playfi.sdk.vtuner;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The Class VTunerResponseFetcher.
 */
class VTunerResponseFetcher {

    /**
     * Instantiates a new vTuner response fetcher.
     */
    protected VTunerResponseFetcher() {

    }

    /**
     * Used from finally blocks, so a failed close is printed and swallowed instead of replacing
     * the exception or return value already leaving the try block.
     */
    private static void closeQuietly(InputStream inputStream)
    {
        try
        {
            inputStream.close();
        } catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Open input stream.
     *
     * @param url the url
     * @return the input stream
     * @throws VtunerException the VtunerException
     */
    protected InputStream openInputStream(URL url)throws VtunerException {
        // Opens the URL and returns its body only for a 200 answer. A 301 or 302 gets exactly one
        // manual hop to its Location; any other status, or a failed hop, ends in a VtunerException
        // and never returns a stream.
        HttpURLConnection httpConn;
        try {
            // The cast assumes an http or https URL; any other scheme throws ClassCastException,
            // which the general catch below turns into UNKNOWN_NETWORK_EXCEPTION.
            httpConn = (HttpURLConnection) url.openConnection();
            // Connect and read each wait up to 60000 ms, so one attempt can take about a minute to
            // connect plus up to a minute per stalled read; callers that then try a backup URL can
            // wait twice as long.
            httpConn.setConnectTimeout(60000);
            httpConn.setReadTimeout(60000);
            // Automatic redirects are off so that a 301 or 302 reaches the code below as its own
            // status and can be followed by hand.
            httpConn.setInstanceFollowRedirects(false);
            // The first getResponseCode call sends the request; later calls return the status the
            // connection has already stored, so the repeated checks do not resend it.
            if(httpConn.getResponseCode() != HttpURLConnection.HTTP_OK){
                boolean isRedirection =false;

                if(httpConn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                        || httpConn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP){
                    // A Location header that is missing, empty or only whitespace leaves
                    // isRedirection false, so the 3xx answer ends in the exception below.
                    if((httpConn.getHeaderField("Location") != null)
                            && !(org.apache.commons.lang3.StringUtils.isBlank(httpConn.getHeaderField("Location")))){
                        isRedirection = true;
                        URI uri1 = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), null, url.getRef());
                        uri1.toURL();
                        URL secondURL = new URL(uri1.toURL(), httpConn.getHeaderField("Location"));
                        System.out.println("ABCD "+secondURL.toExternalForm());
                        // The hop connection keeps the platform default redirect setting, not the
                        // false set on the first connection.
                        httpConn = (HttpURLConnection) secondURL.openConnection();
                        httpConn.setConnectTimeout(60000);
                        httpConn.setReadTimeout(60000);
                        // Any status other than 200 from the redirect target, including another
                        // 3xx, clears the flag and leads to the exception.
                        if(httpConn.getResponseCode() != HttpURLConnection.HTTP_OK){
                            isRedirection = false;
                        }
                    }
                }

                // This throw is caught by the VtunerException clause below, so a plain 404 or 500
                // reaches the caller as CONNECTION_TIMEOUT, not UNKNOWN_NETWORK_EXCEPTION.
                if(!isRedirection){
                    throw new VtunerException(VtunerResult.UNKNOWN_NETWORK_EXCEPTION);
                }
            }
            // On a 200 answer the caller owns the returned stream, and every caller in this class
            // closes it with closeQuietly.
            return httpConn.getInputStream();
        // connection failures, including a failed redirect, are reported as timeouts
        } catch (UnknownHostException e) {
            throw new VtunerException(VtunerResult.CONNECTION_TIMEOUT);
        } catch (SSLPeerUnverifiedException e) {
            throw new VtunerException(VtunerResult.CONNECTION_TIMEOUT);
        } catch (SocketException e) {
            throw new VtunerException(VtunerResult.CONNECTION_TIMEOUT);
        } catch (ConnectTimeoutException e) {
            throw new VtunerException(VtunerResult.CONNECTION_TIMEOUT);
        } catch (SocketTimeoutException e) {
            throw new VtunerException(VtunerResult.CONNECTION_TIMEOUT);
        } catch (VtunerException e) {
            throw new VtunerException(VtunerResult.CONNECTION_TIMEOUT);
        } catch (SSLProtocolException e) {
            throw new VtunerException(VtunerResult.CONNECTION_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only from the general catch above, so UNKNOWN_NETWORK_EXCEPTION marks failures
        // outside the listed exception types.
        throw new VtunerException(VtunerResult.UNKNOWN_NETWORK_EXCEPTION);
    }

    /**
     * Generate token.
     *
     * @param appResources the app resources
     * @return the string
     */
    @SneakyThrows
    protected String generateToken(AppResources appResources)
    {
        // @SneakyThrows lets the VtunerException from both token URLs leave this method without a
        // throws clause.
        String deDecryptedQString = new String();
        String deEncToken = new String();
        InputStream inputStream;
        URL url;
        try {
            // The primary token URL is tried first; whichever stream opens is parsed below and
            // closed in the finally block.
            url = VTunerUrlBuilder.buildUrl(appResources.getTokenUrl());
            inputStream = this.openInputStream(url);
        } catch (VtunerException e) {
            // openInputStream throws only these two results, so the backup token URL is tried on
            // every network failure; any other result is passed on unchanged.
            if ((e.getResult() == com.solrovia.playfi.sdk.vtuner.VtunerResult.CONNECTION_TIMEOUT) ||
                    (e.getResult() == com.solrovia.playfi.sdk.vtuner.VtunerResult.UNKNOWN_NETWORK_EXCEPTION) )
            {
                try {
                    url = VTunerUrlBuilder.buildUrl(appResources.getBackupTokenUrl());
                    inputStream = this.openInputStream(url);
                } catch (VtunerException e2) {
                    // Once the backup also fails, a timeout while the device reports a network
                    // becomes VTUNER_SERVER_NOT_REACHABLE, and other failures pass on as they are.
                    // For example, both hosts answering 404 with the network up ends as
                    // VTUNER_SERVER_NOT_REACHABLE.
                    if((e2.getResult() == com.solrovia.playfi.sdk.vtuner.VtunerResult.CONNECTION_TIMEOUT)  && (VTunerUrlBuilder.isNetworkAvailable()))
                        throw new VtunerException(com.solrovia.playfi.sdk.vtuner.VtunerResult.VTUNER_SERVER_NOT_REACHABLE);
                    else
                        throw e2;
                }
            } else {
                throw e;
            }
        }

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            // The reader decodes with the platform default charset, so the parser receives
            // characters, not bytes, and does not pick the encoding itself.
            xpp.setInput(new InputStreamReader(inputStream));
            xpp.getEventType();
            // only the first tag of the response is checked for the token
            if(xpp.next() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("EncryptedToken"))
            {
                // nextText returns the element's text and leaves the parser on its end tag; it
                // throws if the element holds child elements, which ends as NO_DATA_RETURNED.
                deEncToken = xpp.nextText();
            }
        } catch(XmlPullParserException xmlpullparserexception)
        {
            xmlpullparserexception.printStackTrace();
            // Parse and read failures become NO_DATA_RETURNED, and the finally block still closes
            // the stream before the exception leaves.
            throw new VtunerException(VtunerResult.NO_DATA_RETURNED);
        } catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            throw new VtunerException(VtunerResult.NO_DATA_RETURNED);
        } finally
        {
            closeQuietly(inputStream);
        }
        // If the response had no EncryptedToken first tag, the empty token is
        // still decrypted and used below.
        VTunerBlowfishJNI vTunerBlowfishJNI = new VTunerBlowfishJNI();
        // The engine is set up once with the key and IV from appResources; both the decrypt and
        // the encrypt below use that same state.
        vTunerBlowfishJNI.vTunerBlowfishEngineInit(appResources.getBlowfishKey(), appResources.getBlowfishIv());
        deEncToken = vTunerBlowfishJNI.vTunerBlowfishDecrypt(deEncToken);
        String macAddress = appResources.getMacAddress();
        // All colons are removed, so 00:1A:2B:3C:4D:5E becomes 001A2B3C4D5E; an address without
        // colons is used as given.
        if(macAddress.contains(":"))
        {
            String acs = ":";
            String arg = "";
            macAddress = macAddress.replaceAll(acs, arg);
        }
        // The plaintext is the stripped MAC immediately followed by the decrypted token, with no
        // separator between them.
        String encKey = macAddress + deEncToken;
        deDecryptedQString = vTunerBlowfishJNI.vTunerBlowfishEncrypt(encKey);
        // release runs after the last engine call; it is not in a finally block, so an exception
        // from decrypt or encrypt leaves it unrun.
        vTunerBlowfishJNI.release();
        return deDecryptedQString;
    }
    /**
     * parseLoginResponse2 sets this flag when a Login Error Display appears, and login resets it
     * at the start of each call; it limits that error's backup retry to one. It is instance state,
     * so every login call on the same fetcher shares it.
     */
    private boolean loginRetried;
    /**
     * Login.
     *
     * @param appResources the app resources
     * @param data the data
     * @throws VtunerException the VtunerException
     */
    @SneakyThrows
    protected void login(AppResources appResources, Vector<Object> data)
    {
        URL url;
        InputStream inputStream;
        // Cleared before any request so that each login call gets its own single Login Error
        // retry.
        loginRetried = false;

        try {
            // The login query's first ampersand becomes the query separator: a query of &a=1&b=2
            // yields baseUrl?a=1&b=2. Only the first one is replaced, and a query without one is
            // appended unchanged.
            url = VTunerUrlBuilder.buildUrl(appResources.getBaseUrl()+appResources.getLoginQuery().replaceFirst("&", "?"));
            inputStream = this.openInputStream(url);
        } catch (VtunerException e) {
            // Same fallback as in generateToken, but the backup URL is the backup base URL with
            // the same query.
            if ((e.getResult() == com.solrovia.playfi.sdk.vtuner.VtunerResult.CONNECTION_TIMEOUT) ||
                    (e.getResult() == com.solrovia.playfi.sdk.vtuner.VtunerResult.UNKNOWN_NETWORK_EXCEPTION) )
            {
                SdkLogger.debug("sdk.vtunersdk", "XMLPARSER -  retrying using BACKUP url : "+appResources.getBackupBaseUrl()+appResources.getLoginQuery().replaceFirst("&", "?"));
                try {
                    url = VTunerUrlBuilder.buildUrl(appResources.getBackupBaseUrl()+appResources.getLoginQuery().replaceFirst("&", "?"));
                    inputStream = this.openInputStream(url);
                } catch (VtunerException e2) {
                    if((e2.getResult() == com.solrovia.playfi.sdk.vtuner.VtunerResult.CONNECTION_TIMEOUT)  && (VTunerUrlBuilder.isNetworkAvailable()))
                        throw new VtunerException(com.solrovia.playfi.sdk.vtuner.VtunerResult.VTUNER_SERVER_NOT_REACHABLE);
                    else
                        throw e2;
                }
            } else {
                throw e;
            }
        }

        try {
            // The parser may open and fully read a second, backup stream and close it itself; this
            // finally closes only the first one.
            parseLoginResponse2(inputStream, appResources, data);
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Parses the login response2.
     *
     * @param inputStream the input stream
     * @param appResources the resources
     * @param data the data
     * @throws VtunerException the VtunerException
     */
    @SneakyThrows
    private void parseLoginResponse2(InputStream inputStream, AppResources appResources, Vector<Object> data) {
        // Walks the whole document and appends Dir, Previous, Search and Display items to data in
        // document order. A parse or IO error ends the login as LOGIN_FAILED.
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new InputStreamReader(inputStream));
            int eventType = xpp.getEventType();

            SdkLogger.debug("sdk.vtunersdk", "XMLPARSER - : parseLoginResponse() eventType = " + eventType);
            // Only START_TAG events are acted on; every other event just advances through next()
            // at the bottom of the loop.
            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                String name;
                switch(eventType)
                {
                    case XmlPullParser.START_TAG:
                    {
                        name = xpp.getName();
                        // Item is matched in any letter case, but the type text is compared
                        // exactly, so dir would not match Dir. The type comes from the Item's
                        // first child, whose text nextText reads; text before that child makes
                        // nextTag throw, which ends as LOGIN_FAILED.
                        if(name.equalsIgnoreCase("Item"))
                        {

                            xpp.nextTag();
                            name = xpp.nextText();

                            // Types other than Dir, Previous, Search and Display add nothing: the
                            // parser stays inside that Item, and the outer loop walks its
                            // remaining children, which match no branch unless one is itself named
                            // Item.
                            if(name.equals("Dir"))
                            {
                                Map<String, String> itemMap = new HashMap<String, String>();

                                // Each following child is stored by element name until the Item's
                                // end tag. A repeated name keeps its last text, and a missing one
                                // gives its setter null; each child must hold only text, since
                                // nextText throws otherwise.
                                while(xpp.nextTag() != XmlPullParser.END_TAG)
                                {
                                    itemMap.put(xpp.getName(), xpp.nextText());
                                }

                                DirectoryItem dirItem = new DirectoryItem();
                                dirItem.setTitle(itemMap.get("Title"));
                                dirItem.setIconTitle(itemMap.get("IconTitle"));
                                dirItem.setUrlDir(itemMap.get("UrlDir"));
                                dirItem.setUrlDirBackup(itemMap.get("UrlDirBackUp"));
                                data.addElement(dirItem);
                            } else if(name.equals("Previous"))
                            {

                                Map<String,String> itemMap = new HashMap<String, String>();
                                while(xpp.nextTag() != XmlPullParser.END_TAG)
                                {
                                    itemMap.put(xpp.getName(), xpp.nextText());
                                }

                                PreviousItem previousItem = new PreviousItem();
                                previousItem.setUrlPrevious(itemMap.get("UrlPrevious"));
                                previousItem.setUrlPreviousBackup(itemMap.get("UrlPreviousBackUp"));

                                data.addElement(previousItem);
                            } else if(name.equals("Search"))
                            {

                                Map<String,String> itemMap = new HashMap<String, String>();

                                while(xpp.nextTag() != XmlPullParser.END_TAG)
                                {
                                    itemMap.put(xpp.getName(), xpp.nextText());
                                }

                                SearchItem searchData = new SearchItem();
                                searchData.setSearchUrl(itemMap.get("SearchURL"));
                                searchData.setSearchUrlBackup(itemMap.get("SearchURLBackUp"));
                                searchData.setSearchTextbox(itemMap.get("SearchTextbox"));
                                searchData.setSearchCaption(itemMap.get("SearchCaption"));
                                searchData.setSearchButtonGo(itemMap.get("SearchButtonGo"));
                                searchData.setSearchButtonCancel(itemMap.get("SearchButtonCancel"));
                                data.add(searchData);

                            } else if(name.equals("Display"))
                            {

                                Map<String,String> itemMap = new HashMap<String, String>();

                                // Errors while collecting Display children are swallowed, so a
                                // malformed Display keeps the children read before the error, and
                                // the outer loop continues from wherever the parser stopped.
                                try {
                                    while(xpp.nextTag() != XmlPullParser.END_TAG)
                                    {
                                        itemMap.put(xpp.getName(), xpp.nextText());
                                    }
                                } catch (Exception e)
                                {

                                }
                                SdkLogger.debug("sdk.vtunersdk", "XMLPARSER - "+itemMap.get("Display"));
                                // A Display text containing Login Error starts the backup retry;
                                // any other value, including null when there is no Display child,
                                // is added to data as a String.
                                if(itemMap.get("Display") != null && itemMap.get("Display").contains("Login Error"))
                                {
                                    // The flag is already set only when this response is itself
                                    // the retry, so a second Login Error fails the login.
                                    if(loginRetried)
                                    {
                                        throw new VtunerException(VtunerResult.LOGIN_FAILED);
                                    }
                                    loginRetried = true;
                                    SdkLogger.debug("sdk.vtunersdk", "XMLPARSER - Login Failed trying to log in using BACKUP url : "+appResources.getBackupBaseUrl()+appResources.getLoginQuery().replaceFirst("&", "?"));
                                    URL url = null;
                                    // The retry always uses the backup base URL, even when login
                                    // had already fallen back to it for the first request.
                                    url = VTunerUrlBuilder.buildUrl(appResources.getBackupBaseUrl()+appResources.getLoginQuery().replaceFirst("&", "?"));
                                    // A failure to open the backup stream propagates with its own
                                    // result, without the VTUNER_SERVER_NOT_REACHABLE mapping that
                                    // login applies.
                                    try {
                                        inputStream = this.openInputStream(url);
                                    } catch (VtunerException e) {
                                        throw e;
                                    }

                                    // The backup response is parsed into the same data vector,
                                    // and the rest of the first response is not read.
                                    try {
                                        parseLoginResponse2(inputStream, appResources, data);
                                    } finally {
                                        closeQuietly(inputStream);
                                    }
                                    // Returning here stops reading the first response; login's
                                    // finally block closes that stream afterwards.
                                    return;
                                }else
                                {
                                    data.add(itemMap.get("Display"));
                                }
                            }
                        }
                        // After a handled Item the parser sits on that Item's end tag, so the
                        // next() call below moves past it.
                        break;
                    }
                }
                eventType = xpp.next();
            }
        } catch(XmlPullParserException xmlpullparserexception)
        {
            xmlpullparserexception.printStackTrace();
            // A parse or read error on this stream becomes LOGIN_FAILED, and items already
            // appended stay in data.
            throw new VtunerException(VtunerResult.LOGIN_FAILED);
        } catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            throw new VtunerException(VtunerResult.LOGIN_FAILED);
        }
    }



    /**
     * Fetch parses the xml and fills the result map.
     *
     * @param primaryUrl the primary url
     * @param secondaryUrl the secondary url
     * @param resultSet the result set
     * @throws VtunerException the VtunerException
     */
    protected void fetch2(URL primaryUrl, URL secondaryUrl, Vector<Object> resultSet)
        throws VtunerException
    {
        // TAG only prefixes this method's debug log lines.
        final String TAG = " fetch() ";
        InputStream inputStream;
        // showData records whether any start tag was seen and decides, at the end, between a
        // normal return and NO_DATA_RETURNED.
        boolean showData = false;
        try {
            inputStream = this.openInputStream(primaryUrl);
        } catch (VtunerException e) {
            // Same primary-then-secondary fallback as in login, using the two URLs the caller
            // passes in.
            if ((e.getResult() == com.solrovia.playfi.sdk.vtuner.VtunerResult.CONNECTION_TIMEOUT) ||
                    (e.getResult() == com.solrovia.playfi.sdk.vtuner.VtunerResult.UNKNOWN_NETWORK_EXCEPTION) )
            {
                SdkLogger.debug("sdk.vtunersdk", "XMLPARSER -  fetch() XML PARSER retrying using BACKUP url : "+secondaryUrl.toExternalForm());
                try {
                    inputStream = this.openInputStream(secondaryUrl);
                } catch (VtunerException e2) {
                    if((e2.getResult() == com.solrovia.playfi.sdk.vtuner.VtunerResult.CONNECTION_TIMEOUT)  && (VTunerUrlBuilder.isNetworkAvailable()))
                        throw new VtunerException(com.solrovia.playfi.sdk.vtuner.VtunerResult.VTUNER_SERVER_NOT_REACHABLE);
                    else
                        throw e2;
                }
            } else {
                throw e;
            }
        }

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new InputStreamReader(inputStream));
            int eventType = xpp.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                String name;
                switch(eventType)
                {
                    case XmlPullParser.START_TAG:
                    {
                        // Set by the first start tag of any name, so a response whose root has no
                        // Item children still counts as data and returns with resultSet unchanged.
                        showData = true;
                        name = xpp.getName();
                        SdkLogger.debug("sdk.vtunersdk", "XMLPARSER - "+TAG+ "name = " +name);
                        if(name.equalsIgnoreCase("Item"))
                        {
                            xpp.nextTag();
                            name = xpp.nextText();
                            SdkLogger.debug("sdk.vtunersdk", "XMLPARSER - "+TAG+ "itemType = " +name);

                            if(name.equals("Station"))
                            {
                                Map<String, String> itemMap = new HashMap<String, String>();

                                while(xpp.nextTag() != XmlPullParser.END_TAG)
                                {
                                    itemMap.put(xpp.getName(), xpp.nextText());

                                }
                                // Stations without a StationMime child are read but not added, so
                                // a listing can give fewer stations than it has Item elements.
                                if(itemMap.get("StationMime") != null)
                                {
                                    StationItem stationItem = new StationItem();
                                    stationItem.setStationId(itemMap.get("StationId"));
                                    stationItem.setStationName(itemMap.get("StationName"));
                                    stationItem.setStationUrl(itemMap.get("StationUrl"));
                                    stationItem.setStationUrlDash(itemMap.get("StationUrlDash"));
                                    stationItem.setStationDesc(itemMap.get("StationDesc"));
                                    stationItem.setLogo(itemMap.get("Logo"));
                                    stationItem.setLogoPl(itemMap.get("LogoPl"));
                                    stationItem.setStationFormat(itemMap.get("StationFormat"));
                                    stationItem.setStationLocation(itemMap.get("StationLocation"));
                                    stationItem.setStationBandWidth(itemMap.get("StationBandWidth"));
                                    stationItem.setStationMime(itemMap.get("StationMime"));
                                    stationItem.setRelia(itemMap.get("Relia"));
                                    stationItem.setBookmark(itemMap.get("Bookmark"));
                                    stationItem.setFreq(itemMap.get("Freq"));
                                    stationItem.setBand(itemMap.get("Band"));
                                    stationItem.setSocialFb(itemMap.get("SocialFb"));
                                    stationItem.setSocialTw(itemMap.get("SocialTw"));
                                    // SimF becomes true only for the text true in any letter case,
                                    // such as TRUE; missing, empty or any other text gives false.
                                    if((itemMap.get("SimF") != null) && !(itemMap.get("SimF").equals("")))
                                    {
                                        try
                                        {
                                            stationItem.setSimF(Boolean.parseBoolean(itemMap.get("SimF")));
                                        } catch(Exception e)
                                        {
                                            stationItem.setSimF(false);
                                        }
                                    } else
                                    {
                                        stationItem.setSimF(false);
                                    }

                                    resultSet.addElement(stationItem);
                                }
                            } else if(name.equals("ShowOnDemand"))
                            {
                                Map<String,String> itemMap = new HashMap<String, String>();

                                while(xpp.nextTag() != XmlPullParser.END_TAG)
                                {
                                    itemMap.put(xpp.getName(), xpp.nextText());
                                }

                                ShowOnDemandItem showOnDemand = new ShowOnDemandItem();
                                showOnDemand.setShowOnDemandId(itemMap.get("ShowOnDemandID"));
                                showOnDemand.setShowOnDemandName(itemMap.get("ShowOnDemandName"));
                                showOnDemand.setShowOnDemandUrl(itemMap.get("ShowOnDemandURL"));
                                showOnDemand.setShowOnDemandUrlBackup(itemMap.get("ShowOnDemandURLBackUp"));
                                showOnDemand.setBookmarkShow(itemMap.get("BookmarkShow"));
                                showOnDemand.setLogo(itemMap.get("Logo"));
                                resultSet.addElement(showOnDemand);
                            } else if(name.equals("Show"))
                            {
                                Map<String,String> itemMap = new HashMap<String, String>();
                                // Show has its own loop because of its StationInfo child, which
                                // holds nested elements that nextText cannot read.
                                while(true)
                                {
                                    int nextTag = xpp.nextTag();
                                    SdkLogger.debug("sdk.vtunersdk", "XMLPARSER -  nextTag = "+nextTag);
                                    if(nextTag == XmlPullParser.END_TAG)
                                    {
                                        break;
                                    }
                                    SdkLogger.debug("sdk.vtunersdk", "XMLPARSER -  xpp.getName() = " +xpp.getName());
                                    String nameTag = xpp.getName();
                                    // The StationInfo subtree is read one level deep and
                                    // discarded, and each of its children must hold only text. The
                                    // inner loop stops at StationInfo's end tag, so the Show loop
                                    // carries on with the next sibling.
                                    if(nameTag.equals("StationInfo"))
                                    {
                                        while(xpp.nextTag() != XmlPullParser.END_TAG)
                                        {
                                            xpp.getName();
                                            xpp.nextText();
                                        }
                                        SdkLogger.debug("sdk.vtunersdk", "XMLPARSER -  end " +xpp.getName());
                                    } else
                                    {
                                        itemMap.put(nameTag, xpp.nextText());
                                    }

                                }
                                SdkLogger.debug("sdk.vtunersdk", "XMLPARSER -  end " +xpp.getName());
                                ShowItem showItem = new ShowItem();
                                showItem.setShowId(itemMap.get("ShowID"));
                                showItem.setShowName(itemMap.get("ShowName"));
                                showItem.setShowDesc(itemMap.get("ShowDesc"));
                                showItem.setBookmark(itemMap.get("Bookmark"));
                                showItem.setLogo(itemMap.get("Logo"));
                                showItem.setShowStart(itemMap.get("ShowStart"));
                                showItem.setShowEnd(itemMap.get("ShowEnd"));
                                resultSet.addElement(showItem);
                            } else if(name.equals("ShowEpisode"))
                            {
                                Map<String,String> itemMap = new HashMap<String, String>();
                                while(xpp.nextTag() != XmlPullParser.END_TAG)
                                {
                                    itemMap.put(xpp.getName(), xpp.nextText());
                                }
                                // As with stations, an episode without a ShowMime child is
                                // skipped.
                                if(itemMap.get("ShowMime") != null)
                                {
                                    ShowEpisodeItem episodeItem = new ShowEpisodeItem();
                                    episodeItem.setShowEpisodeId(itemMap.get("ShowEpisodeID"));
                                    episodeItem.setShowEpisodeName(itemMap.get("ShowEpisodeName"));
                                    episodeItem.setShowEpisodeUrl(itemMap.get("ShowEpisodeURL"));
                                    episodeItem.setShowEpisodeUrlDash(itemMap.get("ShowEpisodeURLDash"));
                                    episodeItem.setBookmarkShow(itemMap.get("BookmarkShow"));
                                    episodeItem.setShowEpisodeDesc(itemMap.get("ShowEpisodeDesc"));
                                    episodeItem.setShowDesc(itemMap.get("ShowDesc"));
                                    episodeItem.setShowFormat(itemMap.get("ShowFormat"));
                                    episodeItem.setLang(itemMap.get("Lang"));
                                    episodeItem.setCountry(itemMap.get("Country"));
                                    episodeItem.setShowMime(itemMap.get("ShowMime"));
                                    resultSet.addElement(episodeItem);
                                }
                            } else if(name.equals("Dir"))
                            {
                                Map<String, String> itemMap = new HashMap<String, String>();

                                while(xpp.nextTag() != XmlPullParser.END_TAG)
                                {
                                    itemMap.put(xpp.getName(), xpp.nextText());
                                }

                                DirectoryItem dirItem = new DirectoryItem();
                                dirItem.setTitle(itemMap.get("Title"));
                                dirItem.setIconTitle(itemMap.get("IconTitle"));
                                dirItem.setUrlDir(itemMap.get("UrlDir"));
                                dirItem.setUrlDirBackup(itemMap.get("UrlDirBackUp"));
                                resultSet.addElement(dirItem);
                            } else if(name.equals("Previous"))
                            {

                                Map<String,String> itemMap = new HashMap<String, String>();
                                while(xpp.nextTag() != XmlPullParser.END_TAG)
                                {
                                    itemMap.put(xpp.getName(), xpp.nextText());
                                }

                                PreviousItem previousItem = new PreviousItem();
                                previousItem.setUrlPrevious(itemMap.get("UrlPrevious"));
                                previousItem.setUrlPreviousBackup(itemMap.get("UrlPreviousBackUp"));

                                resultSet.addElement(previousItem);
                            } else if(name.equals("Search"))
                            {

                                Map<String,String> itemMap = new HashMap<String, String>();

                                while(xpp.nextTag() != XmlPullParser.END_TAG)
                                {
                                    itemMap.put(xpp.getName(), xpp.nextText());
                                }

                                SearchItem searchData = new SearchItem();
                                searchData.setSearchUrl(itemMap.get("SearchURL"));
                                searchData.setSearchUrlBackup(itemMap.get("SearchURLBackUp"));
                                searchData.setSearchTextbox(itemMap.get("SearchTextbox"));
                                searchData.setSearchCaption(itemMap.get("SearchCaption"));
                                searchData.setSearchButtonGo(itemMap.get("SearchButtonGo"));
                                searchData.setSearchButtonCancel(itemMap.get("SearchButtonCancel"));
                                resultSet.add(searchData);
                            } else if(name.equals("Display"))
                            {

                                Map<String,String> itemMap = new HashMap<String, String>();
                                try {
                                    while(xpp.nextTag() != XmlPullParser.END_TAG)
                                    {
                                        itemMap.put(xpp.getName(), xpp.nextText());
                                    }
                                } catch (Exception e)
                                {

                                }
                                SdkLogger.debug("sdk.vtunersdk", "XMLPARSER - "+itemMap.get("Display"));
                                // The Display text is added even when null, so resultSet can hold
                                // a null entry alongside item objects and strings.
                                resultSet.add(itemMap.get("Display"));
                            }
                        }
                        break;
                    }
                }
                eventType = xpp.next();
            }
        } catch(XmlPullParserException xmlpullparserexception)
        {
            // Parse and read errors here are printed, not thrown: items read before the error stay
            // in resultSet, and NO_DATA_RETURNED follows only if no start tag was seen.
            xmlpullparserexception.printStackTrace();
        } catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        } finally
        {
            closeQuietly(inputStream);
        }

        // A stream with no start tag at all, such as an empty body, ends here as NO_DATA_RETURNED
        // after its stream is closed.
        if(showData == false)
            throw new VtunerException(VtunerResult.NO_DATA_RETURNED);
    }

    /**
     * Fetch display.
     *
     * @param url the url
     * @return the string
     * @throws VtunerException the VtunerException
     */
    @SneakyThrows
    protected String fetchDisplayMessage(URL url)
    {
        InputStream inputStream;
        boolean showData = false;
        try {
            // Only the given URL is tried; this call has no backup URL.
            inputStream = this.openInputStream(url);
        }catch (VtunerException e) {
            // The timeout-to-not-reachable mapping used after other methods' backup attempts
            // applies here to this single attempt.
            if((e.getResult() == com.solrovia.playfi.sdk.vtuner.VtunerResult.CONNECTION_TIMEOUT)  && (VTunerUrlBuilder.isNetworkAvailable()))
                throw new VtunerException(com.solrovia.playfi.sdk.vtuner.VtunerResult.VTUNER_SERVER_NOT_REACHABLE);
            else
                throw e;
        }

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new InputStreamReader(inputStream));

            int eventType = xpp.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                String name;
                switch(eventType)
                {
                    case XmlPullParser.START_TAG:
                    {
                        showData = true;
                        name = xpp.getName();

                        if(name.equalsIgnoreCase("Item"))
                        {
                            xpp.nextTag();
                            name = xpp.nextText();

                            // The first Display item decides the result, and the rest of the
                            // response is never read.
                            if(name.equals("Display"))
                            {
                                Map<String,String> itemMap = new HashMap<String, String>();
                                try
                                {
                                    while(xpp.nextTag() != XmlPullParser.END_TAG)
                                    {
                                        itemMap.put(xpp.getName(), xpp.nextText());
                                    }
                                } catch(Exception exception)
                                {

                                }
                                SdkLogger.debug("sdk.vtunersdk", "XMLPARSER - Display "+itemMap.get("Display"));
                                // Returning runs the finally block, so the stream is closed; the
                                // value is null if the Display item has no Display child.
                                return itemMap.get("Display");
                            }
                        }
                        break;
                    }
                }
                eventType = xpp.next();
            }
        } catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        } catch(XmlPullParserException xmlpullparserexception)
        {
            xmlpullparserexception.printStackTrace();
        } finally
        {
            closeQuietly(inputStream);
        }
        // Returns null when tags were seen but no Display item was found. Throws NO_DATA_RETURNED
        // when no start tag was seen, including when parsing fails before the first one.
        if(showData == false)
            throw new VtunerException(VtunerResult.NO_DATA_RETURNED);
        return null;
    }
}
