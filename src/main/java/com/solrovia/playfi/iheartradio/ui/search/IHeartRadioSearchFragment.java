/*
 * Drives the iHeartRadio search screen as a small state machine over three states, each named by a
 * fragment tag that the BaseSearchFragment base class receives through getStateNames,
 * getStateTransitions and getInitialState. The screen starts in the initializing state and, once
 * the activity exists, swaps straight to a more-results fragment flagged as a search. Query edits
 * and submissions then move it to the predictive state by creating a
 * PredictiveSearchResultFragment with the query and search flag in its arguments, or refine the
 * predictive fragment already showing. The search field's text cursor is also adjusted through
 * reflection on a private TextView field.
 */
package com.solrovia.playfi.iheartradio.ui.search;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.pr5utility.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * iHeartRadio search screen switching between the initializing, predictive search and more results states.
 */
public class IHeartRadioSearchFragment extends BaseSearchFragment {

    /**
     * Each constant's tag is both the state name handed to the base class and the tag passed to
     * findFragment, so the three strings must stay distinct.
     */
    private enum SearchState {
        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_MORE_RESULT("SearchMoreResultFragment"),
        STATE_PREDICTIVE_SEARCH("PredictiveSearchResultFragment");

        private final String fragmentTag;

        SearchState(String fragmentTag) {
            this.fragmentTag = fragmentTag;
        }

        public String getFragmentTag() {
            return fragmentTag;
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Go straight from the initializing state to the more results state
        if (TextUtils.equals(getCurrentState(), SearchState.STATE_INITIALIZING.getFragmentTag())) {
            // The replacement comes from createInitializingFragment, which returns a
            // MoreResultsFragment; when the current state is any other tag, nothing is swapped.
            switchState(SearchState.STATE_MORE_RESULT.getFragmentTag(), createInitializingFragment());
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            //find the edittext widget
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            // Expects the support action bar's custom view to hold the search view; the edit text
            // inside it is reached by the search_src_text id.
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            View view = actionBar.getCustomView();
            SearchView searchView = (SearchView) view.findViewById(R.id.songza_search_query);
            AutoCompleteTextView searchEditText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

            // Reflection is needed because mCursorDrawableRes is a private TextView field; writing
            // 0 into it on the search edit text replaces its cursor drawable resource. Any
            // exception, such as the field not existing on a platform version, is swallowed, so
            // the screen still opens and the cursor stays as it was.
            try {
                //get a handle on mCursorDrawableRes var in TextView parent class
                Field mCursorDrawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
                // let us modify the variable, even if its private...
                mCursorDrawableResField.setAccessible(true);
                mCursorDrawableResField.set(searchEditText, 0);
            } catch (Exception ignored) { }
        }
    }

    /**
     * Always true here; createPredictiveFragment passes it as the is_search argument, which
     * PredictiveSearchResultFragment returns from hasNumericIds.
     */
    protected boolean isSearchMode() {
        return true;
    }

    /**
     * Builds the first visible fragment, a MoreResultsFragment with is_search set to true.
     */
    protected Fragment createInitializingFragment() {
        MoreResultsFragment moreResultsFragment = new MoreResultsFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.solrovia.playfi.iheartradio.extra.is_search", true);
        moreResultsFragment.setArguments(args);
        return moreResultsFragment;
    }

    @Override
    protected Drawable getHomeAsUpIcon() {
        return ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_ic_arrow_back_small, R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected void onQueryChanged(String query) {
        boolean inPredictiveSearch = TextUtils.equals(getCurrentState(), SearchState.STATE_PREDICTIVE_SEARCH.getFragmentTag());
        // Refines in place when the predictive fragment is already current, or when the query has
        // zero or one character. Example: typing "ab" while on more results switches to a new
        // predictive fragment; typing "a" there only looks for an existing predictive fragment,
        // and if none is found nothing happens.
        if (inPredictiveSearch || query.length() <= 1) {
            //quick query refinement
            Fragment fragment = findFragment(SearchState.STATE_PREDICTIVE_SEARCH.getFragmentTag());
            if (fragment != null) {
                if (!TextUtils.isEmpty(query)) {
                    // Keeps the fragment's argument bundle, which its onCreate reads, in step with
                    // the query. A one-character query still reaches search(), which ignores it,
                    // so the listed results stay as they were.
                    fragment.getArguments().putString("com.solrovia.playfi.iheartradio.extra.search_query", query);
                    ((PredictiveSearchResultFragment) fragment).search(query);
                } else {
                    // An empty query, such as a cleared field, clears the results instead of
                    // searching.
                    clearSearchResults();
                }
            }
        } else {
            switchState(SearchState.STATE_PREDICTIVE_SEARCH.getFragmentTag(),
                    createPredictiveFragment(query));
        }
    }

    /**
     * Packs the query and the search-mode flag into the arguments that
     * PredictiveSearchResultFragment reads in onCreate.
     */
    private Fragment createPredictiveFragment(String query) {
        PredictiveSearchResultFragment resultFragment = new PredictiveSearchResultFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.iheartradio.extra.search_query", query);
        args.putBoolean("com.solrovia.playfi.iheartradio.extra.is_search", isSearchMode());
        resultFragment.setArguments(args);
        return resultFragment;
    }

    @Override
    protected void onSearchCompleted() {
        clearFocusDelayed();
    }

    @Override
    protected void onQuerySubmitted(String query) {

        // Only switches when not already predictive, so a repeated submit keeps the current
        // fragment instead of building a new one.
        if (!TextUtils.equals(getCurrentState(), SearchState.STATE_PREDICTIVE_SEARCH.getFragmentTag())) {
            Fragment fragment = createPredictiveFragment(query);
            switchState(SearchState.STATE_PREDICTIVE_SEARCH.getFragmentTag(), fragment);
        }
        setSearchQuery(query, false);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected List<String> getStateNames() {
        List<String> results = new ArrayList<>();

        // EnumSet iterates in declaration order, so the names come back as initializing, more
        // result, predictive.
        for (SearchState searchState : EnumSet.allOf(SearchState.class)) {
            results.add(searchState.getFragmentTag());
        }

        return results;
    }

    @Override
    protected Map<String, String> getStateTransitions() {
        Map<String, String> transitions = new HashMap<>();

        // Two entries: predictive maps to initializing and more result maps to predictive;
        // initializing has no entry as a key.
        transitions.put(SearchState.STATE_PREDICTIVE_SEARCH.getFragmentTag(), SearchState.STATE_INITIALIZING.getFragmentTag());
        transitions.put(SearchState.STATE_MORE_RESULT.getFragmentTag(), SearchState.STATE_PREDICTIVE_SEARCH.getFragmentTag());
        return transitions;
    }

    @Override
    protected String getFragmentTag() {
        return "IHeartRadioSearchFragment";
    }

    @Override
    protected String getInitialState() {
        // The base class starts here, but onActivityCreated moves on to more results straight
        // away.
        return SearchState.STATE_INITIALIZING.getFragmentTag();
    }
}
