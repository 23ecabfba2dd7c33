/*
 * Keeps the history in memory and, after each change, writes it to the "searches" preference as a
 * JSON array of strings. Every public method synchronizes on the instance, so the list and its
 * saved copy change one call at a time, and getTracks hands out a copy.
 */
package com.solrovia.playfi.kkbox.service;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The KKBOX search history, latest search first, kept in the app's preferences: start reads it, refresh puts a
 * search in front (once), stop clears it.
 */
public class KkboxService {

    private final SharedPreferences preferences;
    private final List<KkboxItem> items = new ArrayList<>();

    public KkboxService(Context context) {
        preferences = context.getSharedPreferences("kkbox_search_history", Context.MODE_PRIVATE);
    }

    public synchronized void start() {
        items.clear();
        try {
            // With no saved value the default "[]" gives an empty list; a value that fails to
            // parse is logged and leaves only the entries read before the failure, possibly none.
            JSONArray saved = new JSONArray(preferences.getString("searches", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                items.add(new KkboxItem(saved.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void stop() {
        // The empty list is also written, so the saved history is erased, not just the copy in
        // memory.
        items.clear();
        save();
    }

    public synchronized List<KkboxItem> getTracks() {
        return new ArrayList<>(items);
    }

    public synchronized void refresh(String query) {
        // Walks backwards so a removal does not shift entries still to be checked, and drops every
        // earlier copy: [b, a, b] with refresh("b") ends as [b, a].
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getTitle().equals(query)) {
                items.remove(i);
            }
        }
        items.add(0, new KkboxItem(query));
        save();
    }

    private void save() {
        JSONArray searches = new JSONArray();
        for (KkboxItem item : items) {
            searches.put(item.getTitle());
        }
        // apply writes the preference asynchronously, after the in-memory list has already
        // changed.
        preferences.edit().putString("searches", searches.toString()).apply();
    }
}
