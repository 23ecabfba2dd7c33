/*
 * Lists the user's KKBOX playlists, which the SDK returns as channels, and starts or shows
 * playback when one is tapped. A PlaylistLoadTask calls getChannels off the main thread and
 * broadcasts either the result or the error code of a KKBoxException. readResultCount folds each
 * successful result into playlists, which buildItems turns into play-icon rows whose data is the
 * channel id. isChannelPlaying reads that id back to mark the row now playing. A tap either runs a
 * PlayChannelTask or opens now playing when that channel is already playing or paused, and the
 * accumulated list is saved and restored through the state bundle.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.kkbox.task.FavoriteClickListener;
import com.solrovia.playfi.kkbox.task.PlayChannelTask;
import com.solrovia.playfi.kkbox.ui.search.BaseContentFragment;
import com.solrovia.playfi.sdk.kkbox.Channel;
import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.playfi.sdk.kkbox.ChannelList2;
import com.solrovia.playfi.sdk.kkbox.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.Modes;
import com.solrovia.playfi.sdk.kkbox.PlayFiSdk;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the user's KKBOX playlists.
 *
 */
public class PlaylistFragment extends BaseContentFragment implements FavoriteClickListener {

    /**
     * Set in onAttach; used for loading, for the current mode and channel, and for the reselect
     * check.
     */
    private PlayFiSdk playlistManager;
    /**
     * Non-null while a play request runs; cleared by onPlayTaskFinished.
     */
    private PlayChannelTask playChannelTask;
    /**
     * All playlists loaded so far; each successful load appends to it, and row positions index
     * into its channels.
     */
    private ChannelList2 playlists;

    private ApplicationSingleton appController;

    @Override
    protected String getLogTag() {
        return "KKBoxPlaylistFragment";
    }

    @Override
    public void onAttach(Context activity) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(activity);
        playlistManager = PlayFiSdk.getInstance();
        appController = ApplicationSingleton.getInstance();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.kkbox_emptyview_playlists, null, false);
        Button kkboxLaunchButton = (Button) emptyView.findViewById(R.id.kkbox_button);
        // The empty view's button broadcasts the kkbox_app action rather than opening another
        // list.
        kkboxLaunchButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent notifyIntent = new Intent();
                        notifyIntent.setAction("com.solrovia.playfi.kkbox.kkbox_app");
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
     * createLoadTask ignores pageIndex and pageSize, and each success is flagged NoMoreData.
     */
    @Override
    protected int getPageSize() {
        return 100;
    }

    @Override
    protected Object getDataSource() {
        return playlists;
    }

    @Override
    protected void onLoadError(Intent intent) {
        // Only CONNECTION_TIMEOUT is passed on, as a show_error_dialog broadcast; other error
        // codes, including those from a KKBoxException in the load task, show nothing here.
        final ResultCode errorCode = (ResultCode) intent.getSerializableExtra("error_code");

        if (errorCode == ResultCode.CONNECTION_TIMEOUT) {
            Intent notifyIntent = new Intent();
            notifyIntent.setAction("com.solrovia.playfi.kkbox.show_error_dialog");
            notifyIntent.putExtra("error_code", errorCode);
            getBroadcastManager().sendBroadcast(notifyIntent);
        }
    }

    @Override
    protected int readResultCount(Intent intent) {
        final ChannelList2 result = (ChannelList2) intent.getSerializableExtra("ResultSet");
        // A later load appends instead of replacing: with 3 stored channels and a result of 2,
        // playlists becomes 5 channels, its count is set to the new result's count of 2, and the
        // method returns 2. ArrayUtils.addAll builds a new array and accepts either side being
        // null.
        if (playlists != null) {
            ChannelList2 newList = new ChannelList2();
            newList.setCount(result.getCount());
            newList.setChannels((Channel[]) org.apache.commons.lang3.ArrayUtils.addAll(playlists.getChannels(), result.getChannels()));
            playlists = newList;
        } else {
            playlists = result;
        }
        final Channel[] channels = result.getChannels();
        return channels != null ? channels.length : 0;
    }

    @Override
    protected void saveState(Bundle outState, String key) {
        // Saves the merged list, so a restore brings back every playlist appended so far.
        outState.putSerializable(key, playlists);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        playlists = (ChannelList2) savedInstanceState.getSerializable(key);
    }

    @Override
    protected List<ListItem> buildItems(Object dataSource) {
        // A null data source gives no rows; each row stores the channel id as its data for
        // isChannelPlaying to compare.
        ArrayList<ListItem> data = new ArrayList<>();

        if (dataSource != null) {
            ChannelList2 playlists = (ChannelList2) dataSource;
            final Channel[] channels = playlists.getChannels();
            final int count = channels != null ? channels.length : 0;
            for (int i = 0; i < count; i++) {
                Channel channel = channels[i];
                ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT_PLAYICON);
                item.setTitle(channel.getName());
                item.setData(channel.getId());
                data.add(item);
            }
        }
        return data;
    }

    @Override
    protected boolean isChannelPlaying(ListItem item, int index) {
        // A row counts as playing only when the current zone is playing or paused KKBOX media, the
        // SDK is in channel mode, and the SDK's current channel id equals the row's id exactly,
        // case included; a null current channel or id leaves it false.
        ControllerEnums.ZoneType currentZone = ApplicationSingleton.getInstance().getCurrentZone();
        PlayerManager playerManager = PlayerManager.getInstance();
        boolean isPlaying = false;

        if (playerManager.isPlaying(currentZone) || playerManager.isPaused(currentZone)) {
            if (playerManager.getMediaType(currentZone) == MediaType.KKBOX_MEDIA) {
                if (playlistManager.getMode() == Modes.Mode.CHANNEL_MODE) {
                    Channel channel = playlistManager.getCurrentChannel();
                    if (channel != null) {
                        String channelId = channel.getId();
                        String channelItemId = (String) item.getData();
                        if (channelId != null && channelId.equals(channelItemId)) {
                            isPlaying = true;
                        }
                    }
                }
            }
        }

        return isPlaying;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Position indexes the channels of playlists directly, matching the order buildItems used.
        playChannelAt(position);
    }

    @Override
    public void onPlayTaskFinished() {
        playChannelTask = null;
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.KKBOX_Playlists);
    }

    @Override
    protected com.solrovia.playfi.widget.BackgroundTask<Void, Void, ?> createLoadTask(int pageIndex, int pageSize) {
        return new PlaylistLoadTask();
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.kkbox.playlist_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.kkbox.playlist_load_fail";
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    private void playChannelAt(int index) {
        PlayerManager playerManager = PlayerManager.getInstance();
        final Channel selectedChannel = playlists.getChannels()[index];
        final String channelID = selectedChannel.getId();

        AppLogger.debug(logTag, "startChannel - " + selectedChannel.toString());
        // Reselect test: the same zone and media checks as isChannelPlaying without the mode
        // check, with the ids compared ignoring case; on a match now playing opens instead of
        // restarting the channel.
        boolean selectingAlreadyPlayingStation = false;
        if ((playerManager.isPlaying(appController.getCurrentZone()) || playerManager.isPaused(appController.getCurrentZone())) &&
                playerManager.getMediaType(appController.getCurrentZone()) == MediaType.KKBOX_MEDIA) {
            if (playlistManager.getCurrentChannel() != null &&
                    playlistManager.getCurrentChannel().getId().equalsIgnoreCase(channelID)) {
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
        // Taps during a running play task are ignored until onPlayTaskFinished clears the field.
        if (playChannelTask == null) {
            playChannelTask = new PlayChannelTask(getBroadcastManager(), this);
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
     * Loads the playlists in the background and reports the outcome as a local broadcast under the
     * success or fail action.
     */
    private class PlaylistLoadTask extends BackgroundTask {
        private ChannelList2 resultSet;

        @Override
        protected void onPostExecute(Object result) {
            sendResultBroadcast((ResultCode) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPlaylists((Void[]) params);
        }

        protected ResultCode fetchPlaylists(Void... params) {
            ResultCode retval = ResultCode.SUCCESS;

            // A KKBoxException becomes the returned error code, which sends the fail broadcast
            // with that code; otherwise SUCCESS sends resultSet.
            try {
                resultSet = playlistManager.getChannels();
            } catch (KKBoxException e) {
                retval = e.getErrorCode();
            }

            return retval;
        }

        protected void sendResultBroadcast(ResultCode result) {
            if (result == ResultCode.SUCCESS) {
                Intent localIntent = new Intent();

                localIntent.setAction(PlaylistFragment.this.getLoadSuccessAction());
                localIntent.putExtra("ResultSet", resultSet);
                // NoMoreData is always true, so the list is treated as complete after one
                // getChannels call.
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
