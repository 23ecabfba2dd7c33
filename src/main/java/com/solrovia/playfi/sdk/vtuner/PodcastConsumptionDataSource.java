package com.solrovia.playfi.sdk.vtuner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.HashMap;

/**
 * Data source for storing, loading, and deleting podcast consumption values.
 */
class PodcastConsumptionDataSource {

    private static String logPrefix = " VtunerPodcastConsumptionDataSource - ";

    private static String packageName = "com.solrovia.playfi.vtuner";

    private SQLiteDatabase database;
    private VtunerDatabaseHelper helper;
    private String[] columns = { "episode_id",	"episode_consumption_value" };

    /**
     * The constructor prepares the file but leaves database null, so openDatabase must be called
     * before any save, load or delete. Failures in either step are only printed, so construction
     * never throws.
     */
    protected PodcastConsumptionDataSource(Context context) {
        helper = new VtunerDatabaseHelper(context);
        try {
            helper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try{
            helper.openDatabase();
        }
        catch(SQLException e){
            e.printStackTrace();
        }
    }

    protected void openDatabase() {
        // Opening through SQLiteOpenHelper runs onCreate or onUpgrade for version 2 before the
        // handle is returned.
        database = helper.getWritableDatabase();
    }

    /**
     * Save a consumption value for an episode.
     *
     * @param episodeId The id of the episode for which to save the consumption value.
     * @param value The value to save.
     * @return A boolean indicating if the save operation was successful.
     */
    protected boolean saveConsumption(String episodeId, int value) {
        ContentValues values = new ContentValues();
        values.put("episode_id", episodeId);
        values.put("episode_consumption_value", value);
        // check if key already exists
        boolean keyExists = false;
        // This query only tests whether the episode id already has a row; any returned row sets
        // keyExists.
        Cursor cursor = database.query("podcast_episode_consumption", columns, "episode_id = ?", new String[] { String.valueOf(episodeId) }, null, null, null );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            keyExists = true;
            cursor.moveToNext();
        }
        cursor.close();
        long insertId = 0;
        // New ids are inserted and existing ones updated, so each episode keeps a single row,
        // matching the primary key on episode_id.
        if (!keyExists) {
            insertId = database.insert("podcast_episode_consumption", null, values);
        } else {
            insertId = database.update("podcast_episode_consumption", values, "episode_id = ?", new String[] { String.valueOf(episodeId) });
        }
        // Insert returns -1 on failure; update returns a row count, so only a failed insert yields
        // false here.
        if (insertId == -1) { return false; }
        return true;
    }

    /**
     * Load all saved episode consumption values.
     *
     * @return A hashmap where the keys are episode ids and the values are the episodes consumption values.
     */
    protected HashMap<String, Integer> loadConsumptionValues() {
        HashMap<String, Integer> values = new HashMap<String, Integer>();
        Cursor cursor = database.query("podcast_episode_consumption", columns, null, null, null, null, null );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column 0 is episode_id and column 1 the value, in the order given by columns. An
            // empty table gives an empty map.
            values.put(cursor.getString(0), cursor.getInt(1));
            cursor.moveToNext();
        }
        cursor.close();
        return values;
    }

    /**
     * Delete the consumption value for an episode.
     *
     * @param episodeId The id of the episode for which to delete the consumption value.
     * @return A boolean indicating if the delete operation was successful.
     */
    protected boolean deleteConsumption(String episodeId) {
        long rowsAffected = database.delete("podcast_episode_consumption", "episode_id = ?", new String[] { String.valueOf(episodeId) });
        // Delete returns the number of rows removed, so an id with no row still returns true.
        if (rowsAffected == -1) { return false; }
        return true;
    }
}
