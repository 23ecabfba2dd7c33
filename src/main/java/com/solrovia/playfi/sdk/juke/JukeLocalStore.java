package com.solrovia.playfi.sdk.juke;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local SQLite store for two things: per-user search history, and Juke responses saved as JSON
 * together with their URL and ETag. The local-data methods and recreateTables hold the lock; the
 * search-history methods do not.
 */
class JukeLocalStore {

    //table and column names definition
    private final String[] searchHistoryColumns = {
            JukeDatabaseHelper.COLUMN_ID,
            JukeDatabaseHelper.COLUMN_SEARCH_TERM,
            JukeDatabaseHelper.COLUMN_SEARCH_TYPE,
            JukeDatabaseHelper.COLUMN_USER_ID};
    /**
     * Order matters because readers use column positions: 0 id, 1 url, 2 etag, 3 data.
     */
    private final String[] localDataColumns = {
            JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA_ID,
            JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA_URL,
            JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA_ETAG,
            JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA_DATA,
    };

    private final JukeDatabaseHelper dbHelper;
    /**
     * Null until openDatabase runs; most methods open it on first use.
     */
    private SQLiteDatabase database;
    /**
     * Serializes the local-data reads and writes and the table recreation against each other.
     */
    private final Object lock = new Object();

    /**
     * Constructor.
     *
     * @param context The application's Context.
     */
    public JukeLocalStore(Context context) {
        this.dbHelper = new JukeDatabaseHelper(context);
    }

    /**
     * Close the pointer to the local db.
     */
    public void close() {
        this.dbHelper.close();
    }

    /**
     * Save search term in the local db.
     *
     * @param searchTerm The search term.
     * @param searchType The search type.
     */
    public void saveSearchTerm(String searchTerm, String searchType, String userId) {
        // A null term or user id saves nothing. A null type leaves the column unset unless an
        // older matching row supplies one.
        if (searchTerm == null || userId == null) {
            return;  // Don't add null searches to db.
        }
        ContentValues values = new ContentValues();
        values.put(JukeDatabaseHelper.COLUMN_SEARCH_TERM, searchTerm);
        if (searchType != null) {
            values.put(JukeDatabaseHelper.COLUMN_SEARCH_TYPE, searchType);
        }

        values.put(JukeDatabaseHelper.COLUMN_USER_ID, userId);

        if (database == null) {
            openDatabase();
        }

        // maintain uniqueness in the local List, remove the searchTerm if exists other than the one we are going to add
        String selection = JukeDatabaseHelper.COLUMN_USER_ID + " = ? ";
        // Rows are read by position in searchHistoryColumns: 0 id, 1 term, 2 type.
        Cursor cursor = database.query(JukeDatabaseHelper.TABLE_SEARCH_HISTORY, searchHistoryColumns,
                selection, new String[]{userId}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The match ignores case, and an older row's non-null type replaces the new one.
            // Saving "rock"/"track" over "Rock"/"artist" stores "rock"/"artist".
            if (cursor.getString(1).equalsIgnoreCase(searchTerm)) {
                if (cursor.getString(2) != null)
                    values.put(JukeDatabaseHelper.COLUMN_SEARCH_TYPE, cursor.getString(2));
                deleteSearchEntry(cursor.getLong(0));
            }
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        // The insert comes after the deletes so the term gets the highest id and counts as newest.
        // The insert trigger then trims the table to 10 rows.
        database.insert(JukeDatabaseHelper.TABLE_SEARCH_HISTORY, null, values);
    }

    /**
     * Returns the type of the first case-insensitive match for this user. Returns null when either
     * argument is null, no row matches, or that row has no type.
     */
    public String getSearchType(String searchTerm, String userId) {

        String searchType = null;
        if (searchTerm == null || userId == null) {
            return searchType;
        }

        if (database == null) {
            openDatabase();
        }

        String selection = JukeDatabaseHelper.COLUMN_USER_ID + " = ? ";
        Cursor cursor = database.query(JukeDatabaseHelper.TABLE_SEARCH_HISTORY, searchHistoryColumns,
                selection, new String[]{userId}, null, null, null);

        // The cursor starts before the first row, so moveToNext visits every row.
        while (cursor.moveToNext()) {
            if (cursor.getString(1).equalsIgnoreCase(searchTerm)) {
                searchType = cursor.getString(2);
                break;
            }
        }
        cursor.close();
        return searchType;
    }

    /**
     * Delete search entry for searchId from the table.
     *
     * @param searchId The id of the search entry.
     */
    private void deleteSearchEntry(long searchId) {
        database.delete(JukeDatabaseHelper.TABLE_SEARCH_HISTORY, JukeDatabaseHelper.COLUMN_ID + " = " + searchId, null);
    }

    /**
     * API to clear the search history from db.
     */
    public void clearSearchHistory(String userId) {
        // A null user id is a no-op; only this user's rows are removed.
        if (userId == null) {
            return;
        }
        if (database == null) {
            openDatabase();
        }
        database.delete(JukeDatabaseHelper.TABLE_SEARCH_HISTORY, JukeDatabaseHelper.COLUMN_USER_ID + " = ? ", new String[]{userId});
    }

    /**
     * API to fetch the user's rows from the "search_history" table, newest first.
     *
     * @return List of {@link JukeSearchTerm}
     */
    public List<JukeSearchTerm> getSearchTerms(String userId) {
        // A null user id returns null rather than an empty list. A user with no rows gets an empty
        // list.
        if (userId == null) {
            return null;
        }

        List<JukeSearchTerm> searchTerms = new ArrayList<>();

        if (database == null) {
            openDatabase();
        }

        String selection = JukeDatabaseHelper.COLUMN_USER_ID + " = ? ";
        Cursor cursor = database.query(JukeDatabaseHelper.TABLE_SEARCH_HISTORY, searchHistoryColumns,
                selection, new String[]{userId}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JukeSearchTerm searchTerm = cursorToSearchTerm(cursor);
            searchTerms.add(searchTerm);
            cursor.moveToNext();
        }
        // Reversed so the most recently inserted row, returned last, comes first.
        Collections.reverse(searchTerms);
        // Make sure to close the cursor
        cursor.close();
        return searchTerms;
    }

    /**
     * Open a pointer to the local db.
     */
    public void openDatabase() {
        // The first call creates or upgrades the file through the helper's onCreate or onUpgrade.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Reads by position: 1 is the term, 2 the type.
     */
    private JukeSearchTerm cursorToSearchTerm(Cursor cursor) {
        JukeSearchTerm searchTerm = new JukeSearchTerm();
        searchTerm.setSearchTerm(cursor.getString(1));
        searchTerm.setSearchType(cursor.getString(2));
        return searchTerm;
    }

    /**
     * API to save Juke data locally.
     *
     * @param url  Juke REST API url.
     * @param eTag Juke REST API's corresponding eTag.
     * @param obj  Object that has to be saved.
     * @return row id if inserted, -1 if the insert fails, 0 if the feature is not available or the db is closed
     */
    public long storeDataLocally(String url, String eTag, Object obj) {
        // Every call adds a new row; earlier rows for the same URL are removed first.
        synchronized (lock) {
            long row = 0;

            if (JukeSession.getInstance().isAvailable()) {

                if (database == null) {
                    openDatabase();
                }
                if (database.isOpen()) {

                    Gson gson = new Gson();
                    ContentValues values = new ContentValues();
                    values.put(JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA_URL, url);
                    values.put(JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA_ETAG, eTag);
                    // Written as bytes in the platform default charset; getLocallyStoredData
                    // decodes them with the same default.
                    values.put(JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA_DATA, gson.toJson(obj).getBytes());
                    if (url != null) {
                        database.delete(JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA,
                                JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA_URL + " = ? ", new String[]{url});
                    }
                    row = database.insert(JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA, null, values);
                    JukeLog.log("JUKE", "storeDataLocally: INSERT " + row);
                }
            }
            return row;
        }
    }

    /**
     * API to fetch Etag.
     *
     * @param url Juke REST API url.
     * @return ETag if ETag is found, an empty string if not available.
     */
    String getETag(String url) {
        // Returns the ETag of the first row the query yields for this URL. Returns "" when the
        // session is unavailable or no row exists.
        synchronized (lock) {
            if (JukeSession.getInstance().isAvailable()) {

                if (database == null) {
                    openDatabase();
                }

                String selection = JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA_URL + " = ? ";
                Cursor cursor = database.query(JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA, localDataColumns,
                        selection, new String[]{url}, null, null, null);

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    JukeLog.log("JUKE", " getETag: " + "ID = " + cursor.getString(0) +
                            "  URL = " + cursor.getString(1) + " ETAG = " + cursor.getString(2));
                    String eTag = cursor.getString(2);
                    cursor.close();
                    return eTag;
                }
                // Make sure to close the cursor
                cursor.close();
            }
            return "";
        }
    }

    /**
     * API to fetch locally saved Juke data.
     *
     * @param url  Juke REST API url.
     * @param type ordinal of the corresponding JukeDataType.
     * @return Object if found, null if not.
     */
    public Object getLocallyStoredData(String url, int type) {
        // The type ordinal selects the Gson target class. An unmatched ordinal, a missing row or a
        // parse failure (printed, not thrown) all yield null.
        synchronized (lock) {
            if (JukeSession.getInstance().isAvailable()) {
                if (database == null) {
                    openDatabase();
                }
                if (database.isOpen()) {
                    String selection = JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA_URL + " = ? ";
                    Cursor cursor = database.query(JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA, localDataColumns,
                            selection, new String[]{url}, null, null, null);

                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        try {
                            // The data column is found by name here, not by position 3.
                            byte[] dataArray = cursor.getBlob(cursor.getColumnIndex(JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA_DATA));
                            String data = new String(dataArray);
                            JukeLog.log("JUKE", "getLocallyStoredData: " + "ID = " + cursor.getString(0) +
                                    "  URL = " + cursor.getString(1) + " ETAG = " + cursor.getString(2) + " ordinal = " + type);
                            Gson gson = new Gson();
                            if (type == JukeData.JukeDataType.TRACKDATASET.ordinal()) {
                                return gson.fromJson(data, new TypeToken<TrackDataSet>() {
                                }.getType());
                            } else if (type == JukeData.JukeDataType.ARTISTDATASET.ordinal()) {
                                return gson.fromJson(data, new TypeToken<ArtistDataSet>() {
                                }.getType());
                            } else if (type == JukeData.JukeDataType.ALBUMDATASET.ordinal()) {
                                return gson.fromJson(data, new TypeToken<AlbumDataSet>() {
                                }.getType());
                            } else if (type == JukeData.JukeDataType.GENREDATASET.ordinal()) {
                                return gson.fromJson(data, new TypeToken<GenreDataSet>() {
                                }.getType());
                            } else if (type == JukeData.JukeDataType.PLAYLISTDATASET.ordinal()) {
                                return gson.fromJson(data, new TypeToken<PlaylistDataSet>() {
                                }.getType());
                            } else if (type == JukeData.JukeDataType.ENTRYDATASET.ordinal()) {
                                return gson.fromJson(data, new TypeToken<EntryDataSet>() {
                                }.getType());
                            } else if (type == JukeData.JukeDataType.ALBUM.ordinal()) {
                                return gson.fromJson(data, new TypeToken<Album>() {
                                }.getType());
                            } else if (type == JukeData.JukeDataType.TRACK.ordinal()) {
                                return gson.fromJson(data, new TypeToken<Track>() {
                                }.getType());
                            } else if (type == JukeData.JukeDataType.PLAYLIST.ordinal()) {
                                return gson.fromJson(data, new TypeToken<Playlist>() {
                                }.getType());
                            } else if (type == JukeData.JukeDataType.ARTIST.ordinal()) {
                                return gson.fromJson(data, new TypeToken<Artist>() {
                                }.getType());
                            } else {
                                return null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }
                    }
                    cursor.close();
                }
            }
            return null;
        }
    }

    /**
     * API to reset the local db.
     */
    void resetDatabase() {
        // Drops and recreates both tables and the trigger, so all search history and cached data
        // are lost.
        if (database == null) {
            openDatabase();
        }
        recreateTables(database);
    }

    private void recreateTables(SQLiteDatabase db) {
        synchronized (lock) {
            db.execSQL("DROP TABLE IF EXISTS " + JukeDatabaseHelper.TABLE_SEARCH_HISTORY);
            db.execSQL("DROP TABLE IF EXISTS " + JukeDatabaseHelper.TABLE_JUKE_LOCAL_DATA);
            db.execSQL("DROP TRIGGER IF EXISTS " + JukeDatabaseHelper.TRIGGER_NAME);
            dbHelper.onCreate(db);
        }
    }
}
