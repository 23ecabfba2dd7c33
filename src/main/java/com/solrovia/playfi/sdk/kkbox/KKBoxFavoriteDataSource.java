/*
 * Stores favorite channels and one track id per channel in a local SQLite database opened through
 * KKBoxDatabaseHelper. open must be called before any other method, because every query uses the
 * database field it sets. The favorite table holds a row per saved Channel with its five fields.
 * The channel_list table maps a channel id to a track id, which createChannel inserts or
 * overwrites and getAllChannelTracks reads back as a map.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class KKBoxFavoriteDataSource {

	/**
	 * Stays null until open runs.
	 */
	private SQLiteDatabase database;
	private final KKBoxDatabaseHelper helper;

	/**
	 * The column order here fixes the cursor indexes read in cursorToFavorite, from 0 for the name
	 * to 4 for the photo URL.
	 */
	private final String[] channelColumns = { "channel_name", "channel_id", "channel_type", "channel_cate_name",
			"channel_photo_url" };

	private final String[] trackColumns = { "channel_id", "track_id" };

	KKBoxFavoriteDataSource(Context context) {
		SdkLog.debug("================  In KKBoxFavoriteDataSource ===================", "===");
		helper = new KKBoxDatabaseHelper(context);
	}

	void open() {
		database = helper.getWritableDatabase();
	}

	boolean createFavorite(Channel channel) {
		SdkLog.debug("com.solrovia.playfi.kkbox",  " KKBoxFavoriteDataSource -  === createFavorite in DATA SOURCE  === ");
		ContentValues values = new ContentValues();
		values.put("channel_name", channel.getName());
		values.put("channel_id", channel.getId());
		values.put("channel_type", channel.getType());
		values.put("channel_cate_name", channel.getCategory());

		// A missing photo URL is stored as an empty string, so such favorites read back with empty
		// text rather than null.
		if (channel.getPhotoUrl() != null) {
			values.put("channel_photo_url", channel.getPhotoUrl());
		} else {
			values.put("channel_photo_url", "");
		}

		long insertId = database.insert("favorite", null, values);
		// SQLiteDatabase.insert returns -1 on failure, so true means a row was written.
		return insertId != -1;
	}

	boolean deleteFavorite(Channel channel) {
		String ch_id = channel.getId();

		// Removes every favorite row with this channel id and reports whether at least one was
		// removed.
		int deleteCount = database.delete("favorite", "channel_id = ?", new String[] { String.valueOf(ch_id) });

		return deleteCount > 0;
	}

	private Channel cursorToFavorite(Cursor cursor) {
		SdkLog.debug("com.solrovia.playfi.kkbox",  " KKBoxFavoriteDataSource -  === cursorToFavorite in DATA SOURCE  === ");
		Channel channel = new Channel();
		channel.setName(cursor.getString(0));
		channel.setId(cursor.getString(1));
		channel.setType(cursor.getString(2));
		channel.setCategory(cursor.getString(3));
		channel.setPhotoUrl(cursor.getString(4));

		SdkLog.debug("com.solrovia.playfi.kkbox",  " KKBoxFavoriteDataSource -  === cursorToFavorite in DATA SOURCE c_name  =======: "
				+ cursor.getString(0));
		SdkLog.debug("com.solrovia.playfi.kkbox",  " KKBoxFavoriteDataSource -  === cursorToFavorite in DATA SOURCE cid  =========: "
				+ cursor.getString(1));
		SdkLog.debug("com.solrovia.playfi.kkbox",  " KKBoxFavoriteDataSource -  === cursorToFavorite in DATA SOURCE c_type  =======: "
				+ cursor.getString(2));
		SdkLog.debug("com.solrovia.playfi.kkbox",  " KKBoxFavoriteDataSource -  === cursorToFavorite in DATA SOURCE c_cate_name  ===: "
				+ cursor.getString(3));
		SdkLog.debug("com.solrovia.playfi.kkbox",  " KKBoxFavoriteDataSource -  === cursorToFavorite in DATA SOURCE c_photo_url  ===: "
				+ cursor.getString(4));

		return channel;
	}

	List<Channel> getFavorites() {
		List<Channel> favorites = new ArrayList<Channel>();

		Cursor cursor = database.query("favorite", channelColumns, null, null, null, null, null);

		// On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Channel channel = cursorToFavorite(cursor);

			if (channel != null) {
				favorites.add(channel);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return favorites;
	}

	void createChannel(String channelId, String trackId) {
		ContentValues values = new ContentValues();
		values.put("channel_id", channelId);
		values.put("track_id", trackId);

		// The existing rows for the channel are looked up first, so a channel already present has
		// its track id replaced instead of gaining a second row.
		String condition = "channel_id = ?";
		String[] conditionArgs = { String.valueOf(channelId) };

		boolean isChannelAvailable = false;
		Cursor cursor = database.query("channel_list", trackColumns, condition, conditionArgs, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			isChannelAvailable = true;
			cursor.moveToNext();
		}
		cursor.close();

		// Holds the updated row count on the update path, or the new row id (-1 on failure) on the
		// insert path. It is only logged.
		long insertId = 0;
		// Avoids creating a new channel
		if (isChannelAvailable) {
			insertId = database.update("channel_list", values, condition, conditionArgs);
		} else {
			insertId = database.insert("channel_list", null, values);
		}

		SdkLog.debug("com.solrovia.playfi.kkbox",
				" KKBoxFavoriteDataSource -  === createChannel in DATA SOURCE insertId === " + insertId);
	}

	// Get all channel tracks
	HashMap<String, String> getAllChannelTracks() {

		HashMap<String, String> tracks = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = database.query("channel_list", trackColumns, null, null, null, null, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Keys are channel ids. If two rows share one, the track id from the later row
				// wins.
				tracks.put(cursor.getString(0), cursor.getString(1));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (NullPointerException exception) {
			SdkLog.error("com.solrovia.playfi.kkbox", " KKBoxFavoriteDataSource - caught NullPointerException in getAllChannelTrack", exception);
			if (cursor != null) {
				cursor.close();
			}
		}

		return tracks;
	}

}
