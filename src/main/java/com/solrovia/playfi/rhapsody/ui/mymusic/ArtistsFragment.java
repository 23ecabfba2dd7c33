/*
 * Shows the user's library artists as a paged list and opens an artist's page on a tap. The base
 * list asks createLoadTask for each page. LibraryArtistsTask fetches that page off the main thread
 * and broadcasts it under the success or failure action. appendResults then folds the received
 * page into resultSet, the one store that getResultSet, buildListItems and the saved state all
 * read. The protected hooks for the title, the contents action, the search flag and the load task
 * are where a subclass changes behaviour. rhapsodyService is set in onAttach, so the task relies
 * on the fragment having been attached first.
 */
package com.solrovia.playfi.rhapsody.ui.mymusic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUiManager;
import com.solrovia.playfi.rhapsody.ui.search.RhapsodyListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the artists of the user's library, 20 at a time; tapping one opens the artist's page.
 * Subclasses list other artists through their own load task.
 */
public class ArtistsFragment extends RhapsodyListFragment {

    /**
     * Set from the service singleton in onAttach and null until then. The load task reads it on
     * the background thread.
     */
    protected RhapsodyService rhapsodyService;

    private RhapsodyArtistResultSet resultSet;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rhapsodyService = RhapsodyService.getInstance();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_Artist;
    }

    @Override
    protected int getTitleId() {
        // Routed through getTitleResId so that a subclass can give another title without
        // overriding the base hook.
        return getTitleResId();
    }

    protected int getTitleResId() {
        return R.string.Artists;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Shown in place of the list when it holds no items.
        TextView view = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        view.setText(R.string.No_Artists_Found);
        return view;
    }

    @Override
    protected int getPageSize() {
        // Twenty per request. The task's end-of-data test also uses 20, so these two numbers go
        // together.
        return 20;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new LibraryArtistsTask(offset, limit);
    }

    @Override
    protected String getSuccessAction() {
        // The task builds its broadcast from this action or from getFailureAction, so changing
        // either string changes what the task sends.
        return "com.solrovia.playfi.rhapsody.user_library_artist_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.user_library_artist_fail";
    }

    @Override
    protected void handleError(Intent intent) {
        // The failure broadcast carries the RhapsodyStatus under "error_code".
        RhapsodyUiManager.showError(getHostActivity(), (RhapsodyStatus) intent.getSerializableExtra("error_code"));
    }

    @Override
    protected int appendResults(Intent intent) {
        RhapsodyArtistResultSet page = (RhapsodyArtistResultSet) intent.getSerializableExtra("ResultSet");
        // The first page is kept as it is. Each later page makes a new set holding the old artists
        // followed by the new page's, with the new page's offset; pages of 20, 20 and 5 end as a
        // set of 45 artists. ArrayUtils.addAll returns a copy of the other array when one side is
        // null.
        if (resultSet != null) {
            RhapsodyArtistResultSet merged = new RhapsodyArtistResultSet();
            merged.setOffset(page.getOffset());
            merged.setArtists(ArrayUtils.addAll(resultSet.getArtists(), page.getArtists()));
            resultSet = merged;
        } else {
            resultSet = page;
        }
        // The count returned is this page's alone, not the running total, and 0 when the page has
        // no artist array.
        return page.getArtists() != null ? page.getArtists().length : 0;
    }

    @Override
    protected Object getResultSet() {
        return resultSet;
    }

    @Override
    protected void saveResultSet(Bundle outState, String key) {
        // The whole accumulated set is saved, not just the last page.
        outState.putSerializable(key, resultSet);
    }

    @Override
    protected void restoreResultSet(Bundle savedInstanceState, String key) {
        resultSet = (RhapsodyArtistResultSet) savedInstanceState.getSerializable(key);
    }

    @Override
    protected List<ListItem> buildListItems(Object data) {
        List<ListItem> items = new ArrayList<>();
        // Built from the data passed in, not from the field. Anything other than an artist result
        // set gives an empty list.
        RhapsodyArtist[] artists = data instanceof RhapsodyArtistResultSet ? ((RhapsodyArtistResultSet) data).getArtists() : null;
        for (int i = 0; artists != null && i < artists.length; i++) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT);
            item.setTitle(artists[i].getName());
            item.setImageUrl(RhapsodyImageUrls.getImageUrl(artists[i].getId(), RhapsodyImageUrls.ImageType.TYPE_ARTIST,
                    RhapsodyImageUrls.ImageSize.SIZE_MEDIUM));
            // The artist is kept on the item so that onItemClicked can read its id and name back.
            item.setData(artists[i]);
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (item != null && item.getData() instanceof RhapsodyArtist) {
            RhapsodyArtist artist = (RhapsodyArtist) item.getData();
            // The artist screen is opened by a local broadcast named by getContentsAction. It
            // carries the artist's id, the artist's name and the search flag.
            Intent intent = new Intent(getContentsAction());
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", artist.getId());
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artist.getName());
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", isSearchDisabled());
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /** The screen an artist opens. */
    protected String getContentsAction() {
        return "com.solrovia.playfi.rhapsody.artist_contents_fragment";
    }

    protected boolean isSearchDisabled() {
        return false;
    }

    /** Loads one page of the library's artists and broadcasts it. */
    private class LibraryArtistsTask extends BackgroundTask<Void, Void, RhapsodyStatus> {
        private final int offset;
        private final int limit;
        /**
         * Filled on the background thread and read in onPostExecute, on success only.
         */
        private RhapsodyArtistResultSet page;

        LibraryArtistsTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyStatus doInBackground(Void... params) {
            try {
                page = rhapsodyService.getUserLibraryArtists(offset, limit);
                return RhapsodyStatus.SUCCESS;
            } catch (RhapsodyException e) {
                // A service failure becomes its status, so onPostExecute sends the failure action
                // instead of an exception escaping.
                return e.getErrorEnum();
            }
        }

        @Override
        protected void onPostExecute(RhapsodyStatus status) {
            Intent intent = new Intent(status == RhapsodyStatus.SUCCESS ? getSuccessAction() : getFailureAction());
            if (status == RhapsodyStatus.SUCCESS) {
                intent.putExtra("ResultSet", page);
                // NoMoreData is true whenever the page does not hold exactly 20 artists. A page of
                // 5 ends the list, and so does a page of 0 after the previous page held the last
                // 20. A full page of 20 lets the list ask for another.
                intent.putExtra("NoMoreData", 20 != (page.getArtists() != null ? page.getArtists().length : 0));
            } else {
                intent.putExtra("error_code", status);
            }
            getBroadcastManager().sendBroadcast(intent);
        }
    }
}
