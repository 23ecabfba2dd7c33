/*
 * Lists the previous search queries kept by MediaBrowserController and hands a tapped entry back
 * to the hosting parent fragment to run as a search. createItems builds the list from the
 * controller's history. The clear-history menu action empties that history and rebuilds the list
 * from it. The parent must implement ResultCallback, since a selection is delivered through its
 * onSuccess.
 */
package com.solrovia.playfi.mediabrowser.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.mediabrowser.MediaBrowserController;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ErrorCallback;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ResultCallback;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SearchHistoryFragment shows Search results history
 */
public class SearchHistoryFragment extends BaseListFragment2 implements ErrorCallback {

    private MediaBrowserController mediaBrowser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that the clear-history menu inflated in onCreateOptionsMenu is offered.
        setHasOptionsMenu(true);

        mediaBrowser = MediaBrowserController.getInstance();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLogger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.generic_search_clear_history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        switch (item.getItemId()) {
            case R.id.action_clear_history:
                mediaBrowser.clearSearchHistory();
                // Rebuilding from the now cleared history yields an empty list with no header.
                setItems(createItems());
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    protected List<ListItem> createItems() {
        List<ListItem> items = new ArrayList<>();

        List<String> history = mediaBrowser.getSearchHistory();
        // The header is added only when there is at least one entry, so an empty history produces
        // no items at all.
        if (history.size() > 0) {
            // Add a header
            ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_HEADER);
            headerItem.setText(getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
            // Disabled so the header is not treated as a selectable search entry.
            headerItem.setEnabled(false);

            items.add(headerItem);
        }

        for (String searchItem : history) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
            item.setText(searchItem);

            items.add(item);
        }

        return items;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // The row text is the query string itself, as set in createItems.
        notifyParentSearch(listItem.getText().toString());
    }

    private void notifyParentSearch(String searchQuery) {
        Fragment parentFragment = getParentFragment();
        // A parent that is not a ResultCallback, including no parent at all, fails fast with an
        // IllegalStateException instead of silently dropping the tap.
        if (parentFragment instanceof ResultCallback) {
            ((ResultCallback) parentFragment).onSuccess(searchQuery);
        } else {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" +
                    "a Fragment implementing ISearchProvider");
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent, and its root is cast to TextView, so the layout's root must
        // be one.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Beats_No_Search_History);
        return emptyView;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }

    @Override
    protected String getFragmentName() {
        return "MediaSearchHistoryFragment";
    }

    @Override
    public void onFailure(String errorMessage) {
        mediaBrowser.addSearchQuery(errorMessage);
    }
}
