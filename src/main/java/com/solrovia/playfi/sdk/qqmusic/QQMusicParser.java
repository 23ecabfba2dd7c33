/*
 * Downloads JSON from QQ Music service URLs and flattens each response into HashMaps of interned
 * strings for the rest of the SDK. Each getter hands its URL to getJsonFromUrl, which normalizes
 * the address with convertToUrl and encodeQuery, reads the body with fetchContent using the
 * charset chosen by getCharset, and parses it, retrying once through fixJsonQuotes when a
 * non-empty body fails to parse. The getters treat a ret of 1011 as QQMUSIC_UNAVAILABLE and then
 * copy named fields out; those for singers and songs return either an empty list or a header map
 * followed by a list of item maps. No state is kept between calls, and inside the getters any
 * failure other than a QQMusicException is printed and replaced by one carrying INTERNAL_ERROR.
 */
package com.solrovia.playfi.sdk.qqmusic;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields: the URL and download helpers are static, and the getters need an instance only to
 * be called.
 */
class QQMusicParser {

    public QQMusicParser( ) {
    }

    /**
     * The path is decoded and rebuilt, so characters that are illegal in a URL get quoted again.
     * Query names and values are decoded and re-encoded one by one, so escaped separators stay
     * escaped. For example, "a%20b" decodes to "a b" and comes back as "a%20b". Any failure,
     * including a null or malformed input, is logged and yields null.
     */
    static URL convertToUrl( String address) {
        URL url = null;
        try {
            // The decoded form is only logged, and parsing below starts again from the raw
            // address; a malformed percent sequence such as "%zz" still makes this decode throw,
            // so such an address yields null.
            String decodedUrl = URLDecoder.decode(address, "UTF-8");
            DebugLog.info( "QQ", "convertToURL() string=" + address + ", decodedURL=" + decodedUrl );
            // Splits the raw address into protocol, user info, host, port, path, query and
            // fragment; a missing or unknown protocol throws MalformedURLException here.
            URL parsed = new URL( address );
            // The seven-argument URI constructor quotes characters not legal in a path, so
            // decoding first leaves exactly one level of escaping: "/a%20b" and "/a b" both come
            // out as "/a%20b". Query and fragment are passed as null and appended on the next
            // line, and a port of -1 from getPort writes no port.
            URI uri = new URI(parsed.getProtocol(), parsed.getUserInfo(), parsed.getHost(), parsed.getPort(), URLDecoder.decode(parsed.getPath(), "UTF-8"), null, null);
            // The query is rebuilt pair by pair by encodeQuery, while the fragment is appended
            // exactly as it arrived.
            String rebuilt = uri.toString() + ( parsed.getQuery() != null ? "?" + encodeQuery( parsed.getQuery() ) : "" ) + ( parsed.getRef() != null ? "#" + parsed.getRef() : "" );
            // Parsing the rebuilt text once more checks it before it is returned; a failure here
            // also ends in the catch and gives null.
            url = new URL( rebuilt );
            return url;
        } catch ( Exception exception) {
            exception.printStackTrace();
        }
        return url;
    }

    /**
     * Splitting with a limit of -1 keeps empty pieces, so "a=1&" keeps its trailing '&' and "a&&b"
     * its empty middle pair; the loop writes one '&' before each piece after the first.
     */
    private static String encodeQuery( String query ) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        String[] pairs = query.split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            // Only the first '=' separates name from value, so in "k=b=c" the value "b=c" is
            // encoded as "b%3Dc".
            int eq = pairs[i].indexOf('=');
            if (eq < 0) {
                // Decoding turns '+' into a space, so "a+b" comes back as "a%20b", while "%2B"
                // decodes to '+' and is encoded back to "%2B"; the final replace only changes the
                // '+' that URLEncoder writes for spaces.
                sb.append(URLEncoder.encode(URLDecoder.decode(pairs[i], "UTF-8"), "UTF-8").replace("+", "%20"));
            } else {
                sb.append(URLEncoder.encode(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"), "UTF-8").replace("+", "%20"));
                sb.append('=');
                sb.append(URLEncoder.encode(URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"), "UTF-8").replace("+", "%20"));
            }
        }
        return sb.toString();
    }

    /**
     * Reads the whole body into memory, decoding it with the charset from Content-Type, and
     * returns the result of StringEscapeUtils.unescapeCsv on that text. Every failure leaves as QQMusicException,
     * and most socket-level failures map to CONNECTION_TIMEOUT.
     */
    static String fetchContent( URL url ) throws QQMusicException {
        Reader reader = null;
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder;
        try  {
            java.net.URLConnection connection;
            // The scheme test is a prefix match on the URL text; both branches then use only
            // URLConnection methods, and a failing cast would reach the generic catch as
            // INTERNAL_ERROR.
            if ( url.toString().startsWith("https") ) {
                connection = ( HttpsURLConnection ) url.openConnection();
            }
            else {
                connection = url.openConnection();
            }
            // Both limits are 20 seconds in milliseconds; when either runs out the connection
            // throws SocketTimeoutException, mapped below to CONNECTION_TIMEOUT.
            connection.setConnectTimeout( 20000 );
            connection.setReadTimeout( 20000 );
            // Opening the stream performs the request; for an HTTP error status it throws an
            // IOException that matches none of the specific catches and so ends as INTERNAL_ERROR.
            InputStream inputStream = connection.getInputStream();
            try {
                // The charset is looked up after the stream is open and before reader is set, so
                // on failure this block has to close the stream itself before rethrowing; an
                // unknown charset name makes InputStreamReader throw UnsupportedEncodingException,
                // which ends as INTERNAL_ERROR.
                String charset = getCharset(connection);
                reader = new InputStreamReader( inputStream, charset );
            } catch ( Exception e ) {
                try {
                    inputStream.close();
                } catch ( Exception closeException ) {
                    closeException.printStackTrace();
                }
                throw e;
            }
            stringBuilder = new StringBuilder();
            try  {
                // Reads up to 1024 chars per call until read returns -1, keeping the whole body in
                // memory; a body too large for the heap surfaces as OutOfMemoryError, caught
                // below.
                char[] cbuf = new char[ 1024 ];
                int n = 0;
                while ( n != -1 ) {
                    n = reader.read(cbuf);
                    if( n != -1) {
                        stringBuilder.append(cbuf, 0, n);
                    }
                }
            }
            finally {
                // Closing the reader also closes the connection's input stream, and this finally
                // runs even when a read throws.
                reader.close();
            }
            // unescapeCsv changes only text that starts and ends with a double quote and contains
            // a quote, comma, CR or LF: it strips the outer quotes and turns each doubled quote
            // into one, so "\"a\"\"b\"" becomes a"b, while a body starting with '{' passes through
            // unchanged.
            return org.apache.commons.lang3.StringEscapeUtils.unescapeCsv( stringBuilder.toString() );
        }
        catch ( OutOfMemoryError  outOfMemoryError ) {
            throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
        }
        catch ( ConnectException e) {
            e.printStackTrace();
            throw new QQMusicException( ErrorCode.CONNECTION_TIMEOUT );
        }
        catch ( UnknownHostException e) {
            throw new QQMusicException( ErrorCode.UNKNOWN_HOST );
        }
        catch ( SSLPeerUnverifiedException e) {
            throw new QQMusicException( ErrorCode.SSL_PEER_UNVERIFIED );
        }
        catch ( ConnectTimeoutException e) {
            throw new QQMusicException( ErrorCode.CONNECTION_TIMEOUT );
        }
        catch ( SocketTimeoutException e) {
            throw new QQMusicException( ErrorCode.CONNECTION_TIMEOUT );
        }
        catch ( SocketException e) {
            throw new QQMusicException( ErrorCode.CONNECTION_TIMEOUT );
        }
        catch ( SSLProtocolException e) {
            // An SSL protocol failure is reported as CONNECTION_TIMEOUT, whereas an unverified
            // peer above keeps its own SSL_PEER_UNVERIFIED code.
            throw new QQMusicException( ErrorCode.CONNECTION_TIMEOUT );
        }
        catch ( Exception exception) {
            exception.printStackTrace();
            // Everything else, including HTTP error statuses, an unsupported charset and a missing
            // Content-Type, becomes INTERNAL_ERROR after printing.
            throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
        } finally  {
            if ( bufferedReader != null ) {
                try  {
                    bufferedReader.close();
                }
                catch (Exception closeException)
                {
                    closeException.printStackTrace();
                    throw new QQMusicException(closeException);
                }
            }
        }
    }

    /**
     * Takes the value after a case-insensitive "charset=" among the ';'-separated parts of
     * Content-Type: for "application/json; charset=GBK" the trimmed part "charset=GBK" gives
     * "GBK". If several parts match, the last one wins.
     */
    private static String getCharset( URLConnection urlConnection) {
        if (urlConnection == null)
        {
            throw new IllegalArgumentException("URLConnection should not be null");
        }
        // getContentType returns null when the header is absent, and the split then throws
        // NullPointerException, which fetchContent turns into INTERNAL_ERROR.
        String[] parts = urlConnection.getContentType().split(";");
        String result = null;
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i].trim();
            if (part.toLowerCase().startsWith("charset=")) {
                result = part.substring("charset=".length());
            }
        }
        // No match, or an empty value as in "text/html; charset=", falls back to UTF-8.
        if ((result == null) || ("".equals(result))) {
            result = "UTF-8";
        }
        return result;
    }

    /**
     * Returns the parsed object or throws, never null; when convertToUrl gives null the raw
     * address is parsed instead, and a MalformedURLException from that goes straight to the
     * caller.
     */
    JSONObject getJsonFromUrl( String address) throws QQMusicException, MalformedURLException, JSONException {
        JSONObject jsonObject = null;
        String response = "";
        DebugLog.info( "QQ", "getJSONFromUrl() url= " + address );
        URL url = convertToUrl(address);
        DebugLog.info( "QQ", "convertToURL( url )= " + url );
        try  {
            URL requestUrl = url != null ? url : new URL(address);
            response = fetchContent(requestUrl);
            DebugLog.info( "QQ", "getJSONFromUrl() Response: " + response);
            jsonObject = new JSONObject(response);
        }
        catch (JSONException json) {
            json.printStackTrace();
            // A body that fetchContent returned empty is reported as QQMUSIC_SERVER_NOT_REACHABLE
            // rather than as a parse error.
            if (  response.equalsIgnoreCase( "" ) ) {
                throw new QQMusicException( ErrorCode.QQMUSIC_SERVER_NOT_REACHABLE );
            }
            if (( response != null) && ( !TextUtils.isEmpty( response ) )) {
                // A non-empty body gets one retry after fixJsonQuotes; a JSONException from this
                // second parse is outside the try, so it propagates to the caller, where the
                // getters turn it into INTERNAL_ERROR.
                jsonObject = new JSONObject( fixJsonQuotes ( response ) );
            } else {
                throw new QQMusicException( ErrorCode.QQMUSIC_INVALID_SERVER_RESPONSE );
            }
        }
        catch ( QQMusicException qqMusicException )  {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        }
        return jsonObject;
    }

    /**
     * Returns [header, singers], where header may hold singer_num and each singer map holds
     * singer_index, singer_id and singer_name; a null URL or a response without singer_list gives
     * an empty list. An item missing any of the three fields makes getString throw, so the call
     * ends as INTERNAL_ERROR with no partial result.
     */
    ArrayList<Object> getSingerInfo( String url ) throws QQMusicException {
        JSONObject jsonObject = null;
        try {
            HashMap header;
            HashMap singer = null;
            ArrayList<Object> result = new ArrayList<Object>();
            ArrayList<Object> singers = new ArrayList<Object>();
            if ( url != null ){
                jsonObject = getJsonFromUrl( url );
            }
            if ( jsonObject != null ) {
                // optString yields an empty string for a missing ret, so a response without ret is
                // still parsed; only a ret of "1011" stops it, and the other getters follow the
                // same rule.
                String ret = jsonObject.optString("ret").toString();
                if ( ret != null ) {
                    String singerNum;
                    DebugLog.debug( "QQ", " Return Value ======== " + ret );
                    if ( ret.equalsIgnoreCase("1011") ) {
                        // Thrown inside the try but rethrown unchanged by the QQMusicException
                        // catch, so callers see QQMUSIC_UNAVAILABLE rather than INTERNAL_ERROR.
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    header = new HashMap();
                    // singer_num is copied only when the key exists, so the header map can be
                    // empty while singers are still returned.
                    if ( jsonObject.has("singer_num") ) {
                        singerNum = jsonObject.getString( "singer_num") ;
                        header.put("singer_num", singerNum.intern());
                    }
                    if ( jsonObject.has("singer_list") ) {
                        JSONArray singerList = jsonObject.getJSONArray( "singer_list" );
                        if ( singerList != null ) {
                            int i = 0;
                            while ( i < singerList.length() ) {
                                JSONObject item = singerList.getJSONObject( i );
                                singer = new HashMap();
                                singer.put("singer_index", item.getString("singer_index").intern());
                                singer.put("singer_id",  item.getString("singer_id").intern());
                                singer.put("singer_name",item.getString("singer_name").intern() );
                                DebugLog.info( "QQ", "getSingerInfo: Artist Info Content index=" + singer.get("singer_index").toString().intern() + "  " + singer.get("singer_id").toString().intern() + ", SingerName  " + singer.get("singer_name").toString().intern());
                                singers.add(singer);
                                i++;
                            }
                            // Header first and list second, so callers read them at positions 0
                            // and 1; the other two-part getters keep the same order.
                            result.add(header);
                            result.add(singers);
                        }
                    }
                }
            }
            return result;
        }
        catch (QQMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        }
        catch ( Exception exception) {
            exception.printStackTrace();
        }
        // Reached only after a non-QQMusicException was caught and printed above.
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    /**
     * Returns [header, songs] when data is present and not JSON null, and an empty list otherwise;
     * header needs singer_pic, song_sum and singer_name from the top level, and each song needs
     * song_id, song_name and song_play_time.
     */
    ArrayList<Object> getSingerSongsInfo(String url) throws QQMusicException {
        JSONObject jsonObject = null;
        try {
            ArrayList<Object> result = new ArrayList<Object>();
            ArrayList<Object> songs = new ArrayList<Object>();
            HashMap<String, Object> header = new HashMap<String, Object>();

            HashMap song = null;
            if (url != null) {
                    jsonObject = getJsonFromUrl(url);
            }
            if (jsonObject != null) {
                    String ret = jsonObject.optString("ret").toString();
                    if (ret != null ) {
                        DebugLog.debug( "QQ", " Return Value ======== " + ret );
                        if (ret.equalsIgnoreCase("1011")) {
                            throw new QQMusicException(ErrorCode.QQMUSIC_UNAVAILABLE);
                        }
                        if (jsonObject.has("data")) {
                            // A data key holding JSON null is passed over, so such a response
                            // yields an empty list instead of an error.
                            if(!jsonObject.isNull("data")){
                                JSONArray data = jsonObject.getJSONArray("data");
                                // The three header fields are read before the loop, so a missing
                                // one fails the call before any song is parsed.
                                String singerpic = jsonObject.getString("singer_pic").intern();
                                String songsum = jsonObject.getString("song_sum").intern();
                                String singername = jsonObject.getString("singer_name").intern();
                                header.put("singer_pic", singerpic);
                                header.put("song_sum", songsum);
                                header.put("singer_name", singername);
                                if (data != null) {
                                    int i = 0;
                                    while (i < data.length()) {
                                        song = new HashMap();
                                        JSONObject item = data.getJSONObject(i);
                                        song.put("song_id", item.getString("song_id").intern());
                                        song.put("song_name", item.getString("song_name").intern());
                                        song.put("song_play_time", item.getString("song_play_time").intern());
                                        // disk_name and disk_id are optional and are stored under
                                        // album_name and album_id, the keys the other song lists
                                        // use.
                                        if (item.has("disk_name")) {
                                            song.put("album_name", item.getString("disk_name").intern());
                                        }
                                        if (item.has("disk_id")) {
                                            song.put("album_id", item.getString("disk_id").intern());
                                        }
                                        DebugLog.info("QQ", "getSingerSongsInfo: Artists Info Content SongId=" + song.get("song_id").toString().intern() + ", SongName " + song.get("song_name").toString().intern() + ",  playTime=" + song.get("song_play_time").toString().intern() + ", AlbumName=" + song.get("album_name") + ", AlbumPic=" + song.get("album_pic"));

                                        songs.add(song);
                                        i++;
                                    }
                                    result.add(header);
                                    result.add(songs);
                                }
                            }
                        }

                    }
            }
            return result ;
        }catch (QQMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        }catch ( Exception exception ) {
            exception.printStackTrace();
        }
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    /**
     * Returns [header, songs] whenever song_list exists; header holds song_sum and song_num only
     * when each is present and not JSON null, so it can be empty. Each song must carry song_id,
     * singer_name, song_name, song_play_time and album_name, or the call ends as INTERNAL_ERROR.
     */
    ArrayList<Object> getRecommendedSongsInfo( String url ) throws QQMusicException {
        JSONObject jsonObject = null;
        try {
            ArrayList<Object> result = new ArrayList<Object>();
            ArrayList<Object> songs = new ArrayList<Object>();
            HashMap<String, Object> header = new HashMap<String, Object>();
            HashMap song = null;
            if ( url != null ) {
                jsonObject = getJsonFromUrl( url );
            }
            if ( jsonObject != null ) {
                String ret = jsonObject.optString("ret").toString();
                if (ret != null) {
                    DebugLog.debug( "QQ", " Return Value ======== " + ret );
                    if ( ret.equalsIgnoreCase( "1011" ) ) {
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    if (jsonObject.has("song_list")) {
                        JSONArray songList = jsonObject.getJSONArray( "song_list" );
                        String value;
                        if (jsonObject.has("song_sum") && !jsonObject.isNull("song_sum")) {
                            value = jsonObject.getString("song_sum").intern();
                            header.put("song_sum",value);
                        }
                        if (jsonObject.has("song_num") && !jsonObject.isNull("song_num")) {
                            value = jsonObject.getString("song_num").intern();
                            header.put("song_num",value);
                        }
                        if (songList != null) {
                            int i = 0;
                            while (i < songList.length()) {
                                song = new HashMap();
                                JSONObject item = songList.getJSONObject(i);
                                song.put("song_id", item.getString("song_id").intern());
                                song.put("singer_name", item.getString("singer_name").intern());
                                song.put("song_name", item.getString("song_name").intern());
                                song.put("song_play_time", item.getString("song_play_time").intern());
                                song.put( "album_name", item.getString("album_name").intern());

                                DebugLog.info( "Recommended Songs Info Content", song.get("song_id").toString() + "  " + song.get("singer_name") + song.get("song_name").toString() + "  " + song.get("song_play_time").toString() + song.get("album_name") + song.get("album_pic"));
                                songs.add(song);
                                i++;
                            }
                            result.add(header);
                            result.add(songs);
                        }
                    }
                }
            }
            return result;
        } catch (QQMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        } catch ( Exception exception ) {
            exception.printStackTrace();
        }
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    /**
     * Each element of "list" holds a pipe-separated record under "data". The record is passed
     * through StringEscapeUtils.unescapeCsv, then split into seven fields. total_num and cur_num are required once
     * "list" exists.
     */
    ArrayList<Object> searchSongs( String url ) throws QQMusicException {
        JSONObject jsonObject = null;
        try {
            ArrayList<Object> result = new ArrayList<Object>();
            ArrayList<Object> songs = new ArrayList<Object>();
            HashMap<String, Object> header = new HashMap< String, Object>();

            if( url != null ) {
                jsonObject = getJsonFromUrl( url );
            }
            if( jsonObject != null ) {
                String ret = jsonObject.optString("ret").toString();
                if( ret != null ) {
                    DebugLog.debug( "QQ", " Return Value ======== " + ret );
                    if( ret.equalsIgnoreCase("1011") ) {
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    if( jsonObject.has("list") ) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        DebugLog.info( "QQ", "array list from Json Parser " + jsonArray );
                        // Read before any item, so a response with list but no total_num fails as
                        // INTERNAL_ERROR even when the list is empty.
                        String totalNum = jsonObject.getString("total_num").intern();
                        DebugLog.info( "QQ", "Total number of songs in Searched result From Json Parser " + totalNum );
                        header.put("total_num", totalNum);
                        header.put("cur_num", jsonObject.getString("cur_num").intern());
                        if( jsonArray != null ) {
                            int j = 0;
                            while (j < jsonArray.length()) {
                                HashMap song = new HashMap();
                                JSONObject jsonItem = jsonArray.getJSONObject(j);
                                DebugLog.info( "QQ", "Search Result Array Item " + jsonItem );
                                // The record is CSV-unescaped before splitting, so a record
                                // wrapped in double quotes with doubled quotes inside is unwrapped
                                // first.
                                String record = org.apache.commons.lang3.StringEscapeUtils.unescapeCsv( jsonItem.getString("data").intern() );
                                // The header's data entry is overwritten on each pass, so it ends
                                // holding the last record read, skipped ones included, and is
                                // absent for an empty list.
                                header.put("data", record);
                                DebugLog.info( "QQ", "Search results of Songs From Json Parser " + record );
                                // Fields: song id|song name|singer id|singer name|album id|album name|play time
                                String[] fields = record.split("[|]");
                                // Fields past the seventh are ignored, and fields are stored as
                                // split, without trimming or interning.
                                if ( fields.length >= 7 ) {
                                    song.put("song_id", fields[0]);
                                    song.put("song_name", fields[1]);
                                    song.put("singer_id", fields[2]);
                                    song.put("singer_name", fields[3]);
                                    song.put("album_id", fields[4]);
                                    song.put("album_name", fields[5]);
                                    song.put("song_play_time", fields[6]);
                                    DebugLog.info("QQ", "Search Results Songs Info Content " + song.get("song_id").toString() + "  " + song.get("song_name").toString() + song.get("singer_id") + song.get("singer_name") + song.get("album_id") + song.get("album_name") + song.get("album_pic") + "  " + song.get("song_play_time").toString() );
                                    songs.add( song );
                                } else {
                                    DebugLog.info("QQ", "Jsonparser :  One Item skiped " + fields );
                                }
                                j++;
                            }
                        }
                        // The pair is added whenever list exists, even when no record had seven
                        // fields, so callers then get a header and an empty song list.
                        result.add( header );
                        result.add( songs );
                    }

                }
            }
            return result ;
        }
        catch( QQMusicException qqMusicException ) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    /**
     * Returns a flat list of station maps with no header entry, each needing dir_id, dir_name,
     * dir_pic and song_num. A data value that is not an array, JSON null included, makes
     * getJSONArray throw and ends as INTERNAL_ERROR.
     */
    public ArrayList<HashMap<String, Object>> getStationList( String url ) throws QQMusicException {
        try {
            JSONObject jsonObject = null;
            ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
            if ( url != null ) {
                jsonObject = getJsonFromUrl( url );
            }
            if ( jsonObject != null ) {
                String ret = jsonObject.optString("ret").toString();
                if ( ret != null ) {
                    DebugLog.debug( "QQ"," Return Value ======== " + ret );
                    if ( ret.equalsIgnoreCase("1011") ) {
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    if ( jsonObject.has("data") ) {
                        JSONArray stations = jsonObject.getJSONArray( "data" );
                        if ( stations != null ) {
                            int i = 0;
                            while ( i < stations.length() ) {

                                HashMap station = new HashMap();
                                JSONObject item = stations.getJSONObject(i);
                                station.put("dir_id", item.getString("dir_id").intern());
                                station.put("dir_name", item.getString("dir_name").intern());
                                station.put("dir_pic", item.getString("dir_pic").intern());
                                station.put("song_num", item.getString("song_num").intern());
                                DebugLog.info( "QQ", "Station List Info Content: " + station.get("dir_id").toString() + "  " + station.get("dir_name") + station.get("dir_pic").toString() + "  " + station.get("song_num").toString());
                                result.add( station );
                                i++;
                            }
                        }
                    }
                }
            }
            return result;
        } catch( QQMusicException qqMusicException ) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        } catch( Exception exception ) {
            exception.printStackTrace();
        }
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    /**
     * Returns [header, songs] when data is present and not JSON null; header needs dir_id and
     * song_num, and each song needs seven fields from song_id to song_play_time.
     */
    ArrayList<Object> getStationSongList( String url ) throws QQMusicException {
        JSONObject jsonObject = null;
        try {
            String ret;
            ArrayList<Object> result = new ArrayList<Object>();
            ArrayList<Object> songs = new ArrayList<Object>();
            HashMap<String, Object> header = new HashMap<String, Object>();

            HashMap song = null;
            if ( url != null ) {
                jsonObject = getJsonFromUrl( url );
            }
            if ( jsonObject != null ) {
                ret = jsonObject.optString("ret").toString();
                if (ret != null) {
                    DebugLog.debug( "QQ", " Return Value ======== " + ret );
                    if ( ret.equalsIgnoreCase("1011") ) {
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    if ( jsonObject.has("data") ) {
                        if (!jsonObject.isNull("data")) {
                            JSONArray songList = jsonObject.getJSONArray("data");
                            // dir_id and song_num are read before the songs, so a missing one
                            // fails the call before any song is parsed.
                            String dir_id = jsonObject.getString("dir_id").intern();
                            String song_num = jsonObject.getString("song_num").intern();
                            header.put("dir_id", dir_id);
                            header.put("song_num", song_num);
                            if (songList != null) {
                                int i = 0;
                                while (i < songList.length()) {
                                    song = new HashMap();
                                    JSONObject item = songList.getJSONObject(i);
                                    song.put("song_id", item.getString("song_id").intern());
                                    song.put("song_name", item.getString("song_name").intern());
                                    song.put("singer_id", item.getString("singer_id").intern());
                                    song.put("singer_name", item.getString("singer_name").intern());
                                    song.put("album_id", item.getString("album_id").intern());
                                    song.put("album_name", item.getString("album_name").intern());
                                    song.put("song_play_time", item.getString("song_play_time").intern());
                                    // myhot is optional; the stored text is "false" only when the
                                    // value reads exactly "0", so "1" or "2" both give "true".
                                    if (item.has("myhot") && !item.isNull("myhot")) {
                                        boolean notHot = item.getString("myhot").equals("0");
                                        song.put("myhot", notHot ? "false" : "true");
                                    }

                                    DebugLog.info("QQ", "Station SongList Info Content: " + song.get("song_id").toString() + "  " + song.get("song_name").toString() + "  " + song.get("song_play_time").toString() + song.get("album_name") + song.get("album_pic"));
                                    songs.add(song);
                                    i++;
                                }
                                result.add(header);
                                result.add(songs);
                            }
                        }
                    }
                }
            } 
            return result;
        } catch (QQMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        } catch (Exception exception) {
           exception.printStackTrace();
        }
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    /**
     * Returns a map with ret and msg, or an empty map for a null URL; both keys must be present
     * once past the 1011 check.
     */
    public HashMap<String, String> getStatus( String url ) throws QQMusicException {
        JSONObject jsonObject = null;
        HashMap<String, String> result = new HashMap<String, String>();
        try {
        String ret;
            if ( url != null ) {
                jsonObject = getJsonFromUrl( url );
            }
            if ( jsonObject != null )  {
                ret = jsonObject.optString("ret").toString();
                if (ret != null) {
                    DebugLog.debug( "QQ", " Return Value ======== " + ret );
                    if ( ret.equalsIgnoreCase("1011") ) {
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    // Unlike the optString above, getString throws for a missing ret, so a
                    // response without ret ends as INTERNAL_ERROR here.
                    ret = jsonObject.getString("ret").intern();
                    String msg = jsonObject.getString("msg").intern();
                    result.put("ret", ret);
                    result.put("msg", msg);
                }
            }
            return result;
        } catch( QQMusicException qqMusicException ) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        } catch( Exception exception ) {
            exception.printStackTrace();
        }
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    /**
     * The URL is not null-checked, so a null URL ends as INTERNAL_ERROR; ret is read with getInt
     * and must be present and convertible to int. A ret of 0 fills nine required fields plus an
     * optional myhot, and any other value except 1011, such as 1, returns an empty map.
     */
    protected HashMap<String, String> getSongInfo( String url) throws QQMusicException {
        HashMap<String, String> result = new HashMap<String, String>();
        try {
            JSONObject jsonObject = getJsonFromUrl( url );
            int nRet = jsonObject.getInt("ret");
            String retText = String.valueOf(nRet) ;
            // ret is compared as text, so the int 1011 becomes "1011" for the check.
            if ( retText.equalsIgnoreCase("1011") ) {
               throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
            }
            else {
                if ( (jsonObject != null) && ( nRet == 0 ) ) {
                    result.put("song_id", jsonObject.getString("song_id").intern());
                    result.put("song_name", jsonObject.getString("song_name").intern());
                    result.put("song_play_time", jsonObject.getString("song_play_time").intern());
                    result.put("singer_name", jsonObject.getString("singer_name").intern());
                    result.put("song_play_url_ws", jsonObject.getString("song_play_url_ws").intern());
                    result.put("singer_id", jsonObject.getString("singer_id").intern());
                    result.put("album_id", jsonObject.getString("album_id").intern());
                    result.put("album_name", jsonObject.getString("album_name").intern());
                    String albumPic = jsonObject.getString("album_pic").intern();
                    DebugLog.info( "QQ", "Album Pic " + albumPic );
                    result.put( "album_pic", albumPic);

                    // Same myhot rule as the station song list: only "0" maps to "false".
                    if(jsonObject.has("myhot") && !jsonObject.isNull("myhot")) {
                        boolean notHot = jsonObject.getString("myhot").equals("0");
                        result.put("myhot", notHot ? "false" : "true");
                    }
                }
            }
            return result;
        }
        catch ( QQMusicException qqMusicException ) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        }
        catch ( Exception exception ) {
            exception.printStackTrace();
        }
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    /**
     * Returns one single-key map per entry of item, holding its w string; a missing or null item
     * gives an empty list, and an entry without w ends as INTERNAL_ERROR.
     */
    protected ArrayList<HashMap<String, Object>> getSearchHints( String url ) throws QQMusicException {
        try {
            JSONObject jsonObject = null;
            ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
            if ( url != null ) {
                jsonObject = getJsonFromUrl( url );
            }
            if ( jsonObject != null ) {
                String hint;
                String ret = jsonObject.optString("ret").toString();
                if ( ret != null ) {
                    DebugLog.debug( "QQ", " Return Value ======== " + ret );
                    if ( ret.equalsIgnoreCase("1011") ) {
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    if ( jsonObject.has("item") ) {
                        if ( !jsonObject.isNull("item") ) {
                            JSONArray items = jsonObject.getJSONArray("item");
                            if ( items != null ) {
                               int i = 0;
                               while ( i < items.length() ) {
                                   HashMap<String, Object> hintMap = new HashMap< String, Object >();
                                   JSONObject item = items.getJSONObject( i );
                                   hint = item.getString("w").intern();
                                   hintMap.put("w", hint);
                                   result.add( hintMap );
                                   i++;
                               }
                            }
                        }
                    }
                }
            }
            return result;
        } catch ( QQMusicException qqMusicException ) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        } catch ( Exception exception ) {
            exception.printStackTrace();
        }
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    // Escapes every quote, then restores the ones that delimit keys and values
    private String fixJsonQuotes( String json ) {
        if ( json == null || TextUtils.isEmpty( json )) {
            return json;
        }
        // The blanket escape must come first, and each later replace turns an escaped quote back
        // into a plain one only where it touches a brace, comma or colon. For {"k":"say "hi""} the
        // result is {"k":"say \"hi\""}, which parses because the inner quotes stay escaped.
        return json.replace("\"", "\\\"")
                   .replace("{\\\"", "{\"")
                   .replace("\\\" :", "\" :")
                   .replace(",\\\"", ",\"")
                   .replace("\\\"}", "\"}")
                   .replace(":\\\"", ":\"")
                   .replace("\\\",", "\",")
                   .replace("\\\":", "\":");
    }
}
