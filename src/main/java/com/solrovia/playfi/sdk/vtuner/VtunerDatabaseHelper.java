/*
 * Keeps the podcast_episode_consumption table in the SQLite file vtuner.db under the app's data
 * directory. createDatabase first probes for the file read-only; if that fails it opens the file
 * through SQLiteOpenHelper, which creates the table, and then copies the asset of the same name
 * into place unless both the directory and the file already exist. openDatabase then opens a
 * separate read-write connection, and close shuts both that connection and the helper's own.
 * Callers use createDatabase before openDatabase.
 */
package com.solrovia.playfi.sdk.vtuner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class representing SQL database used by V-Tuner services.
 */
class VtunerDatabaseHelper extends SQLiteOpenHelper {

    // database data
    private String databasePath;
    private Context context;
    private SQLiteDatabase database;

    public VtunerDatabaseHelper(Context context){
        // Version 2 makes the helper call onUpgrade when an existing file stores a lower version.
        super(context, "vtuner.db", null, 2);
        if (context != null) {
            this.context = context;
            // The path ends in a slash so a file name can be appended directly, as in dataDir +
            // "/databases/" + "vtuner.db".
            this.databasePath = context.getApplicationInfo().dataDir + "/databases/";
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists podcast_episode_consumption( episode_id text primary key not null UNIQUE, " +
                "episode_consumption_value integer not null );");
    }

    public void createDatabase() throws IOException {
        boolean dbExist = checkDatabase();

        if(!dbExist) {
            SQLiteDatabase tempDB = this.getWritableDatabase();
            // "if not exists" makes this a no-op when onCreate has already built the table.
            tempDB.execSQL("create table if not exists podcast_episode_consumption( episode_id text primary key not null UNIQUE, " +
                    "episode_consumption_value integer not null );");
            if (!tempDB.isReadOnly()) {
                tempDB.execSQL("PRAGMA foreign_keys = ON;");
            }
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkDatabase() {
        SQLiteDatabase checkDB = null;
        try {
            // Opening read-only succeeds only if the file exists and opens as a database; any
            // SQLiteException leaves checkDB null, meaning absent.
            checkDB = SQLiteDatabase.openDatabase(databasePath + "vtuner.db", null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {

        }
        if(checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    private void copyDatabaseFromAssets() throws IOException {
        boolean directoryExist = false;
        boolean dbExist = true;
        File directory = new File(databasePath);
        if (!directory.exists()) {
            directory.mkdir();
            directoryExist = false;
        } else {
            directoryExist = true;
        }
        File tempFile = new File(databasePath + "vtuner.db");
        if (tempFile.exists())
            dbExist = true;
        else
            dbExist = false;

        // The copy runs only when the directory or the file was missing.
        if (directoryExist == true && dbExist == true)
            return;

        // open your local db as the input stream
        InputStream myInput = context.getAssets().open("vtuner.db");
        // Path of the database file
        String outFileName = databasePath + "vtuner.db";

        // Open the db file as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, ending the loop; each pass copies at most 1024 bytes.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void openDatabase() {
        // Throws SQLiteException if the file cannot be opened.
        database = SQLiteDatabase.openDatabase(databasePath + "vtuner.db", null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        // Closes this class's own connection before super.close shuts the helper's.
        if(database != null && database.isOpen()) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version upgrade discards all stored consumption values and rebuilds an empty table.
        db.execSQL("DROP TABLE IF EXISTS podcast_episode_consumption");
        onCreate(db);
    }
}
