/*
 * Lists On-Demand channels that have shows, one row per TypeAndRecords with its name and a
 * pluralised show count. Which records appear depends on filterSelection, which picks the
 * inherited now-playing records, the my-channels records, or both. Between onResume and onStop the
 * page is registered with the playback object as its listener. onChannelsLoaded turns each
 * non-null response into a broadcast that either resets an existing list or delivers the first
 * complete result set.
 */
package com.solrovia.playfi.siriusxm.shows;

import android.content.Intent;

import com.solrovia.playfi.sdk.siriusxm.ChannelsListener;
import com.solrovia.playfi.sdk.siriusxm.ShowByTypeResultSet;
import com.solrovia.playfi.sdk.siriusxm.TypeAndRecords;
import com.solrovia.playfi.siriusxm.FilterPreferences;
import com.solrovia.playfi.siriusxm.channels.SiriusXmAbsListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that handles the display of the Sirius XM On-Demand shows
 * page for shows by channel.  This page will display a list of channels that contain on-demand
 * shows that can be played back by the user.
 *
 */
public class ShowsByChannelFragment extends SiriusXmAbsListFragment implements ChannelsListener {
    @Override
    protected CharSequence getTitle() {
        return getAppContext().getResources().getString(R.string.Shows_by_Channel);
    }

    @Override
    public void onResume() {
        super.onResume();
        playback.setPlaybackListener(this);
        // A count of zero or less means nothing has loaded yet, so a set cached on the playback
        // object is shown at once instead of waiting for a load.
        if (getLoadedItemCount() <= 0) {
            // Show the already loaded result set, if there is one
            ShowByTypeResultSet cachedShows = playback.getLastStation();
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
        // Unregistering here stops onChannelsLoaded from broadcasting once the page is stopped.
        playback.setPlaybackListener(null);
    }

    @Override
    protected List<ListItem> setParameter(Object content) {
        List<ListItem> items = new ArrayList<>();
        if (content != null) {
            ShowByTypeResultSet showsResults = (ShowByTypeResultSet)content;
            List<TypeAndRecords> typeAndRecordsCompilation = new ArrayList<TypeAndRecords>();
            // The incoming set's own records are replaced in place by the filter's choice; with
            // both filters selected, now-playing records come first and my-channels records
            // follow.
            if (filterSelection == FilterPreferences.FilterSelection.BOTH_SELECTED.getValue()) {
                // Merge both my channels and now playing channels
                typeAndRecordsCompilation.addAll(nowPlayingRecords);
                typeAndRecordsCompilation.addAll(myChannelsRecords);
                showsResults.setTypeAndRecords(typeAndRecordsCompilation.toArray(new TypeAndRecords[typeAndRecordsCompilation.size()]));
            } else if (filterSelection == FilterPreferences.FilterSelection.NOW_PLAYING_SELECTED.getValue()) {
                // Only display now playing related channels
                showsResults.setTypeAndRecords(nowPlayingRecords.toArray(new TypeAndRecords[nowPlayingRecords.size()]));
            }else {
                // Only display my channels
                showsResults.setTypeAndRecords(myChannelsRecords.toArray(new TypeAndRecords[myChannelsRecords.size()]));
            }

            TypeAndRecords[] entries = showsResults.getTypeAndRecords();
            int numItems = entries != null ? entries.length : 0;
            for (int i = 0; i < numItems; i++) {
                TypeAndRecords entry = entries[i];
                if (entry != null) {
                    ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                    item.setTitle(entry.getName());
                    // The total serves both as the quantity that selects the plural form and as
                    // the format argument; for example, 1 gives the singular string and 5 the
                    // plural.
                    String numShows = getResources().getQuantityString(R.plurals.SiriusXm_Shows, Integer.valueOf(entry.getTotalRecords()), Integer.valueOf(entry.getTotalRecords()));
                    item.setSubtitle(numShows);
                    item.setData(entry);
                    items.add(item);
                }
            }
        }
        return items;
    }


    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.shows_by_channel_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.shows_by_channel_failure";
    }

    @Override
    protected String getClearAction() {
        return "com.solrovia.playfi.siriusxm.shows_by_channel_clear_and_reset_list";
    }

    @Override
    public ShowByTypeResultSet getQueuedShows() {
        ShowByTypeResultSet cachedShows = playback.getLastStation();
        // Returns the current station only when no cached set exists; with a cached set it returns
        // null, and onResume displays that set instead.
        return (cachedShows == null) ?  playback.getCurrentStation() : null;
    }

    @Override
    public void onChannelsLoaded(List<TypeAndRecords> response) {
        if (response != null) {
            Intent intent = new Intent();
            // A list that already has rows gets the clear action so it is reset with the new
            // records; an empty list gets the success action marked complete.
            if (getLoadedItemCount() > 0) {
                intent.setAction(getClearAction());
            } else {
                intent.setAction(getSuccessAction());
                intent.putExtra("NoMoreData", true);
            }
            ShowByTypeResultSet showsList = new ShowByTypeResultSet();
            showsList.setTypeAndRecords(response.toArray(new TypeAndRecords[response.size()]));
            intent.putExtra("ResultSet", showsList);
            broadcastManager.sendBroadcast(intent);
        }
    }
}
