/*
 * Shows a paged list of genres and hands a tapped genre on by broadcast. createLoadTask builds a
 * FetchGenresTask, which calls beatsManager.getGenres(offset, limit) in the background and then
 * broadcasts either the success action with "ResultSet" and "NoMoreData" extras or the failure
 * action with "error_code". handleResultSet reads that "ResultSet" extra and folds it into
 * resultSet. buildItems turns every held genre into a row, and onItemClick broadcasts the chosen
 * genre's details. beatsManager is set in onAttach, so a load task must not run before the
 * fragment is attached; resultSet goes in and out through saveState and restoreState.
 */
package com.solrovia.playfi.beatsmusic.ui.genres;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.beatsmusic.ui.ImageUrls;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicFacade;
import com.solrovia.playfi.sdk.beatsmusic.Genre2;
import com.solrovia.playfi.sdk.beatsmusic.GenreResultSet2;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for the Genres feature.
 */
public class GenresFragment extends ItemListFragment {

    /**
     * Static, so every instance shares it; getPageSize hands 20 to the base class as the load
     * limit.
     */
    private static int pageSize = 20;

    /**
     * Holds all pages merged so far, or null before the first page arrives or after restoring a
     * bundle that had none.
     */
    private GenreResultSet2 resultSet;

    /**
     * Keeps the header to a single row across repeated buildItems calls until
     * onBeforeAdapterCreate clears it.
     */
    private boolean headerAdded;

    /**
     * Null until onAttach runs; FetchGenresTask reads it from its background step.
     */
    protected BeatsMusicFacade beatsManager;

    @Override
    protected String getLogTag() {
        return "BeatsGenresFragment";
    }

    @Override
    protected int getThemeId() {
        return R.style.Theme_BeatsMusic_FindIt;
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        // Inflated with no parent and attachToRoot false; the cast on the next line requires the
        // layout's root view to be a TextView.
        View emptyView = layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Beats_No_Genres_Found);
        return emptyView;
    }

    @Override
    protected int getNoMoreDataMessageId() {
        return R.string.Beats_No_More_Data;
    }

    @Override
    protected int getPageSize() {
        return pageSize;
    }

    @Override
    protected Object getResultSet() {
        return resultSet;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new FetchGenresTask(offset, limit);
    }

    @Override
    protected void showLoadFailure(Intent intent) {
        Toast toast = Toast.makeText(getHostActivity(),
                "Load failure...",
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Merges a newly delivered page into resultSet. The first page is kept as is. Later pages
     * build a new set: total and offset come from the newest page, and the genres are what
     * org.apache.commons.lang3.ArrayUtils.addAll returns for the held and new arrays. After pages at offsets 0 and 20, the held
     * set reports offset 20. The return value is the count in the new page only, and 0 when its
     * array is null.
     */
    @Override
    protected int handleResultSet(Intent intent) {
        GenreResultSet2 newResultSet = (GenreResultSet2) intent.getSerializableExtra("ResultSet");
        if (resultSet != null) {
            GenreResultSet2 big = new GenreResultSet2();
            big.setTotalResults(newResultSet.getTotalResults());

            big.setOffset(newResultSet.getOffset());

            Genre2[] genres = (Genre2[]) org.apache.commons.lang3.ArrayUtils.addAll(resultSet.getGenres(), newResultSet.getGenres());
            big.setGenres(genres);
            resultSet = big;
        }
        else {
            resultSet = newResultSet;
        }
        Genre2[] genres = newResultSet.getGenres();
        return genres != null ? genres.length : 0;
    }

    /**
     * Returns false here, so the header branch in buildItems never runs for this class; a subclass
     * can override it to get a header row.
     */
    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    protected void onBeforeAdapterCreate() {
        // Clearing the flag lets a newly created adapter get its header again on the next
        // buildItems call.
        headerAdded = false;
    }

    @Override
    protected List<ListItem> buildItems(Object internalResultSet) {
        // Rebuilds rows from the whole held set on every call; a null set or null genre array
        // gives an empty list.
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        if (internalResultSet != null) {
            GenreResultSet2 beatsResultSet = (GenreResultSet2) internalResultSet;
            Genre2[] genres = beatsResultSet.getGenres();

            int numItems = (genres != null) ? genres.length : 0;

            // The header needs three things: it has not been added yet, there is at least one
            // genre, and headers are enabled. Its title is upper-cased with the default locale.
            if ((!headerAdded) && (numItems > 0) && isHeaderEnabled()) {
                ListItem title = new ListItem(ListItemType.LIST_ITEM_HEADER);
                title.setClickable(false);
                title.setText(getResources().getString(R.string.Genres).toUpperCase(Locale.getDefault()));
                items.add(title);
                headerAdded = true;
            }

            for (int i = 0; i < numItems; i++) {
                String genreName = genres[i].getName();
                String genreId = genres[i].getId();
                int numPlaylists = genres[i].getPlaylistCount();
                int numSubscribers = genres[i].getTotalFollowedBy();

                ListItem genreItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT);
                genreItem.setStyleResId(R.style.Theme_BeatsMusic_FindIt_GenreListItem);
                genreItem.setText(genreName);
                // The art URL comes only from the genre id and the genre image type.
                genreItem.setArtUrl(ImageUrls.getSmallImageUrl(genreId, ImageUrls.ImageType.TYPE_GENRE));
                // GenreItem keeps id, name and counts on the row, so the click handler needs no
                // lookup in resultSet.
                genreItem.setItemData(new GenreItem(genreId, genreName, numPlaylists, numSubscribers));
                items.add(genreItem);
            }
        }
        return items;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Rows whose data is not a GenreItem, such as a header, send nothing when tapped.
        Object data = item.getItemData();
        if (data instanceof GenreItem) {
            GenreItem genreItem = (GenreItem) data;
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.genre_id", genreItem.genreId);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.genre_name", genreItem.genreName);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.playlist_count", genreItem.playlistCount);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.total_subscribers", genreItem.totalSubscribers);
            // Sent as the inverse of isSearchEnabled, so with the default true it carries false.
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.search_disabled", !isSearchEnabled());
            intent.setAction("com.solrovia.playfi.beatsmusic.genre_playlists_fragment");
            getHostContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // Set after super.onAttach, so beatsManager is still null during the base class's attach
        // handling.
        beatsManager = BeatsMusicFacade.getInstance();
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.beatsmusic.genre_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.beatsmusic.genre_success";
    }

    @Override
    protected void saveState(Bundle bundle, String keyState) {
        // Only the merged result set is saved; restoreState replaces the field with whatever that
        // key holds, null included.
        bundle.putSerializable(keyState, resultSet);
    }

    @Override
    protected void restoreState(Bundle bundle, String keyState) {
        resultSet = (GenreResultSet2) bundle.getSerializable(keyState);
    }

    protected boolean isSearchEnabled() {
        return true;
    }

    /**
     * The result field passes the fetched set from doInBackground to onPostExecute.
     */
    private class FetchGenresTask extends BackgroundTask {

        private int offset;
        private int limit;
        private GenreResultSet2 result;

        FetchGenresTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        /**
         * Returns SUCCESS unless getGenres throws ResultException, in which case it returns that
         * exception's code and result stays unset.
         */
        protected ResponseCode fetchGenres(Void... shares) {
            ResponseCode resultCode = ResponseCode.SUCCESS;
            try {
                result = beatsManager.getGenres(offset, limit);
            }
            catch (ResultException e) {
                resultCode = e.getErrorCode();
            }
            return resultCode;
        }

        protected void broadcastResult(ResponseCode resultCode) {
            if (resultCode == ResponseCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);

                // The end of this page is its offset plus its genre count. For example, offset 20
                // with 20 genres and a total of 40 gives 40 == 40, so NoMoreData is true; with a
                // total of 45 it is false.
                int totalOffset = result.getOffset() + (result.getGenres() != null ? result.getGenres().length : 0);
                boolean noMoreData = totalOffset == result.getTotalResults();
                intent.putExtra("NoMoreData", noMoreData);

                getHostContext().sendBroadcast(intent);
            }
            else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // A failure carries only the response code and no result set.
                intent.putExtra("error_code", resultCode);
                getHostContext().sendBroadcast(intent);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchGenres((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object responseCode) {
            broadcastResult((ResponseCode) responseCode);
        }
    }

    /**
     * An immutable value holder attached to each genre row and read back in onItemClick.
     */
    private static class GenreItem {
        private final String genreId;
        private final String genreName;
        private final int playlistCount;
        private final int totalSubscribers;

        GenreItem(String genreId,
                  String genreName,
                  int playlistCount,
                  int totalSubscribers) {
            this.genreId = genreId;
            this.genreName = genreName;
            this.playlistCount = playlistCount;
            this.totalSubscribers = totalSubscribers;
        }
    }
}
