/*
 * Shows the user's favorite SiriusXM channels as a list, built on the shared channel-list base
 * class. The first load comes from fetchChannels. Later reloads run a ChannelLoadTask, which
 * re-fetches the playlist for the track infos already held in channelResults and then replaces
 * both the field and the list items. Binding a row broadcasts a request for the
 * remove-from-favorites dialog. A receiver for the remove-success broadcast clears channelResults
 * and calls onPauseAdapter. That receiver is registered in onActivityCreated and must be
 * unregistered in onDestroyView.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.TrackInfo;
import com.solrovia.playfi.sdk.siriusxm.TrackInfoArray;
import com.solrovia.playfi.siriusxm.ui.SiriusXmDialogs;
import com.solrovia.playfi.siriusxm.channels.AbsChannelsFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;

public class FavoriteChannelsFragment extends AbsChannelsFragment {

    private BroadcastReceiver removeReceiver;

    public FavoriteChannelsFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Register remove broadcast
        IntentFilter removeIntentFilter = new IntentFilter();
        removeIntentFilter.addAction("com.solrovia.playfi.siriusxm.remove_favorite_channel_success");

        removeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.solrovia.playfi.siriusxm.remove_favorite_channel_success")) {
                    // With channelResults null, reloadChannels and loadFavoriteChannels both skip
                    // the playlist fetch until new results are stored.
                    channelResults = null;
                    onPauseAdapter();
                }
            }
        };

        // The receiver is registered on the application context, not the fragment, so it outlives
        // the view unless onDestroyView unregisters it.
        getAppContext().registerReceiver(removeReceiver, removeIntentFilter);
    }

    @Override
    public void onDestroyView() {
        // This must use the same context as the registration; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        getAppContext().unregisterReceiver(removeReceiver);
        super.onDestroyView();
    }

    @Override
    protected boolean usesRefresh() {
        return false;
    }

    @Override
    protected String getFragmentTag() {
        return "SiriusXmFavoriteChannelsFragment";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.favorite_channels_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.favorite_channels_failure";
    }

    @Override
    protected TrackInfoArray fetchChannels() throws SiriusXmException {
        // Asks the shared SxmManager singleton for the next playlist; a SiriusXmException
        // propagates to the base class's loading code.
        return SxmManager.getInstance().fetchNextPlaylist();
    }

    @Override
    protected void reloadChannels() {
        //Ensure there are still favorites left to reload
        if (channelResults != null && channelResults.getTrackInfos() != null) {
            // The reload runs as a background task so the playlist fetch stays off the UI thread.
            ChannelLoadTask channelTask = new ChannelLoadTask();
            channelTask.execute();
        }
    }

    /**
     * Asks for confirmation to remove the channel from the favorites
     */
    @Override
    protected void onItemViewBound(View view, ListItem item, int parentPosition) {
        // Assumes every row in this list carries a TrackInfo; any other data type would throw
        // ClassCastException here.
        TrackInfo channelsData = (TrackInfo)item.getData();

        Intent removeDialogIntent = new Intent();
        removeDialogIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        removeDialogIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type",
                SiriusXmDialogs.DialogType.REMOVE_FROM_FAVORITE.ordinal());
        removeDialogIntent.putExtra("com.solrovia.playfi.siriusxm.channel_metadata", channelsData);
        getBroadcastManager().sendBroadcast(removeDialogIntent);
    }

    /**
     * Re-fetches the playlist for the track infos of the current results. It is identified to
     * BackgroundTask by task id 3.
     */
    private class ChannelLoadTask extends BackgroundTask{

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground returns either a TrackInfoArray or null, so this cast never fails; a
            // null result is passed through to onChannelsLoaded.
            onChannelsLoaded((TrackInfoArray) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadFavoriteChannels((Void[]) params);
        }

        @Override
        protected int getTaskId() {
            return 3;
        }

        protected TrackInfoArray loadFavoriteChannels(Void... params){
            //To prevent null channel-issues.
            TrackInfoArray currentResults = channelResults;
            // The remove receiver can set channelResults to null on the main thread while this
            // runs, so the field is read once into a local before it is checked and used.
            if(currentResults != null && currentResults.getTrackInfos() != null){
                return playback.fetchPlaylist(currentResults.getTrackInfos());
            } else {
                return null;
            }
        }

        protected void onChannelsLoaded(TrackInfoArray trackInfos){
            // The BackgroundTask post-execute handling runs first, and it runs for every result.
            // Only a non-null result then replaces channelResults and rebuilds the list, so a
            // failed or skipped fetch leaves the current rows shown.
            super.onPostExecute(trackInfos);

            if(trackInfos != null){
                FavoriteChannelsFragment.this.channelResults = trackInfos;
                setItems(setParameter(trackInfos));
            }
        }
    }
}
