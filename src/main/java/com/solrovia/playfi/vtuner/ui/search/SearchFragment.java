package com.solrovia.playfi.vtuner.ui.search;

import android.os.Bundle;
import android.text.TextUtils;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.vtuner.ui.VtunerUiFactory;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display a form for the user to enter search terms. This fragment starts with the search history and switches to
 * search results as the search term changes.
 */
public class SearchFragment extends BaseSearchFragment {

    /**
     * This class defines the states used by SearchFragment
     **/
    private enum SearchState {
        /**
         * Each label is the string key the base class uses for the state. State names, transitions
         * and current-state checks all go through toString.
         */
        STATE_INITIALIZING("VtunerSearchInitializingFragment"),
        STATE_HISTORY("SearchHistoryFragment"),
        STATE_PREDICTIVE_SEARCH("VtunerPredictiveSearchResultFragment");

        /**
         * The name of the SearchState
         **/
        private final String label;

        /**
         * Constructor for the SearchState
         *
         * @param label The name of the SearchState
         */
        SearchState(String label) {
            this.label = label;
        }

        /**
         * @return The name of this SearchState
         */
        @Override
        public String toString() {
            return label;
        }
    }

    @Override
    protected String getFragmentName() {
        return "SearchFragment";
    }

    @Override
    public void onQuerySubmitted(String query) {
        showFinalResults(query);
    }

    @Override
    protected String getInitialState() {
        return SearchState.STATE_INITIALIZING.toString();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Vtuner;
    }

    @Override
    protected List<String> getStateNames() {
        List<String> stateNameList = new ArrayList<String>();
        for(SearchState state : EnumSet.allOf(SearchState.class)) {
            stateNameList.add(state.toString());
        }
        return stateNameList;
    }

    @Override
    protected Map<String, String> getStateTransitions() {
        Map<String, String> stateTransitionMap = new HashMap<String, String>();
        // Each entry pairs a state with the state it leads back to: predictive search goes back to
        // history, and history goes back to initializing. Initializing has no entry.
        stateTransitionMap.put(SearchState.STATE_PREDICTIVE_SEARCH.toString(), SearchState.STATE_HISTORY.toString());
        stateTransitionMap.put(SearchState.STATE_HISTORY.toString(), SearchState.STATE_INITIALIZING.toString());
        return stateTransitionMap;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Switch to the appropriate state
        if(SearchState.STATE_INITIALIZING.toString().equals(getCurrentState())) {
            // The history fragment is pushed only while the state is still initializing.
            switchToState(SearchState.STATE_HISTORY.toString(), createHistoryFragment());
        }
    }

    @Override
    protected void onQueryChanged(String query) {
        // Switch to predictive search state or, if we're already in predictive search state, refresh the query
        if(!SearchState.STATE_PREDICTIVE_SEARCH.toString().equals(getCurrentState()) && org.apache.commons.lang3.StringUtils.isNotEmpty(query)) {
            // A new results fragment is pushed only when predictive search is not the current
            // state and the query passes the check. Otherwise any existing predictive fragment is
            // reused.
            switchToState(SearchState.STATE_PREDICTIVE_SEARCH.toString(), createResultsFragment(query));
        }
        else {
            SearchResultFragment searchResultFragment = (SearchResultFragment) findStateFragment(SearchState.STATE_PREDICTIVE_SEARCH.toString());
            // If no predictive fragment is found, the change is ignored.
            if (searchResultFragment != null) {
                if (TextUtils.isEmpty(query)) {
                    // An empty query leaves the predictive search state
                    revertToPreviousState();
                } else {
                    // Non-empty text reruns the search in the existing fragment instead of pushing
                    // a new one.
                    searchResultFragment.parseFrequency(query);
                }
            }
        }
    }

    @Override
    protected void onSearchCompleted() {
        hideKeyboard();
    }

    /**
     * This method returns an instance of SearchHistoryFragment with no parameters.
     */
    public SearchHistoryFragment createHistoryFragment() {
        AppLogger.debug(tag, "getSearchHistory this [" + this + "]");
        return new SearchHistoryFragment();
    }

    /**
     * This method returns an instance of SearchResultFragment for the given query String.
     *
     * @param query Text to be searched for
     */
    public SearchResultFragment createResultsFragment(String query) {
        AppLogger.debug(tag, "getSearchResultsFragment this [" + this + "]");
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        // This key must match the one SearchResultFragment reads in onCreate and saveState.
        args.putString("com.solrovia.playfi.vtuner.extras.search_query", query);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This method shows the search results for the given query and stores the query in the search history.
     */
    public void showFinalResults(String query) {
        AppLogger.debug(tag, "showFinalSearchResults this [" + this + "]");
        hideKeyboard();
        // A results fragment is pushed only when results are not already the current state.
        if(!SearchState.STATE_PREDICTIVE_SEARCH.toString().equals(getCurrentState())) {
            switchToState(SearchState.STATE_PREDICTIVE_SEARCH.toString(), createResultsFragment(query));
        }
        // Every submitted query is recorded in the search history, whether or not the state
        // changed.
        VtunerUiFactory.getInstance().addSearchTerm(query);
        setQuery(query, false);
    }
}
