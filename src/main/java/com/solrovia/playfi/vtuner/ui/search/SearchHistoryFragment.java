/*
 * Lists the user's previous search terms under a header and passes a tapped term to the parent
 * fragment. Loading runs through HistoryLoadTask: in the background it opens the stored history
 * through the shared UI factory and copies the terms into a SearchHistory, then broadcasts that
 * object with the success action, or an error code with the fail action. storeResults takes the
 * history from the broadcast intent, and setParameter turns it into rows. The history survives
 * recreation through saveState and restoreState, and the clear-history menu action empties storage
 * and reloads.
 */
package com.solrovia.playfi.vtuner.ui.search;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.vtuner.VtunerResult;
import com.solrovia.playfi.vtuner.a.SearchEntry;
import com.solrovia.playfi.vtuner.ui.VtunerUiFactory;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ErrorCallback;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ResultCallback;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchHistoryFragment extends ItemListFragment implements ErrorCallback {

    /**
     * Null until storeResults or restoreState sets it; setParameter and onFailure both allow for
     * null.
     */
    private SearchHistory history;
    /**
     * Set in onAttach; loadHistory depends on it, so loading must not start before the fragment is
     * attached.
     */
    private VtunerUiFactory vtunerManager;

    /**
     * The same cap is reported to the parent through getMaxItems and given to each new
     * SearchHistory.
     */
    private final int maxItems = 10;

    public SearchHistoryFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        vtunerManager = VtunerUiFactory.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not invoke onCreateOptionsMenu, and the
        // clear-history action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLogger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.beatsmusic_search_menu, menu);
    }

    @Override
    protected List<ListItem> setParameter(Object data) {

        ArrayList<ListItem> items = new ArrayList<ListItem>();

        if(data != null) {
            SearchHistory searchData = (SearchHistory) data;

            // The header is added only when there are terms, so an empty history yields no rows at
            // all.
            if (searchData.getItems().size() > 0) {
                ListItem header = new ListItem(ListItemType.LIST_ITEM_HEADER);
                header.setSelectable(false);
                header.setText(getResources().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
                items.add(header);
            }

            for (String item : searchData.getItems()) {
                ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
                listItem.setText(item);
                // The term is stored as the row data, which onItemActivated casts back to a
                // String.
                listItem.setData(item);
                items.add(listItem);
            }
        }
        return items;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        String searchHistoryItem = (String) item.getData();
        selectSearch(searchHistoryItem);
    }

    private void selectSearch(String searchTerm) {
        // SearchHistoryFragment should always be hosted in ISearchProvider as a child Fragment
        Fragment parent = getParentFragment();
        // The parent must implement ResultCallback; any other parent, or none, ends in an
        // IllegalStateException.
        if(parent instanceof ResultCallback) {
            ((ResultCallback)parent).onSuccess(searchTerm);
        }
        else {
        	throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" +
        			"a Fragment implementing ISearchProvider");
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {

        // Inflated without a parent, and the root view is assumed to be the TextView itself.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        // Configure emptyview
        TextView emptyTextView = (TextView) emptyView;
        emptyTextView.setText(R.string.Beats_No_Search_History);

        return emptyView;
    }

    @Override
    protected boolean showsEmptyView() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return "";
    }

    @Override
    protected Drawable getEmptyIcon() {
        return null;
    }

    @Override
    protected boolean isHistoryEnabled() {
        return true;
    }

    @Override
    protected int getPlaceholderResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Vtuner;
    }

    @Override
    protected int getMaxItems(){
    	return maxItems;
    }

    @Override
    protected Object getData() {
        return history;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {
            // Storage is cleared first and the list then reloads from it, so the screen shows the
            // emptied history.
            case R.id.action_clear_history:
                vtunerManager.clearSearchHistory();
                reloadData();
                handled = true;
                break;
            // The search action is consumed here without further work, so it does not reach the
            // parent's handler.
            case R.id.action_search:
                handled = true;
                break;
            default:
                // Other items go to the parent; its result decides whether the event counts as
                // handled.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int count) {
        // Offset and count are ignored, because the whole history is loaded in one pass.
        return new HistoryLoadTask();
    }

    @Override
    protected void onLoadFailed(Intent intent) {
        Toast.makeText(getAttachedContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int storeResults(Intent intent) {
        // The history comes from the extra that HistoryLoadTask.onResult places in the success
        // broadcast, and its size is reported as the number of loaded items.
        history = (SearchHistory) intent.getSerializableExtra("ResultSet");
        return history.getItems().size();
    }

    private SearchHistory loadHistory() {

        ArrayList<String> items = new ArrayList<String>();

        // The history must be opened before it is read; the application context is used instead of
        // the fragment's own context.
        vtunerManager.openSearchHistory(getAttachedContext().getApplicationContext());
        List<SearchEntry> history = vtunerManager.getSearchHistory();
        SearchHistory newHistory = new SearchHistory(maxItems);

        // Add items in the order they are returned.
        if (history != null) {
            for (SearchEntry entry : history) {
                items.add(entry.getTerm());
            }
            newHistory.setItems(items);
        }

        return newHistory;
    }

    /**
     * The runInBackground and onTaskResult overrides route into the typed runLoad and onResult.
     */
    private class HistoryLoadTask extends BackgroundTask {

        /**
         * Written by runLoad on the background side and read by onResult when it builds the
         * success broadcast.
         */
        private SearchHistory loadedHistory;

        @Override
        protected void onTaskResult(Object result) {
            onResult((VtunerResult) result);
        }

        @Override
        protected Object runInBackground(Object[] params) {
            return runLoad((Void[]) params);
        }

        protected VtunerResult runLoad(Void... params) {

            VtunerResult result = VtunerResult.SUCCESS;

            try {
                loadedHistory = SearchHistoryFragment.this.loadHistory();
            }
            catch (SQLException e) {
                result = VtunerResult.UNKNOWN_ERROR;
            }

            return result;
        }

        protected void onResult(VtunerResult result) {
            // The base class handles the result first, then the outcome is broadcast.
            super.onTaskResult(result);
            if (result == VtunerResult.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(SearchHistoryFragment.this.getLoadSuccessAction());
                intent.putExtra("ResultSet", loadedHistory);
                // The whole history arrives in one load, so no further pages are marked as
                // available.
                intent.putExtra("NoMoreData", true);
                SearchHistoryFragment.this.getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(SearchHistoryFragment.this.getLoadFailAction());
                // The result code travels as the error extra for the failure handler.
                intent.putExtra("error_code", result);
                SearchHistoryFragment.this.getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.vtuner.search_history_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.vtuner.search_history_load_fail";
    }

    @Override
    protected void saveState(Bundle savedInstanceState, String tag) {
        // The history object is stored under the caller's tag, and restoreState reads it back with
        // the same tag.
        savedInstanceState.putSerializable(tag, history);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String tag) {
        history = (SearchHistory) savedInstanceState.getSerializable(tag);
    }

    @Override
    protected String getFragmentName() {
        return "SearchHistoryFragment";
    }

    @Override
    public void onFailure(String query) {
        // The query is added only to the in-memory history. It is not written to storage, and the
        // next reload replaces it.
        if(history != null) {
            history.addRecentSearch(query);
        }
    }
}
