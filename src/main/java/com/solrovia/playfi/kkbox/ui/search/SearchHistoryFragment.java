/*
 * Shows saved KKBOX entries as previous searches and hands a tapped phrase to the parent fragment.
 * LoadHistoryTask builds a SearchHistoryList from the titles KkboxManager returns and broadcasts
 * it. handleLoadSuccess stores that list, and buildItems turns it into a header plus one text row
 * per phrase. Tapping a row calls the parent's ResultCallback.onSuccess, so the fragment needs a
 * parent implementing that interface. The options menu clears history through KkboxManager.release
 * and a reload, and onFailure moves a phrase to the front of the held list.
 */
package com.solrovia.playfi.kkbox.ui.search;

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
import com.solrovia.playfi.kkbox.KkboxManager;
import com.solrovia.playfi.kkbox.service.KkboxItem;
import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ErrorCallback;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ResultCallback;
import com.solrovia.pr5utility.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows a list of search history entries.
 * 
 * <p>
 * This fragment must be embedded as a child fragment of a {@link Fragment} that implements the {@link ResultCallback} interface.
 * </p>
 */
public class SearchHistoryFragment extends ItemListFragment implements ErrorCallback {

    /**
     * Last loaded history. It is returned as result data and saved with the fragment state.
     */
    private SearchHistoryList history;
    /**
     * Obtained and initialized with the application context in onActivityCreated.
     */
    private KkboxManager kkboxManager;

    @Override
    protected String getLogTag() {
        return "KKBoxSearchHistoryFragment";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The manager is set up before the base class starts the history load, which reads it.
        kkboxManager = KkboxManager.getInstance();
        kkboxManager.init(getActivity().getApplicationContext());
        super.onActivityCreated(savedInstanceState);
    }

    private SearchHistoryList buildHistory() {
        // Each saved item contributes its title, in the order getTracks returns them. Duplicates
        // are kept.
        ArrayList<String> historyPhrases = new ArrayList<>();
        List<KkboxItem> savedTracks = kkboxManager.getTracks();
        for(KkboxItem item : savedTracks)
            historyPhrases.add(item.getTitle());
        SearchHistoryList searchHistoryList = new SearchHistoryList();
        searchHistoryList.searches = historyPhrases;
        return searchHistoryList;
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(R.string.Beats_No_Search_History);
        return emptyView;
    }

    @Override
    protected int getNoMoreDataMessage() {
        return R.string.Beats_No_More_Data;
    }

    @Override
    protected int getPageSize() {
        // All history comes from one load, so this size does not split it.
        return 100;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the history menu is added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLogger.debug(TAG, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.kkbox_search_history_menu, menu);
    }

    @Override
    protected List<ListItem> buildItems(Object parameter) {
        List<ListItem> items = new ArrayList<ListItem>();
        
        if (parameter != null) {
            SearchHistoryList result = (SearchHistoryList) parameter;

            // The disabled header is added only when there is at least one phrase. An empty
            // history therefore yields no rows, and the empty view can show.
            if (result.searches.size() > 0) {
                //build the header
                ListItem header = new ListItem(ListItemType.LIST_ITEM_HEADER);
                header.setTitle(getResources().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
                header.setEnabled(false);
                items.add(header);
            }

            // Each row carries its phrase as data, so a click reads the phrase from the item and
            // not from a position that the header shifts by one.
            for(final String searchString : result.searches) {
                ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setTitle(searchString);
                item.setData(searchString);
                items.add(item);
            }
        }

        return items;
    }
    
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        String searchString = (String)item.getData();
        notifySearchProvider(searchString);
    }
    
    private void notifySearchProvider(String searchString) {
        final Fragment parentFragment = getParentFragment();
        // Without a ResultCallback parent, a tap fails with IllegalStateException.
        if (parentFragment instanceof ResultCallback) {
            ((ResultCallback) parentFragment).onSuccess(searchString);
        }
        else {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" +
                                    "a Fragment implementing ISearchProvider");
        }
        
    }

    @Override
    protected Object getResultData() {
        return history;
    }

    @Override
    protected BackgroundTask<Void,Void,?> createLoadTask(int offset, int amount) {
        return new LoadHistoryTask();
    }


    @Override
    protected void handleLoadFailure(Intent intent) {
        // Any load failure, whatever its code, shows the same short toast.
        Toast.makeText(getHostContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int handleLoadSuccess(Intent intent) {
        history = (SearchHistoryList) intent.getSerializableExtra("ResultSet");

        // Returns the phrase count, which is zero for an empty history.
        return history.searches.size();
    }

    @Override
    protected void saveState(Bundle outState, String keyPrefix) {
        outState.putSerializable(keyPrefix, history);
    }

    @Override
    protected void restoreState(Bundle state, String keyPrefix) {
        history = (SearchHistoryList) state.getSerializable(keyPrefix);
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.search_history_success";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.search_history_fail";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The search action is consumed here and has no effect in this fragment.
            case R.id.action_search:
                break;
            case R.id.action_clear_history:
                // release is used to clear the saved entries. reload then runs the history task
                // again to show the result.
                kkboxManager.release();
                reload();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        
        return true;
    }

    @Override
    public void onFailure(String searchString) {
        // Only the in-memory list is reordered. A null history, before any load, is left alone.
        if(history != null) {
            history.moveToFront(searchString);
        }
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected CharSequence getSubtitle() {
        return "";
    }

    @Override
    protected Drawable getHeaderIcon() {
        return null;
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return true;
    }

    private static class SearchHistoryList implements Serializable {
        ArrayList<String> searches;

        SearchHistoryList() {
            searches = new ArrayList<String>();
        }

        /**
         * Removes the first equal entry, if there is one, then inserts at index 0. For [a, b, c],
         * moving b gives [b, a, c], and moving d gives [d, a, b, c].
         */
        void moveToFront(String searchString) {
            searches.remove(searchString);
            searches.add(0, searchString);
        }
    }

    // *******************************
    // ** Private inner classes
    // *******************************

    private class LoadHistoryTask extends BackgroundTask<Void, Void, ResultCode> {

        /**
         * Separate from the outer field. It reaches the fragment only through the success
         * broadcast.
         */
        private SearchHistoryList history;

        @Override
        protected ResultCode doInBackground(Void... voids) {
            ResultCode result = ResultCode.SUCCESS;
            try {
                history = buildHistory();
            }
            catch(SQLException e) {
                result = ResultCode.UNKNOWN_ERROR;
            }
            return result;
        }

        @Override
        protected void sendResultBroadcast(ResultCode result) {
            if(result == ResultCode.SUCCESS) {
                Intent newIntent = new Intent();
                newIntent.setAction(getSuccessAction());
                newIntent.putExtra("ResultSet", history);
                newIntent.putExtra("NoMoreData", true);
                getBroadcastContext().sendBroadcast(newIntent);
            }
            else {
                Intent newIntent = new Intent();
                newIntent.setAction(getFailAction());
                newIntent.putExtra("error_code", result);
                getBroadcastContext().sendBroadcast(newIntent);
            }
        }
    }


}
