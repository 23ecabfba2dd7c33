/*
 * Fetches XML from the KKBOX service over HTTP and flattens it into maps, or into lists of
 * Channel, Category2 and Song objects. Every public method takes the same path: parseUri rebuilds
 * the URL, execute sends a GET (or a form POST when parameters are given) on the shared client and
 * rejects any status but 200, and openReader buffers the body and hands the bytes to a helper
 * whose returned bytes are parsed. An XmlPullParser loop then looks for one named block; inside it
 * each child element's name becomes a key and its text the value, and the block's end tag triggers
 * building the result. Parse and I/O failures become a KKBoxException with
 * UNKNOWN_NETWORK_EXCEPTION, except in the login path, which returns whatever it had collected.
 */
package com.solrovia.playfi.sdk.kkbox;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.entity.EntityBuilder;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class KKBoxParser {

    /**
     * Category tag passed with every debug message this class logs.
     */
    private static final String LOG_CATEGORY = "sdk.kkbox";

    /**
     * Built once when the class loads and reused by every instance and every request; timeouts are
     * set per request in execute, not on this client.
     */
    private static final HttpClient SHARED_CLIENT = HttpClientBuilder.create().build();

    /**
     * Holds no state of its own, so separate instances behave the same and all share
     * SHARED_CLIENT.
     */
    public KKBoxParser() {
        SdkLog.debug(LOG_CATEGORY, " KKBoxParser - Constructor");
    }

    private static URI parseUri(String arg) {

        URI u = null;
        try {
            arg = URLDecoder.decode(arg, "UTF-8");
            URL uni = new URL(arg);
            u = new URI(uni.getProtocol(), uni.getUserInfo(),
                    uni.getHost(), uni.getPort(), uni.getPath(),
                    uni.getQuery(), uni.getRef());

        } catch (Exception e) {
            // Any failure, such as a malformed URL or an unsupported protocol, is only printed,
            // and the method returns null.
            e.printStackTrace();
        }
        return u;
    }

    /**
     * Encodes each byte as two lowercase hex characters, high nibble first, so the output is
     * exactly twice the input length.
     */
    private static String toHex(byte[] bytes) {
        char[] hex = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The shift keeps the sign of negative bytes, so the mask is what keeps the index in
            // 0..15: byte 0xFF (-1) shifts to -1 and masks to 15, giving 'f', and its low nibble
            // also gives 'f', so "ff".
            hex[i * 2] = HexDigits.HEX_DIGITS[(bytes[i] >> 4) & 0xf];
            hex[i * 2 + 1] = HexDigits.HEX_DIGITS[bytes[i] & 0xf];
        }
        return new String(hex);
    }

    /**
     * Returns the MD5 digest of the input's UTF-8 bytes as 32 lowercase hex characters, or an
     * empty string if the platform offers no MD5 implementation.
     */
    private static String md5(String senha) {
        String sen = "";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(senha.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            sen = toHex(md.digest());
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return sen;
    }

    /**
     * Sends a GET when params is null and otherwise a POST whose body carries the map's entries as
     * form parameters; HashMap iteration fixes no field order. Only a status 200 response is
     * returned, with its entity still unread, so the caller must read and release the body.
     */
    private HttpResponse execute(URI uri, HashMap<String, String> params) throws KKBoxException {

        HttpRequestBase request;
        if (params == null) {
            request = new HttpGet(uri);
        } else {
            request = new HttpPost((uri));

            List<NameValuePair> nvps = new ArrayList<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                nvps.add(new BasicNameValuePair(key, val));
            }

            ((HttpPost) request).setEntity(EntityBuilder.create().setParameters(nvps).build());
        }

        // Build the request config.
        RequestConfig config = RequestConfig.custom().
                setSocketTimeout(60000).
                setConnectTimeout(60000).
                build();

        // Set on each request: 60 000 ms, one minute, for connecting and for waiting on socket
        // data.
        request.setConfig(config);

        HttpClient client = SHARED_CLIENT;

        try {
            HttpResponse result = client.execute(request);
            // Now test what we've got.
            int statusCode = result.getStatusLine().getStatusCode();
            SdkLog.debug(LOG_CATEGORY, " Status code " + statusCode);
            // Any other status, including other 2xx codes such as 204, counts as failure; the body
            // is consumed first so the connection is released.
            if (statusCode != 200) {
                EntityUtils.consumeQuietly(result.getEntity());
                // Whether or not the general handler below also catches this, the caller ends up
                // with UNKNOWN_NETWORK_EXCEPTION.
                throw new KKBoxException(ResultCode.UNKNOWN_NETWORK_EXCEPTION);
            }

            return result;

        } catch (UnknownHostException
                 | SocketTimeoutException
                 | SocketException
                 | SSLProtocolException
                 | SSLPeerUnverifiedException
                 | ConnectTimeoutException e) {
            // All of these connection-level failures, including an unknown host or an SSL failure,
            // are reported as CONNECTION_TIMEOUT, not only real timeouts.
            throw new KKBoxException(ResultCode.CONNECTION_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
            // Anything else is printed and mapped to UNKNOWN_NETWORK_EXCEPTION.
            throw new KKBoxException(ResultCode.UNKNOWN_NETWORK_EXCEPTION);
        }
    }

    /**
     * Posts uid and the MD5 hex of the password as form fields to baseUrl and flattens the reply's
     * KKBOX block into a map. Network errors throw, but parse errors only shorten the returned
     * map.
     */
    public HashMap<String, String> login(String baseUrl, String token, String user, String pass) throws KKBoxException {

        String password = md5(pass);

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", user);
        params.put("passwd", password);

        HttpResponse resp = execute(parseUri(baseUrl), params);
        return parseLoginResponse(resp);
    }

    private Reader openReader(HttpResponse resp) throws IOException {
        byte[] data = new byte[8192];
        int bytes_read;
        ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
        InputStream in = resp.getEntity().getContent();

        while ((bytes_read = in.read(data)) != -1) {
            b_stream.write(data, 0, bytes_read);
        }

        byte[] decodedData = com.d.a.a.a.a_2.a(b_stream.toByteArray());
        ByteArrayInputStream bin = new ByteArrayInputStream(decodedData);
        return new InputStreamReader(bin);
    }

    /**
     * Collects every direct child of each KKBOX element (name matched ignoring case) into one map
     * of child name to text. A repeated key overwrites the earlier value, and a second KKBOX block
     * adds to the same map. Parse or I/O errors are only printed, so the caller gets whatever was
     * gathered before the failure, possibly an empty map.
     */
    private HashMap<String, String> parseLoginResponse(HttpResponse resp) {
        // Parse XML
        HashMap<String,String> loginInfoHashMap = new HashMap<>();
        Reader reader;

        try {

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();

            reader = openReader(resp);

            parser.setInput(reader);
            int eventType = parser.getEventType();

            // Only START_TAG events matter here; a matched block is consumed by the inner loop, so
            // parser.next() at the bottom resumes after that block's end tag.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagname = parser.getName();

                        SdkLog.debug(LOG_CATEGORY, "TAG NAME :  " + tagname);
                        // For <KKBOX><status>1</status><sid>ab</sid></KKBOX> the loop stores
                        // status=1 and sid=ab, then meets </KKBOX>; the last key is sid, not
                        // KKBOX, so it leaves the block.
                        if (tagname.equalsIgnoreCase("KKBOX")) {

                            String loginInfoKey = null;
                            while (true) {
                                // nextTag skips whitespace and stops on the next start or end tag;
                                // nextText returns the child's text and leaves the parser on the
                                // child's end tag, so the following nextTag reaches the next
                                // sibling. A child that contains elements makes nextText throw,
                                // which ends the whole parse.
                                if (parser.nextTag() != XmlPullParser.END_TAG) {
                                    loginInfoKey = parser.getName();

                                    String loginInfoValue = parser.nextText();

                                    SdkLog.debug(LOG_CATEGORY, " KKBoxParser - loginInfoKey = " + loginInfoKey);

                                    loginInfoHashMap.put(loginInfoKey, loginInfoValue);
                                    continue;
                                }
                                // An end tag closes the block unless the last child bore the block's name
                                if (!tagname.equals(loginInfoKey)) {
                                    // With an empty block the key is still null, so the first end
                                    // tag also ends it.
                                    break;
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            reader.close();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return loginInfoHashMap;
    }

    /**
     * Fetches with a GET and returns one list holding Channel and Category2 objects, in the order
     * their channel and cate blocks close.
     */
    public List<Object> parseCategoriesAndChannels(String url) throws KKBoxException {
        // Parse XML
        List<Object> channelList = new ArrayList<>();

        // Shared by the channel and cate blocks; each block's values are read back from it by
        // fixed key when that block closes.
        HashMap<String,String> catChannelsHashMap = new HashMap<>();

        HttpResponse resp = execute(parseUri(url), null);

        Reader reader;
        try {

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();

            reader = openReader(resp);

            parser.setInput(reader);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagname = parser.getName();

                        if (tagname.equalsIgnoreCase("channel")) {

                            String key = null;
                            while (true) {
                                if (parser.nextTag() != XmlPullParser.END_TAG) {
                                    key = parser.getName();
                                    String value = parser.nextText();

                                    SdkLog.debug(LOG_CATEGORY, " KKBoxParser - " + key);
                                    SdkLog.debug(LOG_CATEGORY, " KKBoxParser - " + value);

                                    catChannelsHashMap.put(key, value);
                                    continue;
                                }
                                // On the channel block's end tag the Channel is built from the
                                // children channel_name, channel_id, channel_type, cate_name and
                                // photo_url; a key absent from the map gives null.
                                if (!tagname.equals(key)) {
                                    Channel channel = new Channel();
                                    channel.setName(catChannelsHashMap.get("channel_name"));
                                    channel.setId(catChannelsHashMap.get("channel_id"));
                                    channel.setType(catChannelsHashMap.get("channel_type"));
                                    channel.setCategory(catChannelsHashMap.get("cate_name"));
                                    channel.setPhotoUrl(catChannelsHashMap.get("photo_url"));
                                    channelList.add(channel);

                                    break;
                                }
                            }

                        }

                        // Tested separately from the channel check; after a channel block the tag
                        // name is still channel, so at most one of the two branches runs per start
                        // tag.
                        if (tagname.equalsIgnoreCase("cate")) {

                            String key = null;
                            while (true) {
                                if (parser.nextTag() != XmlPullParser.END_TAG) {
                                    key = parser.getName();
                                    String value = parser.nextText();

                                    SdkLog.debug(LOG_CATEGORY, " KKBoxParser - " + key);
                                    SdkLog.debug(LOG_CATEGORY, " KKBoxParser - " + value);

                                    catChannelsHashMap.put(key, value);
                                    continue;
                                }
                                if (!tagname.equals(key)) {

                                    Category2 category = new Category2();
                                    category.setName(catChannelsHashMap.get("cate_name"));
                                    // The category's id is the text of its ch_ids child.
                                    category.setId(catChannelsHashMap.get("ch_ids"));
                                    channelList.add(category);

                                    break;
                                }
                            }

                        }
                        break;
                }
                eventType = parser.next();
            }
            reader.close();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // Unlike the login path, a parse failure here discards the partial list and throws.
            throw new KKBoxException(ResultCode.UNKNOWN_NETWORK_EXCEPTION);
        }
        return channelList;
    }

    /**
     * Fetches with a GET and builds one Song per song_info block, reading only song_name,
     * artist_name, album_name, content_id and index.
     */
    public List<Song> parseSongInfo(String sInfoUrl) throws KKBoxException {
        List<Song> songList = new ArrayList<>();

        HttpResponse resp = execute(parseUri(sInfoUrl), null);

        // Parse XML
        Reader reader;

        try {

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            reader = openReader(resp);
            parser.setInput(reader);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagname = parser.getName();
                        if (tagname.equalsIgnoreCase("song_info")) {

                            String key = null;
                            // New for each block, so each Song sees only its own fields; an absent
                            // field becomes null, replacing Song's empty-string defaults.
                            Map<String, String> catChannelsHashMap = new HashMap<>();
                            while (true) {
                                if (parser.nextTag() != XmlPullParser.END_TAG) {

                                    key = parser.getName();

                                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                                        key = parser.getName();
                                        SdkLog.debug(LOG_CATEGORY, " KKBoxParser -  NAME ===>> " + key);

                                        switch (key) {
                                            case "song_name":
                                                // readElementText leaves the parser on the child's
                                                // end tag, so the next nextTag reaches the following
                                                // sibling.
                                                String songName = readElementText(parser, key);
                                                catChannelsHashMap.put(key, songName);

                                                SdkLog.debug(LOG_CATEGORY, " KKBoxParser -  VALUE ===>> " + songName);
                                                break;
                                            case "artist_name":
                                                String artistName = readElementText(parser, key);
                                                catChannelsHashMap.put(key, artistName);

                                                SdkLog.debug(LOG_CATEGORY, " KKBoxParser -  VALUE ===>> " + artistName);
                                                break;
                                            case "album_name":
                                                String albumName = readElementText(parser, key);
                                                catChannelsHashMap.put(key, albumName);

                                                SdkLog.debug(LOG_CATEGORY, " KKBoxParser -  VALUE ===>> " + albumName);
                                                break;
                                            case "content_id":
                                                String contentId = readElementText(parser, key);
                                                catChannelsHashMap.put(key, contentId);

                                                SdkLog.debug(LOG_CATEGORY, " KKBoxParser -  VALUE ===>> " + contentId);
                                                break;
                                            case "index":
                                                String index = readElementText(parser, key);
                                                catChannelsHashMap.put(key, index);

                                                SdkLog.debug(LOG_CATEGORY, " KKBoxParser -  VALUE ===>> " + index);
                                                break;
                                            default:
                                                // Any other child, even one with nested elements, is
                                                // consumed up to its end tag instead of failing; key
                                                // keeps the skipped child's name.
                                                skipElement(parser);
                                                break;
                                        }
                                    }
                                    continue;
                                }
                                // Every song_info block yields a Song, even one without a
                                // content_id; parseSongs drops those, this method does not.
                                if (!tagname.equals(key)) {

                                    Song song = new Song();
                                    song.setSongName(catChannelsHashMap.get("song_name"));
                                    song.setArtistName(catChannelsHashMap.get("artist_name"));
                                    song.setAlbumName(catChannelsHashMap.get("album_name"));
                                    song.setContentId(catChannelsHashMap.get("content_id"));
                                    song.setIndex(catChannelsHashMap.get("index"));

                                    songList.add(song);
                                    break;
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            reader.close();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            throw new KKBoxException(ResultCode.UNKNOWN_NETWORK_EXCEPTION);
        }
        return songList;
    }

    /**
     * Starting on a start tag, counts depth until the matching end tag and leaves the parser on
     * it. For <art><url>x</url></art> the depth goes 1, then 2 at <url>, 1 at </url> and 0 at
     * </art>. The IllegalStateException is unchecked, so it would pass the callers' catch clauses;
     * the one caller here calls it only on a start tag.
     */
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Returns the text right after the current start tag and moves on to the next tag, normally
     * the element's end tag. For an empty element next() returns END_TAG at once, so the result is
     * "" and the parser already sits on that end tag.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Checks that the parser is on <element> before reading and on </element> after. Text followed
     * by a nested element leaves the parser on that element's start tag, so the second require
     * throws XmlPullParserException.
     */
    private String readElementText(XmlPullParser parser,String element) throws IOException, XmlPullParserException {
        String text = null;
        parser.require(XmlPullParser.START_TAG, null, element);
        text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, element);

        return text;
    }

    /**
     * Same KKBOX flattening as the login path, but with caller-supplied parameters: null sends a
     * GET, anything else a form POST. Parse errors throw instead of returning a partial map.
     */
    public HashMap<String, String> executeAndParse(String sInfoUrl, HashMap<String, String> params) throws KKBoxException {

        HttpResponse resp = execute(parseUri(sInfoUrl), params);

        // Parse XML
        HashMap<String, String> hashMapResult;
        hashMapResult = new HashMap<>();
        Reader reader;

        try {

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();

            reader = openReader(resp);

            parser.setInput(reader);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagname = parser.getName();

                        if (tagname.equalsIgnoreCase("KKBOX")) {
                            String key = null;
                            while (true) {
                                if (parser.nextTag() != XmlPullParser.END_TAG) {
                                    key = parser.getName();
                                    String value = parser.nextText();

                                    SdkLog.debug(LOG_CATEGORY, " KKBoxParser - " + key);
                                    SdkLog.debug(LOG_CATEGORY, " KKBoxParser - " + value);

                                    hashMapResult.put(key, value);
                                    continue;
                                }
                                if (!tagname.equals(key)) {
                                    break;
                                }
                            }

                        }

                        break;
                }
                eventType = parser.next();
            }
            reader.close();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            throw new KKBoxException(ResultCode.UNKNOWN_NETWORK_EXCEPTION);
        }
        return hashMapResult;
    }

    /**
     * Same KKBOX flattening as executeAndParse with params null, that is, a plain GET.
     */
    public HashMap<String, String> parseKkboxResponse(String url) throws KKBoxException {
        HashMap<String,String> loginInfoHashMap = new HashMap<>();
        HttpResponse resp = execute(parseUri(url), null);

        // Parse XML
        Reader reader;

        try {

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();

            reader = openReader(resp);

            parser.setInput(reader);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagname = parser.getName();

                        if (tagname.equalsIgnoreCase("KKBOX")) {

                            String loginInfoKey = null;
                            while (true) {
                                if (parser.nextTag() != XmlPullParser.END_TAG) {
                                    loginInfoKey = parser.getName();

                                    String loginInfoValue = parser.nextText();

                                    SdkLog.debug(LOG_CATEGORY, " KKBoxParser - " + loginInfoKey);
                                    SdkLog.debug(LOG_CATEGORY, " KKBoxParser - " + loginInfoValue);

                                    loginInfoHashMap.put(loginInfoKey, loginInfoValue);
                                    continue;
                                }
                                if (!tagname.equals(loginInfoKey)) {
                                    break;
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            reader.close();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            throw new KKBoxException(ResultCode.UNKNOWN_NETWORK_EXCEPTION);
        }
        return loginInfoHashMap;
    }

    /**
     * Builds one Song per song block, storing every simple child by name, and keeps only songs
     * whose content_id is non-empty. The artist is read from artist_names, not from the
     * artist_name key used by parseSongInfo.
     */
    public List<Song> parseSongs(String sInfoUrl) throws KKBoxException {

        List<Song> songList = new ArrayList<>();
        HttpResponse resp = execute(parseUri(sInfoUrl), null);

        // Parse XML
        Reader reader;

        try {

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();

            reader = openReader(resp);

            parser.setInput(reader);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagname = parser.getName();
                        if (tagname.equalsIgnoreCase("song")) {

                            String key = null;
                            // New for each block, so no field carries over from one song to the
                            // next.
                            Map<String, String> catChannelsHashMap = new HashMap<>();
                            while (true) {
                                if (parser.nextTag() != XmlPullParser.END_TAG) {
                                    key = parser.getName();

                                    SdkLog.debug(LOG_CATEGORY, " KKBoxParser - " + key);
                                    try {
                                        String value = parser.nextText();
                                        SdkLog.debug(LOG_CATEGORY, " KKBoxParser - " + value);

                                        catChannelsHashMap.put(key, value);
                                    }
                                    catch (XmlPullParserException e)
                                    {
                                        // Element has nested content: skip to its end tag
                                        do
                                        {
                                            // nextText stopped on a nested start tag; next() first
                                            // steps past it, and the loop stops at the end tag
                                            // that has the child's name. For
                                            // <album><id>7</id></album> it passes the text 7 and
                                            // </id> and stops on </album>, and nothing is stored
                                            // for album. Reusing eventType is harmless, since the
                                            // outer loop reassigns it after the block.
                                            eventType = parser.next();
                                        }
                                        while (eventType != XmlPullParser.END_TAG || !parser.getName().equals(key));
                                    }
                                    continue;
                                }
                                if (!tagname.equals(key)) {

                                    Song song = new Song();
                                    song.setSongName(catChannelsHashMap.get("song_name"));
                                    song.setArtistName(catChannelsHashMap.get("artist_names"));
                                    song.setAlbumName(catChannelsHashMap.get("album_name"));
                                    song.setContentId(catChannelsHashMap.get("content_id"));
                                    song.setIndex(catChannelsHashMap.get("index"));

                                    // TextUtils.isEmpty treats null and "" alike, so an absent or
                                    // empty content_id drops the song.
                                    if(!TextUtils.isEmpty(song.getContentId()))
                                        songList.add(song);
                                    break;
                                }
                            }

                        }

                        break;
                }
                eventType = parser.next();
            }
            reader.close();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            throw new KKBoxException(ResultCode.UNKNOWN_NETWORK_EXCEPTION);
        }
        return songList;
    }
}
