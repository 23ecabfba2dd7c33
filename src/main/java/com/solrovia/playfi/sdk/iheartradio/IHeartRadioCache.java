/*
 * Wraps one SQLite database opened through IHeartRadioDbHelper: load must run before any other
 * method, and release closes it. Writes turn model objects into ContentValues, and reads rebuild
 * model objects and wrap them in data sets. Stations link to markets and to genres through two
 * join tables, which insertLiveStation rewrites on every insert and which the two id queries read
 * back. Station, genre, state and city inserts use CONFLICT_REPLACE, so a row that clashes on a
 * uniqueness constraint is replaced rather than rejected.
 */
package com.solrovia.playfi.sdk.iheartradio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Local copy of the live station, genre, state and city lists in the tables of
 * IHeartRadioDbHelper, so browsing by location or genre needs no service call. A station is
 * found by city through the ids of its markets and by genre through its genre ids.
 */
class IHeartRadioCache {

    private final IHeartRadioDbHelper dbHelper;
    /**
     * Null until load and again after release, and every query and write goes through it.
     */
    private SQLiteDatabase db;

    IHeartRadioCache(Context context) {
        dbHelper = new IHeartRadioDbHelper(context);
    }

    void load() {
        db = dbHelper.getWritableDatabase();
    }

    void release() {
        // Closing the helper closes the database, and db is nulled so later calls throw
        // NullPointerException instead of using a closed handle.
        dbHelper.close();
        db = null;
    }

    long insertLiveStation(LiveStation station) {
        // The station's old market and genre links are deleted first, so inserting the same
        // station again replaces its links; without this, every repeat insert would add another
        // copy of each link row.
        db.delete("iheartradio_stations_markets", "station_id = ?", new String[]{String.valueOf(station.getId())});
        db.delete("iheartradio_stations_genres", "station_id = ?", new String[]{String.valueOf(station.getId())});
        // A null markets or genres list leaves the station with no links of that kind, because the
        // deletes above have already run.
        if (station.getMarkets() != null) {
            for (MarketDataSet market : station.getMarkets()) {
                ContentValues values = new ContentValues();
                values.put("stations_market_id", market.getMarketId());
                values.put("station_id", station.getId());
                values.put("stations_market_count", market.getCount());
                values.put("stations_market_name", market.getCity());
                values.put("stations_market_state", market.getStateName());
                values.put("stations_market_state_abbreviation", market.getStateAbbreviation());
                // The state id is stored as text, matching how getCachedStates and queryCities
                // read state ids back with getString.
                values.put("stations_market_state_id", String.valueOf(market.getStateId()));
                db.insert("iheartradio_stations_markets", null, values);
            }
        }
        if (station.getGenres() != null) {
            for (Genre genre : station.getGenres()) {
                ContentValues values = new ContentValues();
                values.put("stations_genre_id", genre.getGenreId());
                values.put("stations_genre_name", genre.getGenreName());
                values.put("stations_genre_sort_index", genre.getRank());
                values.put("station_id", station.getId());
                db.insert("iheartradio_stations_genres", null, values);
            }
        }
        // The station row goes in last, and the result is the new row id, or -1 when the insert
        // fails.
        return db.insertWithOnConflict("iheartradio_live_station_list", null, stationValues(station), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Unlike insertLiveStation, this rewrites only the station row and leaves its market and genre
     * links as they are; it returns the number of rows matched, 0 when the id is not cached.
     */
    int updateLiveStation(LiveStation station) {
        return db.update("iheartradio_live_station_list", stationValues(station), "station_id = ?", new String[]{String.valueOf(station.getId())});
    }

    private ContentValues stationValues(LiveStation station) {
        ContentValues values = new ContentValues();
        values.put("station_id", station.getId());
        values.put("station_count", station.getCount());
        values.put("station_cume", String.valueOf(station.getCume()));
        values.put("station_band", station.getBand());
        values.put("station_call_letter", station.getCallLetters());
        values.put("station_description", station.getDescription());
        values.put("station_format", station.getFormat());
        values.put("station_frequency", station.getFreq());
        // The boolean is stored as 1 or 0.
        values.put("station_is_active", station.isActive() ? 1 : 0);
        values.put("station_logo", station.getLogo());
        values.put("station_modified", station.getModified());
        values.put("station_name", station.getName());
        values.put("station_stream_hls", station.getHlsStream());
        values.put("station_stream_pls", station.getPlsStream());
        values.put("station_stream_secure_rtmp", station.getSecureRtmpStream());
        values.put("station_stream_shoutcast", station.getShoutcastStream());
        values.put("station_website", station.getWebsite());
        return values;
    }

    LiveStation getCachedLiveStation(String id) {
        LiveStation station = null;
        // Only the columns needed to rebuild the station are read, so count, cume, the active
        // flag, modified time, markets and genres stay unset on the returned object.
        Cursor c = db.rawQuery("SELECT station_id, station_name, station_description, station_call_letter, station_band, station_frequency, station_format, station_logo, station_stream_hls, station_stream_shoutcast, station_stream_secure_rtmp, station_stream_pls, station_website FROM iheartradio_live_station_list WHERE station_id = ?", new String[]{id});
        // With no row for the id the result is null, and with several rows only the first is used.
        if (c.moveToFirst()) {
            station = new LiveStation();
            // The column indexes follow the order of the SELECT list, so the two must change
            // together.
            station.setId(c.getInt(0));
            station.setName(c.getString(1));
            station.setDescription(c.getString(2));
            station.setCallLetters(c.getString(3));
            station.setBand(c.getString(4));
            station.setFreq(c.getString(5));
            station.setFormat(c.getString(6));
            station.setLogo(c.getString(7));
            station.setHlsStream(c.getString(8));
            station.setShoutcastStream(c.getString(9));
            station.setSecureRtmpStream(c.getString(10));
            station.setPlsStream(c.getString(11));
            station.setWebsite(c.getString(12));
        }
        c.close();
        return station;
    }

    /**
     * Ids of the stations with a market of the given id (the city id of the cities list).
     */
    String[] getStationIdsByName(String marketId) {
        // DISTINCT drops repeats when a station lists the same market more than once, and the ids
        // come back as strings sorted by station_id.
        return queryIds("SELECT DISTINCT station_id FROM iheartradio_stations_markets WHERE stations_market_id = ? ORDER BY station_id", marketId);
    }

    String[] getStationIdsByCategory(int genreId) {
        // Same shape as getStationIdsByName, but over the genre join table with the int id bound
        // as text.
        return queryIds("SELECT DISTINCT station_id FROM iheartradio_stations_genres WHERE stations_genre_id = ? ORDER BY station_id", String.valueOf(genreId));
    }

    /**
     * Runs a query with one bound argument and collects column 0 of every row; no match gives an
     * empty array, not null.
     */
    private String[] queryIds(String sql, String arg) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor c = db.rawQuery(sql, new String[]{arg});
        while (c.moveToNext()) {
            ids.add(c.getString(0));
        }
        c.close();
        return ids.toArray(new String[0]);
    }

    long insertGenre(Genre genre) {
        ContentValues values = new ContentValues();
        values.put("genre_id", genre.getGenreId());
        values.put("genre_name", genre.getGenreName());
        values.put("genre_count", genre.getCount());
        return db.insertWithOnConflict("iheartradio_genres_list", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    GenreDataSet getCachedGenres() {
        return queryGenres("genre_name");
    }

    GenreDataSet getCachedGenresByCount() {
        return queryGenres("genre_count DESC");
    }

    /**
     * The order string is passed straight in as the ORDER BY clause: genre_name gives alphabetical
     * order, and genre_count DESC puts the largest count first.
     */
    private GenreDataSet queryGenres(String order) {
        ArrayList<Genre> genres = new ArrayList<>();
        Cursor c = db.query("iheartradio_genres_list", new String[]{"genre_id", "genre_name", "genre_count"}, null, null, null, null, order);
        while (c.moveToNext()) {
            Genre genre = new Genre();
            genre.setGenreId(c.getInt(0));
            genre.setGenreName(c.getString(1));
            genre.setCount(c.getInt(2));
            genres.add(genre);
        }
        c.close();
        GenreDataSet dataSet = new GenreDataSet();
        dataSet.setGenreInfo(genres.toArray(new Genre[0]));
        // The total is the number of rows read, so it always equals the array length rather than
        // any server-side total.
        dataSet.setTotal(genres.size());
        return dataSet;
    }

    long insertState(State state) {
        ContentValues values = new ContentValues();
        values.put("state_id", state.getStateId());
        values.put("state_abbreviation", state.getStateAbbreviation());
        values.put("state_name", state.getStateName());
        return db.insertWithOnConflict("iheartradio_states_list", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    StateDataSet getCachedStates() {
        ArrayList<State> states = new ArrayList<>();
        // Sorted by state name; an empty table gives an empty array and a total of 0.
        Cursor c = db.query("iheartradio_states_list", new String[]{"state_id", "state_abbreviation", "state_name"}, null, null, null, null, "state_name");
        while (c.moveToNext()) {
            State state = new State();
            state.setStateId(c.getString(0));
            state.setStateAbbreviation(c.getString(1));
            state.setStateName(c.getString(2));
            states.add(state);
        }
        c.close();
        StateDataSet dataSet = new StateDataSet();
        dataSet.setStateInfo(states.toArray(new State[0]));
        dataSet.setTotal(states.size());
        return dataSet;
    }

    long insertCity(City city) {
        ContentValues values = new ContentValues();
        values.put("city_id", city.getCityId());
        values.put("city_name", city.getName());
        values.put("city_abbreviation", city.getAbbreviation());
        // A city without state info is stored without its three state columns, so they read back
        // as null.
        if (city.getStateInfo() != null) {
            values.put("city_state_id", city.getStateInfo().getStateId());
            values.put("city_state", city.getStateInfo().getStateName());
            values.put("city_state_abbreviation", city.getStateInfo().getStateAbbreviation());
        }
        return db.insertWithOnConflict("iheartradio_cities_list", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    CitiesDataSet getCachedCities() {
        // A null selection and null arguments make the query read every city.
        return queryCities(null, null);
    }

    CitiesDataSet getCitiesByState(String stateId) {
        // Matches only cities whose stored state id equals stateId, so a city saved without state
        // info never matches.
        return queryCities("city_state_id = ?", new String[]{stateId});
    }

    private CitiesDataSet queryCities(String selection, String[] args) {
        ArrayList<City> cities = new ArrayList<>();
        Cursor c = db.query("iheartradio_cities_list", new String[]{"city_id", "city_name", "city_abbreviation", "city_state_id", "city_state", "city_state_abbreviation"}, selection, args, null, null, "city_name");
        while (c.moveToNext()) {
            City city = new City();
            city.setCityId(c.getString(0));
            city.setName(c.getString(1));
            city.setAbbreviation(c.getString(2));
            // Every city gets a State object, even when its state columns are null, so
            // getStateInfo is never null here though its fields may be.
            State state = new State();
            state.setStateId(c.getString(3));
            state.setStateName(c.getString(4));
            state.setStateAbbreviation(c.getString(5));
            city.setStateInfo(state);
            cities.add(city);
        }
        c.close();
        // Unlike the genre and state queries, no total is set on this data set.
        CitiesDataSet dataSet = new CitiesDataSet();
        dataSet.setCities(cities.toArray(new City[0]));
        return dataSet;
    }
}
