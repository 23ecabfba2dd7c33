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
 * Converts QQ Music JSON responses into maps and lists of strings. Most list methods return either
 * an empty list or exactly two entries: a header map, then a list of per-item maps. Callers must
 * check the size before indexing.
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
    static URL convertToUrl( String string) {
        URL url = null;
        try {
            String decodedUrl = URLDecoder.decode(string, "UTF-8");
            DebugLog.info( "QQ", "convertToURL() string=" + string + ", decodedURL=" + decodedUrl );
            URL url2 = new URL( string );
            // The seven-argument URI constructor quotes each component separately. getPort()
            // returns -1 when no port is given, which the constructor treats as undefined.
            URI uri = new URI(url2.getProtocol(), url2.getUserInfo(), url2.getHost(), url2.getPort(), URLDecoder.decode(url2.getPath(), "UTF-8"), null, null);
            String rebuilt = uri.toString() + ( url2.getQuery() != null ? "?" + encodeQuery( url2.getQuery() ) : "" ) + ( url2.getRef() != null ? "#" + url2.getRef() : "" );
            url = new URL( rebuilt );
            return url;
        } catch ( Exception exception) {
            exception.printStackTrace();
        }
        return url;
    }

    private static String encodeQuery( String query ) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        String[] pairs = query.split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            int eq = pairs[i].indexOf('=');
            if (eq < 0) {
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
            java.net.URLConnection httpsURLConnection;
            // The prefix test is case-sensitive. Both branches end with the same URLConnection
            // reference, so the rest of the method does not depend on which one ran.
            if ( url.toString().startsWith("https") ) {
                httpsURLConnection = ( HttpsURLConnection ) url.openConnection();
            }
            else {
                httpsURLConnection = url.openConnection();
            }
            // Each limit is 20,000 ms and applies separately to connecting and to each blocking
            // read. A slow body that keeps arriving is not cut off.
            httpsURLConnection.setConnectTimeout( 20000 );
            httpsURLConnection.setReadTimeout( 20000 );
            // The stream is opened before the charset is read, so the response headers are
            // available to getCharset.
            InputStream inputStream = httpsURLConnection.getInputStream();
            try {
                String charset = getCharset(httpsURLConnection);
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
                char[] cbuf = new char[ 1024 ];
                int n = 0;
                // The loop ends only when read returns -1. A chunk shorter than 1024 chars is
                // appended by its actual length n.
                while ( n != -1 ) {
                    n = reader.read(cbuf);
                    if( n != -1) {
                        stringBuilder.append(cbuf, 0, n);
                    }
                }
            }
            finally {
                // Closing the reader also closes the connection's input stream, including when a
                // read throws.
                reader.close();
            }
            String fetchedContent =  org.apache.commons.lang3.StringEscapeUtils.unescapeCsv( stringBuilder.toString() );
            return fetchedContent;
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
            throw new QQMusicException( ErrorCode.CONNECTION_TIMEOUT );
        }
        catch ( Exception exception) {
            exception.printStackTrace();
            throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
        } finally  {
            if ( bufferedReader != null ) {
                try  {
                    bufferedReader.close();
                }
                catch (Exception localException2)
                {
                    localException2.printStackTrace();
                    throw new QQMusicException(localException2);
                }
            }
        }
    }

    /**
     * Returns the last "charset=" parameter of Content-Type, or UTF-8 when there is none or it is
     * empty. For example, "application/json; charset=GBK" gives "GBK". A response with no
     * Content-Type makes split throw, which fetchContent reports as INTERNAL_ERROR.
     */
    private static String getCharset( URLConnection urlConnection) {
        if (urlConnection == null)
        {
            throw new IllegalArgumentException("URLConnection should not be null");
        }
        String[] arrayOfString = urlConnection.getContentType().split(";");
        String result = null;
        for (int i = 0; i < arrayOfString.length; i++)
        {
            String str2 = arrayOfString[i].trim();
            // The parameter name is matched case-insensitively, and the value keeps its original
            // case. The loop does not stop at the first match.
            if (str2.toLowerCase().startsWith("charset=")) {
                result = str2.substring("charset=".length());
            }
        }
        if ((result == null) || ("".equals(result))) {
            result = "UTF-8";
        }
        return result;
    }

    /**
     * Fetches and parses a JSON object. If parsing fails, it retries once on the quote-repaired
     * text. An empty body maps to QQMUSIC_SERVER_NOT_REACHABLE. A failure of the second parse
     * leaves as JSONException, and a bad URL string leaves as MalformedURLException.
     */
    JSONObject getJsonFromUrl( String string) throws QQMusicException, MalformedURLException, JSONException {
        JSONObject jsonObject = null;
        String response = "";
        DebugLog.info( "QQ", "getJSONFromUrl() url= " + string );
        URL url = convertToUrl(string);
        DebugLog.info( "QQ", "convertToURL( url )= " + url );
        try  {
            URL url2 = url != null ? url : new URL(string);
            response = fetchContent(url2);
            DebugLog.info( "QQ", "getJSONFromUrl() Response: " + response);
            JSONObject localJSONObject = new JSONObject(response);
            jsonObject = localJSONObject;
        }
        catch (JSONException json) {
            json.printStackTrace();
            // JSONObject("") throws, so an empty body always lands here rather than parsing as an
            // empty object.
            if (  response.equalsIgnoreCase( "" ) ) {
                throw new QQMusicException( ErrorCode.QQMUSIC_SERVER_NOT_REACHABLE );
            }
            // The retry happens only once. A JSONException from the repaired text is not caught in
            // this method.
            if (( response != null) && ( !TextUtils.isEmpty( response ) )) {
                JSONObject mJsonObject = new JSONObject( fixJsonQuotes ( response ) );
                jsonObject = mJsonObject;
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
     * Result shape: [header with singer_num, list of maps with singer_index, singer_id,
     * singer_name]. A null URL, a missing body or a missing singer_list gives an empty list. A
     * singer_num with no singer_list is dropped.
     */
    ArrayList<Object> getSingerInfo( String string ) throws QQMusicException {
        JSONObject jsonObject = null;
        try {
            HashMap hashMap2;
            HashMap hashMap = null;
            ArrayList<Object> arrayList = new ArrayList<Object>();
            ArrayList<Object> arrayList2 = new ArrayList<Object>();
            if ( string != null ){
                jsonObject = getJsonFromUrl( string );
            }
            if ( jsonObject != null ) {
                // optString returns "" for a missing ret, never null, so the null check always
                // passes and a missing ret is handled like success.
                String string2 = jsonObject.optString("ret").toString();
                if ( string2 != null ) {
                    String string3;
                    DebugLog.debug( "QQ", " Return Value ======== " + string2 );
                    // "1011" is the only ret treated as failure here. A numeric 1011 matches as
                    // well, because optString renders it as text.
                    if ( string2.equalsIgnoreCase("1011") ) {
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    hashMap2 = new HashMap();
                    if ( jsonObject.has("singer_num") ) {
                        string3 = jsonObject.getString( "singer_num") ;
                        hashMap2.put("singer_num", string3.intern());
                    }
                    if ( jsonObject.has("singer_list") ) {
                        // getJSONArray throws when the value is not an array, for example an
                        // explicit JSON null, and that ends as INTERNAL_ERROR.
                        JSONArray jSONArray = jsonObject.getJSONArray( "singer_list" );
                        if ( jSONArray != null ) {
                            int i = 0;
                            while ( i < jSONArray.length() ) {
                                // Every item must carry all three singer fields. One missing field
                                // fails the whole call, not just that item.
                                JSONObject jSONObject = jSONArray.getJSONObject( i );
                                hashMap = new HashMap();
                                hashMap.put("singer_index", jSONObject.getString("singer_index").intern());
                                hashMap.put("singer_id",  jSONObject.getString("singer_id").intern());
                                hashMap.put("singer_name",jSONObject.getString("singer_name").intern() );
                                DebugLog.info( "QQ", "getSingerInfo: Artist Info Content index=" + hashMap.get("singer_index").toString().intern() + "  " + hashMap.get("singer_id").toString().intern() + ", SingerName  " + hashMap.get("singer_name").toString().intern());
                                arrayList2.add(hashMap);
                                i++;
                            }
                            arrayList.add(hashMap2);
                            arrayList.add(arrayList2);
                        }
                    }
                }
            }
            return arrayList;
        }
        catch (QQMusicException localQQMusicException) {
            localQQMusicException.printStackTrace();
            throw localQQMusicException;
        }
        catch ( Exception exception) {
            exception.printStackTrace();
        }
        // Reached only after a non-QQMusicException was caught. The cause is printed but not
        // attached to the thrown exception.
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    /**
     * The header holds singer_pic, song_sum and singer_name from the top level, and all three are
     * required once data is present. Items carry song_id, song_name and song_play_time, plus
     * album_name and album_id when the source has disk_name and disk_id.
     */
    ArrayList<Object> getSingerSongsInfo(String string) throws QQMusicException {
        JSONObject jsonObject = null;
        try {
            ArrayList<Object> arrayList = new ArrayList<Object>();
            ArrayList<Object> arrayList2 = new ArrayList<Object>();
            HashMap<String, Object> hashMap = new HashMap<String, Object>();

            HashMap hashMap2 = null;
            if (string != null) {
                    jsonObject = getJsonFromUrl(string);
            }
            if (jsonObject != null) {
                    String string2 = jsonObject.optString("ret").toString();
                    if (string2 != null ) {
                        DebugLog.debug( "QQ", " Return Value ======== " + string2 );
                        if (string2.equalsIgnoreCase("1011")) {
                            throw new QQMusicException(ErrorCode.QQMUSIC_UNAVAILABLE);
                        }
                        if (jsonObject.has("data")) {
                            // A JSON null data gives an empty list instead of the INTERNAL_ERROR
                            // that getJSONArray would cause.
                            if(!jsonObject.isNull("data")){
                                JSONArray jSONArray2 = jsonObject.getJSONArray("data");
                                String singerpic = jsonObject.getString("singer_pic").intern();
                                String songsum = jsonObject.getString("song_sum").intern();
                                String singername = jsonObject.getString("singer_name").intern();
                                hashMap.put("singer_pic", singerpic);
                                hashMap.put("song_sum", songsum);
                                hashMap.put("singer_name", singername);
                                if (jSONArray2 != null) {
                                    int i = 0;
                                    while (i < jSONArray2.length()) {
                                        hashMap2 = new HashMap();
                                        JSONObject jSONObject2 = jSONArray2.getJSONObject(i);
                                        hashMap2.put("song_id", jSONObject2.getString("song_id").intern());
                                        hashMap2.put("song_name", jSONObject2.getString("song_name").intern());
                                        hashMap2.put("song_play_time", jSONObject2.getString("song_play_time").intern());
                                        if (jSONObject2.has("disk_name")) {
                                            // disk_name and disk_id are stored under album_name
                                            // and album_id, the keys the other methods use.
                                            hashMap2.put("album_name", jSONObject2.getString("disk_name").intern());
                                        }
                                        if (jSONObject2.has("disk_id")) {
                                            hashMap2.put("album_id", jSONObject2.getString("disk_id").intern());
                                        }
                                        // The optional album fields may be absent. String
                                        // concatenation prints them as null without throwing.
                                        DebugLog.info("QQ", "getSingerSongsInfo: Artists Info Content SongId=" + hashMap2.get("song_id").toString().intern() + ", SongName " + hashMap2.get("song_name").toString().intern() + ",  playTime=" + hashMap2.get("song_play_time").toString().intern() + ", AlbumName=" + hashMap2.get("album_name") + ", AlbumPic=" + hashMap2.get("album_pic"));

                                        arrayList2.add(hashMap2);
                                        i++;
                                    }
                                    arrayList.add(hashMap);
                                    arrayList.add(arrayList2);
                                }
                            }
                        }

                    }
            }
            return arrayList ;
        }catch (QQMusicException localQQMusicException) {
            localQQMusicException.printStackTrace();
            throw localQQMusicException;
        }catch ( Exception exception ) {
            exception.printStackTrace();
        }
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    /**
     * song_sum and song_num are optional header fields. Each item requires song_id, singer_name,
     * song_name, song_play_time and album_name.
     */
    ArrayList<Object> getRecommendedSongsInfo( String string ) throws QQMusicException {
        JSONObject jsonObject = null;
        try {
            ArrayList<Object> arrayList = new ArrayList<Object>();
            ArrayList<Object> arrayList2 = new ArrayList<Object>();
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            HashMap hashMap2 = null;
            if ( string != null ) {
                jsonObject = getJsonFromUrl( string );
            }
            if ( jsonObject != null ) {
                String string2 = jsonObject.optString("ret").toString();
                if (string2 != null) {
                    DebugLog.debug( "QQ", " Return Value ======== " + string2 );
                    if ( string2.equalsIgnoreCase( "1011" ) ) {
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    if (jsonObject.has("song_list")) {
                        JSONArray jSONArray2 = jsonObject.getJSONArray( "song_list" );
                        String string3;
                        // has() is also true for an explicit JSON null. The isNull check keeps
                        // such a field out of the header map.
                        if (jsonObject.has("song_sum") && !jsonObject.isNull("song_sum")) {
                            string3 = jsonObject.getString("song_sum").intern();
                            hashMap.put("song_sum",string3);
                        }
                        if (jsonObject.has("song_num") && !jsonObject.isNull("song_num")) {
                            string3 = jsonObject.getString("song_num").intern();
                            hashMap.put("song_num",string3);
                        }
                        if (jSONArray2 != null) {
                            int i = 0;
                            while (i < jSONArray2.length()) {
                                hashMap2 = new HashMap();
                                JSONObject jSONObject2 = jSONArray2.getJSONObject(i);
                                hashMap2.put("song_id", jSONObject2.getString("song_id").intern());
                                hashMap2.put("singer_name", jSONObject2.getString("singer_name").intern());
                                hashMap2.put("song_name", jSONObject2.getString("song_name").intern());
                                hashMap2.put("song_play_time", jSONObject2.getString("song_play_time").intern());
                                hashMap2.put( "album_name", jSONObject2.getString("album_name").intern());

                                DebugLog.info( "Recommended Songs Info Content", hashMap2.get("song_id").toString() + "  " + hashMap2.get("singer_name") + hashMap2.get("song_name").toString() + "  " + hashMap2.get("song_play_time").toString() + hashMap2.get("album_name") + hashMap2.get("album_pic"));
                                arrayList2.add(hashMap2);
                                i++;
                            }
                            arrayList.add(hashMap);
                            arrayList.add(arrayList2);
                        }
                    }
                }
            }
            return arrayList;
        } catch (QQMusicException localQQMusicException) {
            localQQMusicException.printStackTrace();
            throw localQQMusicException;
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
    ArrayList<Object> searchSongs( String string ) throws QQMusicException {
        JSONObject jsonObject = null;
        try {
            ArrayList<Object> arrayList = new ArrayList<Object>();
            ArrayList<Object> arrayList2 = new ArrayList<Object>();
            HashMap<String, Object> hashMap = new HashMap< String, Object>();

            if( string != null ) {
                jsonObject = getJsonFromUrl( string );
            }
            if( jsonObject != null ) {
                String string2 = jsonObject.optString("ret").toString();
                if( string2 != null ) {
                    DebugLog.debug( "QQ", " Return Value ======== " + string2 );
                    if( string2.equalsIgnoreCase("1011") ) {
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    if( jsonObject.has("list") ) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        DebugLog.info( "QQ", "array list from Json Parser " + jsonArray );
                        String string3 = jsonObject.getString("total_num").intern();
                        DebugLog.info( "QQ", "Total number of songs in Searched result From Json Parser " + string3 );
                        hashMap.put("total_num", string3);
                        hashMap.put("cur_num", jsonObject.getString("cur_num").intern());
                        if( jsonArray != null ) {
                            int j = 0;
                            while (j < jsonArray.length()) {
                                HashMap hashMap4 = new HashMap();
                                JSONObject jsonItem = jsonArray.getJSONObject(j);
                                DebugLog.info( "QQ", "Search Result Array Item " + jsonItem );
                                String string4 = org.apache.commons.lang3.StringEscapeUtils.unescapeCsv( jsonItem.getString("data").intern() );
                                // This header key is overwritten on every item. After the loop it
                                // holds the last record, or is absent when the list is empty.
                                hashMap.put("data", string4);
                                DebugLog.info( "QQ", "Search results of Songs From Json Parser " + string4 );
                                // Fields: song id|song name|singer id|singer name|album id|album name|play time
                                String[] arrayOfString1 = string4.split("[|]");
                                // "[|]" matches a literal pipe, whereas a bare "|" would split
                                // between every character. split drops trailing empty fields, so
                                // "1|a|2|b|3|c|" yields 6 parts and the record is skipped. Fields
                                // past the seventh are ignored.
                                if ( arrayOfString1.length >= 7 ) {
                                    hashMap4.put("song_id", arrayOfString1[0]);
                                    hashMap4.put("song_name", arrayOfString1[1]);
                                    hashMap4.put("singer_id", arrayOfString1[2]);
                                    hashMap4.put("singer_name", arrayOfString1[3]);
                                    hashMap4.put("album_id", arrayOfString1[4]);
                                    hashMap4.put("album_name", arrayOfString1[5]);
                                    hashMap4.put("song_play_time", arrayOfString1[6]);
                                    DebugLog.info("QQ", "Search Results Songs Info Content " + hashMap4.get("song_id").toString() + "  " + hashMap4.get("song_name").toString() + hashMap4.get("singer_id") + hashMap4.get("singer_name") + hashMap4.get("album_id") + hashMap4.get("album_name") + hashMap4.get("album_pic") + "  " + hashMap4.get("song_play_time").toString() );
                                    arrayList2.add( hashMap4 );
                                } else {
                                    DebugLog.info("QQ", "Jsonparser :  One Item skiped " + arrayOfString1 );
                                }
                                j++;
                            }
                        }
                        // Unlike the other methods, the header and list are added whenever "list"
                        // exists, even when no record had seven fields.
                        arrayList.add( hashMap );
                        arrayList.add( arrayList2 );
                    }

                }
            }
            return arrayList ;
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
     * Returns a flat list with no header entry. Each map needs dir_id, dir_name, dir_pic and
     * song_num. A missing "data" gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> getStationList( String string ) throws QQMusicException {
        try {
            JSONObject jsonObject = null;
            ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
            if ( string != null ) {
                jsonObject = getJsonFromUrl( string );
            }
            if ( jsonObject != null ) {
                String string2 = jsonObject.optString("ret").toString();
                if ( string2 != null ) {
                    DebugLog.debug( "QQ"," Return Value ======== " + string2 );
                    if ( string2.equalsIgnoreCase("1011") ) {
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    if ( jsonObject.has("data") ) {
                        JSONArray jSONArray2 = jsonObject.getJSONArray( "data" );
                        if ( jSONArray2 != null ) {
                            int i = 0;
                            while ( i < jSONArray2.length() ) {

                                HashMap hashMap2 = new HashMap();
                                JSONObject jSONObject2 = jSONArray2.getJSONObject(i);
                                hashMap2.put("dir_id", jSONObject2.getString("dir_id").intern());
                                hashMap2.put("dir_name", jSONObject2.getString("dir_name").intern());
                                hashMap2.put("dir_pic", jSONObject2.getString("dir_pic").intern());
                                hashMap2.put("song_num", jSONObject2.getString("song_num").intern());
                                DebugLog.info( "QQ", "Station List Info Content: " + hashMap2.get("dir_id").toString() + "  " + hashMap2.get("dir_name") + hashMap2.get("dir_pic").toString() + "  " + hashMap2.get("song_num").toString());
                                arrayList.add( hashMap2 );
                                i++;
                            }
                        }
                    }
                }
            }
            return arrayList;
        } catch( QQMusicException qqMusicException ) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        } catch( Exception exception ) {
            exception.printStackTrace();
        }
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    /**
     * The header holds dir_id and song_num, both required when data is non-null. Items need seven
     * song fields and may carry myhot.
     */
    ArrayList<Object> getStationSongList( String string ) throws QQMusicException {
        JSONObject jsonObject1 = null;
        try {
            String string2;
            ArrayList<Object> arrayList1 = new ArrayList<Object>();
            ArrayList<Object> arrayList2 = new ArrayList<Object>();
            HashMap<String, Object> hashMap1 = new HashMap<String, Object>();

            HashMap hashMap = null;
            if ( string != null ) {
                jsonObject1 = getJsonFromUrl( string );
            }
            if ( jsonObject1 != null ) {
                string2 = jsonObject1.optString("ret").toString();
                if (string2 != null) {
                    DebugLog.debug( "QQ", " Return Value ======== " + string2 );
                    if ( string2.equalsIgnoreCase("1011") ) {
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    if ( jsonObject1.has("data") ) {
                        if (!jsonObject1.isNull("data")) {
                            JSONArray jSONArray2 = jsonObject1.getJSONArray("data");
                            String dir_id = jsonObject1.getString("dir_id").intern();
                            String song_num = jsonObject1.getString("song_num").intern();
                            hashMap1.put("dir_id", dir_id);
                            hashMap1.put("song_num", song_num);
                            if (jSONArray2 != null) {
                                int i = 0;
                                while (i < jSONArray2.length()) {
                                    hashMap = new HashMap();
                                    JSONObject jSONObject2 = jSONArray2.getJSONObject(i);
                                    hashMap.put("song_id", jSONObject2.getString("song_id").intern());
                                    hashMap.put("song_name", jSONObject2.getString("song_name").intern());
                                    hashMap.put("singer_id", jSONObject2.getString("singer_id").intern());
                                    hashMap.put("singer_name", jSONObject2.getString("singer_name").intern());
                                    hashMap.put("album_id", jSONObject2.getString("album_id").intern());
                                    hashMap.put("album_name", jSONObject2.getString("album_name").intern());
                                    hashMap.put("song_play_time", jSONObject2.getString("song_play_time").intern());
                                    if (jSONObject2.has("myhot") && !jSONObject2.isNull("myhot")) {
                                        // Only the exact text "0" maps to "false". Any other
                                        // value, including "" or "2", maps to "true". When myhot
                                        // is absent or null, the key is left out.
                                        boolean string4 = jSONObject2.getString("myhot").equals("0");
                                        hashMap.put("myhot", string4 ? "false" : "true");
                                    }

                                    DebugLog.info("QQ", "Station SongList Info Content: " + hashMap.get("song_id").toString() + "  " + hashMap.get("song_name").toString() + "  " + hashMap.get("song_play_time").toString() + hashMap.get("album_name") + hashMap.get("album_pic"));
                                    arrayList2.add(hashMap);
                                    i++;
                                }
                                arrayList1.add(hashMap1);
                                arrayList1.add(arrayList2);
                            }
                        }
                    }
                }
            } 
            return arrayList1;
        } catch (QQMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        } catch (Exception exception) {
           exception.printStackTrace();
        }
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    /**
     * Returns ret and msg as strings, or an empty map when the URL is null.
     */
    public HashMap<String, String> getStatus( String string ) throws QQMusicException {
        JSONObject jsonObject = null;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
        String string2;
            if ( string != null ) {
                jsonObject = getJsonFromUrl( string );
            }
            if ( jsonObject != null )  {
                string2 = jsonObject.optString("ret").toString();
                if (string2 != null) {
                    DebugLog.debug( "QQ", " Return Value ======== " + string2 );
                    if ( string2.equalsIgnoreCase("1011") ) {
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    // Unlike optString above, getString throws when ret or msg is missing, which
                    // ends as INTERNAL_ERROR.
                    string2 = jsonObject.getString("ret").intern();
                    String string3 = jsonObject.getString("msg").intern();
                    hashMap.put("ret", string2);
                    hashMap.put("msg", string3);
                }
            }
            return hashMap;
        } catch( QQMusicException qqMusicException ) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        } catch( Exception exception ) {
            exception.printStackTrace();
        }
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    /**
     * There is no header/list wrapping here. The fields are filled only when ret is 0. Any other
     * ret except 1011 gives an empty map.
     */
    protected HashMap<String, String> getSongInfo( String string) throws QQMusicException {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            JSONObject jsonObject = getJsonFromUrl( string );
            // getInt also accepts a numeric string such as "0". A missing or non-numeric ret
            // throws and ends as INTERNAL_ERROR.
            int nRet = jsonObject.getInt("ret");
            String string2 = String.valueOf(nRet) ;
            if ( string2.equalsIgnoreCase("1011") ) {
               throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
            }
            else {
                if ( (jsonObject != null) && ( nRet == 0 ) ) {
                    hashMap.put("song_id", jsonObject.getString("song_id").intern());
                    hashMap.put("song_name", jsonObject.getString("song_name").intern());
                    hashMap.put("song_play_time", jsonObject.getString("song_play_time").intern());
                    hashMap.put("singer_name", jsonObject.getString("singer_name").intern());
                    hashMap.put("song_play_url_ws", jsonObject.getString("song_play_url_ws").intern());
                    hashMap.put("singer_id", jsonObject.getString("singer_id").intern());
                    hashMap.put("album_id", jsonObject.getString("album_id").intern());
                    hashMap.put("album_name", jsonObject.getString("album_name").intern());
                    String string3 = jsonObject.getString("album_pic").intern();
                    DebugLog.info( "QQ", "Album Pic " + string3 );
                    hashMap.put( "album_pic", string3);

                    if(jsonObject.has("myhot") && !jsonObject.isNull("myhot")) {
                        boolean string4 = jsonObject.getString("myhot").equals("0");
                        hashMap.put("myhot", string4 ? "false" : "true");
                    }
                }
            }
            return hashMap;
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
     * Each map holds only the hint text under "w". A null URL, or a missing or null "item", gives
     * an empty list.
     */
    protected ArrayList<HashMap<String, Object>> getSearchHints( String string ) throws QQMusicException {
        try {
            JSONObject jsonObject = null;
            ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
            if ( string != null ) {
                jsonObject = getJsonFromUrl( string );
            }
            if ( jsonObject != null ) {
                String string3;
                String string2 = jsonObject.optString("ret").toString();
                if ( string2 != null ) {
                    DebugLog.debug( "QQ", " Return Value ======== " + string2 );
                    if ( string2.equalsIgnoreCase("1011") ) {
                        throw new QQMusicException( ErrorCode.QQMUSIC_UNAVAILABLE );
                    }
                    if ( jsonObject.has("item") ) {
                        if ( !jsonObject.isNull("item") ) {
                            JSONArray jSONArray2 = jsonObject.getJSONArray("item");
                            if ( jSONArray2 != null ) {
                               int i = 0;
                               while ( i < jSONArray2.length() ) {
                                   HashMap<String, Object> hashMap2 = new HashMap< String, Object >();
                                   JSONObject jSONObject2 = jSONArray2.getJSONObject( i );
                                   string3 = jSONObject2.getString("w").intern();
                                   hashMap2.put("w", string3);
                                   arrayList.add( hashMap2 );
                                   i++;
                               }
                            }
                        }
                    }
                }
            }
            return arrayList;
        } catch ( QQMusicException localQQMusicException ) {
            localQQMusicException.printStackTrace();
            throw localQQMusicException;
        } catch ( Exception localException ) {
            localException.printStackTrace();
        }
        throw new QQMusicException( ErrorCode.INTERNAL_ERROR );
    }

    // Escapes every quote, then restores the ones that delimit keys and values
    private String fixJsonQuotes( String json ) {
        // Null and empty input are returned unchanged.
        if ( json == null || TextUtils.isEmpty( json )) {
            return json;
        }
        // Example: {"t":"a "b" c"} first becomes fully escaped, and the delimiter pairs are then
        // restored, giving {"t":"a \"b\" c"}. Only quotes next to braces, colons or commas are
        // restored, so an embedded quote in that position stays bare.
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
