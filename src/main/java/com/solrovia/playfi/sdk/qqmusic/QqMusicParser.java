/*
 * Turns loosely typed QQ Music responses, made of nested ArrayLists and HashMaps of Objects, into
 * Player, ArtistResultSet2 and StationInfoResultSet objects. Most song lists go through
 * parseTracks, which takes the header map from slot 0 and the item maps from slot 1, and lets two
 * callbacks fill the summary counts and build each TrackInfo. Track builders set the song id
 * before calling songUrl, which derives the URL from it through the SongUrlProvider singleton.
 * Values are read with get(...).toString(), so a missing required key throws NullPointerException
 * and a slot of the wrong type throws ClassCastException.
 */
package com.solrovia.playfi.sdk.qqmusic;

import java.util.ArrayList;
import java.util.HashMap;

class QqMusicParser {

    /** Reads the summary fields of the header map into the result. */
    private interface HeaderReader {
        void read(Player result, HashMap<String, Object> header);
    }

    /** Reads one per-item map into a track; the header map is at hand. */
    private interface TrackReader {
        TrackInfo read(HashMap<String, Object> header, HashMap<String, Object> item);
    }

    /**
     * The tracks of a list whose index 0 is the header map and index 1 the per-item maps, slot i holding item i.
     * Null or empty input returns a Player with no tracks array set.
     */
    private static Player parseTracks(final ArrayList<Object> songs, HeaderReader headerReader, TrackReader trackReader) {
        final Player trackResultSet = new Player();
        if (songs != null && songs.size() > 0) {
            final HashMap<String, Object> header = (HashMap<String, Object>) songs.get(0);
            // Needs at least two slots; a one-element list throws IndexOutOfBoundsException here.
            final ArrayList<Object> songsArrayList = (ArrayList<Object>) songs.get(1);
            // The array is sized from the item list and set before reading, so getTracks() in the
            // loop returns this same array; two item maps give a length-2 array whose slot 1 is
            // built from item 1.
            trackResultSet.setTracks(new TrackInfo[songsArrayList.size()]);
            // Header counts are read before any item, so a missing header key aborts the parse
            // before any track is built.
            headerReader.read(trackResultSet, header);
            for (int i = 0; i < songsArrayList.size(); i++) {
                trackResultSet.getTracks()[i] = trackReader.read(header, (HashMap<String, Object>) songsArrayList.get(i));
            }
            DebugLog.info("QQ", "Songs arraylist from QQMParser " + trackResultSet.toString());
        }
        return trackResultSet;
    }

    /** The URL of the song, built with the given second argument. */
    private static String songUrl(TrackInfo trackInfo, int kind, String caller) {
        // Passes the song id and the kind number to the provider's urlBuilder, so the id must
        // already be set on trackInfo; the caller name only labels the log line.
        final String url = SongUrlProvider.getInstance().urlBuilder.getSongUrl(trackInfo.getSongId(), kind);
        DebugLog.info("QQ", caller + ": SongUrl = " + url);
        return url;
    }

    ArtistResultSet2 parseArtists(final ArrayList<Object> singers) {

        final ArtistResultSet2 artists = new ArtistResultSet2();
        if (singers != null && singers.size() > 0) {
            // The count comes from the header value's text through Integer.valueOf, so text such
            // as "12.0" throws NumberFormatException; the array is sized from the list, not from
            // this count, so the two may differ.
            final int singerNum = Integer.valueOf(((HashMap<String, Object>) singers.get(0)).get("singer_num").toString());
            artists.setSingerNum(singerNum);
            final ArrayList<Object> singerList = (ArrayList<Object>) singers.get(1);
            artists.setArtists(new ArtistInfo[singerList.size()]);

            for (int i = 0; i < singerList.size(); i++) {
                final ArtistInfo artistInfo = new ArtistInfo();
                final HashMap<String, Object> item = (HashMap<String, Object>) singerList.get(i);
                // Each item needs singer_index, singer_id and singer_name; any missing key throws
                // NullPointerException.
                artistInfo.setSingerIndex(item.get("singer_index").toString());
                artistInfo.setSingerId(item.get("singer_id").toString());
                artistInfo.setSingerName(item.get("singer_name").toString());
                DebugLog.info("Artists details ", artistInfo.getSingerIndex() + artistInfo.getSingerId() + " " + artistInfo.getSingerName());
                artists.getArtists()[i] = artistInfo;
            }
        }

        return artists;
    }

    Player parseSongs(final ArrayList<Object> songs) {
        // The header's song_sum becomes the total; no current count is set.
        return parseTracks(songs, (result, header) -> result.setTotalNum(header.get("song_sum").toString()), (header, item) -> {
            final TrackInfo trackInfo = new TrackInfo();
            trackInfo.setSongId(item.get("song_id").toString());
            trackInfo.setSongName(item.get("song_name").toString());
            trackInfo.setSongPlayTime(item.get("song_play_time").toString());

            // album_name is checked only for presence, so a key mapped to null still throws, while
            // album_id is skipped when absent or null.
            if (item.containsKey("album_name")) {
                trackInfo.setAlbumName(item.get("album_name").toString());
            }

            if (item.containsKey("album_id") && item.get("album_id") != null) {
                trackInfo.setAlbumId(item.get("album_id").toString());
            }

            // Built after setSongId, with kind 4 where the other list parsers pass 1.
            trackInfo.setSongUrl(songUrl(trackInfo, 4, "getArtistSongsInfo"));
            // Singer picture and name come from the header, so every track in the list shares
            // them.
            trackInfo.setSingerPic(header.get("singer_pic").toString());
            trackInfo.setSingerName(header.get("singer_name").toString());
            return trackInfo;
        });
    }

    Player parseRecommendedSongs(final ArrayList<Object> songs) {
        return parseTracks(songs, (result, header) -> {
            result.setTotalNum(header.get("song_sum").toString());
            // currentNum stays null when song_num is absent or null, while song_sum is required.
            result.setCurrentNum(header.get("song_num") != null ? header.get("song_num").toString() : null);
        }, (header, item) -> {
            final TrackInfo trackInfo = new TrackInfo();
            trackInfo.setSongId(item.get("song_id").toString());
            // Unlike parseSongs, the singer name comes from each item, and album_name is required.
            trackInfo.setSingerName(item.get("singer_name").toString());
            trackInfo.setSongName(item.get("song_name").toString());
            trackInfo.setSongPlayTime(item.get("song_play_time").toString());
            trackInfo.setAlbumName(item.get("album_name").toString());
            trackInfo.setSongUrl(songUrl(trackInfo, 1, "getSongRecommendInfo"));
            return trackInfo;
        });
    }

    Player parseSearchResults(final ArrayList<Object> results) {
        // Null input is only logged; parseTracks then returns a Player with no tracks array.
        if (results == null) {
            DebugLog.warn("QQ", "getSearchResultsInfo():  searchResultInfo = null");
        }
        return parseTracks(results, (result, header) -> {
            result.setTotalNum(header.get("total_num").toString());
            result.setCurrentNum(header.get("cur_num").toString());
        }, (header, item) -> {
            final TrackInfo trackInfo = new TrackInfo();
            trackInfo.setSongId(item.get("song_id").toString());
            trackInfo.setSongName(item.get("song_name").toString());
            trackInfo.setSingerId(item.get("singer_id").toString());
            trackInfo.setSingerName(item.get("singer_name").toString());
            trackInfo.setAlbumId(item.get("album_id").toString());
            trackInfo.setAlbumName(item.get("album_name").toString());
            trackInfo.setSongPlayTime(item.get("song_play_time").toString());
            trackInfo.setSongUrl(songUrl(trackInfo, 1, "getSearchResultsInfo"));
            return trackInfo;
        });
    }

    /**
     * Reads a map of strings without toString calls, so a missing key leaves that field null
     * instead of throwing; the URL is taken as given from song_play_url_ws rather than built
     * through songUrl.
     */
    protected TrackInfo parseSong(final HashMap<String, String> nodeInfo) {
        final TrackInfo track = new TrackInfo();
        track.setAlbumId(nodeInfo.get("album_id"));
        track.setFullInfo(true);
        track.setSingerName(nodeInfo.get("singer_name"));
        track.setSingerId(nodeInfo.get("singer_id"));
        track.setAlbumName(nodeInfo.get("album_name"));
        track.setAlbumPic(nodeInfo.get("album_pic"));
        track.setSongId(nodeInfo.get("song_id"));
        track.setSongName(nodeInfo.get("song_name"));
        track.setSongUrl(nodeInfo.get("song_play_url_ws"));
        track.setSongPlayTime(nodeInfo.get("song_play_time"));

        // myhot is set only when the key exists: "TRUE" or "true" gives true, any other text
        // false, and a key mapped to null throws NullPointerException; without the key the track
        // keeps its default.
        if(nodeInfo.containsKey("myhot")) {
            if(nodeInfo.get("myhot").equalsIgnoreCase("true")) {
                track.setMyHot(true);
            }
            else{
                track.setMyHot(false);
            }
        }

        return track;
    }

    protected StationInfoResultSet parseStations(final ArrayList<HashMap<String, Object>> stations) {
        final StationInfoResultSet result = new StationInfoResultSet();
        // Null input leaves stations unset, while an empty list gives a zero-length array.
        if(stations != null){
            final StationInfo[] stationInfos = new StationInfo[stations.size()];
            result.setStations(stationInfos);
            for (int i = 0; i < stations.size(); i++) {
                final StationInfo stationInfo = new StationInfo();

                final HashMap<String, Object> item = stations.get(i);
                // Each station map needs dir_id, dir_name, dir_pic and song_num; a missing key
                // throws NullPointerException.
                stationInfo.setDirId(item.get("dir_id").toString());
                stationInfo.setDirName(item.get("dir_name").toString());
                stationInfo.setDirPic(item.get("dir_pic").toString());
                stationInfo.setSongNum(item.get("song_num").toString());
                DebugLog.info("Artists details ", stationInfo.getDirId() + stationInfo.getDirName() + " " + stationInfo.getDirPic() + " " + stationInfo.getSongNum());
                result.getStations()[i] = stationInfo;
            }
        }

        return result;
    }

    protected Player parseStationSongs(final ArrayList<Object> songs) {
        // Here the header's song_num, not song_sum, becomes the total.
        return parseTracks(songs, (result, header) -> result.setTotalNum(header.get("song_num").toString()), (header, item) -> {
            final TrackInfo trackInfo = new TrackInfo();
            trackInfo.setSongId(item.get("song_id").toString());
            trackInfo.setSongName(item.get("song_name").toString());
            trackInfo.setSingerId(item.get("singer_id").toString());
            trackInfo.setSingerName(item.get("singer_name").toString());
            trackInfo.setSongPlayTime(item.get("song_play_time").toString());
            trackInfo.setAlbumId(item.get("album_id").toString());
            trackInfo.setAlbumName(item.get("album_name").toString());
            if (item.containsKey("myhot")) {
                trackInfo.setMyHot(item.get("myhot").toString().equalsIgnoreCase("true"));
            }
            // dir_id comes from the header, so when it is present and non-null every track in the
            // list gets the same value.
            if (header.containsKey("dir_id") && header.get("dir_id") != null) {
                trackInfo.setDirId(header.get("dir_id").toString());
            }
            trackInfo.setSongUrl(songUrl(trackInfo, 1, "getStationSongList"));
            return trackInfo;
        });
    }

    /**
     * Builds a track list whose song names are taken from the "w" entry of each item.
     */
    public Player parseSongList(final ArrayList<HashMap<String,Object>> response) {
        // No null check: a null response throws NullPointerException, and each item must have a
        // "w" entry.
        final Player songList = new Player();
        songList.setTracks(new TrackInfo[response.size()]);
        for (int i = 0; i < response.size(); i++) {
            final TrackInfo trackInfo = new TrackInfo();
            final Object songData = response.get(i).get("w");
            trackInfo.setSongName(songData.toString());
            // For [{w=a}, {w=b}] the result holds two tracks named a and b, with only the song
            // names set.
            songList.getTracks()[i] = trackInfo;
        }

        return songList;
    }
}
