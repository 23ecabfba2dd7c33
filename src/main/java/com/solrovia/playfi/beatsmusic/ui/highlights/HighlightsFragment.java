/*
 * Shows editor-picked highlights as a list of playlists and albums under a Highlights action-bar
 * title. createLoadTask builds a FetchHighlightsTask, which calls
 * beatsManager.getEditorPicksHighlights in the background and then broadcasts the success action
 * with "ResultSet" and "NoMoreData" extras or the failure action with "error_code".
 * handleResultSet merges each delivered set into resultSet. buildItems maps Playlist2 and
 * BeatsMusicAlbum entries to rows and skips any other entry. onItemClick broadcasts the tapped
 * item's details, including a duration text produced by formatDuration. beatsManager comes from
 * onAttach, and resultSet and actionBarTitle are kept through saveState and restoreState.
 */
package com.solrovia.playfi.beatsmusic.ui.highlights;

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
import com.solrovia.playfi.beatsmusic.ui.search.SearchFragment;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicAlbum;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicFacade;
import com.solrovia.playfi.sdk.beatsmusic.Playlist2;
import com.solrovia.playfi.sdk.beatsmusic.Recommendation;
import com.solrovia.playfi.sdk.beatsmusic.RecommendationResultSet;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A Fragment to handle displaying the Highlights section of Beats Music.
 */
public class HighlightsFragment extends SearchFragment {

    /**
     * Static and shared by all instances; getPageSize reports 20, but the fetch task passes no
     * limit to its request.
     */
    private static int pageSize = 20;

    /**
     * Holds the merged recommendations; it is null until the first set is handled or after a
     * restore from a bundle that held none.
     */
    private RecommendationResultSet resultSet;

    /**
     * Assigned in onAttach; FetchHighlightsTask uses it from its background step.
     */
    protected BeatsMusicFacade beatsManager;

    /**
     * Within this class it is assigned only by restoreState and written out by saveState under the
     * "ActionBarTitle" key.
     */
    private CharSequence actionBarTitle;

    @Override
    protected String getLogTag() {
        return "BeatsHighlightsFragment";
    }

    @Override
    protected int getThemeId() {
        return R.style.Theme_BeatsMusic_Highlights;
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        // Inflated without a parent; the cast requires the layout root to be a TextView.
        View emptyView = layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Beats_No_Highlights);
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
        // The task takes no offset or limit, so every load runs the same getEditorPicksHighlights request.
        return new FetchHighlightsTask();
    }

    @Override
    protected void showLoadFailure(Intent intent) {
        Toast toast = Toast.makeText(getHostActivity(),
                "Load failure...",
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Uses the same merge rule as the genres list. The first set is kept as is. Later sets take
     * total and offset from the new set, and the recommendations are what org.apache.commons.lang3.ArrayUtils.addAll returns
     * for the held and new arrays. The return value counts recommendations in the new set, not
     * rows, because buildItems may skip some.
     */
    @Override
    protected int handleResultSet(Intent intent) {
        RecommendationResultSet newResultSet = (RecommendationResultSet) intent.getSerializableExtra("ResultSet");
        if (resultSet != null) {
            RecommendationResultSet big = new RecommendationResultSet();
            big.setTotalResults(newResultSet.getTotalResults());

            big.setOffset(newResultSet.getOffset());

            Recommendation[] recommendations = (Recommendation[]) org.apache.commons.lang3.ArrayUtils.addAll(resultSet.getRecommendations(), newResultSet.getRecommendations());
            big.setRecommendations(recommendations);
            resultSet = big;
        }
        else {
            resultSet = newResultSet;
        }
        Recommendation[] recommendations = newResultSet.getRecommendations();
        return recommendations != null ? recommendations.length : 0;
    }

    @Override
    protected void saveState(Bundle bundle, String keyState) {
        bundle.putSerializable(keyState, resultSet);
        // Stored beside the result set so both fields come back together in restoreState.
        bundle.putCharSequence("ActionBarTitle", actionBarTitle);
    }

    @Override
    protected void restoreState(Bundle bundle, String keyState) {
        resultSet = (RecommendationResultSet) bundle.getSerializable(keyState);
        actionBarTitle = bundle.getCharSequence("ActionBarTitle");
    }

    @Override
    protected List<ListItem> buildItems(Object internalResultSet) {
        // Builds rows from the whole held set on each call; a null set or array gives an empty
        // list. The row count can be lower than the recommendation count because unknown types are
        // skipped.
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        if (internalResultSet != null) {
            RecommendationResultSet rs = (RecommendationResultSet) internalResultSet;
            Recommendation[] recommendations = rs.getRecommendations();

            int numItems = (recommendations != null) ? recommendations.length : 0;

            for (int i = 0; i < numItems; i++) {
                Recommendation item = recommendations[i];
                ListItem listItem = null;

                // A playlist row has two lines: the name, with the description as its subtext.
                if (item instanceof Playlist2) {
                    // Playlist stuff
                    Playlist2 playlist = (Playlist2) item;
                    String playlistName = playlist.getName();
                    String playlistId = playlist.getId();
                    int numTracks = playlist.getTrackCount();
                    int duration = playlist.getDuration();
                    int totalNumFollowedBy = playlist.getTotalSubscribers();

                    String description = playlist.getDescription();
                    listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT);
                    listItem.setText(playlistName);
                    listItem.setSubtext(description);
                    // PlaylistItem turns the duration into text right away, so the row keeps the
                    // formatted string, not the raw number.
                    listItem.setItemData(new PlaylistItem(playlistId, playlistName, duration, numTracks, totalNumFollowedBy));
                    listItem.setArtUrl(ImageUrls.getSmallImageUrl(playlistId, ImageUrls.ImageType.TYPE_PLAYLIST));

                }
                else if (item instanceof BeatsMusicAlbum) {
                    BeatsMusicAlbum album = (BeatsMusicAlbum) item;
                    String albumName = album.getName();
                    String albumId = album.getId();
                    int albumDuration = album.getDuration();
                    int numTracks = album.getTrackCount();
                    String labelName = album.getLabelName();

                    // An album row has three lines: album name, artist name and summary.
                    listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_SUBTEXT);
                    listItem.setText(albumName);

                    String artistName = album.getArtistName();
                    listItem.setSubtext(artistName);

                    String summary = album.getSummary();
                    listItem.setSubtext2(summary);

                    // The label name is not shown on the row; it is kept only for the click
                    // broadcast.
                    AlbumItem albumItem = new AlbumItem(albumId, albumName, albumDuration, numTracks, labelName);
                    listItem.setItemData(albumItem);
                    listItem.setArtUrl(ImageUrls.getSmallImageUrl(albumId, ImageUrls.ImageType.TYPE_ALBUM));
                }
                else {
                    // Recommendations of any other type are logged and leave listItem null, so
                    // they produce no row.
                    AppLogger.debug(logTag, "Ignore Item [" + item + "] as its neither a playlist nor an album");
                }

                if (listItem != null) {
                    items.add(listItem);
                }
            }
        }
        return items;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // The intent is created before the type checks; if the data is neither an AlbumItem nor a
        // PlaylistItem, it is sent with no action and no extras.
        Intent intent = new Intent();

        Object data = item.getItemData();
        if (data instanceof AlbumItem) {
            AlbumItem albumItem = (AlbumItem) data;
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.album_id", albumItem.albumId);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.album_name", albumItem.albumName);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.album_label_name", albumItem.labelName);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.total_tracks", albumItem.totalTracks);
            // Carries the text formatDuration built when the item was created, not the raw
            // duration.
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.duration_hhmmss", albumItem.durationText);
            intent.setAction("com.solrovia.playfi.beatsmusic.album_contents_fragment");
        }
        else if (data instanceof PlaylistItem) {
            PlaylistItem playlistItem = (PlaylistItem) data;
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.playlist_id", playlistItem.playlistId);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.playlist_name", playlistItem.playlistName);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.total_subscribers", playlistItem.totalSubscribers);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.total_tracks", playlistItem.totalTracks);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.duration_hhmmss", playlistItem.durationText);
            intent.setAction("com.solrovia.playfi.beatsmusic.playlist_contents_fragment");
        }
        getHostContext().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        beatsManager = BeatsMusicFacade.getInstance();
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.beatsmusic.highlight_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.beatsmusic.highlight_success";
    }

    @Override
    protected boolean isActionBarTitleEnabled() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Beats_Highlights);
    }

    /**
     * Treats the input as seconds and builds an unpadded "h:m:s" string. For example, 3725 gives
     * h=1, r=125, m=2, s=3725-3600-120=5, so the result is "1:2:5". Zero or negative input returns
     * "0:0:0".
     */
    private static String formatDuration(int duration) {
        String formatted = "0:0:0";
        if (duration > 0) {
            int h = duration / (60 * 60);
            int r= duration % (60 * 60);
            int m = r / 60;
            int s  = duration - (h * 60 * 60) - (m * 60);

            formatted = "" + h + ":" + m + ":" + s;
        }
        return  formatted;
    }

    /**
     * An immutable holder on each playlist row, read back in onItemClick.
     */
    private static class PlaylistItem {
        private final String playlistId;
        private final String playlistName;
        private final String durationText;
        private final int totalTracks;
        private final int totalSubscribers;

        PlaylistItem(String playlistId,
                     String playlistName,
                     int duration,
                     int totalTracks,
                     int totalSubscribers) {
            this.playlistId = playlistId;
            this.playlistName = playlistName;
            this.durationText = formatDuration(duration);
            this.totalTracks = totalTracks;
            this.totalSubscribers = totalSubscribers;
        }
    }

    /**
     * An immutable holder on each album row, read back in onItemClick.
     */
    private static class AlbumItem {
        private final String albumId;
        private final String albumName;
        private final String durationText;
        private final int totalTracks;
        private final String labelName;

        AlbumItem(String albumId,
                  String albumName,
                  int duration,
                  int totalTracks,
                  String labelName) {
            this.albumId = albumId;
            this.albumName = albumName;
            this.durationText = formatDuration(duration);
            this.totalTracks = totalTracks;
            this.labelName = labelName;
        }
    }

    /**
     * Has no offset or limit, and the result field carries the fetched set from the background
     * step to onPostExecute.
     */
    private class FetchHighlightsTask extends BackgroundTask {

        private RecommendationResultSet result;

        /**
         * Returns SUCCESS unless ResultException is thrown, in which case it returns that
         * exception's code and leaves result unset.
         */
        protected ResponseCode fetchHighlights(Void... shares) {
            ResponseCode resultCode = ResponseCode.SUCCESS;
            try {
                result = beatsManager.getEditorPicksHighlights();
            } catch (ResultException e) {
                resultCode = e.getErrorCode();
            }
            return resultCode;
        }

        protected void broadcastResult(ResponseCode resultCode) {
            if (resultCode == ResponseCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);

                Recommendation[] recommendations = result.getRecommendations();
                // A single set starting at offset 0 with 10 recommendations and a total of 10
                // gives 10 == 10, so NoMoreData is true; any other total gives false.
                int totalOffset = result.getOffset() + (recommendations != null ? recommendations.length : 0);
                boolean noMoreData = totalOffset == result.getTotalResults();
                intent.putExtra("NoMoreData", noMoreData);

                getHostContext().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // A failure broadcast carries only the response code.
                intent.putExtra("error_code", resultCode);
                getHostContext().sendBroadcast(intent);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The background step only fetches; it posts no broadcast itself.
            return fetchHighlights((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object responseCode) {
            // Broadcasting happens here, after the background step has returned its response code.
            broadcastResult((ResponseCode) responseCode);
        }
    }
}
