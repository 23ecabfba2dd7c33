/*
 * Lists On-Demand shows, one row per ShowDetails with a pluralised episode count. Which shows
 * appear depends on filterSelection, which picks the inherited now-playing shows, the my-channels
 * shows, or both. Between onResume and onStop the page is registered with the playback object as
 * its metadata listener. onResultsLoaded broadcasts only the final page of results, either
 * resetting an existing list or delivering the first complete set.
 */
package com.solrovia.playfi.siriusxm.shows;

import android.content.Intent;

import com.solrovia.playfi.sdk.siriusxm.ResultsListener;
import com.solrovia.playfi.sdk.siriusxm.ShowByTypeResultSet;
import com.solrovia.playfi.sdk.siriusxm.ShowDetails;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.siriusxm.FilterPreferences;
import com.solrovia.playfi.siriusxm.channels.SiriusXmAbsListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that handles the display of the Sirius XM On-Demand shows
 * page for shows by show name.  This page will display a list of shows that
 * can be played back by the user.
 *
 */
public class ShowsByShowNameFragment extends SiriusXmAbsListFragment implements ResultsListener {
    @Override
    public void onResume() {
        super.onResume();
        playback.setMetadataListener(this);
        // With nothing loaded yet, a set cached through getFirstStation is displayed at once
        // instead of waiting for a load.
        if (getLoadedItemCount() <= 0) {
            // Show the already loaded result set, if there is one
            ShowByTypeResultSet cachedShows = playback.getFirstStation();
            if (cachedShows != null) {
                // Assigning results before prepareResults and displayResults keeps the inherited
                // field in step with what is displayed.
                results = cachedShows;
                prepareResults(cachedShows);
                displayResults(cachedShows);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the listener here stops onResultsLoaded from broadcasting once the page is
        // stopped.
        playback.setMetadataListener(null);
    }

    @Override
    protected CharSequence getTitle() {
        return getAppContext().getResources().getString(R.string.Shows_by_Show_Name);
    }

    @Override
    protected List<ListItem> setParameter(Object content) {
        List<ListItem> items = new ArrayList<ListItem>();
        if (content != null) {
            ShowByTypeResultSet showsResults = (ShowByTypeResultSet)content;
            List<ShowDetails> showDetailsCompilation = new ArrayList<ShowDetails>();
            // The incoming set's shows are replaced in place by the filter's choice; with both
            // filters selected, now-playing shows come first and my-channels shows follow.
            if (filterSelection == FilterPreferences.FilterSelection.BOTH_SELECTED.getValue()) {
                // Merge both my channels and now playing channels
                showDetailsCompilation.addAll(nowPlayingShows);
                showDetailsCompilation.addAll(myChannelsShows);
                showsResults.setShows(showDetailsCompilation.toArray(new ShowDetails[showDetailsCompilation.size()]));
            } else if (filterSelection == FilterPreferences.FilterSelection.NOW_PLAYING_SELECTED.getValue()) {
                // Only display now playing related channels
                showsResults.setShows(nowPlayingShows.toArray(new ShowDetails[nowPlayingShows.size()]));
            }else {
                // Only display my channels
                showsResults.setShows(myChannelsShows.toArray(new ShowDetails[myChannelsShows.size()]));
            }

            ShowDetails[] entries = showsResults.getShows();
            int numItems = entries != null ? entries.length : 0;
            for (int i = 0; i < numItems; i++) {
                ShowDetails entry = entries[i];
                if (entry != null) {
                    // Each non-null entry becomes a text-and-subtext row whose data is the
                    // ShowDetails itself; null entries produce no row.
                    ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                    item.setTitle(entry.getGenre());
                    String numEpisodes = getResources().getQuantityString(R.plurals.SiriusXm_On_Demand_Episodes, Integer.valueOf(entry.getTitle()), entry.getTitle());
                    item.setSubtitle(numEpisodes);
                    item.setData(entry);
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.shows_by_show_name_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.shows_by_show_name_failure";
    }

    @Override
    protected String getClearAction() {
        return "com.solrovia.playfi.siriusxm.shows_by_show_name_clear_and_reset_list";
    }

    @Override
    protected ShowByTypeResultSet getQueuedShows() throws SiriusXmException {
        ShowByTypeResultSet cachedShows = playback.getFirstStation();
        // Returns the previous station only when no cached set exists; with a cached set it
        // returns null, and onResume displays that set instead.
        return (cachedShows == null) ? playback.getPreviousStation() : null;
    }

    @Override
    public void onResultsLoaded(List<ShowDetails> results, String nextRequest) {
        // Only a final page, where nextRequest is null, is broadcast; results that still have a
        // next request pending are dropped here.
        if (results != null && nextRequest == null) {
            Intent intent = new Intent();
            // A list that already has rows gets the clear action so it is reset; an empty list
            // gets the success action with NoMoreData set.
            if (getLoadedItemCount() > 0) {
                intent.setAction(getClearAction());
            } else {
                intent.setAction(getSuccessAction());
                intent.putExtra("NoMoreData", true);
            }
            ShowByTypeResultSet showsList = new ShowByTypeResultSet();
            showsList.setShows(results.toArray(new ShowDetails[results.size()]));
            intent.putExtra("ResultSet", showsList);
            broadcastManager.sendBroadcast(intent);
        }
    }
}
