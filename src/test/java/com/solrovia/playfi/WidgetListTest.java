/*
 * Exercises ItemListFragment's paged loading and BaseSearchFragment's query handling. Small
 * subclasses are placed into the main menu's fragment container and driven as a user would drive
 * them. Rows answers each load request by broadcasting the requested offset with a NoMoreData
 * flag. When that broadcast comes back, Rows rebuilds a page of up to 10 rows from the offset.
 * Search only records submitted queries, so the second test can check what the search bar lets
 * through. Each test starts the app with show, and AppStart.stop ends it afterwards.
 */
package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The shared browse list with its paged background loading, and the search bar, as the parts use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetListTest {

    /** A browse list of 25 rows that the widget loads in the background, 10 at a time. */
    public static class Rows extends ItemListFragment {
        /**
         * Holds only the latest page, because readResultSetFromIntent clears and refills it on
         * every success broadcast; createItems and getSearchResults both read this field.
         */
        final List<String> page = new ArrayList<>();
        /**
         * Set by onListItemClicked and stays null until a row is tapped.
         */
        String tapped;

        /**
         * Page size of 10: with 25 rows the loads come in pages of 10, 10 and 5.
         */
        @Override
        protected int getMaxResults() {
            return 10;
        }

        /**
         * The task passes its offset from the background step to onPostExecute2, which broadcasts
         * the success action with that offset and whether the page reaches row 25. Offset 20 with
         * count 10 gives 30 >= 25, so NoMoreData is true; offset 10 gives 20, so more pages
         * follow.
         */
        @Override
        protected BackgroundTask<Void, Void, ?> createLoader(final int count, final int offset) {
            return new BackgroundTask<Void, Void, Integer>() {
                @Override
                protected Integer doBackgroundTask(Void... none) {
                    return offset;
                }

                @Override
                protected void onPostExecute2(Integer from) {
                    getBroadcastManager().sendBroadcast(new Intent(getSuccessAction()).putExtra("from", from)
                            .putExtra("NoMoreData", from + count >= 25));
                }
            };
        }

        @Override
        protected int readResultSetFromIntent(Intent intent) {
            page.clear();
            // Reads from the broadcast offset and stops at row 24 or after 10 rows, so from 20 it
            // yields Row 20 to Row 24 and returns 5; a missing extra reads as offset 0.
            for (int i = intent.getIntExtra("from", 0); i < 25 && page.size() < 10; i++) {
                page.add("Row " + i);
            }
            return page.size();
        }

        @Override
        protected Object getSearchResults() {
            return page;
        }

        @Override
        protected List<ListItem> createItems(Object argument) {
            // Ignores its argument and builds one text row per entry of the page field, so the
            // items always reflect the page stored last.
            List<ListItem> rows = new ArrayList<>();
            for (String title : page) {
                ListItem row = new ListItem(ListItemType.LIST_ITEM_TEXT);
                row.setTitle(title);
                rows.add(row);
            }
            return rows;
        }

        @Override
        protected void onListItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
            // String.valueOf turns the title into a String for the test's equality check.
            tapped = String.valueOf(listItem.getTitle());
        }
    }

    /** A search screen that keeps what was searched for. */
    public static class Search extends BaseSearchFragment {
        /**
         * Every query handed to onQuerySubmitted, in order.
         */
        final List<String> submitted = new ArrayList<>();

        @Override
        protected void onQuerySubmitted(String query) {
            submitted.add(query);
        }

        /**
         * Left empty, since the tests only check submitted queries.
         */
        @Override
        protected void onQueryChanged(String query) {
        }

        @Override
        protected void onSearchCompleted() {
        }
    }

    @After
    public void stop() {
        // Stops the app that show started, after every test.
        AppStart.stop();
    }

    /**
     * Starts the main menu, shows its fragment container and puts the fragment in it; commitNow
     * runs the transaction before returning, so callers can read the fragment's view straight
     * away.
     */
    private static MainMenuActivity show(Fragment fragment) {
        MainMenuActivity menu = AppStart.mainMenu("127.0.4.99").get();
        menu.findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        menu.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        return menu;
    }

    @Test
    public void aBrowseListLoadsItsPagesAsTheUserScrollsAndTellsTheTappedRow() throws Exception {
        Rows rows = new Rows();
        show(rows);
        ListView list = (ListView) rows.getView().findViewById(android.R.id.list);
        // The first page arrives through the background task and a broadcast, so the test waits
        // for it.
        assertTrue(AppStart.await(() -> list.getCount() == 10));
        for (int count : new int[]{20, 25}) { // the end of the list asks for the next page
            // Selecting the last row asks for the next page, and idling the main looper runs the
            // UI work that the selection queued.
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            // Counts go 20 then 25, because the third load starts at offset 20 and gets only 5
            // rows.
            assertTrue(AppStart.await(() -> list.getCount() == count));
        }
        // Row 24 at position 24 shows that the pages were appended in offset order.
        assertEquals("Row 24", String.valueOf(((ListItem) list.getItemAtPosition(24)).getTitle()));

        // The click uses the adapter's view for position 3 and ends in onListItemClicked.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertEquals("Row 3", rows.tapped);
    }

    @Test
    public void theSearchBarRefusesALeadingSpaceAndHandsOnTheTrimmedQuery() {
        Search search = new Search();
        MainMenuActivity menu = show(search);
        SearchView bar = (SearchView) menu.getSupportActionBar().getCustomView().findViewById(R.id.songza_search_query);
        bar.setQuery(" blue", false); // a leading space is refused
        // The refused text leaves the query empty.
        assertEquals("", bar.getQuery().toString());
        bar.setQuery("blue train ", true);
        // One entry with the trailing space removed: only the submitted query reached
        // onQuerySubmitted.
        assertEquals("[blue train]", search.submitted.toString());
    }
}
