/*
 * Shows predictive search results for a query in two sections, stations and podcasts. loadResults
 * runs two session-manager searches with the same query, first with the podcast flag false and
 * then true, and joins the results. setParameter splits the joined list by type and builds each
 * section as a header, up to five rows, and a View All row when more entries exist. parseFrequency
 * lets the hosting search fragment swap in a new query and reload in place, and the query is kept
 * across recreation through saveState and restoreState.
 */
package com.solrovia.playfi.vtuner.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.sdk.vtuner.VtunerMediaItem;
import com.solrovia.playfi.sdk.vtuner.VtunerStationDetails;
import com.solrovia.playfi.vtuner.ResultList;
import com.solrovia.playfi.vtuner.ui.results.VtunerResultsFragment;
import com.solrovia.playfi.widget.ErrorCallback;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A fragment to display the search results.
 */
public class SearchResultFragment extends VtunerResultsFragment implements ErrorCallback {

    /** Current search query **/
    private String searchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The query arrives in the arguments under the key that
            // SearchFragment.createResultsFragment writes.
            searchQuery = args.getString("com.solrovia.playfi.vtuner.extras.search_query");
        }
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.No_Search_Results;
    }

    @Override
    protected ArrayList<Object> loadResults() throws VtunerException {
        ArrayList<Object> searchResults = new ArrayList<Object>();
        // The order of the two searches does not matter for display, because organizeResults
        // splits the entries by type again.
        searchResults.addAll(sessionManager.getSearchResults(searchQuery, false));
        searchResults.addAll(sessionManager.getSearchResults(searchQuery, true));
        return searchResults;
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected List<ListItem> setParameter(Object data) {

        List<ListItem> listData;

        // Any data that is not a ResultList, including null, ends in an exception.
        if(data instanceof ResultList) {
            listData = organizeResults((ArrayList<Object>) ((ResultList) data).getItems());
        } else {
            throw new IllegalStateException("getListDataSet invoked with a type other than VtunerCommonResultSet");
        }

        return listData;
    }

    private List<ListItem> organizeResults(ArrayList<Object> data){
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        // Iterate through the list, building sublists for each result type
        ArrayList<VtunerStationDetails> stationList = new ArrayList<VtunerStationDetails>();
        ArrayList<VtunerMediaItem> podcastList = new ArrayList<VtunerMediaItem>();
        // Entries of any other type are dropped without a row.
        for(Object o : data) {
            if(o instanceof VtunerStationDetails) {
                stationList.add((VtunerStationDetails) o);
            }
            else if(o instanceof VtunerMediaItem) {
                podcastList.add((VtunerMediaItem) o);
            }
        }

        // Add the stations list, then the podcasts
        if(!stationList.isEmpty()) {
            ListItem radioStationsHeader = new ListItem(ListItemType.LIST_ITEM_HEADER);
            radioStationsHeader.setText(getString(R.string.Radio_Stations).toUpperCase(Locale.getDefault()));
            items.add(radioStationsHeader);
            int stationCount = 0;
            for (VtunerStationDetails result : stationList) {
                // Five station rows are added first. A sixth station then adds a View All row and
                // stops, so 8 stations give a header, 5 rows and View All, while exactly 5
                // stations give no View All row.
                if(stationCount > 4) {
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    listItem.setText(getString(R.string.View_All));
                    // A marker object stands as the row data, so activating the row can tell a
                    // View All request apart from a station.
                    listItem.setData(new StationSearchItem());
                    items.add(listItem);
                    break;
                }
                else {
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON);
                    if (result.getCopyright() != null && !org.apache.commons.lang3.StringUtils.isEmpty(result.getCopyright())) {
                        listItem.setText(String.format(getString(R.string.Station_Name), result.getCopyright(), result.getTitle()));
                    } else {
                        listItem.setText(result.getTitle());
                    }
                    listItem.setSubText(result.getLocation());
                    listItem.setSecondSubText(result.getDescription());
                    listItem.setData(result);
                    items.add(listItem);
                    stationCount++;
                }
            }
        }

        if(!podcastList.isEmpty()) {
            ListItem podcastHeader = new ListItem(ListItemType.LIST_ITEM_HEADER);
            podcastHeader.setText(getString(R.string.Podcasts).toUpperCase(Locale.getDefault()));
            items.add(podcastHeader);
            int podcastCount = 0;
            for (VtunerMediaItem item : podcastList) {
                // Podcasts follow the same rule of at most five rows, then a View All row carrying
                // a podcast marker.
                if(podcastCount > 4) {
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    listItem.setText(getString(R.string.View_All));
                    listItem.setData(new PodcastSearchItem());
                    items.add(listItem);
                    break;
                } else {
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    listItem.setText(item.getSubtitle());
                    listItem.setData(item);
                    items.add(listItem);
                    podcastCount++;
                }
            }
        }

        return items;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.vtuner.search_result_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.vtuner.search_result_load_fail";
    }

    @Override
    protected void saveState(Bundle savedInstanceState, String tag) {
        // Stored under the same key as the arguments, before the parent saves its own state.
        savedInstanceState.putString("com.solrovia.playfi.vtuner.extras.search_query", searchQuery);
        super.saveState(savedInstanceState, tag);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String tag) {
        // Read back before the parent restores its state, so the restored query is in place for
        // what the parent does next.
        searchQuery = savedInstanceState.getString("com.solrovia.playfi.vtuner.extras.search_query");
        super.restoreState(savedInstanceState, tag);
    }

    @Override
    protected String getFragmentName() {
        return "SearchResultFragment";
    }

    @Override
    public void onFailure(String error) {
    }

    /**
     * This method starts a new search for the given query string
     *
     * @param query String to be searched for
     * @return true if a new search was started
     */
    protected boolean parseFrequency(String query) {
        boolean result = false;

        // An empty query returns false and leaves the current results on screen.
        if(query.length() > 0) {
            // A fragment that is not attached ignores the query and returns false.
            if(isAdded()) {
                resetLoadState();
                // The length check runs before trimming, so a query of only spaces passes it and
                // is stored as an empty string.
                searchQuery = query.trim();
                // Clearing the old result set keeps the reload from showing results for the
                // previous query.
                resultSet = null;
                reloadData();
                result = true;
            }
        }

        return result;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Empty_String);
    }

    @Override
    public String getSearchQuery() {
        // After parseFrequency this returns the trimmed query, not the text as typed.
        return searchQuery;
    }
}
