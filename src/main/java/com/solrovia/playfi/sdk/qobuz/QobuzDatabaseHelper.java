/*
 * Creates and versions a local SQLite file with two tables: a search history capped by a trigger,
 * and a stream reporting log. SQLiteOpenHelper calls onCreate when the file has no schema yet, and
 * calls onUpgrade when the stored version is below DATABASE_VERSION. The upgrade path drops every
 * object and rebuilds through onCreate.
 */
package com.solrovia.playfi.sdk.qobuz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class QobuzDatabaseHelper extends SQLiteOpenHelper {

    private static final String FILE_NAME = "qobuz.db";
    /**
     * Raising this number makes existing installs run onUpgrade, which discards all stored rows.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Lists the stream_reporting columns in table order, without the _id key.
     */
    public static final String[] COLUMN_NAMES = {
            "user_id", "date", "duration", "online", "intent", "sample", "device_id", "track_id", "purchase",
            "local", "credential_id", "format_id"};

    QobuzDatabaseHelper(Context context) {
        super(context, FILE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS search_history");
        db.execSQL("DROP TABLE IF EXISTS stream_reporting");
        db.execSQL("DROP TRIGGER IF EXISTS search_history_trigger");
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createSearchHistorySql = "CREATE TABLE IF NOT EXISTS search_history" +
                "( _id integer primary key autoincrement, search_term text, user_id text );";
        // All eight text columns are not null, so an insert that omits one fails. The four integer
        // columns have no constraint and may hold null.
        String createStreamReportingSql = "CREATE TABLE IF NOT EXISTS stream_reporting" +
                "( _id integer primary key autoincrement, " +
                "user_id text not null, " +
                "date text not null, " +
                "duration text not null, " +
                " online integer, " +
                "intent integer, " +
                "sample text not null, " +
                "device_id text not null, " +
                "track_id text not null, " +
                "purchase integer, " +
                "local integer, " +
                "credential_id text not null, " +
                "format_id text not null" +
                " );";
        // Keeps only the newest ten search history entries
        String createTriggerSql = "CREATE TRIGGER IF NOT EXISTS search_history_trigger " +
                "after insert on search_history begin " +
                "delete from search_history where  " +
                "( select count(*) from search_history ) > 10 and _id in " +
                "( select _id from search_history order by _id desc limit 10, 1); " +
                " end;";
        db.execSQL(createSearchHistorySql);
        db.execSQL(createStreamReportingSql);
        // The trigger is created after the table because it refers to it. After each insert, once
        // more than ten rows exist, it deletes the row at offset ten in descending _id order. With
        // ids 1 to 11 the newest ten are 11 down to 2, so id 1 is removed. Only one row goes per
        // insert, and the count spans all user_id values.
        db.execSQL(createTriggerSql);
    }
}
