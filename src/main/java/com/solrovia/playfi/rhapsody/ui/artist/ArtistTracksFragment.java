/*
 * Shows an artist's top tracks as a paged, searchable list, pulling the artist id and display name
 * from the fragment arguments. Most overrides only feed fixed settings to
 * SearchableTracksFragment: a page size of 20, the menus, the broadcast actions and the task
 * class. The nested AsyncLoaderTask is set up through its setters, fetches one page of top tracks
 * in the background, then sends a success or failure intent on the local broadcast manager. The
 * artist id reaches the task through getTaskArgument.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.rhapsody.ui.mymusic.SearchableTracksFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.LoaderCallbacks;
import com.solrovia.pr5utility.R;

public class ArtistTracksFragment extends SearchableTracksFragment {

    private String artistId;
    private String artistName;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The id becomes the task argument through getTaskArgument, and the name becomes the
        // screen title through getTitle.
        artistId = args.getString("com.solrovia.playfi.rhapsody.extra.artist_id");
        artistName = args.getString("com.solrovia.playfi.rhapsody.extra.artist_name");
    }

    @Override
    protected String getLogTag() {
        return "RhapsodyArtistTracksFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected int getPageSize() { return 20; }

    @Override
    protected int getItemMenuId() {
        return R.menu.rhapsody_artist_track_list_item_menu;
    }

    @Override
    protected Class<? extends LoaderCallbacks> getTaskClass() {
        return AsyncLoaderTask.class;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.artist_top_track_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.artist_top_track_success";
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected boolean hasTopTracksHeader() {
        return true;
    }

    @Override
    protected String getTrackSource() {
        return null;
    }

    @Override
    protected Object getTaskArgument() {
        return artistId;
    }

    /**
     * Has no constructor arguments, so it depends on its setters: doInBackground reads service,
     * artistId, offset and limit, and onPostExecute reads the two actions, the broadcast manager
     * and trackResults.
     */
    public static class AsyncLoaderTask extends BackgroundTask implements LoaderCallbacks {

        private LocalBroadcastManager broadcastManager;
        private RhapsodyService service;
        private int offset;
        private int limit;
        private String failureAction;
        private String successAction;
        private String artistId;
        /**
         * Written by fetchTracks on the background thread and read by broadcastResult afterwards;
         * after a failed fetch it keeps its earlier value, but it is not sent because the status
         * is not SUCCESS.
         */
        private RhapsodyTrackResultSet trackResults;

        @Override
        protected Object doInBackground(Object[] params) {
            // The parameters are not used for the request; all inputs come from the fields set
            // earlier.
            return fetchTracks((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            broadcastResult((RhapsodyStatus) result);
        }

        @Override
        public void setService(Object o) {
            // Any value that is not a RhapsodyService is ignored, so the earlier service, or null,
            // stays in place.
            if (o instanceof RhapsodyService) {
                service = (RhapsodyService) o;
            }
        }

        @Override
        public void setArgument(Object o) {
            // A null or non-String argument is ignored and artistId keeps its current value.
            if (null != o && o instanceof String) {
                artistId = (String) o;
            }
        }

        @Override
        public void setFailureAction(String failureAction) {
            this.failureAction = failureAction;
        }

        @Override
        public void setSuccessAction(String successAction) {
            this.successAction = successAction;
        }

        @Override
        public void setBroadcastManager(LocalBroadcastManager broadcastManager) {
            this.broadcastManager = broadcastManager;
        }

        @Override
        public void setLimit(int limit) {
            this.limit = limit;
        }

        @Override
        public void setOffset(int offset) {
            this.offset = offset;
        }

        protected RhapsodyStatus fetchTracks(final Void... params) {
            RhapsodyStatus status = RhapsodyStatus.SUCCESS;
            try {
                trackResults = service.getArtistTopTracks(artistId, offset, limit);
            } catch (RhapsodyException e) {
                // The exception's error enum becomes the result, and broadcastResult sends it on
                // the failure action.
                status = e.getErrorEnum();
            }
            return status;
        }

        protected void broadcastResult(final RhapsodyStatus status) {
            if (RhapsodyStatus.SUCCESS == status) {
                final Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("ResultSet", trackResults);
                RhapsodyTrack[] content = trackResults.getTracks();
                // A short page marks the end of the data: 20 tracks give NoMoreData false, 7 give
                // true, and a null track array counts as 0, which also gives true.
                intent.putExtra("NoMoreData", 20 != (null != content ? content.length : 0));
                broadcastManager.sendBroadcast(intent);
            } else {
                final Intent intent = new Intent();
                intent.setAction(failureAction);
                // The status travels as the error_code extra, which is where
                // FeaturedFragment.handleError looks for it when it reads the same key.
                intent.putExtra("error_code", status);
                broadcastManager.sendBroadcast(intent);
            }
        }

    }


}
