/*
 * Keeps Amazon playback reports in a local SQLite table, through PlaybackReportDbHelper, until
 * they can be sent. Callers construct the store, call open() before any save, delete or read, and
 * call close() when done. saveReport turns a report into one row and skips it when a row with the
 * same seven values already exists. deleteReport removes rows by those same seven values, and
 * getAllReports rebuilds every stored row into a new AmazonReport through readReport.
 */
package com.solrovia.playfi.sdk.amazon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple class for storing playback reports in the App's internal database until they can be sent to Amazon.
 *
 * Stored details include Playback reason, Wall clock time, Track position, etc. See {@link PlaybackReportDbHelper}
 * for all included details.
 */
class PlaybackReportStore {
    /**
     * Creates and versions the database file; close() goes through it rather than through
     * database.
     */
    private final PlaybackReportDbHelper dbHelper;

    /**
     * Null until open() runs; saveReport and deleteReport use it without a check, so open() must
     * come first.
     */
    private SQLiteDatabase database;

    /**
     * Projection for getAllReports: _id comes first, so positions 1 to 7 in readReport line up
     * with the seven report values; REPORTING_COLUMNS, used in the duplicate query, leaves _id
     * out.
     */
    private final String[] columns = {
            PlaybackReportDbHelper.REPORTING_ID,
            PlaybackReportDbHelper.REPORTING_TYPE,
            PlaybackReportDbHelper.REPORTING_REASON,
            PlaybackReportDbHelper.REPORTING_TRACK_POSITION,
            PlaybackReportDbHelper.REPORTING_TRACK_TIME,
            PlaybackReportDbHelper.REPORTING_TRACK_PATH,
            PlaybackReportDbHelper.REPORTING_PLAYBACK_CONTROLLER,
            PlaybackReportDbHelper.REPORTING_PLAYBACK_DELAY
    };

    public PlaybackReportStore(Context context) {
        dbHelper = new PlaybackReportDbHelper(context);
    }

    /**
     * Opens or creates the database file, running onCreate or onUpgrade when needed.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts the report unless an identical one is already stored.
     *
     * @return true if a new row was inserted
     */
    public boolean saveReport(AmazonReport report) {
        // A null report is ignored and counts as not saved.
        if (report == null) {
            return false;
        }

        final ContentValues values = new ContentValues();
        values.put(PlaybackReportDbHelper.REPORTING_TYPE, report.getReportingEnum().getCode());
        values.put(PlaybackReportDbHelper.REPORTING_REASON, report.getPlaybackReason().getCode());
        values.put(PlaybackReportDbHelper.REPORTING_TRACK_POSITION, report.getTrackPosition());
        values.put(PlaybackReportDbHelper.REPORTING_TRACK_TIME, report.getWallClockTime());
        values.put(PlaybackReportDbHelper.REPORTING_TRACK_PATH, report.getPath());
        values.put(PlaybackReportDbHelper.REPORTING_PLAYBACK_CONTROLLER, report.getPlaybackEventController());
        values.put(PlaybackReportDbHelper.REPORTING_PLAYBACK_DELAY, report.getPlaybackDelay());

        final String[] selectionArgs = toSelectionArgs(report);
        if (Arrays.asList(selectionArgs).contains(null)) {
            // A null value never matches "= ?", so no stored row can be a duplicate.
            return database.insert(PlaybackReportDbHelper.TABLE_REPORTING, null, values) != -1;
        }

        // Looks for a stored row equal in all seven values; only whether one exists matters, so
        // the returned columns are never read.
        final Cursor cursor = database.query(PlaybackReportDbHelper.TABLE_REPORTING,
                PlaybackReportDbHelper.REPORTING_COLUMNS,
                PlaybackReportDbHelper.REPORTING_TYPE + " = ? AND " +
                PlaybackReportDbHelper.REPORTING_REASON + " = ? AND " +
                PlaybackReportDbHelper.REPORTING_TRACK_POSITION + " = ? AND " +
                PlaybackReportDbHelper.REPORTING_TRACK_TIME + " = ? AND " +
                PlaybackReportDbHelper.REPORTING_TRACK_PATH + " = ? AND " +
                PlaybackReportDbHelper.REPORTING_PLAYBACK_CONTROLLER + " = ? AND " +
                PlaybackReportDbHelper.REPORTING_PLAYBACK_DELAY  + " = ? ",
                selectionArgs, null, null ,null, null);

        if (cursor != null) {
            // moveToFirst is false only when nothing matched, and the && short-circuit means
            // insert runs only for a new report; insert's -1 (failure) also yields false. Saving
            // the same report twice returns true, then false, and leaves one row.
            boolean save = !cursor.moveToFirst() && (database.insert(PlaybackReportDbHelper.TABLE_REPORTING, null, values) != -1);
            cursor.close();
            return save;
        } else {
            return false;
        }
    }

    /**
     * Type and reason go in as their int codes written as text, because selection arguments are
     * strings; the order must match the placeholders in saveReport's query.
     */
    private String[] toSelectionArgs(AmazonReport report) {
        return new String[] {
                String.valueOf(report.getReportingEnum().getCode()),
                String.valueOf(report.getPlaybackReason().getCode()),
                report.getTrackPosition(),
                report.getWallClockTime(),
                report.getPath(),
                report.getPlaybackEventController(),
                report.getPlaybackDelay()
        };
    }

    /**
     * Removes every row matching all seven values of the report, and does nothing for null; this
     * clause puts delay before controller, so the argument array follows this order, not
     * saveReport's.
     */
    void deleteReport(AmazonReport report) {
        if (report == null) {
            return;
        }

        String playbackEvent = String.valueOf(report.getReportingEnum().getCode());
        String playbackReason = String.valueOf(report.getPlaybackReason().getCode());
        String trackPosition = report.getTrackPosition();
        String currentTime = report.getWallClockTime();
        String uuid = report.getPath();
        String playbackController = report.getPlaybackEventController();
        String playbackDelay = report.getPlaybackDelay();

        database.delete(PlaybackReportDbHelper.TABLE_REPORTING,
                PlaybackReportDbHelper.REPORTING_TYPE + " = ? AND " +
                PlaybackReportDbHelper.REPORTING_REASON + " = ? AND " +
                PlaybackReportDbHelper.REPORTING_TRACK_POSITION + " = ? AND " +
                PlaybackReportDbHelper.REPORTING_TRACK_TIME + " = ? AND " +
                PlaybackReportDbHelper.REPORTING_TRACK_PATH + " = ? AND " +
                PlaybackReportDbHelper.REPORTING_PLAYBACK_DELAY + " = ? AND " +
                PlaybackReportDbHelper.REPORTING_PLAYBACK_CONTROLLER + " = ? ",
                new String[] {playbackEvent, playbackReason, trackPosition, currentTime, uuid, playbackDelay, playbackController});
    }

    /**
     * Returns null when open() was never called, but an empty list for an empty table, since on an
     * empty cursor isAfterLast is already true after moveToFirst and the loop never runs.
     */
    public List<AmazonReport> getAllReports() {
        List<AmazonReport> reports = new ArrayList<>();

        if (database != null) {
            Cursor cursor = database.query(PlaybackReportDbHelper.TABLE_REPORTING, columns, null, null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AmazonReport report = readReport(cursor);
                reports.add(report);
                cursor.moveToNext();
            }
            cursor.close();
            return reports;
        } else {
            return null;
        }
    }

    /**
     * Reads by position in columns; fromCode indexes values(), which works because each code
     * equals its enum position, so a row with type 1 and reason 9 reads back as STOP and
     * USER_STOP.
     */
    private AmazonReport readReport(Cursor cursor) {
        AmazonReport report = new AmazonReport();
        report.setReportingEnum(PlaybackEvent.fromCode(cursor.getInt(1)));
        report.setPlaybackReason(PlaybackReason.fromCode(cursor.getInt(2)));
        report.setTrackPosition(cursor.getString(3));
        report.setWallClockTime(cursor.getString(4));
        report.setPath(cursor.getString(5));
        report.setPlaybackEventController(cursor.getString(6));
        report.setPlaybackDelay(cursor.getString(7));
        return report;
    }
}
