/*
 * Lists the featured posts for one artist by reusing the featured list screen with artist-specific
 * load and broadcast actions. PostsLoadTask fetches one page with the service inherited from
 * FeaturedFragment and keeps the page in its result field. In onResult, it broadcasts the success
 * or failure action along with the page and an end-of-data flag. The artist id and name come from
 * the fragment arguments in onCreate.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.rhapsody.ui.featured.FeaturedFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPosts;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.widget.BackgroundTask;

public class ArtistFeaturedPostsFragment extends FeaturedFragment {

    private String artistId;
    private String artistName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        artistId = args.getString("com.solrovia.playfi.rhapsody.extra.artist_id");
        artistName = args.getString("com.solrovia.playfi.rhapsody.extra.artist_name");
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyArtistFeaturedPostsFragment";
    }

    @Override
    protected int getPageSize() {
        // Must match the literal 20 that deliverResult compares against when setting NoMoreData.
        return 20;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int pageSize) {
        return new PostsLoadTask(offset, pageSize);
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.artist_posts_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.artist_posts_success";
    }

    @Override
    protected CharSequence getSubtitle() {
        return artistName;
    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }

    private class PostsLoadTask extends BackgroundTask {
        private final int offset;
        private final int limit;

        /**
         * Set by fetchPosts in the background and read by deliverResult only when the status is
         * SUCCESS.
         */
        private RhapsodyPostsResultSet result;

        PostsLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected void onResult(Object status) {
            deliverResult((RhapsodyStatus) status);
        }

        @Override
        protected Object runInBackground(Object[] params) {
            return fetchPosts((Void[]) params);
        }

        protected RhapsodyStatus fetchPosts(Void... params) {
            RhapsodyStatus rhapsodyStatus = RhapsodyStatus.SUCCESS;
            try {
                // rhapsodyService is inherited from FeaturedFragment. Service errors become the
                // returned status instead of being thrown.
                result = rhapsodyService.getArtistPosts(artistId, offset, limit);
            } catch (RhapsodyException e) {
                rhapsodyStatus = e.getErrorEnum();
            }
            return rhapsodyStatus;
        }

        protected void deliverResult(RhapsodyStatus rhapsodyStatus) {
            if (rhapsodyStatus == RhapsodyStatus.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);

                RhapsodyPosts[] returnItems = result.getPostses();
                int length = (returnItems != null ? returnItems.length : 0);
                // For example, a full page of 20 posts keeps paging open, while 5 posts or a null
                // array ends it.
                intent.putExtra("NoMoreData", length != 20);

                getBroadcastManager().sendBroadcast(intent);
            } else if (rhapsodyStatus == RhapsodyStatus.RHAPSODY_NOT_FOUND) {
                // An artist without posts is shown as an empty list
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                // An empty result set with NoMoreData true, so receivers follow the normal success
                // path and request no further page.
                intent.putExtra("ResultSet", new RhapsodyPostsResultSet());
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("error_code", rhapsodyStatus);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
