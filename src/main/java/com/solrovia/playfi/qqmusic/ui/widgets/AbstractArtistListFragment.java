package com.solrovia.playfi.qqmusic.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.sdk.qqmusic.ArtistInfo;
import com.solrovia.playfi.sdk.qqmusic.ArtistResultSet2;
import com.solrovia.playfi.sdk.qqmusic.ErrorCode;
import com.solrovia.playfi.sdk.qqmusic.Player;
import com.solrovia.playfi.sdk.qqmusic.PlayerManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Shows a list of artists.
 */

public abstract class AbstractArtistListFragment extends ItemListFragment {

    /**
     * Also the yardstick for "NoMoreData" in ArtistsFetchTask. It is static and not final, so
     * every instance shares one value.
     */
    private static int pageSize = 20;

    protected PlayerManager dataManager;
    protected ArtistResultSet2 resultSet;
    /**
     * Keeps the header to a single row across all pages. Only onBeforeAdapterCreate clears it.
     */
    protected boolean headerAdded;

    private int region;
    private int gender;
    protected int index;

    protected String selectedAlphabet;

    /**
     * Get the broadcast action of this fragment
     * @return A PlayFi String representing the broadcast action of this fragment
     */
    protected abstract String getBroadcastAction();

    /**
     * Returns the theme to use for this fragment.
     *
     * @return The theme.
     */
    @StyleRes
    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dataManager = PlayerManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, region, gender and index stay 0 and selectedAlphabet stays null.
            // They go to getArtists unchanged.
            region = getArguments().getInt("com.solrovia.playfi.qqmusic.extra.artist_region");
            gender = getArguments().getInt("com.solrovia.playfi.qqmusic.extra.artist_gender");
            index = getArguments().getInt("com.solrovia.playfi.qqmusic.extra.artist_index");
            selectedAlphabet = getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_selected_alphabet");
        }
    }

    /**
     * Get the icon of the back button
     *
     * @return The back button icon drawable
     */
    @Nullable
    @Override
    protected Drawable getBackIcon() {
        return getResources().getDrawable(R.drawable.generic_noskin_ic_arrow_back);
    }

    /**
     * Create the empty view
     *
     * @return The empty view as a View
     * @see android.widget.AdapterView#setEmptyView(View)
     */

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        final View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyMessage());
        return emptyView;
    }

    /**
     * Get the text to show when there is no more data
     *
     * @return The string resource ID of the "No more data" text
     */
    @StringRes
    @Override
    protected int getNoMoreDataText() {
        return R.string.QQMusic_No_More_Data;
    }

    /**
     * Get the text to show when there is no data to display. Override to show a different text.
     *
     * @return The string resource ID of the empty text to show
     */
    @StringRes
    protected int getEmptyMessage() {
        return R.string.Tidal_No_Artists_Found;
    }

    @Override
    protected int getPageSize() {
        return pageSize;
    }

    @Override
    protected void onBeforeAdapterCreate() {
        super.onBeforeAdapterCreate();
        // A rebuilt adapter starts empty, so the next non-empty page has to add the header again.
        headerAdded = false;
    }

    /**
     * Parse the results of the fetch task
     *
     * @param param The parameter as loaded from the data manager.
     */

    @Override
    protected List<ListItem> setParameter(Object param) {
        List<ListItem> data = new ArrayList<>();

        if (param != null) {
            ArtistInfo[] artistInfos = ((ArtistResultSet2) param).getArtists();
            // A null artist array counts as an empty page: no header and no rows.
            int len = artistInfos != null ? artistInfos.length : 0;

            // add header if there are items
            if (!headerAdded && len > 0 && hasHeader2()) {
                // Added only when hasHeader2() returns true. The default is false, so subclasses
                // opt in.
                ListItem header = new ListItem(ListItemType.LIST_ITEM_HEADER);
                String headerTitle = getResources().getString(getHeaderTitleResId()).toUpperCase(Locale.getDefault());
                header.setTitle(headerTitle);
                header.setClickable(false);
                data.add(header);
                headerAdded = true;
            }

            for (int i = 0; i < len; i++) {
                String artistTitle = artistInfos[i].getName();
                // Concatenation turns a null id into the text "null" rather than throwing.
                String artistId = artistInfos[i].getId() + "";

                ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT);
                item.setTitle(artistTitle);

                // Set a generic artist art depending on the gender
                if (gender == PlayerManager.Gender.MALE.getValue()) {
                    item.setIconResource(R.drawable.qqmusic_artist_male);
                } else if (gender == PlayerManager.Gender.FEMALE.getValue()) {
                    item.setIconResource(R.drawable.qqmusic_artist_female);
                } else {
                    item.setIconResource(R.drawable.qqmusic_artist_group);
                }

                // Load the genre of the artist in the background
                new ArtistInfoTask(item, artistInfos[i].getId()).executeTask();

                // onItemActivated relies on this tag. Rows without it, such as the header, do
                // nothing when clicked.
                item.setTag(new ArtistItem(artistId, artistTitle));
                data.add(item);
            }
        }

        return data;
    }

    /**
     * Get the title to use at the header. Override if the class wants a custom title.
     *
     * @return The string resource id.
     */
    @StringRes
    protected int getHeaderTitleResId() {
        return R.string.Tidal_Artists;
    }

    /**
     * When an item is activated (pressed or long pressed depending on mode).
     *
     * @param adapterView The AdapterView where the click happened.
     * @param view        The view within the AdapterView that was clicked (this
     *                    will be a view provided by the adapter)
     * @param position    The position of the view in the adapter.
     * @param id          The row id of the item that was clicked.
     * @param item        The item object.
     */

    @Override
    protected void onItemActivated(@Nullable AdapterView<?> adapterView, @Nullable View view, int position, long id, @NonNull ListItem item) {
        // The header has no ArtistItem tag, so clicking it sends no broadcast.
        if (item.getTag() instanceof ArtistItem) {
            ArtistItem artistItem = (ArtistItem) item.getTag();

            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.qqmusic.extra.artist_id", artistItem.id);
            intent.putExtra("com.solrovia.playfi.qqmusic.extra.artist_name", artistItem.getName());
            intent.setAction(getBroadcastAction());
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * Whether a header is shown above the artists or not
     *
     * @return True if the header is shown, false otherwise
     */
    protected boolean hasHeader2() {
        return false;
    }

    /**
     * Returns the data object to persist when the orientation changes.
     *
     * @return The data object to persist
     */

    @Override
    protected Object getRetainedData() {
        // This is the merged result of every page loaded so far, not only the last one.
        return resultSet;
    }

    /**
     * Handles a failed load.
     *
     * @param intent The intent that was sent
     */

    @Override
    protected void onLoadFailed(Intent intent) {
        // "error_code" holds the ErrorCode that ArtistsFetchTask puts in its failure broadcast.
        if ((intent.getExtras() != null) && ErrorCode.QQMUSIC_UNAVAILABLE.equals(intent.getSerializableExtra("error_code"))) {
            Toast.makeText(getHostActivity(), getResources().getString(R.string.QQMusic_Unavailable_Message), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getHostActivity(), getResources().getString(R.string.QQMusic_Load_Failure), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the artists fetched
     *
     * @param intent The intent that contains the fetched data.
     * @return 1 if the fetched result set contains artists, 0 otherwise
     */

    @Override
    protected int onLoadSucceeded(Intent intent) {
        int itemCount = 0;
        ArtistResultSet2 fetchedResultSet = (ArtistResultSet2) intent.getSerializableExtra("ResultSet");
        if (fetchedResultSet != null) {
            // Each new page is appended to the earlier artists. Total and count are taken from the
            // newest page only.
            if (this.resultSet != null) {
                ArtistResultSet2 mergedResultSet = new ArtistResultSet2();
                mergedResultSet.setTotal(fetchedResultSet.getTotal());
                mergedResultSet.setCount(fetchedResultSet.getCount());
                // Earlier artists come first and the new page follows, so list order matches fetch
                // order.
                ArtistInfo[] artists = (ArtistInfo[]) ArrayUtils.addAll(this.resultSet.getArtists(), fetchedResultSet.getArtists());
                mergedResultSet.setArtists(artists);
                resultSet = mergedResultSet;
            } else {
                resultSet = fetchedResultSet;
            }

            // This is a flag, not a size. A non-null but empty artist array still returns 1.
            itemCount = fetchedResultSet.getArtists() != null ? 1 : 0;
        }

        return itemCount;
    }

    /**
     * Stores the ArtistResultSet in the provided bundle.
     *
     * @param bundle  The bundle to store the resultSet in
     * @param bundleKey The key associated with the value in the bundle
     * @see #restoreData(Bundle, String)
     */

    @Override
    protected void saveData(Bundle bundle, String bundleKey) {
        // Stores the merged set. restoreData reads it back under the same key.
        bundle.putSerializable(bundleKey, resultSet);
    }

    /**
     * Loads a previously stored ArtistResultSet from a bundle.
     *
     * @param bundle The bundle the ResultSet was stored to
     * @param bundleKey    The key by which the ResultSet was stored
     */

    @Override
    protected void restoreData(Bundle bundle, String bundleKey) {
        resultSet = (ArtistResultSet2) bundle.getSerializable(bundleKey);
    }

    /**
     * Creates a task to fetch a new set of items
     *
     * @param startIndex The index to start the fetch from
     * @return The task to run in a background thread
     */

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int startIndex, int itemCount) {
        // Fetches start counting at 1 here. A start of 0 becomes 1, and the page counter is reset
        // to the first page.
        if (startIndex == 0) {
            startIndex = 1;
            currentPage = 1;
        }
        return new ArtistsFetchTask(startIndex, itemCount);
    }

    /**
     * From the selected artist, make another request to fetch the genre type
     */

    private class ArtistInfoTask extends BackgroundTask<Void, Void, ErrorCode> {

        private Player result;

        private final String artistId;
        private ListItem item;

        ArtistInfoTask(ListItem item, String artistId) {
            this.item = item;
            this.artistId = artistId;
        }

        /**
         * Returns a code indicating whether the data load was successful.
         *
         * @param args Argument parameters
         * @return A code indicating whether the data load was successful.
         */

        @Override
        protected ErrorCode doInBackground(Void... args) {
            ErrorCode resultCode = ErrorCode.SUCCESS;

            try {
                result = dataManager.fetchArtistInfo(artistId, 0, 1);
            } catch (QQMusicException e) {
                resultCode = e.getErrorCode();
            }

            return resultCode;
        }

        /**
         * Runs on the main thread. Sets the genre of the first result on the item and refreshes the list.
         *
         * @param resultCode The error code
         */

        @Override
        protected void onPostExecute(ErrorCode resultCode) {
            // If the request failed or returned no items, the row keeps no subtitle. Only the
            // first item's genre is used.
            if (resultCode == ErrorCode.SUCCESS && result != null && result.getItems() != null && result.getItems().length > 0 && item != null) {
                String artistGenre = result.getItems()[0].getGenre();

                if (artistGenre != null) {
                    item.setSubtitle(artistGenre);
                    // Each artist whose genre arrives triggers its own refresh, so a page of 20
                    // can cause up to 20 refreshes.
                    refreshAdapter(true);
                }
            }
        }

        /**
         * Returns the priority at which the task should run.
         *
         * @return The priority at which the task should run.
         */

        @Override
        protected int getPriority() {
            return 3;
        }
    }

    /**
     * Fetches some artists.
     */

    private class ArtistsFetchTask extends BackgroundTask<Void, Void, ErrorCode> {

        private ArtistResultSet2 result;
        private final int startIndex;
        private final int count;

        public ArtistsFetchTask(int startIndex, int count) {
            this.startIndex = startIndex;
            this.count = count;
        }

        /**
         * Returns a code indicating whether the data load was successful.
         *
         * @param args Argument parameters
         * @return A code indicating whether the data load was successful.
         */

        @Override
        protected ErrorCode doInBackground(Void... args) {
            ErrorCode resultCode = ErrorCode.SUCCESS;

            try {
                result = dataManager.getArtists(region, gender, startIndex, count, 1, index, selectedAlphabet);
            } catch (QQMusicException e) {
                resultCode = e.getErrorCode();
            }

            return resultCode;
        }

        /**
         * Runs on the main thread. Broadcasts the fetched artists, or the error code if the load failed.
         *
         * @param resultCode The error code
         */

        @Override
        protected void onPostExecute(ErrorCode resultCode) {
            if (resultCode == ErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);
                // No more data unless the page is exactly pageSize long. For example, 20 of 20
                // means keep paging, while 13 or a null result means stop. A final page of exactly
                // 20 costs one extra request.
                intent.putExtra("NoMoreData", (result != null && pageSize == result.getCount() ? false : true));
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // onLoadFailed reads this to choose between the "unavailable" and the generic
                // failure message.
                intent.putExtra("error_code", resultCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Custom object that represents an artist.
     */

    private static class ArtistItem {

        /**
         * The id is held as text because it is sent as a String extra when the item is clicked.
         */
        private final String id;
        private final String name;

        ArtistItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Gets the name of the artist
         *
         * @return The name of the artist
         */

        public String getName() {
            return name;
        }

    }

}
