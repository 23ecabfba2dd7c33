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
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicFacade;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicSongResultSet;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.sdk.beatsmusic.Song;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a list/grid view that displays the tracks in a user's library.
 *
 */

public class BeatsUserLibraryTracksFragment extends ItemListFragment {
    /**
     * Page size returned from getPageSize. Each load task asks for at most this many tracks,
     * starting at its offset.
     */
    private static int PAGE_SIZE = 20;
    protected BeatsMusicFacade beatsManager;
    /**
     * Holds every page loaded so far. getResultSet hands it out, and saveState writes it, so a
     * restore brings back every loaded page.
     */
    private BeatsMusicSongResultSet resultSet;

    private LikeController ratingManager;

    @Override
    protected String getFragmentName() {
        return "BeatsUserLibraryTracksFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_BeatsMusic_MyLibrary;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyViewGroup;
        emptyViewGroup = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyViewGroup).setText(R.string.No_Songs_Found);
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
        return new TrackLoadTask(offset, limit);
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
        BeatsMusicSongResultSet rs = (BeatsMusicSongResultSet)intent.getSerializableExtra("ResultSet");
        // The first page is kept as received. Later pages build a new result set whose total and
        // offset come from the newest page. After offsets 0, 20 and 40, the stored offset is 40.
        if (resultSet != null) {
            BeatsMusicSongResultSet newRS = new BeatsMusicSongResultSet();
            newRS.setTotalResults(rs.getTotalResults());
            newRS.setOffset(rs.getOffset());
            newRS.setSongs((Song[]) org.apache.commons.lang3.ArrayUtils.addAll(resultSet.getSongs(), rs.getSongs()));
            resultSet = newRS;
        } else {
            resultSet = rs;
        }
        // Returns the size of this page only, not the combined count. A null song array counts as
        // zero.
        return rs.getSongs() != null ? rs.getSongs().length : 0;
    }

    /**
     * Creates the fail broadcast string.
     *
     * @return The fail {@link Intent} {@link String} to broadcast.
     */
    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.beatsmusic.user_library_track_fail";
    }

    /**
     * Creates the success broadcast string.
     *
     * @return The success {@link Intent} {@link String} to broadcast.
     */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.beatsmusic.user_library_track_success";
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
        resultSet = (BeatsMusicSongResultSet)inState.getSerializable(paramsKey);
    }

    /**
     * playable is stored with the row so onItemActivated can check it without looking up the song
     * again.
     */
    private static class TrackItem {
        private final String trackId;
        private final String trackName;
        private final String artistName;
        private final boolean playable;

        TrackItem(String trackId, String trackName, String artistName, boolean playable) {
            this.trackId = trackId;
            this.trackName = trackName;
            this.artistName = artistName;
            this.playable = playable;
        }
    }

    /**
     * Converts the Beats Music Track results to ListItems.
     *
     * @param resultSet
     *                  -- the track results to add to the list.
     * @return a List of ListItems to add to the ItemAdapter.
     */
    @Override
    protected List<ListItem> setParameter(Object resultSet) {
        List<ListItem> page = new ArrayList<ListItem>();
        if (resultSet != null) {
            BeatsMusicSongResultSet rs = (BeatsMusicSongResultSet) resultSet;
            Song[] songs = rs.getSongs();
            // No header logic here, unlike the album and artist lists, so every row in a page is a
            // track.
            int numTracks = songs != null ? songs.length : 0;
            for (int i = 0; i < numTracks; i++) {
                String trackName = songs[i].getName();
                String trackId = songs[i].getId();
                boolean playable = songs[i].isStreamable();
                String artistName = songs[i].getArtistDisplayName();

                ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                item.setText(trackName);
                item.setSubText(artistName);
                item.setMenuResId(R.menu.beatsmusic_track_list_item_menu);
                item.setArtworkUrl(ImageUrls.getSmallImageUrl(trackId, ImageUrls.ImageType.TYPE_TRACK));

                // A track that cannot be streamed is shown disabled but is still added, so the row
                // count matches the page size.
                item.setDisabled(!playable);

                item.setData(new TrackItem(trackId, trackName, artistName, playable));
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
        if (data instanceof TrackItem) {
            TrackItem tObj = (TrackItem) data;
            // Like and dislike start disabled, and both items are then handed to the rating
            // manager along with the track id. Add to library and add to playlist stay disabled.
            MenuItem likeMenuItem = popupMenu.getMenu().findItem(R.id.like);
            likeMenuItem.setEnabled(false);
            MenuItem dislikeMenuItem = popupMenu.getMenu().findItem(R.id.dislike);
            dislikeMenuItem.setEnabled(false);
            popupMenu.getMenu().findItem(R.id.addToLibrary).setEnabled(false);
            popupMenu.getMenu().findItem(R.id.addToPlaylist).setEnabled(false);
            ratingManager.updateButtons(tObj.trackId,likeMenuItem,dislikeMenuItem);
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
        if (data instanceof TrackItem) {
            TrackItem tObj = (TrackItem) data;
            String trackId = tObj.trackId;

            // Both rating items are taken from the menu, not just the clicked item, because rate
            // receives the pair.
            MenuItem likeMenuItem = popupMenu.getMenu().findItem(R.id.like);

            MenuItem dislikeMenuItem = popupMenu.getMenu().findItem(R.id.dislike);
            switch (menuItem.getItemId()) {
                case R.id.like:
                    ratingManager.rate(trackId,likeMenuItem,dislikeMenuItem,true);
                    return true;
                case R.id.dislike:
                    ratingManager.rate(trackId,likeMenuItem,dislikeMenuItem,false);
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
     * Launches the playback fragment for a playable item.
     *
     * @param parent AdapterView from creating.
     * @param view View of item clicked.
     * @param index Index of item clicked.
     * @param item Item being represented.
     */
    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int index, long id, ListItem item) {
        Object data = item.getData();
        if (data instanceof TrackItem) {
            TrackItem tObj = (TrackItem) data;
            // Activation checks playable again, so a track that cannot be streamed never sends the
            // playback broadcast, whatever the disabled row does.
            if (tObj.playable) {
                Intent playAction = new Intent();
                playAction.putExtra("com.solrovia.playfi.beatsmusic.extra.track_id", tObj.trackId);
                playAction.putExtra("com.solrovia.playfi.beatsmusic.extra.track_name", tObj.trackName);
                playAction.putExtra("com.solrovia.playfi.beatsmusic.extra.artist_name", tObj.artistName);

                // Unlike the album and artist lists, the action is fixed here and not taken from
                // an overridable method.
                playAction.setAction("com.solrovia.playfi.beatsmusic.track_playback_fragment");
                getBroadcastContext().sendBroadcast(playAction);
            }
        }
    }

    /**
     * The TrackLoadTask retrieves the next page of data.
     */
    private class TrackLoadTask extends BackgroundTask {
        private int offset,limit;
        /**
         * fetchPage writes this in the background. deliverResult reads it only after a SUCCESS
         * code, so it is never read after a ResultException.
         */
        private BeatsMusicSongResultSet result;

        TrackLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        /**
         * Get the next page of tracks
         */
        protected ResponseCode fetchPage(Void... params) {
            ResponseCode responseCode = ResponseCode.SUCCESS;
            try {
                result = beatsManager.getUserLibraryTracks(offset, limit);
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
                int localSize = result.getSongs() != null ? result.getSongs().length : 0;
                // Tells the list whether the end has been reached. Offset 40 plus 20 songs with a
                // total of 60 sets it true. Only an exact match sets it, and a null song array
                // counts as zero.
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
