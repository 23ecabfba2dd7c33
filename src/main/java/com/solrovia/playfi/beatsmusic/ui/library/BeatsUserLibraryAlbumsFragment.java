package com.solrovia.playfi.beatsmusic.ui.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.beatsmusic.ui.ImageUrls;
import com.solrovia.playfi.beatsmusic.ui.LikeController;
import com.solrovia.playfi.beatsmusic.BeatsMusicServices;
import com.solrovia.playfi.sdk.beatsmusic.AlbumResultSet2;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicAlbum;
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
 * Provides a list/grid view that displays the albums in a user's library.
 *
 */

public class BeatsUserLibraryAlbumsFragment extends ItemListFragment {
    /**
     * Page size returned from getPageSize. Each load task asks for at most this many albums,
     * starting at its offset.
     */
    private static int PAGE_SIZE = 20;
    protected BeatsMusicFacade beatsManager;
    /**
     * Holds every page loaded so far. getResultSet hands it out, and saveState writes it to the
     * Bundle, so a restored fragment keeps all the pages it had loaded.
     */
    private AlbumResultSet2 resultSet;
    /**
     * Set once a header row has been added, so later pages don't add another.
     * onBeforeAdapterCreate clears it.
     */
    private boolean headerShown;

    private LikeController ratingManager;

    @Override
    protected String getFragmentName() {
        return "BeatsUserLibraryAlbumsFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_BeatsMusic_MyLibrary;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyViewGroup;

        emptyViewGroup = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyViewGroup).setText(R.string.No_Albums_Found);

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
        // The rating manager and the facade are only set here, so the popup handlers and the load
        // task need the fragment to be attached first.
        ratingManager = BeatsMusicServices.getInstance().getLikeController(context);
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
        return new AlbumLoadTask(offset, limit);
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
        AlbumResultSet2 rs = (AlbumResultSet2)intent.getSerializableExtra("ResultSet");
        // The first page is kept as received. Each later page builds a new result set that takes
        // its total and offset from the newest page. After loading offsets 0 and 20, the stored
        // offset is 20, not 0.
        if (resultSet != null) {
            AlbumResultSet2 newRS = new AlbumResultSet2();
            newRS.setTotalResults(rs.getTotalResults());
            newRS.setOffset(rs.getOffset());
            newRS.setAlbums((BeatsMusicAlbum[]) org.apache.commons.lang3.ArrayUtils.addAll(resultSet.getAlbums(), rs.getAlbums()));
            resultSet = newRS;
        } else {
            resultSet = rs;
        }
        // Returns the size of this page only, not the size of the combined set. A null album array
        // counts as zero.
        return rs.getAlbums() != null ? rs.getAlbums().length : 0;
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
        return "com.solrovia.playfi.beatsmusic.user_library_album_fail";
    }

    /**
     * Creates the success broadcast string.
     *
     * @return The success {@link Intent} {@link String} to broadcast.
     */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.beatsmusic.user_library_album_success";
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
        resultSet = (AlbumResultSet2)inState.getSerializable(paramsKey);
    }

    /**
     * Returns the intent action that should be used to launch the contents fragment for album list items.
     *
     * @return content fragment Intent action.
     */
    protected String getContentsFragmentAction(){
        return "com.solrovia.playfi.beatsmusic.user_library_album_contents_fragment";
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
     * Formats seconds as hours:minutes:seconds with no zero padding. For example, 3725 seconds
     * gives "1:2:5". Zero or negative input gives "0:0:0".
     */
    private static String formatDuration(int durationSeconds)
    {
        String result = "0:0:0";
        if (durationSeconds > 0)
        {
            int hours = durationSeconds / 3600;
            int minutes = (durationSeconds % 3600) / 60;
            // Gives the same value as durationSeconds % 60. For 3725: 3725 - 3600 - 120 = 5.
            int seconds = durationSeconds - (hours * 60 * 60) - (minutes * 60);
            result = hours + ":" + minutes + ":" + seconds;
        }
        return result;
    }

    /**
     * Holds the album fields that onItemActivated sends as intent extras. The duration is stored
     * already formatted, not in seconds.
     */
    private static class AlbumItem {
        private final String albumId;
        private final String albumName;
        private final String duration;
        private final int totalTracks;
        private final String labelName;

        AlbumItem(String albumId, String albumName, int durationSeconds, int totalTracks, String labelName)
        {
            this.albumId = albumId;
            this.albumName = albumName;
            this.duration = formatDuration(durationSeconds);
            this.totalTracks = totalTracks;
            this.labelName = labelName;
        }
    }

    /**
     * Converts the Beats Music Album results to ListItems.
     *
     * @param resultSet
     *                  -- the album results to add to the list.
     * @return a List of ListItems to add to the ItemAdapter.
     */
    @Override
    protected List<ListItem> setParameter(Object resultSet) {
        List<ListItem> page = new ArrayList<ListItem>();
        if (resultSet != null) {
            AlbumResultSet2 rs = (AlbumResultSet2) resultSet;
            BeatsMusicAlbum[] albums = rs.getAlbums();
            int numTracks = albums != null ? albums.length : 0;
            // A header is added only when showsHeader allows it, the page is not empty, and no
            // header exists yet. showsHeader returns false here, so a header appears only if a
            // subclass overrides it.
            if (!headerShown && numTracks > 0 && showsHeader()) {
                ListItem header = new ListItem(ListItemType.LIST_ITEM_HEADER);
                header.setText(getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault()));
                header.setSelectable(false);//whether or not it's selectable
                page.add(header);
                headerShown = true;
            }
            for (int i = 0; i < numTracks; i++) {
                String albumArtist = albums[i].getArtistName();
                String albumId = albums[i].getId();
                String albumName = albums[i].getName();
                int duration = albums[i].getDuration();
                int totalTracks = albums[i].getTrackCount();
                String labelName = albums[i].getLabelName();

                ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                item.setText(albumName);
                item.setMenuResId(R.menu.beatsmusic_track_list_item_menu);
                item.setSubText(albumArtist);
                item.setArtworkUrl(ImageUrls.getSmallImageUrl(albumId, ImageUrls.ImageType.TYPE_ALBUM));
                item.setData(new AlbumItem(albumId, albumName, duration, totalTracks, labelName));
                page.add(item);
            }
        }
        return page;
    }

    /**
     * Configures the popup menu options: all of them are disabled and the rating manager is asked
     * to update the like/dislike items.
     *
     * @param popupMenu The popup menu.
     * @param item The item that was clicked.
     * @param index The position in the array of the item that was clicked.
     */
    @Override
    protected void onPopupMenuShown(PopupMenu popupMenu, final ListItem item, int index) {
        Object data = item.getData();
        if (data instanceof AlbumItem) {
            AlbumItem aObj = (AlbumItem) data;
            // Like and dislike start disabled, and both items are then handed to the rating
            // manager along with the album id. Add to library and add to playlist stay disabled.
            MenuItem likeMenuItem = popupMenu.getMenu().findItem(R.id.like);
            likeMenuItem.setEnabled(false);
            MenuItem dislikeMenuItem = popupMenu.getMenu().findItem(R.id.dislike);
            dislikeMenuItem.setEnabled(false);
            popupMenu.getMenu().findItem(R.id.addToLibrary).setEnabled(false);
            popupMenu.getMenu().findItem(R.id.addToPlaylist).setEnabled(false);
            ratingManager.updateButtons(aObj.albumId,likeMenuItem,dislikeMenuItem);
        }
    }

    /**
     * Makes the necessary requests for clicked popup menu options.
     *
     * @param popupMenu The popup menu.
     * @param menuItem The item that was clicked.
     * @param item The item whose menu was clicked.
     * @param index The position in the array of the item that was clicked.
     * @return <b>True</b> if the menu item selection has been handled, <b>false</b> otherwise.
     */
    @Override
    protected boolean onPopupItemSelected(PopupMenu popupMenu, MenuItem menuItem, ListItem item, int index) {
        Object data = item.getData();
        if (data instanceof AlbumItem) {
            AlbumItem aObj = (AlbumItem) data;
            String albumId = aObj.albumId;

            // Both rating items are taken from the menu, not just the clicked item, because rate
            // receives the pair.
            MenuItem likeMenuItem = popupMenu.getMenu().findItem(R.id.like);

            MenuItem dislikeMenuItem = popupMenu.getMenu().findItem(R.id.dislike);
            switch (menuItem.getItemId()) {
                case R.id.like:
                    ratingManager.rate(albumId,likeMenuItem,dislikeMenuItem,true);
                    return true;
                case R.id.dislike:
                    ratingManager.rate(albumId,likeMenuItem,dislikeMenuItem,false);
                    return true;
                // Add to library and every other item return false, which leaves them unhandled
                // here.
                case R.id.addToLibrary:
                default:
                    return false;
            }
        }
        return false;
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
        if (data instanceof AlbumItem) {
            AlbumItem aObj = (AlbumItem) data;
            Intent playAction = new Intent();
            playAction.putExtra("com.solrovia.playfi.beatsmusic.extra.album_id", aObj.albumId);
            playAction.putExtra("com.solrovia.playfi.beatsmusic.extra.album_name", aObj.albumName);
            playAction.putExtra("com.solrovia.playfi.beatsmusic.extra.album_label_name", aObj.labelName);
            playAction.putExtra("com.solrovia.playfi.beatsmusic.extra.total_tracks", aObj.totalTracks);
            // Sent as the formatted hours:minutes:seconds string, not as a number of seconds.
            playAction.putExtra("com.solrovia.playfi.beatsmusic.extra.duration_hhmmss", aObj.duration);
            // Becomes true when a subclass overrides isSearchEnabled to return false.
            playAction.putExtra("com.solrovia.playfi.beatsmusic.extra.search_disabled", !isSearchEnabled());

            // The action comes from an overridable method, so a subclass can send activation to a
            // different contents fragment.
            playAction.setAction(getContentsFragmentAction());
            getBroadcastContext().sendBroadcast(playAction);
        }
    }

    /**
     * The AlbumLoadTask retrieves the next page of data.
     */
    private class AlbumLoadTask extends BackgroundTask {
        private int offset,limit;
        /**
         * fetchPage writes this in the background. deliverResult reads it only after a SUCCESS
         * code, so it is never read after a ResultException.
         */
        private AlbumResultSet2 result;

        AlbumLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        /**
         * Get the next page of albums
         */
        protected ResponseCode fetchPage(Void... params) {
            ResponseCode responseCode = ResponseCode.SUCCESS;
            try {
                result = beatsManager.getUserLibraryAlbums(offset, limit);
            } catch (ResultException e) {
                // A ResultException becomes the failure code. Other exceptions are not caught
                // here.
                responseCode = e.getErrorCode();
            }
            return responseCode;
        }

        protected void deliverResult(ResponseCode responseCode){
            if (responseCode == ResponseCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);
                int localSize = result.getAlbums() != null ? result.getAlbums().length : 0;
                // Tells the list whether the end has been reached. Offset 40 plus 20 albums with a
                // total of 60 sets it true. Only an exact match sets it, and a null album array
                // counts as zero.
                intent.putExtra("NoMoreData", localSize + result.getOffset() == result.getTotalResults());
                getBroadcastContext().sendBroadcast(intent);
            } else {
                Intent failIntent = new Intent();
                failIntent.setAction(getFailAction());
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
