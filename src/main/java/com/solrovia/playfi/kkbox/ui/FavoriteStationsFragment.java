/*
 * Shows the KKBOX favorite stations as a list inside the BaseListFragment loading flow. A
 * FavoritesLoadTask reads getFavorites off the main thread and broadcasts the set under
 * getLoadSuccessAction, and readResultCount keeps that ChannelResult in result for createAdapter
 * or updateAdapter to turn into rows. Tapping a row plays its channel through a PlayChannelTask,
 * or opens now playing when that KKBOX channel is already playing or paused in the current zone.
 * Tapping a row's favorite icon raises a confirm dialog whose positive button removes the favorite
 * and reloads the list. The result, the dialog's showing flag and its channel survive a state save
 * through saveState and restoreState.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.kkbox.task.FavoriteClickListener;
import com.solrovia.playfi.kkbox.ui.adapter.ChannelAdapter;
import com.solrovia.playfi.widget.BaseListFragment;
import com.solrovia.playfi.sdk.kkbox.Channel;
import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.playfi.sdk.kkbox.ChannelResult;
import com.solrovia.playfi.sdk.kkbox.PlayFiSdk;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * Represents the user's KKBOX favorite stations.
 */
public class FavoriteStationsFragment extends BaseListFragment implements FavoriteClickListener, ChannelAdapter.FavoriteIconListener {

    /**
     * Set in onAttach; the remove-favorite dialog and the load task call removeFavorite and
     * getFavorites on it.
     */
    private PlayFiSdk favoritesManager;
    /**
     * Last favorites set read from a load broadcast or restored state; rows map one to one onto
     * its channels, so click positions are used directly as indexes into getChannels().
     */
    private ChannelResult result;
    /**
     * Non-null while a play request is running; startPlayChannelTask starts no new task until
     * onPlayTaskFinished clears it.
     */
    private com.solrovia.playfi.kkbox.task.PlayChannelTask playChannelTask;

    private ApplicationSingleton appController;
    /**
     * Most recently built remove dialog; onDestroyView dismisses it if it is showing, and
     * saveState records whether it is showing.
     */
    private AlertDialog removeFavoriteDialog;
    /**
     * Channel the remove dialog refers to; it is saved next to the dialog flag so restoreState can
     * show the same dialog again.
     */
    private Channel currentChannel;

    @Override
    protected String getLogTag() {
        return "KKBoxFavoriteStationsFragment";
    }

    @Override
    public void onAttach(Context activity) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(activity);
        favoritesManager = PlayFiSdk.getInstance();
        appController = ApplicationSingleton.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // reloadData runs on each resume, not only on first display; the confirm handler of the
        // remove dialog makes the same call after a successful removal.
        reloadData();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes so it is not left showing over a torn-down
        // view; restoreState can rebuild it from the saved flag and channel.
        if (removeFavoriteDialog != null && removeFavoriteDialog.isShowing()) {
            removeFavoriteDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The empty view points the user to music stations: its button broadcasts the music
        // stations action, and its second text line gets the empty string resource.
        View emptyView = inflater.inflate(R.layout.kkbox_emptyview_playlists, null, false);
        TextView title1 = (TextView) emptyView.findViewById(R.id.text1);
        title1.setText(R.string.No_Favorite_Stations_Saved);
        TextView title2 = (TextView) emptyView.findViewById(R.id.text2);
        title2.setText(R.string.Empty_String);
        Button musicStationsButton = (Button) emptyView.findViewById(R.id.kkbox_button);
        musicStationsButton.setText(R.string.Music_Stations);
        musicStationsButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent notifyIntent = new Intent();
                        notifyIntent.setAction("com.solrovia.playfi.kkbox.music_stations_fragment");
                        getBroadcastManager().sendBroadcast(notifyIntent);
                    }
                }
        );
        return emptyView;
    }

    @Override
    protected int getNoMoreDataStringId() {
        return R.string.Beats_No_More_Data;
    }

    /**
     * The page size and load-more flag go to the base class, but createLoadTask ignores pageIndex
     * and pageSize, and each load returns the whole favorites set with NoMoreData true.
     */
    @Override
    protected int getPageSize() {
        return 100;
    }

    @Override
    protected Object getDataSource() {
        return result;
    }

    @Override
    protected void onLoadError(Intent intent) {
        final ResultCode errorCode = (ResultCode) intent.getSerializableExtra("error_code");

        // Only a connection timeout is passed on, as a show_error_dialog broadcast carrying the
        // code; any other error code shows nothing here.
        if (errorCode == ResultCode.CONNECTION_TIMEOUT) {
            Intent notifyIntent = new Intent();
            notifyIntent.setAction("com.solrovia.playfi.kkbox.show_error_dialog");
            notifyIntent.putExtra("error_code", errorCode);
            getBroadcastManager().sendBroadcast(notifyIntent);
        }
    }

    @Override
    protected int readResultCount(Intent intent) {
        // Replaces, rather than merges, the stored result with the set from the success broadcast;
        // a null channel array counts as zero rows.
        result = (ChannelResult) intent.getSerializableExtra("ResultSet");
        final Channel[] channels = result.getChannels();
        return channels != null ? channels.length : 0;
    }

    /**
     * Turns each channel into a row with its name, its id and the favorite flag true, since each
     * row here is a favorite; a null result or null channel array gives an empty list.
     */
    private ArrayList<ChannelAdapter.ChannelItem> buildChannelItems(ChannelResult channelResult) {
        ArrayList<ChannelAdapter.ChannelItem> data = new ArrayList<ChannelAdapter.ChannelItem>();

        if (channelResult != null) {
            final Channel[] channels = channelResult.getChannels();
            final int count = channels != null ? channels.length : 0;
            for (int i = 0; i < count; i++) {
                Channel channel = channels[i];
                data.add(new ChannelAdapter.ChannelItem(channel.getName(), channel.getId(), true));
            }
        }

        return data;
    }

    @Override
    protected BaseAdapter createAdapter(Context activity, Object dataSource) {
        // Only a ChannelResult is accepted; any other data source, null included, throws
        // IllegalStateException.
        if (!(dataSource instanceof ChannelResult)) {
            throw new IllegalStateException("getAdapter invoked with a type other than KKBoxFavoriteResultSet");
        }
        ChannelResult result = (ChannelResult) dataSource;
        return new ChannelAdapter(activity, buildChannelItems(result), this);
    }

    @Override
    protected void updateAdapter(BaseAdapter adapter, Object dataSource) {
        // Swaps the whole row list for one rebuilt from the new data source instead of appending;
        // a null data source yields an empty list.
        ChannelResult result = (ChannelResult) dataSource;
        ((ChannelAdapter) adapter).setItems(buildChannelItems(result));
    }

    @Override
    protected final void resetAdapter(ListAdapter adapter) {
        ((ChannelAdapter) adapter).clearItems();
    }

    @Override
    protected void saveState(Bundle outState, String key) {
        // The list data is always saved under the caller's key, but the dialog flag and channel
        // are written only after a dialog has been built, so otherwise restoreState reads the flag
        // as false.
        outState.putSerializable(key, result);

        if (removeFavoriteDialog != null) {
            outState.putBoolean("RemoveFavoriteDialog", removeFavoriteDialog.isShowing());
            outState.putSerializable("CurrentChannel", currentChannel);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        result = (ChannelResult) savedInstanceState.getSerializable(key);
        final boolean dialogShowing = savedInstanceState.getBoolean("RemoveFavoriteDialog");
        // If the dialog was up at save time it is rebuilt for the saved channel; when that channel
        // comes back null, showRemoveFavoriteDialog only logs an error.
        if (dialogShowing) {
            currentChannel = (Channel) savedInstanceState.getSerializable("CurrentChannel");
            showRemoveFavoriteDialog(currentChannel);
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, int id, long index) {
        // The list position is used as the channel index, which holds because buildChannelItems
        // adds rows in channel order.
        playChannelAt(position);
    }

    @Override
    public void onPlayTaskFinished() {
        // Clearing the task lets the next row tap start playback again.
        playChannelTask = null;
    }

    @Override
    public void onFavoriteIconClicked(int position, String channelId, boolean favorite) {
        AppLogger.debug(logTag, "onFavoriteIconClicked - " + position + ", id: " + channelId);
        // Position is the only input used to pick the channel and is checked against the result's
        // count first; channelId is only logged and favorite is not read.
        final Channel[] channels = result.getChannels();
        if (position < result.getCount()) {
            currentChannel = channels[position];
            showRemoveFavoriteDialog(currentChannel);
        }
    }

    private void showRemoveFavoriteDialog(final Channel channel) {
        if (channel == null) {
            AppLogger.error(logTag, "showRemoveFavoriteDialog - channel was null.");
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            // Not cancelable, so outside touches and the default back handling do not close it;
            // the key listener below takes over the back key.
            b.setCancelable(false);

            b.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Back dismisses the dialog and search is consumed with no effect; both return
                    // true so the event goes no further, while any other key returns false.
                    boolean retval = true;
                    switch (i) {
                        case KeyEvent.KEYCODE_BACK:
                            dialogInterface.dismiss();
                            break;
                        case KeyEvent.KEYCODE_SEARCH:
                            break;
                        default:
                            retval = false;
                            break;
                    }
                    return retval;
                }
            });

            b.setTitle(channel.getName());
            // The message resource is a format string that receives the channel name.
            b.setMessage(String.format(getResources().getString(R.string.KKBOX_Remove_Favorite_Message), channel.getName()));

            // Cancel has no listener, so it only closes the dialog and the favorite stays.
            b.setNegativeButton(getString(R.string.Cancel), null);

            b.setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The list is reloaded only when removeFavorite reports success. On failure the
                    // row stays.
                    if (favoritesManager.removeFavorite(channel)) {
                        reloadData();
                    }
                }
            });

            // Kept so onDestroyView and saveState can see whether it is showing; a later call
            // replaces the reference.
            removeFavoriteDialog = b.create();
            removeFavoriteDialog.show();
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Favorite_Stations);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int pageIndex, int pageSize) {
        return new FavoritesLoadTask();
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.kkbox.favorites_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.kkbox.favorites_load_fail";
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    private void playChannelAt(int index) {
        PlayerManager playerManager = PlayerManager.getInstance();
        final Channel selectedChannel = result.getChannels()[index];
        final String channelID = selectedChannel.getId();

        AppLogger.debug(logTag, "startChannel - " + selectedChannel.toString());
        // A tap counts as reselecting only when the current zone is playing or paused KKBOX media
        // and the SDK's current channel id matches this one ignoring case, so ids "ab12" and
        // "AB12" match; then now playing opens instead of restarting the channel.
        boolean selectingAlreadyPlayingStation = false;
        if ((playerManager.isPlaying(appController.getCurrentZone()) || playerManager.isPaused(appController.getCurrentZone())) &&
                playerManager.getMediaType(appController.getCurrentZone()) == MediaType.KKBOX_MEDIA) {
            if (favoritesManager.getCurrentChannel() != null &&
                    favoritesManager.getCurrentChannel().getId().equalsIgnoreCase(channelID)) {
                selectingAlreadyPlayingStation = true;
            }
        }

        AppLogger.debug(logTag, "startChannel - selectingAlreadyPlayingStation: " + selectingAlreadyPlayingStation + ", mPlayChannelTask: " + playChannelTask);

        if (!selectingAlreadyPlayingStation) {
            startPlayChannelTask(selectedChannel);
        } else {
            openNowPlaying();
        }
    }

    private void startPlayChannelTask(Channel selectedChannel) {
        // Taps while a task is running are dropped, so a quick double tap starts one play request;
        // the task reports back through onPlayTaskFinished.
        if (playChannelTask == null) {
            playChannelTask = new com.solrovia.playfi.kkbox.task.PlayChannelTask(getBroadcastManager(), this);
            playChannelTask.execute(selectedChannel);
        }
    }

    private void openNowPlaying() {
        Intent nowPlayingIntent = new Intent();
        nowPlayingIntent.setAction("com.solrovia.playfi.kkbox.now_playing_fragment");
        nowPlayingIntent.putExtra("cancellable", false);
        getBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    /**
     * Loads the favorites set in the background and reports the outcome as a local broadcast under
     * getLoadSuccessAction or getLoadFailAction.
     */
    private class FavoritesLoadTask extends BackgroundTask {
        private ChannelResult resultSet;

        @Override
        protected void onPostExecute(Object result) {
            sendResultBroadcast((ResultCode) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchFavorites((Void[]) params);
        }

        protected ResultCode fetchFavorites(Void... params) {
            // fetchFavorites returns SUCCESS whatever getFavorites yields, so the success branch
            // of sendResultBroadcast is the one taken.
            ResultCode retval = ResultCode.SUCCESS;

            resultSet = favoritesManager.getFavorites();

            return retval;
        }

        protected void sendResultBroadcast(ResultCode result) {
            if (result == ResultCode.SUCCESS) {
                Intent localIntent = new Intent();

                localIntent.setAction(FavoriteStationsFragment.this.getLoadSuccessAction());
                localIntent.putExtra("ResultSet", resultSet);
                // NoMoreData is always true because one getFavorites call returns the whole
                // favorites list.
                localIntent.putExtra("NoMoreData", true);

                getBroadcastManager().sendBroadcast(localIntent);
            } else {
                Intent localIntent = new Intent();
                localIntent.setAction(getLoadFailAction());
                localIntent.putExtra("error_code", result);

                getBroadcastManager().sendBroadcast(localIntent);
            }
        }
    }
}
