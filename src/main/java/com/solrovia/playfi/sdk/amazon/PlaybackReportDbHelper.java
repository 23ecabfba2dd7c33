package com.solrovia.playfi.sdk.amazon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for storing PlaybackReports in the app's database.
 *
 * This implementation records the reporting type, playback reason, track position, wall clock time, track definition
 * path, playback event controller and playback delay.
 */
class PlaybackReportDbHelper extends SQLiteOpenHelper {
    static final String TABLE_REPORTING = "playback_reporting";
    static final String REPORTING_DATABASE_NAME = "amazonsdk.db";
    /**
     * Raising this triggers onUpgrade, which drops the table together with any reports not yet
     * sent.
     */
    static final int REPORTING_DATABASE_VERSION = 2;
    static final String REPORTING_ID = "_id";
    static final String REPORTING_TYPE = "reporting_type";
    static final String REPORTING_REASON = "playback_reason";
    static final String REPORTING_TRACK_POSITION = "track_position";
    static final String REPORTING_TRACK_TIME = "wall_clock_time";
    static final String REPORTING_TRACK_PATH = "track_definition_path";
    static final String REPORTING_PLAYBACK_CONTROLLER = "playback_event_controller";
    static final String REPORTING_PLAYBACK_DELAY = "playback_delay";
    /**
     * Leaves out _id. saveReport uses this projection only to test whether a match exists.
     */
    public static final String[] REPORTING_COLUMNS = {
            REPORTING_TYPE,
            REPORTING_REASON,
            REPORTING_TRACK_POSITION,
            REPORTING_TRACK_TIME,
            REPORTING_TRACK_PATH,
            REPORTING_PLAYBACK_CONTROLLER,
            REPORTING_PLAYBACK_DELAY
    };

    /**
     * Type and reason are nullable integers; the five text columns are not null, so inserting a
     * report with any null string fails.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_REPORTING + "( " +
            REPORTING_ID + " integer primary key autoincrement, " +
            REPORTING_TYPE + " integer, " +
            REPORTING_REASON + " integer, " +
            REPORTING_TRACK_POSITION + " text not null, " +
            REPORTING_TRACK_TIME + " text not null, " +
            REPORTING_TRACK_PATH + " text not null, " +
            REPORTING_PLAYBACK_CONTROLLER + " text not null, " +
            REPORTING_PLAYBACK_DELAY + " text not null );";

    /**
     * Constructor for a {@link PlaybackReportDbHelper}.
     * @param context the context of the application.
     */
    public PlaybackReportDbHelper(Context context) {
        super(context, REPORTING_DATABASE_NAME, null, REPORTING_DATABASE_VERSION);
    }

    /*
     * See {@link SQLiteOpenHelper#onCreate(SQLiteDatabase)}.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /*
     * See {@link SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)}.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: the table is recreated empty, so rows from the older version are
        // discarded.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORTING);
        onCreate(db);
    }
}
