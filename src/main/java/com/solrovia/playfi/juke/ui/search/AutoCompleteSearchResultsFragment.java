/*
 * Shows autocomplete suggestions for a Juke search query and hands a tapped suggestion to the
 * parent SearchFragment. search() clears the stored results and refreshes, and each load runs
 * AutoCompleteSearchTask. That task resolves the catalog:auto-complete link from the root entry
 * point and broadcasts either the result set or an error code. storeResults keeps the received
 * SearchDataSet, getData exposes it, setParameter turns its matches into text rows, and saveState
 * and restoreState carry it across recreation.
 */
package com.solrovia.playfi.juke.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.playfi.sdk.juke.RootJuke;
import com.solrovia.playfi.sdk.juke.Search;
import com.solrovia.playfi.sdk.juke.SearchDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of {@link ItemListFragment} that displays a list of Search Results that can be clicked on.
 */
public class AutoCompleteSearchResultsFragment extends ItemListFragment {
    /**
     * Query used by every load; set from the arguments and replaced by search().
     */
    private String searchQuery;
    /**
     * Last received suggestions; null before any load and again once search() starts a new one.
     */
    private SearchDataSet searchResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.debug(TAG, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchQuery = getArguments().getString("com.solrovia.playfi.juke.extra.search_query");
        }
    }

    @Override
    protected int getThemeId() {
        return R.style.Theme_Juke;
    }

    @Override
    protected int getPageSize() {
        // Returns 20, but the task ignores the page range and marks its one response as complete.
        return 20;
    }

    @Override
    protected int getEmptyTextId() {
        return View.NO_ID;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View v, int position, long id, ListItem item) {
        // Forwards only when the fragment is hosted by a SearchFragment and the row carries a
        // Search; the suggestion's name and type are passed on.
        if (getParentFragment() instanceof SearchFragment && item.getPayload() instanceof Search) {
            Search search = (Search) item.getPayload();
            ((SearchFragment) getParentFragment()).onSearchSelected(search.getName(), search.getType());
        }
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.autocomplete_search_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.juke.autocomplete_search_fail";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getString(R.string.No_Results_Found));
        return emptyView;
    }

    @Override
    protected String getLogTag() {
        return "JukeAutoCompleteSearchResultsFragment";
    }

    /**
     * Discards the current results and starts loading results for the given query. Empty queries are ignored.
     * @param pSearchQuery - A String representing the search query.
     */
    public void search(String pSearchQuery) {
        // Order matters: state is reset and the old results are dropped before refresh, so getData
        // returns null until the new query's results are stored.
        if (pSearchQuery.length() > 0) {
            resetState();
            searchQuery = pSearchQuery;
            searchResults = null;
            refresh();
        }
    }

    @Override
    protected BackgroundTask createLoadTask(int startIndex, int pageSize) {
        // Parameters are unused: each load fetches all matches for searchQuery at once.
        return new AutoCompleteSearchTask();
    }

    @Override
    protected Object getData() {
        return searchResults;
    }

    @Override
    protected void saveState(Bundle bundle, String key) {
        bundle.putSerializable(key, searchResults);
    }

    @Override
    protected void restoreState(Bundle bundle, String key) {
        searchResults = (SearchDataSet) bundle.getSerializable(key);
    }

    @Override
    protected List<ListItem> setParameter(Object data) {
        List<ListItem> searches = new ArrayList<ListItem>();
        if (data != null) {
            // data must be a SearchDataSet, or the cast throws ClassCastException. A null matches
            // array gives an empty list; otherwise each row is plain text with the Search as
            // payload, which onItemActivated reads back.
            SearchDataSet dataSet = (SearchDataSet) data;

            final Search[] searchesArray = dataSet.getMatches();
            if (searchesArray != null) {
                for (Search search : searchesArray) {
                    ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    item.setTitle(search.getName());
                    item.setPayload(search);
                    searches.add(item);
                }
            }
        }
        return searches;
    }

    @Override
    protected void handleError(Intent intent) {
        // An unreachable host shows nothing, other codes are shown by their enum name, and an
        // intent without a code shows the load-failure string.
        if (intent != null && intent.hasExtra("error_code_enum") && intent.getSerializableExtra("error_code_enum") != null) {
            JukeErrorCode jukeErrorCode = (JukeErrorCode) intent.getSerializableExtra("error_code_enum");
            if (jukeErrorCode != JukeErrorCode.COULD_NOT_RESOLVE_HOST) {
                Toast.makeText(getSafeContext(), jukeErrorCode.name(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getSafeContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int storeResults(Intent intent) {
        searchResults = (SearchDataSet) intent.getSerializableExtra("ResultSet");
        // Returns the number of matches, or 0 when the matches array is null.
        return (searchResults.getMatches() != null) ? searchResults.getMatches().length : 0;
    }

    /**
     * An implementation of {@link BackgroundTask} that loads a list of autocomplete search results from the JukeManager and broadcasts the outcome.
     */
    public class AutoCompleteSearchTask extends BackgroundTask<Void, Void, JukeErrorCode> {

        /**
         * Filled by doInBackground and read in onPostExecute.
         */
        private SearchDataSet results;

        /**
         * Resolves the auto-complete URL from the root entry point and runs the search for the current query.
         * @param params - unused.
         * @return - SUCCESS, or the error code of the thrown JukeException.
         */
        @Override
        protected JukeErrorCode doInBackground(Void... params) {
            JukeErrorCode response = JukeErrorCode.SUCCESS;

            // JukeManager singleton object instance
            final JukeManager jukeManager = JukeManager.getInstance();

            try {
                // Root entry point that holds the auto-complete link
                final RootJuke rootJuke = jukeManager.getRootJuke();
                // searchQuery is read from the enclosing fragment when the task runs, not when the
                // task is created.
                final String url = RelationUtils.getHrefUrl(rootJuke.getLinks(), rootJuke.getLinkTemplates(), "catalog:auto-complete");
                results = jukeManager.search(searchQuery, url);
            } catch (JukeException e) {
                // Replaces response, JukeErrorCode initialized as SUCCESS, with the thrown error code
                response = e.getErrorEnum();
            }

            return response;
        }

        /**
         * Broadcasts the results on success, otherwise broadcasts the error code.
         * @param result - {@link JukeErrorCode} referencing the response
         */
        @Override
        protected void onPostExecute(JukeErrorCode result) {
            // On success, the result set is broadcast with NoMoreData set to true. Any other code
            // goes to the failure action under error_code_enum, which handleError reads.
            if (result == JukeErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", results);
                intent.putExtra("NoMoreData", true);
                getBroadcaster().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("error_code_enum", result);
                getBroadcaster().sendBroadcast(intent);
            }
        }
    }
}
