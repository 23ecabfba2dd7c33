/*
 * Stores playback report records in the reporting_requirements table and reads them back as
 * SessionInfo objects. The constructor prepares and opens the database through
 * SiriusXmDatabaseHelper, but the database field stays null until openDatabase() runs, so that
 * call must come before saveReport, removeReport or getAllReports. saveReport writes each
 * SessionInfo accessor into one column, and cursorToReport reads the columns back by position into
 * the matching setters, which ties the result to the order of the columns array.
 */
package com.solrovia.playfi.sdk.siriusxm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class SiriusXmReportingDataSource {

    private SQLiteDatabase database;
    private SiriusXmDatabaseHelper dbHelper;

    /**
     * Projection for getAllReports; cursorToReport reads by index, so positions 0 to 22 here must
     * follow its setter order.
     */
    private String[] columns = { "user_name", "content_id", "entry_datetime",
            "user_type", "sirius_xm", "stream_name", "duration", "device",
            "device_id", "royalty_cnt", "siriusxm_id", "consumption_type",
            "nevigation_event", "stored_content_ind", "client_type", "version",
            "record_type", "show_id", "series_id", "episode_id",
            "access_control_id", "segment_id", "gup_id"};

    /**
     * Setup and open failures are only printed; the constructor does not rethrow them.
     */
    protected SiriusXmReportingDataSource(Context context) {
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
     * Required before any other call, since every operation dereferences database.
     */
    protected void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    /*
     Add report to DB
     */
    protected boolean saveReport(Object reportObject) {
        // Only SessionInfo is stored; any other object returns false without touching the
        // database, and true means the insert did not return -1.
        if(reportObject instanceof SessionInfo) {
            SessionInfo item = (SessionInfo) reportObject;

            ContentValues values = new ContentValues();
            // Each column receives the accessor that cursorToReport restores with the matching
            // setter, e.g. consumption_type holds getDuration() and comes back through
            // setDuration().
            values.put("user_name", item.getSessionId());
            values.put("content_id", item.getUserId());
            values.put("entry_datetime", item.getAccountId());
            values.put("user_type", item.getRegion());
            values.put("sirius_xm", item.getChannelId());
            values.put("stream_name", item.getChannelName());
            values.put("duration", item.getArtistName()   );
            values.put("device", item.getTitle());
            values.put("device_id", item.getImageUrl());
            values.put("royalty_cnt", item.getDescription());
            values.put("siriusxm_id", item.getGenre());
            values.put("consumption_type", item.getDuration());
            values.put("nevigation_event", item.getStartTime());
            values.put("stored_content_ind", item.getEndTime());
            values.put("client_type", item.getStationId());
            values.put("version", item.getStationName());
            values.put("record_type", item.getEpisodeId());
            values.put("show_id", item.getAlbumTitle());
            values.put("series_id", item.getSubtitle());
            values.put("episode_id", item.getTrackId());
            values.put("access_control_id", item.getContentType());
            values.put("segment_id", item.getCategoryName());
            values.put("gup_id", item.getProgramName());

            long insertId = database.insert("reporting_requirements", null,
                    values);

            if (insertId != -1) {
                return true;
            }
        }

        return false;
    }

    /*
     Remove report from DB
     */
    protected boolean removeReport(Object item) {
        // Deletes every matching row. A TrackInfo matches content_id against getTrackId(), and a
        // NowPlaying matches episode_id against getArtist(). Returns true only if at least
        // one row was removed.
        int deleted;
        if(item instanceof TrackInfo) {
            TrackInfo episode = (TrackInfo) item;
            String epId;
            try {
                epId = episode.getTrackId();
                deleted = database.delete("reporting_requirements",
                        "content_id" + " = ?", new String[]{epId});
            } catch (Exception e) {
                // The TrackInfo branch prints the failure before returning false, while the
                // NowPlaying branch below returns false without printing.
                e.printStackTrace();
                return false;
            }

            if (deleted > 0) {
                return true;
            }
        } else if (item instanceof NowPlaying) {
            NowPlaying episode = (NowPlaying) item;
            String epId;
            try {
                epId = episode.getArtist();
                deleted = database.delete("reporting_requirements",
                        "episode_id" + " = ?", new String[]{epId});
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
     Convert a row in DB to a Report object.
     */
    private SessionInfo cursorToReport(Cursor cursor) {
        // Indexes follow the columns array: for example, index 11 is consumption_type, which is
        // read into setDuration to mirror saveReport. Reordering columns without updating these
        // indexes shifts every field.
        SessionInfo item = new SessionInfo();

        item.setSessionId(cursor.getString(0));
        item.setUserId(cursor.getString(1));
        item.setAccountId(cursor.getString(2));
        item.setRegion(cursor.getString(3));
        item.setChannelId(cursor.getString(4));
        item.setChannelName(cursor.getString(5));
        item.setArtistName(cursor.getString(6));
        item.setTitle(cursor.getString(7));
        item.setImageUrl(cursor.getString(8));
        item.setDescription(cursor.getString(9));
        item.setGenre(cursor.getString(10));
        item.setDuration(cursor.getString(11));
        item.setStartTime(cursor.getString(12));
        item.setEndTime(cursor.getString(13));
        item.setStationId(cursor.getString(14));
        item.setStationName(cursor.getString(15));
        item.setEpisodeId(cursor.getString(16));
        item.setAlbumTitle(cursor.getString(17));
        item.setSubtitle(cursor.getString(18));
        item.setTrackId(cursor.getString(19));
        item.setContentType(cursor.getString(20));
        item.setCategoryName(cursor.getString(21));
        item.setProgramName(cursor.getString(22));

        return item;
    }

    /**
     * Reads every report row with no filter; an empty table yields an empty list because
     * isAfterLast is true right after moveToFirst. cursorToReport never returns null, so every row
     * is added.
     */
    protected List<SessionInfo> getAllReports() {
        List<SessionInfo> reports = new ArrayList<SessionInfo>();

        Cursor cursor = database.query(
                "reporting_requirements", columns, null, null,
                null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            SessionInfo item = cursorToReport(cursor);
            if (item != null) {
                reports.add(item);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return reports;
    }
}
