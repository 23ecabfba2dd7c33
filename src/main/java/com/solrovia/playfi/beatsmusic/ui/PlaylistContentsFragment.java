package com.solrovia.playfi.beatsmusic.ui;

import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.beatsmusic.ui.library.BaseLibraryFragment;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicSongResultSet;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.sdk.beatsmusic.Song;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * Displays a list of Playlist contents.
 */
public class PlaylistContentsFragment extends BaseLibraryFragment {

    /** number of entries to load at a time */
    private static int pageSize = 20;

    /** name of this playlist */
    private String playlistName;

    /** beats music id for this playlist */
    private String playlistId;

    /** total number of songs in this playlist */
    private int trackCount;

    /** total number of subscribers on this playlist*/
    private int totalSubscribers;

    /** Total duration of a playlist */
    private String duration;

    /** Whether search is disabled for this fragment */
    private boolean searchDisabled;


    @Override
    protected String getFragmentTag() {
        return "BeatsPlaylistContentsFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle argumentsBundle = getArguments();
        // getArguments() must not be null here. Missing strings come back as null and missing
        // counts as 0. The duration string is used exactly as passed.
        playlistId = argumentsBundle.getString("com.solrovia.playfi.beatsmusic.extra.playlist_id");
        playlistName = argumentsBundle.getString("com.solrovia.playfi.beatsmusic.extra.playlist_name");
        trackCount = argumentsBundle.getInt("com.solrovia.playfi.beatsmusic.extra.total_tracks");
        totalSubscribers = argumentsBundle.getInt("com.solrovia.playfi.beatsmusic.extra.total_subscribers");
        duration = argumentsBundle.getString("com.solrovia.playfi.beatsmusic.extra.duration_hhmmss");
        searchDisabled = argumentsBundle.getBoolean("com.solrovia.playfi.beatsmusic.extra.search_disabled");
    }

    /**
     * Returns true if the fragment should show a header with album art above the listview
     * @return Boolean for header layout style
     */
    @Override
    protected boolean hasHeader() {
        return true;
    }

    /**
     * Return title of playlist as string.
     * @return playlist title as string.
     */
    @Override
    protected String getHeaderTitle() {
        return playlistName;
    }

    /**
     * Return subtitle of playlist as string.
     * @return subtitle as string.
     */
    @Override
    protected String getHeaderSubtitle() {
        // Example: trackCount 12 and duration "00:45:10" give "12 ", then the localized Songs
        // string, then " - 00:45:10". A missing duration shows as "null".
        return trackCount + " " + getResources().getString(R.string.Songs) + " - " + duration;
    }

    /**
     * Return number of subscribers on playlist as string.
     * @return String of number of subscribers.
     */
    @Override
    protected String getFollowersText() {
        return totalSubscribers + " " + getResources().getString(R.string.Beats_Followers);
    }

    /**
     * Returns the URL for the header image
     * @return URL to header image
     */
    @Override
    protected String getHeaderArtUrl() {
        return ImageUrls.getSmallImageUrl(playlistId, ImageUrls.ImageType.TYPE_PLAYLIST);
    }

    /**
     * Returns the URL for the header background
     * @return URL to header background
     */
    @Override
    protected String getHeaderBackgroundUrl() {
        // Both header images are keyed by playlistId. The art uses the small size and the
        // background uses the large size.
        return ImageUrls.getLargeImageUrl(playlistId, ImageUrls.ImageType.TYPE_PLAYLIST);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_BeatsMusic_MyPlaylists;
    }

    @Override
    protected int getPageSize() {
        return pageSize;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int currentDataSize, int pageSize) {
        // The count already loaded becomes the start index. With 20 songs loaded and a page size
        // of 20, the next request starts at offset 20.
        return new PlaylistLoadTask(currentDataSize, pageSize);
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.beatsmusic.user_playlist_track_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.beatsmusic.user_playlist_track_success";
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected CharSequence getTitleText() {
        return getResources().getString(R.string.Beats_Playlist);
    }

    /**
     * Returns -1 when search is disabled, otherwise the collapsible search menu.
     */
    @Override
    protected int getMenuResId() {
        // -1 means no menu
        return (searchDisabled) ? -1 : R.menu.generic_collapse_search_menu;
    }

    /**
     * The task to load playlist songs from Beats Music.
     * The task will perform the load and then send a broadcast Intent indicating success or failure.
     *
     */
    private class PlaylistLoadTask extends BackgroundTask {

        /** index to start retrieving songs from */
        private int startIndex;

        /** number of songs to retrieve */
        private int count;

        /** playlist result set */
        private BeatsMusicSongResultSet songResultSet;

        /**
         * Trivial constructor for the task.
         *
         * @param index The index of the songs to start with.
         * @param num The number of songs to load.
         */
        PlaylistLoadTask(int index, int num) {
            this.startIndex = index;
            this.count = num;
        }

        @Override
        protected void onPostExecute(Object result) {
            // This cast holds because doInBackground always returns the ResponseCode produced by
            // loadTracks.
            this.handleResult((ResponseCode) result);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return this.loadTracks((Void[]) objects);
        }

        /**
         * A background method to get the playlist songs and store them locally for loading.
         *
         * @param params Nothing should be passed in.
         */
        protected ResponseCode loadTracks(Void... params) {
            ResponseCode errorCode = ResponseCode.SUCCESS;

            try {
                // songResultSet is assigned only on a normal return. On ResultException the code
                // comes from the exception and handleResult does not read the set. Only
                // ResultException is caught here.
                songResultSet = beatsMusicClient.getPlaylistTracks(playlistId, startIndex, count);
            } catch (ResultException e) {
                errorCode = e.getErrorCode();
            }

            return errorCode;
        }

        /**
         * Handles the load result and sends a loadSuccess or loadFail intent.
         *
         * @param errorCode Returned error code from loading the playlist songs.
         */
        protected void handleResult(ResponseCode errorCode) {

            if(errorCode == ResponseCode.SUCCESS) {
                final Intent successIntent = new Intent();
                successIntent.setAction(getLoadSuccessAction());

                successIntent.putExtra("ResultSet", songResultSet);
                Song[] songs = songResultSet.getSongs();
                // A null song array counts as 0 entries. The paging flag below treats that case as
                // the end of the data.
                final int sizeOfData = (songs != null) ? songs.length : 0;

                //flag to indicate if there is more data to fetch
                boolean noMoreData = ((sizeOfData + songResultSet.getOffset()) == songResultSet.getTotalResults() || sizeOfData == 0);
                // NoMoreData is true when offset plus page size reaches the total, or when the
                // page is empty. Offset 40 with 0 songs and a total of 50 ends paging. Offset 20
                // with 20 songs and a total of 60 gives false.
                successIntent.putExtra("NoMoreData", noMoreData);

                getBroadcastManager().sendBroadcast(successIntent);
            } else {
                final Intent failIntent = new Intent();
                failIntent.setAction(getLoadFailAction());

                // The failure broadcast carries the ResponseCode under "error_code" and no result
                // set.
                failIntent.putExtra("error_code", errorCode);
                getBroadcastManager().sendBroadcast(failIntent);
            }
        }
    }
}
