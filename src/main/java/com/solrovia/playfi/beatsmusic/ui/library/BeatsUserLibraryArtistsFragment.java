package com.solrovia.playfi.beatsmusic.ui.library;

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
import com.solrovia.playfi.sdk.beatsmusic.ArtistResultSet2;
import com.solrovia.playfi.sdk.beatsmusic.Artist2;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicFacade;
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
 * Provides a list/grid view that displays the artists in a user's library.
 *
 */

public class BeatsUserLibraryArtistsFragment extends ItemListFragment {
    /**
     * Page size returned from getPageSize. Each load task asks for at most this many artists,
     * starting at its offset.
     */
    private static int PAGE_SIZE = 20;
    protected BeatsMusicFacade beatsManager;
    /**
     * Holds every page loaded so far. getResultSet hands it out, and saveState writes it, so a
     * restore brings back every loaded page.
     */
    private ArtistResultSet2 resultSet;
    /**
     * Set once a header row has been added, so later pages don't add another.
     * onBeforeAdapterCreate clears it.
     */
    private boolean headerShown;

    private String songsLabel;
    private String albumsLabel;

    @Override
    protected String getFragmentName() {
        return "BeatsUserLibraryArtistsFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_BeatsMusic_MyLibrary;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyViewGroup;
        emptyViewGroup = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyViewGroup).setText(R.string.Beats_No_Artists);
        return emptyViewGroup;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.Beats_No_More_Data;
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected Object getResultSet() {
        return resultSet;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this ["+this+"]");
        super.onAttach(context);
        // The two labels are read once at attach time and then reused when building each row's
        // subtext.
        songsLabel = getResources().getString(R.string.Songs);
        albumsLabel = getResources().getString(R.string.Albums);
        beatsManager = BeatsMusicFacade.getInstance();
    }

    /**
     * Creates the load task.
     *
     * @param offset The page offset at which to retrieve this load.
     * @param limit The number of items to retrieve.
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new ArtistLoadTask(offset, limit);
    }

    /**
     * Displays a toast notification that the load failed.
     *
     * @param intent The {@link Intent} clients can override and extract any intent extras for this action.
     */
    @Override
    protected void onLoadFailure(Intent intent){
        Toast.makeText(getToastContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    /**
     * We need to:
     *   1) Update our Result Set
     *   2) Determine how many items we received.
     *
     * @param intent The {@link Intent} clients can override and extract any intent extras for this action.
     * @return The number of results this load returned.
     */
    @Override
    protected int onResultReceived(Intent intent) {
        ArtistResultSet2 rs = (ArtistResultSet2)intent.getSerializableExtra("ResultSet");
        // The first page is kept as received. Later pages build a new result set whose total and
        // offset come from the newest page, so the stored offset is that of the last page loaded.
        if (resultSet != null) {
            ArtistResultSet2 newRS = new ArtistResultSet2();
            newRS.setTotalResults(rs.getTotalResults());
            newRS.setOffset(rs.getOffset());
            newRS.setArtists((Artist2[]) org.apache.commons.lang3.ArrayUtils.addAll(resultSet.getArtists(), rs.getArtists()));
            resultSet = newRS;
        } else {
            resultSet = rs;
        }
        // Returns the size of this page only, not the combined count. A null artist array counts
        // as zero.
        return rs.getArtists() != null ? rs.getArtists().length : 0;
    }

    /**
     * We don't need to show a header by default so return false.
     *
     * @return <b>True</b> if header views should show for the data set, <b>False</b> otherwise
     */
    protected boolean showsHeader() {
        return false;
    }

    /**
     * Resets the header shown flag.
     */
    @Override
    protected void onBeforeAdapterCreate() {
        // Runs before each new adapter is built, so a rebuilt list can show its header again.
        headerShown = false;
    }

    /**
     * Creates the fail broadcast string.
     *
     * @return The fail {@link Intent} {@link String} to broadcast.
     */
    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.beatsmusic.user_library_artist_fail";
    }

    /**
     * Creates the success broadcast string.
     *
     * @return The success {@link Intent} {@link String} to broadcast.
     */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.beatsmusic.user_library_artist_success";
    }

    /**
     * Adds the result set to a Bundle.
     */
    @Override
    protected void saveState(Bundle outState, String paramsKey) {
        outState.putSerializable(paramsKey, resultSet);
    }

    /**
     * Restores the result set from a Bundle.
     */
    @Override
    protected void restoreState(Bundle inState, String paramsKey) {
        resultSet = (ArtistResultSet2)inState.getSerializable(paramsKey);
    }

    /**
     * Returns the intent action that should be used to launch the contents fragment for artist list items.
     *
     * @return content fragment Intent action.
     */
    protected String getContentsFragmentAction(){
        return "com.solrovia.playfi.beatsmusic.user_library_artist_contents_fragment";
    }

    /**
     * Holds the id and name that onItemActivated sends to the contents fragment.
     */
    private static class ArtistItem {
        private final String artistId;
        private final String artistName;

        ArtistItem(String artistId, String artistName) {
            this.artistId = artistId;
            this.artistName = artistName;
        }
    }

    /**
     * Converts the Beats Music Artist results to ListItems.
     *
     * @param resultSet
     *                  -- the artist results to add to the list.
     * @return a List of ListItems to add to the ItemAdapter.
     */
    @Override
    protected List<ListItem> setParameter(Object resultSet) {
        List<ListItem> page = new ArrayList<ListItem>();
        if (resultSet != null) {
            ArtistResultSet2 rs = (ArtistResultSet2) resultSet;
            Artist2[] artists = rs.getArtists();
            int numDetailsArtists = artists != null ? artists.length : 0;
            // A header is added only when showsHeader allows it, the page is not empty, and no
            // header exists yet. showsHeader returns false here, so a header appears only if a
            // subclass overrides it.
            if (!headerShown && numDetailsArtists > 0 && showsHeader()) {
                ListItem header = new ListItem(ListItemType.LIST_ITEM_HEADER);
                header.setText(getResources().getString(R.string.Artists).toUpperCase(Locale.getDefault()));
                header.setSelectable(false);
                page.add(header);
                headerShown = true;
            }
            for (int i = 0; i < numDetailsArtists; i++) {
                String artistName = artists[i].getName();
                String artistId = artists[i].getId();
                int artistSongs = artists[i].getTotalTracks();
                int artistAlbums = artists[i].getTotalAlbums();

                // This row type has no context menu, unlike the album and track lists, so this
                // fragment has no popup handlers.
                ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT);
                item.setText(artistName);
                // Albums come first, then songs. For example, 3 albums and 25 tracks give "3 " +
                // albumsLabel + " - 25 " + songsLabel.
                item.setSubText(artistAlbums+" "+albumsLabel+" - "+artistSongs+" "+songsLabel);
                item.setArtworkUrl(ImageUrls.getSmallImageUrl(artistId, ImageUrls.ImageType.TYPE_ARTIST));

                item.setData(new ArtistItem(artistId, artistName));
                page.add(item);
            }
        }
        return page;
    }

    /**
     * Launches the content activity for an item.
     *
     * @param parent AdapterView from creating.
     * @param view View of item clicked.
     * @param index Index of item clicked.
     * @param item Item being represented.
     */
    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int index, long id, ListItem item) {
        Object data = item.getData();
        if (data instanceof ArtistItem) {
            ArtistItem aObj = (ArtistItem) data;
            Intent playAction = new Intent();
            playAction.putExtra("com.solrovia.playfi.beatsmusic.extra.artist_id", aObj.artistId);
            playAction.putExtra("com.solrovia.playfi.beatsmusic.extra.artist_name", aObj.artistName);
            // Becomes true when a subclass overrides isSearchEnabled to return false.
            playAction.putExtra("com.solrovia.playfi.beatsmusic.extra.search_disabled", !isSearchEnabled());

            // The action comes from an overridable method, so a subclass can send activation to a
            // different contents fragment.
            playAction.setAction(getContentsFragmentAction());
            getBroadcastContext().sendBroadcast(playAction);
        }
    }

    /**
     * Indicates whether search is enabled.  Its negation is passed as the search disabled extra when
     * launching the content fragment for a selected item.
     *
     * @return <b>True</b> if search is enabled.
     */
    protected boolean isSearchEnabled() {
        return true;
    }

    /**
     * The ArtistLoadTask retrieves the next page of data.
     */
    private class ArtistLoadTask extends BackgroundTask {
        private int offset,limit;
        /**
         * fetchPage writes this in the background. deliverResult reads it only after a SUCCESS
         * code.
         */
        private ArtistResultSet2 result;

        ArtistLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        /**
         * Get the next page of artists
         */
        protected ResponseCode fetchPage(Void... params) {
            ResponseCode responseCode = ResponseCode.SUCCESS;
            try {
                result = beatsManager.getUserLibraryArtists(offset, limit);
            } catch (ResultException e) {
                // A ResultException becomes the failure code and result stays unset. Other
                // exceptions are not caught here.
                responseCode = e.getErrorCode();
            }
            return responseCode;
        }

        protected void deliverResult(ResponseCode responseCode){
            if (responseCode == ResponseCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);
                int localSize = result.getArtists() != null ? result.getArtists().length : 0;
                // Tells the list whether the end has been reached. Offset 20 plus 15 artists with
                // a total of 35 sets it true. Only an exact match sets it.
                intent.putExtra("NoMoreData", localSize + result.getOffset() == result.getTotalResults());
                getBroadcastContext().sendBroadcast(intent);
            } else {
                Intent failIntent = new Intent();
                failIntent.setAction(getFailAction());
                // The response code travels with the fail broadcast under "error_code".
                failIntent.putExtra("error_code", responseCode);
                getBroadcastContext().sendBroadcast(failIntent);
            }
        }

        @Override
        protected Object runInBackground(Object[] params) {
            return fetchPage((Void[])params);
        }

        @Override
        protected void onTaskResult(Object result) {
            deliverResult((ResponseCode)result);
        }

    }
}
