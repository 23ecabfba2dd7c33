package com.solrovia.playfi.beatsmusic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.solrovia.playfi.beatsmusic.ui.playlists.SearchMenuFragment;
import com.solrovia.playfi.beatsmusic.ui.playlists.UserPlaylistsFragment;
import com.solrovia.playfi.sdk.beatsmusic.Playlist2;
import com.solrovia.playfi.sdk.beatsmusic.PlaylistResultSet2;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

/**
 * Displays a list of Genre playlists.
 */
public class GenreContentsFragment extends SearchMenuFragment {

    /** number of entries to load at a time */
    private static int pageSize = 20;

    /** name of this genre */
    private String genreName;

    /** beats music id for this genre */
    private String genreId;

    /** total number of playlists in this genre */
    private int playlistCount;

    /** total number of subscribers to playlists in this genre */
    private int totalSubscribers;

    /** Whether search is disabled for this fragment */
    private boolean searchDisabled;

    @Override
    protected String getFragmentTag() {
        return "BeatsGenreContentsFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle argumentsBundle = getArguments();
        // getArguments() must not be null here. Keys that are missing come back as null for
        // strings, 0 for ints and false for the boolean, so search stays enabled unless the flag
        // is passed as true.
        genreId = argumentsBundle.getString("com.solrovia.playfi.beatsmusic.extra.genre_id");
        genreName = argumentsBundle.getString("com.solrovia.playfi.beatsmusic.extra.genre_name");
        playlistCount = argumentsBundle.getInt("com.solrovia.playfi.beatsmusic.extra.playlist_count");
        totalSubscribers = argumentsBundle.getInt("com.solrovia.playfi.beatsmusic.extra.total_subscribers");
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
     * Return the genre name as string.
     * @return genre name as string.
     */
    @Override
    protected String getHeaderTitle() {
        return genreName;
    }

    /**
     * Return the playlist count subtitle as string.
     * @return subtitle as string.
     */
    @Override
    protected String getHeaderSubtitle() {
        // For example, playlistCount 12 gives "12 " followed by the localized Playlists string. An
        // absent count shows as 0.
        return playlistCount + " " + getResources().getString(R.string.Playlists);
    }

    /**
     * Return number of subscribers as string.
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
        // Both header images are keyed by genreId. The art uses the small size and the background
        // uses the large size.
        return ImageUrls.getSmallImageUrl(genreId, ImageUrls.ImageType.TYPE_GENRE);
    }

    /**
     * Returns the URL for the header background
     * @return URL to header background
     */
    @Override
    protected String getHeaderBackgroundUrl() {
        return ImageUrls.getLargeImageUrl(genreId, ImageUrls.ImageType.TYPE_GENRE);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_BeatsMusic_FindIt;
    }

    @Override
    protected int getPageSize() {
        return pageSize;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int currentDataSize, int pageSize) {
        // The number of items already loaded becomes the start index of the next request. With 40
        // loaded and a page size of 20, the request asks for offset 40 and count 20.
        return new GenreLoadTask(currentDataSize, pageSize);
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.beatsmusic.genre_playlist_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.beatsmusic.genre_playlist_success";
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected CharSequence getTitleText() {
        return getResources().getString(R.string.Genre);
    }

    /**
     * Returning -1 when search is disabled keeps this method in step with isSearchEnabled().
     */
    @Override
    protected int getMenuResource() {
        // -1 means no menu
        return (searchDisabled) ? -1 : R.menu.generic_collapse_search_menu;
    }

    @Override
    protected int getItemMenuResId() {
        return R.menu.beatsmusic_subscribed_playlist_list_item_menu;
    }

    @Override
    protected boolean isSearchEnabled() {
        return !searchDisabled;
    }

    @Override
    protected void onPopupMenuShown(PopupMenu popupMenu, ListItem itemShown, int position) {
        final Object itemData = itemShown.getData();

        // Only PlaylistItem data gets this handling. Other items keep the menu exactly as it was
        // inflated.
        if(itemData instanceof UserPlaylistsFragment.PlaylistItem) {
            final UserPlaylistsFragment.PlaylistItem item = (UserPlaylistsFragment.PlaylistItem) itemData;

            // findItem returns null for an id the menu lacks, so the menu from getItemMenuResId()
            // must contain like, dislike, subscribeToPlaylist and addToPlaylist. All four start
            // disabled. Only like and dislike are then passed to loadRating with the playlist id.
            final MenuItem likeMenuItem = popupMenu.getMenu().findItem(R.id.like);
            likeMenuItem.setEnabled(false);
            final MenuItem dislikeMenuItem = popupMenu.getMenu().findItem(R.id.dislike);
            dislikeMenuItem.setEnabled(false);
            popupMenu.getMenu().findItem(R.id.subscribeToPlaylist).setEnabled(false);
            popupMenu.getMenu().findItem(R.id.addToPlaylist).setEnabled(false);

            likeController.updateButtons(item.getPlaylistId(), likeMenuItem, dislikeMenuItem);
        }
    }

    @Override
    protected boolean onPopupItemSelected(PopupMenu popup, MenuItem selectedMenuItem, ListItem selectedItem, int selectedItemPosition) {
        final Object itemData = selectedItem.getData();

        if(itemData instanceof UserPlaylistsFragment.PlaylistItem) {
            final String playlistId = ((UserPlaylistsFragment.PlaylistItem) itemData).getPlaylistId();
            final MenuItem likeMenuItem = popup.getMenu().findItem(R.id.like);
            final MenuItem dislikeMenuItem = popup.getMenu().findItem(R.id.dislike);

            // Like passes true and dislike passes false. Returning false for addToPlaylist, and
            // for any other id, leaves the selection unconsumed.
            switch(selectedMenuItem.getItemId()) {
                case R.id.like:
                    likeController.rate(playlistId, likeMenuItem, dislikeMenuItem, true);
                    return true;
                case R.id.dislike:
                    likeController.rate(playlistId, likeMenuItem, dislikeMenuItem, false);
                    return true;
                case R.id.addToPlaylist:
                    return false;
            }
        }

        return false;
    }

    /**
     * The task to load genre playlists from Beats Music.
     * The task will perform the load and then send a broadcast Intent indicating success or failure.
     *
     */
    private class GenreLoadTask extends BackgroundTask {

        /** index to start retrieving playlists from */
        private int startIndex;

        /** number of playlists to retrieve */
        private int count;

        /** genre playlist result set */
        private PlaylistResultSet2 resultSet;

        GenreLoadTask(int index, int num) {
            this.startIndex = index;
            this.count = num;
        }

        @Override
        protected void onPostExecute(Object result) {
            // This cast holds because doInBackground always returns the ResponseCode produced by
            // loadPlaylists.
            this.handleResult((ResponseCode) result);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return this.loadPlaylists((Void[]) objects);
        }

        /**
         * A background method to load a page of this genre's playlists.
         *
         * @param params Nothing should be passed in.
         */
        protected ResponseCode loadPlaylists(Void... params) {
            ResponseCode errorCode = ResponseCode.SUCCESS;

            try {
                // resultSet is assigned only when the call returns normally. On ResultException
                // the code comes from the exception and resultSet is not touched, which is why
                // handleResult reads it only on SUCCESS. Only ResultException is caught here.
                resultSet = playlistService.getGenrePlaylists(genreId, startIndex, count);
            } catch (ResultException e) {
                errorCode = e.getErrorCode();
            }

            return errorCode;
        }

        /**
         * Handles the load result and sends a loadSuccess or loadFail intent.
         *
         * @param errorCode Returned error code from loading the genre playlists.
         */
        protected void handleResult(ResponseCode errorCode) {

            if(errorCode == ResponseCode.SUCCESS) {
                final Intent successIntent = new Intent();
                successIntent.setAction(getLoadSuccessAction());

                successIntent.putExtra("ResultSet", resultSet);
                Playlist2[] playlists = resultSet.getPlaylists();
                // A null playlist array counts as 0 entries. Example: offset 40, 20 playlists,
                // total 60 gives 60 == 60, so NoMoreData is true. Offset 20 with 20 playlists and
                // a total of 60 gives false.
                final int sizeOfData = (playlists != null) ? playlists.length : 0;

                //flag to indicate if there is more data to fetch
                boolean noMoreData = (sizeOfData + resultSet.getOffset()) == resultSet.getTotalResults();
                successIntent.putExtra("NoMoreData", noMoreData);

                getBroadcastManager().sendBroadcast(successIntent);
            } else {
                final Intent failIntent = new Intent();
                failIntent.setAction(getLoadFailAction());

                // The failure broadcast carries the ResponseCode itself under "error_code". No
                // result set is attached.
                failIntent.putExtra("error_code", errorCode);
                getBroadcastManager().sendBroadcast(failIntent);
            }
        }
    }
}
