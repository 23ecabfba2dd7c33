/*
 * Maintains the recent-search list on top of SearchDatabaseHelper. The constructor makes sure the
 * schema exists and opens the helper's own handle. open must then fetch the writable database that
 * addSearch, clearHistory, deleteById and getHistory use, and close releases both handles. Adding
 * a term first removes earlier case-insensitive matches, so a repeated term moves to the newest
 * row instead of appearing twice.
 */
package com.solrovia.playfi.vtuner.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryStore {
    private SQLiteDatabase database;
    private SearchDatabaseHelper dbHelper;
    /**
     * The column order fixes the cursor indexes: 0 is _id and 1 is search_term, as read in
     * addSearch and cursorToEntry.
     */
    private String[] columns = {"_id", "search_term"};

    public SearchHistoryStore(Context context) {
        dbHelper = new SearchDatabaseHelper(context);

        try {
            // Errors from both setup steps are only printed, so construction still succeeds; later
            // calls depend on open finding a usable database.
            dbHelper.ensureCreated();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            dbHelper.openReadOnly();
        } catch (SQLException e) {
            e.printStackTrace();

        }

    }

    public void open() {
        // Must run before the query and write methods, because database stays null until then.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void addSearch(String search) {

        ContentValues values = new ContentValues();
        values.put("search_term", search);

        // Example: with "Jazz" stored, adding "jazz" deletes the old row and then inserts "jazz"
        // under a new, higher id, so the latest spelling is kept. The trigger then trims the
        // table.
        Cursor curr = database.query("last_search", columns, null, null, null, null, null);
        curr.moveToFirst();
        while (!curr.isAfterLast()) {
            if (curr.getString(1).equalsIgnoreCase(search)) {
                deleteById(curr.getLong(0));
            }
            curr.moveToNext();
        }
        curr.close();
        database.insert("last_search", null, values);
    }

    public void clearHistory() {
        database.execSQL("DELETE FROM last_search");
    }

    public void deleteById(long rowId) {
        // rowId is a long, so concatenating it yields a plain numeric comparison in the where
        // clause.
        database.delete("last_search", "_id = " + rowId, null);
    }

    public List<SearchEntry> getHistory() {
        List<SearchEntry> history = new ArrayList<SearchEntry>();

        Cursor curr = database.query("last_search", columns, null, null, null, null, null);
        curr.moveToFirst();
        while (!curr.isAfterLast()) {
            history.add(cursorToEntry(curr));
            curr.moveToNext();
        }
        // make sure to close the cursor
        Collections.reverse(history);
        // The query has no ORDER BY, so the list is the reverse of the order the rows come back
        // in. When rows arrive by ascending _id, the newest entry comes first.
        curr.close();
        return history;
    }

    /**
     * This method converts the cursor to a search entry
     */
    public SearchEntry cursorToEntry(Cursor curr) {
        // Reads the cursor's current row, so the cursor must already be positioned on a row.
        SearchEntry searchEntry = new SearchEntry();
        searchEntry.setRowId(curr.getLong(0));
        searchEntry.setTerm(curr.getString(1));
        return searchEntry;
    }

}
