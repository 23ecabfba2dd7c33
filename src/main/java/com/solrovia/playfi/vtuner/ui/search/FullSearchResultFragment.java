/*
 * Shows the full list of search results for one query, limited to either stations or podcasts by a
 * flag in the fragment arguments. onCreate reads the query and the flag, loadResults passes both
 * to the session manager, and setParameter turns the returned ResultList into rows. Stations get a
 * row with title, location, description and play icon; podcast media items get a single-text row.
 * The query also serves as the screen title, and the two action strings name the broadcasts that
 * report load success or failure.
 */
package com.solrovia.playfi.vtuner.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.sdk.vtuner.VtunerMediaItem;
import com.solrovia.playfi.sdk.vtuner.VtunerStationDetails;
import com.solrovia.playfi.vtuner.ResultList;
import com.solrovia.playfi.vtuner.ui.results.VtunerResultsFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to display the "Full Search Results" .
 */
public class FullSearchResultFragment extends VtunerResultsFragment {

    /** Search query that is displayed in the title **/
    private String searchQuery;

    /**
     * Defaults to false, so without arguments the search is treated as a station search.
     */
    private boolean isPodcast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the query stays null and the flag false; both reach loadResults and
        // getTitle unchanged.
        if (args != null) {
            searchQuery = args.getString("com.solrovia.playfi.vtuner.extras.search_query");
            isPodcast = args.getBoolean("com.solrovia.playfi.vtuner.extras.is_podcast");
        }
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.Beats_No_Search_Results;
    }

    @Override
    protected ArrayList<Object> loadResults() throws VtunerException {
        // The raw cast assumes the session manager returns an ArrayList; any other List type would
        // fail here with a ClassCastException.
        return (ArrayList) sessionManager.getFullSearchResults(searchQuery, isPodcast);
    }

    @Override
    protected List<ListItem> setParameter(Object data) {

        ArrayList<ListItem> items = new ArrayList<ListItem>();

        // Any other data, including null, ends in an exception rather than an empty list.
        if (data instanceof ResultList) {
            for (Object o : ((ResultList) data).getItems()) {

                // Entries that are neither stations nor media items are skipped without a row.
                if (o instanceof VtunerStationDetails) {
                    VtunerStationDetails result = (VtunerStationDetails) o;
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON);
                    if (result.getCopyright() != null && !org.apache.commons.lang3.StringUtils.isEmpty(result.getCopyright())) {
                        listItem.setText(String.format(getString(R.string.Station_Name), result.getCopyright(), result.getTitle()));
                    } else {
                        listItem.setText(result.getTitle());
                    }
                    listItem.setSubText(result.getLocation());
                    listItem.setSecondSubText(result.getDescription());
                    // The station object itself is kept as row data, so activating the row can
                    // reach the full details.
                    listItem.setData(result);
                    items.add(listItem);
                } else if (o instanceof VtunerMediaItem) {
                    VtunerMediaItem item = (VtunerMediaItem) o;
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    listItem.setText(item.getSubtitle());
                    listItem.setData(item);
                    items.add(listItem);
                }
            }
        }
        else {
            throw new IllegalStateException("getListDataSet invoked with a type other than VtunerCommonResultSet");
        }

        return items;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.vtuner.full_search_result_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.vtuner.full_search_result_load_fail";
    }

    @Override
    protected CharSequence getTitle() {
        // The raw query is the title; it is null when the fragment was created without arguments.
        return searchQuery;
    }

    @Override
    protected String getFragmentName() {
        return "FullSearchResultFragment";
    }
}
