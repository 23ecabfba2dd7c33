/*
 * Creates and upgrades the qqmusic.db SQLite database holding the search_history table, plus a
 * trigger that trims the table to five rows. onCreate builds the table and the trigger, and
 * onUpgrade drops both and rebuilds them, so a version change discards stored history.
 */
package com.solrovia.playfi.qqmusic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHistoryDbHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "search_history";
    public static final String COL_ID = "_id";
    public static final String COL_SEARCH_TERM = "search_term";
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
            + COL_ID + " integer primary key autoincrement, "
            + COL_SEARCH_TERM + " text, "
            + "user_id" + " text "
            + ");";

    /**
     * After each insert, if more than five rows exist, the row sixth from the newest by _id is
     * deleted ("limit 5, 1" skips five rows and takes one). Inserting a sixth term therefore
     * removes the oldest and leaves five.
     */
    private static final String SEARCH_HISTORY_TRIGGER = "CREATE TRIGGER IF NOT EXISTS search_history_trigger after insert on " + TABLE_NAME
            + " begin delete from " + TABLE_NAME + " where "
            + " ( select count(*) from " + TABLE_NAME + " ) > 5"
            + " and " + COL_ID + " in ( select "
            + COL_ID + " from "
            + TABLE_NAME
            + " order by " + COL_ID + " desc limit 5, 1);"
            + " "
            + " end;";



    public SearchHistoryDbHelper(Context context) {
        super(context, "qqmusic.db", null, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TRIGGER IF EXISTS " + "search_history_trigger");
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
        db.execSQL(SEARCH_HISTORY_TRIGGER);
    }
}
