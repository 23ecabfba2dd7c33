/*
 * Stores each user's favorite shows and episodes, and per-episode playback progress, in SQLite,
 * converting ShowDetails and NowPlaying objects to ContentValues rows and back. The constructor
 * prepares and opens the database through SiriusXmDatabaseHelper, but the database field stays
 * null until openDatabase() is called, so that call must come before any save, remove or query. A
 * favorite show becomes one favorite_show row plus one favorite_show_episode_list row per episode,
 * linked by show id. Favorite episodes go to favorite_episode, and consumption data to
 * episode_consumption keyed by episode id.
 */
package com.solrovia.playfi.sdk.siriusxm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SiriusXmFavoriteDataSource {

    /**
     * Tag and prefix for the one error log, written by cursorToEpisode.
     */
    private static String logTag = "com.solrovia.playfi.siriusxm";
    private static String logPrefix = " SiriusXmFavoriteDataSource - ";

    private SQLiteDatabase database;
    private SiriusXmDatabaseHelper dbHelper;

    /**
     * Projection for favorite_show queries; cursorToShow looks columns up by name, so order here
     * does not matter, but every name it reads must be listed.
     */
    private String[] showColumns = {"user_name", "show_name",
            "show_id", "show_total_episode",
            "show_channel_id", "show_channel_name",
            "show_channel_description", "show_is_live",
            "show_is_first_run"};

    /**
     * Projection for favorite_show_episode_list; it includes episode_show_id so getEpisodesForShow
     * can filter rows by show.
     */
    private String[] episodeColumns = {"episode_show_id",
            "episode_name", "episode_id",
            "episode_description", "episode_accesscontrol_id",
            "episode_program_id", "episode_base_url",
            "episode_image_url", "episode_is_special",
            "episode_is_now_playing", "episode_channel_id",
            "episode_aired_date", "episode_remaining_days_to_expire",
            "episode_remaining_hrs_to_expire", "episode_remaining_mins_to_expire"};

    /**
     * Projection for favorite_episode; unlike episodeColumns it adds user_name, and its
     * episode_show_id is read back into the genre field by cursorToFavoriteEpisode.
     */
    private String[] favoriteEpisodeColumns = {"user_name",
            "episode_name", "episode_id",
            "episode_description", "episode_accesscontrol_id",
            "episode_program_id", "episode_base_url",
            "episode_image_url", "episode_is_special",
            "episode_is_now_playing", "episode_channel_id",
            "episode_aired_date", "episode_remaining_days_to_expire",
            "episode_remaining_hrs_to_expire", "episode_remaining_mins_to_expire","episode_show_id"};

    /**
     * Projection for episode_consumption, shared by the existence check in saveConsumption and the
     * three map getters.
     */
    private String[] consumptionColumns = {"episode_id",
            "episode_fully_played", "episode_total_consumed_time",
            "episode_time_elapsed"};

    /**
     * Setup and open failures are only printed, so the constructor does not throw for them and
     * returns an object even if the database could not be prepared.
     */
    protected SiriusXmFavoriteDataSource(Context context) {
        dbHelper = new SiriusXmDatabaseHelper(context);
        try {
            dbHelper.setUpDatabase();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        try {
            dbHelper.openDatabase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
    }

    /**
     * Must run before any other method: every operation below dereferences database, which is null
     * until this assigns it.
     */
    protected void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    /*
     Add favorite episode/show to DB
     */
    protected boolean saveFavorite(String selectedUserName, Object item) {
        // Returns true only when the favorite_show or favorite_episode insert succeeds, since
        // insert returns -1 on failure; an item of any other type falls through and returns false.
        if(item instanceof ShowDetails) {
            ShowDetails sd = (ShowDetails) item;
            ContentValues values = new ContentValues();
            values.put("user_name", selectedUserName);
            // Each show column receives the accessor that cursorToShow feeds back into the
            // matching setter, e.g. show_total_episode holds getTitle() and is restored with
            // setTitle(), so changing one side requires changing the other.
            values.put("show_name", sd.getGenre());
            values.put("show_id", sd.getShowId());
            values.put("show_total_episode", sd.getTitle());
            values.put("show_channel_id", sd.getImageUrl());
            values.put("show_channel_name", sd.getSubtitle());
            // intern() is called on the description, so a null description throws
            // NullPointerException here, before any episode or show row is written.
            values.put("show_channel_description", sd.getDescription().intern());
            // The live and first-run flags are always stored as 0, and cursorToShow never reads
            // them back.
            values.put("show_is_live", 0);
            values.put("show_is_first_run", 0);

            // Episode rows are inserted before the show row, each inside its own catch, so their
            // outcome does not affect the return value.
            for(int i = 0; i < sd.getEpisodes().size(); i++) {
                NowPlaying soi = sd.getEpisodes().get(i);
                ContentValues showValues = new ContentValues();

                // episode_show_id links each episode row to its show; getEpisodesForShow matches
                // it case-insensitively.
                showValues.put("episode_show_id", sd.getShowId());
                showValues.put("episode_name", soi.getUrl());
                showValues.put("episode_id", soi.getArtist());
                showValues.put("episode_description", soi.getTitle());
                showValues.put("episode_accesscontrol_id", soi.getSubtitle());
                showValues.put("episode_program_id", soi.getDescription());
                showValues.put("episode_base_url", soi.getImage());
                showValues.put("episode_image_url", soi.getCopyright());
                // Booleans are stored as the text "true" or "false" because both episode readers
                // parse them back with Boolean.parseBoolean.
                showValues.put("episode_is_special", soi.getFavorite() ? "true" : "false");
                showValues.put("episode_is_now_playing", soi.getPlaying() ? "true" : "false");
                showValues.put("episode_channel_id", soi.getAlbum());
                showValues.put("episode_aired_date", soi.getStreamUrl());
                // These three values are read back with Long.parseLong, so they must stay numeric
                // for the reader to restore them.
                showValues.put("episode_remaining_days_to_expire", soi.getDuration());
                showValues.put("episode_remaining_hrs_to_expire", soi.getPosition());
                showValues.put("episode_remaining_mins_to_expire", soi.getTimestamp());
                try {
                    database.insert("favorite_show_episode_list", null, showValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            long insertId = database.insert("favorite_show", null,
                    values);
            if (insertId != -1) {
                return true;
            }
        } else if (item instanceof NowPlaying) {
            NowPlaying soi = (NowPlaying) item;

            ContentValues values = new ContentValues();
            values.put("user_name", selectedUserName);
            values.put("episode_name", soi.getUrl());
            values.put("episode_id", soi.getArtist());
            values.put("episode_description", soi.getTitle());
            values.put("episode_accesscontrol_id", soi.getSubtitle());
            values.put("episode_program_id", soi.getDescription());
            values.put("episode_base_url", soi.getImage());
            values.put("episode_image_url", soi.getCopyright());
            values.put("episode_is_special", soi.getFavorite() ? "true" : "false");
            values.put("episode_is_now_playing", soi.getPlaying() ? "true" : "false");
            values.put("episode_channel_id", soi.getAlbum());
            values.put("episode_aired_date", soi.getStreamUrl());
            values.put("episode_remaining_days_to_expire", soi.getDuration());
            values.put("episode_remaining_hrs_to_expire", soi.getPosition());
            values.put("episode_remaining_mins_to_expire", soi.getTimestamp());
            // episode_show_id holds getGenre() here, and cursorToFavoriteEpisode restores it with
            // setGenre().
            values.put("episode_show_id", soi.getGenre());

            long insertId = database.insert("favorite_episode", null,
                    values);

            if (insertId != -1) {
                return true;
            }
        }
        return false;
    }

    /*
     Remove favorite show/episode from DB
     */
    protected boolean removeFavorite(String selectedUserName, Object item) {
        // Returns true only if the show or episode delete removed at least one row for this user;
        // an exception during the lookup or delete returns false.
        int deleted = 0;

        if(item instanceof ShowDetails) {
            ShowDetails show = (ShowDetails)item;
            String showId;
            try {
                showId = show.getShowId();
                deleted = database.delete("favorite_show", "user_name" +"=? AND "+ "show_id" + " =?", new String[]{selectedUserName, showId});
            } catch (Exception e) {
                return false;
            }
            try {
                // Episode list rows are deleted by show id alone, across all users, and a failure
                // here is ignored so it cannot change the result.
                database.delete("favorite_show_episode_list", "episode_show_id" + " = ?", new String[]{showId});
            } catch (Exception e) {

            }

            if (deleted > 0) {
                return true;
            }
        } else if (item instanceof NowPlaying) {
            NowPlaying episode = (NowPlaying) item;
            String epId;
            try {
                // Episodes are matched by getArtist(), the same accessor saveFavorite stored in
                // episode_id.
                epId = episode.getArtist();
                deleted = database.delete("favorite_episode",
                        "user_name" +"=? AND "+ "episode_id"
                                + " =?", new String[]{selectedUserName, epId});
            } catch (Exception e) {
                return false;
            }

            if (deleted > 0) {
                return true;
            }
        }
        return false;

    }

    /*
     Convert a row in DB to a show object.
     */
    private ShowDetails cursorToShow(Cursor cursor) {
        // Any exception is swallowed and the partly filled ShowDetails is still returned, so this
        // never yields null.
        ShowDetails sd = new ShowDetails();
        try {
            sd.setGenre(cursor.getString(cursor
                    .getColumnIndex("show_name")));
            sd.setShowId(cursor.getString(cursor
                    .getColumnIndex("show_id")));
            sd.setTitle(cursor.getString(cursor
                    .getColumnIndex("show_total_episode")));
            sd.setImageUrl(cursor.getString(cursor
                    .getColumnIndex("show_channel_id")));
            sd.setSubtitle(cursor.getString(cursor
                    .getColumnIndex("show_channel_name")));
            sd.setDescription(cursor.getString(cursor
                    .getColumnIndex("show_channel_description")));
            // Loads the show's episodes with a separate full scan of favorite_show_episode_list
            // for each show row.
            sd.setEpisodes(getEpisodesForShow(cursor.getString(cursor.getColumnIndex("show_id"))));
        } catch (Exception e) {

        }
        return sd;
    }

    /*
     Get all episodes for a show
     */
    protected List<NowPlaying> getEpisodesForShow(String showId) {
        // Reads every row of the episode list table and filters in Java rather than in SQL. For
        // example, showId "ABC" also picks up rows stored as "abc", while a null showId matches
        // nothing because equalsIgnoreCase(null) is false.
        List<NowPlaying> episodes = new ArrayList<NowPlaying>();

        Cursor cursor = database.query(
                "favorite_show_episode_list", episodeColumns, null,
                null, null, null, null);
        // On an empty result isAfterLast is already true after moveToFirst, so the loop body never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                String episodeShowId = cursor.getString(cursor
                        .getColumnIndex("episode_show_id"));
                if (episodeShowId != null
                        && episodeShowId.equalsIgnoreCase(showId)) {
                    NowPlaying item = cursorToEpisode(cursor);
                    if (item != null) {
                        episodes.add(item);
                    }
                }
            } catch (Exception e) {

            }
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return episodes;
    }

    /**
     * Stops at the first failing column, such as a null or non-numeric value reaching
     * Long.parseLong, logs it and returns the item with the remaining fields unset.
     * episode_show_id is not read, so the genre field stays empty.
     */
    private NowPlaying cursorToEpisode(Cursor cursor) {
        NowPlaying item = new NowPlaying();
        try {
            item.setUrl(cursor.getString(cursor.getColumnIndex("episode_name")));
            item.setArtist(cursor.getString(cursor.getColumnIndex("episode_id")));
            item.setTitle(cursor.getString(cursor.getColumnIndex("episode_description")));
            item.setSubtitle(cursor.getString(cursor.getColumnIndex("episode_accesscontrol_id")));
            item.setDescription(cursor.getString(cursor.getColumnIndex("episode_program_id")));
            item.setImage(cursor.getString(cursor.getColumnIndex("episode_base_url")));
            item.setCopyright(cursor.getString(cursor.getColumnIndex("episode_image_url")));
            item.setFavorite(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("episode_is_special"))));
            item.setPlaying(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("episode_is_now_playing"))));
            item.setAlbum(cursor.getString(cursor.getColumnIndex("episode_channel_id")));
            item.setStreamUrl(cursor.getString(cursor.getColumnIndex("episode_aired_date")));
            item.setDuration(Long.parseLong(cursor.getString(cursor.getColumnIndex("episode_remaining_days_to_expire"))));
            item.setPosition(Long.parseLong(cursor.getString(cursor.getColumnIndex("episode_remaining_hrs_to_expire"))));
            item.setTimestamp(Long.parseLong(cursor.getString(cursor.getColumnIndex("episode_remaining_mins_to_expire"))));
        } catch (Exception e) {
            SxmLog.logError(logTag, logPrefix + " Exception while cursorToFavoriteShowEpisode is called");
        }
        return item;
    }

    /**
     * Unlike cursorToEpisode there is no catch here, so a parse failure propagates out of
     * getFavoriteEpisodes to its caller.
     */
    private NowPlaying cursorToFavoriteEpisode(Cursor cursor) {
        NowPlaying item = new NowPlaying();
        item.setUrl(cursor.getString(cursor.getColumnIndex("episode_name")));
        item.setArtist(cursor.getString(cursor.getColumnIndex("episode_id")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("episode_description")));
        item.setSubtitle(cursor.getString(cursor.getColumnIndex("episode_accesscontrol_id")));
        item.setDescription(cursor.getString(cursor.getColumnIndex("episode_program_id")));
        item.setImage(cursor.getString(cursor.getColumnIndex("episode_base_url")));
        item.setCopyright(cursor.getString(cursor.getColumnIndex("episode_image_url")));
        item.setFavorite(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("episode_is_special"))));
        item.setPlaying(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("episode_is_now_playing"))));
        item.setAlbum(cursor.getString(cursor.getColumnIndex("episode_channel_id")));
        item.setStreamUrl(cursor.getString(cursor.getColumnIndex("episode_aired_date")));
        item.setDuration(Long.parseLong(cursor.getString(cursor.getColumnIndex("episode_remaining_days_to_expire"))));
        item.setPosition(Long.parseLong(cursor.getString(cursor.getColumnIndex("episode_remaining_hrs_to_expire"))));
        item.setTimestamp(Long.parseLong(cursor.getString(cursor.getColumnIndex("episode_remaining_mins_to_expire"))));
        item.setGenre(cursor.getString(cursor.getColumnIndex("episode_show_id")));
        return item;
    }

    /**
     * A null user name returns an empty list without querying; otherwise each matching show row is
     * converted with its episodes attached.
     */
    protected List<ShowDetails> getFavoriteShows(String selectedUserName) {
        List<ShowDetails> shows = new ArrayList<ShowDetails>();

        if (selectedUserName != null) {
            Cursor cursor = database.query(
                    "favorite_show", showColumns, "user_name"+"=?",
                    new String[]{selectedUserName}, null, null, null);


            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ShowDetails item = cursorToShow(cursor);
                if (item != null) {
                    shows.add(item);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return shows;
    }

    /**
     * A null user name returns an empty list without querying; rows are read in table order.
     */
    protected List<NowPlaying> getFavoriteEpisodes(String selectedUserName) {
        List<NowPlaying> episodes = new ArrayList<NowPlaying>();

        if (selectedUserName != null) {
            Cursor cursor = database.query(
                    "favorite_episode", favoriteEpisodeColumns,
                    "user_name"+"=?", new String[]{selectedUserName}, null, null, null);


            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                NowPlaying item = cursorToFavoriteEpisode(cursor);
                if (item != null) {
                    episodes.add(item);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return episodes;
    }

    /**
     * Through this method each episode id gets at most one row: it inserts when no row matches and
     * otherwise updates every matching row. For example, saveConsumption("e1", 1, "300", 120)
     * inserts on the first call, and a later call for "e1" overwrites that row. update returns the
     * number of changed rows, so the update branch reports true whenever it completes.
     */
    protected boolean saveConsumption(String episodeID, int fullyPlayed, String totalConsumedTime, int elapsedTime) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("episode_id", episodeID);
        values.put("episode_fully_played", fullyPlayed);
        values.put("episode_total_consumed_time", totalConsumedTime);
        values.put("episode_time_elapsed", elapsedTime);

        // Check whether a consumption row already exists for this episode.
        boolean alreadyAdded = false;
        Cursor checkCursor = database.query("episode_consumption", consumptionColumns, "episode_id"+" = ?", new String[]{String.valueOf(episodeID)}, null, null, null);
        checkCursor.moveToFirst();

        // Only existence matters; the flag turns true as soon as any row is read.
        while (!checkCursor.isAfterLast()) {
            alreadyAdded = true;
            checkCursor.moveToNext();
        }
        checkCursor.close();

        // Insert a new row, or update the existing one.
        if(!alreadyAdded) {
            if(database.insert("episode_consumption", null, values) != -1) result = true;
        } else {
            if(database.update("episode_consumption", values, "episode_id"+" = ?", new String[]{String.valueOf(episodeID)}) != -1) result = true;
        }
        return result;
    }

    /**
     * Full scan mapping episode id to its fully-played flag; if several rows share an id, the last
     * one read wins.
     */
    protected HashMap<String, Integer> getFullyPlayedMap() {
        HashMap<String,Integer> map = new HashMap<>();

        Cursor cursor = database.query("episode_consumption", consumptionColumns, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            map.put(cursor.getString(cursor.getColumnIndex("episode_id")), cursor.getInt(cursor.getColumnIndex("episode_fully_played")));
            cursor.moveToNext();
        }
        cursor.close();
        return map;
    }

    /**
     * Same full scan as getFullyPlayedMap, keyed by episode id, but returns the consumed time as
     * stored text.
     */
    protected HashMap<String, String> getConsumedTimeMap() {
        HashMap<String,String> map = new HashMap<>();

        Cursor cursor = database.query("episode_consumption", consumptionColumns, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            map.put(cursor.getString(cursor.getColumnIndex("episode_id")), cursor.getString(cursor.getColumnIndex("episode_total_consumed_time")));
            cursor.moveToNext();
        }
        cursor.close();
        return map;
    }

    /**
     * Same full scan, mapping episode id to the elapsed time read as an int.
     */
    protected HashMap<String, Integer> getElapsedTimeMap() {
        HashMap<String,Integer> map = new HashMap<>();

        Cursor cursor = database.query("episode_consumption", consumptionColumns, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            map.put(cursor.getString(cursor.getColumnIndex("episode_id")), cursor.getInt(cursor.getColumnIndex("episode_time_elapsed")));
            cursor.moveToNext();
        }
        cursor.close();
        return map;
    }
}
