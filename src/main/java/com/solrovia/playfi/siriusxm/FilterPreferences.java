/*
 * Stores one integer filter choice in a private shared-preferences file and reads it back,
 * returning 0 (BOTH_SELECTED) when nothing has been saved yet.
 */
package com.solrovia.playfi.siriusxm;

import android.content.Context;
import android.content.SharedPreferences;

public class FilterPreferences{
    public static enum FilterSelection {

        BOTH_SELECTED(0),
        ON_DEMAND_SELECTED(1),
        NOW_PLAYING_SELECTED(2);

        private int value;

        private FilterSelection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private final String selectionKey = "filter_btn_selection";

    public FilterPreferences(Context context) {
        prefs = context.getSharedPreferences("FILTER_CHK_STATUS_PREFS", Context.MODE_PRIVATE);
    }

    public int getSelection() {
        // A fresh install, or a file that never had this key written, yields BOTH_SELECTED.
        return prefs.getInt(selectionKey, FilterSelection.BOTH_SELECTED.getValue());
    }

    /**
     * Only the three enum values are stored; any other integer, such as 5, leaves the saved choice
     * unchanged, and apply then commits an empty edit.
     */
    public void setSelection(int selection) {
        editor = prefs.edit();
        if (selection == FilterSelection.BOTH_SELECTED.getValue()) {
            editor.putInt(selectionKey, FilterSelection.BOTH_SELECTED.getValue());
        } else if (selection == FilterSelection.ON_DEMAND_SELECTED.getValue()) {
            editor.putInt(selectionKey, FilterSelection.ON_DEMAND_SELECTED.getValue());
        } else if (selection == FilterSelection.NOW_PLAYING_SELECTED.getValue()) {
            editor.putInt(selectionKey, FilterSelection.NOW_PLAYING_SELECTED.getValue());
        }
        editor.apply();
    }

}
