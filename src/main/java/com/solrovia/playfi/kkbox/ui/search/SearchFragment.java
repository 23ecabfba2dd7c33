/*
 * Runs KKBOX song search as two states of a BaseSearchFragment, a history list and a results list,
 * where results lead back to history. Submitting a query gives it to KkboxManager, opens a
 * ResultsFragment whose load task asks the SDK for the matching songs in one request, and puts the
 * query in the search field. In the results, a tap hands the whole song list and the tapped index
 * to the SDK and plays that song through PlayChannelTask, one request at a time.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.kkbox.KkboxManager;
import com.solrovia.playfi.kkbox.task.FavoriteClickListener;
import com.solrovia.playfi.kkbox.task.PlayChannelTask;
import com.solrovia.playfi.sdk.kkbox.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.PlayFiSdk;
import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.playfi.sdk.kkbox.Song;
import com.solrovia.playfi.sdk.kkbox.SongList;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * KKBOX song search: the search history first, then the songs found for a query typed or picked from the history.
 * Each search is added to the history. Back from the songs returns to the history.
 */
public class SearchFragment extends BaseSearchFragment {

    private static final String HISTORY = "SearchHistoryFragment";
    private static final String RESULTS = "SearchResultsFragment";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The history state is added only when it is missing, so a re-created screen keeps its
        // existing fragment.
        if (findFragment(HISTORY) == null) {
            changeState(HISTORY, new SearchHistoryFragment());
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected List<String> getStateNames() {
        return Arrays.asList(HISTORY, RESULTS);
    }

    @Override
    protected Map<String, String> getStateTransitions() {
        Map<String, String> transitions = new HashMap<>();
        // Only results has a previous state; history, being the start state, has none.
        transitions.put(RESULTS, HISTORY);
        return transitions;
    }

    @Override
    protected String getInitialState() {
        return HISTORY;
    }

    /** Back from the songs goes to the history; only from the history it leaves the search. */
    @Override
    public boolean isPopAllowed() {
        // A true from navigateBack means back was handled inside the search, so the pop is
        // refused.
        return !navigateBack();
    }

    @Override
    protected void onQuerySubmitted(String query) {
        KkboxManager.getInstance().refreshAsync(query);
        ResultsFragment results = new ResultsFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        results.setArguments(args);
        changeState(RESULTS, results);
        // A query picked from the history also shows in the search field this way.
        setSearchQuery(query, false);
    }

    @Override
    protected void onQueryChanged(String query) {
    }

    @Override
    protected void onSearchCompleted() {
        clearFocusDelayed();
    }

    /**
     * The songs found for the query; a tap plays that song and then the ones after it.
     */
    public static class ResultsFragment extends ItemListFragment implements FavoriteClickListener {

        private SongList songs;
        /**
         * Non-null while a play request runs; PlayChannelTask clears it through
         * onPlayTaskFinished.
         */
        private PlayChannelTask playTask;

        @Override
        protected boolean isHeaderEnabled() {
            return false;
        }

        @Override
        protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int count) {
            // Read from the arguments that onQuerySubmitted sets. Offset and count go unused,
            // since a single searchMusic call returns every song.
            final String query = getArguments().getString("query");
            return new BackgroundTask<Void, Void, ResultCode>() {
                private SongList found;

                @Override
                protected ResultCode doInBackground(Void... params) {
                    try {
                        found = PlayFiSdk.getInstance().searchMusic(query);
                        return ResultCode.SUCCESS;
                    } catch (KKBoxException e) {
                        return e.getErrorCode();
                    }
                }

                @Override
                protected void onPostExecute(ResultCode result) {
                    // After a failure found stays null, so the fail broadcast carries a null
                    // ResultSet.
                    Intent intent = new Intent(result == ResultCode.SUCCESS ? getSuccessAction() : getFailAction());
                    intent.putExtra("ResultSet", found);
                    // Always true: the single searchMusic call is the only page.
                    intent.putExtra("NoMoreData", true);
                    getBroadcastManager().sendBroadcast(intent);
                }
            };
        }

        @Override
        protected int handleLoadSuccess(Intent intent) {
            songs = (SongList) intent.getSerializableExtra("ResultSet");
            // The row count is the number of songs found; for example, 20 songs give 20 rows.
            return songs.getSongs().length;
        }

        @Override
        protected Object getResultData() {
            return songs;
        }

        @Override
        protected void saveState(Bundle outState, String key) {
            // Keeping the SongList in the bundle lets the songs outlive a re-creation of the
            // fragment.
            outState.putSerializable(key, songs);
        }

        @Override
        protected void restoreState(Bundle state, String key) {
            songs = (SongList) state.getSerializable(key);
        }

        @Override
        protected List<ListItem> buildItems(Object parameter) {
            List<ListItem> items = new ArrayList<>();
            // A null parameter gives an empty list of rows.
            if (parameter != null) {
                for (Song song : ((SongList) parameter).getSongs()) {
                    ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                    item.setTitle(song.getSongName());
                    item.setSubtitle(song.getArtistName());
                    items.add(item);
                }
            }
            return items;
        }

        @Override
        protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
            // Taps while a play request runs are ignored.
            if (playTask == null) {
                // The SDK gets the whole list and the tapped index, so it can go on to the songs
                // after it. Because isHeaderEnabled returns false, no header row shifts the
                // position: a tap on the third row plays getSongs()[2].
                PlayFiSdk.getInstance().setSongs(songs.getSongs());
                PlayFiSdk.getInstance().setIndex(position);
                playTask = new PlayChannelTask(getBroadcastManager(), this);
                playTask.execute(songs.getSongs()[position]);
            }
        }

        @Override
        public void onPlayTaskFinished() {
            // Overrides the listener's default, so onPlayCancelled is not reached from here.
            playTask = null;
        }
    }
}
