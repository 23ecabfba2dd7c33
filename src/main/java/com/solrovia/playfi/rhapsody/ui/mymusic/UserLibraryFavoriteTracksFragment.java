/*
 * Lists the user's favorite tracks as a paged list with a search menu, and reloads it when a
 * favorite is removed. AsyncLoaderTask, returned by getTaskClass, receives its service, paging
 * range, broadcast manager and action names through setters, then fetches one page from
 * RhapsodyService and broadcasts the success or failure action. notifyFavoriteTrackRemoved
 * broadcasts favoriteTrackRemovedAction; the receiver registered in createView answers by clearing
 * trackResults and calling reloadListView, and onDestroyView unregisters it. reloadIfVisible does
 * the same clearing and reload, but only while the fragment controller reports the favorites
 * fragment as visible.
 */
package com.solrovia.playfi.rhapsody.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.rhapsody.ui.RhapsodyFragmentListener;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUiManager;
import com.solrovia.playfi.rhapsody.ui.listener.FavoritesActionListener;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.LoaderCallbacks;
import com.solrovia.pr5utility.R;

/**
 * Extension of the {@link TracksFragment} that retrieves the user favorite tracks.
 *
 */
public class UserLibraryFavoriteTracksFragment extends SearchableTracksFragment implements FavoritesActionListener, RhapsodyFragmentListener {

    /**
     * Action shared by notifyFavoriteTrackRemoved and the receiver, so a removal reported through
     * this fragment triggers its reload.
     */
    private final String favoriteTrackRemovedAction = "com.solrovia.playfi.rhapsody.favorite_track_removed";
    private BroadcastReceiver removedReceiver;

    @Override
    protected View createView(final Context context, final ViewGroup container, final Bundle savedInstanceState) {
        View v = super.createView(context, container, savedInstanceState);

        // ==================== Favorite State Change ===================
        final IntentFilter favoritesIntentFilter = new IntentFilter();
        favoritesIntentFilter.addAction(favoriteTrackRemovedAction);

        // A new receiver is made for each view; the field keeps it so onDestroyView can unregister
        // this same instance.
        removedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(favoriteTrackRemovedAction)) {
                    AppLogger.debug(logTag, "onFavoriteTrackRemoved about to call reloadListView()");
                    // The held results are cleared before reloadListView, the same two steps
                    // reloadIfVisible takes.
                    trackResults = null;
                    reloadListView();
                }
            }
        };
        getLocalBroadcastManager().registerReceiver(removedReceiver, favoritesIntentFilter);

        return v;
    }

    @Override
    protected String getLogTag() {
        return "RhapsodyUserLibraryFavoriteTracksFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected int getPageSize() {
        // 20 matches the literal that AsyncLoaderTask's NoMoreData check compares against.
        return 20;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        //Set empty text view message for this view
        ((TextView) emptyView).setText(String.format(getString(R.string.Rhapsody_Empty_Text_Message), getString(R.string.Rhapsody_Tracks).toLowerCase()));
        return emptyView;
    }

    @Override
    protected Class<? extends LoaderCallbacks> getTaskClass(){
        // A class rather than an instance is handed back, so the task gets its state only through
        // the LoaderCallbacks setters below.
        return AsyncLoaderTask.class;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.user_favorite_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.user_favorite_tracks_success";
    }

    @Override
    protected boolean isLoadEnabled() {
        // Turns paging on, since SearchableTracksFragment's isPagingEnabled returns this value.
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Favorite_Tracks);
    }

    @Override
    protected int getMenuResId() {
        // A valid non-negative id, so SearchableTracksFragment's onCreateOptionsMenu inflates the
        // search menu.
        return R.menu.generic_search_menu;
    }

    @Override
    protected FavoritesActionListener getLibraryListener() {
        // This fragment is the listener, so notifyFavoriteTrackRemoved below is the callback it
        // exposes.
        return this;
    }

    @Override
    public void notifyFavoriteTrackRemoved() {
        Intent intent = new Intent();
        intent.setAction(favoriteTrackRemovedAction);
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void notifyLibraryTrackRemoved() {

    }

    @Override
    public void getTrackItems() {

    }

    @Override
    protected int getItemMenuId() {
        return R.menu.rhapsody_favorite_track_list_item_menu;
    }

    @Override
    public void reloadIfVisible() {
        // Reloads only when the fragment controller reports the view under this tag as visible;
        // otherwise nothing changes.
        if(RhapsodyUiManager.getInstance().getFragmentController().isFragmentVisible("MyMusicFavoriteTrackSFragment", null)) {
            trackResults = null;
            reloadListView();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in createView; without it the receiver would stay registered
        // after the view is gone.
        getLocalBroadcastManager().unregisterReceiver(removedReceiver);
        super.onDestroyView();
    }

    /**
     * Static, so it holds no fragment reference; service and broadcastManager start null and must
     * be set before it runs.
     */
    public static class AsyncLoaderTask extends BackgroundTask implements LoaderCallbacks {

        private RhapsodyService service;
        private RhapsodyTrackResultSet resultSet;
        private LocalBroadcastManager broadcastManager;
        private int limit;
        private int offset;
        private String successAction;
        private String failureAction;

        @Override
        protected void onPostExecute(Object result) {
            sendResultBroadcast((RhapsodyStatus) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadTracks((Void[]) params);
        }

        @Override
        public void onProgressUpdate(Object progress) {

        }

        @Override
        public void setService(final Object service) {
            // Any other object is ignored, leaving service as it was, which may still be null.
            if (service instanceof RhapsodyService) {
                this.service = (RhapsodyService) service;
            }
        }

        @Override
        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public void setLimit(final int limit) {
            this.limit = limit;
        }

        @Override
        public void setBroadcastManager(LocalBroadcastManager broadcastManager) {
            this.broadcastManager = broadcastManager;
        }

        @Override
        public void setSuccessAction(String successAction) {
            this.successAction = successAction;
        }

        @Override
        public void setFailureAction(String failureAction) {
            this.failureAction = failureAction;
        }

        protected RhapsodyStatus loadTracks(Void... voids) {

            RhapsodyStatus errorCode = RhapsodyStatus.SUCCESS;
            try {
                resultSet = service.getUserFavoriteTracks(offset, limit);
            } catch (RhapsodyException e) {
                // The exception's status replaces SUCCESS and resultSet is not assigned, so
                // sendResultBroadcast takes the failure branch.
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        protected void sendResultBroadcast(RhapsodyStatus status) {
            if (status == RhapsodyStatus.SUCCESS) {
                final Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("ResultSet", resultSet);
                final RhapsodyTrack[] tracks = resultSet.getTracks();
                // NoMoreData is true unless exactly 20 tracks arrived; a null tracks array counts
                // as 0 and so ends paging.
                intent.putExtra("NoMoreData", 20 != (tracks != null ? tracks.length : 0));
                broadcastManager.sendBroadcast(intent);
            } else {
                final Intent intent = new Intent();
                intent.setAction(failureAction);
                intent.putExtra("error_code", status);
                broadcastManager.sendBroadcast(intent);
            }
        }
    }
}
