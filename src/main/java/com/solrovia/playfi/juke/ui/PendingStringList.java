/*
 * Keeps one shared, duplicate-free list of non-empty strings, reached through getInstance. The
 * backing list is created on the first add, and remove reports whether the string was present.
 */
package com.solrovia.playfi.juke.ui;

import android.text.TextUtils;

import java.util.ArrayList;

public class PendingStringList {
    private ArrayList<String> items;

    private PendingStringList() {
    }

    public static PendingStringList getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final PendingStringList instance = new PendingStringList();
    }

    public boolean remove(String item) {
        boolean removed = false;

        // Null or empty strings and a list not yet created give false without changing anything.
        if (items != null && !TextUtils.isEmpty(item)) {
            removed = items.contains(item);

            if (removed) {
                items.remove(item);
            }
        }

        return removed;
    }

    public void add(String item) {
        if (items == null) {
            items = new ArrayList<>();
        }

        // Null, empty or already present strings are ignored, so each string appears at most once.
        if (!TextUtils.isEmpty(item) && !items.contains(item)) {
            items.add(item);
        }
    }

    /**
     * Empties the list but keeps it, so later adds reuse the same list.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }
}
