/*
 * Creates the local SQLite file "kkbox.db" at version 1, with a favorite table of stations and a
 * channel_list table that pairs a channel id with a track id.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local KKBOX database: the favorite stations and the last track of each channel.
 */
class KKBoxDatabaseHelper extends SQLiteOpenHelper {

	KKBoxDatabaseHelper(Context context) {
		super(context, "kkbox.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// channel_id is UNIQUE, so a station can be stored only once.
		db.execSQL("CREATE TABLE favorite (channel_name TEXT, channel_id TEXT UNIQUE, channel_type TEXT, "
				+ "channel_cate_name TEXT, channel_photo_url TEXT)");
		db.execSQL("CREATE TABLE channel_list (channel_id TEXT, track_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
