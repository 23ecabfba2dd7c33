/*
 * Manages a local SQLite database of favorites, reporting rows and episode consumption on top of
 * Android's SQLiteOpenHelper. The framework calls onCreate to build six tables. When the stored
 * schema version is lower than DATABASE_VERSION, it calls onUpgrade, which drops five of them and
 * rebuilds. setUpDatabase is the explicit first-run path: when no database can be opened at
 * databasePath, it forces creation, reruns the same statements and copies the bundled asset if no
 * file is there. openDatabase then opens a second read-write handle at that path, and close
 * releases it before the helper's own connection.
 */
package com.solrovia.playfi.sdk.siriusxm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings({"FieldCanBeLocal"})
class SiriusXmDatabaseHelper extends SQLiteOpenHelper {

    // Application data directory plus /databases/, ending in a slash so DATABASE_NAME can be
    // appended directly. It stays null when the constructor receives a null context.
    private String databasePath;
    private Context context;

    // A handle separate from the one SQLiteOpenHelper manages; it is set only by openDatabase and
    // released in close.
    private SQLiteDatabase database;

    //Database version
    private static final int DATABASE_VERSION = 4;

    private static final String DATABASE_NAME = "siriusxm.db";
    private static final String DB_PATH_SUFFIX = "/databases/";

    // Used by the drop statements in onUpgrade. onCreate repeats the same names as literals, so
    // renaming a table means editing both places.
    private static final String FAVORITE_SHOW_TABLE = "favorite_show";
    private static final String FAVORITE_SHOW_EPISODE_LIST_TABLE = "favorite_show_episode_list";
    private static final String FAVORITE_EPISODE_TABLE = "favorite_episode";
    private static final String REPORTING_TABLE = "reporting_requirements";
    private static final String EPISODE_CONSUMPTION_TABLE = "episode_consumption";

    public SiriusXmDatabaseHelper(Context context) {
        // The framework resolves the helper's own file location from the context, independently of
        // databasePath.
        super(context, "siriusxm.db", null, DATABASE_VERSION);
        if (context != null) {
            this.context = context;
            // Built from dataDir so that databaseExists, copyDatabaseFromAssets and openDatabase
            // all use the same path, databasePath plus DATABASE_NAME.
            databasePath = context.getApplicationInfo().dataDir + DB_PATH_SUFFIX;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every statement uses if not exists, so running this over tables that already exist
        // leaves them and their rows untouched. onUpgrade relies on that after its drops.
        String CREATE_FAVORITE_SHOW_TABLE = "create table if not exists favorite_show( user_name text not null, show_name text not null, show_id text primary key not null, show_total_episode text not null, show_channel_id text not null, show_channel_name text not null, show_channel_description text not null, show_is_live integer not null, show_is_first_run integer not null );";
        database.execSQL(CREATE_FAVORITE_SHOW_TABLE);
        // Each show_id maps to one track_id, since show_id is the primary key.
        String CHANNEL_LIST = "create table if not exists channel_list( show_id text primary key not null UNIQUE, track_id text not null );";
        database.execSQL(CHANNEL_LIST);
        String CREATE_FAVORITE_SHOW_EPISODE_LIST = "create table if not exists favorite_show_episode_list( episode_show_id text not null, episode_name text not null, episode_id text primary key not null, episode_description text not null, episode_accesscontrol_id text not null, episode_program_id text not null, episode_base_url text not null, episode_image_url text not null, episode_is_special text not null, episode_is_now_playing text not null, episode_channel_id text, episode_aired_date text, episode_remaining_days_to_expire text, episode_remaining_hrs_to_expire text, episode_remaining_mins_to_expire text );";
        database.execSQL(CREATE_FAVORITE_SHOW_EPISODE_LIST);
        String CREATE_FAVORITE_EPISODE = "create table if not exists favorite_episode( user_name text not null, episode_name text not null, episode_id text primary key not null, episode_description text not null, episode_accesscontrol_id text , episode_program_id text not null, episode_base_url text not null, episode_image_url text not null, episode_is_special text not null, episode_is_now_playing text not null, episode_aired_date text not null, episode_remaining_days_to_expire text, episode_remaining_hrs_to_expire text not null, episode_remaining_mins_to_expire text not null, episode_channel_id text, episode_show_id text );";
        database.execSQL(CREATE_FAVORITE_EPISODE);
        // Keyed by episode_id, so there is at most one reporting row per episode; a plain insert
        // that repeats an episode_id violates the key.
        String CREATE_REPORTING_TABLE = "create table if not exists reporting_requirements( user_name text not null, content_id text not null, entry_datetime text not null, user_type text not null, sirius_xm text not null, stream_name text not null, duration text not null, device text not null, device_id text not null, royalty_cnt text not null, siriusxm_id text not null, consumption_type text not null, nevigation_event text not null, stored_content_ind text not null, client_type text not null, version text not null, record_type text not null, show_id text not null, series_id text not null, episode_id text primary key not null, access_control_id text not null, segment_id text not null, gup_id text not null );";
        database.execSQL(CREATE_REPORTING_TABLE);
        // One row per episode, with the fully played flag and the elapsed time stored as integers.
        String CREATE_EPISODE_CONSUMPTION = "create table if not exists episode_consumption( episode_id text primary key not null UNIQUE, episode_fully_played integer not null, episode_total_consumed_time text, episode_time_elapsed integer );";
        database.execSQL(CREATE_EPISODE_CONSUMPTION);
    }

    // Runs only when databaseExists cannot open a file at databasePath. getWritableDatabase
    // creates the helper's file, which triggers onCreate, and the statements below then find their
    // tables already present.
    public void setUpDatabase() throws IOException {
        boolean dbExist = databaseExists();
        if (!dbExist) {
            SQLiteDatabase db = this.getWritableDatabase();
            String CREATE_FAVORITE_SHOW_TABLE = "create table if not exists favorite_show( user_name text not null, show_name text not null, show_id text primary key not null, show_total_episode text not null, show_channel_id text not null, show_channel_name text not null, show_channel_description text not null, show_is_live integer not null, show_is_first_run integer not null );";
            db.execSQL(CREATE_FAVORITE_SHOW_TABLE);
            String CHANNEL_LIST = "create table if not exists channel_list( show_id text primary key not null UNIQUE, track_id text not null );";
            db.execSQL(CHANNEL_LIST);
            String CREATE_FAVORITE_SHOW_EPISODE_LIST = "create table if not exists favorite_show_episode_list( episode_show_id text not null, episode_name text not null, episode_id text primary key not null, episode_description text not null, episode_accesscontrol_id text not null, episode_program_id text not null, episode_base_url text not null, episode_image_url text not null, episode_is_special text not null, episode_is_now_playing text not null, episode_channel_id text, episode_aired_date text, episode_remaining_days_to_expire text, episode_remaining_hrs_to_expire text, episode_remaining_mins_to_expire text );";
            db.execSQL(CREATE_FAVORITE_SHOW_EPISODE_LIST);
            String CREATE_FAVORITE_EPISODE = "create table if not exists favorite_episode( user_name text not null, episode_name text not null, episode_id text primary key not null, episode_description text not null, episode_accesscontrol_id text , episode_program_id text not null, episode_base_url text not null, episode_image_url text not null, episode_is_special text not null, episode_is_now_playing text not null, episode_aired_date text not null, episode_remaining_days_to_expire text, episode_remaining_hrs_to_expire text not null, episode_remaining_mins_to_expire text not null, episode_channel_id text, episode_show_id text );";
            db.execSQL(CREATE_FAVORITE_EPISODE);
            String CREATE_REPORTING_TABLE = "create table if not exists reporting_requirements( user_name text not null, content_id text not null, entry_datetime text not null, user_type text not null, sirius_xm text not null, stream_name text not null, duration text not null, device text not null, device_id text not null, royalty_cnt text not null, siriusxm_id text not null, consumption_type text not null, nevigation_event text not null, stored_content_ind text not null, client_type text not null, version text not null, record_type text not null, show_id text not null, series_id text not null, episode_id text primary key not null, access_control_id text not null, segment_id text not null, gup_id text not null );";
            db.execSQL(CREATE_REPORTING_TABLE);
            String CREATE_EPISODE_CONSUMPTION = "create table if not exists episode_consumption( episode_id text primary key not null UNIQUE, episode_fully_played integer not null, episode_total_consumed_time text, episode_time_elapsed integer );";
            db.execSQL(CREATE_EPISODE_CONSUMPTION);
            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys = ON;");
            }
            // Copy failures are printed rather than rethrown, and the tables created above stay in
            // place.
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Check database already exist or not
    private boolean databaseExists() {
        // Opening read-only throws SQLiteException when the file is absent or cannot be opened. In
        // that case checkDb stays null and the method returns false.
        SQLiteDatabase checkDb = null;
        try {
            String myPath = databasePath + DATABASE_NAME;
            checkDb = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException ignored) {
        }
        if (checkDb != null) {
            // The probe handle is closed at once, so only the boolean result leaves this method.
            checkDb.close();
        }
        return !(checkDb == null);
    }

    //Copy database from assets
    private void copyDatabaseFromAssets() throws IOException {
        // True means a copy is needed. It is true when the directory had to be made or the file is
        // absent, and false when the file already exists, so an existing file is left as is.
        boolean dbExist = true;
        File dbDirectory = new File(databasePath);
        File dbFile = new File(databasePath + DATABASE_NAME);
        if (!dbDirectory.exists()) {
            dbDirectory.mkdir();
            dbExist = true;
        } else if (!dbFile.exists()) {
            dbExist = true;
        } else {
            dbExist = false;
        }
        if (dbExist) {
            InputStream myInput = context.getAssets().open(DATABASE_NAME);
            String outFileName = databasePath + DATABASE_NAME;
            OutputStream myOutput = new FileOutputStream(outFileName);
            // Copies in 1024-byte chunks. For a 2500-byte asset, 1024, 1024 and 452 bytes are
            // written, then read returns -1 and the loop ends.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            // An exception inside the loop propagates to setUpDatabase, which prints it.
            myOutput.flush();
            myOutput.close();
            myInput.close();
        }
    }

    // Stores a read-write handle in database. SQLiteDatabase.openDatabase throws SQLiteException
    // if the file cannot be opened, so run setUpDatabase before this.
    public void openDatabase() {
        // Open the database
        String myPath = databasePath + DATABASE_NAME;
        database = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        // The isOpen check skips a handle that is already closed or was never opened. super.close
        // then closes the helper's own connection.
        if (database != null && database.isOpen()) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade discards the rows in these five tables and rebuilds them through onCreate.
        // channel_list is not in the drop list, so its rows carry over unchanged.
        db.execSQL("DROP TABLE IF EXISTS " + FAVORITE_SHOW_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + FAVORITE_SHOW_EPISODE_LIST_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + FAVORITE_EPISODE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + REPORTING_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + EPISODE_CONSUMPTION_TABLE);
        onCreate(db);
    }
}
