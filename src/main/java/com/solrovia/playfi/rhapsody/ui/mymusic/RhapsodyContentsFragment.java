/*
 * Lists the tracks of one album, playlist or post, chosen by which id argument is present. The
 * base tracks list creates ContentsLoaderTask from getTaskClass and configures it through its
 * setters, passing the kind and id pair from getTaskArgument. The task picks the matching service
 * call and broadcasts the page. The kind also decides the list type, the shuffle header, whether
 * tracks can be removed, and whether a playlist id and name are exposed. For a playlist, a
 * receiver registered with the view reloads the list when a change to this playlist is broadcast,
 * and onDestroyView unregisters it.
 */
package com.solrovia.playfi.rhapsody.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.rhapsody.ui.RhapsodyTrackActions;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPosts;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.LoaderCallbacks;
import com.solrovia.pr5utility.R;

/**
 * The tracks of an album, a playlist or a post, by the id among the fragment's arguments. An album
 * and a playlist play shuffled from their shuffle row; a playlist's tracks can be removed from it.
 */
public class RhapsodyContentsFragment extends SearchableTracksFragment {

    private static final String EXTRA = "com.solrovia.playfi.rhapsody.extra.";

    /**
     * One of "album", "playlist" or "posts", or null when no id argument is present. Every hook
     * below branches on it.
     */
    private String kind;
    private String containerId;
    private String title;
    private BroadcastReceiver playlistReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Keys are built from the prefix, the kind, and "_id" or "_name". When more than one id is
        // present the last one in this order wins, so posts beats playlist and playlist beats
        // album.
        for (String candidate : new String[]{"album", "playlist", "posts"}) {
            if (args.getString(EXTRA + candidate + "_id") != null) {
                kind = candidate;
                containerId = args.getString(EXTRA + candidate + "_id");
                title = args.getString(EXTRA + candidate + "_name");
            }
        }
        // The fields are filled before super.onCreate, so they are already set for any hook it
        // calls.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(context, container, savedInstanceState);
        if ("playlist".equals(kind)) {
            // Registered only for playlists. containerId is never null in that case, because kind
            // is set only when its id was found.
            playlistReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (containerId.equals(intent.getStringExtra("playlist_id"))) {
                        // The held tracks are dropped before the list reloads.
                        trackResults = null;
                        reloadListView();
                    }
                }
            };
            // Registered each time the view is created and unregistered in onDestroyView, so the
            // two calls stay paired with the view's life.
            getLocalBroadcastManager().registerReceiver(playlistReceiver, new IntentFilter(RhapsodyTrackActions.PLAYLIST_CHANGED));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (playlistReceiver != null) {
            getLocalBroadcastManager().unregisterReceiver(playlistReceiver);
        }
        super.onDestroyView();
    }

    @Override
    protected CharSequence getTitle() {
        return title;
    }

    @Override
    protected ListType getListType() {
        // Albums and playlists get their own list types; posts and a null kind get TYPE_NORMAL.
        return "album".equals(kind) ? ListType.TYPE_ALBUM : "playlist".equals(kind) ? ListType.TYPE_PLAYLIST : ListType.TYPE_NORMAL;
    }

    @Override
    protected boolean shouldShowShuffleHeader() {
        // Posts show no shuffle row; albums, playlists and a null kind do.
        return !"posts".equals(kind);
    }

    @Override
    protected boolean isRemovable() {
        return "playlist".equals(kind);
    }

    @Override
    protected String getPlaylistId() {
        // Null for anything other than a playlist, so playlist actions have no target.
        return "playlist".equals(kind) ? containerId : null;
    }

    @Override
    protected String getPlaylistName() {
        return "playlist".equals(kind) ? title : null;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected String getTrackSource() {
        return containerId;
    }

    @Override
    protected Class<? extends LoaderCallbacks> getTaskClass() {
        return ContentsLoaderTask.class;
    }

    @Override
    protected Object getTaskArgument() {
        // Handed to the task's setArgument, which reads index 0 as the kind and index 1 as the id.
        return new String[]{kind, containerId};
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.contents_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.contents_fail";
    }

    /**
     * Loads a page of the album's or playlist's tracks, or the post's tracks (all at once), and
     * broadcasts it.
     */
    public static class ContentsLoaderTask extends BackgroundTask<Void, Void, RhapsodyStatus> implements LoaderCallbacks {
        /**
         * Set only when setService receives a RhapsodyService; any other object leaves it
         * unchanged.
         */
        private RhapsodyService service;
        private LocalBroadcastManager broadcastManager;
        private String successAction;
        private String failureAction;
        private String[] container;
        private int offset;
        private int limit;
        private RhapsodyTrackResultSet resultSet;

        @Override
        protected RhapsodyStatus doInBackground(Void... params) {
            try {
                // Albums and playlists are paged on the server by offset and limit.
                if ("album".equals(container[0])) {
                    resultSet = service.getAlbumTracks(container[1], offset, limit);
                } else if ("playlist".equals(container[0])) {
                    resultSet = service.getPlaylistTracks(container[1], offset, limit);
                } else {
                    // Posts come whole. The first page (offset 0) gets all their tracks and any
                    // later offset gets an empty array, so no track is listed twice.
                    RhapsodyPosts posts = service.getPosts(container[1]);
                    resultSet = new RhapsodyTrackResultSet();
                    resultSet.setTracks(offset == 0 && posts.getTracks() != null ? posts.getTracks() : new RhapsodyTrack[0]);
                }
                return RhapsodyStatus.SUCCESS;
            } catch (RhapsodyException e) {
                return e.getErrorEnum();
            }
        }

        @Override
        protected void onPostExecute(RhapsodyStatus status) {
            Intent intent = new Intent(status == RhapsodyStatus.SUCCESS ? successAction : failureAction);
            if (status == RhapsodyStatus.SUCCESS) {
                intent.putExtra("ResultSet", resultSet);
                int length = resultSet.getTracks() != null ? resultSet.getTracks().length : 0;
                // Posts always end after one page. Albums and playlists end on any page that is
                // not exactly 20 long, so an album of 23 tracks loads 20, then 3, and stops.
                intent.putExtra("NoMoreData", "posts".equals(container[0]) || length != 20);
            } else {
                intent.putExtra("error_code", status);
            }
            broadcastManager.sendBroadcast(intent);
        }

        @Override
        public void setService(Object service) {
            if (service instanceof RhapsodyService) {
                this.service = (RhapsodyService) service;
            }
        }

        @Override
        public void setArgument(Object argument) {
            // Expects the String array built by getTaskArgument; any other type fails the cast.
            container = (String[]) argument;
        }

        @Override
        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public void setLimit(int limit) {
            this.limit = limit;
        }

        @Override
        public void setBroadcastManager(LocalBroadcastManager broadcastManager) {
            this.broadcastManager = broadcastManager;
        }

        @Override
        public void setSuccessAction(String action) {
            successAction = action;
        }

        @Override
        public void setFailureAction(String action) {
            failureAction = action;
        }
    }
}
