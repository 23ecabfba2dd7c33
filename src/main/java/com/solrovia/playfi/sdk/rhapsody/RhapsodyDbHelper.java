/*
 * Creates and versions the local SQLite file that holds queued playback reports in a single table,
 * playback_reporting. SQLiteOpenHelper opens the file on demand, runs onCreate the first time and
 * onUpgrade when DATABASE_VERSION rises. RhapsodyReportStore reads and writes the table through
 * this helper and uses reportColumns as the projection when checking for duplicates.
 */
package com.solrovia.playfi.sdk.rhapsody;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RhapsodyDbHelper extends SQLiteOpenHelper {

    /**
     * Every table column except _id, in declaration order; RhapsodyReportStore passes it as the
     * projection of its duplicate check.
     */
    public static final String[] reportColumns = {
            "reporting_type",
            "user_id",
            "track_id",
            "tier_code",
            "duration",
            "date",
            "format",
            "bitrate",
            "source_id"
    };

    private static final String DATABASE_NAME = "rhapsodysdk.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * IF NOT EXISTS lets the statement run again without error, which onUpgrade relies on after
     * its drop.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS playback_reporting"
                    + "( _id integer primary key autoincrement, "
                    + "reporting_type integer, "
                    + "user_id text not null, "
                    + "track_id text not null, "
                    + "tier_code text, "
                    + "duration text not null, "
                    + "date text not null, "
                    + "format text not null, "
                    + "bitrate text not null, "
                    + "source_id text "
                    + ");";

    public RhapsodyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored report instead of migrating rows, then recreates the
        // empty table.
        db.execSQL("DROP TABLE IF EXISTS playback_reporting");
        onCreate(db);
    }

}
