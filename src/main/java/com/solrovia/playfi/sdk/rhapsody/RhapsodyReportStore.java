/*
 * Stores playback reports in the local SQLite table and reads them back, opening it through
 * RhapsodyDbHelper. openDatabase must run before saveReport, deleteReport or getReports, since
 * they use the cached database handle; closeDatabase closes the helper's connection. saveReport
 * first queries for a row equal in every column and inserts only when none is found. deleteReport
 * removes rows by type, user and track alone, and getReports turns each row back into a
 * RhapsodyReport.
 */
package com.solrovia.playfi.sdk.rhapsody;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrovia.playfi.sdk.rhapsody.RhapsodyConstants.PlayEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access class for dealing with the stored reports in sqlite
 *
 */
class RhapsodyReportStore {

    // Database fields
    private final String[] columns = { "_id", "reporting_type", "user_id", "track_id", "tier_code", "duration", "date", "format", "bitrate", "source_id" };

    /**
     * Created once with the store; closeDatabase closes its connection.
     */
    private final RhapsodyDbHelper dbHelper;
    /**
     * Null until openDatabase runs; getReports checks for that and returns null, while the other
     * methods use it directly.
     */
    private SQLiteDatabase database;

    public RhapsodyReportStore(Context context) {
        dbHelper = new RhapsodyDbHelper(context);
    }

    public void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    public void closeDatabase() {
        dbHelper.close();
    }

    /**
     * Returns true when the report was inserted or a matching row already existed, and false for a
     * null report or a failed insert.
     */
    public boolean saveReport(RhapsodyReport mReport) {
        boolean success = false;

        if (mReport != null) {
            ContentValues values = new ContentValues();
            // The enum is stored by ordinal, so reordering PlayEvent constants would change what
            // existing rows mean when readReport maps them back with fromIndex.
            values.put("reporting_type", mReport.getReportingType().ordinal());
            values.put("user_id", mReport.getUserId());
            values.put("track_id", mReport.getTrackId());
            values.put("tier_code", mReport.getTierCode());
            values.put("duration", mReport.getDuration());
            values.put("date", mReport.getDate());
            values.put("format", mReport.getFormat());
            values.put("bitrate", mReport.getBitrate());
            values.put("source_id", mReport.getSourceId());

            String selection = "" +
                    "reporting_type = ? AND " +
                    "user_id = ? AND " +
                    "track_id = ? AND " +
                    "tier_code = ? AND " +
                    "duration = ? AND " +
                    "date = ? AND " +
                    "format = ? AND " +
                    "bitrate = ? AND " +
                    "source_id = ? ";


            // Looks for a stored row equal to this report in every column before inserting.
            Cursor cursor = database.query("playback_reporting",
                    RhapsodyDbHelper.reportColumns, selection, buildWhereArgs(mReport),
                    null, null, null, null);
            // Without a cursor nothing is inserted
            boolean alreadyExists = true;
            if (cursor != null) {
                // moveToFirst returns false on an empty result, which is the only case that clears
                // alreadyExists and allows an insert.
                if(!cursor.moveToFirst()){
                    alreadyExists = false;
                }
            }

            // The insert runs only when no match was found, because of short-circuit evaluation;
            // SQLiteDatabase.insert returns -1 on failure.
            success = alreadyExists || database.insert("playback_reporting", null, values) != -1;

            if (cursor != null) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * Builds the nine selection arguments in the same order as the placeholders in saveReport's
     * selection; the reporting type becomes its ordinal as text, for example ordinal 2 becomes
     * "2", and a null field is replaced by the literal text shown.
     */
    private String[] buildWhereArgs(RhapsodyReport mReport) {
        String reportingType = String.valueOf(mReport.getReportingType().ordinal());
        String userId = mReport.getUserId()!= null ? mReport.getUserId() : " IS NULL";
        String trackId = mReport.getTrackId()!= null ? mReport.getTrackId() : " IS NULL";
        String tierCode = mReport.getTierCode()!= null ? mReport.getTierCode() : " IS NULL";
        String duration = mReport.getDuration()!= null ? mReport.getDuration() : " IS NULL";
        String date = mReport.getDate()!= null ? mReport.getDate() : " IS NULL";
        String format = mReport.getFormat()!= null ? mReport.getFormat() : " IS NULL";
        String bitrate = mReport.getBitrate()!= null ? mReport.getBitrate() : " IS NULL";
        String sourceId = mReport.getSourceId()!= null ? mReport.getSourceId() : " IS NULL";


        return new String[] {reportingType, userId, trackId, tierCode, duration, date, format, bitrate, sourceId};
    }

    /**
     * Deletes every row with the same reporting type, user ID and track ID, whatever its other
     * columns hold, so one call can remove several stored reports.
     */
    boolean deleteReport(RhapsodyReport mReport) {
        boolean success = false;

        if (mReport != null) {

            int reportingType = mReport.getReportingType().ordinal();
            String userId = mReport.getUserId();
            String trackId = mReport.getTrackId();
            String where = "reporting_type = ? AND " +
                    "user_id = ? AND " +
                    "track_id = ? ";

            // The order must match the three placeholders in where.
            String whereArgs[] = { "" + reportingType, userId, trackId };
            long ret = database.delete("playback_reporting", where, whereArgs);

            if (ret != -1) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Returns null when openDatabase has not run; otherwise a list, empty when the table has no
     * rows, in the order the query yields them.
     */
    public List<RhapsodyReport> getReports() {
        List<RhapsodyReport> reports = null;

        if (database != null) {
            reports = new ArrayList<RhapsodyReport>();

            // Projects columns, which starts with _id, so readReport's positions 1 to 9 line up
            // with the report fields.
            Cursor cursor = database.query("playback_reporting", columns, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                RhapsodyReport report = readReport(cursor);
                reports.add(report);
                cursor.moveToNext();
            }
            // End of return list
            cursor.close();
        }

        return reports;
    }

    /**
     * Reads by position, not by name, so it depends on the order of columns; _id at position 0 is
     * not copied.
     */
    private RhapsodyReport readReport(Cursor cursor) {
        RhapsodyReport report = new RhapsodyReport();
        // Maps the stored ordinal back to a PlayEvent, the reverse of saveReport.
        report.setReportingType(PlayEvent.fromIndex(cursor.getInt(1)));
        report.setUserId(cursor.getString(2));
        report.setTrackId(cursor.getString(3));
        report.setTierCode(cursor.getString(4));
        report.setDuration(cursor.getString(5));
        report.setDate(cursor.getString(6));
        report.setFormat(cursor.getString(7));
        report.setBitrate(cursor.getString(8));
        // Goes through setSourceId, so a null column value comes back as an empty string.
        report.setSourceId(cursor.getString(9));

        return report;
    }

}
