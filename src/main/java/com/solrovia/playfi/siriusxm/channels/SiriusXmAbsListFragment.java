/*
 * Loads one ShowByTypeResultSet in the background through the subclass's getQueuedShows,
 * broadcasts it or its error as success or failure, and turns it into rows. extractResults and the
 * clear broadcast both store the set in results and run prepareResults, which fills the four
 * shared lists. setParameter then builds rows from those lists and the stored filterSelection, not
 * from its argument, so the lists must be prepared before any display. applyFilters only re-reads
 * the filter and rebuilds rows from the lists already sorted. Tapping a row broadcasts an action
 * that carries the group or show.
 */
package com.solrovia.playfi.siriusxm.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.sdk.siriusxm.NowPlaying;
import com.solrovia.playfi.sdk.siriusxm.ShowByTypeResultSet;
import com.solrovia.playfi.sdk.siriusxm.ShowDetails;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmSessionManager;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.TypeAndRecords;
import com.solrovia.playfi.siriusxm.FilterPreferences;
import com.solrovia.playfi.siriusxm.ui.actions.ChannelActionTask;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of on-demand show groups (channels, categories) or shows, filtered by the popup into those
 * with an episode now playing and those with episodes on demand. A group row opens its shows, a
 * show row its episodes.
 */
public abstract class SiriusXmAbsListFragment extends AbsFilterFragment {

    protected SxmManager playback;
    protected LocalBroadcastManager broadcastManager;
    /** The result set shown. */
    protected ShowByTypeResultSet results;
    /**
     * A FilterPreferences.FilterSelection value, read from prefs in prepareResults and
     * applyFilters.
     */
    protected int filterSelection;
    protected List<TypeAndRecords> nowPlayingRecords = new ArrayList<>();
    protected List<TypeAndRecords> myChannelsRecords = new ArrayList<>();
    protected List<ShowDetails> nowPlayingShows = new ArrayList<>();
    protected List<ShowDetails> myChannelsShows = new ArrayList<>();

    /**
     * It can arrive at any time between onCreate and onDestroy. It replaces the stored set, sorts
     * it again and redraws, without going through the load task.
     */
    private final BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            results = (ShowByTypeResultSet) intent.getSerializableExtra("ResultSet");
            prepareResults(results);
            displayResults(results);
        }
    };

    /** Action of the broadcast that replaces the rows with a fresher result set. */
    protected abstract String getClearAction();

    /** The result set to show now, or null when it comes later or is already shown. */
    protected abstract ShowByTypeResultSet getQueuedShows() throws SiriusXmException;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These are set in onAttach so broadcastManager is ready when onCreate registers the
        // receiver, since onAttach runs first.
        playback = SxmManager.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager.registerReceiver(clearReceiver, new IntentFilter(getClearAction()));
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate; the local broadcast manager would
        // otherwise keep holding the receiver and this fragment.
        broadcastManager.unregisterReceiver(clearReceiver);
        super.onDestroy();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected int getHeaderResId() {
        return -1;
    }

    /** Sorts the groups and shows into those with an episode now playing and those with one on demand. */
    protected void prepareResults(ShowByTypeResultSet set) {
        // The filter is read again for every new set, so a changed preference takes effect here
        // even without applyFilters.
        filterSelection = prefs.getSelection();
        nowPlayingRecords.clear();
        myChannelsRecords.clear();
        nowPlayingShows.clear();
        myChannelsShows.clear();
        // A null set leaves all four lists empty, so no rows are shown.
        if (set == null) {
            return;
        }
        // A null array counts as empty.
        for (TypeAndRecords entry : set.getTypeAndRecords() != null ? set.getTypeAndRecords() : new TypeAndRecords[0]) {
            // The two checks are independent: a group with one playing and one not-playing episode
            // lands in both lists.
            if (hasEpisode(entry.getRecords(), true)) {
                nowPlayingRecords.add(entry);
            }
            if (hasEpisode(entry.getRecords(), false)) {
                myChannelsRecords.add(entry);
            }
        }
        // Each show is checked on its own by wrapping it in a one-element list.
        for (ShowDetails show : set.getShows() != null ? set.getShows() : new ShowDetails[0]) {
            if (hasEpisode(Collections.singletonList(show), true)) {
                nowPlayingShows.add(show);
            }
            if (hasEpisode(Collections.singletonList(show), false)) {
                myChannelsShows.add(show);
            }
        }
    }

    /**
     * Returns true as soon as any episode of any show has getPlaying() equal to playing. An empty
     * list, or shows with no episodes, give false.
     */
    private static boolean hasEpisode(List<ShowDetails> shows, boolean playing) {
        for (ShowDetails show : shows) {
            for (NowPlaying episode : show.getEpisodes()) {
                if (episode.getPlaying() == playing) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Shows the rows of the set in place of the current ones. */
    protected void displayResults(ShowByTypeResultSet set) {
        setItems(setParameter(set));
    }

    protected int getLoadedItemCount() {
        return getListItemCount();
    }

    @Override
    protected void applyFilters() {
        filterSelection = prefs.getSelection();
        displayResults(results);
    }

    @Override
    protected Object getResultSet() {
        return results;
    }

    @Override
    protected int extractResults(Intent intent) {
        results = (ShowByTypeResultSet) intent.getSerializableExtra("ResultSet");
        prepareResults(results);
        // The count is the sum of the four lists, so an entry in two of them counts twice: one
        // channel with a playing and an on-demand episode gives 2.
        return nowPlayingRecords.size() + myChannelsRecords.size() + nowPlayingShows.size() + myChannelsShows.size();
    }

    /** Rows of the groups and shows that the filter lets through, each once. */
    @Override
    protected List<ListItem> setParameter(Object content) {
        // prepareResults adds the same object to both lists, so the set drops the repeat and keeps
        // first-insertion order. With both kinds shown, such an entry appears once, at its
        // now-playing position.
        Set<Object> entries = new LinkedHashSet<>();
        // ON_DEMAND_SELECTED keeps only the my-channels lists and NOW_PLAYING_SELECTED only the
        // now-playing lists; any other value keeps both.
        if (filterSelection != FilterPreferences.FilterSelection.ON_DEMAND_SELECTED.getValue()) {
            entries.addAll(nowPlayingRecords);
            entries.addAll(nowPlayingShows);
        }
        if (filterSelection != FilterPreferences.FilterSelection.NOW_PLAYING_SELECTED.getValue()) {
            entries.addAll(myChannelsRecords);
            entries.addAll(myChannelsShows);
        }
        List<ListItem> items = new ArrayList<>();
        for (Object entry : entries) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
            if (entry instanceof TypeAndRecords) {
                // The total arrives as a string and is parsed to choose the plural form; a
                // non-numeric value throws NumberFormatException.
                int count = Integer.valueOf(((TypeAndRecords) entry).getTotalRecords());
                item.setTitle(((TypeAndRecords) entry).getName());
                item.setSubtitle(getResources().getQuantityString(R.plurals.SiriusXm_Shows, count, count));
            } else {
                ShowDetails show = (ShowDetails) entry;
                // The row title is getGenre. getTitle is used as the episode count, parsed to
                // choose the plural form and passed as the format argument.
                item.setTitle(show.getGenre());
                item.setSubtitle(getResources().getQuantityString(R.plurals.SiriusXm_On_Demand_Episodes, Integer.valueOf(show.getTitle()), show.getTitle()));
            }
            item.setData(entry);
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        Intent intent = new Intent();
        // The row's data decides the screen: a group opens its category details and a show its
        // contents. Whatever receives the broadcast does the navigation.
        if (item.getData() instanceof TypeAndRecords) {
            intent.setAction("com.solrovia.playfi.siriusxm.category_details_fragment");
            intent.putExtra("com.solrovia.playfi.siriusxm.type_and_records", (TypeAndRecords) item.getData());
        } else {
            intent.setAction("com.solrovia.playfi.siriusxm.show_contents_fragment");
            intent.putExtra("com.solrovia.playfi.siriusxm.show", (ShowDetails) item.getData());
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int count) {
        // offset and count are unused, because the whole set comes in one request.
        return new BackgroundTask<Void, Void, Object>() {
            @Override
            protected Object doBackgroundTask(Void... params) {
                try {
                    return getQueuedShows();
                } catch (SiriusXmException e) {
                    // The exception becomes its error value, so onPostExecute, on the UI thread,
                    // can tell a failure from a set by its type.
                    return e.getError();
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                Intent intent = new Intent();
                if (result instanceof SiriusXmError) {
                    intent.setAction(getFailureAction());
                    // Errors in GLOBAL_ERRORS are also handed to the session manager with the
                    // current source. The failure broadcast carries no extras.
                    if (ChannelActionTask.GLOBAL_ERRORS.contains(result)) {
                        SiriusXmSessionManager.getInstance().setCurrentChannel((SiriusXmError) result, playback.getCurrentSource());
                    }
                } else {
                    // Nothing queued: the rows come from the set shown already (or later by broadcast).
                    intent.setAction(getSuccessAction());
                    // A null result falls back to the set already stored. If that is null too,
                    // extractResults receives null and prepareResults leaves the lists empty.
                    intent.putExtra("ResultSet", result != null ? (ShowByTypeResultSet) result : results);
                    // This is set on every success, since one request yields everything.
                    intent.putExtra("NoMoreData", true);
                }
                broadcastManager.sendBroadcast(intent);
            }
        };
    }

    /** A result set holding the given shows. */
    protected static ShowByTypeResultSet shows(List<ShowDetails> shows) {
        // Only the shows array is filled; the type-and-records are left as a new
        // ShowByTypeResultSet has them.
        ShowByTypeResultSet set = new ShowByTypeResultSet();
        set.setShows(shows.toArray(new ShowDetails[shows.size()]));
        return set;
    }
}
