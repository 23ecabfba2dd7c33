/*
 * Creates and maintains the local SQLite database that caches station, genre, state, city and
 * market data. SQLiteOpenHelper calls onCreate on the first open, onUpgrade when the version
 * passed to the constructor is above the stored one, and onOpen each time a connection opens. An
 * upgrade drops every table and rebuilds them through onCreate, so cached rows are discarded
 * rather than migrated.
 */
package com.solrovia.playfi.sdk.iheartradio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IHeartRadioDbHelper extends SQLiteOpenHelper {

    public IHeartRadioDbHelper(Context context) {
        // Version 1 is the schema version; raising it makes existing installs run onUpgrade, which
        // empties the whole cache.
        super(context, "iheartradio.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        IHeartRadioLog.logInfo("IHEARTRADIO_DB", "creating tables...");

        // IF NOT EXISTS lets onCreate run again from onUpgrade, or over a file that already holds
        // some tables, without failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_streams_version( streams_list_version integer primary key  );");
        db.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_img_urls( image_url_id integer primary key, image_url text );");
        db.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_live_station_list( station_id integer primary key, station_count integer, station_cume text, station_band text, station_call_letter text, station_call_letter_alias text, station_call_letter_royalty text, station_countries text, station_description text, station_esid text, station_format text, station_frequency text, station_is_active integer, station_logo text, station_modified text, station_name text, station_provider text, station_rds text, station_response_type text, station_score text, station_stream_flv text, station_stream_hls text, station_stream_pls text, station_stream_secure_rtmp text, station_stream_shoutcast text, station_stream_stw text, station_website text  );");
        // Markets and genres link to stations by station_id and have no primary key, so one
        // station can have many rows and duplicate rows are not rejected.
        db.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_stations_markets( stations_market_id integer, station_id integer, stations_market_count integer, stations_market_name text, stations_market_state text, stations_market_state_abbreviation text, stations_market_state_id text, stations_market_sort_order integer  );");
        db.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_stations_genres( stations_genre_id integer, stations_genre_name text, stations_genre_sort_index integer, station_id integer  );");

        IHeartRadioLog.logInfo("IHEARTRADIO_DB", "halfway there...");

        db.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_genres_list( genre_id integer primary key, genre_name text, genre_count integer  );");
        db.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_genres_streams( genres_stream_id integer, genre_id integer, FOREIGN KEY (genre_id) REFERENCES iheartradio_genres_list (genre_id)  );");
        db.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_states_list( state_id integer primary key, state_abbreviation text, state_name text  );");
        db.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_cities_list( city_id integer primary key, city_name text, city_abbreviation text, city_state_id text, city_state text, city_state_abbreviation text, city_country_id text, city_country text, city_country_abbreviation text  );");
        db.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_markets_streams( markets_stream_Id integer primary key, city_id integer, FOREIGN KEY (city_id) REFERENCES iheartradio_cities_list (city_id)  );");

        IHeartRadioLog.logInfo("IHEARTRADIO_DB", "All tables created successfully! ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS iheartradio_streams_version");
        db.execSQL("DROP TABLE IF EXISTS iheartradio_img_urls");
        db.execSQL("DROP TABLE IF EXISTS iheartradio_live_station_list");
        db.execSQL("DROP TABLE IF EXISTS iheartradio_stations_markets");
        db.execSQL("DROP TABLE IF EXISTS iheartradio_stations_genres");
        db.execSQL("DROP TABLE IF EXISTS iheartradio_genres_list");
        db.execSQL("DROP TABLE IF EXISTS iheartradio_genres_streams");
        db.execSQL("DROP TABLE IF EXISTS iheartradio_states_list");
        db.execSQL("DROP TABLE IF EXISTS iheartradio_cities_list");
        db.execSQL("DROP TABLE IF EXISTS iheartradio_markets_streams");
        // Rebuilds the empty schema once every table is gone.
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

}
