/*
 * Stores and reads search terms through SearchHistoryDbHelper. Each public method opens the
 * database lazily when the database field is null. close releases the helper and clears that
 * field, so the next call reopens it. Adding a term first removes case-insensitive duplicates, so
 * each term appears once at its newest position, while the table's trigger caps the history at
 * five rows.
 */
package com.solrovia.playfi.qqmusic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryStore {
    private SQLiteDatabase database;
    private SearchHistoryDbHelper dbHelper;
    private String[] columns = {
            SearchHistoryDbHelper.COL_ID,
            SearchHistoryDbHelper.COL_SEARCH_TERM
    };

    public SearchHistoryStore(Context context) {
        dbHelper = new SearchHistoryDbHelper(context);
    }

    public void close() {
        dbHelper.close();
        database = null;
    }

    public void addSearchTerm(String term) {
        if (term != null) {
            if (database == null) {
                open();
            }
            ContentValues values = new ContentValues();
            values.put(SearchHistoryDbHelper.COL_SEARCH_TERM, term);

            // Every row is scanned for existing copies of the term, ignoring case; each match is
            // deleted by its _id before the new row is inserted, so repeating a term moves it to
            // the newest position.
            Cursor cursor = database.query(SearchHistoryDbHelper.TABLE_NAME,
                    columns, null, null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String comment = cursor.getString(1);
                if (comment.equalsIgnoreCase(term)) {
                    long id = cursor.getLong(0);
                    deleteEntry(id);
                }
                cursor.moveToNext();
            }

            cursor.close();
            // The insert runs after the duplicate scan, so when the trigger trims to five rows it
            // counts only distinct terms.
            database.insert(SearchHistoryDbHelper.TABLE_NAME, null, values);
        }

    }

    private void deleteEntry(long id) {
        database.delete(SearchHistoryDbHelper.TABLE_NAME,
                SearchHistoryDbHelper.COL_ID + " = " + id, null);
    }

    public void clearHistory() {
        if (database == null) {
            open();
        }
        database.delete(SearchHistoryDbHelper.TABLE_NAME, null, null);
    }

    public List<SearchHistoryEntry> getHistory() {
        List<SearchHistoryEntry> result = new ArrayList<>();
        if (database == null) {
            open();
        }

        Cursor cursor = database.query(SearchHistoryDbHelper.TABLE_NAME,
                columns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SearchHistoryEntry searchHistoryEntry = readEntry(cursor);
            result.add(searchHistoryEntry);
            cursor.moveToNext();
        }
        // The query has no ORDER BY and the list reverses whatever order the rows came back in;
        // rows returned in ascending _id order end up newest first.
        Collections.reverse(result);
        cursor.close();

        return result;
    }

    /**
     * Opens and prepares the data store for use.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Helper function for creating a {@link SearchHistoryEntry} from the {@link android.database.Cursor}.
     *
     * @return {@link SearchHistoryEntry} representing the new object extracted from the cursor.
     */
    private SearchHistoryEntry readEntry(Cursor cursor) {
        SearchHistoryEntry searchHistoryEntry = new SearchHistoryEntry();
        searchHistoryEntry.setId(cursor.getLong(0));
        searchHistoryEntry.setTerm(cursor.getString(1));

        return searchHistoryEntry;
    }
}
