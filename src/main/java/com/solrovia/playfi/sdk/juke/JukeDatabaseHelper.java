package com.solrovia.playfi.sdk.juke;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database helper for the Juke local store.
 */
class JukeDatabaseHelper extends SQLiteOpenHelper {

    // database name
    private static final String DATABASE_NAME = "juke.db";
    // database version
    private static final int DATABASE_VERSION = 3;

    // SEARCH ENTRY TABLE METADATA
    // table name
    static final String TABLE_SEARCH_HISTORY = "search_history";

    // table columns names
    static final String COLUMN_ID = "_id";
    static final String COLUMN_SEARCH_TERM = "search_term";
    static final String COLUMN_SEARCH_TYPE = "search_type";
    static final String COLUMN_USER_ID = "user_id";

    static final String TRIGGER_NAME = "search_history_trigger";

    // Local Juke Data
    // table name
    static final String TABLE_JUKE_LOCAL_DATA = "juke_local_data";

    // table columns names
    static final String TABLE_JUKE_LOCAL_DATA_ID = "_id";
    static final String TABLE_JUKE_LOCAL_DATA_URL = "_url";
    static final String TABLE_JUKE_LOCAL_DATA_ETAG = "_etag";
    static final String TABLE_JUKE_LOCAL_DATA_DATA = "_data";

    /**
     * Constructor.
     *
     * @param context The application's Context.
     */
    JukeDatabaseHelper(Context context) {
        // Changing DATABASE_VERSION triggers onUpgrade, which discards all stored data.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Any version change drops and recreates the tables instead of migrating rows, so history and
     * cached data are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_JUKE_LOCAL_DATA);
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_NAME);
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sqlite query to create search history table
        String searchHistoryCreateQuery = "CREATE TABLE IF NOT EXISTS "
                + TABLE_SEARCH_HISTORY + "( "
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_SEARCH_TERM + " text, "
                + COLUMN_SEARCH_TYPE + " text, "
                + COLUMN_USER_ID + " text "
                + ");";
        db.execSQL(searchHistoryCreateQuery);
        // sqlite query to create trigger that maintains search history list to last 10 entries only.
        String searchHistoryTriggerQuery = "CREATE TRIGGER IF NOT EXISTS " + TRIGGER_NAME
                + " after insert on " + TABLE_SEARCH_HISTORY
                + " begin "
                + "delete from " + TABLE_SEARCH_HISTORY + " where " + " ( select count(*) from " + TABLE_SEARCH_HISTORY + " )" + " > 10 " + "and " + COLUMN_ID + " in ( select " + COLUMN_ID + " from " + TABLE_SEARCH_HISTORY + " order by " + COLUMN_ID + " desc limit 10, 1);"
                + "  end;";
        // After each insert, if the table holds more than 10 rows, the trigger deletes the row at
        // offset 10 in descending id order, which is the 11th newest. One row per insert keeps the
        // table at 10 rows in total, shared across all user ids.
        db.execSQL(searchHistoryTriggerQuery);

        // sqlite query to create Local Juke Data table
        String localJukeDataCreateQuery = "CREATE TABLE IF NOT EXISTS "
                + TABLE_JUKE_LOCAL_DATA + "( "
                + TABLE_JUKE_LOCAL_DATA_ID + " integer primary key autoincrement, "
                + TABLE_JUKE_LOCAL_DATA_URL + " text, "
                + TABLE_JUKE_LOCAL_DATA_ETAG + " text, "
                + TABLE_JUKE_LOCAL_DATA_DATA + " BLOB "
                + ");";
        // _url has no unique constraint, so repeated stores leave several rows for one URL.
        db.execSQL(localJukeDataCreateQuery);
    }

}
