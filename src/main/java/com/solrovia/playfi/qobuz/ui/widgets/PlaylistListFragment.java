/*
 * Shows a list of playlists drawn from a PlaylistDataSet, while subclasses decide where each page
 * comes from through fetchPlaylists. createLoadTask makes a PlaylistLoadTask that fetches one page
 * off the UI thread. On success it broadcasts the page under ResultSet with a NoMoreData flag, and
 * on failure it broadcasts an error code. onResultLoaded appends each incoming page to
 * playlistDataSet, which getData exposes and setParameter turns into list rows. Tapping a row
 * broadcasts the chosen Playlist, and saveState/restoreState keep the accumulated data set across
 * recreation.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.sdk.qobuz.Playlist;
import com.solrovia.playfi.sdk.qobuz.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for building a list of playlists from a playlist data provider.
 */
public abstract class PlaylistListFragment extends QobuzAlbumArtistContextMenu {

    /**
     * The PlaylistDataSet containing all of the fetched pages.
     */
    protected PlaylistDataSet playlistDataSet;

    /**
     * The {@link QobuzManager} for fetching playlist pages.
     */
    protected QobuzManager qobuzManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The manager is only assigned here, so fetchPlaylists implementations that use it must
        // run after the fragment is attached.
        qobuzManager = QobuzManager.getInstance();
    }

    @Override
    protected List<ListItem> setParameter(Object parameter) {
        // A null parameter also fails this check and throws, so a PlaylistDataSet must be
        // available before rows are built.
        if (!(parameter instanceof PlaylistDataSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than PlaylistDataSet");
        }

        List<ListItem> result = new ArrayList<>();

        Playlist[] items = ((PlaylistDataSet) parameter).getItems();
        // A data set whose items array is null is treated as empty and yields an empty list rather
        // than failing.
        int itemCount = items == null ? 0 : items.length;

        if (itemCount > 0) {
            for (Playlist playlist: items) {
                String title = playlist.getName();
                String subText = playlist.getOwner().getName();

                ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                listItem.setText(title);
                // The owner name is inserted into the localized Playlist_Owner_Name format string
                // to form the row's second line of text.
                listItem.setSubText(String.format(getString(R.string.Playlist_Owner_Name), subText));

                // Only the first image is used, and only when the array exists and has at least
                // one entry; otherwise the row relies on the default image set next.
                if (playlist.getImages() != null && playlist.getImages().length > 0) {
                    listItem.setImage(playlist.getImages()[0]);
                }

                listItem.setDefaultImageRes(getDefaultImageRes());
                // The Playlist is stored on the row so onItemActivated can cast it back when the
                // row is tapped.
                listItem.setData(playlist);
                result.add(listItem);
            }
        }

        return result;
    }

    /**
     * Returns -1 unless a subclass overrides it; the value is given to every row as its fallback
     * image.
     */
    protected int getDefaultImageRes() {
        return -1;
    }

    @Override
    protected boolean isSectionEnabled() {
        return true;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // The cast holds because setParameter stores a Playlist as each row's data.
        Playlist playlist = (Playlist) item.getData();

        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.qobuz.playlist_contents_fragment");
        i.putExtra("com.solrovia.playfi.qobuz.extra.playlist", playlist);

        // The tap is not handled locally; it goes out as a local broadcast carrying the selected
        // playlist to any receiver registered for that action.
        getBroadcastManager().sendBroadcast(i);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout's root is cast to TextView, so generic_emptyview_text must have a TextView as
        // its root; the message comes from getEmptyMessageRes, which subclasses can override.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(getEmptyMessageRes());
        return emptyView;
    }

    protected int getEmptyMessageRes() {
        return R.string.No_Favorite_Data_Available;
    }

    @Override
    protected int getHeaderResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    protected Object getData() {
        return playlistDataSet;
    }

    @Override
    protected BackgroundTask createLoadTask(int offset, int limit) {
        // Each call makes a new task for one page; its outcome comes back as a broadcast rather
        // than a return value, as built in onFetchComplete.
        return new PlaylistLoadTask(offset, limit);
    }

    /**
     * Creates the {@link PlaylistDataSet} for the specified offset/page size.
     *
     * @param offset - The offset of the page to fetch.
     * @param limit - The number of playlists to fill the page.
     * @return The {@link PlaylistDataSet} for the fetched page.
     */
    protected abstract PlaylistDataSet fetchPlaylists(int offset, int limit) throws QobuzException;

    @Override
    protected void onLoadFailure(Intent i) {
        Toast.makeText(getHostContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int onResultLoaded(Intent i) {
        // The page arrives under the ResultSet extra written by onFetchComplete.
        PlaylistDataSet playlistDataSet = (PlaylistDataSet) i.getSerializableExtra("ResultSet");

        int itemCount = 0;
        if (playlistDataSet != null) {
            if (this.playlistDataSet != null) {
                PlaylistDataSet dataSet = new PlaylistDataSet();
                // Earlier pages come first and the new page is appended; ArrayUtils.addAll copies
                // the other array when one side is null. Offset, total and item count come from
                // the newest page, so merging a 20-item page at offset 20 onto 20 stored items
                // gives 40 items that report offset 20.
                Playlist[] items = (Playlist[]) org.apache.commons.lang3.ArrayUtils.addAll(this.playlistDataSet.getItems(), playlistDataSet.getItems());
                dataSet.setItems(items);
                dataSet.setOffset(playlistDataSet.getOffset());
                dataSet.setTotal(playlistDataSet.getTotal());
                dataSet.setItemsCount(playlistDataSet.getItemsCount());
                this.playlistDataSet = dataSet;
            } else {
                this.playlistDataSet = playlistDataSet;
            }
            Playlist[] items = playlistDataSet.getItems();
            // Only the size of the new page is returned, not the merged size; it is 0 when the
            // broadcast carried no data set.
            itemCount = items == null ? 0 : items.length;
        }

        return itemCount;
    }

    @Override
    protected void saveState(Bundle outState, String key) {
        // Saving the merged set lets restoreState bring back every page fetched so far.
        outState.putSerializable(key, playlistDataSet);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        playlistDataSet = (PlaylistDataSet) savedInstanceState.getSerializable(key);
    }

    /**
     * Utility task for loading playlists in the background.
     */
    private class PlaylistLoadTask extends BackgroundTask {
        /**
         * The offset of the page to be fetched.
         */
        private int offset;

        /**
         * The size of the page to fetch.
         */
        private final int limit;

        /**
         * The {@link PlaylistDataSet} result of loading the playlists.
         */
        private PlaylistDataSet result;

        public PlaylistLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast needs the params array to be a Void[] at runtime, or it throws
            // ClassCastException.
            return fetchPage((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFetchComplete((QobuzErrorCode) result);
        }

        /**
         * Fetches the requested page of playlists.
         *
         * @param params - unused
         * @return {@link QobuzErrorCode#PLAYFI_QOBUZ_SUCCESS} or an error code resulting from
         * fetching the playlist list
         */
        protected QobuzErrorCode fetchPage(Void... params) {
            QobuzErrorCode result = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                // On success the page is kept in the result field for onFetchComplete, since the
                // return value only carries the status code.
                this.result = fetchPlaylists(offset, limit);
            } catch (QobuzException e) {
                e.printStackTrace();
                // On failure the result field is left as it was and the exception's error code
                // becomes the task result.
                result = e.getErrorEnum();
            }

            return result;
        }

        /**
         * Broadcasts the result of the operation.
         *
         * @param result - The result of executing the command to fetch the pages.
         */
        protected void onFetchComplete(QobuzErrorCode result) {
            // Only the success path reads the result field that fetchPage filled.
            if (result == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                Intent i = new Intent();
                i.setAction(getResultAction());
                i.putExtra("ResultSet", this.result);
                int itemCount = this.result.getItems() != null ? this.result.getItems().length : 0;
                // Paging ends when the page is empty, the total is zero, or the page reaches the
                // end exactly. Offset 40 with 10 items and total 50 gives 50 == 50, so NoMoreData
                // is true, while offset 20 with 10 items gives false.
                boolean noMoreData = itemCount == 0 || this.result.getTotal() == 0
                        || itemCount + this.result.getOffset() == this.result.getTotal();
                i.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(i);
            } else {
                Intent i = new Intent();
                i.setAction(getErrorAction());
                // The failure broadcast carries the error code enum instead of a data set.
                i.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", result);
                getBroadcastManager().sendBroadcast(i);
            }
        }
    }
}
