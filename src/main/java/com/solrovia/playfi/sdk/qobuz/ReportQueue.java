package com.solrovia.playfi.sdk.qobuz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The two tables of qobuz.db: stream_reporting keeps each stream report until the service has
 * taken it, search_history keeps the user's last search terms for the search suggestions.
 */
class ReportQueue {

    private final QobuzDatabaseHelper helper;
    private SQLiteDatabase database;

    ReportQueue(Context context) {
        helper = new QobuzDatabaseHelper(context);
    }

    synchronized void open() {
        database = helper.getWritableDatabase();
    }

    synchronized void close() {
        helper.close();
        database = null;
    }

    /**
     * @return true when the report was stored.
     */
    synchronized boolean addReport(QobuzReport report) {
        if (database == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        String[] columns = QobuzDatabaseHelper.COLUMN_NAMES;
        values.put(columns[0], report.getUserId());
        values.put(columns[1], report.getDate());
        values.put(columns[2], report.getDuration());
        values.put(columns[3], report.isOnline() ? 1 : 0);
        values.put(columns[4], report.getIntent());
        values.put(columns[5], String.valueOf(report.isSample()));
        values.put(columns[6], report.getDeviceId());
        values.put(columns[7], report.getTrackId());
        values.put(columns[8], report.isPurchase() ? 1 : 0);
        values.put(columns[9], report.isLocal() ? 1 : 0);
        values.put(columns[10], report.getCredentialId());
        values.put(columns[11], report.getFormatId());
        return database.insert("stream_reporting", null, values) != -1;
    }

    synchronized void removeReport(QobuzReport report) {
        if (database != null) {
            database.delete("stream_reporting", "user_id = ? AND date = ? AND track_id = ?",
                    new String[]{report.getUserId(), report.getDate(), report.getTrackId()});
        }
    }

    /**
     * The queued reports, oldest first. The table keeps no boundary: a START report's duration is "0", an END
     * report's the track's.
     */
    synchronized List<QobuzReport> getReports() {
        List<QobuzReport> reports = new ArrayList<>();
        if (database == null) {
            return reports;
        }
        Cursor cursor = database.query("stream_reporting", QobuzDatabaseHelper.COLUMN_NAMES, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            QobuzReport report = new QobuzReport();
            report.setUserId(cursor.getString(0));
            report.setDate(cursor.getString(1));
            report.setDuration(cursor.getString(2));
            report.setOnline(cursor.getInt(3) != 0);
            report.setIntent(cursor.getInt(4));
            report.setSample(Boolean.parseBoolean(cursor.getString(5)));
            report.setDeviceId(cursor.getString(6));
            report.setTrackId(cursor.getString(7));
            report.setPurchase(cursor.getInt(8) != 0);
            report.setLocal(cursor.getInt(9) != 0);
            report.setCredentialId(cursor.getString(10));
            report.setFormatId(cursor.getString(11));
            report.setReportingType(("0".equals(cursor.getString(2)) ? QobuzConstants.Boundary.START
                    : QobuzConstants.Boundary.END).getValue());
            reports.add(report);
        }
        cursor.close();
        return reports;
    }

    /**
     * Stores a search term of the user in search_history; the table's trigger keeps the newest
     * ten. A term searched again moves to the top.
     */
    synchronized void addStreamReport(String userId, String searchTerm) {
        if (database != null) {
            removeQueuedReport(searchTerm);
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("search_term", searchTerm);
            database.insert("search_history", null, values);
        }
    }

    /**
     * Removes a search term from search_history.
     */
    synchronized void removeQueuedReport(String searchTerm) {
        if (database != null) {
            database.delete("search_history", "search_term = ?", new String[]{searchTerm});
        }
    }

    /**
     * The stored search terms starting with the given text, newest first.
     */
    synchronized List<AutoComplete> getAutoCompleteList(String searchTerm) {
        List<AutoComplete> terms = new ArrayList<>();
        if (database == null) {
            return terms;
        }
        Cursor cursor = database.query("search_history", new String[]{"search_term"}, "search_term LIKE ?",
                new String[]{searchTerm + "%"}, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            AutoComplete term = new AutoComplete();
            term.setTerm(cursor.getString(0));
            terms.add(term);
        }
        cursor.close();
        return terms;
    }
}
