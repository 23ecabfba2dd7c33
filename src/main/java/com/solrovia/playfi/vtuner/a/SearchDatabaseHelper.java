/*
 * Creates and manages the SQLite file vtunersearch.db, which holds recent search terms in table
 * last_search. A trigger trims that table after each insert. ensureCreated probes for the file by
 * opening it read-only and builds the schema when it is missing. openReadOnly keeps a separate
 * handle, and close releases it together with the helper's own. Any version change drops and
 * recreates the table, which loses the stored history.
 */
package com.solrovia.playfi.vtuner.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

public class SearchDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;

    private static final String DATABASE_NAME = "vtunersearch.db";

    /**
     * Handle set by openReadOnly, separate from the one getWritableDatabase returns; close shuts
     * both.
     */
    private SQLiteDatabase writeDatabase;

    private String dbDirectory;

    public SearchDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Built from the app data directory, so direct opens reach the file that the helper keeps
        // in its default databases folder.
        dbDirectory = context.getApplicationInfo().dataDir + "/databases/";
    }

    @Override
    public synchronized void close() {
        if (writeDatabase != null && writeDatabase.isOpen()) {
            writeDatabase.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS last_search( _id integer primary key autoincrement, search_term text not null);");
        // After each insert, deletes the row at offset 10 in newest-first order. With ids 1 to 11,
        // the ordered list runs from 11 down to 1, and offset 10 is id 1, which leaves ten rows.
        // At most one row is removed per insert.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS last_search_trigger after insert on last_search "
                + "begin delete from last_search where _id in ( select _id from last_search order by _id desc limit 10, 1); end;");
    }

    public void ensureCreated() throws IOException {
        if (!databaseExists()) {
            SQLiteDatabase db = this.getWritableDatabase();
            // The IF NOT EXISTS clauses let these statements run without error even if
            // getWritableDatabase already called onCreate on a new file.
            db.execSQL("CREATE TABLE IF NOT EXISTS last_search( _id integer primary key autoincrement, search_term text not null);");
            db.execSQL("CREATE TRIGGER IF NOT EXISTS last_search_trigger after insert on last_search "
                    + "begin delete from last_search where _id in ( select _id from last_search order by _id desc limit 10, 1); end;");
        }
    }

    /**
     * Returns true only if the file opens read-only. Any SQLiteException, such as one for a
     * missing file, is printed and yields false. The probe handle is closed at once.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(dbDirectory + DATABASE_NAME, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Perform any operations to update database
        db.execSQL("DROP TABLE IF EXISTS last_search");
        // Drops the table and its trigger, then rebuilds both through onCreate, so stored searches
        // are discarded on upgrade.
        db.execSQL("DROP TRIGGER IF EXISTS last_search_trigger");
        onCreate(db);
    }

    public void openReadOnly() {
        // Opens the file read-write and keeps the handle in writeDatabase. If the file cannot be
        // opened, openDatabase throws SQLiteException, which the store's constructor catches as
        // SQLException.
        writeDatabase = SQLiteDatabase.openDatabase(dbDirectory + DATABASE_NAME, null,
                SQLiteDatabase.OPEN_READWRITE);
    }
}
