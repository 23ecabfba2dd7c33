/*
 * Lists the playlists the user subscribes to. It reuses the paging, popup-menu and row-building
 * behaviour of UserPlaylistsFragment and replaces only the data source, page size, empty text,
 * broadcast actions and item menu. LoadSubscriptionsTask fetches one page through BeatsMusicFacade
 * and reports it by local broadcast under this class's success or fail action. The inherited
 * result handling then merges the page just as it does for the user's own playlists. Like and
 * dislike on a row go through the inherited likeController.
 */
package com.solrovia.playfi.beatsmusic.ui.playlists;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicFacade;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.sdk.beatsmusic.PlaylistResultSet2;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

public class SubscriptionsFragment extends UserPlaylistsFragment {
    /**
     * Sent as the limit of each page load; it is a separate field from the parent's, though both
     * are 20.
     */
    private static int subscriptionsPageSize = 20;
    private BeatsMusicFacade subscriptionService;

    @Override
    protected String getFragmentTag() {
        return "BeatsUserSubscriptionsFragment";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)v).setText(R.string.Beats_No_Subscriptions);
        return v;
    }

    @Override
    protected int getPageSize() {
        return subscriptionsPageSize;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        // super.onAttach must run first because it sets likeController, which the popup handlers
        // below use.
        super.onAttach(context);

        // Held apart from the inherited playlistService, though both come from the same
        // getInstance call.
        subscriptionService = BeatsMusicFacade.getInstance();
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new LoadSubscriptionsTask(offset, limit);
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.beatsmusic.user_subscription_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.beatsmusic.user_subscription_success";
    }

    @Override
    protected int getItemMenuResId() {
        return R.menu.beatsmusic_subscribed_playlist_list_item_menu;
    }

    @Override
    protected void onPopupMenuShown(PopupMenu menu, ListItem item, int position) {

        Object tag = item.getTag();

        // Rows whose tag is not a PlaylistItem, such as a header row built without a tag, are left
        // unchanged.
        if (tag instanceof PlaylistItem) {

            PlaylistItem playlistItem = (PlaylistItem)tag;

            // The menu from getItemMenuResId must hold the like, dislike, subscribeToPlaylist and
            // addToPlaylist ids. findItem returns null for a missing id, and setEnabled would then
            // throw.
            MenuItem likeMenuItem = menu.getMenu().findItem(R.id.like);
            likeMenuItem.setEnabled(false);

            MenuItem dislikeMenuItem = menu.getMenu().findItem(R.id.dislike);
            dislikeMenuItem.setEnabled(false);

            MenuItem subscribeMenuItem = menu.getMenu().findItem(R.id.subscribeToPlaylist);
            subscribeMenuItem.setEnabled(false);

            MenuItem addToPlaylistMenuItem = menu.getMenu().findItem(R.id.addToPlaylist);
            addToPlaylistMenuItem.setEnabled(false);

            // All four items start disabled. Only like and dislike are passed with the playlist id
            // to updateButtons; subscribe and add-to-playlist stay disabled here.
            likeController.updateButtons(playlistItem.getPlaylistId(), likeMenuItem, dislikeMenuItem);
        }
    }

    @Override
    protected boolean onPopupItemSelected(PopupMenu menu, MenuItem which, ListItem item, int position) {

        Object tag = item.getTag();
        boolean handled = false;

        if (tag instanceof PlaylistItem) {

            String id = ((PlaylistItem)tag).getPlaylistId();
            MenuItem likeMenuItem = menu.getMenu().findItem(R.id.like);
            MenuItem dislikeMenuItem = menu.getMenu().findItem(R.id.dislike);
            
            // Returns true only for like and dislike; add-to-playlist and any other id return
            // false.
            switch (which.getItemId()) {
                case R.id.like:
                    likeController.rate(id, likeMenuItem, dislikeMenuItem, true);
                    handled = true;
                    break;
                case R.id.dislike:
                    likeController.rate(id, likeMenuItem, dislikeMenuItem, false);
                    handled = true;
                    break;
                case R.id.addToPlaylist:
                    break;
            }
        }

        return handled;
    }

    private class LoadSubscriptionsTask extends BackgroundTask {

        private PlaylistResultSet2 result;
        private int offset;
        private int limit;

        LoadSubscriptionsTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        /**
         * If the call throws, result stays null and the exception's error code becomes the
         * response.
         */
        protected ResponseCode fetchSubscriptions(Void ... params) {

            ResponseCode responseCode = ResponseCode.SUCCESS;

            try {
                result = subscriptionService.getUserSubscriptions(offset, limit);

            }
            catch(ResultException e) {
                responseCode = e.getErrorCode();
            }

            return responseCode;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchSubscriptions((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object response) {
            broadcastResult((ResponseCode) response);
        }

        protected void broadcastResult(ResponseCode responseCode) {

            if (responseCode == ResponseCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getLoadSuccessAction());
                intent.putExtra("ResultSet", result);
                com.solrovia.playfi.sdk.beatsmusic.Playlist2[] playlists = result.getPlaylists();
                int playlistsCount = playlists == null ? 0 : playlists.length;
                // NoMoreData is true when this page reaches the end. An offset of 20 with 20
                // playlists against a total of 40 gives true; a total of 45 gives false.
                intent.putExtra("NoMoreData", playlistsCount + result.getOffset() == result.getTotalResults());
                getBroadcastManager().sendBroadcast(intent);
            } else {
                // On failure no result set is sent, only the response code under error_code.
                Intent intent = new Intent();
                intent.setAction(getLoadFailAction());
                intent.putExtra("error_code", responseCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
